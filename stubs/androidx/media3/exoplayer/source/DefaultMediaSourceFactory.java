/*
 * Stand-in for media3's DefaultMediaSourceFactory.
 */
package androidx.media3.exoplayer.source;

import android.content.Context;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultHttpDataSource;

public class DefaultMediaSourceFactory {
    private DefaultHttpDataSource.Factory dataSourceFactory;

    public DefaultMediaSourceFactory(Context context) {
    }

    public DefaultMediaSourceFactory setDataSourceFactory(DefaultHttpDataSource.Factory factory) {
        dataSourceFactory = factory;
        return this;
    }

    public MediaSource createMediaSource(MediaItem mediaItem) {
        // Only pairs the item with its http settings; media3 builds a loadable source.
        return new MediaSource(mediaItem, dataSourceFactory);
    }
}
