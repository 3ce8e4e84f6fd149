/*
 * Process-wide ORMLite access point built on OrmDBHelper. init must run first, to set the helper
 * and create the database file when absent; SetBaseDao then picks the entity class that the single
 * shared dao field serves, so each caller points it at its class before a query. Every data method
 * is synchronized on the instance and logs and swallows errors, returning null or false instead,
 * except UpdataNotcatch, which passes the exception on.
 */
package com.raltatix.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.File;
import java.util.List;

public class OrmDBController<T> {
    private static volatile OrmDBController instance = null;
    private OrmDBHelper helperOrm;
    private Dao<T, Integer> dao;

    /**
     * Synchronized so concurrent first calls still create one instance.
     */
    public static synchronized OrmDBController getInstance() {
        if (instance == null) {
            instance = new OrmDBController<>();
        }

        return instance;
    }

    public void init(Context context) {
        try {

            helperOrm = OrmDBHelper.getInstance(context);

            // A missing database file is created at DATABASE_PATH, handed to the helper's onCreate
            // and closed again.
            File file = new File(OrmDBHelper.DATABASE_PATH);
            if (!file.exists()) {//文件不存在
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(OrmDBHelper.DATABASE_PATH, null);
                helperOrm.onCreate(db);
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Downloadtool.logs(e.toString());
            // A failure is shown to the user as a short toast as well as logged.
            Toast.makeText(context,"下载数据库创建失败！",Toast.LENGTH_SHORT).show();
        }

    }

    public synchronized void SetBaseDao(Class clas) {
        // Cleared first so a failed lookup leaves no DAO rather than the previous class's; later
        // calls then fail and are logged, or thrown by UpdataNotcatch.
        dao = null;
        try {
            dao = helperOrm.getDao(clas);
        } catch (Exception e) {
            Downloadtool.logs("SetBaseDao===" + e.toString());
        }
    }

    public synchronized void add(T td) {
        try {
            dao.create(td);
        } catch (Exception e) {
            Downloadtool.logs("add===" + e.toString());
            e.printStackTrace();
        }
    }

    public synchronized void addAll(List<T> tdl) {
        try {
            dao.create(tdl);
        } catch (Exception e) {
            Downloadtool.logs("addAll===" + e.toString());
        }
    }

    public synchronized void deleteById(int id) {
        try {
            dao.deleteById(id);
        } catch (Exception e) {
            Downloadtool.logs("deleteById===" + e.toString());
        }
    }

    public synchronized void deleteAll() {
        try {
            // A DeleteBuilder with no where clause removes every row of the table.
            DeleteBuilder<T, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.delete();
        } catch (Exception e) {
            Downloadtool.logs("deleteAll===" + e.toString());
        }
    }

    public synchronized T getById(int id) {
        T tg;
        try {
            tg = dao.queryForId(id);
        } catch (Exception e) {
            Downloadtool.logs("getById===" + e.toString());
            tg = null;
        }

        return tg;
    }

    public synchronized List<T> getAll() {
        // Returns null, not an empty list, when the query fails.
        List<T> tl = null;
        try {
            tl = dao.queryForAll();
        } catch (Exception e) {
            Downloadtool.logs("getAll===" + e.toString() + "===" + tl + "===" + dao);
        }
        return tl;
    }

    public synchronized void updata(T td) {
        try {
            dao.update(td);
        } catch (Exception e) {
            Downloadtool.logs("updata===" + e.toString());
        }
    }

    public synchronized int UpdataNotcatch(T td) throws Exception {
        return dao.update(td);
    }

    public synchronized List<T> query(String columnName, String columnId) {
        List<T> l = null;
        try {
            // Matches rows whose columnName equals the string columnId.
            l = dao.queryBuilder().where().eq(columnName, columnId).query();
        } catch (Exception e) {
            Downloadtool.logs("cha===" + e.toString());
        }
        return l;
    }

    public synchronized boolean exists(int id) {
        try {
            // A failed lookup counts as absent.
            return dao.queryForId(id) != null;
        } catch (Exception e) {

        }
        return false;
    }

    public synchronized void Closs() {
        if (helperOrm != null) {
            helperOrm.close();
        }
    }

}
