/*
 * Shows one title per CartoonData, inflating each row from the layout id given to the constructor.
 * The row whose index equals thisPosition is drawn as selected with white text and the
 * cartoon_detaisl_item_2 background, and the other rows use dark grey text and item_1. A click
 * sends the row's index to the listener, so setOnItemClickListener must be called before a row is
 * tapped. setThisPosition and add2 do not notify the RecyclerView, so the caller has to.
 */
package com.valberex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valberex.R;
import com.valberex.data.CartoonData;

import java.util.ArrayList;

public class Details_adapter extends RecyclerView.Adapter<Details_adapter.VideoHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickListener mlListener;
    private ArrayList<CartoonData> mlList;
    private int views;
    /**
     * -1 matches no row, so nothing is selected until setThisPosition is called.
     */
    private int thisPosition=-1;//当前位置

    public boolean isBoxShow;

    public int getThisPosition() {
        return thisPosition;
    }

    public void setThisPosition(int thisPosition) {
        this.thisPosition = thisPosition;
    }

    /**
     * The elements are copied into the adapter's own ArrayList, so later adds or removes on the
     * caller's list are not seen. A null list throws from addAll.
     */
    public Details_adapter(ArrayList<CartoonData> list,Context context,int views) {
        if (this.mlList==null){
            this.mlList=new ArrayList<>();
        }
        this.mlList.clear();
        this.mlList.addAll(list);
        this.mContext=context;
        this.mInflater= LayoutInflater.from(mContext);
        this.views=views;
    }

    public void setOnItemClickListener(OnItemClickListener mlListener) {
        this.mlListener = mlListener;
    }

    /**
     * Each position is its own view type, so a holder is never reused for a different index.
     */
    @Override
    public int getItemViewType(int position) {
        return  position;
    }


    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate=mInflater.inflate(views,parent,false);

        VideoHolder holder=new VideoHolder(inflate);
        return holder;
    }

    @Override
    public void onBindViewHolder(final VideoHolder holder, final int position) {
        if (mlList.get(position).title!=null){
            holder.textView.setText(mlList.get(position).title);
        }else {
            holder.textView.setText("");
        }
        if (position==getThisPosition()){
            //选中当前
            holder.textView.setTextColor(Color.WHITE);
            holder.textView.setBackgroundResource(R.drawable.cartoon_detaisl_item_2);
        }else{
            // Opaque dark grey (ARGB ff333333) for unselected rows.
            holder.textView.setTextColor(0xff333333);
            holder.textView.setBackgroundResource(R.drawable.cartoon_detaisl_item_1);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when the row was last bound.
                mlListener.OnItemClick(holder.itemView,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mlList.size();
    }

    class VideoHolder extends RecyclerView.ViewHolder{
        TextView textView;
        public VideoHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.TextView);
        }
    }

    /**
     * Replaces every item in place without notifying, so call a notify method afterwards to rebind
     * the rows.
     */
    public void add2(ArrayList<CartoonData>list) {

        if (this.mlList==null){
            this.mlList=new ArrayList<>();
        }
        this.mlList.clear();
        this.mlList.addAll(list);
    }

    /**
     * Returns the live internal list, so edits to it change what the adapter shows.
     */
    public ArrayList<CartoonData> getlist(){
        return mlList;
    }

    public interface OnItemClickListener {
        public void OnItemClick(View view, int postion);
    }
}
