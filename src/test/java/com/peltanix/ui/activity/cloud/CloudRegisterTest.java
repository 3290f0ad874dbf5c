/*
 * Tests the registration screen, opened from the login screen's register link. Each submission
 * fills email, password and repeat, clears toasts and taps register. One test registers a new
 * address, sees the emailed-link alert and the code button countdown, then activates the account
 * on the stub server. The others cover the local input checks and an email already in use.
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

/** Registering a cloud account. */
@RunWith(RobolectricTestRunner.class)
public class CloudRegisterTest {

    private static final String EMAIL = "bob@example.com";

    @Rule
    public final AppRun run = new AppRun();

    private CloudRegistAccountActivity screen;

    @Before
    public void setUp() throws Exception {
        // Goes from the main screen through the cloud home and the login screen to registration.
        screen = clickAndOpen(loginScreen(startMain()), R.id.login_text_reg, CloudRegistAccountActivity.class);
    }

    private void submit(String email, String password, String again) {
        type(screen, R.id.reg_username_input, email);
        type(screen, R.id.reg_pwd_input, password);
        type(screen, R.id.reg_pwd_input2, again);
        ShadowToast.reset();
        click(screen.findViewById(R.id.reg_btn));
    }

    @Test
    public void registersAnAccountThatIsMailedItsLink() throws Exception {
        // activate() returns false before any account exists and true once registration has
        // reached the stub server.
        assertFalse(CloudServer.activate(EMAIL));
        submit(EMAIL, "secret1", "secret1");
        waitFor(() -> text(R.string.setting_register_link_to_email).equals(alertMessage()));
        // While the alert is shown, the code button label must contain a number of seconds.
        assertSecondsLeft(screen.findViewById(R.id.reg_verify_get));
        alertOk();
        assertTrue(screen.isFinishing());
        assertTrue(CloudServer.activate(EMAIL));
    }

    @Test
    public void eachInputCheckShowsItsMessage() {
        // Rows are email, password, repeat and the expected toast. An address such as "bob", with
        // no @, fails the format check, while an empty one gets its own message.
        String[][] cases = {
                {"", "secret1", "secret1", text(R.string.setting_cloud_input_email_tips)},
                {"bob", "secret1", "secret1", text(R.string.setting_login_input_vaild_email_tips)},
                {EMAIL, "", "secret1", text(R.string.setting_cloud_input_pwd_tips)},
                {EMAIL, "secret1", "", text(R.string.setting_cloud_input_pwd_again_tips)},
                {EMAIL, "secret1", "secret2", text(R.string.setting_cloud_account_re_new_pwd_not_same_tips)},
                {EMAIL, "12345", "12345", text(R.string.setting_register_pwdnot_vaild)},
        };
        for (String[] c : cases) {
            submit(c[0], c[1], c[2]);
            assertEquals(String.join("/", c), c[3], toast());
        }
    }

    @Test
    public void anEmailAlreadyInUseIsRefused() throws Exception {
        // account() registers and activates EMAIL first, so a second registration, even with
        // another password, is refused.
        account(EMAIL, "secret1");
        submit(EMAIL, "other12", "other12");
        waitFor(() -> text(R.string.email_is_already_exist).equals(toast()));
    }
}
