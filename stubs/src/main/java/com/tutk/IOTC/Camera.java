// Stands in for the camera vendor's SDK (com.tutk.IOTC): one camera connection, answered by a stand-in device.
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.tutk.IOTC.fake.FakeDevice;
import com.tutk.IOTC.fake.FakeNetwork;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Talks to the stand-in devices of FakeNetwork instead of the native P2P library. Every
 * callback runs on this camera's own thread, in call order; connect and disconnect void the
 * callbacks still queued from before. Requests sent while it connects wait for their channel.
 */
public class Camera {

    private static final String TAG = "IOTCamera";
    private static final int RESULT_CONNECTED = 2;
    private static final int RESULT_WRONG_PASSWORD = 5;
    private static final int RESULT_FAILED = 8;
    private static final int FRAME_WIDTH = 640;
    private static final int FRAME_HEIGHT = 360;
    private static final int FRAME_RATE = 5;
    private static final int IFRAME_INTERVAL = 10;
    private static final int BIT_RATE = 512000;
    private static final AtomicInteger threadCount = new AtomicInteger();

    private final Object lock = new Object();
    private final CopyOnWriteArrayList<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
    private final AtomicInteger generation = new AtomicInteger();
    private final Set<Integer> channels = new HashSet<Integer>();
    private final Map<Integer, ScheduledFuture<?>> shows = new HashMap<Integer, ScheduledFuture<?>>();
    /** Requests sent while connecting, by channel, in call order. */
    private final Map<Integer, List<Runnable>> queued = new HashMap<Integer, List<Runnable>>();
    private boolean connecting;
    private ScheduledThreadPoolExecutor executor;
    private FakeDevice device;
    private boolean sessionUp;
    private String recordPath;
    private volatile CameraListener cameraListener;
    private volatile int lastColor = 0xFF204060;

    private final FakeDevice.Link link = new FakeDevice.Link() {
        @Override
        public void drop(boolean notify) {
            dropSession(notify);
        }
    };

    public Camera() {
    }

    /** Nothing to set up without the native library. */
    public static void init(Context context) {
    }

    /** Never null: an empty array when no device answers. */
    public static st_LanSearchInfo[] SearchLAN() {
        List<FakeDevice> found = FakeNetwork.lanDevices();
        st_LanSearchInfo[] result = new st_LanSearchInfo[found.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new st_LanSearchInfo();
            result[i].UID = found.get(i).getUid().getBytes(StandardCharsets.US_ASCII);
            // Every entry carries the loopback address here, whereas the native LAN search reports
            // the IP each device answered from.
            result[i].IP = "127.0.0.1".getBytes(StandardCharsets.US_ASCII);
        }
        return result;
    }

    public boolean registerIOTCListener(IRegisterIOTCListener listener) {
        return listeners.addIfAbsent(listener);
    }

