/*
 * Long-press handler for b2 that opens TestActivity when exactly six taps have been counted and
 * the first came less than 2000 ms ago.
 */
package com.weldatra.heyou.jayca.activity;

import android.content.Intent;
import android.view.View;

class MainActivity$6 implements View.OnLongClickListener {
    final MainActivity activity;

    MainActivity$6(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        // six quick taps followed by a long press open the test screen
        if (MainActivity.access$200(activity) == 6 && System.currentTimeMillis() - MainActivity.access$300(activity) < 2000L) {
            // The count only grows, so setting it to 100 means it can never equal 6 again and the
            // test screen opens at most once.
            MainActivity.access$202(activity, 100);
            activity.startActivity(new Intent(activity, TestActivity.class));
        }
        return false;
    }
}
