/*
 * ORMLite row that maps a video key to one integer, tou, stored in the "tou" column. Nothing here
 * limits a videoID to one row, so keeping it unique is up to the code that saves it.
 */
package com.video.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Opening skip of a video in seconds; videoID is "source|videoID".
 */
@DatabaseTable(tableName = "OpeningCredits")
public class OpeningCredits {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "videoID", dataType = DataType.STRING)
    private String videoID;
    @DatabaseField(columnName = "tou", dataType = DataType.INTEGER)
    private int tou;

    public int getId() {
        return id;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public int getTou() {
        return tou;
    }

    public void setTou(int tou) {
        this.tou = tou;
    }
}
