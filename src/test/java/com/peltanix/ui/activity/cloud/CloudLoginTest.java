/*
 * Drives the cloud login screen through the app's UI under Robolectric. Accounts are set up with
 * CloudTestSupport against the stub CloudServer. setUp starts the main screen, and each test
 * reaches the login screen from the cloud home. Tests fill and submit the form through login and
 * read the outcome from the latest toast or alert. Between them they cover a login and logout
 * round trip, the local input checks, and the replies for an unregistered and an unactivated
 * account.
 */
package com.peltanix.ui.activity.cloud;

import static com.peltanix.ui.activity.AppRun.*;
import static com.peltanix.ui.activity.cloud.CloudTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.TextView;

import com.nordavik.Library.cloud.api.CloudLoginRegister;
import com.peltanix.ui.activity.AppRun;
import com.peltanix.ui.activity.YsxMainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

/** The cloud home, logging in and logging out. */
@RunWith(RobolectricTestRunner.class)
public class CloudLoginTest {

    private static final String EMAIL = "ann@example.com";

    @Rule
    public final AppRun run = new AppRun();

    private YsxMainActivity main;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh main screen, so each one starts from the same point before
        // opening the login screen.
        main = startMain();
    }

    /**
     * Clearing the recorded toasts before the tap means toast() can only report what this
     * submission showed. Without the reset, a message left by an earlier case could satisfy the
     * next assertion.
     */
    private void login(CloudLoginActivity screen, String email, String password) {
        type(screen, R.id.login_username_input, email);
        type(screen, R.id.login_pwd_input, password);
        ShadowToast.reset();
        click(screen.findViewById(R.id.login_btn));
    }

    @Test
    public void logsInFromTheSettingsTabAndLogsOut() throws Exception {
        account(EMAIL, "secret1");
        CloudLoginActivity screen = loginScreen(main);

        // The account exists and is activated, so a wrong password gets the mismatch toast. The
        // test waits for the toast rather than reading it at once.
        login(screen, EMAIL, "wrong12");
        waitFor(() -> text(R.string.setting_cloud_login_emailpwd_not_match).equals(toast()));

        login(screen, EMAIL, "secret1");
        waitFor(() -> text(R.string.setting_cloud_login_success).equals(toast()));
        // A successful login closes the login screen. The cloud home opened next shows the email
        // and offers logout on its one button.
        assertTrue(screen.isFinishing());
        CloudMainActivity home = open(CloudMainActivity.class);
        assertEquals(EMAIL, ((TextView) home.findViewById(R.id.tv_account_user)).getText().toString());
        Button button = home.findViewById(R.id.btn_login_or_exit);
        assertEquals(text(R.string.setting_cloud_logout), button.getText().toString());

        // Logging out asks for confirmation first. After OK, the same button reads login again,
        // the account line is hidden, and the stored access token is null.
        click(button);
        assertEquals(text(R.string.setting_cloud_account_make_sure_logout), alertMessage());
        alertOk();
        assertEquals(text(R.string.setting_cloud_login), button.getText().toString());
        assertFalse(home.findViewById(R.id.tv_account_user).isShown());
        assertNull(CloudLoginRegister.getAccountInfo(home, CloudLoginRegister.ACCESS_TOKEN));
    }

    @Test
    public void eachInputCheckShowsItsMessage() {
        CloudLoginActivity screen = loginScreen(main);
        // Each row is email, password and the expected toast. The rows imply that repeated dots or
        // underscores fail like a missing @, that an empty email has its own message, and that
        // passwords of 5 and 51 characters are both refused while the 7-character one passes.
        String[][] cases = {
                {"a...b@example.com", "secret1", text(R.string.setting_login_input_vaild_email_tips)},
                {"a__b@example.com", "secret1", text(R.string.setting_login_input_vaild_email_tips)},
                {"not-an-email", "secret1", text(R.string.setting_login_input_vaild_email_tips)},
                {"", "secret1", text(R.string.setting_cloud_input_email_tips)},
                {EMAIL, "", text(R.string.setting_cloud_input_pwd_tips)},
                {EMAIL, "12345", text(R.string.setting_register_pwdnot_vaild)},
                {EMAIL, "x".repeat(51), text(R.string.setting_register_pwdnot_vaild)},
        };
        for (String[] c : cases) {
            login(screen, c[0], c[1]);
            // The email/password pair is the failure message, so a failing row can be told apart.
            assertEquals(c[0] + "/" + c[1], c[2], toast());
        }
        // Removing the active network after the input cases leaves the input valid, so the network
        // toast is the one expected.
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        login(screen, EMAIL, "secret1");
        assertEquals(text(R.string.setting_cloud_check_network_tips), toast());
    }

    @Test
    public void anUnknownOrNotActivatedAccountIsToldWhatToDo() throws Exception {
        // No account exists for EMAIL in this test, so login answers with a register-first alert,
        // and OK opens the registration screen.
        CloudLoginActivity screen = loginScreen(main);
        login(screen, EMAIL, "secret1");
        waitFor(() -> text(R.string.setting_cloud_please_register_first_tips).equals(alertMessage()));
        alertOk();
        open(CloudRegistAccountActivity.class);

        // register() creates the account without activating it, so the second login is told to
        // activate it by email instead.
        register(EMAIL, "secret1");
        login(screen, EMAIL, "secret1");
        waitFor(() -> text(R.string.setting_login_email_not_activite_regtips).equals(alertMessage()));
    }
}
