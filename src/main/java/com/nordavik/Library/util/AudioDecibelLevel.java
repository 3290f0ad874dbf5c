/*
 * A lazily created singleton holds one listener and one worker thread. startGetFalseDecibelLevel
 * launches a thread that passes a random level to the current listener every 200 ms.
 * stopGetDecibelLevel clears the thread field and interrupts it. The worker loop ends when the
 * field no longer points at that thread, when the listener becomes null, or when its sleep is
 * interrupted.
 */
package com.nordavik.Library.util;

import java.util.Random;

/**
 * Talk level for the talk icon. There is no microphone reading: while talking, a thread reports
 * made-up levels 1..7, which is what the live-view screens map to icon_talk_level_1..7.
 */
public class AudioDecibelLevel {

    private static final String TAG = "AudioDecibelLevel";
    private static final int MIN_LEVEL = 1;
    private static final int MAX_LEVEL = 7;
    private static final long LEVEL_INTERVAL = 200;

    private static AudioDecibelLevel instance;

    private volatile DecibelLevelListener listener;
    /**
     * Volatile so the worker sees the null that stopGetDecibelLevel writes; the loop compares this
     * field with itself on each pass.
     */
    private volatile Thread levelThread;

    public interface DecibelLevelListener {
        void getDecibelLevel(int level);
    }

    private AudioDecibelLevel() {
    }

    public static synchronized AudioDecibelLevel getInstance() {
        if (instance == null) {
            instance = new AudioDecibelLevel();
        }
        return instance;
    }

    public void setDecibelLevelListener(DecibelLevelListener listener) {
        this.listener = listener;
    }

    public synchronized void startGetFalseDecibelLevel() {
        // A repeated start is ignored while the current worker is still alive.
        if (levelThread != null && levelThread.isAlive()) {
            return;
        }
        levelThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Random random = new Random();
                // Runs until stopGetDecibelLevel, or until nobody shows the level any more.
                while (levelThread == Thread.currentThread()) {
                    // The listener is read once into a local, so a concurrent
                    // setDecibelLevelListener(null) between the check and the call cannot cause a
                    // null dereference.
                    DecibelLevelListener l = listener;
                    if (l == null) {
                        break;
                    }
                    // nextInt(7) yields 0..6, and adding MIN_LEVEL gives 1..7.
                    l.getDecibelLevel(MIN_LEVEL + random.nextInt(MAX_LEVEL - MIN_LEVEL + 1));
                    try {
                        Thread.sleep(LEVEL_INTERVAL);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                L.i(TAG, "false decibel level stopped");
            }
        }, TAG);
        levelThread.start();
    }

    public synchronized void stopGetDecibelLevel() {
        Thread thread = levelThread;
        // The field is cleared before the interrupt, so the loop condition fails even if the
        // interrupt arrives outside the sleep.
        levelThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }
}
