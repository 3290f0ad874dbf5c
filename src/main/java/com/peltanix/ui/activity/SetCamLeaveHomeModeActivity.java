/*
 * Runs the settings screen for one camera's leave-home alarm options: the push toggle, a detection
 * hour window, a twelve-cell detection region mask, push sensitivity, an alert voice prompt and a
 * single cross-line alert chosen on a nine-position grid. getParams must run before initAction,
 * because it sets controlManager and devInfo, which every later step reads. User actions call
 * controlManager.controlFunction, and the device's answers arrive through the listener registered
 * in initAction. That listener mostly posts handler codes; handleMessage then refreshes devInfo
 * via prepareDevice and updates the views. Three popups edit working copies (the wheel positions,
 * regionSelection, selectedStart/selectedEnd) and send them only from their confirm buttons.
 */
package com.peltanix.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pl.wheelview.WheelView;
import com.nordavik.Library.manager.ControlManager;
import com.nordavik.Library.model.CrossLineInfo;
import com.nordavik.Library.model.DevBasicInfo;
import com.nordavik.Library.model.FuncFlagBean;
import com.nordavik.Library.util.ImageUtils;
import com.nordavik.Library.util.ToastUtils;
import com.peltanix.ui.adapter.CrossLineAdapter;
import com.peltanix.ui.adapter.RegionAdapter;
import com.peltanix.ui.view.CrossLineImageView;
import com.peltanix.ui.view.PerfectPopupWindow;
import com.peltanix.utils.PathUtil;

import java.util.ArrayList;
import java.util.List;

import io.zendavel.joylite.R;

public class SetCamLeaveHomeModeActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Handler codes local to this screen; the device-event codes handled beside them in
     * handleMessage are plain numbers posted by the listener in initAction.
     */
    public static final int MESSAGE_GET_MD_TIME = 0x101;
    public static final int MESSAGE_SET_MD_TIME = 0x102;
    public static final int MESSAGE_GET_MD_REGION = 0x103;
    public static final int MESSAGE_GET_MD_SENSITIVITY = 0x104;
    /**
     * Detection window hours read from devInfo.mDtime[0] and [1]; equal hours, or 0 and 24 in
     * either order, are shown as all day.
     */
    private int startHour = 0;
    private int endHour = 0;
    /**
     * Twelve 0/1 entries, one per region bit of devInfo.mDRegionFlag, rebuilt on each region read;
     * regionSelection is the popup's editable copy, so cancelling the popup leaves this list
     * untouched.
     */
    private List<Integer> regionFlags = new ArrayList<>();
    private List<Integer> regionSelection = new ArrayList<>();
    /**
     * Bundle.getInt returns 0 for a missing key, so -1 survives only if the caller stored -1 under
     * "index"; in that case the uid is used to build a ControlManager.
     */
    private int camIndex = -1;
    private String camUid = "";
    private ControlManager controlManager;
    private DevBasicInfo devInfo;
    /**
     * sensitivityValue is the snapped seek bar position (0, 50 or 100) and sensitivityLevel the
     * device level (1, 2 or 4); onProgressChanged sets both and onStopTrackingTouch sends the
     * level.
     */
    private int sensitivityValue = 0;
    private int sensitivityLevel = 0;
    /**
     * One 0/1 highlight state per cross-line grid cell, positions 0 to 8; the list outlives each
     * popup and is handed to every new CrossLineAdapter.
     */
    private List<Integer> crossLineStates = new ArrayList<Integer>() {{
        for (int i = 0; i < 9; i++) add(0);
    }};
    /**
     * Pair of grid positions matching the line last read from the device (0/8, 1/7, 2/6 or 3/5),
     * or -1 while nothing has matched.
     */
    private int linePatternA = -1;
    private int linePatternB = -1;
    /**
     * Positions picked in the open cross-line popup; selectCount counts taps in the current pair
     * (0 to 2) and is reset to 0 whenever an animation starts.
     */
    private int selectedStart = -1;
    private int selectedEnd = -1;
    private int selectCount = 0;
    /**
     * Number of lines to send, taken as selectCount / 2 right after a pick, so 1 once a full pair
     * is chosen. maxX and maxY are the largest device line coordinates; their halves are 319 and
     * 179 by integer division.
     */
    int crossLinePointCount = 0;
    int maxX = 639;
    int maxY = 359;

    private ImageView titleBack;
    private LinearLayout setTimeLayout;
    private LinearLayout setRegionLayout;
    private TextView setTimeText;
    private TextView setRegionText;
    private ToggleButton leaveHomeToggle;
    private LinearLayout pushSensitiveLayout;
    private SeekBar pushSensitiveSeekBar;

    private PerfectPopupWindow timePopup;
    private PerfectPopupWindow regionPopup;
    private PerfectPopupWindow crossLinePopup;

    private View timePopupView;
    private WheelView startTimeWheel;
    private WheelView endTimeWheel;
    private Button timeSureButton;
    private Button timeCancelButton;
    private TextView leaveModeDescText;

    private View regionPopupView;
    private GridView regionGrid;
    private Button regionSureButton;
    private Button regionCancelButton;
    private RegionAdapter regionAdapter;

    private Drawable defaultSnapshot;
    private LinearLayout alertVoiceLayout;
    private ToggleButton alertVoiceToggle;
    private LinearLayout crossLineLayout;
    private LinearLayout crossLineDescLayout;
    private ToggleButton crossLineToggle;
    private TextView crossLineDescText;

    private View crossLinePopupView;
    private Button crossLineSureButton;
    private Button crossLineCancelButton;
    private GridView crossLineGrid;
    private CrossLineAdapter crossLineAdapter;
    private CrossLineImageView crossLineImageView;
    private RelativeLayout crossLineContainer;

    /**
     * Animation state: the image view's pixel size, the line's fixed start point, its growing end
     * point, the per-tick step and the distance moved so far.
     */
    int imageWidth;
    int imageHeight;
    float lineStartX;
    float lineStartY;
    float lineEndX;
    float lineEndY;
    float stepX;
    float stepY;
    float moveX;
    float moveY;

    private List<CrossLineInfo> crossLineList = new ArrayList<>();

    @Override
    protected int bindLayout() {
        return R.layout.acticity_set_cam_leave_home;
    }

    /**
     * Binds views and click listeners; the cross-line rows are hidden here and only shown once
     * handleMessage gets the device's cross-line answer.
     */
    @Override
    protected void findViewById() {
        alertVoiceLayout = findViewById(R.id.ly_alert_voice_prompt);
        alertVoiceToggle = findViewById(R.id.toggle_alert_voice_prompt);
        titleBack = findViewById(R.id.img_title_back);

        setTimeLayout = findViewById(R.id.ly_set_time);
        setRegionLayout = findViewById(R.id.ly_set_region);
        setTimeText = findViewById(R.id.txt_set_time);
        setRegionText = findViewById(R.id.txt_set_region);

        leaveHomeToggle = findViewById(R.id.toggle_btn_leave_home_mode);
        leaveModeDescText = findViewById(R.id.text_leave_mode_desc);
        pushSensitiveLayout = findViewById(R.id.ly_push_sensitive);
        pushSensitiveSeekBar = findViewById(R.id.seekbar_push_sensitive);

        titleBack.setOnClickListener(this);

        leaveHomeToggle.setOnClickListener(this);
        setTimeLayout.setOnClickListener(this);
        setRegionLayout.setOnClickListener(this);
        pushSensitiveSeekBar.setOnSeekBarChangeListener(this);
        alertVoiceToggle.setOnClickListener(this);
        // The time and region rows start hidden in either case; MESSAGE_GET_MD_TIME and
        // MESSAGE_GET_MD_REGION make them visible once the device reports.
        if (getPackageName().equalsIgnoreCase("com.yx.asxcu2.smartsky")) {
            setTimeLayout.setVisibility(View.GONE);
            setRegionLayout.setVisibility(View.GONE);
        } else {
            setTimeLayout.setVisibility(View.GONE);
            setRegionLayout.setVisibility(View.GONE);
        }

        crossLineLayout = findViewById(R.id.ly_cross_line);
        crossLineToggle = findViewById(R.id.toggle_cross_line);
        crossLineDescLayout = findViewById(R.id.ly_cross_line_desc);
        crossLineDescText = findViewById(R.id.text_cross_line_desc);
        //过线功能等获取到结果后才显示
        crossLineLayout.setVisibility(View.GONE);
        crossLineDescLayout.setVisibility(View.GONE);
        crossLineToggle.setOnClickListener(this);
        crossLineDescText.setOnClickListener(this);
    }

    @Override
    protected void getParams(Bundle bundle) {
        // Without a bundle nothing is set, and controlManager and devInfo stay null.
        if (bundle == null) return;
        camIndex = bundle.getInt("index");
        camUid = bundle.getString("cam_uid");
        // An existing shared ControlManager is reused; otherwise a new one is built from the index
        // when it is not -1, or else from the uid.
        controlManager = ControlManager.getControlManager();
        if (controlManager == null) {
            if (camIndex != -1) {
                controlManager = new ControlManager(camIndex, this);
            } else {
                controlManager = new ControlManager(camUid, this);
            }
        }
        // devInfo is a snapshot of device state; handler cases call prepareDevice again to see
        // values changed by later calls.
        devInfo = controlManager.prepareDevice();
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Posted after any successful write: refreshes devInfo so later rollbacks and reads
            // see the new values, then shows the success toast.
            case 65620:
                devInfo = controlManager.prepareDevice();
                ToastUtils.showShort(this, R.string.setting_set_success);
                break;
            case 65621:
                ToastUtils.showShort(this, R.string.setting_set_fail);
                break;
            // Region read finished: the description row appears only when the time row is already
            // visible too.
            case MESSAGE_GET_MD_REGION:
                setRegionLayout.setVisibility(View.VISIBLE);
                if (setTimeLayout.getVisibility() == View.VISIBLE)
                    leaveModeDescText.setVisibility(View.VISIBLE);
                // Example: mDRegionFlag 5 (bits 0 and 2) gives [1,0,1,0,...] and the text "1、3";
                // all twelve bits give twelve numbers and the all-area text.
                regionFlags = toRegionFlags(devInfo.mDRegionFlag);
                String regionText = regionToText(regionFlags);
                //如果是空的
                if (regionText == null || regionText.equals("")) {
                    setRegionText.setText(R.string.setting_no_area);
                } else {
                    // Splitting on 、 counts the selected cells; twelve pieces means every region
                    // is on.
                    String[] textArr = regionText.split("、");
                    Log.i("jdoe", "textArr: " + textArr.length);
                    //如果全部区域都选择了
                    if (textArr.length == 12) {
                        setRegionText.setText(R.string.setting_all_area);
                    } else if (textArr.length == 0) {//如果都没选择
                        setRegionText.setText(R.string.setting_no_area);
                    } else {//部分都选择了
                        setRegionText.setText(regionText);
                    }
                }
                break;
            case MESSAGE_GET_MD_TIME:
                // Time read finished: the description row appears only when the region row is
                // visible too.
                setTimeLayout.setVisibility(View.VISIBLE);
                if (setRegionLayout.getVisibility() == View.VISIBLE)
                    leaveModeDescText.setVisibility(View.VISIBLE);
                // All day when the hours are equal or 24 apart; otherwise, for example, start 8
                // and end 20 show "08:00-20:00".
                if (Math.abs(endHour - startHour) == 0 || Math.abs(endHour - startHour) == 24) {
                    setTimeText.setText(R.string.setting_leave_all_day);
                } else {
                    setTimeText.setText(formatHour(startHour) + "-" + formatHour(endHour));
                }
                break;
            // After a successful time write the text is redrawn from startHour and endHour, which
            // the confirm button already updated before sending.
            case MESSAGE_SET_MD_TIME:
                if (Math.abs(endHour - startHour) == 0 || Math.abs(endHour - startHour) == 24) {
                    setTimeText.setText(R.string.setting_leave_all_day);
                } else {
                    setTimeText.setText(formatHour(startHour) + "-" + formatHour(endHour));
                }
                break;
            case MESSAGE_GET_MD_SENSITIVITY:
                pushSensitiveLayout.setVisibility(View.VISIBLE);
                devInfo = controlManager.prepareDevice();
                //检测灵敏度:1低, 2中-, 3中, 4高
                int level = devInfo.sensitivity;
                // Device levels map to seek bar positions: 1 to 0, 2 and 3 to 50, 4 to 100, and
                // any other value to 0. Because onProgressChanged maps the middle band to level 2,
                // releasing the bar in the middle sends 2.
                switch (level) {
                    case 1:
                        sensitivityValue = 0;
                        break;
                    case 2:
                        sensitivityValue = 50;
                        break;
                    case 3:
                        sensitivityValue = 50;
                        break;
                    case 4:
                        sensitivityValue = 100;
                        break;
                    default:
                        sensitivityValue = 0;
                }

                // setProgress fires onProgressChanged, which updates sensitivityValue and
                // sensitivityLevel but sends nothing; only onStopTrackingTouch sends a level.
                pushSensitiveSeekBar.setProgress(sensitivityValue);
                break;
            // Device info read: the push toggle follows the refreshed devPush.
            case 65617:
                devInfo = controlManager.prepareDevice();
                leaveHomeToggle.setChecked(devInfo.devPush);
                break;
            // Polled every 500 ms after a finger lifts from a wheel, so confirm turns back on only
            // once both wheels have stopped; onTouch, the cancel button and back remove pending
            // polls.
            case 65632:
                // 时间滚轮停止滚动后才允许确认
                if (!startTimeWheel.isScrolling() && !endTimeWheel.isScrolling()) {
                    timeSureButton.setEnabled(true);
                } else {
                    mHandler.sendEmptyMessageDelayed(65632, 500);
                }
                break;
            // Alert voice prompt read: the row appears, and any value above 0 counts as on.
            case 65637:
                alertVoiceLayout.setVisibility(View.VISIBLE);
                alertVoiceToggle.setChecked(devInfo.alertPromptEnable > 0);
                break;
            // Cross-line alert read: the row appears, and the description row, which opens the
            // line popup, shows only while the alert is enabled.
            case 65664:
                crossLineLayout.setVisibility(View.VISIBLE);
                devInfo = controlManager.prepareDevice();
                crossLineToggle.setChecked(devInfo.crossLineEnable);
                //过线功能开启显示描述，关闭则不显示
                crossLineDescLayout.setVisibility(devInfo.crossLineEnable ? View.VISIBLE : View.GONE);
                break;
            // Cross-line alert write succeeded: the toggle is re-read from refreshed device info
            // rather than left as clicked.
            case 65666:
                devInfo = controlManager.prepareDevice();
                crossLineToggle.setChecked(devInfo.crossLineEnable);//保险起见，吊sdk取一次值
                //过线功能开启显示描述，关闭则不显示
                crossLineDescLayout.setVisibility(devInfo.crossLineEnable ? View.VISIBLE : View.GONE);
                break;
            // Cross-line line read or write succeeded: the saved grid pair is rederived from the
            // device's line list.
            case 65668:
            case 65670:
                devInfo = controlManager.prepareDevice();
                updateCrossLinePattern();
                break;
        }
    }

    /**
     * Matches each device line against the four fixed lines the popup can send, in exactly that
     * start/end order, and stores the grid pair. When several lines match the last one wins, and
     * an unmatched list keeps the previous pair. Example: (319,0)-(319,359) sets 1 and 7.
     */
    private void updateCrossLinePattern() {
        crossLineList = devInfo.crossLineList;
        for (CrossLineInfo item : crossLineList) {
            if ((item.getStartX() == 0 && item.getStartY() == 0 && item.getEndX() == maxX && item.getEndY() == maxY)) {
                linePatternA = 0;
                linePatternB = 8;
            } else if (((item.getStartX() == maxX / 2 && item.getStartY() == 0 && item.getEndX() == maxX / 2 && item.getEndY() == maxY))) {
                linePatternA = 1;
                linePatternB = 7;
            } else if ((item.getStartX() == maxX && item.getStartY() == 0 && item.getEndX() == 0 && item.getEndY() == maxY)) {
                linePatternA = 2;
                linePatternB = 6;
            } else if (((item.getStartX() == 0 && item.getStartY() == maxY / 2 && item.getEndX() == maxX && item.getEndY() == maxY / 2))) {
                linePatternA = 3;
                linePatternB = 5;
            }
        }
    }

    /**
     * One animation tick: grows the end point by one step from the start, draws it, and stops once
     * the end leaves the image; otherwise it reposts mIRunnable after 100 ms while any step is
     * nonzero. Example: a 300x150 image from position 0 has steps 30 and 15, so tick ten reaches
     * (300,150) and tick eleven, at (330,165), is the one that ends the loop.
     */
    @Override
    protected void handleRunnable() {
        moveX += stepX;
        moveY += stepY;
        lineEndX = lineStartX + moveX;
        lineEndY = lineStartY + moveY;
        crossLineImageView.setSelectedPoint(lineStartX, lineStartY, lineEndX, lineEndY);
        if (lineEndX < 0 || lineEndX > imageWidth || lineEndY < 0 || lineEndY > imageHeight) {
            return;
        }
        if (stepX != 0 || stepY != 0)
            mHandler.postDelayed(mIRunnable, 100);
    }

    /**
     * Fills the controls from devInfo, registers the device listener, then requests leave-home
     * mode and both cross-line settings; their rows appear as the answers arrive.
     */
    @Override
    protected void initAction() {
        //初始化离家模式开关的值
        leaveHomeToggle.setChecked(devInfo.devPush);
        //初始化时间段
        int[] dTime = devInfo.mDtime;
        // Without a stored window both hours keep 0, which is shown as "00:00-00:00", not as all
        // day.
        if (dTime != null) {
            startHour = dTime[0];
            endHour = dTime[1];
        }
        Log.i("asmith", "mStartHour: " + startHour + " mEndHour: " + endHour + "; RegionFlag" + devInfo.mDRegionFlag);
        setTimeText.setText(formatHour(startHour) + "-" + formatHour(endHour));
        // 处理监听事件
        controlManager.setSetDeviceListen(new ControlManager.ISetDeviceListen() {
            @Override
            public void setDevice(int ctrType, boolean action, FuncFlagBean.FuncFlag flag) {
                // Calls that carry a FuncFlag: FUNC_SET reports a write result, FUNC_GET a
                // completed read.
                switch (ctrType) {
                    case ControlManager.FLAG_DEV_MD_REGION:
                        if (FuncFlagBean.FuncFlag.FUNC_SET == flag) {
                            if (action) {
                                // A successful region write is followed by a fresh region read,
                                // whose answer reaches MESSAGE_GET_MD_REGION and redraws the
                                // region text.
                                controlManager.controlFunction(ControlManager.FLAG_DEV_GET_REGION);
                                mHandler.sendEmptyMessage(65620);
                            } else {
                                mHandler.sendEmptyMessage(65621);
                            }
                        } else if (FuncFlagBean.FuncFlag.FUNC_GET == flag) {
                            mHandler.sendEmptyMessage(MESSAGE_GET_MD_REGION);
                        }
                        break;
                    case ControlManager.FLAG_DEV_MD_TIME:
                        if (FuncFlagBean.FuncFlag.FUNC_SET == flag) {
                            if (action) {
                                mHandler.sendEmptyMessage(MESSAGE_SET_MD_TIME);
                                mHandler.sendEmptyMessage(65620);
                            } else {
                                mHandler.sendEmptyMessage(65621);
                            }
                        } else if (FuncFlagBean.FuncFlag.FUNC_GET == flag) {
                            mHandler.sendEmptyMessage(MESSAGE_GET_MD_TIME);
                        }
                        break;
                    case ControlManager.FLAG_DEV_PUSH_SENSITIVE:
                        if (FuncFlagBean.FuncFlag.FUNC_SET == flag) {
                            if (action) {
                                mHandler.sendEmptyMessage(65620);
                            } else {
                                mHandler.sendEmptyMessage(65621);
                            }
                        } else if (FuncFlagBean.FuncFlag.FUNC_GET == flag) {
                            mHandler.sendEmptyMessage(MESSAGE_GET_MD_SENSITIVITY);
                        }
                        break;
                }

            }

            @Override
            public void setDevice(int funcType, boolean result) {
                switch (funcType) {
                    case ControlManager.FLAG_DEV_INFO:
                        mHandler.sendEmptyMessage(65617);
                        break;
                    case ControlManager.FLAG_DEV_PUSH:
                        if (result) {
                            // On success the toggle's new state goes to adjustParameter before the
                            // success message refreshes devInfo; on failure the toggle is set back
                            // to devInfo.devPush.
                            controlManager.adjustParameter(ControlManager.FLAG_DEV_PUSH
                                    , leaveHomeToggle.isChecked());
                            mHandler.sendEmptyMessage(65620);
                        } else {
                            //恢复之前的值
                            leaveHomeToggle.setChecked(devInfo.devPush);
                        }
                        break;
                    case ControlManager.FLAG_DEV_GET_ALERT_VOICE_PROMPT:
                        if (result) {
                            mHandler.sendEmptyMessage(65637);
                        }
                        break;
                    // On failure the toggle is flipped back, since the click already changed it
                    // before the request was sent.
                    case ControlManager.FLAG_DEV_SET_ALERT_VOICE_PROMPT:
                        if (result) {
                            mHandler.sendEmptyMessage(65620);
                        } else {
                            //恢复之前的值
                            alertVoiceToggle.setChecked(!alertVoiceToggle.isChecked());
                            mHandler.sendEmptyMessage(65621);
                        }
                        break;
                    case ControlManager.FLAG_DEV_GET_CROSS_LINE_ALERT:
                        if (result) {
                            mHandler.sendEmptyMessage(65664);
                        } else {
                            mHandler.sendEmptyMessage(65665);
                        }
                        break;
                    case ControlManager.FLAG_DEV_SET_CROSS_LINE_ALERT:
                        if (result) {
                            mHandler.sendEmptyMessage(65666);
                        } else {
                            mHandler.sendEmptyMessage(65667);
                        }
                        break;
                    case ControlManager.FLAG_DEV_GET_CROSS_LINE_ALERT_VALUE:
                        if (result) {
                            mHandler.sendEmptyMessage(65668);
                        } else {
                            mHandler.sendEmptyMessage(65669);
                        }
                        break;
                    case ControlManager.FLAG_DEV_SET_CROSS_LINE_ALERT_VALUE:
                        if (result) {
                            mHandler.sendEmptyMessage(65670);
                        } else {
                            mHandler.sendEmptyMessage(65671);
                        }
                        break;
                    default:
                        break;
                }

            }
        });
        // Each request answers through the listener above; the snapshot is loaded once and shared
        // as background by the region and cross-line popups.
        controlManager.controlFunction(ControlManager.FLAG_DEV_GET_LEAVE_HOME_MODE);
        controlManager.controlFunction(ControlManager.FLAG_DEV_GET_CROSS_LINE_ALERT);
        // 获取过线的设置
        controlManager.controlFunction(ControlManager.FLAG_DEV_GET_CROSS_LINE_ALERT_VALUE);
        defaultSnapshot = loadSnapshotDrawable();
    }

    /**
     * Cancels pending wheel polls before leaving; the shared snapshot's callback is cleared after
     * super, since popup views use it as background.
     */
    @Override
    public void onBackPressed() {
        mHandler.removeMessages(65632);
        super.onBackPressed();
        defaultSnapshot.setCallback(null);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Snaps progress into three bands: 0 to 25 gives 0 and level 1, 26 to 75 gives 50 and level 2,
     * above 75 gives 100 and level 4, so level 3 is never produced. Example: progress 60 gives
     * value 50, level 2.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        //检测灵敏度:1低, 2中-, 3中, 4高
        if (progress <= 25) {
            sensitivityValue = 0;
            sensitivityLevel = 1;
        } else if (progress > 25 && progress <= 75) {
            sensitivityValue = 50;
            sensitivityLevel = 2;
        } else if (progress > 75) {
            sensitivityValue = 100;
            sensitivityLevel = 4;
        }
    }

    /**
     * On release the bar jumps to its snapped position and the level is sent; the answer returns
     * on the FLAG_DEV_PUSH_SENSITIVE FUNC_SET path.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        pushSensitiveSeekBar.setProgress(sensitivityValue);
        controlManager.controlFunction(ControlManager.FLAG_DEV_PUSH_SENSITIVE, sensitivityLevel);
    }

    /**
     * Attached to both time wheels: a press disables confirm and stops polling, and lifting the
     * finger starts the 65632 poll. Passing the event on to the view's own onTouchEvent keeps the
     * wheel scrolling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mHandler.removeMessages(65632);
                timeSureButton.setEnabled(false);
                break;
            case MotionEvent.ACTION_UP:
                mHandler.sendEmptyMessage(65632);
                break;
        }
        return v.onTouchEvent(event);
    }

    /**
     * Example: 7 gives "07:00"; 24 gives "24:00".
     */
    private String formatHour(int i) {
        //返回"xx:00"
        return String.format("%02d", i) + ":00";
    }

    /**
     * Bit i of the mask becomes entry i, for bits 0 to 11 only, so higher bits are ignored.
     * Example: 6 gives [0,1,1,0,...].
     */
    private List<Integer> toRegionFlags(int regionFlag) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < 12; ++i) {
            int flag = 1 << i;
            if ((regionFlag & flag) != 0) list.add(1);
            else list.add(0);
        }
        return list;
    }

    /**
     * Handles the screen's clickable views and its popup buttons; popup buttons get this listener
     * each time their popup opens.
     */
    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                onBackPressed();
                break;
            case R.id.toggle_btn_leave_home_mode:
                boolean open = leaveHomeToggle.isChecked();
                controlManager.controlFunction(ControlManager.FLAG_DEV_PUSH, open);
                break;
            case R.id.ly_set_time:
                showTimePopup();
                break;
            case R.id.ly_set_region:
                showRegionPopup();
                break;
            case R.id.btn_region_sure:
                // 设置区域
                controlManager.controlFunction(ControlManager.FLAG_DEV_MD_REGION, regionToMask(regionSelection));
                regionPopup.dismiss();
                break;
            case R.id.btn_time_sure:
                // Wheel picks outside 0 to 23 keep the previous hour; both hours are sent
                // together, and the text updates only after the device confirms through
                // MESSAGE_SET_MD_TIME.
                if (startTimeWheel.getSelected() >= 0 && startTimeWheel.getSelected() < 24) {
                    startHour = startTimeWheel.getSelected();
                }
                if (endTimeWheel.getSelected() >= 0 && endTimeWheel.getSelected() < 24) {
                    endHour = endTimeWheel.getSelected();
                }
                controlManager.controlFunction(ControlManager.FLAG_DEV_MD_TIME, new int[]{startHour, endHour});
                timePopup.dismiss();
                break;
            case R.id.btn_time_cancel:
                timePopup.dismiss();
                mHandler.removeMessages(65632);
                break;
            case R.id.btn_region_cancel:
                regionPopup.dismiss();
                break;
            case R.id.toggle_alert_voice_prompt:
                boolean enable = alertVoiceToggle.isChecked();
                controlManager.controlFunction(ControlManager.FLAG_DEV_SET_ALERT_VOICE_PROMPT, enable);
                break;
            case R.id.toggle_cross_line:
                boolean isCrossLineEnable = crossLineToggle.isChecked();
                controlManager.controlFunction(ControlManager.FLAG_DEV_SET_CROSS_LINE_ALERT, isCrossLineEnable);
                break;
            case R.id.text_cross_line_desc:
                showCrossLinePopup();
                break;
            case R.id.btn_sure_cross_line:
                sendCrossLinePoints();
                crossLinePopup.dismiss();
                break;
            case R.id.btn_cancel_cross_line:
                crossLinePopup.dismiss();
                break;
        }
    }

    /**
     * Builds the time popup once and reuses it. Each opening reloads hours 0 to 23 into both
     * wheels, selects the current hours (24 shows as 0, since the wheels have no 24), re-enables
     * confirm and dims the window to 0.8 until dismissal restores 1.
     */
    private void showTimePopup() {
        if (timePopup == null) {
            timePopupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_set_time, null);
            startTimeWheel = timePopupView.findViewById(R.id.wv_start_time);
            endTimeWheel = timePopupView.findViewById(R.id.wv_end_time);
            timeSureButton = timePopupView.findViewById(R.id.btn_time_sure);
            timeCancelButton = timePopupView.findViewById(R.id.btn_time_cancel);
            timePopup = new PerfectPopupWindow(timePopupView, mScreenRealWidth * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        startTimeWheel.setData(hourOptions());
        startTimeWheel.setDefault(startHour == 24 ? 0 : startHour);

        endTimeWheel.setData(hourOptions());
        endTimeWheel.setDefault(endHour == 24 ? 0 : endHour);
        timeSureButton.setOnClickListener(this);
        timeCancelButton.setOnClickListener(this);
        timeSureButton.setEnabled(true);
        startTimeWheel.setOnTouchListener(this);
        endTimeWheel.setOnTouchListener(this);

        // Touches outside do not close the popup, so only its buttons end it; the anchor passed is
        // a newly inflated copy of the activity layout, not the view on screen.
        timePopup.setTouchOutsideDismiss(false);
        View parentView = LayoutInflater.from(this).inflate(R.layout.acticity_set_cam_leave_home, null);
        timePopup.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.8f;
        getWindow().setAttributes(params);

        timePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

    }

    /**
     * Inverse of toRegionFlags: an entry of 1 at index i adds bit i. Example: [1,0,1] gives 5.
     */
    private int regionToMask(List<Integer> list) {
        int mask = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == 1) {
                mask += 1 << i;
            }
        }
        return mask;
    }

    /**
     * Labels "00" to "23"; a wheel index equals its hour, which the confirm button relies on.
     */
    private ArrayList<String> hourOptions() {
        ArrayList<String> hourList = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hourList.add(String.format("%02d", i));
        }
        return hourList;
    }

    /**
     * Uses the camera's saved snapshot when the file decodes to a bitmap, otherwise the default
     * camera image.
     */
    private Drawable loadSnapshotDrawable() {
        Bitmap bitmap = ImageUtils.getBitmapFromPath(PathUtil.getSnapshotPath(this, devInfo.uid));
        if (bitmap == null) {
            return ContextCompat.getDrawable(this, R.drawable.my_camera_default);
        } else {
            return new BitmapDrawable(getResources(), bitmap);
        }
    }

    /**
     * The grid is 4/5 of the screen width with a 16:9 height over the snapshot, e.g. 1080 px gives
     * 864x486. Each opening copies regionFlags into regionSelection and builds a new adapter on
     * it, so taps toggle cells of the copy only.
     */
    private void showRegionPopup() {
        if (regionPopup == null) {
            regionPopupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_set_region, null);
            regionGrid = regionPopupView.findViewById(R.id.gv_set_region);
            regionSureButton = regionPopupView.findViewById(R.id.btn_region_sure);
            regionCancelButton = regionPopupView.findViewById(R.id.btn_region_cancel);

            int width = mScreenRealWidth * 4 / 5;
            regionGrid.setLayoutParams(new LinearLayout.LayoutParams(width, width * 9 / 16));
            regionPopup = new PerfectPopupWindow(regionPopupView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        //根据截图更新背景图片
        regionGrid.setBackground(defaultSnapshot);
        //初始化选项
        regionSelection.clear();
        regionSelection.addAll(regionFlags);
        regionAdapter = new RegionAdapter(this, R.layout.adapter_region_grid, regionSelection);
        regionGrid.setAdapter(regionAdapter);
        regionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (regionSelection.get(position) == 0) {
                    regionSelection.set(position, 1);
                } else {
                    regionSelection.set(position, 0);
                }
                regionAdapter.notifyDataSetChanged();
            }
        });

        regionSureButton.setOnClickListener(this);
        regionCancelButton.setOnClickListener(this);

        regionPopup.setTouchOutsideDismiss(false);
        View parentView = LayoutInflater.from(this).inflate(R.layout.acticity_set_cam_leave_home, null);
        regionPopup.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.8f;
        getWindow().setAttributes(params);

        regionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Lists the 1-based numbers of set cells joined by 、, e.g. [0,1,1] gives "2、3"; no set cells
     * give an empty string.
     */
    private String regionToText(List<Integer> regionFlags) {
        String getRegionStr = "";
        for (int i = 0; i < regionFlags.size(); i++) {
            if (regionFlags.get(i) == 1) {
                // Compared by reference: the start value is the "" literal itself, while any
                // concatenation makes a new string, so the separator goes before every number
                // after the first.
                if (getRegionStr != "") {
                    getRegionStr += "、";
                }
                getRegionStr += i + 1;
            }
        }
        Log.i("jdoe", "getRegionStr: " + getRegionStr);
        return getRegionStr;
    }

    /**
     * Builds crossLinePointCount groups of four device coordinates (start x, start y, end x, end
     * y) from the chosen pair in either tap order; the four shapes are the ones
     * updateCrossLinePattern recognises. Example: positions 1 and 7 give 319, 0, 319, 359.
     */
    private void sendCrossLinePoints() {
        Log.i(TAG, "setCrossLinePoint: " + crossLinePointCount);
        short[] values = new short[crossLinePointCount * 4];
        if ((selectedStart == 0 && selectedEnd == 8) || (selectedStart == 8 && selectedEnd == 0)) {
            values[0] = 0;
            values[1] = 0;
            values[2] = (short) maxX;
            values[3] = (short) maxY;
        } else if ((selectedStart == 1 && selectedEnd == 7) || (selectedStart == 7 && selectedEnd == 1)) {
            values[0] = (short) (maxX / 2);
            values[1] = 0;
            values[2] = (short) (maxX / 2);
            values[3] = (short) maxY;
        } else if ((selectedStart == 2 && selectedEnd == 6) || (selectedStart == 6 && selectedEnd == 2)) {
            values[0] = (short) maxX;
            values[1] = 0;
            values[2] = 0;
            values[3] = (short) maxY;
        } else if ((selectedStart == 3 && selectedEnd == 5) || (selectedStart == 5 && selectedEnd == 3)) {
            values[0] = 0;
            values[1] = (short) (maxY / 2);
            values[2] = (short) maxX;
            values[3] = (short) (maxY / 2);
        }
        controlManager.controlFunction(ControlManager.FLAG_DEV_SET_CROSS_LINE_ALERT_VALUE, crossLinePointCount, values);
    }

    /**
     * Builds the popup once: an area 4/5 of the screen wide and 9/16 of that high, the grid
     * covering it and the snapshot image inset by a third in each dimension and centred. Example:
     * 864x486 gives a 576x324 image 144 px and 81 px in from the edges.
     */
    private void showCrossLinePopup() {
        if (crossLinePopup == null) {
            crossLinePopupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_set_cross_line, null);
            crossLineContainer = crossLinePopupView.findViewById(R.id.rl_cross_line);
            crossLineGrid = crossLinePopupView.findViewById(R.id.grid_cross_line);
            crossLineSureButton = crossLinePopupView.findViewById(R.id.btn_sure_cross_line);
            crossLineCancelButton = crossLinePopupView.findViewById(R.id.btn_cancel_cross_line);
            crossLineImageView = crossLinePopupView.findViewById(R.id.img_cross_line_bg);
            int layoutWidth = mScreenRealWidth * 4 / 5;
            int layoutHeight = layoutWidth * 9 / 16;
            int imageMarginWidth = layoutWidth / 3;
            int imageMarginHeight = layoutHeight / 3;
            crossLineContainer.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth, layoutHeight));
            crossLineGrid.setLayoutParams(new RelativeLayout.LayoutParams(layoutWidth, layoutHeight));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                    , RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.width = layoutWidth - imageMarginWidth;
            layoutParams.height = layoutHeight - imageMarginHeight;
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            crossLineImageView.setLayoutParams(layoutParams);
            crossLinePopup = new PerfectPopupWindow(crossLinePopupView, layoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Editing starts from the saved pair, and confirm stays disabled until a pair differing
        // from it is picked.
        selectedStart = linePatternA;
        selectedEnd = linePatternB;
        crossLineImageView.setBackground(defaultSnapshot);
        crossLineGrid.setBackgroundColor(Color.TRANSPARENT);
        crossLineAdapter = new CrossLineAdapter(this, R.layout.adapter_cross_line, crossLineStates);
        crossLineGrid.setAdapter(crossLineAdapter);
        crossLineSureButton.setEnabled(false);

        crossLineSureButton.setOnClickListener(this);
        crossLineCancelButton.setOnClickListener(this);
        crossLineGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCrossLinePoint(position);
                if (selectCount == 2) {
                    // After the second valid tap the new line is animated; startCrossLineAnimation
                    // also resets selectCount, so the next tap starts a new pair while
                    // crossLinePointCount stays 1.
                    startCrossLineAnimation(selectedStart);
                }
                // Confirm is enabled only when the picked end is neither of the saved positions.
                if (selectedEnd != linePatternA && selectedEnd != linePatternB && selectedEnd != linePatternA && selectedEnd != linePatternB) {
                    Log.i("jdoe", "修改了报警线");
                    crossLineSureButton.setEnabled(true);
                } else {
                    crossLineSureButton.setEnabled(false);
                }

            }
        });
        // 有过线数据刷新显示动画
        if (selectedStart >= 0 && selectedEnd >= 0) {
            // Delayed rather than run directly, so it executes after showAtLocation below; it
            // highlights the saved pair and animates its line.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    crossLineStates.set(selectedStart, 1);
                    crossLineStates.set(selectedEnd, 1);
                    crossLineAdapter.notifyDataSetChanged();
                    //显示线条动画
                    startCrossLineAnimation(selectedStart);
                }
            }, 200);
        } else {
            //清空动画
            startCrossLineAnimation(-1);
        }

        crossLinePopup.setTouchOutsideDismiss(false);
        View parentView = LayoutInflater.from(this).inflate(R.layout.acticity_set_cam_leave_home, null);
        crossLinePopup.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.8f;
        getWindow().setAttributes(params);

        crossLinePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * First tap of a pair: any cell other than the current start or end becomes the start. Second
     * tap: only the cell opposite the start (8 - start) becomes the end, and 4 never does, so it
     * cannot pair with itself; any other tap restarts the pair from that cell. Example: start 2
     * then tap 6 completes the pair; start 2 then tap 5 makes 5 the new start.
     */
    private void selectCrossLinePoint(int position) {

        if (selectCount == 0) {
            if (position != selectedStart && position != selectedEnd) {
                crossLineAdapter.initSelectState();
                selectedStart = position;
                selectCount++;
            }
        } else {
            if (position == 8 - selectedStart && position != 4) {
                selectedEnd = position;
                selectCount++;
            } else {
                crossLineAdapter.initSelectState();
                selectedStart = position;
            }
        }
        // Tapped cells are highlighted and stay set in crossLineStates.
        if (crossLineStates.get(position) == 0) crossLineStates.set(position, 1);
        crossLineAdapter.notifyDataSetChanged();
        Log.i(TAG, "calculatePointsValues: " + selectedStart + ", " + selectedEnd + ", count: " + selectCount);
        // Integer division: one tap gives 0 lines, two taps give 1.
        if (selectCount > 0) crossLinePointCount = selectCount / 2;
    }

    /**
     * Maps a grid position to a line across the image from that cell's edge to the opposite one (4
     * and -1 leave a zero line at the origin), splits it into ten steps and draws the first tick.
     * Example: position 3 on a 300x150 image runs from (0,75) to (300,75) with an x step of 30.
     */
    private void startCrossLineAnimation(int startPos) {
        //start: 0, top-left, 8, bottom-right
        imageWidth = crossLineImageView.getWidth();
        imageHeight = crossLineImageView.getHeight();
        lineStartX = 0;
        lineStartY = 0;
        lineEndX = 0;
        lineEndY = 0;
        stepX = 0;
        stepY = 0;
        moveX = 0;
        moveY = 0;
        switch (startPos) {
            case 0:
                lineStartX = 0;
                lineStartY = 0;
                lineEndX = imageWidth;
                lineEndY = imageHeight;
                break;
            case 1:
                lineStartX = imageWidth / 2;
                lineStartY = 0;
                lineEndX = imageWidth / 2;
                lineEndY = imageHeight;
                break;
            case 2:
                lineStartX = imageWidth;
                lineStartY = 0;
                lineEndX = 0;
                lineEndY = imageHeight;
                break;
            case 3:
                lineStartX = 0;
                lineStartY = imageHeight / 2;
                lineEndX = imageWidth;
                lineEndY = imageHeight / 2;
                break;
            case 5:
                lineStartX = imageWidth;
                lineStartY = imageHeight / 2;
                lineEndX = 0;
                lineEndY = imageHeight / 2;
                break;
            case 6:
                lineStartX = 0;
                lineStartY = imageHeight;
                lineEndX = imageWidth;
                lineEndY = 0;
                break;
            case 7:
                lineStartX = imageWidth / 2;
                lineStartY = imageHeight;
                lineEndX = imageWidth / 2;
                lineEndY = 0;
                break;
            case 8:
                lineStartX = imageWidth;
                lineStartY = imageHeight;
                lineEndX = 0;
                lineEndY = 0;
                break;
            default:
        }
        int count = 10;
        stepX = (lineEndX - lineStartX) / count;
        stepY = (lineEndY - lineStartY) / count;
        // Clearing selectCount here makes every animation, including the one after a completed
        // pair, begin a fresh tap pair.
        selectCount = 0;
        handleRunnable();
    }
}
