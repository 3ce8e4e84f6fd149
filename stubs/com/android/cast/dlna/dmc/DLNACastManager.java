/*
 * Stand-in for android-cast-dlna's DLNACastManager (no network, no UPnP): a search, once the cast
 * service is bound, reports one stand-in renderer; a cast to a known renderer with a media
 * address reports success, anything else failure; stop ends the cast. Listeners are called on
 * the main thread.
 */
package com.android.cast.dlna.dmc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.cast.dlna.core.ICast;
import com.android.cast.dlna.dmc.control.ICastInterface;

import org.fourthline.cling.model.meta.Device;

import java.util.ArrayList;
import java.util.List;

public class DLNACastManager {
    private static DLNACastManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnDeviceRegistryListener> deviceListeners = new ArrayList<>();
    private final List<ICastInterface.CastEventListener> actionListeners = new ArrayList<>();
    private final Device<Object, Object, Object> renderer = new Device<>("Stand-in Renderer");
    private boolean bound;

    public static synchronized DLNACastManager getInstance() {
        if (instance == null) instance = new DLNACastManager();
        return instance;
    }

    public void bindCastService(Context context) {
        bound = true;
    }

    public void unbindCastService(Context context) {
        bound = false;
    }

    public void registerDeviceListener(OnDeviceRegistryListener listener) {
        if (!deviceListeners.contains(listener)) deviceListeners.add(listener);
    }

    public void registerActionCallbacks(ICastInterface.CastEventListener listener) {
        if (!actionListeners.contains(listener)) actionListeners.add(listener);
    }

    public void unregisterListener(Object listener) {
        deviceListeners.remove(listener);
        actionListeners.remove(listener);
    }

    /** deviceType null: every renderer. */
    public void search(String deviceType, int maxSeconds) {
        if (!bound) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (OnDeviceRegistryListener l : new ArrayList<>(deviceListeners)) l.onDeviceAdded(renderer);
            }
        });
    }

    public void cast(final Device<?, ?, ?> device, final ICast cast) {
        final boolean ok = bound && device == renderer && cast != null && cast.getUri() != null && cast.getUri().length() > 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ICastInterface.CastEventListener l : new ArrayList<>(actionListeners)) {
                    if (ok) l.onSuccess("play");
                    else l.onFailed("play");
                }
            }
        });
    }

    /** Nothing plays here, so there is nothing to stop. */
    public void stop() {
    }
}
