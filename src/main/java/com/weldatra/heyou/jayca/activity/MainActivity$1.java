/*
 * Consumes touches on the first page only after the tabs are loaded, by returning MainActivity's
 * isInitNet flag.
 */
package com.weldatra.heyou.jayca.activity;

import android.view.MotionEvent;
import android.view.View;

class MainActivity$1 implements View.OnTouchListener {
    final MainActivity activity;

    MainActivity$1(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return MainActivity.access$000(activity);
    }
}
