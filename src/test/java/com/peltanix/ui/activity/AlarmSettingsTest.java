/*
 * Checks the leave-home alarm screen opened from a camera's settings. Each change (switch,
 * schedule, region, sensitivity, voice prompt and cross line) must reach the camera as a request
 * of a given type, read back through CamSettingsRig. Each change must also show again when the
 * screen is reopened. A local click waits three seconds after every tap so replies can arrive
 * before the next step.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsTest {

    @Rule
    public final CamSettingsRig rig = new CamSettingsRig();

    private SetCamLeaveHomeModeActivity open() throws Exception {
        return CamSettingsRig.click(rig.openFromRow(), R.id.ly_leave_home_mode, SetCamLeaveHomeModeActivity.class);
    }

    /**
     * This private click takes the place of the statically imported AppRun members, so every tap
     * in this class is followed by the three-second wait.
     */
    private static void click(View view) throws InterruptedException {
        view.performClick();
        waitSeconds(3);
    }

    /** A finger drags the wheel up or down by dy pixels. */
    private static void drag(View wheel, float dy) {
        // All three events share one timestamp. Down is at y=200, then move and up at 200+dy, so a
        // negative dy drags upward.
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 200 + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 200 + dy, 0));
    }

    @Test
    public void alarmSwitchScheduleRegionAndSensitivityReachTheCameraAndShowOnReopen() throws Exception {
        SetCamLeaveHomeModeActivity alarm = open();
        assertFalse(((ToggleButton) alarm.findViewById(R.id.toggle_btn_leave_home_mode)).isChecked());
        assertEquals(alarm.getString(R.string.setting_no_area), ((TextView) alarm.findViewById(R.id.txt_set_region)).getText().toString());

        click(alarm.findViewById(R.id.toggle_btn_leave_home_mode));
        click(alarm.findViewById(R.id.ly_set_time));
        // One row of the wheel is 40 dp: start 00 -> 08, end 23 -> 20.
        float row = 40 * alarm.getResources().getDisplayMetrics().density;
        // Dragging up 8 rows moves the start forward from 00, and dragging down 3 rows moves the
        // end back from 23.
        drag(popup().findViewById(R.id.wv_start_time), -8 * row);
        drag(popup().findViewById(R.id.wv_end_time), 3 * row);
        waitSeconds(3);
        click(popup().findViewById(R.id.btn_time_sure));
        click(alarm.findViewById(R.id.ly_set_region));
        GridView cells = popup().findViewById(R.id.gv_set_region);
        // Cells 0 and 2 are picked; on reopen they show as "1、3", numbered from one.
        cells.performItemClick(null, 0, 0);
        cells.performItemClick(null, 2, 2);
        click(popup().findViewById(R.id.btn_region_sure));
        SeekBar sensitivity = alarm.findViewById(R.id.seekbar_push_sensitive);
        // setProgress does not call the stop-tracking callback, so the test calls it the way a
        // finger's release would.
        sensitivity.setProgress(90);
        shadowOf(sensitivity).getOnSeekBarChangeListener().onStopTrackingTouch(sensitivity);
        waitSeconds(3);

        // Expected values by request type and offset: switch 1, start hour 8, end hour 20, region
        // 5 (binary 101, bits 0 and 2, matching cells 0 and 2), and sensitivity 4 for a progress
        // of 90.
        assertEquals(1, rig.lastInt(1618, 4));
        assertEquals(8, rig.lastInt(1648, 0));
        assertEquals(20, rig.lastInt(1648, 4));
        assertEquals(5, rig.lastInt(1643, 0));
        assertEquals(4, rig.lastInt(1657, 0));
        CamSettingsRig.back(alarm);
        alarm = open();
        assertTrue(((ToggleButton) alarm.findViewById(R.id.toggle_btn_leave_home_mode)).isChecked());
        assertEquals("08:00-20:00", ((TextView) alarm.findViewById(R.id.txt_set_time)).getText().toString());
        assertEquals("1、3", ((TextView) alarm.findViewById(R.id.txt_set_region)).getText().toString());
        // The 90 set earlier comes back as 100 after the round trip through level 4.
        assertEquals(100, ((SeekBar) alarm.findViewById(R.id.seekbar_push_sensitive)).getProgress());
    }

    @Test
    public void alarmSoundAndCrossLineReachTheCameraAndShowOnReopen() throws Exception {
        SetCamLeaveHomeModeActivity alarm = open();
        // By default the voice prompt is on and the cross-line description is hidden until the
        // cross-line switch is turned on.
        assertTrue(((ToggleButton) alarm.findViewById(R.id.toggle_alert_voice_prompt)).isChecked());
        assertFalse(alarm.findViewById(R.id.text_cross_line_desc).isShown());

        click(alarm.findViewById(R.id.toggle_alert_voice_prompt));
        click(alarm.findViewById(R.id.toggle_cross_line));
        click(alarm.findViewById(R.id.text_cross_line_desc));
        GridView points = popup().findViewById(R.id.grid_cross_line);
        // A vertical line: top middle to bottom middle.
        points.performItemClick(null, 1, 1);
        points.performItemClick(null, 7, 7);
        click(popup().findViewById(R.id.btn_sure_cross_line));

        // Turning the voice prompt off sends 0.
        assertEquals(0, rig.lastInt(1670, 0));
        // The first 2073 request and the last 2077 request both carry 1.
        assertEquals(1, rig.sent(2073).get(0)[0]);
        assertEquals(1, rig.lastInt(2077, 0));
        CamSettingsRig.back(alarm);
        alarm = open();
        assertFalse(((ToggleButton) alarm.findViewById(R.id.toggle_alert_voice_prompt)).isChecked());
        assertTrue(((ToggleButton) alarm.findViewById(R.id.toggle_cross_line)).isChecked());
        click(alarm.findViewById(R.id.text_cross_line_desc));
        points = popup().findViewById(R.id.grid_cross_line);
        // Points 1 and 7 read back as 1, so the saved line is redrawn on reopen.
        assertEquals(1, points.getAdapter().getItem(1));
        assertEquals(1, points.getAdapter().getItem(7));
    }

    @Test
    public void anEndOfTheLineTappedAgainKeepsTheLineAndTheCentreIsNoLine() throws Exception {
        SetCamLeaveHomeModeActivity alarm = open();
        click(alarm.findViewById(R.id.toggle_cross_line));
        click(alarm.findViewById(R.id.text_cross_line_desc));
        GridView points = popup().findViewById(R.id.grid_cross_line);
        // Tapping the centre cell 4 twice gives no line, so the confirm button stays disabled.
        points.performItemClick(null, 4, 4);
        points.performItemClick(null, 4, 4);
        assertFalse(popup().findViewById(R.id.btn_sure_cross_line).isEnabled());

        points.performItemClick(null, 1, 1);
        points.performItemClick(null, 7, 7);
        // Tapping end point 1 again after 1 and 7 keeps the line, and confirming still sends 1.
        points.performItemClick(null, 1, 1);
        click(popup().findViewById(R.id.btn_sure_cross_line));
        assertEquals(1, rig.lastInt(2077, 0));
    }
}
