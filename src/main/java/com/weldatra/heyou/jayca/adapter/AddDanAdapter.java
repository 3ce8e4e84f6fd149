/*
 * Shows a list of CreateDan playlists, each row with its title, a song count taken from the item's
 * list size and an icon chosen by title, and passes row taps to a CallBack. The constructor copies
 * the items into the adapter's own list. getlist returns that list, so callers can edit it
 * directly and then notify the adapter.
 */
package com.weldatra.heyou.jayca.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.data.CreateDan;

import java.util.ArrayList;

public class AddDanAdapter extends RecyclerView.Adapter<AddDanAdapter.VideoHolder> {


    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<CreateDan> mlList;
    private int views;
    /**
     * Receives row taps. It must be set before any row is clicked, because the click handler calls
     * it directly.
     */
    private CallBack mCallBack;

    public void setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * 构造函数
     */
    public AddDanAdapter(ArrayList<CreateDan> list, Context context, int view) {
        // 添加传入的所有数据
        if (mlList == null) {
            mlList = new ArrayList<CreateDan>();
        }
        mlList.clear();
        mlList.addAll(list);
        // 设置寻找到的LayoutInflater服务上下文
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // 添加这个布局模板对象到整个小部件适配器
        views = view;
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
        final CreateDan c = mlList.get(position);

        holder.title.setText(c.getTitle());
        // The count is the size of the item's song list followed by 首, so a playlist with 12 songs
        // shows "12首".
        holder.size.setText(c.getList().size()+"首");

        // The icon depends on an exact title match: each of the two fixed titles gets its own
        // drawable, and every other title gets the zijian drawable.
        if (c.getTitle().equals("我的收藏")) {
            holder.imageView.setImageResource(R.drawable.woxiahuan);
        } else if (c.getTitle().equals("新建歌单")) {
            holder.imageView.setImageResource(R.drawable.add_dan);
        } else {
            holder.imageView.setImageResource(R.drawable.zijian);
        }
        //为ItemView添加点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position and the item captured when the row was bound.
                mCallBack.onItemClick(position, c);
            }

        });
    }


    @Override
    public int getItemCount() {
        return mlList.size();
    }

    public ArrayList<CreateDan> getlist() {
        return mlList;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so RecyclerView only reuses a
        // holder for the same position.
        return position;
    }


    class VideoHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView title;
        TextView size;

        public VideoHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.ImageView);
            title = (TextView) itemView.findViewById(R.id.title);
            size = (TextView) itemView.findViewById(R.id.size);
        }
    }

    public interface CallBack {
        void onItemClick(int position, CreateDan c);
    }
}
