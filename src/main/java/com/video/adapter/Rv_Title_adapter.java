/*
 * Shows an array of strings as a row of selectable labels and reports taps through
 * OnItemClickListener. The label at thisPosition is highlighted. Selection is stored only in
 * thisPosition and applied in onBindViewHolder, so a caller sets it with setThisPosition and then
 * has to notify the adapter for the highlight to move.
 */
package com.video.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.R;

public class Rv_Title_adapter extends RecyclerView.Adapter<Rv_Title_adapter.VideoHolder> {

    private String[] mArray;//attention new String[]{""}不是null
    private LayoutInflater mInflater;
    private Context mContext;
    private OnItemClickListener mlListener;
    private int views;
    /**
     * -1 matches no position, so no label is highlighted until setThisPosition is called.
     */
    private int thisPosition=-1;

    public String[] getArray() {
        return mArray;
    }

    /**
     * Replaces the array without notifying; RecyclerView sees the new length and texts only after
     * the caller notifies the adapter.
     */
    public void setArray(String[] array) {
        this.mArray = array;
    }

    public int getThisPosition() {
        return thisPosition;
    }

    public void setThisPosition(int thisPosition) {
        this.thisPosition = thisPosition;
    }

    public Rv_Title_adapter(String[] array, Context context, int views) {
        mArray=array;
        mContext=context;
        mInflater = LayoutInflater.from(context);
        this.views=views;
    }

    public void setOnItemClickListener(OnItemClickListener Listener) {
        this.mlListener = Listener;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(views, parent, false);
        VideoHolder mVideoHolder = new VideoHolder(view);
        return mVideoHolder;
    }

    @Override
    public void onBindViewHolder(final VideoHolder holder, final int position) {
        holder.mButton.setText(mArray[position]);
        // The click listener is attached only if one was set before this row was bound; rows bound
        // earlier get it on their next bind.
        if (mlListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mlListener.OnItemClick(holder.itemView,position);
                }
            });
        }
        // Both branches set the background and the text colour, so a label that loses the
        // selection is reset on its next bind. Clearing the background is skipped below API 16,
        // where View.setBackground does not exist.
        if (position==getThisPosition()){
            holder.mButton.setBackgroundResource(R.drawable.video_leibiecheck_border);
            holder.mButton.setTextColor(Color.parseColor("#2D73EF"));
        }else{
            if (Build.VERSION.SDK_INT>=16)
                holder.mButton.setBackground(null);
            holder.mButton.setTextColor(Color.parseColor("#1D1D1E"));
        }
    }

    @Override
    public int getItemCount() {
        return mArray.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for the label it was
        // created for.
        return position;
    }

    class VideoHolder extends RecyclerView.ViewHolder {
        TextView mButton;
        public VideoHolder(View view) {
            super(view);
            mButton = view.findViewById(R.id.mbutton);
        }
    }

    public interface OnItemClickListener {
        void OnItemClick(View view, int position);
    }
}
