package com.weldatra.heyou.jayca.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One song of the saved play queue; the rows in id order are the queue order.
 */
@DatabaseTable(tableName = "MusicLishi")
public class MusicLishi {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private MusicData musicData;

    public MusicLishi() {
    }

    public MusicData getMusicData() {
        return musicData;
    }

    public void setMusicData(MusicData musicData) {
        this.musicData = musicData;
    }
}
