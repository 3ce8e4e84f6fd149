/*
 * Drives SongListManageActivity. Sheets are created through the dialog behind row 0, and the
 * empty, reserved (我的收藏) and duplicate names are refused. A stored song list is then opened in
 * Dan2Activity and played, one sheet is deleted from its row, and the rest are deleted through
 * DanBatchDeleteActivity. The create helper clears the toast record before each attempt, because
 * 歌单创建完毕 repeats and an old toast would otherwise end the wait at once.
 */
package musicm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.activity.Dan2Activity;
import com.weldatra.heyou.jayca.activity.DanBatchDeleteActivity;
import com.weldatra.heyou.jayca.activity.SongListManageActivity;
import com.weldatra.heyou.jayca.data.CreateDan;
import com.weldatra.heyou.jayca.data.MusicData;
import com.weldatra.heyou.jayca.utils.PlayControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MmSongListManageTest {

    /**
     * Row 0 of the list is the create entry. Tapping it opens a dialog, the name is typed and
     * confirmed, and the helper waits for the expected toast text.
     */
    private void create(RecyclerView list, String name, String toast) {
        ShadowToast.reset();
        MmFresh.row(list, 0).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.EditText)).setText(name);
        d.findViewById(R.id.queren).performClick();
        TestServer.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Create (empty, reserved and duplicate names refused), open and play, delete one, delete in bulk. */
    @Test
    public void manageSheets() throws Exception {
        MmFresh.start();
        ActivityController<SongListManageActivity> c = Robolectric.buildActivity(SongListManageActivity.class).setup();
        SongListManageActivity a = c.get();
        RecyclerView list = a.findViewById(R.id.RecyclerView);
        // The screen shows a loading view until its list is loaded; the test waits for it to
        // disappear.
        TestServer.waitFor(() -> a.findViewById(R.id.loadingView).getVisibility() == View.GONE);

        // A name made only of spaces counts as empty.
        create(list, "  ", "歌单名称不可以为空");
        create(list, "我的收藏", "歌单名称不合法请修改");
        create(list, "跑步", "歌单创建完毕");
        create(list, "跑步", "歌单已经存在，请勿重复创建");
        create(list, "学习", "歌单创建完毕");
        create(list, "午后", "歌单创建完毕");
        // The four rows are the create row plus the three new sheets, newest first, so 跑步, created
        // first, is row 3. The title counts only those three, leaving 我的收藏 out.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("3张歌单", ((android.widget.TextView) a.findViewById(R.id.title)).getText().toString());

        ArrayList<MusicData> songs = MmFresh.songs();
        CreateDan paobu = MmFresh.dan("跑步");
        paobu.setList(new ArrayList<>(songs.subList(0, 2)));
        // Two songs are stored in 跑步; the pause/resume that follows makes the screen reload from
        // the database.
        MmFresh.dao(CreateDan.class).updata(paobu);
        c.pause().resume();
        TestServer.waitFor(() -> a.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        // Adding songs to a sheet does not change the sheet count.
        assertEquals("3张歌单", ((android.widget.TextView) a.findViewById(R.id.title)).getText().toString());
        MmFresh.row(list, 3).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("跑步", open.getStringExtra("title"));
        Dan2Activity dan = Robolectric.buildActivity(Dan2Activity.class, open).setup().get();
        // Both the list view and its adapter may be missing until Dan2Activity has loaded, so both
        // are waited for.
        TestServer.waitFor(() -> dan.findViewById(R.id.RecyclerView) != null
                && ((RecyclerView) dan.findViewById(R.id.RecyclerView)).getAdapter() != null);
        assertEquals(2, ((RecyclerView) dan.findViewById(R.id.RecyclerView)).getAdapter().getItemCount());
        dan.findViewById(R.id.play_all_textview).performClick();
        // Play all starts with the first stored song.
        assertEquals(songs.get(0), PlayControl.getInstance(dan).CurrentPlayingData);

        // Row 3 is still 跑步; the negative button confirms the delete, as the null lookup shows.
        MmFresh.row(list, 3).findViewById(R.id.delete).performClick();
        MmFresh.answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(MmFresh.dan("跑步"));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("2张歌单", ((android.widget.TextView) a.findViewById(R.id.title)).getText().toString());

        a.findViewById(R.id.batch).performClick();
        Intent batch = shadowOf(a).getNextStartedActivity();
        assertEquals(DanBatchDeleteActivity.class.getName(), batch.getComponent().getClassName());
        DanBatchDeleteActivity del = Robolectric.buildActivity(DanBatchDeleteActivity.class, batch).setup().get();
        // Selecting all and deleting removes 学习 and 午后. Only 我的收藏 is left in the database, and the
        // batch list ends empty.
        del.findViewById(R.id.quanxuan).performClick();
        ShadowToast.reset();
        del.findViewById(R.id.delete).performClick();
        TestServer.waitFor(() -> "删除完毕".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, MmFresh.dao(CreateDan.class).getAll().size());
        assertEquals(0, ((RecyclerView) del.findViewById(R.id.RecyclerView)).getAdapter().getItemCount());
    }
}
