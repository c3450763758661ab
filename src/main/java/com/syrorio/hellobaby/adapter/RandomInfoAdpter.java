/*
 * Shows a timeline of diary entries, each row with a week label, title, time, text and up to three
 * thumbnails. reshData merges responses into one backing list, and reshItemData replaces one
 * entry's images after a photo edit. Rows reuse recycled views through a RandomInfoTag holder, so
 * fillData and showImgs reset every field each time. Delete asks for confirmation, drops the entry
 * locally, then reports and deletes it on a worker thread.
 */
package com.syrorio.hellobaby.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.syrorio.hellobaby.ActivityTimeLineEdit;
import com.syrorio.hellobaby.Globe;
import com.syrorio.hellobaby.R;
import com.syrorio.hellobaby.bean.NoteDiaryBen;
import com.syrorio.hellobaby.bean.NoteDiaryresp;
import com.syrorio.hellobaby.bean.TimeLineEditResp;
import com.syrorio.hellobaby.mgr.TimeLineManager;
import com.syrorio.hellobaby.timeline.ActivityImageReader;
import com.syrorio.hellobaby.timeline.FileUrls;
import com.syrorio.hellobaby.timeline.RespTimelinePhotoEdit;
import com.syrorio.hellobaby.util.AppException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class RandomInfoAdpter extends BaseAdapter {

	LayoutInflater	inflater;
	ArrayList<NoteDiaryBen>	lisdata;
	Context			context;
	String[] events;
	DisplayImageOptions options;

	public RandomInfoAdpter(final Context c) {
		inflater = LayoutInflater.from(c);
		this.context = c;
		lisdata = new ArrayList<NoteDiaryBen>();
		// Missing, loading and failed images all show the loading drawable. Resetting before
		// loading keeps a recycled thumbnail from showing the previous entry's picture. Images are
		// cached in memory and on disk, decoded as RGB_565 and faded in over 300 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.loading).showImageOnLoading(R.drawable.loading)
				.showImageOnFail(R.drawable.loading).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	/**
	 * direct 0 replaces the list with the content list, 1 puts new entries in front and 2 appends
	 * them. Any other value, or a null resp, only notifies the view.
	 */
	public void reshData(int direct, NoteDiaryresp resp) {
		if (resp != null) {
			switch (direct) {
			case 0:
				lisdata.clear();
				lisdata.addAll(resp.getContentList());

				break;
			case 1:
			case 2:
				// Held entries that share the publish time of the first pubList entry are removed
				// first, so a response that repeats that time does not show them twice.
				if (resp.getPubList() != null && resp.getPubList().size() > 0) {
					String samepuTime = resp.getPubList().get(0).getPubTimeString();

					ArrayList<NoteDiaryBen> dellist = new ArrayList<NoteDiaryBen>();
					for (int i = lisdata.size() - 1; i >= 0; i--) {
						if (samepuTime.equals(lisdata.get(i).getPubTimeString())) {
							dellist.add(lisdata.get(i));
						}

					}
					lisdata.removeAll(dellist);
				}

				if (direct == 1) {
					// Each insert at index 0 goes before what is there, so for direct 1 the order
					// becomes content list, then pub list, then the older entries.
					lisdata.addAll(0, resp.getPubList());
					lisdata.addAll(0, resp.getContentList());
				} else if (direct == 2) {
					lisdata.addAll(resp.getPubList());
					lisdata.addAll(resp.getContentList());
				}

				break;

			default:
				break;
			}
		}
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return lisdata.size();
	}

	@Override
	public NoteDiaryBen getItem(int position) {
		return lisdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View v;
		RandomInfoTag tag;
		if (convertView == null) {
			v = inflater.inflate(R.layout.informal_essay_lst_item, null);
			tag = new RandomInfoTag();
			tag.txtNum = (TextView) v.findViewById(R.id.txt_img_num);
			tag.txtWeek = (TextView) v.findViewById(R.id.txt_week_info);
			tag.txtTitle = (TextView) v.findViewById(R.id.txt_content_title);
			tag.txtTime = (TextView) v.findViewById(R.id.txt_content_time);
			tag.txtDetail = (TextView) v.findViewById(R.id.txt_content_detail);
			tag.imgvedit = (TextView) v.findViewById(R.id.img_random_info_edit);
			tag.imgvDel = (TextView) v.findViewById(R.id.img_random_info_delete);

			tag.imgs[0] = (ImageView) v.findViewById(R.id.img_random1);
			tag.imgs[1] = (ImageView) v.findViewById(R.id.img_random2);
			tag.imgs[2] = (ImageView) v.findViewById(R.id.img_random3);
			v.setTag(tag);
		} else {
			v = convertView;
			tag = (RandomInfoTag) v.getTag();
		}
		// Listeners are attached on every call, not only on inflation, so a recycled row acts on
		// the position it now shows.
		tag.imgvedit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(parent.getContext(), ActivityTimeLineEdit.class);
				intent.putExtra("diary_bean", getItem(position));
				parent.getContext().startActivity(intent);
			}
		});

		tag.imgvDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The entry is taken when the row is clicked, so a list that changes while the
				// dialog is open cannot put another entry at this position.
				final NoteDiaryBen item = getItem(position);
				AlertDialog.Builder builder = new AlertDialog.Builder(parent.getContext());
				builder.setMessage("确认删除吗？");

				builder.setTitle("提示");

				builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The entry is taken out here on the UI thread, where the list reads it, and
						// the list is told at once; the worker only reports the deletion.
						lisdata.remove(item);
						notifyDataSetChanged();

						// The worker posts the deletion event before calling deleteDiary, so
						// subscribers get it whatever that call does; an AppException is only
						// printed.
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									TimeLineEditResp resp = new TimeLineEditResp();
									resp.setType(item.getType());
									resp.setOperType(3);
									resp.setId(item.getId());
									EventBus.getDefault().post(resp);

									TimeLineManager.getInstance().deleteDiary(item.getId() + "");

								} catch (AppException e) {
									e.printStackTrace();
								}
							}
						}).start();

					}
				});

				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
				builder.create().show();

			}
		});

		fillData(position, getItem(position), tag);
		return v;
	}

	private void fillData(final int position, NoteDiaryBen item, RandomInfoTag tag) {
		// Type 0 shows the title in brackets and type 1 hides it; any other type keeps the
		// visibility the recycled view had.
		if (item.getType() == 0) {
			tag.txtTitle.setVisibility(View.VISIBLE);
			tag.txtTitle.setText("【" + item.getTitle() + "】");
		} else if (item.getType() == 1) {
			tag.txtTitle.setVisibility(View.GONE);
		}
		int weekWhat = Globe.globe.user.getYunWeek2(item.getPubTimeString());
		// Negative weeks get the pre-pregnancy label with the absolute value, so -3 shows 3. Weeks
		// above 39 get the postpartum label counted from 40, so 42 shows 2. Weeks 0 to 39 show as
		// the pregnancy week.
		if (weekWhat < 0) {
			tag.txtWeek.setText(String.format("孕前\n%d周", Math.abs(weekWhat)));
		} else if (weekWhat > 39) {
			tag.txtWeek.setText(String.format("产后\n%d周", weekWhat - 40));
		} else {
			tag.txtWeek.setText(String.format("孕\n%d周", weekWhat));
		}
		tag.txtTime.setText(item.getPubTimeString());
		tag.txtDetail.setText(item.getContent());

		FileUrls fileurss = null;
		// Images are parsed only when the entry has a URL string; otherwise null is passed on and
		// all three thumbnails are hidden.
		if (!TextUtils.isEmpty(item.getUrl())) {
			fileurss = item.getjsonUrl();
			System.out.println("fileurss===" + fileurss);
		}
		showImgs(position, item.getId(), fileurss, tag);

	}

	public void showImgs(final int position, final int timelineid, final FileUrls fs, RandomInfoTag tg) {

		tg.txtNum.setVisibility(View.GONE);

		if (fs == null) {
			for (int i = 0; i < tg.imgs.length; i++) {
				tg.imgs[i].setVisibility(View.GONE);
			}
			return;
		}

		int i = 0;
		// With a file list the thumbnails start INVISIBLE rather than GONE, so they keep their
		// space while only the first ones are filled; an empty list leaves all three blank.
		for (i = 0; i < tg.imgs.length; i++) {
			tg.imgs[i].setVisibility(View.INVISIBLE);
		}

		// The count appears only past three files, the most a row can show; e.g. five files show
		// the first three and a label of 5.
		if (fs.getTimefileList().size() > 3) {
			tg.txtNum.setVisibility(View.VISIBLE);
			tg.txtNum.setText(String.valueOf(fs.getTimefileList().size()) + "张");
		}
		// 显示的数量
		int shownCount = fs.getTimefileList().size() <= tg.imgs.length ? fs.getTimefileList().size() : tg.imgs.length;
		if (fs != null && fs.getTimefileList().size() != 0) {
			for (i = 0; i < shownCount; i++) {

				tg.imgs[i].setVisibility(View.VISIBLE);
				displayImage(fs.getTimefileList().get(i).getZipurl(), tg.imgs[i]);
				final int selectIndex = i;
				// Each click passes its own index with the entry id and the whole file list, not
				// only the three thumbnails shown.
				tg.imgs[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ActivityImageReader.class);
						intent.putExtra("selectPos", selectIndex);
						intent.putExtra("timelineId", timelineid);
						intent.putExtra("filePaths", fs);
						context.startActivity(intent);

					}
				});

			}
		}

	}

	private void displayImage(String uri, ImageView v) {
		if(!uri.startsWith("http://")){
			uri="file://"+uri;
		}
		ImageLoader.getInstance().displayImage(uri, v, options);

	}

	public void reshItemData(RespTimelinePhotoEdit resp) {
		// Only the first entry whose id matches gets the new file list, and the view is notified
		// even when none matches.
		for (int i = 0; i < lisdata.size(); i++) {
			if (lisdata.get(i).getId() == resp.getTimelineId()) {
				lisdata.get(i).setUrl(resp.getTimefileList());
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Keeps a row's child views so a recycled row skips findViewById; the array of three
	 * ImageViews caps the thumbnails per row.
	 */
	class RandomInfoTag {
		public TextView	txtWeek;
		public TextView	txtTitle;
		public TextView	txtTime;
		public TextView	txtDetail;
		public TextView imgvedit;
		public TextView imgvDel;
		public TextView	txtNum;
		public ImageView[]	imgs	= new ImageView[3];
	}
}
