/*
 * Opens the app's music SQLite database under the app's files directory through ORMLite and
 * creates its five tables. getInstance builds the one shared helper and sets DATABASE_PATH before
 * the constructor reads it. DAOs are cached per entity class. Database handles are opened directly
 * from DATABASE_PATH instead of through the base class.
 */
package com.weldatra.heyou.jayca.data;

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

public class OrmMusicDBHelper extends OrmLiteSqliteOpenHelper {

    private static volatile OrmMusicDBHelper helper;

    public static String DATABASE_PATH;
    /**
     * DAO cache keyed by simple class name and filled by getDao.
     */
    private Map<String, Dao> maps = new HashMap<String, Dao>();




    public OrmMusicDBHelper(Context context) {
        // DATABASE_PATH must already be set when this runs; getInstance sets it just before
        // calling here.
        super(context,DATABASE_PATH, null,1);
    }

    public synchronized static OrmMusicDBHelper getInstance(Context context){
        if (helper==null){
            // Creates files/db if needed, so the database path is filesDir/db/music.db.
            File file = new File(context.getFilesDir().getAbsolutePath()+"/db");
            if (!file.exists()){
                file.mkdirs();
            }
            DATABASE_PATH= file.getAbsolutePath()+"/music.db";
            helper=new OrmMusicDBHelper(context);
        }
        return helper;
    }

    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao;
        String className = clazz.getSimpleName();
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

            // createTableIfNotExists lets this run on an existing file without failing on tables
            // that are already there.
            TableUtils.createTableIfNotExists(connectionSource, MusicLishi.class);
            TableUtils.createTableIfNotExists(connectionSource, MusicLRC.class);
            TableUtils.createTableIfNotExists(connectionSource, CreateDan.class);
            TableUtils.createTableIfNotExists(connectionSource, DanShouCang.class);
            TableUtils.createTableIfNotExists(connectionSource, SouLiShiData.class);

        } catch (Exception e) {
            e.printStackTrace();
            Mytool.logs(e.toString());
        }
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // Each call opens a new handle on the file. OPEN_READWRITE without the create flag fails
        // if the file does not exist yet, which is why init creates it first.
        return SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        return SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READONLY);
    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {

    }

    @Override
    public void close() {
        super.close();
        for (String key : maps.keySet()) {
            Dao dao = maps.get(key);
        }
    }
}
