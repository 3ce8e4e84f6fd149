/*
 * Shows a list of image URLs in a RecyclerView, one image per row, followed by one extra footer
 * row. getItemCount reports the list size plus one, and getItemViewType marks the last position as
 * the footer, so onCreateViewHolder and onBindViewHolder both branch on that type. Body rows load
 * their URL with Glide and show the row number as a placeholder. A failed load starts one more
 * load through loadImage2, whose own error image shows the number with a fixed suffix. Body-row
 * clicks and each footer bind are reported to the optional OnItemClickListener.
 */
package com.valberex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valberex.R;
import com.privelin.Mytool;

import java.util.ArrayList;

public class Read_adapter extends RecyclerView.Adapter<Read_adapter.VideoHolder> {
	private Context    mContext;
	/**
	 * Row view types; TYPE_FOOTER is given only to the last position.
	 */
	public static final int           TYPE_BODY   = 1,  TYPE_FOOTER = 2;
	
	
	@Override
	public int getItemViewType(int position) {
		// With three URLs the count is 4, so position 3 is the footer. An empty list gives a
		// single row, which is the footer at position 0.
		if (position + 1 == getItemCount()) {
			return TYPE_FOOTER;
		} else {
			return TYPE_BODY;
		}
	}
	
	/**
	 * The adapter's own copy of the URLs; body position i binds entry i.
	 */
	private ArrayList<String> mlList;
	
	/**
	 * Returns the adapter's own list, so changes made through it are what later binds read, though
	 * the adapter is not notified of them.
	 */
	public ArrayList<String> GetList() {
		return mlList;
	}
	
	/**
	 * OnFooter runs every time the footer row is bound, which is when it scrolls into view.
	 */
	public interface OnItemClickListener {
		void OnItemClick(View view, int position);
		
		void OnFooter(View view);
	}
	
