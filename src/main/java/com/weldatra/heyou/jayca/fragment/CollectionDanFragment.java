/*
 * Shows the saved DanShouCang entries from the local database in a vertical list, newest first,
 * and lets the user open, delete or batch-manage them. init finds the views, sets the last-row
 * spacing and the click callbacks, then calls shuaxin. shuaxin clears the list, shows loadingView
 * and calls shua after one second. shua reads every DanShouCang row through a CreatePipe observer
 * and reverses it into the adapter, or shows kongView when the read fails or finds nothing. The
 * static fragment field and the public isDelete flag let code outside the class reach the current
 * instance and ask for a reload on the next onResume.
 */
package com.weldatra.heyou.jayca.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.activity.DanActivity;
import com.weldatra.heyou.jayca.activity.DanBatchDeleteActivity;
import com.weldatra.heyou.jayca.adapter.CollectionDanFm_adapter;
import com.weldatra.heyou.jayca.data.DanShouCang;
import com.weldatra.heyou.jayca.data.OrmMusicDBController;
import com.weldatra.heyou.jayca.utils.SongListManageActivityList;
import com.privelin.CreatePipe;
import com.privelin.Mytool;

import java.util.ArrayList;
import java.util.Collections;

public class CollectionDanFragment extends Fragment {
    private RecyclerView recyclerView;
    private CollectionDanFm_adapter adapter;
    private Context context;
    private TextView title;
    private View loadingView;
    private View kongView;
    /**
     * Set to this in init, so it refers to the instance whose view was built most recently.
     */
    public static CollectionDanFragment fragment;
    /**
     * Handle to the load started by the latest shua; shuaxin calls Closs on it before starting
     * another load.
     */
    private CreatePipe.mThread mThread;
    /**
     * When true, the next onResume resets it to false and reloads the list once.
     */
    public boolean isDelete;

    public static CollectionDanFragment newInstance() {
        return new CollectionDanFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.music_collection_danfm, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    private void init(View view) {
        fragment = this;
        context = getActivity();
        title = (TextView) view.findViewById(R.id.title);
        loadingView = view.findViewById(R.id.loadingView);
        kongView = view.findViewById(R.id.kongView);
        recyclerView = (RecyclerView) view.findViewById(R.id.RecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);
                // adapter is assigned a few lines below, before setAdapter, so it is set by the
                // time offsets are asked for. Only the last row gets the bottom inset from
                // Mytool.di2px(context, 80); with 5 entries that is position 4.
                if (position == adapter.getlist().size() - 1) {
                    outRect.bottom = Mytool.di2px(context, 80);
                }
            }
        });
        adapter = new CollectionDanFm_adapter(new ArrayList<>(), context);
        adapter.setCallBack(new CollectionDanFm_adapter.CallBack() {
            @Override
            public void OnItemClick(int i, DanShouCang musicData) {
                Intent intent = new Intent(context, DanActivity.class);
                // Sends the entry's stored music data under "data", plus a fixed "shoucang" extra.
                intent.putExtra("data", musicData.getMusicData());
                intent.putExtra("shoucang", "shoucang");
                startActivity(intent);
            }

            @Override
            public void OnItemDeleteClick(int position, DanShouCang musicData) {
                // The controller is one shared instance, so it is pointed at DanShouCang before
                // each operation, as shua also does before getAll.
                OrmMusicDBController.getInstance().SetBaseDao(DanShouCang.class);
                OrmMusicDBController.getInstance().deleteById(musicData.getId());

                // The row is deleted from the database first. Only then is the entry dropped; all
                // rows are rebound so each keeps the position it now has.
                adapter.getlist().remove(position);
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);

        //批量管理
        view.findViewById(R.id.batch).setOnClickListener(new View.OnClickListener() {//管理
            @Override
            public void onClick(View view) {
                // The batch screen opens only when there is at least one entry. The adapter's own
                // list, not a copy, is handed over through the static dan_likeslist field.
                if (adapter != null && adapter.getlist().size() > 0) {
                    SongListManageActivityList.dan_likeslist = adapter.getlist();
                    Intent intent = new Intent(context, DanBatchDeleteActivity.class);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "暂无已收藏的歌单", Toast.LENGTH_SHORT).show();
                }
            }
        });

        shuaxin();
    }

    /**
     * Returns at once if init has not built the adapter yet. The rows are cleared before the
     * delay, so the old entries disappear while loadingView shows.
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
        adapter.getlist().clear();
        adapter.notifyDataSetChanged();
        // postDelayed on a view runs the Runnable on the main thread, so shua starts there 1000 ms
        // later.
        loadingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                shua();
            }
        }, 1000);
    }

    public void shua() {
        // onNext casts its argument back to the ArrayList<DanShouCang> that onStart returns from
        // getAll.
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread thread) throws Exception {
                mThread = thread;
                OrmMusicDBController.getInstance().SetBaseDao(DanShouCang.class);
                return OrmMusicDBController.getInstance().getAll();
            }

            @Override
            public void onNext(Object o) throws Exception {
                ArrayList<DanShouCang> list = (ArrayList<DanShouCang>) o;
                // Reversing puts the last-stored row first: rows A, B, C show as C, B, A. A null
                // or empty result is thrown instead of shown, so it ends in onError with kongView
                // visible.
                if (list != null && list.size() > 0) {
                    Collections.reverse(list);
                    adapter.getlist().clear();
                    adapter.getlist().addAll(list);
                    adapter.notifyDataSetChanged();
                    loadingView.setVisibility(View.GONE);
                    kongView.setVisibility(View.GONE);
                } else {
                    throw new Exception("null");
                }
            }

            @Override
            public void onError(Exception e) throws Exception {
                // A failed read and an empty table end the same way: loadingView hides and
                // kongView shows.
                e.printStackTrace();
                Mytool.logs(e.toString());
                loadingView.setVisibility(View.GONE);
                kongView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter check skips the reload when the view was never built.
        if (adapter != null && isDelete) {
            isDelete = false;
            shuaxin();
        }
    }
}
