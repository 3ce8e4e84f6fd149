/*
 * Click handler for the b2 tab button: it switches to page 1 and counts taps on it, recording the
 * time of the first tap.
 */
package com.weldatra.heyou.jayca.activity;

import android.view.View;

class MainActivity$5 implements View.OnClickListener {
    final MainActivity activity;

    MainActivity$5(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MainActivity.access$100(activity, 1);
        // count taps, remembering when the first one happened
        if (MainActivity.access$200(activity) == 0) {
            MainActivity.access$302(activity, System.currentTimeMillis());
        }
        // access$208 is a post-increment, so the first tap turns the count from 0 to 1.
        MainActivity.access$208(activity);
    }
}
