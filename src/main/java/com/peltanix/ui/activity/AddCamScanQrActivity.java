/*
 * Turns a QR code into the next step of adding a camera. Codes come from the live ZXingView
 * through onScanQRCodeSuccess, or from a gallery image whose path is handed with mHandler to
 * QRUtils.DecodeQRCode; a message 18 whose obj holds a string goes through that same method. A
 * code without "_" and longer than 30 characters is Base64-decoded and added straight away as a
 * share code. Any other code goes to routeByQrCode, which matches model strings, sets the shared
 * mCurDevType and passes "uid_admin" on as QR_RESULT. Scanning starts in onResume and the camera
 * stops in onStop.
 */
package com.peltanix.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.core.ScanBoxView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.util.L;
import com.nordavik.Library.util.QRUtils;
import com.nordavik.Library.util.ScreenUtils;
import com.nordavik.Library.util.ToastUtils;

import io.zendavel.joylite.R;

public class AddCamScanQrActivity extends BaseActivity implements QRCodeView.Delegate {

    private QRCodeView qrView;
    private TextView handTypeText;

    /**
     * Resets the shared noSpeaker, isThreeResolution and mBindType flags before each route, so
     * values from an earlier scan do not carry over.
     */
    private void handleScanResult(boolean isShareCode, String code) {
        noSpeaker = false;
        isThreeResolution = false;
        mBindType = 1;
        L.i(TAG, "onScanQRCodeSuccess: " + code + ", length: " + code.length());

        if (isShareCode) {
            addDevByShareCode(code);
        } else {
            routeByQrCode(code);
        }
    }

    /**
     * Checks run in order and the first match wins. Example: "X_M301" gives uid "X", QR_RESULT
     * "X_admin", mCurDevType 6 and isThreeResolution true.
     */
    private void routeByQrCode(String code) {
        isFromQR = true;
        Bundle data = new Bundle();
        if (code.contains("_")) {
            if (code.contains("M301") || code.contains("M202")||code.contains("G205")
                    ||code.contains("G207")||code.contains("G208")) {
                String uid = code.split("_")[0];
                String uidPwd = uid + "_admin";
                mCurDevType = 6;
                data.putString("QR_RESULT", uidPwd);
                if(code.contains("M301")){
                    isThreeResolution = true;
                }
                if(code.contains("G208")){
                    noSpeaker = true;
                }
                startActivity(DanAddCamSelectBindingTypeActivity2.class, data);

            } else if (code.contains("S201") || code.contains("S212")||code.contains("S213")) {
                String uid = code.split("_")[0];
                String uidPwd = uid + "_admin";
                mCurDevType = 1;
                data.putString("QR_RESULT", uidPwd);
                startActivity(DanAddCamSelectBindingTypeActivity2.class, data);
            }else if (code.contains("M103")||code.contains("M213")||code.contains("M216")) {
                String uid = code.split("_")[0];
                String uidPwd = uid + "_admin";
                mCurDevType = 8;
                data.putString("QR_RESULT", uidPwd);
                startActivity(AddM103ResetActivity.class, data);
            }else if (code.contains("C211")) {
                String uid = code.split("_")[0];
                String uidPwd = uid + "_admin";
                mCurDevType = 0;
                data.putString("QR_RESULT", uidPwd);
                startActivity(DanAddCamSelectBindingTypeActivity2.class, data);
            } else if(code.contains("admin")) {
                data.putString("QR_RESULT", code);
                startActivity(AddCamSelectCamTypeActivity2.class, data);
            }else{
                code.toLowerCase().contains("_ysx");
                ToastUtils.showShort(this,getString(R.string.addcamera_into_the_qr_code_information_is_wrong));
            }
        } else {
            // Codes without "_" reach this point only at 30 characters or less; exactly 20 are
            // taken as a bare uid and "_admin" is appended, and any other length shows an error
            // toast.
            if (code.length() == 20) {
                data.putString("QR_RESULT", code + "_admin");
                startActivity(AddCamSelectCamTypeActivity2.class, data);
            } else {
                ToastUtils.showShort(this,getString(R.string.addcamera_into_the_qr_code_information_is_wrong));
            }
        }

    }

    private void stopCamera() {
        qrView.stopCamera();
    }

