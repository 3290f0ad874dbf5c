/*
 * Shows the name of one camera and opens SetCamNameActivity to rename it; the camera is chosen by
 * the index passed in the start bundle. getParams reads the index and obtains a ControlManager,
 * initAction shows that manager's device name, and the rename screen's result updates the shown
 * text.
 */
package com.peltanix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordavik.Library.manager.ControlManager;

import io.zendavel.joylite.R;

/**
 * Basic camera settings: shows the camera name and opens the rename screen.
 */
public class SetBasicActivity extends BaseActivity {

    private static final int REQUEST_CAM_NAME = 1;

    private TextView camNameText;
    private int camIndex;
    private ControlManager controlManager;

    @Override
    protected int bindLayout() {
        return R.layout.activity_set_basic;
    }

    @Override
    protected void getParams(Bundle paramsBundle) {
        if (paramsBundle == null) return;
        // A missing key gives -1, which is passed on as it is to ControlManager and to the rename
        // screen.
        camIndex = paramsBundle.getInt("index", -1);
        // The manager returned by ControlManager.getControlManager is reused when there is one; a
        // new one is built for this index only when that call returns null.
        controlManager = ControlManager.getControlManager();
        if (controlManager == null) {
            controlManager = new ControlManager(camIndex, this);
        }
    }

    @Override
    protected void findViewById() {
        camNameText = (TextView) findViewById(R.id.txt_cam_name);
        findViewById(R.id.img_title_back).setOnClickListener(this);
        findViewById(R.id.ly_cam_name).setOnClickListener(this);
    }

    @Override
    protected void initAction() {
        camNameText.setText(controlManager.prepareDevice().devName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The rename screen has already saved the name; only the shown text changes here.
        if (requestCode == REQUEST_CAM_NAME && resultCode == RESULT_OK && data != null) {
            camNameText.setText(data.getStringExtra("NewName"));
        }
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                onBackPressed();
                break;
            case R.id.ly_cam_name:
                Bundle bundle = new Bundle();
                // The rename screen gets the same index, and REQUEST_CAM_NAME lets
                // onActivityResult tell its answer apart from any other result.
                bundle.putInt("index", camIndex);
                startActivityForResult(SetCamNameActivity.class, bundle, REQUEST_CAM_NAME);
                break;
            default:
                break;
        }
    }

}
