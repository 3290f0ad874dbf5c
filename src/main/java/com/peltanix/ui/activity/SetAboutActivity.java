/*
 * Shows the app version and two underlined links, for the user agreement and the privacy policy.
 * Each link opens WebActivity with a "FLAG" of 1 or 2.
 */
package com.peltanix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordavik.Library.manager.AppInfo;

import io.zendavel.joylite.R;

/**
 * 关于
 */

public class SetAboutActivity extends BaseActivity {
    private ImageView backButton;
    private TextView versionText;

    /**
     * Uses the shared AppInfo if one exists and otherwise builds one from this activity.
     */
    private String getAppVersion() {
        AppInfo info = AppInfo.getAppInfo();
        if (info == null) {
            info = new AppInfo(this);
        }
        return info.CurrentVersion();
    }

    @Override
    public void findViewById() {
        backButton = (ImageView) this.findViewById(R.id.img_title_back);
        versionText = (TextView) this.findViewById(R.id.txt_app_version);
        TextView userAgreementText = (TextView) this.findViewById(R.id.text_user_agreement);
        SpannableString xSpan = new SpannableString(getString(R.string.camera_setting_user_agreement));
        // The span covers the whole string, so the entire label is underlined.
        xSpan.setSpan(new UnderlineSpan(), 0, xSpan.length(), 0);
        userAgreementText.setText(xSpan);

        TextView privacyPolicyText = (TextView) this.findViewById(R.id.text_privacy_policy);
        SpannableString ySpan = new SpannableString(getString(R.string.camera_setting_privacy_policy));
        ySpan.setSpan(new UnderlineSpan(), 0, ySpan.length(), 0);
        privacyPolicyText.setText(ySpan);

        userAgreementText.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initAction() {
        // The version is appended to the label text from the layout rather than replacing it.
        versionText.setText(versionText.getText() + getAppVersion());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("SetAboutActivity", "onDestroy()");
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                // Back here finishes the activity directly.
                finish();
                break;
            //用户协议
            case R.id.text_user_agreement: {
                Intent intent = new Intent(this,WebActivity.class);
                Bundle bundle = new Bundle();
                // FLAG is the only extra: 1 for the user agreement and 2 for the privacy policy,
                // below.
                bundle.putInt("FLAG",1);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            //隐私政策
            case R.id.text_privacy_policy: {
                Intent intent = new Intent(this,WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("FLAG",2);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void getParams(Bundle bundle) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_about;
    }
}
