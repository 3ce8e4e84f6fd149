/*
 * Runs the now-playing screen for the shared PlayControl player. It has a two-page ViewPager: page
 * 0 holds the cover and the favourite, download, speed, lyrics and share actions, and page 1 holds
 * the lyrics. Transport buttons, a seek bar and a speed dialog sit around it. The activity
 * registers as a PlayControl callback in onResume and unregisters in onDestroy. onStateChange
 * rebuilds the title, lyrics, favourite icon and seek bar when the song changes, and
 * onPlaybackProgress drives the seek bar and lyric highlight. Favourite state and lyrics are
 * fetched through CreatePipe and applied in onNext. Static state shared with other screens
 * includes MusicConfigure.playMode and BeiSu, PublicApplication.activityMap and
 * SongBatchOperationActivityList.list.
 */
package com.weldatra.heyou.jayca.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.data.CreateDan;
import com.weldatra.heyou.jayca.data.MusicData;
import com.weldatra.heyou.jayca.data.MusicLRC;
import com.weldatra.heyou.jayca.data.OrmMusicDBController;
import com.weldatra.heyou.jayca.fragment.CollectionSongFragment;
import com.weldatra.heyou.jayca.interfaces.MusicTransManager;
import com.weldatra.heyou.jayca.utils.MusicConfigure;
import com.weldatra.heyou.jayca.utils.PlayControl;
import com.weldatra.heyou.jayca.utils.PlayControlState;
import com.weldatra.heyou.jayca.utils.PlayMode;
import com.weldatra.heyou.jayca.utils.SongBatchOperationActivityList;
import com.weldatra.heyou.jayca.view.LrcView;
import com.selrevan.XXLUtils;
import com.selrevan.csj_init;
import com.privelin.CreatePipe;
import com.privelin.Mytool;
import com.privelin.PublicApplication;
import com.privelin.TransferConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LrcActivity extends AppCompatActivity implements PlayControl.CallBack   {
    private ViewPager viewPager;
    private Context context;
    private PlayControl control;
    private RelativeLayout blurBackground;
    private ImageView play_l;
    private ImageView play;
    private ImageView play_r;
    private ImageView qiehuan;
    private TextView title;
    private TextView name;
    private TextView jindutext;
    private TextView maxtext;
    private SeekBar seekBar;
    private TextView beisuTextView;
    /**
     * True while the user's finger is on the seek bar. onPlaybackProgress then skips setProgress,
     * so the thumb is not pulled back under the finger. onStopTrackingTouch clears it again.
     */
    private boolean isBarTouch;
    private ImageView dan;
    /**
     * The speed dialog is kept in a field so BeiSu can refuse to open a second one while this one
     * is still showing.
     */
    private AlertDialog dialog;
    private View loadingView;
    /**
     * Both pages are inflated once in initPageView and handed to the pager adapter by identity.
     * They stay null when init finishes early because there is no current song.
     */
    private View lrc_vp1, lrc_vp2;
    private LrcView lrcView;
    private ImageView vp1ImageView;
    private ImageView likeImageView;
    /**
     * Created only inside the posted runnable in onCreate, and closed and cleared in onDestroy.
     */
    private XXLUtils xxlUtils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_lrc);
        init();
        // lrc_vp1 is null when init returned early, so this also guards that path. post runs the
        // block after layout, so adBanner.getWidth() returns the measured width instead of 0.
        if (lrc_vp1 != null) {
            final ViewGroup adBanner = lrc_vp1.findViewById(R.id.adBanner);
            adBanner.post(new Runnable() {
                @Override
                public void run() {
                    // control is set to null in onDestroy, so a runnable that runs after the
                    // activity is destroyed does nothing.
                    if (control == null) return;
                    xxlUtils = new XXLUtils();
                    xxlUtils.show(LrcActivity.this,adBanner, csj_init.xxl,adBanner.getWidth());
                }
            });
        }

        //首次进入时调用 goCha，之后每第三次进入再调用一次
        if (PublicApplication.activityMap.containsKey(getClass().getName())){
            // The count is per class name and lives in a static map. Trace: the first open stores
            // 0 and calls goCha, opens two and three store 1 and 2, and open four reaches 3,
            // resets to 0 and calls again. Calls therefore land on opens 1, 4, 7 and so on.
            PublicApplication.activityMap.put(getClass().getName(),PublicApplication.activityMap.get(getClass().getName())+1);
            if (PublicApplication.activityMap.get(getClass().getName()) >= 3){
                PublicApplication.activityMap.put(getClass().getName(),0);
                csj_init.goCha(LrcActivity.this,csj_init.cha2);
            }
        }else {
            PublicApplication.activityMap.put(getClass().getName(),0);
            csj_init.goCha(LrcActivity.this,csj_init.cha2);
        }



    }

    /**
     * Binds every view and listener. initPageView must run before lrcView is configured, because
     * lrcView lives inside lrc_vp2. With no current song it shows a toast and finishes before
     * binding anything, so most fields stay null, and onDestroy and the banner post allow for
     * that.
     */
    private void init() {
        Mytool.setTranslucentStatus(this, true);
        // The cast needs root's parent to be a FrameLayout. The top margin pushes the content
        // below the translucent status bar.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.root).getLayoutParams();
        layoutParams.topMargin = Mytool.getStatusBarHeight(this);
        findViewById(R.id.root).setLayoutParams(layoutParams);
        control = PlayControl.getInstance(this);
        // finish() does not leave onCreate, so the visit counter in onCreate still runs for this
        // early exit.
        if (control.CurrentPlayingData == null) {
            Toast.makeText(getApplicationContext(), "获取信息失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Must be set before initPageView, which inflates through LayoutInflater.from(context).
        // Moving this line later would pass null there.
        context = this;
        initPageView();
        beisuTextView = findViewById(R.id.beisuTextView);
        loadingView = findViewById(R.id.loadingView);
        blurBackground = findViewById(R.id.bbbb);
        title = findViewById(R.id.TextView1);
        name = findViewById(R.id.TextView2);
        // Both values are converted from 20 and 10 with Mytool.di2px before being handed to
        // LrcView.
        lrcView.setXianMargin(Mytool.di2px(LrcActivity.this,20));
        lrcView.setTubiaoJiange(Mytool.di2px(LrcActivity.this,10));
        seekBar = findViewById(R.id.SeekBar);
        jindutext = findViewById(R.id.jindutext);
        maxtext = findViewById(R.id.maxtext);
        qiehuan = findViewById(R.id.qiehuan);
        play_l = findViewById(R.id.play_l);
        play = findViewById(R.id.play);
        play_r = findViewById(R.id.play_r);
        dan = findViewById(R.id.dan);
        lrcView.setOnPlayClickListener(new LrcView.OnPlayClickListener() {
            @Override
            public boolean onPlayClick(LrcView view, long time) {
              // Tapping a lyric line's play control seeks to that line's time and resumes playback
              // if it was paused.
              if (control != null){
                  control.getPlayer().seekTo(time);
                  if (!control.getPlayer().isPlaying()) control.getPlayer().resume();
              }
                return false;
            }
        });
        // Three separate checks choose the icon for the current mode. A mode outside these three
        // leaves the layout's default image.
        if (MusicConfigure.playMode == PlayMode.ShunXu) qiehuan.setImageResource(R.drawable.shunxu_w);
        if (MusicConfigure.playMode == PlayMode.DanQu) qiehuan.setImageResource(R.drawable.danqu_w);
        if (MusicConfigure.playMode == PlayMode.SuiJi) qiehuan.setImageResource(R.drawable.suiji_w);
        //seekBar滑动的逻辑
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true swallows the touch, which blocks dragging in four cases: before a
                // duration is known (max stays 0 until onPlaybackProgress sets it), with no player
                // instance or no song, or at position 0. isBarTouch is cleared so progress ticks
                // keep moving the bar.
                if (seekBar.getMax() <= 0 || control == null || control.CurrentPlayingData == null || control.getPlayer().getCurrentPosition() <= 0) {
                    isBarTouch = false;
                    return true;
                }
                isBarTouch = true;
                return false;
            }
        });
        //进度条的滑动修改歌曲位置
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // progress uses the same units as getDuration, because the max was set from it.
                // Playback resumes before the seek, so a paused song restarts at the chosen spot.
                isBarTouch = false;
                if (!control.getPlayer().isPlaying()) control.getPlayer().resume();
                control.getPlayer().seekTo(seekBar.getProgress());
            }
        });
        //返回键
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //添加到歌曲
        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen song reaches SongBatchOperationActivity through the static list, and
                // the "type" extra selects the action. The download button on page 0 does the same
                // with "download".
                if (control.CurrentPlayingData == null) return;
                ArrayList<MusicData> list = new ArrayList<>();
                list.add(control.CurrentPlayingData);
                SongBatchOperationActivityList.list = list;
                Intent intent = new Intent(context, SongBatchOperationActivity.class);
                intent.putExtra("type", "add");
                startActivity(intent);
            }
        });
        qiehuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Qiehuan changes the mode inside control. The icon and toast then read
                // MusicConfigure.playMode, so they show whatever mode control chose.
                control.Qiehuan();
                if (MusicConfigure.playMode == PlayMode.ShunXu) {
                    qiehuan.setImageResource(R.drawable.shunxu_w);
                    Toast.makeText(context, "顺序播放", Toast.LENGTH_SHORT).show();
                }
                if (MusicConfigure.playMode == PlayMode.DanQu) {
                    qiehuan.setImageResource(R.drawable.danqu_w);
                    Toast.makeText(context, "单曲循环", Toast.LENGTH_SHORT).show();
                }
                if (MusicConfigure.playMode == PlayMode.SuiJi) {
                    qiehuan.setImageResource(R.drawable.suiji_w);
                    Toast.makeText(context, "随机播放", Toast.LENGTH_SHORT).show();
                }

            }
        });
        play_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                control.previousPlay();
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                control.playorstop();
            }
        });
        play_r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                control.nextPlay();
            }
        });
        dan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                control.PopShowDanView();
            }
        });
        // Can only run once beisuTextView has been bound above.
        setBeiSutext();

        viewPager = findViewById(R.id.ViewPager);
        // Fixed at two pages. instantiateItem adds the prebuilt view and returns that same view as
        // the key, which is why isViewFromObject compares by identity.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                if (position == 0) {
                    container.addView(lrc_vp1);
                    return lrc_vp1;
                } else {
                    container.addView(lrc_vp2);
                    return lrc_vp2;
                }
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }
        });
        viewPager.setCurrentItem(0);
        // With true this only reads the favourite state to set the heart icon. Nothing is changed.
        setlike(true);

    }
    /**
     * Handle to the latest favourite lookup. setlike calls Closs on it before starting a new one.
     */
    private CreatePipe.mThread mThread;
    /**
     * Builds the two pager pages and wires page 0's buttons. It reads context, so it runs only
     * after context is assigned in init.
     */
    private void initPageView() {
        lrc_vp1 = LayoutInflater.from(context).inflate(R.layout.lrc_vp1, null);
        lrc_vp2 = LayoutInflater.from(context).inflate(R.layout.lrc_vp2, null);
        lrcView = lrc_vp2.findViewById(R.id.LrcView);
        vp1ImageView = lrc_vp1.findViewById(R.id.vp1ImageView);
        likeImageView = lrc_vp1.findViewById(R.id.likeImageView);
        likeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // With false, setlike toggles the current song in the favourites list and then
                    // updates the icon.
                    setlike(false);
            }
        });
        lrc_vp1.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (control.CurrentPlayingData == null) return;
                ArrayList<MusicData> list = new ArrayList<>();
                list.add(control.CurrentPlayingData);
                SongBatchOperationActivityList.list = list;
                Intent intent = new Intent(context, SongBatchOperationActivity.class);
                intent.putExtra("type", "download");
                startActivity(intent);
            }
        });

        lrc_vp1.findViewById(R.id.beisu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    BeiSu();
            }
        });
        lrc_vp1.findViewById(R.id.ci).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the lyrics page, page 1.
                viewPager.setCurrentItem(1);
            }
        });
        lrc_vp1.findViewById(R.id.fenxiang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fenxiang();
            }
        });
    }

    /**
     * Does nothing when no song is current. Otherwise it hands this activity to
     * TransferConfiguration.shareApk.
     */
    private void fenxiang() {
        if (control.CurrentPlayingData == null) return;
        TransferConfiguration.shareApk(this);
    }

    /**
     * Opens a bottom sheet with four speeds. The current speed is highlighted by exact string
     * match, so any other value leaves all four black. Each option highlights itself, resets the
     * others, passes its label to control.BeiSu, refreshes the badge and dismisses the dialog.
     */
    private void BeiSu() {
        if (dialog != null && dialog.isShowing()) return;
        final View view = LayoutInflater.from(context).inflate(R.layout.beisu, null);
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(true);
        dialog.show();
        // The window is adjusted after show() and its content is replaced last. With no padding,
        // no background and MATCH_PARENT width, the custom view spans the whole bottom edge.
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(null);
        dialog.getWindow().setContentView(view);

        final TextView b1 = view.findViewById(R.id.b1);
        final TextView b2 = view.findViewById(R.id.b2);
        final TextView b3 = view.findViewById(R.id.b3);
        final TextView b4 = view.findViewById(R.id.b4);
        if (MusicConfigure.BeiSu.equals("0.5X")) {
            b1.setTextColor(0xff3ce68e);
        } else if (MusicConfigure.BeiSu.equals("1.0X")) {
            b2.setTextColor(0xff3ce68e);
        } else if (MusicConfigure.BeiSu.equals("1.5X")) {
            b3.setTextColor(0xff3ce68e);
        } else if (MusicConfigure.BeiSu.equals("2.0X")) {
            b4.setTextColor(0xff3ce68e);
        }

        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b1.setTextColor(0xff3ce68e);
                b2.setTextColor(0xff000000);
                b3.setTextColor(0xff000000);
                b4.setTextColor(0xff000000);
                control.BeiSu("0.5X");
                setBeiSutext();
                dialog.dismiss();
            }
        });
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b2.setTextColor(0xff3ce68e);
                b1.setTextColor(0xff000000);
                b3.setTextColor(0xff000000);
                b4.setTextColor(0xff000000);
                control.BeiSu("1.0X");
                setBeiSutext();
                dialog.dismiss();
            }
        });
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b3.setTextColor(0xff3ce68e);
                b2.setTextColor(0xff000000);
                b1.setTextColor(0xff000000);
                b4.setTextColor(0xff000000);
                control.BeiSu("1.5X");
                setBeiSutext();
                dialog.dismiss();
            }
        });
        b4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b4.setTextColor(0xff3ce68e);
                b2.setTextColor(0xff000000);
                b3.setTextColor(0xff000000);
                b1.setTextColor(0xff000000);
                control.BeiSu("2.0X");
                setBeiSutext();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Hides the badge at normal speed "1.0X" and otherwise shows the label, for example "1.5X".
     * MusicConfigure.BeiSu must not be null, because equals is called on it.
     */
    private void setBeiSutext() {
        if (MusicConfigure.BeiSu.equals("1.0X")) {
            beisuTextView.setVisibility(View.GONE);
        } else {
            beisuTextView.setVisibility(View.VISIBLE);
            beisuTextView.setText(MusicConfigure.BeiSu);
        }
    }

    /**
     * With isShow true it only reports whether the song is in the first "我的收藏" list; with false it
     * toggles that membership. The download icon is set first, from whether the song's file
     * exists. Toggle trace: index -1 adds the song, saves and returns true, giving lrc_like2;
     * index i removes it, saves and returns false, giving lrc_like1.
     */
    private void setlike(final boolean isShow) {
        if (control.CurrentPlayingData == null) return;
        if (mThread != null)mThread.Closs();
        final ImageView imageView = lrc_vp1.findViewById(R.id.download);
        File file = new File(control.CurrentPlayingData.getFilePath());
        if (file.exists()) imageView.setImageResource(R.drawable.downok);
        else imageView.setImageResource(R.drawable.down);
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread mThread) throws Exception {
                LrcActivity.this.mThread = mThread;
                // The database controller is a singleton whose DAO is switched per use, and
                // loadLRC switches it to MusicLRC. Each query therefore sets the DAO right before
                // it runs.
                OrmMusicDBController.getInstance().SetBaseDao(CreateDan.class);
                List list = OrmMusicDBController.getInstance().query("title", "我的收藏");
                CreateDan dan = (CreateDan) list.get(0);
                if (isShow) {
                    if (dan.getList().indexOf(control.CurrentPlayingData) == -1)
                        return false;
                    return true;
                } else {
                    //修改
                    if (CollectionSongFragment.songFragment != null)
                        CollectionSongFragment.songFragment.isDelete = true;
                    // indexOf finds the song through MusicData.equals, so membership follows that
                    // method and not object identity.
                    int i = dan.getList().indexOf(control.CurrentPlayingData);
                    if (i == -1) {
                        dan.getList().add(control.CurrentPlayingData);
                        OrmMusicDBController.getInstance().updata(dan);
                        return true;
                    }
                    dan.getList().remove(i);
                    OrmMusicDBController.getInstance().updata(dan);
                    return false;
                }
            }

            @Override
            public void onNext(Object object) throws Exception {
                // The cast is safe because every branch of onStart returns a boolean.
                if ((boolean) object) likeImageView.setImageResource(R.drawable.lrc_like2);
                else likeImageView.setImageResource(R.drawable.lrc_like1);
            }

            @Override
            public void onError(Exception e) throws Exception {

            }
        });
    }

    @Override
    public void onStateChange(PlayControlState state) {
        switch (state) {
            case IDLE:
            case NextPlayMusicChange:
                //加载背景图片
                if (control.CurrentPlayingData != null && control.CurrentPlayingData.getImg()!=null) Mytool.WithBlurTransformationView(context,control.CurrentPlayingData.getImg(),blurBackground);
                setlike(true);
                //针对歌词的操作
                if (control.CurrentPlayingData != null) {
                    // The label shows while loadLrc("") clears the previous song's lyrics, until
                    // loadLRC delivers new ones.
                    lrcView.setLabel(("歌词加载中"));
                    lrcView.loadLrc("");
                    loadLRC(control.CurrentPlayingData.songID);
                } else {
                    lrcView.setLabel((""));
                    lrcView.loadLrc("");
                }
                // Previous and next are hidden when the playlist holds zero or one song.
                if (control.getPlaylist().size() < 2) {
                    play_l.setVisibility(View.GONE);
                    play_r.setVisibility(View.GONE);
                } else {
                    play_l.setVisibility(View.VISIBLE);
                    play_r.setVisibility(View.VISIBLE);
                }
                if (control.CurrentPlayingData != null && control.CurrentPlayingData.title != null)
                    title.setText(control.CurrentPlayingData.title);
                else title.setText("");
                if (control.CurrentPlayingData != null && control.CurrentPlayingData.singer != null)
                    name.setText(control.CurrentPlayingData.singer);
                else name.setText("");
                jindutext.setText("");
                maxtext.setText("");
                seekBar.setProgress(0);
                // Setting the max back to 0 makes onPlaybackProgress read the new duration on its
                // next tick. Until then the touch listener blocks dragging.
                seekBar.setMax(0);
                break;
            case Playing:
                loadingView.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
                play.setImageResource(R.drawable.bar_play);
                break;
            case Stop:
                loadingView.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
                play.setImageResource(R.drawable.bar_stop);
                break;
            case Loading:
                loadingView.setVisibility(View.VISIBLE);
                play.setVisibility(View.GONE);
                break;
            case LoadEnd:
                loadingView.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onPlaybackProgress(int progress) {
        // lrcView is null only when init finished early, so nothing below runs without bound
        // views.
        if (lrcView == null) return;
        // The max is set once per song, on the first tick that reports a positive duration. After
        // that the condition fails until onStateChange resets it to 0.
        if (seekBar.getMax() <= 0 && control.getPlayer().getDuration() > 0) {
            seekBar.setMax((int) control.getPlayer().getDuration());
            maxtext.setText(Mytool.haomiaotofen(control.getPlayer().getDuration()));
        }
        if (!isBarTouch) seekBar.setProgress(progress);
        long time = progress;
        jindutext.setText(Mytool.haomiaotofen(time));
        if (lrcView.hasLrc()) {
            lrcView.updateTime(time);
        }
        // The pause icon is set on every tick, so the button follows live progress even if no
        // Playing state arrived.
        play.setImageResource(R.drawable.bar_play);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The instance is fetched again because onDestroy sets the field to null. The callback is
        // keyed by class name, the same key removeCallBack uses.
        control = PlayControl.getInstance(this);
        control.addCallBack(getClass().getName(),this);
    }
    @Override
    protected void onDestroy() {
        // Unregisters first so no callback reaches views that are being torn down. The null
        // control then stops the posted banner runnable from running.
        if (control != null)  control.removeCallBack(getClass().getName());
        control = null;
        if (xxlUtils != null) xxlUtils.closs();
        xxlUtils = null;
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Lyrics come from the cache only when the song's file exists on disk. Otherwise they come
     * from musicParse each time. For a local file, a missing row or an empty cached lyric triggers
     * a fetch, and the fetched text is added as a new MusicLRC row.
     */
    private void loadLRC(final String songID) {

        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread mThread) throws Exception {
                String string;
                if (control.CurrentPlayingData == null || !new File(control.CurrentPlayingData.getFilePath()).exists()){
                    string = MusicTransManager.getInstance().musicParse.getMusicLRC(songID);
                }else {
                    OrmMusicDBController.getInstance().SetBaseDao(MusicLRC.class);
                    ArrayList<MusicLRC> lists = (ArrayList<MusicLRC>) OrmMusicDBController.getInstance().query("songID", songID);
                    if (lists == null || lists.size() <= 0 || TextUtils.isEmpty(lists.get(0).getLrc())){
                        string = MusicTransManager.getInstance().musicParse.getMusicLRC(songID);
                        OrmMusicDBController.getInstance().SetBaseDao(MusicLRC.class);
                        MusicLRC musicLRC = new MusicLRC();
                        musicLRC.setSongID(songID);musicLRC.setLrc(string);
                        OrmMusicDBController.getInstance().add(musicLRC);
                    }else {
                        string = lists.get(0).getLrc();
                    }
                }
                return string;
            }
            @Override
            public void onNext(Object object) throws Exception {
                // The lookup runs in the background, so another song may be playing by the time it
                // returns. A result whose songID no longer matches the current song is dropped,
                // leaving the current song's lyrics as they are. An empty result shows "暂无歌词".
                if (control.CurrentPlayingData != null && !control.CurrentPlayingData.songID.equals(songID)) return;
                if (TextUtils.isEmpty(object.toString())) {
                    lrcView.loadLrc("");
                    lrcView.setLabel("暂无歌词");
                } else {
                    lrcView.loadLrc(object.toString());
                }
            }

            @Override
            public void onError(Exception e) throws Exception {
                // Follows onNext: a failure for a song that is no longer current is ignored, and
                // otherwise the lyrics are cleared and "暂无歌词" is shown.
                if (control.CurrentPlayingData != null && !control.CurrentPlayingData.songID.equals(songID)) return;
                lrcView.loadLrc("");
                lrcView.setLabel("暂无歌词");
            }
        });

    }
}
