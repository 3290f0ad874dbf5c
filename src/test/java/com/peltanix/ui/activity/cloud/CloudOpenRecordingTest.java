/*
 * Exercises the cloud free-trial flow. setUp saves a camera named Door, adds it to the stub
 * CloudServer, starts the main screen and waits until the camera is online with its time zone
 * read. The main test signs in, accepts the disclaimer and opens recording for the first listed
 * camera. It then checks the toast, the row label, the message types the fake camera received and
 * the trial title on the cloud home. The second test checks that a signed-out user is sent to log
 * in.
 */
package com.peltanix.ui.activity.cloud;

import static com.peltanix.ui.activity.AppRun.*;
import static com.peltanix.ui.activity.cloud.CloudTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peltanix.ui.activity.AppRun;
import com.peltanix.ui.activity.YsxMainActivity;
import com.tutk.IOTC.fake.FakeDevice;
import com.tutk.IOTC.fake.FakeNetwork;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.zendavel.joylite.R;
import stubs.server.CloudServer;

/** Opening cloud recording for a camera (free trial). */
@RunWith(RobolectricTestRunner.class)
public class CloudOpenRecordingTest {

    @Rule
    public final AppRun run = new AppRun();

    private YsxMainActivity main;

    @Before
    public void setUp() throws Exception {
        saveCamera("Door", UID);
        CloudServer.addCamera(UID, "AA:BB:CC:DD:EE:FF");
        main = startMain();
        connected(UID);
    }

    /**
     * The added label counts only while visible. An empty string means the row shows no opened
     * service, which is how a camera not yet opened is told apart.
     */
    private String rowState(ListView list, int position) {
        View row = item(list, position);
        TextView added = row.findViewById(R.id.tv_added);
        return added.getVisibility() == View.VISIBLE ? added.getText().toString() : "";
    }

    @Test
    public void opensCloudRecordingForTheChosenCamera() throws Exception {
        signedIn("eve@example.com", "secret1");
        CloudMainActivity home = cloudHome(main);
        CloudServiceDisclaimerActivity disclaimer = clickAndOpen(home, R.id.ly_free_tryout, CloudServiceDisclaimerActivity.class);
        View enter = disclaimer.findViewById(R.id.btn_enter);
        // The enter button stays disabled until the disclaimer checkbox is ticked.
        assertFalse(enter.isEnabled());
        click(disclaimer.findViewById(R.id.cb_disclaimer));
        click(enter);
        assertTrue(disclaimer.isFinishing());

        CloudSelectDevicesActivity select = open(CloudSelectDevicesActivity.class);
        ListView list = select.findViewById(R.id.lv_devices);
        TextView sw = select.findViewById(R.id.tv_switch);
        // The test acts only once the first row has finished loading, with its spinner gone, and
        // shows no opened service.
        waitFor(() -> "".equals(rowState(list, 0)) && item(list, 0)
                .findViewById(R.id.pb_loading).getVisibility() == View.GONE);
        // The order is switch, then first row, then switch again, and only then does the
        // free-trial confirmation alert appear.
        click(sw);
        list.performItemClick(item(list, 0), 0, 0);
        click(sw);
        assertEquals(text(R.string.setting_cloud_free_select_to_open_tips), alertMessage());
        alertOk();
        // The success toast is formatted with the camera's uid first and its name second.
        waitFor(() -> String.format(text(R.string.setting_open_cloud_success_tips), UID, "Door").equals(toast()));
        assertEquals(text(R.string.setting_open_cloud_service_opened), rowState(list, 0));

        // Gathers the type of every request the fake camera received. Both listed types must
        // appear, and the whole list is printed on failure.
        List<Integer> sent = new ArrayList<>();
        for (FakeDevice.Msg m : FakeNetwork.getDevice(UID).requests()) {
            sent.add(m.type);
        }
        assertTrue(sent.toString(), sent.contains(1682) && sent.contains(1684));

        // Back on the cloud home, the free-trial entry must switch to the current-trial title; the
        // test waits for this because it does not happen at once.
        returnTo(home);
        TextView free = home.findViewById(R.id.tv_free);
        waitFor(() -> text(R.string.setting_cloud_my_free_now_title).equals(free.getText().toString()));
    }

    @Test
    public void aUserNotLoggedInIsSentToLogIn() {
        // Without signing in, the free-trial entry shows a please-log-in alert, and OK leads to
        // the login screen.
        CloudMainActivity home = cloudHome(main);
        click(home.findViewById(R.id.ly_free_tryout));
        assertEquals(text(R.string.setting_cloud_please_login_tips), alertMessage());
        alertOk();
        open(CloudLoginActivity.class);
    }
}
