/*
 * Stand-in for youth banner 1.x's com.youth.banner.loader.ImageLoader (not on Maven Central): the
 * app subclasses it to put each banner item's picture into the ImageView the Banner makes.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
