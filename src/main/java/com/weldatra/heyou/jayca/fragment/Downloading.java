/*
 * Shows the unfinished music downloads in a vertical list, keeps each row current through a
 * download observer, and offers bulk start, bulk pause and a hand-off to the batch operation
 * screen. init wires up the adapter and the observer. shuaxin then clears the list and, after a
 * one-second delay, shua loads the entries through a CreatePipe task. shua also builds a parallel
 * list of MusicData from each entry's JSON extra, kept in the same order as the adapter list.
 * batch relies on that match and passes both lists through static fields, which onResume clears
 * again.
 */
package com.weldatra.heyou.jayca.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.activity.SongBatchOperationActivity;
import com.weldatra.heyou.jayca.adapter.DownloadAdapter;
import com.weldatra.heyou.jayca.data.MusicData;
import com.weldatra.heyou.jayca.utils.SongBatchOperationActivityList;
import com.raltatix.download.DataWatcher;
import com.raltatix.download.DownloadEntry;
import com.raltatix.download.DownloadManager;
import com.privelin.CreatePipe;
import com.privelin.Mytool;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class Downloading extends Fragment {

	public static Downloading newInstance() {

		return new Downloading();

	}

	private Context context;

	/**
	 * Set from outside. onResume reloads the list only when this is true and then resets it, so
	 * returning to the screen without changes keeps the current rows.
	 */
	public boolean isDelete;// 是否有进行删除操作
	private DownloadAdapter adapter;
	private RecyclerView recyclerView;
	private View loadingView;
	private View kongView;
	/**
	 * Receives download updates from the DownloadManager singleton. It is removed in onDestroy and
	 * before a new one is made, so this fragment never keeps two registered.
	 */
	private DataWatcher watcher;
	/**
	 * Task handle of the last load, stored by shua so that a new refresh can close the old one
	 * first.
	 */
	private CreatePipe.mThread mThread;
	private AlertDialog dialog;
	/**
	 * Latest instance, set in init. onDestroy clears it only if it is still this instance and the
	 * activity is finishing, so an old fragment does not wipe out a newer one.
	 */
	public static Downloading downloading;
	/**
	 * MusicData built from each entry's additional JSON. Index i describes the same song as index
	 * i of the adapter list.
	 */
	private ArrayList<MusicData> batchList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.download, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init(view);

	}

	private void init(View view) {
		downloading = this;
		context = getActivity();
		batchList = new ArrayList<>();

		recyclerView = view.findViewById(R.id.RecyclerView);
		loadingView = view.findViewById(R.id.loadingView);
		kongView = view.findViewById(R.id.kongView);

		recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
		adapter = new DownloadAdapter(recyclerView, getActivity(), new ArrayList<>());
		recyclerView.setItemAnimator(null);// 条目动画
		// Only the row at layout position 0 gets a top offset (15 passed through Mytool.di2px);
		// later rows get none.
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
				int position = parent.getChildLayoutPosition(view);
				if (position == 0) {
					outRect.top = Mytool.di2px(context, 15.0F);
				}
			}
		});

		adapter.setCallBack(new DownloadAdapter.CallBack() {
			@Override
			public void ItemClick(int position, DownloadEntry entry) {
			}

			@Override
			public void onItemSelect(int count) {
			}
		});

		recyclerView.setAdapter(adapter);

		if (watcher != null) {
			DownloadManager.getInstance(context).removeObserver(watcher);
		}
		// Forwards each entry update to the adapter, which places it in its row.
		watcher = new DataWatcher() {
			@Override
			public void notifyUpdate(DownloadEntry entity) {
				if (adapter != null) {
					adapter.notifyUpdate(entity);
				}
			}
		};

		DownloadManager.getInstance(context).addObserver(watcher);

		shuaxin();

	}

	/**
	 * Restarts loading: closes any running load task, empties the list behind the loading view,
	 * and calls shua after 1000 ms. Does nothing until init has made the adapter.
	 */
	public void shuaxin() {
		if (adapter == null) {
			return;
		}
		if (mThread != null) {
			mThread.Closs();
		}

		kongView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);

		// Clearing and notifying here removes stale rows at once rather than when the delayed load
		// finishes.
		adapter.getList().clear();
		adapter.notifyDataSetChanged();
		loadingView.postDelayed(new Runnable() {
			@Override
			public void run() {
				shua();
			}
		}, 1 * 1000);

	}

	private void shua() {
		CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
			@Override
			public Object onStart(CreatePipe.mThread mThread) throws Exception {
				Downloading.this.mThread = mThread;
				// Lists only entries of the music type that are not yet completed.
				ArrayList<DownloadEntry> list = DownloadManager.getInstance(context).queryDownloadNotCompletes("music");
				batchList.clear();

				for (DownloadEntry entry : list) {
					// The additional field holds the song's metadata as JSON. Missing keys become
					// empty strings through optString, while text that is not JSON throws out of
					// onStart.
					JSONObject obj = new JSONObject(entry.additional);
					MusicData data = new MusicData();
					data.title = obj.optString("title");
					data.singer = obj.optString("singer");
					data.songID = obj.optString("songID");
					data.setImg(obj.optString("img"));
					batchList.add(data);
				}

				// batchList is reversed here, while the returned list is reversed in onNext, so
				// both end in the same order: a query result of A, B, C becomes C, B, A in both
				// lists.
				Collections.reverse(batchList);
				return list;
			}

			@Override
			public void onNext(Object o) throws Exception {
				ArrayList<DownloadEntry> list = (ArrayList<DownloadEntry>) o;// 因为要倒序一下
				// An empty or missing result becomes an exception instead of an empty list, so the
				// adapter keeps the rows that shuaxin cleared.
				if (list == null || list.size() <= 0) {// 没有数据
					throw new Exception("null");
				}
				Collections.reverse(list);
				adapter.getList().clear();
				adapter.getList().addAll(list);
				adapter.notifyDataSetChanged();
				loadingView.setVisibility(View.GONE);
			}

			@Override
			public void onError(Exception e) throws Exception {
				// Any failure hides the spinner and shows the empty view, whatever the cause.
				e.printStackTrace();
				Mytool.logs(e.toString());
				loadingView.setVisibility(View.GONE);
				kongView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onDestroy() {
		if (watcher != null) {
			DownloadManager.getInstance(context).removeObserver(watcher);
			watcher = null;
		}
		if (downloading == this && getActivity().isFinishing()) {
			downloading = null;
		}
		super.onDestroy();
	}

	/**
	 * Opens the batch operation screen for the current rows. Both lists must be non-empty. If
	 * their sizes differ, batchList is rebuilt from a copy of the adapter list, skipping entries
	 * whose JSON cannot be parsed.
	 */
	public void batch() {
		if (batchList == null || batchList.size() <= 0) {
			return;
		}
		if (adapter.getList() == null || adapter.getList().size() <= 0) {
			return;
		}

		if (adapter.getList().size() != batchList.size()) {
			batchList.clear();
			for (DownloadEntry entry : (ArrayList<DownloadEntry>) adapter.getList().clone()) {
				try {
					JSONObject obj = new JSONObject(entry.additional);
					MusicData data = new MusicData();
					data.title = obj.optString("title");
					data.singer = obj.optString("singer");
					data.songID = obj.optString("songID");
					data.setImg(obj.optString("img"));
					batchList.add(data);
				} catch (Exception e) {
				}
			}
		}

		// Copies go into the static fields, so later changes to this screen's lists do not alter
		// them. Example: 5 entries with one bad JSON extra give 5 entries against 4 songs, so the
		// toast asks for a retry and both fields are cleared.
		SongBatchOperationActivityList.DownloadEntrylist = (ArrayList<DownloadEntry>) adapter.getList().clone();
		SongBatchOperationActivityList.list = (ArrayList<MusicData>) batchList.clone();

		if (SongBatchOperationActivityList.DownloadEntrylist.size() != SongBatchOperationActivityList.list.size()) {
			Toast.makeText(context, "数据加载中，请一秒后再试", Toast.LENGTH_SHORT).show();
			SongBatchOperationActivityList.DownloadEntrylist = null;
			SongBatchOperationActivityList.list = null;
			return;
		}
		Intent intent = new Intent(context, SongBatchOperationActivity.class);
		intent.putExtra("type", "xiazaiguanli");
		intent.putExtra("downloadimg", "yes");
		context.startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null && isDelete) {// 界面已创建并且有进行操作才刷新列表
			isDelete = false;
			shuaxin();
		}
		// Clears the hand-off lists whenever this screen comes back, so stale lists are not left
		// in the static fields.
		SongBatchOperationActivityList.DownloadEntrylist = null;
		SongBatchOperationActivityList.list = null;
	}

	/**
	 * Starts (true) or pauses (false) every listed download in a CreatePipe task, behind a
	 * progress dialog that cannot be cancelled. A dialog already showing means an operation is
	 * running, so a second call returns at once.
	 */
	public void star2stopAll(boolean type) {// 是否全部开始(否则全部暂停)

		if (dialog != null && dialog.isShowing()) {
			return;
		}

		if (adapter.getList() == null || adapter.getList().size() <= 0) {
			Toast.makeText(context, "列表为空", Toast.LENGTH_SHORT).show();
			return;
		}

		dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		View view = LayoutInflater.from(context).inflate(R.layout.loadingactivity, null);
		((TextView) view.findViewById(R.id.jiazai)).setText("处理中，请稍后 • • •");
		dialog.setView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();

		CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
			@Override
			public Object onStart(CreatePipe.mThread mThread) throws Exception {

				DownloadManager downloadManager = com.raltatix.download.DownloadManager.getInstance(getActivity());

				if (type) {
					// Iterates over a copy, so rows added or removed in the adapter list during
					// the loop do not disturb it.
					for (DownloadEntry entry : (ArrayList<DownloadEntry>) adapter.getList().clone()) {
						downloadManager.startDownload(entry);
					}
				} else {
					for (DownloadEntry entry : (ArrayList<DownloadEntry>) adapter.getList().clone()) {
						downloadManager.pauseDownload(entry, true);
					}
				}
				return null;
			}

			@Override
			public void onNext(Object o) throws Exception {
				// Result handlers act only while the dialog opened for this operation is still
				// showing.
				if (dialog == null || !dialog.isShowing()) {
					return;
				}
				dialog.dismiss();

				if (type) {
					Toast.makeText(context, "已全部开始", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "已全部暂停", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(Exception e) throws Exception {
				if (dialog == null || !dialog.isShowing()) {
					return;
				}
				dialog.dismiss();
				e.printStackTrace();
				Mytool.logs(e.toString());
				Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
			}
		});

	}

}
