/*
 * Tests the cloud personal-info screen. setUp reaches it by starting the main screen, signing in a
 * new activated account and tapping the entry on the cloud home. The nickname and password helpers
 * fill a form, clear earlier toasts and tap save, so each check reads only the newest message. The
 * tests cover the account details shown, a nickname change, a password change ending in a fresh
 * login, a gallery avatar that is cropped and saved, and the input checks of both forms.
 */
package com.peltanix.ui.activity.cloud;

import static com.peltanix.ui.activity.AppRun.*;
import static com.peltanix.ui.activity.cloud.CloudTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.nordavik.Library.cloud.api.CloudLoginRegister;
import com.peltanix.ui.activity.AppRun;
import com.peltanix.ui.activity.YsxMainActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

/** The cloud profile: nickname, avatar and a new password. */
@RunWith(RobolectricTestRunner.class)
public class CloudProfileTest {

    private static final String EMAIL = "dan@example.com";

    @Rule
    public final AppRun run = new AppRun();

    /**
     * Opened anew in setUp. Tests open child screens from it and return to it.
     */
    private CloudPersionalInfoActivity profile;

    @Before
    public void setUp() throws Exception {
        YsxMainActivity main = startMain();
        signedIn(EMAIL, "secret1");
        profile = clickAndOpen(cloudHome(main), R.id.ly_person_info, CloudPersionalInfoActivity.class);
    }

    private String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Resetting toasts before saving keeps a toast from an earlier attempt from passing the next
     * check.
     */
    private void saveNickname(CloudSetNicknameActivity screen, String name) {
        type(screen, R.id.edit_name_input, name);
        ShadowToast.reset();
        click(screen.findViewById(R.id.txt_save));
    }

    /**
     * Takes the old password, the new one and its repeat, filled in that order before the tap.
     */
    private void modify(CloudModifyPwdActivity screen, String old, String password, String again) {
        type(screen, R.id.modify_old_pwd_input, old);
        type(screen, R.id.modify_new_pwd_input, password);
        type(screen, R.id.modify_new_pwd_reinput, again);
        ShadowToast.reset();
        click(screen.findViewById(R.id.modify_btn));
    }

    @Test
    public void setsANicknameAndChangesThePassword() throws Exception {
        assertEquals(EMAIL, shown(profile, R.id.tv_account_user));
        assertEquals(text(R.string.setting_environment_foreign_prod), shown(profile, R.id.tv_env_info));
        // Before any nickname is set, the profile shows "dan", the part of EMAIL before the @.
        assertEquals("dan", shown(profile, R.id.text_nick_name));

        CloudSetNicknameActivity nickname = clickAndOpen(profile, R.id.ly_nickname, CloudSetNicknameActivity.class);
        // Saving shows a success toast and closes the nickname screen; the profile shows the new
        // name after returning.
        saveNickname(nickname, "Danny");
        assertEquals(text(R.string.setting_set_success), toast());
        assertTrue(nickname.isFinishing());
        returnTo(profile);
        assertEquals("Danny", shown(profile, R.id.text_nick_name));

        CloudModifyPwdActivity modify = clickAndOpen(profile, R.id.ly_pwd_modify, CloudModifyPwdActivity.class);
        // The wrong old password passes the local checks and is refused only by the request's
        // reply, so the toast is awaited.
        modify(modify, "wrong12", "newpass1", "newpass1");
        waitFor(() -> text(R.string.setting_setpwdok_oldpwderror_tips).equals(toast()));
        modify(modify, "secret1", "newpass1", "newpass1");
        // A successful change asks the user to log in again. After OK the app is logged out, which
        // checkBeforeLogin returning false confirms.
        waitFor(() -> text(R.string.setting_setpwdok_gotologin_tips).equals(alertMessage()));
        alertOk();
        assertFalse(new CloudLoginRegister(modify).checkBeforeLogin());
        // The login screen opens with the email filled in, and the new password logs in.
        CloudLoginActivity login = open(CloudLoginActivity.class);
        assertEquals(EMAIL, shown(login, R.id.login_username_input));
        type(login, R.id.login_pwd_input, "newpass1");
        click(login.findViewById(R.id.login_btn));
        waitFor(() -> text(R.string.setting_cloud_login_success).equals(toast()));
    }

    @Test
    public void anAvatarFromTheGalleryIsCroppedAndKept() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowActivity shadow = shadowOf(profile);
        click(profile.findViewById(R.id.img_profile_photo));
        // Tapping the photo starts a chooser for a result. Handing back a content URI, as if the
        // gallery picked it, makes the screen start a crop request.
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop asks for an output 150 pixels wide, so a 150 by 150 bitmap is returned in the
        // data extra.
        assertEquals(150, crop.getIntExtra("outputX", 0));
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // The avatar is kept as head.jpg in the activity's path folder.
        assertTrue(new File(CloudPersionalInfoActivity.path, "head.jpg").isFile());
    }

    @Test
    public void eachInputCheckShowsItsMessage() {
        CloudSetNicknameActivity nickname = clickAndOpen(profile, R.id.ly_nickname, CloudSetNicknameActivity.class);
        // A name of only spaces counts as empty. 17 characters is already too long.
        saveNickname(nickname, "  ");
        assertEquals(text(R.string.cloud_nick_name_no_empty), toast());
        saveNickname(nickname, "x".repeat(17));
        assertEquals(text(R.string.cloud_nick_name_too_long), toast());

        CloudModifyPwdActivity modify = clickAndOpen(profile, R.id.ly_pwd_modify, CloudModifyPwdActivity.class);
        // Rows are old password, new password, repeat and the expected toast. The last row refuses
        // a 5-character password even though both entries match and differ from the old one.
        String[][] cases = {
                {"", "newpass1", "newpass1", text(R.string.setting_cloud_account_modify_pwd_tips)},
                {"secret1", "", "newpass1", text(R.string.setting_cloud_input_newpwd)},
                {"secret1", "newpass1", "", text(R.string.setting_cloud_reinput_newpwd)},
                {"secret1", "newpass1", "newpass2", text(R.string.setting_cloud_account_re_new_pwd_not_same_tips)},
                {"secret1", "secret1", "secret1", text(R.string.setting_cloud_account_old_new_pwdcant_same_tips)},
                {"secret1", "12345", "12345", text(R.string.setting_register_pwdnot_vaild)},
        };
        for (String[] c : cases) {
            modify(modify, c[0], c[1], c[2]);
            assertEquals(String.join("/", c), c[3], toast());
        }
    }
}
