/*
 * Shows VideoData search-style rows with an optional rank number and adds one loading footer after
 * them. getItemCount adds one to the list size, and getItemViewType makes that last slot
 * TYPE_FOOTER. onBindViewHolder either calls OnFooter or fills the title, description, actor and
 * director lines from mlList. The isNumShow flag is read during bind to decide whether ranks
 * appear. Callers edit the list through GetList and notify the adapter.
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
import com.video.data.VideoData;

import java.util.ArrayList;

public class RanKing_item_adapter extends RecyclerView.Adapter<RanKing_item_adapter.VideoHolder> {
    private OnItemClickListener mlListener;
    private ArrayList<VideoData> mlList;
    private LayoutInflater mInflater;
    private Context mContext;
    private View mFooterView;
    /**
     * When true, each body row shows its 1-based rank; it is read at bind time, so a change takes
     * effect only after a rebind.
     */
    public boolean isNumShow;

    public static final int TYPE_BODY = 1;//创建一个typeBody
    public static final int TYPE_FOOTER = 2;//创建一个typeFooter

    @Override
    public int getItemViewType(int position) {//重写ItemViewType
        // The last position is the footer; with an empty list, position 0 is the only row and is
        // the footer.
        if ((position+1) == getItemCount()){
            return TYPE_FOOTER;
        }else return TYPE_BODY;
    }

    public ArrayList<VideoData> GetList(){
        return mlList;
    }

    public void setOnItemClickListener(OnItemClickListener Listener) {
        this.mlListener=Listener;
    }

    public RanKing_item_adapter(ArrayList<VideoData> list, Context context) {
        if (mlList == null) {
            mlList = new ArrayList<>();
        }
        mlList.clear();
        // Copies the given elements into a new ArrayList owned by the adapter.
        mlList.addAll(list);
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        VideoHolder mVideoHolder;
        if (viewType == TYPE_FOOTER) {
            mFooterView = LayoutInflater.from(mContext).inflate(R.layout.video_jiazaizhong, parent, false);
            // The footer holder subclasses VideoHolder so it fits the adapter's holder type;
            // binding never reads its body fields.
            mVideoHolder = new VideoHolder2(mFooterView);
            return mVideoHolder;
        } else {
            View view = mInflater.inflate(R.layout.video_search_item, parent, false);
            mVideoHolder = new VideoHolder(view);
            return mVideoHolder;
        }
    }

    @Override
    public void onBindViewHolder(final VideoHolder holder, final int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            VideoHolder2 footerHoder = (VideoHolder2) holder;
            if (mlListener!=null){
                // Fires whenever the footer is bound, so the listener learns each time the end of
                // the list becomes visible.
                mlListener.OnFooter(footerHoder.itemView);
            }
            return;
        } else {
            VideoData data = mlList.get(position);
            // A null body item returns early, leaving the recycled row's old content and click
            // listener in place.
            if (data == null) return;
            if (data.img != null) Mytool.With(mContext,data.img,holder.imageView);
            if (data.title!=null) holder.title.setText(data.title);
            // The description, actor and director lines are shown only when non-null and non-empty
            // and are set GONE otherwise, so a recycled row never keeps an earlier item's line
            // visible.
            if (data.shuoming!=null && data.shuoming.length()>0){
                holder.shuoming.setVisibility(View.VISIBLE);
                holder.shuoming.setText(data.shuoming);
            }else{
                holder.shuoming.setVisibility(View.GONE);
            }
            if (data.yanyuan!=null && data.yanyuan.length()>0){
                holder.actor.setVisibility(View.VISIBLE);
                holder.actor.setText(data.yanyuan);
            }else{
                holder.actor.setVisibility(View.GONE);
            }

            if (data.daoyan!=null && data.daoyan.length()>0){
                holder.daoyan.setVisibility(View.VISIBLE);
                holder.daoyan.setText(data.daoyan);
            }else{
                holder.daoyan.setVisibility(View.GONE);
            }
            if (isNumShow){
                // Rank is position+1, so the first row shows 1; the footer never gets a number
                // because it returns earlier.
                holder.num.setText(String.valueOf((position+1)));
                holder.num.setVisibility(View.VISIBLE);
            }else{
                holder.num.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the index captured at bind time.
                    mlListener.OnItemClick(holder.imageView,position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mlList.size()+1;//预留footer,多出一个条目add foot's count
    }

    class VideoHolder extends RecyclerView.ViewHolder{
        private ImageView imageView;
        private TextView title,shuoming,daoyan,actor,num;
        public VideoHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            num=view.findViewById(R.id.num);
            shuoming = view.findViewById(R.id.shuoming);
            actor = view.findViewById(R.id.actor);
            // The field daoyan refers to the view with id leixing, and the director text is
            // written there.
            daoyan=view.findViewById(R.id.leixing);
            imageView = view.findViewById(R.id.ImageView);
        }
    }

    class VideoHolder2 extends VideoHolder {
        private TextView footView;
        public VideoHolder2(View view) {
            super(view);
            footView = view.findViewById(R.id.tishi);
        }
    }

    public interface OnItemClickListener {
        /**
         * OnItemClick gets the cover ImageView and the body position; OnFooter gets the footer's
         * root view.
         */
        void OnItemClick(View view, int position);
        void OnFooter(View view);
    }
}
