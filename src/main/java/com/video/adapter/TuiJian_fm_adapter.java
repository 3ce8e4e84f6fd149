/*
 * Builds a feed-style RecyclerView from one VideoData. Position 0 is a header holding a banner
 * carousel and, when isTuiJian is set, a four-entry shortcut grid, two gradient cards and an ad
 * slot. Every later position shows a titled grid of videos taken from mVideoData.lists at position
 * minus one. Each header view and each row is configured only once, guarded by the banner tag and
 * by whether the inner RecyclerView already has an adapter. Taps are forwarded to the single
 * OnItemItemClickListener. showADBanner is only called during the first header setup, so the
 * listener must be set before then for it to run.
 */
package com.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelin.Mytool;
import com.privelin.TransferConfiguration;
import com.video.R;
import com.video.data.VideoData;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;

public class TuiJian_fm_adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    private VideoData mVideoData;
    /**
     * Replaces the data source without notifying RecyclerView. A header that is already configured
     * keeps its earlier banner, because its tag is already set.
     */
    public void setVideoData(VideoData mVideoData){
        this.mVideoData=mVideoData;
    }

    public TuiJian_fm_adapter(VideoData list, Context context) {
        this.mVideoData=list;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // dip1 holds the value Mytool.di2px returns for 1; it scales the corner radii and icon
        // sizes below.
        dip1=Mytool.di2px(context,1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // isTuiJian is read here to pick between two header layouts, and again on the first header
        // bind.
        if(viewType==TYPE_HEAD){
            if(isTuiJian)
                mHeadView=LayoutInflater.from(mContext).inflate(R.layout.video_bannerview, parent,false);
            else
                mHeadView=LayoutInflater.from(mContext).inflate(R.layout.video_bannerview2, parent,false);
            return new VideoHolder2(mHeadView);
        }
        View view=mInflater.inflate(R.layout.video_addrecyclerview, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        if (getItemViewType(position) == TYPE_HEAD) {
            final VideoHolder2 holder= (VideoHolder2) holder1;
            // The tag marks a banner as configured, so rebinding does not reinstall listeners,
            // decorations or the shortcut adapter. If bannerList is still null, the tag stays
            // unset and a later bind tries again.
            if (holder.banner.getTag()==null && TuiJian_fm_adapter.this.mVideoData.bannerList != null) {
                holder.banner.setTag("ok");

                if(isTuiJian) {
                    init4(holder.recyclerView);
                    initcd(holder.itemView);
                    if(TuiJian_fm_adapter.this.itemItemClickListener!=null)
                        TuiJian_fm_adapter.this.itemItemClickListener.showADBanner(holder.banner,(ViewGroup) holder.itemView.findViewById(R.id.adBanner));
                }
                holder.banner.setBannerStyle(0);//设置样式
                // Using the list size as the offscreen limit keeps every banner page attached.
                holder.banner.setOffscreenPageLimit(TuiJian_fm_adapter.this.mVideoData.bannerList.size());
                holder.banner.setImages(TuiJian_fm_adapter.this.mVideoData.bannerList);//设置图片源
                holder.banner.setBannerAnimation(Transformer.Default);//设置轮播样式（没有动画）
                holder.banner.isAutoPlay(true);//设置是否自动轮播
                holder.banner.setDelayTime(4000);//设置轮播时间
                // Titles are collected in bannerList order so that each title lines up with its
                // image.
                ArrayList<String> list = new ArrayList<>();
                for (VideoData d : TuiJian_fm_adapter.this.mVideoData.bannerList) {
                    list.add(d.title);
                }
                holder.banner.setBannerTitles(list);//设置标题集合（当banner样式有显示title时）
                holder.banner.setBannerStyle(5);
                holder.banner.setImageLoader(new ImageLoader() {
                    @Override
                    public void displayImage(Context context, Object p, ImageView imageView) {
                        // setImages received the VideoData list, so each p handed back here is a
                        // VideoData whose img goes to Mytool.With.
                        Mytool.With(TuiJian_fm_adapter.this.mContext, ((VideoData) p).img, imageView);
                    }
                });
                holder.banner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int pos) {
                        if (TuiJian_fm_adapter.this.itemItemClickListener != null) {
                            // pos indexes bannerList; the view argument is null for banner taps.
                            TuiJian_fm_adapter.this.itemItemClickListener.OnItemItemClick(null,TuiJian_fm_adapter.this.mVideoData.bannerList.get(pos));
                        }
                    }
                });
                holder.banner.start();
            }
            return;
        }
        // Position 0 is the header, so body rows read lists at index position minus one. Rows are
        // left unbound when lists is null or empty.
        if (TuiJian_fm_adapter.this.mVideoData.lists == null || TuiJian_fm_adapter.this.mVideoData.lists.size() <= 0 || position - 1 < 0) {
            return;
        }
        final VideoHolder holder=(VideoHolder) holder1;
        // A holder whose inner list already has an adapter is left untouched, which also stops the
        // spacing decoration from being added twice.
        if (holder.recyclerView.getAdapter() == null && TuiJian_fm_adapter.this.mVideoData.lists.get(position-1) != null && TuiJian_fm_adapter.this.mVideoData.lists.get(position-1).size()>0){
            // The row title comes from the first video's headline, with a fixed default string
            // when that headline is null.
            String title = TuiJian_fm_adapter.this.mVideoData.lists.get(position-1).get(0).headline;
            if (title == null)
                title = "热门推荐";
            holder.itemView.setBackgroundColor(Color.WHITE);
            holder.title.setText(title);
            // Widescreen groups, judged by their first item, use two columns instead of three.
            int spanCount = 3;
            if(TuiJian_fm_adapter.this.mVideoData.lists.get(position-1).get(0).isWidescreen)
                spanCount=2;
            GridLayoutManager layoutManager=new GridLayoutManager(TuiJian_fm_adapter.this.mContext, spanCount);
            final int finalSpanCount = spanCount;
            holder.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view,
                                           RecyclerView parent, RecyclerView.State state) {
                    //设置item之间的横向间隔
                    int item = parent.getChildAdapterPosition(view) % finalSpanCount;
                    // The spacing splits dex so that every cell gives up the same width and the
                    // gap between columns equals dex. With dex of 21 px and 3 columns, the
                    // left/right offsets are 0/14, 7/7 and 14/0. Integer division can leave a
                    // pixel of rounding.
                    int dex = Mytool.di2px(TuiJian_fm_adapter.this.mContext, 7);
                    //设置左边距
                    outRect.left = item * dex / finalSpanCount;
                    //其他的间隔为1/sapnCount  减去自己占的部分
                    outRect.right = dex - (item + 1) * dex / finalSpanCount;
                    outRect.bottom = dex;
                }
            });
            // Inner item taps are forwarded unchanged to itemItemClickListener, which is checked
            // at tap time.
            Fragment_rv_rv_adapter adapter2 = new Fragment_rv_rv_adapter(TuiJian_fm_adapter.this.mVideoData.lists.get(position-1), TuiJian_fm_adapter.this.mContext, R.layout.videofragment_rv_rv);
            adapter2.setOnItemClickListener(new Fragment_rv_rv_adapter.OnItemClickListener() {
                @Override
                public void OnItemClick(View view, VideoData p) {
                    if(TuiJian_fm_adapter.this.itemItemClickListener!=null)
                        TuiJian_fm_adapter.this.itemItemClickListener.OnItemItemClick(view,p);
                }
            });
            holder.recyclerView.setLayoutManager(layoutManager);
            holder.recyclerView.setAdapter(adapter2);
        }
    }
    private void initcd(View view){
        // Both cards get the same two-color gradient spec, which getColordrawable splits at the
        // pipe.
        view.findViewById(R.id.cd1).setBackground(getColordrawable("#6cc6cb|#eae5c9"));
        view.findViewById(R.id.cd2).setBackground(getColordrawable("#6cc6cb|#eae5c9"));

        view.findViewById(R.id.cd1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target activity classes come from TransferConfiguration fields.
                mContext.startActivity(new Intent(mContext, TransferConfiguration.GptMainClass));
            }
        });
        view.findViewById(R.id.cd2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext,TransferConfiguration.ShortvideoMainClass));
            }
        });
    }

    private int dip1;
    private GradientDrawable getColordrawable(String name) {
        // The pipe is escaped because split takes a regular expression. The input needs two parts
        // or arr[1] throws, and Color.parseColor throws IllegalArgumentException on a color it
        // cannot parse.
        String[] arr = name.split("\\|");
        int[] color2 = {Color.parseColor(arr[0]),
                Color.parseColor(arr[1])};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, color2);
        // Corners are rounded by five units of dip1.
        drawable.setCornerRadius(5 * dip1);
        return drawable;
    }
    private void init4(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Layout position 3 gets a narrower icon, 22 by 25 units of dip1, and the rest get
                // 25 by 25. The cast requires the icon's layout params to be LinearLayout params.
                int item = parent.getChildLayoutPosition(view);
                LinearLayout.LayoutParams ps= (LinearLayout.LayoutParams)(view.findViewById(R.id.ImageView)).getLayoutParams();
                if (item==3){
                    ps.width=22*dip1;
                    ps.height=25*dip1;
                }else{
                    ps.width=25*dip1;
                    ps.height=25*dip1;
                }
            }
        });
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view= LayoutInflater.from(mContext).inflate(R.layout.video_top_for_item,
                        parent,false);
                return new RecyclerView.ViewHolder(view) {
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
            }
            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
                TextView textView=holder.itemView.findViewById(R.id.TextView);
                ImageView imageView=holder.itemView.findViewById(R.id.ImageView);
                // The fixed count of four means only positions 0 to 3 occur, so res and msg are
                // always set.
                int res=-1;
                String msg=null;
                if(position==0){
                	res=R.drawable.video_fm_t1;
                    msg="收藏";
                }else if(position==1){
                	res=R.drawable.video_fm_t2;
                    msg="分类";
                }else if(position==2){
                	res=R.drawable.video_fm_t3;
                    msg="排行";
                }else if(position==3) {
                	res=R.drawable.video_fm_t4;
                    msg="分享";
                }
                imageView.setImageResource(res);
                textView.setText(msg);
                // The label itself is passed to OnClicktopfourItem, so the listener tells the
                // shortcuts apart by that string.
                final String finalMsg = msg;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(TuiJian_fm_adapter.this.itemItemClickListener!=null)
                            TuiJian_fm_adapter.this.itemItemClickListener.OnClicktopfourItem(finalMsg);
                    }
                });
            }
            @Override
            public int getItemCount() {
                return 4;
            }
        });
    }
    /**
     * OnItemItemClick serves both banner taps and grid taps. showADBanner gets the banner and the
     * ad container once per header setup, and OnClicktopfourItem gets the shortcut label.
     */
    public interface OnItemItemClickListener{
        void OnItemItemClick(View v,VideoData p);
        void showADBanner(Banner banner, ViewGroup adParentLayout);
        void OnClicktopfourItem(String mData);
    }
    private OnItemItemClickListener itemItemClickListener;
    public void setItemItemClickListener(OnItemItemClickListener listener) {
        itemItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The count is whatever VideoData.getSize reports; position 0 of it is always the header.
        return mVideoData.getSize();
    }
    final public static int TYPE_HEAD = 0;
    final public static int TYPE_BODY = 1;
    public boolean isTuiJian;
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEAD;
        }
        return TYPE_BODY;
    }
    private View mHeadView;
    class VideoHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private TextView title;
        public VideoHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            recyclerView =  view.findViewById(R.id.RecyclerView);
        }
    }

    /**
     * Header holder; its recyclerView is the shortcut grid, found by the same id as a body row's
     * inner list.
     */
    class VideoHolder2 extends RecyclerView.ViewHolder {
        Banner banner;
        RecyclerView recyclerView;
        public VideoHolder2(View view) {
            super(view);
            banner = view.findViewById(R.id.Banner);
            recyclerView =view.findViewById(R.id.RecyclerView);
        }
    }
}
