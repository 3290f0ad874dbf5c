/*
 * Walks the user through resetting a camera before the next, AP-based setup step. It plays the
 * reset voice prompt and turns Wi-Fi on if it is off. On confirm it requires fine-location
 * permission and an enabled GPS provider, then opens the AP connect screen with QR_RESULT passed
 * through. The same checks run again when a location grant arrives, and a disabled GPS provider
 * shows a non-cancelable message dialog instead of moving on.
 */
package com.peltanix.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nordavik.Library.manager.MyWiFiManager;
import com.nordavik.Library.util.ToastUtils;
import com.nordavik.Library.util.VoicePlayer;
import com.peltanix.ui.activity.apmode.AddCameraConnectM103ApActivity;
import com.peltanix.ui.view.CamAlertDialog;

import io.zendavel.joylite.R;

public class AddM103ResetActivity extends BaseActivity {
    /**
     * Starts as "" and getParams keeps "" when the key is absent, so the forwarded QR_RESULT is
     * never null.
     */
    private String qrResult = "";

    private VoicePlayer voicePlayer;
    private MyWiFiManager wifiManager;
    private CamAlertDialog.Builder alertBuilder = null;

    @Override
    public int bindLayout() {
        return R.layout.activity_config_reset_m103;
    }

    @Override
    public void findViewById() {
        findViewById(R.id.img_title_back).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_sure_listen_tone)).setOnClickListener(this);
    }

    @Override
    public void getParams(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        qrResult = bundle.getString("QR_RESULT", "");
    }

    @Override
    public void initAction() {
        wifiManager = new MyWiFiManager(getApplicationContext());
        voicePlayer = new VoicePlayer();
        if (null != voicePlayer) {
            voicePlayer.initVoice(getResources().openRawResource(R.raw.reset));
            new Thread(voicePlayer.getPlayWav()).start();
        }
        // Turns Wi-Fi on only when isTurnOn reports it off.
        if (!wifiManager.isTurnOn()) {
            wifiManager.turnOnWifi();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != voicePlayer) {
            // Stops the reset prompt whenever the screen leaves the foreground.
            voicePlayer.stopVoice();
        }
    }

    @Override
    public void onSingleClick(View v) {
        // The bundle is built on every click but used only by the confirm branch.
        Bundle bundle = new Bundle();
        bundle.putString("QR_RESULT", qrResult);
        switch (v.getId()) {
            case R.id.img_title_back:
                onBackPressed();
                break;
            case R.id.btn_sure_listen_tone:
                if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    return;
                }
                // Location permission alone is not enough: the GPS provider must also be on,
                // otherwise a dialog is shown and nothing opens.
                if (!isGpsEnabled()) {
                    showMessageDialog(getString(R.string.power_location_and_open_gps));
                    return;
                }
                startActivity(AddCameraConnectM103ApActivity.class, bundle);

                break;
        }
    }

    @Override
    public void permissionResult(String permission, boolean result) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                if (!result) {
                    ToastUtils.showShort(this, R.string.addcamera_to_open_location_author_title);
                    return;
                }
                // Repeats the click path's GPS check after a grant, so the AP screen never opens
                // with GPS off.
                if (!isGpsEnabled()) {
                    showMessageDialog(getString(R.string.power_location_and_open_gps));
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("QR_RESULT", qrResult);
                startActivity(AddCameraConnectM103ApActivity.class, bundle);
                break;
        }
    }

    private void showMessageDialog(String message) {
        // Any earlier dialog is closed first, so at most one is shown; with setCancelable(false),
        // only the button closes it.
        dismissAlertDialog();
        alertBuilder = new CamAlertDialog.Builder(this);
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton(R.string.addcamera_I_know,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != dialog) {
                            dialog.dismiss();
                        }
                    }
                });
        alertBuilder.setCancelable(false);
        alertBuilder.show();

    }

    private void dismissAlertDialog() {
        if (alertBuilder != null) {
            if (alertBuilder.isShowing()) {
                alertBuilder.dismiss();
            }
            alertBuilder = null;
        }
    }

    /**
     * GPS是否打开
     */
    private boolean isGpsEnabled() {
        // Checks only GPS_PROVIDER; network-based location being on does not count.
        LocationManager lm = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

}
