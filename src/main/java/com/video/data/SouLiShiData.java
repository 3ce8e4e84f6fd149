/*
 * ORMLite row for a search keyword stored in "title". The id is generated on insert and no unique
 * constraint is declared, so repeated keywords become separate rows.
 */
package com.video.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One search history keyword.
 */
@DatabaseTable(tableName = "SouLiShiData")
public class SouLiShiData {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "title", dataType = DataType.STRING)
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
