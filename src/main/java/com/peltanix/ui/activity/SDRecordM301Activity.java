/*
 * Plays back a camera's SD-card recordings and lets the user record the playback locally or take
 * snapshots of it. The SDRecordManager fetches a 14-day record list into recordInfos. The sorted
 * records are grouped by date, and one day's timestamps, together with locally stored event times,
 * go to the portrait or landscape TimePanel. The manager, TimePanel, surface, timer and watchdog
 * all report back through mHandler, and handleMessage turns those codes into the shared flags
 * (isPlaying, isPaused, isRecording, isRecordPreparing) and UI updates. Lifecycle callbacks create
 * the surface and manager, pause playback in onStop and release everything in onDestroy.
 */
package com.peltanix.ui.activity;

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
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvodor.videocodec.api.DecoderPar;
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
import com.peltanix.ui.view.TouchFrameLayout;
import com.peltanix.ui.view.YUVSurfaceView2;
import com.peltanix.ui.view.hardware.bgSurface;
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

/**
 * Implements the TouchFrameLayout listener so taps, pinch-scale and pan gestures on the layer over
 * the video reach this activity.
 */
public class SDRecordM301Activity extends BaseActivity implements TouchFrameLayout.FloatingLayerTouchListener {

    private static final String TAG = SDRecordM301Activity.class.getSimpleName();

    // ===================== 竖屏控件 =====================
    private LinearLayout titleBar;                    // 竖屏顶部栏
    private TimePanel timePanel;                      // 竖屏时间轴
    private ImageView timePanelBg;                    // 竖屏时间面板背景
    private ImageView imgBack;                        // 竖屏返回
    private LinearLayout clockLayout;                 // 竖屏录制时钟
    private ImageView clockIcon;                      // 竖屏时钟图标
    private TextView clockText;                       // 竖屏时钟文字
    private LinearLayout surfaceBottom;               // surface底部栏（全屏按钮所在）
    private TextView txtSelectDate;                   // 竖屏日期文字
    private ImageView imgFullScreen;                  // 全屏按钮
    private ImageView imgRecord;                      // 竖屏录像按钮
    private ImageView imgSnapshot;                    // 竖屏截屏按钮
    private RelativeLayout videoLayout;               // 视频容器
    private ImageView imgBeforeDay;                   // 竖屏前一天按钮
    private ImageView imgAfterDay;                    // 竖屏后一天按钮

    // ===================== 横屏控件 =====================
    private ImageView imgBackLand;                    // 横屏返回
    private RelativeLayout titleBarLand;              // 横屏顶部栏
    private RelativeLayout controlLayoutLand;         // 横屏控制栏
    private FrameLayout timePanelLayoutLand;          // 横屏时间面板父容器
    private LinearLayout clockLayoutLand;             // 横屏录制时钟
    private ImageView clockIconLand;                  // 横屏时钟图标
    private TextView clockTextLand;                   // 横屏时钟文字
    private ImageView imgBeforeDayLand;               // 横屏前一天按钮
    private ImageView imgAfterDayLand;                // 横屏后一天按钮
    private ImageView timePanelBgLand;                // 横屏时间面板背景
    /**
     * Shown and hidden together with the other landscape bars by showControls and hideControls.
     */
    private LinearLayout dynamicLayoutLand;
    private ImageView imgRecordLand;                  // 横屏录像按钮
    private ImageView imgSnapshotLand;                // 横屏截屏按钮
    private TimePanel timePanelLand;                  // 横屏时间轴
    /**
     * Landscape-only container; hidden at setup and made visible by syncUI only when the
     * orientation is not portrait.
     */
    private RelativeLayout replayLand;

    // ===================== 状态/工具字段=====================
    private int cameraIndex;                          // 相机列表中的索引
    /**
     * Taken from the launch extras; falls back to the camera's own UID when the extra is missing
     * or empty.
     */
    private String camUid = "";                       // 设备UID
    private MyCamera camera;                          // 相机实体
    private SoundPool soundPool;                      // 截屏音效
    private SoundPool.Builder soundPoolBuilder;       // 音效Builder（5.0+）
    private int soundId;                              // 音效ID
    private CamProgressDialog progressDialog;         // 进度对话框
    /**
     * Created in initRecordManager and set to null in onDestroy, so code that can run after
     * destruction checks it for null.
     */
    private SDRecordManager recordManager;
    /**
     * Last decode format reported by mime-type messages; 0 means none yet, and onResume reapplies
     * it only when both this and decodeMode are above 0.
     */
    private int decodeFormat = 0;                     // 解码格式
    private int decodeMode = 0;                       // 解码模式

    // ----------------- 视频播放相关-----------------
    private YUVSurfaceView2 surfaceView;              // 播放视图
    private bgSurface backgroundSurface;              // 背景Surface
    private TouchFrameLayout surfaceLayout;           // 触摸层
    private ProgressBar progressBar;                  // 加载进度条
    private ImageView imgPlay;                        // 播放/暂停按钮
    private TextView timeLabel;                       // 播放时间文本

    // ===================== 录像/日期相关 =====================
    private List<SDRecordInfo> recordInfos = new ArrayList<SDRecordInfo>();   // 查询返回的录像信息
    /**
     * Timestamps of the selected day's records, rebuilt by refreshRecordsForDay; currentIndex
     * indexes into this list.
     */
    private List<Long> recordTimes = new ArrayList<Long>();                   // 当天录像时间戳列表
    private List<Long> eventTimes = new ArrayList<Long>();                    // 事件标记时间戳
    /**
     * Distinct dates in the order of the sorted records, built once on first load; getDateByOffset
     * counts days from the last entry.
     */
    private List<String> recordDates = new ArrayList<String>();              // 有录像的日期列表（yyyy-MM-dd）
    /**
     * Copy of recordInfos taken when a list arrives; the per-day filter reads from this copy.
     */
    private List<SDRecordInfo> allRecords = new ArrayList<SDRecordInfo>();    // 全部录像信息

    // ===================== 播放控制标志 =====================
    private RecordTimer recordTimer = null;           // 录像计时器
    private boolean isPlaying = false;                // 是否正在播放
    private boolean shouldStartPlay = true;           // 筛选后是否自动开始播放
    private boolean isRecording = false;              // 是否正在录像
    private boolean isRecordPreparing = false;        // 录像启动中（UI准备中）
    /**
     * -1 means no record is chosen yet, and togglePlayPause and playNextRecord then only show a
     * hint.
     */
    private int currentIndex = -1;                    // 当前选中录像的索引
    private long currentTimestamp = 0L;               // 当前选中录像的时间戳
    /**
     * Days relative to the last date in recordDates: 0 is that date, and negative values move
     * back.
     */
    private int dayOffset = 0;                        // 日期偏移量（相对最后一天）
    private String selectedDate = "";                 // 当前选中日期（yyyy-MM-dd）
    /**
     * While true, updateDateRange builds recordDates and picks the latest date; cleared after the
     * first list arrives.
     */
    private boolean isFirstLoad = true;               // 是否需要自动选择最新日期
    private boolean hasPreviousDay = false;           // 是否有前一天
    private boolean isPopupShown = false;             // 是否显示过无SD卡弹窗
    private boolean isDayChanged = false;             // 是否手动切换过日期
    private boolean isPaused = false;                 // 是否暂停播放
    private boolean isStopByUser = false;             // 是否主动停止录像
    /**
     * The IdleWatchdog loop keeps polling while this is false.
     */
    private boolean watchdogStopped = false;
    private IdleWatchdog idleWatchdog;                // 空闲看门狗线程
    private PerfectPopupWindow noSdCardPopup;         // 无SD卡弹窗
    private View popupView;                           // 弹窗布局
    private TextView txtSureOk;                       // 弹窗确认按钮
    private OrientionChangeListener orientationListener;   // 横竖屏切换监听
    private RotationObserver rotationObserver;        // 屏幕旋转监听

