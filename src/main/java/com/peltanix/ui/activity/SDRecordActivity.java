/*
 * Plays back the recordings listed by SDRecordManager for one camera, lets the user pick a day and
 * a clip on a scrolling time panel, and records or snapshots the playing stream to local storage.
 * getParams picks the camera and the decoder surface, initAction builds the helpers and then the
 * SDRecordManager, and the manager reports back through mHandler messages that handleMessage turns
 * into list loading, playback state and record or snapshot results. The record list covers the
 * last fourteen days; it is sorted, split into a date list and a per-day timestamp list, and
 * requested again 30 seconds after each result. Portrait and landscape each have their own copy of
 * most controls, so most updates touch both sets. A daemon idle thread posts a message that hides
 * the controls after four seconds without interaction.
 */
package com.peltanix.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordavik.Library.callback.NetworkChangeCallback;
import com.nordavik.Library.callback.NetworkObserver;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.manager.MessageManager;
import com.nordavik.Library.manager.SDRecordManager;
import com.nordavik.Library.model.EventMsg;
import com.nordavik.Library.model.MyCamera;
import com.nordavik.Library.model.SDRecordInfo;
import com.nordavik.Library.util.L;
import com.nordavik.Library.util.RecordTimer;
import com.nordavik.Library.util.ScreenUtils;
import com.nordavik.Library.util.ToastUtils;
import com.nordavik.Library.util.Utils;
import com.nordavik.Library.view.TimePanel;
import com.peltanix.ui.view.CamProgressDialog;
import com.peltanix.ui.view.PerfectPopupWindow;
import com.peltanix.ui.view.SurfaceMonitor;
import com.peltanix.ui.view.hardware.bgSurface;
import com.peltanix.ui.view.hardware.hwSurface;
import com.peltanix.utils.Constants;
import com.peltanix.utils.OrientionChangeListener;
import com.peltanix.utils.PathUtil;
import com.peltanix.utils.RotationObserver;
import com.peltanix.utils.Util;

import io.zendavel.joylite.R;
import io.zendavel.joylite.YsxCamApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

public class SDRecordActivity extends BaseActivity implements View.OnTouchListener {

    private static final String TAG = SDRecordActivity.class.getSimpleName();

    private TextView timeLabel;
    private ImageView playButton;
    private LinearLayout titleBarLayout, surfaceBottomLayout;
    private ImageView titleBackButton, timePanelBg, beforeDayButton, afterDayButton, recordButton, snapshotButton, clockIcon, fullScreenButton;
    private TimePanel portraitTimePanel;
    private TextView selectDateText, clockNumText;
    private ProgressBar waitProgressBar;
    private RelativeLayout recordVideoLayout, landTitleBar, landControlLayout;
    private RelativeLayout landReplayLayout;
    private LinearLayout clockLayout, landClockLayout, landDynamicLayout;
    private FrameLayout surfaceLayout, landTimePanelLayout;
    private ImageView landTitleBackButton, landAfterDayButton, landBeforeDayButton, landRecordButton, landSnapshotButton, landClockIcon, landTimePanelBg;
    private TextView landSelectDateText, landClockNumText;
    private TimePanel landTimePanel;
    private SurfaceMonitor portraitMonitor;
    private SoundPool soundPool;
    private SoundPool.Builder soundPoolBuilder;
    private RecordTimer recordTimer = null;// 录像计时器
    private PerfectPopupWindow popupWindow;
    private View popupView;
    private TextView popupSureText;
    /**
     * True only between message 4 and the next message 5, 65573 or 65574; it drives the wait
     * spinner, the play button's selected state and whether record and snapshot can be pressed.
     */
    private boolean isVideoReady = false;
    private int deviceIndex;
    /**
     * When true, the next filterRecordsByDate picks a default clip and starts it.
     * loadRecordListWithProgress and changeDay set it; the quiet 30-second reload clears it so a
     * refresh only redraws the time panel and does not restart playback.
     */
    private boolean needsDateInit = true;
    /**
     * isRecordPreparing covers the gap between pressing record and message 7. Either flag counts
     * as recording for the buttons and for stopRecording.
     */
    private boolean isRecording = false;
    private boolean isRecordPreparing = false;
    private SDRecordManager recordManager;
    /**
     * Index into timeStampList of the clip being played. -1 means nothing has been chosen yet, and
     * togglePlayPause and playNextRecord then only show a toast.
     */
    private int selectedIndex = -1;
    /**
     * Kept apart from selectedIndex so the same clip can be found again by value after
     * timeStampList is rebuilt for a date.
     */
    private long selectedTimeStamp = 0L;
    /**
     * Days relative to the last entry in dateList: 0 is the latest day, -1 the day before it.
     * changeDay moves it and getDateByOffset turns it into a date string.
     */
    private int dayOffset = 0;
    private MyCamera camera;
    private String selectedDate = "";
    /**
     * Tap detection state for handleTouchGesture: the down position, the latest single-finger
     * position, and whether the gesture can still count as a tap.
     */
    private boolean isTapCandidate = false;
    private float touchDownX = 0, touchCurrentX = 0;
    private float touchDownY = 0, touchCurrentY = 0;
    private hwSurface hardwareSurface;
    private bgSurface backgroundSurface;
    private boolean isFirstLoad = true;
    /**
     * Mirrors whether the previous-day buttons are shown; updateDateLabels copies it onto both
     * buttons, and failures to get a list clear it.
     */
    private boolean hasPreviousDay = false;
    /**
     * Once set, it stays set. With it set, back in landscape leaves the activity instead of
     * rotating to portrait.
     */
    private boolean noSdCardPopupShown = false;
    /**
     * Set by changeDay. After that, filterRecordsByDate starts the first clip of a day instead of
     * the second-to-last one.
     */
    private boolean hasUserNavigated = false;
    private boolean isPlaybackPaused = false;
    /**
     * Chooses which toast is shown when recording ends (messages 9 and 65593). stopRecording
     * writes it, and the toast branch resets it.
     */
    private boolean stoppedByUser = false;
    private boolean isH265HwDecode = YsxCamApplication.H265HWDecode;
    /**
     * Set to true only in getParams, for a camera whose device type flag is 6 while the
     * application's H265HWDecode flag is on. It chooses between hwSurface and SurfaceMonitor
     * throughout.
     */
    private boolean useHardwareSurface = false;
    /**
     * Posted 10 seconds after message 5 unless playback is paused, and removed on message 4 and in
     * onDestroy. When the network is reported available, it moves playback on to the next clip.
     */
    private Runnable networkRetryTask = new Runnable() {
        @Override
        public void run() {
            if (Constants.netWorkAvailable) {
                playNextRecord();
            }
        }
    };
    private OrientionChangeListener orientationListener;
    private CamProgressDialog progressDialog;
    private RotationObserver rotationObserver;
    private IdleTimerThread idleTimer;
    private int clickSoundId;
    /**
     * Registered in onResume and removed in onStop. Any network change stops a running recording
     * as not stopped by the user, so the bad-network toast is shown.
     */
    private NetworkObserver networkObserver = new NetworkObserver() {
        @Override
        public void notifyNetworkChange(int i) {
            onNetworkChange(i);
        }
    };
    /**
     * IdleTimerThread loops while this is false; the thread otherwise ends only when it is
     * interrupted.
     */
    private boolean timerStopped = false;
    /**
     * Remembers which button was waiting for storage permission, so permissionResult can replay it
     * once the permission is granted.
     */
    private String pendingAction = "";
    private String actionRecord = "record";
    private String actionSnapshot = "snapshot";
    /**
     * SDRecordManager fills recordInfoList. On each result it is sorted and copied into
     * allRecordInfoList, which filterRecordsByDate reads. timeStampList and eventTimeList hold the
     * millisecond times for the selected date only.
     */
    private List<SDRecordInfo> recordInfoList = new ArrayList<>();
    private List<Long> timeStampList = new ArrayList<>();
    private List<Long> eventTimeList = new ArrayList<>();
    /**
     * Distinct record dates in the order of the sorted list, so the first and last entries are
     * treated as the earliest and latest days.
     */
    private List<String> dateList = new ArrayList<>();
    private List<SDRecordInfo> allRecordInfoList = new ArrayList<>();
    private String capturePath = null;

