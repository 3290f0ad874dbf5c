/*
 * Checks the manage tab's filters over media files that LocalMedia writes into the app's storage
 * folders. Two cameras get snapshots and a recording, one snapshot dated another day. The test
 * narrows the grid by camera, then event type, then a day picked on the month calendar, checking
 * the label and tile count after each step. The day is picked with real touch events on
 * MonthDateView, aimed by the cell arithmetic in tapDay.
 */
package com.peltanix.ui.fragment;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltanix.ui.activity.YsxMainActivity;
import com.peltanix.ui.bean.EventInfo;
import com.peltanix.ui.dataPicker.DateUtils;
import com.peltanix.ui.dataPicker.MonthDateView;

import java.io.File;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.zendavel.joylite.R;

/** Browse the snapshots and recordings kept on the phone by camera, type and date. */
@RunWith(RobolectricTestRunner.class)
public class BrowseLocalMediaTest {

    private static final String DOOR = "FAKEUID0000000000531";
    private static final String YARD = "FAKEUID0000000000532";

    @Rule
    public final LocalMedia media = new LocalMedia();

    @Test
    public void mediaIsListedUnderItsCameraTypeAndDate() throws Exception {
        saveCamera("Door", DOOR);
        saveCamera("Yard", YARD);
        // Three items are dated now: a snapshot and a recording for Door and a snapshot for Yard.
        Calendar day = Calendar.getInstance();
        LocalMedia.snapshot(DOOR, day.getTimeInMillis() - 1000);
        LocalMedia.recording(DOOR);
        LocalMedia.snapshot(YARD, day.getTimeInMillis() - 2000);
        // another day of this month
        day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        // The 2nd is used when today is the 1st, so the older snapshot stays in this month but on
        // another day, and the date filter separates it from today's items.
        File older = LocalMedia.snapshot(DOOR, day.getTimeInMillis());

        // The tab opens with three tiles, the items dated today. The older snapshot appears only
        // once its day is chosen.
        YsxMainActivity main = LocalMedia.openManageTab(3);

        // Row 1 of the camera drop-down is Door, which leaves its two items from today.
        choose(main, R.id.ly_select_cam, 1);
        assertEquals("Door", text(main, R.id.txt_select_cam));
        LocalMedia.awaitTiles(main, 2);

        // Row 1 of the event drop-down is phone snapshots, which drops the recording.
        choose(main, R.id.ly_select_event, 1);
        assertEquals(main.getString(R.string.my_mobile_phone_snapshot), text(main, R.id.txt_select_event));
        LocalMedia.awaitTiles(main, 1);

        click(main.findViewById(R.id.ly_select_date));
        MonthDateView calendar = LocalMedia.latestWindow().findViewById(R.id.monthDateView);
        tapDay(calendar, day);

        // %tF gives the year-month-day form, e.g. 2026-03-01.
        assertEquals(String.format("%tF", day), text(main, R.id.txt_select_date));
        GridView grid = LocalMedia.awaitTiles(main, 1);
        // The one remaining tile is the older snapshot, matched by its file path.
        assertEquals(older.getPath(), ((EventInfo) grid.getAdapter().getItem(0)).getmPath());
    }

    /** Opens a filter's drop-down and picks a row. */
    private void choose(YsxMainActivity main, int filter, int row) {
        // Each drop-down opens in its own window, so its list is found in the window opened last.
        click(main.findViewById(filter));
        tapItem((ListView) LocalMedia.latestWindow().findViewById(R.id.lv_select_event), row);
    }

    /** A finger tap on the day's cell of the month grid (seven columns, six rows, Sunday first). */
    private void tapDay(MonthDateView calendar, Calendar day) {
        // Robolectric lays the popup out but never draws it; the grid of days is built in onDraw.
        calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)));
        // The cell index is counted from zero, Sunday first. It is the day's offset plus the first
        // day's weekday minus one, since Calendar.SUNDAY is 1. Example: with the 1st on a Tuesday
        // (3), the 10th is cell 9 + 2 = 11, that is column 4, row 1.
        int cell = day.get(Calendar.DAY_OF_MONTH) - 1
                + DateUtils.getFirstDayWeek(day.get(Calendar.YEAR), day.get(Calendar.MONTH)) - 1;
        // Aims at the cell's centre. Width and height are split into seven columns and six rows by
        // integer division.
        float x = (cell % 7 + 0.5f) * (calendar.getWidth() / 7);
        float y = (cell / 7 + 0.5f) * (calendar.getHeight() / 6);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at one point make the tap. idle() runs before the caller
        // reads the label.
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static String text(YsxMainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
