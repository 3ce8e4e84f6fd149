/*
 * Shows the main screen by hiding the loading and error views and handing the layout1 view to a
 * Layout1 helper, which builds its content. Only results with RESULT_OK are passed on to that
 * helper.
 */
package com.ellator.shortvideo.secretary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ellator.shortvideo.secretary.R;
import com.ellator.shortvideo.secretary.view.Layout1;

public class MainActivity extends AppCompatActivity {

    private View erroView;

    private View loadingView;

    private View layout1;

    private Layout1 layout1Init;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shortvideo_activity_main);
        loadingView=findViewById(R.id.loadingView);
        erroView=findViewById(R.id.erroView);
        erroView.setVisibility(View.GONE);
        // The loading view is shown here, but init hides it again straight away within the same
        // onCreate.
        loadingView.setVisibility(View.VISIBLE);

        init();
    }

    private void init() {
        erroView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        layout1 = findViewById(R.id.layout1);
        layout1.setVisibility(View.VISIBLE);
        layout1Init = new Layout1();
        // Passes this activity both as the activity and as the context argument.
        layout1Init.init(MainActivity.this, this, layout1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results never reach Layout1.
        if (resultCode!= Activity.RESULT_OK){
            return;
        }
        // layout1Init is set in init from onCreate, so this check only matters if a result arrives
        // before that.
        if (layout1Init!=null){
            layout1Init.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
