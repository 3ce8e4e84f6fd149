/*
 * Stand-in for android-cast-dlna's ICastInterface: the result of a cast action.
 */
package com.android.cast.dlna.dmc.control;

public interface ICastInterface {
    interface CastEventListener {
        void onSuccess(String method);

        void onFailed(String method);
    }
}
