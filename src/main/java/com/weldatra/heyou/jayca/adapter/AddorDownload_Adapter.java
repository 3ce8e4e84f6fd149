/*
 * Lists MusicData songs as "title - singer" rows, each with a check box, so the user can pick a
 * batch of songs. The selection lives in each item's isXuanZhong flag, which the constructor
 * clears. A tap on the box or on the row updates that flag, recounts every flagged item and writes
 * the count to an optional external TextView. Binding restores the box from the flag, so the
 * selection survives scrolling, and callers read it back through getlist.
 */
package com.weldatra.heyou.jayca.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.data.MusicData;

import java.util.ArrayList;

public class AddorDownload_Adapter extends RecyclerView.Adapter<AddorDownload_Adapter.VideoHolder> {


    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MusicData> mlList;
    private int views;
    /**
     * Optional summary label outside the list. When it is null, selection changes are only stored
     * in the items.
     */
    private TextView sizeTextView;

    public void setSizeTextView(TextView sizeTextView) {
        this.sizeTextView = sizeTextView;
    }

    /**
     * 构造函数
     */
    public AddorDownload_Adapter(ArrayList<MusicData> list, Context context, int view) {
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
        // The items are the same objects as in the caller's list, so this reset also clears their
        // flags for the caller.
        for (MusicData m : mlList) {
            m.isXuanZhong = false;
        }
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(views, parent, false);
        VideoHolder viewHolder = new VideoHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        // 创建实体类，得到对应的位置项
        holder.title.setText(mlList.get(position).title+" - "+mlList.get(position).singer);

        //监听复选框点击
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled itself when this runs, so its new state is copied to
                // the item.
                mlList.get(position).isXuanZhong = holder.checkBox.isChecked();
                int size = 0;
                for (MusicData m : mlList) {
                    if (m.isXuanZhong) {
                        size++;
                    }
                }
                if (sizeTextView != null) {
                    if (size > 0) {
                        // The recount scans the whole list on every tap. With three items flagged
                        // the label reads "已选定3首", and with none it goes back to "批量操作".
                        sizeTextView.setText("已选定" + size + "首");
                    } else {
                        sizeTextView.setText("批量操作");
                    }
                }
            }
        });

        //为ItemView添加点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap flips the box by hand and keeps the flag in step, then runs the same
                // recount as a box tap.
                if (holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(false);
                    mlList.get(position).isXuanZhong = false;
                } else {
                    holder.checkBox.setChecked(true);
                    mlList.get(position).isXuanZhong = true;
                }
                int size = 0;
                for (MusicData m : mlList) {
                    if (m.isXuanZhong) {
                        size++;
                    }
                }
                if (sizeTextView != null) {
                    if (size > 0) {
                        sizeTextView.setText("已选定" + size + "首");
                    } else {
                        sizeTextView.setText("批量操作");
                    }
                }
            }

        });
        /**
         * 根据选中状态设置复选框
         */
        if (mlList.get(position).isXuanZhong) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
    }




    @Override
    public int getItemCount() {
        return mlList.size();
    }

    public ArrayList<MusicData> getlist() {
        return mlList;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are not shared between positions.
        return position;
    }


    class VideoHolder extends RecyclerView.ViewHolder {
        TextView title;
        CheckBox checkBox;

        public VideoHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.TextView);
            checkBox = (CheckBox) itemView.findViewById(R.id.CheckBox);
        }
    }

}
