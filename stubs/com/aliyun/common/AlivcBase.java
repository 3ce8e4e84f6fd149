/*
 * Stand-in for the Aliyun player SDK's AlivcBase: keeps the global environment the app selects.
 */
package com.aliyun.common;

import com.aliyun.aio.aio_env.AlivcEnv;

public class AlivcBase {
    private static final EnvironmentManager manager = new EnvironmentManager();

    public static EnvironmentManager getEnvironmentManager() {
        return manager;
    }

    public static class EnvironmentManager {
        private volatile AlivcEnv.GlobalEnv env;

        public void setGlobalEnvironment(AlivcEnv.GlobalEnv env) {
            this.env = env;
        }

        public AlivcEnv.GlobalEnv getGlobalEnvironment() {
            return env;
        }
    }
}
