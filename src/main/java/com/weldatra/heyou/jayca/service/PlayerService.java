/*
 * Foreground service that keeps music playback from being cut off. Each start posts a
 * low-importance notification and holds a partial wake lock until the service is destroyed.
 * onStartCommand creates the notification channel on Android O and later, builds a notification
 * whose tap opens ClossMusicActivity, calls startForeground, and swaps any earlier wake lock for a
 * fresh one. onDestroy removes the notification and releases the lock.
 */
package com.weldatra.heyou.jayca.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.activity.ClossMusicActivity;

public class PlayerService extends Service {

    /**
     * Held from onStartCommand until onDestroy, and replaced on each repeated start.
     */
    private PowerManager.WakeLock wakeLock;
    public PlayerService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification channels exist only from Android O; the channel id here must match the id
        // passed to NotificationCompat.Builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "大鱼视频音乐服务",
                    "大鱼视频音乐服务",
                    NotificationManager.IMPORTANCE_MIN
            );
            serviceChannel.setLightColor(Color.BLUE);
            serviceChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(serviceChannel);
        }
        Intent notificationIntent = new Intent(this, ClossMusicActivity.class);
        // Tapping the notification starts ClossMusicActivity through this pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, 0);

// 创建带有点击事件的通知
        Notification notification = new NotificationCompat.Builder(this, "大鱼视频音乐服务")
                .setContentTitle("大鱼视频音乐服务")
                .setContentText("防止音乐播放中断（点击关闭）")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent) // 设置点击事件
                .build();

        // 开始前台服务
        startForeground(10087, notification);
        // 释放上一次启动时获取的Wake Lock
        if (wakeLock != null && wakeLock.isHeld()) {
            // Without this, repeated starts would leave the earlier lock held with no reference
            // left to release it.
            wakeLock.release();
        }
        // 获取PowerManager
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // 创建一个Partial Wake Lock
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp:MyWakeLock");
        // 获取Wake Lock
        wakeLock.acquire();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // 停止前台服务
        stopForeground(true);
        // 释放Wake Lock
        if (wakeLock != null) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only, so binding clients get no interface.
        return null;
    }
}
