package com.weldatra.heyou.jayca.activity;

import android.view.View;

class MainActivity$7 implements View.OnClickListener {
    final MainActivity activity;

    MainActivity$7(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Selects position 2 through access$100, like $4 does for 0.
        MainActivity.access$100(activity, 2);
    }
}