    public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
        return listeners.remove(listener);
    }

    /** Reports receiveSessionInfo 2, or 8 when the UID is unknown or offline. */
    public void connect(final String uid) {
        final int gen;
        synchronized (lock) {
            gen = generation.incrementAndGet();
            closeSession();
            connecting = true;
        }
        post(new Runnable() {
            @Override
            public void run() {
                int result = RESULT_FAILED;
                synchronized (lock) {
                    if (gen != generation.get()) {
                        return;
                    }
                    FakeDevice found = FakeNetwork.getDevice(uid);
                    if (found != null && found.attach(link)) {
                        device = found;
                        sessionUp = true;
                        result = RESULT_CONNECTED;
                    }
                }
                for (IRegisterIOTCListener listener : listeners) {
                    listener.receiveSessionInfo(Camera.this, result);
                }
            }
        });
    }

    public void disconnect() {
        synchronized (lock) {
            generation.incrementAndGet();
            closeSession();
        }
    }

    /** Reports receiveChannelInfo 2, 5 for a refused login, or 8 without a session. */
    public void start(final int avChannel, final String account, final String password) {
        final int gen = generation.get();
        post(new Runnable() {
            @Override
            public void run() {
                FakeDevice target;
                synchronized (lock) {
                    if (gen != generation.get()) {
                        return;
                    }
                    target = sessionUp ? device : null;
                }
                int result = RESULT_FAILED;
                if (target != null) {
                    result = target.acceptsLogin(account, password) ? RESULT_CONNECTED : RESULT_WRONG_PASSWORD;
                }
                synchronized (lock) {
                    if (gen != generation.get()) {
                        return;
                    }
                    if (result == RESULT_CONNECTED) {
                        channels.add(avChannel);
                        // what was sent while connecting goes first
                        List<Runnable> waiting = queued.remove(avChannel);
                        if (waiting != null) {
                            for (Runnable request : waiting) {
                                post(request);
                            }
                        }
                    }
                }
                for (IRegisterIOTCListener listener : listeners) {
                    listener.receiveChannelInfo(Camera.this, avChannel, result);
                }
            }
        });
    }

    public void stop(int avChannel) {
        synchronized (lock) {
            channels.remove(avChannel);
            stopShowLocked(avChannel);
        }
    }

    public boolean isSessionConnected() {
        synchronized (lock) {
            return sessionUp;
        }
    }

    public boolean isChannelConnected(int avChannel) {
        synchronized (lock) {
            return channels.contains(avChannel);
        }
    }

    /**
     * The device's replies arrive as receiveIOCtrlData. Kept until the channel opens while the
     * camera connects; -1 when it is not connected or connecting.
     */
    public int sendIOCtrl(final int avChannel, final int type, byte[] data) {
        final byte[] payload = data == null ? new byte[0] : Arrays.copyOf(data, data.length);
        final int gen = generation.get();
        Runnable request = new Runnable() {
            @Override
            public void run() {
                FakeDevice target;
                synchronized (lock) {
                    if (gen != generation.get() || !channels.contains(avChannel)) {
                        return;
                    }
                    target = device;
                }
                for (FakeDevice.Msg reply : target.handle(type, payload)) {
                    for (IRegisterIOTCListener listener : listeners) {
                        listener.receiveIOCtrlData(Camera.this, avChannel, reply.type, reply.data);
                    }
                }
            }
        };
        synchronized (lock) {
            if (channels.contains(avChannel)) {
                post(request);
            } else if (connecting) {
                List<Runnable> waiting = queued.get(avChannel);
                if (waiting == null) {
                    waiting = new ArrayList<Runnable>();
                    queued.put(avChannel, waiting);
                }
                waiting.add(request);
            } else {
                return -1;
            }
        }
        return 0;
    }

    /** Sends synthetic frames (5 per second, sized as FakeDevice.streamSize) while the channel is open. */
    public void startShow(int avChannel, boolean hwDecode, boolean audio, boolean b3, boolean b4,
                          boolean b5, boolean b6) {
        synchronized (lock) {
            if (shows.containsKey(avChannel)) {
                return;
            }
            shows.put(avChannel, executor().scheduleAtFixedRate(new FramePump(avChannel), 0,
                    1000 / FRAME_RATE, TimeUnit.MILLISECONDS));
        }
    }

    public void stopShow(int avChannel) {
        synchronized (lock) {
            stopShowLocked(avChannel);
        }
    }

    /** No audio devices here. */
    public void startListening(int avChannel, boolean b) {
    }

    public void stopListening(int avChannel) {
    }

    /**
     * No audio is captured or sent in this stub; only the device's talking flag changes, while the
     * SDK streams the phone's microphone to the camera.
     */
    public void startSpeaking(int avChannel) {
        FakeDevice target = currentDevice();
        if (target != null) {
            target.setTalking(true);
        }
    }

    public void stopSpeaking(int avChannel) {
        FakeDevice target = currentDevice();
        if (target != null) {
            target.setTalking(false);
        }
    }

    public void setClientMute(int avChannel, boolean mute) {
    }

    public void SetCameraListener(CameraListener listener) {
        cameraListener = listener;
    }

    /** Writes a JPEG of the current picture, then calls the listener set before this call. */
    public void setSnapshot(Context context, int avChannel, final String path) {
        final CameraListener listener = cameraListener;
        final int color = lastColor;
        post(new Runnable() {
            @Override
            public void run() {
                // The picture is a gradient built from the colour of the last synthetic frame, not
                // a decoded video frame as the SDK would save.
                writeJpeg(path, color);
                if (listener != null) {
                    listener.OnSnapshotComplete();
                }
            }
        });
    }

    public boolean startRecording(String path, boolean b) {
        return startRecording(path, b, 0);
    }

    public boolean startRecording(String path, boolean b, int avChannel) {
        synchronized (lock) {
            if (!channels.contains(avChannel)) {
                return false;
            }
        }
        try {
            // Only a file header is written here, and stopRecording later appends zero bytes, so
            // no received video is ever stored, unlike the SDK, which records the stream into this
            // file.
            writeMp4(path, 0);
        } catch (IOException e) {
            Log.e(TAG, "startRecording " + path, e);
            return false;
        }
        synchronized (lock) {
            recordPath = path;
        }
        return true;
    }

    /** The file is complete when this returns. */
    public void stopRecording() {
        String path;
        synchronized (lock) {
            path = recordPath;
            recordPath = null;
        }
        if (path == null) {
            return;
        }
        try {
            writeMp4(path, 2048);
        } catch (IOException e) {
            Log.e(TAG, "stopRecording " + path, e);
        }
    }

    /** 2 (LAN) while connected, else -1. */
    public int getSessionMode() {
        return isSessionConnected() ? 2 : -1;
    }

    /**
     * Both NAT type calls give a fixed 0 in this stub, where the native library reports the NAT
     * type it detected.
     */
    public int getLocalNatType() {
        return 0;
    }

    public int getRemoteNatType() {
        return 0;
    }

    private FakeDevice currentDevice() {
        synchronized (lock) {
            return device;
        }
    }

    private ScheduledThreadPoolExecutor executor() {
        synchronized (lock) {
            if (executor == null) {
                executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "IOTC-" + threadCount.incrementAndGet());
                        t.setDaemon(true);
                        return t;
                    }
                });
                executor.setKeepAliveTime(10, TimeUnit.SECONDS);
                executor.allowCoreThreadTimeOut(true);
                executor.setRemoveOnCancelPolicy(true);
            }
            return executor;
        }
    }

    private void post(final Runnable task) {
        executor().execute(FakeNetwork.counted(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable e) {
                    Log.e(TAG, "callback failed", e);
                }
            }
        }));
    }

    /** Called with lock held. */
    private void closeSession() {
        if (device != null) {
            device.detach(link);
            device = null;
        }
        sessionUp = false;
        connecting = false;
        queued.clear();
        channels.clear();
        for (ScheduledFuture<?> show : shows.values()) {
            show.cancel(false);
        }
        shows.clear();
    }

    private void stopShowLocked(int avChannel) {
        ScheduledFuture<?> show = shows.remove(avChannel);
        if (show != null) {
            show.cancel(false);
        }
    }

    /** The device went away: close the session and report 8 unless told to stay quiet. */
    private void dropSession(boolean notify) {
        synchronized (lock) {
            generation.incrementAndGet();
            closeSession();
        }
        if (!notify) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (IRegisterIOTCListener listener : listeners) {
                    listener.receiveSessionInfo(Camera.this, RESULT_FAILED);
                }
            }
        });
    }

    private static void writeJpeg(String path, int color) {
        BufferedImage image = new BufferedImage(FRAME_WIDTH, FRAME_HEIGHT, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[FRAME_WIDTH * FRAME_HEIGHT];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (color + (i % FRAME_WIDTH)) & 0xFFFFFF;
        }
        image.setRGB(0, 0, FRAME_WIDTH, FRAME_HEIGHT, pixels, 0, FRAME_WIDTH);
        try {
            ImageIO.write(image, "jpg", new File(path));
        } catch (IOException e) {
            Log.e(TAG, "setSnapshot " + path, e);
        }
    }

    /** An ftyp box, then an mdat box of mdatSize zero bytes. */
    private static void writeMp4(String path, int mdatSize) throws IOException {
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(ftyp);
            if (mdatSize > 0) {
                out.write(Packet.intToByteArray_Big(8 + mdatSize));
                out.write(new byte[]{'m', 'd', 'a', 't'});
                out.write(new byte[mdatSize]);
            }
        } finally {
            out.close();
        }
    }

    private class FramePump implements Runnable {
        private final int avChannel;
        private int frames;
        private int lastWidth;

        FramePump(int avChannel) {
            this.avChannel = avChannel;
        }

        @Override
        public void run() {
            FakeDevice target = currentDevice();
            if (!isChannelConnected(avChannel) || target == null) {
                return;
            }
            try {
                // a new stream size starts with an I-frame, as an encoder restart does
                int[] size = target.streamSize();
                boolean isIFrame = frames % IFRAME_INTERVAL == 0 || size[0] != lastWidth;
                lastWidth = size[0];
                frames++;
                int color = 0xFF000000 | (frames * 4 & 0xFF) << 16 | 0x4060;
                lastColor = color;
                Bitmap bmp = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
                bmp.eraseColor(color);
                for (IRegisterIOTCListener listener : listeners) {
                    listener.receiveFrameData(Camera.this, avChannel, bmp, isIFrame);
                }
                if (frames % FRAME_RATE == 0) {
                    for (IRegisterIOTCListener listener : listeners) {
                        listener.receiveFrameInfo(Camera.this, avChannel, BIT_RATE, FRAME_RATE, 1, frames, 0);
                    }
                }
            } catch (Throwable e) {
                Log.e(TAG, "frame failed", e);
            }
        }
    }
}
