/*
 * Registers a cloud account with an email and password. The input is checked locally, then sent
 * through registerCloudService while a progress dialog is shown. ResponseHandler receives the
 * result, hides the dialog, and turns the error code into a toast or a dialog whose OK button
 * closes the screen. A Reminder posts ticks to mHandler, and handleMessage passes each tick's arg1
 * as the seconds left to updateCountdown. updateCountdown keeps the verification-code button
 * disabled with a countdown label until the count reaches zero. onDestroy stops the timer and
 * detaches the response listener.
 */
package com.peltanix.ui.activity.cloud;

import android.content.DialogInterface;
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

import com.nordavik.Library.cloud.api.CloudLoginRegister;
import com.nordavik.Library.cloud.callback.CloudServiceResponseDelegate;
import com.nordavik.Library.util.NetUtils;
import com.nordavik.Library.util.ToastUtils;
import com.peltanix.ui.activity.BaseActivity;
import com.peltanix.ui.view.CamAlertDialog;
import com.peltanix.ui.view.CamProgressDialog;
import com.peltanix.utils.Reminder;
import com.peltanix.utils.Util;

import io.zendavel.joylite.R;

public class CloudRegistAccountActivity extends BaseActivity {

    private CloudLoginRegister cloudLogin;

    private EditText usernameInput;
    private EditText pwdInput;
    private EditText pwdInput2;
    private ImageView usernameDelete;
    private ImageView showPwdButton;
    private ImageView showPwdButton2;
    private Button getVerifyButton;
    private Button registButton;

    private CamProgressDialog progressDialog;

    private Reminder reminder;
    private String limitFormat;

    /**
     * Created at field initialization, so it already exists when initAction hands it to
     * CloudLoginRegister.
     */
    private ResponseHandler responseDelegate = new ResponseHandler();

    @Override
    protected int bindLayout() {
        return R.layout.activity_cloud_regist_account;
    }

    @Override
    protected void findViewById() {
        usernameInput = (EditText) findViewById(R.id.reg_username_input);
        EditText verifyInput = (EditText) findViewById(R.id.reg_verify_input);
        pwdInput = (EditText) findViewById(R.id.reg_pwd_input);
        pwdInput2 = (EditText) findViewById(R.id.reg_pwd_input2);
        usernameDelete = (ImageView) findViewById(R.id.reg_username_delete);
        showPwdButton = (ImageView) findViewById(R.id.reg_show_pwd);
        showPwdButton2 = (ImageView) findViewById(R.id.reg_show_pwd2);
        getVerifyButton = (Button) findViewById(R.id.reg_verify_get);
        registButton = (Button) findViewById(R.id.reg_btn);

        // The password input type switches the field to a monospace typeface, so the default
        // typeface is set afterwards to match the other fields; swapping the two calls would undo
        // this.
        pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdInput.setTypeface(Typeface.DEFAULT);
        pwdInput2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdInput2.setTypeface(Typeface.DEFAULT);

        usernameDelete.setOnClickListener(this);
        showPwdButton.setOnClickListener(this);
        showPwdButton2.setOnClickListener(this);
        getVerifyButton.setOnClickListener(this);
        registButton.setOnClickListener(this);

        usernameInput.addTextChangedListener(usernameWatcher);
    }

    @Override
    protected void handleMessage(Message msg) {
        // Only messages tagged by Reminder are handled here, with arg1 holding the seconds left.
        if (msg.what == Reminder.HANDLE_MESSAGE_FLAG) {
            updateCountdown(msg.arg1);
        }
    }


