package com.weldatra.heyou.jayca.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The hidden test screen (six quick taps on the video tab, then a long press): a plain screen
 * with its title.
 */
public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("测试");
        TextView textView = new TextView(this);
        textView.setText("测试");
        setContentView(textView);
    }
}
