/*
 * Recycler adapter for a list of VideoData items, each showing its title, or its position when the
 * title is null. One position, kept in thisPosition, is drawn in blue and the rest in black.
 * Clicks are passed to the OnItemClickListener with the row view and its position. setThisPosition
 * and add2 do not refresh the view, so callers must call notifyDataSetChanged after them.
 */
package com.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.R;
import com.video.data.VideoData;

import java.util.ArrayList;

public class Details_item_adapter extends RecyclerView.Adapter<Details_item_adapter.VideoHolder> {

    private ArrayList<VideoData> mlList;
    private OnItemClickListener mlListener;
    private Context mContext;
    private LayoutInflater mInflater;
    private int views;

    public int getThisPosition() {
        return thisPosition;
    }

    public void setThisPosition(int thisPosition) {
        this.thisPosition = thisPosition;
    }

    /**
     * -1 matches no position, so by default no row is highlighted.
     */
    private int thisPosition = -1;

    /**
     * The adapter keeps its own list holding the same VideoData references as the caller's list.
     */
    public Details_item_adapter(ArrayList<VideoData> list, Context context, int view) {
        if (mlList == null) {
            mlList = new ArrayList<>();
        }
        mlList.clear();
        mlList.addAll(list);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        views = view;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mlListener = listener;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(views, parent, false);
        // 实例化viewholder
        VideoHolder viewHolder = new VideoHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final VideoHolder holder, final int position) {
        if (mlList.get(position).title != null) {
            holder.mButton.setText(mlList.get(position).title);
        } else {
            // A null title shows the position as text, e.g. "0" for the first row.
            holder.mButton.setText(position + "");
        }
        // The listener is read at bind time, so rows bound before setOnItemClickListener have no
        // click handler until they are bound again.
        if (mlListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mlListener.OnItemClick(holder.itemView, position);
                }
            });
        }
        if (position == getThisPosition()) {
            // Colours are ARGB: 0xFF2D73EF is an opaque blue and 0xFF000000 is opaque black.
            holder.mButton.setTextColor(0xFF2D73EF);
        } else {
            holder.mButton.setTextColor(0xFF000000);
        }
    }

    @Override
    public int getItemCount() {
        return mlList.size();
    }

    class VideoHolder extends RecyclerView.ViewHolder {
        TextView mButton;

        public VideoHolder(View view) {
            super(view);
            mButton = view.findViewById(R.id.mbutton);
        }
    }

    /**
     * Replaces the contents but keeps the same list instance, so a list taken earlier from getlist
     * sees the new entries.
     */
    public void add2(ArrayList<VideoData> list) {
        if (mlList == null) {
            mlList = new ArrayList<>();
        }
        mlList.clear();
        mlList.addAll(list);
    }

    public ArrayList<VideoData> getlist() {
        return mlList;
    }

    /**
     * Receives the clicked row view and the position it was bound with.
     */
    public interface OnItemClickListener {
        /**
         * @param view     点击的item视图
         * @param position 点击得到的位置
         */
        public void OnItemClick(View view, int position);
    }

    /**
     * 每个位置使用各自的viewType
     */
    @Override
    public int getItemViewType(int position) {
        int type = position;
        return type;
    }
}
