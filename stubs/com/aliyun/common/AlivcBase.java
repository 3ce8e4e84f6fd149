/*
 * Stand-in for the Aliyun player SDK's AlivcBase: the app selects a global environment, which
 * the player stand-in does not need.
 */
package com.aliyun.common;

import com.aliyun.aio.aio_env.AlivcEnv;

public class AlivcBase {
    private static final EnvironmentManager manager = new EnvironmentManager();

    public static EnvironmentManager getEnvironmentManager() {
        return manager;
    }

    public static class EnvironmentManager {
        public void setGlobalEnvironment(AlivcEnv.GlobalEnv env) {
        }
    }
}
