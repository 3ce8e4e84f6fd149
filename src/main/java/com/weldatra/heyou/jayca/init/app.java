/*
 * Application entry point that sets up multidex, starts the shared libraries, and wires parser
 * implementations and databases into their manager singletons. It also keeps a static reference to
 * itself and can report a package name other than the real one.
 */
package com.weldatra.heyou.jayca.init;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.selrevan.csj_init;
import com.raltatix.raltatixApplication;
import com.privelin.PublicApplication;
import com.privelin.TransferConfiguration;
import com.valberex.data.OrmCartoonDBController;
import com.valberex.interfaces.CartoonParseImpl;
import com.valberex.interfaces.CartoonTransManager;
import com.video.data.OrmVideoDBController;
import com.video.interfaces.VideoParseImpl;
import com.video.interfaces.VideoTransManager;
import com.weldatra.heyou.jayca.interfaces.ServerMusicParse;
import com.white.whoring.gpt.data.OrmGptDBController;
import com.white.whoring.gpt.interfaces.ChatParseImpl;
import com.ellator.shortvideo.secretary.interfaces.QsyUrlParseImpl;

public class app extends Application {

    /**
     * When non-null, getPackageName returns this value instead of the real package name.
     * attachBaseContext resets it to null.
     */
    public static String PackageName;//真实包名

    @Override
    protected void attachBaseContext(Context base) {
        PackageName=null;
        super.attachBaseContext(base);
        // MultiDex.install runs after super.attachBaseContext because it needs the base context in
        // place.
        MultiDex.install(this);
    }

    public static Application application;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the static reference exists before any of the initialisation below runs.
        application = this;

        raltatixApplication.onCreate(this);
        PublicApplication.onCreate(app.this);
        csj_init.init(this);
        // The parsers of the content sources, the databases and the screens the video tab opens.
        ServerMusicParse.init(this);
        VideoTransManager.getInstance().videoParse = new VideoParseImpl();
        OrmVideoDBController.getInstance().init(this);
        CartoonTransManager.getInstance().cartoonParse = new CartoonParseImpl();
        OrmCartoonDBController.getInstance().init(this);
        com.white.whoring.gpt.interfaces.TransManager.getInstance().setChatParse(new ChatParseImpl());
        OrmGptDBController.getInstance().init(this);
        com.ellator.shortvideo.secretary.interfaces.TransManager.getInstance().setQsyUrlParse(new QsyUrlParseImpl());
        // Main activity classes of the chat and short video modules, stored in
        // TransferConfiguration.
        TransferConfiguration.GptMainClass = com.white.whoring.gpt.activity.MainActivity.class;
        TransferConfiguration.ShortvideoMainClass = com.ellator.shortvideo.secretary.activity.MainActivity.class;

    }

    @Override
    public String getPackageName() {
        if (PackageName != null) return PackageName;
        return super.getPackageName();
    }

}