    // 最后一张截图路径
    private String capturePath = null;

    // 权限操作指令
    private String pendingAction = "";
    /**
     * Marker values compared with pendingAction with equals, not by reference.
     */
    private String actionRecord = "record";
    private String actionSnapshot = "snapshot";

    // 网络可用时播放下一段录像
    private Runnable playNextRunnable = new Runnable() {
        @Override
        public void run() {
            // Advances only while the app-wide flag says a network is available; otherwise the
            // scheduled advance is dropped.
            if (Constants.netWorkAvailable) {
                playNextRecord();
            }
        }
    };

    /**
     * Registered in onResume and removed in onStop, so network changes are only acted on while the
     * screen is started.
     */
    private NetworkObserver networkObserver = new NetworkObserver() {
        @Override
        public void notifyNetworkChange(int type) {
            onNetworkChange(type);
        }
    };

    public SDRecordM301Activity() {
        boolean hwDecode = YsxCamApplication.H265HWDecode;
    }

    /**
     * The change type is ignored: any network change stops a local recording as a non-user stop,
     * so the finish message shows the bad-network toast.
     */
    public void onNetworkChange(int type) {
        stopRecording(false);
    }

    /**
     * 显示录像准备中UI
     */
    private void showRecordPreparing() {
        // Clears isRecording and sets the preparing flag, so the record button looks selected and
        // the clocks show the preparing text until message 7 reports the real start.
        isRecording = false;
        isRecordPreparing = true;
        clockText.setText(R.string.list_record_preparing);
        clockTextLand.setText(R.string.list_record_preparing);
        updateRecordButtonState(isRecording || isRecordPreparing);
    }

    /**
     * 切换到下一个录像
     */
    private void playNextRecord() {
        // Moves to the next timestamp of the current day. At the end of the list the index steps
        // back, a toast is shown and any recording stops; for example, with 3 records at index 2
        // the index becomes 3, fails the size check and returns to 2. currentTimestamp is then
        // re-read, so it stays on a valid entry.
        Log.i(TAG, "record recordNext");
        if (currentIndex != -1) {
            currentIndex++;
            if (currentIndex < recordTimes.size()) {
                Log.i(TAG, "record recordNext11");
                if (recordManager != null) {
                    recordManager.startRecord(recordTimes.get(currentIndex));
                }
            } else {
                currentIndex--;
                ToastUtils.showShort(this, R.string.list_the_latest_record_today);
                stopRecording(true);
            }
            currentTimestamp = recordTimes.get(currentIndex);
        } else {
            ToastUtils.showShort(this, R.string.list_select_a_record);
        }
    }


    /**
     * 播放/暂停切换
     */
    private void togglePlayPause() {
        // Shows the waiting dialog with a 10 s timeout that raises 65570 (connection-timeout
        // toast); the manager's answer comes back as 65572 (resumed) or 65573 (paused).
        if (currentIndex != -1) {
            progressDialog.showProgress(10000L, 65570);
            recordManager.playOrPauseRecord();
        } else {
            ToastUtils.showShort(this, R.string.list_select_a_record);
        }
    }

