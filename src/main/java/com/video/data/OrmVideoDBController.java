/*
 * Wraps ORMLite access to the video database behind one shared instance. init must run first: it
 * obtains OrmVideoDBHelper, which fixes the database path, and it creates the tables when the file
 * is missing. The CRUD methods then act on the table of whatever class the calling thread last
 * passed to SetBaseDao. Each method is synchronized on the instance, so calls from different
 * threads run one at a time. Most of them catch failures and log them through Mytool.logs rather
 * than throwing.
 */
package com.video.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.privelin.Mytool;

import java.io.File;
import java.util.List;

/**
 * The single instance holds one dao per thread. SetBaseDao picks the entity class that every later
 * call on the same thread uses, until that thread calls SetBaseDao again.
 */
public class OrmVideoDBController<T> {
    private static volatile OrmVideoDBController instance=null;

    private OrmVideoDBHelper helperOrm;
    private final ThreadLocal<Dao<T, Integer>> dao = new ThreadLocal<>();

    /**
     * Creates the instance lazily; because the method is synchronized, concurrent first calls
     * still share one object.
     */
    public synchronized static OrmVideoDBController getInstance() {
        if (instance == null) {
            instance = new OrmVideoDBController();
        }
        return instance;
    }

    public void init(Context context) {
        try {
            helperOrm = OrmVideoDBHelper.getInstance(context);
            // DATABASE_PATH is set only inside OrmVideoDBHelper.getInstance, so the helper has to
            // be obtained on the line above before this path is built.
            File file =new File(OrmVideoDBHelper.DATABASE_PATH);
            if (!file.exists()){
                // When the file is absent, it is created here and handed to the helper's
                // one-argument onCreate, which leads to the overridden onCreate that creates the
                // five tables; the handle is closed afterwards.
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(OrmVideoDBHelper.DATABASE_PATH, null);
                helperOrm.onCreate(db);
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Mytool.logs(e.toString());
            // Any failure in this block, including one from getInstance, also shows a short toast.
            Toast.makeText(context, "影视数据库创建失败！", Toast.LENGTH_SHORT).show();
        }
    }
    
    public synchronized void SetBaseDao(Class clas) {
        // Cleared first, so if getDao fails this thread holds null instead of the dao of a
        // previously chosen class, and later calls fail instead of touching the wrong table.
        dao.set(null);
        try {
            dao.set(helperOrm.getDao(clas));
        } catch (Exception e) {
            Mytool.logs("SetBaseDao===" + e.toString());
        }
    }

    /**
     * 创建组件到表中
     *
     * @param t 实体对象数据
     */
    public synchronized void add(T t) {
        try {
            // Needs SetBaseDao on this thread first; otherwise dao.get() is null, and the
            // exception is caught and logged here.
            dao.get().create(t);
        } catch (Exception e) {
            Mytool.logs("add===" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 创建组件到表中
     *
     * @param t 实体对象数据
     */
    public synchronized void addAll(List<T> t) {
        try {
            dao.get().create(t);
        } catch (Exception e) {
            Mytool.logs("addAll===" + e.toString());
        }
    }

    /**
     * 根据id删除 从表中
     *
     * @param id 主键id
     */
    public synchronized void deleteById(int id) {
        try {
            dao.get().deleteById(id);
        } catch (Exception e) {
            Mytool.logs("deleteById===" + e.toString());
        }
    }

    /**
     * 删除所有 从表中
     */
    public synchronized void deleteAll() {
        try {
            // A delete builder with no where clause removes every row of the current class's
            // table.
            dao.get().deleteBuilder().delete();
        } catch (Exception e) {
            Mytool.logs("deleteAll===" + e.toString());
        }
    }

    /**
     * 根据id获取 从表中
     *
     * @param id 主键id
     */
    public synchronized T getById(int id) {
        T t = null;
        try {
            // Returns null both when no row has this id and when the query fails.
            t = dao.get().queryForId(id);
        } catch (Exception e) {
            Mytool.logs("getById===" + e.toString());
        }
        return t;
    }

    /**
     * 获取所有数据
     *
     * @return List<T>
     */
    public synchronized List<T> getAll() {
        List<T> list = null;
        try {
            list = dao.get().queryForAll();
        } catch (Exception e) {
            // list is still null at this point, so the log line shows null together with this
            // thread's dao, which reveals whether SetBaseDao succeeded.
            Mytool.logs("getAll===" + e.toString() + "===" + list + "===" + dao.get());
        }
        return list;

    }

    /**
     * 根据id更新 从表中
     */
    public synchronized void updata(T t) {
        try {
            // ORMLite finds the row by the object's id field, so t must already carry a stored id.
            dao.get().update(t);
        } catch (Exception e) {
            Mytool.logs("updata===" + e.toString());
        }
    }

    /**
     * 根据id更新 从表中- 不catch异常
     */
    public synchronized int UpdataNotcatch(T t) throws Exception {

        // Returns the number of rows updated, so 0 means no row had t's id; exceptions, including
        // a missing dao for this thread, reach the caller.
        return dao.get().update(t);
        
    }

    /**
     * 查询
     */
    public synchronized List<T> query(String key, String name) {
        try {
            // Matches rows whose column named key equals name; an empty list means no match, while
            // null means the query failed.
            List<T> list = dao.get().queryBuilder().where().eq(key, name).query();
            return list;
        } catch (Exception e) {
            Mytool.logs("cha===" + e.toString());
            return null;
        }
    }
    
    /**
     * 根据ID查询
     */
    public synchronized boolean exists(int id) {
        try {
            // Any exception is treated as absent and is not logged.
            return dao.get().queryForId(id) != null;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 关闭释放
     */
    public synchronized void Closs(){
        // Closes the helper that every thread shares; the per-thread daos are left in place.
        if (helperOrm!=null){
            helperOrm.close();
        }
    }

}
