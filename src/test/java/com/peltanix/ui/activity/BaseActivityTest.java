/*
 * Tests BaseActivity through Probe, a minimal subclass that records each setup hook as it is
 * called and counts the clicks that reach onSingleClick. One test checks the order of the hooks
 * and that the intent's extras reach getParams. The other checks the click guard by moving the
 * main looper's clock.
 */
package com.peltanix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Binds the about screen's layout so that the views hook can look up txt_app_version; the
     * expected true shows the layout is already inflated when that hook runs.
     */
    public static class Probe extends BaseActivity {
        final List<String> calls = new ArrayList<>();
        int clicks;

        @Override
        protected int bindLayout() {
            return R.layout.activity_about;
        }

        @Override
        protected void getParams(Bundle extras) {
            calls.add("getParams:" + (extras == null ? null : extras.getString("QR_RESULT")));
        }

        @Override
        protected void findViewById() {
            calls.add("findViewById:" + (findViewById(R.id.txt_app_version) != null));
        }

        @Override
        protected void initAction() {
            calls.add("initAction");
        }

        @Override
        public void onSingleClick(View v) {
            clicks++;
        }
    }

    @Test
    public void startsWithLayoutThenParamsThenViewsThenActions() {
        Intent intent = new Intent().putExtra("QR_RESULT", "ABC");
        Probe probe = Robolectric.buildActivity(Probe.class, intent).setup().get();
        assertEquals(List.of("getParams:ABC", "findViewById:true", "initAction"), probe.calls);
    }

    @Test
    public void aSecondClickWithinHalfASecondIsDropped() {
        Probe probe = Robolectric.buildActivity(Probe.class).setup().get();
        View v = new View(probe);
        // The clock first moves a second so that the first click is not inside the guard's window.
        // The two immediate clicks count once, and after 600 ms a third click counts again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        probe.onClick(v);
        probe.onClick(v);
        assertEquals(1, probe.clicks);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        probe.onClick(v);
        assertEquals(2, probe.clicks);
    }
}
