/*
 * Lists the devices held by DeviceManager and opens the camera settings screen for the tapped one,
 * passing its list position as "index". Each time the screen resumes, any shared ControlManager is
 * released before the list is redrawn, so the next screen starts without the previous device's
 * connection. onResume uses the adapter that initAction creates, so initAction must have run
 * first.
 */
package com.peltanix.ui.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.nordavik.Library.manager.ControlManager;
import com.nordavik.Library.manager.DeviceManager;
import com.peltanix.ui.adapter.AllCamSelectAdapter;

import io.zendavel.joylite.R;

public class SetSelectCamActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private long lastClickTime = 0;
    private ImageView backButton;
    private ListView camListView;
    private AllCamSelectAdapter camAdapter;

    @Override
    public void findViewById() {
        backButton = (ImageView) findViewById(R.id.img_title_back);
        camListView = (ListView) findViewById(R.id.lv_cam_select);
        camListView.setEmptyView(findViewById(R.id.txt_list_hint));
        backButton.setOnClickListener(this);
        camListView.setOnItemClickListener(this);
    }

    @Override
    public void initAction() {
        camAdapter = new AllCamSelectAdapter(this, R.layout.adapter_select_cam_list, DeviceManager.getDeviceManager().getDevices());
        camListView.setAdapter(camAdapter);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_select_cam;
    }

    @Override
    public void getParams(Bundle paramsBundle) {

    }

    @Override
    protected void onResume() {
        super.onResume();

        releaseControlManager();
        camAdapter.notifyDataSetInvalidated();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 切换设备时，注意断开设备
     */
    private void releaseControlManager() {
        ControlManager controlManager = ControlManager.getControlManager();
        if (controlManager != null) {
            controlManager.releaseManager();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentTime = SystemClock.elapsedRealtime();
        // Taps less than 1000 ms after the previous tap are dropped, and a dropped tap still moves
        // lastClickTime. Taps at 5000, 5600 and 6300 ms therefore open only one screen, because
        // 5600 and 6300 each fall within 1000 ms of the tap before.
        if (currentTime - lastClickTime < 1000) {
            lastClickTime = currentTime;
            return;
        }
        lastClickTime = currentTime;

        Bundle bundle = new Bundle();
        // The list position is passed under "index", the key the settings screens read for the
        // camera.
        bundle.putInt("index", position);
        startActivity(SetCamActivity.class, bundle);
    }

}
