/*
 * Shows a non-cancelable spinner dialog that closes itself after a delay. showProgress shows the
 * dialog while the Activity is alive and schedules a Timer task. When the delay ends, the task
 * sends a message to a Handler, which calls the optional timeout listener with the stored argument
 * and then dismisses the dialog. hideProgress cancels the timer and dismisses the dialog earlier.
 * The context is cast to Activity for the liveness checks, so it must be an Activity.
 */
package com.peltanix.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class CamProgressDialog extends ProgressDialog
{
    private Context context;
    
    private OnTimeOutListener timeOutListener = null;
    
    private int timeOutArg;
    
    private Timer timer = null;
    
    @SuppressWarnings("deprecation")
    public CamProgressDialog(Context context, CharSequence message)
    {
        super(context);
        this.context = context;
        setupDialog(message);
    }

    public static CamProgressDialog createProgressDialog(Context context, int theme, CharSequence message, OnTimeOutListener timeOutListener)
    {        
        // A theme of zero or below uses the constructor without a theme.
        CamProgressDialog dialog =  (theme >0) ? new CamProgressDialog(context, theme, message) : new CamProgressDialog(context,  message);

        // A null listener leaves the field null, so the timeout then only dismisses the dialog.
        if (null != timeOutListener)
        {
            dialog.timeOutListener = timeOutListener;
        }
        
        return dialog;
    }
    
    @SuppressWarnings("deprecation")
    public CamProgressDialog(Context context, int theme, CharSequence message)
    {
        super(context, theme);
        this.context = context;
        
        setupDialog(message);
    }
    
    @SuppressLint("NewApi")
    private boolean isActivityValid(Context activity)
    {
    	// Throws ClassCastException if the context is not an Activity; isDestroyed needs API 17,
    	// hence the NewApi suppression.
    	Activity a = (Activity)activity;
    	if (!a.isDestroyed() && !a.isFinishing()){
    		return true;    	
    	}
    	Log.i("XM","Activity is invalid. isDestoryed-->"+a.isDestroyed()+" isFinishing-->"+a.isFinishing());
		return false;
    }
    private void setupDialog(CharSequence message)
    {
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setTitle(null);
        setMessage(message);
        
        setIndeterminate(false);
        setCancelable(false);
    }
    
    /**
     * Created with the constructing thread's Looper, so the timeout work runs on that thread
     * instead of the Timer's background thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) 
        {        	
            if (null!= timeOutListener)
            {
                // The listener runs before the dismissal, and it runs even when the Activity is no
                // longer valid.
                timeOutListener.onTimeOut(CamProgressDialog.this,  timeOutArg);
            }
            
            if (isActivityValid(context) && isShowing())
            {
                dismiss();
            }
        }
    };
    
    public void showProgress(long delayMillis, int timeOutArg, CharSequence message) 
    {
        setMessage(message);
        
        showProgress(delayMillis, timeOutArg);
        
    }
    
    /**
     * Each call cancels any earlier Timer before creating a new one, so hideProgress cancels the
     * only pending timeout.
     */
    public void showProgress(long delayMillis, int timeOutArg) 
    {
        if (isActivityValid(context) && !isShowing())
        {
            show();
        }
        // Stored before scheduling, so a timeout reports the argument of the most recent call.
        this.timeOutArg = timeOutArg;
        
        if (null != timer)
        {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask task = new TimerTask()
        {
            @Override
            public void run() 
            {
                Message message = handler.obtainMessage();
                handler.sendMessage(message);
            }
        };
        
        // Example: showProgress(10000, 3) calls onTimeOut(dialog, 3) about ten seconds later
        // unless hideProgress or another showProgress runs first.
        timer.schedule(task, delayMillis);
    }
    
    public void hideProgress() 
    {
        if (null != timer)
        {
            // Cancelling first stops a timeout that has not yet fired from reaching the listener
            // after an explicit hide.
            timer.cancel();
            timer = null;
        }
        
        if (isActivityValid(context) && isShowing())
        {
            dismiss();
        }
    }
    
    public interface OnTimeOutListener
    {
        void onTimeOut(CamProgressDialog dialog, int arg);
    }
    
}
