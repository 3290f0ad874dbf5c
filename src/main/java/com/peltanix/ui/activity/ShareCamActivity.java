/*
 * Lets the owner share one camera or revoke its sharing through DeviceManager. initAction
 * registers the share listener and creates the progress dialog that the click handlers use, so it
 * must run before any tap. A share or revoke request that the manager accepts shows the progress
 * dialog with a 10-second limit. Results come back through mHandler: a share opens
 * ShareQRCodeActivity with the returned UID, and a revoke hides the dialog and shows a toast on
 * success.
 */
package com.peltanix.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordavik.Library.callback.IShareDeviceListen;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.util.ToastUtils;
import com.peltanix.ui.view.CamAlertDialog;
import com.peltanix.ui.view.CamProgressDialog;

import io.zendavel.joylite.R;

public class ShareCamActivity extends BaseActivity {

    private ImageView backButton;
    private TextView shareOkView;
    private TextView shareCancelView;
    private CamProgressDialog progressDialog;

    private int camIndex;

    private DeviceManager deviceManager;

    @Override
    public void findViewById() {

        backButton = (ImageView) findViewById(R.id.img_title_back);
        ImageView shareBgImageView = (ImageView) findViewById(R.id.img_share_bg);
        shareOkView = (TextView) findViewById(R.id.txt_share_ok);
        shareCancelView = (TextView) findViewById(R.id.txt_share_cancel);

        backButton.setOnClickListener(this);
        shareOkView.setOnClickListener(this);
        shareCancelView.setOnClickListener(this);
    }

    @Override
    public void getParams(Bundle paramsBundle) {
        if (paramsBundle == null) return;
        camIndex = paramsBundle.getInt("index", -1);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // The UID arrives as msg.obj from shareSuccess and is passed on as "share_device" for
            // the QR code screen.
            case 65609:
                progressDialog.hideProgress();
                String UID = msg.obj.toString();
                Bundle bundle = new Bundle();
                bundle.putString("share_device", UID);
                startActivity(ShareQRCodeActivity.class, bundle);
                break;

            case 1049680:
                // A revoke result shows the success toast only when isSuccess is true (arg1 == 1).
                progressDialog.hideProgress();
                if (msg.arg1 == 1) {
                    ToastUtils.showShort(this, this.getString(R.string.list_share_cancle_success));
                }
                break;
        }
    }

    @Override
    public void initAction() {
        deviceManager = DeviceManager.getDeviceManager();
        deviceManager.setShareDeviceListen(new IShareDeviceListen() {
            @Override
            public void shareSuccess(String UID) {
                // Results are posted to mHandler rather than handled here, so dialog and screen
                // changes happen in handleMessage.
                Message message = mHandler.obtainMessage(65609, UID);
                mHandler.sendMessage(message);
            }

            @Override
            public void revokeShare(boolean isSuccess) {
                // The boolean travels as arg1, 1 for true and 0 for false; any queued 65570
                // message, the code the progress dialog is shown with, is then removed.
                mHandler.sendMessage(mHandler.obtainMessage(1049680, isSuccess ? 1 : 0, 0));
                mHandler.removeMessages(65570);
            }
        });

        // On timeout the dialog only shows a toast; no request is cancelled here.
        progressDialog = CamProgressDialog.createProgressDialog(
                this,
                0,
                this.getString(R.string.list_is_responding_wait),
                new CamProgressDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(CamProgressDialog d, int progress) {
                        Toast.makeText(ShareCamActivity.this, R.string.list_connection_timeout, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.txt_share_ok:
                shareDevice();
                break;
            case R.id.txt_share_cancel:
                showRevokeDialog(this);
                break;
            default:
                break;
        }
    }

    /**
     * 分享设备
     */
    private void shareDevice() {
        // When shareDev returns false no progress dialog is shown; the network-error toast appears
        // instead.
        if (deviceManager.shareDev(camIndex)) {
            // The dialog waits at most 10000 ms and is shown with code 65570; a share result hides
            // it in handleMessage.
            progressDialog.showProgress(10000L, 65570);
        } else {
            ToastUtils.showShort(ShareCamActivity.this, this.getString(R.string.list_net_iswrong));
        }

    }

    /**
     * 取消分享对话框
     */
    private void showRevokeDialog(final Context hostContext) {
        // hostContext is this activity, passed as a final parameter so the button listener below
        // can use it for the error toast.
        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(this);
        builder.setMessage(R.string.list_share_cancle_sure);
        builder.setPositiveButton(R.string.addcamera_ok,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Revocation starts only after the user confirms, and the dialog is
                        // dismissed whether or not the manager accepted the request.
                        if (deviceManager.revokeShare(camIndex)) {
                            progressDialog.showProgress(10000L, 65570);
                        } else {
                            ToastUtils.showShort(hostContext, hostContext.getString(R.string.list_net_iswrong));
                        }

                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.my_cancle,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_share_cam;
    }
}
