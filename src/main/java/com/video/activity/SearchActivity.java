/*
 * Runs a video search screen: the user types a query or taps a past one, the query is stored in a
 * search-history table, and results appear in a popup list that loads more pages as its footer is
 * reached. The search action, the search button and the history tags all call Search, which checks
 * the trimmed text and passes it to go. go resets the paging state, rewrites the history and calls
 * showPopView. showPopView fetches the first page through CreatePipe and fills the list via
 * setViewData, whose footer callback drives addgengduo for later pages. The fields souTitle, page,
 * isEnd, isJinru and mThread are the state these calls share.
 */
package com.video.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelin.CreatePipe;
import com.privelin.Mytool;
import com.video.R;
import com.video.adapter.Search_item_adapter;
import com.video.data.OrmVideoDBController;
import com.video.data.SouLiShiData;
import com.video.data.VideoData;
import com.video.interfaces.VideoTransManager;
import com.video.view.TagContainerLayout;
import com.video.view.TagView;

import java.util.ArrayList;
import java.util.Collections;

public class SearchActivity extends AppCompatActivity {
	/**
	 * Set to the activity itself in init, and used wherever a Context is needed afterwards.
	 */
	private Context context;
	/**
	 * The left compound drawable of the field, sized to 17dp in init; it is shown at all times.
	 */
	private Drawable drawable;
	/**
	 * The right compound drawable (clear button), sized to 20dp in init; it is shown only while
	 * the field has text.
	 */
	private Drawable drawable2;
	private EditText editText;
	/**
	 * The current results popup; showPopView dismisses it and replaces it with a new one on each
	 * search.
	 */
	private PopupWindow popWnd;
	private TagContainerLayout lishiTagContainerLayout;
	/**
	 * Handle of the latest pipeline task, stored in each onStart; Closs is called on it before
	 * another fetch starts and when the popup is dismissed.
	 */
	private CreatePipe.mThread mThread;
	/**
	 * A spare view that takes focus away from the field, so the field's focus listener hides the
	 * clear icon.
	 */
	private TextView jiaodian;
	/**
	 * Set while a next-page fetch is running so that repeated footer callbacks don't start a
	 * second one; go clears it and a successful page clears it.
	 */
	private boolean isJinru;
	/**
	 * Last page loaded for souTitle: go sets it to 1, and it rises only after a non-empty next
	 * page arrives.
	 */
	private int page;
	private boolean isEnd;
	private String souTitle;
	/**
	 * Height of the gaodu view, measured after layout and used as the popup height.
	 */
	private int popHeight;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_activity_search);
		Mytool.setTranslucentStatus(this, false);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		init();
	}

	private void init(){
		context=SearchActivity.this;
		jiaodian=(TextView) findViewById(R.id.jiaodian);
		editText=(EditText) findViewById(R.id.EditText);
		// Posted so that focus and the keyboard are requested after the view has been attached to
		// the window.
		editText.post(new Runnable() {
			@Override
			public void run() {
				editText.requestFocus();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				disableShowInput(editText);
			}
		});
		try {
			drawable = editText.getCompoundDrawables()[0];
			drawable.setBounds(0, 0, Mytool.di2px(context, 17), Mytool.di2px(context, 17));

			drawable2 = editText.getCompoundDrawables()[2];
			drawable2.setBounds(0, 0, Mytool.di2px(context, 20), Mytool.di2px(context, 20));
			editText.setCompoundDrawables(drawable, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			Mytool.logs(e.toString());
		}
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				switch (actionId) {
					case EditorInfo.IME_ACTION_SEARCH:
						////搜索按钮
						Search();
						return true;

				}
				return false;
			}
		});
		// Gaining focus closes the results popup so the user can edit the query; losing focus
		// hides the clear icon, and gaining focus shows it again if there is text.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus==true&&popWnd!=null) {
					if (popWnd.isShowing()) {
						popWnd.dismiss();
					}
				}
				if (hasFocus==false) {
					try{
						editText.setCompoundDrawables(drawable, null, null, null);
					}catch (Exception e){}
				}else {
					if(editText.getText()!=null&&editText.getText().toString().length()>0){
						try{
							editText.setCompoundDrawables(drawable, null, drawable2, null);
						}catch (Exception e){}
					}
				}
			}
		});
		// Keeps the clear icon in step with the text: it is shown for non-empty text and hidden
		// when the field is empty.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				if (s!=null&&s.length()>0) {
					try{
						editText.setCompoundDrawables(drawable, null, drawable2, null);
					}catch (Exception e){}
				}else {
					try{
						editText.setCompoundDrawables(drawable, null, null, null);
					}catch (Exception e){}

				}
			}
		});
		// A touch counts as a tap on the clear icon when x lies within the icon's intrinsic width,
		// inside the right padding. For example, width 1000, padding 30 and icon 60 mean that x
		// greater than 910 clears the field. Returning false lets the field still handle the touch
		// normally.
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				try {
					Drawable drawable2 = editText.getCompoundDrawables()[2];
					if (drawable2 != null && motionEvent.getAction() == MotionEvent.ACTION_UP) {
						double a = motionEvent.getX();
						if (a > (editText.getWidth() - editText.getPaddingRight() - drawable2.getIntrinsicWidth()) ) {
							//在x坐标右边一个图位也就是清空按钮的内部，才做处理
							editText.setText("");
							editText.setCompoundDrawables(drawable, null, null, null);
						}
					}
				} catch (Exception e) {
				}
				return false;
			}
		});
		findViewById(R.id.souTextView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Search();
			}
		});
		lishiTagContainerLayout=(TagContainerLayout) findViewById(R.id.lishiTagContainerLayout);
		findViewById(R.id.gaodu).post(new Runnable() {
			@Override
			public void run() {
				popHeight=findViewById(R.id.gaodu).getHeight();
			}
		});
		// Deletes every history row, then rebuilds the tag list, which is empty afterwards.
		findViewById(R.id.qingchu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The controller is shared by all the data classes, so SetBaseDao selects the
				// history table before each group of calls.
				OrmVideoDBController.getInstance().SetBaseDao(SouLiShiData.class);
				OrmVideoDBController.getInstance().deleteAll();
				setLishiData();
			}
		});
		setLishiData();
		// When the screen is opened with a "title" extra, that text fills the field and is
		// searched at once; Search is posted so it runs one message-loop pass after the text is
		// set.
		findViewById(R.id.topview).post(new Runnable() {
			@Override
			public void run() {
				if (getIntent().getStringExtra("title")!=null) {
					editText.setText(getIntent().getStringExtra("title"));
					editText.post(new Runnable() {
						@Override
						public void run() {
							Search();
						}
					});
				}
			}
		});
	}

	/**
	 * Makes the field focusable, focuses it and asks the input method to show the keyboard; any
	 * failure is only logged.
	 */
	public void disableShowInput(EditText editText){
		try{
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
			InputMethodManager inputManager = (InputMethodManager)
					context.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(editText,0);
		}catch (Exception e){
			e.printStackTrace();
			Mytool.logs(e.toString());
		}

	}

	/**
	 * Searches only for non-blank input, after trimming: "  abc " becomes "abc", while "   " shows
	 * the empty-query toast.
	 */
	private void Search(){
		if (editText.getText()!=null&&editText.getText().toString().trim().length()>0) {
			exit();
			go(editText.getText().toString().trim());
		}else {
			Toast.makeText(SearchActivity.this, "搜索内容不可以为空", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Hides the keyboard using the decor view's window token, so it works whichever view has
	 * focus.
	 */
	private void exit(){
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			}
		}catch (Exception e){
			e.printStackTrace();
			Mytool.logs(e.toString());
		}

	}

	/**
	 * Ignores null or empty titles, closes any running fetch and starts paging again from page 1
	 * with the new query.
	 */
	private void go(String title){
		if (title==null||title.length()<=0) {
			return;
		}
		exit();
		souTitle=title;
		page=1;
		isEnd=false;
		isJinru=false;
		if (mThread!=null) {
			mThread.Closs();
		}
		OrmVideoDBController.getInstance().SetBaseDao(SouLiShiData.class);
		// Deletes any row with the same title, so the re-added row becomes the newest entry
		// instead of a duplicate.
		ArrayList<SouLiShiData> list=(ArrayList<SouLiShiData>)OrmVideoDBController.getInstance().query("title", title);
		if (list!=null&&list.size()>0) {
			OrmVideoDBController.getInstance().deleteById(list.get(0).getId());
		}
		// The size check runs before the add, so the table settles at 21 rows: with 21 rows one is
		// deleted, leaving 20, and the add brings it back to 21.
		ArrayList<SouLiShiData> list2=(ArrayList<SouLiShiData>)OrmVideoDBController.getInstance().getAll();
		if (list2!=null&&list2.size()>20) {
			OrmVideoDBController.getInstance().deleteById(list2.get(0).getId());
		}
		SouLiShiData data=new SouLiShiData();
		data.setTitle(title);
		OrmVideoDBController.getInstance().add(data);
		setLishiData();
		// Writes the trimmed title back into the field and places the cursor at its end.
		editText.setText(title);
		editText.setSelection(editText.getText().toString().length());
		showPopView(title);
	}

	/**
	 * Rebuilds the history tags from the table, newest first, because getAll's order is reversed.
	 * With no rows, the tags are cleared and no click listener is set.
	 */
	private void setLishiData(){
		lishiTagContainerLayout.removeAllTags();
		OrmVideoDBController.getInstance().SetBaseDao(SouLiShiData.class);
		ArrayList<SouLiShiData> list=(ArrayList<SouLiShiData>)OrmVideoDBController.getInstance().getAll();
		if (list!=null&&list.size()>0) {
			ArrayList<String> resList=new ArrayList<>();
			for (SouLiShiData datas: list) {
				resList.add(datas.getTitle());
			}
			Collections.reverse(resList);
			lishiTagContainerLayout.setTags(resList);
			lishiTagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
				@Override
				public void onTagClick(int position, String text) {
					// Tapping a tag searches its title again, and go then moves that title to the
					// newest position.
					editText.setText(resList.get(position));
					Search();
				}

				@Override
				public void onTagLongClick(int position, String text) {
				}

				@Override
				public void onSelectedTagDrag(int position, String text) {
				}

				@Override
				public void onTagCrossClick(int position) {
				}
			});
		}
	}

	/**
	 * Closes any running fetch and any old popup, then moves focus to jiaodian so the field loses
	 * focus; focusing the field again dismisses the popup.
	 */
	private void showPopView(String title){
		if (mThread!=null) {
			mThread.Closs();
		}
		if (popWnd!=null&&popWnd.isShowing()) {
        	popWnd.dismiss();
        }
		if (jiaodian!=null) {
			jiaodian.setFocusable(true);
			jiaodian.setFocusableInTouchMode(true);
			jiaodian.requestFocus();
		}
		View contentView =  LayoutInflater.from(context).inflate(R.layout.video_search_pop_view,null);
		// The popup is not focusable, so the back key still reaches onKeyDown, which closes the
		// popup first.
		popWnd = new PopupWindow(contentView, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT, true);
		popWnd.setContentView(contentView);
		popWnd.setWidth(RelativeLayout.LayoutParams.FILL_PARENT);
		popWnd.setHeight(popHeight);
		popWnd.setOutsideTouchable(false);
		popWnd.setFocusable(false);
		popWnd.setTouchable(true);
    	popWnd.showAtLocation((View) findViewById(R.id.topview),Gravity.BOTTOM,0,0);
		popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mThread!=null) {
					mThread.Closs();
				}
			}
		});
		RecyclerView popRecyclerView=(RecyclerView) contentView.findViewById(R.id.RecyclerView);
		final View poploadingView=contentView.findViewById(R.id.loadingView);
		final View popnotView=contentView.findViewById(R.id.not);
		poploadingView.setVisibility(View.VISIBLE);
		popnotView.setVisibility(View.GONE);
		TextView erroTitle=(TextView) contentView.findViewById(R.id.erroTitle);
		erroTitle.setText("没搜到任何结果，建议只搜索影片的前两个字或关键词！");
		// Retry rebuilds the whole popup and fetches again for the same title.
		contentView.findViewById(R.id.chongshiView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPopView(title);
			}
		});
		// onStart stores the task handle and fetches page `page` of souTitle. onNext fills the
		// list only while this popup is still showing, and it throws on a null or empty list
		// instead of showing an empty list. onError shows the no-results view.
		CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
			public Object onStart(CreatePipe.mThread mThread) throws Exception {
				SearchActivity.this.mThread=mThread;
				ArrayList<VideoData> list=VideoTransManager.getInstance().videoParse.GetSearchData(souTitle,page);
				return list;
			}
			public void onNext(Object object) throws Exception{
				if (popWnd!=null&&popWnd.isShowing()) {
					poploadingView.setVisibility(View.GONE);
					popnotView.setVisibility(View.GONE);
					ArrayList<VideoData> list=(ArrayList<VideoData>) object;
					if (list ==null || list.size()<=0) {
						throw new Exception("null");
					}
					setViewData(list,popRecyclerView);
				}
			}
			public void onError(Exception e) throws Exception{
				e.printStackTrace();
				Mytool.logs(e.toString());
				if (popWnd!=null&&popWnd.isShowing()) {
					poploadingView.setVisibility(View.GONE);
					popnotView.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	/**
	 * Builds a vertical list with a new adapter for the first page of results.
	 */
	private void setViewData(ArrayList<VideoData> resultList,RecyclerView popRecyclerView) throws Exception{
		LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
		popRecyclerView.setLayoutManager(layoutManager);
		popRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				parent.getChildLayoutPosition(view);
			}
		});
		final Search_item_adapter adapter=new Search_item_adapter(resultList,context);
		popRecyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new Search_item_adapter.OnItemClickListener() {
			@Override
			public void OnItemClick(View view, int position) {
				// Opens the details screen with the source, ID and title of the tapped item.
				startActivity(new Intent(context,DetailsActivity.class)
						.putExtra("videoSource", adapter.GetList().get(position).source)
						.putExtra("videoID", adapter.GetList().get(position).videoID)
						.putExtra("title", adapter.GetList().get(position).title));
			}
			// The footer is hidden for an empty list and shows the end message once isEnd is set;
			// otherwise reaching it loads the next page.
			@Override
			public void OnFooter(View Footview) {
				if (adapter.GetList().size()<=0) {
					Footview.setVisibility(View.GONE);
					return;
				}
				TextView tishi=(TextView) Footview.findViewById(R.id.tishi);
				tishi.setVisibility(View.GONE);
				Footview.setVisibility(View.VISIBLE);
				if (isEnd) {
					tishi.setText("到底了，没有更多数据了哦！");
					tishi.setVisibility(View.VISIBLE);
					return;
				}
				addgengduo(Footview,adapter);
			}
		});
	}

	/**
	 * Fetches page+1 of souTitle and appends it to the adapter's list; page advances only after a
	 * non-empty result arrives.
	 */
	private void addgengduo(final View footerView, final Search_item_adapter adapter){
		if (isJinru) {
			return;
		}
		isJinru=true;
		if (mThread!=null) {
			mThread.Closs();
		}
		CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
			public Object onStart(CreatePipe.mThread mThread) throws Exception {
				SearchActivity.this.mThread=mThread;
				ArrayList<VideoData> resultList=VideoTransManager.getInstance().videoParse.GetSearchData(souTitle,page+1);
				return resultList;
			}
			public void onNext(Object object) throws Exception{
				ArrayList<VideoData> list=(ArrayList<VideoData>) object;
				if (list ==null || list.size()<=0) {
					throw new Exception("null");
				}
				// The changed range starts at the item count minus one and spans the number of new
				// items.
				int start=adapter.getItemCount()-1;
				adapter.GetList().addAll(list);
				adapter.notifyItemRangeChanged(start,list.size());
				page=page+1;
				isJinru=false;
			}
			// Any failure or empty page sets isEnd and shows the end message. isJinru stays set,
			// so the next call to go is the only thing that allows paging again.
			public void onError(Exception e) throws Exception{
				e.printStackTrace();
				Mytool.logs(e.toString());
				isEnd=true;
				TextView tishi=(TextView) footerView.findViewById(R.id.tishi);
				tishi.setText("到底了，没有更多数据了哦！");
				tishi.setVisibility(View.VISIBLE);
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Moves focus off the field when the screen returns, so the field's focus listener hides
		// the clear icon.
		if (jiaodian!=null) {
			jiaodian.setFocusable(true);
			jiaodian.setFocusableInTouchMode(true);
			jiaodian.requestFocus();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press closes an open results popup, and a back press with no popup
		// showing leaves the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popWnd!=null&&popWnd.isShowing()) {
				popWnd.dismiss();
				return true;
			}else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
