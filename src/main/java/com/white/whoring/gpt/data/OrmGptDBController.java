/*
 * Generic access layer over the ORMLite helper, shared as one process-wide instance. init must run
 * first to obtain OrmGptDBHelper and to create the database file when it is missing. SetBaseDao
 * then picks the entity class, and every later call uses that single DAO, so switching classes
 * affects all callers. Methods are synchronized on the instance and log exceptions instead of
 * throwing, except UpdataNotcatch.
 */
package com.white.whoring.gpt.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.privelin.Mytool;

import java.io.File;
import java.util.List;

public class OrmGptDBController<T> {
    private OrmGptDBHelper helperOrm;
    private Dao<T, Integer> dao;
    private static volatile OrmGptDBController instance = null;

    public static synchronized OrmGptDBController getInstance() {
        if (instance == null) {
            instance = new OrmGptDBController();
        }
        return instance;
    }

    public void init(Context context) {
        try {
            helperOrm = OrmGptDBHelper.getInstance(context);
            // The helper's database getters open the file without a create flag, so the file is
            // created here and its tables are built through helperOrm.onCreate.
            File file = new File(OrmGptDBHelper.DATABASE_PATH);
            if (!file.exists()) {
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(OrmGptDBHelper.DATABASE_PATH, null);
                helperOrm.onCreate(database);
                database.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Mytool.logs(e.toString());
            Toast.makeText(context, "ChatGPT\u6570\u636e\u5e93\u521b\u5efa\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
        }
    }

    public synchronized void SetBaseDao(Class aclass) {
        // Cleared first so that a failed lookup leaves dao null rather than the previous class's
        // DAO.
        dao = null;
        try {
            dao = helperOrm.getDao(aclass);
        } catch (Exception e) {
            Mytool.logs("SetBaseDao===" + e.toString());
        }

    }

    public synchronized void add(T aTemL) {

        try {
            dao.create(aTemL);
        } catch (Exception e) {
            Mytool.logs("add===" + e.toString());
            e.printStackTrace();
        }

    }

    public synchronized void addAll(List<T> aTems) {
        try {
            dao.create(aTems);
        } catch (Exception e) {
            Mytool.logs("addAll===" + e.toString());
        }
    }

    public synchronized void deleteById(int id) {

        try {
            dao.deleteById(id);
        } catch (Exception e) {
            Mytool.logs("deleteById===" + e.toString());
        }
    }

    public synchronized void deleteAll() {

        try {
            dao.deleteBuilder().delete();
        } catch (Exception e) {
            Mytool.logs("deleteAll===" + e.toString());
        }
    }

    public synchronized T getById(int id) {
        // Stays null when the lookup fails and also when no row has that id.
        T result = null;
        try {
            result = dao.queryForId(id);
        } catch (Exception e) {
            Mytool.logs("getById===" + e.toString());
        }
        return result;
    }

    public synchronized List<T> getAll() {
        List<T> result = null;
        try {
            result = dao.queryForAll();
        } catch (Exception e) {
            Mytool.logs("getAll===" + e.toString() + "===" + result + "===" + dao);
        }
        return result;
    }

    public synchronized void updata(T T) {
        try {
            dao.update(T);
        } catch (Exception e) {
            Mytool.logs("updata===" + e.toString());
        }
    }

    /**
     * Unlike updata, this lets exceptions reach the caller; it returns the number of rows updated.
     */
    public synchronized int UpdataNotcatch(T T) throws Exception {
        return dao.update(T);
    }


    public synchronized List<T> query(String columnName, String val) {

        try {
            // Returns the rows whose columnName equals val, or null on any error.
            return dao.queryBuilder().where().eq(columnName, val).query();

        } catch (Exception e) {
            Mytool.logs("cha===" + e.toString());
        }
        return null;

    }

    public synchronized boolean exists(int id) {
        try {
            // Any error counts as not existing.
            return dao.queryForId(id) != null;
        } catch (Exception e) {

        }
        return false;
    }

    public synchronized void Closs() {
        if (helperOrm != null)
            helperOrm.close();
    }


}
