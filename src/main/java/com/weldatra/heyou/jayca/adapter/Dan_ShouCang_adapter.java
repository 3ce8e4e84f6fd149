/*
 * Shows saved DanShouCang playlists in the like_list_item layout, in one of two modes set by
 * setBatch. In normal mode each row shows a delete button that reports OnItemDelete. In batch mode
 * the delete button is hidden, and both the check box and row taps toggle the item's isXuanZhong
 * flag. The flags are cleared on construction and copied back into the box on each bind, and
 * callers collect the selection through getlist.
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
import com.weldatra.heyou.jayca.data.DanShouCang;
import com.privelin.Mytool;

import java.util.ArrayList;

public class Dan_ShouCang_adapter extends RecyclerView.Adapter<Dan_ShouCang_adapter.VideoHolder> {


    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<DanShouCang> mlList;
    private OnItemClickListener mlListener;
    private int dip1;
    /**
     * Mode flag read whenever rows are bound and clicked. setBatch does not refresh the list, so
     * callers must notify the adapter before rows switch their controls.
     */
    private boolean isBatch;

    public void setBatch(boolean batch) {
        isBatch = batch;
    }

    public interface OnItemClickListener {
        void OnItemDelete(int position, DanShouCang m);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mlListener = listener;
    }

    /**
     * 构造函数
     */
    public Dan_ShouCang_adapter(ArrayList<DanShouCang> list, Context context) {
        // 添加传入的所有数据
        if (mlList == null) {
            mlList = new ArrayList<DanShouCang>();
        }
        mlList.clear();
        mlList.addAll(list);
        // 设置寻找到的LayoutInflater服务上下文
        mContext = context;
        mInflater = LayoutInflater.from(context);

        // The value Mytool.di2px returns for 1.0F. It is multiplied by 5 in each bind before being
        // passed to Mytool.Withyuanjiao.
        dip1 = Mytool.di2px(context, 1.0F);
        // The items are the caller's objects, so clearing the flags here also clears them in the
        // caller's list.
        for (DanShouCang d : mlList) {
            d.isXuanZhong = false;
        }
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.like_list_item, parent, false);

        VideoHolder viewHolder = new VideoHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final VideoHolder holder, final int position) {
        // 创建实体类，得到对应的位置项

        final DanShouCang manager = mlList.get(position);
        holder.title.setText(manager.getMusicData().title);
        holder.size.setVisibility(View.VISIBLE);
        holder.size.setText(manager.getSize() + "首");

        Mytool.Withyuanjiao(mContext, manager.getMusicData().getImg(), holder.imageView,
                dip1 * 5,
                R.drawable.ic_launcher_background);
        //删除按钮
        holder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Ignores delete taps that arrive in batch mode before the row has been rebound
                // and its delete button hidden.
                if (isBatch) {
                    return;
                }
                // Reads the item by position at tap time. The listener must be set before rows are
                // clicked.
                mlListener.OnItemDelete(position, mlList.get(position));
            }
        });
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled itself when this runs, so its new state is copied to
                // the item.
                mlList.get(position).isXuanZhong = holder.checkBox.isChecked();
            }
        });


        //为ItemView添加点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside batch mode, a row tap does nothing.
                if (isBatch) {

                    if (holder.checkBox.isChecked()) {
                        holder.checkBox.setChecked(false);
                        mlList.get(position).isXuanZhong = false;
                    } else {
                        holder.checkBox.setChecked(true);
                        mlList.get(position).isXuanZhong = true;
                    }
                }
            }

        });
        // The mode decides which of the two controls is visible. Both are set on every bind so a
        // rebound row always matches the current mode.
        if (isBatch) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.delete.setVisibility(View.GONE);
        } else {
            holder.delete.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
        }
        // Restores the box from the flag, after the listeners are set. setChecked fires no click
        // listener, so this does not change the flag.
        holder.checkBox.setChecked(manager.isXuanZhong);

    }


    @Override
    public int getItemCount() {
        return mlList.size();
    }

    public ArrayList<DanShouCang> getlist() {
        return mlList;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the same position.
        return position;
    }


    class VideoHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView title;
        TextView size;
        View delete;
        CheckBox checkBox;

        public VideoHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.ImageView);
            title = (TextView) itemView.findViewById(R.id.title);
            size = (TextView) itemView.findViewById(R.id.size);
            delete = itemView.findViewById(R.id.delete);
            checkBox = (CheckBox) itemView.findViewById(R.id.CheckBox);
        }
    }

}
