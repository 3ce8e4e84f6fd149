/*
 * Recycler adapter for the batch screen: it keeps its own list of the given entries and shows each
 * row's title with a checkbox tied to the entry's isXuanZhong flag. After each tap it recounts the
 * checked entries and writes the count into the TextView set by setSizeTextView. getlist returns
 * the same list the adapter displays, so callers that change it must call notifyDataSetChanged
 * themselves.
 */
package com.video.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltatix.download.DownloadEntry;
import com.video.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddorDownload_Adapter extends RecyclerView.Adapter<AddorDownload_Adapter.VideoHolder> {

    private ArrayList<DownloadEntry> mlList;
    private Context mContext;
    private LayoutInflater mInflater;
    private int views;
    /**
     * Optional label for the checked count; when it is null, taps only update the flags.
     */
    private TextView sizeTextView;

    public void setSizeTextView(TextView textView) {
        sizeTextView = textView;
    }

    /**
     * Only references are copied, so clearing isXuanZhong here also clears it on the same
     * DownloadEntry objects in the caller's list.
     */
    public AddorDownload_Adapter(ArrayList<DownloadEntry> list, Context context, int view) {
        if (mlList == null) {
            mlList = new ArrayList<>();
        }
        mlList.clear();
        mlList.addAll(list);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        views = view;
        for (DownloadEntry bean : mlList) {
            bean.isXuanZhong = false;
        }
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(views, parent, false);
        // 实例化viewholder
        VideoHolder viewHolder = new VideoHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final VideoHolder holder, final int position) {
        DownloadEntry mItem = mlList.get(position);
        if (mItem == null) return;
        // A missing fileName or filePath shows "未知名称"; otherwise additional is parsed as JSON and
        // shows title and title2 joined by two spaces, with optString giving an empty string for a
        // missing key.
        if (TextUtils.isEmpty(mItem.fileName) || TextUtils.isEmpty(mItem.filePath)) {
            holder.title.setText("未知名称");
        } else {
            try {
                JSONObject item = new JSONObject(mItem.additional);
                holder.title.setText(item.optString("title") + "  " + item.optString("title2"));
            } catch (Exception e) {
            }
        }
        // By the time the click listener runs, the checkbox has already toggled itself, so
        // isChecked gives the new state; the count is then rebuilt over the whole list, e.g. 2 of
        // 5 checked gives "已选定2首", and 0 resets it to "批量操作".
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mlList.get(position).isXuanZhong = holder.checkBox.isChecked();
                int count = 0;
                for (DownloadEntry bean : mlList) {
                    if (bean.isXuanZhong) {
                        count++;
                    }
                }
                if (sizeTextView != null) {
                    if (count > 0) {
                        sizeTextView.setText("已选定" + count + "首");
                    } else {
                        sizeTextView.setText("批量操作");
                    }
                }
            }
        });
        // A tap on the row outside the checkbox flips it by hand and updates the flag the same
        // way.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = 0;
                if (holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(false);
                    mlList.get(position).isXuanZhong = false;
                } else {
                    holder.checkBox.setChecked(true);
                    mlList.get(position).isXuanZhong = true;
                }
                for (DownloadEntry bean : mlList) {
                    if (bean.isXuanZhong) {
                        count++;
                    }
                }
                if (sizeTextView != null) {
                    if (count > 0) {
                        sizeTextView.setText("已选定" + count + "首");
                    } else {
                        sizeTextView.setText("批量操作");
                    }
                }
            }
        });
        // The checkbox is set from the flag on every bind, so a reused view shows its own entry's
        // state; setChecked does not call the click listeners above.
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

    class VideoHolder extends RecyclerView.ViewHolder {
        TextView title;
        CheckBox checkBox;

        public VideoHolder(View view) {
            super(view);
            title = view.findViewById(R.id.TextView);
            checkBox = view.findViewById(R.id.CheckBox);
        }
    }

    public ArrayList<DownloadEntry> getlist() {
        return mlList;
    }

    /**
     * 每个位置使用各自的viewType
     */
    @Override
    public int getItemViewType(int position) {
        int type = position;
        return type;
    }
}
