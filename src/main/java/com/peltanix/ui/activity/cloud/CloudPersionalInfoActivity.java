/*
 * Shows the signed-in cloud account's profile: a nickname, the username in both the account and
 * email fields, a 16:9 header with a centered avatar, and a label naming the server environment.
 * To change the avatar, tapping it opens an image picker (request 1). The chosen image goes to the
 * system crop action (request 3), which returns a small bitmap inline. That bitmap is saved as
 * head.jpg under path and shown, and initAction reloads the same file the next time the screen
 * opens. loginRegister is created in initAction, and getDisplayName and onResume both read it.
 */
package com.peltanix.ui.activity.cloud;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavik.Library.cloud.api.CloudLoginRegister;
import com.nordavik.Library.cloud.request.CloudServiceConfig;
import com.peltanix.ui.activity.BaseActivity;
import com.peltanix.ui.view.RoundImageView;
import com.peltanix.utils.Constants;

import io.zendavel.joylite.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CloudPersionalInfoActivity extends BaseActivity {

    private TextView nickNameText;
    private TextView accountText;
    private TextView emailText;
    private RoundImageView avatarView;
    private LinearLayout nicknameLayout;
    private LinearLayout pwdModifyLayout;
    private FrameLayout infoBackground;

    private CloudLoginRegister loginRegister;
    private Bitmap avatarBitmap;
    private TextView envText;

    /**
     * Folder for the saved avatar, under the external storage root; saveBitmap writes head.jpg
     * here and initAction reads it back.
     */
    public static String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/JoyLiteHome/HeadPhoto/";
    /**
     * Name of the preferences file that holds nicknames, keyed by username, which getDisplayName
     * reads.
     */
    protected static final String SP_NICKNAME_INFO = "NICKNAME_INFO";

    @Override
    protected void getParams(Bundle bundle) {
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_cloud_persional_info;
    }

    @Override
    protected void findViewById() {
        findViewById(R.id.img_title_back).setOnClickListener(this);
        nickNameText = (TextView) findViewById(R.id.text_nick_name);
        accountText = (TextView) findViewById(R.id.tv_account_user);
        emailText = (TextView) findViewById(R.id.tv_email);
        avatarView = (RoundImageView) findViewById(R.id.img_profile_photo);
        nicknameLayout = (LinearLayout) findViewById(R.id.ly_nickname);
        pwdModifyLayout = (LinearLayout) findViewById(R.id.ly_pwd_modify);
        infoBackground = (FrameLayout) findViewById(R.id.fl_persional_info_bg);

        avatarView.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        pwdModifyLayout.setOnClickListener(this);

        // The header is 9/16 of the screen width and the avatar is a square half its height; for a
        // width of 1080 the header is 607 px and the avatar 303 px, both by integer division.
        int height = (9 * mScreenRealWidth / 16);
        infoBackground.setLayoutParams(new LinearLayout.LayoutParams(mScreenRealWidth, height));
        avatarView.setLayoutParams(new FrameLayout.LayoutParams(height / 2, height / 2, Gravity.CENTER));

        envText = (TextView) findViewById(R.id.tv_env_info);
        SharedPreferences setting = getSharedPreferences(Constants.FIRST_START_APP, MODE_PRIVATE);
        // The stored value 0 selects the foreign label and 1 the CN label, while SERVER_ENV 0, 1
        // or 2 selects dev, stag or prod; any other pair leaves the text as it is but still makes
        // it visible.
        int envServer = setting.getInt(Constants.CLOUD_EVN, 0);

        if (CloudServiceConfig.SERVER_ENV == 0 && envServer == 0) {
            envText.setText(getString(R.string.setting_environment_foreign_dev));
        } else if (CloudServiceConfig.SERVER_ENV == 0 && envServer == 1) {
            envText.setText(getString(R.string.setting_environment_cn_dev));
        } else if (CloudServiceConfig.SERVER_ENV == 1 && envServer == 0) {
            envText.setText(getString(R.string.setting_environment_foreign_stag));
        } else if (CloudServiceConfig.SERVER_ENV == 1 && envServer == 1) {
            envText.setText(getString(R.string.setting_environment_cn_stag));
        } else if (CloudServiceConfig.SERVER_ENV == 2 && envServer == 0) {
            envText.setText(getString(R.string.setting_environment_foreign_prod));
        } else if (CloudServiceConfig.SERVER_ENV == 2 && envServer == 1) {
            envText.setText(getString(R.string.setting_environment_cn_prod));
        }

        envText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initAction() {
        loginRegister = new CloudLoginRegister(this);

        nickNameText.setText(getDisplayName());
        accountText.setText(loginRegister.getUsername());
        emailText.setText(loginRegister.getUsername());
        // decodeFile gives null when no avatar has been saved yet, so the layout's default image
        // stays.
        Bitmap cloudPhoto = BitmapFactory.decodeFile(path + "head.jpg");
        if (cloudPhoto != null) {
            avatarView.setImageBitmap(cloudPhoto);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request codes 1 (picked image) and 2 (file at the storage root) both lead into
        // cropPhoto, whose result comes back as code 3.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {      //返回的结果
                    Uri uri = data.getData();
                    cropPhoto(uri);
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {      //返回的结果
                    // This crops a head.jpg at the external storage root, which is not the file
                    // saveBitmap writes under path.
                    cropPhoto(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/head.jpg")));
                }
                break;
            case 3:     //返回裁剪照片的数据
                // The crop result is read whenever data is present, without checking resultCode;
                // the bitmap is in the "data" extra because cropPhoto asked for return-data.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    try {
                        avatarBitmap = (Bitmap) extras.getParcelable("data");
                        if (avatarBitmap != null) {
                            saveBitmap(avatarBitmap);
                            avatarView.setImageBitmap(avatarBitmap);
                        } else {
                            // A crop that returns no bitmap falls back to the launcher icon and
                            // saves nothing.
                            avatarView.setImageResource(R.drawable.ic_launcher);
                        }
                    } catch (Exception e) {

                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The cropped bitmap is recycled only once the activity is being destroyed, because
        // avatarView displays it until then.
        if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
            avatarBitmap.recycle();
        }
        avatarBitmap = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read again on every resume, so a nickname changed in CloudSetNicknameActivity shows on
        // return.
        nickNameText.setText(getDisplayName());

        // If the stored login no longer passes checkBeforeLogin, the profile closes.
        if (!loginRegister.checkBeforeLogin()) {
            finish();
        }
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                onBackPressed();
                break;
            case R.id.img_profile_photo:
                pickPhoto();
                break;
            case R.id.ly_nickname:
                startActivity(CloudSetNicknameActivity.class);
                break;
            case R.id.ly_pwd_modify:
                startActivity(CloudModifyPwdActivity.class);
                break;
        }
    }

    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.list_media_database)), 1);
    }

    /**
     * Uses the stored nickname cut to 16 characters (a 20-character nickname keeps its first 16);
     * with none stored, it uses the username up to its first @, or the whole username if it has no
     * @.
     */
    private String getDisplayName() {
        String name = getSharedPreferences(SP_NICKNAME_INFO, MODE_PRIVATE).getString(loginRegister.getUsername(), "");

        if (TextUtils.isEmpty(name)) {
            name = loginRegister.getUsername().split("@")[0];
        } else if (name.length() > 16) {
            name = name.substring(0, 16);
        }

        return name;
    }

    /**
     * Asks the system crop action for a 1:1 crop scaled to 150x150 and returned inline as a
     * bitmap, not written to a file; the result arrives as request 3.
     */
    public void cropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);      //设置宽高比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);    //设置裁剪图片宽高
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Masks the image to a circle. side is the shorter edge; a circle of that diameter is drawn at
     * the top-left, then SRC_IN draws the whole bitmap scaled into that square, keeping only
     * pixels inside the circle. For 200x100 input, side is 100, the image is squeezed into the
     * left 100x100 and the right half of the 200x100 output stays transparent. roundPx uses
     * integer division, so side 101 gives radius 50.
     */
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side;

        if (width < height) {
            side = width;
        } else {
            side = height;
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        final RectF rectF = new RectF(0, 0, side, side);
        float roundPx = side / 2;
        // 画圆角矩形作为遮罩
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rectF, paint);// 以Mode.SRC_IN模式合并bitmap和已经draw了的圆角矩形

        return output;
    }

    /**
     * Does nothing unless external storage is mounted; otherwise it creates the folder and
     * overwrites head.jpg with a quality-100 JPEG, then flushes and closes the stream in finally
     * even if compress fails.
     */
    private void saveBitmap(Bitmap info) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        File folder = new File(path);
        folder.mkdirs();
        String headFileName = path + "head.jpg";

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(headFileName);
            info.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
