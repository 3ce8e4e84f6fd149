/*
 * Wraps ORMLite data access for the comic database behind one shared instance. init must run
 * first: it gets the helper and creates the tables when the database file is missing. SetBaseDao
 * then picks the entity table for the calling thread, and the other table methods act on that
 * thread's choice. Most calls log and swallow errors, returning null, false or nothing, while
 * UpdataNotcatch passes errors to the caller. Closs closes the helper.
 */
package com.valberex.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.privelin.Mytool;

import java.io.File;
import java.util.List;

public class OrmCartoonDBController<T>
{
    /**
     * Only one instance exists. The entity chosen in SetBaseDao applies to the calling thread
     * until its next SetBaseDao, so threads sharing the instance do not switch each other's table.
     */
    private static volatile OrmCartoonDBController instance;
    /**
     * If a thread never called SetBaseDao, get() returns null; the catching methods then log the
     * NullPointerException instead of acting.
     */
    private final ThreadLocal<Dao<T, Integer>> dao = new ThreadLocal<>();
    private OrmCartoonDBHelper helperOrm;

    //TRY:0、单例
    public static synchronized OrmCartoonDBController getInstance()
    {
        if (instance == null)
        {
            instance = new OrmCartoonDBController();
        }
        return instance;
    }

   //TRY:1、初始化
    public void init(Context context){
        try
        {
            helperOrm = OrmCartoonDBHelper.getInstance(context);

            // getInstance on the line above sets DATABASE_PATH, so this checks the same file the
            // helper opens; a missing file is created here and the helper's onCreate builds the
            // tables in it.
            if(!new File(OrmCartoonDBHelper.DATABASE_PATH).exists()){
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(OrmCartoonDBHelper.DATABASE_PATH, null);
                helperOrm.onCreate(db);
                db.close();
            }

        }
        catch (Exception e)
        {

            e.printStackTrace();
            Mytool.logs(e.toString());
            // Any failure is logged and shown to the user as a short toast.
            Toast.makeText(context,"漫画数据库创建失败！",Toast.LENGTH_SHORT).show();
        }
    }

    //TRY:2、根据一个实体设置数据表
    public synchronized void SetBaseDao(Class clazz) {

        // Cleared first, so a failed lookup leaves this thread with null rather than the previous
        // entity's DAO.
        dao.set(null);
        try {
            dao.set(helperOrm.getDao(clazz));
        } catch (Exception e) {
            Mytool.logs("SetBaseDao===" + e.toString());
        }
    }

    //TRY:3、add
    public synchronized void add(T t) {
        try {
            dao.get().create(t);
        } catch (Exception e) {
            Mytool.logs("add===" + e.toString());
            e.printStackTrace();
        }
    }

    //TRY:4、addAll
    public synchronized void addAll(List<T> ts) {
        try {
            dao.get().create(ts);
        } catch (Exception e) {
            Mytool.logs("addAll===" + e.toString());
        }
    }

    //TRY:5、deleteById
    public synchronized void deleteById(int id) {
        try {
            dao.get().deleteById(id);
        } catch (Exception e) {
            Mytool.logs("deleteById===" + e.toString());
        }
    }

    //TRY:6、deleteAll()删除表里数据
    public synchronized void deleteAll() {
        try {
            // A delete builder with no where clause removes every row of the thread's current
            // table.
            dao.get().deleteBuilder().delete();
        } catch (Exception e) {
            Mytool.logs("deleteAll===" + e.toString());
        }
    }

    //TRY:7、getById
    public synchronized T getById(int id) {
        T t = null;
        try {
            // Null when no row has this id or when the query fails.
            t = dao.get().queryForId(id);
        } catch (Exception e) {
            Mytool.logs("getById===" + e.toString());
        }

        return t;
    }

    //TRY:7、getAll
    public synchronized List<T> getAll() {
        List<T> ts = null;
        try {
            // Null on failure; an empty list when the table has no rows.
            ts = dao.get().queryForAll();
        } catch (Exception e) {
            Mytool.logs("getAll===" + e.toString()+"==="+ts+"==="+dao.get());
        }
        return ts;
    }

    //TRY:8、updata
    public synchronized void updata(T t) {
        try {
            dao.get().update(t);
        } catch (Exception e) {
            Mytool.logs("updata===" + e.toString());
        }
    }

    //TRY:8、updata
    public synchronized int UpdataNotcatch(T t) throws Exception{
       // Unlike updata, errors reach the caller; returns the number of rows updated.
       return dao.get().update(t);
    }

    //TRY:9、cha
    public synchronized List<T> query(String columnName , String data) {
        List<T> ts = null;
        try {
            // Matches rows whose columnName equals data exactly; null on failure.
            ts = dao.get().queryBuilder().where().eq(columnName, data).query();
        } catch (Exception e) {
            Mytool.logs("cha===" + e.toString());
        }
        return ts;
    }

    //TRY:10、是否存在
    public synchronized boolean exists(int id) {
        // Example: an existing id 5 gives true, a missing id gives false, and a query error,
        // including a missing DAO, also gives false.
        boolean ext = true;
        try {
            T t = dao.get().queryForId(id);
            ext = t != null;
        } catch (Exception e) {
            ext = false;
        }
        return ext;
    }

    //TRY:11、关闭
    public synchronized void Closs() {
        if (helperOrm != null) {
            helperOrm.close();
        }
    }
}
