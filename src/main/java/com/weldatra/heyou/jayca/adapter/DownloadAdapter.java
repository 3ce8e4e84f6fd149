/*
 * Lists download entries with a cover, a title, a size progress line, a status label and an action
 * icon, plus check boxes shown while isBianJi is set. Taps on the icon pause, resume or start the
 * download through DownloadManager. Taps on a completed row go to the CallBack, and check box
 * changes write isSelected and report the position. Progress updates arrive through notifyUpdate,
 * which finds the entry in the shared list under a lock on that list and posts a row refresh to
 * the handler. When isEndFM is false, completed entries remove themselves from the list as they
 * are bound.
 */
package com.weldatra.heyou.jayca.adapter;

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

import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.interfaces.MusicTransManager;
import com.raltatix.download.DownloadEntry;
import com.raltatix.download.DownloadManager;
import com.raltatix.download.DownloadStatus;
import com.privelin.Mytool;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.VideoHolder> {

    private LayoutInflater mInflater;
    private ArrayList<DownloadEntry> list;
    private Activity activity;
    private CallBack callBack;
    /**
     * Pixel size of one dip, used to scale the image corner radius.
     */
    private int dip1;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the adapter;
     * the constructor needs to run on a thread that has a looper, normally the main thread.
     */
    private Handler handler;
    private RecyclerView recyclerView;
    /**
     * When false, a completed entry is dropped from the list as soon as its row is bound.
     */
    private boolean isEndFM;
    /**
     * Read on bind to show or hide the check boxes; a change takes effect only after rows are
     * rebound.
     */
    public boolean isBianJi;
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void setEndFM(boolean end) {
        isEndFM = end;
    }

    public interface CallBack{
        void ItemClick(int position,DownloadEntry entry);
        void onItemSelect(int position);
    }
    public DownloadAdapter(RecyclerView recyclerView, Activity activity, ArrayList<DownloadEntry> list) {
        this.activity=activity;
        this.list = list;
        mInflater = LayoutInflater.from(activity);
        dip1 = Mytool.di2px(activity,1);
        handler = new Handler();
        this.recyclerView=recyclerView;
    }

    @Override
    public DownloadAdapter.VideoHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.download_item, viewGroup,false);
        VideoHolder holder = new VideoHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final VideoHolder holder, final int position) {
        final DownloadEntry entry = list.get(position);
        if (entry == null) return;
        try {
            // The image URL comes from the JSON text in additional; a parse failure or load error
            // is swallowed and leaves the image view as it was.
            String img = new JSONObject(entry.additional).optString("img");
            // Local addresses carrying ImgSongID= are rewritten: the URL plus a !! marker goes
            // through Mytool.qwbzj with those two markers, and the result is appended to the host
            // from IMGhost().
            if (img!=null && img.startsWith("http://127.0.0.1") && img.indexOf("ImgSongID=")!=-1 ){
                img = Mytool.qwbzj(img+"!!","ImgSongID=","!!");
                img = MusicTransManager.getInstance().musicHttpInterface.IMGhost()+img;
            }
            Mytool.Withyuanjiao(activity,img,holder.img,dip1*5, R.drawable.ic_launcher_background);
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(entry.fileName)){
            holder.title.setText("未知名称");
        }else {
            // The title is the file name up to its last dash, so abc-def.mp3 shows abc; a name
            // with no dash is shown whole, and an empty name gets a placeholder label.
            int dash = entry.fileName.lastIndexOf("-");
            holder.title.setText(dash == -1 ? entry.fileName : entry.fileName.substring(0,dash));
        }

        if (entry.status == DownloadStatus.completed){
            holder.icon.setVisibility(View.GONE);
            // A finished download shows its total size on both sides of the slash.
            holder.size.setText(bytes2kb(entry.totalLength) + "/" + bytes2kb(entry.totalLength));
            holder.zhuangtai.setText("下载完成");
            if (!isEndFM) {
                // Removal is posted instead of done during binding, and the entry is looked up
                // again under the list lock, since its index may have moved or another call may
                // already have removed it.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            synchronized (list) {
                                int i = list.indexOf(entry);
                                if (i == -1) return;
                                list.remove(i);
                                notifyItemRemoved(i);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }else if (entry.status == DownloadStatus.downloading){
            holder.size.setText(bytes2kb(entry.currentLength) + "/" + bytes2kb(entry.totalLength));
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.download22);
            holder.zhuangtai.setText("下载中");
        }else if (entry.status == DownloadStatus.pauseed){
            holder.size.setText(bytes2kb(entry.currentLength) + "/" + bytes2kb(entry.totalLength));
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.download11);
            holder.zhuangtai.setText("已暂停");
        }else if (entry.status == DownloadStatus.waiting){
            holder.size.setText(bytes2kb(entry.currentLength) + "/" + bytes2kb(entry.totalLength));
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.download11);
            holder.zhuangtai.setText("排队中");
        }else if (entry.status == DownloadStatus.error){
            holder.size.setText(bytes2kb(entry.currentLength) + "/" + bytes2kb(entry.totalLength));
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.download11);
            holder.zhuangtai.setText("下载失败");
        }else {
            holder.size.setText(bytes2kb(entry.currentLength) + "/" + bytes2kb(entry.totalLength));
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.download11);
            holder.zhuangtai.setText("下载失败");
        }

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

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Reads the holder's current position rather than the bound one, and skips holders
                // no longer in the adapter.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                list.get(pos).isSelected=b;
                callBack.onItemSelect(pos);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only completed rows are passed on; the position given is the one from bind time.
                if (entry.status != DownloadStatus.completed) return;
                callBack.ItemClick(position,entry);
            }
        });
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloading pauses, paused resumes, and waiting, error or any other status
                // starts the download again.
                if (entry.status == DownloadStatus.completed) return;
                if (entry.status == DownloadStatus.downloading){
                    DownloadManager.getInstance(activity).pauseDownload(entry,false);
                }else if (entry.status == DownloadStatus.pauseed){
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

    class VideoHolder extends RecyclerView.ViewHolder{
        TextView title,size,zhuangtai;
        ImageView icon,img;
        CheckBox checkBox;

        public VideoHolder(View itemView){
            super(itemView);
            title = itemView.findViewById(R.id.title);
            size = itemView.findViewById(R.id.size);
            zhuangtai = itemView.findViewById(R.id.zhuangtai);
            icon = itemView.findViewById(R.id.icon);
            checkBox = itemView.findViewById(R.id.CheckBox);
            img = itemView.findViewById(R.id.img);
        }
    }

    public ArrayList<DownloadEntry> getList() {
        return list;
    }

    /**
     * 1024 * 1024 * 1024 still fits in an int, and bytes / GB is then done in long arithmetic.
     */
    private static final int GB = 1024 * 1024 * 1024;//定义GB的计算常量
    private static final int MB = 1024 * 1024;//定义MB的计算常量
    private static final int KB = 1024;//定义KB的计算常量
    /**
     * Picks the largest unit the value reaches and formats with one decimal: 1536 gives 1.5 KB,
     * 2048 gives 2.0 KB, and 500 gives 500 B.
     */
    public static String bytes2kb(long bytes) {
        DecimalFormat format = new DecimalFormat("###.0");
        if (bytes / GB >= 1) {
            return format.format((float) bytes / GB) + " GB";
        } else if (bytes / MB >= 1) {
            return format.format((float) bytes / MB) + " MB";
        } else if (bytes / KB >= 1) {
            return format.format((float) bytes / KB) + " KB";
        } else {
            return bytes + " B";
        }
    }

    /**
     * Changes only the flags; the caller refreshes rows so the check boxes follow.
     */
    public void SelectAll(boolean b){
        for (DownloadEntry entry : list) {
            entry.isSelected=b;
        }
    }

    public int getSelectSize(){
        int a=0;
        for (DownloadEntry entry : list) {
            if (entry.isSelected)a++;
        }
        return a;
    }

    /**
     * Entries are matched with indexOf, so the incoming object must equal one already listed; that
     * slot is replaced by it and a refresh of the row is posted. If anything throws, it is logged
     * and notifyUpdate2 retries once.
     */
    public void notifyUpdate(final DownloadEntry entry){
        if (entry==null)return;
        if (list!=null && list.size()>0){
            try {
                synchronized (list) {
                    final int indexOf = list.indexOf(entry);
                    if (indexOf==-1)return;
                    list.set(indexOf, entry);
                    shua(indexOf);
                }
            }catch (Exception e){
                e.printStackTrace();
                Mytool.logs(e.toString());
                notifyUpdate2(entry);
            }
        }
    }

    private void notifyUpdate2(final DownloadEntry entry) {
        if (entry==null)return;
        if (list!=null && list.size()>0){
            try {
               // Waits one second on the calling thread before the single retry; a second failure
               // is only logged.
               Thread.sleep(1000);
                synchronized (list) {
                    final int indexOf = list.indexOf(entry);
                    if (indexOf==-1)return;
                    list.set(indexOf, entry);
                    shua(indexOf);
                }
            }catch (Exception e){
                e.printStackTrace();
                Mytool.logs(e.toString());
            }
        }
    }


    /**
     * notifyItemChanged is posted to the handler so it runs on the handler's thread, whichever
     * thread called notifyUpdate.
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
        }catch (Exception e){}

    }

}
