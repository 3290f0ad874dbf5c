/*
 * Cloud service home screen whose content depends on whether the account is logged in. initAction
 * creates a CloudLoginRegister. Each onResume makes a new CloudDeviceManager bound to
 * DeviceListDelegate and then calls refreshLoginState, so the screen is rebuilt whenever it comes
 * back to the foreground, for example after CloudLoginActivity finishes. When logged in it shows
 * the account and saved profile photo and asks for the device list; the delegate then switches the
 * free-trial label if a device allows its first action. The login/exit button keeps its mode in a
 * view tag, which refreshLoginState sets and the click handler reads.
 */
package com.peltanix.ui.activity.cloud;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavik.Library.cloud.api.CloudDeviceManager;
import com.nordavik.Library.cloud.api.CloudLoginRegister;
import com.nordavik.Library.cloud.bean.CloudDeviceAction;
import com.nordavik.Library.cloud.bean.CloudDeviceInfo;
import com.nordavik.Library.cloud.callback.CloudServiceResponseDelegate;
import com.nordavik.Library.util.L;
import com.peltanix.ui.activity.BaseActivity;
import com.peltanix.ui.view.CamAlertDialog;
import com.peltanix.ui.view.RoundImageView;

import io.zendavel.joylite.R;

import java.util.List;

/**
 * 云服务主页
 * <p/>
 */
public class CloudMainActivity extends BaseActivity {

    /**
     * One delegate instance, reused by every CloudDeviceManager created in onResume.
     */
    private DeviceListDelegate deviceDelegate = new DeviceListDelegate();
    private CloudDeviceManager deviceManager;
    private CloudLoginRegister loginRegister;
    /**
     * Cached from checkBeforeLogin in refreshLoginState; the free-tryout click reads this value
     * instead of asking again.
     */
    private boolean loggedIn;
    private TextView orderTextView;
    private LinearLayout personInfoLayout;
    private RoundImageView profilePhoto;
    private TextView introTextView;
    private Button loginOrExitButton;
    private TextView freeTextView;
    private TextView recContentTextView;

    @Override
    protected void findViewById() {
        findViewById(R.id.img_title_back).setOnClickListener(this);
        personInfoLayout = (LinearLayout) findViewById(R.id.ly_person_info);
        orderTextView = (TextView) findViewById(R.id.text_order);
        introTextView = (TextView) findViewById(R.id.brief_intro);
        recContentTextView = (TextView) findViewById(R.id.cloud_rec_content);
        freeTextView = (TextView) findViewById(R.id.tv_free);
        loginOrExitButton = (Button) findViewById(R.id.btn_login_or_exit);

        orderTextView.setOnClickListener(this);
        personInfoLayout.setOnClickListener(this);
        loginOrExitButton.setOnClickListener(this);

        findViewById(R.id.ly_free_tryout).setOnClickListener(this);
        profilePhoto = (RoundImageView) findViewById(R.id.img_profile_photo);
    }

