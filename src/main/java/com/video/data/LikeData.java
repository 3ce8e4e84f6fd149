/*
 * ORMLite row for one liked video. videoData is the whole VideoData serialized into one column, so
 * VideoData must stay Serializable for stored rows to be read back.
 */
package com.video.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Liked (collected) video; videoID is "source|videoID".
 */
@DatabaseTable(tableName = "LikeData")
public class LikeData {
    /**
     * The database generates this on insert; it stays 0 until the row is created.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "videoID", dataType = DataType.STRING)
    private String videoID;
    @DatabaseField(columnName = "videoData", dataType = DataType.SERIALIZABLE)
    private VideoData videoData;

    public int getId() {
        return id;
    }

    public String getVideoID() {
        return videoID;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public VideoData getVideoData() {
        return videoData;
    }

    public void setVideoData(VideoData videoData) {
        this.videoData = videoData;
    }
}
