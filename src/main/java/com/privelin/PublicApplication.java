package com.privelin;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide state shared by the app's parts; onCreate runs from the Application.
 */
public class PublicApplication {

    /** Per screen class name: how many times it was entered since its last interstitial. */
    public static Map<String, Integer> activityMap = new HashMap<>();

    /** Whether the reward ad has already been shown in this process. */
    public static boolean isJLShow;

    /** Least time (ms) between two ad triggers of one video screen. */
    public static long MaxTime = 3 * 60 * 1000;

    public static void onCreate(Application app) {
        activityMap.clear();
        isJLShow = false;
    }
}
