package com.weldatra.heyou.jayca.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weldatra.heyou.jayca.view.Layout1;
import com.weldatra.heyou.jayca.view.Layout2;
import com.weldatra.heyou.jayca.view.Layout3;
import com.privelin.baseLifecycleAppCompatActivity;

import miaomiaohuan0.DtcLoader;
import miaomiaohuan0.hidden.Hidden0;

/**
 * Nearly all behaviour here is in native methods. They are bound in the static block below, which
 * runs when the class is initialized and so before any instance method can be called.
 */
public class MainActivity extends baseLifecycleAppCompatActivity {
    private int index;// 当前的index
    private long mExitTime;// 退出app

    private LinearLayout music_playbarLayout;// 底部显示播放状态的view
    private Context context;

    private View layout1;
    private View layout2;
    private View layout3;
    private Layout1 layout1Init;
    private Layout2 layout2Init;
    private Layout3 layout3Init;
    private boolean isInitNet;// 是否初始化过网络

    private View b1View;
    private View b2View;
    private View b3View;
    private ImageView b1ImageView;
    private ImageView b2ImageView;
    private ImageView b3ImageView;

    private int bannerClick;
    private long bannerTime;

    // Accessors implemented natively and used by the listener classes
    static native boolean access$000(MainActivity activity);

    /**
     * The listener classes MainActivity$1 to $7 read and change this activity's state only through
     * these static accessors.
     */
    static native void access$100(MainActivity activity, int position);

    static native int access$200(MainActivity activity);

    static native int access$202(MainActivity activity, int value);

    static native int access$208(MainActivity activity);

    static native long access$300(MainActivity activity);

    static native long access$302(MainActivity activity, long value);

    private native void init();

    private native void addBarView();

    private native void showView(int position);

    private native void initNet();

    protected native void onCreate(Bundle savedInstanceState);

    public native void onResume();

    protected native void onPause();

    public native boolean onKeyDown(int keyCode, KeyEvent event);

    private native void setontaouch();

    static {
        // Registration must come before any native call. It runs once per class load.
        DtcLoader.registerNativesForClass(0, MainActivity.class);
        Hidden0.special_clinit_0_170(MainActivity.class);
    }
}
