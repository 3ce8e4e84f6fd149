/*
 * ORMLite table row that links a comic key to the last chapter read, with a full copy of the
 * comic's CartoonData stored in a single column.
 */
package com.valberex.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 漫画阅读历史：key 为 "source|id"，记下看到的章节下标和章节名。
 */
@DatabaseTable(tableName = "CartoonLiShiData")
public class CartoonLiShiData {
    /**
     * The database fills this in on insert; it stays 0 until the row is created.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "key")
    private String key;
    /**
     * Stored with Java serialization as a single blob. CartoonData must therefore be Serializable,
     * and changes to its serialized form can leave older rows unreadable.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private CartoonData cartoonData;
    @DatabaseField
    private int position;
    @DatabaseField
    private String positionTitle;

    public CartoonLiShiData() {
    }

    public int getId() {
        return id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public CartoonData getCartoonData() {
        return cartoonData;
    }

    public void setCartoonData(CartoonData cartoonData) {
        this.cartoonData = cartoonData;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getPositionTitle() {
        return positionTitle;
    }

    public void setPositionTitle(String positionTitle) {
        this.positionTitle = positionTitle;
    }
}
