package com.weldatra.heyou.jayca.activity;

import android.app.Activity;
import android.os.Bundle;

import com.privelin.TransferConfiguration;

/**
 * Target of the music service's notification ("点击关闭"): stops the music, which also ends the
 * service, and closes at once.
 */
public class ClossMusicActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TransferConfiguration.stopPlayerD != null) {
            TransferConfiguration.stopPlayerD.stopPlayerDTrans();
        }
        finish();
    }
}
