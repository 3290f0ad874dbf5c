/*
 * Runs the app from SplashActivity to the screen after it, printing each screen's visible texts
 * and saving a PNG of it. The start, region and confirm system properties steer the run. On a
 * later start it first clears FIRST_START and saves three cameras; on a first start it answers the
 * region dialog. It then waits past the splash delay and builds whatever activity the splash
 * started, with that intent, and waits for FakeNetwork. Finally it shows that screen, and when
 * confirm is yes it clicks the positive button of a dialog that is still showing.
 */
package io.zendavel.joylite;

import static com.peltanix.ui.activity.AppRun.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.TextView;

import com.peltanix.utils.Constants;
import com.tutk.IOTC.fake.FakeNetwork;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

/**
 * The start command (README): starts the launcher in YsxCamApplication with the stand-ins and
 * prints each screen reached. -Dstart=later starts again with three saved stand-in cameras
 * (online, offline, wrong password); -Dregion=1 chooses China on a first start; -Dconfirm=yes
 * answers the password-error alert.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * A counter that gives each picture file a rising number prefix, so the files sort in the
     * order the screens were reached.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        StubServers.start();
        Context app = app();
        // Any other value of start, or none, runs as a first start.
        boolean later = "later".equals(System.getProperty("start"));
        if (later) {
            app.getSharedPreferences(Constants.FIRST_START_APP, Context.MODE_PRIVATE).edit()
                    .putBoolean(Constants.FIRST_START, false).commit();
            saveCamera("Door", "FAKEUID0000000000001", "door-pw", "door-pw", true);
            // The boolean is the only argument, besides names and passwords, that differs between
            // Door and Garage.
            saveCamera("Garage", "FAKEUID0000000000002", "garage-pw", "garage-pw", false);
            // the device's password was changed after the camera was saved
            saveCamera("Porch", "FAKEUID0000000000003", "porch-pw", "changed", true);
        }

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);
        if (!later) {
            // Without region=1, the dialog's default choice is confirmed unchanged.
            Dialog region = ShadowDialog.getLatestDialog();
            if ("1".equals(System.getProperty("region"))) {
                region.findViewById(R.id.rb_china).performClick();
            }
            region.findViewById(R.id.positive_btn).performClick();
            // The read defaults to -1, so a printed -1 means nothing was stored.
            System.out.println("stored CLOUD_EVN = " + app.getSharedPreferences(Constants.FIRST_START_APP,
                    Context.MODE_PRIVATE).getInt(Constants.CLOUD_EVN, -1));
        }
        // 1300 ms is the time AppStartTest shows is enough for the splash to start the next
        // screen.
        idleFor(1300);

        Intent next = shadowOf(splash).getNextStartedActivity();
        // The activity class comes from the intent the splash started, so whichever screen it
        // chose is built and given that intent with its extras.
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Waits up to 5000 ms for FakeNetwork, then runs 1000 ms of looper time so that results
        // posted back reach the screen.
        FakeNetwork.awaitIdle(5000);
        idleFor(1000);
        show(main);

        // Only the latest dialog is considered, and it is clicked only when confirm is yes and it
        // is still showing.
        Dialog alert = ShadowDialog.getLatestDialog();
        if ("yes".equals(System.getProperty("confirm")) && alert != null && alert.isShowing()) {
            System.out.println("clicking: " + ((TextView) alert.findViewById(R.id.positive_btn)).getText());
            alert.findViewById(R.id.positive_btn).performClick();
            idleFor(1000);
            show(main);
        }
    }

    /** Prints the activity and a dialog over it, with their visible texts, and saves a picture. */
    private void show(Activity activity) throws Exception {
        System.out.println("== screen: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        texts(activity.getWindow().getDecorView(), "   ");
        screenshot(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        // The latest dialog may be one already dismissed, so it is shown only while isShowing is
        // true.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog over it:");
            texts(dialog.getWindow().getDecorView(), "   ");
            screenshot(dialog.getWindow().getDecorView(), "dialog");
        }
    }

    private static void texts(View view, String indent) {
        // Hidden or gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "\"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof AdapterView) {
            // Rows as the adapter makes them, all of them, not only those the list has room for.
            AdapterView<?> list = (AdapterView<?>) view;
            Adapter adapter = list.getAdapter();
            // A list with no adapter is printed as 0 rows.
            int count = adapter == null ? 0 : adapter.getCount();
            System.out.println(indent + "list, " + count + " rows");
            for (int i = 0; i < count; i++) {
                System.out.println(indent + "row " + i + ":");
                // A null convertView makes the adapter build a fresh row, and the list is passed
                // as the parent. The row is never attached, but its texts can still be read.
                texts(adapter.getView(i, null, list), indent + "   ");
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Plain children keep the same indent; only list rows are indented deeper.
                texts(group.getChildAt(i), indent);
            }
        }
    }

    private void screenshot(View view, String name) {
        // A view that has not been laid out has no size, and createBitmap would throw for a zero
        // width or height.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        try {
            // The class runs in Robolectric's NATIVE graphics mode, which lets draw() fill the
            // bitmap.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File dir = new File("target/start-app");
            dir.mkdirs();
            // The counter is pre-incremented, so on a first start the splash and its region dialog
            // give 1-SplashActivity.png and 2-dialog.png.
            File file = new File(dir, ++shots + "-" + name + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   picture: " + file.getPath());
        } catch (Exception | LinkageError e) {
            System.out.println("   (no picture: " + e + ")");
        }
    }
}
