/*
 * Plays back a camera's SD-card recording for one event message and lets the user pause, resume,
 * restart after the end, go full-screen, or delete the message. getParams reads the device index,
 * uid, event and recording start time from the bundle. initAction then builds the SDRecordManager
 * and starts playback at a position derived from the event time. The manager reports back through
 * handleMessage on mHandler, which keeps the playing, paused and finished flags and the play
 * button in step. Frames go either to the SurfaceMonitor or to the hwSurface, as
 * useHardwareSurface selects, and updateSurfaceSetup rewires that surface after each resume or
 * orientation change.
 */
package com.peltanix.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.manager.MessageManager;
import com.nordavik.Library.manager.SDRecordManager;
import com.nordavik.Library.model.DevBasicInfo;
import com.nordavik.Library.model.EventMsg;
import com.nordavik.Library.util.L;
import com.peltanix.ui.frame.ISurfaceView;
import com.peltanix.ui.view.CamAlertDialog;
import com.peltanix.ui.view.CamProgressDialog;
import com.peltanix.ui.view.SurfaceMonitor;
import com.peltanix.ui.view.hardware.bgSurface;
import com.peltanix.ui.view.hardware.hwSurface;
import com.peltanix.utils.OrientionChangeListener;
import com.peltanix.utils.RotationObserver;
import com.peltanix.utils.Util;

import java.util.List;

import io.zendavel.joylite.R;

/**
 * 播放SD卡录像Activity
 *
 */
public class MessageRecordActivity extends BaseActivity implements View.OnTouchListener {

    private static final String TAG = MessageRecordActivity.class.getSimpleName();

    private ImageView backButton;
    private ImageView landBackButton;
    private LinearLayout titleBar;

    private SurfaceMonitor monitorView;

    /**
     * True while the current touch still counts as a tap: set on ACTION_DOWN, cleared by a second
     * pointer or by moving more than 100 pixels from the down point.
     */
    private boolean tapPending;

    private ProgressBar loadingBar;
    private ImageView playButton;
    private RelativeLayout recordVideoLayout;

    private ImageView fullScreenButton;
    private ImageView settingsButton;

    private SDRecordManager recordManager;
    private DevBasicInfo devInfo;
    private MessageManager messageManager;
    private CamProgressDialog progressDialog;
    private EventMsg eventMessage;


    /**
     * playing, paused and finished are set only in handleMessage from the record manager's
     * reports; finished makes the play button restart the recording instead of toggling it.
     */
    private boolean playing;
    private boolean paused;
    private boolean finished;
    /**
     * Index into the host device list; stays -1 until getParams reads it.
     */
    private int deviceIndex = -1;
    private String deviceUid = "";
    /**
     * Start timestamp of the recording in milliseconds, from "clickItemTimestamp"; it is the base
     * for the initial seek and the position used when playback restarts.
     */
    private long requestTime = 0;

    /**
     * Selects the hwSurface path (true) or the SurfaceMonitor path (false); the same value is
     * passed to SDRecordManager so both sides use the same output.
     */
    private boolean useHardwareSurface = false;
    private hwSurface hardwareSurface;
    private bgSurface backgroundSurface;
    private FrameLayout surfaceLayout;

    /**
     * Touch coordinates used by handleTouchGesture; all four are reset to 0 on ACTION_UP.
     */
    private float downX = 0;
    private float downY = 0;
    private float moveX = 0;
    private float moveY = 0;

