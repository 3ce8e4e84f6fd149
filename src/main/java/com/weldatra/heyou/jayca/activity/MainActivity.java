/*
 * The launcher's flow runs in a set order: onCreate finds the views and wires the tab buttons,
 * attaches the shared play bar, installs the page touch listeners, then starts the update check.
 * The three Layout objects are built in init but only get init called in loadTabs, which runs from
 * either update-check callback. Until then isInitNet is false, so showView only swaps visibility
 * and page touches pass through. The static access methods let the separate listener classes read
 * and change private state: the current page, isInitNet and the b2 tap counter.
 */
package com.weldatra.heyou.jayca.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.init.Checkforupdates;
import com.weldatra.heyou.jayca.utils.PlayControl;

import com.weldatra.heyou.jayca.view.Layout1;
import com.weldatra.heyou.jayca.view.Layout2;
import com.weldatra.heyou.jayca.view.Layout3;
import com.privelin.baseLifecycleAppCompatActivity;

import miaomiaohuan0.DtcLoader;
import miaomiaohuan0.hidden.Hidden0;

/**
 * The launcher: three tab pages (music, video, comics), the shared play bar and the bottom bar.
 * The protector registration in the static block runs when the class is initialized.
 */
public class MainActivity extends baseLifecycleAppCompatActivity {
    /**
     * The page picked even before the tabs load, so loadTabs can reselect it.
     */
    private int index;// 当前的index
    /**
     * Time of the back press that showed the exit toast.
     */
    private long mExitTime;// 退出app

    private LinearLayout music_playbarLayout;// 底部显示播放状态的view
    private Context context;

    private View layout1;
    private View layout2;
    private View layout3;
    private Layout1 layout1Init;
    private Layout2 layout2Init;
    private Layout3 layout3Init;
    /**
     * Set once by loadTabs and never cleared; it gates SelectAgain, page touch consumption and any
     * second update check.
     */
    private boolean isInitNet;// 是否初始化过网络

    private View b1View;
    private View b2View;
    private View b3View;
    private ImageView b1ImageView;
    private ImageView b2ImageView;
    private ImageView b3ImageView;

    /**
     * Number of taps on b2, with bannerTime holding the time of the first one; both are read and
     * written by the b2 listeners.
     */
    private int bannerClick;
    private long bannerTime;

    // Accessors used by the listener classes
    static boolean access$000(MainActivity activity) {
        return activity.isInitNet;
    }

    static void access$100(MainActivity activity, int position) {
        activity.showView(position);
    }

    static int access$200(MainActivity activity) {
        return activity.bannerClick;
    }

    /**
     * Returns the new value, as a plain assignment does.
     */
    static int access$202(MainActivity activity, int value) {
        return activity.bannerClick = value;
    }

    /**
     * Returns the value before the increment: a count of 5 returns 5 and leaves 6.
     */
    static int access$208(MainActivity activity) {
        return activity.bannerClick++;
    }

    static long access$300(MainActivity activity) {
        return activity.bannerTime;
    }

    static long access$302(MainActivity activity, long value) {
        return activity.bannerTime = value;
    }

    private void init() {
        context = this;
        music_playbarLayout = findViewById(R.id.music_playbar);
        layout1 = findViewById(R.id.layout1);
        layout2 = findViewById(R.id.layout2);
        layout3 = findViewById(R.id.layout3);
        b1View = findViewById(R.id.b1);
        b2View = findViewById(R.id.b2);
        b3View = findViewById(R.id.b3);
        b1ImageView = findViewById(R.id.b1ImageView);
        b2ImageView = findViewById(R.id.b2ImageView);
        b3ImageView = findViewById(R.id.b3ImageView);
        b1View.setOnClickListener(new MainActivity$4(this));
        b2View.setOnClickListener(new MainActivity$5(this));
        b2View.setOnLongClickListener(new MainActivity$6(this));
        b3View.setOnClickListener(new MainActivity$7(this));
        layout1Init = new Layout1();
        layout2Init = new Layout2();
        layout3Init = new Layout3();
        // Only visibility and the selected icon change here, because isInitNet is still false.
        showView(0);
    }

    /**
     * The play bar is one shared View: it is taken back from whichever screen showed it last.
     */
    private void addBarView() {
        music_playbarLayout.removeAllViews();
        View v = PlayControl.getInstance(this).playBarView;
        // A View that already has a parent cannot be added again. Clearing the old parent first
        // lets this activity take back the bar, and it also removes any other children of that
        // parent.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        music_playbarLayout.addView(v);
    }

    private void showView(int position) {
        index = position;
        layout1.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        layout2.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        layout3.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
        b1ImageView.setSelected(position == 0);
        b2ImageView.setSelected(position == 1);
        b3ImageView.setSelected(position == 2);
        // Before loadTabs runs, the Layout objects have had no init call, so SelectAgain is
        // skipped.
        if (!isInitNet) {
            return;
        }
        if (position == 0) {
            layout1Init.SelectAgain();
        } else if (position == 1) {
            layout2Init.SelectAgain();
        } else {
            layout3Init.SelectAgain();
        }
    }

    /**
     * Checks for updates first; the tabs load once the check passes or fails. A newer version
     * shows the update dialog instead, which cannot be left.
     */
    private void initNet() {
        // Stops a second update check once the tabs are loaded.
        if (isInitNet) {
            return;
        }
        Checkforupdates.getInstance().init(this, new Checkforupdates.CallBack() {
            @Override
            public void onSuccess() {
                loadTabs();
            }

            @Override
            public void onFail() {
                loadTabs();
            }
        });
        Checkforupdates.getInstance().start();
    }

    private void loadTabs() {
        // The first callback loads the tabs and any later one returns here. A callback that
        // arrives after the activity starts finishing loads nothing.
        if (isInitNet || isFinishing()) {
            return;
        }
        isInitNet = true;
        layout1Init.init(this, context, layout1);
        layout2Init.init(this, context, layout2);
        layout3Init.init(this, context, layout3);
        // Applies the page chosen while loading, now with SelectAgain.
        showView(index);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
        // Comes after init, because init sets music_playbarLayout.
        addBarView();
        setontaouch();
        initNet();
    }

    public void onResume() {
        super.onResume();
        // Another screen may have taken the shared bar, so it is attached again each time this
        // screen returns.
        addBarView();
        if (isInitNet) {
            showView(index);
        }
    }

    protected void onPause() {
        super.onPause();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // On page 0, layout1Init gets the first chance to use Back; if it does, the exit logic is
        // skipped.
        if (index == 0 && layout1Init.onKeyDownBack()) {
            return true;
        }
        // Two presses count as an exit only if they are within 2000 ms. A press at 10000 shows the
        // toast; a press at 11500 finishes the activity, but one at 12500 shows the toast again
        // and starts a new window.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
        }
        return true;
    }

    /**
     * Once the tabs are loaded, touches that no view of a page takes stop at the page.
     */
    private void setontaouch() {
        layout1.setOnTouchListener(new MainActivity$1(this));
        layout2.setOnTouchListener(new MainActivity$2(this));
        layout3.setOnTouchListener(new MainActivity$3(this));
    }

    static {
        // It runs once per class load.
        DtcLoader.registerNativesForClass(0, MainActivity.class);
        Hidden0.special_clinit_0_170(MainActivity.class);
    }
}
