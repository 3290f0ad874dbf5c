/*
 * Tests resetting a cloud account password with a code sent by mail. Before each test the main
 * screen starts, the cloud login screen opens, and its forgot-password link opens the reset
 * screen. askCode types an email and asks for a code; submit fills in the code and both password
 * fields and presses reset. Both helpers clear the toast first, so each check sees only the newest
 * message. The tests cover a full reset followed by a login with the new password, each local
 * input check, and the server's refusals.
 */
package com.peltanix.ui.activity.cloud;

import static com.peltanix.ui.activity.AppRun.*;
import static com.peltanix.ui.activity.cloud.CloudTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltanix.ui.activity.AppRun;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;
import stubs.server.CloudServer;

/** Resetting a forgotten password with a mailed code. */
@RunWith(RobolectricTestRunner.class)
public class CloudForgotPasswordTest {

    private static final String EMAIL = "cat@example.com";

    @Rule
    public final AppRun run = new AppRun();

    private CloudLoginActivity login;
    private CloudForgotPwdActivity screen;

    @Before
    public void setUp() throws Exception {
        login = loginScreen(startMain());
        screen = clickAndOpen(login, R.id.login_text_pwd_forgot, CloudForgotPwdActivity.class);
    }

    private void askCode(String email) {
        type(screen, R.id.forget_username_input, email);
        ShadowToast.reset();
        click(screen.findViewById(R.id.forget_verify_get));
    }

    private void submit(String code, String password, String again) {
        type(screen, R.id.forget_verify_input, code);
        type(screen, R.id.forget_pwd_input, password);
        type(screen, R.id.forget_pwd_input_confirm, again);
        ShadowToast.reset();
        click(screen.findViewById(R.id.forget_btn));
    }

    @Test
    public void setsANewPasswordWithTheMailedCode() throws Exception {
        account(EMAIL, "secret1");
        askCode(EMAIL);
        waitFor(() -> text(R.string.setting_find_pwd_vercode_send_to_email).equals(toast()));
        // The code button is disabled as soon as a code has been sent.
        assertFalse(screen.findViewById(R.id.forget_verify_get).isEnabled());
        // The button must also show the seconds left before another code can be asked for.
        assertSecondsLeft(screen.findViewById(R.id.forget_verify_get));

        // Takes the code from the server's record for the email, which is the code the mail would
        // carry.
        submit(CloudServer.verificationCode(EMAIL), "newpass1", "newpass1");
        waitFor(() -> text(R.string.setting_setpwdok_gotologin_tips).equals(toast()));
        assertTrue(screen.isFinishing());

        // Logging in with the new password on the login screen underneath shows that the reset
        // took effect.
        type(login, R.id.login_username_input, EMAIL);
        type(login, R.id.login_pwd_input, "newpass1");
        click(login.findViewById(R.id.login_btn));
        waitFor(() -> text(R.string.setting_cloud_login_success).equals(toast()));
    }

    @Test
    public void eachInputCheckShowsItsMessage() {
        // These checks happen on the phone, one for an empty email and one for an email without a
        // valid form.
        askCode("");
        assertEquals(text(R.string.setting_cloud_input_email_tips), toast());
        askCode("cat");
        assertEquals(text(R.string.setting_login_input_vaild_email_tips), toast());

        // Each row holds the code, password, confirmation and expected toast, and breaks exactly
        // one rule, so each row expects its own message; a five-character password is refused as
        // not valid.
        String[][] cases = {
                {"", "newpass1", "newpass1", text(R.string.setting_find_pwd_vercode_cant_empty)},
                {"123456", "", "newpass1", text(R.string.setting_cloud_input_newpwd)},
                {"123456", "newpass1", "", text(R.string.setting_cloud_reinput_newpwd)},
                {"123456", "newpass1", "newpass2", text(R.string.setting_cloud_account_re_new_pwd_not_same_tips)},
                {"123456", "12345", "12345", text(R.string.setting_register_pwdnot_vaild)},
        };
        // The email is typed once, and submit leaves it in place for every case.
        type(screen, R.id.forget_username_input, EMAIL);
        for (String[] c : cases) {
            submit(c[0], c[1], c[2]);
            // The joined row is the failure message, so a failing case names itself.
            assertEquals(String.join("/", c), c[3], toast());
        }
    }

    @Test
    public void theServersRefusalsShowTheirMessages() throws Exception {
        askCode(EMAIL);
        // With no account yet, the server answers that the email is not registered.
        waitFor(() -> text(R.string.setting_finpwd_email_not_register).equals(toast()));

        register(EMAIL, "secret1");
        askCode(EMAIL);
        // Once registered but not activated, the request is refused with the not-activated
        // message.
        waitFor(() -> text(R.string.setting_login_email_not_activite_regtips).equals(toast()));

        CloudServer.activate(EMAIL);
        askCode(EMAIL);
        waitFor(() -> text(R.string.setting_find_pwd_vercode_send_to_email).equals(toast()));
        // A wrong code is refused by the server with the not-matching message.
        submit("bad", "newpass1", "newpass1");
        waitFor(() -> text(R.string.setting_setpwdok_vercodeemail_notmatch_tips).equals(toast()));

        // the button waits out its countdown; a screen opened again asks at once
        screen = clickAndOpen(login, R.id.login_text_pwd_forgot, CloudForgotPwdActivity.class);
        // The button on the new screen is enabled, so the request reaches the server, which
        // refuses a second code within 100 seconds.
        askCode(EMAIL);
        waitFor(() -> "You can't send twice email verification code in 100s".equals(toast()));
    }
}
