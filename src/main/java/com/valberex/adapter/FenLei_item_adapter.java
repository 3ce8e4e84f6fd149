/*
 * Shows CartoonData as image cards followed by one extra footer row, so an empty list still shows
 * the footer. The footer is inflated from cartoon_jiazaizhong. Each time it is bound, OnFooter
 * gets its view, which tells the caller when the end of the list comes into view. Card images get
 * a fixed height when the holder is created. A card click reports the image view and the card's
 * index. Data is set only by the constructor. GetList exposes the live list so the caller can
 * change it and then notify.
 */
package com.valberex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valberex.R;
import com.valberex.data.CartoonData;
import com.privelin.Mytool;

import java.util.ArrayList;

public class FenLei_item_adapter extends RecyclerView.Adapter<FenLei_item_adapter.VideoHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickListener mlListener;
    private ArrayList<CartoonData> mlList;
    private View mFooterView;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_BODY = 1;

    /**
     * Only the last position is the footer. With 5 cards the count is 6, and position 5 returns
     * TYPE_FOOTER.
     */
    @Override
    public int getItemViewType(int position) {


        if(position+1==getItemCount())
        return TYPE_FOOTER;
        else return TYPE_BODY;
    }

    public ArrayList<CartoonData> GetList(){
        return mlList;
    }

    public void setOnItemClickListener(OnItemClickListener mlListener) {
        this.mlListener = mlListener;
    }

    public FenLei_item_adapter(ArrayList<CartoonData> list, Context context) {
        if (this.mlList==null){
            this.mlList=new ArrayList<>();
        }
        this.mlList.clear();
        this.mlList.addAll(list);
        this.mContext=context;
        this.mInflater= LayoutInflater.from(mContext);
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType==TYPE_FOOTER){
            // Holds the most recently created footer view, and each creation overwrites it.
            mFooterView = LayoutInflater.from(mContext).inflate(R.layout.cartoon_jiazaizhong,parent,false);
            // VideoHolder2 extends VideoHolder so the footer fits the adapter's single holder
            // type.
            return  new VideoHolder2(mFooterView);
        }
        View inflate=mInflater.inflate(R.layout.cartoonfragment_rv_rv,parent,false);

        // The image height is 1.2 times a third of the screen width less
        // Mytool.di2px(mContext,34). With a 1080 px width and a di2px result of 90, i is 330 and
        // the height is 396. The cast below requires the ImageView's parent in
        // cartoonfragment_rv_rv to be a RelativeLayout.
        int i=mContext.getResources().getDisplayMetrics().widthPixels- Mytool.di2px(mContext,34);
        i=i/3;
        View View = inflate.findViewById(R.id.ImageView);
        RelativeLayout .LayoutParams layoutParams= (RelativeLayout.LayoutParams) View.getLayoutParams();
        layoutParams.height = (int) (i*1.2);
        View.setLayoutParams(layoutParams);
        VideoHolder holder=new VideoHolder(inflate);
        return holder;
    }

    @Override
    public void onBindViewHolder( final VideoHolder holder, final int position) {
        if (getItemViewType(position)==TYPE_FOOTER){
            // The cast holds because TYPE_FOOTER holders are only ever created as VideoHolder2.
            VideoHolder2 holder2=(VideoHolder2)holder;
            // Runs on every bind of the footer, so the listener can be called more than once for
            // the same footer.
            if (mlListener!=null)mlListener.OnFooter(holder2.itemView);
        }else {
            // title2 is hidden on every card bind, so a recycled holder never shows it.
            holder.title2.setVisibility(View.GONE);
            CartoonData bean = mlList.get(position);
            // A null img or title clears whatever the holder already showed.
            if (bean.img!=null){
                Mytool.With(mContext,bean.img,holder.imageView);
            }else {
                Glide.with(mContext).clear(holder.imageView);
                holder.imageView.setImageDrawable(null);
            }
            if (bean.title!=null){
                holder.title.setText(bean.title);
            }else {
                holder.title.setText("");
            }
            // The description is shown only when it is non-null. Otherwise it is set to GONE so it
            // takes no space.
            if (bean.shuoming!=null){
                holder.shuoming.setVisibility(View.VISIBLE);
                holder.shuoming.setText(bean.shuoming);
            }else {
                holder.shuoming.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the image view rather than the whole row, along with the index
                    // captured at bind time.
                    mlListener.OnItemClick(holder.imageView,position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The extra one is the footer row.
        return mlList.size()+1;
    }

    class VideoHolder extends RecyclerView.ViewHolder{
        TextView title;
        TextView shuoming,title2;
        ImageView imageView;
        public VideoHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            shuoming = (TextView) itemView.findViewById(R.id.shuoming);
            imageView = (ImageView) itemView.findViewById(R.id.ImageView);
            title2 = (TextView) itemView.findViewById(R.id.title2);
        }
    }

    class VideoHolder2 extends VideoHolder{
        private TextView footView;

        public VideoHolder2(View itemView) {
            super(itemView);
            footView = (TextView) itemView.findViewById(R.id.tishi);
        }
    }

    public interface OnItemClickListener {
        public void OnItemClick(View view, int postion);
        public void OnFooter(View view);
    }


}
