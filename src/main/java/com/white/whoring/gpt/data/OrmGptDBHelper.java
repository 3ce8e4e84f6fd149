/*
 * ORMLite open helper for the chat database, kept as a single instance whose file lives in the
 * app's files directory under db/gpt.db. It creates the MsgData table and caches DAOs. It also
 * replaces the platform's database getters with direct opens of DATABASE_PATH.
 */
package com.white.whoring.gpt.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.privelin.Mytool;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class OrmGptDBHelper extends OrmLiteSqliteOpenHelper {
    public static String DATABASE_PATH = null;
    private Map<String, Dao> maps = new HashMap<>();
    private static volatile OrmGptDBHelper instance;

    public OrmGptDBHelper(Context context) {
        super(context, DATABASE_PATH, null, 1);
    }

    public static synchronized OrmGptDBHelper getInstance(Context context) {

        if (instance == null) {

            File path = new File(context.getFilesDir().getAbsolutePath()+"/db");
            if (!path.exists())
                path.mkdirs();
            // DATABASE_PATH must be set before the constructor runs, because the constructor
            // passes it to the superclass as the database name.
            DATABASE_PATH = path.getAbsolutePath()+"/gpt.db";
            instance = new OrmGptDBHelper(context);
        }

        return instance;
    }

    // Caches DAOs by entity class simple name
    @Override
    public synchronized Dao getDao(Class aClass) throws SQLException {
        // Keyed by simple name, so two entity classes with the same simple name share one cache
        // entry.
        String type = aClass.getSimpleName();
        Dao dao;
        if (maps.containsKey(type)) {
            dao = maps.get(type);
        } else {
            dao = super.getDao(aClass);
            maps.put(type, dao);
        }
        return dao;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, MsgData.class);
        } catch (Exception e) {
            e.printStackTrace();
            Mytool.logs(e.toString());
        }
    }
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {

    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // Each call opens a new handle without OPEN_CREATE, so the file must already exist;
        // OrmGptDBController.init creates it.
        return SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // OPEN_READWRITE is zero, so these combined flags equal OPEN_READONLY.
        return SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.OPEN_READONLY);
    }

    @Override
    public void close() {
        super.close();
        for (String key : maps.keySet()) {
            Dao dao = maps.get(key);
        }
    }
}
