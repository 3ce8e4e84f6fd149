/*
 * Takes a link typed or pasted into a text field, shows a cancelable loading dialog, and asks
 * TransManager's getQsyUrlParse on a CreatePipe task to turn the link into a string. A non-empty
 * result opens VideoDetailsActivity with that string as the "json" extra, and an error logs and
 * shows a failure toast. The dialog and mThread fields are shared between go and its callbacks: go
 * closes the previous task and dismisses the previous dialog before it starts a new one.
 */
package com.ellator.shortvideo.secretary.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.privelin.CreatePipe;
import com.privelin.Mytool;
import com.ellator.shortvideo.secretary.R;
import com.ellator.shortvideo.secretary.interfaces.TransManager;

public class ShortvideoActivity extends AppCompatActivity {
    /**
     * Set in onStart to the handle of the latest parse task, so the next go can call Closs on it
     * before starting another.
     */
    private CreatePipe.mThread mThread;
    private Context context;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shortvideo_activity_shortvideo);
        init();
    }

    private void init() {
        context = this;
        editText = findViewById(R.id.EditText);
        findViewById(R.id.jx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects a null or whitespace-only link with a toast; a padded link such as " abc
                // " passes and is sent trimmed as "abc".
                if (editText.getText() == null || editText.getText().toString().trim().length() <= 0) {
                    Toast.makeText(context, "链接不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                go(editText.getText().toString().trim());
            }
        });

        findViewById(R.id.zt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // paste returns null when there is no usable clipboard text, so a blank result
                // clears the field instead of leaving old text; non-blank text is set untrimmed.
                String value = paste();
                if (value == null || value.trim().length() <= 0) value = "";
                editText.setText(value);
            }
        });

        findViewById(R.id.qk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

    }

    private AlertDialog dialog;

    private void go(final String url) {
            // Stops the earlier parse and removes its dialog first, so repeated taps do not stack
            // dialogs or leave an older task running.
            if (this.mThread != null) mThread.Closs();
            if (dialog != null && dialog.isShowing()) dialog.dismiss();

            exit();
            dialog = new AlertDialog.Builder(context).create();
            dialog.setCancelable(true);
            View view = LayoutInflater.from(context).inflate(R.layout.shortvideo_loadingactivity, null);
            ((TextView) view.findViewById(R.id.jiazai)).setText("解析中，请稍后 • • •");
            dialog.setView(view);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();

            CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
                @Override
                public Object onStart(CreatePipe.mThread thread) throws Exception {
                    // The handle only exists once the task has started, so it is stored here
                    // rather than in go.
                    mThread = thread;
                    return TransManager.getInstance().getQsyUrlParse().getData(url);
                }

                @Override
                public void onNext(Object object) throws Exception {
                    // setCancelable(true) lets the user dismiss the dialog, and a result that
                    // arrives afterwards is dropped instead of opening the details screen.
                    if (ShortvideoActivity.this.dialog == null || !ShortvideoActivity.this.dialog.isShowing())
                        return;

                    // A null or empty result throws "nulldata" instead of opening an empty details
                    // screen.
                    if (object != null && object.toString().length() > 0) {
                        dialog.dismiss();
                        Intent intent = new Intent(context, VideoDetailsActivity.class);
                        intent.putExtra("json", object.toString());
                        context.startActivity(intent);
                    } else throw new Exception("nulldata");
                }

                @Override
                public void onError(Exception e) throws Exception {
                    e.printStackTrace();
                    Mytool.logs(e.toString());
                    // The error is always logged, but the toast shows only while the dialog is
                    // still up, so a cancelled request fails silently.
                    if (ShortvideoActivity.this.dialog == null || !ShortvideoActivity.this.dialog.isShowing())
                        return;

                    dialog.dismiss();
                    Toast.makeText(context, "解析失败，请重试。", Toast.LENGTH_SHORT).show();
                }
            });
    }

    private void exit() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text of the first clipboard item, or null when there is no clip, no item, null
     * or empty text, or any exception.
     */
    private String paste() {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null && clipboardManager.hasPrimaryClip() && clipboardManager.getPrimaryClip().getItemCount() > 0) {
                CharSequence text = clipboardManager.getPrimaryClip().getItemAt(0).getText();
                String pattern = text == null ? null : text.toString();
                if (!TextUtils.isEmpty(pattern)) return pattern;
            }
        } catch (Exception ignored) {
        }
        return null;
    }


}
