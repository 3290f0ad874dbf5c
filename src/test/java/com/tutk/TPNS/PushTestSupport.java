package com.tutk.TPNS;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.nordavik.Library.callback.NetworkChangeCallback;
import com.nordavik.Library.db.DeviceInfoDao;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.model.MyCamera;
import com.nordavik.Library.util.Utils;
import com.peltanix.utils.Constants;
import com.tutk.IOTC.fake.FakeNetwork;

import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Set-up shared by the push tests: the region chosen at first start, a camera saved the way the
 * app saves it, and a fresh DeviceManager.
 */
public final class PushTestSupport {

    public static final String UID = "PUSHCAM0000000000001";

    private PushTestSupport() {
    }

    public static void chooseRegion(Context context, int cloudEnv) {
        context.getSharedPreferences(Constants.FIRST_START_APP, Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.FIRST_START, false).putInt(Constants.CLOUD_EVN, cloudEnv).commit();
    }

    public static void saveCamera(Context context, String name) throws Exception {
        FakeNetwork.reset();
        FakeNetwork.addDevice(UID, Utils.toEncrypt("admin"), true);
        MyCamera camera = new MyCamera(name, UID, true, "admin");
        new DeviceInfoDao(context).add(camera);
        // process-wide singletons start afresh, as in a new app process
        for (Class<?> single : new Class<?>[] {DeviceManager.class, NetworkChangeCallback.class}) {
            Field instance = single.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        PushControl.mContext = null;
        // a phone has been up for a while: the first tab click is not within the click debounce
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        DeviceManager.initService(context);
    }

    /** Idles the main looper until the condition holds, for replies that come from other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
