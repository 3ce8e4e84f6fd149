/*
 * Lists CartoonLiShiData records. Each row shows its wrapped CartoonData's image and title, plus
 * getPositionTitle after a fixed label. Tapping the row calls OnItemClick and tapping the delete
 * icon calls OnItemDelete, both with the image view and the index captured at bind time, so the
 * listener must be set before either is tapped. Items change only through the live list returned
 * by GetList, and the adapter sends no notifications itself.
 */
package com.valberex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valberex.R;
import com.valberex.data.CartoonLiShiData;
import com.privelin.Mytool;

import java.util.ArrayList;

public class LiShi_item_adapter extends RecyclerView.Adapter<LiShi_item_adapter.VideoHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickListener mlListener;
    private ArrayList<CartoonLiShiData> mlList;

    public ArrayList<CartoonLiShiData> GetList(){
        return mlList;
    }

    public void setOnItemClickListener(OnItemClickListener mlListener) {
        this.mlListener = mlListener;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list are
     * not seen.
     */
    public LiShi_item_adapter(ArrayList<CartoonLiShiData> list, Context context) {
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

        View inflate=mInflater.inflate(R.layout.cartoon_lishi_item,parent,false);
        VideoHolder holder=new VideoHolder(inflate);
        return holder;
    }

    @Override
    public void onBindViewHolder( final VideoHolder holder, final int position) {

        CartoonLiShiData bean = mlList.get(position);
        // A null entry is skipped, leaving the holder with whatever content and listeners it had
        // before.
        if (bean==null)return;
        // The image and title are set only when present, and a missing one is not cleared.
        if (bean.getCartoonData()!=null&&bean.getCartoonData().img!=null){
            Mytool.With(mContext,bean.getCartoonData().img,holder.imageView);
        }
        if (bean.getCartoonData()!=null&&bean.getCartoonData().title!=null){
            holder.title.setText(bean.getCartoonData().title);
        }
        if (bean.getPositionTitle()!=null){
            holder.shuoming.setVisibility(View.VISIBLE);
            // Prefixes the position title with a fixed label, and hides the line when there is no
            // title.
            holder.shuoming.setText("观看至："+bean.getPositionTitle());
        }else {
            holder.shuoming.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    /**
     * Using the position as the view type gives each index its own pool. A recycled holder
     * therefore only returns to the same index, so an unset image or title never shows another
     * row's data.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class VideoHolder extends RecyclerView.ViewHolder{
        private TextView title;
        private TextView shuoming;
        private ImageView imageView,delete;

        public VideoHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            shuoming = (TextView) itemView.findViewById(R.id.shuoming);
            imageView = (ImageView) itemView.findViewById(R.id.ImageView);
            delete = (ImageView) itemView.findViewById(R.id.delete);
        }
    }

    public interface OnItemClickListener {
        public void OnItemClick(View view, int postion);

        void OnItemDelete(View view, int postion);
    }


}
