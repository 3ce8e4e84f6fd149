/*
 * Shows search results as a list of songs, each displayed as "title - singer", and always adds one
 * footer row after the last song. Each time the footer is bound, it is reset to its loading state
 * and handed to the listener's OnFooter so the caller can load more results and show the end or
 * error text. The error text works as a retry button. Each song row marks the song at thisPosition
 * in a highlight colour and shows a downloaded icon when the song's file exists. The overflow
 * button opens a bottom dialog whose add and download actions open SongBatchOperationActivity with
 * that single song, passed through the static SongBatchOperationActivityList.list.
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

/**
 *  单曲
 * */


public class Search_DanList_Footer_Adapter extends RecyclerView.Adapter<Search_DanList_Footer_Adapter.VideoHolder> {

    /**
     * View type codes returned by getItemViewType; TYPE_FOOTER is used only for the last adapter
     * position.
     */
    public static final int TYPE_BODY = 1;
    public static final int TYPE_FOOTER = 2;

    /**
     * Holds whichever footer view was inflated most recently; every footer creation overwrites it.
     */
    private View mFooterView;
    /**
     * The adapter's own list, which the constructor fills by copying the caller's elements;
     * GetList returns this live list, so callers that edit it must notify the adapter afterwards.
     */
    private ArrayList<MusicData> mlList;
    private Context mContext;
    private OnItemClickListener mlListener;
    private LayoutInflater mInflater;

    /**
     * Adapter position drawn in the highlight colour; -1 matches no row because positions start at
     * 0.
     */
    private int thisPosition = -1;

    public int getThisPosition() {
        return thisPosition;
    }

    public void setThisPosition(int thisPosition) {
        this.thisPosition = thisPosition;
    }

