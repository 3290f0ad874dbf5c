/*
 * Live-view screen for one camera. It builds a MediaManager for the stream and a ControlManager
 * for device settings, then draws video on either the hardware surface or the software monitor
 * view. Stream events, device replies, timer ticks and local delayed posts all become mHandler
 * message codes, and handleMessage turns them into UI and flag changes. Portrait and landscape are
 * one layout with doubled controls, so most setters pick a view by mScreenOrientation.
 * findViewById reads devInfo, which getParams loads, and initAction uses views found there, so the
 * base class must call getParams, findViewById and initAction in that order.
 */
package com.peltanix.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nordavik.Library.callback.NetworkChangeCallback;
import com.nordavik.Library.callback.NetworkObserver;
import com.nordavik.Library.cloud.manager.CloudControlManager;
import com.nordavik.Library.manager.ControlManager;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.manager.MediaManager;
import com.nordavik.Library.model.DevBasicInfo;
import com.nordavik.Library.model.FuncFlagBean;
import com.nordavik.Library.model.LocationInfo;
import com.nordavik.Library.model.MyCamera;
import com.nordavik.Library.util.AudioDecibelLevel;
import com.nordavik.Library.util.L;
import com.nordavik.Library.util.RecordTimer;
import com.nordavik.Library.util.ScreenUtils;
import com.nordavik.Library.util.ToastUtils;
import com.nordavik.Library.util.Utils;
import com.peltanix.ui.adapter.LocationAdapter;
import com.peltanix.ui.adapter.SelectDeviceAdapter;
import com.peltanix.ui.bean.BindDeviceInfo;
import com.peltanix.ui.view.CamAlertDialog;
import com.peltanix.ui.view.PerfectPopupWindow;
import com.peltanix.ui.view.SurfaceMonitor;
import com.peltanix.ui.view.hardware.bgSurface;
import com.peltanix.ui.view.hardware.hwSurface;
import com.peltanix.utils.Constants;
import com.peltanix.utils.OrientionChangeListener;
import com.peltanix.utils.PathUtil;
import com.peltanix.utils.PrefUtil;
import com.peltanix.utils.RotationObserver;
import com.peltanix.utils.Util;

