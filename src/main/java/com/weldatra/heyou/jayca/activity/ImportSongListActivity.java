/*
 * Lets the user paste a song-list link and, in the background, turns it into a MusicData through
 * MusicTransManager's musicParse.getImportData, then opens DanActivity with that result. Search
 * checks the text and hides the keyboard, then hands the trimmed link to go. go saves the link,
 * moves focus away, closes any earlier request and shows the loading view before it starts a new
 * CreatePipe request. The last link is saved under the key "imp" with Mytool.bcsz and put back
 * into the field by init through Mytool.dqsz.
 */
package com.weldatra.heyou.jayca.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.data.MusicData;
import com.weldatra.heyou.jayca.interfaces.MusicTransManager;
import com.privelin.CreatePipe;
import com.privelin.Mytool;

public class ImportSongListActivity extends AppCompatActivity {

    private View loadingView;
    private Context context;
    private EditText editText;
    private TextView jiaodian;

    /**
     * Handle of the newest request, set inside onStart, so a new search can call Closs on it
     * before starting another.
     */
    private CreatePipe.mThread mThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_song_list);
        Mytool.setTranslucentStatus(this, false);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        init();
    }

    private void init() {
        Mytool.With(ImportSongListActivity.this, R.drawable.qq_set1, (ImageView) findViewById(R.id.qq_set1));
        Mytool.With(ImportSongListActivity.this, R.drawable.qq_set2, (ImageView) findViewById(R.id.qq_set2));
        Mytool.With(ImportSongListActivity.this, R.drawable.qq_set3, (ImageView) findViewById(R.id.qq_set3));
        Mytool.With(ImportSongListActivity.this, R.drawable.qq_set4, (ImageView) findViewById(R.id.qq_set4));
        Mytool.With(ImportSongListActivity.this, R.drawable.qq_set5, (ImageView) findViewById(R.id.qq_set5));
        Mytool.With(ImportSongListActivity.this, R.drawable.qq_import1, (ImageView) findViewById(R.id.qq_import1));
        Mytool.With(ImportSongListActivity.this, R.drawable.qq_import2, (ImageView) findViewById(R.id.qq_import2));
        Mytool.With(ImportSongListActivity.this, R.drawable.qq_import3, (ImageView) findViewById(R.id.qq_import3));
        Mytool.With(ImportSongListActivity.this, R.drawable.qq_import4, (ImageView) findViewById(R.id.qq_import4));
        Mytool.With(ImportSongListActivity.this, R.drawable.qq_import5, (ImageView) findViewById(R.id.qq_import5));
        Mytool.With(ImportSongListActivity.this, R.drawable.qq_import6, (ImageView) findViewById(R.id.qq_import6));
        Mytool.With(ImportSongListActivity.this, R.drawable.qq_import7, (ImageView) findViewById(R.id.qq_import7));
        Mytool.With(ImportSongListActivity.this, R.drawable.qq_import8, (ImageView) findViewById(R.id.qq_import8));
        context = this;
        editText = findViewById(R.id.EditText);
        loadingView = findViewById(R.id.loadingView);
        jiaodian = findViewById(R.id.jiaodian);

        try {
            // Index 0 of getCompoundDrawables is the left drawable, which is resized to a 17dp
            // square. If the field has no left drawable, setBounds throws on null, and the catch
            // lets the screen finish building.
            Drawable drawable = editText.getCompoundDrawables()[0];
            drawable.setBounds(0, 0, Mytool.di2px(context, 17.0F), Mytool.di2px(context, 17.0F));
            editText.setCompoundDrawables(drawable, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            Mytool.logs(e.toString());
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning false for others keeps
                // their default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Search();
                    return true;
                } else {
                    return false;
                }
            }
        });

        findViewById(R.id.sou).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Search();
            }
        });

        // Puts back the link saved by the last go call, so a returning user does not retype it.
        if (!TextUtils.isEmpty(Mytool.dqsz(getApplicationContext().getPackageName(), context, getClass().getName(), "imp"))) {
            editText.setText(Mytool.dqsz(getApplicationContext().getPackageName(), context, getClass().getName(), "imp"));
        }
    }

    private void Search() {
        // Text made only of whitespace counts as empty, and only the trimmed text is passed on.
        if (editText.getText() == null || editText.getText().toString().trim().length() <= 0) {
            Toast.makeText(this, "链接不可以为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // exit only hides the soft keyboard; it does not close the screen.
        exit();
        go(editText.getText().toString().trim());
    }

    private void exit() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            Mytool.logs(e.toString());
        }
    }

    private void go(final String finalUrl) {
        if (TextUtils.isEmpty(finalUrl) || finalUrl.length() <= 0)
            return;
        // The link is saved before the request runs, so even a link that fails to parse comes back
        // next time.
        Mytool.bcsz(getApplicationContext().getPackageName(), context, getClass().getName(), "imp", finalUrl);
        exit();
        // Focus moves to the jiaodian view so the EditText stops holding focus once the search
        // starts.
        if (jiaodian != null) {
            jiaodian.setFocusable(true);
            jiaodian.setFocusableInTouchMode(true);
            jiaodian.requestFocus();
        }

        // Any earlier request gets Closs before the loading view shows again for the new one.
        if (mThread != null)
            mThread.Closs();
        loadingView.setVisibility(View.VISIBLE);
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread mThread) throws Exception {
                ImportSongListActivity.this.mThread = mThread;
                // Whatever getImportData returns becomes the value onNext receives and casts to
                // MusicData.
                return MusicTransManager.getInstance().musicParse.getImportData(finalUrl);
            }

            @Override
            public void onNext(Object o) throws Exception {
                loadingView.setVisibility(View.GONE);
                MusicData musicData = (MusicData) o;
                // A missing result, or one with an empty url, is thrown instead of opening
                // DanActivity with nothing to show.
                if ((musicData == null || TextUtils.isEmpty(musicData.url))) {
                    throw new Exception("null");
                }
                Intent intent = new Intent(context, DanActivity.class);
                intent.putExtra("data", musicData);
                intent.putExtra("shoucang", "shoucang");
                startActivity(intent);
                // Finishing means Back from DanActivity skips this screen.
                finish();
            }

            @Override
            public void onError(Exception e) throws Exception {
                e.printStackTrace();
                Mytool.logs(e.toString());
                // The loading view is hidden on failure too, so the screen stays usable for
                // another try.
                loadingView.setVisibility(View.GONE);
                Toast.makeText(context, "获取歌单信息失败，请检查歌单是否为空，或者链接是否有错。", Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Focus goes back to jiaodian when the screen returns, so the EditText does not take it.
        if (jiaodian != null) {
            jiaodian.setFocusable(true);
            jiaodian.setFocusableInTouchMode(true);
            jiaodian.requestFocus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
