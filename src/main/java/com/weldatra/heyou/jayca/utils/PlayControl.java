/*
 * Keeps one shared music-playback controller that owns the player, the inflated play bar view, the
 * queue and a shuffled copy of it, and a map of state listeners. Requests from the bar buttons,
 * earphone clicks, the queue dialog and next/previous all reach startPlayData or startPlay, which
 * picks a song from the ordered or shuffled list, saves its ID and starts the player from a local
 * file or a network address. Player events come back through PlaybackStatus into UpdateStatus,
 * which records the state, notifies every CallBack and redraws the bar; Complete and Error go on
 * to nextPlay or Stop. Each setPlayList call rewrites the queue into the MusicLishi table, and the
 * constructor restores it paused. getInstance must set the static activity before construction,
 * because the constructor inflates views and reads settings through it.
 */
package com.weldatra.heyou.jayca.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.activity.LrcActivity;
import com.weldatra.heyou.jayca.activity.SongBatchOperationActivity;
import com.weldatra.heyou.jayca.adapter.dan_Show_Adapter;
import com.weldatra.heyou.jayca.data.MusicData;
import com.weldatra.heyou.jayca.data.MusicLishi;
import com.weldatra.heyou.jayca.data.OrmMusicDBController;
import com.weldatra.heyou.jayca.interfaces.MusicTransManager;
import com.weldatra.heyou.jayca.service.PlayerService;
import com.weldatra.heyou.jayca.view.MarqueeTextView;
import com.raltatix.KingMediaMusicPlayer;
import com.raltatix.PlaybackStatus;
import com.privelin.Mytool;
import com.privelin.TransferConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PlayControl {
    /**
     * Passed as the first argument to every Mytool stored-value call here, so saves and the
     * startup read of "playIndexID" use the same value.
     */
    private String className;
    private static volatile PlayControl mInstance;
    public View playBarView;
    private ArrayList<MusicData> playlist;
    /**
     * Same songs as playlist in shuffled order; in SuiJi mode every index lookup and selection
     * uses this list instead of playlist.
     */
    private ArrayList<MusicData> suijiPlayList;

    /**
     * Replaced on every getInstance call, so dialogs, intents and services always use the most
     * recently passed Activity.
     */
    private static volatile Activity activity;
    private ImageView danView, playView;
    private ImageView iconView;

    /**
     * Set only in startPlay and cleared by setPlayList with an empty list and by IDLE; all lookups
     * of it use indexOf, so matching follows MusicData.equals.
     */
    public MusicData CurrentPlayingData;

    public static PlayControl clossthis;

    private RelativeLayout backgroundLayout;

    /**
     * Last value given to UpdateStatus; addCallBack replays it to listeners.
     */
    private PlayControlState state;

    private View loadView;

    private dan_Show_Adapter adapter;
    private RecyclerView recyclerView;

    private AlertDialog dialog;

    private EarphoneControl earphoneControl;

    /**
     * onStateChange receives each state passed to UpdateStatus; onPlaybackProgress receives the
     * player's progress_ms value unchanged.
     */
    public interface CallBack {
        void onStateChange(PlayControlState state);

        void onPlaybackProgress(int progress);
    }

    /**
     * Keyed by the caller's name, so adding again under the same key replaces the earlier
     * listener; null until the first addCallBack.
     */
    private HashMap<String, CallBack> callBacks;

    /**
     * The static activity is assigned before the null check because the constructor reads it to
     * inflate views.
     */
    public static synchronized PlayControl getInstance(Activity context) {
        activity = context;
        if (mInstance == null) {
            mInstance = new PlayControl();
        }
        return mInstance;
    }

    public ArrayList<MusicData> getPlaylist() {
        return playlist;
    }

    private KingMediaMusicPlayer player;
    private MarqueeTextView titleView;

    public PlayControl() {
        clossthis = this;
        className = getClass().getName();

        // Inflated without a parent; playBarView has to be attached to a layout by whoever
        // displays it.
        LayoutInflater inflater = LayoutInflater.from(activity);
        playBarView = inflater.inflate(R.layout.playbar, null, false);

        iconView = playBarView.findViewById(R.id.music_playbar_imageView);
        titleView = playBarView.findViewById(R.id.music_playbar_titleView);
        playView = playBarView.findViewById(R.id.music_playbar_playView);
        danView = playBarView.findViewById(R.id.music_playbar_danView);
        loadView = playBarView.findViewById(R.id.music_playbar_loadView);
        backgroundLayout = playBarView.findViewById(R.id.bbbb);


        playBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotolrcActivity();
            }
        });

        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playorstop();
            }
        });

        danView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopShowDanView();
            }
        });

        // The player must exist before the restore below, which calls startPlayData and
        // player.stopPlayer.
        InitPlayer();

        // The DAO controller is shared, so the MusicLishi table is selected again right before
        // reading it.
        OrmMusicDBController.getInstance().SetBaseDao(MusicLishi.class);
        ArrayList<MusicLishi> musicLishis = (ArrayList<MusicLishi>) OrmMusicDBController.getInstance().getAll();
        String lishiPlayID = Mytool.dqsz(className, activity, "music", "playIndexID");
        // Restores only when the saved table has rows and a song ID was saved; otherwise the bar
        // keeps its initial look.
        if (musicLishis != null && musicLishis.size() > 0 && !TextUtils.isEmpty(lishiPlayID)) {
            ArrayList<MusicData> massiveBannerAudios = new ArrayList<>();
            for (MusicLishi audio : musicLishis) {
                massiveBannerAudios.add(audio.getMusicData());
            }


            // A probe holding only the saved songID; whether indexOf finds a match depends on
            // MusicData.equals.
            MusicData audio = new MusicData();
            audio.songID = lishiPlayID;
            int index = massiveBannerAudios.indexOf(audio);
            if (index != -1) {
                // setPlayList clears the saved ID and rewrites the same rows; startPlayData then
                // saves the ID again through startPlay.
                setPlayList(massiveBannerAudios);

                startPlayData(audio);
                // The restored song is started only so the bar shows it, then stopped at once and
                // marked Stop so the app opens paused.
                player.stopPlayer();
                UpdateStatus(PlayControlState.Stop);
            }
        }

        earphoneControl = EarphoneControl.getInstance();
        earphoneControl.init(activity, new EarphoneControl.Callback() {
            @Override
            public void Clickcount(int type) {
                // Click type 1 toggles play or pause, 2 skips forward and 3 skips back; other
                // values do nothing.
                if (type == 1) {
                    playorstop();
                } else if (type == 2) {
                    nextPlay();
                } else if (type == 3) {
                    previousPlay();
                }
            }
        });


        // Static hook through which other code can stop playback by calling stopPlayerD on this
        // instance.
        TransferConfiguration.stopPlayerD = new TransferConfiguration.stopPlayerD() {
            @Override
            public void stopPlayerDTrans() {
                stopPlayerD();
            }
        };
    }

    /**
     * Opens a bottom dialog listing the queue with mode switching, batch download or add, and
     * clear-all; with an empty queue it opens nothing and nulls the list fields so UpdateStatus
     * skips them.
     */
    public void PopShowDanView() {
        if (playlist == null || playlist.size() <= 0) {
            recyclerView = null;
            adapter = null;
            return;
        }

        View quanpingview = LayoutInflater.from(activity).inflate(R.layout.dan_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // Nulling these on dismiss stops UpdateStatus from highlighting and scrolling a list that
        // is no longer shown.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                recyclerView = null;
                adapter = null;
            }
        });
        dialog.setCancelable(true);
        dialog.show();

        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();//获取dialog布局
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;    //宽度
        // Integer division runs first: a 1920-pixel display gives 1920 / 10 * 8 = 1536, and 1925
        // gives the same 1536.
        lp.height = activity.getWindowManager().getDefaultDisplay().getHeight() / 10 * 8;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(null);
        dialog.getWindow().setContentView(quanpingview);

        quanpingview.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        ImageView moshiImageView = quanpingview.findViewById(R.id.moshiImageView);
        TextView moshiTextView = quanpingview.findViewById(R.id.moshiTextView);
        String moshititle = null;

        if (MusicConfigure.playMode == PlayMode.ShunXu) {
            moshiImageView.setImageResource(R.drawable.shunxu);
            moshititle = "顺序播放";
        }
        if (MusicConfigure.playMode == PlayMode.DanQu) {
            moshiImageView.setImageResource(R.drawable.danqu);
            moshititle = "单曲循环";
        }
        if (MusicConfigure.playMode == PlayMode.SuiJi) {
            moshiImageView.setImageResource(R.drawable.suiji);
            moshititle = "随机播放";
        }

        moshiTextView.setText(moshititle);
        // Adds the song count, for example "顺序播放（12首）" for twelve songs.
        if (playlist != null && playlist.size() > 0) {
            moshiTextView.setText(moshititle + "（" + playlist.size() + "首）");
        }

        recyclerView = quanpingview.findViewById(R.id.RecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new dan_Show_Adapter(playlist, activity, R.layout.dan_dialog_item);
        // Highlights the current song; the scroll is posted so it runs after the RecyclerView has
        // laid out its rows.
        if (CurrentPlayingData != null && CurrentPlayingData.songID != null) {
            int finalIndex = playlist.indexOf(CurrentPlayingData);
            if (finalIndex != -1) {
                adapter.setThisPosition(finalIndex);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        linearLayoutManager.scrollToPositionWithOffset(finalIndex, 0);
                    }
                });
            }
        }

        String finalMoshititle = moshititle;
        adapter.setOnItemClickListener(new dan_Show_Adapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, final int position) {
                // startPlayData looks the tapped song up in the list for the current mode, so the
                // tapped song plays in shuffle mode as well.
                startPlayData((MusicData) adapter.getlist().get(position));
                adapter.setThisPosition(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void OnDeleteItemClick(View view, final int position) {
                // Keeps the highlight on the same song: with the highlight at 3, deleting row 1
                // moves it to 2, deleting row 5 leaves it at 3, and deleting row 3 sets Reload so
                // another song starts.
                if (adapter != null && adapter.getlist() != null && adapter.getlist().size() > 0) {
                    boolean Reload = false;
                    adapter.getlist().remove(position);
                    adapter.notifyItemRemoved(position);
                    if (position < adapter.getThisPosition()) {
                        adapter.setThisPosition(adapter.getThisPosition() - 1);
                        adapter.notifyItemChanged(adapter.getThisPosition());
                    } else if (position == adapter.getThisPosition()) {
                        Reload = true;
                    }

                    // Saves the shortened list as the queue, rewriting the stored rows and
                    // reshuffling in SuiJi mode.
                    setPlayList(adapter.getlist());
                    // setPlayList cleared the saved song; a song that keeps playing is saved again.
                    if (!Reload && CurrentPlayingData != null) Mytool.bcsz(className, activity, "music", "playIndexID", CurrentPlayingData.songID);

                    // After deleting the last row, the old highlight can equal the new size; with
                    // 4 rows left and highlight 4 it steps back to 3 before that song plays.
                    int newPosition = adapter.getThisPosition();
                    if (Reload) {
                        if (playlist != null && playlist.size() > 0) {
                            while (newPosition >= adapter.getlist().size()) {
                                newPosition--;//防止出现超出下标的可能
                            }
                            adapter.setThisPosition(newPosition);
                            startPlayData((MusicData) adapter.getlist().get(newPosition));//播放新数据
                        }
                        adapter.notifyDataSetChanged();
                    }

                    if (playlist != null && playlist.size() > 0) {
                        moshiTextView.setText(finalMoshititle + "（" + playlist.size() + "首）");
                    } else {
                        moshiTextView.setText(finalMoshititle);
                    }

                }
            }
        });
        recyclerView.setAdapter(adapter);


        // Cycles ShunXu to DanQu to SuiJi and back; only DanQu sets the player to loop, and
        // entering SuiJi reshuffles the queue.
        quanpingview.findViewById(R.id.qiehuan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MusicConfigure.playMode == PlayMode.ShunXu) {
                    player.setLoop(true);
                    moshiImageView.setImageResource(R.drawable.danqu);
                    MusicConfigure.savePlayMode(PlayMode.DanQu);
                } else if (MusicConfigure.playMode == PlayMode.DanQu) {
                    player.setLoop(false);
                    moshiImageView.setImageResource(R.drawable.suiji);
                    MusicConfigure.savePlayMode(PlayMode.SuiJi);

                    suijiPlayList = (ArrayList<MusicData>) playlist.clone();
                    Collections.shuffle(suijiPlayList);
                } else if (MusicConfigure.playMode == PlayMode.SuiJi) {
                    player.setLoop(false);
                    moshiImageView.setImageResource(R.drawable.shunxu);
                    MusicConfigure.savePlayMode(PlayMode.ShunXu);
                }


                String moshititle = null;

                // Reads MusicConfigure.playMode again, so the label follows the mode just saved
                // above.
                if (MusicConfigure.playMode == PlayMode.ShunXu) {
                    moshiImageView.setImageResource(R.drawable.shunxu);
                    moshititle = "顺序播放";
                }
                if (MusicConfigure.playMode == PlayMode.DanQu) {
                    moshiImageView.setImageResource(R.drawable.danqu);
                    moshititle = "单曲循环";
                }
                if (MusicConfigure.playMode == PlayMode.SuiJi) {
                    moshiImageView.setImageResource(R.drawable.suiji);
                    moshititle = "随机播放";
                }
                moshiTextView.setText(moshititle);
                if (playlist != null && playlist.size() > 0) {
                    moshiTextView.setText(moshititle + "（" + playlist.size() + "首）");
                }
            }
        });

        quanpingview.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playlist != null && playlist.size() > 0) {

                    // The queue reaches SongBatchOperationActivity through a static field as a
                    // clone, and the "type" extra picks the "download" action.
                    SongBatchOperationActivityList.list = (ArrayList<MusicData>) playlist.clone();
                    Intent it = new Intent(activity, SongBatchOperationActivity.class);
                    it.putExtra("type", "download");
                    activity.startActivity(it);
                }

            }
        });

        quanpingview.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playlist != null && playlist.size() > 0) {


                    // Same hand-off as the download button, with the "type" extra set to "add".
                    SongBatchOperationActivityList.list = (ArrayList<MusicData>) playlist.clone();
                    Intent it = new Intent(activity, SongBatchOperationActivity.class);
                    it.putExtra("type", "add");
                    activity.startActivity(it);
                }

            }
        });

        // Clears the shown list, then setPlayList(null) stops the player, wipes the stored rows
        // and sets IDLE; IDLE is sent again so the bar resets.
        quanpingview.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null && adapter.getlist().size() > 0) {
                    adapter.getlist().clear();
                    adapter.notifyDataSetChanged();
                    setPlayList(null);
                    UpdateStatus(PlayControlState.IDLE);

                    String moshititle2 = null;
                    if (MusicConfigure.playMode == PlayMode.ShunXu) {
                        moshiImageView.setImageResource(R.drawable.shunxu);
                        moshititle2 = "顺序播放";
                    }
                    if (MusicConfigure.playMode == PlayMode.DanQu) {
                        moshiImageView.setImageResource(R.drawable.danqu);
                        moshititle2 = "单曲循环";
                    }
                    if (MusicConfigure.playMode == PlayMode.SuiJi) {
                        moshiImageView.setImageResource(R.drawable.suiji);
                        moshititle2 = "随机播放";
                    }
                    moshiTextView.setText(moshititle2);
                }
            }
        });
    }


    /**
     * Stops the player, shows the play icon and sends Stop, which also pauses the player and stops
     * PlayerService.
     */
    public void stopPlayerD() {
        player.stopPlayer();
        playView.setImageResource(R.drawable.play1_black);
        UpdateStatus(PlayControlState.Stop);
    }

    /**
     * While playing it pauses; while not playing, a position above zero counts as a pause and
     * resumes, and position zero restarts the current song if it is still queued. An empty queue,
     * or a current song no longer queued, goes to IDLE, which clears everything.
     */
    public void playorstop() {
        if (playlist != null && playlist.size() > 0) {
            if (player.isPlaying()) {
                player.pause();
                playView.setImageResource(R.drawable.play1_black);
                UpdateStatus(PlayControlState.Stop);
            } else {
                if (player.getCurrentPosition() > 0) {
                    player.resume();
                    playView.setImageResource(R.drawable.play_black);
                    UpdateStatus(PlayControlState.Playing);
                } else {
                    if (CurrentPlayingData == null || playlist.indexOf(CurrentPlayingData) == -1) {
                        UpdateStatus(PlayControlState.IDLE);
                    } else {

                        startPlayData(CurrentPlayingData);
                    }
                }
            }
        } else {
            UpdateStatus(PlayControlState.IDLE);
        }
    }

    private void gotolrcActivity() {
        // Opens the lyric screen only when a queue exists and a song is selected.
        if (playlist != null && playlist.size() > 0 && CurrentPlayingData != null) {
            Intent it = new Intent(activity, LrcActivity.class);
            activity.startActivity(it);
        }
    }

    private void InitPlayer() {
        player = new KingMediaMusicPlayer();
        // Maps player events to states: Loading(true or false) to Loading or LoadEnd, the first
        // frame to Playing, and completion to Complete.
        player.initPlayer(activity, playBarView.findViewById(R.id.RelativeLayout), new PlaybackStatus() {
            @Override
            public void Loading(boolean b) {
                if (b) {
                    UpdateStatus(PlayControlState.Loading);
                } else {
                    UpdateStatus(PlayControlState.LoadEnd);
                }
            }

            @Override
            public void FirstFrame() {
                UpdateStatus(PlayControlState.Playing);
            }

            @Override
            public void PlayerErro() {
                // With no song or no local file, Error sends playback to the next song or to Stop.
                // When a local file exists it is deleted and the same song started again, so
                // startPlay streams it from the network; if deletion fails, playback stops and
                // storage permission is requested.
                if (CurrentPlayingData == null || !new File(CurrentPlayingData.getFilePath()).exists()) {
                    UpdateStatus(PlayControlState.Error);
                } else {
                    if (new File(CurrentPlayingData.getFilePath()).delete()) {
                        startPlayData(CurrentPlayingData);
                    } else {
                        player.stopPlayer();
                        playView.setImageResource(R.drawable.play1_black);
                        UpdateStatus(PlayControlState.Stop);
                        Mytool.isReadWritePermission(activity, "音乐播放功能需要获取存储权限，请获取权限或者去系统设置中允许。");
                    }
                }
            }

            @Override
            public void PlayerComplete() {
                UpdateStatus(PlayControlState.Complete);
            }

            @Override
            public void progress_ms(int progress_ms) {
                // Forwards the player's progress to every registered listener.
                if (callBacks != null && callBacks.size() > 0) {
                    Iterator iterator = callBacks.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, CallBack> e = (Map.Entry<String, CallBack>) iterator.next();
                        e.getValue().onPlaybackProgress(progress_ms);
                    }
                }
            }
        });

        // Restores looping for DanQu, which the mode cycle otherwise sets.
        if (MusicConfigure.playMode == PlayMode.DanQu) {
            player.setLoop(true);
        }
        // Speed text such as "1.5X" has its "X" removed and is parsed, giving 1.5f.
        player.setSpeed(Float.parseFloat(MusicConfigure.BeiSu.replace("X", "")));

    }

    /**
     * The value is saved even when no player exists yet, and InitPlayer applies it later.
     */
    public void BeiSu(String beisu) {
        MusicConfigure.setBeiSu(beisu);
        if (player == null) return;
        player.setSpeed(Float.parseFloat(MusicConfigure.BeiSu.replace("X", "")));
    }

    /**
     * Replaces the queue with the given list object, with null treated as empty. It also clears
     * the saved song ID, so callers keeping the current song save it again. An empty list stops
     * playback, sends IDLE, clears the current song and wipes the stored rows; otherwise the rows
     * are rewritten from the list.
     */
    public void setPlayList(ArrayList<MusicData> playlist) {
        if (playlist == null) {
            playlist = new ArrayList<>();
        }

        this.playlist = playlist;
        if (MusicConfigure.playMode == PlayMode.SuiJi) {
            suijiPlayList = (ArrayList<MusicData>) playlist.clone();
            Collections.shuffle(suijiPlayList);
        } else if (suijiPlayList != null) {
            suijiPlayList.clear();
        }
        Mytool.bcsz(className, activity, "music", "playIndexID", "");

        if (playlist.size() <= 0) {
            player.stopPlayer();
            UpdateStatus(PlayControlState.IDLE);
            CurrentPlayingData = null;
            seveLishiList(null);
        } else {
            seveLishiList(playlist);

        }

    }

    /**
     * New songs come first in their given order, followed by old songs not among them: with a
     * queue of [A, B, C] and a list of [C, D], the result is [C, D, A, B]. Playback starts at
     * list.get(0) only if the queue was empty before.
     */
    public void addPlayListData(ArrayList<MusicData> list) {
        if (list != null && list.size() > 0) {
            boolean NextPlay = false;
            if (playlist == null || playlist.size() <= 0) {
                NextPlay = true;
            }
            ArrayList<MusicData> massiveBannerAudios = new ArrayList<>();
            for (MusicData audio : list) {
                massiveBannerAudios.add(audio);
            }

            if (playlist != null && playlist.size() > 0) {
                for (MusicData audio : playlist) {
                    int index2 = list.indexOf(audio);
                    if (index2 == -1) {
                        massiveBannerAudios.add(audio);
                    }
                }
            }

            setPlayList(massiveBannerAudios);

            if (NextPlay) {
                // Posted to the UI thread because startPlay ends in UpdateStatus, which changes
                // views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startPlayData(list.get(0));
                    }
                });

            } else {
                // setPlayList cleared the saved ID, so the song still playing is saved again.
                if (CurrentPlayingData != null)
                    Mytool.bcsz(className, activity, "music", "playIndexID", CurrentPlayingData.songID);
            }
        }
    }


    public KingMediaMusicPlayer getPlayer() {
        return player;
    }


    /**
     * A song not found gives index -1, which startPlay wraps to the last position; with five songs
     * it plays position 4.
     */
    public void startPlayData(MusicData data) {
        if (playlist != null && playlist.size() > 0) {
            int index = 0;
            if (MusicConfigure.playMode == PlayMode.SuiJi) {
                index = suijiPlayList.indexOf(data);
            } else {
                index = playlist.indexOf(data);
            }
            startPlay(index);
        }

    }

    private void startPlay(int index) {
        if (playlist != null && playlist.size() > 0) {
            // Wraps out-of-range indexes: with five songs, 5 becomes 0 and -1 becomes 4.
            if (index >= playlist.size()) index = 0;
            if (index < 0) index = playlist.size() - 1;

            if (MusicConfigure.playMode == PlayMode.SuiJi) {
                // If the shuffled list was never built, it is built here before an index is taken
                // from it.
                if (suijiPlayList == null) {//null无条件赋值一次
                    if (playlist == null) {
                        return;
                    }
                    suijiPlayList = (ArrayList<MusicData>) playlist.clone();
                    Collections.shuffle(suijiPlayList);
                }

                CurrentPlayingData = suijiPlayList.get(index);
            } else {
                CurrentPlayingData = playlist.get(index);
            }

            if (CurrentPlayingData == null) {
                UpdateStatus(PlayControlState.IDLE);
                return;
            }


            // Saves the ID so the next launch can restore this song.
            Mytool.bcsz(className, activity, "music", "playIndexID", CurrentPlayingData.songID);

            // Redraws the bar with the new song's cover and title before loading begins.
            UpdateStatus(PlayControlState.NextPlayMusicChange);
            String songID = CurrentPlayingData.songID;
            Mytool.logs(songID);
            MusicTransManager.getInstance().musicHttpInterface.songIDMap().remove(songID);

            // A local file is used if its path exists; otherwise the address is the interface's
            // Host() followed by the encoded song ID.
            if (CurrentPlayingData.getFilePath() != null && new File(CurrentPlayingData.getFilePath()).exists()) {
                player.starPlayer(CurrentPlayingData.getFilePath(), null, 0);
            } else {
                player.starPlayer(MusicTransManager.getInstance().musicHttpInterface.Host() + Mytool.encodeWebBase64String(songID), null, 0);
            }
        }
    }


    /**
     * Every listener, including ones added earlier, receives NextPlayMusicChange and then the last
     * state, which is null if UpdateStatus has never run. The loop walks a clone, so a listener
     * that adds or removes listeners during the call leaves the loop intact.
     */
    public void addCallBack(String classname, CallBack callBack) {
        if (callBacks == null) {
            callBacks = new HashMap();
        }
        callBacks.put(classname, callBack);
        HashMap<String, CallBack> callBacksCopy = (HashMap<String, CallBack>) callBacks.clone();
        for (Map.Entry<String, CallBack> entry : callBacksCopy.entrySet()) {
            entry.getValue().onStateChange(PlayControlState.NextPlayMusicChange);
            entry.getValue().onStateChange(state);
        }
    }

    public void removeCallBack(String classname) {
        if (callBacks != null) {
            callBacks.remove(classname);
        }
    }

    /**
     * Same mode cycle as the dialog button, without UI; the shuffled list is rebuilt only when the
     * queue has songs.
     */
    public void Qiehuan() {
        if (MusicConfigure.playMode == PlayMode.ShunXu) {
            player.setLoop(true);
            MusicConfigure.savePlayMode(PlayMode.DanQu);
        } else if (MusicConfigure.playMode == PlayMode.DanQu) {
            player.setLoop(false);
            MusicConfigure.savePlayMode(PlayMode.SuiJi);
            if (playlist != null && playlist.size() > 0) {
                suijiPlayList = (ArrayList<MusicData>) playlist.clone();
                Collections.shuffle(suijiPlayList);
            }

        } else if (MusicConfigure.playMode == PlayMode.SuiJi) {
            player.setLoop(false);
            MusicConfigure.savePlayMode(PlayMode.ShunXu);
        }
    }

    /**
     * Deletes every stored row first, so null or an empty list leaves the table empty.
     */
    private void seveLishiList(ArrayList<MusicData> songs) {
        OrmMusicDBController.getInstance().SetBaseDao(MusicLishi.class);
        OrmMusicDBController.getInstance().deleteAll();
        if (songs != null && songs.size() > 0) {
            ArrayList<MusicLishi> musicLishis = new ArrayList<>();
            for (MusicData audio : songs) {
                MusicLishi musicLishi = new MusicLishi();
                musicLishi.setMusicData(audio);
                musicLishis.add(musicLishi);
            }
            OrmMusicDBController.getInstance().addAll(musicLishis);
        }
    }


    /**
     * Records the state and notifies listeners before updating the bar. Error and Complete call
     * UpdateStatus again with Stop or move on through nextPlay, so listeners see that second state
     * too.
     */
    private void UpdateStatus(PlayControlState state) {
        this.state = state;

        if (callBacks != null && callBacks.size() > 0) {
            for (Map.Entry<String, CallBack> entry : callBacks.entrySet()) {
                entry.getValue().onStateChange(state);
            }
        }

        switch (state) {
            case NextPlayMusicChange:
                iconView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                playView.setVisibility(View.VISIBLE);
                danView.setVisibility(View.VISIBLE);
                loadView.setVisibility(View.GONE);


                // Shows the cover with rounded corners and a blurred background, or the default
                // images when there is no cover URL.
                if (CurrentPlayingData != null && !TextUtils.isEmpty(CurrentPlayingData.getImg())) {
                    Mytool.Withyuanjiao(activity.getApplicationContext(), CurrentPlayingData.getImg(), iconView, 10, R.drawable.moren);
                    Mytool.WithBlurTransformationView(activity.getApplicationContext(), CurrentPlayingData.getImg(), backgroundLayout);
                } else {
                    iconView.setImageResource(R.drawable.moren);
                    backgroundLayout.setBackgroundResource(R.drawable.playbar_bg2);
                }

                if (CurrentPlayingData != null && CurrentPlayingData.title != null) {
                    titleView.setText2(CurrentPlayingData.title);
                } else {
                    titleView.setText("");
                }
                // With both title and singer present, the bar shows "Title - Singer" instead of
                // the title alone.
                if (CurrentPlayingData != null && CurrentPlayingData.title != null && CurrentPlayingData.singer != null) {
                    titleView.setText2(CurrentPlayingData.title + " - " + CurrentPlayingData.singer);
                }


                // Runs only while the queue dialog is open, moving its highlight and scroll to the
                // new song.
                if (adapter != null && recyclerView != null && CurrentPlayingData != null) {
                    int index = adapter.getlist().indexOf(CurrentPlayingData);
                    adapter.setThisPosition(index);
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(index);
                }

                if (earphoneControl != null) {
                    earphoneControl.updateMetaData(CurrentPlayingData);
                }
                break;

            case Playing:
                loadView.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                playView.setVisibility(View.VISIBLE);
                danView.setVisibility(View.VISIBLE);
                playView.setImageResource(R.drawable.play_black);

                service(true);

                break;
            case Stop:
                // Each route to Stop pauses the player here, including Error and Complete on a
                // one-song queue.
                player.pause();
                loadView.setVisibility(View.GONE);
                playView.setImageResource(R.drawable.play1_black);
                service(false);
                break;
            case Error:
                // A failing one-song queue stops instead of retrying the same song.
                if (playlist != null && playlist.size() == 1) {
                    UpdateStatus(PlayControlState.Stop);
                } else {
                    nextPlay();
                }
                break;
            case LoadEnd:
                loadView.setVisibility(View.GONE);
                break;
            case Loading:
                loadView.setVisibility(View.VISIBLE);
                break;
            case IDLE:

                iconView.setImageResource(R.drawable.moren);
                titleView.setText("全网音乐 听我想听");

                playView.setVisibility(View.GONE);
                danView.setVisibility(View.GONE);
                loadView.setVisibility(View.GONE);
                backgroundLayout.setBackgroundResource(R.drawable.playbar_bg2);
                iconView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);

                // Empties the queue lists in place and stops the player; the stored rows are left
                // as they are.
                if (playlist != null) playlist.clear();
                if (suijiPlayList != null) suijiPlayList.clear();
                if (player != null) player.stopPlayer();
                CurrentPlayingData = null;
                break;
            case Complete:
                // A one-song queue in DanQu goes through nextPlay, where index 1 wraps to 0 and
                // the same song plays again.
                if (playlist != null && playlist.size() == 1 && MusicConfigure.playMode != PlayMode.DanQu) {
                    UpdateStatus(PlayControlState.Stop);
                } else {
                    nextPlay();
                }

                break;
        }

    }


    public void service(boolean open) {
        try {
            // Starting playback needs notifications; without them the permission dialog is shown
            // and no service starts. From API 26 the service starts as a foreground service.
            if (open) {
                if (!Mytool.areNotificationsEnabled(activity)) {
                    tongzhi();
                    return;
                }

                Intent it = new Intent(activity.getApplicationContext(), PlayerService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activity.startForegroundService(it);
                } else {
                    activity.startService(it);
                }

            } else {
                Intent it = new Intent(activity.getApplicationContext(), PlayerService.class);
                activity.stopService(it);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Mytool.logs(e.toString());

        }

    }


    private void tongzhi() {
        // Shows at most one permission dialog at a time.
        if (dialog != null && dialog.isShowing()) return;

        // Playback stops first; the Stop state calls service(false), so this does not come back
        // here.
        stopPlayerD();

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.AlertDialogColor);
        dialog.setMessage("音乐后台播放需要获取通知权限来发送一个通知，请获取权限允许发送通知。");
        dialog.setCancelable(true);
        dialog.setPositiveButton("获取权限", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system notification settings for this app's package.
                Intent mIntent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                mIntent.putExtra("android.provider.extra.APP_PACKAGE", activity.getApplicationContext().getPackageName());
                activity.startActivity(mIntent);
            }
        });
        this.dialog = dialog.show();
    }

    /**
     * Steps back from the current song in the list for the current mode; from position 0 the index
     * becomes -1 and startPlay wraps it to the last song.
     */
    public void previousPlay() {
        if (CurrentPlayingData == null) {
            UpdateStatus(PlayControlState.IDLE);
            return;
        }
        int index = 0;
        if (MusicConfigure.playMode == PlayMode.SuiJi) {
            index = suijiPlayList.indexOf(CurrentPlayingData);
        } else {
            index = playlist.indexOf(CurrentPlayingData);
        }
        index--;
        startPlay(index);
    }

    /**
     * Steps forward from the current song; from the last position the index equals the size and
     * startPlay wraps it to 0.
     */
    public void nextPlay() {

        if (CurrentPlayingData == null) {
            UpdateStatus(PlayControlState.IDLE);
            return;
        }
        int index = 0;
        if (MusicConfigure.playMode == PlayMode.SuiJi) {
            index = suijiPlayList.indexOf(CurrentPlayingData);
        } else {
            index = playlist.indexOf(CurrentPlayingData);
        }

        index++;
        startPlay(index);
    }

}
