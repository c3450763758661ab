/*
 * Shows a list of knowledge items loaded from PregKnowledgeManager in pages of five, with
 * pull-to-refresh adding items at the top and pull-up load-more appending at the bottom, and opens
 * a tapped item's detail page in ActivityDetailWeb. Every load runs on a SyncDataTask thread whose
 * direction code (0 first load, 1 refresh, 2 load more) chooses the anchor modification time sent
 * to the manager, then hands the reply back to the UI thread. knowledgeList is the one list the
 * adapter reads, so all merging happens in onPostExecute followed by a single
 * notifyDataSetChanged. The root view and loaded items are kept across view recreation.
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

public class FragmentHealthDoctor extends ProgressFragment {
	private XListView knowledgeListView;
	private View rootView;
	private KnowledgeListAdapter adapter;
	/**
	 * Shared with the adapter by reference; SyncDataTask reads its first and last items as anchors
	 * and onPostExecute inserts into it.
	 */
	private List<YunKnowledge> knowledgeList = new ArrayList<YunKnowledge>();
	/**
	 * Set after the first load finishes, even when it failed, so a recreated view shows the kept
	 * data instead of fetching again.
	 */
	private boolean isInit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view tree is built only once per fragment instance and reused afterwards, which is
		// why onDestroyView detaches it from its old parent.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.fragment_pregnant_health_doctor, container, false);
			knowledgeListView = (XListView) rootView
					.findViewById(R.id.pregnant_health_doctor_lv);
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
					// position 0 is the list header
					if (position != 0) {
						// Subtracting one maps the list position past the header to the adapter
						// index, e.g. tapped position 3 is item 2.
						YunKnowledge currentKnowledge = adapter
								.getItem(position - 1);
						currentKnowledge.setReadCount(currentKnowledge
								.getReadCount() + 1);
						String url = "http://" + GlobalSettings.SERVER_HOST + ":8456/hellobaby/appGuest/viewPreknowledge.do?id="
								+ currentKnowledge.getId();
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
		// The returned view comes from ProgressFragment; rootView is placed inside it later by
		// setContentView in onActivityCreated.
		return super.onCreateView(inflater, container, savedInstanceState);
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
		new SyncDataTask(direct).start();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}

	private class SyncDataTask extends Thread {

		private int direct;
		private boolean success;
		private boolean loadAll;
		private List<YunKnowledge> result;

		public SyncDataTask(int direct) {
			this.direct = direct;
		}

		@Override
		public void run() {
			String modTime = "";
			PregKnowledgeManager manager = Globe.globe.pregKnowledgeManager;
			// Refresh anchors on the first item's time and load-more on the last item's; an empty
			// list or direction 0 sends an empty string.
			if (direct == 1) {
				if (knowledgeList.size() != 0) {
					YunKnowledge firstKnowledge = knowledgeList.get(0);
					modTime = firstKnowledge.getModTimeString();
				}
			} else if (direct == 2) {
				if (knowledgeList.size() != 0) {
					YunKnowledge lastKnowledge = knowledgeList
							.get(knowledgeList.size() - 1);
					modTime = lastKnowledge.getModTimeString();
				}
			}
			PregKnowledgeResponse response = manager.queryForPregKnowledge(3,
					modTime, direct, 5);
			if (response != null
					&& response.getStatusCode() == MsgWhat.SUCCESS) {
				// success needs both an OK status and a non-null list; otherwise result stays null
				// and onPostExecute merges nothing.
				success = response.getContentList() != null;
				result = response.getContentList();
				if (result != null) {
					// Any page size other than five marks the end, e.g. a reply of 3 items sets
					// loadAll and onPostExecute turns load-more off.
					if (result.size() != 5) {
						loadAll = true;
					}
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

		protected void onPostExecute() {
			if (direct == 0) {
				if (success) {
					knowledgeList.addAll(0, result);
				}
				// Set even on failure, so the initial fetch is not retried when the view is
				// recreated.
				isInit = true;
				View v = getView();
				if (v != null) {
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
				// The footer is stopped in every case, and load-more stays enabled whenever the
				// page was full or the request failed.
				knowledgeListView.stopLoadMore();
				if (success) {
					knowledgeList.addAll(result);
				}
				if (loadAll) {
					knowledgeListView.setPullLoadEnable(false);
				} else {
					knowledgeListView.setPullLoadEnable(true);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
}
