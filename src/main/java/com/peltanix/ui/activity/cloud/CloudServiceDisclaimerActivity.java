/*
 * Disclaimer screen for the cloud service. The enter button stays disabled until the agreement box
 * is checked. Entering records the user's agreement through CloudLoginRegister and then replaces
 * this screen with the device selection screen.
 */
package com.peltanix.ui.activity.cloud;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.nordavik.Library.cloud.api.CloudLoginRegister;
import com.peltanix.ui.activity.BaseActivity;

import io.zendavel.joylite.R;

public class CloudServiceDisclaimerActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private CheckBox checkBox;
    boolean agreed = false;
    private Button enterButton;

    @Override
    protected void findViewById() {
        findViewById(R.id.rl_title_bar).setOnClickListener(this);
        checkBox = (CheckBox) findViewById(R.id.cb_disclaimer);
        checkBox.setOnCheckedChangeListener(this);
        enterButton = (Button) findViewById(R.id.btn_enter);
        enterButton.setOnClickListener(this);
        // Disabled at start; onCheckedChanged is the only place that enables it.
        enterButton.setEnabled(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        agreed = isChecked;
        enterButton.setEnabled(isChecked);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_enter:
                // agreed mirrors the checkbox, so the agreement is only recorded while the box is
                // ticked.
                if (agreed) {
                    // 调用用户同意授权的接口
                    CloudLoginRegister loginRegister = new CloudLoginRegister(this);
                    loginRegister.agreeProvision();

                    startActivity(CloudSelectDevicesActivity.class);
                    finish();
                }
                break;
            case R.id.img_title_back:
                finish();
                break;
        }
    }


    @Override
    protected int bindLayout() {
        return R.layout.activity_cloud_service_disclaimer;
    }
}
