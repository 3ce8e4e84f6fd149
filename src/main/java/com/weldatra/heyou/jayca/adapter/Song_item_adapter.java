/*
 * Shows a list of songs as RecyclerView rows, each labelled "title - singer", and passes taps to
 * an OnItemClickListener supplied by the owner. The row chosen through setThisPosition is drawn in
 * a highlight colour. Rows whose audio file is found on disk by MusicData.getFilePath show a
 * marker view. The overflow button on each row opens a bottom dialog. Its add and delete actions
 * go back to the listener, while its download action passes a one-song list to
 * SongBatchOperationActivity through a static field. The listener must be set before any row is
 * tapped, because every click handler calls it without a null check.
 */
package com.weldatra.heyou.jayca.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.activity.SongBatchOperationActivity;
import com.weldatra.heyou.jayca.data.MusicData;
import com.weldatra.heyou.jayca.utils.SongBatchOperationActivityList;

import java.io.File;
import java.util.ArrayList;

public class Song_item_adapter extends RecyclerView.Adapter<Song_item_adapter.VideoHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<MusicData> mlList;
    private OnItemClickListener mlListener;

    /**
     * Index of the highlighted row; -1 matches no position, so no row is highlighted until
     * setThisPosition is called. Changing it does not redraw any row, so the owner has to notify
     * the adapter.
     */
    private int thisPosition = -1;




    public int getThisPosition() {
        return thisPosition;
    }


    public void setThisPosition(int thisPosition) {
        this.thisPosition = thisPosition;
    }

    /**
     * The given list is copied into a new internal list, so later changes to the caller's list are
     * not seen here. Edits made through the list that getlist returns are seen once the adapter is
     * notified.
     */
    public Song_item_adapter(ArrayList<MusicData> list, Context mContext) {
        if (mlList == null) {
            mlList=new ArrayList<>();
        }
        mlList.clear();
        mlList.addAll(list);
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }



    public void setOnItemClickListener(OnItemClickListener mLishiOnItemClickListener) {
        this.mlListener = mLishiOnItemClickListener;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.song_item, parent, false);
        VideoHolder holder = new VideoHolder(view);
        return holder;
    }



    @Override
    public void onBindViewHolder(VideoHolder holder, final int position) {

        holder.title.setText(mlList.get(position).title+" - "+mlList.get(position).singer);
        // Only the row equal to getThisPosition gets the highlight colour. The else branch resets
        // the text to opaque black when a row loses the highlight and is rebound.
        if (position==getThisPosition()){
            holder.title.setTextColor(0xff3ce68e);
        }else {
            holder.title.setTextColor(0xff000000);
        }

         // getFilePath returns an existing .flac or .mp3 path when either file is on disk, and
         // otherwise a path it found missing, so the marker shows only for songs already stored.
         if(new File(mlList.get(position).getFilePath()).exists()){
             holder. yixiazaiView.setVisibility(View.VISIBLE);
         }else {
             holder. yixiazaiView.setVisibility(View.GONE);
         }

        // These handlers capture the position passed to this bind, so a tap reports the index and
        // item as of the last bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mlListener.OnItemClick(position,mlList.get(position));
            }
        });

        holder.addplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mlListener.OnItemAddPlayList(position,mlList.get(position));
            }
        });

        holder.gd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopView(position);
            }
        });

    }

    /**
     * Builds a dialog pinned to the bottom of the screen for the song at position, with add,
     * download and (unless hidden) delete actions.
     */
    private void PopView( final int position){
        View vv= LayoutInflater.from(mContext).inflate(R.layout.song_item_adapter_popview,null);
        final AlertDialog dialog=new AlertDialog.Builder(mContext).create();
        dialog.setCancelable(true);
        // The window is adjusted only after show(), so these settings and vv as the content view
        // apply to the window the dialog has already set up. Zero decor padding, full width and a
        // null background let vv fill the screen width edge to edge.
        dialog.show();
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(null);
        dialog.getWindow().setContentView(vv);
        TextView tv=(TextView)vv.findViewById(R.id.TextView);
        tv.setText(mlList.get(position).title+" - "+mlList.get(position).singer);
        vv.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                mlListener.OnItemAdd(position,mlList.get(position));
            }
        });
        vv.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The batch screen reads its songs from the static
                // SongBatchOperationActivityList.list, so the one-song list must be stored there
                // before the activity starts; the "download" extra chooses the operation.
                ArrayList<MusicData> list = new ArrayList<>();
                list.add(mlList.get(position));
                SongBatchOperationActivityList.list=list;
                Intent intent=new Intent(mContext, SongBatchOperationActivity.class);
                intent.putExtra("type","download");
                mContext.startActivity(intent);
            }
        });
        // isDeleteViewGone is read each time the dialog opens, so setIsDeleteViewGone takes effect
        // on the next popup. When the delete view is hidden, no delete handler is attached.
        if (isDeleteViewGone){
            vv.findViewById(R.id.delete).setVisibility(View.GONE);
        }else {
            vv.findViewById(R.id.delete).setVisibility(View.VISIBLE);
            vv.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    mlListener.OnItemDelete(position,mlList.get(position));
                }
            });
        }


    }


    @Override
    public int getItemCount() {
        return mlList.size();
    }

    public ArrayList<MusicData> getlist() {
        return mlList;
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView reuses a holder
     * only for the same position and never moves one row's views to another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class VideoHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView  addplay,gd;
        View yixiazaiView;
        public VideoHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.TextView);
            addplay= (ImageView) itemView.findViewById(R.id.addplay);
            gd= (ImageView) itemView.findViewById(R.id.gd);
            yixiazaiView=itemView.findViewById(R.id.yixiazai);
        }
    }


    /**
     * Each callback receives the adapter position and the MusicData at that position, for a row
     * tap, the add-to-playlist button, or the dialog's add and delete actions.
     */
    public interface OnItemClickListener {
          void OnItemClick(int position, MusicData mls);
          void OnItemAddPlayList(int position, MusicData mls);
          void OnItemAdd(int position, MusicData mls);
          void OnItemDelete(int position, MusicData mls);
     }
    private boolean isDeleteViewGone;
    public void setIsDeleteViewGone(boolean isDeleteViewGone) {
        this.isDeleteViewGone = isDeleteViewGone;
    }

    private AlertDialog dialog;
    private String removeTag;

    public void setRemoveTag(String removeTag) {
        this.removeTag = removeTag;
    }
}
