/*
 * Feeds a RecyclerView with rows for VideoData items, each row showing a title and a checkbox from
 * a caller-supplied layout. The public isBoxShow flag switches between two modes. In selection
 * mode a row tap toggles the checkbox and the item's isXuanZhong flag. Otherwise the tap goes to
 * the OnItemClickListener. thisPosition marks one row whose title is drawn in a highlight color.
 */
package com.video.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.video.R;
import com.video.data.VideoData;

import java.util.ArrayList;

public class Details_pop_adapter extends RecyclerView.Adapter<Details_pop_adapter.VideoHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<VideoData> mlList;
    private int views;
    public boolean isBoxShow;
    private OnItemClickListener mlListener;

    /**
     * -1 matches no position, so by default no row is highlighted; onBindViewHolder compares each
     * position to this value.
     */
    private int thisPosition = -1;
    public interface OnItemClickListener{
        void OnItemClick(View v, ImageView download, int position);
    }

    public int getThisPosition() {
        return thisPosition;
    }

    public void setThisPosition(int thisPosition) {
        this.thisPosition = thisPosition;
    }
    /**
     * Clears isXuanZhong on every element of the passed list, which are the caller's own objects,
     * then copies the references into the adapter's own list, so later changes to the caller's
     * list are not seen. The view argument is the layout resource inflated for every row.
     */
    public Details_pop_adapter(ArrayList<VideoData> list, Context context ,int view){
        for (VideoData v:list) {
            v.isXuanZhong=false;
        }
       if (mlList==null){
           mlList=new ArrayList<>();
       }
       mlList.clear();
       mlList.addAll(list);
       mContext=context;
       mInflater=LayoutInflater.from(context);
       views=view;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mlListener = listener;
    }
    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=mInflater.inflate(views,parent,false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final VideoHolder holder, final int position) {
        if (isBoxShow){
            holder.mCheckBox.setVisibility(View.VISIBLE);
        }else {
            holder.mCheckBox.setVisibility(View.GONE);
        }
        // A null title falls back to the position number, e.g. row 3 shows "3".
        if(mlList.get(position).title!=null){
            holder.mButton.setText(mlList.get(position).title);
        }else {
            holder.mButton.setText(""+position);
        }
        if(position==getThisPosition()){
            holder.mButton.setTextColor(Color.parseColor("#FF2D73EF"));
        }else {
            holder.mButton.setTextColor(Color.parseColor("#FF000000"));
        }

        // Click listeners fire only on user taps, so the programmatic setChecked calls at the end
        // of binding never write back into the model.
        holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mlList.get(position).isXuanZhong=holder.mCheckBox.isChecked();
            }
        });

        if(isBoxShow){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.mCheckBox.isChecked()){
                        holder.mCheckBox.setChecked(false);
                        mlList.get(position).isXuanZhong = false;
                    }else {
                        holder.mCheckBox.setChecked(true);
                        mlList.get(position).isXuanZhong = true;
                    }

                }
            });
        }else {
            // mlListener must be set before a row is tapped in this mode; the listener also
            // receives the row's download image view.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mlListener.OnItemClick(holder.itemView, holder.download, position);
                }
            });
        }

        // Runs last so the checkbox of a recycled holder shows this item's flag rather than the
        // previous item's.
        if(mlList.get(position).isXuanZhong){
            holder.mCheckBox.setChecked(true);
        }else {
            holder.mCheckBox.setChecked(false);
        }

    }

    @Override
    public int getItemCount() {
        return mlList.size();
    }

    class VideoHolder extends RecyclerView.ViewHolder{
        TextView mButton;
        CheckBox mCheckBox;
        ImageView download;
        public VideoHolder(View item){
            super(item);
            mButton=item.findViewById(R.id.mbutton);
            mCheckBox=item.findViewById(R.id.CheckBox);
            download = item.findViewById(R.id.download);
        }
    }
    /**
     * Each position gets its own view type, so a holder created for one position is only reused
     * for that same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Sets the flag on every item but does not notify the adapter; visible checkboxes change only
     * after the caller triggers a rebind.
     */
    public void xuanzhong(boolean isXuanZhong){
       if (mlList!=null && mlList.size()>0){
           for (VideoData v:mlList) {
               v.isXuanZhong=isXuanZhong;
           }
       }
    }

    /**
     * Unlike the constructor, leaves each item's isXuanZhong as it is, and does not notify.
     */
    public void add2(ArrayList<VideoData> list){
        if (mlList==null){
            mlList=new ArrayList<>();
        }
        mlList.clear();
        mlList.addAll(list);
    }


    /**
     * Returns the live internal list, so changes made through it alter what the adapter binds.
     */
    public ArrayList<VideoData> getlist(){
        return mlList;
    }
}