    private OrientionChangeListener orientationListener;
    private RotationObserver rotationObserver;


    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.img_title_back:
            case R.id.img_title_back_land:
                onBackPressed();
                break;
            case R.id.img_full_screen:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            // Once the recording has finished, play starts it again from requestTime; otherwise it
            // toggles between pause and play.
            case R.id.img_ctrl_record_play:
                if (this.finished) {
                    this.recordManager.startRecord(this.requestTime);
                    break;
                }
                togglePlayPause();
                break;
            // The settings button opens the delete-message confirmation rather than a settings
            // screen.
            case R.id.img_set_cam:
                showMessageDialog(getString(R.string.list_delete_message_tips));
                break;
            default:
                break;

        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_message_record;
    }

    /**
     * Returns true for every view so the surface keeps receiving the move and up events of the
     * gesture. Tap detection runs first, then the event is forwarded to whichever surface is
     * active.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int i = view.getId();
        if ((i == R.id.monitor_record_video) || (i == R.id.hardwareSurfaceMonitor)
                || (i == R.id.backgroundSurfaceView)) {
            handleTouchGesture(event);
            if (useHardwareSurface)
                this.hardwareSurface.onTouchEvent(event);
            else
                this.monitorView.onTouchEvent(event);
        }
        return true;
    }


    @SuppressLint("InlinedApi")
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Full-screen landscape hides the system bars again whenever focus returns.
        if (this.mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideSystemUi();
            return;
        }
        showSystemUi();
    }

    @SuppressLint("InlinedApi")
    private void showSystemUi() {
        // API 12–18 and API 19+ are handled in separate branches; below API 12 nothing is changed.
        if ((Build.VERSION.SDK_INT > 11) && (Build.VERSION.SDK_INT < 19))
            getWindow().getDecorView().setSystemUiVisibility(0);
        else if (Build.VERSION.SDK_INT >= 19)
            getWindow().getDecorView().setSystemUiVisibility(0);
    }

    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        // Uses one flag value for API 12–18 and another for API 19+; below API 12 the bars are
        // left as they are.
        if ((Build.VERSION.SDK_INT > 11) && (Build.VERSION.SDK_INT < 19))
            getWindow().getDecorView().setSystemUiVisibility(8);
        else if (Build.VERSION.SDK_INT >= 19)
            getWindow().getDecorView().setSystemUiVisibility(5894);
    }

    /**
     * Flips the play button between VISIBLE and GONE, so one tap shows it and the next hides it.
     */
    private void toggleControlBar() {
        if (this.playButton.getVisibility() == View.VISIBLE) {
            this.playButton.setVisibility(View.GONE);
            return;
        }
        this.playButton.setVisibility(View.VISIBLE);
    }

    private void toggleControlBarLandscape() {
        if (this.playButton.getVisibility() == View.VISIBLE) {
            this.playButton.setVisibility(View.GONE);
            return;
        }
        this.playButton.setVisibility(View.VISIBLE);
    }

    /**
     * 删除消息
     */
    private void deleteMsg() {
        // Loads the stored messages for this device and deletes the first whose event time string
        // equals the shown event's. The break right after remove ends the loop, so the list is not
        // iterated again after it has changed.
        List<EventMsg> messageList = messageManager
                .queryMessagesByUid(devInfo.uid);
        for (EventMsg message : messageList) {
            if (message.getmEventTime().equals(
                    eventMessage.getmEventTime())) {

                messageManager.deleteMessage(message);
                messageList.remove(message);
                break;
            }
        }
    }

    /**
     * Confirmation dialog: OK deletes the message and then leaves. In landscape, onBackPressed
     * only turns the screen back to portrait, so a second back is needed there. Cancel just closes
     * the dialog.
     */
    private void showMessageDialog(String message) {
        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.addcamera_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        deleteMsg();

                        dialog.dismiss();
                        onBackPressed();
                    }
                });
        builder.setNegativeButton(R.string.my_cancle,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Separates taps from drags with a 100-pixel radius. For example, a down at (100,100) and an
     * up at (160,180) gives sqrt(3600+6400) = 100, which is not over 100, so it counts as a tap.
     * An up at (200,200) gives about 141, so it does not.
     */
    private boolean handleTouchGesture(MotionEvent motionEvent) {
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.downX = motionEvent.getX();
            this.downY = motionEvent.getY();
            this.tapPending = true;
        } else if (motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            this.tapPending = false;
        } else if (motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Only single-pointer moves are measured, and the flag is recomputed on each one, so
            // moving back inside the radius makes the touch a tap again.
            if (motionEvent.getPointerCount() == 1) {
                this.moveX = motionEvent.getX();
                this.moveY = motionEvent.getY();
                if (Math.sqrt(Math.pow(this.downX - this.moveX, 2.0D)
                        + Math.pow(this.downY - this.moveY, 2.0D)) > 100.0D)
                    this.tapPending = false;
                else
                    this.tapPending = true;
            }
        } else if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
            this.moveX = motionEvent.getX();
            this.moveY = motionEvent.getY();
            double d = Math.sqrt(Math.pow(this.downX - this.moveX, 2.0D)
                    + Math.pow(this.downY - this.moveY, 2.0D));
            if (this.tapPending) {
                if (d > 100.0D)
                    this.tapPending = false;
                else
                    this.tapPending = true;
            }
            // A tap toggles the play button and clears the flag, so the return value is false
            // after a handled tap.
            if (tapPending) {
                if (this.mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE)
                    toggleControlBar();
                else
                    toggleControlBarLandscape();
                this.tapPending = false;
            }
            this.downX = 0.0F;
            this.downY = 0.0F;
            this.moveX = 0.0F;
            this.moveY = 0.0F;
        }
        return tapPending;
    }

    @SuppressLint("InlinedApi")
    @Override
    public void findViewById() {
        backButton = (ImageView) findViewById(R.id.img_title_back);
        landBackButton = (ImageView) findViewById(R.id.img_title_back_land);
        titleBar = (LinearLayout) findViewById(R.id.top_title_bar);
        monitorView = ((SurfaceMonitor) findViewById(R.id.monitor_record_video));
        hardwareSurface = ((hwSurface) findViewById(R.id.hardwareSurfaceMonitor));
        backgroundSurface = ((bgSurface) findViewById(R.id.backgroundSurfaceView));
        surfaceLayout = (FrameLayout) findViewById(R.id.new_surface_layout);
        // Only the container of the selected surface is shown; the other is GONE.
        if (useHardwareSurface) {
            monitorView.setVisibility(View.GONE);
            surfaceLayout.setVisibility(View.VISIBLE);
        } else {
            surfaceLayout.setVisibility(View.GONE);
            monitorView.setVisibility(View.VISIBLE);
        }
        loadingBar = (ProgressBar) findViewById(R.id.pb_wait_video);
        playButton = (ImageView) findViewById(R.id.img_ctrl_record_play);
        recordVideoLayout = (RelativeLayout) findViewById(R.id.rl_record_video);
        fullScreenButton = (ImageView) findViewById(R.id.img_full_screen);
        settingsButton = (ImageView) findViewById(R.id.img_set_cam);
        this.hardwareSurface.setZOrderOnTop(true);
        this.hardwareSurface.setZOrderMediaOverlay(true);
        settingsButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        landBackButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        monitorView.setOnTouchListener(this);
        this.hardwareSurface.setOnTouchListener(this);

        // Sets the title bar and back button for the current orientation, and shows the play
        // button because playback has not started yet.
        updateControlsVisibility();
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    @Override
    public void getParams(Bundle bundle) {
        // A null bundle leaves every field at its default.
        if (bundle == null)
            return;
        // Sets the static MIME type shared by ISurfaceView users to H.264 ("video/avc").
        ISurfaceView.MIME = "video/avc";
        this.deviceIndex = bundle.getInt("index");
        this.deviceUid = bundle.getString("cam_uid");
        eventMessage = (EventMsg) bundle
                .getSerializable("eventMessage");
        requestTime = bundle.getLong("clickItemTimestamp");
        // The index must be valid for the host device list, or get throws.
        this.devInfo = DeviceManager.getDeviceManager().getHostDeviceBasicInfo()
                .get(deviceIndex);
        setKeepOn(true);
        setScreenRotate(true);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Marks playback running and hides both the spinner and the progress dialog shown by
            // initAction or togglePlayPause.
            case 4:
                if (useHardwareSurface)
                    this.hardwareSurface.setPlayStatus(true);
                else
                    this.monitorView.setPlayStatus(true);
                playing = true;
                loadingBar.setVisibility(View.GONE);
                progressDialog.hideProgress();
                break;
            case 5:
                // The spinner appears only while playback is neither finished nor paused.
                if ((!this.finished) && (!this.paused))
                    this.loadingBar.setVisibility(View.VISIBLE);
                else
                    this.loadingBar.setVisibility(View.GONE);
                break;
            case 49:
                if (useHardwareSurface)
                    refreshHardwareSurface();
                break;
            // Play state: the selected button is hidden while video runs.
            case 65572:
                if (useHardwareSurface)
                    this.hardwareSurface.setPlayStatus(true);
                else
                    this.monitorView.setPlayStatus(true);
                playing = true;
                finished = false;
                paused = false;
                playButton.setSelected(true);
                playButton.setVisibility(View.INVISIBLE);
                break;
            // Paused state: the button is deselected and shown so the user can resume.
            case 65573:
                if (useHardwareSurface)
                    this.hardwareSurface.setPlayStatus(false);
                else
                    this.monitorView.setPlayStatus(false);
                playing = false;
                finished = false;
                paused = true;
                this.playButton.setSelected(false);
                this.playButton.setVisibility(View.VISIBLE);
                break;
            case 65574:
                // After this, the next play click calls startRecord instead of togglePlayPause.
                this.finished = true;
                this.playing = false;
                this.paused = false;
                this.loadingBar.setVisibility(View.GONE);
                this.playButton.setSelected(false);
                this.playButton.setVisibility(View.VISIBLE);
                break;
            case 65571:
                progressDialog.hideProgress();
                break;
            case 65559:
                // Starts again from the recording's start time, not from the seek position chosen
                // in initAction.
                recordManager.startRecord(requestTime);
                break;
            case 65575:
                Toast.makeText(this, R.string.list_failed_to_get_video,Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void initAction() {

        orientationListener = new OrientionChangeListener(this);
        rotationObserver = new RotationObserver(this, mHandler, orientationListener);

        messageManager = new MessageManager(this);
        createRecordManager();
        progressDialog = CamProgressDialog.createProgressDialog(this, 0,
                getString(R.string.list_is_responding_wait), new CamProgressDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(CamProgressDialog dialog, int cmdType) {
                        Toast.makeText(MessageRecordActivity.this, R.string.list_connection_timeout, Toast.LENGTH_SHORT).show();
                    }
                });

        // Shows a 10-second wait dialog tagged 65570, the same tag togglePlayPause uses. On
        // timeout the listener only shows a toast.
        progressDialog.showProgress(10 * 1000, 65570);
        // Appends three zeros to turn the event time in seconds into milliseconds; for example,
        // "123" becomes 123000. A non-numeric string throws NumberFormatException.
        long eventTimeMs = Long.parseLong(eventMessage.getmEventTime() + "000");

        L.i(TAG, "Msg getmTimeStamp  " + eventTimeMs + " " + Util.getFormatDateWithTimezone(eventTimeMs, "HH:mm:ss", devInfo.timeZone));
        L.i(TAG, "Record getmTimeStamp  " + requestTime + " " + Util.getFormatDateWithTimezone(requestTime, "HH:mm:ss", devInfo.timeZone));
        long eventOffsetMs = eventTimeMs - requestTime;

        // 按事件与录像起点的间隔，以10秒为步长向后定位，最多50秒
        long time = requestTime;
        // Example: an offset of 27,500 ms falls in the 20–30 s band, so playback starts at
        // requestTime + 20000. Offsets under 10 s, including negative ones, start at requestTime.
        // Anything from 50 s up starts at requestTime + 50000.
        if (eventOffsetMs >= 10000 && eventOffsetMs < 20000) {
            time = requestTime + 10000;
        } else if (eventOffsetMs >= 20000 && eventOffsetMs < 30000) {
            time = requestTime + 20000;
        } else if (eventOffsetMs >= 30000 && eventOffsetMs < 40000) {
            time = requestTime + 30000;
        } else if (eventOffsetMs >= 40000 && eventOffsetMs < 50000)
            time = requestTime + 40000;
        else if (eventOffsetMs >= 50000)
            time = requestTime + 50000;

        recordManager.startRecord(time);
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only returns to portrait; the activity closes only from portrait.
        if (this.mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-arms the orientation listener, updates the system bars and controls, then lays out
        // the surface again for the new screen size.
        super.onConfigurationChanged(newConfig);
        restoreOrientationListener();
        if (this.mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE)
            hideSystemUi();
        else
            showSystemUi();
        updateControlsVisibility();
        updateSurfaceSetup();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Stops orientation events and releases the record manager's resources.
        orientationListener.disable();
        recordManager.unInitRecordManager();
    }

    protected void onPause() {
        super.onPause();
        this.recordManager.pauseRecord();
    }

    protected void onResume() {
        super.onResume();
        // The surface is wired to the record manager before playRecord, so resumed frames reach
        // the current surface.
        updateSurfaceSetup();
        recordManager.playRecord();
        rotationObserver.startObserver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        rotationObserver.stopObserver();
    }

    @SuppressLint("NewApi")
    private void updateContainerLayout() {
        // Portrait uses a 16:9 box as wide as the screen; for example, a width of 1080 gives
        // 1080*9/16 = 607 (607.5 truncated). In the other orientation the box fills its parent (-1
        // is MATCH_PARENT).
        if (this.mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.recordVideoLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    this.mScreenRealWidth, this.mScreenRealWidth * 9 / 16));
            return;
        }
        this.recordVideoLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    }

    private void updateControlsVisibility() {
        if (this.mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.titleBar.setVisibility(View.GONE);
            this.landBackButton.setVisibility(View.VISIBLE);
        } else {
            this.titleBar.setVisibility(View.VISIBLE);
            this.landBackButton.setVisibility(View.GONE);
        }
        // The play button is hidden while playing and shown otherwise.
        if (this.playing) {
            this.playButton.setVisibility(View.GONE);
        } else {
            this.playButton.setVisibility(View.VISIBLE);
        }
    }

    private void createRecordManager() {

        // Must run after getParams so that deviceUid is set; the manager posts its results to
        // mHandler.
        recordManager = new SDRecordManager(deviceUid, mHandler, this,
                this.useHardwareSurface);
    }

    @SuppressLint("NewApi")
    private void layoutHardwareSurface() {
        // In landscape, fits a centred 16:9 frame inside the screen. A 2400x1080 screen has a
        // ratio of about 2.22, which is over 1.7778, so the frame is 1920x1080. A 1920x1200 screen
        // (ratio 1.6) gives 1920x1080. An exact 16:9 screen is filled completely. Portrait always
        // uses full width at 16:9.
        float f = this.mScreenRealWidth;
        int i = this.mScreenRealHeight;
        float r = f * 1.0F / i;
        this.hardwareSurface.setParentView(surfaceLayout);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.hardwareSurface
                .getLayoutParams();
        if (this.mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (r < 1.7777778F) {
                layoutParams.width = this.mScreenRealWidth;
                layoutParams.height = (9 * layoutParams.width / 16);
            } else if (r > 1.7777778F) {
                layoutParams.height = this.mScreenRealHeight;
                layoutParams.width = (16 * layoutParams.height / 9);
            } else {
                layoutParams.width = this.mScreenRealWidth;
                layoutParams.height = this.mScreenRealHeight;
            }
        } else {
            layoutParams.width = this.mScreenRealWidth;
            layoutParams.height = (9 * layoutParams.width / 16);
        }
        int flag = Gravity.CENTER;
        layoutParams.gravity = flag;
        this.hardwareSurface.setLayoutParams(layoutParams);
    }

    private void refreshHardwareSurface() {
        // Requests a layout unless one is already pending, then hides and re-shows the surface.
        if (!this.hardwareSurface.isLayoutRequested())
            this.hardwareSurface.requestLayout();
        this.hardwareSurface.setVisibility(View.INVISIBLE);
        this.hardwareSurface.setVisibility(View.VISIBLE);
    }

    private void restoreOrientationListener() {
        // Stops orientation events at once, then turns them back on after 500 ms only if
        // rotationObserver reports status 1.
        this.orientationListener.disable();
        this.mHandler.postDelayed(new Runnable() {
            public void run() {
                if (rotationObserver.getRotationStatus() == 1)
                    orientationListener.enable();
            }
        }, 500L);
    }

    private void togglePlayPause() {
        // The wait dialog is raised before the request and is hidden by handleMessage when message
        // 4 or 65571 arrives.
        this.progressDialog.showProgress(10 * 1000, 65570);
        this.recordManager.playOrPauseRecord();
    }

    private void updateSurfaceSetup() {
        // Points the record manager's frame output at the active surface and gives it a default
        // background, play type 40, and (for hwSurface) the handler and a 16:9 layout.
        if (this.useHardwareSurface) {
            recordManager.setFrameDataListen(this.hardwareSurface);
            backgroundSurface.setSurfaceBackground(R.drawable.my_camera_default);
            hardwareSurface.setPlayType(40);
            hardwareSurface.setHandler(mHandler);
            layoutHardwareSurface();
        } else {
            recordManager.setFrameDataListen(monitorView);
            monitorView.setSurfaceBackground(R.drawable.my_camera_default);
            monitorView.setPlayType(40);
        }
        updateContainerLayout();
    }
}
