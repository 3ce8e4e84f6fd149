/*
 * Process-wide singleton with two public slots, musicHttpInterface and musicParse, that other code
 * assigns and reads; getInstance builds the instance lazily under the class lock, and both slots
 * stay null until something assigns them.
 */
package com.weldatra.heyou.jayca.interfaces;

import java.util.LinkedHashMap;

public class MusicTransManager {
    public MusicHttpInterface musicHttpInterface;

    public interface MusicHttpInterface {
        String Host();
        String Downloadhost();
        String IMGhost();
        LinkedHashMap<String,String> songIDMap();
        LinkedHashMap<String,String> DownloadsongIDMap();
    }

    private static volatile MusicTransManager manager;

    public synchronized static MusicTransManager getInstance() {
        if(manager == null){
            manager = new MusicTransManager();
        }
        return manager;
    }

    public MusicParse musicParse;
}
