/*
 * Single OrmLite helper for a download database kept at db/download.db under the app's files
 * directory. getInstance builds the path before constructing the helper, onCreate creates the
 * DownloadEntry table on first open, and getDao hands out cached DAOs.
 */
package com.raltatix.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class OrmDBHelper extends OrmLiteSqliteOpenHelper {
    private static volatile OrmDBHelper instance;

    public static String DATABASE_PATH;
    private Map<String, Dao> maps = new HashMap<>();

    public OrmDBHelper(Context context) {
        // DATABASE_PATH must already be set when this runs, as getInstance does, because it is
        // passed as the database name. The schema version is 1.
        super(context, DATABASE_PATH, null, 1);
    }

    public static synchronized OrmDBHelper getInstance(Context application) {
        if (instance == null) {
            File databasePath = new File(application.getFilesDir().getAbsolutePath() + "/db");
            if (!databasePath.exists()) {
                // Creates the db folder so that SQLite can create the file inside it.
                databasePath.mkdirs();
            }
            DATABASE_PATH = databasePath.getAbsolutePath() + "/download.db";
            instance = new OrmDBHelper(application);
        }
        return instance;
    }

    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao;

        String className = clazz.getSimpleName();

        // DAOs are cached by simple class name, so repeated calls for one entity return the same
        // object.
        if (maps.containsKey(className)) {
            dao = maps.get(className);
        } else {
            dao = super.getDao(clazz);
            maps.put(className, dao);
        }
        return dao;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, DownloadEntry.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call opens a separate SQLiteDatabase straight from the path, outside the helper's own
     * connection, and the caller must close it.
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        return SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        return SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READONLY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    public void close() {
        super.close();
        for (String key : maps.keySet()) {
            Dao dao = (Dao) maps.get(key);
            dao = null;
        }
    }
}
