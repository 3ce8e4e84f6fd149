/*
 * Shows one chapter of a comic as a vertical list of pages and lets the reader move between
 * chapters. The chapter list, the current index and the comic record are static fields of
 * ReadActivityList, which load(), shang(), xia() and the chapter dialog all read and write. load()
 * closes any running CreatePipe job, records a history entry, fetches the chapter's pages through
 * CartoonTransManager and fills Read_adapter, the seek bar and the loading and error views.
 * Tapping the centre button toggles an overlay menu whose grid opens the chapter dialog, reloads,
 * tints a layer or opens a settings dialog; hiding the menu restores fullscreen immersive mode.
 */
package com.valberex.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valberex.R;
import com.valberex.adapter.Details_adapter;
import com.valberex.adapter.Read_adapter;
import com.valberex.data.CartoonLiShiData;
import com.valberex.data.OrmCartoonDBController;
import com.valberex.data.ReadActivityList;
import com.valberex.interfaces.CartoonTransManager;
import com.selrevan.csj_init;
import com.privelin.CreatePipe;
import com.privelin.Mytool;
import com.privelin.PublicApplication;

import java.util.ArrayList;

public class ReadActivity extends AppCompatActivity {
    /**
     * isCenterShow mirrors whether centerView is visible: centclick toggles it and hindCenterView
     * clears it. isHuYan says whether the R.id.huyan layer is tinted, and the grid's third cell
     * reads it each time it is bound.
     */
    private boolean isCenterShow,isHuYan;
    /**
     * load() and its callbacks swap loadingView and erroView; jindutextView is visible only while
     * the seek bar thumb is being dragged.
     */
    private View centerView,loadingView,erroView,jindutextView;
    private RecyclerView recyclerView;
    private TextView TextView1,TextView2;
    private SeekBar seekBar;
    private Button centreButton;
    /**
     * huaBFB is the tap-scroll distance as a percent of huaMaxHeight. The settings dialog keeps it
     * between 10 and 100 in steps of 10. huaMaxHeight is the root view height and stays 0 until
     * the post in init runs.
     */
    private int huaBFB, huaMaxHeight;
    private boolean ishuaSwitch;//点击画面时 是否自动向下滚动
    private Read_adapter adapter;
    private Context context;
    /**
     * The chapter dialog and the settings dialog share this one field, so while either is showing
     * the other will not open.
     */
    private AlertDialog dialog;
    /**
     * This is the job of the current page load. load() and onDestroy call Closs on it, so an
     * earlier fetch is closed before a new one starts.
     */
    private CreatePipe.mThread mThread;
    /**
     * True while the chapter dialog lists chapters in reverse order. The item decoration uses it
     * to pick which end of the list gets the top gap.
     */
    private boolean isDaoxu;

