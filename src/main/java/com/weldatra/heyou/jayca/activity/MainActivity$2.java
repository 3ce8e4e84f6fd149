/*
 * Consumes touches on the second page only after the tabs are loaded, by returning MainActivity's
 * isInitNet flag.
 */
package com.weldatra.heyou.jayca.activity;

import android.view.MotionEvent;
import android.view.View;

class MainActivity$2 implements View.OnTouchListener {
    final MainActivity activity;

    MainActivity$2(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return MainActivity.access$000(activity);
    }
}
