/*
 * ORMLite row of the SouLiShiData table that holds one search keyword in its title column.
 */
package com.weldatra.heyou.jayca.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One search keyword of the history, oldest first by id.
 */
@DatabaseTable(tableName = "SouLiShiData")
public class SouLiShiData {
    /**
     * Generated ids grow with each insert, which is what makes id order match insertion order.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "title")
    private String title;

    public SouLiShiData() {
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
}
