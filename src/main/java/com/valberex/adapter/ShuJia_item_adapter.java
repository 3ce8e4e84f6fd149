/*
 * Lists saved entries, each a CartoonShuJia wrapping a CartoonData, in a RecyclerView, with every
 * row using the cartoon_lishi_item layout. Binding shows the wrapped item's image and title when
 * they are present and always hides the description line. Each row reports two actions to the
 * OnItemClickListener: a click on the row and a click on its delete icon. Both pass the row's
 * image view and index.
 */
package com.valberex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valberex.R;
import com.valberex.data.CartoonShuJia;
import com.privelin.Mytool;

import java.util.ArrayList;

public class ShuJia_item_adapter extends RecyclerView.Adapter<ShuJia_item_adapter.VideoHolder> {
	private Context mContext;
	
	
	private ArrayList<CartoonShuJia> mlList;
	
	public ArrayList<CartoonShuJia> GetList() {
		return mlList;
	}
	
	public interface OnItemClickListener {
		void OnItemClick(View view, int position);
		void OnItemDelete(View view,int position);
	}
	
	private OnItemClickListener mlListener;
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mlListener = listener;
	}
	
	
	/**
	 * Entries are added to a new list, so the caller's later changes do not reach the adapter.
	 */
	public ShuJia_item_adapter(ArrayList<CartoonShuJia> ls, Context context) {
		if (mlList == null) mlList = new ArrayList<>();
		mlList.clear();
		mlList.addAll(ls);
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	private LayoutInflater mInflater;
	
	@NonNull
	@Override
	public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.cartoon_lishi_item, parent, false);
		return new VideoHolder(view);
	}
	
	
	@Override
	public void onBindViewHolder(@NonNull final VideoHolder holder, final int position) {
		CartoonShuJia cartoonData = mlList.get(position);
		// A null entry returns before any view or click handler is set.
		if (cartoonData == null) {
			return;
		}
		// The image loads through Mytool.With only when both the wrapped data and its img are
		// non-null. The title follows the same rule, and otherwise the row keeps what its holder
		// already showed.
		if (cartoonData.getCartoonData() != null && cartoonData.getCartoonData().img != null) {
			Mytool.With(mContext, cartoonData.getCartoonData().img, holder.imageView);
		}
		if (cartoonData.getCartoonData() != null && cartoonData.getCartoonData().title != null) {
			holder.title.setText(cartoonData.getCartoonData().title);
		}
		// The description line is always removed from the layout in this list.
		holder.shuoming.setVisibility(View.GONE);
		// Both handlers call mlListener without a check, so a listener has to be set before any
		// click.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mlListener.OnItemClick(holder.imageView, position);
			}
		});
		// The delete handler reports the position from this bind. After an entry is removed,
		// remaining rows report their old indices until they are bound again.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mlListener.OnItemDelete(holder.imageView,position);
			}
		});
	}
	
	@Override
	public int getItemCount() {
		return mlList.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		// A per-position view type gives each row its own type, so a holder is recycled only for
		// the same position.
		return position;
	}
	
	class VideoHolder extends RecyclerView.ViewHolder {
		private ImageView imageView;
		private ImageView delete;
		private TextView  title, shuoming;
		
		public VideoHolder(View view) {
			super(view);
			title = view.findViewById(R.id.title);
			shuoming = view.findViewById(R.id.shuoming);
			imageView = view.findViewById(R.id.ImageView);
			delete = view.findViewById(R.id.delete);
		}
	}
}
