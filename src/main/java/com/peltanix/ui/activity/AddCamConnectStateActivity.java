/*
 * Shows the failed-bind result screen. initAction fills in the failure text, red hint, exit button
 * and a device-type image. The confirm button returns to the main screen with add_cam_flag false
 * after resetting the shared bind settings. "Add again" switches to AP bind type and opens QR
 * scanning. The underlined text opens a help popup that is built once, reused, and dims the window
 * until dismissed. The back key is ignored.
 */
package com.peltanix.ui.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peltanix.ui.view.PerfectPopupWindow;

import io.zendavel.joylite.R;

public class AddCamConnectStateActivity extends BaseActivity {
    private ImageView img_bind_result;
    private TextView text_add_result, txt_bind_hint;
    private Button btn_add_exit, btn_sure;


    /**
     * The popup and its views are created together in showFailurePopup on first use and reused
     * afterward.
     */
    private PerfectPopupWindow popupWindow;
    private TextView txt_title, txt_description;
    private ImageView img_guide, img_guide_off;
    private View mPopupContentView;


    @Override
    public int bindLayout() {
        return R.layout.activity_connect_succeed;
    }

    @Override
    public void getParams(Bundle savedInstanceState) {
    }

    @Override
    public void findViewById() {
        img_bind_result = (ImageView) findViewById(R.id.img_connect_state);
        text_add_result = (TextView) findViewById(R.id.text_add_result);

        txt_bind_hint = (TextView) findViewById(R.id.txt_bind_hint);
        btn_add_exit = (Button) findViewById(R.id.btn_add_again);
        btn_sure = (Button) findViewById(R.id.btn_sure);

        text_add_result.setOnClickListener(this);
        btn_add_exit.setOnClickListener(this);
        btn_sure.setOnClickListener(this);

        // setFlags replaces every paint flag, so underline ends up as the only flag set.
        text_add_result.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
    }

    @Override
    public void initAction() {
        text_add_result.setText(R.string.addcamera_failwarning);
        btn_add_exit.setVisibility(View.VISIBLE);
        btn_sure.setText(R.string.addcamera_exit);
        btn_sure.setTextColor(ContextCompat.getColor(this, R.color.color_999999));
        btn_sure.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_style_btn_bg_gray));
        txt_bind_hint.setText(R.string.addcamera_binding_failed);
        txt_bind_hint.setTextColor(ContextCompat.getColor(this, R.color.color_FF0012));
        // Types other than 0, 1, 6 and 8 keep the image set in the layout.
        switch (mCurDevType) {
        case 0:
            img_bind_result.setImageResource(R.drawable.cam_binding_mini_cube_succeed);
            break;
        case 1:
            img_bind_result.setImageResource(R.drawable.cam_binding_pan_tilt_succeed);
            break;
        case 6:
            img_bind_result.setImageResource(R.drawable.cam_binding_bullet_succeed);
            break;
        case 8:
            img_bind_result.setImageResource(R.drawable.cam_binding_mini_cube_succeed_m103);
            break;

        }
    }


    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
        case R.id.btn_sure:
            jumpToMain();
            break;
        case R.id.text_add_result:
            //图文提示
            showFailurePopup();//显示添加失败的提示布局
            break;
        case R.id.btn_add_again:
            // Set before the scan screen starts, so the next attempt runs as an AP add.
            mBindType = 1;//ap添加
            startActivity(AddCamScanQrActivity.class);
            break;
        case R.id.img_guide_off:
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            break;
        }
    }

    /**
     * Empty body, so the back key does nothing and the user must leave through a button.
     */
    @Override public void onBackPressed() {
    }

    private void jumpToMain() {
        // Reuses the incoming extras, such as cam_uid from the reset screen, and overrides
        // add_cam_flag with false.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("add_cam_flag", false);
        // Resets the shared bind settings to defaults before returning to the main screen.
        noSpeaker = false;
        isThreeResolution = false;
        mBindType = 1;
        startActivity(YsxMainActivity.class, bundle);
    }

    private void showFailurePopup() {
        if (popupWindow == null) {
            mPopupContentView =
                    LayoutInflater.from(this).inflate(R.layout.popupwindow_guide_help, null);
            txt_title = (TextView) mPopupContentView.findViewById(R.id.txt_title);
            txt_description = (TextView) mPopupContentView.findViewById(R.id.txt_description);
            img_guide = (ImageView) mPopupContentView.findViewById(R.id.img_guide);
            img_guide_off = (ImageView) mPopupContentView.findViewById(R.id.img_guide_off);
            // Width is four fifths of the real screen width; for example 1080 px gives 864 px.
            popupWindow = new PerfectPopupWindow(mPopupContentView,
                    mScreenRealWidth * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Set on each call; taps on the close icon reach onSingleClick, which dismisses the popup.
        img_guide_off.setOnClickListener(this);
        txt_title.setText(R.string.addcamera_failwarning);
        txt_description.setText(R.string.addcamera_faileddesc);
        img_guide.setVisibility(View.INVISIBLE);
        // Touches outside do not close the popup, so only the close icon does.
        popupWindow.setTouchOutsideDismiss(false);

        View contentView =
                LayoutInflater.from(this).inflate(R.layout.activity_connect_succeed, null);
        popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);

        final WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Dims the activity window while the popup shows; the dismiss listener below sets alpha
        // back to 1.
        lp.alpha = 0.8f;
        AddCamConnectStateActivity.this.getWindow().setAttributes(lp);
        //添加pop窗口关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = AddCamConnectStateActivity.this.getWindow().getAttributes();
                lp.alpha = 1f;
                AddCamConnectStateActivity.this.getWindow().setAttributes(lp);

            }
        });
    }
}
