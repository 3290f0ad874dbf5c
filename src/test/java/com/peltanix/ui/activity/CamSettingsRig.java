package com.peltanix.ui.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.tutk.IOTC.fake.FakeDevice;

import java.util.List;
import java.util.stream.Collectors;

import io.zendavel.joylite.R;

/**
 * A camera saved the way the app saves it, online on the stand-in, and the main screen open; the
 * settings screens are given three seconds after each step to ask the camera and show its answer.
 */
class CamSettingsRig extends AppRun {

    static final String UID = "FAKEUID0000000000008";

    FakeDevice device;
    YsxMainActivity main;

    @Override
    protected void before() throws Throwable {
        super.before();
        device = saveCamera("Door", UID);
        main = startMain();
        // Lets the main screen settle before any test taps row 0, which is the camera saved just
        // above and the only one saved.
        waitSeconds(2);
    }

    /** The row's settings button, as a user taps it. */
    SetCamActivity openFromRow() {
        // Row 0 is the camera saved in before(), since no other camera is saved.
        click(row(main, 0).findViewById(R.id.ly_cam_set));
        return opened(SetCamActivity.class);
    }

    /** The settings tab, its camera settings entry and the first camera of its list. */
    SetCamActivity openFromSettingsTab() {
        click(main.findViewById(R.id.txt_set));
        waitSeconds(3);
        // The list rows hold views of the same id, so the entry is looked up in the tab's own view.
        click(main.getSupportFragmentManager().findFragmentByTag("SET").getView().findViewById(R.id.ly_cam_set));
        SetSelectCamActivity select = opened(SetSelectCamActivity.class);
        tapItem((ListView) select.findViewById(R.id.lv_cam_select), 0);
        return opened(SetCamActivity.class);
    }

    /** The camera reports another model and type, as the app reads them when the phone's network comes back. */
    void reportModel(String model, int typeFlag) {
        device.setModel(model, typeFlag);
        main.onNetworkChange(1);
        waitSeconds(3);
    }

    /** Clicks view id on a screen and opens the screen it starts. */
    static <T extends Activity> T click(Activity from, int id, Class<T> type) {
        // Checking visibility first makes a hidden entry fail under its resource name, rather than
        // letting the test tap a view no user could reach.
        assertTrue(from.getResources().getResourceEntryName(id) + " not shown", from.findViewById(id).isShown());
        click(from.findViewById(id));
        return opened(type);
    }

    /**
     * Every opened screen gets three seconds to ask the camera and show its answer, and callers
     * read the screen right after this returns.
     */
    static <T extends Activity> T opened(Class<T> type) {
        T screen = open(type);
        waitSeconds(3);
        return screen;
    }

    /** Leaves a screen the way back does. */
    static void back(Activity screen) {
        screen.onBackPressed();
        waitSeconds(3);
    }

    /** The payloads the camera got for one request type, oldest first. */
    List<byte[]> sent(int type) {
        // Only the payloads are kept, in the order the camera got them, so the last element is the
        // latest request.
        return sent(device, type).stream().map(msg -> msg.data).collect(Collectors.toList());
    }

    /** The little-endian int at pos of the last request of this type. */
    int lastInt(int type, int pos) {
        List<byte[]> all = sent(type);
        // Fails with the request type instead of an index error when the camera got nothing of
        // that type.
        assertTrue("no request " + type, all.size() > 0);
        byte[] d = all.get(all.size() - 1);
        // Each byte is masked with 0xff so a byte with its top bit set adds 128 to 255 and doesn't
        // sign-extend. For example, 34 12 00 00 gives 0x1234 = 4660. pos + 3 must lie inside the
        // payload.
        return (d[pos] & 0xff) | (d[pos + 1] & 0xff) << 8 | (d[pos + 2] & 0xff) << 16 | (d[pos + 3] & 0xff) << 24;
    }
}
