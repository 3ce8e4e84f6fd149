/*
 * Static startup hook, given the Application, that sets the player SDK's global environment to
 * ENV_SEA.
 */
package com.raltatix;

import android.app.Application;

import com.aliyun.aio.aio_env.AlivcEnv;
import com.aliyun.common.AlivcBase;

public class raltatixApplication {
    public static void onCreate(Application application) {
        //aliyun player init
        AlivcBase.getEnvironmentManager().setGlobalEnvironment(AlivcEnv.GlobalEnv.ENV_SEA);

    }
}
