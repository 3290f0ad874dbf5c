/*
 * Screen for changing the cloud account password by entering the old password and the new one
 * twice. Clicks go to per-field visibility toggles, to a back handler that asks before throwing
 * away typed input, and to submitNewPassword. submitNewPassword checks the input locally, shows
 * the progress dialog and sends the change through the CloudLoginRegister created in initAction.
 * ModifyPwdResponseDelegate turns the reply into a toast, a forced re-login or a result dialog.
 * showResultDialog's modifyRes decides what its buttons do: 20 after success, 21 after other
 * replies, and -1 when leaving with typed input.
 */
package com.peltanix.ui.activity.cloud;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nordavik.Library.cloud.api.CloudLoginRegister;
import com.nordavik.Library.cloud.callback.CloudServiceResponseDelegate;
import com.nordavik.Library.util.ToastUtils;
import com.peltanix.ui.activity.BaseActivity;
import com.peltanix.ui.view.CamAlertDialog;
import com.peltanix.ui.view.CamProgressDialog;

import io.zendavel.joylite.R;

/**
 * 修改登录密码
 * <p/>
 */
public class CloudModifyPwdActivity extends BaseActivity {

    private EditText oldPwdInput;
    private EditText newPwdInput;
    private EditText reNewPwdInput;
    private ImageView showOldPwdButton;
    private ImageView showNewPwdButton;
    private ImageView showReNewPwdButton;

    private CloudLoginRegister loginRegister;
    private ModifyPwdResponseDelegate responseDelegate;
    private CamProgressDialog progressDialog;

    @Override
    protected void findViewById() {
        findViewById(R.id.img_title_back).setOnClickListener(this);
        oldPwdInput = (EditText) findViewById(R.id.modify_old_pwd_input);
        newPwdInput = (EditText) findViewById(R.id.modify_new_pwd_input);
        reNewPwdInput = (EditText) findViewById(R.id.modify_new_pwd_reinput);
        showOldPwdButton = (ImageView) findViewById(R.id.modify_show_old_pwd);
        showNewPwdButton = (ImageView) findViewById(R.id.modify_show_new_pwd);
        showReNewPwdButton = (ImageView) findViewById(R.id.modify_reshow_new_pwd);

        // All three fields get the same masking; Typeface.DEFAULT keeps their font the same as
        // ordinary text fields instead of a font the password input type may switch to.
        oldPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        oldPwdInput.setTypeface(Typeface.DEFAULT);
        newPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        newPwdInput.setTypeface(Typeface.DEFAULT);
        reNewPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        reNewPwdInput.setTypeface(Typeface.DEFAULT);

        showOldPwdButton.setOnClickListener(this);
        showNewPwdButton.setOnClickListener(this);
        showReNewPwdButton.setOnClickListener(this);
        findViewById(R.id.modify_btn).setOnClickListener(this);
    }

    @Override
    protected void initAction() {
        progressDialog = CamProgressDialog.createProgressDialog(this,
                0, getString(R.string.list_is_responding_wait), new CamProgressDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(final CamProgressDialog dialog, final int type) {
                        Toast.makeText(CloudModifyPwdActivity.this, R.string.list_connection_timeout, Toast.LENGTH_SHORT).show();
                    }
                }
        );

