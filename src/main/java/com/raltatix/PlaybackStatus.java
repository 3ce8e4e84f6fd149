/*
 * Callbacks the player raises for first frame, error, completion, progress and loading.
 */
package com.raltatix;

public interface PlaybackStatus {
    void FirstFrame();
    void PlayerErro();
    void PlayerComplete();
    void  progress_ms(int time_ms);
    void Loading(boolean isLoading);
}
