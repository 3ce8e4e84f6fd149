/*
 * ORMLite row for one bookshelf entry: the "key" column identifies the comic, and cartoonData
 * holds a serialized copy of it.
 */
package com.valberex.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 漫画书架：key 为 "source|id"。
 */
@DatabaseTable(tableName = "CartoonShuJia")
public class CartoonShuJia {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "key")
    private String key;
    /**
     * This is a Java-serialized blob, so CartoonData must stay Serializable for stored rows to be
     * read back.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private CartoonData cartoonData;

    public CartoonShuJia() {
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
}
