package musicm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.raltatix.download.DataChanger;
import com.raltatix.download.DownloadManager;
import com.raltatix.download.OrmDBController;
import com.raltatix.download.OrmDBHelper;
import com.weldatra.heyou.jayca.data.CreateDan;
import com.weldatra.heyou.jayca.data.MusicData;
import com.weldatra.heyou.jayca.data.OrmMusicDBController;
import com.weldatra.heyou.jayca.data.OrmMusicDBHelper;
import com.weldatra.heyou.jayca.interfaces.MusicTransManager;
import com.weldatra.heyou.jayca.interfaces.ServerMusicParse;
import com.weldatra.heyou.jayca.utils.PlayControl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testutil.TestServer;

/** Test setup for the music-management screens. */
class MmFresh {

    /**
     * As after a fresh app start: the singletons Robolectric keeps between tests start empty, the
     * content server runs, the app's music init has run against it, and the music home has opened
     * the database and seeded "我的收藏" (Layout1.initView).
     */
    static Application start() throws Exception {
        Object[][] singletons = {{OrmMusicDBHelper.class, "helper"}, {OrmMusicDBController.class, "instance"},
                {DownloadManager.class, "mInstance"}, {OrmDBHelper.class, "instance"}, {OrmDBController.class, "instance"},
                {DataChanger.class, "mInstance"}, {PlayControl.class, "mInstance"}};
        for (Object[] s : singletons) {
            Field f = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        TestServer.start();
        ServerMusicParse.init(app);
        OrmMusicDBController.getInstance().init(app);
        CreateDan shoucang = new CreateDan();
        shoucang.setTitle("我的收藏");
        shoucang.setList(new ArrayList<>());
        dao(CreateDan.class).add(shoucang);
        return app;
    }

    static OrmMusicDBController dao(Class<?> c) {
        OrmMusicDBController dao = OrmMusicDBController.getInstance();
        dao.SetBaseDao(c);
        return dao;
    }

    static CreateDan dan(String title) {
        List<?> l = dao(CreateDan.class).query("title", title);
        return l.isEmpty() ? null : (CreateDan) l.get(0);
    }

    /** Songs of the first recommended sheet, from the content server. */
    static ArrayList<MusicData> songs() throws Exception {
        String url = MusicTransManager.getInstance().musicParse.getTuijian().get(0).url;
        return MusicTransManager.getInstance().musicParse.getSongSheetPlaylist(url);
    }

    /** Lets delayed main-thread work (the screens load 1 s after opening) run. */
    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Taps a button of the latest alert dialog (its listener runs through the main looper). */
    static void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row i of a list, laid out. */
    static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }
}
