/*
 * Shows VideoData items in a grid and adds one extra footer row at the end. Taps and footer
 * binding are reported to an OnItemClickListener. getItemCount adds one to the list size, and
 * getItemViewType marks that last slot as TYPE_FOOTER. onCreateViewHolder then inflates either the
 * footer layout or a body cell whose image height is computed from the screen width.
 * onBindViewHolder either fires OnFooter or fills the cell from mlList. Callers change the backing
 * list through GetList and must then notify the adapter themselves.
 */
package com.video.adapter;

import android.content.Context;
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

public class FenLei_item_adapter extends RecyclerView.Adapter<FenLei_item_adapter.VideoHolder> {
    private OnItemClickListener mlListener;
    private ArrayList<VideoData> mlList;
    private LayoutInflater mInflater;
    private Context mContext;
    private View mFooterView;

    public static final int TYPE_BODY = 1;//创建一个typeBody
    public static final int TYPE_FOOTER = 2;//创建一个typeFooter

    @Override
    public int getItemViewType(int position) {//重写ItemViewType
        // The last adapter position is the footer; with an empty list the count is 1, so position
        // 0 is the footer and there are no body rows.
        if ((position+1) == getItemCount()){
            return TYPE_FOOTER;
        }else return TYPE_BODY;
    }

    /**
     * Returns the adapter's own list, not a copy; changes made through it appear only after a
     * notify call on this adapter.
     */
    public ArrayList<VideoData> GetList(){
        return mlList;
    }

    public void setOnItemClickListener(OnItemClickListener Listener) {
        this.mlListener=Listener;
    }

    public FenLei_item_adapter(ArrayList<VideoData> list, Context context) {
        if (mlList == null) {
            mlList = new ArrayList<>();
        }
        // Copies the elements of the given list into a new ArrayList, so later additions or
        // removals on the caller's list do not reach the adapter.
        mlList.clear();
        mlList.addAll(list);
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        VideoHolder mVideoHolder;
        if (viewType == TYPE_FOOTER) {
            mFooterView = LayoutInflater.from(mContext).inflate(R.layout.video_jiazaizhong, parent, false);
            // The footer holder subclasses VideoHolder so one adapter type covers both kinds of
            // row; onBindViewHolder never touches its body fields.
            mVideoHolder = new VideoHolder2(mFooterView);
            return mVideoHolder;
        } else {
            View view = mInflater.inflate(R.layout.videofragment_rv_rv, parent, false);
            DisplayMetrics dm= mContext.getResources().getDisplayMetrics();
            // Three cells share the width left after subtracting Mytool.di2px(mContext,34). With a
            // 1080 px screen and that call returning 102, each cell is (1080-102)/3 = 326 px wide,
            // and the image height becomes 326*1.2 = 391 px after truncation.
            int ImageWidth = (dm.widthPixels-Mytool.di2px(mContext,34))/3;
            View ImgView = view.findViewById(R.id.ImageView);
            RelativeLayout.LayoutParams ImgView_LP= (RelativeLayout.LayoutParams) ImgView.getLayoutParams();
            ImgView_LP.height = (int) ((double)ImageWidth*1.2);
            ImgView.setLayoutParams(ImgView_LP);
            mVideoHolder = new VideoHolder(view);
            return mVideoHolder;
        }
    }

    @Override
    public void onBindViewHolder(final VideoHolder holder, final int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            VideoHolder2 footerHoder = (VideoHolder2) holder;
            if (mlListener!=null){
                // OnFooter runs each time the footer is bound, so the listener hears about it
                // whenever the end of the list scrolls into view.
                mlListener.OnFooter(footerHoder.itemView);
            }
            return;
        } else {
            // title2 is hidden on every body row; the title keeps its old text when data.title is
            // null, because nothing resets it on a recycled cell.
            holder.title2.setVisibility(View.GONE);
            VideoData data = mlList.get(position);
            if (data.img != null) Mytool.With(mContext,data.img,holder.imageView);
            if (data.title!=null) holder.title.setText(data.title);
            if (data.shuoming!=null){
                holder.shuoming.setVisibility(View.VISIBLE);
                holder.shuoming.setText(data.shuoming);
            }else holder.shuoming.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time, so the listener gets the index
                    // the row had when it was last bound.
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
        ImageView imageView;
        TextView title,shuoming,title2;
        public VideoHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            shuoming = view.findViewById(R.id.shuoming);
            imageView = view.findViewById(R.id.ImageView);
            title2 = view.findViewById(R.id.title2);
        }
    }

    class VideoHolder2 extends VideoHolder {
        private TextView footView;
        public VideoHolder2(View view) {
            super(view);
            footView = view.findViewById(R.id.tishi);
        }
    }

    /**
     * OnItemClick receives the cell's ImageView and body position; OnFooter receives the footer's
     * root view.
     */
    public interface OnItemClickListener {
        void OnItemClick(View view, int position);
        void OnFooter(View view);
    }
}
