/*
 * ORMLite row of the DanShouCang table for a collected online sheet. It holds the sheet's url, its
 * MusicData serialized into one column, and a count in the default "size" column. The count is
 * whatever the caller set and does not follow later changes to the sheet.
 */
package com.weldatra.heyou.jayca.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An online sheet the user collected, keyed by its url, with its song count at collecting time.
 */
@DatabaseTable(tableName = "DanShouCang")
public class DanShouCang implements Serializable {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "url")
    private String url;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private MusicData musicData;
    @DatabaseField
    private int size;

    /**
     * Not a DatabaseField, so this selection flag is lost when the row is read again.
     */
    public boolean isXuanZhong;

    public DanShouCang() {
    }

    public int getId() {
        return id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public MusicData getMusicData() {
        return musicData;
    }

    public void setMusicData(MusicData musicData) {
        this.musicData = musicData;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
