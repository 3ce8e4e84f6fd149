/*
 * ORMLite row of the MusicLRC table that links a songID to its lyric text.
 */
package com.weldatra.heyou.jayca.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Cached lyrics of a downloaded song.
 */
@DatabaseTable(tableName = "MusicLRC")
public class MusicLRC {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "songID")
    private String songID;
    /**
     * LONG_STRING maps to a long text column, so whole lyric files fit.
     */
    @DatabaseField(dataType = com.j256.ormlite.field.DataType.LONG_STRING)
    private String lrc;

    public MusicLRC() {
    }

    public void setSongID(String songID) {
        this.songID = songID;
    }

    public String getLrc() {
        return lrc;
    }

    public void setLrc(String lrc) {
        this.lrc = lrc;
    }
}
