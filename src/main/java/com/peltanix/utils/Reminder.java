/*
 * Counts down: after an initial delay it posts a message with the remaining count to a Handler
 * once a second, until the count drops below zero. scheduleTimer sets the count and schedules the
 * task. recycleTimer cancels the Timer and every task on it. The remaining field is shared between
 * the caller and the timer thread.
 */
package com.peltanix.utils;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 倒计时工具：延迟指定秒数后，每秒通过 Handler 发送一次剩余次数
 */
public class Reminder {
    public static final int HANDLE_MESSAGE_FLAG = 111;
    private int remaining;
    private int delaySeconds;


    private Timer timer;
    private Handler handler;

    public Reminder(int delaySeconds, Handler handler) {
        this.delaySeconds = delaySeconds;
        this.handler = handler;
    }

    public void recycleTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * With times=3, the messages carry arg1 values 3, 2, 1 and 0, so four in all. The task then
     * cancels itself.
     */
    public void scheduleTimer(int times) {
        remaining = times;
        // A cancelled Timer accepts no new tasks, so recycleTimer sets it to null and a fresh one
        // is created here.
        if (timer == null) {
            timer = new Timer();
        }
        // The initial delay is delaySeconds converted to milliseconds, and the period is 1000 ms.
        timer.schedule(new CountdownTask(), delaySeconds * 1000, 1000);
    }

    private class CountdownTask extends TimerTask {

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = HANDLE_MESSAGE_FLAG;
            msg.arg1 = remaining--;
            handler.sendMessage(msg);
            if (remaining < 0) {
                // This cancels only the task. The Timer thread stays alive until recycleTimer is
                // called.
                cancel();
            }
        }
    }
}
