/*
 * Lists songs in RecyclerView rows built from a layout resource chosen by the caller. Rows use the
 * same "title - singer" label, highlight row and on-disk marker as the song list adapter. Taps on
 * a row and on its ImageView go to the listener with only the row view and position, so the owner
 * looks up the song through getlist. The listener has to be set before the first tap.
 */
package com.weldatra.heyou.jayca.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.data.MusicData;

import java.io.File;
import java.util.ArrayList;

public class dan_Show_Adapter extends RecyclerView.Adapter<dan_Show_Adapter.VideoHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<MusicData> mlList;
    private OnItemClickListener mlListener;
    /**
     * Layout resource id inflated for every row. It must contain views with the ids TextView,
     * ImageView and yixiazai, which VideoHolder looks up and onBindViewHolder uses without null
     * checks.
     */
    private int views;

    private int thisPosition = -1;

    public int getThisPosition() {
        return thisPosition;
    }

    public void setThisPosition(int thisPosition) {
        this.thisPosition = thisPosition;
    }

    /**
     * The list is copied, so the caller's own list is not tracked afterwards.
     */
    public dan_Show_Adapter(ArrayList<MusicData> list, Context mContext, int views) {
        if (mlList == null) {
            mlList=new ArrayList<>();
        }
        mlList.clear();
        mlList.addAll(list);
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.views = views;
    }



    public void setOnItemClickListener(OnItemClickListener mLishiOnItemClickListener) {
        this.mlListener = mLishiOnItemClickListener;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(views, parent, false);
        VideoHolder holder = new VideoHolder(view);
        return holder;
    }



    @Override
    public void onBindViewHolder(VideoHolder holder, final int position) {

        holder.title.setText(mlList.get(position).title+ " - "+mlList.get(position).singer);
        if (position==getThisPosition()){
            holder.title.setTextColor(0xff3ce68e);
        }else {
            holder.title.setTextColor(0xff000000);
        }

        if(new File(mlList.get(position).getFilePath()).exists()){
            holder. yixiazaiView.setVisibility(View.VISIBLE);
        }else {
            holder. yixiazaiView.setVisibility(View.GONE);
        }
        // Both handlers pass the position captured at bind time, not the holder's current adapter
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mlListener.OnItemClick(holder.itemView,position);
            }
        });
        holder.exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mlListener.OnDeleteItemClick(holder.itemView,position);
            }
        });
    }



    @Override
    public int getItemCount() {
        return mlList.size();
    }

    public ArrayList<MusicData> getlist() {
        return mlList;
    }

    /**
     * One view type per position, so a holder is never shared between rows.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class VideoHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView exit;
        View yixiazaiView;
        public VideoHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.TextView);
            exit= (ImageView) itemView.findViewById(R.id.ImageView);
            yixiazaiView=itemView.findViewById(R.id.yixiazai);
        }
    }


    public interface OnItemClickListener {
        public void OnItemClick(View v, int pos);
        public void OnDeleteItemClick(View v, int pos);
    }
}
