/*
 * Lets the user pick a camera type by hand. Each row sets the shared BaseActivity.mCurDevType to
 * the same value routeByQrCode uses for that family and forwards the incoming QR_RESULT to the
 * next screen.
 */
package com.peltanix.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import io.zendavel.joylite.R;

public class AddCamSelectCamTypeActivity2 extends BaseActivity{

    private String qrResult;

    @Override
    public int bindLayout() {
        return R.layout.activity_select_cam_type2;
    }

    @Override
    public void findViewById() {
        View backView = findViewById(R.id.img_title_back);
        backView.setOnClickListener(this);
        View miniLayout=  findViewById(R.id.ly_mini_cube_ip_cam);
        miniLayout.setOnClickListener(this);

        View panTiltLayout=findViewById(R.id.ly_pan_tilt_ip_cam);
        panTiltLayout.setOnClickListener(this);

        View bullet500wLayout=findViewById(R.id.ly_bullet_ip_cam_500w);
        bullet500wLayout.setOnClickListener(this);
        RelativeLayout m103Ly= (RelativeLayout) findViewById(R.id.ly_mini_cube_ip_m103);
        // The M103 row is shown and clickable only when the flow did not start from a QR scan;
        // otherwise it keeps its layout visibility and has no listener.
        if(!isFromQR){
            m103Ly.setVisibility(View.VISIBLE);
            m103Ly.setOnClickListener(this);
        }
    }

    @Override
    public void getParams(Bundle bundle) {
        if (bundle != null) {
            qrResult = bundle.getString("QR_RESULT");
        }
    }

    @Override
    public void onSingleClick(View view) {
        // The forwarded QR_RESULT is null when this screen got no extras.
        Bundle bundle = new Bundle();
        bundle.putString("QR_RESULT", qrResult);
        switch (view.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            // Mini cube 0, pan-tilt 1 and 500w bullet 6 go to the binding-type screen; M103 uses 8
            // and goes to its reset screen.
            case R.id.ly_mini_cube_ip_cam:
                BaseActivity.mCurDevType = 0;
                startActivity(DanAddCamSelectBindingTypeActivity2.class, bundle);
                break;
            case R.id.ly_pan_tilt_ip_cam:
                BaseActivity.mCurDevType = 1;
                startActivity(DanAddCamSelectBindingTypeActivity2.class, bundle);
                break;
            case R.id.ly_bullet_ip_cam_500w:
                BaseActivity.mCurDevType = 6;
                startActivity(DanAddCamSelectBindingTypeActivity2.class, bundle);
                break;
            case R.id.ly_mini_cube_ip_m103:
                BaseActivity.mCurDevType = 8;
                startActivity(AddM103ResetActivity.class, bundle);
                break;
            default:
                break;
        }
    }

}
