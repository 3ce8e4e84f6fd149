package com.ellator.shortvideo.secretary.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns the Uri a picker hands back into a file path: a file Uri gives its path, a content Uri
 * the media store's data column; a Uri with neither throws.
 */
public class FileUtil {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        }
        // Layout1 reports this as a failed pick.
        throw new IllegalArgumentException("no file for " + uri);
    }
}
