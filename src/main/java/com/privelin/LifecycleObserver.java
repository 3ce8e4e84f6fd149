/*
 * Callbacks for the create, resume, pause and destroy lifecycle stages.
 */
package com.privelin;

public interface LifecycleObserver {

    void onCreate();

    void onResume();

    void onPause();

    void onDestroy();

}
