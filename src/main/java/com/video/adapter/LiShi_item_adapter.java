/*
 * Lists DetailsLiShiData entries, each wrapping a VideoData together with the playlist title and
 * episode index reached. Rows use the video_lishi_item layout and show the cover image, the title
 * and a progress line. Row taps and delete-button taps are reported by position through
 * OnItemClickListener.
 */
package com.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privelin.Mytool;
import com.video.R;
import com.video.data.DetailsLiShiData;

import java.util.ArrayList;

public class LiShi_item_adapter extends RecyclerView.Adapter<LiShi_item_adapter.VideoHolder> {
    private OnItemClickListener mlListener;
    private ArrayList<DetailsLiShiData> mlList;
    private LayoutInflater mInflater;
    private Context mContext;

    public ArrayList<DetailsLiShiData> GetList(){
        return mlList;
    }

    public void setOnItemClickListener(OnItemClickListener Listener) {
        this.mlListener=Listener;
    }

    public LiShi_item_adapter(ArrayList<DetailsLiShiData> list, Context context) {
        if (mlList == null) {
            mlList = new ArrayList<>();
        }
        mlList.clear();
        // Copies the given entries into a new ArrayList owned by the adapter.
        mlList.addAll(list);
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        VideoHolder mVideoHolder;
        View view = mInflater.inflate(R.layout.video_lishi_item, parent, false);
        mVideoHolder = new VideoHolder(view);
        return mVideoHolder;
    }

    @Override
    public void onBindViewHolder(final VideoHolder holder, final int position) {
        final DetailsLiShiData data = mlList.get(position);
        // A null entry returns before any view or click listener is set, so that row keeps its
        // earlier content and ignores taps.
        if (data == null) return;
        // getVideoData() may be null; then the image and title are left unchanged.
        if (data.getVideoData()!=null){
            if (data.getVideoData().img != null) Mytool.With(mContext,data.getVideoData().img,holder.imageView);
        }
        if (data.getVideoData()!=null){
            if (data.getVideoData().title!=null) holder.title.setText(data.getVideoData().title);
        }

        if (data.getPlaylistsTitle()!=null){
            // Shows the playlist title and a 1-based episode number: index 0 with playlist title A
            // becomes 观看至：A 第1集.
            holder.shuoming.setText("观看至：" + data.getPlaylistsTitle() + " 第"+(data.getPlaylistsIndex()+1)+"集");
            holder.shuoming.setVisibility(View.VISIBLE);
        }else {
            holder.shuoming.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both callbacks get the cover ImageView and the position captured at bind time;
                // the listener decides what to change in GetList and must notify the adapter.
                mlListener.OnItemClick(holder.imageView,position);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mlListener.OnItemDelete(holder.imageView,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mlList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for the position it was
        // created for.
        return position;
    }

    class VideoHolder extends RecyclerView.ViewHolder{
        /**
         * delete is the ImageView whose tap fires OnItemDelete.
         */
        private ImageView imageView,delete;
        private TextView title,shuoming;

        public VideoHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            shuoming = view.findViewById(R.id.shuoming);
            imageView = view.findViewById(R.id.ImageView);
            delete = view.findViewById(R.id.delete);
        }
    }

    public interface OnItemClickListener {
        void OnItemClick(View view, int position);
        void OnItemDelete(View view, int position);
    }
}
