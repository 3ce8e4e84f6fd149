package com.white.whoring.gpt.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One chat row in gpt.db: me is true for the user's own message, false for a reply.
 */
@DatabaseTable(tableName = "MsgData")
public class MsgData {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "me")
    private boolean me;
    @DatabaseField(columnName = "msg")
    private String msg;

    public MsgData() {
    }

    public int getId() {
        return id;
    }

    public boolean isMe() {
        return me;
    }

    public void setMe(boolean me) {
        this.me = me;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
