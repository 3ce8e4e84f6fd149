package com.privelin;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's main screen. It leaves onCreate, onResume, onPause and onKeyDown open, so the
 * screen overrides them itself.
 */
public class baseLifecycleAppCompatActivity extends AppCompatActivity {
}