    @Override
    public void findViewById() {
        findViewById(R.id.img_title_back).setOnClickListener(this);
        qrView = (ZXingView) findViewById(R.id.zx_view);
        ScanBoxView scanBoxView = qrView.getScanBoxView();
        // Tablets get a fixed 600 by 600 box with a 380 top offset; on phones each side is two
        // thirds of the available width, for example 720 for 1080.
        if (ScreenUtils.isPad(AddCamScanQrActivity.this)) {
            scanBoxView.setRectWidth(600);
            scanBoxView.setRectHeight(600);
            scanBoxView.setTopOffset(380);
        } else {
            scanBoxView.setRectWidth(mScreenAvailableWidth * 2 / 3);
            scanBoxView.setRectHeight(mScreenAvailableWidth * 2 / 3);
        }

        handTypeText = (TextView) findViewById(R.id.text_hand_type);
        SpannableString spannableString = new SpannableString(
                this.getString(R.string.add_cam_scan_uid_lost));
        // Underlines the whole link text.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);

        handTypeText.setText(spannableString);
        handTypeText.setOnClickListener(this);

        findViewById(R.id.img_get_qr_code).setOnClickListener(this);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 18:
                Object obj = msg.obj;
                String result = null;
                if (obj != null) {
                    result = obj.toString();
                }
                if (result != null) {
                    onScanQRCodeSuccess(result);
                } else {
                    ToastUtils.showLong(this, getString(R.string.list_code_scan_failed));
                }
                break;
        }
    }

    @Override
    public void initAction() {
        qrView.setDelegate(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 comes from openGalleryPicker. The path is read from the DATA column; the URI
        // path is used when the cursor is null or empty or has no such column.
        if (resultCode == RESULT_OK && requestCode == 100) {
            Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
            String path = null;
            if (cursor != null) {
                int idx = cursor.getColumnIndex(Images.ImageColumns.DATA);
                if (cursor.moveToFirst() && idx >= 0) {
                    path = cursor.getString(idx);
                } else {
                    path = data.getData().getPath();
                }
                cursor.close();
            } else {
                path = data.getData().getPath();
            }
            QRUtils.DecodeQRCode(path, mHandler);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        qrView.onDestroy();
        qrView = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        startScanning();
    }


    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    @Override
    public void onScanQRCodeSuccess(String code) {

        // Example: a 40-character code without "_" is Base64-decoded, and a decoded result that is
        // empty or under 20 characters shows the error toast. A code with "_" of any length goes
        // the normal route.
        if (!code.contains("_") && code.length() > 30) {
            String decodeCode = QRUtils.decodeBase64(code);
            if (TextUtils.isEmpty(decodeCode) || decodeCode.length() < 20) {
                ToastUtils.showLong(this,R.string.addcamera_into_the_qr_code_information_is_wrong);
            } else {
                handleScanResult(true, decodeCode);
            }
        } else {
            handleScanResult(false, code);
        }
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.text_hand_type:
                // Manual entry also clears isFromQR, so the type screen shows the M103 option.
                isFromQR = false;
                noSpeaker = false;
                isThreeResolution = false;
                mBindType = 1;
                startActivity(AddCamSelectCamTypeActivity2.class);
                break;
            case R.id.img_get_qr_code:
                // Without storage permission nothing opens here; permissionResult opens the picker
                // once permission is granted.
                if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    return;
                }
                openGalleryPicker();
                break;
            case R.id.img_title_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHandler.removeMessages(65648);
        stopCamera();
    }

    @Override
    public void permissionResult(String permission, boolean isPermissionGranted) {
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                if (!isPermissionGranted)
                    ToastUtils.showLong(this,
                            R.string.addcamera_to_open_storage_author_title);
                else {
                    openGalleryPicker();
                }
                break;
        }
    }

    @Override
    public void getParams(Bundle bundle) {

    }

    /**
     * Needs at least two parts: the first is the uid and the second goes to addDevByShare. The
     * main screen opens whether or not the add worked, with add_cam_flag set to the result.
     */
    private void addDevByShareCode(String code) {
        String[] uid_share = code.split("_");

        if (uid_share.length > 1) {
            DeviceManager mDeviceManager = DeviceManager.getDeviceManager();
            // 添加分享设备
            boolean ret = mDeviceManager.addDevByShare(
                    getString(R.string.addcamera_camera), uid_share[0], uid_share[1]);
            // Only a successful add initializes the device and records it as "share" in
            // DEVICE_BIND_UID; apply saves in the background.
            if (ret) {
                // 初始化设备状态
                mDeviceManager.initDevByUid(uid_share[0]);
                // 保存设备绑定状态
                SharedPreferences sp = getSharedPreferences("DEVICE_BIND_UID",
                        Context.MODE_PRIVATE);
                sp.edit().putString(uid_share[0], "share").apply();
            }

            Bundle bundle = this.getIntent().getExtras();
            if (bundle == null)
                bundle = new Bundle();
            bundle.putBoolean("add_cam_flag", ret);
            bundle.putString("cam_uid", uid_share[0]);
            startActivity(YsxMainActivity.class, bundle);
            finish();
        } else {
            ToastUtils.showLong(AddCamScanQrActivity.this,
                    R.string.addcamera_into_the_qr_code_information_is_wrong);
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_scan_qr;
    }

    /**
     * Wraps an image pick in a chooser; the result returns to onActivityResult under code 100.
     */
    private void openGalleryPicker() {
        Intent innerIntent = new Intent(Intent.ACTION_PICK);
        innerIntent.setType("image/*");
        Intent wrapperIntent = Intent.createChooser(innerIntent, getString(R.string.list_media_database));
        startActivityForResult(wrapperIntent, 100);
    }

    private void startScanning() {
        qrView.startSpotAndShowRect();
    }
}
