/*
 * Shows one section's CartoonData items as cards inflated from the layout id passed in. That
 * layout's ImageView must sit in a RelativeLayout so its height can be set when each holder is
 * created. Binding fills the image, title and description, clearing any that is missing. A tap
 * sends the item itself, read from the list at click time, to the listener.
 */
package com.valberex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valberex.R;
import com.valberex.data.CartoonData;
import com.bumptech.glide.Glide;
import com.privelin.Mytool;

import java.util.ArrayList;

public class MainLayout_rv_rv_adapter extends RecyclerView.Adapter<MainLayout_rv_rv_adapter.VideoHolder> {

    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private ArrayList<CartoonData> list;
    private int views;
    private CartoonData comicData;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The elements are copied into a list the adapter owns, so later changes to the caller's list
     * have no effect.
     */
    public MainLayout_rv_rv_adapter(ArrayList<CartoonData> list, Context context,int views) {
        if (this.list==null){
            this.list=new ArrayList<>();
        }
        this.list.clear();
        this.list.addAll(list);
        this.context=context;
        this.views=views;
        this.inflater= LayoutInflater.from(context);
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate=inflater.inflate(views,parent,false);

        int i=context.getResources().getDisplayMetrics().widthPixels- Mytool.di2px(context,34);
        i=i/3;
        View view = inflate.findViewById(R.id.ImageView);
        RelativeLayout .LayoutParams layoutParams= (RelativeLayout.LayoutParams) view.getLayoutParams();
        // The height is 1.2 times a third of the screen width less Mytool.di2px(context,34). With
        // a 1080 px width and a di2px result of 90, (1080-90)/3 is 330, so the image is 396 px
        // tall.
        layoutParams.height = (int) (i*1.2);
        view.setLayoutParams(layoutParams);
        VideoHolder holder=new VideoHolder(inflate);
        return holder;
    }

    @Override
    public void onBindViewHolder( final VideoHolder holder, final int position) {
        // Holds only the most recently bound item, since each bind overwrites it.
        comicData = list.get(position);
        if (comicData.img!=null){
            Mytool.With(context,comicData.img,holder.imageView);
        }else {
            // Clearing the Glide request cancels any pending load for an earlier item, so it
            // cannot land in this recycled view.
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }
        if (comicData.title!=null){
            holder.title.setText(comicData.title);
        }else {
            holder.title.setText("");
        }
        // Empty or null text both clear the line, which stays visible rather than being hidden.
        if (TextUtils.isEmpty(comicData.shuoming)){
            holder.shuoming.setText("");
        }else {
            holder.shuoming.setText(comicData.shuoming);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the item by the index captured at bind time.
                listener.OnItemClick(holder.imageView,list.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public ArrayList<CartoonData> getList() {
        return list;
    }

    class VideoHolder extends RecyclerView.ViewHolder{
        TextView title;ImageView imageView;TextView shuoming;
        public VideoHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            imageView = (ImageView) itemView.findViewById(R.id.ImageView);
            shuoming = (TextView) itemView.findViewById(R.id.shuoming);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // All positions share one view type, so any holder can be recycled for any position. That
        // is why every field is reset on bind.
        return 1;
    }

    public interface OnItemClickListener {
        public void OnItemClick(View view,CartoonData bean);
    }
}
