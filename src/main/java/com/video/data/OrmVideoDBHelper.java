/*
 * Supplies the ORMLite open helper for a video database file kept in a db folder under the app's
 * files directory, as one shared instance. getInstance creates the folder and sets DATABASE_PATH
 * before constructing the helper. The constructor uses that path at schema version 1, and onCreate
 * creates the five entity tables when they are absent. getDao caches daos by class name, and the
 * database getters open the file at DATABASE_PATH directly.
 */
package com.video.data;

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

public class OrmVideoDBHelper extends OrmLiteSqliteOpenHelper{

    private static volatile OrmVideoDBHelper instance=null;
    private Map<String, Dao> maps = new HashMap();
    public static String DATABASE_PATH ;// 数据库路径

    public static synchronized OrmVideoDBHelper getInstance(Context context) {
        if (instance == null) {
            // The folder is created on first use so that the database file can be placed in it.
            File file =new File(context.getFilesDir().getAbsolutePath()+"/db");
            if (!file.exists()){
                file.mkdirs();
            }
            DATABASE_PATH =file.getAbsolutePath()+"/video.db";
            instance = new OrmVideoDBHelper(context);
        }
        return instance;
    }
 
    /**
     * 构造
     * 
     * @param context 上下文
     */
    public OrmVideoDBHelper(Context context) {
        // Relies on DATABASE_PATH being set already, which getInstance does just before calling
        // this.
        super(context, DATABASE_PATH, null, 1);

    }
 
 
    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {

        // Keyed by simple class name, so each entity class is requested from the superclass once
        // and later calls return the cached dao.
        String className =clazz.getSimpleName();

        Dao dao =null;
        if (maps.containsKey(className)){
            dao= maps.get(className);
        }else {
            dao= super.getDao(clazz);
            maps.put(className,dao);
        }
        return dao;

    }

    @Override
    public void onCreate(SQLiteDatabase database,ConnectionSource connectionSource) {
         /*
         * 版本创建时创建表
         */
        try
        {	//创建所有表
            // createTableIfNotExists leaves existing tables untouched, so running this against an
            // existing file neither fails nor clears data.
            TableUtils.createTableIfNotExists(connectionSource, LikeData.class);
            TableUtils.createTableIfNotExists(connectionSource, VideoProgress.class);
            TableUtils.createTableIfNotExists(connectionSource, DetailsLiShiData.class);
            TableUtils.createTableIfNotExists(connectionSource, OpeningCredits.class);
            TableUtils.createTableIfNotExists(connectionSource, SouLiShiData.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Mytool.logs(e.toString());
        }
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // Each call opens a new handle directly on DATABASE_PATH; the read-only getter below does
        // the same.
        return SQLiteDatabase.openDatabase(DATABASE_PATH, null,  SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        return SQLiteDatabase.openDatabase(DATABASE_PATH, null,  SQLiteDatabase.OPEN_READONLY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {

    }

    @Override
    public void close() {
        super.close();
        for (String key : maps.keySet()) {
            Dao dao = maps.get(key);
            dao = null;
        }
    }
 
}
