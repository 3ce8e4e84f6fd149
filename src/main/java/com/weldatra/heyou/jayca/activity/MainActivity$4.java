/*
 * Click handler for the b1 tab button that switches MainActivity to page 0 through its showView
 * accessor.
 */
package com.weldatra.heyou.jayca.activity;

import android.view.View;

class MainActivity$4 implements View.OnClickListener {
    final MainActivity activity;

    MainActivity$4(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MainActivity.access$100(activity, 0);
    }
}
