/*
 * Binds a list of pregnancy task groups to a list view, one row per group with a header and one
 * child view per task. Toggling a task writes its finish state through pregTaskManager and
 * recounts the header. When the task is in the user's current week, the toggle also posts the
 * whole group on EventBus. Checking a task's title box shows or hides its description and stores
 * that expand state on the bean, so a rebuilt row shows it again.
 */
package com.syrorio.hellobaby.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syrorio.hellobaby.Globe;
import com.syrorio.hellobaby.R;
import com.syrorio.hellobaby.db.PregnantBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PregnantListAdpter extends BaseAdapter {

	LayoutInflater	inflater;
	ArrayList<ArrayList<PregnantBean>>	list;
	Context		context;

	/**
	 * The outer list is copied, and nothing here changes the copy, so each position stays tied to
	 * the same group for the listeners made in getView.
	 */
	public PregnantListAdpter(final Context c, ArrayList<ArrayList<PregnantBean>> data) {
		super();
		this.context=c;
		inflater=LayoutInflater.from(c);
		list = new ArrayList<ArrayList<PregnantBean>>();
		list.addAll(data);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public ArrayList<PregnantBean> getItem(int position) {
		return list.get(position);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not used, so the task views and
		// listeners are always built fresh for the current group.
		final LinearLayout v = (LinearLayout) inflater.inflate(R.layout.pregnant_list_item, null);

		for (int i = 0; i < getItem(position).size(); i++) {
			final PregnantBean pbean = getItem(position).get(i);
			final View item = inflater.inflate(R.layout.pregnant_list_item_view, null);
			CheckBox cbTile = (CheckBox) item.findViewById(R.id.cb_title);

			ToggleButton tgFinish = (ToggleButton) item.findViewById(R.id.tg_finish);
			// The stored state is applied before the listener is attached, so filling the row does
			// not write a state or post an event.
			tgFinish.setChecked(pbean.get_finish() == 1);
			tgFinish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					pbean.set_finish(isChecked ? 1 : 0);
					dofinish(pbean);
					reshTitle(v, position);
					if(pbean.getWeekNumber()==Globe.globe.user.getYunWeek())
						EventBus.getDefault().post(getItem(position));

				}
			});

			final TextView tvInfo = (TextView) item.findViewById(R.id.tv_info);
			tvInfo.setText(pbean.getDescription());
			cbTile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					tvInfo.setVisibility(isChecked ? View.VISIBLE : View.GONE);
					pbean.setExpand(isChecked);
				}
			});
			// The listener is set first, so setChecked applies the saved expand state to the
			// description whenever it changes the box.
			cbTile.setChecked(pbean.isExpand());
			cbTile.setText(pbean.getTitle());
			v.addView(item);
		}
		reshTitle(v, position);
		return v;
	}

	private void dofinish(PregnantBean pbean) {
		Globe.globe.pregTaskManager.updatePregTaskState(pbean);
	}

	private void reshTitle(LinearLayout v, int pos) {
		TextView tvWeek = (TextView) v.findViewById(R.id.tv_week);

		TextView tvfinishinfo = (TextView) v.findViewById(R.id.tv_finish_info);

		// The header counts finished tasks by summing get_finish, which the toggle sets only to 1
		// or 0; e.g. states 1,0,1,1,0 show 3 of 5. The week comes from the first task, so an empty
		// group keeps the week text as inflated and shows 0 of 0.
		int totle = getItem(pos).size();
		int finishNum = 0;
		for (int i = 0; i < getItem(pos).size(); i++) {
			tvWeek.setText("怀孕第" + getItem(pos).get(0).getWeekNumber() + "周");
			finishNum += getItem(pos).get(i).get_finish();

		}
		tvfinishinfo.setText(Html.fromHtml(String.format("<font color=#b7bac3>已完成</font><font color=#31a696>%d</font><font color=#b7bac3>项      共</font><font color=#31a696>%d</font><font color=#b7bac3>项</font>", finishNum, totle)));

	}
}
