/*
 * Shows a pull-to-refresh list of pregnancy knowledge items, fetched in pages of five from
 * PregKnowledgeManager. sync starts a worker thread that picks a modification-time cursor from the
 * current list and queries for a page. The result is applied on the UI thread: initial and refresh
 * pages go to the top, load-more pages to the end, and a page whose size is not five turns
 * load-more off. Tapping an item opens it in a web detail screen. The inflated view is built once
 * and kept when the view is recreated.
 */
package com.syrorio.hellobaby;

import com.syrorio.hellobaby.setting.GlobalSettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.syrorio.hellobaby.adapter.KnowledgeListAdapter;
import com.syrorio.hellobaby.bean.PregKnowledgeResponse;
import com.syrorio.hellobaby.bean.YunKnowledge;
import com.syrorio.hellobaby.mgr.PregKnowledgeManager;
import com.syrorio.hellobaby.util.MsgWhat;
import com.syrorio.hellobaby.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页--孕育服务
 * 
 * 怀孕保健
 */
public class FragmentHealthCare extends ProgressFragment {

	private View rootView;

	private XListView knowledgeListView;

	private KnowledgeListAdapter adapter;

	private List<YunKnowledge> knowledgeList = new ArrayList<YunKnowledge>();

	private boolean isInit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view and adapter are cached in rootView; later calls skip this block and
		// only return the container built by super, into which onActivityCreated places rootView.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_pregnant_health_care, container, false);
			knowledgeListView = (XListView) rootView
					.findViewById(R.id.pregnant_health_care_lv);
			adapter = new KnowledgeListAdapter(getActivity(), knowledgeList);
			knowledgeListView.setAdapter(adapter);

			knowledgeListView.setXListViewListener(new XListView.IXListViewListener() {

				@Override
				public void onRefresh() {
					sync(1);
				}

				@Override
				public void onLoadMore() {
					sync(2);
				}
			});

			knowledgeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 is skipped and later positions shift down by one, so tapping
					// position 3 opens knowledgeList item 2.
					if (position != 0) {
						YunKnowledge current = adapter.getItem(position - 1);
						// Raises the count on the in-memory item only; the adapter shows it at its
						// next notifyDataSetChanged.
						current.setReadCount(current.getReadCount() + 1);
						// The detail address is built from the configured server host, a fixed
						// port and the item id.
						String url = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby/appGuest/viewPreknowledge.do?id="+current.getId();
						Intent jumpIntent = new Intent();
						jumpIntent.putExtra("url", url);
						jumpIntent.putExtra("title", "详情");
						jumpIntent.setClass(getActivity(),
								ActivityDetailWeb.class);
						startActivity(jumpIntent);
					}
				}

			});

			knowledgeListView.setPullRefreshEnable(true);
			knowledgeListView.setPullLoadEnable(true);

		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(rootView);
		initData();
	}

	private void initData() {
		// isInit lives on the fragment instance, so after the view is recreated the cached list is
		// shown without another request.
		if (!isInit) {
			setContentShown(false);
			sync(0);
		} else {
			setContentShown(true);
		}
	}

	/**
	 * @param direct 0 初始化，1 下拉刷新，2 加载更多
	 */
	public void sync(int direct) {
		new SyncDataTask(direct).start();
	}

	@Override
	public void onDestroyView() {
		// rootView is detached from its old parent so the cached view can be added again the next
		// time onCreateView runs.
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}

	private class SyncDataTask extends Thread {

		private int direct;

		private List<YunKnowledge> result;

		private boolean success;

		private boolean loadAll;

		public SyncDataTask(int direct) {
			this.direct = direct;
		}

		public void run() {
			// Stays empty for the initial load or an empty list. Refresh sends the first item's
			// time and load-more the last one's; with items timed t1..t5, refresh sends t1 and
			// load-more sends t5.
			String modTime = "";
			PregKnowledgeManager manager = Globe.globe.pregKnowledgeManager;
			if (direct == 1) {
				if (knowledgeList.size() == 0) {

				} else {
					YunKnowledge top = knowledgeList.get(0);
					modTime = top.getModTimeString();
				}
			} else if (direct == 2) {
				if (knowledgeList.size() == 0) {

				} else {
					YunKnowledge last = knowledgeList.get(knowledgeList.size() - 1);
					modTime = last.getModTimeString();
				}
			}
			PregKnowledgeResponse response = manager.queryForPregKnowledge(1, modTime,
					direct, 5);

			// On a null reply or a non-SUCCESS status, success and loadAll stay false, so the list
			// is left unchanged and load-more stays enabled.
			if (response != null && response.getStatusCode() == MsgWhat.SUCCESS) {
				success = response.getContentList() != null;
				result = response.getContentList();
				// A non-null page whose size is not 5 sets loadAll; for example, 3 items returned
				// by a load-more turn pull-load off.
				if (result == null || result.size() == 5) {

				}else{
					loadAll = true;
				}
			}

			Activity activity = getActivity();
			// The fragment may have been detached while the request ran.
			if (activity == null) {
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onPostExecute();
				}
			});

		}

		/**
		 * Runs on the UI thread, the only place knowledgeList is changed; the worker only reads it
		 * to pick the time cursor.
		 */
		protected void onPostExecute() {
			// The initial load marks the fragment initialised even when the request failed, so
			// initData will not request again.
			if (direct == 0) {
				if (success) {
					knowledgeList.addAll(0, result);
				}
				isInit = true;
				View root = getView();
				// getView is null if the view was destroyed meanwhile, and the content is then not
				// switched to shown.
				if (root != null) {
					setContentShown(true);
				}
			} else if (direct == 1) {
				if (success) {
					knowledgeList.addAll(0, result);
					knowledgeListView.stopRefresh();

				} else {
					knowledgeListView.stopRefresh();
				}
			} else if (direct == 2) {
				knowledgeListView.stopLoadMore();
				if (success) {
					knowledgeList.addAll(result);
				}

				// loadAll acts only for load-more; initial and refresh pages never turn pull-load
				// off.
				if (loadAll) {
					knowledgeListView.setPullLoadEnable(false);
				} else {
					knowledgeListView.setPullLoadEnable(true);
				}
			}
			// Runs for every direction, failures included.
			adapter.notifyDataSetChanged();
		}

	}

}
