/*
 * ORMLite table mapping with one row per entry: a video ID, the whole VideoData kept in a
 * serialized column, and a playlist title with an index. OrmVideoDBHelper.onCreate creates this
 * table. Rows are read and written through OrmVideoDBController once SetBaseDao has been given
 * this class on the calling thread.
 */
package com.video.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "DetailsLiShiData") //历史
public class DetailsLiShiData {
    /**
     * The database assigns this on insert, and it is the key that deleteById, getById and exists
     * look up.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName ="videoID",dataType = DataType.STRING)
    private String videoID;
    /**
     * Kept as Java-serialized bytes, which is why VideoData implements Serializable.
     */
    @DatabaseField(columnName ="videoData",dataType = DataType.SERIALIZABLE)
    private VideoData videoData ;
    @DatabaseField(columnName ="playlistsTitle",dataType = DataType.STRING)
    private String playlistsTitle;
    @DatabaseField(columnName ="playlistsIndex",dataType = DataType.INTEGER)
    private int playlistsIndex;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getPlaylistsTitle() {
        return playlistsTitle;
    }

    public void setPlaylistsTitle(String playlistsTitle) {
        this.playlistsTitle = playlistsTitle;
    }

    public int getPlaylistsIndex() {
        return playlistsIndex;
    }

    public void setPlaylistsIndex(int playlistsIndex) {
        this.playlistsIndex = playlistsIndex;
    }
}
