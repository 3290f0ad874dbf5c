package com.peltanix.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;

import com.peltanix.ui.activity.AppRun;
import com.peltanix.ui.activity.YsxMainActivity;
import com.peltanix.utils.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowEnvironment;

import io.zendavel.joylite.R;

/** A phone with its storage mounted, saved cameras, and media kept where the live view keeps it. */
final class LocalMedia extends AppRun {

    /**
     * Created and deleted by hand in before() and after(), since it is not a rule of its own.
     */
    private final TemporaryFolder storage = new TemporaryFolder();

    /** The storage folder has no "_" in its path, as on a phone; the app splits names on it. */
    @Override
    protected void before() throws Throwable {
        super.before();
        storage.create();
        // Storage is mounted and redirected before the test starts the app, so the app sees it
        // from the first scan.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
    }

    @Override
    protected void after() {
        // The folder is removed only after the base rule has finished.
        super.after();
        storage.delete();
    }

    /** A snapshot taken at the given time, named and placed as MediaActivity names and places it. */
    static File snapshot(String uid, long time) throws IOException {
        // Only the folder is taken from the capture path; the name is built here as uid_time.jpeg,
        // e.g. FAKEUID…_1000.jpeg for time 1000.
        File dir = new File(PathUtil.getCapturePath(app(), uid)).getParentFile();
        File file = new File(dir, uid + "_" + time + ".jpeg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real JPEG, so the viewer can decode it and show a drawable.
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A recording made now and its thumbnail: {video, thumbnail}. */
    static File[] recording(String uid) throws IOException {
        String[] paths = PathUtil.getRecordPath(app(), uid);
        // paths[0] is the video and paths[1] its thumbnail.
        File[] files = {new File(paths[0]), new File(paths[1])};
        for (File file : files) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The contents do not matter; the files only need to exist.
                out.write(new byte[16]);
            }
        }
        return files;
    }

    /** Starts the main screen and opens its second tab, as the user does. */
    static YsxMainActivity openManageTab(int expectedTiles) {
        YsxMainActivity main = startMain();
        click(main.findViewById(R.id.txt_manage));
        // Returns only once the tab shows the expected number of tiles.
        awaitTiles(main, expectedTiles);
        return main;
    }

    /** Waits for the storage scan the tab runs in the background. */
    static GridView awaitTiles(YsxMainActivity main, int expected) {
        // The grid may not exist until the tab is shown, so both its presence and its count are
        // polled.
        waitFor(() -> main.findViewById(R.id.gv_event) != null
                && ((GridView) main.findViewById(R.id.gv_event)).getAdapter().getCount() == expected);
        GridView grid = main.findViewById(R.id.gv_event);
        // Checked again so a wait that ends without the count fails here with both numbers.
        assertEquals(expected, grid.getAdapter().getCount());
        return grid;
    }

    /** The window opened last, e.g. a filter's drop-down. */
    static View latestWindow() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The last entry is the window opened most recently; with no window open, get() throws.
        return windows.get(windows.size() - 1);
    }
}
