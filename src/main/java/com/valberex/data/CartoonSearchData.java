/*
 * ORMLite row that holds one search keyword in the "title" column. The id is generated on insert
 * and no unique constraint is declared, so repeated keywords become separate rows unless the
 * caller checks first.
 */
package com.valberex.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 漫画搜索记录：SearchActivity 按 "title" 查找，最多保留 20 条。
 */
@DatabaseTable(tableName = "CartoonSearchData")
public class CartoonSearchData {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "title")
    private String title;

    public CartoonSearchData() {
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
