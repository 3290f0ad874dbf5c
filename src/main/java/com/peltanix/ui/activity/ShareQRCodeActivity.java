/*
 * Shows a QR code for a shared device id and lets the user send it as an image through the system
 * share chooser. Once the image view has been laid out, generateQRCode passes the id, the view's
 * smaller side and the activity handler to QRUtils.EncodeQRCode. The finished bitmap comes back as
 * message 21, is kept in qrBitmap and is displayed. The share button sends that same bitmap, and
 * onDestroy recycles it.
 */
package com.peltanix.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.nordavik.Library.util.QRUtils;

import io.zendavel.joylite.R;

/**
 *  二维码分享页面
 */
public class ShareQRCodeActivity extends BaseActivity{
    //二维码分享图片
    private ImageView qrCodeImageView;
    //传递的摄像头数据
    private String shareDeviceUid;
    //二维码图片
    private Bitmap qrBitmap;

    @Override
    public int bindLayout() {
        return R.layout.activity_qr_code_share;
    }

    @Override
    public void findViewById() {
        findViewById(R.id.img_title_back).setOnClickListener(this);
        findViewById(R.id.btn_share_qr_code).setOnClickListener(this);
        qrCodeImageView = (ImageView) findViewById(R.id.img_share_qr_code);
    }

    @Override
    public void getParams(Bundle bundle) {
        // With no bundle the method returns at once, and shareDeviceUid stays null, so null is
        // what gets encoded later.
        if (null == bundle) {
            return;
        }
        // The id is read from the launching intent's extras under "share_device", not from the
        // bundle argument.
        shareDeviceUid = getIntent().getExtras().getString("share_device");

    }


    @Override
    protected void handleMessage(Message msg) {
        // 二维码生成完成
        if (msg.what == 21) {
            // msg.obj must be a Bitmap here; the field keeps it so the share button and
            // recycleBitmap work on the image being shown.
            qrBitmap = (Bitmap) msg.obj;
            qrCodeImageView.setImageBitmap(qrBitmap);
        }
    }

    @Override
    public void initAction() {
        generateQRCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleBitmap();
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            //返回键
            case R.id.img_title_back:
                finish();
                break;
            //分享二维码
            case R.id.btn_share_qr_code:
                // qrBitmap is null until message 21 arrives, so a tap before then shares plain
                // text that carries only the subject.
                shareQRCode(getTitle().toString(), "Share", null, qrBitmap);
                break;
        }
    }

    private void shareQRCode(String title, String subject, String content, Bitmap image) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        if (image == null) {
            intent.setType("text/plain");
        } else {
            // insertImage writes the bitmap into the shared image store on every share, so
            // repeated taps add repeated copies; a null return from it falls back to text/plain.
            final String imagePath = MediaStore.Images.Media.insertImage(
                    this.getContentResolver(), image, null, null);
            if (imagePath == null) {
                intent.setType("text/plain");
            } else {
                final Uri imageUri = Uri.parse(imagePath);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(Intent.createChooser(intent, title));
    }

    private void recycleBitmap() {
        // The isRecycled check and the reset to null keep a second call from recycling the same
        // bitmap twice.
        if (null != qrBitmap && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
    }


    private void generateQRCode() {
        // Waiting for a global layout pass makes getWidth and getHeight return the laid-out size
        // instead of the 0 they report before layout.
        qrCodeImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
               // The smaller side keeps the square code inside the view; for a 600×480 view the
               // size is 480.
               int qrCodeDimen = qrCodeImageView.getHeight() < qrCodeImageView.getWidth() ?
                        qrCodeImageView.getHeight() : qrCodeImageView.getWidth();
                QRUtils.EncodeQRCode(shareDeviceUid, qrCodeDimen, mHandler);
            }
        });
    }
}