    /**
     * Sets up a fullscreen window that keeps the screen on, then inflates the layout and calls
     * init. init must come after setContentView, because it looks up the views of
     * cartoon_activity_read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.cartoon_activity_read);
        Mytool.setTranslucentStatus(this, true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On API 28 and up, content may draw into the display cutout along the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }
        // Hides the system bars. API 12 to 18 get hide-navigation plus fullscreen. API 19 and up
        // also get layout fullscreen and immersive sticky, so bars that are swiped in hide again.
        // hindCenterView and centclick repeat this same block.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }

        // The bar colours are set inside try, so a failure is only printed and logged and does not
        // stop init from running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Window window = getWindow();
                //设置状态栏颜色
                window.setStatusBarColor(Color.BLACK);
                //设置导航栏颜色
                window.setNavigationBarColor(Color.BLACK);
            } catch (Exception e) {
                e.printStackTrace();

                Mytool.logs(e.toString());
            }
        }


        init();
    }

    /**
     * Wires every view, reads the two settings, builds the page list and the menu grid, and
     * finally loads the chapter at ReadActivityList.position. load() touches centreButton,
     * erroView and the adapter, so all of them must be assigned before the last line.
     */
    private void init() {
        context = this;
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingView = findViewById(R.id.loadingView);
        erroView = findViewById(R.id.erroView);
        // Retry reloads the same chapter index.
        erroView.findViewById(R.id.rejiazai).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load(ReadActivityList.position);
            }
        });
        // Closing the error view brings back the centre button and opens the menu if it is hidden,
        // so the reader can pick another chapter after a failed load.
        erroView.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                erroView.setVisibility(View.GONE);
                centreButton.setVisibility(View.VISIBLE);
                if (!isCenterShow) {
                    centclick();
                }
            }
        });
        // An index outside the chapter list is reset to the first chapter before anything reads
        // it.
        if (ReadActivityList.position < 0 || ReadActivityList.position >= ReadActivityList.list.size()) {
            ReadActivityList.position = 0;
        }
        if (ReadActivityList.cartoonData.title != null) {
            ((TextView) findViewById(R.id.titleView)).setText(ReadActivityList.cartoonData.title);
        }
        // Reads the stored tap-scroll percent; when nothing is stored it defaults to 40.
        String data = Mytool.dqsz("com.valberex", context, "config", "huaBFB");
        if (TextUtils.isEmpty(data)) {
            huaBFB = 40;
        } else {
            huaBFB = Integer.parseInt(data);
        }


        // Tap-to-scroll setting. An empty value writes "ok" and means on, "ok" means on, and any
        // other value means off. The settings switch writes "-1" for off.
        data = Mytool.dqsz("com.valberex", context, "config", "ishuaSwitch");
        if (TextUtils.isEmpty(data)) {
            Mytool.bcsz("com.valberex", context, "config", "ishuaSwitch", "ok");
            ishuaSwitch = true;
        } else if (Mytool.dqsz("com.valberex", context, "config", "ishuaSwitch").equals("ok")) {
            ishuaSwitch = true;
        } else {
            ishuaSwitch = false;
        }


        recyclerView = findViewById(R.id.RecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        // The adapter starts with an empty list; load fills it in place through GetList.
        adapter = new Read_adapter(new ArrayList(), this);
        // Page tap, used only when tap-scrolling is on. If the menu is open, the tap just closes
        // it; otherwise the tap scrolls down by huaBFB percent of the screen height.
        adapter.setOnItemClickListener(new Read_adapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                if (ishuaSwitch) {
                    if (isCenterShow) {
                        hindCenterView();
                    } else {
                        // The integer division runs first. With huaMaxHeight 1920 and huaBFB 40,
                        // 1920/100 is 19 and the scroll is 760 pixels. Before the root post has
                        // run, huaMaxHeight is 0 and the scroll is 0.
                        recyclerView.scrollBy(0, huaBFB * (huaMaxHeight / 100));
                    }
                }
            }

            // The footer row gets previous and next chapter buttons only when the page list has
            // items and the layout manager reports a visible item; otherwise it is hidden.
            @Override
            public void OnFooter(View view) {
                if (adapter.GetList().size() > 0) {
                    if (layoutManager.findFirstVisibleItemPosition() != -1) {
                        view.setVisibility(View.VISIBLE);
                        view.findViewById(R.id.shang).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shang();
                            }
                        });
                        view.findViewById(R.id.xia).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                xia();
                            }
                        });
                    } else {
                        view.setVisibility(View.GONE);
                    }
                } else {
                    view.setVisibility(View.GONE);
                }

            }
        });
        // Keeps the seek bar in step with scrolling. Scrolling down reports the last visible
        // position; scrolling up or not vertically reports the first.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // dy 表示竖直滑动，向下滑动 dy > 0；dy < 0, 向上滑动
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Max is 0 after a failed load and for a one-page chapter, so no tracking happens
                // then.
                if (seekBar.getMax() <= 0) {

                    return;
                }

                // 向下滚动
                if (dy > 0) {
                    // setProgress clamps any position above max, so the bar stays within 0 to max.
                    int last = layoutManager.findLastVisibleItemPosition();
                    seekBar.setProgress(last);
                } else {
                    int first = layoutManager.findFirstVisibleItemPosition();
                    seekBar.setProgress(first);

                }


            }
        });
        // The footer and scroll callbacks query this same layoutManager instance.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Resets every row's height to WRAP_CONTENT each time offsets are computed, so a page
        // row's height follows its content. outRect itself is left at zero.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                parent.getChildLayoutPosition(view);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(lp);
            }
        });
        centreButton = (Button) findViewById(R.id.Button);
        centerView = findViewById(R.id.centerView);
        // Posted so it runs after layout, when the root has a size. It stores the height for tap
        // scrolling and makes the centre button a square 3/10 of the width; for example, a
        // 1080-wide root gives 1080/10*3 = 324 pixels.
        findViewById(R.id.root).post(new Runnable() {
            @Override
            public void run() {

                int width = findViewById(R.id.root).getWidth();
                int height = findViewById(R.id.root).getHeight();
                huaMaxHeight = height;
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) centreButton.getLayoutParams();
                lp.width = width / 10 * 3;
                lp.height = lp.width;
                centreButton.setLayoutParams(lp);
                // The centre button's click listener is attached only here, so taps before the
                // first layout pass do nothing.
                centreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        centclick();
                    }
                });
            }
        });
        findViewById(R.id.shangyizhang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shang();
            }
        });
        findViewById(R.id.xiayizhang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xia();
            }
        });
        TextView1 = (TextView) findViewById(R.id.TextView1);
        TextView2 = (TextView) findViewById(R.id.TextView2);
        jindutextView = findViewById(R.id.jindutextView);
        seekBar = (SeekBar) findViewById(R.id.SeekBar);
        // Progress is a page index from 0 to pages-1. The labels show the chapter title, or the
        // 1-based chapter number when the title is empty, and "page / total".
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (adapter == null || adapter.GetList() == null) {
                    return;
                }
                //列表不为空 才显示
                if (adapter.GetList().size() <= 0) {
                    return;
                }
                // Progress runs from 0 to size-1, so this check only stops values past the end of
                // the page list; the chapter index is checked against the chapter list.
                if (progress > adapter.GetList().size()) {
                    return;
                }
                if (ReadActivityList.list == null || ReadActivityList.list.size() <= 0) {
                    return;
                }
                if (ReadActivityList.position < 0 || ReadActivityList.position >= ReadActivityList.list.size()) {
                    return;
                }

                // For example, position 4 with no title shows "5".
                if (TextUtils.isEmpty(ReadActivityList.list.get(ReadActivityList.position).title)) {
                    TextView1.setText((ReadActivityList.position + 1) + "");
                } else {
                    TextView1.setText(ReadActivityList.list.get(ReadActivityList.position).title);
                }

                // Progress 0 in a 25-page chapter shows "1 / 25".
                TextView2.setText((progress + 1) + " / " + adapter.GetList().size());
            }

            // When a drag starts, the labels are filled from the current progress and the progress
            // label is shown. The guards are the same as in onProgressChanged.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                int pos = seekBar.getProgress();
                if (adapter == null || adapter.GetList() == null) {
                    return;
                }
                //列表不为空 才显示
                if (adapter.GetList().size() <= 0) {
                    return;
                }
                if (pos > adapter.GetList().size()) {
                    return;
                }
                if (ReadActivityList.list == null || ReadActivityList.list.size() <= 0) {
                    return;
                }
                if (ReadActivityList.position < 0 || ReadActivityList.position >= ReadActivityList.list.size()) {
                    return;
                }

                if (TextUtils.isEmpty(ReadActivityList.list.get(ReadActivityList.position).title)) {
                    TextView1.setText((ReadActivityList.position + 1) + "");
                } else {
                    TextView1.setText(ReadActivityList.list.get(ReadActivityList.position).title);
                }

                TextView2.setText((pos + 1) + " / " + adapter.GetList().size());
                jindutextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // The label is hidden before the guards, so it disappears even when one of them
                // returns. The jump to the chosen page and the closing of the menu happen only
                // when pages are loaded.
                jindutextView.setVisibility(View.GONE);

                int pos = seekBar.getProgress();
                if (adapter == null || adapter.GetList() == null) {
                    return;
                }
                //列表不为空 才跳转
                if (adapter.GetList().size() <= 0) {
                    return;
                }
                recyclerView.scrollToPosition(pos);
                hindCenterView();
            }
        });

        // Menu grid with four fixed cells in four columns. Each cell is bound by its position to
        // an icon, a label, an icon size and an action.
        RecyclerView siRecyclerView = (RecyclerView) findViewById(R.id.siRecyclerView);
        siRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        siRecyclerView.setAdapter(new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, so an anonymous subclass wraps the inflated
                // cell.
                View view = LayoutInflater.from(ReadActivity.this.context).inflate(R.layout.cartoon_si, null);
                return new RecyclerView.ViewHolder(view) {
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                switch (position) {
                    // Cell 0 closes the menu and opens the chapter dialog.
                    case 0:
                        ImageView ImageView = (ImageView) holder.itemView.findViewById(R.id.ImageView);
                        TextView TextView = (TextView) holder.itemView.findViewById(R.id.TextView);
                        ImageView.setImageResource(R.drawable.cartoon_c1);
                        TextView.setText("目录");
                        LinearLayout.LayoutParams mp = (LinearLayout.LayoutParams) ImageView.getLayoutParams();
                        mp.height = Mytool.di2px(context, 20);
                        mp.width = Mytool.di2px(context, 20);
                        mp.bottomMargin = Mytool.di2px(context, 5);
                        ImageView.setLayoutParams(mp);
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hindCenterView();
                                showMulu();
                            }
                        });
                        break;
                    // Cell 1 closes the menu and reloads the current chapter.
                    case 1:
                        ImageView ImageView2 = (ImageView) holder.itemView.findViewById(R.id.ImageView);
                        TextView TextView2 = (TextView) holder.itemView.findViewById(R.id.TextView);
                        ImageView2.setImageResource(R.drawable.cartoon_c2);
                        TextView2.setText("刷新");
                        LinearLayout.LayoutParams mp3 = (LinearLayout.LayoutParams) ImageView2.getLayoutParams();
                        mp3.height = Mytool.di2px(context, 20);
                        mp3.width = Mytool.di2px(context, 20);
                        mp3.bottomMargin = Mytool.di2px(context, 5);
                        ImageView2.setLayoutParams(mp3);
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hindCenterView();
                                load(ReadActivityList.position);
                            }
                        });
                        break;
                    // Cell 2 picks its icon and the tint of R.id.huyan from isHuYan each time it
                    // is bound. A click flips isHuYan and the tint, and notifyDataSetChanged then
                    // rebinds the cell so the icon follows.
                    case 2:
                        ImageView ImageView3 = (ImageView) holder.itemView.findViewById(R.id.ImageView);
                        TextView TextView3 = (TextView) holder.itemView.findViewById(R.id.TextView);
                        TextView3.setText("护眼");
                        LinearLayout.LayoutParams mp4 = (LinearLayout.LayoutParams) ImageView3.getLayoutParams();
                        mp4.height = Mytool.di2px(context, 25);
                        mp4.width = Mytool.di2px(context, 25);
                        mp4.bottomMargin = Mytool.di2px(context, 3);
                        ImageView3.setLayoutParams(mp4);
                        ViewGroup huyang = findViewById(R.id.huyan);
                        if (isHuYan) {
                            ImageView3.setImageResource(R.drawable.cartoon_c33);
                            huyang.setBackgroundColor(0x30c7edcc);
                        } else {
                            ImageView3.setImageResource(R.drawable.cartoon_c3);
                            huyang.setBackgroundColor(0);
                        }
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hindCenterView();
                                ViewGroup huyan = findViewById(R.id.huyan);
                                if (isHuYan) {
                                    huyan.setBackgroundColor(0);
                                    isHuYan = false;
                                } else {
                                    huyan.setBackgroundColor(0x30c7edcc);
                                    isHuYan = true;
                                }
                                siRecyclerView.getAdapter().notifyDataSetChanged();
                            }
                        });
                        break;
                    // Cell 3 closes the menu and opens the settings dialog.
                    case 3:
                        ImageView ImageView4 = (ImageView) holder.itemView.findViewById(R.id.ImageView);
                        TextView TextView4 = (TextView) holder.itemView.findViewById(R.id.TextView);
                        ImageView4.setImageResource(R.drawable.cartoon_c4);
                        TextView4.setText("设置");
                        LinearLayout.LayoutParams mp5 = (LinearLayout.LayoutParams) ImageView4.getLayoutParams();
                        mp5.height = Mytool.di2px(context, 23);
                        mp5.width = Mytool.di2px(context, 23);
                        mp5.bottomMargin = Mytool.di2px(context, 5);
                        ImageView4.setLayoutParams(mp5);
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hindCenterView();
                                showSheZhi();
                            }
                        });
                        break;

                }

            }

            // This count must match the four cases in onBindViewHolder; any further position would
            // bind nothing.
            @Override
            public int getItemCount() {
                return 4;
            }
        });

        load(ReadActivityList.position);

    }

    /**
     * Applies the fullscreen, cutout and immersive flags to a dialog's window. It then clears the
     * FLAG_NOT_FOCUSABLE that callers set before show(), so the window becomes focusable only
     * after the flags are in place. The dialog's window must already exist.
     */
    private void fullScreenImmersive(AlertDialog diaLog) {
        diaLog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = diaLog.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            diaLog.getWindow().setAttributes(params);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            diaLog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        } else {
            diaLog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        diaLog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Bottom-anchored settings dialog for the tap-scroll distance and the tap-scroll switch. It
     * returns at once if a dialog is already showing.
     */
    private void showSheZhi() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.cartoon_showshezhi, null);
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(true);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().setDimAmount(0);
        // The window is made not focusable before show(), and fullScreenImmersive clears that
        // afterwards. Keep this order when changing the dialog setup.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();

        // The content is set after show(), because AlertDialog installs its own layout when first
        // shown and would replace content set earlier.
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(null);
        Window mWindow = dialog.getWindow();
        mWindow.setWindowAnimations(R.style.cartoon_dialog_anim);
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        fullScreenImmersive(dialog);
        view.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Tapping the blank part of the full-window layout closes the dialog, just like the exit
        // button.
        view.findViewById(R.id.kongbai).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView fanTextView = (TextView) view.findViewById(R.id.fanTextView);
        fanTextView.setText("自动翻页距离 " + huaBFB + "%");
        // Raises the distance by 10, stopping at 100, and passes the new value to bcsz under
        // huaBFB. For example, 40 becomes 50.
        view.findViewById(R.id.jia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (huaBFB >= 100) {
                    return;
                }
                huaBFB = huaBFB + 10;
                fanTextView.setText("自动翻页距离 " + huaBFB + "%");
                Mytool.bcsz("com.valberex", context, "config", "huaBFB", huaBFB + "");
            }
        });
        // Lowers the distance by 10, never going below 10.
        view.findViewById(R.id.jian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (huaBFB <= 10) {
                    return;
                }
                huaBFB = huaBFB - 10;
                fanTextView.setText("自动翻页距离 " + huaBFB + "%");
                Mytool.bcsz("com.valberex", context, "config", "huaBFB", huaBFB + "");
            }
        });

        Switch Switch = (Switch) view.findViewById(R.id.Switch);
         // This is a click listener, not a change listener, so setChecked below does not write the
         // setting. Only a user tap stores "ok" or "-1".
         Switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String data;
                if (Switch.isChecked()) {
                    ishuaSwitch = true;
                    data = "ok";
                } else {
                    ishuaSwitch = false;
                    data = "-1";
                }
                Mytool.bcsz("com.valberex", context, "config", "ishuaSwitch", data);
            }
        });
        Switch.setChecked(ishuaSwitch);
    }

    /**
     * Bottom-anchored chapter list over ReadActivityList.list, with the current index passed to
     * the adapter. Picking a chapter closes the dialog and loads that chapter. It uses the same
     * dialog guard and window setup as showSheZhi.
     */
    private void showMulu() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.cartoon_read_pop_mulu, null);
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(true);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().setDimAmount(0);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();

        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(null);
        Window mWindow = dialog.getWindow();
        mWindow.setWindowAnimations(R.style.cartoon_dialog_anim);
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        fullScreenImmersive(dialog);
        view.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.kongbai).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Details_adapter diaAdapter = new Details_adapter(ReadActivityList.list, context, R.layout.cartoon_details_item);
        diaAdapter.setThisPosition(ReadActivityList.position);
        RecyclerView RecyclerView = (RecyclerView) view.findViewById(R.id.RecyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        RecyclerView.setLayoutManager(manager);
        // Adds a 20dp gap above whichever row is shown at the top: index 0 in normal order, or the
        // last index when the layout is reversed. In reverse order, index 0 gets 0.
        RecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int pos = parent.getChildLayoutPosition(view);

                if (isDaoxu) {
                    if (pos == diaAdapter.getlist().size() - 1) {
                        outRect.top = Mytool.di2px(context, 20);
                    } else if (pos == 0) {
                        outRect.top = Mytool.di2px(context, 0);
                    }
                } else {
                    if (pos == 0) {
                        outRect.top = Mytool.di2px(context, 20);
                    }
                }
            }
        });
        diaAdapter.setOnItemClickListener(new Details_adapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                // The position is the chapter index in ReadActivityList.list and is passed
                // straight to load.
                dialog.dismiss();

                load(position);
            }
        });
        RecyclerView.setAdapter(diaAdapter);
        TextView zhengxu = (TextView) view.findViewById(R.id.zhengxu);
        ImageView dao = (ImageView) view.findViewById(R.id.dao);
        view.findViewById(R.id.qiehuan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle state is read from the label text. When the label shows the reverse
                // label, the list switches to a reverse layout stacked from the end and the label
                // swaps. notifyDataSetChanged reruns the decoration so the new top row gets the
                // gap.
                if (zhengxu.getText().equals("倒序")) {
                    isDaoxu = true;
                    zhengxu.setText("正序");
                    dao.setImageResource(R.drawable.cartoon_daob);
                    manager.setStackFromEnd(true);
                    manager.setReverseLayout(true);
                    diaAdapter.notifyDataSetChanged();
                } else {
                    isDaoxu = false;
                    zhengxu.setText("倒序");
                    dao.setImageResource(R.drawable.cartoon_daoa);
                    manager.setStackFromEnd(false);
                    manager.setReverseLayout(false);
                    diaAdapter.notifyDataSetChanged();
                }
            }
        });


        ((TextView) view.findViewById(R.id.gongView)).setText("共" + ReadActivityList.list.size() + "章");
        // The dialog opens scrolled to the chapter being read.
        RecyclerView.scrollToPosition(ReadActivityList.position);
    }

    /**
     * Moves to the next chapter unless the current one is the last; in that case a toast is shown
     * and nothing changes. For example, with 10 chapters at index 9, 9+1 >= 10 stops here.
     */
    private void xia() {

        if (ReadActivityList.position + 1 >= ReadActivityList.list.size()) {

            Toast.makeText(context, "已经是最后一章了哟！", Toast.LENGTH_SHORT).show();
        } else {


            ReadActivityList.position = ReadActivityList.position + 1;
            hindCenterView();

            load(ReadActivityList.position);

        }

    }

    /**
     * Moves to the previous chapter, or shows a toast at index 0.
     */
    private void shang() {
        if (ReadActivityList.position <= 0) {
            Toast.makeText(context, "已经是第一章了哟！", Toast.LENGTH_SHORT).show();
        } else {
            ReadActivityList.position = ReadActivityList.position - 1;
            hindCenterView();


            load(ReadActivityList.position);

        }
    }

    /**
     * Hides the menu and reapplies the fullscreen flags used in onCreate. Unlike centclick it
     * never shows the menu, so calling it with the menu already hidden leaves it hidden.
     */
    private void hindCenterView() {
        centerView.setVisibility(View.GONE);

        isCenterShow = false;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }


    }

    /**
     * Toggles the menu. Hiding matches hindCenterView. Showing clears fullscreen, restores the
     * default cutout mode and makes the system bars visible.
     */
    private void centclick() {
        if (isCenterShow) {
            centerView.setVisibility(View.GONE);

            isCenterShow = false;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(params);
            }
            if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
                View v = this.getWindow().getDecorView();
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT >= 19) {
                //for new api versions.
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
            }
        } else {
            centerView.setVisibility(View.VISIBLE);

            isCenterShow = true;
            if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
                View v = this.getWindow().getDecorView();
                v.setSystemUiVisibility(View.VISIBLE);
            } else if (Build.VERSION.SDK_INT >= 19) {
                //for new api versions.
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
                decorView.setSystemUiVisibility(uiOptions);
            }


            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                getWindow().setAttributes(params);
            }
            // This last call leaves SYSTEM_UI_FLAG_VISIBLE on the decor view, replacing the flags
            // set just above.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);


        }

    }

    /**
     * Shows the loading state with an empty page list, then runs a CreatePipe job. In that job,
     * onStart writes the history and fetches the pages, onNext shows them and onError shows the
     * retry view. Any earlier job is closed first.
     */
    private void load(int position) {
        if (mThread != null) {
            mThread.Closs();
        }


        // The index is stored before the job starts; onStart, onProgressChanged and retry all read
        // it from ReadActivityList.
        ReadActivityList.position = position;
        centreButton.setVisibility(View.VISIBLE);
        erroView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // The page list is cleared before the fetch, so the footer and seek bar guards see an
        // empty list while loading.
        adapter.GetList().clear();
        adapter.notifyDataSetChanged();

        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread mthread) throws Exception {

                // Keeps the job so that a later load or onDestroy can close it.
                mThread = mthread;
                //保存历史
                OrmCartoonDBController.getInstance().SetBaseDao(CartoonLiShiData.class);
                // History is keyed by "source|id", so each comic has at most one entry. Any
                // existing entry is deleted before the new one is added.
                ArrayList<CartoonLiShiData> add = (ArrayList<CartoonLiShiData>) OrmCartoonDBController.getInstance().query("key", ReadActivityList.cartoonData.source + "|" + ReadActivityList.cartoonData.id);
                //删掉 如果有
                if (add != null && add.size() > 0) {
                    OrmCartoonDBController.getInstance().deleteById(add.get(0).getId());
                }
                // When more than 300 entries exist, the first one returned by getAll is deleted,
                // one entry per load.
                add = (ArrayList<CartoonLiShiData>) OrmCartoonDBController.getInstance().getAll();
                if (add != null && add.size() > 300) {
                    OrmCartoonDBController.getInstance().deleteById(add.get(0).getId());
                }
                // The new entry stores the whole comic record, the chapter index and that
                // chapter's title.
                CartoonLiShiData cartoonLiShiData = new CartoonLiShiData();
                cartoonLiShiData.setKey(ReadActivityList.cartoonData.source + "|" + ReadActivityList.cartoonData.id);
                cartoonLiShiData.setCartoonData(ReadActivityList.cartoonData);
                cartoonLiShiData.setPosition(position);
                cartoonLiShiData.setPositionTitle(ReadActivityList.list.get(position).title);
                OrmCartoonDBController.getInstance().add(cartoonLiShiData);


                // The returned value is the chapter's page list; onNext casts it to ArrayList.
                return CartoonTransManager.getInstance().cartoonParse.GetChapters(ReadActivityList.list.get(position));
            }

            @Override
            public void onNext(Object o) throws Exception {
                // A null or empty result throws rather than showing an empty page list.
                if (o == null) {
                    throw new Exception("null");
                }
                ArrayList list = (ArrayList) o;
                if (list == null || list.size() <= 0) {
                    throw new Exception("null");
                }
                // The bar's range is the page indexes; for example, 25 pages give a max of 24.
                seekBar.setMax(list.size() - 1);
                seekBar.setProgress(0);
                adapter.GetList().clear();
                adapter.GetList().addAll(list);
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(0);
                loadingView.setVisibility(View.GONE);
                erroView.setVisibility(View.GONE);

                // Counts successful loads in PublicApplication.activityMap under this class's
                // name. The first load stores 0 and calls csj_init.goCha. Later loads add 1, and
                // at 3 the count resets to 0 and goCha is called again, so the calls fall on the
                // 1st, 4th, 7th load and so on.
                if (PublicApplication.activityMap.containsKey(ReadActivity.this.getClass().getName())) {
                    PublicApplication.activityMap.put(ReadActivity.this.getClass().getName(), PublicApplication.activityMap.get(ReadActivity.this.getClass().getName()) + 1);
                    if (PublicApplication.activityMap.get(ReadActivity.this.getClass().getName()) >= 3) {
                        PublicApplication.activityMap.put(ReadActivity.this.getClass().getName(), 0);
                        csj_init.goCha(ReadActivity.this, csj_init.cha2);
                    }

                } else {
                    PublicApplication.activityMap.put(ReadActivity.this.getClass().getName(), 0);
                    csj_init.goCha(ReadActivity.this, csj_init.cha2);
                }
            }

            // Hides the centre button and shows the error view. Setting max to 0 makes onScrolled
            // skip its updates until a load succeeds.
            @Override
            public void onError(@NonNull Exception e) throws Exception {
                e.printStackTrace();

                Mytool.logs(e.toString());
                centreButton.setVisibility(View.GONE);

                loadingView.setVisibility(View.GONE);
                erroView.setVisibility(View.VISIBLE);
                seekBar.setProgress(0);
                seekBar.setMax(0);


            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Closes the running load job before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (mThread != null) {
            mThread.Closs();
        }
        super.onDestroy();
    }


}
