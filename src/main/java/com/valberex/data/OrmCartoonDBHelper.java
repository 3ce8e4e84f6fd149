/*
 * Provides the single ORMLite open helper for the comic database, stored as cartoon.db in a db
 * folder under the app files directory, which it creates on first use. DATABASE_PATH is set only
 * inside getInstance, so that must run before the path or the constructor is used. getDao caches
 * one DAO per entity, onCreate builds the three entity tables when absent, and the database
 * getters open the file straight from the path.
 */
package com.valberex.data;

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

/**
 * 数据库工具类.
 */
public class OrmCartoonDBHelper extends OrmLiteSqliteOpenHelper {
    private static volatile OrmCartoonDBHelper instance;

    /**
     * Null until getInstance first runs; the constructor passes this absolute path as the database
     * name.
     */
    public static String DATABASE_PATH;

    /**
     * DAO cache keyed by the entity's simple class name and filled by getDao.
     */
    private Map<String, Dao> maps = new HashMap<String, Dao>();

    public OrmCartoonDBHelper(Context context) {
        super(context, DATABASE_PATH, null, 1);
    }

    public static synchronized OrmCartoonDBHelper getInstance(Context context) {
        if (instance == null) {

            File file = new File(context.getFilesDir().getAbsolutePath() + "/db");
            if (!file.exists()) {
                file.mkdirs();
            }
            String rootPath = file.getAbsolutePath();

            DATABASE_PATH = rootPath + "/cartoon.db";

            instance = new OrmCartoonDBHelper(context);
        }
        return instance;
    }


    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();

        // The first request for an entity asks ORMLite for the DAO; later requests return the
        // cached object.
        if (maps.containsKey(className)) {
            dao = maps.get(className);
        } else {
            dao = super.getDao(clazz);
            maps.put(className, dao);
        }


        return dao;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists lets this run again on an existing file without failing.
            TableUtils.createTableIfNotExists(connectionSource, CartoonSearchData.class);
            TableUtils.createTableIfNotExists(connectionSource, CartoonLiShiData.class);
            TableUtils.createTableIfNotExists(connectionSource, CartoonShuJia.class);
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
        // Each call opens a new read-write handle directly from the path rather than through the
        // base helper.
        SQLiteDatabase db1 = SQLiteDatabase.openDatabase(DATABASE_PATH, null,
                SQLiteDatabase.OPEN_READWRITE);
        return db1;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db1 = SQLiteDatabase.openDatabase(DATABASE_PATH, null,
                SQLiteDatabase.OPEN_READONLY);
        return db1;
    }

    @Override
    public void close() {
        super.close();
        for (String key : maps.keySet()) {
            Dao dao = maps.get(key);

        }
    }
}
