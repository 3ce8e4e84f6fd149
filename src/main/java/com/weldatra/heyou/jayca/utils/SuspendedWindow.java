/*
 * Singleton that shows one overlay view from R.layout.xuanfu over other apps and tracks whether
 * that view is shown. Callers check isSuspendedPermission and, when permission is missing, send
 * the user to the overlay settings screen with tiao. They then call Show, which first removes any
 * earlier view through Hide and then adds a new one. The view's position is set after layout, once
 * its width is known.
 */
package com.weldatra.heyou.jayca.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.weldatra.heyou.jayca.R;

public class SuspendedWindow {

    /**
     * Set true only after addView returns; Hide clears it first.
     */
    public boolean isShow;

    private static volatile SuspendedWindow Instance;
    public static synchronized SuspendedWindow getInstance() {
        if(Instance == null){
            Instance = new SuspendedWindow();
        }
        return Instance;
    }

    /**
     * 是否有悬浮窗权限
     *
     * @param context
     * @return
     */
    public boolean isSuspendedPermission(Context context) {
        // Below Android M overlay permission is granted at install time, so no runtime check
        // applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//6.0才用动态权限
            return true;
        }
        return Settings.canDrawOverlays(context);
    }
    /**
     * 跳转到悬浮窗权限界面
     *
     * @param context
     */
    public void tiao(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + context.getApplicationContext().getPackageName()));
        context.startActivity(intent);
    }

    private WindowManager mWindowManager;
    private View AddView;
    private void Hide(){
        isShow=false;
        if(mWindowManager!=null&&AddView!=null) {
            mWindowManager.removeView(AddView);
        }
        mWindowManager = null;
        AddView = null;
    }
    public void Show(Application application,Context context){
        // Removing the old view first keeps at most one overlay attached.
        Hide();
        mWindowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();//定义一个WindowManager.LayoutParams对象
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else{
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;//设置宽
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;//设置高
        mLayoutParams.format = 1;//设置显示格式
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Not focusable leaves key input to the app underneath; not touch-modal lets touches
        // outside the view pass through.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL ;
        //此方法获取当前布局视图，传入上下文和需要转换的布局
        AddView = LayoutInflater.from(context).inflate(R.layout.xuanfu, null);

        // Posted so it runs after the view is attached and measured, since getWidth returns 0
        // before that. Example: on a 1080x2340 screen with a 200-pixel-wide view, x = 540 + 200 =
        // 740 and y = 1170 - 100 = 1070.
        AddView.post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics outMetrics = new DisplayMetrics();
                mWindowManager.getDefaultDisplay().getMetrics(outMetrics);
                mLayoutParams.x = outMetrics.widthPixels/2+AddView.getWidth();
                mLayoutParams.y = outMetrics.heightPixels/2-AddView.getWidth()/2;
                mWindowManager.updateViewLayout(AddView, mLayoutParams);  //刷新悬浮窗位置
            }
        });

        mWindowManager.addView(AddView, mLayoutParams);//把悬浮窗的视图添加到WindowManager里面
        isShow=true;
    }



}
