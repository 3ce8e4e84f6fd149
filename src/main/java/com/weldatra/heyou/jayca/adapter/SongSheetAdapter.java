/*
 * Shows song sheets as cards with a cover image, a title and a formatted play count, followed by
 * one footer row. The caller passes in the card layout resource and the RecyclerView, because each
 * card's height is computed from the RecyclerView's current width when its holder is created. The
 * footer works the same way as in the other list adapters: each bind resets it to loading and
 * calls the listener's OnFooter, and tapping the error text calls it again. Taps on a card and on
 * its play button are sent to the listener with the card's adapter position.
 */
package com.weldatra.heyou.jayca.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.data.MusicData;
import com.privelin.Mytool;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SongSheetAdapter extends RecyclerView.Adapter<SongSheetAdapter.VideoHolder> {

    public static final int TYPE_BODY = 1;
    public static final int TYPE_FOOTER = 2;

    private View mFooterView;
    private ArrayList<MusicData> mlList;
    private Context mContext;
    private OnItemClickListener mlListener;
    private LayoutInflater mInflater;

    /**
     * Scratch field that each body bind overwrites; it only ever holds the item bound last.
     */
    private MusicData mDataBase;
    /**
     * Layout resource for the body cards. It must contain a view with id CardView whose layout
     * params are LinearLayout params, or the cast in onCreateViewHolder fails.
     */
    private int views;
    private RecyclerView recyclerView;

    @Override
    public int getItemViewType(int position) {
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

    /**
     * Copies the caller's list into a new internal list. It also keeps the RecyclerView so
     * onCreateViewHolder can read its width.
     */
    public SongSheetAdapter(RecyclerView recyclerView, ArrayList<MusicData> list, Context context, int v) {
        if (mlList == null ){
            mlList = new ArrayList<>();
        }
        mlList.clear();
        mlList.addAll(list);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        views = v;
        this.recyclerView = recyclerView;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The last position gets the add_jiazaizhong footer layout, wrapped in VideoHolder2.
        if (viewType == TYPE_FOOTER ){
            mFooterView = LayoutInflater.from(mContext).inflate(R.layout.add_jiazaizhong, parent, false);
            return new VideoHolder2(mFooterView);
        }
        View view = mInflater.inflate( views, parent, false);
        CardView cardView = view.findViewById( R.id.CardView );
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) cardView.getLayoutParams();
        // Card height is a third of the RecyclerView width minus what Mytool.di2px returns for 14.
        // With a width of 1080, the third is 360 before that value is subtracted. The height is
        // fixed when the holder is created, so holders created earlier are not resized if the
        // width changes later.
        linearLayoutParams.height = recyclerView.getWidth()/3-Mytool.di2px( mContext, 14 );
        cardView.setLayoutParams( linearLayoutParams );
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(final VideoHolder holder, final int position) {
            // The listener must be set before the footer binds. The footer is reset to loading,
            // then OnFooter lets the caller fetch more and show the end or error text.
            if (getItemViewType(position) == TYPE_FOOTER ){
                final VideoHolder2 videoHolder2 = (VideoHolder2) holder;
                videoHolder2.itemView.setVisibility(View.VISIBLE);
                videoHolder2.endTextView.setVisibility(View.GONE);
                videoHolder2.errorTextView.setVisibility(View.GONE);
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

                mDataBase = mlList.get( position );
                   // The title and cover are set only when they are non-null.
                   if ( mDataBase.title != null){
                       holder.title.setText( mDataBase.title );
                   }
                   if ( mDataBase.getImg() != null ){
                       Mytool.With( mContext,mDataBase.getImg(),holder.imageView );
                   }
                   // A playNum up to 10000 is shown as is. Above that it is shown in units of 万
                   // with one decimal: 25000 gives "2.5万" and 123456 gives "12.3万". A value that
                   // does not parse as an int, including null, clears the text.
                   try {
                       int temp =  Integer.parseInt( mDataBase.playNum );
                       if ( temp<= 10000 ){
                           holder.num.setText( mDataBase.playNum );
                       }else {
                           DecimalFormat df = new DecimalFormat("0.0");
                           holder.num.setText( df.format(temp/10000f)+"万" );
                       }
                   }catch (Exception e){
                       holder.num.setText( "" );
                   }

                // Both handlers capture the position at bind time. A tap on the card itself and a
                // tap on the play button go to separate callbacks.
                holder.itemView.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mlListener.OnItemClick( holder.itemView, position );
                    }
                } );

                holder.play.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mlListener.OnItemPlayClick( holder.itemView, position );
                    }
                } );
            }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer row.
        return mlList.size()+1;
    }

    class VideoHolder2 extends VideoHolder{
        private TextView endTextView,errorTextView;
        public VideoHolder2(View itemView) {
            super(itemView);
         endTextView = itemView.findViewById(R.id.endTextView);
         errorTextView = itemView.findViewById(R.id.errorTextView);
        }
    }

    /**
     * Looks up the ids that every body layout passed in as views must provide: ImageView,
     * TextView2, TextView1 and ImageView2.
     */
    class VideoHolder extends RecyclerView.ViewHolder {
          ImageView imageView,play;
          TextView title,num;
        public VideoHolder( View view) {
            super(view);
            imageView = view.findViewById(R.id.ImageView);
            title = view.findViewById(R.id.TextView2);
            num = view.findViewById( R.id.TextView1 );
            play = view.findViewById( R.id.ImageView2 );
        }
    }

    /**
     * Callbacks the caller must provide. OnFooter is called on every footer bind and on every
     * retry tap.
     */
    public interface OnItemClickListener{
        void OnItemClick( View view, int position);
        void OnItemPlayClick( View view, int position);
        void OnFooter( View view, TextView endTextView, TextView errorTextView );
    }
}
