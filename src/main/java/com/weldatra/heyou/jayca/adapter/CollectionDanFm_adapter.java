/*
 * Shows saved DanShouCang playlists in the like_list_item layout, with a title, cover image, song
 * count and delete button, and hides the row's check box. Tapping a row reports it through
 * CallBack.OnItemClick. Tapping delete first asks for confirmation in an AlertDialog, and
 * OnItemDeleteClick is reported only when the delete button is pressed. The adapter never removes
 * items itself: the callback owner must change the list from getlist and then refresh.
 */
package com.weldatra.heyou.jayca.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.data.DanShouCang;
import com.privelin.Mytool;

import java.util.ArrayList;

public class CollectionDanFm_adapter extends RecyclerView.Adapter<CollectionDanFm_adapter.VideoHolder> {


    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<DanShouCang> mlList;
    /**
     * The value Mytool.di2px returns for 1.0F. It is computed once here and multiplied by 5 in
     * each bind before being passed to Mytool.Withyuanjiao.
     */
    private int dip1;
    /**
     * Must be set before rows are tapped, since both click handlers call it directly.
     */
    private CallBack mCallBack;

    public void setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * 构造函数
     */
    public CollectionDanFm_adapter(ArrayList<DanShouCang> list, Context context) {
        // 添加传入的所有数据
        if (mlList == null) {
            mlList = new ArrayList<DanShouCang>();
        }
        mlList.clear();
        mlList.addAll(list);
        // 设置寻找到的LayoutInflater服务上下文
        mContext = context;
        mInflater = LayoutInflater.from(context);
        dip1 = Mytool.di2px(context, 1.0F);
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.like_list_item, parent, false);
        VideoHolder viewHolder = new VideoHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        // 创建实体类，得到对应的位置项
        holder.checkBox.setVisibility(View.GONE);
        final DanShouCang manager = mlList.get(position);
        holder.title.setText(manager.getMusicData().title);
        holder.size.setVisibility(View.VISIBLE);
        // The count is getSize followed by 首, so a size of 8 shows "8首".
        holder.size.setText(manager.getSize() + "首");
        holder.delete.setVisibility(View.VISIBLE);


        Mytool.Withyuanjiao(mContext, manager.getMusicData().getImg(), holder.imageView,
                dip1 * 5,
                R.drawable.ic_launcher_background);

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AlertDialogColor);
                // The message quotes the playlist's title, taken from its MusicData.
                builder.setMessage("是否删除歌单”" + manager.getMusicData().title + "“");
                builder.setCancelable(true);
                // Cancel is wired as the positive button and delete as the negative one. The
                // cancel handler is empty because AlertDialog closes itself after either button is
                // pressed.
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                });

                builder.setNegativeButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only reports the request with the bound position and item. Removing the
                        // item and refreshing the list are up to the callback.
                        mCallBack.OnItemDeleteClick(position, manager);
                    }
                });
                builder.show();
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.OnItemClick(position, manager);
            }
        });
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

    public interface CallBack {
        void OnItemDeleteClick(int position, DanShouCang m);

        void OnItemClick(int position, DanShouCang m);
    }
}
