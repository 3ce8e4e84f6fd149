/*
 * Shows MusicData playlists as cards with a cover, title and formatted play count, followed by one
 * extra footer row used for loading more. getItemCount adds one slot, getItemViewType marks the
 * last position as the footer, onCreateViewHolder builds a VideoHolder2 for it, and
 * onBindViewHolder casts back to that type. Every footer bind, and every tap on the footer's error
 * text, calls OnFooter with the footer views so the listener can load data and then show the end
 * or error text. Card taps and play-button taps go to the same listener, which must be set before
 * binding.
 */
package com.weldatra.heyou.jayca.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.data.MusicData;
import com.privelin.Mytool;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DanList_Footer_Adapter extends RecyclerView.Adapter<DanList_Footer_Adapter.VideoHolder> {
    public final static int TYPE_FOOTER = 2;
    public final static int TYPE_BODY = 1;
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MusicData> mlList;
    private int views;
    /**
     * The most recently inflated footer view. It is replaced each time a footer holder is created.
     */
    private View mFooterView;
    private OnItemClickListener mlListener;
    /**
     * Used only for its width when sizing cards, so it must already be laid out before holders are
     * created.
     */
    private RecyclerView recyclerView;
    /**
     * Holds only the item from the most recent bind; every body bind overwrites it.
     */
    private MusicData mDataBase;

    @Override
    public int getItemViewType(int position) {
        // The footer is the position one past the last item. With 3 items the count is 4, so
        // position 3 gives 4 == 4 and returns TYPE_FOOTER, while positions 0 to 2 return
        // TYPE_BODY.
        int size = position + 1;
        int size2 = getItemCount();
        if (size == size2) {
            return TYPE_FOOTER;
        } else {
            return TYPE_BODY;
        }
    }
    public ArrayList<MusicData> GetList(){
        return mlList;
    }

    /**
     * 接口
     */
    public interface OnItemClickListener {
        void OnItemPlayClick(View view, int position);

        void OnItemClick(View view, int position);

        void OnFooter(View view, TextView t, TextView t1);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mlListener = listener;
    }

    /**
     * 构造函数
     */
    public DanList_Footer_Adapter(RecyclerView recyclerView, ArrayList<MusicData> list, Context context, int view) {
        // 添加传入的所有数据
        if (mlList == null) {
            mlList = new ArrayList<MusicData>();
        }
        mlList.clear();
        mlList.addAll(list);
        // 设置寻找到的LayoutInflater服务上下文
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // 添加这个布局模板对象到整个小部件适配器
        views = view;
        this.recyclerView = recyclerView;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            mFooterView = LayoutInflater.from(mContext).inflate(R.layout.add_jiazaizhong, parent, false);
            return new VideoHolder2(mFooterView);
        }
        View view = mInflater.inflate(views, parent, false);

        CardView cardView = (CardView) view.findViewById(R.id.CardView);
        LinearLayout.LayoutParams LayoutParams = (LinearLayout.LayoutParams) cardView.getLayoutParams();
        // The card height is a third of the list's width minus the Mytool.di2px value for 14.0F.
        // On a list 1080 pixels wide, that is 360 minus that value.
        LayoutParams.height = recyclerView.getWidth() / 3 - Mytool.di2px(mContext, 14.0F);
        cardView.setLayoutParams(LayoutParams);

        VideoHolder viewHolder = new VideoHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, final int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            //通过判断显示类型，来改变要显示的内容
            final VideoHolder2 videoHolder2 = (VideoHolder2) holder;
            // Each bind resets the footer to its loading state, with the end and error texts
            // hidden, before asking the listener to load.
            videoHolder2.itemView.setVisibility(View.VISIBLE);
            videoHolder2.endTextView.setVisibility(View.GONE);
            videoHolder2.errorTextView.setVisibility(View.GONE);
            videoHolder2.errorTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A retry repeats the reset, so only the loading state shows while OnFooter
                    // runs again.
                    videoHolder2.itemView.setVisibility(View.VISIBLE);
                    videoHolder2.endTextView.setVisibility(View.GONE);
                    videoHolder2.errorTextView.setVisibility(View.GONE);
                    mlListener.OnFooter(videoHolder2.itemView, videoHolder2.endTextView, videoHolder2.errorTextView);
                }
            });
            mlListener.OnFooter(videoHolder2.itemView, videoHolder2.endTextView, videoHolder2.errorTextView);
            // Footer rows carry no MusicData, so the body binding below is skipped.
            return;
        }
        // 创建实体类，得到对应的位置项

        mDataBase = mlList.get(position);

        // The title and cover are set only when present; otherwise the holder keeps whatever it
        // showed before.
        if (mDataBase.title != null) {
            // 设置TextView要显示的内容为这个位置的歌单名称
            holder.title.setText(mDataBase.title);
        }
        if (mDataBase.getImg() != null) {
            Mytool.With(mContext, mDataBase.getImg(),
                    holder.imageView);
        }

        try {
            // Counts up to 10000 are shown as stored. If playNum is not a number, the count is
            // cleared.
            int num = Integer.parseInt(mDataBase.playNum);
            if (num <= 10000) {
                holder.num.setText(mDataBase.playNum);
            } else {
                DecimalFormat df = new DecimalFormat("0.0");
                // Larger counts are divided by 10000 and shown with one decimal followed by 万. For
                // example, 123456 becomes 12.3456, which is formatted as "12.3万".
                holder.num.setText(df.format((float) num / 10000) + "万");
            }
        } catch (Exception e) {
            holder.num.setText("");
        }
        //为ItemView添加点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time, together with the row's view.
                mlListener.OnItemClick(holder.itemView, position);
            }

        });

        //为play添加点击事件
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mlListener.OnItemPlayClick(holder.itemView, position);
            }

        });
    }

    @Override
    public int getItemCount() {
        // The slot after the data is the footer, so an empty list still has a count of 1 and shows
        // only the footer.
        return mlList.size() + 1;
    }

    /**
     * Runs VideoHolder's lookups on the footer layout and adds the end and error texts.
     */
    class VideoHolder2 extends VideoHolder {

        private TextView errorTextView;
        private TextView endTextView;

        public VideoHolder2(View itemView) {
            super(itemView);
            endTextView = (TextView) itemView.findViewById(R.id.endTextView);
            errorTextView = (TextView) itemView.findViewById(R.id.errorTextView);
        }
    }

    class VideoHolder extends RecyclerView.ViewHolder {

        ImageView imageView, play;
        TextView title, num;

        public VideoHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.ImageView);
            title = (TextView) itemView.findViewById(R.id.TextView2);
            num = (TextView) itemView.findViewById(R.id.TextView1);
            play = (ImageView) itemView.findViewById(R.id.ImageView2);
        }
    }
}
