/*
 * Drives a list screen that loads its content in the background. init wires the search and
 * scroll-to-top buttons and the retry button inside the error view. It then sets up a vertical
 * RecyclerView with a MainLayout_adapter and starts load. load shows the loading view and runs
 * CartoonTransManager's GetHomeData through CreatePipe; on success addData swaps in the result,
 * and on failure the error view is shown. mThread holds the current pipe thread so that the next
 * load can call Closs on it first.
 */
package com.weldatra.heyou.jayca.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.valberex.activity.ClassificationActivity;
import com.valberex.activity.DetailsActivity;
import com.valberex.activity.LiShiActivity;
import com.valberex.activity.SearchActivity;
import com.valberex.activity.ShuJiaActivity;
import com.valberex.adapter.MainLayout_adapter;
import com.valberex.data.CartoonData;
import com.valberex.interfaces.CartoonTransManager;
import com.privelin.CreatePipe;
import com.privelin.Mytool;
import com.privelin.TransferConfiguration;

public class Layout3 {
    private Activity activity;
    private View genView;
    private View loadingView;
    private View errorView;
    private RecyclerView recyclerView;
    private MainLayout_adapter adapter;
    /**
     * This holds the thread of the most recent load; it stays null until the first onStart runs.
     */
    private CreatePipe.mThread mThread;

    public void init(Activity activity, Context context, View genView) {
        this.activity = activity;
        this.genView = genView;
        genView.findViewById(R.id.rl_home_top_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, SearchActivity.class));
            }
        });
        genView.findViewById(R.id.top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from scrolling is ignored, so tapping the button can never crash
                // the screen.
                try {
                    recyclerView.scrollToPosition(0);
                } catch (Exception ignored) {
                }
            }
        });
        loadingView = genView.findViewById(R.id.loadingView);
        errorView = genView.findViewById(R.id.errorView);
        // Retry simply calls load again, which shows the loading view and hides the error view
        // before it fetches.
        errorView.findViewById(R.id.chongshiView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });

        recyclerView = genView.findViewById(R.id.RecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // The adapter starts with an empty CartoonData so the list is attached before any data
        // arrives.
        adapter = new MainLayout_adapter(new CartoonData(), activity);
        recyclerView.setAdapter(adapter);

        adapter.setItemItemClickListener(new MainLayout_adapter.OnItemItemClickListener() {
            @Override
            public void OnItemItemClick(View view, CartoonData ComicData) {
                // putExtra only accepts CartoonData if it is Serializable or Parcelable. The
                // intent is started from the context passed to init, not from the stored activity.
                Intent intent = new Intent(context, DetailsActivity.class);
                intent.putExtra("data", ComicData);
                context.startActivity(intent);
            }

            @Override
            public void OnClicktopfourItem(String item) {
                // Four fixed labels are matched exactly; any other label does nothing, and a null
                // item throws a NullPointerException.
                if (item.equals("书架")) context.startActivity(new Intent(context, ShuJiaActivity.class));
                else if (item.equals("分类")) context.startActivity(new Intent(context, ClassificationActivity.class));
                else if (item.equals("历史")) context.startActivity(new Intent(context, LiShiActivity.class));
                else if (item.equals("分享")) TransferConfiguration.shareApk(context);
            }
        });
        load();
    }

    private void load() {
        // The previous load's thread is closed first, so a retry does not leave two fetches
        // running.
        if (mThread != null) mThread.Closs();
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread thread) throws Exception {
                // The thread is recorded before the fetch starts, so a load triggered meanwhile
                // can still reach it.
                mThread = thread;
                return CartoonTransManager.getInstance().cartoonParse.GetHomeData();
            }

            @Override
            public void onNext(Object object) throws Exception {
                // A null result is rejected by throwing rather than being passed to addData.
                if (object == null)
                    throw new Exception("null");
                CartoonData comicData = (CartoonData) object;
                addData(comicData);
            }

            @Override
            public void onError(Exception e) throws Exception {
                // On failure the loading view is hidden and the error view with its retry button
                // is shown.
                e.printStackTrace();
                Mytool.logs(e.toString());
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void addData(CartoonData comicData) {
        // The whole data set is replaced and the full list is refreshed; both status views are
        // then hidden.
        adapter.setComicData(comicData);
        adapter.notifyDataSetChanged();

        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    public void SelectAgain() {
        Mytool.setTranslucentStatus(activity, false);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) genView.findViewById(R.id.root).getLayoutParams();
        // This is the same margin rule as in Layout2, but the pixel conversion uses the activity
        // as its context.
        layoutParams.topMargin = Mytool.getStatusBarHeight(activity) + Mytool.di2px(activity, 10);
        genView.findViewById(R.id.root).setLayoutParams(layoutParams);
    }
}
