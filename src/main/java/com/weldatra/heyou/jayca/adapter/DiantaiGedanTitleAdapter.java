/*
 * Shows a row of MusicData titles in which one row, chosen by Currentselection, is drawn with a
 * different view from the others. Each row holds two text views with the same text. The selected
 * row shows the first view and hides the second, and every other row does the reverse. The list is
 * held by reference, and a caller changes Currentselection and rebinds to move the highlight.
 */
package com.weldatra.heyou.jayca.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.data.MusicData;

import java.util.ArrayList;

public class DiantaiGedanTitleAdapter extends RecyclerView.Adapter<DiantaiGedanTitleAdapter.VideoHolder> {

    private LayoutInflater mInflater;
    private ArrayList<MusicData> mlList=new ArrayList<>();
    private Context mContext;
    /**
     * Index of the highlighted row; it starts at 0, so the first row is highlighted until a caller
     * changes it.
     */
    public int Currentselection;
    private OnItemClickListener mlListener;
    private int views;
    public ArrayList<MusicData> GetList(){
        return mlList;
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        mlListener = listener;
    }

    public interface OnItemClickListener{
        void OnItemClick(View view, int position);
    }

    public DiantaiGedanTitleAdapter(ArrayList<MusicData> list, Context context, int views) {
        mContext=context;
        mInflater = LayoutInflater.from(context);
        this.views=views;
        // The caller's list is kept, not copied, so later changes to it show up after a refresh.
        mlList=list;
        Currentselection=0;
    }

    @Override
    public DiantaiGedanTitleAdapter.VideoHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(views, viewGroup,false);
        DiantaiGedanTitleAdapter.VideoHolder holder = new DiantaiGedanTitleAdapter.VideoHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final VideoHolder holder, final int position) {
        MusicData data = mlList.get(position);
        if (data==null){
            holder.textView.setText("\n  • ");
            holder.textView2.setText("\n  • ");
            return;
        }
        if (!TextUtils.isEmpty(data.title)) {
            // Both views get the same text, the title followed by a new line and a bullet, so
            // switching visibility changes only the look, not the wording.
            holder.textView.setText(data.title+ "\n  • " );
            holder.textView2.setText(data.title+ "\n  • ");
        }else {
            holder.textView.setText("\n  • ");
            holder.textView2.setText("\n  • ");
        }
        if (Currentselection==position){
            holder.textView.setVisibility(View.VISIBLE);
            holder.textView2.setVisibility(View.GONE);
        }else {
            holder.textView.setVisibility(View.GONE);
            holder.textView2.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the bind-time position; this adapter never changes Currentselection
                // itself, so the listener has to update it and refresh.
                mlListener.OnItemClick(v,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return  mlList.size();
    }

    class VideoHolder extends RecyclerView.ViewHolder{
        TextView textView;
        TextView textView2;

        public VideoHolder(View itemView){
            super(itemView);
            textView = itemView.findViewById(R.id.TextView1);
            textView2 = itemView.findViewById(R.id.TextView2);
        }

    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
