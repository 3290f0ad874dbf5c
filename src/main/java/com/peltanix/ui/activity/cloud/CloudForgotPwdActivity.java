/*
 * Resets a cloud account password with a code sent by email. requestVerifyCode and resetPassword
 * each validate the input, show progressDialog and send one request through CloudLoginRegister.
 * ForgotPwdResponseDelegate routes each answer by response type to a handler that shows a toast,
 * starts or stops the resend countdown, or finishes on a successful reset, and then hides the
 * dialog. The countdown runs through Reminder, which posts messages to mHandler; handleMessage
 * passes their arg1 to updateCountdownButton, which keeps the code button disabled and labelled
 * with the remaining seconds until it reaches 0.
 */
package com.peltanix.ui.activity.cloud;

import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nordavik.Library.cloud.api.CloudLoginRegister;
import com.nordavik.Library.cloud.callback.CloudServiceResponseDelegate;
import com.nordavik.Library.util.NetUtils;
import com.nordavik.Library.util.ToastUtils;
import com.peltanix.ui.activity.BaseActivity;
import com.peltanix.ui.view.CamProgressDialog;
import com.peltanix.utils.Reminder;
import com.peltanix.utils.Util;

import io.zendavel.joylite.R;

public class CloudForgotPwdActivity extends BaseActivity {

    private EditText accountInput,verifyCodeInput, passwordInput, confirmPasswordInput;
    private ImageView clearAccountButton, showPasswordButton, showConfirmPasswordButton;
    private Button verifyCodeButton, resetButton;
    private CloudLoginRegister loginRegister;

    private CamProgressDialog progressDialog;
    private Reminder reminder;
    /**
     * Format string with one integer placeholder for the remaining seconds, loaded once in
     * initAction.
     */
    private String countdownTextFormat;

