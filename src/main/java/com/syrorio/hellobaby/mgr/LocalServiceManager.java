/*
 * Wraps the Baidu location client and POI search behind one object that passes their callbacks on
 * to registered listeners, and builds the province and city tree from the bundled SQLite region
 * table. init() must run first, because it creates the client and the search and registers this
 * object as their callback; startLocate and both query methods use those fields. Location fixes
 * arrive in onReceiveLocation, which updates the static last fix and forwards the fix. Searches
 * started by the query methods come back through onGetPoiResult and onGetPoiDetailResult to each
 * registered POI listener.
 */
package com.syrorio.hellobaby.mgr;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.syrorio.hellobaby.Globe;
import com.syrorio.hellobaby.bean.Region;
import com.syrorio.hellobaby.db.LocalDbData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 周边服务：百度定位、省市列表、周边地点检索。结果转给注册的监听者
 */
public class LocalServiceManager implements BDLocationListener, OnGetPoiSearchResultListener {
	/**
	 * Static, so it is shared by all instances and readable without one. It is set on each fix
	 * that has a city and cleared to null on a fix without one.
	 */
	private static BDLocation lateastLocation;
	private LocationClient locationClient;
	private PoiSearch poiSearch;
	private List<Region> provinces = new ArrayList<Region>();
	/**
	 * Copy-on-write lists let a listener add or remove listeners while a callback loop is
	 * iterating over them, without a ConcurrentModificationException.
	 */
	private List<BDLocationListener> bdListeners = new CopyOnWriteArrayList<BDLocationListener>();
	private List<OnGetPoiSearchResultListener> poiListeners = new CopyOnWriteArrayList<OnGetPoiSearchResultListener>();

	/** 最近一次成功定位，没有则为null */
	public static BDLocation getLateastLocation() {
		return lateastLocation;
	}

	/** SDKInitializer.initialize之后调用 */
	public void init() {
		locationClient = new LocationClient(Globe.globe);
		locationClient.registerLocationListener(this);
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(this);
	}

	/** 从本地库region_tablet读出省（_parent_id为0）和它们的市 */
	public void loadProvinces(Context context) {
		SQLiteDatabase db = LocalDbData.openDatabase(context);
		// Rows come back ordered by _id. A child is attached through byId, so its parent row must
		// already have been read, which means it must have a smaller _id.
		Cursor c = db.query("region_tablet", new String[] { "_id", "_name", "_parent_id" },
				null, null, null, null, "_id");
		List<Region> list = new ArrayList<Region>();
		Map<Integer, Region> byId = new HashMap<Integer, Region>();
		while (c.moveToNext()) {
			Region region = new Region(c.getInt(0), c.getString(1));
			// Every region is indexed, not only provinces, so a row can hang under a city as well
			// as under a province.
			byId.put(region.getId(), region);
			if (c.getInt(2) == 0) {
				list.add(region);
			} else {
				byId.get(c.getInt(2)).getChildren().add(region);
			}
		}
		c.close();
		db.close();
		// The tree is built in a local list and swapped in at the end, so getProvinces never
		// returns a half-filled list. Before the first load it returns the empty list.
		provinces = list;
	}

	public List<Region> getProvinces() {
		return provinces;
	}

	public void startLocate() {
		locationClient.start();
	}

	public void addBDListener(BDLocationListener listener) {
		bdListeners.add(listener);
	}

	public void addPoiListener(OnGetPoiSearchResultListener listener) {
		poiListeners.add(listener);
	}

	public void removePoiListener(OnGetPoiSearchResultListener listener) {
		poiListeners.remove(listener);
	}

	/** 以(lat,lng)为中心radius米内的地点，第pageNum页（从0起） */
	public void queryForPlacesInRoundArea(double lat, double lng, String keyword, int radius,
			int pageNum) {
		// Results arrive later in onGetPoiResult, not as a return value; pageNum selects which
		// page of matches is sent.
		poiSearch.searchNearby(new PoiNearbySearchOption().location(new LatLng(lat, lng))
				.keyword(keyword).radius(radius).pageNum(pageNum));
	}

	/** city中的地点，第pageNum页（从0起） */
	public void queryForPlacesByRegion(String city, String keyword, int pageNum) {
		poiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(keyword)
				.pageNum(pageNum));
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// 定位失败（没有城市）时清空，列表改按城市检索
		lateastLocation = TextUtils.isEmpty(location.getCity()) ? null : location;
		// Every fix is forwarded, including one without a city that has just cleared the stored
		// fix, so listeners have to check the city themselves.
		for (BDLocationListener listener : bdListeners) {
			listener.onReceiveLocation(location);
		}
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		for (OnGetPoiSearchResultListener listener : poiListeners) {
			listener.onGetPoiResult(result);
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		for (OnGetPoiSearchResultListener listener : poiListeners) {
			listener.onGetPoiDetailResult(result);
		}
	}
}
