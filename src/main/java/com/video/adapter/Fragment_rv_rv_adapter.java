/*
 * Renders VideoData cells with a layout resource chosen by the caller and sizes each cell's image
 * from the screen width. The tapped VideoData itself is handed to an OnItemClickListener. The
 * first item's isWidescreen flag picks one sizing rule for every cell: either two wide cells per
 * row or three tall ones. getItemViewType returns a constant, so all rows share one holder pool.
 */
package com.video.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privelin.Mytool;
import com.video.R;
import com.video.data.VideoData;

import java.util.ArrayList;

public class Fragment_rv_rv_adapter extends RecyclerView.Adapter<Fragment_rv_rv_adapter.VideoHolder> {

    private ArrayList<VideoData> list;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Layout resource id inflated for every cell; its ImageView id must sit in a RelativeLayout,
     * because onCreateViewHolder casts that view's layout params.
     */
    private int views;
    private OnItemClickListener listener;
    private int dip1;
    /**
     * Holds the item most recently bound and is overwritten on every bind; the click handler reads
     * list.get(position) instead of this field.
     */
    private VideoData videoData;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener=listener;
    }

    public Fragment_rv_rv_adapter(ArrayList<VideoData> videoData, Context context,int views) {
        if (list == null) {
            list = new ArrayList<>();
        }
        // Copies the elements of the passed list into a new ArrayList owned by the adapter.
        list.clear();
        list.addAll(videoData);
        this.context = context;
        this.views=views;
        inflater = LayoutInflater.from(context);
        dip1= Mytool.di2px(context,1);
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = inflater.inflate(views, parent, false);
        DisplayMetrics dm= context.getResources().getDisplayMetrics();
        // Only the first element is checked, so a list that mixes wide and narrow items gets one
        // sizing rule for all cells. RecyclerView calls this method only when the count is above
        // zero.
        if (list.get(0).isWidescreen) {
            // Example: a 1080 px screen with Mytool.di2px(context,34) returning 102 gives
            // (1080-102)/2 = 489 px per cell and an image height of 489*0.6 = 293 px.
            int itemwidth = (dm.widthPixels - Mytool.di2px(context, 34)) / 2;
            View ImgView = view.findViewById(R.id.ImageView);
            RelativeLayout.LayoutParams ImgView_LP = (RelativeLayout.LayoutParams) ImgView.getLayoutParams();
            ImgView_LP.height = (int) ((double) itemwidth * 0.6);
            ImgView.setLayoutParams(ImgView_LP);
            return new VideoHolder(view);
        }
        // Three-column case with the same numbers: (1080-102)/3 = 326 px per cell, and the image
        // height is 326*1.4 = 456 px.
        int itemwidth = (dm.widthPixels-Mytool.di2px(context,34))/3;
        View ImgView = view.findViewById(R.id.ImageView);
        RelativeLayout.LayoutParams ImgView_LP= (RelativeLayout.LayoutParams) ImgView.getLayoutParams();
        ImgView_LP.height = (int) ((double)itemwidth*1.4);
        ImgView.setLayoutParams(ImgView_LP);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(final VideoHolder holder, final int position) {
        videoData = list.get(position);
        if (videoData.img != null) Mytool.With(context,videoData.img,holder.imageView);
        if (videoData.title!=null) holder.title.setText(videoData.title);
        // TextUtils.isEmpty treats null and empty text alike, so title2 and shuoming are shown
        // only with real text and set GONE otherwise, which resets recycled cells.
        if (!TextUtils.isEmpty(videoData.title2)){
            holder.title2.setVisibility(View.VISIBLE);
            holder.title2.setText(videoData.title2);
        }else {
            holder.title2.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(videoData.shuoming)){
            holder.shuoming.setVisibility(View.VISIBLE);
            holder.shuoming.setText(videoData.shuoming);
        }else holder.shuoming.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The element is looked up at click time using the position captured at bind time,
                // so if the list changed without a rebind, the listener can receive a different
                // item.
                listener.OnItemClick(holder.imageView,list.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Returns the live list; callers that change it must notify this adapter.
     */
    public ArrayList<VideoData> getList(){
        return list;
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type lets any holder be recycled for any position, so each bind has to set
        // every field it shows.
        return 1;
    }


    class VideoHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        TextView title,shuoming,title2;
        public VideoHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            title2 = view.findViewById(R.id.title2);
            shuoming = view.findViewById(R.id.shuoming);
            imageView = view.findViewById(R.id.ImageView);
        }
    }

    public interface OnItemClickListener {
        void OnItemClick(View view, VideoData data);
    }
}
