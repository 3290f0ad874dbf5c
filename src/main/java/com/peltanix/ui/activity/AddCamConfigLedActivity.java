/*
 * Shows the LED-check step of adding a camera. The tip text, image and button label depend on
 * BaseActivity.mCurDevType (0 or 1), and the QR_RESULT string from the bundle is passed on to
 * AddCamSetWifiActivity. When hasPermission reports fine location missing, the click goes no
 * further; permissionResult makes the same hand-off once the permission is allowed, or shows a
 * toast when it is refused.
 */
package com.peltanix.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordavik.Library.util.ToastUtils;

import io.zendavel.joylite.R;

public class AddCamConfigLedActivity extends BaseActivity {
    private TextView flashingText;
    private TextView yellowFlashText;
    private Button nextButton;
    private ImageView ledImage;
    private String qrResult;

    /**
     * For type 0 the yellow-flash phrase inside the tip is wrapped in a red font tag, so
     * Html.fromHtml colours it. Type 1 has no highlight, and any other type returns "". Every
     * occurrence of the phrase is replaced, and text without the phrase comes back unchanged.
     */
    private String getLedTipText() {
        String result = "";
        String highLightStr = "";
        switch (BaseActivity.mCurDevType) {
        case 0:
            result = getString(R.string.addcamera_ifflashing);
            highLightStr = getString(R.string.addcamera_yellow_lights_flashing);
            break;
        case 1:
            result = getString(R.string.addcamera_lights_flashing_or_listen_tips);
            break;
        }

        if (highLightStr != null && !"".equals(highLightStr)) {
            String highLightStrRep = "<font color=\"#FC4242\">" + highLightStr + "</font>";
            return result.replace(highLightStr, highLightStrRep);
        }
        return result;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_config_led;
    }

    @Override
    public void findViewById() {
        flashingText = (TextView) findViewById(R.id.text_flashing);
        yellowFlashText = (TextView) findViewById(R.id.tv_led_yellow_flash);
        findViewById(R.id.img_title_back).setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.btn_sure_yellow_led);
        nextButton.setOnClickListener(this);

        ledImage = (ImageView) findViewById(R.id.img_yellow_led);
    }

    @Override
    public void getParams(Bundle paramsBundle) {
        if (paramsBundle == null) {
            return;
        }
        qrResult = paramsBundle.getString("QR_RESULT");
    }

    @Override
    public void initAction() {
        // The two-argument Html.fromHtml exists from API 24; older releases use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            flashingText.setText(Html.fromHtml(getLedTipText(), 0));
        } else {
            flashingText.setText(Html.fromHtml(getLedTipText()));
        }
        // For types other than 0 and 1, imgId stays 0 and no label is changed.
        int imgId = 0;
        switch (BaseActivity.mCurDevType) {
        case 0:
            imgId = R.drawable.cam_mini_cube_led_normal;
            yellowFlashText.setText(R.string.addcamera_yellow_lights_flashing);
            break;
        case 1:
            imgId = R.drawable.cam_pan_tilt_led_normal;
            nextButton.setText(R.string.addcamera_next);
            break;
        }
        ledImage.setImageResource(imgId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
        case R.id.img_title_back:
            onBackPressed();
            break;
        case R.id.btn_sure_yellow_led:
            // The hand-off waits for fine location; the same bundle is built again in
            // permissionResult.
            if (!hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("QR_RESULT", qrResult);
            startActivity(AddCamSetWifiActivity.class, bundle);
            break;
        }
    }

    @Override
    public void permissionResult(String permission, boolean isAllow) {
        // Only fine location is handled; any other permission result is ignored.
        switch (permission) {
        case "android.permission.ACCESS_FINE_LOCATION":
            if (!isAllow) {
                ToastUtils.showLong(AddCamConfigLedActivity.this, R.string.addcamera_to_open_location_author_title);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("QR_RESULT", qrResult);
                startActivity(AddCamSetWifiActivity.class, bundle);
            }
            break;
        }
    }
}
