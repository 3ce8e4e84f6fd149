package com.weldatra.heyou.jayca.init;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.selrevan.csj_init;
import com.raltatix.raltatixApplication;
import com.privelin.PublicApplication;

public class app extends Application {

    public static String PackageName;//真实包名

    @Override
    protected void attachBaseContext(Context base) {
        // Cleared before attach so getPackageName falls back to the system value until something
        // assigns it.
        PackageName=null;
        super.attachBaseContext(base);
        // Installed in attachBaseContext so secondary dex classes load before onCreate runs.
        MultiDex.install(this);
    }

    public static Application application;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the library inits, which may read it.
        application = this;

        raltatixApplication.onCreate(this);
        PublicApplication.onCreate(app.this);
        csj_init.init(this);

    }

    @Override
    public String getPackageName() {
        if (PackageName != null) return PackageName;
        return super.getPackageName();
    }

}
