/*
 * Shows a splash screen and sends each launch on to the main camera activity, running one-time
 * setup dialogs first when needed. initAction chooses the path from the first-start preference, or
 * from the privacy-consent preference when the privacy flow is on. The cloud area dialog saves the
 * region choice and clears the first-start flag before handleRunnable opens the main activity and
 * finishes this one.
 */
package io.zendavel.joylite;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.View;

import com.peltanix.ui.activity.BaseActivity;
import com.peltanix.ui.activity.YsxMainActivity;
import com.peltanix.ui.view.CamAlertDialog;
import com.peltanix.ui.view.UserPrivacyDialog;
import com.peltanix.utils.Constants;
import com.peltanix.utils.PrefUtil;
import com.peltanix.utils.Util;

public class SplashActivity extends BaseActivity {

    private static int splashDelayMillis = 1200;
    /**
     * Static and false, so initAction always takes the first-start branch unless this value is
     * changed in code.
     */
    private static boolean privacyFlowEnabled = false;
    /**
     * Set by initAction or by the privacy agree listener before showCloudAreaDialog runs, because
     * that dialog's listener writes through it.
     */
    private SharedPreferences firstStartPrefs;

    UserPrivacyDialog.Builder privacyDialogBuilder = null;

    @Override
    public void onSingleClick(View v) {

    }

    @Override
    protected void getParams(Bundle data) {
        if (null == data) {
            return;
        }
        // A bundle naming a device saves "name alert" under USER_EVENT_MSG and opens the main
        // activity at once; any other bundle is ignored.
        if (data.containsKey("DeviceName")){
            Util.putStringToSharedPreferences(this, "USER_EVENT_MSG", data.getString("DeviceName") + " " + data.getString("alert"));
            handleRunnable();
        }
    }

    @Override
    protected void handleRunnable() {

        startActivity(YsxMainActivity.class);
        finish();
    }

    @Override
    protected void initAction() {

        if (!privacyFlowEnabled) {
            firstStartPrefs = getSharedPreferences(Constants.FIRST_START_APP, MODE_PRIVATE);
            // A missing flag counts as a first launch, since the default passed here is true.
            if (firstStartPrefs.getBoolean(Constants.FIRST_START, true)) {

                showCloudAreaDialog();
            } else {
                mHandler.postDelayed(mIRunnable, splashDelayMillis);
            }
        } else {
            if (!PrefUtil.readBooleanFromDefault(this, "pref_right_allowed")) {

                showPrivacyDialog();
            } else {

                mHandler.postDelayed(mIRunnable, splashDelayMillis);
            }
        }

    }

    private void showCloudAreaDialog() {

        CamAlertDialog.Builder ad = new CamAlertDialog.Builder(this, true);
        ad.setTitle(getString(R.string.setting_select_cloud_area_title));
        ad.setDisableBackKey(true);

        ad.setPositiveButton(R.string.addcamera_ok, (dialog, which) -> {

            // A non-zero which is logged as China and zero as abroad; the same value is saved as
            // CLOUD_EVN.
            Log.i("CamAlertDialog", which != 0 ? "中国" : "外国");
            SharedPreferences.Editor editor = firstStartPrefs.edit();
            editor.putBoolean(Constants.FIRST_START, false);
            editor.putInt(Constants.CLOUD_EVN, which);
            editor.apply();
            handleRunnable();
            dialog.dismiss();
        });

        ad.show();
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_splash;
    }


    private void showPrivacyDialog() {
        if (privacyDialogBuilder != null) {
            privacyDialogBuilder.dismiss();
            privacyDialogBuilder = null;
        }
        privacyDialogBuilder = new UserPrivacyDialog.Builder(this);
        privacyDialogBuilder.setPositiveButton(R.string.dialog_user_privacy_agree, (dialog, which) -> {
            // 同意并继续
            if (dialog != null) {
                dialog.dismiss();
            }
            // Reloaded here because the privacy branch of initAction never sets firstStartPrefs,
            // and showCloudAreaDialog's listener needs it.
            firstStartPrefs = getSharedPreferences(Constants.FIRST_START_APP, MODE_PRIVATE);
            if (firstStartPrefs.getBoolean(Constants.FIRST_START, true)) {

                showCloudAreaDialog();
            }
        });
        // Declining ends the app process outright instead of continuing without consent.
        privacyDialogBuilder.setNegativeButton(R.string.dialog_user_privacy_disagree, (dialog, which) -> {
            if (dialog != null) {
                dialog.dismiss();
            }
            // 不同意
            Process.killProcess(Process.myPid()); // 关闭进程
        });
        privacyDialogBuilder.setCancelable(false);

        privacyDialogBuilder.show();
    }
}