    private void restartOrientationListener() {
        // Turns the sensor listener off, then re-enables it 500 ms later only if the rotation
        // observer reports status 1.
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


    private void refreshNoSdCardPopup() {
        // Only when the popup is showing, it is dismissed and rebuilt, so the new one is sized
        // from the current screen dimensions after a rotation.
        if (noSdCardPopup != null && noSdCardPopup.isShowing()) {
            noSdCardPopup.dismiss();
            noSdCardPopup = null;
            showNoSdCardPopup();
        }
    }

    // ===================== 截屏方法 =====================
    private void takeSnapshot() {
        // The snapshot button stays disabled until message 16 or 65592 re-enables it according to
        // isPlaying.
        imgSnapshot.setEnabled(false);
        capturePath = PathUtil.getCapturePath(this, camera.getUID());
        recordManager.capture(capturePath);
        //播放截屏音效
        soundPool.play(soundId, 0.5f, 0.5f, 1, 0, 1.0f);
    }

    private void initSurface() {
        // Connects surfaceView as the frame sink for the manager; surfaceView must already exist,
        // which is why onResume calls playStream first.
        backgroundSurface.setSurfaceBackground(camera.getUID(), R.drawable.my_camera_default);
        recordManager.setFrameDataListen(surfaceView);
        autoRotateSurface();
    }

    private void autoRotateSurface() {
        // In portrait the height follows the width: devTypeFlag 6 gets 4:3, so a width of 1080
        // gives 810; other devices get 16:9, so 1080 gives 607 after integer division.
        if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (camera != null && camera.getDevTypeFlag() == 6) {
                videoLayout.setLayoutParams(new LinearLayout.LayoutParams(mScreenAvailableWidth, mScreenAvailableWidth * 3 / 4));

            } else {
                videoLayout.setLayoutParams(new LinearLayout.LayoutParams(mScreenAvailableWidth,
                        mScreenAvailableWidth * 9 / 16));
            }


        } else if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the video fills its parent; any other orientation value gets height 0
            // with weight 1 to take the remaining space.
            videoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            videoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        }
    }

    private void refreshUi() {
        refreshDateViews();
        if (currentIndex != -1 && recordTimes.size() > 0) {
            if (timeLabel != null) {
                String time = Util.getFormatDate(recordTimes.get(currentIndex), "HH:mm");
                timeLabel.setText(time);
            } else {
                timeLabel.setText("00:00");
            }
        }

        // The spinner stays visible while nothing is playing; record and snapshot buttons are
        // enabled only during playback.
        progressBar.setVisibility(isPlaying ? View.INVISIBLE : View.VISIBLE);
        imgPlay.setSelected(isPlaying);
        setRecordControlsEnabled(isPlaying);
        updateRecordButtonState(isRecording || isRecordPreparing);
    }

    private void refreshDateViews() {
        // Shows the localized "today" label when the selected date equals the device's current
        // local date, and hides the next-day arrows when the selected date is the last date with
        // records.
        if (!selectedDate.equals("")) {
            if (selectedDate.equals(Util.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd"))) {
                txtSelectDate.setText(getString(R.string.list_today));
            } else {
                txtSelectDate.setText(selectedDate);
            }

            if (recordDates.size() > 0) {
                if (!selectedDate.equals(recordDates.get(recordDates.size() - 1))) {
                    imgAfterDay.setVisibility(View.VISIBLE);
                    imgAfterDayLand.setVisibility(View.VISIBLE);
                } else {
                    imgAfterDay.setVisibility(View.GONE);
                    imgAfterDayLand.setVisibility(View.GONE);
                }
            } else {
                imgAfterDay.setVisibility(View.GONE);
                imgAfterDayLand.setVisibility(View.GONE);
            }
        } else {
            // With no date selected yet, today's device date becomes the selection.
            selectedDate = Util.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd");
            txtSelectDate.setText(getString(R.string.list_today));
        }

        // hasPreviousDay is the single source for the previous-day arrows in both layouts.
        if (hasPreviousDay) {
            imgBeforeDay.setVisibility(View.VISIBLE);
            imgBeforeDayLand.setVisibility(View.VISIBLE);
        } else {
            imgBeforeDay.setVisibility(View.GONE);
            imgBeforeDayLand.setVisibility(View.GONE);
        }
    }


    private void showSystemUI() {
        // API 12–18 clears all system UI flags; API 19 and up sets only the light-status-bar flag.
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion > 11 && sdkVersion < 19) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

    }

    // 横屏时隐藏状态栏和导航栏（沉浸式全屏）
    private void hideSystemUI() {
        // Passes a fixed flag value to the decor view, one for API 12–18 and another for API 19
        // and up; onWindowFocusChanged calls this again in landscape.
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion > 11 && sdkVersion < 19) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(5894);
        }
    }

    private void showNoSdCardPopup() {
        // Setting isPopupShown makes the back key leave the screen even in landscape.
        isPopupShown = true;
        // The popup and its OK button are built once and reused until dismissNoSdCardPopup or a
        // rotation refresh clears the reference.
        if (noSdCardPopup == null) {
            popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_no_sdcard_hint, null);
            txtSureOk = (TextView) popupView.findViewById(R.id.txt_sure_ok);
            noSdCardPopup = new PerfectPopupWindow(popupView, mScreenRealWidth, mScreenRealHeight);
        }

        txtSureOk.setOnClickListener(this);
        // Outside touches do not close the popup; only the OK button does, and it also leaves the
        // screen.
        noSdCardPopup.setTouchOutsideDismiss(false);

        // The popup is anchored on a freshly inflated copy of a layout view and centred on the
        // screen.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_sd_record, null);
        noSdCardPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Dims the window to 0.8 alpha while the popup shows; the dismiss listener restores 1.0.
        layoutParams.alpha = 0.8f;
        getWindow().setAttributes(layoutParams);
        noSdCardPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });


    }

    private void showControls() {
        // Landscape shows every landscape bar plus the play button; portrait shows only the play
        // button. Resetting the idle timer gives the watchdog a fresh 4-second window before it
        // hides them again.
        Log.i(TAG, "showWidget...");
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Returns early when the landscape views have not been bound yet.
            if (timePanelLayoutLand == null) return;
            timePanelLayoutLand.setVisibility(View.VISIBLE);
            controlLayoutLand.setVisibility(View.VISIBLE);
            dynamicLayoutLand.setVisibility(View.VISIBLE);
            titleBarLand.setVisibility(View.VISIBLE);

            imgPlay.setVisibility(View.VISIBLE);
        } else {
            imgPlay.setVisibility(View.VISIBLE);
        }
        idleWatchdog.resetIdleTimer();
    }

    // 空闲超时后发送隐藏控件的消息
    private class IdleWatchdog extends Thread {
        private final long timeout;
        private long lastResetTime;

        public IdleWatchdog(int idleTimeoutSeconds) {
            // Seconds are turned into milliseconds in int arithmetic; 4 gives 4000.
            timeout = idleTimeoutSeconds * 1000;
            // A daemon thread does not keep the JVM alive on its own.
            setDaemon(true);
        }

        public void resetIdleTimer() {
            lastResetTime = System.currentTimeMillis();
        }

        /**
         * Backdates the last reset by a full timeout, so the next poll, within about 200 ms, sends
         * the hide message.
         */
        public void expireIdleTimer() {
            lastResetTime = System.currentTimeMillis() - timeout;
        }

        public void run() {
            lastResetTime = System.currentTimeMillis();
            // onDestroy interrupts this thread; the next sleep then throws InterruptedException
            // and the break ends the loop.
            while (!watchdogStopped) {
                if (lastResetTime + timeout < System.currentTimeMillis()) {
                    mHandler.sendEmptyMessage(65559);
                    lastResetTime = System.currentTimeMillis();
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


    private void syncUI() {
        // Switches between the portrait and landscape containers, then re-syncs the record button
        // and the video size for the new orientation.
        boolean isPortrait = mScreenOrientation == Configuration.ORIENTATION_PORTRAIT;
        L.i("t30x", "syncUIWhenOrientationChanged isPortrait:" + isPortrait);

        titleBar.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        surfaceBottom.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        replayLand.setVisibility(isPortrait ? View.GONE : View.VISIBLE);
        imgFullScreen.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        updateRecordButtonState(isRecording || isRecordPreparing);
        autoRotateSurface();
    }

    private void reloadRecordList() {
        // Same 14-day window as loadRecordList but without the waiting dialog, and shouldStartPlay
        // is cleared, so a refreshed list only redraws the timeline and does not restart playback.
        long startTime = Util.getTimesOneDay(-14);
        long endTime = Util.getTimesOneDay(0);
        if (recordManager != null) {
            recordManager.getRecordList(recordInfos, startTime, endTime, 18);
        }
        shouldStartPlay = false;
    }

    /**
     * Central dispatcher for codes sent by the record manager, the surface, the record timer, the
     * TimePanels and the idle watchdog; every case runs on the handler thread and only updates
     * flags and views or calls back into the manager.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 4:
                // Stream is playing: record and snapshot are enabled, and any pending auto-advance
                // is cancelled.
                isPlaying = true;
                progressBar.setVisibility(View.INVISIBLE);
                setRecordControlsEnabled(isPlaying);
                mHandler.removeCallbacks(playNextRunnable);
                break;
            case 5:
                // Stream stopped: a local recording ends as a non-user stop. Unless the user
                // paused, the next record is tried 10 s later and the spinner shows.
                isPlaying = false;
                stopRecording(false);
                setRecordControlsEnabled(isPlaying);
                if (!isPaused) {
                    mHandler.postDelayed(playNextRunnable, 10000L);
                    progressBar.setVisibility(View.VISIBLE);
                }
                break;
            case 7:
                /**************************保存录像开始**********************/
                recordTimer.startRecordTimer();
                clockText.setText(Utils.intToDate(0));
                clockTextLand.setText(Utils.intToDate(0));
                isRecording = true;
                isRecordPreparing = false;
                break;
            case 8:
                // Timer tick: msg.obj carries the elapsed count as text, and the clock icons
                // toggle visibility on each tick so they blink.
                clockText.setText(Utils.intToDate(Integer.parseInt(msg.obj.toString())).toString());
                clockTextLand.setText(Utils.intToDate(Integer.parseInt(msg.obj.toString())).toString());
                clockIcon.setVisibility(clockIcon.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                clockIconLand.setVisibility(clockIconLand.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                break;
            case 9:
                /**************************保存录像结束**********************/
                if (isRecording) {
                    if (isStopByUser) {
                        ToastUtils.showShort(this, R.string.list_videos_stored);
                        isStopByUser = false;
                    } else {
                        ToastUtils.showShort(this, R.string.list_videos_stored_by_bad_network);
                    }
                }

                recordTimer.stopRecordTimer();
                isRecording = false;
                isRecordPreparing = false;
                updateRecordButtonState(isRecording && isRecordPreparing);
                break;
            case 16:
                // Snapshot stored; the button is re-enabled only if playback is still running.
                ToastUtils.showShort(this, R.string.list_the_snapshot_has_been_stored);
                imgSnapshot.setEnabled(isPlaying);
                break;
            case 17:
                // First frame ready: the surface becomes visible and is ordered above the window
                // so the video is not covered.
                if (surfaceView != null) {
                    surfaceView.setVisibility(View.VISIBLE);
                    surfaceView.setZOrderOnTop(true);
                    surfaceView.setZOrderMediaOverlay(true);
                }
                break;
            case 22:
                /**************************保存录像失败**********************/
                ToastUtils.showShort(this, R.string.addcamera_fail_recording_video);
                recordTimer.stopRecordTimer();
                isRecording = false;
                isRecordPreparing = false;
                updateRecordButtonState(isRecording && isRecordPreparing);
                break;
            case 49:
                break;
            case 65568:
                // No SD card: the blocking popup shows and the previous-day arrows are turned off.
                hideLoading();
                showNoSdCardPopup();
                hasPreviousDay = false;
                break;
            case 65589:
                // 定时重新获取录像列表
                reloadRecordList();
                break;
            case 65619:
                // 时间轴选中了某个录像
                if (!isFinishing()) {
                    // TimePanel selection: msg.obj is split on "@", and the third field is the
                    // timestamp. For "a@b@12345" the timestamp is 12345; with fewer than three
                    // fields it stays 0 and matches nothing. Only an exact match in recordTimes
                    // starts playback and moves currentIndex.
                    String[] parts = ((String) msg.obj).split("@");
                    long timestamp = 0L;
                    if (parts.length > 2) {
                        timestamp = Long.parseLong(parts[2]);
                    }
                    for (int i = 0; i < recordTimes.size(); i++) {
                        if (recordTimes.get(i) == timestamp) {
                            progressDialog.showProgress(10000L, 65570);
                            recordManager.startRecord(timestamp);
                            currentIndex = i;
                            currentTimestamp = timestamp;
                            break;
                        }
                    }
                    // Afterwards the visible timeline snaps to the record at currentIndex.
                    if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (recordTimes.size() > 0) {
                            timePanel.toTargetPosition(timePanel.timeMillis2Minutes(recordTimes.get(currentIndex)));
                        } else {
                            timePanel.toTargetPosition(0);
                        }
                    } else {
                        if (recordTimes.size() > 0) {
                            timePanelLand.toTargetPosition(timePanelLand.timeMillis2Minutes(recordTimes.get(currentIndex)));
                        } else {
                            timePanelLand.toTargetPosition(0);
                        }
                    }
                }
                break;
            case 65559:
                // 空闲超时，隐藏控件
                if (imgPlay.getVisibility() == View.VISIBLE) {
                    hideControls();
                }
                break;
            case 65560:
                // The list query returned nothing: the timeline is reset to position 0 and
                // previous-day navigation is disabled.
                hideLoading();
                if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    timePanel.toTargetPosition(0);
                } else {
                    timePanelLand.toTargetPosition(0);
                }
                ToastUtils.showShort(this, R.string.list_finding_no_record);
                hasPreviousDay = false;
                break;
            case 65561:
                hideLoading();
                // Records are sorted before copying, so allRecords and recordDates follow
                // getmTimeName order; the next silent refresh is scheduled 30 s later.
                sortRecordsByTime();//先排序
                allRecords = new ArrayList<SDRecordInfo>(recordInfos);
                updateDateRange(); // 更新日期范围
                refreshRecordsForDay(); // 刷新录像列表
                isFirstLoad = false;
                mHandler.sendEmptyMessageDelayed(65589, 30000);
                break;
            case 65571:
                hideLoading();
                break;
            case 65572:
                // Playback resumed: in portrait the play button hides so it does not cover the
                // video.
                isPaused = false;
                imgPlay.setSelected(true);
                if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    imgPlay.setVisibility(View.INVISIBLE);
                }
                break;
            case 65573:
                // Paused: isPaused keeps message 5 from scheduling an auto-advance.
                isPaused = true;
                isPlaying = false;
                imgPlay.setSelected(false);
                if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    imgPlay.setVisibility(View.VISIBLE);
                }
                break;
            case 65574:
                /**************************SD卡录像播放结束 **********************/
                isPlaying = false;
                imgPlay.setSelected(false);
                playNextRecord();
                break;
            case 65575:
                ToastUtils.showShort(this, R.string.list_failed_to_get_video);
                break;
            case 65576:
                // Playback of the current record started: the HH:mm label and the timeline are
                // updated to the record at currentIndex.
                imgPlay.setSelected(true);
                if (timeLabel != null) {
                    if (recordTimes.size() > 0) {
                        String time = Util.getFormatDate(recordTimes.get(currentIndex), "HH:mm");
                        timeLabel.setText(time);
                    } else {
                        timeLabel.setText("00:00");
                    }
                }
                // The range check on currentIndex guards the timeline scroll when the list has
                // shrunk.
                if (recordTimes.size() > 0 && currentIndex < recordTimes.size()) {
                    if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        timePanel.toTargetPosition(timePanel.timeMillis2Minutes(recordTimes.get(currentIndex)));
                    } else {
                        timePanelLand.toTargetPosition(timePanelLand.timeMillis2Minutes(recordTimes.get(currentIndex)));
                    }
                }
                break;
            case 65592:
                ToastUtils.showShort(this, R.string.snapshot_has_been_stored_failed);
                imgSnapshot.setEnabled(isPlaying);
                break;
            case 65593:
                // A recording ended abnormally: the toast depends on who stopped it. recordTimer
                // is replaced with a new instance instead of being stopped, and both record flags
                // are cleared.
                if (isRecording) {
                    if (isStopByUser) {
                        ToastUtils.showShort(this, R.string.list_videos_stored_failed);
                        isStopByUser = false;
                    } else {
                        ToastUtils.showShort(this, R.string.list_videos_stored_by_bad_network);
                    }
                }
                recordTimer = new RecordTimer(mHandler);
                isRecording = false;
                isRecordPreparing = false;
                updateRecordButtonState(isRecording && isRecordPreparing);
                break;
            case 65656: {
                // 视频编码格式变化，重新设置解码参数
                String mime = (String) msg.obj;
                Log.i(TAG, "sd mime change mime=" + mime);
                if (surfaceView != null) {
                    if ("video/hevc".equals(mime)) {
                        surfaceView.FORMAT = DecoderPar.CodecFormat.H265;
                        surfaceView.width = 2560;
                        surfaceView.height = 1920;
                        decodeFormat = 1;
                        decodeMode = 4;
                    } else {
                        surfaceView.FORMAT = DecoderPar.CodecFormat.H264;
                        surfaceView.width = 1280;
                        surfaceView.height = 720;
                        decodeFormat = 4;
                        decodeMode = 4;
                    }
                    surfaceView.play();
                }
                break;
            }
            case 65657: {
                // Only records the decode parameters for the reported mime type; the surface
                // itself is left untouched.
                String mime = (String) msg.obj;
                Log.i(TAG, "playback mimetype =" + mime);
                if (surfaceView != null) {
                    decodeMode = 4;
                    if ("video/hevc".equals(mime)) {
                        decodeFormat = 1;
                    } else {
                        decodeFormat = 4;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Reads the camera index (default -1) and UID from the launch extras; the camera object is
     * fetched from DeviceManager's device list at that index, and without extras nothing is set.
     */
    public void getParams(Bundle extras) {
        if (extras == null) {
            return;
        }
        cameraIndex = extras.getInt("index", -1);
        camUid = extras.getString("cam_uid", "");
        camera = DeviceManager.getDeviceManager().getDevices().get(cameraIndex);
        if (camUid.equals("")) {
            camUid = camera.getUID();
        }
        // 屏幕旋转
        setKeepOn(true);
        setScreenRotate(true);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_sd_record_m301;
    }

    @Override
    public void findViewById() {

        titleBarLand = (RelativeLayout) findViewById(R.id.fl_title_bar_land);
        imgBackLand = (ImageView) findViewById(R.id.img_title_back_land);
        clockLayoutLand = (LinearLayout) findViewById(R.id.ly_clock_land);
        clockIconLand = (ImageView) findViewById(R.id.img_clock_icon_land);
        clockTextLand = (TextView) findViewById(R.id.text_clock_num_land);
        controlLayoutLand = (RelativeLayout) findViewById(R.id.control_layout_land);
        imgBeforeDayLand = (ImageView) findViewById(R.id.img_before_day_land);
        TextView txtSelectDateLand = (TextView) findViewById(R.id.txt_select_date_land);
        imgAfterDayLand = (ImageView) findViewById(R.id.img_after_day_land);
        timePanelLayoutLand = (FrameLayout) findViewById(R.id.fl_time_panel_land);
        timePanelBgLand = (ImageView) findViewById(R.id.img_time_panel_bg_land);
        timePanelLand = (TimePanel) findViewById(R.id.time_panel_view_land);
        dynamicLayoutLand = (LinearLayout) findViewById(R.id.dynamic_layout_land);
        imgRecordLand = (ImageView) findViewById(R.id.img_ctrl_record_land);
        imgSnapshotLand = (ImageView) findViewById(R.id.img_ctrl_snapshot_land);
        replayLand = (RelativeLayout) findViewById(R.id.replay_land);
        imgBackLand.setOnClickListener(this);
        imgBeforeDayLand.setOnClickListener(this);
        imgAfterDayLand.setOnClickListener(this);
        imgRecordLand.setOnClickListener(this);
        imgSnapshotLand.setOnClickListener(this);
        replayLand.setVisibility(View.GONE);


        titleBar = (LinearLayout) findViewById(R.id.fl_title_bar);
        imgBack = (ImageView) findViewById(R.id.img_title_back);
        timePanelBg = (ImageView) findViewById(R.id.img_time_panel_bg);
        timePanel = (TimePanel) findViewById(R.id.time_panel_view);
        imgBeforeDay = (ImageView) findViewById(R.id.img_before_day);
        txtSelectDate = (TextView) findViewById(R.id.txt_select_date);
        imgAfterDay = (ImageView) findViewById(R.id.img_after_day);
        imgRecord = (ImageView) findViewById(R.id.img_ctrl_record);
        imgSnapshot = (ImageView) findViewById(R.id.img_ctrl_snapshot);
        clockLayout = (LinearLayout) findViewById(R.id.ly_clock);
        clockIcon = (ImageView) findViewById(R.id.img_clock_icon);
        clockText = (TextView) findViewById(R.id.txt_clock_num);
        videoLayout = (RelativeLayout) findViewById(R.id.rl_record_video);
        imgFullScreen = (ImageView) findViewById(R.id.img_full_screen);
        surfaceBottom = (LinearLayout) findViewById(R.id.surface_bottom);

        imgBack.setOnClickListener(this);
        imgRecord.setOnClickListener(this);
        imgSnapshot.setOnClickListener(this);
        imgBeforeDay.setOnClickListener(this);
        txtSelectDate.setOnClickListener(this);
        imgAfterDay.setOnClickListener(this);
        imgFullScreen.setOnClickListener(this);

        backgroundSurface = (bgSurface) findViewById(R.id.backgroundSurfaceView2);
        surfaceLayout = (TouchFrameLayout) findViewById(R.id.new_surface_layout);
        progressBar = (ProgressBar) findViewById(R.id.pb_wait_video);
        timeLabel = (TextView) findViewById(R.id.hhmm_label);
        imgPlay = (ImageView) findViewById(R.id.img_ctrl_record_play);
        imgPlay.setOnClickListener(this);
        surfaceLayout.setTouchListener(this);

        // Dragging either timeline resets the idle timer while controls are visible, so they do
        // not hide mid-drag.
        timePanel.setOnActionListen(new TimePanel.OnActionListen() {
            @Override
            public void onMoving() {
                if (imgPlay.getVisibility() == View.VISIBLE) {
                    idleWatchdog.resetIdleTimer();
                }
            }
        });


        timePanelLand.setOnActionListen(new TimePanel.OnActionListen() {
            @Override
            public void onMoving() {
                if (imgPlay.getVisibility() == View.VISIBLE) {
                    idleWatchdog.resetIdleTimer();
                }
            }
        });

        // refreshUi needs the bound views, and playStream then creates the hidden video surface
        // inside surfaceLayout.
        refreshUi();
        playStream();
    }

    @Override
    public void onSingleClick(View v) {

        switch (v.getId()) {
            case R.id.img_full_screen:
                // Full screen only requests landscape; the layout change happens in
                // onConfigurationChanged.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.img_title_back_land:
            case R.id.img_title_back:
                onBackPressed();
                break;
            case R.id.img_ctrl_record_land:
            case R.id.img_ctrl_record:
                // Record and snapshot both need a valid SD card with a free-size value of at least
                // 100, as returned by Utils.getSDCardFreeSize.
                if (!Utils.isSDCardValid() || Utils.getSDCardFreeSize() < 100) {
                    ToastUtils.showShort(this, R.string.list_media_toast_storage_space_less);
                    return;
                } else {
                    // Without write permission the action is remembered in pendingAction, and
                    // permissionResult replays it once access is granted.
                    if (!hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        pendingAction = actionRecord;
                        return;
                    }
                    toggleRecord();
                    idleWatchdog.resetIdleTimer();
                }

                break;

            case R.id.img_ctrl_snapshot_land:
            case R.id.img_ctrl_snapshot:
                if (!Utils.isSDCardValid() || Utils.getSDCardFreeSize() < 100) {
                    ToastUtils.showShort(this, R.string.list_media_toast_storage_space_less);
                    return;
                } else {
                    if (!hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        pendingAction = actionSnapshot;
                        return;
                    }
                    takeSnapshot();
                    idleWatchdog.resetIdleTimer();
                }
                break;

            case R.id.img_before_day_land:
            case R.id.img_before_day:
                changeDay(false);
                idleWatchdog.resetIdleTimer();
                break;

            case R.id.img_after_day_land:
            case R.id.img_after_day:
                changeDay(true);
                idleWatchdog.resetIdleTimer();
                break;

            case R.id.img_ctrl_record_play:
                togglePlayPause();
                idleWatchdog.resetIdleTimer();
                break;

            // OK on the no-SD-card popup closes it and leaves the screen; isPopupShown lets back
            // exit even in landscape.
            case R.id.txt_sure_ok:
                dismissNoSdCardPopup();
                onBackPressed();
                break;
            default:
                break;

        }

    }

    @Override
    public void onBackPressed() {
        //横屏状态下点击手机物理返回键，自动切回竖屏
        if (mScreenOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            stopRecording(true);
        }
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE && !isPopupShown) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }


    }

    /**
     * Steps dayOffset by one and recomputes the date from the latest record date. If that date has
     * no records, the method recurses in the same direction, so empty days are skipped. With
     * recordDates [D1, D3] at D3, going back tries D2 at offset -1, then finds D1 at -2.
     */
    private void changeDay(boolean isAfterDay) {
        if (isAfterDay) {
            dayOffset++;
        } else {
            dayOffset--;
        }
        selectedDate = getDateByOffset(dayOffset, recordManager.getCurTimeZone());

        if (!recordDates.contains(selectedDate)) {
            changeDay(isAfterDay);
            return;
        }
        txtSelectDate.setText(selectedDate);

        // Moving forward re-enables the previous-day arrows and hides the next-day arrows on
        // reaching the last date, where the label becomes "today" if it matches the device date.
        if (isAfterDay) {

            if (recordDates.size() > 0) {
                if (recordDates.get(recordDates.size() - 1).equals(selectedDate)) {
                    if (selectedDate.equals(Util.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd"))) {
                        txtSelectDate.setText(getString(R.string.list_today));
                    }
                    imgAfterDay.setVisibility(View.GONE);
                    imgAfterDayLand.setVisibility(View.GONE);
                }
            }

            imgBeforeDay.setVisibility(View.VISIBLE);
            imgBeforeDayLand.setVisibility(View.VISIBLE);
            hasPreviousDay = true;
        } else {
            // Moving back re-enables the next-day arrows and hides the previous-day arrows on
            // reaching the first date.
            if (recordDates.size() > 0) {
                if (recordDates.get(0).equals(selectedDate)) {
                    imgBeforeDay.setVisibility(View.GONE);
                    imgBeforeDayLand.setVisibility(View.GONE);
                    hasPreviousDay = false;
                }
            }
            imgAfterDay.setVisibility(View.VISIBLE);
            imgAfterDayLand.setVisibility(View.VISIBLE);
        }
        // Both flags make refreshRecordsForDay start playback at the first record of the new day.
        shouldStartPlay = true;
        isDayChanged = true;
        refreshRecordsForDay();
    }

    /**
     * 筛选当天的录像和事件并更新时间轴
     */
    private void refreshRecordsForDay() {
        // Collects the timestamps of allRecords whose date string equals selectedDate, in list
        // order.
        recordTimes.clear();
        for (SDRecordInfo info : allRecords) {
            if (info.getmDate().equals(selectedDate)) {
                recordTimes.add(Long.valueOf(info.getmTimeStamp()));
            }
        }
        // Restores currentIndex by matching the previously selected timestamp; if several entries
        // match, the last one wins.
        for (int i = 0; i < recordTimes.size(); i++) {
            if (currentTimestamp == recordTimes.get(i)) {
                currentIndex = i;
            }
        }
        // Event markers come from messages stored locally for this camera UID; event times are
        // seconds, multiplied by 1000, and kept only if they fall on selectedDate in the camera's
        // time zone.
        List<EventMsg> messages = new MessageManager(this).queryMessagesByUid(camera.getUID());
        eventTimes.clear();
        for (EventMsg eventMsg : messages) {
            long eventTime = Long.valueOf(eventMsg.getmEventTime()) * 1000L;
            if (Util.getFormatDateWithTimezone(eventTime, "yyyy-MM-dd", camera.getTimeZone()).equals(selectedDate)) {
                eventTimes.add(eventTime);
            }
        }
        if (recordManager != null) {
            Log.i(TAG, "filterEvent: " + recordManager.getCurTimeZone());
            // Only the TimePanel for the current orientation gets the new data;
            // onConfigurationChanged pushes it to the other one after a rotation.
            if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                timePanel.setTimeMillisList(recordTimes, eventTimes, recordManager.getCurTimeZone());
            } else {
                timePanelLand.setTimeMillisList(recordTimes, eventTimes, recordManager.getCurTimeZone());
            }
        }
        // On a silent reload the timeline is refreshed, but playback and the selection stay as
        // they are.
        if (!shouldStartPlay) {
            return;
        }
        // Without a manual day change the start point is the second-to-last record, or the only
        // one. With 5 records the index becomes 3; after a day change it is 0.
        if (!isDayChanged && recordTimes.size() > 0) {
            currentIndex = recordTimes.size() == 1 ? recordTimes.size() - 1 : recordTimes.size() - 2;
        } else {
            currentIndex = 0;
        }
        if (recordTimes.size() > 0) {
            currentTimestamp = recordTimes.get(currentIndex);
        }
        if (recordTimes.size() > 0) {
            progressDialog.showProgress(10000L, 65570);
            // startRecord runs on a separate thread and reads currentIndex when that thread runs,
            // not when it is created.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (recordManager != null) {
                        recordManager.startRecord(recordTimes.get(currentIndex));
                    }
                }
            }).start();
        } else if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            timePanel.toTargetPosition(0);
        } else {
            timePanelLand.toTargetPosition(0);
        }
    }

    @Override
    protected void onDestroy() {
        if (timePanel != null) {
            timePanel.setHandler(null, 0);
            timePanel = null;
        }
        if (timePanelLand != null) {
            timePanelLand.setHandler(null, 0);
            timePanelLand = null;
        }
        super.onDestroy();
        orientationListener.disable();
        soundPool.release();
        hideLoading();
        // Pending reloads, stream-stopped messages and the auto-advance are removed before the
        // manager is released and set to null.
        mHandler.removeMessages(65589);
        mHandler.removeMessages(5);
        mHandler.removeCallbacks(playNextRunnable);
        recordManager.unInitRecordManager();
        recordManager = null;
        if (idleWatchdog != null) {
            // Interrupting makes the watchdog's sleep throw, which ends its loop.
            if (!idleWatchdog.isInterrupted()) {
                idleWatchdog.interrupt();
            }
        }
        idleWatchdog = null;
        if (surfaceView != null) {
            surfaceView.destroy();
            surfaceView = null;
        }
        decodeFormat = 0;

    }


    /**
     * After a rotation: landscape hides the system bars and gives the controls a fresh 4-second
     * window; portrait expires the idle timer so the controls hide shortly. Then the layout, the
     * panel sizing, the data for the newly visible TimePanel and any open popup are rebuilt.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        restartOrientationListener();
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideSystemUI();
            idleWatchdog.resetIdleTimer();
        } else {
            showSystemUI();
            idleWatchdog.expireIdleTimer();
        }
        syncUI();
        updateTimePanelLayout();
        // Re-sends the current day's data and selection, because refreshRecordsForDay only filled
        // the TimePanel that was visible at the time.
        updateTimePanels(recordTimes, eventTimes, recordManager.getCurTimeZone(), currentIndex);
        refreshNoSdCardPopup();
    }

    private void hideLoading() {
        // Hides the waiting dialog only if it exists and is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hideProgress();
        }
    }


    /**
     * Runs only on the first list: gathers distinct dates in sorted record order, selects the last
     * one, and enables the previous-day arrows when more than one date exists.
     */
    private void updateDateRange() {
        if (isFirstLoad) {
            for (SDRecordInfo info : allRecords) {
                if (!recordDates.contains(info.getmDate())) {
                    recordDates.add(info.getmDate());
                }
            }
            selectedDate = recordDates.get(recordDates.size() - 1);
            if (Util.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd").equals(selectedDate)) {
                txtSelectDate.setText(R.string.list_today);
            } else {
                txtSelectDate.setText(selectedDate);
            }

            if (!recordDates.get(0).equals(selectedDate)) {
                imgBeforeDay.setVisibility(View.VISIBLE);
                imgBeforeDayLand.setVisibility(View.VISIBLE);
                hasPreviousDay = true;
            } else {
                imgBeforeDay.setVisibility(View.GONE);
                imgBeforeDayLand.setVisibility(View.GONE);
                hasPreviousDay = false;
            }
        }
    }


    private void initRecordManager() {
        // The manager gets the camera index, the handler for its result codes and this activity;
        // the list request starts immediately.
        recordManager = new SDRecordManager(cameraIndex, mHandler, this, true);
        loadRecordList();

    }

    private void loadRecordList() {
        // Requests records from 14 days back to today. The waiting dialog times out after 15 s
        // with code 65569, and shouldStartPlay makes the first result start playback.
        long startTime = Util.getTimesOneDay(-14);
        long endTime = Util.getTimesOneDay(0);
        progressDialog.showProgress(15000L, 65569);
        recordManager.getRecordList(recordInfos, startTime, endTime, 18);
        shouldStartPlay = true;

    }

    private void updateTimePanelLayout() {
        // dp is the ScreenUtils density value times 4, and hourW is dp × 60 × 24, the width of a
        // full day drawn as 1440 steps of dp; a density value of 3 gives dp 12 and a width of
        // 17280 px.
        int dp = ScreenUtils.getScreenDensity(this);
        int panelWidth = mScreenRealWidth;
        dp *= 4;
        int hourW = dp * 60 * 24;

        if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // The TimePanel reports selections to mHandler with code 65619.
            timePanel.setHandler(mHandler, 65619);
            timePanel.setLayoutParams(new FrameLayout.LayoutParams(hourW, FrameLayout.LayoutParams.MATCH_PARENT));
            timePanel.intentParameter(panelWidth, hourW, dp, timePanelBg);
            TextView labelTimepanel = (TextView) findViewById(R.id.time_label);
            timePanel.setTextLabel(labelTimepanel);

            // On API 23 and up the colours are resolved with the theme argument; older APIs use
            // the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePanel.setColor(getResources().getColor(R.color.white, null),
                        getResources().getColor(R.color.time_line_scale_color, null),
                        getResources().getColor(R.color.time_line_rect_color, null));
            } else {
                timePanel.setColor(getResources().getColor(R.color.white),
                        getResources().getColor(R.color.time_line_scale_color),
                        getResources().getColor(R.color.time_line_rect_color));
            }
        } else {
            int screenHeight = mScreenRealHeight;
            int navH = getNavigationBarRealHeight(this);
            // Integer division makes this true only when the width is at least twice the height;
            // 2400/1080 is 2 and passes, while 1920/1080 is 1 and keeps the real width.
            if (panelWidth / screenHeight >= 2) {
                // On such wide screens the available width is used, plus the navigation bar height
                // when a bar is counted.
                if (navH == 0) {
                    panelWidth = mScreenAvailableWidth;
                } else {
                    panelWidth = mScreenAvailableWidth + navH;
                }

            }
            timePanelLand.setHandler(mHandler, 65619);
            timePanelLand.setLayoutParams(new FrameLayout.LayoutParams(hourW, FrameLayout.LayoutParams.MATCH_PARENT));
            timePanelLand.intentParameter(panelWidth, hourW, dp, timePanelBgLand);
            TextView labelTimepanelLand = (TextView) findViewById(R.id.time_label_land);
            timePanelLand.setTextLabel(labelTimepanelLand);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePanelLand.setColor(getResources().getColor(R.color.white, null),
                        getResources().getColor(R.color.time_line_scale_color, null),
                        getResources().getColor(R.color.time_line_rect_color, null));
            } else {
                timePanelLand.setColor(getResources().getColor(R.color.white),
                        getResources().getColor(R.color.time_line_scale_color),
                        getResources().getColor(R.color.time_line_rect_color));
            }

        }
    }

    /**
     * Sorts recordInfos in place by comparing getmTimeName strings. If a name is null, compareTo
     * throws; the exception is caught and the pair counts as equal.
     */
    private void sortRecordsByTime() {
        Collections.sort(recordInfos, new Comparator<SDRecordInfo>() {
            @Override
            public int compare(SDRecordInfo o1, SDRecordInfo o2) {
                int result = 0;
                try {
                    String recordName1 = o1.getmTimeName();
                    String recordName2 = o2.getmTimeName();
                    result = recordName1.compareTo(recordName2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        });

    }


    /**
     * Parses the last date in recordDates to millis, adds dayOffset days of 86,400,000 ms each,
     * and reads year, month and day in the given time zone; offset -2 gives the date two days
     * before the latest one.
     */
    private String getDateByOffset(int dayOffset, String timeZone) {
        long offsetMillis = Util.date2TimeMillis(recordDates.get(recordDates.size() - 1));
        // dayOffset*24*60*60 is computed in int before the long multiply, which stays in range for
        // offsets within the 14-day window.
        offsetMillis += dayOffset * 24 * 60 * 60 * 1000L;

        Calendar currentCalendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        currentCalendar.setTimeInMillis(offsetMillis);
        return Util.getRealDate(
                currentCalendar.get(Calendar.YEAR),
                currentCalendar.get(Calendar.MONTH),
                currentCalendar.get(Calendar.DAY_OF_MONTH));
    }

    private void toggleRecord() {
        // Record path pair from PathUtil, both parts passed to the manager; the selected state of
        // the button for the current orientation decides between starting and stopping.
        String[] recordPath = PathUtil.getRecordPath(this, camera.getUID());
        if (mScreenOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (!imgRecord.isSelected()) {
                showRecordPreparing();
                if (recordManager != null) {
                    recordManager.startRecord(recordPath[0], recordPath[1]);
                }
            } else {
                stopRecording(true);
            }
        } else if (!imgRecordLand.isSelected()) {
            showRecordPreparing();
            if (recordManager != null) {
                recordManager.startRecord(recordPath[0], recordPath[1]);
            }
        } else {
            stopRecording(true);
        }
    }

    /**
     * Clears the reference, so the next showNoSdCardPopup inflates a new popup.
     */
    private void dismissNoSdCardPopup() {
        if (noSdCardPopup != null && noSdCardPopup.isShowing()) {
            noSdCardPopup.dismiss();
            noSdCardPopup = null;
        }
    }

    /**
     * Always stores who stopped, even when nothing is running; messages 9 and 65593 read it to
     * choose the toast, and the manager is called only when recording or preparing.
     */
    private void stopRecording(boolean isStopByUser) {
        this.isStopByUser = isStopByUser;
        if (isRecording || isRecordPreparing) {
            recordManager.stopRecord();
        }
    }

    /**
     * Pushes a day's data to the TimePanel for the current orientation and scrolls to the entry at
     * selectedIndex, or to position 0 for an empty list.
     */
    private void updateTimePanels(List<Long> timeMillisList, List<Long> eventTimes, String timeZone, int selectedIndex) {
        if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            timePanel.setTimeMillisList(timeMillisList, eventTimes, timeZone);
            Log.i(TAG, "size-->" + timeMillisList.size());
            if (timeMillisList.size() > 0) {
                timePanel.toTargetPosition(timePanel.timeMillis2Minutes(timeMillisList.get(selectedIndex)));
            } else {
                timePanel.toTargetPosition(0);
            }
        } else {
            timePanelLand.setTimeMillisList(timeMillisList, eventTimes, timeZone);
            Log.i(TAG, "size-->" + timeMillisList.size());
            if (timeMillisList.size() > 0) {
                timePanelLand.toTargetPosition(timePanelLand.timeMillis2Minutes(timeMillisList.get(selectedIndex)));
            } else {
                timePanelLand.toTargetPosition(0);
            }
        }
    }

    /**
     * The parameter shadows the field. Only the current orientation's record button is updated,
     * and its clock shows, while the other orientation's clock is always hidden.
     */
    private void updateRecordButtonState(boolean isRecording) {
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            imgRecordLand.setSelected(isRecording);
            clockLayoutLand.setVisibility(isRecording ? View.VISIBLE : View.GONE);
            clockLayout.setVisibility(View.GONE);
        } else {
            imgRecord.setSelected(isRecording);
            clockLayout.setVisibility(isRecording ? View.VISIBLE : View.GONE);
            clockLayoutLand.setVisibility(View.GONE);
        }
    }

    /**
     * Only the portrait buttons are changed; disabled buttons are drawn at alpha 100 of 255 so
     * they look dimmed.
     */
    private void setRecordControlsEnabled(boolean isEnabled) {
        imgRecord.setEnabled(isEnabled);
        imgSnapshot.setEnabled(isEnabled);
        imgRecord.setImageAlpha(isEnabled ? 255 : 100);
        imgSnapshot.setImageAlpha(isEnabled ? 255 : 100);
    }

    /**
     * Landscape hides every landscape bar plus the play button; portrait hides only the play
     * button.
     */
    private void hideControls() {
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (timePanelLayoutLand == null) return;
            timePanelLayoutLand.setVisibility(View.GONE);
            controlLayoutLand.setVisibility(View.GONE);
            dynamicLayoutLand.setVisibility(View.GONE);
            titleBarLand.setVisibility(View.GONE);

            imgPlay.setVisibility(View.GONE);
        } else {
            imgPlay.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onLayerClickDone() {
        if (imgPlay.getVisibility() == View.VISIBLE) {
            idleWatchdog.expireIdleTimer();
        } else {
            showControls();
        }
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopStream();
        stopRecording(true);
        recordManager.pauseRecord();
        rotationObserver.stopObserver();
        NetworkChangeCallback.getInstance().deleteObserver(networkObserver);
    }

    @Override
    public void onScaleGesture(int screenId, int state, float values) {
        if (surfaceView != null) {
            surfaceView.scaleView(screenId, state, values);
        }
    }

    @Override
    public void onDisplayerOffset(int screenId, int state) {
        if (surfaceView != null) {
            surfaceView.displayerOffset(screenId, state);
        }
    }



    @Override
    public boolean isScaleDisplayer() {
        if (surfaceView != null) {
            surfaceView.isScaleDisplay();
        }
        return false;
    }

    @Override
    public void initAction() {
        orientationListener = new OrientionChangeListener(this);
        rotationObserver = new RotationObserver(this, mHandler, orientationListener);

        idleWatchdog = new IdleWatchdog(4);
        idleWatchdog.start();
        recordTimer = new RecordTimer(mHandler);
        progressDialog = CamProgressDialog.createProgressDialog(this, 0, getString(R.string.list_is_responding_wait), new CamProgressDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(CamProgressDialog dialog, int what) {
                // Dialog timeouts: 65569 means the list fetch gave no answer within 15 s, so the
                // timeline resets and previous-day navigation is disabled; 65570 means playback
                // did not start within 10 s.
                switch (what) {
                    case 65569:
                        if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            timePanel.toTargetPosition(0);
                        } else {
                            timePanelLand.toTargetPosition(0);
                        }

                        Toast.makeText(SDRecordM301Activity.this, R.string.list_get_record_list_filed, Toast.LENGTH_SHORT).show();
                        hasPreviousDay = false;
                        break;
                    case 65570:
                        Toast.makeText(SDRecordM301Activity.this, R.string.list_connection_timeout, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        });
        // 截屏快门声
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // API 21 and up build the pool with media-usage attributes; older versions use the
            // legacy constructor on the music stream; both allow 5 streams.
            soundPoolBuilder = new SoundPool.Builder();
            soundPoolBuilder.setMaxStreams(5);// 设置容量
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
            soundPoolBuilder.setAudioAttributes(attrBuilder.build());
            soundPool = soundPoolBuilder.build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }

        // Loading happens asynchronously; takeSnapshot plays this id later.
        soundId = soundPool.load(this, R.raw.camera_click, 1);
        // The TimePanels receive the handler and their sizes before the manager's list request can
        // answer.
        updateTimePanelLayout();
        initRecordManager();
    }

    protected void onResume() {
        // playStream must run before initSurface so the surface exists when it is attached to the
        // manager; the surface stays hidden until message 17.
        super.onResume();
        playStream();
        initSurface();
        recordManager.playRecord();
        rotationObserver.startObserver();
        // 注册网络监听
        NetworkChangeCallback.getInstance().addObserver(networkObserver);

        if (surfaceView != null) {
            // Reapplies the decode parameters recorded from an earlier mime message, if both are
            // known.
            if (decodeFormat > 0 && decodeMode > 0) {
                surfaceView.setDecodePar(decodeFormat, decodeMode);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideSystemUI();
        } else {
            showSystemUI();
        }
    }

    /**
     * 用户权限申请 返回
     *
     * @param permission    权限
     * @param hasPermission 是否同意
     */

    @Override
    public void permissionResult(String permission, boolean hasPermission) {
        // Only storage permission is handled. A refusal shows a toast and leaves pendingAction as
        // it is; a grant replays the waiting record or snapshot.
        switch (permission) {
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                if (!hasPermission)
                    ToastUtils.showShort(this, R.string.addcamera_to_open_storage_author_title);
                else {
                    if (pendingAction.equals(actionRecord)) {
                        toggleRecord();
                    } else if (pendingAction.equals(actionSnapshot)) {
                        takeSnapshot();
                    }
                    idleWatchdog.resetIdleTimer();
                }
                break;
        }
    }


    /**
     * Looks up the platform's navigation_bar_height dimension by name and returns 0 when the
     * resource is absent.
     */
    public int getNavigationBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Returns 0 when gesture navigation is reported; otherwise the bar height, or 0 if the bar is
     * not visible.
     */
    public int getNavigationBarRealHeight(Context context) {
        int result = 0;

        if (navigationGestureEnabled(context) == true)
            return 0;
        result = getCurrentNavigationBarHeight((Activity) context);


        return result;
    }

    public int getCurrentNavigationBarHeight(Activity activity) {
        if (isNavigationBarShown(activity)) {
            return getNavigationBarHeight(activity);
        } else {
            return 0;
        }
    }

    /**
     * Checks the decor's navigation bar background view; a missing view or a GONE or INVISIBLE one
     * counts as not shown.
     */
    public boolean isNavigationBarShown(Activity context) {
        boolean isShown = false;
        View decorView = context.findViewById(android.R.id.navigationBarBackground);
        if (decorView == null)
            return false;
        int visibility = decorView.getVisibility();
        isShown = !(visibility == View.GONE || visibility == View.INVISIBLE);
        return isShown;
    }

    /**
     * Maps Build.BRAND, ignoring case, to a Settings.Global key name for the gesture-navigation
     * setting; an empty or unrecognised brand gets the default key.
     */
    public String getDeviceInfo() {
        String brand = android.os.Build.BRAND;
        if (TextUtils.isEmpty(brand)) return "navigationbar_is_min";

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

    /**
     * Reads that global setting with a default of 0; any nonzero value counts as gesture
     * navigation.
     */
    public boolean navigationGestureEnabled(Context context) {
        int val = Settings.Global.getInt(context.getContentResolver(), getDeviceInfo(), 0);
        return val != 0;
    }


    /**
     * Synchronized with stopStream. The surface is created once, fills surfaceLayout and is
     * flagged for SD replay; it is hidden on every call, and message 17 shows it when frames
     * arrive.
     */
    public synchronized void playStream() {

        if (surfaceView == null) {
            surfaceView = new YUVSurfaceView2(this, mHandler);
            surfaceLayout.addView(surfaceView, new FrameLayout.LayoutParams(-1, -1));
            surfaceView.isSdReplay = true;
        }
        if (surfaceView != null) {
            surfaceView.setVisibility(View.GONE);
        }

    }

    /**
     * Stops the surface's playback but keeps the view, so onResume can reuse it.
     */
    public synchronized void stopStream() {
        if (surfaceView != null) {
            surfaceView.stop();
        }
    }

}