    /**
     * Switches between the portrait set of views and the landscape layout. It then re-applies the
     * recording state to the current orientation's record button, resizes the video container and
     * lays out the hardware surface again.
     */
    private void syncUiForOrientation() {
        boolean isPortrait = mScreenOrientation == Configuration.ORIENTATION_PORTRAIT;
        L.i("t30x", "syncUIWhenOrientationChanged isPortrait:" + isPortrait);
        titleBarLayout.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        surfaceBottomLayout.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        landReplayLayout.setVisibility(isPortrait ? View.GONE : View.VISIBLE);
        fullScreenButton.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        // The record button is given the recording state from the flags rather than from its own
        // selected state, because the other orientation's button is the one that was last updated.
        boolean recording = isRecording || isRecordPreparing;
        updateRecordButtons(recording);
        updateVideoLayout();
        layoutSurface();
    }

    /**
     * Quiet reload used by the 30-second timer. It asks for the same fourteen-day window as the
     * first load but shows no progress dialog. It clears needsDateInit so the result only
     * refreshes the panel. The list arrives later through a handler message.
     */
    private void loadRecordList() {
        long startTime = Util.getTimesOneDay(-14);
        long endTime = Util.getTimesOneDay(0);
        if (recordManager != null) {
            recordManager.getRecordList(recordInfoList, startTime, endTime, 18);
        }
        needsDateInit = false;
    }

    /**
     * Shows the preparing text in both clocks and marks the record buttons as active before the
     * manager confirms with message 7.
     */
    private void showRecordPreparing() {
        isRecording = false;
        isRecordPreparing = true;
        clockNumText.setText(R.string.list_record_preparing);
        landClockNumText.setText(R.string.list_record_preparing);
        updateRecordButtons(isRecording || isRecordPreparing);
    }

    /**
     * Advances to the next clip of the selected day. Past the end it steps back, shows a toast and
     * stops any recording. For example, with 3 clips and selectedIndex 2 the index becomes 3,
     * fails the size check and returns to 2. In both cases selectedTimeStamp is then synced to the
     * index.
     */
    private void playNextRecord() {
        if (selectedIndex != -1) {
            selectedIndex++;
            // If beyond the last record, revert to the most recent record available for that day.
            if (selectedIndex < timeStampList.size()) {
                if (recordManager != null)
                    recordManager.startRecord(timeStampList.get(selectedIndex).longValue());
            } else {
                selectedIndex--;
                ToastUtils.showShort(SDRecordActivity.this, R.string.list_the_latest_record_today);
                stopRecording(true);
            }
            selectedTimeStamp = timeStampList.get(selectedIndex);
        } else {
            ToastUtils.showShort(SDRecordActivity.this, R.string.list_select_a_record);
        }
    }

    /**
     * The 10-second progress uses timeout code 65570, so onTimeOut shows the connection-timeout
     * toast if no reply hides it first.
     */
    private void togglePlayPause() {
        if (selectedIndex != -1) {
            progressDialog.showProgress(10000, 65570);
            recordManager.playOrPauseRecord();
        } else {
            ToastUtils.showShort(SDRecordActivity.this, R.string.list_select_a_record);
        }
    }

