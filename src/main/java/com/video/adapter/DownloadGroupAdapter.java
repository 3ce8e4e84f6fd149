/*
 * Shows download entries grouped under string keys, one row per group. It reuses the
 * single-download row layout with the checkbox, action icon and status label hidden. Row order
 * follows the key order of the LinkedHashMap, which the constructor and setData copy into titles.
 * Each row takes its image and title from the first entry's JSON and shows how many entries the
 * group holds. A tap passes the whole group list to the CallBack.
 */
package com.video.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raltatix.download.DownloadEntry;
import com.privelin.Mytool;
import com.video.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class DownloadGroupAdapter extends RecyclerView.Adapter<DownloadGroupAdapter.VideoHolder> {

    private Activity activity;
    private LayoutInflater mInflater;
    private int dipOnePx;
    private ArrayList<String> titles;
    /**
     * Keyed by group name; titles must hold the same keys in the same order for positions to
     * resolve.
     */
    private LinkedHashMap<String, ArrayList<DownloadEntry>> hashMap;
    private CallBack mCallBack;


    public void setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }
    /**
     * Rebuilds titles from the new map; a null or empty map yields zero rows. The adapter is not
     * notified here.
     */
    public void setData(LinkedHashMap<String, ArrayList<DownloadEntry>> map){
        titles.clear();
        hashMap=map;
        if(map!=null&&map.size()>0){
            for(Map.Entry<String, ArrayList<DownloadEntry>> entry:map.entrySet()){
                titles.add(entry.getKey());
            }
        }
    }

    /**
     * The map must not be null here, because its entrySet is read directly.
     */
    public DownloadGroupAdapter(Activity activity, LinkedHashMap<String, ArrayList<DownloadEntry>> map){
        this.activity=activity;
        this.hashMap=map;
        mInflater=LayoutInflater.from(activity);
        titles=new ArrayList<>();
        dipOnePx= Mytool.di2px(activity,1.0F);
        for(Map.Entry<String, ArrayList<DownloadEntry>> entry:map.entrySet()){
            titles.add(entry.getKey());
        }
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=mInflater.inflate(R.layout.video_download_item,parent,false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, final int position) {
        try {
            holder.checkBox.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.GONE);
            // An empty group makes get(0) throw, and malformed JSON throws too; either is caught
            // below and logged, leaving the row partly bound.
            JSONObject jsonObject = new JSONObject(hashMap.get(titles.get(position)).get(0).additional);
            String img=jsonObject.optString("img");
            if(!TextUtils.isEmpty(img)){
                Mytool.Withyuanjiao(activity,img,holder.img,dipOnePx*5, R.drawable.ic_launcher_background);
            }
            holder.title.setText(jsonObject.optString("title"));
            // For example, a group with three entries shows "3" followed by the task-count suffix.
            holder.size.setText(hashMap.get(titles.get(position)).size()+"个任务");

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap with no callback set is ignored.
                    if(mCallBack!=null){
                        mCallBack.onItemClick(hashMap.get(titles.get(position)));
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Mytool.logs(e.toString());
        }
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    class VideoHolder extends RecyclerView.ViewHolder{
        TextView title, size, statusText;
        ImageView icon,img;
        CheckBox checkBox;

        public VideoHolder(View item){
            super(item);
            title=item.findViewById(R.id.title);
            size=item.findViewById(R.id.size);
            statusText=item.findViewById(R.id.zhuangtai);
            icon=item.findViewById(R.id.icon);
            checkBox=item.findViewById(R.id.CheckBox);
            img=item.findViewById(R.id.img);
        }
    }

    public interface CallBack{
        void onItemClick(ArrayList<DownloadEntry> list);
    }

}
