package com.peltanix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.model.MyCamera;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import io.zendavel.joylite.R;

/**
 * Live view as a user reaches it: cameras saved and online on the stand-in, the main screen's
 * camera list, and a row's live button.
 */
final class LiveViewFixture extends AppRun {

    static final String UID = "FAKEUID0000000000007";
    static final String UID2 = "FAKEUID0000000000008";

    private YsxMainActivity main;

    @Override
    protected void before() throws Throwable {
        super.before();
        // Recording and the free-space check read external storage, so it is reported mounted
        // before any screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 2000 MB keeps recording above its free-space limit unless a test lowers it.
        setFreeMegabytes(2000);
        // Granted so the live screen can record and talk; a test can still deny one afterwards, as
        // the talk test does with the microphone.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /** Free space on the phone's storage as Utils.getSDCardFreeSize reads it. */
    void setFreeMegabytes(long mb) {
        // ShadowStatFs counts 4096-byte blocks, so 256 blocks make one megabyte: 2000 MB gives
        // 512000 free and available blocks of 513000. The int cast overflows above about 8.3
        // million MB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (mb * 256 + 1000), (int) (mb * 256), (int) (mb * 256));
    }

    /** Starts the main screen, waits for the cameras to connect and taps the live button of a row. */
    Intent tapLive(int row) {
        // The main screen is started once and reused, so a second tap does not stack another main
        // screen on top.
        if (main == null) {
            main = startMain();
        }
        waitFor(LiveViewFixture::allOnline);
        idleFor(600);
        row(main, row).findViewById(R.id.img_live_video).performClick();
        // Null if the tap started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the live screen of a row and waits for its first frame. */
    MediaActivity openLive(int row) {
        MediaActivity media = start(MediaActivity.class, tapLive(row));
        // The wait spinner goes away only once the first frame is shown.
        waitFor(() -> media.findViewById(R.id.pb_wait_video).getVisibility() == View.GONE);
        return media;
    }

    /** Turns the phone as the sensor would, for a screen that handles orientation itself. */
    void rotate(Activity activity, String orientation) {
        // The "+" adds the orientation to the current qualifiers instead of replacing them.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        controller(activity).configurationChange(app().getResources().getConfiguration());
        idle();
    }

    /** Shows the saved-positions grid of the live screen. */
    GridView openPositions(Activity media) {
        click(media.findViewById(R.id.radio_btn_location));
        assertEquals(View.VISIBLE, media.findViewById(R.id.ly_location).getVisibility());
        return media.findViewById(R.id.gv_location);
    }

    /** Taps the last cell ("add"), names the position and saves it. */
    void addPosition(GridView grid, String name) {
        // taps on the grid within 2 s of the last one are dropped
        idleFor(2000);
        tapItem(grid, grid.getAdapter().getCount() - 1);
        View popup = popup();
        ((EditText) popup.findViewById(R.id.edit_location_name)).setText(name);
        click(popup.findViewById(R.id.btn_save_location));
        settle();
    }

    void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        idle();
    }

    /**
     * With no cameras saved this is true at once.
     */
    private static boolean allOnline() {
        for (MyCamera camera : DeviceManager.getDeviceManager().getDevices()) {
            if (camera.getCameraStatus() != MyCamera.CAMERA_STATUS_ONLINE) {
                return false;
            }
        }
        return true;
    }
}
