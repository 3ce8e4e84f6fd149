/*
 * ORMLite row of the CreateDan table for a user-made song sheet. The title is a plain column,
 * while the whole song list is serialized into one column.
 */
package com.weldatra.heyou.jayca.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A sheet the user made ("我的收藏" is one of them): its title and its songs.
 */
@DatabaseTable(tableName = "CreateDan")
public class CreateDan implements Serializable {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "title")
    private String title;
    /**
     * Stored as one serialized blob, so changing the list means writing the whole row again. Each
     * MusicData in it must be Serializable.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<MusicData> list;

    /**
     * Not a DatabaseField, so this selection flag lives only on this object and is never saved.
     */
    public boolean isXuanZhong;

    public CreateDan() {
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<MusicData> getList() {
        return list;
    }

    public void setList(ArrayList<MusicData> list) {
        this.list = list;
    }
}
