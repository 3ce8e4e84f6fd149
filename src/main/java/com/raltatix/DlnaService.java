/*
 * Tracks DLNA renderers found on the network and casts media URLs to them, reporting to a single
 * registered CallBack. register() binds the cast service, creates the Handler and map, and
 * attaches this object as device and action listener, so it must run before search(). Device
 * events keep the map keyed by UDN and push it to the callback. Cast results arrive through
 * onSuccess/onFailed. unregister() drops the callback and map, which makes every later listener
 * event a no-op.
 */
package com.raltatix;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.android.cast.dlna.core.ICast;
import com.android.cast.dlna.dmc.DLNACastManager;
import com.android.cast.dlna.dmc.OnDeviceRegistryListener;
import com.android.cast.dlna.dmc.control.ICastInterface;

import java.util.LinkedHashMap;
import java.util.Map;

import org.fourthline.cling.model.meta.Device;

public class DlnaService implements OnDeviceRegistryListener, ICastInterface.CastEventListener {

    /**
     * Lazily created on first getInstance(); one object is shared by every caller, so a second
     * register() replaces the earlier callback and context.
     */
    private static DlnaService instance;
    private Handler handler;
    private CallBack mCallBack;
    /**
     * LinkedHashMap keyed by the device UDN string, so callers see devices in the order they were
     * last added or updated.
     */
    private Map<String, Device> deviceMap;
    private Context context;

    public static DlnaService getInstance() {
        if(instance==null){
            instance=new DlnaService();
        }
        return instance;
    }

    public void register(CallBack mCallBack,Context context) {
        this.mCallBack=mCallBack;
        // A fresh map on each register() means devices found before an unregister() are not
        // carried over.
        deviceMap = new LinkedHashMap<>();
        this.context=context;
        // The no-argument Handler binds to the calling thread's Looper, so the overtime task later
        // runs on that thread.
        handler = new Handler();
        DLNACastManager.getInstance().bindCastService(this.context);
        DLNACastManager.getInstance().registerDeviceListener(this);
        DLNACastManager.getInstance().registerActionCallbacks(this);
    }

    public void unregister(boolean unbindService) {
        mCallBack = null;
        deviceMap = null;
        if (handler != null) {
            // Cancels a pending search timeout so overtime() cannot fire after unregistering.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (unbindService) {
            DLNACastManager.getInstance().unbindCastService(context);
        }
        DLNACastManager.getInstance().unregisterListener(this);
    }

    public void search() {
        // Searches with a 60 passed to the cast manager, matching the 60 * 1000 ms timeout below.
        DLNACastManager.getInstance().search(null, 60);
        // A repeated search restarts the 60-second timeout instead of stacking several.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // overtime() fires only if no device has arrived by then; one device found in the
                // window suppresses it.
                if (mCallBack != null&&(deviceMap==null||deviceMap.size()<=0)) {
                    mCallBack.overtime();
                }
            }
        }, 60 * 1000);
    }

    public void starPlay(Device<?, ?, ?> device,String url,String name) {
        if(device==null){
            Toast.makeText(context,"选择的设备信息错误，换个试试吧。",Toast.LENGTH_SHORT).show();
            return;
        }
        DLNACastManager.getInstance().cast(device, new ICast() {
            @Override
            public String getUri() {
                return url;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getId() {
                // No id is supplied for the cast item; only the URI and name are given.
                return null;
            }
        });
    }
    public void stopPlay(){
        DLNACastManager.getInstance().stop();
    }
    @Override
    public void onDeviceAdded(Device<?, ?, ?> device) {
        if (deviceMap != null && mCallBack != null&&device!=null) {
            // Removing before putting moves an existing UDN to the end of the LinkedHashMap; a
            // plain put would keep its old position.
            deviceMap.remove(device.getIdentity().getUdn().getIdentifierString());
            deviceMap.put(device.getIdentity().getUdn().getIdentifierString(), device);
            if (mCallBack != null) {
                mCallBack.onUpdatedMap(deviceMap);
            }
        }
    }

    @Override
    public void onDeviceUpdated(Device<?, ?, ?> device) {
        if (deviceMap != null && mCallBack != null&&device!=null) {
            deviceMap.remove(device.getIdentity().getUdn().getIdentifierString());
            deviceMap.put(device.getIdentity().getUdn().getIdentifierString(), device);
            if (mCallBack != null) {
                mCallBack.onUpdatedMap(deviceMap);
            }
        }
    }

    @Override
    public void onDeviceRemoved(Device<?, ?, ?> device) {
        if (deviceMap != null && mCallBack != null&&device!=null) {
            deviceMap.remove(device.getIdentity().getUdn().getIdentifierString());
            if (mCallBack != null) {
                mCallBack.onUpdatedMap(deviceMap);
            }
        }
    }

    @Override
    public void onSuccess(String method) {
        if(mCallBack!=null){
            mCallBack.onPlaySuccess();
        }
    }

    @Override
    public void onFailed(String method) {
        if(mCallBack!=null){
            mCallBack.onPlayFailed();
        }
    }

    public interface CallBack {
      public void onUpdatedMap(Map<String, Device> deviceMap);

      public void overtime();

        void onPlayFailed();

        void onPlaySuccess();
    }
}