import io.zendavel.joylite.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaActivity extends BaseActivity implements View.OnTouchListener,
        AudioDecibelLevel.DecibelLevelListener, AdapterView.OnItemClickListener {

    private static final String TAG = "MediaActivity";

    /**
     * UID of the camera on screen. It comes from the cam_uid extra or, when that is empty, from
     * devInfo.uid. It keys the stored mute flag and the camera lookup in the device list.
     */
    private String camUid = "";
    /**
     * Position in the device manager's list. -1 means the screen was opened by UID alone, so
     * initControlManager and recreateMediaManager build their managers from camUid instead.
     */
    private int deviceIndex = -1;
    /**
     * Read only by message 6, to add session mode and NAT types to the speed text.
     */
    private MyCamera camera;
    /**
     * Device state returned by controlManager.prepareDevice(). It is re-read after many replies
     * and on resume, so its fields hold the last refresh, not live values.
     */
    private DevBasicInfo devInfo;
    /**
     * Set by message 4 (stream ready) and cleared by message 5 (stream lost). Every enable state
     * of the playback and PTZ buttons is derived from it.
     */
    private boolean isLiveReady = false;

    /**
     * Recording goes from preparing (prepareRecordUi) to recording (message 7), then back to idle
     * on message 9, 22 or 65593. The record button shows selected while either flag is true.
     */
    private boolean isRecording = false;
    private boolean isRecordPreparing = false;
    /**
     * Cleared by checkDeviceModel for models without a speaker. setControlsEnabled then hides the
     * talk controls instead of enabling them.
     */
    private boolean hasSpeaker = true;

    /**
     * Set for the four-resolution models. It selects the three-option resolution popup, the
     * level-to-resolution mapping, and the lamp and infrared controls for the host.
     */
    private boolean isFourResolution = false;

    /**
     * Chooses the play type in restartVideo (37 for a host pan/tilt device when true, otherwise
     * 36). setPtzDirection also uses it to show or hide the portrait pan/tilt pad.
     */
    private boolean isPtzSwipeDown = false;
    /**
     * Elapsed-realtime stamp of the last grid tap accepted outside select mode. onItemClick drops
     * taps that come within 2000 ms of it.
     */
    private long lastItemClickTime = 0L;

    /**
     * Only one render path shows at a time: the hardware surface inside surfaceLayout when
     * isHwSurfaceMode is set, otherwise surfaceMonitor. findViewById sets the visibility once and
     * startVideo picks the same target.
     */
    private hwSurface hardwareSurface;
    private bgSurface backgroundSurface;
    private SurfaceMonitor surfaceMonitor;
    /**
     * handleTouchGesture and handleSwipe share these four coordinates, so a video tap and a swipe
     * on the up/down strip use the same state. handleTouchGesture zeroes them after each finger
     * lift.
     */
    private float touchDownX = 0.0F;
    private float touchDownY = 0.0F;
    private float touchMoveX = 0.0F;
    private float touchMoveY = 0.0F;
    /**
     * Stays true while a single-finger gesture has moved no more than 100 pixels from where it
     * went down. A second pointer or a longer move clears it for the rest of the gesture.
     */
    private boolean isClickGesture = false;

    private OrientionChangeListener orientionChangeListener;
    private RotationObserver rotationObserver;
    private AudioDecibelLevel decibelLevel;
    /**
     * Started on message 7 and stopped on messages 9, 22 and 65593. The elapsed time shown in the
     * clocks comes from message 8.
     */
    private RecordTimer recordTimer;
    private MediaManager mediaManager;
    private ControlManager controlManager;
    /**
     * Plays the shutter click in capture(). soundId is the handle that load() returns in
     * initAction.
     */
    private SoundPool soundPool;
    private SoundPool.Builder soundPoolBuilder;
    private int soundId;
    /**
     * Goes false on a PTZ press and back to true 1 s after release (3 s for the center button).
     * Message 4 re-enables the PTZ buttons only while it is true.
     */
    private boolean ptzStopped = true;
    /**
     * True while a PTZ button is held. It stops message 4 from re-enabling the other controls
     * under the user's finger.
     */
    private boolean isPtzPressing = false;
    /**
     * Set when a direction command (1 to 4) is sent and no stop command (0) has followed yet.
     * Release, rotation and onStop use it to send the stop.
     */
    private boolean isPtzMoving = false;

    private RelativeLayout liveVideoLayout;
    private FrameLayout surfaceLayout;
    private LinearLayout topTitleBar;
    private LinearLayout panTiltLayout;
    private LinearLayout pointCruiseLayout;
    private TextView camNameText;
    private ImageView setCamButton;
    private ImageView showLeftButton;
    private ImageView showUpButton;
    private ImageView showRightButton;
    private ImageView showDownButton;
    private ImageView ctrlCenterButton;
    private ImageView ctrlLeftButton;
    private ImageView ctrlUpButton;
    private ImageView ctrlRightButton;
    private ImageView ctrlDownButton;

    private TextView loadingText;
    private ProgressBar loadingBar;
    private ImageView talkButton;

    private ImageView talkLevelImage;

    /**
     * Infrared mode now shown on the button (0, 1 or 2), written by setInfraredMode.
     * showInfraredPopup reads it to pick the two modes it offers.
     */
    private int infraredMode;
    /**
     * The two modes offered by the infrared popup buttons, filled from infraredMode each time the
     * popup opens.
     */
    private int infraredOption1;
    private int infraredOption2;
    // infrared / light mode last sent to the device
    private int requestedInfraredMode;

    /**
     * Current resolution as a line count (240, 360, 720 or 1080). setResolutionIcon writes it only
     * when changeResolution is true. switchResolution and buildResolutionMenu branch on it.
     */
    private int currentResolution;
    /**
     * Resolutions shown on popup buttons 1 to 3 of the four-resolution menu. switchResolution
     * reads them on a click, and the set-resolution reply reads them again.
     */
    private int resolutionOption1;
    private int resolutionOption2;
    private int resolutionOption3;

    /**
     * talkPressTime stamps each press of a talk button, for the hold-length hint.
     * lastTalkStartTime stamps each accepted talk start, for the 1000 ms debounce.
     */
    private long talkPressTime = 0L;
    private long lastTalkStartTime = 0L;

    private LinearLayout ptzUpDownLayout;

    private RelativeLayout locationLayout;
    /**
     * Payload {0, n} sent with FLAG_DEV_LOCATION to save a preset. Index 1 holds the number from
     * nextLocationIndex and is read again when the device confirms the add.
     */
    private int[] locationParams = {0, 0};
    private Button saveLocationButton;
    private LocationAdapter locationAdapter;
    /**
     * Count of marked cells in select mode. updateSelectAllState and updateDeleteButtonState
     * derive the button states from it.
     */
    private int selectedCount = 0;
    /**
     * Grid entries. The entry added in initAction sits at the end as the add cell, so the real
     * presets number size() - 1 and new ones are inserted at size() - 1.
     */
    private List<LocationInfo> locations = new ArrayList<>();
    /**
     * Preset numbers, starting at 1, decoded from the devInfo.location bitmask. addLocationPreset
     * indexes it by grid position, so its order has to match the grid's.
     */
    private List<Integer> selectLocations = new ArrayList<>();
    /**
     * Entries marked for deletion in confirmDeleteLocations. They are removed locally only when
     * the device's FUNC_DELETE reply arrives.
     */
    private List<LocationInfo> deleteLocations;
    /**
     * Parallel lists filled by scanLocationFiles: the braced tag of each preset image and its full
     * path. loadLocationList pairs them by index.
     */
    private List<String> mlocationFileNames = new ArrayList<>();
    private List<String> locationFilePaths = new ArrayList<>();
    private RelativeLayout deleteLayout;
    private ImageView selectAllButton;
    private ImageView deleteSelectButton;
    private ImageView trackOverButton;
    private ToggleButton autoTrackButton;
    private RadioGroup radioGroup;
    private RadioButton ctrlRadioButton;
    private RadioButton locationRadioButton;
    private RelativeLayout ctrlLayout;
    /**
     * Turns true when the first preset list arrives from the device. It gates the add cell, the
     * tab group and the PTZ center button.
     */
    private boolean pointCruiseEnabled = false;
    /**
     * Makes sure only the first FUNC_GET location reply builds the grid.
     */
    private boolean locationFirstLoad = true;
    /**
     * When false, the three-argument device callback returns at once. It is cleared before the
     * settings screen opens and set again before each preset, tracking or device-switch request.
     */
    private boolean reloadDevice = true;
    /**
     * Set when the delayed retry in onNetworkChange has restarted the video. onResume then skips
     * its own startVideo.
     */
    private boolean reconnectedVideo = false;

    private DeviceSettingListener deviceListener;

    /**
     * networkLost is set by every network change and cleared in onStop. isFirstNetworkChange makes
     * the first notification after creation skip the video restart.
     */
    private boolean networkLost = false;
    private boolean isFirstNetworkChange = true;
    /**
     * When true, message 6 appends the session mode and NAT types to the speed text.
     */
    private boolean showSessionInfo = false;

    /**
     * The device list popup and its adapter are created on the first open and refilled on later
     * opens.
     */
    private SelectDeviceAdapter deviceAdapter;
    private View devicePopupView;

    private ImageView ptzUpDownButton;
    /**
     * Views with a Land suffix double the portrait controls in the landscape layout.
     * refreshLayoutForOrientation copies state between the two sets after a rotation.
     */
    private ImageView talkButtonLand;
    private RelativeLayout panTiltLand;
    private ImageView ctrlCenterButtonLand;
    private ImageView ctrlLeftButtonLand;
    private ImageView ctrlUpButtonLand;
    private ImageView ctrlRightButtonLand;
    private ImageView ctrlDownButtonLand;
    private ImageView fullScreenButton;
    private ImageView backLandButton;
    private TextView networkStateText;
    private TextView clockText;
    private ImageView clockIcon;
    private LinearLayout clockLayout;
    private ImageView recordButton;
    private ImageView snapshotButton;
    private ImageView voiceButton;
    private ImageView resolutionButton;
    private LinearLayout voiceCtrlLayout;
    private ImageView recordButtonLand;
    private ImageView snapshotButtonLand;
    private ImageView voiceButtonLand;
    private ImageView resolutionButtonLand;
    private TextView camNameLandText;
    private ImageView clockIconLand;
    private TextView clockNumLandText;

    private ImageView lightButton;

    private TextView ptzUpDownText;
    private TextView pointTrackingText;

    private RelativeLayout topTitleBarLand;
    private LinearLayout ctrlBarLand;
    private LinearLayout bottomMenu;
    private RelativeLayout landLayout;

    private LinearLayout clockLayoutLand;

    private boolean isAllSelected = false;
    /**
     * Seven level icons. Message 65602 indexes this array with level - 1, so decibel levels 1 to 7
     * map to entries 0 to 6.
     */
    private int[] talkLevelIcons = {R.drawable.icon_talk_level_1, R.drawable.icon_talk_level_2, R.drawable.icon_talk_level_3,
            R.drawable.icon_talk_level_4, R.drawable.icon_talk_level_5, R.drawable.icon_talk_level_6,
            R.drawable.icon_talk_level_7};

    /**
     * Mute flag stored per camUid. getParams reads it back and applies it to each new media
     * manager, and message 4 applies it again.
     */
    private boolean isMuted = false;
    private ImageView ctrlBgLand;

    private PerfectPopupWindow devicePopup;

    private TextView locationEditText;

    private PerfectPopupWindow addLocationPopup;
    private View addLocationView;

    private ListView deviceListView;

    private GridView locationGrid;

    private EditText locationNameEdit;

    private ImageView cancelLocationButton;
    private ImageView currentLocationPreview;
    /**
     * True while the preset grid is in multi-select delete mode, entered and left through the edit
     * link.
     */
    private boolean isSelectMode = false;
    private String capturePath;
    private ImageView resolutionPopup1Button;
    private ImageView resolutionPopup2Button;
    private ImageView resolutionPopup3Button;
    /**
     * The resolution and light popups are inflated again on every tap. The infrared and
     * add-location popups are built once and reused.
     */
    private PerfectPopupWindow resolutionPopup;
    /**
     * Frame taken when the add-location popup opens. It is compressed for the preview, saved as
     * the preset image when the device confirms the add, and recycled in onDestroy.
     */
    Bitmap preBitmap;

    private ImageView lightCommonButton;
    private ImageView lightAutoButton;
    private ImageView lightColorButton;

    private PerfectPopupWindow lightPopup;

    private PerfectPopupWindow infraredPopup;
    private ImageView infrared1Button;
    private ImageView infrared2Button;

    private ImageView lampButton;
    private ImageView lampButtonLand;
    private ImageView infraredButton;
    private ImageView infraredButtonLand;
    private LinearLayout lightLayout;
    private LinearLayout lightLayoutLand;
    private ImageView lightButtonLand;

    private ProgressDialog progressDialog;

    /**
     * The hardware surface is used only for device type 6 and only while hwSurfaceRequested is
     * true; getParams decides this once.
     */
    private boolean hwSurfaceRequested = false;
    private boolean isHwSurfaceMode = false;
    /**
     * Records whether the last stop was asked for by the user (true) or caused by the stream
     * (false). Messages 9 and 65593 read it to pick their toast.
     */
    private boolean recordStopRequested = false;

    /**
     * Popup button (1 to 3) pressed last, or -1 before any. The set-resolution reply uses it to
     * find the target resolution.
     */
    private int selectedResolutionOption = -1;
    /**
     * True between onResume and onPause. Message 5 and the network retry check it before
     * restarting playback work.
     */
    private boolean isResumed = false;
    /**
     * frameRetryCount counts video restarts made by the -1234567 watchdog. frameTimeoutCount
     * counts -12345678 timeouts and is reset by message 12345678.
     */
    private int frameRetryCount = 0;
    private int frameTimeoutCount = 0;

    /**
     * Registered in onResume and removed in onStop. It passes each network type change to
     * onNetworkChange.
     */
    private NetworkObserver networkObserver = new NetworkObserver() {
        @Override
        public void notifyNetworkChange(int networkType) {
            MediaActivity.this.onNetworkChange(networkType);
        }
    };

    // action waiting for the storage permission result
    private String pendingAction = "";
    /**
     * Tags kept in pendingAction. permissionResult compares them with equals to resume the action
     * that was waiting for storage permission.
     */
    private String recordAction = "record";
    private String snapshotAction = "snapshot";
    private String addLocationAction = "add_location";

    /**
     * true shows the pan/tilt pad with the toggle unselected and the swipe-down text. false hides
     * the pad and selects the toggle with the swipe-up text.
     */
    private void setPtzDirection(boolean swipeDown) {
        if (swipeDown) {
            ptzUpDownButton.setSelected(false);
            ptzUpDownText.setText(R.string.list_ptz_swipe_down);
            panTiltLayout.setVisibility(View.VISIBLE);
        } else {
            ptzUpDownButton.setSelected(true);
            ptzUpDownText.setText(R.string.list_ptz_swipe_up);
            panTiltLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Only clears hasSpeaker and only sets isFourResolution; it never resets either one.
     * selectCamera therefore restores the defaults before a switch leads back here.
     */
    private void checkDeviceModel() {
        String deviceModel = devInfo.devModel;
        boolean isM103 = "M103".equals(deviceModel);
        boolean isM213 = "M213".equals(deviceModel);
        boolean isM214 = "M214".equals(deviceModel);
        boolean m216 = "M216".equals(deviceModel);
        boolean isG208 = "G208".equals(deviceModel);
        // Four model codes get four resolutions and no speaker. A fifth code loses only the
        // speaker, and every other model keeps the current flags.
        if (isM103 || isM213 || isM214 || m216) {
            isFourResolution = true;
            hasSpeaker = false;
        } else if (isG208) {
            hasSpeaker = false;
        }
        L.i(TAG, "checkdevtype have speaker=" + hasSpeaker + ",isFourResolution=" + isFourResolution);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_media;
    }

    /**
     * Finds both the portrait and landscape views and wires their click and touch listeners, then
     * applies the layout and enable states for the current orientation.
     */
    @Override
    public void findViewById() {
        findViewById(R.id.img_title_back).setOnClickListener(this);
        topTitleBar = findViewById(R.id.top_title_bar);
        panTiltLayout = findViewById(R.id.ly_pan_tilt_ctrl);
        locationLayout = findViewById(R.id.ly_location);
        bottomMenu = findViewById(R.id.ly_bottom_menu);
        pointCruiseLayout = findViewById(R.id.ly_point_cruise);
        ptzUpDownLayout = findViewById(R.id.ly_ptz_up_down);
        deleteLayout = findViewById(R.id.rl_delete);
        ctrlLayout = findViewById(R.id.rl_ctrl);

        setCamButton = findViewById(R.id.img_set_cam);
        fullScreenButton = findViewById(R.id.img_full_screen);

        talkButton = findViewById(R.id.img_ctrl_talk);
        recordButton = findViewById(R.id.img_ctrl_record);
        snapshotButton = findViewById(R.id.img_ctrl_snapshot);
        voiceButton = findViewById(R.id.img_ctrl_voice);

        resolutionButton = findViewById(R.id.img_ctrl_resolution);

        ctrlCenterButton = findViewById(R.id.img_ctrl_center);
        ctrlLeftButton = findViewById(R.id.img_ctrl_left);
        ctrlUpButton = findViewById(R.id.img_ctrl_up);
        ctrlRightButton = findViewById(R.id.img_ctrl_right);
        ctrlDownButton = findViewById(R.id.img_ctrl_down);

        selectAllButton = findViewById(R.id.img_select_all);
        deleteSelectButton = findViewById(R.id.img_delete_select);
        trackOverButton = findViewById(R.id.img_over);
        ptzUpDownButton = findViewById(R.id.img_ptz_up_down);

        TextView locationHintText = findViewById(R.id.txt_location_hint);
        camNameText = findViewById(R.id.txt_cam_name);
        locationEditText = findViewById(R.id.txt_location_edit);
        pointTrackingText = findViewById(R.id.text_point_tracking);

        ptzUpDownText = findViewById(R.id.text_ptz_up_down);

        autoTrackButton = findViewById(R.id.toggle_btn_motion_track);

        radioGroup = findViewById(R.id.radio_group);
        ctrlRadioButton = findViewById(R.id.radio_btn_ctrl);
        locationRadioButton = findViewById(R.id.radio_btn_location);
        locationGrid = findViewById(R.id.gv_location);

        lightLayout = findViewById(R.id.ly_ctrl_light);
        lightButton = findViewById(R.id.img_ctrl_light);

        landLayout = findViewById(R.id.land_xml);
        topTitleBarLand = findViewById(R.id.top_title_bar_land);
        panTiltLand = findViewById(R.id.rl_ctrl_pan_tilt_land);
        ctrlBarLand = findViewById(R.id.ly_ctrl_bar_land);
        clockLayoutLand = findViewById(R.id.ly_clock_land);
        clockIconLand = findViewById(R.id.img_clock_icon_land);
        clockNumLandText = findViewById(R.id.text_clock_num_land);
        backLandButton = findViewById(R.id.img_title_back_land);
        ctrlBgLand = findViewById(R.id.img_ctrl_bg_land);

        talkButtonLand = findViewById(R.id.img_ctrl_talk_land);
        recordButtonLand = findViewById(R.id.img_ctrl_record_land);
        snapshotButtonLand = findViewById(R.id.img_ctrl_snapshot_land);
        voiceButtonLand = findViewById(R.id.img_ctrl_voice_land);
        resolutionButtonLand = findViewById(R.id.img_ctrl_resolution_land);

        ctrlCenterButtonLand = findViewById(R.id.img_ctrl_center_land);
        ctrlLeftButtonLand = findViewById(R.id.img_ctrl_left_land);
        ctrlUpButtonLand = findViewById(R.id.img_ctrl_up_land);
        ctrlRightButtonLand = findViewById(R.id.img_ctrl_right_land);
        ctrlDownButtonLand = findViewById(R.id.img_ctrl_down_land);
        camNameLandText = findViewById(R.id.txt_cam_name_land);
        lightLayoutLand = findViewById(R.id.ly_ctrl_light_land);
        lightButtonLand = findViewById(R.id.img_ctrl_light_land);

        liveVideoLayout = findViewById(R.id.rl_live_video);
        RelativeLayout liveVideoLabelLayout = findViewById(R.id.rl_live_video_label_view);
        clockLayout = findViewById(R.id.ly_clock);
        loadingBar = findViewById(R.id.pb_wait_video);
        hardwareSurface = findViewById(R.id.hardwareSurfaceMonitor);
        backgroundSurface = findViewById(R.id.backgroundSurfaceView);
        surfaceLayout = findViewById(R.id.new_surface_layout);
        surfaceMonitor = findViewById(R.id.surface_monitor);

        // On API 26 and later the hardware surface is placed above the window's own surface, so it
        // draws over the views around it.
        if (isHwSurfaceMode == true) {
            surfaceMonitor.setVisibility(View.GONE);
            surfaceLayout.setVisibility(View.VISIBLE);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                hardwareSurface.setZOrderOnTop(true);
                hardwareSurface.setZOrderMediaOverlay(true);
            }
        } else {
            surfaceLayout.setVisibility(View.GONE);
            surfaceMonitor.setVisibility(View.VISIBLE);
        }

        clockIcon = findViewById(R.id.img_clock_icon);
        talkLevelImage = findViewById(R.id.img_show_talk_level);

        showLeftButton = findViewById(R.id.img_show_left);
        showUpButton = findViewById(R.id.img_show_up);
        showRightButton = findViewById(R.id.img_show_right);
        showDownButton = findViewById(R.id.img_show_down);

        networkStateText = findViewById(R.id.txt_network_state);
        clockText = findViewById(R.id.txt_clock_num);
        loadingText = findViewById(R.id.tv_loading);
        voiceCtrlLayout = findViewById(R.id.ly_voice_ctrl);


        // Surfaces, talk buttons, PTZ buttons and the swipe strip go to onTouch because they need
        // down and up events, not single clicks.
        surfaceMonitor.setOnTouchListener(this);
        backgroundSurface.setOnTouchListener(this);
        hardwareSurface.setOnTouchListener(this);
        talkButtonLand.setOnTouchListener(this);
        ptzUpDownLayout.setOnTouchListener(this);
        panTiltLand.setOnTouchListener(this);
        ctrlLeftButtonLand.setOnTouchListener(this);
        ctrlUpButtonLand.setOnTouchListener(this);
        ctrlRightButtonLand.setOnTouchListener(this);
        ctrlDownButtonLand.setOnTouchListener(this);
        ctrlCenterButtonLand.setOnTouchListener(this);


        fullScreenButton.setOnClickListener(this);
        backLandButton.setOnClickListener(this);

        recordButtonLand.setOnClickListener(this);
        snapshotButtonLand.setOnClickListener(this);
        voiceButtonLand.setOnClickListener(this);
        resolutionButtonLand.setOnClickListener(this);

        camNameLandText.setOnClickListener(this);
        lightButtonLand.setOnClickListener(this);

        pointCruiseLayout.setOnClickListener(this);
        locationGrid.setOnItemClickListener(this);

        talkButton.setOnTouchListener(this);
        ctrlLeftButton.setOnTouchListener(this);
        ctrlUpButton.setOnTouchListener(this);
        ctrlRightButton.setOnTouchListener(this);
        ctrlDownButton.setOnTouchListener(this);
        ctrlCenterButton.setOnTouchListener(this);

        trackOverButton.setOnTouchListener(this);
        setCamButton.setOnClickListener(this);
        ctrlRadioButton.setOnClickListener(this);
        locationRadioButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        snapshotButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        resolutionButton.setOnClickListener(this);
        camNameText.setOnClickListener(this);
        locationEditText.setOnClickListener(this);
        autoTrackButton.setOnClickListener(this);

        selectAllButton.setOnClickListener(this);
        deleteSelectButton.setOnClickListener(this);

        lightButton.setOnClickListener(this);

        lampButton = findViewById(R.id.img_ctrl_lamp);
        lampButtonLand = findViewById(R.id.img_ctrl_lamp_land);
        infraredButton = findViewById(R.id.img_ctrl_infrared);
        infraredButtonLand = findViewById(R.id.img_ctrl_infrared_land);

        // Lamp and infrared clicks are wired only for a host four-resolution device. Other devices
        // leave these buttons without a listener.
        if (isFourResolution && devInfo.isHost) {

            lampButton.setOnClickListener(this);
            lampButtonLand.setOnClickListener(this);
            infraredButton.setOnClickListener(this);
            infraredButtonLand.setOnClickListener(this);
        }

        // Runs after every lookup, because refreshLayoutForOrientation and the enable setters
        // touch views from both sets.
        refreshLayoutForOrientation();

        setControlsEnabled(isLiveReady);
        setPtzEnabled(isLiveReady);
    }

    /**
     * Reads index and cam_uid from the launch bundle, sets up the control manager and devInfo,
     * builds the media manager and applies the stored mute flag. With null extras it returns
     * before any of this.
     */
    @Override
    public void getParams(Bundle extras) {
        if (extras == null) {
            return;
        }
        deviceIndex = extras.getInt("index", -1);
        camUid = extras.getString("cam_uid", "");
        // The control manager has to exist before prepareDevice. devInfo has to exist before the
        // media manager, because isHwSurfaceMode is derived from devInfo.devType.
        initControlManager(deviceIndex);
        devInfo = controlManager.prepareDevice();
        if (devInfo.devType == 6) {
            if (hwSurfaceRequested == true) {
                isHwSurfaceMode = true;
            } else {
                isHwSurfaceMode = false;
            }
        }
        if (TextUtils.isEmpty(camUid)) {
            camUid = devInfo.uid;

        }

        // Built after isHwSurfaceMode is settled, since the MediaManager constructor takes the
        // mode.
        recreateMediaManager(deviceIndex);
        // Mute is stored per camera UID, so camUid must already be filled in from devInfo by this
        // point.
        isMuted = PrefUtil.readBooleanFromUserFile(this, "volume_mute", camUid);
        if (mediaManager != null) {
            mediaManager.setMute(isMuted);
        }

        setKeepOn(true);
        setScreenRotate(true);
        // Runs last so that the model flags come from the devInfo just loaded.
        checkDeviceModel();
    }

    /**
     * Runs once the views exist. It sets up rotation tracking, the record timer, the shutter
     * sound, the decibel listener and the preset grid, asks the device for its resolution and full
     * info, and arms the first-frame watchdogs.
     */
    @Override
    protected void initAction() {

        // The result is ignored here. Record, snapshot and preset save check the permission again
        // before writing.
        hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        orientionChangeListener = new OrientionChangeListener(this);
        rotationObserver = new RotationObserver(this, mHandler, orientionChangeListener);
        recordTimer = new RecordTimer(mHandler);
        // SoundPool.Builder exists from API 21. Older versions use the constructor with the music
        // stream and the same five-stream limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPoolBuilder = new SoundPool.Builder();
            soundPoolBuilder.setMaxStreams(5);
            AudioAttributes.Builder attr = new AudioAttributes.Builder();
            attr.setUsage(AudioAttributes.USAGE_MEDIA);
            soundPoolBuilder.setAudioAttributes(attr.build());
            soundPool = soundPoolBuilder.build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        // load() is asynchronous, so a click played before loading ends may be silent.
        soundId = soundPool.load(this, R.raw.camera_click, 1);

        decibelLevel = AudioDecibelLevel.getInstance();
        if (decibelLevel != null) {
            decibelLevel.setDecibelLevelListener(this);
        }

        // Adds the add cell with preset number 10 and empty name and path. Every later preset is
        // inserted before it.
        locations.add(new LocationInfo(10, "", "", ""));
        locationAdapter = new LocationAdapter(MediaActivity.this, locations, locationGrid);
        bindLocationAdapter();

        deviceListener = new DeviceSettingListener();
        // The listener is set before both requests so their replies reach DeviceSettingListener.
        // The current-resolution reply becomes message 65639, the full-info reply message 65617.
        controlManager.setSetDeviceListen(deviceListener);
        controlManager.controlFunction(ControlManager.FLAG_DEV_CURRENT_RESOLUTION, deviceIndex);
        controlManager.controlFunction(ControlManager.FLAG_DEV_INFO, "");

        // Shows the loading text and, for device types 1, 5 and 6, arms both 5 s watchdogs.
        setLoadingState(-12345678);
        camera = DeviceManager.getDeviceManager().getDeviceByUidFromList(camUid);
        // Only the host pushes the stored cloud environment value to the device.
        if (devInfo.isHost == true) {
            showMessageDialog(camUid);
        }


    }

    /**
     * Setting the adapter again rebuilds the grid's cells. It is done after a rotation and after
     * every change to the preset list.
     */
    private void bindLocationAdapter() {
        locationGrid.setAdapter(locationAdapter);
    }

    /**
     * Handles every click by view id, including buttons inside the popups, which register this
     * activity as their listener when they are built.
     */
    @Override
    public void onSingleClick(View arg0) {
        boolean isSelected;
        switch (arg0.getId()) {
            case R.id.img_cancel_add_location:
                // Hides the keyboard through the cancel button's window token, which belongs to
                // the popup, before the popup closes.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(cancelLocationButton.getWindowToken(), 0);
                dismissAddLocationPopup();
                break;
            case R.id.btn_save_location:

                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(cancelLocationButton.getWindowToken(), 0);
                // Preset save, record and snapshot each need a valid SD card with at least 100
                // free, in the units Utils.getSDCardFreeSize returns. The empty branch means the
                // check passed.
                if (Utils.isSDCardValid() == true && Utils.getSDCardFreeSize() >= 100) {
                } else {
                    ToastUtils.showShort(this, R.string.list_media_toast_storage_space_less);
                    return;
                }
                // Without storage permission the action is kept in pendingAction, and
                // permissionResult resumes it once the permission is granted.
                if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    pendingAction = addLocationAction;
                    return;
                }
                // Set so that the listener does not drop the device's FUNC_ADD reply.
                reloadDevice = true;
                saveCurrentLocation();
                dismissAddLocationPopup();
                break;

            // The two tab buttons are switched by hand: each one unchecks the other and recolors
            // both labels, active in blue and inactive in grey.
            case R.id.radio_btn_ctrl:
                ctrlLayout.setVisibility(View.VISIBLE);
                locationLayout.setVisibility(View.GONE);
                locationRadioButton.setChecked(false);
                TextView shownCtrlTabText = findViewById(R.id.tv_radio_btn_ctrl);
                shownCtrlTabText.setTextColor(ContextCompat.getColor(this, R.color.color_4D95FF));
                TextView hiddenLocationTabText = findViewById(R.id.tv_radio_btn_location);
                hiddenLocationTabText.setTextColor(ContextCompat.getColor(this, R.color.color_999999));
                break;
            case R.id.radio_btn_location:
                ctrlLayout.setVisibility(View.GONE);
                locationLayout.setVisibility(View.VISIBLE);
                ctrlRadioButton.setChecked(false);
                TextView hiddenCtrlTabText = findViewById(R.id.tv_radio_btn_ctrl);
                hiddenCtrlTabText.setTextColor(ContextCompat.getColor(this, R.color.color_999999));
                TextView shownLocationTabText = findViewById(R.id.tv_radio_btn_location);
                shownLocationTabText.setTextColor(ContextCompat.getColor(this, R.color.color_4D95FF));
                break;
            case R.id.img_ctrl_talk:
            case R.id.img_ctrl_talk_land:
                // The current state is read from the talk button of the active orientation, and
                // the opposite state is applied.
                if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    isSelected = talkButtonLand.isSelected();
                } else {
                    isSelected = talkButton.isSelected();
                }
                setTalkState(!isSelected);
                break;
            case R.id.img_ctrl_record:
            case R.id.img_ctrl_record_land:
                if (Utils.isSDCardValid() == true && Utils.getSDCardFreeSize() >= 100) {
                } else {
                    ToastUtils.showShort(this, R.string.list_media_toast_storage_space_less);
                    return;
                }
                if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    pendingAction = recordAction;
                    return;
                }
                // toggleRecord applies a stricter free-space check of its own before it starts.
                toggleRecord();
                break;
            case R.id.img_ctrl_snapshot:
            case R.id.img_ctrl_snapshot_land:
                if (Utils.isSDCardValid() == true && Utils.getSDCardFreeSize() >= 100) {
                } else {
                    ToastUtils.showShort(this, R.string.list_media_toast_storage_space_less);
                    return;
                }
                if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    pendingAction = snapshotAction;
                    return;
                }
                capture();
                break;
            case R.id.img_ctrl_voice:
            case R.id.img_ctrl_voice_land:
                // The mute flag is taken from the button's new selected state, not toggled on its
                // own.
                toggleVoice();
                break;
            case R.id.img_ctrl_resolution:
            case R.id.img_ctrl_resolution_land:
                // The menu is built again on every tap, so its options follow the current
                // resolution.
                buildResolutionMenu();
                break;
            case R.id.img_title_back:
            case R.id.img_title_back_land:
                onBackPressed();
                break;
            case R.id.img_set_cam:
                // While the settings screen is open, location and tracking replies are ignored;
                // onResume reloads devInfo when the user returns.
                reloadDevice = false;
                Bundle bundle = new Bundle();
                bundle.putInt("index", deviceIndex);
                startActivity(SetCamActivity.class, bundle);
                break;
            case R.id.img_full_screen:
                // Forcing landscape leads to onConfigurationChanged, which relayouts the screen.
                // onBackPressed in landscape goes back to portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.txt_cam_name:
            case R.id.txt_cam_name_land:
                showDeviceList();
                break;
            case R.id.ly_point_cruise:
                // Point cruise needs at least two saved presets. All saved preset numbers go to
                // PointTrackActivity as one bitmask, e.g. presets 1 and 3 give 0b101 = 5.
                if (selectLocations.size() < 2) {
                    showNeedPointsDialog();
                    return;
                }
                Bundle mBundle = new Bundle();
                mBundle.putInt("index", deviceIndex);
                int locationMask = toLocationBitmask(selectLocations);
                mBundle.putInt("location", locationMask);
                startActivity(PointTrackActivity.class, mBundle);
                break;
            case R.id.txt_location_edit:
                // Editing is blocked while a cruise runs, which means status 1, or status -1 with
                // a track count other than zero.
                if (devInfo.pTrackStatus == -1) {
                    if (devInfo.pTrackTimes != 0) {
                        return;
                    }
                }
                if (devInfo.pTrackStatus == 1) {
                    return;
                }
                if (isSelectMode == true) {
                    // Tapping the link again in select mode works as cancel and clears all marks.
                    exitLocationEditMode();
                } else {
                    isSelectMode = true;
                    locationEditText.setText(getString(R.string.my_cancle));
                    locationEditText.setTextColor(Color.RED);
                    showDeleteLayout();
                    updateSelectAllState();
                    locationAdapter.setIsSelectedMode(isSelectMode);
                }
                break;
            case R.id.toggle_btn_motion_track:
                reloadDevice = true;
                // The toggle has already flipped when the click arrives, so isChecked is the
                // requested state. Messages 65537 and 65536 later set it from devInfo again.
                if (autoTrackButton.isChecked()) {
                    controlManager.controlFunction(ControlManager.FLAG_DEV_AUTO_TRACK, true);
                } else {
                    controlManager.controlFunction(ControlManager.FLAG_DEV_AUTO_TRACK, false);
                }
                break;
            case R.id.img_select_all:
                if (isAllSelected) {
                    deselectAllLocations();
                } else {
                    selectAllLocations();
                }
                break;
            case R.id.img_delete_select:
                confirmDeleteLocations();
                break;
            case R.id.img_ctrl_light:
            case R.id.img_ctrl_light_land:
                // The light popup is built again before each show, so its marked button follows
                // devInfo.infraredMode.
                buildLightMenu();
                showLightPopup();
                break;
            case R.id.img_ctrl_infrared:
            case R.id.img_ctrl_infrared_land:
                showInfraredPopup();
                break;
            // The icon changes at once and the request is stored. On success the listener commits
            // requestedInfraredMode to the cached device state with adjustParameter.
            case R.id.img_ctrl_infrared_1:
                dismissInfraredPopup();
                requestedInfraredMode = infraredOption1;
                setInfraredMode(requestedInfraredMode);
                controlManager.controlFunction(ControlManager.FLAG_DEV_INFRARED, requestedInfraredMode);
                break;
            case R.id.img_ctrl_infrared_2:
                dismissInfraredPopup();
                requestedInfraredMode = infraredOption2;
                setInfraredMode(requestedInfraredMode);
                controlManager.controlFunction(ControlManager.FLAG_DEV_INFRARED, requestedInfraredMode);
                break;
            case R.id.img_ctrl_lamp:
            case R.id.img_ctrl_lamp_land:
                // The new lamp state is the opposite of the visible button. On success the
                // listener reads the button's selected state again to commit it.
                boolean lampButtonSelected;
                if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    lampButtonSelected = lampButtonLand.isSelected();
                } else {
                    lampButtonSelected = lampButton.isSelected();
                }
                setLampState(!lampButtonSelected);
                controlManager.controlFunction(ControlManager.FLAG_DEV_LAMP, !lampButtonSelected);
                break;
            case R.id.img_ctrl_light_common:
                // Light modes travel on the infrared channel: 11 is the common button, 12 the
                // color button and 10 the auto button, as in setLightMode.
                requestedInfraredMode = 11;
                setLightMode(requestedInfraredMode);
                controlManager.controlFunction(ControlManager.FLAG_DEV_INFRARED, requestedInfraredMode);
                dismissLightPopup();
                ToastUtils.showShort(this, R.string.list_normal_light_mode);
                break;
            case R.id.img_ctrl_light_color:
                requestedInfraredMode = 12;
                setLightMode(requestedInfraredMode);
                controlManager.controlFunction(ControlManager.FLAG_DEV_INFRARED, requestedInfraredMode);
                dismissLightPopup();
                ToastUtils.showShort(this, R.string.list_fullcolor_light_mode);
                break;
            case R.id.img_ctrl_light_auto:
                requestedInfraredMode = 10;
                setLightMode(requestedInfraredMode);
                controlManager.controlFunction(ControlManager.FLAG_DEV_INFRARED, requestedInfraredMode);
                dismissLightPopup();
                ToastUtils.showShort(this, R.string.list_smartcolor_light_mode);
                break;
            case R.id.popup_ctrl_resolution:
                dismissResolutionPopup();
                // switchResolution reads the option values that buildResolutionMenu stored. The
                // button number is saved afterwards so that the set-resolution reply can find the
                // target again.
                switchResolution(resolutionOption1);
                selectedResolutionOption = 1;
                break;
            case R.id.popup_ctrl_resolution2:
                dismissResolutionPopup();
                switchResolution(resolutionOption2);
                selectedResolutionOption = 2;
                break;
            case R.id.popup_ctrl_resolution3:
                dismissResolutionPopup();
                switchResolution(resolutionOption3);
                selectedResolutionOption = 3;
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside select mode, a tap within 2 s of the last accepted one is ignored, so a double
        // tap sends only one preset move.
        if (!isSelectMode) {
            long now = SystemClock.elapsedRealtime();
            if (now - lastItemClickTime < 2000L) {
                return;
            }
            lastItemClickTime = now;
        }
        if (!isSelectMode) {
            // the last grid item is the "add location" entry
            if (position == locations.size() - 1) {
                // Adding needs the preset list to be loaded. With seven presets the add cell is at
                // position 7 and the popup opens; with eight it is at position 8 and a tip is
                // shown instead.
                if (pointCruiseEnabled) {
                    if (position < 8) {
                        showAddLocationPopup();
                    } else {
                        ToastUtils.showShort(this, R.string.list_up_point_tips);
                    }
                } else {
                    ToastUtils.showShort(this, R.string.list_bad_netWork_try_again);
                }
            } else {
                // Any other cell moves the camera to the preset at that position.
                addLocationPreset(position);
            }
        } else if (position < parent.getChildCount() - 1) {
            // Flips the cell's mark in the adapter's selection map, keeps selectedCount in step,
            // then refreshes the select-all and delete buttons and redraws the grid.
            if (locationAdapter.getIsSelected().get(position)) {
                locationAdapter.getIsSelected().put(position, false);
                isAllSelected = false;
                selectedCount--;
                updateDeleteButtonState();
                updateSelectAllState();
            } else {
                locationAdapter.getIsSelected().put(position, true);
                selectedCount++;
                if (selectedCount < locations.size()) {
                    isAllSelected = false;
                    updateSelectAllState();
                } else {
                    isAllSelected = true;
                    updateSelectAllState();
                }
                updateDeleteButtonState();
            }
            locationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the name and UID pairs from the device manager's list on each open. The current
     * deviceIndex is marked beforehand, and the window is dimmed to alpha 0.8 while the popup
     * shows and restored when it closes.
     */
    private void showDeviceList() {
        List<BindDeviceInfo> list = new ArrayList<>();
        List<MyCamera> devices = DeviceManager.getDeviceManager().getDevices();
        list.clear();
        for (int i = 0; i < devices.size(); i++) {
            BindDeviceInfo device = new BindDeviceInfo(devices.get(i).getDeviceName(), devices.get(i).getUID());
            list.add(device);
        }

        if (null == devicePopup) {
            devicePopupView = LayoutInflater.from(MediaActivity.this).inflate(R.layout.popup_select_event_list, null);
            deviceListView = devicePopupView.findViewById(R.id.lv_select_event);
            deviceAdapter = new SelectDeviceAdapter(MediaActivity.this, R.layout.adapter_select_event_list, list);
            deviceListView.setAdapter(deviceAdapter);
            devicePopup = new PerfectPopupWindow(devicePopupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            deviceAdapter.resetDeviceNameList(list);
            deviceAdapter.notifyDataSetChanged();
        }
        deviceAdapter.initSelectState();
        deviceAdapter.getIsSelected().put(deviceIndex, true);
        devicePopup.setTouchOutsideDismiss(true);
        View root = null;
        // The popup drops below the title bar of the current orientation.
        if (mScreenOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            root = findViewById(R.id.top_title_bar);
        } else {
            root = findViewById(R.id.top_title_bar_land);
        }

        devicePopup.showAsDropDown(root);

        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // selectCamera refuses the current, offline or switched-off cameras, but the popup
                // closes in every case.
                selectCamera(position);
                dismissDevicePopup();
            }
        });

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.8f;
        getWindow().setAttributes(params);
        devicePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Once storage is granted, resumes the action kept in pendingAction. A denied microphone only
     * shows a toast, since each talk press checks the permission again.
     */
    @Override
    public void permissionResult(String permission, boolean isAllow) {
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                if (!isAllow) {
                    ToastUtils.showShort(this, R.string.addcamera_to_open_storage_author_title);
                    return;
                }
                if (pendingAction.equals(recordAction)) {
                    toggleRecord();
                } else if (pendingAction.equals(snapshotAction)) {
                    capture();
                } else if (pendingAction.equals(addLocationAction)) {
                    saveCurrentLocation();
                    dismissAddLocationPopup();
                }
                break;
            case Manifest.permission.RECORD_AUDIO:
                if (!isAllow) {
                    ToastUtils.showShort(this, R.string.addcamera_to_open_micro_author_title);
                }

                break;
        }
    }

    /**
     * Moves live view to another camera in the list. The current index, offline cameras and
     * cameras with toggle 0 are refused, each with a toast except the current one. Recording and
     * talk stop before the stream does.
     */
    private void selectCamera(int position) {
        if (position == deviceIndex) {
            return;
        }
        List<MyCamera> devices = DeviceManager.getDeviceManager().getDevices();
        if (devices.size() < position) {
            return;
        }
        MyCamera camera = devices.get(position);
        if (!camera.isOnLine()) {
            ToastUtils.showShort(this, R.string.list_cant_live_for_offline);
            return;
        }
        if (camera.isCamToggle() == 0) {
            ToastUtils.showShort(this, R.string.list_cant_live_for_closed);
            return;
        }
        deviceIndex = position;
        isPtzSwipeDown = false;
        stopRecordIfRunning(true);
        setTalkState(false);
        mediaManager.stopVideo();
        // Type 6, UHD_VGA and one model code are handed to MediaM301Activity. Both managers are
        // released first, because this activity finishes right after.
        if (camera != null && (camera.getDevTypeFlag() == 6 || camera.isUHD_VGA() || "M301".equals(camera.getDeviceType()))) {
            setPtzDirection(isPtzSwipeDown);
            if (mediaManager != null) {
                mediaManager.releaseManager();
                mediaManager = null;
            }
            if (controlManager != null) {
                controlManager.releaseManager();
            }
            Bundle bundle = new Bundle();
            bundle.putInt("index", position);
            Log.i(TAG, "goto m301 position=" + position);
            startActivity(MediaM301Activity.class, bundle);
            finish();
            return;
        }
        // Defaults are restored and the lamp, infrared and tracking views hidden, because
        // checkDeviceModel during the switch only lowers hasSpeaker or raises isFourResolution.
        // refreshLayoutForOrientation shows lamp and infrared again for a four-resolution host.
        hasSpeaker = true;
        isFourResolution = false;
        lampButton.setVisibility(View.GONE);
        lampButtonLand.setVisibility(View.GONE);
        infraredButton.setVisibility(View.GONE);
        infraredButtonLand.setVisibility(View.GONE);
        pointTrackingText.setVisibility(View.GONE);
        openCameraAt(position);
        reloadDevice = true;
    }

    /**
     * The order matters: switchToDevice loads the new devInfo and model flags, and only then are
     * the layout, enable states and play type recomputed from them.
     */
    private void openCameraAt(int position) {
        switchToDevice(position);
        refreshLayoutForOrientation();
        updateControlLayout();
        talkButtonLand.setVisibility(View.VISIBLE);
        voiceCtrlLayout.setVisibility(View.VISIBLE);
        setControlsEnabled(isLiveReady);
        setPtzEnabled(isLiveReady);
        // Host pan/tilt devices start in the swipe-down state, so restartVideo picks play type 37
        // and the pad shows.
        if (devInfo.devType == 1 && devInfo.isHost) {
            isPtzSwipeDown = true;
        }
        restartVideo();
        setPtzDirection(isPtzSwipeDown);
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setImmersiveUi();
        } else {
            showSystemUi();
        }
    }

    /**
     * Builds a new media manager and a new ControlManager for the index, reusing the same
     * listener, loads devInfo and the model flags, asks a pan/tilt device for its PTZ status and
     * starts the stream.
     */
    private void switchToDevice(int position) {
        recreateMediaManager(position);
        if (controlManager != null) {
            controlManager.releaseManager();
        }
        controlManager = new ControlManager(position, this);
        controlManager.setSetDeviceListen(deviceListener);
        devInfo = controlManager.prepareDevice();
        checkDeviceModel();
        if (devInfo.devType == 1) {
            controlManager.controlFunction(ControlManager.FLAG_DEV_PTZ_STATUS, "");
        }
        if (isHwSurfaceMode) {
            refreshRealSurface();
        }
        startVideo();
    }

    private void dismissDevicePopup() {
        if (devicePopup != null && devicePopup.isShowing()) {
            devicePopup.dismiss();
        }
    }

    /**
     * Maps mode 0, 1 and 2 to the auto, default and selected icons on the button of the current
     * orientation. Any other value sets resource 0 and clears the image. The mode is stored in
     * infraredMode either way.
     */
    private void setInfraredMode(int value) {
        int imageResource;
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            switch (value) {
                case 0:
                    imageResource = R.drawable.icon_ctrl_infrared_auto_land;
                    break;
                case 1:
                    imageResource = R.drawable.icon_ctrl_infrared_default_land;
                    break;
                case 2:
                    imageResource = R.drawable.icon_ctrl_infrared_selected_land;
                    break;
                default:
                    imageResource = 0;
                    break;
            }
            infraredButtonLand.setImageResource(imageResource);
        } else {
            switch (value) {
                case 0:
                    imageResource = R.drawable.icon_ctrl_infrared_auto;
                    break;
                case 1:
                    imageResource = R.drawable.icon_ctrl_infrared_default;
                    break;
                case 2:
                    imageResource = R.drawable.icon_ctrl_infrared_selected;
                    break;
                default:
                    imageResource = 0;
                    break;
            }
            infraredButton.setImageResource(imageResource);
        }
        infraredMode = value;
    }

    /**
     * Uses the same icon mapping as setInfraredMode but works on any view, for the popup buttons.
     * With updateMode false, showing the options leaves infraredMode alone.
     */
    private void setInfraredImage(ImageView imageView, int mode, boolean updateMode) {
        if (updateMode) {
            infraredMode = mode;
        }
        boolean isLand = (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE);
        int imageResource;
        switch (mode) {
            case 0:
                imageResource = isLand ? R.drawable.icon_ctrl_infrared_auto_land : R.drawable.icon_ctrl_infrared_auto;
                break;
            case 1:
                imageResource = isLand ? R.drawable.icon_ctrl_infrared_default_land : R.drawable.icon_ctrl_infrared_default;
                break;
            case 2:
                imageResource = isLand ? R.drawable.icon_ctrl_infrared_selected_land : R.drawable.icon_ctrl_infrared_selected;
                break;
            default:
                imageResource = 0;
                break;
        }
        imageView.setImageResource(imageResource);
    }

    /**
     * Marks one of the three light buttons. Any value other than 10, 11 or 12 leaves all three
     * unmarked. The buttons exist once buildLightMenu has run.
     */
    private void setLightMode(int value) {
        lightColorButton.setSelected(false);
        lightAutoButton.setSelected(false);
        lightCommonButton.setSelected(false);
        switch (value) {
            case 10:
                lightAutoButton.setSelected(true);
                break;
            case 11:
                lightCommonButton.setSelected(true);
                break;
            case 12:
                lightColorButton.setSelected(true);
                break;
        }
    }

    /**
     * Inflates a fresh popup on each call and marks the mode held in devInfo.infraredMode. The
     * empty background drawable lets setOutsideTouchable take effect, so a touch outside closes
     * the popup.
     */
    private void buildLightMenu() {
        View v = LayoutInflater.from(this).inflate(R.layout.popup_switch_light_mode, null);
        lightCommonButton = v.findViewById(R.id.img_ctrl_light_common);
        lightColorButton = v.findViewById(R.id.img_ctrl_light_color);
        lightAutoButton = v.findViewById(R.id.img_ctrl_light_auto);
        lightPopup = new PerfectPopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lightPopup.setFocusable(true);
        lightPopup.setOutsideTouchable(true);
        lightPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        lightCommonButton.setOnClickListener(this);
        lightColorButton.setOnClickListener(this);
        lightAutoButton.setOnClickListener(this);
        setLightMode(devInfo.infraredMode);
    }

    /**
     * Places the popup just right of the light button of the current orientation, at the button's
     * height. A button at (20, 900) and 120 pixels wide puts it at (140, 900). The window is
     * dimmed even when the popup was already showing.
     */
    private void showLightPopup() {


        if (lightPopup.isShowing() != true) {
            View contentView = lightPopup.getContentView();

            int location_1[] = new int[2];
            contentView.getLocationOnScreen(location_1);
            contentView.measure(0, 0);

            int xOffset = 0;
            int yOffset = 0;
            if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                lightPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                lightPopup.setHeight(lightButton.getHeight());
                xOffset = lightButton.getWidth();

                int location_2[] = new int[2];
                lightButton.getLocationOnScreen(location_2);
                lightPopup.showAtLocation(lightButton, Gravity.NO_GRAVITY, location_2[0] + xOffset, location_2[1] + yOffset);
            } else {
                lightPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                lightPopup.setHeight(lightButtonLand.getHeight());
                xOffset = lightButtonLand.getWidth();

                int location_2[] = new int[2];
                lightButtonLand.getLocationOnScreen(location_2);
                lightPopup.showAtLocation(lightButtonLand, Gravity.NO_GRAVITY, location_2[0] + xOffset, location_2[1] + yOffset);

            }
        }

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.8f;
        getWindow().setAttributes(params);

        lightPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
    }

    private void dismissLightPopup() {
        if (lightPopup != null && lightPopup.isShowing()) {
            lightPopup.dismiss();
        }
    }

    private void dismissResolutionPopup() {
        if (resolutionPopup != null && resolutionPopup.isShowing()) {
            resolutionPopup.dismiss();
        }
    }

    private void dismissInfraredPopup() {
        if (infraredPopup != null && infraredPopup.isShowing()) {
            infraredPopup.dismiss();
        }
    }

    private void dismissAddLocationPopup() {
        if (addLocationPopup != null && addLocationPopup.isShowing()) {
            addLocationPopup.dismiss();
        }
    }

    /**
     * Closes every popup. Rotation calls it because popup anchors and offsets were computed for
     * the old layout.
     */
    private void dismissAllPopups() {
        dismissDevicePopup();
        dismissResolutionPopup();
        dismissAddLocationPopup();
        dismissLightPopup();
        dismissInfraredPopup();
    }

    /**
     * Sends a resolution change. Four-resolution HD_VGA devices map 1080/720/360/240 to modes 0 to
     * 3. Two-way devices toggle: HD_VGA between 5 and 1, FHD_VGA between 5 and 1, FHD_HD between
     * 4 and 1.
     */
    private void switchResolution(int resOption) {
        // The doc comment's modes are the values setResolutionMode sends; the success reply works
        // out the same mode again on its own.
        Log.i("ResTrace", " switchResolution  mCrenRes = " + currentResolution);
        if (devInfo.isHD_VGA == true) {
            if (isFourResolution == true) {
                // resOption is a line count taken from resolutionOption1 to 3. Any other value
                // sends nothing.
                switch (resOption) {
                    case 1080:
                        setResolutionMode(0);
                        break;
                    case 720:
                        setResolutionMode(1);
                        break;
                    case 360:
                        setResolutionMode(2);
                        break;
                    case 240:
                        setResolutionMode(3);
                        break;
                }
            } else {
                if (currentResolution == 720) {
                    setResolutionMode(5);
                } else {
                    // Mode 1 selects 720, a 0 to 5 index like the other branches.
                    setResolutionMode(1);
                }
            }
        }
        if (devInfo.isFHD_VGA == true) {
            if (currentResolution == 1080) {
                setResolutionMode(5);
            } else {
                setResolutionMode(1);
            }
        }
        if (devInfo.isFHD_HD == true) {
            if (currentResolution == 1080) {
                setResolutionMode(4);
            } else {
                setResolutionMode(1);
            }
        }
    }

    /**
     * The four-resolution menu lists the three resolutions other than the current one, in
     * ascending order, and stores them in resolutionOption1 to 3. At 720, for example, it offers
     * 240, 360 and 1080. Two-way devices get a single button that shows the other resolution.
     */
    private void buildResolutionMenu() {

        View v = null;
        if (isFourResolution == false) {
            v = LayoutInflater.from(this).inflate(R.layout.popup_select_video_resolustion, null);
            resolutionPopup1Button = v.findViewById(R.id.popup_ctrl_resolution);

        } else {
            L.i(TAG, "controlResolution inflate m103");
            v = LayoutInflater.from(this).inflate(R.layout.popup_select_video_resolustion_m103, null);
            resolutionPopup1Button = v.findViewById(R.id.popup_ctrl_resolution);
            resolutionPopup2Button = v.findViewById(R.id.popup_ctrl_resolution2);
            resolutionPopup3Button = v.findViewById(R.id.popup_ctrl_resolution3);

        }

        resolutionPopup = new PerfectPopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        resolutionPopup.setFocusable(true);
        resolutionPopup.setOutsideTouchable(true);
        resolutionPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // Icons here pass changeResolution false, so currentResolution keeps the live value.
        if (devInfo.isHD_VGA == true) {
            if (isFourResolution == true) {
                if (currentResolution == 1080) {
                    setResolutionIcon(resolutionPopup1Button, 240, false);
                    setResolutionIcon(resolutionPopup2Button, 360, false);
                    setResolutionIcon(resolutionPopup3Button, 720, false);
                    resolutionOption1 = 240;
                    resolutionOption2 = 360;
                    resolutionOption3 = 720;
                } else if (currentResolution == 720) {
                    setResolutionIcon(resolutionPopup1Button, 240, false);
                    setResolutionIcon(resolutionPopup2Button, 360, false);
                    setResolutionIcon(resolutionPopup3Button, 1080, false);
                    resolutionOption1 = 240;
                    resolutionOption2 = 360;
                    resolutionOption3 = 1080;
                } else if (currentResolution == 360) {
                    setResolutionIcon(resolutionPopup1Button, 240, false);
                    setResolutionIcon(resolutionPopup2Button, 720, false);
                    setResolutionIcon(resolutionPopup3Button, 1080, false);
                    resolutionOption1 = 240;
                    resolutionOption2 = 720;
                    resolutionOption3 = 1080;
                } else {
                    setResolutionIcon(resolutionPopup1Button, 360, false);
                    setResolutionIcon(resolutionPopup2Button, 720, false);
                    setResolutionIcon(resolutionPopup3Button, 1080, false);
                    resolutionOption1 = 360;
                    resolutionOption2 = 720;
                    resolutionOption3 = 1080;
                }
                resolutionPopup2Button.setOnClickListener(this);
                resolutionPopup3Button.setOnClickListener(this);
            } else {
                // The two-way HD_VGA menu shows 360 while at 720 and 720 otherwise. The click
                // sends mode 5 or 1 through switchResolution.
                if (currentResolution == 720) {
                    setResolutionIcon(resolutionPopup1Button, 360, false);
                } else {
                    setResolutionIcon(resolutionPopup1Button, 720, false);
                }
            }
        }
        if (devInfo.isFHD_VGA == true) {
            if (currentResolution == 1080) {
                setResolutionIcon(resolutionPopup1Button, 360, false);
            } else {
                setResolutionIcon(resolutionPopup1Button, 1080, false);
            }
        }
        if (devInfo.isFHD_HD == true) {
            if (currentResolution == 1080) {
                setResolutionIcon(resolutionPopup1Button, 720, false);
            } else {
                setResolutionIcon(resolutionPopup1Button, 1080, false);
            }
        }
        // Button 1 gets its listener on every device type. Buttons 2 and 3 exist only in the
        // four-resolution layout.
        resolutionPopup1Button.setOnClickListener(this);
        showResolutionPopup();
    }

    /**
     * Built once and reused. Before each show, the first button is visible only for one model
     * code, and the two option modes are chosen from the current infraredMode.
     */
    private void showInfraredPopup() {
        if (infraredPopup == null) {
            View v = LayoutInflater.from(this).inflate(R.layout.popup_set_infrared, null);
            infrared1Button = v.findViewById(R.id.img_ctrl_infrared_1);
            infrared2Button = v.findViewById(R.id.img_ctrl_infrared_2);
            infraredPopup = new PerfectPopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            infraredPopup.setFocusable(true);
            infraredPopup.setOutsideTouchable(true);
            infraredPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        }
        String deviceModel = devInfo.devModel;
        if ("M216".equals(deviceModel)) {
            infrared1Button.setVisibility(View.VISIBLE);
        } else {
            infrared1Button.setVisibility(View.GONE);
        }
        // the popup offers the two modes other than the current one
        switch (infraredMode) {
            case 1:
                infraredOption1 = 0;
                infraredOption2 = 2;
                break;
            case 2:
                infraredOption1 = 0;
                infraredOption2 = 1;
                break;
            // Any mode other than 1 or 2, including 0, offers modes 1 and 2.
            default:
                infraredOption1 = 1;
                infraredOption2 = 2;
                break;
        }
        setInfraredImage(infrared1Button, infraredOption1, false);
        setInfraredImage(infrared2Button, infraredOption2, false);
        infrared1Button.setOnClickListener(this);
        infrared2Button.setOnClickListener(this);

        DisplayMetrics metrics = ScreenUtils.getScreenRealMetrics(this);
        int screenRealWidth = metrics.widthPixels;
        int screenLogicWidth = ScreenUtils.getScreenWidth(this);
        if (infraredPopup.isShowing() != true) {
            View contentView_1 = infraredPopup.getContentView();

            int location_0[] = new int[2];
            contentView_1.getLocationOnScreen(location_0);

            contentView_1.measure(0, 0);

            // showAsDropDown puts the popup's top at the button's bottom. With rows one button
            // high, -2h ends a one-row popup at the button's top, and -3h does the same for two
            // rows.
            if (!"M216".equals(deviceModel)) {
                if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    int xOffset = infraredButton.getWidth();
                    int yOffset = infraredButton.getHeight() * -2;
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(xOffset, infraredButton.getHeight());
                    infrared2Button.setLayoutParams(params2);

                    infraredPopup.showAsDropDown(infraredButton, xOffset * 0, yOffset);

                } else {
                    int xOffset = infraredButtonLand.getWidth();
                    int yOffset = infraredButtonLand.getHeight() * -2;
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(xOffset, infraredButtonLand.getHeight());
                    infrared2Button.setLayoutParams(params2);

                    infraredPopup.showAsDropDown(infraredButtonLand, xOffset * 0, yOffset);
                }
            } else {
                if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    int xOffset = infraredButton.getWidth();

                    int yOffset = infraredButton.getHeight() * -3;
                    LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(xOffset, infraredButton.getHeight());
                    infrared1Button.setLayoutParams(params3);
                    infrared2Button.setLayoutParams(params3);
                    infraredPopup.showAsDropDown(infraredButton, xOffset * 0, yOffset);

                } else {
                    int xOffset = infraredButtonLand.getWidth();
                    int yOffset = infraredButtonLand.getHeight() * -3;
                    LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(xOffset, infraredButtonLand.getHeight());
                    infrared1Button.setLayoutParams(params3);
                    infrared2Button.setLayoutParams(params3);
                    infraredPopup.showAsDropDown(infraredButtonLand, xOffset * 0, yOffset);
                }

            }
        }
    }

    /**
     * Uses the same geometry as the infrared popup. The one-row menu opens at -2 button heights,
     * and the three-row four-resolution menu at -4, so it ends at the button's top.
     */
    private void showResolutionPopup() {

        DisplayMetrics metrics = ScreenUtils.getScreenRealMetrics(this);
        int screenRealWidth = metrics.widthPixels;
        int screenLogicWidth = ScreenUtils.getScreenWidth(this);

        if (resolutionPopup.isShowing() != true) {
            View contentView_0 = resolutionPopup.getContentView();

            int location_3[] = new int[2];
            contentView_0.getLocationOnScreen(location_3);
            contentView_0.measure(0, 0);
            if (isFourResolution == false) {
                if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    int xOffset = resolutionButton.getWidth();
                    int yOffset = resolutionButton.getHeight() * -2;

                    LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(xOffset, resolutionButton.getHeight());
                    resolutionPopup1Button.setLayoutParams(params4);
                    resolutionPopup.showAsDropDown(resolutionButton, xOffset * 0, yOffset);
                } else {
                    int xOffset = resolutionButtonLand.getWidth();
                    int yOffset = resolutionButtonLand.getHeight() * -2;

                    LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(xOffset, resolutionButtonLand.getHeight());
                    resolutionPopup1Button.setLayoutParams(params4);
                    resolutionPopup.showAsDropDown(resolutionButtonLand, xOffset * 0, yOffset);

                }
            } else {
                if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {

                    int xOffset = resolutionButton.getWidth();
                    int yOffset = resolutionButton.getHeight() * -4;
                    LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(xOffset, resolutionButton.getHeight());
                    resolutionPopup1Button.setLayoutParams(params4);
                    resolutionPopup2Button.setLayoutParams(params4);
                    resolutionPopup3Button.setLayoutParams(params4);

                    resolutionPopup.showAsDropDown(resolutionButton, xOffset * 0, yOffset);

                } else {
                    int xOffset = resolutionButtonLand.getWidth();
                    int yOffset = resolutionButtonLand.getHeight() * -4;
                    LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(xOffset, resolutionButtonLand.getHeight());
                    resolutionPopup1Button.setLayoutParams(params4);
                    resolutionPopup2Button.setLayoutParams(params4);
                    resolutionPopup3Button.setLayoutParams(params4);
                    resolutionPopup.showAsDropDown(resolutionButtonLand, xOffset * 0, yOffset);
                }

            }
        }

    }

    /**
     * Plain notice shown when point cruise is tapped with fewer than two presets.
     */
    private void showNeedPointsDialog() {
        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(this);
        builder.setMessage(R.string.list_fixed_cruise_need_points);
        builder.setPositiveButton(R.string.addcamera_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Sets only the lamp button of the current orientation. refreshLayoutForOrientation sets the
     * other one again after a rotation.
     */
    private void setLampState(boolean state) {
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            lampButtonLand.setSelected(state);
        } else {
            lampButton.setSelected(state);
        }
    }

    /**
     * Reattaches to the shared control manager, or creates one for deviceIndex, reloads devInfo
     * and restarts the observers and playback. Video starts unless a later network change has
     * already restarted it (networkLost, not the first change, and reconnectedVideo).
     */
    @Override
    protected void onResume() {
        super.onResume();

        isResumed = true;
        // getControlManager can return null, and then a new manager is built from deviceIndex.
        controlManager = ControlManager.getControlManager();
        if (null == controlManager) {
            controlManager = new ControlManager(deviceIndex, this);
        }
        devInfo = controlManager.prepareDevice();
        controlManager.setSetDeviceListen(deviceListener);
        // Pan/tilt devices are asked for their PTZ status on every resume.
        if (devInfo.devType == 1) {
            controlManager.controlFunction(ControlManager.FLAG_DEV_PTZ_STATUS, "");
        }
        rotationObserver.startObserver();
        NetworkChangeCallback.getInstance().addObserver(networkObserver);
        if (devInfo.devType == 1) {
            if (devInfo.isHost) {
                isPtzSwipeDown = true;
            }
        }
        if (isFourResolution == true) {
            if (devInfo.isHost) {
                setInfraredMode(devInfo.infraredMode);
                setLampState(devInfo.light);
            }
        }
        // restartVideo only sets the play type, size and background; startVideo below starts the
        // stream.
        restartVideo();
        setPtzDirection(isPtzSwipeDown);
        if (!networkLost || isFirstNetworkChange || !reconnectedVideo) {
            startVideo();
        }

    }

    /**
     * Gives the chosen render target to the media manager. On the hardware path the surface also
     * gets mHandler.
     */
    private void startVideo() {
        if (isHwSurfaceMode == true) {
            hardwareSurface.setHandler(mHandler);
            mediaManager.startVideo(hardwareSurface);
        } else {
            mediaManager.startVideo(surfaceMonitor);
        }
    }

    /**
     * Applies the system UI flags again whenever focus changes, and ends talk so a hold-to-talk
     * press cannot last past a focus change.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setImmersiveUi();
        } else {
            showSystemUi();
        }
        setTalkState(false);
    }

    /**
     * The activity handles rotation itself. It resets PTZ and talk state, recomputes layout and
     * enable states for the new orientation and closes popups. A PTZ move in progress is stopped,
     * since the button being held is gone.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resetOrientationListener();
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setImmersiveUi();
        } else {
            showSystemUi();
        }
        // The swipe state resets on rotation, then returns to true for a host pan/tilt device.
        isPtzSwipeDown = false;
        isPtzPressing = false;
        setTalkState(false);
        if (devInfo.devType == 1 && devInfo.isHost) {
            isPtzSwipeDown = true;
        }
        setPtzDirection(isPtzSwipeDown);
        refreshLayoutForOrientation();
        restartVideo();
        setControlsEnabled(isLiveReady);
        setPtzEnabled(isLiveReady);
        dismissAllPopups();
        bindLocationAdapter();
        if (devInfo.isHost && devInfo.devType == 1 && isPtzMoving) {
            mediaManager.ctrlPTZCmd(0);
            isPtzMoving = false;
        }
        // Shows the record state on the record button of the new orientation.
        setRecordState(isRecording || isRecordPreparing);
    }

    /**
     * Turns off sensor rotation while the change runs, and turns it back on 500 ms later only if
     * rotationObserver reports status 1.
     */
    private void resetOrientationListener() {
        orientionChangeListener.disable();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rotationObserver.getRotationStatus() == 1) {
                    orientionChangeListener.enable();
                }
            }
        }, 500L);
    }

    /**
     * Between Honeycomb and KitKat only the raw flag value 8 is set. From KitKat on, sticky
     * immersive mode hides both bars and lays the content out under them.
     */
    private void setImmersiveUi() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            int uiOptions = 8;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    /**
     * Clears every system UI flag so the bars return in portrait.
     */
    private void showSystemUi() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            int option = 0;
            getWindow().getDecorView().setSystemUiVisibility(option);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(0);
        }
    }

    /**
     * Always returns true, which consumes the event, so the platform sends these views no click
     * callbacks. Surface touches are checked for a tap first and then passed to the active
     * surface.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {
            case R.id.backgroundSurfaceView:
            case R.id.surface_monitor:
            case R.id.hardwareSurfaceMonitor:
                handleTouchGesture(event);
                if (isHwSurfaceMode == true) {
                    hardwareSurface.onTouchEvent(event);
                } else {
                    surfaceMonitor.onTouchEvent(event);
                }
                break;
            case R.id.img_ctrl_talk_land:
            case R.id.img_ctrl_talk:
                // Talk works as hold-to-talk. A press starts it if the microphone permission is
                // held and 1000 ms have passed since the last start. Release always stops it, and
                // a hold under 2000 ms shows the hint, e.g. a 600 ms press still talks but shows
                // the tip.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        talkPressTime = SystemClock.elapsedRealtime();
                        if (!hasPermission(Manifest.permission.RECORD_AUDIO)) {
                            break;
                        }
                        if ((SystemClock.elapsedRealtime() - lastTalkStartTime) < 1000) {
                            break;
                        }
                        lastTalkStartTime = SystemClock.elapsedRealtime();
                        setTalkState(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        setTalkState(false);
                        if ((SystemClock.elapsedRealtime() - talkPressTime) < 2000) {
                            ToastUtils.showShort(this, R.string.list_live_hold_talk_tips);
                        }
                        break;
                }
                break;
            case R.id.img_ctrl_center:
                // Direction codes sent to controlPTZ are 1 left, 2 up, 3 right, 4 down and 5
                // center. Landscape buttons light the same indicator arrows as the portrait ones.
                controlPTZ(event.getAction(), ctrlCenterButton, null, 5);
                break;
            case R.id.img_ctrl_center_land:
                controlPTZ(event.getAction(), ctrlCenterButtonLand, null, 5);
                break;
            case R.id.img_ctrl_left_land:
                controlPTZ(event.getAction(), ctrlLeftButtonLand, showLeftButton, 1);
                break;
            case R.id.img_ctrl_left:
                controlPTZ(event.getAction(), ctrlLeftButton, showLeftButton, 1);
                break;
            case R.id.img_ctrl_up_land:
                controlPTZ(event.getAction(), ctrlUpButtonLand, showUpButton, 2);
                break;
            case R.id.img_ctrl_up:
                controlPTZ(event.getAction(), ctrlUpButton, showUpButton, 2);
                break;
            case R.id.img_ctrl_right_land:
                controlPTZ(event.getAction(), ctrlRightButtonLand, showRightButton, 3);
                break;
            case R.id.img_ctrl_right:
                controlPTZ(event.getAction(), ctrlRightButton, showRightButton, 3);
                break;
            case R.id.img_ctrl_down_land:
                controlPTZ(event.getAction(), ctrlDownButtonLand, showDownButton, 4);
                break;
            case R.id.img_ctrl_down:
                controlPTZ(event.getAction(), ctrlDownButton, showDownButton, 4);
                break;
            case R.id.ly_ptz_up_down:
                handleSwipe(event);
                break;
        }
        return true;
    }

    /**
     * A press marks pressing, disables the other controls, shows the arrow and sends the direction
     * code. A release restores the controls, sends stop code 0 after a host pan/tilt move, and
     * marks PTZ stopped after the delay. Any other action is ignored.
     */
    public void controlPTZ(int ctrlMethod, ImageView ptzCtrl, ImageView ptzDirection, final int orient) {
        boolean isLand = (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE);
        if (ctrlMethod == MotionEvent.ACTION_DOWN) {
            isPtzPressing = true;
            ptzStopped = false;
            if (isLand) {
                ctrlBgLand.setPressed(true);
            }
            ptzCtrl.setPressed(true);
            if (ptzDirection != null) {
                ptzDirection.setVisibility(View.VISIBLE);
            }
            // The controls stay off while the button is held; message 4 skips turning them on
            // while isPtzPressing is true.
            setControlsEnabled(false);
            mediaManager.ctrlPTZCmd(orient);
            // orient 5 is the center button, which does not start a continuous move
            if (orient != 5) {
                isPtzMoving = true;
            }
        } else if (ctrlMethod == MotionEvent.ACTION_UP) {
            isPtzPressing = false;
            if (isLand) {
                ctrlBgLand.setPressed(false);
            }
            ptzCtrl.setPressed(false);
            if (ptzDirection != null) {
                ptzDirection.setVisibility(View.GONE);
            }
            setControlsEnabled(isLiveReady);
            if (devInfo.isHost && devInfo.devType == 1 && isPtzMoving) {
                isPtzMoving = false;
                mediaManager.ctrlPTZCmd(0);
            }
            // After a center release, the 3 s delay passes before the PTZ status is queried again.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    ptzStopped = true;
                    if (orient == 5) {
                        controlManager.controlFunction(ControlManager.FLAG_DEV_PTZ_STATUS, "");
                    }
                }
            }, orient == 5 ? 3000L : 1000L);
        }
    }



    /**
     * Collects the marked presets into deleteLocations and their numbers into a list, then asks
     * for confirmation. The text warns when fewer than two would remain, e.g. deleting 2 of 3
     * leaves 1. OK sends the numbers as one bitmask; the local removal waits for the FUNC_DELETE
     * reply.
     */
    private void confirmDeleteLocations() {
        deleteLocations = new ArrayList<>();
        final List<Integer> location = new ArrayList<>();
        String content = "";
        if (isSelectMode == true) {
            for (int i = 0; i < (locations.size() - 1); i++) {
                if (locationAdapter.getIsSelected().get(i)) {
                    deleteLocations.add(locations.get(i));
                    int locationId = locations.get(i).getmDevLocation();
                    location.add(locationId);
                }
            }
            // The count of presets that would remain, leaving out the add cell.
            int surplus = (locations.size() - 1) - deleteLocations.size();
            if (surplus < 2) {
                content = getString(R.string.list_delete_point_result_tips);
            } else {
                content = getString(R.string.list_sure_to_delete_selected_record);
            }
        }

        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(this);
        builder.setMessage(content);
        builder.setPositiveButton(R.string.addcamera_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                reloadDevice = true;
                int locationMask = toLocationBitmask(location);
                controlManager.controlFunction(ControlManager.FLAG_DEV_LOCATION, locationMask);
                exitLocationEditMode();
            }
        });
        builder.setNegativeButton(R.string.my_cancle, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * A one-finger gesture is a tap when it lifts within 100 pixels of where it went down. Down at
     * (100, 100) and up at (160, 180) is exactly 100, still a tap; up at (170, 180) is about 106,
     * a move. Returns the tap flag.
     */
    private boolean handleTouchGesture(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {// 手指点下去
            isClickGesture = true;
            // 保存手势起始触摸位置
            touchDownX = event.getX();
            touchDownY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            isClickGesture = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Only one-finger moves are measured. Once past 100 the flag stays false, since the
            // check runs only while it is still true.
            if (event.getPointerCount() == 1) {
                // 保存滑动时的动态位置
                touchMoveX = event.getX();
                touchMoveY = event.getY();
                double l2 = Math.pow((touchDownX - touchMoveX), 2);
                double l3 = Math.pow((touchDownY - touchMoveY), 2);
                double l4 = Math.sqrt((l2 + l3));
                if (isClickGesture) {
                    if (l4 > 100) {// 超过判定距离，则判定为滑动
                        isClickGesture = false;
                    } else {
                        isClickGesture = true;
                    }
                }
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            touchMoveX = event.getX();
            touchMoveY = event.getY();
            double l2 = Math.pow((touchDownX - touchMoveX), 2);
            double l3 = Math.pow((touchDownY - touchMoveY), 2);
            double l4 = Math.sqrt((l2 + l3));
            if (isClickGesture) {
                if (l4 > 100) {// 超过判定距离，则判定为滑动
                    isClickGesture = false;
                } else {
                    isClickGesture = true;
                }
            }
            // a tap in landscape toggles the overlay controls
            if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE && isClickGesture) {
                topTitleBarLand.setVisibility(
                        topTitleBarLand.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                ctrlBarLand.setVisibility(ctrlBarLand.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                // The landscape pan/tilt pad toggles only for a host type 1 device, and the light
                // bar only for a host type 5 device.
                if ((devInfo.devType == 1) && devInfo.isHost) {
                    panTiltLand.setVisibility(panTiltLand.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }

                if (devInfo.devType == 5 && devInfo.isHost) {
                    lightLayoutLand.setVisibility(lightLayoutLand.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

                }
            }
            // 每次抬起手指结束之后都要重置变量
            touchMoveX = 0;
            touchDownX = 0;
            touchMoveY = 0;
            touchDownY = 0;
        }
        return isClickGesture;
    }

    /**
     * Shows the view set of the current orientation and copies into it the mute, resolution,
     * light, lamp, infrared and tracking states from the fields and devInfo, since nothing is
     * shared between the two sets. It ends by clearing pressed states and redoing the pan/tilt and
     * light placement.
     */
    private void refreshLayoutForOrientation() {
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            topTitleBar.setVisibility(View.GONE);
            bottomMenu.setVisibility(View.GONE);
            landLayout.setVisibility(View.VISIBLE);
            backLandButton.setVisibility(View.VISIBLE);
            ctrlBarLand.setVisibility(View.VISIBLE);
            topTitleBarLand.setVisibility(View.VISIBLE);

            voiceButtonLand.setSelected(isMuted);
            setResolutionIcon(resolutionButtonLand, currentResolution, false);
            // The light bar shows for host devices of type 5 or 6.
            lightLayoutLand.setVisibility(devInfo.isHost && (devInfo.devType == 5
                    || devInfo.devType == 6) ? View.VISIBLE : View.GONE);
            lightLayout.setVisibility(View.GONE);
            camNameLandText.setEnabled(true);
            camNameLandText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.xiabiao_button, 0);

            if (isFourResolution && devInfo.isHost) {
                lampButton.setVisibility(View.GONE);
                lampButtonLand.setVisibility(View.VISIBLE);
                infraredButton.setVisibility(View.GONE);
                infraredButtonLand.setVisibility(View.VISIBLE);
            }
        } else {
            // In portrait the speed text shows for device types other than 1, 5 and 6. Those three
            // show the loading text instead, which setLoadingState manages.
            if (devInfo.devType != 5 &&
                    devInfo.devType != 6 &&
                    devInfo.devType != 1) {
                networkStateText.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.INVISIBLE);
            } else {
                networkStateText.setVisibility(View.INVISIBLE);
                loadingText.setVisibility(View.VISIBLE);
            }
            topTitleBar.setVisibility(View.VISIBLE);
            bottomMenu.setVisibility(View.VISIBLE);
            landLayout.setVisibility(View.GONE);
            ctrlBarLand.setVisibility(View.GONE);
            topTitleBarLand.setVisibility(View.GONE);
            backLandButton.setVisibility(View.GONE);
            // The edit link is visible once the device reports any preset bits.
            locationEditText.setVisibility(devInfo.location != 0 ? View.VISIBLE : View.INVISIBLE);

            updatePointTrackingText();

            voiceButton.setSelected(isMuted);
            autoTrackButton.setChecked(devInfo.autoTrack != 0);
            radioGroup.setVisibility(pointCruiseEnabled ? View.VISIBLE : View.GONE);

            setResolutionIcon(resolutionButton, currentResolution, false);

            lightLayout.setVisibility(devInfo.isHost && (devInfo.devType == 5
                    || devInfo.devType == 6) ? View.VISIBLE : View.GONE);
            lightLayoutLand.setVisibility(View.GONE);
            camNameText.setEnabled(true);
            camNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.xiabiao_button, 0);

            if (isFourResolution && devInfo.isHost) {
                lampButton.setVisibility(View.VISIBLE);
                lampButtonLand.setVisibility(View.GONE);
                infraredButton.setVisibility(View.VISIBLE);
                infraredButtonLand.setVisibility(View.GONE);
            }

        }
        if (isFourResolution && devInfo.isHost) {
            setInfraredMode(devInfo.infraredMode);
            setLampState(devInfo.light);
        }
        resetPressedState();
        updatePanTiltVisibility();
        updateControlLayout();

    }

    /**
     * Sizes the hardware surface to 16:9 and centers it. In landscape a 2000×1200 screen (ratio
     * 1.67) gives 2000×1125, and a 2400×1080 screen (2.22) gives 1920×1080. An exact 16:9 screen
     * is filled. Portrait uses the full width and width × 9/16 for the height.
     */
    private void layoutRealSurface() {
        int real_width = mScreenRealWidth;
        int real_height = mScreenRealHeight;
        float window_scale = real_width / (1.0f * real_height);
        hardwareSurface.setParentView(surfaceLayout);
        FrameLayout.LayoutParams params = null;
        params = (FrameLayout.LayoutParams) hardwareSurface.getLayoutParams();
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (window_scale < (16.0f / 9.0f)) {
                params.width = real_width;
                params.height = real_width * 9 / 16;
            } else if (window_scale > (16.0f / 9.0f)) {
                params.height = real_height;
                params.width = real_height * 16 / 9;
            } else {
                params.width = real_width;
                params.height = real_height;
            }

        } else {
            params.width = real_width;
            params.height = real_width * 9 / 16;
        }

        params.gravity = Gravity.CENTER;
        hardwareSurface.setLayoutParams(params);
    }

    /**
     * Requests a layout unless one is already pending, then switches the surface to invisible and
     * back within one call.
     */
    private void refreshRealSurface() {
        if (!hardwareSurface.isLayoutRequested()) {
            hardwareSurface.requestLayout();
        }
        hardwareSurface.setVisibility(View.INVISIBLE);
        hardwareSurface.setVisibility(View.VISIBLE);
    }


    /**
     * For a host pan/tilt device, the landscape pad appears 500 ms later through a new Handler on
     * the calling thread's looper, while the portrait pad appears at once. The swipe strip is
     * hidden in every case.
     */
    private void updatePanTiltVisibility() {
        if ((devInfo.devType == 1) && devInfo.isHost) {

            ptzUpDownLayout.setVisibility(View.GONE);

            if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                panTiltLayout.setVisibility(View.GONE);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        panTiltLand.setVisibility(View.VISIBLE);
                    }
                }, 500);

            } else {
                panTiltLayout.setVisibility(View.VISIBLE);
                panTiltLand.setVisibility(View.GONE);
            }
        } else {
            panTiltLayout.setVisibility(View.GONE);
            panTiltLand.setVisibility(View.GONE);
            ptzUpDownLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Pins the light bar of the current orientation to the parent's bottom-left with 20-pixel left
     * and bottom padding. New params replace whatever the layout file set.
     */
    private void updateControlLayout() {
        boolean isPortrait = (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT);

        RelativeLayout.LayoutParams parama = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parama.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        parama.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        if (isPortrait) {
            lightLayout.setPadding(20, 0, 0, 20);
            lightLayout.setLayoutParams(parama);
        } else {
            lightLayoutLand.setPadding(20, 0, 0, 20);
            lightLayoutLand.setLayoutParams(parama);
        }
    }

    /**
     * Select-all shows selected once selectedCount reaches the real preset count, locations.size()
     * - 1, e.g. 3 marked out of 3 presets.
     */
    private void updateSelectAllState() {
        if (selectedCount < (locations.size() - 1)) {
            selectAllButton.setSelected(false);
        } else {
            selectAllButton.setSelected(true);
        }
    }

    /**
     * Delete is enabled only while at least one cell is marked.
     */
    private void updateDeleteButtonState() {
        if (selectedCount == 0) {
            deleteSelectButton.setEnabled(false);
        } else {
            deleteSelectButton.setEnabled(true);
        }
    }

    /**
     * Shown to the host when auto tracking is on, or when presets and a track count exist and,
     * unless status is -1, the status is 1. The text names motion tracking when auto tracking is
     * on, and cruising otherwise.
     */
    private void updatePointTrackingText() {
        if (devInfo.isHost) {
            if (devInfo.pTrackStatus == -1) {
                pointTrackingText.setVisibility((devInfo.pTrackTimes != 0 && devInfo.location != 0)
                        || devInfo.autoTrack != 0 ? View.VISIBLE : View.GONE);
            } else {
                pointTrackingText.setVisibility((devInfo.pTrackTimes != 0 && devInfo.location != 0 && devInfo.pTrackStatus == 1)
                        || devInfo.autoTrack != 0 ? View.VISIBLE : View.GONE);
            }
            pointTrackingText.setText(getString(devInfo.autoTrack != 0 ? R.string.list_move_track_is_going : R.string.list_cruise_is_going));
        } else {
            pointTrackingText.setVisibility(View.GONE);
        }
    }

    /**
     * Only the name view of the current orientation is updated; restartVideo calls this on every
     * layout pass.
     */
    private void updateCamName() {
        String devName = devInfo.devName;
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            camNameLandText.setText(devName);
        } else {
            camNameText.setText(devName);
        }
    }

    /**
     * Turns devInfo.resolutionLevel into a line count and stores it as currentResolution.
     * Four-resolution: 1→720, 2→360, 3→240, anything else →1080. Two-way HD_VGA: 3 and above →360,
     * else 720. Then FHD_VGA gives 1080 below 3, else 360, and FHD_HD gives 1080 below 3, else
     * 720, overriding earlier results.
     */
    private void refreshResolutionIcon() {
        devInfo = controlManager.prepareDevice();
        int resolutionLevel = devInfo.resolutionLevel;
        int resolution;
        if (devInfo.isHD_VGA) {
            if (isFourResolution) {
                L.i(TAG, "setViewResolution resolutionLevel=" + resolutionLevel);
                switch (resolutionLevel) {
                    case 1:
                        resolution = 720;
                        break;
                    case 2:
                        resolution = 360;
                        break;
                    case 3:
                        resolution = 240;
                        break;
                    default:
                        resolution = 1080;
                        break;
                }
            } else if (resolutionLevel >= 3) {
                resolution = 360;
            } else {
                resolution = 720;
            }
        } else {
            resolution = 1080;
        }
        if (devInfo.isFHD_VGA) {
            resolution = resolutionLevel < 3 ? 1080 : 360;
        }
        if (devInfo.isFHD_HD) {
            resolution = resolutionLevel < 3 ? 1080 : 720;
        }
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setResolutionIcon(resolutionButtonLand, resolution, true);
        } else {
            setResolutionIcon(resolutionButton, resolution, true);
        }
    }

    /**
     * Stores who asked for the stop before the media manager answers, so message 9 or 65593 can
     * pick the right toast. The flag is written even when nothing is recording.
     */
    private void stopRecordIfRunning(boolean isStopedByHand) {
        recordStopRequested = isStopedByHand;
        if (isRecording == true || isRecordPreparing == true) {
            mediaManager.stopRecord();
        }
    }

    /**
     * Any earlier manager is released first. Index -1 builds the new one from camUid.
     */
    private void recreateMediaManager(int deviceIndex1) {
        if (mediaManager != null) {
            mediaManager.releaseManager();
            mediaManager = null;
        }
        if (deviceIndex1 != -1) {
            mediaManager = new MediaManager(deviceIndex1, mHandler, this, isHwSurfaceMode);
        } else {
            mediaManager = new MediaManager(camUid, mHandler, this, isHwSurfaceMode);
        }
    }

    /**
     * Reuses the shared manager when there is one. Otherwise it builds one from camUid for index
     * -1, or from the index.
     */
    private void initControlManager(int index) {
        controlManager = ControlManager.getControlManager();
        if (controlManager == null) {
            if (index == -1) {
                controlManager = new ControlManager(camUid, this);
            } else {
                controlManager = new ControlManager(index, this);
            }
        }
    }

    /**
     * Disables the snapshot button until message 16 (stored) or 65592 (failed) arrives, and plays
     * the click at half volume on both channels.
     */
    private void capture() {
        snapshotButton.setEnabled(false);
        capturePath = PathUtil.getCapturePath(this, devInfo.uid);
        mediaManager.capture(capturePath);
        soundPool.play(soundId, 0.5f, 0.5f, 1, 0, 1.0f);
    }

    /**
     * Users who are not the host never get PTZ, and only type 1 devices have a pad to update.
     * Disabled buttons draw at alpha 100 of 255. The center button also needs the preset list
     * loaded (pointCruiseEnabled).
     */
    private void setPtzEnabled(boolean enabled) {
        if (!devInfo.isHost) {
            enabled = false;
        }

        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (devInfo.devType == 1) {

                ctrlLeftButtonLand.setEnabled(enabled);
                ctrlUpButtonLand.setEnabled(enabled);
                ctrlRightButtonLand.setEnabled(enabled);
                ctrlDownButtonLand.setEnabled(enabled);
                ctrlLeftButtonLand.setImageAlpha(enabled ? 255 : 100);
                ctrlUpButtonLand.setImageAlpha(enabled ? 255 : 100);
                ctrlRightButtonLand.setImageAlpha(enabled ? 255 : 100);
                ctrlDownButtonLand.setImageAlpha(enabled ? 255 : 100);

                if (pointCruiseEnabled == true) {
                    ctrlCenterButtonLand.setEnabled(enabled);
                    ctrlCenterButtonLand.setImageAlpha(enabled ? 255 : 100);
                } else {
                    ctrlCenterButtonLand.setEnabled(false);
                    ctrlCenterButtonLand.setImageAlpha(100);
                }
            }
        } else {
            if (devInfo.devType == 1) {

                ctrlLeftButton.setEnabled(enabled);
                ctrlUpButton.setEnabled(enabled);
                ctrlRightButton.setEnabled(enabled);
                ctrlDownButton.setEnabled(enabled);
                ctrlLeftButton.setImageAlpha(enabled ? 255 : 100);
                ctrlUpButton.setImageAlpha(enabled ? 255 : 100);
                ctrlRightButton.setImageAlpha(enabled ? 255 : 100);
                ctrlDownButton.setImageAlpha(enabled ? 255 : 100);

                if (pointCruiseEnabled == true) {
                    ctrlCenterButton.setEnabled(enabled);
                    ctrlCenterButton.setImageAlpha(enabled ? 255 : 100);
                } else {
                    ctrlCenterButton.setEnabled(false);
                    ctrlCenterButton.setImageAlpha(100);
                }
            }
        }
    }

    /**
     * Marks the record button and shows the clock for the current orientation only, and hides the
     * other orientation's clock.
     */
    private void setRecordState(boolean isRecordingOrPreparing) {
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            recordButtonLand.setSelected(isRecordingOrPreparing);
            clockLayoutLand.setVisibility(isRecordingOrPreparing ? View.VISIBLE : View.GONE);
            clockLayout.setVisibility(View.GONE);
        } else {
            recordButton.setSelected(isRecordingOrPreparing);
            clockLayout.setVisibility(isRecordingOrPreparing ? View.VISIBLE : View.GONE);
            clockLayoutLand.setVisibility(View.GONE);
        }


    }

    /**
     * Enables the playback buttons of the current orientation. Talk needs a host device of a type
     * other than 2. Resolution needs the host and no recording. Mute is locked while recording or
     * preparing. Without a speaker the talk control is hidden instead.
     */
    private void setControlsEnabled(boolean enabled) {
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (hasSpeaker) {
                talkButtonLand.setEnabled(enabled && devInfo.isHost && devInfo.devType != 2);
                talkButtonLand.setImageAlpha((enabled && devInfo.isHost && devInfo.devType != 2) ? 255 : 100);
            } else {
                talkButtonLand.setVisibility(View.GONE);
            }
            resolutionButtonLand.setEnabled(enabled && !isRecording && !isRecordPreparing && devInfo.isHost);
            resolutionButtonLand.setImageAlpha((enabled && !isRecording && !isRecordPreparing && devInfo.isHost) ? 255 : 100);
            recordButtonLand.setEnabled(enabled);
            recordButtonLand.setImageAlpha(enabled ? 255 : 100);
            snapshotButtonLand.setEnabled(enabled);
            snapshotButtonLand.setImageAlpha(enabled ? 255 : 100);
            voiceButtonLand.setEnabled(enabled && !isRecording && !isRecordPreparing);
            voiceButtonLand.setImageAlpha((enabled && !isRecording && !isRecordPreparing) ? 255 : 100);
            if (devInfo.isHost && isFourResolution) {
                lampButtonLand.setEnabled(enabled);
                lampButtonLand.setImageAlpha(enabled ? 255 : 100);
                infraredButtonLand.setEnabled(enabled);
                infraredButtonLand.setImageAlpha(enabled ? 255 : 100);
            }
        } else {
            if (hasSpeaker == true) {
                talkButton.setEnabled(enabled && devInfo.isHost && devInfo.devType != 2);
                talkButton.setImageAlpha((enabled && devInfo.isHost && devInfo.devType != 2) ? 255 : 100);
            } else {
                voiceCtrlLayout.setVisibility(View.GONE);
            }
            resolutionButton.setEnabled(enabled && !isRecording && !isRecordPreparing && devInfo.isHost);
            resolutionButton.setImageAlpha((enabled && !isRecording && !isRecordPreparing && devInfo.isHost) ? 255 : 100);
            recordButton.setEnabled(enabled);
            recordButton.setImageAlpha(enabled ? 255 : 100);
            snapshotButton.setEnabled(enabled);
            snapshotButton.setImageAlpha(enabled ? 255 : 100);
            voiceButton.setEnabled(enabled && !isRecording && !isRecordPreparing);
            voiceButton.setImageAlpha((enabled && !isRecording && !isRecordPreparing) ? 255 : 100);
            if (devInfo.isHost && isFourResolution) {
                lampButton.setEnabled(enabled);
                lampButton.setImageAlpha(enabled ? 255 : 100);
                infraredButton.setEnabled(enabled);
                infraredButton.setImageAlpha(enabled ? 255 : 100);
            }
        }
    }

    /**
     * Hides every direction arrow and clears the pressed look of both pads. Rotation and stream
     * loss leave no button looking held.
     */
    private void resetPressedState() {
        showLeftButton.setVisibility(View.GONE);
        showUpButton.setVisibility(View.GONE);
        showRightButton.setVisibility(View.GONE);
        showDownButton.setVisibility(View.GONE);
        ctrlCenterButton.setPressed(false);
        ctrlLeftButton.setPressed(false);
        ctrlUpButton.setPressed(false);
        ctrlRightButton.setPressed(false);
        ctrlDownButton.setPressed(false);
        ctrlCenterButtonLand.setPressed(false);
        ctrlLeftButtonLand.setPressed(false);
        ctrlUpButtonLand.setPressed(false);
        ctrlRightButtonLand.setPressed(false);
        ctrlDownButtonLand.setPressed(false);
        ctrlBgLand.setPressed(false);
    }

    /**
     * Picks play type 37 for a host pan/tilt device in the swipe-down state, otherwise 36. It
     * applies the type to the container size and the active surface, with the device's cached
     * background image. It does not start the stream.
     */
    private void restartVideo() {
        int resolutionMode;
        if (devInfo.devType == 1 && devInfo.isHost && isPtzSwipeDown) {
            resolutionMode = 37;
        } else {
            resolutionMode = 36;
        }
        setLiveVideoSize(resolutionMode);

        if (isHwSurfaceMode == true) {
            hardwareSurface.setPlayType(resolutionMode);
            backgroundSurface.setSurfaceBackground(devInfo.uid, R.drawable.my_camera_default);
            layoutRealSurface();
        } else {
            surfaceMonitor.setPlayType(resolutionMode);
            surfaceMonitor.setSurfaceBackground(devInfo.uid, R.drawable.my_camera_default);
        }
        updateCamName();
    }

    private void stopVideo() {
        if (null != mediaManager) {
            mediaManager.stopVideo();
        }
    }

    /**
     * Marks every real preset through the adapter and sets the count to locations.size() - 1.
     */
    private void selectAllLocations() {
        locationAdapter.allSelectState();
        selectedCount = locations.size() - 1;
        isAllSelected = true;
        updateSelectAllState();
        updateDeleteButtonState();
        locationAdapter.notifyDataSetChanged();
    }

    private void deselectAllLocations() {
        locationAdapter.initSelectState();
        selectedCount = 0;
        isAllSelected = false;
        updateSelectAllState();
        updateDeleteButtonState();
        locationAdapter.notifyDataSetChanged();
    }

    /**
     * Leaves select mode and clears every mark. With only the add cell left, the edit link is
     * hidden.
     */
    private void exitLocationEditMode() {
        isSelectMode = false;
        selectedCount = 0;
        isAllSelected = false;
        locationEditText.setText(getString(R.string.my_edit));
        locationEditText.setTextColor(Color.BLACK);
        locationAdapter.initSelectState();
        locationAdapter.setIsSelectedMode(isSelectMode);
        hideDeleteLayout();
        if (locations.size() <= 1) {
            locationEditText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends {0, next free preset number}. The image and the grid entry are created later, in the
     * FUNC_ADD reply, which reads locationParams[1] again.
     */
    private void saveCurrentLocation() {
        Log.i("LocTrace", "保存当前收藏");
        locationParams[0] = 0;
        int index = nextLocationIndex();
        locationParams[1] = index;
        controlManager.controlFunction(ControlManager.FLAG_DEV_LOCATION, locationParams);
    }

    /**
     * Sorts the presets and returns the lowest number missing from 1, 2, 3 and so on, or one past
     * the last. Presets 1, 2, 4 give 3; presets 1, 2, 3 give 4; no presets give 1. The loop covers
     * every element except the last one, the add cell.
     */
    private int nextLocationIndex() {
        Collections.sort(locations);
        Collections.sort(selectLocations);
        int devLocation = 1;
        for (int ii = 0; ii < locations.size() - 1; ii++) {
            if (locations.get(ii).getmDevLocation() != ii + 1) {
                devLocation = ii + 1;
                break;
            } else {
                if (ii == locations.size() - 1 - 1) {
                    devLocation = ii + 2;
                }
            }
        }
        Log.i("LocTrace", "devLocation: " + devLocation);
        return devLocation;
    }

    // one bit per location number, bit 0 is location 1
    private int toLocationBitmask(List<Integer> list) {
        int mask = 0;
        for (int i = 0; i < list.size(); i++) {
            // Subtraction binds tighter than <<, so each number n adds 1 << (n - 1). The list [1,
            // 3] gives 1 + 4 = 5. A repeated number adds its bit twice and carries into the next
            // bit.
            mask += 1 << list.get(i) - 1;
        }
        return mask;
    }

    /**
     * Reads the binary string from its lowest bit, giving numbers in ascending order: 5 is "101"
     * and gives [1, 3]. 0 gives "0" and an empty list.
     */
    private List<Integer> parseLocationBits(int mask) {
        String bits = Integer.toBinaryString(mask);
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < bits.length(); i++) {
            if (bits.charAt(bits.length() - i - 1) == '1') {
                list.add(i + 1);
            }
        }
        return list;
    }

    /**
     * Turns the grid position into its preset number through selectLocations and sends it as a
     * one-bit mask followed by three zeros. Position 0 holding preset 3 sends {4, 0, 0, 0}.
     */
    private void addLocationPreset(int position) {
        List<Integer> location = new ArrayList<>();
        location.add(selectLocations.get(position));
        int[] operation = new int[]{toLocationBitmask(location), 0, 0, 0};
        controlManager.controlFunction(ControlManager.FLAG_DEV_POINT_TRACK, operation);
    }

    /**
     * For each preset number, looks for a scanned tag equal to {LocationCol[n]} and takes the name
     * between the path's first underscore and last dot. With no match the entry gets the name
     * default and an empty path. If several files match, the last one scanned wins.
     */
    private void loadLocationList() {
        for (int i = 0; i < selectLocations.size(); i++) {
            String picPath = "";
            String picName = "default";
            for (int j = 0; j < locationFilePaths.size(); j++) {
                String path = locationFilePaths.get(j);
                if (mlocationFileNames.get(j).equals("{LocationCol[" + String.valueOf(selectLocations.get(i)) + "]}")) {
                    picName = path.substring(path.indexOf("_") + 1, path.lastIndexOf("."));
                    picPath = path;
                }
            }
            locations.add(locations.size() - 1,
                    new LocationInfo(selectLocations.get(i), picName, picPath, String.valueOf(System.currentTimeMillis())));
        }
    }

    /**
     * For each entry, deletes its image file, asks the media scanner to rescan that path, removes
     * its number from selectLocations and removes the entry from locations.
     */
    private void deleteLocations(List<LocationInfo> list) {
        if (list.size() > 0) {
            for (LocationInfo info : list) {
                String picPath = info.getmPicturePath();
                if (!TextUtils.isEmpty(picPath)) {
                    File file = new File(picPath);
                    if (file.isFile() && file.exists()) {
                        file.delete();
                        Util.scanFileAsync(this, picPath);
                    }
                }
                for (int i = 0; i < selectLocations.size(); i++) {
                    if (selectLocations.get(i) == info.getmDevLocation()) {
                        selectLocations.remove(i);
                    }
                }
                locations.remove(info);
            }
        }
    }

    /**
     * Walks the folder tree, removing empty subfolders. With the .jpeg suffix the caller passes,
     * files that are not .jpeg or have no underscore are deleted. Kept files with a braced tag add
     * their tag and path to the two parallel lists.
     */
    private void scanLocationFiles(File file, String suffix) {
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    deleteEmptyDirs(files);
                }
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        scanLocationFiles(files[i], suffix);
                    }
                }
            } else {
                String name = file.getName();
                if (name.endsWith(suffix) && name.indexOf("_") != -1) {
                    String path = file.getPath();
                    if (path.indexOf("{") != -1 && path.indexOf("}") != -1) {
                        // Only files with a braced tag add a name and a path, so the two lists
                        // keep the same length; loadLocationList pairs them by index.
                        mlocationFileNames.add(path.substring(path.indexOf("{"), path.indexOf("}") + 1));
                        locationFilePaths.add(path);
                    }
                } else if ((!name.endsWith(".jpeg") || name.indexOf("_") == -1) && file.isFile() && file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Removes direct subfolders that have no entries. It runs before the recursion, so the later
     * visit to those File objects fails exists() and does nothing.
     */
    private void deleteEmptyDirs(File[] files) {
        for (File file : files) {
            if (file.exists() && file.isDirectory() && file.list().length <= 0) {
                file.delete();
            }
        }
    }

    /**
     * Built once at 4/5 of the real screen width with a 16:9 preview (1080 wide gives 864 × 486).
     * Each opening grabs the current frame and shows it through Glide as a quality-50 JPEG with no
     * disk caching. It then clears the name and disables Save. A touch outside does not close the
     * popup.
     */
    private void showAddLocationPopup() {
        if (addLocationPopup == null) {
            addLocationView = LayoutInflater.from(this).inflate(R.layout.popupwindow_add_location, null);
            cancelLocationButton = addLocationView.findViewById(R.id.img_cancel_add_location);
            currentLocationPreview = addLocationView.findViewById(R.id.img_show_cur_location);
            locationNameEdit = addLocationView.findViewById(R.id.edit_location_name);
            saveLocationButton = addLocationView.findViewById(R.id.btn_save_location);
            int popupWidth = ScreenUtils.getScreenRealMetrics(this).widthPixels * 4 / 5;
            currentLocationPreview.setLayoutParams(new LinearLayout.LayoutParams(popupWidth, popupWidth * 9 / 16));
            addLocationPopup = new PerfectPopupWindow(addLocationView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        preBitmap = mediaManager.getCurrentBitmap();
        if (preBitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            preBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            byte[] bytes = stream.toByteArray();
            Glide.with(this).load(bytes).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(R.drawable.item_event).into(currentLocationPreview);
        }
        locationNameEdit.setText("");
        saveLocationButton.setEnabled(false);
        cancelLocationButton.setOnClickListener(this);
        locationNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save is enabled only while the name field holds text.
                saveLocationButton.setEnabled(locationNameEdit.getText().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        saveLocationButton.setOnClickListener(this);
        addLocationPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        addLocationPopup.setTouchOutsideDismiss(false);
        View root = LayoutInflater.from(this).inflate(R.layout.activity_media, null);
        addLocationPopup.showAtLocation(root, Gravity.CENTER, 0, 0);
        // The window dims to alpha 0.8 while the popup shows, and the dismiss listener restores
        // 1.0.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.8f;
        getWindow().setAttributes(params);
        addLocationPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Sends the stored cloud environment value (default 0) to the device through a
     * CloudControlManager released right after. An empty UID skips the call.
     */
    private void showMessageDialog(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        int cloudEnv = getSharedPreferences(Constants.FIRST_START_APP, 0).getInt(Constants.CLOUD_EVN, 0);
        CloudControlManager cloudControlManager = new CloudControlManager(camUid, this);
        cloudControlManager.setCloudDeviceState(cloudEnv);
        cloudControlManager.releaseManager();
    }

    /**
     * Glide's memory cache is cleared on the calling main thread, and the disk cache on a new
     * thread, since Glide requires that call off the main thread.
     */
    private void clearGlideCache(final Context context) {
        Glide.get(context).clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }).start();
    }

    /**
     * Flips the mute button of the current orientation and takes its new selected state as the
     * mute flag.
     */
    private void toggleVoice() {
        boolean isSelected;
        if (mScreenOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            voiceButton.setSelected(!voiceButton.isSelected());
            isSelected = voiceButton.isSelected();
        } else {
            voiceButtonLand.setSelected(!voiceButtonLand.isSelected());
            isSelected = voiceButtonLand.isSelected();
        }
        isMuted = isSelected;
        setMuteState(isMuted);
    }

    /**
     * Applies the mute state and stores it under camUid. With no media manager it does neither.
     */
    private void setMuteState(boolean args) {
        if (mediaManager == null) {
            return;
        }
        mediaManager.setMute(args);
        PrefUtil.writeBooleanToUserFile(this, "volume_mute", camUid, args);
    }

    /**
     * Play type 37 in portrait gets a fixed 16:9 box of the real width (1080 wide gives 607 high).
     * Landscape fills the parent. Other portrait cases take the leftover space with height 0 and
     * weight 1.
     */
    private void setLiveVideoSize(int playType) {
        if (playType == 37 && mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            liveVideoLayout.setLayoutParams(new LinearLayout.LayoutParams(mScreenRealWidth, mScreenRealWidth * 9 / 16));
        } else if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            liveVideoLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        } else {
            liveVideoLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0F));
        }
    }

    /**
     * Shows the wait dialog, reusing it after the first call, arms the 65604 timeout and sends the
     * mode. Message 17 closes the dialog and removes the timeout.
     */
    private void setResolutionMode(int resolutionMode) {
        Log.i("ResTrace", " setResolution  resolutionMode = " + resolutionMode);
        if (null == progressDialog) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.list_setting_wait));
        } else {
            progressDialog.show();
        }
        // fails the request if the device has not answered in 30 s
        mHandler.sendEmptyMessageDelayed(65604, 30 * 1000);
        Log.i(TAG, "分辨率切换: ");
        controlManager.controlFunction(ControlManager.FLAG_DEV_SET_RESOLUTION, resolutionMode);
    }

    /**
     * Skips the dismiss while the activity is finishing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            if (!MediaActivity.this.isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Chooses the icon for a line count and an orientation. With changeResolution true it also
     * stores the value as currentResolution. 1080 uses a separate icon on UHD_VGA devices. Any
     * other value gets the 720 icon on FHD_HD devices and the 360 icon otherwise.
     */
    private void setResolutionIcon(ImageView imageView, int resolutionIndex, boolean changeResolution) {
        Log.i(TAG, "ImageView resType = " + resolutionIndex);
        if (changeResolution == true) currentResolution = resolutionIndex;
        int resourceID = 0;
        switch (resolutionIndex) {
            case 1080:
                Log.i(TAG, " FHD :: 1080p");
                if (devInfo.isUHD_VGA == true) {
                    if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        resourceID = R.drawable.video_icon_resolution_500w_land;
                    } else {
                        resourceID = R.drawable.video_icon_resolution_500w;
                    }
                } else {
                    if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        resourceID = R.drawable.video_land_icon_resolution_1080p;
                    } else {
                        resourceID = R.drawable.video_icon_resolution_1080p;
                    }
                }
                break;
            case 720:
                Log.i(TAG, " HD :: 720p");
                if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    resourceID = R.drawable.video_land_icon_resolution_720p;

                } else {
                    resourceID = R.drawable.video_icon_resolution_720p;
                }
                break;
            case 360:
                Log.i(TAG, " VGA :: 360p");
                if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    resourceID = R.drawable.video_land_icon_resolution_360p;
                } else {
                    resourceID = R.drawable.video_icon_resolution_360p;
                }
                break;
            case 240:
                Log.i(TAG, " SD :: 240p");
                if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    resourceID = R.drawable.video_land_icon_resolution_240p;
                } else {
                    resourceID = R.drawable.video_icon_resolution_240p;
                }
                break;
            default:
                Log.i(TAG, " get default");
                if (devInfo.isFHD_HD == true) {
                    if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        resourceID = R.drawable.video_land_icon_resolution_720p;
                    } else {
                        resourceID = R.drawable.video_icon_resolution_720p;
                    }
                } else if (devInfo.isFHD_VGA == true) {
                    if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        resourceID = R.drawable.video_land_icon_resolution_360p;
                    } else {
                        resourceID = R.drawable.video_icon_resolution_360p;
                    }
                } else if (devInfo.isUHD_VGA == true) {
                    if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        resourceID = R.drawable.video_land_icon_resolution_360p;
                    } else {
                        resourceID = R.drawable.video_icon_resolution_360p;
                    }
                } else {
                    if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        resourceID = R.drawable.video_land_icon_resolution_360p;
                    } else {
                        resourceID = R.drawable.video_icon_resolution_360p;
                    }
                }
                break;
        }
        Log.i(TAG, " get resourceID=" + resourceID);
        imageView.setImageResource(resourceID);
    }

    /**
     * Releases in this order: the wait dialog and its timeout, the sensor listener, the sound
     * pool, the Glide caches, the media manager with its frame listener, the decibel listener and
     * the preview bitmap. super runs last.
     */
    @Override
    protected void onDestroy() {
        isResumed = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        mHandler.removeMessages(65604);
        orientionChangeListener.disable();
        soundPool.release();
        clearGlideCache(this);
        if (mediaManager != null) {
            mediaManager.releaseIFrameDataListen();
            mediaManager.releaseManager();
            mediaManager = null;
        }
        if (decibelLevel != null) {
            decibelLevel.setDecibelLevelListener(null);
            decibelLevel = null;
        }
        if (preBitmap != null && !preBitmap.isRecycled()) {
            preBitmap.recycle();
            preBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * Stops stream work when the screen leaves the foreground. It removes both watchdogs, sends a
     * PTZ stop if a move is running, stops recording as user-requested, stops video and
     * unregisters the observers. networkLost is cleared so the next onResume starts video again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isResumed = false;
        isPtzPressing = false;
        mHandler.removeMessages(-12345678);
        mHandler.removeMessages(-1234567);
        if (isPtzMoving == true) {
            mediaManager.ctrlPTZCmd(0);
            isPtzMoving = false;
        }
        stopRecordIfRunning(true);
        stopVideo();
        networkLost = false;
        rotationObserver.stopObserver();
        NetworkChangeCallback.getInstance().deleteObserver(networkObserver);
    }

    /**
     * Main-thread dispatcher for stream, recording and device events and for local delayed posts.
     * Codes are compared as plain numbers, so new senders must reuse these exact values.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // First-frame timeout. One timeout is tolerated; the second, or five restarts already
            // made, shows an error and leaves the screen.
            case -12345678:
                frameTimeoutCount++;
                if (frameTimeoutCount >= 2 || frameRetryCount >= 5) {
                    ToastUtils.showShort(this, R.string.media_video_frame_exception);
                    mHandler.removeMessages(-1234567);
                    onBackPressed();
                }
                break;
            // Restart watchdog. It stops and restarts the stream every 5 s until the first frame
            // removes it. Armed at 0 s, it restarts at 5, 10, 15, 20 and 25 s, then leaves the
            // screen at 30 s when the count reaches 5.
            case -1234567:
                if (frameRetryCount >= 5) {
                    ToastUtils.showShort(this, R.string.media_video_frame_exception);
                    mHandler.removeMessages(-1234567);
                    onBackPressed();
                    break;
                }
                stopVideo();
                startVideo();
                frameRetryCount++;
                mHandler.sendEmptyMessageDelayed(-1234567, 5000);
                break;
            // Stream ready. Hides the spinner and, unless a PTZ button is held, enables the
            // controls, with PTZ also waiting for ptzStopped. It applies mute again and cancels
            // the watchdogs through setLoadingState.
            case 4:
                isLiveReady = true;
                loadingBar.setVisibility(View.GONE);
                if (!isPtzPressing) {
                    setControlsEnabled(isLiveReady);
                    setPtzEnabled(ptzStopped && isLiveReady);
                }
                if (mediaManager != null) mediaManager.setMute(isMuted);
                setLoadingState(12345678);
                break;
            // Stream lost. Mutes, stops recording as not user-requested, ends talk, clears pressed
            // states and disables the controls. The watchdogs are armed again only while resumed.
            case 5:
                isLiveReady = false;
                loadingBar.setVisibility(View.VISIBLE);
                if (isResumed) {
                    setLoadingState(-12345678);
                }
                stopRecordIfRunning(false);
                if (mediaManager != null) mediaManager.setMute(true);
                setTalkState(false);
                resetPressedState();
                setControlsEnabled(isLiveReady);
                setPtzEnabled(isLiveReady);
                break;
            // Speed update. msg.obj is shown followed by KB. With showSessionInfo on, modes 0, 1
            // and 2 are named and other values show as none. Hardware mode pads the text with
            // spaces.
            case 6:
                String sessionInfo = "";
                if (showSessionInfo) {
                    int sessionMode = camera.getSessionMode();
                    String sessionName;
                    if (sessionMode == 0) {
                        sessionName = "P2P";
                    } else if (sessionMode == 1) {
                        sessionName = "Relay";
                    } else if (sessionMode == 2) {
                        sessionName = "Lan";
                    } else {
                        sessionName = "none";
                    }
                    sessionInfo = " \u3010" + sessionName + "\u3011 \u3010LocalNat:" + camera.getLocalNatType()
                            + "    RemoteNat:" + camera.getRemoteNatType() + "\u3011";
                }
                String speedText = msg.obj + "KB" + sessionInfo;
                networkStateText.setText(isHwSurfaceMode ? " " + speedText + " " : speedText);
                break;
            // Recording started. The timer begins, both clocks show zero and the state moves from
            // preparing to recording.
            case 7:
                recordTimer.startRecordTimer();
                clockText.setText(Utils.intToDate(0));
                clockNumLandText.setText(Utils.intToDate(0));
                isRecording = true;
                isRecordPreparing = false;
                break;
            // Timer tick. msg.obj is parsed as an int and formatted by Utils.intToDate for both
            // clocks, and both record icons blink by switching visibility on each tick.
            case 8:
                clockText.setText(Utils.intToDate(Integer.parseInt(msg.obj.toString())).toString());
                clockNumLandText.setText(Utils.intToDate(Integer.parseInt(msg.obj.toString())).toString());
                clockIcon.setVisibility(clockIcon.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                clockIconLand.setVisibility(clockIconLand.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                break;
            // Recording ended. The toast shows only if recording had begun, not while it was still
            // preparing. A stop not asked for by the user reports the bad network. A user stop
            // reports success and clears the request flag.
            case 9:
                if (isRecording == true) {
                    if (!recordStopRequested) {
                        ToastUtils.showShort(this, R.string.list_videos_stored_by_bad_network);
                    } else if (recordStopRequested) {
                        ToastUtils.showShort(this, R.string.list_videos_stored);
                        recordStopRequested = false;
                    }
                }
                recordTimer.stopRecordTimer();
                clockText.setText("");
                clockNumLandText.setText("");
                isRecording = false;
                isRecordPreparing = false;
                setRecordState(isRecording || isRecordPreparing);
                break;
            case 16:
                ToastUtils.showShort(this, R.string.list_the_snapshot_has_been_stored);
                snapshotButton.setEnabled(true);
                break;
            // Resolution changed. msg.obj is the target line count, and -1 leaves the icon alone.
            // Four-resolution devices take 1080 or 720 from devInfo.resolutionLevel 0 or 1; other
            // levels keep the passed value.
            case 17:
                dismissProgressDialog();
                mHandler.removeMessages(65604);
                int resolution = Integer.parseInt(msg.obj.toString());
                if (resolution == -1) {
                    break;
                }
                if (isFourResolution) {
                    int resolutionLevel = devInfo.resolutionLevel;
                    if (resolutionLevel == 0) {
                        resolution = 1080;
                    } else if (resolutionLevel == 1) {
                        resolution = 720;
                    }
                }
                L.i(TAG, "res update =" + resolution);
                if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setResolutionIcon(resolutionButtonLand, resolution, true);
                } else {
                    setResolutionIcon(resolutionButton, resolution, true);
                }
                break;
            // Recording failed. Shows the failure toast and resets the clocks and the record
            // state, as message 9 does.
            case 22:
                ToastUtils.showShort(this, R.string.addcamera_fail_recording_video);
                recordTimer.stopRecordTimer();
                clockText.setText("");
                clockNumLandText.setText("");
                isRecording = false;
                isRecordPreparing = false;
                setRecordState(isRecording || isRecordPreparing);
                break;
            case 49:
                // Applies the hardware surface size again through refreshRealSurface; the software
                // path ignores this code.
                if (isHwSurfaceMode == true) {
                    refreshRealSurface();
                }
                break;
            // Auto-track read. Sets the toggle from devInfo and refreshes the tracking text.
            case 65536:
                autoTrackButton.setChecked(devInfo.autoTrack != 0);
                updatePointTrackingText();
                break;
            // Auto-track set reply. Toasts the new state, sets the toggle from devInfo and commits
            // that state to the control manager with adjustParameter.
            case 65537:
                ToastUtils.showShort(this, devInfo.autoTrack != 0 ? R.string.list_open_move_track : R.string.list_close_move_track);
                autoTrackButton.setChecked(devInfo.autoTrack != 0);
                controlManager.adjustParameter(ControlManager.FLAG_DEV_AUTO_TRACK, autoTrackButton.isChecked());
                updatePointTrackingText();
                break;
            // Point-track reply. Leaves edit mode and shows the stop-tracking button when presets
            // and a track count exist and, unless status is -1, status is 1.
            case 65538:
            case 65539:
                exitLocationEditMode();
                if (devInfo.pTrackStatus == -1) {
                    trackOverButton.setVisibility((devInfo.location == 0 || devInfo.pTrackTimes == 0) ? View.GONE : View.VISIBLE);
                } else {
                    trackOverButton.setVisibility(((devInfo.pTrackStatus == 1 && (devInfo.location != 0 && devInfo.pTrackTimes != 0))) ? View.VISIBLE : View.GONE);
                }
                updatePointTrackingText();
                break;
            // Preset added. The entry was already inserted by the listener's posted task, so this
            // only rebinds the grid, clears the marks and shows the edit link.
            case 65541:
                locationAdapter.setLocationInfoList(locations);
                bindLocationAdapter();
                locationAdapter.initSelectState();
                locationAdapter.notifyDataSetChanged();
                locationEditText.setVisibility(locations.size() - 1 > 0 ? View.VISIBLE : View.INVISIBLE);
                ToastUtils.showShort(this, R.string.list_save_point_success);
                break;
            // Preset deleted. With fewer than two presets left, the point-track command is sent
            // with an empty argument.
            case 65542:
                locationAdapter.setLocationInfoList(locations);
                bindLocationAdapter();
                if ((locations.size() - 1) < 2) {
                    controlManager.controlFunction(ControlManager.FLAG_DEV_POINT_TRACK, "");
                }
                locationEditText.setVisibility(locations.size() - 1 > 0 ? View.VISIBLE : View.INVISIBLE);
                ToastUtils.showShort(this, R.string.list_delete_success);
                break;
            // First preset list loaded. Refreshes the grid and tracking state, shows the tabs and
            // enables both center buttons, now that pointCruiseEnabled is true.
            case 65543:
                locationAdapter.setLocationInfoList(locations);
                bindLocationAdapter();
                exitLocationEditMode();
                if (devInfo.pTrackStatus == -1) {
                    trackOverButton.setVisibility((devInfo.location == 0 || devInfo.pTrackTimes == 0) ? View.GONE : View.VISIBLE);
                } else {
                    trackOverButton.setVisibility(((devInfo.pTrackStatus == 1 && (devInfo.location != 0 && devInfo.pTrackTimes != 0))) ? View.VISIBLE : View.GONE);
                }
                updatePointTrackingText();
                locationEditText.setVisibility(locations.size() - 1 > 0 ? View.VISIBLE : View.INVISIBLE);
                radioGroup.setVisibility(View.VISIBLE);
                ctrlCenterButton.setEnabled(isLiveReady);
                ctrlCenterButton.setImageAlpha(isLiveReady ? 255 : 100);
                ctrlCenterButtonLand.setEnabled(isLiveReady);
                ctrlCenterButtonLand.setImageAlpha(isLiveReady ? 255 : 100);
                break;
            case 65592:
                ToastUtils.showShort(this, R.string.snapshot_has_been_stored_failed);
                snapshotButton.setEnabled(true);
                break;
            case 65593:
                if (isRecording == true) {
                    if (!recordStopRequested) {
                        ToastUtils.showShort(this, R.string.list_videos_stored_by_bad_network);
                    } else if (recordStopRequested) {
                        ToastUtils.showShort(this, R.string.list_videos_stored_failed);
                        recordStopRequested = false;
                    }
                }
                recordTimer.stopRecordTimer();
                clockText.setText("");
                clockNumLandText.setText("");
                isRecording = false;
                isRecordPreparing = false;
                setRecordState(isRecording || isRecordPreparing);
                break;
            case 65602:
                // Expects levels 1 to 7; msg.obj is an Integer boxed in getDecibelLevel.
                talkLevelImage.setImageResource(talkLevelIcons[((Integer) msg.obj) - 1]);
                break;
            // Resolution timeout from setResolutionMode, reached when no message 17 came within 30
            // s.
            case 65604:
                mHandler.removeMessages(65604);
                dismissProgressDialog();
                ToastUtils.showShort(this, getString(R.string.setting_set_fail));
                break;
            // Full device info arrived. devInfo is reloaded, and a host four-resolution device
            // gets its infrared icon and lamp state from it.
            case 65617:
                L.i(TAG, "get all dev info success");
                devInfo = controlManager.prepareDevice();
                if (isFourResolution) {
                    if (devInfo.isHost) {
                        setInfraredMode(devInfo.infraredMode);
                        setLampState(devInfo.light);
                    }
                }
                break;
            case 65620:
                ToastUtils.showShort(this, R.string.setting_set_success);
                break;
            // A lamp or infrared set failed. The light buttons go back to the mode in devInfo.
            case 65621:
                setLightMode(devInfo.infraredMode);
                break;
            case 65639:
                refreshResolutionIcon();
                break;
            // Posted by setLoadingState when the first frame arrives. It resets the timeout count
            // for the next arming.
            case 12345678:
                frameTimeoutCount = 0;
                break;
            default:
                break;
        }
    }

    /**
     * In landscape, Back only returns to portrait. In portrait it stops recording, saves the
     * current frame as the camera's preview image if storage permission is held, and then closes.
     */
    @Override
    public void onBackPressed() {
        L.i(TAG, "mediaactivity onBackPressed...");
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            stopRecordIfRunning(true);
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String preUrl = PathUtil.getSnapshotPath(this, devInfo.uid);
                if (preUrl != null && !preUrl.equals("")) {
                    mediaManager.savePreviewBmp(preUrl);
                }
            } else {
                ToastUtils.showShort(this, R.string.addcamera_to_open_storage_author_title);
            }

            super.onBackPressed();
        }
    }

    private void hideDeleteLayout() {
        deleteLayout.setVisibility(View.GONE);
    }

    /**
     * The delete button state is computed before the bar shows, so it starts out disabled with
     * nothing marked.
     */
    private void showDeleteLayout() {
        updateDeleteButtonState();
        deleteLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Starting needs more than 300 free, stricter than the 100 checked on click. The record button
     * of the current orientation decides between start and stop. The two path parts go to
     * startRecord unchanged.
     */
    private void toggleRecord() {
        String picPath[] = PathUtil.getRecordPath(this, devInfo.uid);
        if (mScreenOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (recordButton.isSelected() == false) {
                if (Utils.isSDCardValid() == true && Utils.getSDCardFreeSize() > 300) {
                } else {
                    ToastUtils.showShort(this, R.string.list_media_toast_storage_space_less);
                    return;
                }
                prepareRecordUi();
                mediaManager.startRecord(picPath[0], picPath[1]);
            } else {
                stopRecordIfRunning(true);
            }

        } else {

            if (recordButtonLand.isSelected() == false) {
                if (Utils.isSDCardValid() == true && Utils.getSDCardFreeSize() > 300) {
                } else {
                    ToastUtils.showShort(MediaActivity.this, R.string.list_media_toast_storage_space_less);
                    return;
                }
                prepareRecordUi();
                mediaManager.startRecord(picPath[0], picPath[1]);
            } else {
                stopRecordIfRunning(true);
            }

        }
    }

    /**
     * Moves to the preparing state before startRecord is called. Message 7 later switches to
     * recording, and 9, 22 or 65593 go back to idle.
     */
    private void prepareRecordUi() {
        isRecording = false;
        isRecordPreparing = true;
        clockText.setText(R.string.list_record_preparing);
        clockNumLandText.setText(R.string.list_record_preparing);
        setRecordState(isRecording || isRecordPreparing);
    }

    /**
     * The first notification after creation only stops recording. Later changes to type 0 or 1
     * stop video and, 2.5 s later, read devInfo up to ten times in a row. Video starts on the
     * first read that finds the device online while the activity is resumed.
     */
    public void onNetworkChange(int networkTypeOld) {
        networkLost = true;
        if (networkLost && isFirstNetworkChange != true) {
            if (networkTypeOld == 1 || networkTypeOld == 0) {
                stopVideo();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < 10; i++) {
                            devInfo = controlManager.prepareDevice();
                            if (devInfo.isOnLine && isResumed) {
                                startVideo();
                                reconnectedVideo = true;
                                break;
                            }
                        }
                    }
                }, 2500);
            }
        }

        isFirstNetworkChange = false;
        stopRecordIfRunning(false);
    }

    /**
     * Only device types 1, 5 and 6 use the loading text and watchdogs. Any videoState other than
     * the two codes does nothing.
     */
    private void setLoadingState(int videoState) {
        if (devInfo.devType == 5 || devInfo.devType == 6 || devInfo.devType == 1) {
            if (videoState == -12345678) {
                loadingText.setVisibility(View.VISIBLE);
                // watchdogs for a stalled first frame
                mHandler.sendEmptyMessageDelayed(-12345678, 5000L);
                mHandler.sendEmptyMessageDelayed(-1234567, 5000L);
            } else if (videoState == 12345678) {
                loadingText.setVisibility(View.INVISIBLE);
                mHandler.removeMessages(-12345678);
                mHandler.removeMessages(-1234567);
                mHandler.sendEmptyMessage(12345678);
            }
        }
    }

    /**
     * A release more than 100 pixels from the press, and mostly vertical, changes the state:
     * moving down sets isPtzSwipeDown false and moving up sets it true. Down at (50, 300) and up
     * at (80, 100) is about 202 pixels, 200 vertical against 30 horizontal, upward, so true. Long
     * horizontal swipes keep the flag but still apply the view again.
     */
    private void handleSwipe(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                touchMoveX = event.getX();
                touchMoveY = event.getY();
                double l2 = Math.pow((touchDownX - touchMoveX), 2);
                double l3 = Math.pow((touchDownY - touchMoveY), 2);
                double l4 = Math.sqrt((l2 + l3));
                if (l4 > 100) {// 超过判定距离，则判定为滑动
                    if (touchDownY < touchMoveY && (Math.abs((touchDownY - touchMoveY))) >= (Math.abs((touchDownX - touchMoveX)))) {
                        isPtzSwipeDown = false;
                    } else if (touchDownY > touchMoveY && (Math.abs((touchDownY - touchMoveY))) >= (Math.abs((touchDownX - touchMoveX)))) {
                        isPtzSwipeDown = true;
                    }
                    restartVideo();
                    setPtzDirection(isPtzSwipeDown);
                }
                break;
        }

    }

    /**
     * Posts the level to mHandler as message 65602, so the icon changes on the handler's thread.
     */
    @Override
    public void getDecibelLevel(int level) {
        Message msg = mHandler.obtainMessage(65602);
        msg.obj = level;
        mHandler.sendMessage(msg);
    }

    /**
     * Updates the level icon and the talk button before the null checks, so the UI resets even
     * with no media manager or decibel source. Speaking and level polling start or stop only when
     * both exist.
     */
    private void setTalkState(boolean enabled) {
        talkLevelImage.setVisibility(enabled ? View.VISIBLE : View.GONE);
        if (mScreenOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            talkButton.setSelected(enabled);
        } else {
            talkButtonLand.setSelected(enabled);
        }
        if (mediaManager == null) {
            return;
        }
        if (decibelLevel == null) {
            return;
        }
        if (enabled) {
            decibelLevel.startGetFalseDecibelLevel();
            if (mediaManager != null) {
                mediaManager.startSpeak();
            }
        } else {
            decibelLevel.stopGetDecibelLevel();
            if (mediaManager != null) {
                mediaManager.stopSpeak();
            }

        }
    }

    /**
     * Turns control-manager replies into handler messages or commits to the cached state. The
     * two-argument form handles settings. The three-argument form handles preset, auto-track and
     * point-track replies, and is skipped while reloadDevice is false.
     */
    private class DeviceSettingListener implements ControlManager.ISetDeviceListen {

        @Override
        public void setDevice(int method, boolean isSuccess) {
            switch (method) {
                case ControlManager.FLAG_DEV_INFO:
                    mHandler.sendEmptyMessage(65617);
                    break;
                case ControlManager.FLAG_DEV_INFRARED:
                    if (isSuccess) {
                        // A successful infrared or light change commits requestedInfraredMode, the
                        // value the click sent, to the cached device state.
                        controlManager.adjustParameter(ControlManager.FLAG_DEV_INFRARED, requestedInfraredMode);
                        mHandler.sendEmptyMessage(65620);
                    } else {
                        mHandler.sendEmptyMessage(65621);
                    }
                    break;
                case ControlManager.FLAG_DEV_LAMP:
                    if (isSuccess) {
                        // The committed lamp state is read from the button of the current
                        // orientation, which the click had already flipped.
                        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            controlManager.adjustParameter(ControlManager.FLAG_DEV_LAMP, lampButtonLand.isSelected());
                        } else {
                            controlManager.adjustParameter(ControlManager.FLAG_DEV_LAMP, lampButton.isSelected());
                        }

                        mHandler.sendEmptyMessage(65620);
                    } else {
                        mHandler.sendEmptyMessage(65621);
                    }
                    break;
                case ControlManager.FLAG_DEV_CURRENT_RESOLUTION:
                    mHandler.sendEmptyMessage(65639);
                    break;
                case ControlManager.FLAG_DEV_SET_RESOLUTION:
                    // Works out again the mode that was sent, so it can be committed. The
                    // four-resolution target comes from the saved popup choice: option 3 after a
                    // 720 menu is 1080, which gives mode 0. A target of 240 leaves the default 3.
                    int targetResolution = 0;
                    int resolutionMode = 3;
                    if (devInfo.isHD_VGA) {
                        if (isFourResolution) {
                            if (currentResolution == 240 || currentResolution == 360
                                    || currentResolution == 720 || currentResolution == 1080) {
                                if (selectedResolutionOption == 1) targetResolution = resolutionOption1;
                                else if (selectedResolutionOption == 2) targetResolution = resolutionOption2;
                                else if (selectedResolutionOption == 3) targetResolution = resolutionOption3;
                            }
                            if (targetResolution == 1080) resolutionMode = 0;
                            else if (targetResolution == 720) resolutionMode = 1;
                            else if (targetResolution == 360) resolutionMode = 2;
                        } else {
                            if (currentResolution == 720) resolutionMode = 5;
                            else resolutionMode = 1;
                        }
                    } else {
                        resolutionMode = 5;
                    }
                    if (devInfo.isFHD_VGA) {
                        if (currentResolution == 1080) resolutionMode = 5;
                        else resolutionMode = 1;
                    }
                    if (devInfo.isFHD_HD) {
                        if (currentResolution == 1080) resolutionMode = 4;
                        else resolutionMode = 1;
                    }
                    if (isSuccess == true) {
                        controlManager.adjustParameter(ControlManager.FLAG_DEV_SET_RESOLUTION, resolutionMode);
                        if (isFourResolution == true) {
                            L.i(TAG, "720p switch res=" + targetResolution + ",mCrenRes=" + currentResolution);
                            // Message 17, which updates the icon and closes the wait dialog, is
                            // posted only for a switch between 720 and 1080. Other switches post
                            // no message 17 from here.
                            if ((targetResolution == 1080 && currentResolution == 720) || (targetResolution == 720 && currentResolution == 1080)) {
                                Message msg = mHandler.obtainMessage(17, targetResolution);
                                mHandler.sendMessage(msg);
                            }
                        }

                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void setDevice(int method, boolean isSuccess, FuncFlagBean.FuncFlag funcFlag) {
            if (!reloadDevice) {
                return;
            }
            // devInfo is reloaded before any reply is read, so the posted tasks and messages below
            // see the device's latest state.
            devInfo = controlManager.prepareDevice();
            if (isSuccess) {
                switch (method) {
                    case ControlManager.FLAG_DEV_LOCATION:
                        Log.i(TAG, "LOCATION->FuncFlag: " + funcFlag);
                        // Only the first GET builds the grid, and it also sets pointCruiseEnabled.
                        // Bit parsing, the file scan and list building run as one task posted to
                        // mHandler, and message 65543 then refreshes the UI.
                        if (FuncFlagBean.FuncFlag.FUNC_GET == funcFlag && locationFirstLoad) {
                            pointCruiseEnabled = true;
                            locationFirstLoad = false;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    selectLocations = parseLocationBits(devInfo.location);
                                    String dirPath = PathUtil.getLocationPicPath(MediaActivity.this, devInfo.uid);
                                    File file = new File(dirPath);
                                    scanLocationFiles(file, ".jpeg");
                                    loadLocationList();
                                    mHandler.sendEmptyMessage(65543);
                                }
                            });
                        } else if (FuncFlagBean.FuncFlag.FUNC_ADD == funcFlag) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String picName = locationNameEdit.getText().toString();
                                    String picPath = PathUtil.addLocationPicPath(MediaActivity.this, devInfo.uid, picName, locationParams[1]);
                                    locations.add(locations.size() - 1, new LocationInfo(locationParams[1], picName, picPath, String.valueOf(System.currentTimeMillis())));
                                    selectLocations.add(locationParams[1]);
                                    Utils.savePreBitmap(preBitmap, picPath, 20);

                                    mHandler.sendEmptyMessage(65541);
                                }
                            });
                        } else if (FuncFlagBean.FuncFlag.FUNC_DELETE == funcFlag) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // deleteLocations holds the entries collected by
                                    // confirmDeleteLocations before the request was sent.
                                    deleteLocations(deleteLocations);
                                    mHandler.sendEmptyMessage(65542);
                                }
                            });
                        }
                        // Resets the location operation flag to FUNC_NONE after every successful
                        // location reply.
                        new FuncFlagBean().setLocationSave(FuncFlagBean.FuncFlag.FUNC_NONE);
                        break;
                    case ControlManager.FLAG_DEV_AUTO_TRACK:
                        Log.i(TAG, "AUTO_TRACK->FuncFlag: " + funcFlag);
                        if (FuncFlagBean.FuncFlag.FUNC_SET == funcFlag) {
                            mHandler.sendEmptyMessage(65537);
                        } else if (FuncFlagBean.FuncFlag.FUNC_GET == funcFlag) {
                            mHandler.sendEmptyMessage(65536);
                        }
                        new FuncFlagBean().setAutoTrack(FuncFlagBean.FuncFlag.FUNC_NONE);
                        break;
                    case ControlManager.FLAG_DEV_POINT_TRACK:
                        // Any successful point-track reply refreshes the tracking views through
                        // message 65538.
                        mHandler.sendEmptyMessage(65538);
                        new FuncFlagBean().setPointTrack(FuncFlagBean.FuncFlag.FUNC_NONE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
