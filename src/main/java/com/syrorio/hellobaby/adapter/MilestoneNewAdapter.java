/*
 * Shows Milestone entries as timeline rows. getView inflates milestone_home_list_item only when no
 * recycled view is given and keeps its child views in a MilestoneNewTag. bindData then fills each
 * row: a pregnancy-month label, the calendar date, an optional ShuoShuoTable block with media
 * icons, and up to two photo thumbnails. Clicks start activities for result on the hosting
 * Activity, with request code 17825812 for the detail screen and 17825825 for the gallery. Each
 * bind sets every visibility again because rows are recycled.
 */
package com.syrorio.hellobaby.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrorio.hellobaby.ActShuoShuoDetail;
import com.syrorio.hellobaby.ActivityPhotoGallery;
import com.syrorio.hellobaby.R;
import com.syrorio.hellobaby.adapter.tag.MilestoneNewTag;
import com.syrorio.hellobaby.bean.Milestone;
import com.syrorio.hellobaby.bean.YunDateDirectory;
import com.syrorio.hellobaby.db.PhotoItem;
import com.syrorio.hellobaby.db.ShuoShuoTable;
import com.syrorio.hellobaby.mgr.UserManager;
import com.syrorio.hellobaby.widget.CacheImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MilestoneNewAdapter extends BaseAdapter {

    /**
     * An Activity, not a plain Context, because clicks call startActivityForResult on it.
     */
    private Activity context;

    private List<Milestone> milestoneList;

    public MilestoneNewAdapter(Activity c,List<Milestone> m){
        this.context = c;
        this.milestoneList = m;
    }

    @Override
    public int getCount() {
        return milestoneList.size();
    }

    @Override
    public Object getItem(int position) {
        return milestoneList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return milestoneList.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View item;
        MilestoneNewTag tag;
        if(convertView==null){
            // Passing parent with false applies the parent's layout params without attaching the
            // view, since the list adds it itself.
            item = LayoutInflater.from(context).inflate(R.layout.milestone_home_list_item, parent, false);

            tag = new MilestoneNewTag();
            tag.yunMonthTextView = (TextView)item.findViewById(R.id.milestone_date_yunyue);
            tag.stdYearMonthTextView = (TextView)item.findViewById(R.id.milestone_date_year_month);
            tag.dayOfMonthTextView = (TextView)item.findViewById(R.id.milestone_date_day);
            tag.dateView = item.findViewById(R.id.milestone_date_rect);
            tag.yunPhotoView = item.findViewById(R.id.milestone_ywz_photo_area);
            tag.leftYunPhotoImageView = (CacheImageView) item.findViewById(R.id.milestone_ywz_photo_grid_1);
            tag.rightYunPhotoImageView = (CacheImageView)item.findViewById(R.id.milestone_ywz_photo_grid_2);
            tag.shuoshuoView = item.findViewById(R.id.milestone_content_shuoshuo_area);
            tag.shuoshuoTitleTextView = (TextView)item.findViewById(R.id.milestone_content_shuoshuo_header);
            tag.shuoshuoTimeTextView = (TextView) item.findViewById(R.id.milestone_content_shuoshuo_time);
            tag.shuoshuoContentTextView = (TextView) item.findViewById(R.id.milestone_content_shuoshuo_content_text);

            tag.shuoshuoPhotoImageView =(ImageView)item.findViewById(R.id.milestone_photo_icon_view);
            tag.shuoshuoVideoImageView = (ImageView)item.findViewById(R.id.milestone_video_icon_view);
            tag.shuoshuoAudioImageView = (ImageView)item.findViewById(R.id.milestone_audio_icon_view);


            item.setTag(tag);
            bindData(tag,position);
        }else{
            item = convertView;
            tag = (MilestoneNewTag)convertView.getTag();
            bindData(tag,position);
        }

        return item;
    }

    /**
     * Builds the sorted directory on each call and returns the month of the first entry whose hit
     * accepts the time, or -1 when none does. It runs twice for each row after the first.
     */
    private int getYunMonth(long time) {
        List<YunDateDirectory> yunDateDirs = UserManager.getInstance().createSortedYunDateDirectory();
        for (int i = 0; i < yunDateDirs.size(); i++) {
            if (yunDateDirs.get(i).hit(time)) {
                return yunDateDirs.get(i).getYunMonth();
            }
        }
        return -1;//error
    }




    private void bindData(MilestoneNewTag tag,final int position){

        final Milestone m = (Milestone)getItem(position);
        //显示月份，自己判断是不是要隐藏
        if(position==0){
            tag.yunMonthTextView.setVisibility(View.VISIBLE);

            int yunMonth = getYunMonth(m.getTime());
            tag.yunMonthTextView.setText("孕"+yunMonth+"月");
        }else {
            Milestone pre = (Milestone)getItem(position-1);
            int preYunMonth = getYunMonth(pre.getTime());
            int yunMonth = getYunMonth(m.getTime());
            if(preYunMonth!=yunMonth){
                tag.yunMonthTextView.setVisibility(View.VISIBLE);
                tag.yunMonthTextView.setText("孕"+yunMonth+"月");
            }else{
                // INVISIBLE keeps the label's space, so rows without a label stay aligned.
                tag.yunMonthTextView.setVisibility(View.INVISIBLE);
            }

        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(m.getTime());

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1.
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Two-digit year: 2014 in March shows as 14年3月.
        tag.stdYearMonthTextView.setText((year-2000)+"年"+month+"月");
        tag.dayOfMonthTextView.setText(""+day);
        if(m.getSs()!=null){
            final ShuoShuoTable ss = m.getSs();
            tag.shuoshuoView.setVisibility(View.VISIBLE);
            // A new listener is made on each bind, so a recycled row opens its current milestone
            // and passes its current position.
            tag.shuoshuoView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent jumpIntent = new Intent();
                    jumpIntent.setClass(context, ActShuoShuoDetail.class);
                    jumpIntent.putExtra("shuoshuo_id", m.getSs().getId());
                    jumpIntent.putExtra("_index", position);
                    context.startActivityForResult(jumpIntent, 17825812);
                }
            });

            tag.shuoshuoTitleTextView.setText(ss.getTitle());
            tag.shuoshuoContentTextView.setText(ss.getTxtContent());

            // 24-hour clock, for example 14:05.
            SimpleDateFormat foramt = new SimpleDateFormat("HH:mm");
            tag.shuoshuoTimeTextView.setText(foramt.format(new Date(ss.getMills())));

            // Each media icon shows only when its path is non-null and non-empty, and GONE frees
            // its space otherwise.
            if(isEmpty(ss.getImgPath())){
                tag.shuoshuoPhotoImageView.setVisibility(View.GONE);
            }else{
                tag.shuoshuoPhotoImageView.setVisibility(View.VISIBLE);
            }

            if(isEmpty(ss.getAudioPath())){
                tag.shuoshuoAudioImageView.setVisibility(View.GONE);
            }else{
                tag.shuoshuoAudioImageView.setVisibility(View.VISIBLE);
            }

            if(isEmpty(ss.getVideoPath())){
                tag.shuoshuoVideoImageView.setVisibility(View.GONE);
            }else{
                tag.shuoshuoVideoImageView.setVisibility(View.VISIBLE);
            }


        }else{
            tag.shuoshuoView.setVisibility(View.GONE);
        }

        final List<PhotoItem> pis = m.getPhotoItems();
        // A null or empty photo list hides the whole photo area.
        if(pis!= null &&pis.size()!=0){
            tag.yunPhotoView.setVisibility(View.VISIBLE);
        // One photo shows only the left thumbnail. Two or more show the first two, and any further
        // photos are not displayed.
        if(pis.size()==1){
            tag.leftYunPhotoImageView.setVisibility(View.VISIBLE);

            tag.leftYunPhotoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ActivityPhotoGallery.class);
                    intent.putExtra("photoItem", pis.get(0).getPhotoUrl());
                    context.startActivityForResult(intent, 17825825);
                }
            });
            // Passes the local and remote thumbnail locations plus a placeholder drawable, while
            // the click opens the full photo URL.
            tag.leftYunPhotoImageView.setImageUrl(pis.get(0).getThumbnailLocalUrl(),pis.get(0).getThumbnailUrl(), R.drawable.ddz_default_bg);
            tag.rightYunPhotoImageView.setVisibility(View.GONE);
        }   else {
            tag.leftYunPhotoImageView.setVisibility(View.VISIBLE);
            tag.leftYunPhotoImageView.setImageUrl(pis.get(0).getThumbnailLocalUrl(),pis.get(0).getThumbnailUrl(), R.drawable.ddz_default_bg);
            tag.leftYunPhotoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ActivityPhotoGallery.class);
                    intent.putExtra("photoItem", pis.get(0).getPhotoUrl());
                    context.startActivityForResult(intent, 17825825);
                }
            });
            tag.rightYunPhotoImageView.setVisibility(View.VISIBLE);
            tag.rightYunPhotoImageView.setImageUrl(pis.get(1).getThumbnailLocalUrl(), pis.get(1).getThumbnailUrl(),R.drawable.ddz_default_bg);
            tag.rightYunPhotoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ActivityPhotoGallery.class);
                    intent.putExtra("photoItem", pis.get(1).getPhotoUrl());
                    context.startActivityForResult(intent, 17825825);
                }
            });

        }
        }else {
            tag.yunPhotoView.setVisibility(View.GONE);
        }
    }

    /**
     * Treats null and "" alike as no attachment.
     */
    private boolean isEmpty(String str){
        return str==null||str.length()==0;
    }
}
