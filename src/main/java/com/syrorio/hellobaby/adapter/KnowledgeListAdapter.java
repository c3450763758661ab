/*
 * Binds a list of YunKnowledge items to rows of pregrenant_class_item_layout. getView inflates a
 * row only when no recycled view is passed in. It stores the row's four child views in a
 * ViewHolder set as its tag, and fillView writes the item's title, description, read count and
 * icon. Item ids are the knowledge ids. The adapter keeps the caller's list reference, so changes
 * to that list show on the next count and bind.
 */
package com.syrorio.hellobaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrorio.hellobaby.R;
import com.syrorio.hellobaby.bean.YunKnowledge;

import java.util.List;

public class KnowledgeListAdapter extends BaseAdapter {
    private Context context;

    private LayoutInflater inflater;

    private List<YunKnowledge> knowledgeList;

    /**
     * Five icons, chosen per item by id modulo 5.
     */
    private static final int[] PICARRAY=new int[]{R.drawable.left_icon_1,R.drawable.left_icon_2,R.drawable.left_icon_3,R.drawable.left_icon_4,R.drawable.left_icon_5};

    public KnowledgeListAdapter(Context context, List<YunKnowledge> list){
        this.context=context;
        this.knowledgeList=list;
        inflater = LayoutInflater.from(this.context);
    }



    @Override
    public int getCount() {
        return knowledgeList.size();
    }

    @Override
    public YunKnowledge getItem(int position) {
        return knowledgeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return knowledgeList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if(convertView==null){
            ViewHolder holder=new ViewHolder();
            convertView=inflater.inflate(R.layout.pregrenant_class_item_layout,null);
            holder.titleView=(TextView)convertView.findViewById(R.id.yun_knowledge_title);
            holder.descView=(TextView)convertView.findViewById(R.id.yun_knowledge_description);
            holder.picView=(ImageView)convertView.findViewById(R.id.yun_knowledge_left_image_view);

            holder.readCountView = (TextView)convertView.findViewById(R.id.yun_knowledge_readcount);

            convertView.setTag(holder);
        }
        // Both fresh and recycled rows reach here, so the holder is always read from the tag.
        ViewHolder holder=(ViewHolder)convertView.getTag();
        fillView(holder,getItem(position));

        return convertView;
    }

    private void fillView(ViewHolder holder,YunKnowledge knowledge){
        holder.titleView.setText(knowledge.getTitle());
        holder.descView.setText(knowledge.getDescription());

        // An id of 12 gives 12%5=2, which is left_icon_3. A negative id gives a negative
        // remainder, and the array index then throws.
        holder.picView.setImageResource(PICARRAY[(int)(knowledge.getId()%5)]);
        // Concatenating with "" passes text, because setText with an int would treat the number as
        // a string resource id.
        holder.readCountView.setText(""+knowledge.getReadCount());
    }

    private class ViewHolder{
        TextView titleView;
        TextView descView;
        TextView readCountView;
        ImageView picView;
    }
}
