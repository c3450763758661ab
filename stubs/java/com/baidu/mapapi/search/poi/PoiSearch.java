package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's place search (its map search service can't be had here). It
 * searches a small plain list of places, one a line "name|address|phone|lat|lng|city|tags", read
 * from the file in the system property baidu.places (default stubs/baidu_places.txt). A place
 * matches when the keyword is in its name or tags and it lies within the radius of the point
 * (nearby) or in the city (a city named "益阳" or "益阳市" matches places of 益阳). The answer
 * comes on a background thread, 10 places a page; an empty page is RESULT_NOT_FOUND.
 */
public class PoiSearch {
	static final int PAGE_CAPACITY = 10;
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void searchNearby(PoiNearbySearchOption o) {
		search(o.keyword, o.location, o.radius, null, o.pageNum);
	}

	public void searchInCity(PoiCitySearchOption o) {
		search(o.keyword, null, 0, o.city, o.pageNum);
	}

	private void search(final String keyword, final LatLng center, final int radius,
			final String city, final int pageNum) {
		new Thread() {
			@Override
			public void run() {
				List<PoiInfo> found = new ArrayList<PoiInfo>();
				try {
					for (String line : Files.readAllLines(Paths.get(System.getProperty(
							"baidu.places", "stubs/baidu_places.txt")), StandardCharsets.UTF_8)) {
						String[] f = line.split("\\|");
						if (f.length < 7 || !(f[0] + f[6]).contains(keyword)) {
							continue;
						}
						PoiInfo p = new PoiInfo();
						p.name = f[0];
						p.address = f[1];
						p.phoneNum = f[2];
						p.location = new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
						if (center != null ? meters(center, p.location) <= radius
								: city != null && city.startsWith(f[5])) {
							found.add(p);
						}
					}
				} catch (IOException e) {
					// no place list: nothing is found
				}
				int from = Math.min(pageNum * PAGE_CAPACITY, found.size());
				PoiResult result = new PoiResult();
				result.pois = found.subList(from, Math.min(from + PAGE_CAPACITY, found.size()));
				result.error = result.pois.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND
						: SearchResult.ERRORNO.NO_ERROR;
				listener.onGetPoiResult(result);
			}
		}.start();
	}

	/** great-circle distance (haversine) */
	private static double meters(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.latitude))
				* Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