    @Override
    protected void initAction() {
        loginRegister = new CloudLoginRegister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both listeners are cleared so pending replies no longer reach this activity;
        // deviceManager is the one from the latest onResume.
        deviceManager.setCloudServiceResponseListener(null);
        loginRegister.setCloudServiceResponseListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new manager replaces the previous one on each resume; it must be set before
        // refreshLoginState, whose logged-in branch calls getCloudDeviceList.
        deviceManager = new CloudDeviceManager(this, deviceDelegate);
        refreshLoginState();
    }

    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.ly_person_info:
                startActivity(CloudPersionalInfoActivity.class);
                break;
            case R.id.btn_login_or_exit:
                // The tag string set in refreshLoginState picks the action: "login" opens
                // CloudLoginActivity, and "exit" asks for confirmation with action 2.
                switch (loginOrExitButton.getTag().toString()) {
                    case "login":
                        startActivity(CloudLoginActivity.class);
                        break;
                    case "exit":
                        showConfirmDialog(getString(R.string.setting_cloud_account_make_sure_logout), 2);
                        break;
                }
                break;
            case R.id.ly_free_tryout:
                // A logged-in user goes to device selection when getAccountCP is true, otherwise
                // to the disclaimer screen; a logged-out user gets a login prompt with action 1.
                if (CloudMainActivity.this.loggedIn) {
                    if (loginRegister.getAccountCP()) {
                        startActivity(CloudSelectDevicesActivity.class);
                    } else {
                        startActivity(CloudServiceDisclaimerActivity.class);
                    }
                } else {
                    showConfirmDialog(getString(R.string.setting_cloud_please_login_tips), 1);
                }
                break;
        }
    }

    /**
     * Rebuilds the screen from checkBeforeLogin. The logged-in branch fills in the username and
     * photo and starts the device-list request. The logged-out branch hides the order text and
     * resets the free-trial title. Each branch changes only the views it names.
     */
    private void refreshLoginState() {
        loggedIn = loginRegister.checkBeforeLogin();
        if (loggedIn) {
            loginOrExitButton.setText(R.string.setting_cloud_logout);
            loginOrExitButton.setTag("exit");
            introTextView.setText(R.string.setting_cloud_account_info);
            personInfoLayout.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_account_user)).setText(loginRegister.getUsername());
            recContentTextView.setVisibility(View.GONE);
            // Reads head.jpg from the folder held in CloudPersionalInfoActivity.path; if the file
            // is missing or cannot be decoded, decodeFile returns null and the current image
            // stays.
            Bitmap photoBmp = BitmapFactory.decodeFile(CloudPersionalInfoActivity.path + "head.jpg");
            if (photoBmp != null) {
                profilePhoto.setImageBitmap(photoBmp);
            }
            deviceManager.getCloudDeviceList();
        } else {
            loginOrExitButton.setText(R.string.setting_cloud_login);
            loginOrExitButton.setTag("login");
            introTextView.setText(R.string.setting_cloud_my_recoder_desp);
            personInfoLayout.setVisibility(View.GONE);
            recContentTextView.setVisibility(View.VISIBLE);
            orderTextView.setVisibility(View.INVISIBLE);
            freeTextView.setText(R.string.setting_cloud_my_free_title);
        }
    }

    /**
     * With action 1, OK opens the login screen; with any other value (here 2) it logs out and
     * refreshes at once into the logged-out layout. Cancel only closes the dialog.
     */
    private void showConfirmDialog(String tips, final int action) {
        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(CloudMainActivity.this);
        builder.setMessage(tips);
        builder.setPositiveButton(R.string.addcamera_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (action == 1) {
                    startActivity(CloudLoginActivity.class);
                } else {
                    loginRegister.exitLogin();
                    refreshLoginState();
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.my_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        builder.show();
    }

    private class DeviceListDelegate extends CloudServiceResponseDelegate {
        @Override
        public void onResponse(List<CloudDeviceInfo> devices, int requestId, int responseCode) {
            // For the associate list, devices are scanned in order and the first one whose first
            // action is allowed sets the free-now label and returns. If none qualifies, the loop
            // ends and control falls into default, which logs the response code; other request ids
            // log directly.
            switch (requestId) {
                case CloudDeviceManager.FLAG_GET_ASSOCIATE_LIST:
                    for (int i = 0; i < devices.size(); i++) {
                        CloudDeviceInfo device = devices.get(i);
                        List<CloudDeviceAction> actions = device.actions;
                        if (actions != null && !actions.isEmpty() && actions.get(0).allowed) {
                            CloudMainActivity.this.freeTextView.setText(R.string.setting_cloud_my_free_now_title);
                            return;
                        }
                    }
                default:
                    L.i("CloudService", "responseCode = " + responseCode);
                    break;
            }
        }
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_cloud_main;
    }

    @Override
    protected void getParams(Bundle bundle) {

    }

}
