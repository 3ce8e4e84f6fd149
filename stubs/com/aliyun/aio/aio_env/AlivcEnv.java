/*
 * Stand-in for the Aliyun player SDK's environment enum (com.aliyun.aio.aio_env.AlivcEnv):
 * only the value raltatixApplication selects.
 */
package com.aliyun.aio.aio_env;

public class AlivcEnv {
    public enum GlobalEnv {
        ENV_SEA
    }
}