    @Override
    protected void initAction() {
        cloudLogin = new CloudLoginRegister(this, responseDelegate);

        reminder = new Reminder(0, mHandler);

        limitFormat = getString(R.string.limit_sixty_sec);

        // If no response arrives before the progress dialog times out, the timeout listener only
        // shows a toast.
        progressDialog = CamProgressDialog.createProgressDialog(this, 0,
                getString(R.string.list_is_responding_wait), new CamProgressDialog.OnTimeOutListener() {

                    @Override
                    public void onTimeOut(CamProgressDialog dialog, int code) {
                        ToastUtils.showShort(CloudRegistAccountActivity.this, R.string.list_connection_timeout);
                    }
                });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (reminder != null) {
            reminder.recycleTimer();
            reminder = null;
        }

        // Clearing the listener keeps responses that arrive after destruction from touching this
        // activity's views and dialogs.
        cloudLogin.setCloudServiceResponseListener(null);
    }


    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.reg_username_delete://清空用户名按钮
                clearUsername();
                break;
            case R.id.reg_show_pwd:
                togglePasswordVisibility(showPwdButton, pwdInput);
                break;
            case R.id.reg_show_pwd2:
                togglePasswordVisibility(showPwdButton2, pwdInput2);
                break;
            case R.id.reg_btn:
                submitRegister();
                break;

        }
    }

    /**
     * 提交注册
     */
    private void submitRegister() {
        // The checks run in order and the first failure shows its toast and stops, so an empty or
        // malformed email is reported before any password problem, and a mismatch before the
        // length rule.
        String username = usernameInput.getText().toString();
        String password = pwdInput.getText().toString();
        String password2 = pwdInput2.getText().toString();

        if (TextUtils.isEmpty(username)) {
            ToastUtils.showShort(this, getString(R.string.setting_cloud_input_email_tips));
            return;
        }
        // 验证邮箱格式
        if (!Util.checkEmail(username)) {
            ToastUtils.showShort(this, getString(R.string.setting_login_input_vaild_email_tips));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(this, getString(R.string.setting_cloud_input_pwd_tips));
            return;
        }
        if (TextUtils.isEmpty(password2)) {
            ToastUtils.showShort(this, getString(R.string.setting_cloud_input_pwd_again_tips));
            return;
        }
        if (!password.equals(password2)) {
            ToastUtils.showShort(this, getString(R.string.setting_cloud_account_re_new_pwd_not_same_tips));
            return;
        }
        // 验证密码长度
        if (password.length() < 6 || password.length() > 50) {
            ToastUtils.showShort(this, getString(R.string.setting_register_pwdnot_vaild));
            return;
        }

        // Only a Wi-Fi or mobile connection sends the request; any other status shows a network
        // tip and leaves the dialog hidden.
        if (NetUtils.getNetworkStatus(this) == ConnectivityManager.TYPE_WIFI
                || NetUtils.getNetworkStatus(this) == ConnectivityManager.TYPE_MOBILE) {
            cloudLogin.registerCloudService(CloudLoginRegister.FLAG_REGISTER_EMAIL_PWD, username, password);

            // The dialog is shown after the request is sent and is hidden by onResponse or closed
            // by its own timeout.
            progressDialog.showProgress(10000, 65570);
        } else {
            ToastUtils.showShort(this, getString(R.string.setting_cloud_check_network_tips));
        }
    }

    /**
     * 清除用户名输入框
     */
    private void clearUsername() {
        usernameInput.setText("");
    }


    /**
     * 切换密码可见性
     * 选中状态=明文
     * 非选中状态=密文
     */
    private void togglePasswordVisibility(ImageView iv, EditText pwdInput) {
        // Selected means plain text; after each switch the cursor is put back at the end of the
        // text.
        if (iv.isSelected()) {
            iv.setSelected(false);
            pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwdInput.setSelection(pwdInput.getText().toString().length());
        } else {
            iv.setSelected(true);
            pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwdInput.setSelection(pwdInput.getText().toString().length());
        }
    }

    /**
     * 监听用户名输入框改动
     */
    TextWatcher usernameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // INVISIBLE rather than GONE keeps the delete icon's space, so the field width does
            // not jump while typing.
            usernameDelete.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     *
     * 提示注册信息对话框
     */
    private void showMessageDialog(String messageString) {
        final CamAlertDialog.Builder builder = new CamAlertDialog.Builder(this);
        builder.setMessage(messageString);

        builder.setPositiveButton(R.string.addcamera_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // OK closes the registration screen, because the account then has to be activated
                // from the emailed link.
                finish();
                dialogInterface.dismiss();
            }
        });

        builder.show();
    }

    /**
     * 倒计时显示，更新获取验证码按钮
     */
    private void updateCountdown(int surplusSecond) {
        // Zero stops the timer and re-enables the button with its normal label; any other value
        // disables it and fills limitFormat with the seconds left.
        if (surplusSecond == 0) {
            if (reminder != null) {
                reminder.recycleTimer();
            }
            getVerifyButton.setEnabled(true);
            getVerifyButton.setText(R.string.setting_cloud_get_vercode);
        } else {
            getVerifyButton.setEnabled(false);
            getVerifyButton.setText(String.format(limitFormat, surplusSecond));
        }
    }

    private class ResponseHandler extends CloudServiceResponseDelegate {

        @Override
        public void onResponse(int responseId, int errorCode) {
            // Only the email-password registration response is interpreted, but the progress
            // dialog is hidden for every response id.
            if (responseId == CloudLoginRegister.FLAG_REGISTER_EMAIL_PWD) {
                handleResponseCode(errorCode);
            }

            progressDialog.hideProgress();
        }

        private void handleResponseCode(int errorCode) {
            switch (errorCode) {
                // On 201 the countdown timer starts and a dialog tells the user to follow the link
                // sent to the email.
                case 201:
                    if (reminder != null) {
                        reminder.scheduleTimer(100);
                    }
                    showMessageDialog(getString(R.string.setting_register_link_to_email));
                    break;

                // 16843014 is the server's own code for an email that is already registered.
                case 16843014:
                    ToastUtils.showShort(CloudRegistAccountActivity.this, getString(R.string.email_is_already_exist));
                    break;
                case 403:
                    ToastUtils.showShort(CloudRegistAccountActivity.this, getString(R.string.setting_register_verification_code_no_match_403));
                    break;
                // Both codes reset the countdown at once and show the network tip; any code not
                // listed shows nothing beyond hiding the progress dialog.
                case 500:
                case 999999:
                    updateCountdown(0);
                    ToastUtils.showShort(CloudRegistAccountActivity.this, getString(R.string.setting_cloud_check_network_tips));
                    break;
            }
        }
    }
}
