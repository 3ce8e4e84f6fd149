/*
 * Lists search results, each a CartoonData, in a RecyclerView with one extra footer row after the
 * last result. getItemCount adds one and getItemViewType treats the last position as the footer.
 * Body rows show a cover sized from the screen width, the title, an optional description, and a
 * line built from leixing and zuozhe. Binding the footer calls OnFooter, and clicking a body row
 * calls OnItemClick with the cover view and position.
 */
package com.valberex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valberex.R;
import com.valberex.data.CartoonData;
import com.bumptech.glide.Glide;
import com.privelin.Mytool;

import java.util.ArrayList;

public class Search_item_adapter extends RecyclerView.Adapter<Search_item_adapter.VideoHolder> {
	private Context    mContext;
	public static final int    TYPE_BODY   = 1,  TYPE_FOOTER = 2;
	public              boolean isNumShow;
	
	
	@Override
	public int getItemViewType(int position) {
		// The last position is the footer; with no results, position 0 is the footer.
		if (position + 1 == getItemCount()) {
			return TYPE_FOOTER;
		} else {
			return TYPE_BODY;
		}
	}
	
	private ArrayList<CartoonData> mlList;
	
	public ArrayList<CartoonData> GetList() {
		return mlList;
	}
	
	public interface OnItemClickListener {
		void OnItemClick(View view, int position);
		
		void OnFooter(View view);
	}
	
	private OnItemClickListener mlListener;
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mlListener = listener;
	}
	
	private View mFooterView;
	
	
	/**
	 * Results are added to a new list, so the caller's later changes do not reach the adapter.
	 * dip1 from Mytool.di2px(context, 1) is the unit for the cover's corner radius.
	 */
	public Search_item_adapter(ArrayList<CartoonData> ls, Context context) {
		if (mlList == null) mlList = new ArrayList<>();
		mlList.clear();
		mlList.addAll(ls);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		dip1 = Mytool.di2px(context, 1);
	}
	
	private LayoutInflater mInflater;
	private int dip1;
	
	@NonNull
	@Override
	public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		if (viewType == TYPE_FOOTER) {
			// The footer inflates cartoon_jiazaizhong, whose tishi text view the footer holder
			// keeps.
			mFooterView = LayoutInflater.from(mContext).inflate(R.layout.cartoon_jiazaizhong, parent, false);
			return new VideoHolder2(mFooterView);
		} else {
			View view = mInflater.inflate(R.layout.cartoon_search_item, parent, false);
			// The cover is 2.5 by 3 cells, each a tenth of the screen width. For example, 1080 px
			// gives a cell of 108, so the cover is 270 wide and 324 high. The cast requires the
			// image's parent to be a LinearLayout.
			int cellWidth = mContext.getResources().getDisplayMetrics().widthPixels / 10;
			View view1 = view.findViewById(R.id.ImageView);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view1.getLayoutParams();
			layoutParams.height = cellWidth * 3;
			layoutParams.width = (int) (cellWidth * 2.5);
			view1.setLayoutParams(layoutParams);
			return new VideoHolder(view);
		}
	}
	
	
	@Override
	public void onBindViewHolder(@NonNull final VideoHolder holder, final int position) {
		if (getItemViewType(position) == TYPE_FOOTER) {
			VideoHolder2 holder2 = (VideoHolder2) holder;
			if (mlListener != null) mlListener.OnFooter(holder2.itemView);
		} else {
			final CartoonData cartoonData = mlList.get(position);
			// A null entry returns before any view is touched, so the row keeps whatever the
			// recycled holder last showed.
			if (cartoonData == null) {
				return;
			}
			// The cover loads through Mytool.Withyuanjiao2 with radius dip1 * 5. Without an image,
			// the view is cleared so a recycled cover does not linger.
			if (cartoonData.img != null) {
				Mytool.Withyuanjiao2(mContext, cartoonData.img, holder.imageView, dip1 * 5);
			} else {
				Glide.with(mContext).clear(holder.imageView);
				holder.imageView.setImageDrawable(null);
			}
			if (cartoonData.title != null) {
				holder.title.setText(cartoonData.title);
			} else {
				holder.title.setText("");
			}
			// The description line is shown only for a non-null, non-empty shuoming, and is
			// removed from the layout otherwise.
			if (cartoonData.shuoming!=null&&cartoonData.shuoming.length()>0) {
				holder.shuoming.setVisibility(View.VISIBLE);
				holder.shuoming.setText(cartoonData.shuoming);
			} else {
				holder.shuoming.setVisibility(View.GONE);
			}
			// If both fields are set, for example leixing "A" and zuozhe "B", the line reads
			// "A（B）" with full-width parentheses. If only one is set, it is shown alone, and with
			// neither the line is hidden.
			holder.zuozhe.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(cartoonData.leixing) && !TextUtils.isEmpty(cartoonData.zuozhe)) {
				holder.zuozhe.setText(cartoonData.leixing + "（" + cartoonData.zuozhe + "）");
			} else if (!TextUtils.isEmpty(cartoonData.leixing)) {
				holder.zuozhe.setText(cartoonData.leixing);
			}else if (!TextUtils.isEmpty(cartoonData.zuozhe)) {
				holder.zuozhe.setText(cartoonData.zuozhe);
			} else {
				holder.zuozhe.setVisibility(View.GONE);
			}
			// mlListener is called without a check, so a listener has to be set before a body row
			// can be clicked.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mlListener.OnItemClick(holder.imageView, position);
				}
			});
		}
	}
	
	
	@Override
	public int getItemCount() {
		// The extra one is the footer row.
		return mlList.size() + 1;
	}
	
	class VideoHolder extends RecyclerView.ViewHolder {
		
		private ImageView imageView;
		private TextView  title, zuozhe,shuoming;
		
		
		public VideoHolder(View view) {
			super(view);
			imageView = view.findViewById(R.id.ImageView);
			title = view.findViewById(R.id.title);
			zuozhe = view.findViewById(R.id.zuozhe);
			shuoming = view.findViewById(R.id.shuoming);
		}
	}
	
	/**
	 * The footer holder extends VideoHolder so it fits the adapter's single holder type;
	 * onBindViewHolder casts back to it for the last position.
	 */
	class VideoHolder2 extends VideoHolder {
		
		private TextView footView;
		
		
		public VideoHolder2(View view) {
			super(view);
			footView = view.findViewById(R.id.tishi);
		}
		
	}
}
