/*
 * Lets a user sign in to the cloud service with an email and password, and opens the cloud home
 * screen on success. findViewById wires the views, and initAction fills in the saved username and
 * creates the CloudLoginRegister whose replies go to LoginResponseDelegate; both must run before
 * any click, because the click handlers use the fields they set. A login click checks the inputs
 * locally, sends the request and shows a progress dialog. The delegate later turns the response
 * code into a toast, a dialog or navigation, then hides the dialog. The email and password fields
 * keep the last submitted values so a later register request can reuse them.
 */
package com.peltanix.ui.activity.cloud;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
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
import android.widget.TextView;

import com.nordavik.Library.cloud.api.CloudLoginRegister;
import com.nordavik.Library.cloud.callback.CloudServiceResponseDelegate;
import com.nordavik.Library.util.NetUtils;
import com.nordavik.Library.util.ToastUtils;
import com.peltanix.ui.activity.BaseActivity;
import com.peltanix.ui.view.CamAlertDialog;
import com.peltanix.ui.view.CamProgressDialog;
import com.peltanix.utils.Util;

import io.zendavel.joylite.R;

/**
 * 云服务登录页
 * <p/>
 */
public class CloudLoginActivity extends BaseActivity {
    private EditText usernameInput;
    private EditText passwordInput;
    private ImageView usernameDeleteButton;
    private ImageView showPwdButton;
    private Button loginButton;
    private TextView registerTextView;
    private TextView forgotPwdTextView;
    private CamProgressDialog progressDialog;
    private CloudLoginRegister loginRegister;
    /**
     * Built with the activity, so it exists before initAction passes it to loginRegister; it
     * receives the replies to requests made through loginRegister.
     */
    private LoginResponseDelegate responseDelegate = new LoginResponseDelegate();
    /**
     * Holds the email and password read by the latest login() call, set before any check runs;
     * showReRegisterDialog sends them unchanged.
     */
    private String email;
    private String password;

    @Override
    protected void findViewById() {
        usernameInput = (EditText) findViewById(R.id.login_username_input);
        passwordInput = (EditText) findViewById(R.id.login_pwd_input);

        usernameDeleteButton = (ImageView) findViewById(R.id.login_username_delete);
        showPwdButton = (ImageView) findViewById(R.id.login_show_pwd);
        loginButton = (Button) findViewById(R.id.login_btn);
        registerTextView = (TextView) findViewById(R.id.login_text_reg);
        forgotPwdTextView = (TextView) findViewById(R.id.login_text_pwd_forgot);

        // Class text plus the password variation masks the input. Setting Typeface.DEFAULT
        // afterwards keeps the hint and text in the same font as the username field, instead of a
        // font the password input type may switch to.
        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        passwordInput.setTypeface(Typeface.DEFAULT);

        usernameDeleteButton.setOnClickListener(this);
        showPwdButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerTextView.setOnClickListener(this);
        forgotPwdTextView.setOnClickListener(this);
        // The watcher also fires for the setText in initAction, so a prefilled username makes the
        // clear button visible at once.
        usernameInput.addTextChangedListener(usernameWatcher);
    }

