/*
 * Lists places of one type as a load-more list, using the city and type passed in the fragment
 * arguments. sync records the direction and starts a SyncDataTask that asks LocalServiceManager
 * for one page of places, either around the last known location or by city name. The task itself
 * returns nothing: replies arrive through onGetPoiResult, for which the fragment is registered as
 * a listener from onCreate until onDestroy. That callback appends the places, advances pageNumber
 * and updates the list on the UI thread. The root view is built once and reused across view
 * recreation.
 */
package com.syrorio.hellobaby;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.syrorio.hellobaby.adapter.TemplateAdapter;
import com.syrorio.hellobaby.adapter.tag.ServiceListAdapterTag;
import com.syrorio.hellobaby.bean.PlaceInfo;
import com.syrorio.hellobaby.mgr.LocalServiceManager;
import com.syrorio.hellobaby.util.UIHelper;
import com.syrorio.hellobaby.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class FragmentLocalService extends ProgressFragment implements
		OnGetPoiSearchResultListener {
	private XListView serviceListView;
	private View rootView;
	private TemplateAdapter<PoiInfo> adapter;
	private List<PoiInfo> placeInfoList = new ArrayList<PoiInfo>();
	private boolean isInit;
	private String region;
	private String keyTag;
	/**
	 * Direction of the latest sync call; onGetPoiResult reads this field, not the task's, to
	 * decide whether to stop the load-more footer.
	 */
	private int direct;
	/**
	 * Starts at 0 and advances only on a successful reply, so a failed page is requested again
	 * with the same number.
	 */
	private int pageNumber;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			// The city and type come from the argument Bundle, which must be set before the view
			// is first created.
			region = getArguments().getString("city");
			keyTag = getArguments().getString("type");
			rootView = inflater.inflate(R.layout.fragment_service_list, null);
			serviceListView = (XListView) rootView
					.findViewById(R.id.local_service_lv);
			adapter = new TemplateAdapter<PoiInfo>(getActivity(),
					placeInfoList, R.layout.service_list_item,
					ServiceListAdapterTag.class);
			serviceListView.setAdapter(adapter);
			serviceListView.setXListViewListener(new XListView.IXListViewListener() {

				@Override
				public void onRefresh() {
					sync(1);
				}

				@Override
				public void onLoadMore() {
					sync(2);
				}
			});
			serviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				}
			});
			// Pull-to-refresh is off, so syncs from this list start with direction 0 or 2.
			serviceListView.setPullRefreshEnable(false);
			serviceListView.setPullLoadEnable(true);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here and removal in onDestroy span the whole fragment life, so replies
		// reach the fragment across view recreations.
		Globe.globe.localServiceManager.addPoiListener(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Globe.globe.localServiceManager.removePoiListener(this);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(rootView);
		initData();
	}

	private void initData() {
		if (!isInit) {
			setContentShown(false);
			sync(0);
		} else {
			setContentShown(true);
		}
	}

	public void sync(int direct) {
		this.direct = direct;
		// The direction is stored on the fragment as well as passed to the task, because the
		// search reply is handled outside the task.
		new SyncDataTask().execute(direct);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}

	private class SyncDataTask extends AsyncTask<Integer, Void, Void> {

		private int direct;
		@SuppressWarnings("unused")
		private boolean success;
		@SuppressWarnings("unused")
		private boolean loadAll;
		@SuppressWarnings("unused")
		private List<PlaceInfo> result;

		// Results arrive asynchronously through onGetPoiResult
		@Override
		protected Void doInBackground(Integer... params) {
			direct = params[0];
			LocalServiceManager lsm = Globe.globe.localServiceManager;
			// With a known location the search covers a round area of radius 10000 around it;
			// otherwise it falls back to the city name.
			if (LocalServiceManager.getLateastLocation() != null) {
				BDLocation loc = LocalServiceManager.getLateastLocation();
				lsm.queryForPlacesInRoundArea(loc.getLatitude(),
						loc.getLongitude(), keyTag, 10000, pageNumber);
			} else {
				lsm.queryForPlacesByRegion(region, keyTag, pageNumber);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		if (result != null && result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
		}
		System.out.println(result);
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// Only NO_ERROR replies are merged into the list; any other reply, or null, takes the else
		// branch.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					placeInfoList.addAll(result.getAllPoi());
					// Example: the first load asks for page 0, on success pageNumber becomes 1,
					// and the next load-more asks for page 1.
					pageNumber++;
					if (direct == 2) {
						serviceListView.stopLoadMore();
					}
					adapter.notifyDataSetChanged();
					// Also ends the progress state of the initial load, which is why
					// setContentShown runs on each successful reply.
					setContentShown(true);
				}
			});
		} else {
			// A missing, failed or not-found result still shows the content and stops the load-more
			// footer, so the list does not stay in a loading state.
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					setContentShown(true);
					UIHelper.toast(getActivity(), "没有找到结果。");
					if (direct == 2) {
						serviceListView.stopLoadMore();
					}
				}
			});
		}
	}
}
