/*
 * Consumes touches on the third page only after the tabs are loaded, by returning MainActivity's
 * isInitNet flag.
 */
package com.weldatra.heyou.jayca.activity;

import android.view.MotionEvent;
import android.view.View;

class MainActivity$3 implements View.OnTouchListener {
    final MainActivity activity;

    MainActivity$3(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return MainActivity.access$000(activity);
    }
}
