package com.peltanix.ui.activity.cloud;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.nordavik.Library.cloud.api.CloudDeviceManager;
import com.nordavik.Library.cloud.api.CloudLoginRegister;
import com.nordavik.Library.cloud.bean.CloudDeviceAction;
import com.nordavik.Library.cloud.bean.CloudDeviceAttribute;
import com.nordavik.Library.cloud.bean.CloudDeviceInfo;
import com.nordavik.Library.cloud.callback.CloudServiceResponseDelegate;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.model.MyCamera;
import com.peltanix.ui.activity.YsxMainActivity;

import java.util.ArrayList;
import java.util.List;

import io.zendavel.joylite.R;
import stubs.server.CloudServer;

/** The cloud steps the cloud job tests share: accounts, logging in, opening cloud recording, the cloud screens. */
public class CloudTestSupport {

    static final String UID = "FAKEUID0000000000010";

    /** Cloud recording opened on a camera as the device selection screen opens it. */
    public static void openCloud(String uid) {
        // One-element array so the callbacks can write it: 0 while waiting, 1, 2 and 3 for each
        // stage answered with 200, -1 for any other code.
        final int[] step = {0};
        CloudDeviceManager manager = new CloudDeviceManager(app(), new CloudServiceResponseDelegate() {
            @Override
            public void onResponse(int requestType, int returnCode) {
                step[0] = returnCode == 200 ? 1 : -1;
            }

            @Override
            public void onResponse(List<CloudDeviceInfo> devices, int requestType, int returnCode) {
                step[0] = returnCode == 200 ? 2 : -1;
            }

            @Override
            public void cloudServiceAccessOnResponse(CloudDeviceAction action, int requestType, int returnCode) {
                step[0] = returnCode == 200 ? 3 : -1;
            }
        });
        // The stages must run in this order; each wait below ends when the step leaves the
        // previous stage's value, so a -1 fails the next assert.
        manager.deviceGetCloudService(uid);
        waitFor(() -> step[0] != 0);
        assertEquals(1, step[0]);
        List<CloudDeviceAttribute> attributes = new ArrayList<>();
        attributes.add(new CloudDeviceAttribute("Door", "main", "nordavik"));
        // The device is added under the same uid whose cloud service was fetched above.
        manager.addOrUpdateDevice(new CloudDeviceInfo(CloudDeviceInfo.DeviceType.main, uid, attributes, null));
        waitFor(() -> step[0] != 1);
        assertEquals(2, step[0]);
        // Turning on push control is the last stage; step 3 means the service, the device and push
        // all returned 200.
        manager.cloudServicePushControl(true, uid);
        waitFor(() -> step[0] != 2);
        assertEquals(3, step[0]);
    }

    /** Waits until the main screen has connected the saved camera and read its settings. */
    static void connected(String uid) {
        waitFor(() -> {
            MyCamera c = DeviceManager.getDeviceManager().getDeviceByUidFromList(uid);
            // A non-empty time zone shows the camera's settings have been read, not only that it
            // is online.
            return c != null && c.isOnLine() && c.getTimeZone() != null && !c.getTimeZone().isEmpty();
        });
    }

    /** An activated account, registered through the app's own request code. */
    static void account(String email, String password) {
        register(email, password);
        CloudServer.activate(email);
    }

    /** An account whose activation link has not been followed yet. */
    static void register(String email, String password) {
        // Stays 0 until the callback answers, which the wait below relies on.
        final int[] code = {0};
        new CloudLoginRegister(app(), new CloudServiceResponseDelegate() {
            @Override
            public void onResponse(int requestType, int returnCode) {
                code[0] = returnCode;
            }
        }).registerCloudService(CloudLoginRegister.FLAG_REGISTER_EMAIL_PWD, email, password);
        waitFor(() -> code[0] != 0);
        // 201 is the code a successful registration returns; an address already in use gives
        // another code and fails here.
        assertEquals(201, code[0]);
    }

    /** Logged in as the login screen logs in, with a new activated account. */
    public static void signedIn(String email, String password) {
        account(email, password);
        Context app = app();
        // Any earlier login is cleared first, so checkBeforeLogin turning true reflects this login
        // only.
        new CloudLoginRegister(app).exitLogin();
        new CloudLoginRegister(app).loginCloudService(CloudLoginRegister.FLAG_LOGIN_EMAIL_PWD, email, password);
        waitFor(() -> new CloudLoginRegister(app).checkBeforeLogin());
    }

    /** The cloud home, from the settings tab of the main screen. */
    static CloudMainActivity cloudHome(YsxMainActivity main) {
        click(main.findViewById(R.id.txt_set));
        return clickAndOpen(main, R.id.ly_my_cloud, CloudMainActivity.class);
    }

    /** The code button counts down the seconds until another code may be asked for. */
    static void assertSecondsLeft(TextView button) {
        String label = button.getText().toString();
        // Exactly one run of digits among other characters, e.g. "59s" matches while a plain "Get
        // code" label does not.
        assertTrue(label, label.matches("\\D*\\d+\\D*"));
    }

    /** The login screen, from the cloud home's login button. */
    static CloudLoginActivity loginScreen(YsxMainActivity main) {
        return clickAndOpen(cloudHome(main), R.id.btn_login_or_exit, CloudLoginActivity.class);
    }
}
