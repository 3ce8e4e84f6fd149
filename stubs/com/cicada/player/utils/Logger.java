/*
 * Stand-in for the Aliyun player SDK's log switch (com.cicada.player.utils.Logger).
 */
package com.cicada.player.utils;

import android.content.Context;

public class Logger {
    private static Logger instance;
    public static synchronized Logger getInstance(Context context) {
        if (instance == null) instance = new Logger();
        return instance;
    }

    /** Nothing here writes to the console. */
    public void enableConsoleLog(boolean enable) {
    }
}
