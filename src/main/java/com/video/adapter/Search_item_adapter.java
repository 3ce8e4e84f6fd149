/*
 * Shows search results as a RecyclerView list in which the video rows are followed by one extra
 * footer row. The constructor copies the given items into mlList, which GetList hands back to
 * callers. getItemCount and getItemViewType both count the extra slot, so the last position is
 * always the footer. Binding the footer passes its view to the listener through OnFooter, while
 * binding a row fills it from one VideoData and sends taps to OnItemClick.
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

public class Search_item_adapter extends RecyclerView.Adapter<Search_item_adapter.VideoHolder> {
    private LayoutInflater mInflater;
    private ArrayList<VideoData> mlList;
    private Context mContext;
    private OnItemClickListener mlListener;
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mlListener = listener;
    }
    /**
     * Callbacks for a tapped row and for each bind of the footer row. A tapped row reports its
     * cover ImageView and the position it was bound at.
     */
    public interface OnItemClickListener {
        void OnItemClick(View view, int pos);
        void OnFooter(View headerView);
    }
    public ArrayList<VideoData> GetList(){
        return mlList;
    }
    /**
     * mlList is always null at this point, so a fresh list is built and filled with the given
     * items. Later changes to the caller's list are not seen here; changes must go through the
     * list returned by GetList.
     */
    public Search_item_adapter(ArrayList<VideoData> list, Context context) {
        if(mlList==null)
            mlList=new ArrayList();
        mlList.clear();
        mlList.addAll(list);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }
    public final static int TYPE_BODY = 1;
    public final static int TYPE_FOOTER = 2;
    /**
     * With 3 videos the count is 4, so position 3 is the footer and positions 0 to 2 are rows; an
     * empty list yields a single footer.
     */
    public int getItemViewType(int position) {
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }else
            return TYPE_BODY;
    }

    private View mFooterView;
    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=null;
        // The footer holder is a VideoHolder2 so it fits the adapter's VideoHolder type;
        // mFooterView keeps the most recently inflated footer view.
        if(viewType==TYPE_FOOTER){
            mFooterView=LayoutInflater.from(mContext).inflate(R.layout.video_jiazaizhong, parent,false);
            return new VideoHolder2(mFooterView);
        }
        view = mInflater.inflate(R.layout.video_search_item, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(final VideoHolder holder, final int position) {
        // The footer gets no data, and OnFooter is called again every time the footer holder is
        // bound.
        if (getItemViewType(position) == TYPE_FOOTER) {
            VideoHolder2 holder1= (VideoHolder2) holder;
            if (mlListener!=null){
                 mlListener.OnFooter(holder1.itemView);
            }
            return;
        }
        VideoData data=mlList.get(position);
        // A null entry returns early, so a reused holder keeps showing whatever it last displayed.
        if(data==null)return;
        if(data.img!=null){
            Mytool.With(mContext,data.img,holder.imageView);
        }
        if(data.title!=null){
            holder.title.setText(data.title);
        }
        // Optional text fields are hidden with GONE when null or empty and shown otherwise. Both
        // branches are needed because holders are reused and may carry an earlier row's
        // visibility.
        if(data.shuoming!=null&&data.shuoming.length()>0){
            holder.shuoming.setVisibility(View.VISIBLE);
            holder.shuoming.setText(data.shuoming);
        }else{
            holder.shuoming.setVisibility(View.GONE);
        }
        if(data.yanyuan!=null&&data.yanyuan.length()>0){
            holder.actor.setVisibility(View.VISIBLE);
            holder.actor.setText(data.yanyuan);
        }else{
            holder.actor.setVisibility(View.GONE);
        }
        if(data.leixing!=null&&data.leixing.length()>0){
            holder.leixing.setVisibility(View.VISIBLE);
            holder.leixing.setText(data.leixing);
        }else{
            holder.leixing.setVisibility(View.GONE);
        }
        // isNumShow turns on a 1-based rank, so position 0 shows "1".
        if(isNumShow) {
            holder.num.setText((position+1)+"");
            holder.num.setVisibility(View.VISIBLE);
        }else{
            holder.num.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured when the row was bound, not re-read when the tap
                // happens.
                if (mlListener!=null)
                    mlListener.OnItemClick(holder.imageView, position);
            }
        });
    }
    public boolean isNumShow;
    @Override
    public int getItemCount() {
        return mlList.size()+1;
    }

    class VideoHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView  title,
                num,
                leixing,
                shuoming,
                actor;
        public VideoHolder(View itemView) {
            super(itemView);
            title  = itemView.findViewById(R.id.title);
            num= itemView.findViewById(R.id.num);
            shuoming = itemView.findViewById(R.id.shuoming);
            actor = itemView.findViewById(R.id.actor);
            leixing   = itemView.findViewById(R.id.leixing);
            imageView = itemView.findViewById(R.id.ImageView);
        }
    }
    class VideoHolder2 extends VideoHolder {
        private TextView footView;
        public VideoHolder2(View itemView) {
            super(itemView);
            footView = itemView.findViewById(R.id.tishi);
        }
    }
}
