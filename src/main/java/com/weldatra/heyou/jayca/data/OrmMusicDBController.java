/*
 * Wraps ORMLite DAO calls for the app's music database behind a lazily created singleton. init
 * must run first: it gets the shared helper and creates the database file and tables when the file
 * is missing. After that, a thread calls SetBaseDao with an entity class, and the CRUD methods
 * then act on that class's table. Every method except init is synchronized on the one instance, so
 * these database calls from different threads run one at a time. Most methods log and swallow
 * failures and return null or false instead of throwing; UpdataNotcatch is the one that throws.
 */
package com.weldatra.heyou.jayca.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.privelin.Mytool;

import java.io.File;
import java.util.List;

/**
 * One shared instance holding one Dao per thread. SetBaseDao switches the table for the calling
 * thread, so T must match the class that thread set most recently.
 */
public class OrmMusicDBController<T> {

    private static volatile OrmMusicDBController instance;
    private OrmMusicDBHelper helperOrm;
    private final ThreadLocal<Dao<T, Integer>> dao = new ThreadLocal<>();

    public static synchronized OrmMusicDBController getInstance() {
        if (instance == null) {
            instance = new OrmMusicDBController();
        }
        return instance;
    }

    public void init(Context context) {
        try {
            helperOrm = OrmMusicDBHelper.getInstance(context);
            // The helper opens the file with openDatabase and no create flag, so the file must
            // exist before that. The one-argument onCreate of OrmLiteSqliteOpenHelper wraps this
            // database and runs the helper's table creation.
            if (!new File(OrmMusicDBHelper.DATABASE_PATH).exists()){
                SQLiteDatabase sqLiteDatabase= SQLiteDatabase.openOrCreateDatabase(OrmMusicDBHelper.DATABASE_PATH,null);
                helperOrm.onCreate(sqLiteDatabase);
                sqLiteDatabase.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Mytool.logs(e.toString());
            Toast.makeText(context, "音乐数据库创建失败！", Toast.LENGTH_SHORT).show();
        }
    }

    public synchronized void SetBaseDao(Class dataClass) {
        // Cleared first so that a failed lookup leaves null instead of the previous table's DAO.
        // The other methods then raise a NullPointerException inside their try blocks and only log
        // it.
        dao.set(null);
        try {
            dao.set(helperOrm.getDao(dataClass));
        } catch (Exception e) {
            Mytool.logs("SetBaseDao===" + e.toString());
        }
    }

    public synchronized void add(T t) {
        try {
            dao.get().create(t);
        } catch (Exception e) {
            Mytool.logs("add===" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * The whole list goes through one ORMLite create call. A failure is only logged, and the
     * caller gets no count of rows written.
     */
    public synchronized void addAll(List<T> ts) {
        try {
            dao.get().create(ts);
        } catch (Exception e) {
            Mytool.logs("addAll===" + e.toString());
        }
    }

    public synchronized void deleteById(int id) {
        try {
            dao.get().deleteById(id);
        } catch (Exception e) {
            Mytool.logs("deleteById===" + e.toString());
        }
    }

    public synchronized void deleteAll() {
        try {
            // A DeleteBuilder with no where clause deletes every row of the current thread's
            // table.
            DeleteBuilder<T, Integer> deleteBuilder = dao.get().deleteBuilder();
            deleteBuilder.delete();
        } catch (Exception e) {
            Mytool.logs("deleteAll===" + e.toString());
        }
    }

    public synchronized T getById(int id) {
        T t = null;
        try {
            t = dao.get().queryForId(id);
        } catch (Exception e) {
            Mytool.logs("getById===" + e.toString());
        }
        return t;
    }

    /**
     * Returns null on failure, which callers must tell apart from the empty list an empty table
     * gives.
     */
    public synchronized List<T> getAll() {
        List<T> ts = null;
        try {
            ts = dao.get().queryForAll();
        } catch (Exception e) {
            Mytool.logs("getAll===" + e.toString() + "===" + ts + "===" + dao.get());
        }
        return ts;
    }

    public synchronized void updata(T t) {
        try {
            dao.get().update(t);
        } catch (Exception e) {
            Mytool.logs("updata===" + e.toString());
        }
    }

    /**
     * Unlike updata, this lets the exception through and returns the number of rows ORMLite
     * reports as updated.
     */
    public synchronized int UpdataNotcatch(T t) throws Exception {
        return dao.get().update(t);
    }

    /**
     * Equality filter: where names the column and cha is the value it must equal. Returns null on
     * failure.
     */
    public synchronized List<T> query(String where, String cha) {
        List<T> list = null;
        try {
            QueryBuilder<T, Integer> queryBuilder = dao.get().queryBuilder();
            Where<T, Integer> wh = queryBuilder.where();
            wh.eq(where, cha);
            list = queryBuilder.query();
        } catch (Exception e) {
            Mytool.logs("cha===" + e.toString());
        }
        return list;
    }

    /**
     * Returns false both when no row has this id and when the query fails.
     */
    public synchronized boolean exists(int id) {
        try {
            return dao.get().queryForId(id) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Does nothing if init never set the helper.
     */
    public synchronized void Closs() {
        if (helperOrm!=null){
            helperOrm.close();
        }
    }

}
