/*
 * Stand-in for android-cast-dlna's ICast: the media a cast sends to a renderer.
 */
package com.android.cast.dlna.core;

public interface ICast {
    String getUri();

    String getName();

    String getId();
}
