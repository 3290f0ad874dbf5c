/*
 * Shows the device's SD card free and total space and lets the user format the card. The listener
 * turns format results into message 65590 and info results into 65591. initAction posts 65591 once
 * so the figures appear at once. Starting a format shows a cleaning indicator and a 15-second
 * timeout. The result or the timeout hides the indicator, and after a timeout the result toast is
 * skipped. A successful format asks the device for SD info again, which refreshes the figures.
 */
package com.peltanix.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordavik.Library.manager.ControlManager;
import com.nordavik.Library.model.DevBasicInfo;
import com.nordavik.Library.model.FuncFlagBean;
import com.nordavik.Library.util.ScreenUtils;
import com.nordavik.Library.util.ToastUtils;
import com.peltanix.ui.view.CamAlertDialog;

import io.zendavel.joylite.R;

import java.text.NumberFormat;

public class SDCardInfoActivity extends BaseActivity {
    private ControlManager controlManager;
    private TextView freeSpaceText, totalSpaceText, cleaningText;
    private RelativeLayout cleanLayout;//整个清除SD卡的View
    private DevBasicInfo devInfo;
    private int deviceIndex;
    /**
     * Set by the timeout task. A format result that arrives after it still hides the indicator and
     * refreshes the info, but shows no toast.
     */
    private boolean cleanTimedOut = false;
    /**
     * Runs 15 s after a format request unless a result removes it first. Hiding the indicator also
     * lets back work again.
     */
    private Runnable cleanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            cleaningText.setVisibility(View.GONE);
            cleanTimedOut = true;
        }
    };

    @Override
    protected void findViewById() {
        this.findViewById(R.id.img_title_back).setOnClickListener(this);
        freeSpaceText = (TextView) findViewById(R.id.sd_available_space);
        totalSpaceText = (TextView) findViewById(R.id.sd_total_space);
        cleaningText = (TextView) findViewById(R.id.text_cleaning);
        cleanLayout = (RelativeLayout) findViewById(R.id.clean_sd_layout);
        cleanLayout.setOnClickListener(this);
        cleaningText.setOnClickListener(this);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_sdcard_info;
    }

    @Override
    protected void getParams(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Without an "index" key, getInt gives 0.
        deviceIndex = bundle.getInt("index");
        controlManager = ControlManager.getControlManager();
        if (controlManager == null) {
            controlManager = new ControlManager(deviceIndex, this);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 65591:
                devInfo = controlManager.prepareDevice();
                int freeSpace = devInfo.m_sd_free;
                int totalSpace = devInfo.m_sd_total;
                Log.i("luyu", "freeSpace: " + freeSpace);
                Log.i("luyu", "totalSpace: " + totalSpace);
                freeSpaceText.setText(formatSpaceGb(freeSpace) + "G");
                totalSpaceText.setText(formatSpaceGb(totalSpace) + "G");
                // Clearing is allowed only when the total is positive and not below the free
                // space. For example, a total of 0, or a free value larger than the total,
                // disables it.
                cleanLayout.setEnabled(totalSpace > 0 && totalSpace >= freeSpace);
                break;
            case 65590:
                // The timeout is cancelled first so it cannot fire after a result and set
                // cleanTimedOut.
                mHandler.removeCallbacks(cleanTimeoutTask);
                cleaningText.setVisibility(View.GONE);
                if ((Boolean) msg.obj) {
                    // After a successful format, fresh SD info is requested. Its callback arrives
                    // as 65591 and updates both texts.
                    controlManager.controlFunction(ControlManager.FLAG_DEV_SD_CARD_INFO, "");
                    if (!cleanTimedOut) {
                        ToastUtils.showShort(this, R.string.list_clean_success);
                    }
                } else {
                    if (!cleanTimedOut) {
                        ToastUtils.showShort(this, R.string.list_clean_fail);
                    }
                }
                break;
        }
    }

    @Override
    protected void initAction() {
        controlManager.setSetDeviceListen(new ControlManager.ISetDeviceListen() {

			@Override
			public void setDevice(int type, boolean result) {
				// Any type other than the two cases still sends a message with what 0, and
				// handleMessage ignores it.
				Message msg = new Message();
				switch(type){
				case ControlManager.FLAG_DEV_SD_CARD_FORMAT:
					  msg.obj = result;
                      msg.what = 65590;
					break;
				case ControlManager.FLAG_DEV_SD_CARD_INFO:
					  msg.what = 65591;
					break;
				}
				mHandler.sendMessage(msg);
				
			}

			@Override
			public void setDevice(int type, boolean result,FuncFlagBean.FuncFlag funcFlag) {

			}
        });
        // The background is sized to 16:9 of the screen width. For example, a width of 1080 gives
        // 1080*9/16 = 607 in integer math.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenWidth(this)
                * 9 / 16);
        findViewById(R.id.sd_info_bg_layout).setLayoutParams(layoutParams);
        // This fills the texts from the current device info without waiting for a callback.
        mHandler.sendEmptyMessage(65591);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while a format is pending, meaning the indicator is visible.
        if (cleaningText.getVisibility() == View.VISIBLE) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending timeout is removed so it cannot change views after destroy.
        mHandler.removeCallbacks(cleanTimeoutTask);
    }

    private String formatSpaceGb(int spaceMb) {
        // Zero returns early. Otherwise the value is divided by 1024 and shown with at most one
        // fraction digit in the default locale, so 1536 gives "1.5", 30000 gives "29.3" and 2048
        // gives "2".
        if (spaceMb == 0) {
            return "0";
        }
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(1);
        return format.format(spaceMb / 1024.0);
    }

    private void showCleanConfirm() {
        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(this);
        builder.setMessage(R.string.list_sure_clean_space);
        builder.setPositiveButton(R.string.addcamera_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request, the indicator, the flag reset and the timer all start
                        // together. The flag is reset so a timeout from an earlier format does not
                        // hide this result's toast.
                        controlManager.controlFunction(ControlManager.FLAG_DEV_SD_CARD_FORMAT, "");
                        cleaningText.setVisibility(View.VISIBLE);
                        cleanTimedOut = false;
                        mHandler.postDelayed(cleanTimeoutTask, 15000);
                    }
                });
        builder.setNegativeButton(R.string.my_cancle,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                onBackPressed();
                break;
            case R.id.clean_sd_layout:
                showCleanConfirm();
                break;
        }
    }

}
