/*
 * Stand-in for android-cast-dlna's OnDeviceRegistryListener: renderers found, updated or gone
 * (delivered on the main thread).
 */
package com.android.cast.dlna.dmc;

import org.fourthline.cling.model.meta.Device;

public interface OnDeviceRegistryListener {
    void onDeviceAdded(Device<?, ?, ?> device);

    void onDeviceUpdated(Device<?, ?, ?> device);

    void onDeviceRemoved(Device<?, ?, ?> device);
}
