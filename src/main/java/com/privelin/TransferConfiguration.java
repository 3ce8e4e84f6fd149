package com.privelin;

import android.content.Context;
import android.content.Intent;

/**
 * Values and hooks that the app's parts hand to each other.
 */
public class TransferConfiguration {

    /** The content server every part talks to; tests point it at theirs. */
    public static String ServerHost = System.getProperty("content.server", "http://127.0.0.1:8765");

    /** Line-list version from the update config; the GPT screen resets its line once per new value. */
    public static String xianluDate = "default";

    /** How many parse lines a video html source has before the index wraps. */
    public static int ParsingVideoHtmlUrllistSize = 3;

    public static Class<?> GptMainClass;
    public static Class<?> ShortvideoMainClass;

    /** Registered by the music play bar so that the video player can stop the music. */
    public static stopPlayerD stopPlayerD;

    public interface stopPlayerD {
        void stopPlayerDTrans();
    }

    public static void shareApk(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, ServerHost + "/app/download");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(Intent.createChooser(intent, "分享").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            Mytool.logs("shareApk:" + e);
        }
    }
}
