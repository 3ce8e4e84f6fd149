/*
 * Builds a home screen from one CartoonData. Position 0 is a header holding an image banner and a
 * four-item shortcut grid. Each later position is a section drawn from one inner list of
 * mComicData.lists, showing its first item's headline and a three-column grid backed by
 * MainLayout_rv_rv_adapter. Banner and section clicks go to OnItemItemClick with the clicked
 * CartoonData, and shortcut clicks go to OnClicktopfourItem with that shortcut's fixed title.
 * mComicData must be non-null before the RecyclerView asks for the count, and setComicData does
 * not notify.
 */
package com.valberex.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valberex.R;
import com.valberex.data.CartoonData;
import com.privelin.Mytool;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;

public class MainLayout_adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemItemClickListener itemItemClickListener;
    private CartoonData mComicData;
    /**
     * Pixel value of Mytool.di2px(mContext,1), computed once and used to size the shortcut icons.
     */
    private int dip1;

    public CartoonData getComicData() {
        return mComicData;
    }

    public void setComicData(CartoonData mComicData) {
        this.mComicData = mComicData;
    }

    public MainLayout_adapter(CartoonData mComicData, Context context) {
        this.mComicData = mComicData;
        this.mContext=context;
        this.mInflater= LayoutInflater.from(mContext);
        dip1= Mytool.di2px(mContext,1);
    }
    private View mHeadView;
    /**
     * Only position 0 gets TYPE_HEAD.
     */
    public static final int TYPE_HEAD = 0;
    public static final int TYPE_BODY = 1;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType==TYPE_HEAD){
            mHeadView = LayoutInflater.from(mContext).inflate(R.layout.cartoon_bannerview,parent,false);
           return new VideoHolder2(mHeadView);
        }
        View inflate=mInflater.inflate(R.layout.cartoon_addrecyclerview,parent,false);
        VideoHolder holder=new VideoHolder(inflate);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position)==TYPE_HEAD){
            // With no banner items the header is left empty and untagged. A later bind after
            // banners arrive still sets it up, including the shortcut grid.
            if (mComicData.bannerList==null||mComicData.bannerList.size()<1){
                return;
            }
            VideoHolder2 holder3=(VideoHolder2)holder;
            if (holder3.banner.getTag()!=null||mComicData.bannerList==null) return;
            // Marks the header as set up. Later binds return at the check above, so the banner is
            // not restarted and the shortcut grid does not get a second decoration.
            holder3.banner.setTag("ok");
            initRecyclerView(holder3.recyclerView);
            holder3.banner.setBannerStyle(0);
            // Keeps every banner page alive off screen.
            holder3.banner.setOffscreenPageLimit(mComicData.bannerList.size());
            holder3.banner.setImages(mComicData.bannerList);
            holder3.banner.setBannerAnimation(Transformer.Default);
            holder3.banner.isAutoPlay(true);
            // Four seconds between automatic page changes.
            holder3.banner.setDelayTime(4000);
            ArrayList<String> titleList = new ArrayList<>();
            // Titles are collected in bannerList order so each one lines up with its image.
            for (CartoonData data : mComicData.bannerList) {
                titleList.add(data.title);
            }
            holder3.banner.setBannerStyle(5);
            holder3.banner.setBannerTitles(titleList);
            //设置图片加载器
            holder3.banner.setImageLoader(new ImageLoader() {
                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    // Each path is an element of the list given to setImages, so the cast to
                    // CartoonData holds.
                    CartoonData url=(CartoonData)path;
                    Mytool.With(mContext,url.img,imageView);
                }
            });
            holder3.banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    if (itemItemClickListener != null) {
                        // Banner clicks pass a null view, and the index selects the item from
                        // bannerList.
                        itemItemClickListener.OnItemItemClick(null, mComicData.bannerList.get(position));
                    }
                }
            });
            holder3.banner.start();
            return;
        }else {

            if (mComicData.lists == null || mComicData.lists.size() <= 0) return;

            // Sections start at position 1 because of the header, so position 1 reads
            // lists.get(0).
            final int pos=position-1;
            if (pos<0)return;
            // An empty section returns before any view is touched, leaving the holder's earlier
            // title and grid.
            if (mComicData.lists.get(pos).size()<=0) return;
            String title=mComicData.lists.get(pos).get(0).headline;
            VideoHolder holder2=(VideoHolder)holder;

            // An attached adapter means this holder was already filled. Its item decoration is
            // kept, so only the title and items are replaced.
            boolean decorated=holder2.recyclerView.getAdapter()!=null;

            holder2.itemView.setBackgroundColor(0xffffffff);
            holder2.title.setText(title);
            // Each bind attaches a fresh layout manager and a fresh adapter for the section's
            // items.
            GridLayoutManager manager = new GridLayoutManager(mContext, 3);
            if (!decorated) holder2.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int position1 = parent.getChildAdapterPosition(view);
                    // Splits a fixed gap so every column loses the same width and each gap between
                    // neighbours adds up to dis. If dis is 21, column 0 gets left 0 and right 14,
                    // column 1 gets 7 and 7, and column 2 gets 14 and 0. Each cell gives up 14 and
                    // each inner gap is 21.
                    int count = position1 % 3;
                    int dis = Mytool.di2px(mContext,7);
                    outRect.left = dis * count / 3;
                    outRect.right = dis - (dis * (count + 1)) / 3;
                    outRect.bottom = dis;
                }
            });
            // This layout must put its ImageView in a RelativeLayout, because
            // MainLayout_rv_rv_adapter casts its layout params.
            MainLayout_rv_rv_adapter adapter=new MainLayout_rv_rv_adapter(mComicData.lists.get(pos),mContext,R.layout.cartoon_main_layout_rv_rv);
            adapter.setOnItemClickListener(new MainLayout_rv_rv_adapter.OnItemClickListener() {
                @Override
                public void OnItemClick(View view, CartoonData bean) {
                    if (itemItemClickListener != null) {
                        itemItemClickListener.OnItemItemClick(view, bean);
                    }
                }
            });
            holder2.recyclerView.setLayoutManager(manager);
            holder2.recyclerView.setAdapter(adapter);
        }
    }

    public void setItemItemClickListener(OnItemItemClickListener itemItemClickListener) {
        this.itemItemClickListener = itemItemClickListener;
    }

    @Override
    public int getItemCount() {
        // With no sections there are no rows at all, not even the header.
        if (mComicData.lists == null) return 0;
        return mComicData.lists.size()+1;
    }

    class VideoHolder extends RecyclerView.ViewHolder{
        private RecyclerView recyclerView;
        private TextView title;
        public VideoHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.RecyclerView);
        }
    }

    /**
     * Sets up the header's fixed four-column shortcut grid. It runs once per header holder,
     * guarded by the banner tag.
     */
    private void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new GridLayoutManager(mContext,4));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                // The decoration returns zero offsets but resizes cells. Items 2 and 3 get a
                // square icon of 30 times dip1 and a text top margin of Mytool.di2px(mContext,4),
                // while items 0 and 1 keep the sizes from cartoon_top_for_item.
                int position = parent.getChildLayoutPosition(view);
                View view2=view.findViewById(R.id.ImageView);

                LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)view2.getLayoutParams();

                if (position==2){
                    layoutParams.width=30*dip1;
                    layoutParams.height=30*dip1;
                    TextView textView=(TextView)view.findViewById(R.id.TextView);
                    LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)textView.getLayoutParams();
                    lp.topMargin= Mytool.di2px(mContext,4);
                    textView.setLayoutParams(lp);
                }else if (position==3){
                    layoutParams.width=30*dip1;
                    layoutParams.height=30*dip1;
                    TextView textView=(TextView)view.findViewById(R.id.TextView);
                    LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)textView.getLayoutParams();
                    lp.topMargin= Mytool.di2px(mContext,4);
                    textView.setLayoutParams(lp);
                }

            }
        });
        recyclerView.setAdapter(new RecyclerView.Adapter() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View inflate=LayoutInflater.from(mContext).inflate(R.layout.cartoon_top_for_item,parent,false);
                RecyclerView.ViewHolder holder=new RecyclerView.ViewHolder(inflate) {
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
                return holder;
            }

            @Override
            public void onBindViewHolder( RecyclerView.ViewHolder holder, final int position) {
                TextView textView=(TextView)holder.itemView.findViewById(R.id.TextView);
                ImageView imageView=(ImageView)holder.itemView.findViewById(R.id.ImageView);
                int i=-1;
                String title=null;
                // Positions 0 to 3 each map to a fixed drawable and title. The count is 4, so the
                // -1 default is never used.
                if (position==0){
                    i=R.drawable.cartoon_t1;
                    title="书架";
                }else if (position==1){
                    i=R.drawable.cartoon_t2;
                    title="分类";
                }else if (position==2){
                    i=R.drawable.cartoon_t3;
                    title="历史";
                }else if (position==3){
                    i=R.drawable.cartoon_t4;
                    title="分享";
                }

                imageView.setImageResource(i);
                textView.setText(title);
                // Copied into a final local so the click listener can capture it.
                final String finalTitle=title;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so it can be set after the grid is
                        // built.
                        if (itemItemClickListener !=null){
                            itemItemClickListener.OnClicktopfourItem(finalTitle);
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return 4;
            }
        });
    }

    class VideoHolder2 extends RecyclerView.ViewHolder{
        private Banner banner;
        private RecyclerView recyclerView;
        public VideoHolder2(View itemView) {
            super(itemView);
            banner = (Banner)itemView.findViewById(R.id.Banner);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.RecyclerView);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Only the first row is the header, and every other row is a section.
        if (position==0)return TYPE_HEAD;
        return TYPE_BODY;
    }

    /**
     * Implemented by the caller and set with setItemItemClickListener.
     */
    public static interface OnItemItemClickListener {
        public void OnItemItemClick(View view, CartoonData bean);
        void OnClicktopfourItem(String title);
    }
}
