/*
 * Watches the system auto-rotate setting and tells a listener to enable or disable. startObserver
 * registers for the accelerometer-rotation setting URI. Each change re-reads the value and calls
 * enable when it is 1, and disable otherwise. stopObserver must be called to unregister, because
 * the resolver keeps a reference to this observer.
 */
package com.peltanix.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

/**
 * 监听系统“自动旋转”设置的变化
 */
public class RotationObserver extends ContentObserver {

    private ContentResolver resolver;
    private OrientionChangeListener listener;
    private Context context;
    public RotationObserver(Context context,Handler handler,OrientionChangeListener changeListener) {
        super(handler);
        resolver =context.getContentResolver();
        listener= changeListener;
        this.context=context;
    }

    public int getRotationStatus(){
        // A missing setting leaves 0, which counts as auto-rotate off and leads to disable.
        int result=0;

        try {
            result=Settings.System.getInt(context.getContentResolver(),Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return result;

    }
    @Override
    public void onChange(boolean selfChange) {
        // Change callbacks are delivered through the Handler passed to the constructor.
        super.onChange(selfChange);
        int  result=getRotationStatus();
        if(result==1){
            listener.enable();
        }else{
            listener.disable();
        }
        Log.i("GifHeaderParser","onChange: "+result);

    }
    public void startObserver(){
        // Passing false means only this exact setting URI is watched, not URIs below it.
        resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION)
                ,false,this);
    }
    public void stopObserver(){
        resolver.unregisterContentObserver(this);
    }

}