    @Override
    protected void initAction() {
        // This CloudLoginRegister has no delegate and is used only to read the saved username; the
        // one built below carries the delegate for requests.
        String username = new CloudLoginRegister(this).getUsername();

        usernameInput.setText(username);

        loginRegister = new CloudLoginRegister(this, responseDelegate);

        // One progress dialog is created and reused for every login attempt; its timeout listener
        // only shows a toast.
        progressDialog = CamProgressDialog.createProgressDialog(this,
                0, getString(R.string.list_is_responding_wait), new CamProgressDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(CamProgressDialog dialog, int arg) {
                        ToastUtils.showShort(CloudLoginActivity.this, R.string.list_connection_timeout);
                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the listener stops replies that arrive after destruction from reaching this
        // activity's views and dialog.
        loginRegister.setCloudServiceResponseListener(null);
    }

    @Override
    public void onSingleClick(View view) {
        // Only the five views registered in findViewById reach here; any other id does nothing.
        switch (view.getId()) {
            case R.id.login_text_pwd_forgot:
                startActivity(CloudForgotPwdActivity.class);
                break;
            case R.id.login_text_reg:
                startActivity(CloudRegistAccountActivity.class);
                break;
            case R.id.login_btn:
                login();
                break;
            case R.id.login_show_pwd:
                togglePwdVisibility();
                break;
            case R.id.login_username_delete:
                clearUsername();
                break;
        }
    }

    private void togglePwdVisibility() {
        // The button's selected state records whether the password is shown, with selected meaning
        // plain text. Each branch flips the state, swaps the transformation and puts the cursor
        // after the last character.
        if (showPwdButton.isSelected()) {
            showPwdButton.setSelected(false);
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordInput.setSelection(passwordInput.getText().toString().length());
        } else {
            showPwdButton.setSelected(true);
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordInput.setSelection(passwordInput.getText().toString().length());
        }
    }

    private void clearUsername() {
        usernameInput.setText("");
    }

    private void login() {
        email = usernameInput.getText().toString();
        password = passwordInput.getText().toString();
        if (!TextUtils.isEmpty(email) && (email.contains("...") || email.contains("---") || email.contains("__") || email.contains(".-_"))) {
            ToastUtils.showShort(this, getString(R.string.setting_login_input_vaild_email_tips));
            return;
        }
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showShort(this, getString(R.string.setting_cloud_input_email_tips));
            return;
        } else if (!Util.checkEmail(email)) {
            ToastUtils.showShort(this, getString(R.string.setting_login_input_vaild_email_tips));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(this, getString(R.string.setting_cloud_input_pwd_tips));
            return;
        }
        // Lengths 6 to 50 inclusive pass; a 5-character password shows the invalid-password toast
        // and sends nothing.
        if (password.length() < 6 || password.length() > 50) {
            ToastUtils.showShort(this, getString(R.string.setting_register_pwdnot_vaild));
            return;
        }
        // The request is sent only when getNetworkStatus returns 1 or 0; any other value shows the
        // check-network toast instead.
        if (NetUtils.getNetworkStatus(this) == 1 || NetUtils.getNetworkStatus(this) == 0) {
            loginRegister.loginCloudService(CloudLoginRegister.FLAG_LOGIN_EMAIL_PWD, email, password);
            // The dialog is shown after the request is issued; the delegate hides it when a login
            // reply arrives, and if it times out the listener from initAction shows the timeout
            // toast.
            progressDialog.showProgress(10000L, 65570);
        } else {
            ToastUtils.showShort(this, getString(R.string.setting_cloud_check_network_tips));
        }
    }

    /**
     * Used for reply code 16908803 with the register-first message: OK opens the registration
     * screen and Cancel only closes the dialog.
     */
    private void showMessageDialog(String string) {
        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(this);
        builder.setMessage(string);
        builder.setPositiveButton(R.string.addcamera_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                startActivity(CloudRegistAccountActivity.class);
                arg0.dismiss();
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

    /**
     * Used for reply code 16908807. It has only an OK button, which sends a register request with
     * the email and password kept from the last login() call.
     */
    private void showReRegisterDialog(String reString) {
        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(this);
        builder.setMessage(reString);
        builder.setPositiveButton(R.string.addcamera_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loginRegister.registerCloudService(CloudLoginRegister.FLAG_REGISTER_EMAIL_PWD, email, password);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The clear button is visible only while the username is non-empty; INVISIBLE instead of GONE
     * keeps its space in the layout.
     */
    TextWatcher usernameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            usernameDeleteButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Maps login reply codes to the UI. 201 shows the success toast, opens CloudMainActivity and
     * finishes this screen. 404 shows the network tip, and 500 or 999999 the unknown-error toast.
     * 16908803 opens the register dialog, 16908804 shows the mismatch toast and 16908807 opens the
     * re-register dialog. Any other code shows nothing.
     */
    private class LoginResponseDelegate extends CloudServiceResponseDelegate {
        @Override
        public void onResponse(int requestId, int responseCode) {
            switch (requestId) {
                case CloudLoginRegister.FLAG_LOGIN_EMAIL_PWD:
                    switch (responseCode) {
                        case 201:
                            ToastUtils.showShort(CloudLoginActivity.this, getString(R.string.setting_cloud_login_success));
                            startActivity(CloudMainActivity.class);
                            finish();
                            break;
                        case 404:
                            ToastUtils.showShort(CloudLoginActivity.this, getString(R.string.setting_cloud_check_network_tips));
                            break;
                        case 500:
                        case 999999:
                            ToastUtils.showShort(CloudLoginActivity.this, getString(R.string.setting_cloud_login_nuknow_error));
                            break;
                        case 16908803:
                            showMessageDialog(getString(R.string.setting_cloud_please_register_first_tips));
                            break;
                        case 16908804:
                            ToastUtils.showShort(CloudLoginActivity.this, getString(R.string.setting_cloud_login_emailpwd_not_match));
                            break;
                        case 16908807:
                            showReRegisterDialog(getString(R.string.setting_login_email_not_activite_regtips));
                            break;
                    }
                    // Runs for every FLAG_LOGIN_EMAIL_PWD reply, unlisted codes included, so the
                    // dialog from login() closes; replies with other request ids leave it as it
                    // is.
                    progressDialog.hideProgress();
                    break;
            }
        }
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_cloud_login;
    }

    @Override
    protected void getParams(Bundle bundle) {

    }

}