    /**
     * Stops sensor-driven rotation for 500 ms so the rotation just applied is not undone by the
     * sensor. After that it is turned back on only when rotationObserver.getRotationStatus()
     * returns 1.
     */
    private void disableOrientationTemporarily() {
        orientationListener.disable();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rotationObserver.getRotationStatus() == 1) {
                    orientationListener.enable();
                }
            }
        }, 500);
    }

    private void dismissPopup() {
        // If the popup is open when orientation changes, show it again for the new layout
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            // Clearing the field makes showNoSdCardPopup inflate a new view sized to the current
            // mScreenRealWidth and mScreenRealHeight.
            popupWindow = null;
            showNoSdCardPopup();
        }
    }

    /**
     * Requests a layout only when none is pending, then hides and reshows the hardware surface so
     * it is drawn again. Message 49 triggers this only when the hardware surface is in use.
     */
    private void refreshSurface() {
        if (!hardwareSurface.isLayoutRequested()) {
            hardwareSurface.requestLayout();
        }
        hardwareSurface.setVisibility(View.INVISIBLE);
        hardwareSurface.setVisibility(View.VISIBLE);
    }


    /**
     * The snapshot button stays disabled until the result arrives: message 16 or 65592 enables it
     * again, but only if the video is ready. The click sound plays at half volume on both
     * channels, once, at normal rate.
     */
    private void takeSnapshot() {
        snapshotButton.setEnabled(false);
        capturePath = PathUtil.getCapturePath(this, camera.getUID());
        recordManager.capture(capturePath);
        soundPool.play(clickSoundId, 0.5f, 0.5f, 1, 0, 1);
    }

    /**
     * Points the manager's frame output at whichever surface useHardwareSurface selects and gives
     * that surface the default picture and play type 40. It runs on every onResume.
     */
    private void setupSurface() {
        if (useHardwareSurface) {
            recordManager.setFrameDataListen(hardwareSurface);
            backgroundSurface.setSurfaceBackground(R.drawable.my_camera_default);
            hardwareSurface.setPlayType(40);
            hardwareSurface.setHandler(mHandler);
            layoutSurface();
        } else {
            recordManager.setFrameDataListen(portraitMonitor);
            portraitMonitor.setSurfaceBackground(R.drawable.my_camera_default);
            portraitMonitor.setPlayType(40);
        }
        updateVideoLayout();
    }

    /**
     * Fits a 16:9 box for the hardware surface. In landscape a 2340x1080 screen has ratio 2.17,
     * above 16/9, so the height fills: 1080 high and 1920 wide. A 1280x800 screen has ratio 1.6,
     * so the width fills: 1280 wide and 720 high. Portrait always uses the full width and
     * width*9/16 as the height, and integer division drops fractions.
     */
    private void layoutSurface() {
        float ratio = (float) mScreenRealWidth / ((float) mScreenRealHeight * 1f);
        hardwareSurface.setParentView(surfaceLayout);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) hardwareSurface.getLayoutParams();
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (ratio < 16f / 9f) {
                params.width = mScreenRealWidth;
                params.height = mScreenRealWidth * 9 / 16;
            } else if (ratio > 16f / 9f) { // 如果屏幕的宽高比例大于16/9，那么就是   高度铺满
                params.height = mScreenRealHeight;
                params.width = mScreenRealHeight * 16 / 9;
            } else {
                params.width = mScreenRealWidth;
                params.height = mScreenRealHeight;
            }
        } else {
            params.width = mScreenRealWidth;
            params.height = mScreenRealWidth * 9 / 16;
        }
        params.gravity = Gravity.CENTER;
        hardwareSurface.setLayoutParams(params);
    }

    /**
     * In portrait the container is 4:3 for device type flag 6 and 16:9 otherwise. With 1080 px of
     * available width that gives 810 or 607 px of height. Landscape fills the parent, and any
     * other orientation value takes the remaining space through weight 1.
     */
    private void updateVideoLayout() {
        if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (camera != null && camera.getDevTypeFlag() == 6) {
                recordVideoLayout.setLayoutParams(new LinearLayout.LayoutParams(mScreenAvailableWidth, mScreenAvailableWidth * 3 / 4));
            } else {
                recordVideoLayout.setLayoutParams(new LinearLayout.LayoutParams(mScreenAvailableWidth, mScreenAvailableWidth * 9 / 16));
            }
        } else if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            recordVideoLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            recordVideoLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    /**
     * Pushes the current state onto the views. The time label is set only once a clip is selected.
     * The spinner stays visible and the controls stay disabled until isVideoReady.
     */
    private void refreshUi() {
        updateDateLabels();
        if (selectedIndex != -1 && timeStampList.size() > 0) {
            if (timeLabel != null) {
                timeLabel.setText(Util.getFormatDate(timeStampList.get(selectedIndex), "HH:mm"));
            } else {
                timeLabel.setText("00:00");
            }
        }
        waitProgressBar.setVisibility(isVideoReady ? View.INVISIBLE : View.VISIBLE);
        playButton.setSelected(isVideoReady);
        setControlsEnabled(isVideoReady);
        updateRecordButtons(isRecording || isRecordPreparing);
    }

    /**
     * An empty selectedDate falls back to today's date, formatted the same way as the record
     * dates. The next-day buttons show unless the selected date is the last one in dateList.
     */
    private void updateDateLabels() {
        if (!selectedDate.equals("")) {
            String todayStr = Util.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd");
            if (selectedDate.equals(todayStr)) {
                selectDateText.setText(getString(R.string.list_today));
                landSelectDateText.setText(getString(R.string.list_today));
            } else {
                selectDateText.setText(selectedDate);
                landSelectDateText.setText(selectedDate);
            }
            if (dateList.size() > 0 && !selectedDate.equals(dateList.get(dateList.size() - 1))) {
                afterDayButton.setVisibility(View.VISIBLE);
                landAfterDayButton.setVisibility(View.VISIBLE);
            } else {
                afterDayButton.setVisibility(View.GONE);
                landAfterDayButton.setVisibility(View.GONE);
            }
        } else {
            selectedDate = Util.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd");
            selectDateText.setText(getString(R.string.list_today));
            landSelectDateText.setText(getString(R.string.list_today));
        }
        if (hasPreviousDay) {
            beforeDayButton.setVisibility(View.VISIBLE);
            landBeforeDayButton.setVisibility(View.VISIBLE);
        } else {
            beforeDayButton.setVisibility(View.GONE);
            landBeforeDayButton.setVisibility(View.GONE);
        }
    }

    /**
     * API 12 to 18 clears all flags. API 19 and above sets only the light status bar flag. Because
     * setSystemUiVisibility replaces the whole value, this also removes the fullscreen flags set
     * by hideSystemUi.
     */
    private void restoreSystemUi() {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Reuses an existing popup window but always refreshes its listener, and anchors it centered
     * on a freshly inflated copy of the layout. The window is dimmed to 0.8 alpha while the popup
     * shows, and the dismiss listener restores it. A touch outside does not dismiss it; only the
     * OK text does.
     */
    private void showNoSdCardPopup() {
        noSdCardPopupShown = true;
        if (popupWindow == null) {
            popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_no_sdcard_hint, null);
            popupSureText = (TextView) popupView.findViewById(R.id.txt_sure_ok);
            popupWindow = new PerfectPopupWindow(popupView, mScreenRealWidth, mScreenRealHeight);
        }
        popupSureText.setOnClickListener(this);
        popupWindow.setTouchOutsideDismiss(false);
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_sd_record, null);
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.8f;
        getWindow().setAttributes(lp);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Show the toolbar.
     */
    private void showControls() {
        // Landscape shows every landscape bar plus the play button; portrait shows only the play
        // button. The idle countdown then restarts, so the controls hide again four seconds later.
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (landTimePanelLayout == null) {
                return;
            }
            landTimePanelLayout.setVisibility(View.VISIBLE);
            landControlLayout.setVisibility(View.VISIBLE);
            landDynamicLayout.setVisibility(View.VISIBLE);
            landTitleBar.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.VISIBLE);
        }
        idleTimer.resetTimer();
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_sd_record;
    }

    @Override
    public void findViewById() {
        // Landscape views are looked up first and their container starts hidden.
        // syncUiForOrientation shows it later when the orientation is landscape.
        landTitleBar = (RelativeLayout) findViewById(R.id.fl_title_bar_land);
        landTitleBackButton = findViewById(R.id.img_title_back_land);
        landClockLayout = (LinearLayout) findViewById(R.id.ly_clock_land);
        landClockIcon = (ImageView) findViewById(R.id.img_clock_icon_land);
        landClockNumText = (TextView) findViewById(R.id.text_clock_num_land);

        landControlLayout = (RelativeLayout) findViewById(R.id.control_layout_land);
        landBeforeDayButton = findViewById(R.id.img_before_day_land);
        landSelectDateText = (TextView) findViewById(R.id.txt_select_date_land);
        landAfterDayButton = findViewById(R.id.img_after_day_land);
        landTimePanelLayout = (FrameLayout) findViewById(R.id.fl_time_panel_land);
        landTimePanelBg = findViewById(R.id.img_time_panel_bg_land);
        landTimePanel = (TimePanel) findViewById(R.id.time_panel_view_land);
        landDynamicLayout = (LinearLayout) findViewById(R.id.dynamic_layout_land);
        landRecordButton = findViewById(R.id.img_ctrl_record_land);
        landSnapshotButton = findViewById(R.id.img_ctrl_snapshot_land);
        landReplayLayout = (RelativeLayout) findViewById(R.id.replay_land);

        landTitleBackButton.setOnClickListener(this);
        landBeforeDayButton.setOnClickListener(this);
        landAfterDayButton.setOnClickListener(this);
        landRecordButton.setOnClickListener(this);
        landSnapshotButton.setOnClickListener(this);

        landReplayLayout.setVisibility(View.GONE);

        titleBarLayout = (LinearLayout) findViewById(R.id.fl_title_bar);
        titleBackButton = findViewById(R.id.img_title_back);
        timePanelBg = findViewById(R.id.img_time_panel_bg);
        portraitTimePanel = (TimePanel) findViewById(R.id.time_panel_view);
        beforeDayButton = findViewById(R.id.img_before_day);
        selectDateText = (TextView) findViewById(R.id.txt_select_date);
        afterDayButton = findViewById(R.id.img_after_day);
        recordButton = findViewById(R.id.img_ctrl_record);
        snapshotButton = findViewById(R.id.img_ctrl_snapshot);
        clockLayout = (LinearLayout) findViewById(R.id.ly_clock);
        clockIcon = (ImageView) findViewById(R.id.img_clock_icon);
        clockNumText = (TextView) findViewById(R.id.txt_clock_num);
        recordVideoLayout = (RelativeLayout) findViewById(R.id.rl_record_video);
        fullScreenButton = findViewById(R.id.img_full_screen);
        surfaceBottomLayout = (LinearLayout) findViewById(R.id.surface_bottom);

        titleBackButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        snapshotButton.setOnClickListener(this);
        beforeDayButton.setOnClickListener(this);
        afterDayButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);

        portraitMonitor = (SurfaceMonitor) findViewById(R.id.monitor_record_video);
        hardwareSurface = (hwSurface) findViewById(R.id.hardwareSurfaceMonitor);
        backgroundSurface = (bgSurface) findViewById(R.id.backgroundSurfaceView);
        surfaceLayout = (FrameLayout) findViewById(R.id.new_surface_layout);
        waitProgressBar = (ProgressBar) findViewById(R.id.pb_wait_video);

        // On API 26 and above the hardware surface is put on top of the window, including over
        // media overlays.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            hardwareSurface.setZOrderOnTop(true);
            hardwareSurface.setZOrderMediaOverlay(true);
        }
        // All three video views share onTouch, which detects taps to show or hide the controls.
        portraitMonitor.setOnTouchListener(this);
        backgroundSurface.setOnTouchListener(this);
        hardwareSurface.setOnTouchListener(this);

        timeLabel = (TextView) findViewById(R.id.hhmm_label);

        // Only one video path is visible: the hardware surface layout or the SurfaceMonitor,
        // chosen by useHardwareSurface as set at this moment.
        if (useHardwareSurface) {
            portraitMonitor.setVisibility(View.GONE);
            surfaceLayout.setVisibility(View.VISIBLE);
        } else {
            surfaceLayout.setVisibility(View.GONE);
            portraitMonitor.setVisibility(View.VISIBLE);
        }

        playButton = findViewById(R.id.img_ctrl_record_play);
        playButton.setOnClickListener(this);

        // Dragging either time panel keeps the controls on screen by restarting the idle
        // countdown, but only while the play button shows.
        portraitTimePanel.setOnActionListen(new TimePanel.OnActionListen() {
            @Override
            public void onMoving() {
                if (playButton.getVisibility() != View.VISIBLE) {
                    return;
                }
                idleTimer.resetTimer();
            }
        });
        landTimePanel.setOnActionListen(new TimePanel.OnActionListen() {
            @Override
            public void onMoving() {
                if (playButton.getVisibility() != View.VISIBLE) {
                    return;
                }
                idleTimer.resetTimer();
            }
        });

        refreshUi();
    }

    /**
     * Order matters: the progress dialog must exist before initRecordManager, because that call
     * shows it while the first list is fetched. The time panels are given the handler before the
     * first list arrives.
     */
    @Override
    public void initAction() {
        orientationListener = new OrientionChangeListener(this);
        rotationObserver = new RotationObserver(this, mHandler, orientationListener);
        // Four-second idle timeout. The thread starts here and runs until onDestroy interrupts it.
        idleTimer = new IdleTimerThread(4);
        idleTimer.start();
        recordTimer = new RecordTimer(mHandler);

        // Two timeout codes are handled. 65569 comes from the 15-second list fetch: it resets the
        // panel to 0, shows a failure toast and hides previous-day navigation. 65570 comes from
        // 10-second playback waits and shows a connection-timeout toast.
        progressDialog = CamProgressDialog.createProgressDialog(this, 0, getString(R.string.list_is_responding_wait), new CamProgressDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(CamProgressDialog arg0, int messageType) {
                switch (messageType) {
                    case 65569: {
                        if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            portraitTimePanel.toTargetPosition(0);
                        } else {
                            landTimePanel.toTargetPosition(0);
                        }
                        Toast.makeText(SDRecordActivity.this, R.string.list_get_record_list_filed, Toast.LENGTH_SHORT).show();
                        hasPreviousDay = false;
                        break;
                    }
                    case 65570: {
                        Toast.makeText(SDRecordActivity.this, R.string.list_connection_timeout, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        // API 21 and above build the pool with media usage attributes; older versions use the
        // stream-type constructor. Both allow 5 simultaneous streams.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            soundPoolBuilder = new SoundPool.Builder();
            soundPoolBuilder.setMaxStreams(5);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
            soundPoolBuilder.setAudioAttributes(attrBuilder.build());
            soundPool = soundPoolBuilder.build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        clickSoundId = soundPool.load(this, R.raw.camera_click, 1);

        setupTimePanels();
        initRecordManager();
    }


    //获取底部导航栏的高度
    public int getCurrentNavigationBarHeight(Activity activity) {
        int navigationBarHeight = 0;
        if (isNavigationBarShown(activity)) {
            //获取导航栏高度
            navigationBarHeight = getNavigationBarHeight(activity);
        }
        return navigationBarHeight;
    }

    //判断（底部导航栏）是否显示
    public boolean isNavigationBarShown(Activity activity) {
        boolean isNavigationBarShown = true;
        //虚拟键的view,为空或者不可见时是隐藏状态
        View view = activity.findViewById(android.R.id.navigationBarBackground);
        if (view == null) {
            isNavigationBarShown = false;
            return isNavigationBarShown;
        }
        int visible = view.getVisibility();
        if (visible == View.GONE || visible == View.INVISIBLE) {
            isNavigationBarShown = false;
        }
        return isNavigationBarShown;
    }

    /**
     * Picks the name of a Settings.Global key from Build.BRAND. Three listed brands map to two
     * special key names, and an empty or unlisted brand gets the default name. The comparison
     * ignores case.
     */
    public String getDeviceInfo() {
        String brand = android.os.Build.BRAND;
        if (TextUtils.isEmpty(brand)) {
            return "navigationbar_is_min";
        }

        if (brand.equalsIgnoreCase("HUAWEI")) {
            return "navigationbar_is_min";
        } else if (brand.equalsIgnoreCase("XIAOMI")) {
            return "force_fsg_nav_bar";
        } else if (brand.equalsIgnoreCase("VIVO")) {
            return "navigation_gesture_on";
        } else if (brand.equalsIgnoreCase("OPPO")) {
            return "navigation_gesture_on";
        } else {
            return "navigationbar_is_min";
        }
    }

    //获取底部导航栏的高度
    public int getNavigationBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Returns 0 when gesture navigation is on, otherwise the visible bar's height. The context is
     * cast to Activity, so it must be one.
     */
    public int getNavigationBarRealHeight(Context context) {
        int result = 0;
        boolean navigationGestureEnabled = navigationGestureEnabled(context);
        if (!navigationGestureEnabled) {
            result = getCurrentNavigationBarHeight((Activity) context);
        }
        return result;
    }


    /**
     * A missing setting reads as 0, which counts as gestures off.
     */
    public boolean navigationGestureEnabled(Context context) {
        //context.getContentResolver()就是获取某个应用程序的内容解析者
        int val = Settings.Global.getInt(context.getContentResolver(), getDeviceInfo(), 0);
        //为1则没有虚拟导航栏
        return val != 0;
    }

    @Override
    public void getParams(Bundle bundle) {
        // With no bundle the camera is never set, and later calls that read camera depend on it.
        if (bundle == null) {
            return;
        }
        // The "index" extra selects the camera in DeviceManager's device list and is kept for
        // creating SDRecordManager.
        deviceIndex = bundle.getInt("index", -1);
        camera = DeviceManager.getDeviceManager().getDevices().get(deviceIndex);
        if (camera.getDevTypeFlag() == 6) {
            if (isH265HwDecode) {
                useHardwareSurface = true;
            } else {
                useHardwareSurface = false;
            }
        }
        // The screen stays on and rotation is allowed for the whole session.
        setKeepOn(true);
        setScreenRotate(true);
    }

    /**
     * Runs on mHandler for codes sent by SDRecordManager, RecordTimer, the time panels (65619),
     * the idle thread (65559) and this class (65589). Each case updates flags first and then the
     * views that depend on them.
     */
    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            // Recording ended. The toast appears only if a recording had actually started and
            // depends on whether the user stopped it. The timer and both flags are reset either
            // way.
            case 9:
                if (isRecording) {
                    if (stoppedByUser) {
                        ToastUtils.showShort(this, R.string.list_videos_stored);
                        stoppedByUser = false;
                    } else {
                        ToastUtils.showShort(this, R.string.list_videos_stored_by_bad_network);
                    }
                }
                recordTimer.stopRecordTimer();
                isRecording = false;
                isRecordPreparing = false;
                updateRecordButtons(isRecording || isRecordPreparing);
                break;
            // Snapshot failed. The button is enabled again only if video is still playing.
            case 65592:
                ToastUtils.showShort(SDRecordActivity.this, R.string.snapshot_has_been_stored_failed);
                snapshotButton.setEnabled(isVideoReady);
                break;
            case 16:
                ToastUtils.showShort(SDRecordActivity.this, R.string.list_the_snapshot_has_been_stored);
                snapshotButton.setEnabled(isVideoReady);
                break;
            // Playback lost. Unless the user paused, a retry is scheduled in 10 seconds and the
            // spinner shows. Any recording is stopped as not by the user, so the bad-network toast
            // follows.
            case 5:
                if (!isPlaybackPaused) {
                    mHandler.postDelayed(networkRetryTask, 10 * 1000);
                    waitProgressBar.setVisibility(View.VISIBLE);
                }
                isVideoReady = false;
                stopRecording(false);
                setControlsEnabled(isVideoReady);
                break;
            // No records found: the panel returns to position 0 and previous-day navigation is
            // hidden.
            case 65560:
                hideProgress();
                if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    portraitTimePanel.toTargetPosition(0);
                } else {
                    landTimePanel.toTargetPosition(0);
                }
                ToastUtils.showShort(SDRecordActivity.this, R.string.list_finding_no_record);
                hasPreviousDay = false;
                break;
            // Recording confirmed: the clocks start from 0 and the preparing state ends.
            case 7:
                recordTimer.startRecordTimer();
                clockNumText.setText(Utils.intToDate(0));
                landClockNumText.setText(Utils.intToDate(0));
                isRecording = true;
                isRecordPreparing = false;
                break;
            // msg.obj carries the elapsed count as text, parsed as an int for display. The clock
            // icons toggle on every tick, which makes them blink.
            case 8:
                clockNumText.setText(Utils.intToDate(Integer.parseInt(msg.obj.toString())).toString());
                landClockNumText.setText(Utils.intToDate(Integer.parseInt(msg.obj.toString())).toString());
                clockIcon.setVisibility(clockIcon.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                landClockIcon.setVisibility(landClockIcon.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                break;
            // List result. The list is sorted, copied, turned into dates on the first load and
            // filtered for the selected day. The next quiet reload is queued, which keeps the list
            // refreshing every 30 seconds.
            case 65561: {
                hideProgress();
                sortRecordList();
                // A separate copy, so the manager writing into recordInfoList on the next reload
                // does not change the list being filtered.
                allRecordInfoList = new ArrayList<>(recordInfoList);
                initDateList();
                filterRecordsByDate();
                isFirstLoad = false;
                // Reload the record list in 30 seconds.
                mHandler.sendEmptyMessageDelayed(65589, 30000);
                break;
            }
            case 65589:
                loadRecordList();
                break;
            case 65575:
                ToastUtils.showShort(SDRecordActivity.this, R.string.list_failed_to_get_video);
                break;
            case 22:
                ToastUtils.showShort(SDRecordActivity.this, R.string.addcamera_fail_recording_video);
                recordTimer.stopRecordTimer();
                isRecording = false;
                isRecordPreparing = false;
                updateRecordButtons(isRecording || isRecordPreparing);
                break;
            // SD card missing: shows the blocking popup and hides previous-day navigation.
            case 65568:
                hideProgress();
                showNoSdCardPopup();
                hasPreviousDay = false;
                break;
            // Saving the recording failed. The toast rules match message 9, but with the failure
            // text when the user stopped it.
            case 65593:
                if (isRecording) {
                    if (stoppedByUser) {
                        ToastUtils.showShort(this, R.string.list_videos_stored_failed);
                        stoppedByUser = false;
                    } else {
                        ToastUtils.showShort(this, R.string.list_videos_stored_by_bad_network);
                    }
                }
                recordTimer.stopRecordTimer();
                isRecording = false;
                isRecordPreparing = false;
                updateRecordButtons(isRecording || isRecordPreparing);
                break;
            case 65571:
                hideProgress();
                break;
            // The selected clip is playing. Its HH:mm goes into the label and the current
            // orientation's panel scrolls to its minute.
            case 65576: {
                playButton.setSelected(true);

                if (timeLabel != null) {
                    if (timeStampList.size() > 0) {
                        timeLabel.setText(Util.getFormatDate(timeStampList.get(selectedIndex), "HH:mm"));
                    } else {
                        timeLabel.setText("00:00");
                    }
                }

                if (timeStampList.size() > 0 && selectedIndex < timeStampList.size()) {
                    if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        portraitTimePanel.toTargetPosition(portraitTimePanel.timeMillis2Minutes(timeStampList.get(selectedIndex)));
                    } else {
                        landTimePanel.toTargetPosition(landTimePanel.timeMillis2Minutes(timeStampList.get(selectedIndex)));
                    }
                }
                break;
            }
            // Idle tick. Controls are hidden only while the play button shows, which stands for
            // the controls being visible.
            case 65559:
                if (playButton.getVisibility() == View.VISIBLE) {
                    hideControls();
                }
                break;
            // A clip was picked on the time panel. Playback is paused and resumed with short
            // sleeps on the main thread before the new start. msg.obj is split on '@', and its
            // third part is the clip's millisecond time: for "a@b@123" the time is 123.
            case 65619: {
                if (!isFinishing()) {
                    recordManager.pauseRecord();
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                    recordManager.playRecord();
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                    }
                    String timeString = (String) msg.obj;
                    String[] split = timeString.split("@");
                    long timeStamp = 0L;
                    if (split.length > 2)
                        timeStamp = Long.parseLong(split[2]);
                    // Only an exact match in timeStampList starts playback. Without a match
                    // selectedIndex is unchanged, and the panel below snaps back to the current
                    // clip.
                    for (int i = 0; i < timeStampList.size(); i++) {
                        if (timeStampList.get(i) == timeStamp) {
                            progressDialog.showProgress(10000, 65570);
                            recordManager.startRecord(timeStamp);
                            selectedIndex = i;
                            selectedTimeStamp = timeStamp;
                            break;
                        }
                    }
                    if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (timeStampList.size() > 0) {
                            portraitTimePanel.toTargetPosition(portraitTimePanel.timeMillis2Minutes(timeStampList.get(selectedIndex)));
                        } else {
                            portraitTimePanel.toTargetPosition(0);
                        }
                    } else {
                        if (timeStampList.size() > 0) {
                            landTimePanel.toTargetPosition(landTimePanel.timeMillis2Minutes(timeStampList.get(selectedIndex)));
                        } else {
                            landTimePanel.toTargetPosition(0);
                        }
                    }
                }
                break;
            }
            // Video is ready: the spinner hides, the controls are enabled and any pending network
            // retry is cancelled.
            case 4:
                isVideoReady = true;
                waitProgressBar.setVisibility(View.INVISIBLE);
                setControlsEnabled(isVideoReady);
                // Cancel replay retry
                mHandler.removeCallbacks(networkRetryTask);
                break;
            // Playing: the surface is told it plays, and in portrait the play button hides. 65573
            // is the reverse and also marks the video as not ready.
            case 65572:
                if (useHardwareSurface) {
                    hardwareSurface.setPlayStatus(true);
                } else {
                    portraitMonitor.setPlayStatus(true);
                }
                isPlaybackPaused = false;
                playButton.setSelected(true);
                if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    playButton.setVisibility(View.INVISIBLE);
                }
                break;
            case 65573:
                if (useHardwareSurface) {
                    hardwareSurface.setPlayStatus(false);
                } else {
                    portraitMonitor.setPlayStatus(false);
                }

                isPlaybackPaused = true;
                isVideoReady = false;
                playButton.setSelected(false);
                if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    playButton.setVisibility(View.VISIBLE);
                }
                break;
            // The clip finished, so playback moves on to the next clip of the day.
            case 65574:
                isVideoReady = false;
                playButton.setSelected(false);
                playNextRecord();
                break;
            case 49:
                if (useHardwareSurface) {
                    refreshSurface();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The panels lose their handler first, so they cannot post 65619 into a destroyed activity.
     * Pending reloads and retries are removed before the manager is released. Interrupting the
     * idle thread ends its loop through the InterruptedException from its sleep.
     */
    @Override
    protected void onDestroy() {
        if (portraitTimePanel != null) {
            portraitTimePanel.setHandler(null, 0);
            portraitTimePanel = null;
        }
        if (landTimePanel != null) {
            landTimePanel.setHandler(null, 0);
            landTimePanel = null;
        }
        super.onDestroy();
        orientationListener.disable();
        soundPool.release();
        hideProgress();
        mHandler.removeMessages(65589);
        mHandler.removeMessages(5);
        mHandler.removeCallbacks(networkRetryTask);
        recordManager.unInitRecordManager();
        recordManager = null;

        if (idleTimer != null) {
            if (!idleTimer.isInterrupted()) {
                idleTimer.interrupt();
            }
        }
        idleTimer = null;
    }

    /**
     * Runs on every rotation. Landscape goes immersive and restarts the countdown. Portrait
     * restores the bars and expires the countdown, so the next idle tick hides the play button.
     * Only the current orientation's panel receives data, so the panels are set up again and
     * refilled with the current day.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        disableOrientationTemporarily();

        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideSystemUi();
            idleTimer.resetTimer();
        } else {
            restoreSystemUi();
            idleTimer.expireTimer();
        }
        syncUiForOrientation();
        setupTimePanels();
        updateTimePanel(timeStampList, eventTimeList, recordManager.getCurTimeZone(), selectedIndex);
        dismissPopup();
    }

    /**
     * In portrait back stops recording and leaves. In landscape it only rotates to portrait,
     * unless the SD card popup has been shown, in which case it leaves.
     */
    @Override
    public void onBackPressed() {
        if (mScreenOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            stopRecording(true);
        }
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE && !noSdCardPopupShown) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Leaving the screen stops any recording as user-stopped, pauses playback and unregisters the
     * rotation and network observers that onResume added.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopRecording(true);
        recordManager.pauseRecord();
        rotationObserver.stopObserver();
        NetworkChangeCallback.getInstance().deleteObserver(networkObserver);
    }

    public void onNetworkChange(int type) {
        stopRecording(false);
    }

    /**
     * The frame output is attached again before playback resumes, since setupSurface also sets the
     * surface background and play type.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setupSurface();
        recordManager.playRecord();
        rotationObserver.startObserver();
        NetworkChangeCallback.getInstance().addObserver(networkObserver);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.img_after_day_land:
            case R.id.img_after_day:
                changeDay(true);
                idleTimer.resetTimer();
                break;
            case R.id.img_before_day_land:
            case R.id.img_before_day:
                changeDay(false);
                idleTimer.resetTimer();
                break;
            case R.id.img_ctrl_record_land:
            case R.id.img_ctrl_record:
                // Both record and snapshot need a valid SD card with at least 100 free, in the
                // units returned by Utils.getSDCardFreeSize. Without write permission the action
                // is only remembered for permissionResult.
                if (!Utils.isSDCardValid() || Utils.getSDCardFreeSize() < 100) {
                    ToastUtils.showShort(this, R.string.list_media_toast_storage_space_less);
                    return;
                }
                if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    pendingAction = actionRecord;
                    return;
                }
                startRecording();
                idleTimer.resetTimer();
                break;
            case R.id.img_ctrl_snapshot_land:
            case R.id.img_ctrl_snapshot:
                if (!Utils.isSDCardValid() || Utils.getSDCardFreeSize() < 100) {
                    ToastUtils.showShort(this, R.string.list_media_toast_storage_space_less);
                    return;
                }
                if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    pendingAction = actionSnapshot;
                    return;
                }
                takeSnapshot();
                idleTimer.resetTimer();
                break;
            case R.id.img_title_back_land:
            case R.id.img_title_back:
                onBackPressed();
                break;
            case R.id.img_ctrl_record_play:
                togglePlayPause();
                idleTimer.resetTimer();
                break;
            case R.id.img_full_screen:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            // Confirming the popup dismisses it and goes back. Because noSdCardPopupShown is set,
            // back leaves the activity even in landscape.
            case R.id.txt_sure_ok:
                dismissNoSdCardPopup();
                onBackPressed();
                break;
        }
    }

    /**
     * Toggles recording based on the selected state of the current orientation's record button.
     * path[0] and path[1] from PathUtil are passed on to the manager unchanged.
     */
    private void startRecording() {
        String[] path = PathUtil.getRecordPath(this, camera.getUID());
        if (mScreenOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (!recordButton.isSelected()) {
                showRecordPreparing();
                if (recordManager != null) {
                    recordManager.startRecord(path[0], path[1]);
                }
            } else {
                stopRecording(true);
            }
        } else {
            if (!landRecordButton.isSelected()) {
                showRecordPreparing();
                if (recordManager != null) {
                    recordManager.startRecord(path[0], path[1]);
                }
            } else {
                stopRecording(true);
            }
        }
    }

    /**
     * Each event goes to tap detection and then to the active surface, for its own touch handling.
     * Returning true consumes all events from these views.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.backgroundSurfaceView:
            case R.id.hardwareSurfaceMonitor:
            case R.id.monitor_record_video:
                handleTouchGesture(event);
                if (useHardwareSurface) {
                    hardwareSurface.onTouchEvent(event);
                } else {
                    portraitMonitor.onTouchEvent(event);
                }
                break;
        }
        return true;
    }

    /**
     * The orientation's system-bar state is applied again on every window focus change.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideSystemUi();
        } else {
            restoreSystemUi();
        }
    }

    /**
     * A denial only shows a toast. A grant replays whichever button asked for the permission and
     * restarts the idle countdown.
     */
    @Override
    public void permissionResult(String permission, boolean granted) {
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                if (!granted) {
                    ToastUtils.showShort(this, R.string.addcamera_to_open_storage_author_title);
                } else {
                    if (pendingAction.equals(actionRecord)) {
                        startRecording();
                    } else if (pendingAction.equals(actionSnapshot)) {
                        takeSnapshot();
                    }
                    idleTimer.resetTimer();
                }
                break;
        }
    }


    /**
     * Closing the popup lets its dismiss listener restore the window alpha to 1.
     */
    private void dismissNoSdCardPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Rebuilds timeStampList for selectedDate and recovers selectedIndex from selectedTimeStamp.
     * It then collects that day's event times and gives both lists to the current orientation's
     * panel. On a reload with needsDateInit false it stops there.
     */
    private void filterRecordsByDate() {
        timeStampList.clear();
        for (SDRecordInfo info : allRecordInfoList) {
            if (info.getmDate().equals(selectedDate)) {
                timeStampList.add(info.getmTimeStamp());
            }
        }
        for (int i = 0; i < timeStampList.size(); i++) {
            if (selectedTimeStamp == timeStampList.get(i)) {
                selectedIndex = i;
            }
        }
        MessageManager messageManager = new MessageManager(this);
        List<EventMsg> msgs = messageManager.queryMessagesByUid(camera.getUID());
        eventTimeList.clear();
        for (EventMsg eventMsg : msgs) {
            // Event times are stored in seconds and converted to milliseconds. The day is tested
            // in the camera's own time zone.
            Long time = Long.valueOf(eventMsg.getmEventTime()) * 1000;
            if (Util.getFormatDateWithTimezone(time, "yyyy-MM-dd", camera.getTimeZone()).equals(selectedDate)) {
                eventTimeList.add(time);
            }
        }
        if (recordManager != null) {
            Log.i(TAG, "filterEvent: " + recordManager.getCurTimeZone());
            if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                portraitTimePanel.setTimeMillisList(timeStampList, eventTimeList, recordManager.getCurTimeZone());
            } else {
                landTimePanel.setTimeMillisList(timeStampList, eventTimeList, recordManager.getCurTimeZone());
            }
        }
        if (!needsDateInit) return;
        // Default clip: the first one after the user changed day or when the day is empty,
        // otherwise the second-to-last one. With 5 clips that is index 3; with 1 clip it is index
        // 0.
        if (hasUserNavigated || timeStampList.size() <= 0) {
            selectedIndex = 0;
        } else {
            selectedIndex = timeStampList.size() == 1 ? timeStampList.size() - 1 : timeStampList.size() - 2;
        }
        if (timeStampList.size() > 0) {
            selectedTimeStamp = timeStampList.get(selectedIndex);
        }

        if (timeStampList.size() > 0) {
            progressDialog.showProgress(10000, 65570);
            // The start call runs off the main thread. The lambda reads selectedIndex when it
            // runs, not when it was posted.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (recordManager != null)
                        recordManager.startRecord((timeStampList.get(selectedIndex)));
                }
            }).start();
        } else {
            if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                portraitTimePanel.toTargetPosition(0);
            } else {
                landTimePanel.toTargetPosition(0);
            }
        }
    }

    /**
     * First or full load: the 15-second progress uses timeout code 65569. needsDateInit is set so
     * the result starts a default clip.
     */
    private void loadRecordListWithProgress() {
        long startTime = Util.getTimesOneDay(-14);
        long endTime = Util.getTimesOneDay(0);
        progressDialog.showProgress(15000, 65569);
        recordManager.getRecordList(recordInfoList, startTime, endTime, 18);
        needsDateInit = true;
    }

    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            // API 19 and above use sticky immersive mode, which hides both bars and lays content
            // out behind them.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Hide the progress dialog.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hideProgress();
        }
    }

    /**
     * Hide the toolbar.
     */
    private void hideControls() {
        // Landscape hides every landscape bar and the play button; portrait hides only the play
        // button. handleTouchGesture reads the play button's visibility to decide between showing
        // and hiding.
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (landTimePanelLayout == null) {
                return;
            }
            landTimePanelLayout.setVisibility(View.GONE);
            landControlLayout.setVisibility(View.GONE);
            landDynamicLayout.setVisibility(View.GONE);
            landTitleBar.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only before the first list result. Later reloads keep the first date list. The last
     * date, the latest after sorting, becomes selected, and previous-day navigation shows when
     * more than one date exists.
     */
    private void initDateList() {
        // On the first load, collect the record dates and select the latest one.
        if (isFirstLoad) {
            for (SDRecordInfo info : allRecordInfoList) {
                if (!dateList.contains(info.getmDate())) {
                    dateList.add(info.getmDate());
                }
            }
            selectedDate = dateList.get(dateList.size() - 1);
            if (Util.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd").equals(selectedDate)) {
                selectDateText.setText(R.string.list_today);
                landSelectDateText.setText(R.string.list_today);
            } else {
                selectDateText.setText(selectedDate);
                landSelectDateText.setText(selectedDate);
            }
            if (!dateList.get(0).equals(selectedDate)) {
                beforeDayButton.setVisibility(View.VISIBLE);
                landBeforeDayButton.setVisibility(View.VISIBLE);
                hasPreviousDay = true;
            } else {
                beforeDayButton.setVisibility(View.GONE);
                landBeforeDayButton.setVisibility(View.GONE);
                hasPreviousDay = false;
            }
        }
    }

    /**
     * Creating the manager with mHandler means every callback arrives in handleMessage. The first
     * list fetch starts at once.
     */
    private void initRecordManager() {
        recordManager = new SDRecordManager(deviceIndex, mHandler, this, useHardwareSurface);
        loadRecordListWithProgress();
    }

    /**
     * The panel is one day wide, at 4 x the ScreenUtils density value in pixels per minute, times
     * 1440 minutes. With a density value of 3 that is 12 px per minute and a panel 17280 px wide.
     * Both panels post selections as message 65619.
     */
    private void setupTimePanels() {
        int screenDensity = ScreenUtils.getScreenDensity(this);
        int fullWidth = mScreenRealWidth;
        int dayToPx = 4 * screenDensity;
        int secondPx = dayToPx * 1440;
        if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitTimePanel.setHandler(mHandler, 65619);
            portraitTimePanel.setLayoutParams(new FrameLayout.LayoutParams(secondPx, ViewGroup.LayoutParams.MATCH_PARENT));
            portraitTimePanel.intentParameter(fullWidth, secondPx, dayToPx, timePanelBg);
            TextView timeLabel = (TextView) findViewById(R.id.time_label);
            portraitTimePanel.setTextLabel(timeLabel);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                portraitTimePanel.setColor(getResources().getColor(R.color.white), getResources().getColor(R.color.time_line_scale_color), getResources().getColor(R.color.time_line_rect_color));
            } else {
                portraitTimePanel.setColor(getResources().getColor(R.color.white, null), getResources().getColor(R.color.time_line_scale_color, null), getResources().getColor(R.color.time_line_rect_color, null));
            }

        } else {
            int realHeight = this.mScreenRealHeight;
            int navigationBarHeight = getNavigationBarRealHeight(this);
            // Integer division: 2340/1080 is 2, so a wide screen uses the available width plus any
            // visible navigation bar height, while 1920/1080 is 1 and keeps the full width.
            if (fullWidth / realHeight >= 2) {
                if (navigationBarHeight == 0) {
                    fullWidth = mScreenAvailableWidth;
                } else {
                    fullWidth = mScreenAvailableWidth + navigationBarHeight;
                }
            }
            landTimePanel.setHandler(mHandler, 65619);
            landTimePanel.setLayoutParams(new FrameLayout.LayoutParams(secondPx, ViewGroup.LayoutParams.MATCH_PARENT));
            landTimePanel.intentParameter(fullWidth, secondPx, dayToPx, landTimePanelBg);
            TextView timeLabel = (TextView) findViewById(R.id.time_label_land);
            landTimePanel.setTextLabel(timeLabel);

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                landTimePanel.setColor(getResources().getColor(R.color.white), getResources().getColor(R.color.time_line_scale_color), getResources().getColor(R.color.time_line_rect_color));
            } else {
                landTimePanel.setColor(getResources().getColor(R.color.white, null), getResources().getColor(R.color.time_line_scale_color, null), getResources().getColor(R.color.time_line_rect_color, null));
            }
        }
    }

    /**
     * Sorts in ascending string order of the time name. A comparison that throws counts the two
     * records as equal.
     */
    private void sortRecordList() {
        Collections.sort(recordInfoList, new Comparator<SDRecordInfo>() {
            @Override
            public int compare(SDRecordInfo recordInfo, SDRecordInfo recordInfo2) {
                try {
                    return recordInfo.getmTimeName().compareTo(recordInfo2.getmTimeName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });
    }

    /**
     * Takes the latest date in dateList, adds offset whole days in milliseconds, and formats the
     * result in the given time zone. For offset -1 that is the day before the latest date.
     */
    private String getDateByOffset(int offset, String timeZone) {
        String dateStr = dateList.get(dateList.size() - 1);
        long date = Util.date2TimeMillis(dateStr);
        date += offset * 24 * 60 * 60 * 1000L;
        Calendar mainCalendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        mainCalendar.setTimeInMillis(date);
        return Util.getRealDate(mainCalendar.get(Calendar.YEAR), mainCalendar.get(Calendar.MONTH), mainCalendar.get(Calendar.DATE));
    }


    /**
     * The stop reason is always stored, even when nothing is recording. The manager is only asked
     * to stop while recording or preparing.
     */
    private void stopRecording(boolean stopByUser) {
        stoppedByUser = stopByUser;
        if (isRecording || isRecordPreparing) {
            recordManager.stopRecord();
        }
    }

    /**
     * Gives the lists to the current orientation's panel and scrolls it to the clip at index, or
     * to 0 when the day has no clips.
     */
    private void updateTimePanel(List<Long> timeList, List<Long> eventList, String tz, int index) {
        if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitTimePanel.setTimeMillisList(timeList, eventList, tz);
            Log.i(TAG, "size-->" + timeList.size());
            if (timeList.size() > 0) {
                portraitTimePanel.toTargetPosition(portraitTimePanel.timeMillis2Minutes(timeList.get(index)));
            } else {
                portraitTimePanel.toTargetPosition(0);
            }
        } else {
            landTimePanel.setTimeMillisList(timeList, eventList, tz);
            Log.i(TAG, "size-->" + timeList.size());
            if (timeList.size() > 0) {
                landTimePanel.toTargetPosition(landTimePanel.timeMillis2Minutes(timeList.get(index)));
            } else {
                landTimePanel.toTargetPosition(0);
            }
        }
    }

    /**
     * Only the current orientation's clock can show; the other one is always hidden.
     */
    private void updateRecordButtons(boolean recording) {
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            landRecordButton.setSelected(recording);
            landClockLayout.setVisibility(recording ? View.VISIBLE : View.GONE);
            clockLayout.setVisibility(View.GONE);
        } else {
            recordButton.setSelected(recording);
            clockLayout.setVisibility(recording ? View.VISIBLE : View.GONE);
            landClockLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A tap is a down and an up with a single pointer that moved at most 100 px on each axis. On a
     * tap, visible controls are hidden by expiring the idle countdown, and hidden controls are
     * shown.
     */
    private boolean handleTouchGesture(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
            isTapCandidate = true;
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            isTapCandidate = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (event.getPointerCount() == 1) {
                touchCurrentX = event.getX();
                touchCurrentY = event.getY();
                if (Math.abs((int) (touchDownX - touchCurrentX)) > 100 || Math.abs((int) (touchDownY - touchCurrentY)) > 100) {
                    isTapCandidate = false;
                }
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (isTapCandidate) {
                if (playButton.getVisibility() == View.VISIBLE) {
                    idleTimer.expireTimer();
                } else {
                    showControls();
                }
                isTapCandidate = false;
            }
        }
        return isTapCandidate;
    }

    /**
     * Steps dayOffset and recurses past dates that have no records. For example, with records on
     * days D, D-1 and D-3, stepping back from D-1 tries D-2, finds nothing and lands on D-3. The
     * navigation buttons are then updated, and the new day is filtered and its default clip
     * started.
     */
    private void changeDay(boolean pp) {
        if (pp) {
            dayOffset++;
        } else {
            dayOffset--;
        }
        selectedDate = getDateByOffset(dayOffset, recordManager.getCurTimeZone());
        if (!dateList.contains(selectedDate)) {
            changeDay(pp);
            return;
        }
        selectDateText.setText(selectedDate);
        landSelectDateText.setText(selectedDate);
        if (pp) {
            if (dateList.size() > 0 && dateList.get(dateList.size() - 1).equals(selectedDate)) {
                String todayStr = Util.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd");
                if (selectedDate.equals(todayStr)) {
                    selectDateText.setText(getString(R.string.list_today));
                    landSelectDateText.setText(getString(R.string.list_today));
                }
                afterDayButton.setVisibility(View.GONE);
                landAfterDayButton.setVisibility(View.GONE);
            }
            beforeDayButton.setVisibility(View.VISIBLE);
            landBeforeDayButton.setVisibility(View.VISIBLE);
            hasPreviousDay = true;
        } else {
            if (dateList.size() > 0 && dateList.get(0).equals(selectedDate)) {
                beforeDayButton.setVisibility(View.GONE);
                landBeforeDayButton.setVisibility(View.GONE);
                hasPreviousDay = false;
            }
            afterDayButton.setVisibility(View.VISIBLE);
            landAfterDayButton.setVisibility(View.VISIBLE);
        }
        needsDateInit = true;
        hasUserNavigated = true;
        filterRecordsByDate();
    }

    /**
     * Only the portrait record and snapshot buttons are changed. Disabled buttons drop to an alpha
     * of 100 out of 255.
     */
    private void setControlsEnabled(boolean enabled) {
        recordButton.setEnabled(enabled);
        snapshotButton.setEnabled(enabled);
        recordButton.setImageAlpha(enabled ? 255 : 100);
        snapshotButton.setImageAlpha(enabled ? 255 : 100);
    }

    // Sends message 65559 to hide the controls once no interaction happened for the timeout.
    private class IdleTimerThread extends Thread {

        /**
         * Timeout in milliseconds: the 4 seconds passed in initAction becomes 4000.
         */
        private final long timeoutMillis;
        private long lastTickTime;

        public IdleTimerThread(int timeoutSeconds) {
            timeoutMillis = timeoutSeconds * 1000;
            // As a daemon, the thread does not keep the process alive.
            setDaemon(true);
        }

        public void resetTimer() {
            lastTickTime = System.currentTimeMillis();
        }

        /**
         * Moves the last tick back by exactly one timeout, so the next check, within 200 ms, fires
         * the idle message.
         */
        public void expireTimer() {
            lastTickTime = System.currentTimeMillis() - timeoutMillis;
        }

        @Override
        public void run() {
            // Checks every 200 ms. After firing it resets the tick, so while no one interacts the
            // idle message repeats once per timeout.
            lastTickTime = System.currentTimeMillis();
            while (!timerStopped) {
                if (lastTickTime + timeoutMillis < System.currentTimeMillis()) {
                    mHandler.sendEmptyMessage(65559);
                    lastTickTime = System.currentTimeMillis();
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }
}
