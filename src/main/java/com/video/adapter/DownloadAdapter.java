/*
 * Binds DownloadEntry records to rows showing a cover image, a title, a size or progress text, a
 * status label and an action icon. The icon pauses, resumes or starts the download through
 * DownloadManager. The list is the caller's own ArrayList, held by reference and guarded by
 * synchronized(list) where rows are removed or replaced. Progress updates arrive through
 * notifyUpdate, which replaces the entry and posts notifyItemChanged through the handler. Unless
 * setEndFM(true) is called, a completed entry is removed from the list when its row is bound, and
 * kong() is called on Downloading.downloading once the list is empty.
 */
package com.video.adapter;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raltatix.download.DownloadEntry;
import com.raltatix.download.DownloadManager;
import com.raltatix.download.DownloadStatus;
import com.privelin.Mytool;
import com.video.R;
import com.video.data.DownloadActivityList;
import com.video.fragment.Downloading;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.VideoHolder> {
    /**
     * Byte sizes used by bytes2kb; GB is 1073741824, which still fits in an int.
     */
    private static final int MB = 1024*1024;
    private static final int KB = 1024;
    private static final int GB = 1024*1024*1024;

    private Activity activity;
    private LayoutInflater mInflater;
    private int dipOnePx;
    private ArrayList<DownloadEntry> list;
    /**
     * Edit mode: when true each row shows its selection checkbox.
     */
    public boolean isBianJi;
    /**
     * Created on the constructing thread, so runnables posted by shua run on that thread's looper;
     * notifyItemChanged runs on the main thread only if the adapter is built there.
     */
    private Handler handler;
    private CallBack callBack;
    private RecyclerView recyclerView;
    /**
     * When false, completed entries are removed from this adapter's list as they are bound.
     */
    private boolean isEndFM;


    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
    public void setEndFM(boolean bl){
        isEndFM=bl;
    }

    public DownloadAdapter(RecyclerView recyclerView, Activity activity, ArrayList<DownloadEntry> list){
        this.activity=activity;
        this.list=list;
        mInflater=LayoutInflater.from(activity);
        // Pixel size of one dp; the corner value passed to Mytool.Withyuanjiao is dipOnePx*5.
        dipOnePx= Mytool.di2px(activity,1.0F);
        handler = new Handler();
        this.recyclerView=recyclerView;
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=mInflater.inflate(R.layout.video_download_item,parent,false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder,  final int position) {
        final DownloadEntry entry=list.get(position);
        if (entry==null){
            return;
        }

        // The additional field holds a JSON object; a parse failure is ignored and leaves whatever
        // image the recycled holder showed before.
        try {
            JSONObject jsonObject = new JSONObject(entry.additional);
            String img=jsonObject.optString("img");
            if(!TextUtils.isEmpty(img)){

                Mytool.Withyuanjiao(activity, img,holder.img,dipOnePx*5, R.drawable.ic_launcher_background);
            }
        }catch (Exception e){

        }
        // Entries missing a file name or path get a fixed placeholder title; otherwise title and
        // title2 from the JSON are joined by two spaces.
        if(TextUtils.isEmpty(entry.fileName)||TextUtils.isEmpty(entry.filePath)){
            holder.title.setText("未知名称");
        }else {
            try {
                JSONObject jsonObject=new JSONObject(entry.additional);
                holder.title.setText(jsonObject.optString("title")+"  "+jsonObject.optString("title2"));
            }catch (Exception e){

            }
        }

        // Completed rows hide the action icon and show the total size twice, or 100% for m3u
        // entries.
        if (entry.status== DownloadStatus.completed){
            holder.icon.setVisibility(View.GONE);
            if (entry.isM3u){
                holder.size.setText("100%");
            }else {
                holder.size.setText(bytes2kb(entry.totalLength)+"/"+bytes2kb(entry.totalLength));
            }
            holder.statusText.setText("下载完成");
            if (!isEndFM){
                // Removal is posted to the RecyclerView rather than done while binding, because
                // RecyclerView does not allow the data set to change during binding. The entry is
                // looked up again because its index may have shifted by the time the runnable
                // runs.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            synchronized (list) {
                                int index=list.indexOf(entry);
                                if (index!=-1){
                                    list.remove(index);
                                    notifyItemRemoved(index);
                                }
                            }
                            // Writes the completed entry back into the shared
                            // DownloadActivityList.list at its index, if it is present there.
                            if (DownloadActivityList.list!=null){
                                int pos=DownloadActivityList.list.indexOf(entry);
                                if (pos!=-1){
                                    DownloadActivityList.list.set(pos,entry);
                                }
                            }
                        }catch (Exception e){

                        }
                        // Runs even if the removal threw; an emptied list triggers kong() on
                        // Downloading.downloading.
                        if (list==null||list.size()<=0){
                            Downloading.downloading.kong();
                        }
                    }
                });
            }
        }else if (entry.status == DownloadStatus.downloading){//下载中
            // M3u entries show speed and percentage; others show downloaded and total size, e.g.
            // 5242880 of 10485760 bytes gives "5.0 MB/10.0 MB".
            if (entry.isM3u){
                holder.size.setText(bytes2kb(entry.speed)+"  "+entry.percent+"%");
            }else {
                holder.size.setText(bytes2kb(entry.currentLength)+"/"+bytes2kb(entry.totalLength));
            }

            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.video_download22);
            holder.statusText.setText("下载中");
        }else if (entry.status == DownloadStatus.pauseed){
            if (entry.isM3u){
                holder.size.setText(bytes2kb(entry.speed)+"  "+entry.percent+"%");
            }else {
                holder.size.setText(bytes2kb(entry.currentLength)+"/"+bytes2kb(entry.totalLength));
            }

            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.video_download11);
            holder.statusText.setText("已暂停");
        }else if (entry.status == DownloadStatus.waiting){
            if (entry.isM3u){
                holder.size.setText(bytes2kb(entry.speed)+"  "+entry.percent+"%");
            }else {
                holder.size.setText(bytes2kb(entry.currentLength)+"/"+bytes2kb(entry.totalLength));
            }

            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.video_download11);
            holder.statusText.setText("排队中");
        }else if (entry.status == DownloadStatus.error){
            if (entry.isM3u){
                holder.size.setText(bytes2kb(entry.speed)+"  "+entry.percent+"%");
            }else {
                holder.size.setText(bytes2kb(entry.currentLength)+"/"+bytes2kb(entry.totalLength));
            }

            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.video_download11);
            holder.statusText.setText("下载失败");
        }else {
            if (entry.isM3u){
                holder.size.setText(bytes2kb(entry.speed)+"  "+entry.percent+"%");
            }else {
                holder.size.setText(bytes2kb(entry.currentLength)+"/"+bytes2kb(entry.totalLength));
            }

            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.video_download11);
            holder.statusText.setText("下载失败");
        }


        // The old listener is detached first so that setChecked below, which fires change
        // listeners, does not write into the entry this recycled holder showed before or call
        // onItemSelect.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (entry.isSelected){
            holder.checkBox.setChecked(true);
        }else {
            holder.checkBox.setChecked(false);
        }

        if (isBianJi){
            holder.checkBox.setVisibility(View.VISIBLE);
        }else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // Uses the position captured at bind time; callBack must be set before the user toggles a
        // checkbox.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                list.get(position).isSelected = isChecked;
                callBack.onItemSelect(position);
            }
        });

        // Only completed rows react to a tap, handing the entry to callBack.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entry.status == DownloadStatus.completed){
                    callBack.ItemClick(position,entry);
                    return;
                }
            }
        });

        // A downloading entry is paused with false as the second argument and a paused one is
        // resumed. Any other non-completed state, such as waiting or error, goes through
        // startDownload.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entry.status == DownloadStatus.completed){
                    return;
                }
                if (entry.status==DownloadStatus.downloading){
                    DownloadManager.getInstance(activity).pauseDownload(entry,false);
                }else if (entry.status==DownloadStatus.pauseed){
                    DownloadManager.getInstance(activity).resumeDownload(entry);
                }else {
                    DownloadManager.getInstance(activity).startDownload(entry);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface CallBack{
        void onItemSelect(int itemSelect);
        void ItemClick(int itemSelect,DownloadEntry entry);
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

    public ArrayList<DownloadEntry> getList(){
        return list;
    }

    /**
     * Does not notify the adapter, so checkboxes update on the next rebind.
     */
    public void SelectAll(boolean selectAll){
        for(DownloadEntry entry:list){
            entry.isSelected = selectAll;
        }
    }

    /**
     * Counts entries flagged isSelected across the whole list, including rows not on screen.
     */
    public int getSelectSize(){
        int size = 0;
        for(DownloadEntry entry:list){
            if(entry.isSelected){
                size++;
            }
        }
        return size;
    }

    /**
     * Finds the entry with indexOf, so by DownloadEntry.equals, replaces the stored element with
     * the passed one and schedules a row refresh. An entry not in the list is ignored. Any
     * exception leads to one retry through notifyUpdate2.
     */
    public void notifyUpdate(DownloadEntry entry){
        if(entry!=null&&list!=null&&list.size()>0){
            try {
                synchronized (list) {
                    int positon = list.indexOf(entry);
                    if(positon !=-1){
                        list.set(positon,entry);
                        shua(positon);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                Mytool.logs(e.toString());
                notifyUpdate2(entry);
            }
        }

    }

    /**
     * Sleeps one second on the calling thread before repeating the lookup; a second failure is
     * only logged, with no further retry.
     */
    private void notifyUpdate2(DownloadEntry entry){
        if(entry!=null&&list!=null&&list.size()>0){
            try {
                Thread.sleep(1000);
                synchronized (list) {
                    int positon = list.indexOf(entry);
                    if(positon !=-1){
                        list.set(positon,entry);
                        shua(positon);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                Mytool.logs(e.toString());
            }
        }
    }

    /**
     * Posts the refresh to the handler so notifyItemChanged runs on the handler's thread, whatever
     * thread called notifyUpdate; errors there are swallowed.
     */
    private void shua(final int index){
        try {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        notifyItemChanged(index);
                    }catch (Exception e){

                    }
                }
            });
        }catch (Exception e){

        }
    }

    /**
     * Picks the largest unit with at least one whole unit. Because the division is on longs, the
     * fraction is dropped before formatting: 1610612736 bytes gives 1 and prints "1.0 GB", and
     * 1536 bytes prints "1.0 KB". Values under 1024 print as plain bytes, e.g. "512 B".
     */
    public static String bytes2kb(long bytes) {
        DecimalFormat df =new DecimalFormat("###.0");
        long megabyte = bytes / GB;
        if (megabyte >= 1) {
            return df.format(megabyte) + " GB";
        }
        megabyte = bytes / MB;
        if (megabyte >= 1) {
            return df.format(megabyte) + " MB";
        }
        long kilobyte = bytes / KB;
        if (kilobyte >= 1) {
            return df.format(kilobyte) + " KB";
        }
        return bytes + " B";
    }
}
