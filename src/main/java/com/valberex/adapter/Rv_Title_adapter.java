/*
 * Shows a fixed array of titles as rows in a RecyclerView, each inflated from the layout resource
 * passed to the constructor. The one row whose index equals thisPosition is highlighted. Callers
 * change the array or thisPosition through the setters, and the adapter reads them only while
 * binding, so rows change only once they are bound again. Row clicks go to the optional
 * OnItemClickListener with the row's view and index.
 */
package com.valberex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valberex.R;

public class Rv_Title_adapter extends RecyclerView.Adapter<Rv_Title_adapter.VideoHolder> {
	private Context mContext;
	/**
	 * -1 matches no index, so no row is highlighted until a caller sets one.
	 */
	private int     thisPosition = -1;
	
	public String[] getArray() {
		return mArray;
	}
	
	public void setArray(String[] array) {
		mArray = array;
	}
	
	private String[] mArray;
	
	public int getThisPosition() {
		return thisPosition;
	}
	
	public void setThisPosition(int thisPosition) {
		this.thisPosition = thisPosition;
	}
	
	/**
	 * views is the layout resource id inflated for every row. ls is stored as given, not copied.
	 */
	public Rv_Title_adapter(String[] ls, Context context, int views) {
		mArray = ls;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.views = views;
	}
	
	public interface OnItemClickListener {
		void OnItemClick(View view, int position);
	}
	
	private OnItemClickListener mlListener;
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mlListener = listener;
	}
	
	private LayoutInflater mInflater;
	private int views;
	
	@NonNull
	@Override
	public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = mInflater.inflate(views, parent, false);
		return new VideoHolder(view);
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	public void onBindViewHolder(@NonNull final VideoHolder holder, final int position) {
		holder.mButton.setText(mArray[position]);
		if (mlListener != null) {
			// The click handler is attached only if a listener exists at bind time, so rows bound
			// before setOnItemClickListener stay without one until they are bound again.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mlListener.OnItemClick(holder.itemView, position);
				}
			});
		}
		// The selected row gets the border background and orange text. Other rows have their
		// background cleared on API 16 and above and get dark text, which resets recycled rows.
		if (position == getThisPosition()) {
			holder.mButton.setBackgroundResource(R.drawable.cartoon_leibiecheck_border);
			holder.mButton.setTextColor(0xFFFF8B03);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				holder.mButton.setBackground(null);
			}
			holder.mButton.setTextColor(0xFF1D1D1E);
		}
	}
	
	@Override
	public int getItemCount() {
		return mArray.length;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Using the position as the view type gives every row its own type, so a holder is
		// recycled only for the same position.
		return position;
	}
	
	class VideoHolder extends RecyclerView.ViewHolder {
		
		TextView mButton;
		
		public VideoHolder(View view) {
			super(view);
			mButton = view.findViewById(R.id.mbutton);
		}
	}
}
