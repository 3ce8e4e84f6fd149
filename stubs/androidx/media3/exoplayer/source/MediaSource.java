/*
 * Stand-in for media3's MediaSource: an item with the http settings to open it with.
 */
package androidx.media3.exoplayer.source;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultHttpDataSource;

public class MediaSource {
    public final MediaItem mediaItem;
    public final DefaultHttpDataSource.Factory dataSourceFactory;

    public MediaSource(MediaItem mediaItem, DefaultHttpDataSource.Factory dataSourceFactory) {
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
    }
}
