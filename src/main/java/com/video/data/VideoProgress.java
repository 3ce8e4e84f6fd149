/*
 * ORMLite row of the VideoProgress table that maps one key string to one saved play position. The
 * database fills in id on insert, and the key can be set but has no getter in this class.
 */
package com.video.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Saved play position in ms; key is "source|videoID|playlist|episodeIndex".
 */
@DatabaseTable(tableName = "VideoProgress")
public class VideoProgress {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "key", dataType = DataType.STRING)
    private String key;
    /**
     * Stored as a Java int, so the largest position it can hold is 2,147,483,647 ms, about 24.8
     * days.
     */
    @DatabaseField(columnName = "progress", dataType = DataType.INTEGER)
    private int progress;

    public int getId() {
        return id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
