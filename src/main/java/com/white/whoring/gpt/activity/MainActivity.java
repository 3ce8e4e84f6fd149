/*
 * Runs a chat screen: it loads saved messages from OrmGptDBController, shows them in a
 * RecyclerView under a greeting, and sends typed text through TransManager's chat parser on the
 * line the user picked. Work is handed to CreatePipe observers: onStart does the database and send
 * calls, while onNext and onError update the screen. Replies come back through a WebMessage
 * callback and go to the adapter until a stop marker arrives. Both the user's text and finished
 * replies are written to the database, which loses one row per insert once it holds more than 50.
 * Two bottom panels, shouView1 and shouView2, mark the idle and waiting states, and the paths that
 * end or cancel a request close mThread, stop the parser and show shouView1 again.
 */
package com.white.whoring.gpt.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.privelin.CreatePipe;
import com.privelin.Mytool;
import com.privelin.TransferConfiguration;
import com.white.whoring.gpt.R;
import com.white.whoring.gpt.adapter.msg_rv_item_adapter;
import com.white.whoring.gpt.data.MsgData;
import com.white.whoring.gpt.data.OrmGptDBController;
import com.white.whoring.gpt.interfaces.TransManager;
import com.white.whoring.gpt.interfaces.WebMessage;
import com.white.whoring.gpt.utils.SoftHideKeyBoardUtil;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    private Context context;
    private msg_rv_item_adapter adapter;
    /**
     * History read in initDex with the greeting at index 0; init copies it into the adapter.
     */
    private ArrayList<MsgData> ormList;
    private View loadingView;
    private View erroView;
    private RecyclerView recyclerView;
    private EditText editText;
    /**
     * Bottom panel shown while idle; shouView2 is shown instead while a request is running.
     */
    private View shouView1;
    private View shouView2;
    /**
     * Handle from the latest CreatePipe.Create call in go; it is closed before a new send starts
     * and whenever a request is stopped or the line changes.
     */
    private CreatePipe.mThread mThread;
    /**
     * Selected line number, 1-based as stored and shown in xianluTextView; subtract one for list
     * positions and for send.
     */
    private int xianIndex;
    private DrawerLayout drawerLayout;
    /**
     * Line-picker dialog, kept so huanyuan can refuse to open a second one while this one is
     * showing.
     */
    private AlertDialog dialog;
    /**
     * Bottom spacing in pixels for the last message, computed once from 80dp and 105dp the first
     * time the item decoration needs it.
     */
    private int shouView1Heigth;
    private int shouView2Heigth;
    /**
     * Becomes true once the stop-marker branch has handled a finished reply, after which each
     * onResume calls look.
     */
    private boolean isIntercept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  //持屏
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.gpt_activity_main);
        // Resize the window when the keyboard opens so the input row stays above it, and keep the
        // keyboard closed at start.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        SoftHideKeyBoardUtil.assistActivity(this);
        //状态栏透明化
        Mytool.setTranslucentStatus(this,true);
        // root is pushed down by the status bar height because the status bar is made translucent
        // just above, which lets content draw under it.
        FrameLayout.LayoutParams layoutParams= (FrameLayout.LayoutParams) findViewById(R.id.root).getLayoutParams();
        //状态栏控件距顶部的距离设置为状态栏的高度
        layoutParams.topMargin = Mytool.getStatusBarHeight(this);
        findViewById(R.id.root).setLayoutParams(layoutParams);
        loadingView=findViewById(R.id.loadingView);
        erroView=findViewById(R.id.erroView);
        // The loading view stays up until init hides it after history has loaded; the drawer is
        // locked closed in the meantime and unlocked in init.
        erroView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.DrawerLayout);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // initDex's observer calls init, so the views, adapter and listeners used elsewhere are
        // not set until that call.
        initDex();
        isIntercept=false;
    }

    //载入历史消息
    private void initDex() {
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread mmThread) throws Exception {
                // SetBaseDao(MsgData.class) is called before every group of OrmGptDBController
                // calls in this class.
                OrmGptDBController.getInstance().SetBaseDao(MsgData.class);
                ormList= (ArrayList)OrmGptDBController.getInstance().getAll();
                if(ormList==null||ormList.size()<=0){
                    ormList=new ArrayList<>();
                }
                MsgData msgData=new MsgData();
                msgData.setMe(false);
                msgData.setMsg("我啥都知道，你就问吧。（长按文字可以复制，访问慢或者访问出错可以点击顶部切换线路按钮进行切换。）");
                ormList.add(0,msgData);
                return null;
            }

            @Override
            public void onNext(Object o) throws Exception {
                init();
            }

            @Override
            public void onError(Exception e) throws Exception {
                Toast.makeText(getApplicationContext(), "出错啦，请重试下看看吧。", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Builds the chat screen after history loads, then restores the saved line and wrap settings.
     */
    private void init(){
        context=this;
        erroView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        shouView1=findViewById(R.id.shouView1);
        shouView2=findViewById(R.id.shouView2);
        shouView1.setVisibility(View.VISIBLE);
        RelativeLayout sendLayout = findViewById(R.id.sendLayout);
        editText= findViewById(R.id.EditText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Only warns; the text is not cut, and every change at 1500 characters or more
                // shows the toast again.
                if(s!=null&&s.toString().length()>=1500){
                    Toast.makeText(context, "输入字数已达上限！", Toast.LENGTH_SHORT).show();
                }
                // The send button changes to gpt_send_bg once the trimmed text is non-empty, so
                // spaces alone keep gpt_send_bg2.
                if(s!=null&&s.toString().trim().length()>0){
                    sendLayout.setBackgroundResource(R.drawable.gpt_send_bg);
                }else{
                    sendLayout.setBackgroundResource(R.drawable.gpt_send_bg2);
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //判断是否是“发送”键
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // Both the keyboard send action and a tap on sendLayout go through Search.
                    Search();
                    return true;
                }
                return false;
            }
        });
        // Up to four visible lines; xiugai later replaces the input type from the saved setting.
        editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setSingleLine(false);
        editText.setMaxLines(4);
        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Search();
            }
        });
        recyclerView= findViewById(R.id.RecyclerView);
        LinearLayoutManager manager= new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // Stacking from the end keeps the newest messages at the bottom when the list is shorter
        // than the screen.
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Only the last item gets bottom space, equal to the height of whichever bottom
                // panel is showing, so the final message is not hidden behind it; with neither
                // panel visible, no space is added.
                if(parent.getChildLayoutPosition(view)==adapter.getList().size()-1){
                    if(shouView1.getVisibility()==View.VISIBLE){
                        if (shouView1Heigth <= 0)
                            shouView1Heigth = Mytool.di2px(context, 80);
                        outRect.bottom = shouView1Heigth;
                    }else if(shouView2.getVisibility()==View.VISIBLE){
                        if (shouView2Heigth <= 0)
                            shouView2Heigth = Mytool.di2px(context, 105);
                        outRect.bottom = shouView2Heigth;
                    }
                }
            }
        });
        // The adapter starts empty and is filled from ormList just below; the rest of the class
        // adds to or clears getList() and then calls notifyDataSetChanged.
        adapter=new msg_rv_item_adapter(context,recyclerView,new ArrayList<>());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new msg_rv_item_adapter.OnItemClickListener() {
            @Override
            public void OnItemLongClick(int index,MsgData data) {
                // Long press copies a message only when its text has non-blank content; blank
                // messages do nothing.
                if(data!=null&&data.getMsg()!=null&&data.getMsg().trim().length()>0){
                    ClipboardManager cm= (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(data.getMsg());
                    Toast.makeText(context, "复制完毕！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        adapter.getList().clear();
        adapter.getList().addAll(ormList);
        adapter.notifyDataSetChanged();
        // Posted so the scroll runs after the list has been laid out; 50000 pixels is a large
        // fixed distance that reaches the bottom when the content is shorter than that.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollBy(0,50000);
            }
        });
        // A null text is ignored, a text beginning with !!stopMessage!! ends the request, and any
        // other text is passed to adapter.onMessage.
        TransManager.getInstance().getChatParse().setWebMessage(new WebMessage() {
            @Override
            public void onMessage(String msg) {
                if(msg==null)
                    return;
                if(msg.startsWith("!!stopMessage!!")){
                    if(mThread!=null){
                        mThread.Closs();
                    }
                    TransManager.getInstance().getChatParse().stop();
                    shouView1.setVisibility(View.VISIBLE);
                    shouView2.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollBy(0,50000);
                    // After a stop, the last item is saved when it is not the user's, not empty,
                    // and not the error text added by go's onError; a reply "Hello" is stored only
                    // if query("msg", "Hello") returns nothing.
                    if(adapter.getList().size()>0){
                        if(!((MsgData) adapter.getList().get(adapter.getList().size()-1)).isMe()){
                            String msg2=((MsgData) adapter.getList().get(adapter.getList().size()-1)).getMsg();
                            if(msg2!=null&&msg2.length()>0&&!msg2.equals("发送信息出错o(╥﹏╥)o，请重新发送，或者换个问题试下，也可以点击顶部切换线路图标，进行线路的切换后再重新发送。")){
                                isIntercept=true;
                                look();
                                OrmGptDBController.getInstance().SetBaseDao(MsgData.class);
                                ArrayList<MsgData> list= (ArrayList) OrmGptDBController.getInstance().query("msg",msg2);
                                if(list!=null&&list.size()>0){
                                }else{
                                    ArrayList<MsgData> ormList= (ArrayList)OrmGptDBController.getInstance().getAll();
                                    // Before each insert, the first row returned by getAll is
                                    // deleted when there are more than 50: with 51 rows one goes,
                                    // and the insert brings the count back to 51.
                                    if(ormList!=null&&ormList.size()>50){
                                        OrmGptDBController.getInstance().deleteById(ormList.get(0).getId());
                                    }
                                    MsgData msgData=new MsgData();
                                    msgData.setMe(false);
                                    msgData.setMsg(msg2);
                                    OrmGptDBController.getInstance().add(msgData);
                                }
                            }
                        }
                    }
                }else{
                    adapter.onMessage(msg);
                }
            }
        },context);
        TextView xianluTextView=findViewById(R.id.xianluTextView);
        // When the value read for the key named by TransferConfiguration.xianluDate is empty,
        // xianlu is set to 1 and that key is written with its own name as its value, then the user
        // is told the line was reset.
        String xianluStr= Mytool.dqsz("com.white.whoring.gpt",context,"congig",TransferConfiguration.xianluDate);
        if(xianluStr==null||xianluStr.length()<=0){
            Mytool.bcsz("com.white.whoring.gpt",context,"congig","xianlu","1");
            Mytool.bcsz("com.white.whoring.gpt",context,"congig",TransferConfiguration.xianluDate,TransferConfiguration.xianluDate);
            Toast.makeText(context, "线路已重置！", Toast.LENGTH_LONG).show();
        }
        xianluTextView.setText(Mytool.dqsz("com.white.whoring.gpt",context,"congig","xianlu"));
        // The stored xianlu text must be a decimal integer, because parseInt throws on anything
        // else and init would fail.
        xianIndex=Integer.parseInt(xianluTextView.getText().toString());
        xianluTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                huanyuan(xianluTextView);
            }
        });
        findViewById(R.id.xianluImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                huanyuan(xianluTextView);
            }
        });
        // Stop button: cancels the pending request and returns to the idle panel while keeping the
        // shown messages.
        findViewById(R.id.stopsikao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mThread!=null){
                    mThread.Closs();
                }
                TransManager.getInstance().getChatParse().stop();
                shouView1.setVisibility(View.VISIBLE);
                shouView2.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
        // Clear: cancels any request, replaces the list with just the greeting, and deletes all
        // saved rows.
        findViewById(R.id.deleteView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mThread!=null){
                    mThread.Closs();
                }
                TransManager.getInstance().getChatParse().stop();
                shouView1.setVisibility(View.VISIBLE);
                shouView2.setVisibility(View.GONE);
                adapter.getList().clear();
                MsgData msgData=new MsgData();
                msgData.setMe(false);
                msgData.setMsg("我啥都知道，你就问吧。（长按文字可以复制，访问慢或者访问出错可以点击顶部切换线路按钮进行切换。）");
                adapter.getList().add(msgData);
                adapter.notifyDataSetChanged();
                OrmGptDBController.getInstance().SetBaseDao(MsgData.class);
                OrmGptDBController.getInstance().deleteAll();
            }
        });
        findViewById(R.id.menuView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        // Assigned only here, so menuView and onKeyDown depend on init having run; onKeyDown
        // checks for null.
        drawerLayout= (DrawerLayout) findViewById(R.id.DrawerLayout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        NavigationView navigationView= (NavigationView) findViewById(R.id.NavigationView);
        navigationView.setItemIconTintList(null);
        View caidanView=findViewById(R.id.caidanincludelayout);
        FrameLayout.LayoutParams layoutParams2= (FrameLayout.LayoutParams) caidanView.getLayoutParams();
        // The menu sits 2.5 status bar heights below the top; a 60-pixel bar gives 150, and the
        // cast drops any fraction.
        layoutParams2.topMargin = (int) (Mytool.getStatusBarHeight(this)*2.5);
        caidanView.setLayoutParams(layoutParams2);
        findViewById(R.id.fenxiang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享apk
                TransferConfiguration.shareApk(MainActivity.this);
            }
        });
        findViewById(R.id.jiancha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a fixed message after a delay from Mytool.getNum(500,1500); this handler
                // makes no other check.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "当前已是最新版本！", Toast.LENGTH_SHORT).show();
                    }
                },Mytool.getNum(500,1500));
            }
        });
        Switch switchView= (Switch) findViewById(R.id.Switch);
        // Tapping sendxiugai flips the switch by hand and applies the new state, while tapping the
        // switch itself reads the state it has already toggled to.
        findViewById(R.id.sendxiugai).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(switchView.isChecked()){
                    switchView.setChecked(false);
                    xiugai(false);
                }else{
                    switchView.setChecked(true);
                    xiugai(true);
                }
            }
        });
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xiugai(switchView.isChecked());
            }
        });
        // Read from the "config" store: empty or "1" means wrap, and any other value means no
        // wrap.
        String sendTypeStr= Mytool.dqsz("com.white.whoring.gpt",context,"config","sendTYPE");
        if(sendTypeStr==null||sendTypeStr.length()<=0){
            xiugai(true);
            switchView.setChecked(true);
        }else{
            if(sendTypeStr!=null&&sendTypeStr.equals("1")){
                xiugai(true);
                switchView.setChecked(true);
            }else{
                xiugai(false);
                switchView.setChecked(false);
            }
        }
    }

    /**
     * Applies the wrap choice to editText's input type and saves it as "1" or "0" under sendTYPE,
     * which init reads on the next start.
     */
    private void xiugai(boolean isWrap) {
        if(isWrap){
            editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            Mytool.bcsz("com.white.whoring.gpt",context,"config","sendTYPE","1");
        }else{
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            Mytool.bcsz("com.white.whoring.gpt",context,"config","sendTYPE","0");
        }
    }

    /**
     * Opens the line picker as a bottom dialog unless one is already showing. Picking a row saves
     * position+1 as the new line, updates xianIndex and the label, closes the dialog, and cancels
     * any request, calling qiehuan before stop.
     */
    private void huanyuan(TextView xianluTextView) {
        if(dialog!=null&&dialog.isShowing()){
            return;
        }
        View loadingView = LayoutInflater.from(context).inflate(R.layout.gpt_xianlu,null);
        dialog=new AlertDialog.Builder(context).create();
        dialog.setCancelable(true);
        dialog.show();
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Integer math: a 2000-pixel display gives 2000/10*8 = 1600, and 1999 gives 199*8 = 1592.
        lp.height = getWindowManager().getDefaultDisplay().getHeight() / 10 * 8;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(null);
        dialog.getWindow().setContentView(loadingView);
        dialog.getWindow().setWindowAnimations(R.style.gpt_dialog_anim);
        loadingView.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ArrayList<String> lineslist= TransManager.getInstance().getChatParse().GetLinesList();
        RecyclerView recyclerView=loadingView.findViewById(R.id.RecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view= LayoutInflater.from(context).inflate(R.layout.gpt_xianlu_item,parent,false);
                return new RecyclerView.ViewHolder(view) {
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
                TextView TextView = holder.itemView.findViewById(R.id.TextView);
                TextView.setText(lineslist.get(position));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is 0-based while the saved and shown value is 1-based, so
                        // picking the third row stores "3".
                        Mytool.bcsz("com.white.whoring.gpt",context,"congig","xianlu",""+(position+1));
                        xianIndex= (position+1);
                        xianluTextView.setText(""+(position+1));
                        Toast.makeText(context, "已切换至线路" + (position + 1), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        if(mThread!=null){
                            mThread.Closs();
                        }
                        TransManager.getInstance().getChatParse().qiehuan();
                        TransManager.getInstance().getChatParse().stop();
                        shouView1.setVisibility(View.VISIBLE);
                        shouView2.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                });
                // The current line is highlighted green; with xianIndex 3, position 2 gets the
                // colour.
                if(position==xianIndex-1){
                    TextView.setTextColor(0xff3ce68e);
                }else{
                    TextView.setTextColor(Color.BLACK);
                }
            }

            @Override
            public int getItemCount() {
                return lineslist.size();
            }
        });
        // Scrolls to the current line only when the list has it; for example, xianIndex 5 with 3
        // lines is skipped.
        if(xianIndex-1<lineslist.size()){
            recyclerView.scrollToPosition(xianIndex-1);
        }
    }

    /**
     * Sends the text as typed, untrimmed, only when its trimmed form is non-empty; otherwise it
     * shows a toast.
     */
    private void Search() {
        if(editText.getText()!=null&&editText.getText().toString().trim().length()>0){
            exit();
            go(editText.getText().toString());
        }else{
            Toast.makeText(context, "发送内容不可以为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the keyboard using the decor view's window token; any failure is logged and ignored,
     * so sending still goes on.
     */
    private void exit() {
        try{
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
            }
        }catch (Exception e){
            e.printStackTrace();
            Mytool.logs(e.toString());
        }
    }

    /**
     * Adds the user's message to the screen and switches to the waiting panel; onStart then trims
     * the database, stores the message and calls send with the zero-based line. onNext only closes
     * the worker, while onError stops everything, returns to the idle panel and adds the error
     * reply.
     */
    private void go(String msg) {
        editText.setText("");
        // A new send cancels any request still running before it starts.
        if(mThread!=null){
            mThread.Closs();
        }
        TransManager.getInstance().getChatParse().stop();
        MsgData msgData=new MsgData();
        msgData.setMe(true);
        msgData.setMsg(msg);
        adapter.getList().add(msgData);
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(adapter.getList().size()-1);
        shouView1.setVisibility(View.GONE);
        shouView2.setVisibility(View.VISIBLE);
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread mmThread) throws Exception {
                // Saved here so stop, clear, line switch and the stop marker can close this
                // worker.
                mThread=mmThread;
                OrmGptDBController.getInstance().SetBaseDao(MsgData.class);
                ArrayList<MsgData> ormList= (ArrayList)OrmGptDBController.getInstance().getAll();
                if(ormList!=null&&ormList.size()>50){
                    OrmGptDBController.getInstance().deleteById(ormList.get(0).getId());
                }
                MsgData msgData=new MsgData();
                msgData.setMe(true);
                msgData.setMsg(msg);
                OrmGptDBController.getInstance().add(msgData);
                TransManager.getInstance().getChatParse().send(msg,xianIndex-1);
                return null;
            }

            @Override
            public void onNext(Object o) throws Exception {
                if(mThread!=null){
                    mThread.Closs();
                }
            }

            @Override
            public void onError(Exception e) throws Exception {
                if(mThread!=null){
                    mThread.Closs();
                }
                TransManager.getInstance().getChatParse().stop();
                e.printStackTrace();
                Mytool.logs(e.toString());
                shouView1.setVisibility(View.VISIBLE);
                shouView2.setVisibility(View.GONE);
                MsgData msgData=new MsgData();
                msgData.setMe(false);
                // This exact text is compared in the stop-marker branch so that it is not saved to
                // the database.
                msgData.setMsg("发送信息出错o(╥﹏╥)o，请重新发送，或者换个问题试下，也可以点击顶部切换线路图标，进行线路的切换后再重新发送。");
                adapter.getList().add(msgData);
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(adapter.getList().size()-1);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open drawer first and is consumed; otherwise the default handling runs.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(drawerLayout!=null&&drawerLayout.isDrawerOpen(Gravity.START)){
                drawerLayout.closeDrawers();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a reply has been saved, each resume calls look.
        if(isIntercept){
            look();
        }
    }

    private void look() {
    }


    @Override
    protected void onPause() {
        super.onPause();
    }
}