    /**
     * The null check always passes here because the field starts as null, so a new list is created
     * and the caller's list is copied into it; a null list argument throws at addAll.
     */
    public Search_DanList_Footer_Adapter( ArrayList<MusicData> list, Context context) {
        if (mlList == null ){
            mlList = new ArrayList<>();
        }
        mlList.clear();
        mlList.addAll(list);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemViewType(int position) {
        // getItemCount is the song count plus one, so the last position is the footer. With 3
        // songs the count is 4 and position 3 is the footer; with no songs, position 0 is the
        // footer.
        if (position+1 == getItemCount()){
            return TYPE_FOOTER;
        }
        return TYPE_BODY;
    }

    public ArrayList<MusicData> GetList(){
        return mlList;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mlListener = listener;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer uses the add_jiazaizhong layout and is wrapped in VideoHolder2, which also
        // holds its end and error text views.
        if (viewType == TYPE_FOOTER ){
            mFooterView = LayoutInflater.from(mContext).inflate(R.layout.add_jiazaizhong, parent, false);
            return new VideoHolder2(mFooterView);
        }
        View view = mInflater.inflate(R.layout.song_item, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
            // A listener must be set before the first bind, because every footer bind calls
            // OnFooter. Visibility is reset first so a recycled footer never keeps an earlier end
            // or error state.
            if (getItemViewType(position) == TYPE_FOOTER ){
                final VideoHolder2 videoHolder2 = (VideoHolder2) holder;
                videoHolder2.itemView.setVisibility(View.VISIBLE);
                videoHolder2.endTextView.setVisibility(View.GONE);
                videoHolder2.errorTextView.setVisibility(View.GONE);
                // Tapping the error text puts the footer back into its loading state and calls
                // OnFooter again, so the caller can retry the failed load.
                videoHolder2.errorTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoHolder2.itemView.setVisibility(View.VISIBLE);
                        videoHolder2.endTextView.setVisibility(View.GONE);
                        videoHolder2.errorTextView.setVisibility(View.GONE);
                        mlListener.OnFooter(videoHolder2.itemView, videoHolder2.endTextView, videoHolder2.errorTextView);
                    }
                });
                mlListener.OnFooter(videoHolder2.itemView, videoHolder2.endTextView, videoHolder2.errorTextView);
            }else {

                holder.title.setText(mlList.get(position).title + " - " + mlList.get(position).singer);
                // Both branches set a colour, so a recycled row never keeps the highlight from a
                // song it showed before. The highlight moves only when setThisPosition is called
                // and the row is bound again.
                if (position == getThisPosition()){
                    holder.title.setTextColor( 0xff3CE68E );
                }else {
                    holder.title.setTextColor( 0xff000000 );
                }

                // Checks the file system on every bind; the downloaded icon appears only when the
                // song's file path exists.
                if (new File( mlList.get(position).getFilePath() ).exists()){
                    holder.yixiazai.setVisibility( View.VISIBLE );
                }else {
                    holder.yixiazai.setVisibility( View.GONE );
                }
                // These handlers capture the position at bind time, so they report the right index
                // only while the list stays unchanged after that bind.
                holder.itemView.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mlListener.OnItemClick( holder.itemView, position);
                    }
                } );
                holder.addplay.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mlListener.OnItemAddPlayList( v, position );
                    }
                } );
                holder.gd.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopView( position );
                    }
                } );
            }
    }



    /**
     * show() is called before the window is adjusted, then the window is stretched to full width,
     * anchored to the bottom with no padding or background, and its content is replaced by the
     * inflated view.
     */
    private void PopView(  final int position ){
        final View view = LayoutInflater.from( mContext ).inflate( R.layout.song_item_adapter_popview, null );
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCancelable(true);
        dialog.show();
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().setGravity( Gravity.BOTTOM );
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(null);
        dialog.getWindow().setContentView(view);

        TextView textView = view.findViewById( R.id.TextView );
        textView.setText( mlList.get( position ).title + " - " + mlList.get( position ).singer );
        // This dismiss handler has no effect in use, because the delete button is hidden at the
        // end of this method; only add and download can be tapped.
        view.findViewById( R.id.delete ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        } );
        // The static list must be set before startActivity so that SongBatchOperationActivity
        // finds exactly this one song; the "type" extra selects the add action.
        view.findViewById( R.id.add ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ArrayList<MusicData> arrayList = new ArrayList<>();
                arrayList.add( mlList.get( position ) );
                SongBatchOperationActivityList.list = arrayList;
                Intent intent = new Intent( mContext, SongBatchOperationActivity.class );
                intent.putExtra( "type", "add" );
                mContext.startActivity( intent );
            }
        } );
        // Same hand-off as the add action, but with "type" set to "download".
        view.findViewById( R.id.download ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ArrayList<MusicData> arrayList = new ArrayList<>();
                arrayList.add( mlList.get( position ) );
                SongBatchOperationActivityList.list = arrayList;
                Intent intent = new Intent( mContext, SongBatchOperationActivity.class );
                intent.putExtra( "type", "download" );
                mContext.startActivity( intent );
            }
        } );
        view.findViewById( R.id.delete ).setVisibility( View.GONE );
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so the count is never below 1.
        return mlList.size()+1;
    }

    /**
     * Extends VideoHolder so onCreateViewHolder can return either row type through the same holder
     * type; onBindViewHolder casts to this class only for the footer.
     */
    class VideoHolder2 extends VideoHolder{
        private TextView endTextView,errorTextView;
        public VideoHolder2(View itemView) {
            super(itemView);
         endTextView = itemView.findViewById(R.id.endTextView);
         errorTextView = itemView.findViewById(R.id.errorTextView);
        }
    }

    class VideoHolder extends RecyclerView.ViewHolder {
                TextView title;
                ImageView addplay,gd,yixiazai;

        public VideoHolder( View view) {
            super(view);
              title = view.findViewById(R.id.TextView);
              addplay = view.findViewById( R.id.addplay );
              gd = view.findViewById( R.id.gd );
              yixiazai = view.findViewById( R.id.yixiazai );
        }
    }

    /**
     * Callbacks the caller must provide. Every footer bind and every retry calls OnFooter; row
     * taps and the add-to-play-list button report the bound adapter position.
     */
    public interface OnItemClickListener{
         void OnItemClick(View view, int position);
         void OnItemAddPlayList(View view,  int position);
         void OnFooter(View view, TextView endTextView, TextView errorTextView);
    }
}