    @Override
    protected void findViewById() {
        accountInput  = (EditText) findViewById(R.id.forget_username_input);
        verifyCodeInput = (EditText) findViewById(R.id.forget_verify_input);
        passwordInput = (EditText) findViewById(R.id.forget_pwd_input);
        confirmPasswordInput = (EditText) findViewById(R.id.forget_pwd_input_confirm);

        clearAccountButton = (ImageView) findViewById(R.id.forget_username_delete);
        showPasswordButton = (ImageView) findViewById(R.id.forget_show_pwd);
        showConfirmPasswordButton = (ImageView) findViewById(R.id.forget_show_pwd_confirm);

        verifyCodeButton = (Button) findViewById(R.id.forget_verify_get);
        resetButton = (Button) findViewById(R.id.forget_btn) ;

        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setTypeface(Typeface.DEFAULT);
        confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPasswordInput.setTypeface(Typeface.DEFAULT);

        clearAccountButton.setOnClickListener(this);
        showPasswordButton.setOnClickListener(this);
        showConfirmPasswordButton.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        accountInput.addTextChangedListener(accountWatcher);

    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // arg1 carries the seconds left; 0 ends the countdown and re-enables the code button.
            case Reminder.HANDLE_MESSAGE_FLAG:
                updateCountdownButton(msg.arg1);
                break;
        }
    }

    @Override
    protected void initAction() {
        // The timeout toast only informs the user; no request is resent.
        progressDialog = CamProgressDialog.createProgressDialog(this, 0,
                getString(R.string.list_is_responding_wait), new CamProgressDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(CamProgressDialog dialog, int msgId) {
                        Toast.makeText(CloudForgotPwdActivity.this,
                                R.string.list_connection_timeout, Toast.LENGTH_SHORT).show();
                    }
                });

        // Ticks reach handleMessage through mHandler.
        reminder = new Reminder(0, mHandler);

        loginRegister = new CloudLoginRegister(this, responseDelegate);

        countdownTextFormat = getString(R.string.limit_sixty_sec);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(reminder != null) {
            reminder.recycleTimer();
            reminder = null;
        }
        // Stops late server answers from reaching this activity's views after it is destroyed.
        loginRegister.setCloudServiceResponseListener(null);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.forget_btn:

                resetPassword();
                break;

            case R.id.forget_show_pwd:
                togglePasswordVisibility(showPasswordButton, passwordInput);
                break;

            case R.id.forget_show_pwd_confirm:
                togglePasswordVisibility(showConfirmPasswordButton, confirmPasswordInput);
                break;

            case R.id.forget_username_delete:
                clearAccountInput();
                break;

            case R.id.forget_verify_get:
                requestVerifyCode();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and the first failure shows its toast and returns, so only one problem
     * is reported per tap.
     */
    public void resetPassword() {

        String email = accountInput.getText().toString();
        String verifyCode = verifyCodeInput.getText().toString();
        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();



        if (TextUtils.isEmpty(email)) {
            ToastUtils.showShort(CloudForgotPwdActivity.this,
                    getString(R.string.setting_cloud_input_email_tips));
            return;
        } else if (!Util.checkEmail(email)) {
            ToastUtils.showShort(CloudForgotPwdActivity.this,
                    getString(R.string.setting_login_input_vaild_email_tips));
            return;
        } else if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showShort(CloudForgotPwdActivity.this,
                    getString(R.string.setting_find_pwd_vercode_cant_empty));
            return;
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(CloudForgotPwdActivity.this,
                    getString(R.string.setting_cloud_input_newpwd));
            return;
        } else if (TextUtils.isEmpty(confirmPassword)) {
            ToastUtils.showShort(CloudForgotPwdActivity.this,
                    getString(R.string.setting_cloud_reinput_newpwd));
            return;
        } else if (!password.equals(confirmPassword)) {
            ToastUtils.showShort(CloudForgotPwdActivity.this,
                    getString(R.string.setting_cloud_account_re_new_pwd_not_same_tips));
            return;
        } else if (password.length()<6 || password.length()>50) {
            ToastUtils.showShort(CloudForgotPwdActivity.this,
                    getString(R.string.setting_register_pwdnot_vaild));
            return;
        } else if (NetUtils.getNetworkStatus(this) != ConnectivityManager.TYPE_WIFI && NetUtils.getNetworkStatus(this) != ConnectivityManager.TYPE_MOBILE) {
            ToastUtils.showShort(CloudForgotPwdActivity.this,
                    getString(R.string.setting_cloud_check_network_tips));
            return;
        }

        progressDialog.showProgress(10000, 65570);
        // The confirmed copy is sent, which equals password after the earlier check; the answer
        // comes back as FLAG_SET_PWD_EMAIL_CODE.
        loginRegister.setAccountPwd(CloudLoginRegister.FLAG_SET_PWD_EMAIL_CODE, email, verifyCode, confirmPassword);
    }

    /**
     * Runs the same email and network checks as resetPassword; the answer comes back as
     * FLAG_EMAIL_CODE_SET_PWD.
     */
    private void requestVerifyCode() {

        String email = accountInput.getText().toString();
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showShort(CloudForgotPwdActivity.this,
                    getString(R.string.setting_cloud_input_email_tips));
            return ;
        } else if (!Util.checkEmail(email)) {
            ToastUtils.showShort(CloudForgotPwdActivity.this,
                    getString(R.string.setting_login_input_vaild_email_tips));
            return;
        } else if (NetUtils.getNetworkStatus(this) != ConnectivityManager.TYPE_WIFI && NetUtils.getNetworkStatus(this) != ConnectivityManager.TYPE_MOBILE) {
            ToastUtils.showShort(CloudForgotPwdActivity.this,
                    getString(R.string.setting_cloud_check_network_tips));
            return;
        }

        progressDialog.showProgress(10000, 65570);
        loginRegister.getVerificationCode(CloudLoginRegister.FLAG_EMAIL_CODE_SET_PWD, email);
    }

    private void clearAccountInput() {
        accountInput.setText("");
    }

    /**
     * The icon's selected state records whether the text is shown in plain form; each call flips
     * it and switches the transformation to match.
     */
    private void togglePasswordVisibility(ImageView button, EditText passwordEditText) {
        if (button.isSelected()) {
            button.setSelected(false);
            passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // Moves the cursor to the end of the text after the transformation changes.
            passwordEditText.setSelection(passwordEditText.getText().toString().length());
        } else {
            button.setSelected(true);
            passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordEditText.setSelection(passwordEditText.getText().toString().length());
        }
    }

    /**
     * The reminder null check lets this run after onDestroy has recycled and cleared it.
     */
    private void updateCountdownButton(int second) {
        if (second == 0) {
            if(reminder != null)
                reminder.recycleTimer();
            verifyCodeButton.setEnabled(true);
            verifyCodeButton.setText(R.string.setting_cloud_get_vercode);
        } else {
            verifyCodeButton.setEnabled(false);
            // For example, with 42 seconds left the button shows the resource format filled with
            // 42 and stays disabled.
            verifyCodeButton.setText(String.format(countdownTextFormat, second));
        }
    }
    @Override
    protected int bindLayout() {
        return R.layout.activity_cloud_forgot_pwd;
    }

    private class ForgotPwdResponseDelegate extends CloudServiceResponseDelegate {

        @Override
        public void onResponse(int responseType, int responseCode) {

            switch (responseType) {
                case CloudLoginRegister.FLAG_EMAIL_CODE_SET_PWD:
                    handleVerifyCodeResult(responseCode);
                    break;

                case CloudLoginRegister.FLAG_SET_PWD_EMAIL_CODE:
                    handleResetPasswordResult(responseCode);
                    break;

                default:
                    break;
            }

            // Runs after either handler, so the dialog is hidden for every response type,
            // including unknown ones.
            progressDialog.hideProgress();
        }

        private void handleVerifyCodeResult(int responseCode) {

            switch (responseCode) {
                // Every failure case except 16909071 calls updateCountdownButton(0), so the user
                // can ask for a code again at once.
                case 16909065:
                    updateCountdownButton(0);
                    ToastUtils.showLong(CloudForgotPwdActivity.this, getString(R.string.setting_finpwd_email_not_register));
                    break;
                case 16909066:
                    updateCountdownButton(0);
                    ToastUtils.showLong(CloudForgotPwdActivity.this, "You can't send twice email verification code in 100s");
                    break;
                case 404:
                case 500:
                case 401001:
                case 999999:
                    updateCountdownButton(0);
                    ToastUtils.showShort(CloudForgotPwdActivity.this, getString(R.string.setting_cloud_login_nuknow_error));
                    break;
                // Success starts the resend countdown through scheduleTimer(100); its ticks arrive
                // in handleMessage.
                case 201:
                    if(reminder != null)
                        reminder.scheduleTimer(100);
                    ToastUtils.showLong(CloudForgotPwdActivity.this,
                            getString(R.string.setting_find_pwd_vercode_send_to_email));
                    break;
                // Only a toast is shown here; the button's state is left unchanged.
                case 16909071:
                    ToastUtils.showShort(CloudForgotPwdActivity.this,
                            getString(R.string.setting_login_email_not_activite_regtips));
                    break;
                default:
                    break;
            }

        }

        private void handleResetPasswordResult(int responseCode)
        {
            switch (responseCode) {
                // Both success statuses show the go-to-login toast and close the screen; every
                // other case only shows a toast so the user can correct the input and retry.
                case 201:
                case 200:
                    ToastUtils.showShort(CloudForgotPwdActivity.this,
                            getString(R.string.setting_setpwdok_gotologin_tips));
                    finish();
                    break;
                // Besides HTTP statuses, these cases match the server's own error codes, as in
                // handleVerifyCodeResult.
                case 16844038:
                case 16844039:
                    ToastUtils.showLong(CloudForgotPwdActivity.this,
                            getString(R.string.setting_setpwdok_vercodeemail_notmatch_tips));
                    break;
                case 16844033:
                    ToastUtils.showLong(CloudForgotPwdActivity.this,
                            getString(R.string.setting_finpwd_email_not_register));
                    break;
                case 404:
                case 500:
                    ToastUtils.showShort(CloudForgotPwdActivity.this,
                            getString(R.string.setting_cloud_login_nuknow_error));
                    break;
                case 16844040:
                    ToastUtils.showLong(CloudForgotPwdActivity.this,
                            getString(R.string.setting_finpwd_ver_experive));
                    break;
                case 403:
                    ToastUtils.showShort(CloudForgotPwdActivity.this,
                            getString(R.string.setting_register_verification_code_no_match_403));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Built when the activity object is constructed, so it exists before initAction hands it to
     * CloudLoginRegister.
     */
    private ForgotPwdResponseDelegate responseDelegate = new ForgotPwdResponseDelegate();

    TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear button shows only while the account field holds text, so clearing it also
            // hides the button.
            clearAccountButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
