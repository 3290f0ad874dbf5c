/*
 * Checks the About entry of the settings tab and the new-version badge against one release note.
 * The test drops AppInfo's singleton, waits for the version check to finish and reads its state.
 * It then opens the settings tab a second time to see the badge. Last, it opens About, reads the
 * version text and opens both of its web pages from the same About screen.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.nordavik.Library.manager.AppInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.zendavel.joylite.R;
import stubs.server.ReleaseNotesServer;

/** About shows the version and opens its pages; the new-version badge follows the release notes. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void aboutShowsVersionOpensPagesAndBadgeFollowsReleaseNotes() throws Exception {
        // The test expects the version check to report a new version for this note. The About
        // screen later shows 1.0.0.
        ReleaseNotesServer.setNote("joylite_Android_AllVer", "<h3>v9.9.9</h3><p>Fixed a crash found in playback</p>");
        // the check runs once per process
        forget(AppInfo.class, "instance");

        YsxMainActivity main = settingsTab();
        // The check leaves CHECK_STATE_NONE whatever its outcome. Asserting YES on the next line
        // makes a wrong result fail as a state mismatch rather than as a timeout.
        waitFor(() -> AppInfo.getAppInfo().HaveNew() != AppInfo.CHECK_STATE_NONE);
        assertEquals(AppInfo.CHECK_STATE_YES, AppInfo.getAppInfo().HaveNew());
        // the badge is set when the settings tab is made, so a later visit shows it
        assertEquals(View.VISIBLE, settingsTab().findViewById(R.id.txt_new).getVisibility());

        // The click idles 600 ms first, past the screens' 500 ms click guard. The screen is then
        // built from the intent the click started.
        SetAboutActivity about = clickAndOpen(main, R.id.ly_about, SetAboutActivity.class);
        assertEquals("Version 1.0.0", ((TextView) about.findViewById(R.id.txt_app_version)).getText().toString());
        WebActivity page = clickAndOpen(about, R.id.text_user_agreement, WebActivity.class);
        // The WebView shadow records the last URL loaded, and only a part of that URL is checked.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().contains("UserManual"));
        // About is still open, so a second click on it starts a new WebActivity from the same
        // screen.
        page = clickAndOpen(about, R.id.text_privacy_policy, WebActivity.class);
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().contains("privacy"));
    }
}
