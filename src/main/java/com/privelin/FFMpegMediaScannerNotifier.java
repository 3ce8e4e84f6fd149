/*
 * Asks the media scanner to index one file. scan creates an instance that connects, issues
 * scanFile once the connection callback fires, and disconnects when the scan completes.
 */
package com.privelin;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class FFMpegMediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
    private String mPath;
    private MediaScannerConnection mConnection;

    private FFMpegMediaScannerNotifier(Context context, String path) {
        mPath = path;
        mConnection = new MediaScannerConnection(context, this);
        mConnection.connect(); //触发连接
    }

    public static void scan(Context context, String path) {
        new FFMpegMediaScannerNotifier(context, path);
    }

    public void onMediaScannerConnected() {
        // A null mime type lets the scanner infer the type from the file extension.
        mConnection.scanFile(mPath, null);
    }

    public void onScanCompleted(String path, Uri uri) {
        mConnection.disconnect(); //断开连接
    }
}
