package com.peltanix.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import io.zendavel.joylite.R;

/**
 * Binding-type choice after the camera type; sets BaseActivity.mBindType (0 wired, 1 AP, 4 Wi-Fi
 * QR/sound) and opens the matching guide with QR_RESULT, which may be null.
 */
public class DanAddCamSelectBindingTypeActivity2 extends BaseActivity {

    private String qrResult;

    @Override
    public int bindLayout() {
        return R.layout.activity_select_binding_type2;
    }

    @Override
    public void findViewById() {
        findViewById(R.id.img_title_back).setOnClickListener(this);
        View wifiLayout = findViewById(R.id.ly_wifi_bind);
        wifiLayout.setOnClickListener(this);
        View apLayout = findViewById(R.id.ly_ap_bind);
        apLayout.setOnClickListener(this);
        View wiredLayout = findViewById(R.id.ly_wired_bind);
        wiredLayout.setOnClickListener(this);
        View danjiLayout = findViewById(R.id.ly_danji_bind);
        danjiLayout.setOnClickListener(this);
    }

    @Override
    public void getParams(Bundle bundle) {
        if (bundle != null) {
            qrResult = bundle.getString("QR_RESULT");
        }
    }

    @Override
    public void onSingleClick(View view) {
        // Every target gets QR_RESULT, even when it is null.
        Bundle bundle = new Bundle();
        bundle.putString("QR_RESULT", qrResult);
        switch (view.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.ly_wifi_bind:
                // Set before the next screen starts, so it reads the new value in its onCreate.
                BaseActivity.mBindType = 4;
                // The LED guide only knows the mini cube and the pan-tilt; other types get the
                // reset guide, which also covers cameras without a speaker. Both lead to the
                // Wi-Fi entry.
                if (BaseActivity.mCurDevType == 0 || BaseActivity.mCurDevType == 1) {
                    startActivity(AddCamConfigLedActivity.class, bundle);
                } else {
                    startActivity(AddCamConfigResetActivity.class, bundle);
                }
                break;
            case R.id.ly_ap_bind:
                // AP binding always goes through the reset guide, whatever the camera type.
                BaseActivity.mBindType = 1;
                startActivity(AddCamConfigResetActivity.class, bundle);
                break;
            case R.id.ly_wired_bind:
                BaseActivity.mBindType = 0;
                // With a UID from the QR code the wired camera is bound as soon as it is online;
                // without one the reset guide leads to the LAN search.
                if (!TextUtils.isEmpty(qrResult)) {
                    startActivity(AddCamWaitConnectActivity.class, bundle);
                } else {
                    startActivity(AddCamConfigResetActivity.class, bundle);
                }
                break;
            case R.id.ly_danji_bind:
                // Same bind type as AP. It differs only in opening APConfigResetActivity with
                // start_danji_reset set to true.
                BaseActivity.mBindType = 1;
                bundle.putBoolean("start_danji_reset", true);
                startActivity(APConfigResetActivity.class, bundle);
                break;
            default:
                break;
        }
    }

}
