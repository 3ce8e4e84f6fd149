/*
 * Reads the system screen brightness setting through the activity's content resolver, and falls
 * back to 255 when the setting is absent.
 */
package com.raltatix;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;

/**
 * 读取系统亮度（0-255）。
 */
public class BrightnessHelper {
    private final ContentResolver resolver;

    public BrightnessHelper(Activity activity) {
        resolver = activity.getContentResolver();
    }

    public int getBrightness() {
        return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 255);
    }
}
