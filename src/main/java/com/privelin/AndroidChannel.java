/*
 * Lazily created singleton holding two private helpers: one reads the device API level from
 * Build.VERSION.SDK_INT, the other returns the path of the primary external storage directory.
 */
package com.privelin;

import android.os.Build;
import android.os.Environment;

/***
 * Android通道
 */
public class AndroidChannel {

    private static volatile AndroidChannel mInstance;

    /**
     * 单一实例
     */
    public synchronized static AndroidChannel getInstance() {
        if (mInstance == null) {
            mInstance = new AndroidChannel();
        }
        return mInstance;
    }

    /**
     * 获得Android版本
     */
    private int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获得sd卡根
     */
    private String getPublic() {
        return Environment.getExternalStorageDirectory().getPath();
    }


}