	private OnItemClickListener mlListener;
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mlListener = listener;
	}
	
	/**
	 * The footer view most recently inflated by onCreateViewHolder.
	 */
	private View mFooterView;
	
	
	/**
	 * The URLs are added to a new list, so later changes to the caller's list do not reach the
	 * adapter. w and h from Mytool.getDisplay_wh and sp50 from Mytool.sp2px(context, 50) are read
	 * once and used by every drawable below.
	 */
	public Read_adapter(ArrayList<String> ls, Activity context) {
		if (mlList == null) mlList = new ArrayList<>();
		mlList.clear();
		mlList.addAll(ls);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		w = Mytool.getDisplay_wh(context)[0];
		h = Mytool.getDisplay_wh(context)[1];
		sp50 = Mytool.sp2px(context, 50);
	}
	
	private LayoutInflater mInflater;
	private int w, h, sp50;
	
	@NonNull
	@Override
	public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		if (viewType == TYPE_FOOTER) {
			// The footer inflates the cartoon_readgengduo layout, while body rows use
			// cartoon_adaptive_image.
			mFooterView = LayoutInflater.from(mContext).inflate(R.layout.cartoon_readgengduo, parent, false);
			return new VideoHolder2(mFooterView);
		} else {
			View view = mInflater.inflate(R.layout.cartoon_adaptive_image, parent, false);
			return new VideoHolder(view);
		}
	}
	
	
	@Override
	public void onBindViewHolder(@NonNull final VideoHolder holder, final int position) {
		if (getItemViewType(position) == TYPE_FOOTER) {
			VideoHolder2 holder2 = (VideoHolder2) holder;
			if (mlListener != null) mlListener.OnFooter(holder2.itemView);
		} else {
			// The listener keeps the position this bind received, so a click reports the index the
			// row had when it was bound.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mlListener != null) mlListener.OnItemClick(view, position);
				}
			});
			final String url = mlList.get(position);
			// An empty URL starts no load, so any earlier load is cleared and the image view emptied.
			if (TextUtils.isEmpty(url)) {
				Glide.with(mContext).clear(holder.imageView);
				holder.imageView.setImageDrawable(null);
				return;
			}
			// skipMemoryCache(true) together with DiskCacheStrategy.ALL keeps decoded images out
			// of Glide's memory cache but stores them on disk, so a reload reads from disk rather
			// than the network.
			Glide.with(mContext)
					.load(url)
					.skipMemoryCache(true)
					.placeholder(new Drawable() {
						@Override
						public void draw(@NonNull Canvas canvas) {
							// The placeholder fills a transparent rectangle w wide and h/3 high,
							// then writes the position number centred in it at sp50 text size.
							Paint p = new Paint();
							p.setStyle(Paint.Style.FILL);
							p.setColor(Color.TRANSPARENT);
							RectF rectF = new RectF(0, 0, w, h / 3);
							canvas.drawRect(rectF, p);
							p = new Paint();
							p.setStyle(Paint.Style.FILL);
							p.setTextSize(sp50);
							p.setTextAlign(Paint.Align.CENTER);//文字居中
							String text = "" + position;
							Paint.FontMetrics fontMetrics = p.getFontMetrics();
							
							// 因为drawText是从文本的左下角开始计算的float类型的baseline就是Y轴的
							float baseline = rectF.centerY() + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
							
							
							// For example, with centerY 300, top -50 and bottom 12, the baseline
							// is 300 + 31 - 12 = 319. The text box then spans 269 to 331, so its
							// middle sits on centerY.
							canvas.drawText(text, rectF.centerX(), baseline, p);
						}
						
						@Override
						public void setAlpha(int i) {
						
						}
						
						@Override
						public void setColorFilter(@Nullable ColorFilter colorFilter) {
						
						}
						
						@Override
						public int getOpacity() {
							// Reported as translucent because the drawable leaves most of its area
							// transparent.
							return PixelFormat.TRANSLUCENT;
						}
					})
					.error(new Drawable() {
						// The error drawable draws nothing itself. Drawing it calls loadImage2
						// with the same holder, position and URL, which starts a second load into
						// the same image view.
						@Override
						public void draw(@NonNull Canvas canvas) {
							// 加载失败时再尝试加载一次
							loadImage2(holder, position, url);
						}
						
						@Override
						public void setAlpha(int i) {
						}
						
						@Override
						public void setColorFilter(@Nullable ColorFilter colorFilter) {
						}
						
						@Override
						public int getOpacity() {
							return PixelFormat.TRANSLUCENT;
						}
					})
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(holder.imageView);
		}
	}
	
	/**
	 * Repeats the first request with the same caching and placeholder. Its error drawable only
	 * draws text and starts no further load, so a URL gets at most two load attempts from one
	 * bind.
	 */
	private void loadImage2(@NonNull VideoHolder holder, final int position, String url) {
		Glide.with(mContext)
				.load(url)
				.skipMemoryCache(true)
				.placeholder(new Drawable() {
					@Override
					public void draw(@NonNull Canvas canvas) {
						Paint p = new Paint();
						p.setStyle(Paint.Style.FILL);
						p.setColor(Color.TRANSPARENT);
						RectF rectF = new RectF(0, 0, w, h / 3);
						canvas.drawRect(rectF, p);
						p = new Paint();
						p.setStyle(Paint.Style.FILL);
						p.setTextSize(sp50);
						p.setTextAlign(Paint.Align.CENTER);//文字居中
						String text = "" + position;
						Paint.FontMetrics fontMetrics = p.getFontMetrics();
						
						// 因为drawText是从文本的左下角开始计算的float类型的baseline就是Y轴的
						float baseline = rectF.centerY() + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
						
						
						canvas.drawText(text, rectF.centerX(), baseline, p);
					}
					
					@Override
					public void setAlpha(int i) {
					
					}
					
					@Override
					public void setColorFilter(@Nullable ColorFilter colorFilter) {
					
					}
					
					@Override
					public int getOpacity() {
						return PixelFormat.TRANSLUCENT;
					}
				})
				.error(new Drawable() {
					@Override
					public void draw(@NonNull Canvas canvas) {
						Paint p = new Paint();
						p.setStyle(Paint.Style.FILL);
						p.setColor(Color.TRANSPARENT);
						RectF rectF = new RectF(0, 0, w, h / 3);
						canvas.drawRect(rectF, p);
						p = new Paint();
						p.setStyle(Paint.Style.FILL);
						// The failure text is two thirds of sp50; for example, 150 px becomes 100
						// px, leaving room for the suffix.
						p.setTextSize((float)(sp50/1.5));
						p.setTextAlign(Paint.Align.CENTER);//文字居中
						// The failure text is the position followed by a fixed suffix.
						String text = position + " /(ㄒoㄒ)/~~";
						Paint.FontMetrics fontMetrics = p.getFontMetrics();
						
						// 因为drawText是从文本的左下角开始计算的float类型的baseline就是Y轴的
						float baseline = rectF.centerY() + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
						
						
						canvas.drawText(text, rectF.centerX(), baseline, p);
					}
					
					@Override
					public void setAlpha(int i) {
					
					}
					
					@Override
					public void setColorFilter(@Nullable ColorFilter colorFilter) {
					
					}
					
					@Override
					public int getOpacity() {
						return PixelFormat.TRANSLUCENT;
					}
				})
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(holder.imageView);
	}
	
	
	@Override
	public int getItemCount() {
		// The extra one is the footer row.
		return mlList.size() + 1;
	}
	
	class VideoHolder extends RecyclerView.ViewHolder {
		ImageView imageView;
		
		
		public VideoHolder(View view) {
			super(view);
			imageView = view.findViewById(R.id.ImageView);
		}
	}
	
	/**
	 * The footer holder extends VideoHolder so it fits the adapter's single holder type.
	 * onBindViewHolder casts back to it only for the footer position.
	 */
	class VideoHolder2 extends VideoHolder {
		private Button shang, xia;
		
		public VideoHolder2(View view) {
			super(view);
			shang = view.findViewById(R.id.shang);
			xia = view.findViewById(R.id.xia);
		}
	}
}
