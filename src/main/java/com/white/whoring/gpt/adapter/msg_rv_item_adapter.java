/*
 * Shows a chat transcript in a RecyclerView, binding each MsgData either as a user message or as a
 * reply. onMessage appends arriving text to the last reply, or adds a new reply after a user
 * message. A global layout listener watches the last item's height and scrolls to the bottom
 * whenever it changes. During that scroll, the isNotifyItemChanged flag lets onMessage skip
 * notifying. Long presses go to the registered OnItemClickListener.
 */
package com.white.whoring.gpt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.privelin.Mytool;
import com.white.whoring.gpt.R;
import com.white.whoring.gpt.data.MsgData;

import java.util.ArrayList;

public class msg_rv_item_adapter extends RecyclerView.Adapter<msg_rv_item_adapter.VideoHolder> {
    private ArrayList<MsgData> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    private int dip15;
    public ArrayList<MsgData> getList() {
        return mList;
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        mlListener = listener;
    }

    private OnItemClickListener mlListener;

    public msg_rv_item_adapter(Context ctx, RecyclerView recyclerView, ArrayList<MsgData> list) {
        if (mList != null) {
            mList.clear();
        } else {
            mList = new ArrayList<MsgData>();
        }
        // The adapter fills its own list from the given one, and getList returns this internal
        // list.
        mList.addAll(list);
        mContext = ctx;
        mInflater = LayoutInflater.from(mContext);
        // Pixel padding from Mytool.di2px(ctx, 15), used on all sides of replies but only on the
        // left and right of user messages.
        dip15=Mytool.di2px(ctx,15);
        this.recyclerView=recyclerView;
        // A one-element array lets the anonymous listener update the last seen height; 0 means not
        // yet measured.
        final int[] recyclerViewLastHeight = {0};
        // When the last item's height changes, keep the list scrolled to the bottom
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // Throws, and is ignored below, when the last item has no bound holder, for
                    // example when it is off screen or the list is empty.
                    int height=((VideoHolder)recyclerView.findViewHolderForAdapterPosition(mList.size()-1)).itemView.getHeight();
                    if (recyclerViewLastHeight[0] ==0)
                        recyclerViewLastHeight[0]=height;
                    // Example: the last reply measures 120 px, then 180 px after text is appended;
                    // the heights differ, so the list scrolls by 50000 px to reach the bottom.
                    if(recyclerViewLastHeight[0] !=height) {
                        // True only while scrollBy runs, so an onMessage call made during the
                        // scroll updates the text without calling notifyDataSetChanged.
                        isNotifyItemChanged=true;
                        recyclerView.scrollBy(0, 50000);
                    isNotifyItemChanged=false;
                    }

recyclerViewLastHeight[0] =height;
                } catch (Exception e) {

                }
            }
        });

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setChangeDuration(0);

    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.gpt_msg_rv_item, parent, false);

        VideoHolder holder = new VideoHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, final int position) {
        // User messages show layout2 with no background; replies show layout1 with the bubble
        // background. Both branches set visibility, background and padding, so a rebound holder
        // keeps nothing from before.
        final MsgData data = mList.get(position);
       if (data.isMe()){
           holder.layout1.setVisibility(View.GONE);
           holder.layout2.setVisibility(View.VISIBLE);
           holder.textView2.setText(data.getMsg());
           holder.itemView.setBackground(null);
           holder.itemView.setPadding(dip15,0,dip15,0);
       }else{
           holder.layout1.setVisibility(View.VISIBLE);
           holder.layout2.setVisibility(View.GONE);
           holder.textView1.setText(data.getMsg());
           holder.itemView.setBackgroundResource(R.drawable.gpt_msg_item_bg);
           holder.itemView.setPadding(dip15,dip15,dip15,dip15);

       }

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mlListener.OnItemLongClick(position,data);
                // Requires setOnItemClickListener to have been called first; returning false
                // leaves the long press unconsumed.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
    private boolean isNotifyItemChanged;
    private RecyclerView recyclerView;
    // Appends streamed text to the last reply, or starts a new reply after a user message
    public synchronized void onMessage(String message) {
        // The list must not be empty. If the last item is a reply, its text is extended, so "Hel"
        // plus "lo" becomes "Hello"; a null stored text is replaced by message.
        if (!mList.get(mList.size()-1).isMe()){
            String msg=mList.get(mList.size()-1).getMsg();
            if (msg!=null) {
                message = msg + message;
            }
            mList.get(mList.size()-1).setMsg(message);
   if (isNotifyItemChanged)
       return;
            notifyDataSetChanged();
        }else{

            MsgData data=new MsgData();
            data.setMe(false);
            data.setMsg(message);
            mList.add(data);
            notifyDataSetChanged();
            recyclerView.scrollToPosition(mList.size()-1);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a holder is only rebound to the position it was
        // created for.
        return position;
    }

    class VideoHolder extends RecyclerView.ViewHolder {
        ViewGroup layout1, layout2;
        TextView textView1, textView2;

        public VideoHolder(View itemView) {
            super(itemView);
            layout1 = itemView.findViewById(R.id.Layout1);
            layout2 = itemView.findViewById(R.id.Layout2);
            textView1 = itemView.findViewById(R.id.TextView1);
            textView2 = itemView.findViewById(R.id.TextView2);
        }
    }

    public interface OnItemClickListener {
        void OnItemLongClick(int position, MsgData data);
    }
}
