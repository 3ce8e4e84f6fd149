/*
 * Shared holder, created once, for the VideoParse that the fragments read through the public
 * videoParse field.
 */
package com.video.interfaces;

public class VideoTransManager {

    private static volatile VideoTransManager manager;

    public static synchronized VideoTransManager getInstance(){
        if (manager==null) {
            manager=new VideoTransManager();
        }
        return manager;
    }

    public VideoParse videoParse;

}
