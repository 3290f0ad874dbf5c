package com.peltanix.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;

import com.nordavik.Library.db.DeviceInfoDao;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.model.MyCamera;
import com.peltanix.ui.activity.YsxMainActivity;
import com.peltanix.utils.PathUtil;
import com.tutk.IOTC.fake.FakeNetwork;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import io.zendavel.joylite.R;

/** A phone with its storage mounted, saved cameras, and media kept where the live view keeps it. */
final class LocalMedia {

    private LocalMedia() {
    }

    /** The storage folder must have no "_" in its path, as on a phone; the app splits names on it. */
    static void setUp(File storage) throws Exception {
        FakeNetwork.reset();
        Field instance = DeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // Robolectric's clock starts near zero, inside the click debounce.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static void tearDown() {
        DeviceManager.getDeviceManager().release();
        FakeNetwork.reset();
    }

    static void saveCamera(String name, String uid) {
        new DeviceInfoDao(RuntimeEnvironment.getApplication()).add(new MyCamera(name, uid, true, "admin"));
    }

    /** A snapshot taken at the given time, named and placed as MediaActivity names and places it. */
    static File snapshot(String uid, long time) throws IOException {
        File dir = new File(PathUtil.getCapturePath(RuntimeEnvironment.getApplication(), uid)).getParentFile();
        File file = new File(dir, uid + "_" + time + ".jpeg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A recording made now and its thumbnail: {video, thumbnail}. */
    static File[] recording(String uid) throws IOException {
        String[] paths = PathUtil.getRecordPath(RuntimeEnvironment.getApplication(), uid);
        File[] files = {new File(paths[0]), new File(paths[1])};
        for (File file : files) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[16]);
            }
        }
        return files;
    }

    /** Starts the main screen and opens its second tab, as the user does. */
    static YsxMainActivity openManageTab(int expectedTiles) throws InterruptedException {
        YsxMainActivity main = Robolectric.buildActivity(YsxMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.txt_manage).performClick();
        awaitTiles(main, expectedTiles);
        return main;
    }

    /** Waits for the storage scan the tab runs in the background. */
    static GridView awaitTiles(YsxMainActivity main, int expected) throws InterruptedException {
        await(() -> main.findViewById(R.id.gv_event) != null
                && ((GridView) main.findViewById(R.id.gv_event)).getAdapter().getCount() == expected);
        GridView grid = main.findViewById(R.id.gv_event);
        assertEquals(expected, grid.getAdapter().getCount());
        return grid;
    }

    /** Runs the main looper until the condition holds or two seconds have passed. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The window opened last, e.g. a filter's drop-down. */
    static View latestWindow() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return windows.get(windows.size() - 1);
    }

    static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }
}