        // The delegate is built first because the CloudLoginRegister below takes it in its
        // constructor.
        responseDelegate = new ModifyPwdResponseDelegate();
        loginRegister = new CloudLoginRegister(this, responseDelegate);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loginRegister.setCloudServiceResponseListener(null);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                handleBackPressed();
                break;
            case R.id.modify_show_old_pwd:
                togglePasswordVisibility(showOldPwdButton, oldPwdInput);
                break;
            case R.id.modify_show_new_pwd:
                togglePasswordVisibility(showNewPwdButton, newPwdInput);
                break;
            case R.id.modify_reshow_new_pwd:
                togglePasswordVisibility(showReNewPwdButton, reNewPwdInput);
                break;
            case R.id.modify_btn:
                submitNewPassword();
                break;
        }
    }

    /**
     * Finishes at once only when all three fields are empty; any typed text opens the give-up
     * dialog with code -1, where OK finishes and Cancel stays on the screen.
     */
    private void handleBackPressed() {
        String oldPwd = oldPwdInput.getText().toString();
        String newPwd = newPwdInput.getText().toString();
        String newPwd2 = reNewPwdInput.getText().toString();
        if (TextUtils.isEmpty(oldPwd) && TextUtils.isEmpty(newPwd) && TextUtils.isEmpty(newPwd2)) {
            finish();
        } else {
            showResultDialog(getString(R.string.setting_setpwdok_giveup_tips), -1);
        }
    }

    /**
     * Shared by the three fields. The button's selected state means plain text, and after each
     * switch the cursor is put back after the last character.
     */
    private void togglePasswordVisibility(ImageView pwdButton, EditText pwdInput) {
        if (pwdButton.isSelected()) {
            pwdButton.setSelected(false);
            pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwdInput.setSelection(pwdInput.getText().toString().length());
        } else {
            pwdButton.setSelected(true);
            pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwdInput.setSelection(pwdInput.getText().toString().length());
        }
    }

    /**
     * Checks stop at the first failure with a toast, in this order: old empty, new empty,
     * confirmation empty, new differs from confirmation, old equals new, then new length outside 6
     * to 50. For example old "abc123" with new and confirmation "abc123" passes the match check
     * and stops at the same-password check.
     */
    private void submitNewPassword() {
        String oldPwd = oldPwdInput.getText().toString();
        String newPwd = newPwdInput.getText().toString();
        String newPwd2 = reNewPwdInput.getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtils.showShort(this, getString(R.string.setting_cloud_account_modify_pwd_tips));
            return;
        }
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.showShort(this, getString(R.string.setting_cloud_input_newpwd));
            return;
        }
        if (TextUtils.isEmpty(newPwd2)) {
            ToastUtils.showShort(this, getString(R.string.setting_cloud_reinput_newpwd));
            return;
        }
        if (!newPwd.equals(newPwd2)) {
            ToastUtils.showShort(this, getString(R.string.setting_cloud_account_re_new_pwd_not_same_tips));
            return;
        }
        // Comparing with the confirmation is the same as comparing with newPwd here, since the
        // previous check ensured they are equal.
        if (oldPwd.equals(newPwd2)) {
            ToastUtils.showShort(this, getString(R.string.setting_cloud_account_old_new_pwdcant_same_tips));
            return;
        }
        //6-50位字符
        if (newPwd.length() < 6 || newPwd.length() > 50) {
            ToastUtils.showShort(this, getString(R.string.setting_register_pwdnot_vaild));
            return;
        }
        // The dialog is shown before the request is sent, and each path in the delegate hides it
        // again.
        progressDialog.showProgress(10000L, 65570);
        // Uses the FLAG_SET_PWD_OLD_PWD mode with null in the second position, followed by the old
        // and new passwords.
        loginRegister.setAccountPwd(CloudLoginRegister.FLAG_SET_PWD_OLD_PWD, null, oldPwd, newPwd);
    }

    /**
     * What OK does depends on modifyRes: 20 logs out locally and opens the login screen, 21 only
     * closes the dialog, and any other value such as -1 finishes the activity. A Cancel button,
     * which closes the dialog, is added only for -1.
     */
    private void showResultDialog(String message, final int modifyRes) {
        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(CloudModifyPwdActivity.this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.addcamera_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (modifyRes == 20) {
                            new CloudLoginRegister(CloudModifyPwdActivity.this).exitLogin();
                            startActivity(CloudLoginActivity.class);
                        } else if (modifyRes != 21) {
                            finish();
                        }
                        dialog.dismiss();
                    }
                });
        if (modifyRes == -1) {
            builder.setNegativeButton(R.string.my_cancle,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (modifyRes == 20) {
                                finish();
                            }
                            dialog.dismiss();
                        }
                    });
        }
        builder.show();
    }

    private class ModifyPwdResponseDelegate extends CloudServiceResponseDelegate {

        @Override
        public void onResponse(int requestId, int responseCode) {
            // 500 and 999999 are checked before the request id, so they apply to a reply for any
            // request.
            if (responseCode == 500 || responseCode == 999999) {
                progressDialog.hideProgress();
                ToastUtils.showShort(CloudModifyPwdActivity.this, getString(R.string.setting_cloud_login_nuknow_error));
                return;
            }
            // login info expired: log out and ask to log in again
            if (responseCode == 16908547) {
                progressDialog.hideProgress();
                new CloudLoginRegister(CloudModifyPwdActivity.this).exitLogin();
                ToastUtils.showLong(CloudModifyPwdActivity.this, R.string.setting_cloud_refresh_login_info);
                startActivity(new Intent(CloudModifyPwdActivity.this, CloudLoginActivity.class));
                finish();
                return;
            }
            // Only FLAG_SET_PWD_OLD_PWD with 200 counts as success, and with 16844036 it shows the
            // old-password toast. Every other pairing, other request ids included, shows the
            // network-tips dialog with code 21, whose OK keeps the user on this screen.
            if (requestId == CloudLoginRegister.FLAG_SET_PWD_OLD_PWD && responseCode == 200) {
                showResultDialog(getString(R.string.setting_setpwdok_gotologin_tips), 20);
            } else if (requestId == CloudLoginRegister.FLAG_SET_PWD_OLD_PWD && responseCode == 16844036) {
                // numeric response code for a wrong old password
                ToastUtils.showShort(CloudModifyPwdActivity.this,
                        getString(R.string.setting_setpwdok_oldpwderror_tips));
            } else {
                showResultDialog(getString(R.string.setting_cloud_modify_pwd_networkTips_tips), 21);
            }
            // Reached after each of the three branches above, closing the dialog shown in
            // submitNewPassword.
            progressDialog.hideProgress();
        }
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_cloud_modify_pwd;
    }

    @Override
    protected void getParams(Bundle bundle) {

    }


}
