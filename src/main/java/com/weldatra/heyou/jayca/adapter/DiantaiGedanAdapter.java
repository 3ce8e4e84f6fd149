/*
 * Flattens the sub-lists of several MusicData groups into one list and shows each item as a row
 * with an image and a title. Every row uses a layout resource chosen by the caller. addDatas fills
 * the list and GetList exposes it, and taps go to the OnItemClickListener with the row's position.
 */
package com.weldatra.heyou.jayca.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.data.MusicData;
import com.privelin.Mytool;

import java.util.ArrayList;

public class DiantaiGedanAdapter extends RecyclerView.Adapter<DiantaiGedanAdapter.VideoHolder> {

    private LayoutInflater mInflater;
    private ArrayList<MusicData> mlList=new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mlListener;
    /**
     * Layout resource id inflated for every row; it must contain the ImageView and TextView ids
     * the holder looks up.
     */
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

    public DiantaiGedanAdapter(Context context,int views) {
        mContext=context;
        mInflater = LayoutInflater.from(context);
        this.views=views;
    }

    /**
     * Replaces the contents with every item of each group's lists, in group order: groups holding
     * 2 and 3 items give 5 rows. It does not notify, so the caller refreshes the view afterwards.
     */
    public void addDatas(ArrayList<MusicData> list){
        mlList.clear();
        for (MusicData md:list) {
            mlList.addAll(md.lists);
        }
    }

    @Override
    public DiantaiGedanAdapter.VideoHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(views, viewGroup,false);
        DiantaiGedanAdapter.VideoHolder holder = new DiantaiGedanAdapter.VideoHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final VideoHolder holder, final int position) {
        MusicData data = mlList.get(position);
        // A null item still blanks the image and title, so the row shows nothing left from an
        // earlier bind.
        if (data==null){
            Mytool.With(mContext,"",holder.imageView);
            holder.textView.setText("");
            return;
        }
        // A missing image or title passes an empty string rather than leaving the previous value
        // in place.
        if (!TextUtils.isEmpty(data.getImg())) {
            Mytool.With(mContext, data.getImg(), holder.imageView);
        }else {
            Mytool.With(mContext, "", holder.imageView);
        }

        if (!TextUtils.isEmpty(data.title)) {
            holder.textView.setText(data.title);
        }else {
            holder.textView.setText("");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position from bind time; the listener must be set before any row is
                // tapped.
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
        ImageView imageView;

        public VideoHolder(View itemView){
            super(itemView);
            imageView = itemView.findViewById(R.id.ImageView);
            textView = itemView.findViewById(R.id.TextView);
        }

    }

    /**
     * Each position gets its own view type, so holders are not shared between rows.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
