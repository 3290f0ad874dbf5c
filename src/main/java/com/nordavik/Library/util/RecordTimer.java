package com.nordavik.Library.util;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts elapsed seconds and posts each count to the handler with what = 8.
 */
public class RecordTimer {

	private Timer timer     = null;
	private TimerTask timerTask = null;
	
	private Handler handler;
	
	int elapsedSeconds = 0;
	
	public RecordTimer(Handler handler) {
		this.handler = handler;
	}
	
	public  void startRecordTimer(){
		if (timer == null){
			timer = new Timer();
		}
		// A TimerTask can be scheduled only once, so calling start twice without a stop in between
		// leaves the running task as it is.
		if (timerTask != null){
			return;
		}
		if(timerTask == null){
					
			timerTask = new TimerTask() {
				public void run() {
					elapsedSeconds++;
					
					Message msg = handler.obtainMessage();
					msg.what = 8;
					msg.obj = elapsedSeconds;
					handler.sendMessage(msg);
					
				};
			};
		}
		if (timerTask != null && timer != null){
			// The first tick fires after one second, so the first posted value is 1.
			timer.schedule(timerTask, 1000, 1000);
		}			
	}
	
	public void stopRecordTimer(){
		// Stop resets the count and drops both objects, so the next start builds a fresh Timer and
		// task.
		elapsedSeconds = 0;
		if(timer != null){
			timer.cancel(); 
			timer = null;
		}
		if(timerTask != null){
			timerTask.cancel(); 
			timerTask = null;
		}
	}
	
}
