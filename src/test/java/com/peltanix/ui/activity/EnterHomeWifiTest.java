/*
 * Tests the Wi-Fi step of adding a camera. Each test joins or sees networks through AddCamFlow,
 * then reaches the set-Wi-Fi screen by scanning a QR code, choosing Wi-Fi binding and confirming
 * the yellow LED, and taps confirm. What follows depends on the network and password: a password
 * that is too short or holds a tab is refused by toast, an open network needs none, a 5 GHz
 * network gets a dialog, and a good entry starts AddCamSoundOrQRActivity. That screen receives the
 * network name, the password, and the scanned UID with _admin in place of its suffix. A refusal is
 * shown by no activity having been started.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class EnterHomeWifiTest {

    /**
     * Scanned as this UID plus _S201; the next screen gets it back with _admin instead.
     */
    private static final String UID = "FAKEUID0000000000008";

    @Rule
    public final AddCamFlow flow = new AddCamFlow();

    /**
     * Each test calls joinWifi before this, so the screen opens on that network's name.
     */
    private AddCamSetWifiActivity openSetWifi() {
        flow.openScan().onScanQRCodeSuccess(UID + "_S201");
        AddCamConfigLedActivity led = clickAndOpen(open(DanAddCamSelectBindingTypeActivity2.class), R.id.ly_wifi_bind,
                AddCamConfigLedActivity.class);
        return clickAndOpen(led, R.id.btn_sure_yellow_led, AddCamSetWifiActivity.class);
    }

    @Test
    public void aBadPasswordIsRefusedWithItsMessageAndAGoodOneGoesOn() throws Exception {
        // 2437 MHz is in the 2.4 GHz band, so the band check passes.
        flow.joinWifi("FakeHome", "[WPA2-PSK-CCMP][ESS]", 2437);
        AddCamSetWifiActivity setWifi = openSetWifi();
        assertEquals("FakeHome", ((TextView) setWifi.findViewById(R.id.txt_wifi_name)).getText().toString());
        EditText password = (EditText) setWifi.findViewById(R.id.edit_password_input);

        // An empty password and a seven-character one both get the same correct-Wi-Fi toast.
        for (String tooShort : new String[]{"", "1234567"}) {
            password.setText(tooShort);
            click(setWifi.findViewById(R.id.btn_wifi_sure));
            assertEquals(text(R.string.addcamera_correctwifi), ShadowToast.getTextOfLatestToast());
        }
        // Long enough, but the tab character makes it refused with a different message.
        password.setText("home\tpass1");
        click(setWifi.findViewById(R.id.btn_wifi_sure));
        assertEquals("The password contains illegal characters", ShadowToast.getTextOfLatestToast());
        // peek leaves the started-intent queue untouched, so the later nextIntent still sees the
        // real start.
        assertNull(shadowOf(app()).peekNextStartedActivity());

        password.setText("homepass1");
        click(setWifi.findViewById(R.id.btn_wifi_sure));
        Intent next = nextIntent(AddCamSoundOrQRActivity.class);
        // The extra keys include the trailing colon as written.
        assertEquals("FakeHome", next.getStringExtra("WIFI_NAME:"));
        assertEquals("homepass1", next.getStringExtra("WIFI_PWD:"));
        assertEquals(UID + "_admin", next.getStringExtra("QR_RESULT"));
    }

    @Test
    public void anOpenNetworkAsksForNoPassword() throws Exception {
        // Capabilities of just [ESS], with no security tag, make this an open network.
        flow.joinWifi("FakeOpen", "[ESS]", 2412);
        AddCamSetWifiActivity setWifi = openSetWifi();
        // The password field and the remember box are hidden, and an empty string is passed on as
        // the password.
        assertFalse(setWifi.findViewById(R.id.edit_password_input).isShown());
        assertFalse(setWifi.findViewById(R.id.cb_rem_pwd).isShown());
        click(setWifi.findViewById(R.id.btn_wifi_sure));
        assertEquals("", nextIntent(AddCamSoundOrQRActivity.class).getStringExtra("WIFI_PWD:"));
    }

    @Test
    public void aFiveGigahertzNetworkIsRefusedWithTheBandHint() throws Exception {
        // 5180 MHz is in the 5 GHz band; the password is valid, so only the band causes the
        // refusal.
        flow.joinWifi("FakeHome5G", "[WPA2-PSK-CCMP][ESS]", 5180);
        AddCamSetWifiActivity setWifi = openSetWifi();
        ((EditText) setWifi.findViewById(R.id.edit_password_input)).setText("homepass1");

        click(setWifi.findViewById(R.id.btn_wifi_sure));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.addcamera_wifi_5g),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    @Test
    public void thePickerListsEachNetworkOnceWithoutCameraHotspotsAndTakesTheChosenOnesRules() throws Exception {
        flow.joinWifi("FakeHome", "[WPA2-PSK-CCMP][ESS]", 2437);
        // FakeHome is also seen at 5 GHz, yet the list must show it once.
        flow.seeWifi("FakeHome", "[WPA2-PSK-CCMP][ESS]", 5180, -30);
        // A network named YSX_IPC_ followed by digits is expected to be left out of the list.
        flow.seeWifi("YSX_IPC_123456", "[ESS]", 2412, -20);
        flow.seeWifi("FakeOffice", "[WEP][ESS]", 2462, -60);
        AddCamSetWifiActivity setWifi = openSetWifi();

        click(setWifi.findViewById(R.id.ly_show_wifi_list));
        ListView list = (ListView) popup().findViewById(R.id.pop_wifi_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = item(list, i);
            shown.add(((TextView) row.findViewById(R.id.txt_wifi_ssid)).getText().toString());
        }
        // Two rows remain once the second FakeHome and the YSX_IPC_ network are dropped.
        assertEquals(List.of("FakeHome", "FakeOffice"), shown);
        // Picking row 1 switches the screen to FakeOffice, whose WEP security then decides the
        // password check.
        shadowOf(list).performItemClick(1);
        assertEquals("FakeOffice", ((TextView) setWifi.findViewById(R.id.txt_wifi_name)).getText().toString());

        // a WEP key may be as short as five characters
        ((EditText) setWifi.findViewById(R.id.edit_password_input)).setText("12345");
        click(setWifi.findViewById(R.id.btn_wifi_sure));
        assertEquals("FakeOffice", nextIntent(AddCamSoundOrQRActivity.class).getStringExtra("WIFI_NAME:"));
    }
}
