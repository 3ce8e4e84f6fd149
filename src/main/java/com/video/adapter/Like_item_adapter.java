/*
 * Lists LikeData entries, showing each wrapped VideoData's image and title in the video_lishi_item
 * layout. Row taps and delete-button taps are reported by position to OnItemClickListener. The
 * layout's description line is hidden on every bind.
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
import com.video.data.LikeData;

import java.util.ArrayList;

public class Like_item_adapter extends RecyclerView.Adapter<Like_item_adapter.VideoHolder> {
    private OnItemClickListener mlListener;
    private ArrayList<LikeData> mlList;
    private LayoutInflater mInflater;
    private Context mContext;

    public ArrayList<LikeData> GetList(){
        return mlList;
    }

    public void setOnItemClickListener(OnItemClickListener Listener) {
        this.mlListener=Listener;
    }

    public Like_item_adapter(ArrayList<LikeData> list, Context context) {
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
        final LikeData data = mlList.get(position);
        // A null entry returns before any view or listener is set, leaving that row untouched and
        // without click handling.
        if (data == null) return;
        // getVideoData() may be null; then the image and title keep whatever they held before.
        if (data.getVideoData()!=null){
            if (data.getVideoData().img != null) Mytool.With(mContext,data.getVideoData().img,holder.imageView);
        }
        if (data.getVideoData()!=null){
            if (data.getVideoData().title!=null) holder.title.setText(data.getVideoData().title);
        }
        // shuoming is hidden on every bind because no LikeData field is written into it.
        holder.shuoming.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the row is bound, not looked up at click time.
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
        // Each position is its own view type, so a holder is reused only for the same position.
        return position;
    }

    class VideoHolder extends RecyclerView.ViewHolder{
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

    /**
     * Both methods receive the row's cover ImageView, not the delete button, plus the bound
     * position.
     */
    public interface OnItemClickListener {
        void OnItemClick(View view, int position);
        void OnItemDelete(View view, int position);
    }
}
