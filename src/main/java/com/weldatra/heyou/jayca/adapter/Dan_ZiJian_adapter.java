/*
 * Shows CreateDan entries in a RecyclerView, each row with a fixed cover image, its title and a
 * count of its list. A row is in one of two modes: a normal mode with a delete button, or a batch
 * mode with check boxes. The check state of each row lives in the entry's isXuanZhong flag, which
 * the constructor clears and row clicks update, and callers read it back through getlist. Delete
 * taps go to the OnItemClickListener, which must be set before a delete button is tapped.
 */
package com.weldatra.heyou.jayca.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.data.CreateDan;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class Dan_ZiJian_adapter extends RecyclerView.Adapter<Dan_ZiJian_adapter.VideoHolder> {

    private LayoutInflater mInflater;
    private ArrayList<CreateDan> mlList;
    private Context mContext;
    private OnItemClickListener mlListener;

    /**
     * Only stores the flag; rows switch between check box and delete button when they are next
     * bound, so the caller has to refresh the adapter after calling this.
     */
    public void setBatch(boolean batch) {
        isBatch = batch;
    }

    private boolean isBatch;
    public void setOnItemClickListener(OnItemClickListener listener) {
        mlListener = listener;
    }

    public interface OnItemClickListener{
        void OnItemDelete(int position,CreateDan data);
    }
    /**
     * The adapter keeps its own list but holds the same CreateDan objects as data, so clearing
     * isXuanZhong below also resets the entries the caller holds; every new adapter starts with
     * nothing checked.
     */
    public Dan_ZiJian_adapter(ArrayList<CreateDan> data, Context context) {
        // No field has been set when the constructor runs, so this branch always creates the list.
        if (mlList==null){
            mlList=new ArrayList<CreateDan>();
        }
        mlList.clear();
        mlList.addAll(data);
        mContext=context;
        mInflater = LayoutInflater.from(context);
        for (CreateDan dan : data) {
            dan.isXuanZhong=false;
        }
    }

    @Override
    public Dan_ZiJian_adapter.VideoHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.like_list_item, viewGroup,false);
        Dan_ZiJian_adapter.VideoHolder holder = new Dan_ZiJian_adapter.VideoHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final VideoHolder holder, final int position) {
        final CreateDan data = mlList.get(position);
        holder.title.setText(data.getTitle());
        // Entries without a list hide the count instead of showing zero.
        if (data.getList()!=null){
            holder.size.setVisibility(View.VISIBLE);
            holder.size.setText(data.getList().size()+"首");
        }else {
            holder.size.setVisibility(View.GONE);
        }
        Glide.with(mContext).load(R.drawable.zijian).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In batch mode the delete button is hidden, and a tap that still reaches it is
                // ignored.
                if (isBatch)return;
                mlListener.OnItemDelete(position,mlList.get(position));
            }
        });
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check box has already toggled when the click arrives, so its new state is
                // copied into the entry.
                mlList.get(position).isXuanZhong=holder.checkBox.isChecked();
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside batch mode a row tap does nothing; in batch mode it flips both the check
                // box and the entry's flag so the two stay equal.
                if (isBatch){
                    if (holder.checkBox.isChecked()){
                        holder.checkBox.setChecked(false);
                        mlList.get(position).isXuanZhong=false;
                    }else {
                        holder.checkBox.setChecked(true);
                        mlList.get(position).isXuanZhong=true;
                    }
                }
            }
        });
        if (isBatch){
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.delete.setVisibility(View.GONE);
        }else {
            holder.delete.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.checkBox.setChecked(data.isXuanZhong);
    }

    @Override
    public int getItemCount() {
        return mlList.size();
    }

    class VideoHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        TextView title,size;
        View delete;
        CheckBox checkBox;

        public VideoHolder(View itemView){
            super(itemView);
            imageView = itemView.findViewById(R.id.ImageView);
            title = itemView.findViewById(R.id.title);
            size = itemView.findViewById(R.id.size);
            delete = itemView.findViewById(R.id.delete);
            checkBox = itemView.findViewById(R.id.CheckBox);
        }

    }

    /**
     * Returns the adapter's own list, not a copy, so callers see the flags the rows write.
     */
    public ArrayList<CreateDan> getlist(){
        return mlList;
    }

    /**
     * Each position is its own view type, so a holder is only reused for the row at the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
