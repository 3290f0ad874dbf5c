/*
 * Runs the live-view screen for one camera. It plays the video stream into a surface and drives
 * talk, recording, snapshots, mute, resolution, light mode and pan-tilt moves, plus a grid of
 * saved camera positions that can be visited, added, deleted or cruised. getParams builds the
 * ControlManager and MediaManager for the chosen index or uid, initAction sets up sounds, the
 * location grid and the device-result listener, and onResume starts the video; onStop stops it and
 * onDestroy releases the managers. Stream events from MediaManager and the timers, and device
 * replies relayed by DeviceSetListener, arrive as numbered messages on mHandler and are acted on
 * in handleMessage. devInfo is re-read from prepareDevice() after most device events, and flags
 * such as liveStreamActive, recording and editMode decide which controls are enabled. Both the
 * portrait and the landscape view sets are bound at once, and UI updates pick one set from
 * mScreenOrientation.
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
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.nordavik.Library.model.FuncFlagBean.FuncFlag;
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
import com.peltanix.ui.view.TouchFrameLayout;
import com.peltanix.ui.view.YUVSurfaceView2;
import com.peltanix.ui.view.hardware.bgSurface;
import com.peltanix.ui.view.hardware.hwSurface;
import com.peltanix.utils.Constants;
import com.peltanix.utils.OrientionChangeListener;
import com.peltanix.utils.PathUtil;
import com.peltanix.utils.PrefUtil;
import com.peltanix.utils.RotationObserver;
import com.peltanix.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import io.zendavel.joylite.R;

public class MediaM301Activity extends BaseActivity implements View.OnTouchListener, AudioDecibelLevel.DecibelLevelListener,
        AdapterView.OnItemClickListener, TouchFrameLayout.FloatingLayerTouchListener {

    /**
     * Private handler codes for the load watchdog driven by handleLoadingTimeout: ERROR restarts
     * the video every five seconds, EXCEPTION counts load timeouts, and RIGHT clears the timeout
     * count once frames arrive. Their values differ from every other code that handleMessage
     * switches on.
     */
    private static final int MSG_HANDLE_VIDEO_FRAME_ERROR = -1234567;
    private static final int MSG_HANDLE_VIDEO_FRAME_EXCEPTION = -12345678;
    private static final int MSG_HANDLE_VIDEO_FRAME_RIGHT = 12345678;

    /**
     * Replaced by initMediaManager, and released and set to null in onDestroy and before handing
     * off to MediaActivity. This is why helpers such as stopVideo, setMute and setTalking check it
     * for null first.
     */
    private MediaManager mediaManager;
    private ControlManager controlManager;
    /**
     * Snapshot of device state taken from controlManager.prepareDevice(). It is re-read after
     * device replies, on resume, on network recovery and when switching devices, so fields such as
     * location, autoTrack and pTrackStatus hold the last refresh, not live values.
     */
    private DevBasicInfo devInfo;
    /**
     * Looked up by uid in initAction. Only the network-speed message reads it, and only when
     * showStatusDetail is set, to add the session mode and NAT types to the text.
     */
    private MyCamera camera;
    /**
     * Created lazily by playStream and added full-size to touchFrameLayout. It stays hidden until
     * the stream-start message shows it, and is destroyed and set to null in onDestroy.
     */
    private YUVSurfaceView2 videoSurface;
    private DeviceSetListener setDeviceListener;
    private RotationObserver rotationObserver;
    /**
     * Shared decibel meter. This activity registers as its listener in initAction and unregisters
     * in onDestroy, and setTalking starts and stops its sampling.
     */
    private AudioDecibelLevel audioDecibelLevel;
    private RecordTimer recordTimer;
    private ProgressDialog progressDialog;
    /**
     * Seven talk-level icons, picked by level minus one in message 65602, so reported levels must
     * lie between 1 and 7. Level 1 shows the first icon and level 7 the last.
     */
    private int[] talkLevelIcons = {
            R.drawable.icon_talk_level_1,
            R.drawable.icon_talk_level_2,
            R.drawable.icon_talk_level_3,
            R.drawable.icon_talk_level_4,
            R.drawable.icon_talk_level_5,
            R.drawable.icon_talk_level_6,
            R.drawable.icon_talk_level_7
    };

    /**
     * recording turns true on the record-start message; recordPreparing covers the gap from
     * prepareRecording until then. Either flag lights the record indicator and locks the
     * resolution and mute buttons in updateControlEnabled.
     */
    private boolean recording = false;
    private boolean recordPreparing = false;

    // 儲存位置相關
    private LocationAdapter locationAdapter;
    /**
     * Last light mode the user picked: 10 auto, 11 common, 12 color, per the click cases. It is
     * written to the device parameters only when the infrared set reply reports success.
     */
    private int lightMode;
    /**
     * Grid model. The add-slot placeholder is appended first in initAction, and saved positions
     * are inserted at size() - 1. Code across the class therefore treats size() - 1 as the number
     * of saved positions and the last index as the add cell.
     */
    private List<LocationInfo> locationInfos = new ArrayList<>();
    /**
     * Entries chosen for deletion by showDeleteDialog. The FUNC_DELETE reply reads this list later
     * to remove files and grid entries, so it must stay unchanged between the request and the
     * reply.
     */
    private List<LocationInfo> selectedLocations;
    /**
     * Saved position numbers, starting at 1, decoded from the device bitmask by bitsToList. The
     * list is kept in step with adds and deletes and encoded back by toBitmask for the cruise
     * screen; fewer than two entries blocks cruising.
     */
    private List<Integer> locationIds = new ArrayList<>();

    private int camIndex = -1;// 未传入设备序号时为 -1

    /**
     * Slot 0 is written as 0 and slot 1 holds the number from nextLocationId. The FUNC_ADD reply
     * reads slot 1 again to name the picture and the grid entry.
     */
    private int[] controlParams = {0, 0};// 要传递的控制参数
    /**
     * Height (360, 720 or 1080) last stored by updateResolutionIcon with save set. It decides
     * which options the resolution popup offers and which level switchResolution requests.
     */
    private int currentResolution; // 當前解析度
    private String capturePath; // 抓圖後檔案地址

    /**
     * Together these make the first network callback after registration skip the video restart.
     * onStop clears networkChanged, while firstNetworkEvent stays false after the first event.
     */
    private boolean networkChanged = false;// 网络发生变化
    private boolean firstNetworkEvent = true;// 第一次检测网络变化

    /**
     * When true, the network-speed text also shows the session mode and the local and remote NAT
     * types.
     */
    private boolean showStatusDetail = false;

    /**
     * Set on the first FUNC_GET location reply. Until then the add cell shows a retry toast, the
     * centre buttons stay disabled and the portrait mode tabs stay hidden.
     */
    private boolean locationLoaded = false; // 收藏列表状态默认false
    /**
     * Limits list rebuilding to the first location GET reply; later GET replies leave the grid as
     * it is.
     */
    private boolean firstLocationQuery = true;
    /**
     * Gate for the four-argument reply path in DeviceSetListener. It is cleared when the settings
     * screen is opened and set again before each user action that expects a reply: delete, save,
     * motion track and device switch.
     */
    private boolean deviceSyncEnabled = true;

    private boolean liveStreamActive = false;// 正在视频直播,默认关闭
    private String camUid = "";// 设备ID,用来获取,播放,和停止视频等操作

    /**
     * When true, the speed text gets a space on each side.
     */
    private boolean networkStatusPadded = false;

    /**
     * Copied from stopRecording's argument. On the record-finished or save-failed message, true
     * picks the user-stop toast and false the bad-network toast.
     */
    private boolean stopRecordPending = false;
    private boolean activityVisible = false;// Activity可见状态
    /**
     * Set when the delayed network-recovery task restarts video, so onResume can skip a second
     * startVideo.
     */
    private boolean streamRestarted = false;// 视频流重新开启
    private boolean audioMuted = false;// 音频设置-静音

    /**
     * True shows the portrait pan-tilt panel and makes refreshLiveView ask for the 16:9 portrait
     * video box. It is forced true for host devices of type 1 on resume, rotation and device
     * switch, and vertical swipes change it.
     */
    private boolean ptzSwipeDownMode = false;// 竖屏PTZ滑动状态

    /**
     * Outside edit mode, grid taps that come within 1000 ms of the previous accepted tap are
     * dropped.
     */
    private long lastItemClickTime = 0;// 防止连续点击GridView
    /**
     * In edit mode selectedCount mirrors the adapter's selected map. allSelected becomes true once
     * the count reaches the number of saved positions, and it decides what the select-all button
     * does.
     */
    private int selectedCount = 0; // 选中的个数
    private boolean editMode = false;// 编辑模式
    private boolean allSelected = false;//全选状态

    /**
     * lastTalkStartTime enforces a one-second gap between talk starts. talkPressTime times each
     * hold, so releasing in under two seconds shows a hint.
     */
    private long lastTalkStartTime = 0; // 上一次对讲开始时间
    private long talkPressTime = 0;// 按住对讲按钮的开始时间

    /**
     * Swipe start and end points on the up-down strip, compared in handleTouchSwipe.
     */
    private float downX = 0.0f;
    private float downY = 0.0f;
    private float upX = 0.0f;
    private float upY = 0.0f;

    /**
     * Set when a direction command, not centre, is sent. Release, rotation or onStop then sends
     * command 0 and clears it; release and rotation do so only for host devices of type 1.
     */
    private boolean ptzCommandSent = false; // 是否发送了控制指令
    /**
     * True while a pan-tilt button is held. The stream-start message then leaves the controls
     * disabled, so the held button is not re-enabled mid-press.
     */
    private boolean ptzPressed = false;// 云台按钮按下状态

    /**
     * frameErrorCount counts automatic restarts made by the ERROR message, and frameExceptionCount
     * counts load timeouts, which the RIGHT message resets. Two timeouts or five restarts close
     * the screen.
     */
    private int frameErrorCount = 0;// 视频码流错误次数
    private int frameExceptionCount = 0;// 视频码流异常次数

    /**
     * Registered in onResume and removed in onStop, so network changes are handled only while the
     * screen is started.
     */
    private NetworkObserver networkObserver = new NetworkObserver() {
        @Override
        public void notifyNetworkChange(int netType) {
            onNetworkChange(netType);
        }
    };

    /**
     * Parallel lists filled by scanLocationFiles: index i pairs a brace tag with the picture path
     * it came from. loadLocationList matches tags to position numbers through that shared index.
     */
    private List<String> locationTags = new ArrayList<>();// 收藏点文件标识
    private List<String> locationFilePaths = new ArrayList<>();// 收藏点文件路径
    /**
     * The two heights the UHD resolution popup offers. They are set only for UHD devices in
     * showResolutionOptions and passed to switchResolution on tap.
     */
    private int resolutionOption1Value;//分辨率1可选值
    private int resolutionOption2Value;//分辨率2可选值
    /**
     * Disabled on each rotation and re-enabled 500 ms later only when the rotation observer
     * reports status 1; onDestroy disables it for good.
     */
    private OrientionChangeListener orientationListener;
    /**
     * Last decoder parameters handed to setDecodePar. playStream re-applies them to a fresh
     * surface when both are above 0, and updateResolutionIcon keeps decodeLevel in step for UHD
     * devices: 1 for 1080, 4 for 720, 5 for 360.
     */
    private int decodeLevel = 0;
    private int decodeType = 0;
    /**
     * Records which popup option was tapped. The resolution-set reply uses it to pick between the
     * two stored option values on UHD devices.
     */
    private boolean resolutionOption1Selected; // 分辨率选项1是否被选中
    /**
     * Action deferred while storage permission is requested. permissionResult compares it to the
     * record, snapshot and add-location tags and runs the match. It starts empty, so a grant with
     * nothing pending runs nothing.
     */
    private String pendingAction = "";
    /*录制*/
    private String recordAction = "record";
    /*抓拍*/
    private String snapshotAction = "snapshot";
    private String addLocationAction = "add_location";

    /**
     * Frame-rate sampler started by message 65654. It is cancelled by the low-rate message, by
     * stopTimer and by stopStream.
     */
    Timer fpsTimer;
    /**
     * Frame grabbed when the add-location popup opens. The FUNC_ADD reply saves it as the position
     * picture, and the save-success message recycles it 100 ms later.
     */
    Bitmap currentBitmap;
    private ImageView resolutionButton;
    private ImageView resolutionOption1Button;
    private ImageView resolutionOption2Button;
    /**
     * resolutionPopup is rebuilt on every open, while deviceListPopup is built once and only its
     * adapter is refreshed. Both are dismissed on rotation.
     */
    private PerfectPopupWindow resolutionPopup;
    private PerfectPopupWindow deviceListPopup;
    private SelectDeviceAdapter deviceAdapter;
    private RelativeLayout liveVideoLayout;
    private RelativeLayout locationLayout;
    private ListView deviceListView;
    private View devicePopupView;
    private View locationPopupView;
    private PerfectPopupWindow locationPopup;// 添加收藏弹出窗口
    private EditText locationNameEdit; // 收藏名输入框
    private Button saveLocationButton; // 保存收藏点按钮
    private ImageView currentLocationImage; // 当前位置的截图
    private ImageView cancelLocationButton;//添加收藏弹出窗口取消按钮
    private GridView locationGrid;
    /**
     * Built in initAction with up to five streams. Only the camera-click sound is loaded;
     * takeSnapshot plays it and onDestroy releases the pool.
     */
    private SoundPool.Builder soundPoolBuilder;
    private SoundPool soundPool;
    private int cameraClickSoundId;

    private ImageView talkLevelIcon;
    private ImageView leftArrow;
    private ImageView upArrow;
    private ImageView rightArrow;
    private ImageView downArrow;
    private ImageView talkButton;
    private ImageView snapshotButton;
    private ImageView voiceButton;
    private ImageView recordButton;

    private LinearLayout topTitleBar;
    private ProgressBar loadingProgress;
    private TextView loadingText;

    private RelativeLayout landRoot;
    private RelativeLayout topTitleBarLand;
    private RelativeLayout panTiltLand;
    private RelativeLayout ctrlLayout;

    private LinearLayout ctrlBarLand;
    private LinearLayout ptzUpDownLayout;
    private ImageView landBackButton;
    private ImageView landBackgroundImage;
    private ImageView landTalkButton;
    private ImageView landRecordButton;
    private ImageView landSnapshotButton;
    private ImageView landVoiceButton;
    private ImageView landResolutionButton;
    private ImageView landCenterButton;
    private ImageView landLeftButton;
    private ImageView landUpButton;
    private ImageView landRightButton;
    private ImageView landDownButton;
    private ImageView fullScreenButton;
    private TextView landCamNameText;
    private ImageView setCamButton;
    private RadioGroup modeRadioGroup;
    private RadioButton ctrlRadio;
    private RadioButton locationRadio;
    private ToggleButton motionTrackToggle;
    private LinearLayout landLightLayout;
    private ImageView landLightButton;
    private ImageView lightButton;
    private LinearLayout bottomMenu;
    private LinearLayout panTiltLayout;
    private ImageView centerButton;
    private ImageView leftButton;
    private ImageView upButton;
    private ImageView rightButton;
    private ImageView downButton;
    private ImageView deleteSelectButton;
    private RelativeLayout deleteLayout;
    private ImageView selectAllButton;
    private LinearLayout lightLayout;
    /**
     * Rebuilt with fresh buttons each time showLightModeMenu runs, so the three button fields
     * below refer to the latest popup.
     */
    private PerfectPopupWindow lightPopup;// 灯光模式
    private ImageView lightCommonButton;// 普通模式
    private ImageView lightColorButton;// 彩色模式
    private ImageView lightAutoButton;// 自动模式
    private LinearLayout pointCruiseLayout;
    private TextView trackingText;
    private ImageView trackStatusIcon;

    private ImageView ptzUpDownIcon;
    private TextView ptzUpDownText;
    private LinearLayout landClockLayout;
    private ImageView landClockIcon;
    private TextView landClockText;
    private LinearLayout clockLayout;
    private ImageView clockIcon;
    private TextView clockText;
    private TextView camNameText;
    private TextView locationEditText;
    private TextView networkStateText;
    private bgSurface backgroundSurface;
    private TouchFrameLayout touchFrameLayout;

    /**
     * Re-reads devInfo and turns its resolutionLevel into a height for the resolution icon, also
     * setting decoder parameters for FHD_VGA and UHD_VGA devices. The capability checks run in
     * sequence and later ones overwrite earlier results. Example: an FHD_VGA device at level 2
     * sets decodeType 1, calls setDecodePar(1, 1) and shows 1080; at level 3 or more it uses level
     * 5 and shows 360. On UHD_VGA, levels other than 1, 4 and 5 keep the height set earlier. The
     * height is stored through updateResolutionIcon with save set.
     */
    private void applyResolution() {
        devInfo = controlManager.prepareDevice();
        int resolutionLevel = devInfo.resolutionLevel;
        int resolution;
        if (devInfo.isHD_VGA) {
            resolution = resolutionLevel < 3 ? 720 : 360;
        } else {
            resolution = 1080;
        }
        if (devInfo.isFHD_VGA) {
            decodeType = 1;
            if (resolutionLevel < 3) {
                if (videoSurface != null) {
                    videoSurface.setDecodePar(1, decodeType);
                    decodeLevel = 1;
                }
                resolution = 1080;
            } else {
                if (videoSurface != null) {
                    videoSurface.setDecodePar(5, decodeType);
                    decodeLevel = 5;
                }
                resolution = 360;
            }
        }
        if (devInfo.isUHD_VGA) {
            Log.i("Halden", "setViewResolution=" + resolutionLevel);
            decodeType = 4;
            if (resolutionLevel == 1) {
                if (videoSurface != null) {
                    videoSurface.setDecodePar(1, decodeType);
                    decodeLevel = 1;
                }
                resolution = 1080;
            } else if (resolutionLevel == 4) {
                if (videoSurface != null) {
                    videoSurface.setDecodePar(4, decodeType);
                    decodeLevel = 4;
                }
                resolution = 720;
            } else if (resolutionLevel == 5) {
                if (videoSurface != null) {
                    videoSurface.setDecodePar(5, decodeType);
                    decodeLevel = 5;
                }
                resolution = 360;
            }
        }
        if (devInfo.isFHD_HD) {
            resolution = resolutionLevel < 3 ? 1080 : 720;
        }
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateResolutionIcon(landResolutionButton, resolution, true);
        } else {
            updateResolutionIcon(resolutionButton, resolution, true);
        }
    }

    /**
     * Resets the decor view's system UI flags to 0 on SDK levels above 11, which brings the bars
     * back for portrait; at level 11 and below nothing changes.
     */
    private void showSystemUi() {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk > 11 && sdk < 19) {
            getWindow().getDecorView().setSystemUiVisibility(0);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }

    /**
     * Applies a fixed set of system UI flags for landscape: one value below SDK 19 and another
     * from 19 on. SDK levels of 11 and below are left unchanged.
     */
    private void hideSystemUi() {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk > 11 && sdk < 19) {
            getWindow().getDecorView().setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    /**
     * Collects the selected saved positions into selectedLocations and their numbers into
     * deleteIds, skipping the add cell at the last index, then asks for confirmation. The message
     * warns when fewer than two positions would remain. With 3 saved and 2 selected, 3 - 2 = 1
     * picks the result-tips text; with 5 saved and 2 selected the plain confirm text is used.
     * Outside edit mode the message is empty and the id list stays empty.
     */
    private void showDeleteDialog() {
        selectedLocations = new ArrayList<>();
        final List<Integer> deleteIds = new ArrayList<>();
        String message;
        if (editMode) {
            for (int i = 0; i < locationInfos.size() - 1; i++) {
                if (locationAdapter.getIsSelected().get(i)) {
                    selectedLocations.add(locationInfos.get(i));
                    deleteIds.add(locationInfos.get(i).getmDevLocation());
                }
            }
            message = locationInfos.size() - 1 - selectedLocations.size() < 2
                    ? getString(R.string.list_delete_point_result_tips)
                    : getString(R.string.list_sure_to_delete_selected_record);
        } else {
            message = "";
        }
        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(this);
        builder.setMessage(message);
        // Re-enables reply handling so the FUNC_DELETE reply reaches deleteLocations. The chosen
        // numbers go out as one bitmask, so points 1 and 3 give 5, and edit mode ends at once
        // without waiting for the reply.
        builder.setPositiveButton(R.string.addcamera_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deviceSyncEnabled = true;
                controlManager.controlFunction(ControlManager.FLAG_DEV_LOCATION, toBitmask(deleteIds));
                exitEditMode();
            }
        });
        builder.setNegativeButton(R.string.my_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Pins the visible light layout to the bottom-left of its parent at wrap-content size, with 20
     * px of left and bottom padding. Only the view set for the current orientation changes.
     */
    private void updateLightLayoutPosition() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            lightLayout.setPadding(20, 0, 0, 20);
            lightLayout.setLayoutParams(params);
        } else {
            landLightLayout.setPadding(20, 0, 0, 20);
            landLightLayout.setLayoutParams(params);
        }
    }

    /**
     * Opens the light popup just to the right of the visible light button, at the button's height,
     * and dims the window to 0.8 alpha; the dismiss listener restores full alpha. The dimming and
     * the listener are applied even when the popup is already open.
     */
    private void showLightModePopup() {
        if (!lightPopup.isShowing()) {
            View contentView = lightPopup.getContentView();
            contentView.getLocationOnScreen(new int[2]);
            contentView.measure(0, 0);
            int[] location = new int[2];
            if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                lightPopup.setWidth(-2);
                lightPopup.setHeight(lightButton.getHeight());
                int width = lightButton.getWidth();
                lightButton.getLocationOnScreen(location);
                lightPopup.showAtLocation(lightButton, 0, location[0] + width, location[1]);
            } else {
                lightPopup.setWidth(-2);
                lightPopup.setHeight(landLightButton.getHeight());
                int width = landLightButton.getWidth();
                landLightButton.getLocationOnScreen(location);
                lightPopup.showAtLocation(landLightButton, 0, location[0] + width, location[1]);
            }
        }
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = 0.8f;
        getWindow().setAttributes(attributes);
        lightPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.alpha = 1.0f;
                getWindow().setAttributes(attributes);
            }
        });
    }

    /**
     * Shown by the cruise entry when fewer than two saved positions exist.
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
     * Places the resolution popup directly above the visible resolution button by dropping it
     * below the button with a negative offset. Non-type-6 devices get one option, with popup
     * height equal to the button's and an offset of -2 heights. Type 6 gets two rows, with height
     * twice the button's and an offset of -3/2 of that. Example with a 60 px button: type 6 gives
     * a 120 px popup at offset -180, so the popup's bottom meets the button's top.
     */
    private void showResolutionPopup() {
        int widthPixels = ScreenUtils.getScreenRealMetrics(this).widthPixels;
        ScreenUtils.getScreenWidth(this);
        if (!resolutionPopup.isShowing()) {
            View contentView = resolutionPopup.getContentView();
            contentView.getLocationOnScreen(new int[2]);
            contentView.measure(0, 0);
            if (devInfo.devType != 6) {
                if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    resolutionPopup.setWidth(resolutionButton.getWidth());
                    resolutionPopup.setHeight(resolutionButton.getHeight());
                    int height = resolutionPopup.getHeight();
                    resolutionPopup.showAsDropDown(resolutionButton, 0, height * -2);
                } else {
                    resolutionPopup.setWidth(landResolutionButton.getWidth());
                    resolutionPopup.setHeight(landResolutionButton.getHeight());
                    int height = resolutionPopup.getHeight();
                    resolutionPopup.showAsDropDown(landResolutionButton, 0, height * -2);
                }
            } else if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                resolutionPopup.setWidth(resolutionButton.getWidth());
                resolutionPopup.setHeight(resolutionButton.getHeight() * 2);
                int height = resolutionPopup.getHeight();
                resolutionPopup.showAsDropDown(resolutionButton, 0, height * -3 / 2);
            } else {
                resolutionPopup.setWidth(landResolutionButton.getWidth());
                resolutionPopup.setHeight(landResolutionButton.getHeight() * 2);
                int height = resolutionPopup.getHeight();
                resolutionPopup.showAsDropDown(landResolutionButton, 0, height * -3 / 2);
            }
        }
    }

    /**
     * Shown by message 65655 when the sampled frame rate stays low; the OK button only closes it.
     */
    private void showUhdDecodeTip() {
        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(this);
        builder.setMessage(R.string.live_decode_uhd_message_tips);
        builder.setPositiveButton(R.string.addcamera_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Shows the delete bar, with the delete button enabled only when something is selected.
     */
    private void showLocationEditMode() {
        updateDeleteState();
        deleteLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Lists every known device by name and uid and shows them under the title bar of the current
     * orientation. The popup and adapter are built on first use and refreshed afterwards, and the
     * current camIndex is marked selected. Picking a row calls onDeviceSelected with the row
     * position as the device index, then closes the popup. The window stays dimmed to 0.8 alpha
     * until dismissal.
     */
    private void showDeviceListPopup() {
        List<BindDeviceInfo> deviceInfos = new ArrayList<>();
        List<MyCamera> devices = DeviceManager.getDeviceManager().getDevices();
        deviceInfos.clear();
        for (int i = 0; i < devices.size(); i++) {
            deviceInfos.add(new BindDeviceInfo(devices.get(i).getDeviceName(), devices.get(i).getUID()));
        }
        if (deviceListPopup == null) {
            devicePopupView = LayoutInflater.from(this).inflate(R.layout.popup_select_event_list, null);
            deviceListView = (ListView) devicePopupView.findViewById(R.id.lv_select_event);
            deviceAdapter = new SelectDeviceAdapter(this, R.layout.adapter_select_event_list, deviceInfos);
            deviceListView.setAdapter(deviceAdapter);
            deviceListPopup = new PerfectPopupWindow(devicePopupView, -1, -2);
        } else {
            deviceAdapter.resetDeviceNameList(deviceInfos);
            deviceAdapter.notifyDataSetChanged();
        }
        deviceAdapter.initSelectState();
        deviceAdapter.getIsSelected().put(camIndex, true);
        deviceListPopup.setTouchOutsideDismiss(true);
        View anchor = mScreenOrientation != Configuration.ORIENTATION_LANDSCAPE ? findViewById(R.id.top_title_bar)
                : findViewById(R.id.top_title_bar_land);
        deviceListPopup.showAsDropDown(anchor);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onDeviceSelected(position);
                deviceListPopup.dismiss();
            }
        });
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = 0.8f;
        getWindow().setAttributes(attributes);
        deviceListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.alpha = 1.0f;
                getWindow().setAttributes(attributes);
            }
        });
    }

    private void stopVideo() {
        if (mediaManager != null) {
            mediaManager.stopVideo();
        }
    }

    /**
     * Passes 37 when a host device of type 1 is in swipe-down mode, which updateVideoLayout turns
     * into a 16:9 portrait box, and 36 otherwise. It then shows the device's background picture
     * and its name.
     */
    private void refreshLiveView() {
        updateVideoLayout(devInfo.devType == 1 && devInfo.isHost && ptzSwipeDownMode ? 37 : 36);
        backgroundSurface.setSurfaceBackground(devInfo.uid, R.drawable.my_camera_default);
        updateCamName();
    }

    /**
     * Requires mediaManager to be set, since there is no null check here.
     */
    private void startVideo() {
        mediaManager.startVideo(videoSurface);
    }

    /**
     * Writes the device name into the title of the current orientation's title bar.
     */
    private void updateCamName() {
        String devName = devInfo.devName;
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            landCamNameText.setText(devName);
        } else {
            camNameText.setText(devName);
        }
    }

    /**
     * Handles one press of a pan-tilt button; as wired in onTouch, commands are 1 left, 2 up, 3
     * right, 4 down and 5 centre. On DOWN it shows the pressed state and arrow, disables the media
     * buttons and sends the command; only non-centre commands set ptzCommandSent. On UP it
     * restores the visuals, re-enables controls if the stream is live and, for host type 1
     * devices, sends 0 to stop the move. Other actions, such as MOVE, are ignored.
     */
    public void controlPTZ(int action, ImageView button, ImageView arrow, int command) {
        boolean landscape = mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE;
        if (action == MotionEvent.ACTION_DOWN) {
            ptzPressed = true;
            if (landscape) {
                landBackgroundImage.setPressed(true);
            }
            button.setPressed(true);
            if (arrow != null) {
                arrow.setVisibility(View.VISIBLE);
            }
            updateControlEnabled(false);
            mediaManager.ctrlPTZCmd(command);
            if (command != 5) {
                ptzCommandSent = true;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            ptzPressed = false;
            if (landscape) {
                landBackgroundImage.setPressed(false);
            }
            button.setPressed(false);
            if (arrow != null) {
                arrow.setVisibility(View.GONE);
            }
            updateControlEnabled(liveStreamActive);
            if (devInfo.isHost && devInfo.devType == 1 && ptzCommandSent) {
                mediaManager.ctrlPTZCmd(0);
                ptzCommandSent = false;
            }
            // Only a centre release schedules the status query, which runs 1.5 s later; direction
            // releases rely on the stop command instead.
            if (command == 5) {
                // 回中后延时同步云台状态
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        controlManager.controlFunction(ControlManager.FLAG_DEV_PTZ_STATUS, "");
                    }
                }, 1500);
            }
        }
    }

    /**
     * Binds the portrait and landscape view sets once, so later code switches between them by
     * visibility. Hold-to-act controls (talk, directions, centre, cruise icon, up-down strip) get
     * the touch listener, and the rest get the click listener. It ends by laying out for the
     * current orientation and greying the controls, since liveStreamActive stays false until the
     * stream-start message.
     */
    @Override
    public void findViewById() {
        findViewById(R.id.img_title_back).setOnClickListener(this);

        topTitleBar = (LinearLayout) findViewById(R.id.top_title_bar);
        panTiltLayout = (LinearLayout) findViewById(R.id.ly_pan_tilt_ctrl);
        locationLayout = (RelativeLayout) findViewById(R.id.ly_location);
        bottomMenu = (LinearLayout) findViewById(R.id.ly_bottom_menu);
        pointCruiseLayout = (LinearLayout) findViewById(R.id.ly_point_cruise);
        ptzUpDownLayout = (LinearLayout) findViewById(R.id.ly_ptz_up_down);
        deleteLayout = (RelativeLayout) findViewById(R.id.rl_delete);
        ctrlLayout = (RelativeLayout) findViewById(R.id.rl_ctrl);

        setCamButton = (ImageView) findViewById(R.id.img_set_cam);
        fullScreenButton = (ImageView) findViewById(R.id.img_full_screen);
        talkButton = (ImageView) findViewById(R.id.img_ctrl_talk);
        recordButton = (ImageView) findViewById(R.id.img_ctrl_record);
        snapshotButton = (ImageView) findViewById(R.id.img_ctrl_snapshot);
        voiceButton = (ImageView) findViewById(R.id.img_ctrl_voice);
        resolutionButton = (ImageView) findViewById(R.id.img_ctrl_resolution);
        centerButton = (ImageView) findViewById(R.id.img_ctrl_center);
        leftButton = (ImageView) findViewById(R.id.img_ctrl_left);
        upButton = (ImageView) findViewById(R.id.img_ctrl_up);
        rightButton = (ImageView) findViewById(R.id.img_ctrl_right);
        downButton = (ImageView) findViewById(R.id.img_ctrl_down);
        selectAllButton = (ImageView) findViewById(R.id.img_select_all);
        deleteSelectButton = (ImageView) findViewById(R.id.img_delete_select);
        trackStatusIcon = (ImageView) findViewById(R.id.img_over);
        ptzUpDownIcon = (ImageView) findViewById(R.id.img_ptz_up_down);

        TextView locationHint = (TextView) findViewById(R.id.txt_location_hint);
        camNameText = (TextView) findViewById(R.id.txt_cam_name);
        locationEditText = (TextView) findViewById(R.id.txt_location_edit);

        trackingText = (TextView) findViewById(R.id.text_point_tracking);
        ptzUpDownText = (TextView) findViewById(R.id.text_ptz_up_down);
        motionTrackToggle = (ToggleButton) findViewById(R.id.toggle_btn_motion_track);
        modeRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        ctrlRadio = (RadioButton) findViewById(R.id.radio_btn_ctrl);
        locationRadio = (RadioButton) findViewById(R.id.radio_btn_location);
        locationGrid = (GridView) findViewById(R.id.gv_location);

        lightLayout = (LinearLayout) findViewById(R.id.ly_ctrl_light);
        lightButton = (ImageView) findViewById(R.id.img_ctrl_light);

        landRoot = (RelativeLayout) findViewById(R.id.land_xml);
        topTitleBarLand = (RelativeLayout) findViewById(R.id.top_title_bar_land);
        panTiltLand = (RelativeLayout) findViewById(R.id.rl_ctrl_pan_tilt_land);
        ctrlBarLand = (LinearLayout) findViewById(R.id.ly_ctrl_bar_land);
        landClockLayout = (LinearLayout) findViewById(R.id.ly_clock_land);
        landClockIcon = (ImageView) findViewById(R.id.img_clock_icon_land);
        landClockText = (TextView) findViewById(R.id.text_clock_num_land);
        landBackButton = (ImageView) findViewById(R.id.img_title_back_land);
        landBackgroundImage = (ImageView) findViewById(R.id.img_ctrl_bg_land);
        landTalkButton = (ImageView) findViewById(R.id.img_ctrl_talk_land);
        landRecordButton = (ImageView) findViewById(R.id.img_ctrl_record_land);
        landSnapshotButton = (ImageView) findViewById(R.id.img_ctrl_snapshot_land);
        landVoiceButton = (ImageView) findViewById(R.id.img_ctrl_voice_land);
        landResolutionButton = (ImageView) findViewById(R.id.img_ctrl_resolution_land);
        landCenterButton = (ImageView) findViewById(R.id.img_ctrl_center_land);
        landLeftButton = (ImageView) findViewById(R.id.img_ctrl_left_land);
        landUpButton = (ImageView) findViewById(R.id.img_ctrl_up_land);
        landRightButton = (ImageView) findViewById(R.id.img_ctrl_right_land);
        landDownButton = (ImageView) findViewById(R.id.img_ctrl_down_land);
        landCamNameText = (TextView) findViewById(R.id.txt_cam_name_land);
        landLightLayout = (LinearLayout) findViewById(R.id.ly_ctrl_light_land);
        landLightButton = (ImageView) findViewById(R.id.img_ctrl_light_land);

        liveVideoLayout = (RelativeLayout) findViewById(R.id.rl_live_video);
        RelativeLayout labelView = (RelativeLayout) findViewById(R.id.rl_live_video_label_view);
        clockLayout = (LinearLayout) findViewById(R.id.ly_clock);
        loadingProgress = (ProgressBar) findViewById(R.id.pb_wait_video);
        hwSurface hardwareSurfaceView = (hwSurface) findViewById(R.id.hardwareSurfaceMonitor);
        backgroundSurface = (bgSurface) findViewById(R.id.backgroundSurfaceView2);
        touchFrameLayout = (TouchFrameLayout) findViewById(R.id.new_surface_layout);
        touchFrameLayout.setTouchListener(this);

        SurfaceMonitor surfaceMonitor = (SurfaceMonitor) findViewById(R.id.surface_monitor);

        clockIcon = (ImageView) findViewById(R.id.img_clock_icon);
        talkLevelIcon = (ImageView) findViewById(R.id.img_show_talk_level);
        leftArrow = (ImageView) findViewById(R.id.img_show_left);
        upArrow = (ImageView) findViewById(R.id.img_show_up);
        rightArrow = (ImageView) findViewById(R.id.img_show_right);
        downArrow = (ImageView) findViewById(R.id.img_show_down);
        networkStateText = (TextView) findViewById(R.id.txt_network_state);
        clockText = (TextView) findViewById(R.id.txt_clock_num);
        loadingText = (TextView) findViewById(R.id.tv_loading);

        // landscape touch
        landTalkButton.setOnTouchListener(this);
        // The up-down strip and the landscape pan-tilt panel get the touch listener too, and
        // onTouch consumes every touch on them because it returns true.
        ptzUpDownLayout.setOnTouchListener(this);
        panTiltLand.setOnTouchListener(this);
        landLeftButton.setOnTouchListener(this);
        landUpButton.setOnTouchListener(this);
        landRightButton.setOnTouchListener(this);
        landDownButton.setOnTouchListener(this);
        landCenterButton.setOnTouchListener(this);
        fullScreenButton.setOnClickListener(this);
        landBackButton.setOnClickListener(this);
        landRecordButton.setOnClickListener(this);
        landSnapshotButton.setOnClickListener(this);
        landVoiceButton.setOnClickListener(this);
        landResolutionButton.setOnClickListener(this);
        landCamNameText.setOnClickListener(this);
        landLightButton.setOnClickListener(this);// land light mode

        // set listener
        pointCruiseLayout.setOnClickListener(this);
        locationGrid.setOnItemClickListener(this);
        talkButton.setOnTouchListener(this);
        leftButton.setOnTouchListener(this);
        upButton.setOnTouchListener(this);
        rightButton.setOnTouchListener(this);
        downButton.setOnTouchListener(this);
        centerButton.setOnTouchListener(this);
        trackStatusIcon.setOnTouchListener(this);
        setCamButton.setOnClickListener(this);
        ctrlRadio.setOnClickListener(this);
        locationRadio.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        snapshotButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        resolutionButton.setOnClickListener(this);
        camNameText.setOnClickListener(this);
        locationEditText.setOnClickListener(this);
        motionTrackToggle.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteSelectButton.setOnClickListener(this);
        lightButton.setOnClickListener(this); // portrait light mode

        updateLayoutForOrientation();

        updateControlEnabled(liveStreamActive);
        updatePtzButtons(liveStreamActive);
    }

    /**
     * Forwards each talk level to the handler as message 65602, where the matching icon is set on
     * the handler's thread.
     */
    @Override
    public void getDecibelLevel(int audioLevel) {
        Message msg = mHandler.obtainMessage(65602);
        msg.obj = audioLevel;
        mHandler.sendMessage(msg);
    }

    /**
     * Reads the device index (-1 when absent) and the uid from the launch bundle, then builds the
     * managers in order. The control manager comes first because prepareDevice needs it. The uid
     * falls back to devInfo.uid, so that initMediaManager and the mute preference have one when
     * the index is -1. The stored mute flag for that uid is applied at once. A null bundle returns
     * early and leaves the managers unset.
     */
    @Override
    public void getParams(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        camIndex = bundle.getInt("index", -1);
        camUid = bundle.getString("cam_uid", "");
        initControlManager(camIndex);

        devInfo = controlManager.prepareDevice();

        if (TextUtils.isEmpty(camUid)) {
            camUid = devInfo.uid;
        }

        initMediaManager(camIndex);

        // read mediaMute state default false
        audioMuted = PrefUtil.readBooleanFromUserFile(this, "volume_mute", camUid);
        if (mediaManager != null) {
            mediaManager.setMute(audioMuted);
        }

        setKeepOn(true);
        setScreenRotate(true);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {

            // media handler
            case 4: // 视频开始
                // Stream started: marks it live, hides the spinner and brings the surface above
                // other views. It re-applies the user's mute choice, since the stop message forces
                // mute, and tells the watchdog that frames arrived, which clears its pending
                // timeouts.
                liveStreamActive = true;
                loadingProgress.setVisibility(View.GONE);

                if (videoSurface != null && videoSurface.getVisibility() == View.GONE) {
                    videoSurface.setVisibility(View.VISIBLE);
                    videoSurface.setZOrderOnTop(true);
                    videoSurface.setZOrderMediaOverlay(true);
                }
                if (!ptzPressed) {
                    updateControlEnabled(liveStreamActive);
                    updatePtzButtons(liveStreamActive);
                }
                if (mediaManager != null) {
                    mediaManager.setMute(audioMuted);
                }
                handleLoadingTimeout(MSG_HANDLE_VIDEO_FRAME_RIGHT);

                break;

            // Stream stopped: shows the spinner and re-arms the watchdog only while visible. It
            // ends any recording as not user-requested, so the bad-network toast is shown, then
            // mutes, stops talk and greys the controls.
            case 5: // 视频停止
                liveStreamActive = false;

                loadingProgress.setVisibility(View.VISIBLE);

                if (activityVisible) {
                    handleLoadingTimeout(MSG_HANDLE_VIDEO_FRAME_EXCEPTION);
                }

                stopRecording(false);
                if (mediaManager != null) {
                    mediaManager.setMute(true);
                }

                setTalking(false);
                resetPtzPressed();
                updateControlEnabled(liveStreamActive);
                updatePtzButtons(liveStreamActive);
                break;
            // Shows the received speed in KB, printing msg.obj as it is. With showStatusDetail
            // set, session modes 0, 1 and 2 become P2P, Relay and Lan, and any other value becomes
            // none.
            case 6: { // 网速信息
                String netType = "";

                if (showStatusDetail) {
                    int sessionMode = camera.getSessionMode();
                    String mode;
                    if (sessionMode == 0) {
                        mode = "P2P";
                    } else if (sessionMode == 1) {
                        mode = "Relay";
                    } else if (sessionMode == 2) {
                        mode = "Lan";
                    } else {
                        mode = "none";
                    }
                    netType = " 【" + mode
                            + "】" + " 【LocalNat:"
                            + camera.getLocalNatType() + "    RemoteNat:"
                            + camera.getRemoteNatType() + "】";
                }

                String network = msg.obj + "KB" + netType;
                if (networkStatusPadded) {
                    network = " " + network + " ";
                }
                networkStateText.setText(network);
                break;
            }
            // Recording confirmed: starts the tick timer, zeroes both clocks and moves the state
            // from preparing to recording.
            case 7: // 录像开始
                recordTimer.startRecordTimer();
                clockText.setText(Utils.intToDate(0));
                landClockText.setText(Utils.intToDate(0));
                recording = true;
                recordPreparing = false;
                break;
            case 22: // 录像失败
                ToastUtils.showShort(this, R.string.addcamera_fail_recording_video);
                recordTimer.stopRecordTimer();
                clockText.setText("");
                landClockText.setText("");
                recording = false;
                recordPreparing = false;
                updateRecordIndicator(recording || recordPreparing);
                break;
            // Timer tick: msg.obj holds the elapsed count, which Utils.intToDate formats for both
            // clocks. Each tick flips the clock icons between visible and invisible, so they
            // blink.
            case 8: // 录像计时
                clockText.setText(Utils.intToDate(Integer.parseInt(msg.obj
                        .toString())).toString());
                landClockText.setText(Utils.intToDate(Integer.parseInt(msg.obj
                        .toString())).toString());

                clockIcon.setVisibility(clockIcon.getVisibility() == View.VISIBLE ? View.INVISIBLE
                        : View.VISIBLE);
                landClockIcon
                        .setVisibility(landClockIcon.getVisibility() == View.VISIBLE ? View.INVISIBLE
                                : View.VISIBLE);

                break;
            // Recording finished. The stored toast appears only if recording had really started,
            // with stopRecordPending picking the user-stop or the bad-network text; then both
            // clocks and flags reset.
            case 9: // 录像完成
                if (recording) {
                    if (stopRecordPending) {
                        ToastUtils.showShort(this, R.string.list_videos_stored);
                        stopRecordPending = false;
                    } else {
                        ToastUtils.showShort(this, R.string.list_videos_stored_by_bad_network);
                    }
                }
                recordTimer.stopRecordTimer();
                clockText.setText("");
                landClockText.setText("");
                recording = false;
                recordPreparing = false;
                updateRecordIndicator(recording || recordPreparing);
                break;
            case 65593: // 录像保存失败

                if (recording) {
                    if (stopRecordPending) {
                        ToastUtils.showShort(this, R.string.list_videos_stored_failed);
                        stopRecordPending = false;
                    } else {
                        ToastUtils.showShort(this, R.string.list_videos_stored_by_bad_network);
                    }
                }

                recordTimer.stopRecordTimer();
                clockText.setText("");
                landClockText.setText("");
                recording = false;
                recordPreparing = false;
                updateRecordIndicator(recording || recordPreparing);
                break;
            // Both snapshot outcomes re-enable the portrait snapshot button that takeSnapshot
            // disabled.
            case 16: // 抓拍成功
                ToastUtils.showShort(this, R.string.list_the_snapshot_has_been_stored);
                snapshotButton.setEnabled(true);
                break;
            case 65592: // 抓拍失败
                ToastUtils.showShort(this, R.string.snapshot_has_been_stored_failed);
                snapshotButton.setEnabled(true);
                break;
            case 65602: // 对讲音量图标
                talkLevelIcon.setImageResource(talkLevelIcons[(Integer) msg.obj - 1]);
                break;

            // Starts a sampler that reads the surface's frame rate every second after a one-second
            // delay, skipping infinite readings. The average is checked only when exactly 20
            // readings have been taken. Example: 20 readings summing 200 give 10 fps, below 12, so
            // message 65655 is posted once; later readings never reach the check again.
            case 65654: // 帧率检测
                fpsTimer = new Timer();
                fpsTimer.schedule(new TimerTask() {
                    double total = 0;
                    int count = 0;

                    @Override
                    public void run() {
                        if (videoSurface != null && !(Double.isInfinite(videoSurface.getFps()))) {
                            count++;
                            total += videoSurface.getFps();
                        }
                        if (count == 20 && (total / 20) < 12) {
                            mHandler.sendEmptyMessage(65655);
                        }
                    }
                }, 1000, 1000);
                break;

            // Low frame rate: stops sampling and shows the decoding tip.
            case 65655: // 帧率过低
                if (fpsTimer != null) {
                    fpsTimer.cancel();
                    fpsTimer = null;
                }
                showUhdDecodeTip();
                break;

            // Stream format changed: sampling stops. An HEVC stream sets decode level 1 with the
            // current type, and any other format asks the device for its current resolution, whose
            // reply leads back to applyResolution through 65639. Nothing happens when there is no
            // surface.
            case 65656: { // 码流格式变化
                stopTimer();
                final String mimeType = (String) msg.obj;
                Log.i("Halden", "video change mime=" + mimeType);
                if (videoSurface != null) {
                    if ("video/hevc".equals(mimeType)) {
                        videoSurface.setDecodePar(1, decodeType);
                        decodeLevel = 1;
                    } else {
                        controlManager.controlFunction(ControlManager.FLAG_DEV_CURRENT_RESOLUTION, camIndex);
                    }
                }
                break;
            }

            // Motion-track set reply: toasts the new state from devInfo.autoTrack and mirrors it
            // on the toggle. It then writes the toggle state back as the device parameter and
            // refreshes the tracking text.
            case 65537: // 移动追踪设置结果
                if (devInfo.autoTrack != 0) {
                    ToastUtils.showShort(this, R.string.list_open_move_track);
                } else {
                    ToastUtils.showShort(this, R.string.list_close_move_track);
                }
                motionTrackToggle.setChecked(devInfo.autoTrack == 0 ? false : true);
                controlManager.adjustParameter(ControlManager.FLAG_DEV_AUTO_TRACK, motionTrackToggle.isChecked());
                updateTrackingText();
                break;

            case 65536: // 同步移动追踪状态
                motionTrackToggle.setChecked(devInfo.autoTrack == 0 ? false : true);
                updateTrackingText();
                break;

            // Leaves edit mode and decides the cruise icon. With pTrackStatus -1, the icon shows
            // when both the location bitmask and pTrackTimes are non-zero; otherwise it also needs
            // pTrackStatus 1. Example: location 5, pTrackTimes 2 and status 0 hide the icon.
            case 65539:

                exitEditMode();
                if (devInfo.pTrackStatus == -1) {

                    trackStatusIcon
                            .setVisibility(devInfo.location == 0 || devInfo.pTrackTimes == 0 ? View.GONE
                                    : View.VISIBLE);
                } else {
                    trackStatusIcon
                            .setVisibility(devInfo.pTrackStatus == 1 && devInfo.location != 0
                                    && devInfo.pTrackTimes != 0 ? View.VISIBLE : View.GONE);
                }

                updateTrackingText();
                break;
            // Same handling as 65539; DeviceSetListener posts this code for point-track replies.
            case 65538:// 點巡設置成功
                exitEditMode();
                if (devInfo.pTrackStatus == -1) {

                    trackStatusIcon
                            .setVisibility(devInfo.location == 0 || devInfo.pTrackTimes == 0 ? View.GONE
                                    : View.VISIBLE);
                } else {
                    trackStatusIcon
                            .setVisibility(devInfo.pTrackStatus == 1 && devInfo.location != 0
                                    && devInfo.pTrackTimes != 0 ? View.VISIBLE : View.GONE);
                }

                updateTrackingText();
                break;

            // Position saved: rebinds the grid so the new cell shows, clears selections and shows
            // the edit link once at least one saved position exists. The grabbed frame is recycled
            // 100 ms later, after the reply has already written it to disk.
            case 65541:// 收藏点保存成功
                locationAdapter.setLocationInfoList(locationInfos);
                locationGrid.setAdapter(locationAdapter);
                locationAdapter.initSelectState();
                locationAdapter.notifyDataSetChanged();
                locationEditText.setVisibility(locationInfos.size() - 1 > 0 ? View.VISIBLE
                        : View.INVISIBLE);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (currentBitmap != null && !currentBitmap.isRecycled()) {
                            currentBitmap.recycle();
                        }
                        currentBitmap = null;
                        System.gc();
                    }
                }, 100);
                ToastUtils.showShort(this, R.string.list_save_point_success);
                break;
            // Positions deleted: rebinds the grid. When fewer than two remain it sends a
            // point-track request with an empty bitmask (0L), and the edit link hides when none
            // remain.
            case 65542:// 删除收藏点
                locationAdapter.setLocationInfoList(locationInfos);
                locationGrid.setAdapter(locationAdapter);
                if (locationInfos.size() - 1 < 2) {
                    controlManager.controlFunction(ControlManager.FLAG_DEV_POINT_TRACK, 0L);
                }
                locationEditText.setVisibility(locationInfos.size() - 1 > 0 ? View.VISIBLE
                        : View.INVISIBLE);
                ToastUtils.showShort(this, R.string.list_delete_success);
                break;
            // Saved-position list built from the first GET reply. It fills and rebinds the grid,
            // leaves edit mode, updates the cruise icon and tracking text, shows the mode tabs,
            // and enables the centre buttons only while the stream is live.
            case 65543:// 生成收藏列表

                locationAdapter.setLocationInfoList(locationInfos);
                refreshLocationGrid();
                exitEditMode();
                if (devInfo.pTrackStatus == -1) {

                    trackStatusIcon
                            .setVisibility(devInfo.location == 0 || devInfo.pTrackTimes == 0 ? View.GONE
                                    : View.VISIBLE);
                } else {
                    trackStatusIcon
                            .setVisibility(devInfo.pTrackStatus == 1 && devInfo.location != 0
                                    && devInfo.pTrackTimes != 0 ? View.VISIBLE : View.GONE);
                }
                updateTrackingText();
                locationEditText.setVisibility(locationInfos.size() - 1 > 0 ? View.VISIBLE
                        : View.INVISIBLE);
                modeRadioGroup.setVisibility(View.VISIBLE);
                centerButton.setEnabled(liveStreamActive);
                centerButton.setImageAlpha(liveStreamActive ? 255 : 100);
                landCenterButton.setEnabled(liveStreamActive);
                landCenterButton.setImageAlpha(liveStreamActive ? 255 : 100);
                break;

            // Posted by the listener after a current-resolution reply, so applyResolution runs on
            // the handler's thread.
            case 65639: // 设置分辨率
                applyResolution();
                break;

            // Thirty-second timeout started by setResolution with no reply yet: closes the wait
            // dialog and reports failure.
            case 65604: // 分辨率切换超时
                mHandler.removeMessages(65604);
                dismissProgress();
                ToastUtils.showShort(this, getString(R.string.setting_set_fail));
                break;

            // Resolution reply: cancels the timeout and closes the dialog. A value of -1 stops
            // here; any other value is stored as the current height and the surface is shown on
            // top.
            case 17: { // 分辨率切换完成
                dismissProgress();
                mHandler.removeMessages(65604);
                int resolution = Integer.parseInt(msg.obj.toString());
                if (resolution == -1) {
                    break;
                }

                if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    updateResolutionIcon(landResolutionButton, resolution, true);
                } else {
                    updateResolutionIcon(resolutionButton, resolution, true);
                }
                if (videoSurface != null) {
                    videoSurface.setVisibility(View.VISIBLE);
                    videoSurface.setZOrderOnTop(true);
                    videoSurface.setZOrderMediaOverlay(true);
                }
                break;
            }
            case 65620: // 灯光设置成功
                ToastUtils.showShort(this, R.string.setting_set_success);
                break;

            // Light set failed: restores the button selection to the device's stored infrared
            // mode.
            case 65621: // 灯光设置失败
                updateLightModeSelection(devInfo.infraredMode);
                break;
            // Load timeout: two timeouts, or a restart count already at 5, show an error and leave
            // the screen. Example: the first timeout sets the count to 1 and waits; a second one
            // with no frames in between closes the screen.
            case MSG_HANDLE_VIDEO_FRAME_EXCEPTION:

                frameExceptionCount++;
                if (frameExceptionCount >= 2 || frameErrorCount >= 5) {
                    ToastUtils.showShort(this, R.string.media_video_frame_exception);
                    mHandler.removeMessages(MSG_HANDLE_VIDEO_FRAME_ERROR);
                    onBackPressed();
                }

                break;
            // Frames arrived: only the timeout count is cleared, and the restart count keeps its
            // value.
            case MSG_HANDLE_VIDEO_FRAME_RIGHT:
                frameExceptionCount = 0;
                break;

            // Restart watchdog. While fewer than five restarts have run, it stops and restarts
            // video and re-posts itself five seconds later, so retries come at 5 s intervals until
            // handleLoadingTimeout cancels them on stream start. The sixth firing gives up and
            // leaves the screen.
            case MSG_HANDLE_VIDEO_FRAME_ERROR:
                if (frameErrorCount < 5) {
                    stopVideo();
                    startVideo();
                    frameErrorCount++;
                    mHandler.sendEmptyMessageDelayed(MSG_HANDLE_VIDEO_FRAME_ERROR, 5 * 1000);
                } else {
                    ToastUtils.showShort(this, R.string.media_video_frame_exception);
                    mHandler.removeMessages(MSG_HANDLE_VIDEO_FRAME_ERROR);
                    onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Depends on getParams having built controlManager and devInfo. It sets up rotation handling,
     * the record tick timer, the click sound and the decibel listener, seeds the location grid
     * with its add cell, hooks DeviceSetListener and asks for the current resolution. It then arms
     * the load watchdog, looks up the camera by uid and creates the video surface; host devices
     * also get their cloud state set.
     */
    @Override
    protected void initAction() {
        hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        orientationListener = new OrientionChangeListener(this);
        rotationObserver = new RotationObserver(this, mHandler, orientationListener);
        recordTimer = new RecordTimer(mHandler);

        // 创建SoundPool
        if (Build.VERSION.SDK_INT >= 21) {
            // SoundPool.Builder and AudioAttributes need API 21. Older systems use the legacy
            // constructor with the music stream, and both paths cap the pool at five streams.
            soundPoolBuilder = new SoundPool.Builder();
            // 最大音频流数量
            soundPoolBuilder.setMaxStreams(5);
            // AudioAttributes是一个封装音频各种属性的类
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            // 设置音频用途
            attrBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
            soundPoolBuilder.setAudioAttributes(attrBuilder.build());
            soundPool = soundPoolBuilder.build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }

        cameraClickSoundId = soundPool.load(this, R.raw.camera_click, 1);// 添加声音
        audioDecibelLevel = AudioDecibelLevel.getInstance();
        if (audioDecibelLevel != null) {
            audioDecibelLevel.setDecibelLevelListener(this);
        }

        // add location button
        locationInfos.add(new LocationInfo(10, "", "", ""));
        // The add cell is already in locationInfos at this point, so the adapter starts with one
        // cell and saved positions are later inserted before it.
        locationAdapter = new LocationAdapter(this, locationInfos, locationGrid);
        refreshLocationGrid();

        setDeviceListener = new DeviceSetListener();
        // The listener is set before the resolution request is sent, so the reply reaches
        // DeviceSetListener.
        controlManager.setSetDeviceListen(setDeviceListener);
        controlManager.controlFunction(ControlManager.FLAG_DEV_CURRENT_RESOLUTION, camIndex);

        // 加载超时检测
        handleLoadingTimeout(MSG_HANDLE_VIDEO_FRAME_EXCEPTION);

        // playStream needs touchFrameLayout from findViewById. It only creates and hides the
        // surface; onResume starts the video.
        camera = DeviceManager.getDeviceManager().getDeviceByUidFromList(camUid);
        playStream();

        if (devInfo.isHost) {
            showMessageDialog(camUid);
        }

    }

    @Override
    public boolean isScaleDisplayer() {
        if (videoSurface != null) {
            videoSurface.isScaleDisplay();
        }
        return false;
    }

    /**
     * In landscape, back only rotates to portrait. In portrait it stops recording as a user stop
     * and saves the current preview as the device's snapshot image when storage permission is held
     * and a path exists. Then it closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            stopRecording(true);
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                String savePath = PathUtil.getSnapshotPath(this, devInfo.uid);

                if (null != savePath && !savePath.equals("")) {
                    mediaManager.savePreviewBmp(savePath);
                }
            } else {
                ToastUtils.showShort(this, R.string.addcamera_to_open_storage_author_title);
            }
            super.onBackPressed();
        }
    }

    /**
     * Reapplies the whole screen for the new orientation: system bars, PTZ swipe mode (forced on
     * for host type 1 devices), layout, video box and control states. Popups are dismissed because
     * they were anchored to the other orientation's views. A pan-tilt move still running is
     * stopped with command 0, and the record indicator is redrawn on the newly visible set.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        disableOrientationListener();
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideSystemUi();
        } else {
            showSystemUi();
        }
        ptzSwipeDownMode = false;
        ptzPressed = false;
        setTalking(false);

        if (devInfo.devType == 1 && devInfo.isHost) {
            ptzSwipeDownMode = true;
        }
        updatePtzSwipeIcon(ptzSwipeDownMode);

        updateLayoutForOrientation();
        refreshLiveView();
        updateControlEnabled(liveStreamActive);
        updatePtzButtons(liveStreamActive);

        dismissPopups();
        refreshLocationGrid();

        if (devInfo.isHost && devInfo.devType == 1 && ptzCommandSent) {
            mediaManager.ctrlPTZCmd(0);
            ptzCommandSent = false;
        }

        updateRecordIndicator(recording || recordPreparing);
    }

    /**
     * Tears down in order: the dialog, the resolution timeout, the orientation listener, the sound
     * pool and the image caches. The media manager is released before the surface it draws into,
     * then the decibel listener. decodeLevel returns to 0, so playStream would not hand old
     * parameters to a new surface.
     */
    @Override
    protected void onDestroy() {
        activityVisible = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        mHandler.removeMessages(65604);
        orientationListener.disable();
        soundPool.release();
        clearGlideCache(this);

        if (mediaManager != null) {
            mediaManager.releaseIFrameDataListen();
            mediaManager.releaseManager();
            mediaManager = null;
        }

        if (audioDecibelLevel != null) {
            audioDecibelLevel.setDecibelLevelListener(null);
            audioDecibelLevel = null;
        }

        decodeLevel = 0;

        if (videoSurface != null) {
            videoSurface.destroy();
            videoSurface = null;
        }
        super.onDestroy();
    }

    /**
     * Pans the scaled video by the offset the touch layer reports; ignored before the surface
     * exists.
     */
    @Override
    public void onDisplayerOffset(int offsetX, int offsetY) {

        if (null != videoSurface) {
            videoSurface.displayerOffset(offsetX, offsetY);
        }
    }

    /**
     * Outside edit mode, taps less than a second apart are dropped. The last cell adds a position,
     * allowed only after the list has loaded and while its index is below 8. That caps saved
     * positions at eight: with 8 saved, the add cell sits at index 8 and shows a limit toast.
     * Other cells move the camera there. In edit mode, a tap on any cell except the last toggles
     * its selection and keeps selectedCount and the select-all and delete states in step.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 防止连续点击
        if (!editMode) {
            long clickTime = SystemClock.elapsedRealtime();
            if (clickTime - lastItemClickTime < 1000) {
                return;
            }
            lastItemClickTime = clickTime;
        }
        if (!editMode) {
            if (position == locationInfos.size() - 1) {

                if (locationLoaded) {

                    if (position < 8) {
                        // 弹窗编辑收藏点名称
                        showAddLocationPopup();
                    } else {
                        ToastUtils.showShort(this, R.string.list_up_point_tips);
                    }
                } else {
                    ToastUtils.showShort(this, R.string.list_bad_netWork_try_again);
                }
            } else {
                gotoLocation(position);
            }
        } else {
            if (position < parent.getChildCount() - 1) {
                if (locationAdapter.getIsSelected().get(position)) {
                    locationAdapter.getIsSelected().put(position, false);
                    allSelected = false;
                    selectedCount--;
                    updateDeleteState();
                    updateSelectAllState();
                } else {

                    locationAdapter.getIsSelected().put(position, true);
                    selectedCount++;
                    if (selectedCount < locationInfos.size() - 1) {
                        allSelected = false;
                        updateSelectAllState();
                    } else {
                        allSelected = true;
                        updateSelectAllState();
                    }

                    updateDeleteState();
                }
                locationAdapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * A landscape tap on the video toggles the title bar and control bar. It also toggles the
     * pan-tilt panel for type 1 devices and the light control for host type 6 devices. Returns
     * false in both orientations.
     */
    @Override
    public boolean onLayerClickDone() {
        if (mScreenOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        //控制相关
        topTitleBarLand.setVisibility(topTitleBarLand.getVisibility() == View.VISIBLE ? View.GONE
                : View.VISIBLE);
        ctrlBarLand.setVisibility(ctrlBarLand.getVisibility() == View.VISIBLE ? View.GONE
                : View.VISIBLE);
        if (devInfo.devType == 1) {
            panTiltLand
                    .setVisibility(panTiltLand.getVisibility() == View.VISIBLE ? View.GONE
                            : View.VISIBLE);
        }
        if (devInfo.devType == 6 && devInfo.isHost) {
            landLightLayout
                    .setVisibility(landLightLayout.getVisibility() == View.VISIBLE ? View.GONE
                            : View.VISIBLE);
        }

        return false;
    }

    /**
     * Marks a network change and stops any recording as not user-requested. The first event after
     * registration does nothing else. Later events with state 0 or 1 stop video, then 2.5 s later
     * re-read devInfo up to ten times back to back. Video starts, and streamRestarted is set, on
     * the first read that finds the device online while the screen is visible.
     */
    public void onNetworkChange(int state) {
        networkChanged = true;

        if (networkChanged && !firstNetworkEvent) {
            if (state == 0 || state == 1) {
                stopVideo();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < 10; i++) {
                            devInfo = controlManager.prepareDevice();
                            if (devInfo.isOnLine && activityVisible) {
                                startVideo();
                                // 视频流已重新开启
                                streamRestarted = true;
                                return;
                            }
                        }
                    }
                }, 2500);
            }
        }
        firstNetworkEvent = false;
        stopRecording(false);
    }

    /**
     * With 37 in portrait, the video box is full width at 16:9 height, so 1080 px wide gives 607
     * px tall. Landscape fills the parent, and otherwise the box takes the leftover weight in its
     * linear layout.
     */
    private void updateVideoLayout(int sdkVersion) {

        if (sdkVersion == 37 && mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            LinearLayout.LayoutParams videoLayoutParams = new LinearLayout.LayoutParams(mScreenRealWidth, mScreenRealWidth * 9 / 16);
            liveVideoLayout.setLayoutParams(videoLayoutParams);
        } else if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            liveVideoLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, 0, 1.0f);
            liveVideoLayout.setLayoutParams(params);
        }
    }

    /**
     * Clearing activityVisible keeps the stream-stop message from re-arming the watchdog and the
     * network task from restarting video.
     */
    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;
    }

    /**
     * Recreates or hides the surface, marks the screen visible and starts video unless a
     * network-recovery task already restarted it: with no change, on the first event, or without a
     * restart, video starts. Then the control manager is reacquired (the shared instance, else a
     * new one) and devInfo refreshed. The listener is set again, type 1 devices are asked for
     * pan-tilt status, and the rotation and network observers are registered.
     */
    @Override
    protected void onResume() {
        super.onResume();
        playStream();
        Log.i("Halden", "onResume() uid:" + (devInfo != null ? devInfo.uid : ""));
        activityVisible = true;

        if (!networkChanged || firstNetworkEvent || (networkChanged && !streamRestarted)) {
            startVideo();
        }

        controlManager = ControlManager.getControlManager();
        if (controlManager == null) {
            controlManager = new ControlManager(camIndex, this);
        }
        devInfo = controlManager.prepareDevice();

        // 重置监听
        controlManager.setSetDeviceListen(setDeviceListener);
        if (devInfo.devType == 1) {
            controlManager.controlFunction(ControlManager.FLAG_DEV_PTZ_STATUS, "");
        }

        // add rotation observer
        rotationObserver.startObserver();
        NetworkChangeCallback.getInstance().addObserver(networkObserver);
        if (devInfo.devType == 1 && devInfo.isHost) {
            ptzSwipeDownMode = true;
        }
        refreshLiveView();
        updatePtzSwipeIcon(ptzSwipeDownMode);

    }

    /**
     * Scales the video around the given offset for pinch gestures from the touch layer.
     */
    @Override
    public void onScaleGesture(int xoffset, int yoffset, float scale) {
        if (null != videoSurface) {
            videoSurface.scaleView(xoffset, yoffset, scale);
        }
    }

    /**
     * Routes clicks from both orientation sets; each portrait id shares a case with its landscape
     * twin.
     */
    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
            case R.id.img_title_back_land:
                //返回
                onBackPressed();

                break;
            case R.id.img_full_screen:
                //全屏查看
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            // Record and snapshot need a valid SD card with at least 100 free, as
            // Utils.getSDCardFreeSize measures it. Without storage permission, the action is
            // remembered in pendingAction and run from permissionResult once granted.
            case R.id.img_ctrl_record:
            case R.id.img_ctrl_record_land:
                //录像相关
                if (Utils.isSDCardValid() && Utils.getSDCardFreeSize() >= 100) {
                    if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        toggleRecord();
                    } else {
                        pendingAction = recordAction;
                    }
                } else {
                    ToastUtils.showShort(this, R.string.list_media_toast_storage_space_less);
                }

                break;
            case R.id.img_ctrl_snapshot:
            case R.id.img_ctrl_snapshot_land:
                //抓拍相关
                if (Utils.isSDCardValid() && Utils.getSDCardFreeSize() >= 100) {
                    if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        takeSnapshot();
                    } else {
                        pendingAction = snapshotAction;
                    }
                } else {
                    ToastUtils.showShort(this, R.string.list_media_toast_storage_space_less);
                }
                break;
            case R.id.img_ctrl_voice:
            case R.id.img_ctrl_voice_land:
                //静音按钮
                toggleMute();
                break;
            // A click flips talk based on the visible talk button's selected state.
            case R.id.img_ctrl_talk:
            case R.id.img_ctrl_talk_land:
                setTalking(!(mScreenOrientation != Configuration.ORIENTATION_LANDSCAPE ? talkButton.isSelected()
                        : landTalkButton.isSelected()));
                break;
            case R.id.img_ctrl_resolution:
            case R.id.img_ctrl_resolution_land:
                //分辩率
                showResolutionOptions();
                break;
            // Dismisses the popup before switching. The flag set after the call is read when the
            // device replies, not by switchResolution itself.
            case R.id.popup_ctrl_resolution:
                //分辩率选项1
                if (null != resolutionPopup) {
                    resolutionPopup.dismiss();
                }
                switchResolution(resolutionOption1Value);
                resolutionOption1Selected = true;
                break;
            case R.id.popup_ctrl_resolution2:
                //分辩率选项2
                if (null != resolutionPopup) {
                    resolutionPopup.dismiss();
                }
                switchResolution(resolutionOption2Value);
                resolutionOption1Selected = false;
                break;
            case R.id.txt_cam_name:
            case R.id.txt_cam_name_land:
                // 显示设备列表
                showDeviceListPopup();
                break;
            // Replies that arrive while settings are open are ignored until a later action sets
            // deviceSyncEnabled again.
            case R.id.img_set_cam:

                //设备设置按钮
                deviceSyncEnabled = false;
                Bundle bundle = new Bundle();
                bundle.putInt("index", camIndex);
                startActivity(SetCamActivity.class, bundle);
                break;

            // Shows the control panel and highlights its label; the other radio button is
            // unchecked by hand.
            case R.id.radio_btn_ctrl:
                //控制布局
                ctrlLayout.setVisibility(View.VISIBLE);
                locationLayout.setVisibility(View.GONE);
                locationRadio.setChecked(false);
                ((TextView) findViewById(R.id.tv_radio_btn_ctrl))
                        .setTextColor(ContextCompat.getColor(this, R.color.color_4D95FF));
                ((TextView) findViewById(R.id.tv_radio_btn_location))
                        .setTextColor(ContextCompat.getColor(this, R.color.color_999999));
                break;
            case R.id.radio_btn_location:
                //收藏布局
                ctrlLayout.setVisibility(View.GONE);
                locationLayout.setVisibility(View.VISIBLE);
                ctrlRadio.setChecked(false);
                ((TextView) findViewById(R.id.tv_radio_btn_ctrl))
                        .setTextColor(ContextCompat.getColor(this, R.color.color_999999));
                ((TextView) findViewById(R.id.tv_radio_btn_location))
                        .setTextColor(ContextCompat.getColor(this, R.color.color_4D95FF));
                break;
            // The toggle has already flipped when the click arrives, so its new checked state is
            // sent; the reply comes back as 65537.
            case R.id.toggle_btn_motion_track:
                deviceSyncEnabled = true;
                if (motionTrackToggle.isChecked()) {
                    controlManager.controlFunction(ControlManager.FLAG_DEV_AUTO_TRACK, true);
                } else {
                    controlManager.controlFunction(ControlManager.FLAG_DEV_AUTO_TRACK, false);
                }
                break;
            case R.id.txt_location_edit:

                // if first point cruise is going cant edit point
                if (devInfo.pTrackStatus == -1 && devInfo.pTrackTimes != 0) {
                    // Editing is refused while a cruise runs: status 1, or status -1 with a
                    // non-zero cruise count.
                    return;
                } else if (devInfo.pTrackStatus == 1) {
                    // 巡航中不能编辑
                    return;
                }

                // The same link enters and leaves edit mode. Entering relabels it as cancel in red
                // and shows the delete bar.
                if (editMode) {
                    exitEditMode();
                } else {
                    editMode = true;
                    locationEditText.setText(getString(R.string.my_cancle));
                    locationEditText.setTextColor(Color.RED);
                    showLocationEditMode();
                    updateSelectAllState();
                    locationAdapter.setIsSelectedMode(editMode);
                }

                break;
            case R.id.img_select_all:
                if (allSelected) {
                    clearSelection();
                } else {
                    selectAllItems();
                }
                break;
            case R.id.img_delete_select:
                showDeleteDialog();
                break;
            case R.id.ly_point_cruise:
                // Cruising needs at least two saved positions. Their numbers go to the cruise
                // screen as one bitmask, so positions 1, 2 and 4 give 11.
                if (locationIds.size() < 2) {
                    showNeedPointsDialog();
                    return;
                }
                // 进入点巡列表
                Bundle fixedBundle = new Bundle();
                fixedBundle.putInt("index", camIndex);
                fixedBundle.putInt("location", toBitmask(locationIds));
                startActivity(PointTrackActivity.class, fixedBundle);
                break;

            // 灯光相关设置
            case R.id.img_ctrl_light:
            // A new light popup is built on each tap, then shown beside the button.
            case R.id.img_ctrl_light_land:
                showLightModeMenu();
                showLightModePopup();
                break;

            // Each light option selects itself at once, sends its mode (12 color, 11 common, 10
            // auto) and closes the popup. A failed reply, message 65621, reverts the selection.
            case R.id.img_ctrl_light_color:
                lightMode = 12;
                updateLightModeSelection(lightMode);
                controlManager.controlFunction(ControlManager.FLAG_DEV_INFRARED, lightMode);
                if (lightPopup != null && lightPopup.isShowing()) {
                    lightPopup.dismiss();
                }
                ToastUtils.showShort(this, R.string.list_fullcolor_light_mode);
                break;

            case R.id.img_ctrl_light_common:
                lightMode = 11;
                updateLightModeSelection(lightMode);
                controlManager.controlFunction(ControlManager.FLAG_DEV_INFRARED, lightMode);
                if (lightPopup != null && lightPopup.isShowing()) {
                    lightPopup.dismiss();
                }
                ToastUtils.showShort(this, R.string.list_normal_light_mode);
                break;

            case R.id.img_ctrl_light_auto:
                lightMode = 10;
                updateLightModeSelection(lightMode);
                controlManager.controlFunction(ControlManager.FLAG_DEV_INFRARED, lightMode);
                if (lightPopup != null && lightPopup.isShowing()) {
                    lightPopup.dismiss();
                }
                ToastUtils.showShort(this, R.string.list_smartcolor_light_mode);
                break;

            //收藏相关
            case R.id.btn_save_location:

                // Hides the keyboard, then applies the same storage checks as recording. With
                // permission it saves the position and closes the popup; without it, the save
                // waits in pendingAction.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(cancelLocationButton.getWindowToken(), 0);

                if (Utils.isSDCardValid() && Utils.getSDCardFreeSize() >= 100) {
                    if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        deviceSyncEnabled = true;
                        saveCurrentLocation();
                        InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm1.hideSoftInputFromWindow(cancelLocationButton.getWindowToken(), 0);
                        if (locationPopup != null) {
                            if (locationPopup.isShowing()) {
                                locationPopup.dismiss();
                            }

                        }
                    } else {
                        pendingAction = addLocationAction;
                    }
                } else {
                    ToastUtils.showShort(this, R.string.list_media_toast_storage_space_less);
                }

                break;
            // Cancel hides the keyboard and closes the popup without saving.
            case R.id.img_cancel_add_location:

                InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(cancelLocationButton.getWindowToken(), 0);

                if (locationPopup != null) {
                    if (locationPopup.isShowing()) {
                        locationPopup.dismiss();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stops all live activity. Watchdog messages are cancelled so they cannot close or restart the
     * stream while stopped, any pan-tilt move is stopped, recording ends as a user stop, and video
     * and the surface stop. The rotation and network observers are unregistered. networkChanged is
     * cleared so onResume starts video again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        activityVisible = false;

        ptzPressed = false;

        mHandler.removeMessages(MSG_HANDLE_VIDEO_FRAME_EXCEPTION);
        mHandler.removeMessages(MSG_HANDLE_VIDEO_FRAME_ERROR);
        if (ptzCommandSent) {
            mediaManager.ctrlPTZCmd(0);
            ptzCommandSent = false;
        }
        stopRecording(true);
        stopVideo();
        stopStream();
        networkChanged = false;

        rotationObserver.stopObserver();
        NetworkChangeCallback.getInstance().deleteObserver(networkObserver);
    }

    /**
     * Returns true, consuming every touch on the registered views, so each view's press and
     * release are handled here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        int action = e.getAction();

        switch (v.getId()) {

            case R.id.img_ctrl_talk_land:
            case R.id.img_ctrl_talk:
                // Talk is hold-to-speak. DOWN records the press time and, with microphone
                // permission and more than a second since the last start, starts talking. UP
                // always stops talk, and a hold under two seconds shows a hint. Example: pressing
                // at 10.0 s and releasing at 11.5 s gives 1.5 s, so the hint shows.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    //说话,按下记录时间
                    talkPressTime = SystemClock.elapsedRealtime();
                    if (hasPermission(Manifest.permission.RECORD_AUDIO)) {
                        // 防抖动
                        if (SystemClock.elapsedRealtime() - lastTalkStartTime < 1000) {
                            break;
                        }
                        lastTalkStartTime = SystemClock.elapsedRealtime();
                        setTalking(true);
                    }
                } else if (e.getAction() == MotionEvent.ACTION_UP) {
                    //说话,抬起,不够2S则提示
                    setTalking(false);
                    if (SystemClock.elapsedRealtime() - talkPressTime < 2000) {
                        ToastUtils.showShort(this, R.string.list_live_hold_talk_tips);
                    }
                }

                break;
            case R.id.img_ctrl_left:
                controlPTZ(action, leftButton, leftArrow, 1);
                break;
            case R.id.img_ctrl_left_land:
                controlPTZ(action, landLeftButton, leftArrow, 1);
                break;
            case R.id.img_ctrl_up:
                controlPTZ(action, upButton, upArrow, 2);
                break;
            case R.id.img_ctrl_up_land:
                controlPTZ(action, landUpButton, upArrow, 2);
                break;
            case R.id.img_ctrl_right:
                controlPTZ(action, rightButton, rightArrow, 3);
                break;
            case R.id.img_ctrl_right_land:
                controlPTZ(action, landRightButton, rightArrow, 3);
                break;
            case R.id.img_ctrl_down:
                controlPTZ(action, downButton, downArrow, 4);
                break;
            case R.id.img_ctrl_down_land:
                controlPTZ(action, landDownButton, downArrow, 4);
                break;
            case R.id.img_ctrl_center:
                controlPTZ(action, centerButton, null, 5);
                break;
            case R.id.img_ctrl_center_land:
                controlPTZ(action, landCenterButton, null, 5);
                break;
            // Swipes on the up-down strip switch the portrait pan-tilt panel on or off.
            case R.id.ly_ptz_up_down:
                handleTouchSwipe(e);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Re-applies the system bar state on every focus change and stops talking, so losing or
     * regaining focus ends an active talk.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideSystemUi();
        } else {
            showSystemUi();
        }

        // 焦点变化时停止对讲
        setTalking(false);
    }

    /**
     * A storage grant resumes whichever action waited in pendingAction, and a denial shows the
     * storage toast. A microphone denial only shows a toast.
     */
    @Override
    public void permissionResult(String permissionName, boolean isAgree) {
        switch (permissionName) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                if (!isAgree) {
                    ToastUtils.showShort(this, R.string.addcamera_to_open_storage_author_title);
                } else {
                    if (pendingAction.equals(recordAction)) {
                        toggleRecord();
                    } else if (pendingAction.equals(snapshotAction)) {
                        takeSnapshot();
                    } else if (pendingAction.equals(addLocationAction)) {
                        saveCurrentLocation();
                        if (locationPopup != null) {
                            if (locationPopup.isShowing()) {
                                locationPopup.dismiss();
                            }
                        }
                    }
                }
                break;
            case Manifest.permission.RECORD_AUDIO:
                if (!isAgree) {
                    ToastUtils.showShort(this, R.string.addcamera_to_open_micro_author_title);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates the surface once and adds it to the touch layer, then hides it until the
     * stream-start message shows it. Stored decoder parameters are re-applied when both are set.
     */
    public synchronized void playStream() {
        if (videoSurface == null)
        {
            videoSurface = new YUVSurfaceView2(this, mHandler);
            touchFrameLayout.addView(videoSurface, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }

        if (videoSurface != null) {
            videoSurface.setVisibility(View.GONE);
        }
        if (videoSurface != null && decodeLevel > 0 && decodeType > 0) {
            videoSurface.setDecodePar(decodeLevel, decodeType);
        }
    }

    /**
     * Stops the surface's decoding and the frame-rate sampling; the surface itself stays attached.
     */
    public synchronized void stopStream() {
        if (videoSurface != null) {
            videoSurface.stop();
        }
        if (fpsTimer != null) {
            fpsTimer.cancel();
            fpsTimer = null;
        }
    }

    public synchronized void stopTimer() {
        if (fpsTimer != null) {
            fpsTimer.cancel();
            fpsTimer = null;
        }
    }

    /**
     * Clears all edit state, relabels the link as edit in black, unselects every cell and hides
     * the delete bar. The link is hidden when only the add cell remains.
     */
    private void exitEditMode() {
        editMode = false;
        selectedCount = 0;
        allSelected = false;
        locationEditText.setText(getString(R.string.my_edit));
        locationEditText.setTextColor(Color.BLACK);
        locationAdapter.initSelectState();
        locationAdapter.setIsSelectedMode(editMode);
        hideLocationEditMode();
        if (locationInfos.size() <= 1) {
            locationEditText.setVisibility(View.INVISIBLE);
        }
    }

    // 将位掩码转换为收藏点编号列表
    private List<Integer> bitsToList(int bits) {
        // Reads the binary string from its right end, so bit i gives position i + 1. Example: 11
        // is 1011, so bits 0, 1 and 3 give [1, 2, 4]; 0 gives an empty list.
        String binary = Integer.toBinaryString(bits);
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < binary.length(); i++) {
            if (binary.charAt(binary.length() - i - 1) == '1') {
                list.add(i + 1);
            }
        }
        return list;
    }

    /**
     * Rebuilds both managers for the new index: the old control manager is released and replaced
     * with a new instance, and the listener is attached again. It then requests the resolution,
     * and pan-tilt status for type 1, and starts video.
     */
    private void initDevice(int index) {
        initMediaManager(index);
        if (controlManager != null) {
            controlManager.releaseManager();
        }
        controlManager = new ControlManager(index, this);
        controlManager.setSetDeviceListen(setDeviceListener);
        controlManager.controlFunction(ControlManager.FLAG_DEV_CURRENT_RESOLUTION, index);
        devInfo = controlManager.prepareDevice();
        if (devInfo.devType == 1) {
            controlManager.controlFunction(ControlManager.FLAG_DEV_PTZ_STATUS, "");
        }
        startVideo();
    }

    /**
     * Ignores the current device and rejects offline or switched-off cameras with a toast.
     * Otherwise it stops recording, talk and video, then either hands the device to MediaActivity
     * and finishes, or rebuilds the stream and switches in place.
     */
    private void onDeviceSelected(int index) {
        if (index == camIndex) {
            return;
        }
        List<MyCamera> devices = DeviceManager.getDeviceManager().getDevices();
        if (devices.size() < index) {
            return;
        }
        MyCamera device = devices.get(index);
        if (!device.isOnLine()) {
            ToastUtils.showShort(this, R.string.list_cant_live_for_offline);
            return;
        }
        if (device.isCamToggle() == 0) {
            ToastUtils.showShort(this, R.string.list_cant_live_for_closed);
            return;
        }
        camIndex = index;
        ptzSwipeDownMode = false;
        stopRecording(true);
        setTalking(false);
        mediaManager.stopVideo();
        if (device == null) {
            return;
        }
        // 其他机型交给通用直播页面
        if (device.getDevTypeFlag() != 6 && !device.isUHD_VGA() && !"M301".equals(device.getDeviceType())) {
            if (mediaManager != null) {
                mediaManager.releaseManager();
                mediaManager = null;
            }
            if (controlManager != null) {
                controlManager.releaseManager();
            }
            Bundle bundle = new Bundle();
            bundle.putInt("index", camIndex);
            startActivity(MediaActivity.class, bundle);
            finish();
            return;
        }
        // Resetting the surface's stored stream type lets the new device's format be detected
        // afresh.
        stopStream();
        playStream();
        if (videoSurface != null) {
            videoSurface.resetMimeType();
        }
        Log.i("Halden", "switchDevice...");
        switchDevice(index);
        deviceSyncEnabled = true;
    }

    /**
     * Selects only the button for the given mode (10 auto, 11 common, 12 color); any other value
     * leaves all three unselected.
     */
    private void updateLightModeSelection(int mode) {
        lightColorButton.setSelected(false);
        lightAutoButton.setSelected(false);
        lightCommonButton.setSelected(false);
        switch (mode) {
            case 10:
                lightAutoButton.setSelected(true);
                break;
            case 11:
                lightCommonButton.setSelected(true);
                break;
            case 12:
                lightColorButton.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Inflates a new light-mode popup, wires its three buttons to the click listener and
     * preselects the device's current infrared mode. Being focusable and outside-touchable with a
     * background set lets outside taps close it.
     */
    private void showLightModeMenu() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_switch_light_mode, null);
        lightCommonButton = (ImageView) view.findViewById(R.id.img_ctrl_light_common);
        lightColorButton = (ImageView) view.findViewById(R.id.img_ctrl_light_color);
        lightAutoButton = (ImageView) view.findViewById(R.id.img_ctrl_light_auto);
        lightPopup = new PerfectPopupWindow(view, -2, -2);
        lightPopup.setFocusable(true);
        lightPopup.setOutsideTouchable(true);
        lightPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        lightCommonButton.setOnClickListener(this);
        lightColorButton.setOnClickListener(this);
        lightAutoButton.setOnClickListener(this);
        updateLightModeSelection(devInfo.infraredMode);
    }

    /**
     * Shows the shared wait dialog and starts a 30 s failure timeout (65604), which the resolution
     * reply cancels. Then it sends the level to the device.
     */
    private void setResolution(int resolutionMode) {
        Log.i("Brisco", " setResolution  resolutionMode = " + resolutionMode);
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.list_setting_wait));
        } else {
            progressDialog.show();
        }
        mHandler.sendEmptyMessageDelayed(65604, 30000);
        Log.i("Halden", "分辨率切换: ");
        controlManager.controlFunction(ControlManager.FLAG_DEV_SET_RESOLUTION, resolutionMode);
    }

    /**
     * After initDevice, lays out both view sets, the light position and the control states again
     * for the new device, then re-applies swipe mode and the system bars.
     */
    private void switchDevice(int index) {
        initDevice(index);
        updateLayoutForOrientation();
        updateLightLayoutPosition();
        updateControlEnabled(liveStreamActive);
        updatePtzButtons(liveStreamActive);
        if (devInfo.devType == 1 && devInfo.isHost) {
            ptzSwipeDownMode = true;
        }
        refreshLiveView();
        updatePtzSwipeIcon(ptzSwipeDownMode);
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideSystemUi();
        } else {
            showSystemUi();
        }
    }

    /**
     * Turns a choice into a level for setResolution. Non-UHD devices ignore the argument and
     * toggle: HD_VGA at 720 asks for 5, else 1; FHD_VGA at 1080 asks for 5, else 1; FHD_HD at 1080
     * asks for 4, else 1. UHD_VGA maps the chosen height: 360 to 5, 720 to 4 and 1080 to 1.
     */
    private void switchResolution(int resolution) {
        Log.i("Brisco", " switchResolution  mCrenRes = " + currentResolution);
        if (devInfo.isHD_VGA) {
            setResolution(currentResolution == 720 ? 5 : 1);
        }
        if (devInfo.isFHD_VGA) {
            setResolution(currentResolution == 1080 ? 5 : 1);
        }
        if (devInfo.isFHD_HD) {
            setResolution(currentResolution == 1080 ? 4 : 1);
        }
        if (devInfo.isUHD_VGA) {
            if (resolution == 360) {
                setResolution(5);
            } else if (resolution == 720) {
                setResolution(4);
            } else if (resolution == 1080) {
                setResolution(1);
            }
        }
    }

    private void hideLocationEditMode() {
        deleteLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the preparing text and lights the indicator until message 7 confirms recording.
     */
    private void prepareRecording() {
        recording = false;
        recordPreparing = true;
        clockText.setText(R.string.list_record_preparing);
        landClockText.setText(R.string.list_record_preparing);
        updateRecordIndicator(recording || recordPreparing);
    }

    // 找出第一个未使用的收藏点编号
    private int nextLocationId() {
        // Sorts the list, then walks the first size() - 1 entries looking for the first index i
        // whose number is not i + 1. Example: 1, 2, 4 gives 3; 1, 2, 3 runs to the end and gives
        // 4. With only the add cell, the loop does not run and 1 is returned.
        Collections.sort(locationInfos);
        int locationId = 1;
        for (int i = 0; i < locationInfos.size() - 1; i++) {
            int devLocation = locationInfos.get(i).getmDevLocation();
            if (devLocation != i + 1) {
                locationId = i + 1;
                break;
            }
            if (i == locationInfos.size() - 2) {
                locationId = i + 2;
            }
        }
        Log.i("Halden", "devLocation: " + locationId);
        return locationId;
    }

    /**
     * Turns off orientation sensing during a rotation and turns it back on 500 ms later, only if
     * the rotation observer reports status 1.
     */
    private void disableOrientationListener() {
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

    /**
     * Requests a new position under the first free number. The FUNC_ADD reply later reads
     * controlParams[1] to file the picture and the grid entry.
     */
    private void saveCurrentLocation() {
        Log.i("Halden", "保存当前收藏");
        controlParams[0] = 0;
        controlParams[1] = nextLocationId();
        controlManager.controlFunction(ControlManager.FLAG_DEV_LOCATION, controlParams);
    }

    /**
     * Setting the adapter again makes the grid rebuild all its cells.
     */
    private void refreshLocationGrid() {
        locationGrid.setAdapter(locationAdapter);
    }

    /**
     * Shows one orientation's view set and hides the other, copying mute, resolution, tracking and
     * light state into the visible controls. In portrait, types 5 and 6 show the loading text in
     * place of the speed text. The light control appears only for host devices of type 5 or 6. It
     * ends by clearing pressed states and placing the pan-tilt and light layouts.
     */
    private void updateLayoutForOrientation() {
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            topTitleBar.setVisibility(View.GONE);
            bottomMenu.setVisibility(View.GONE);
            landRoot.setVisibility(View.VISIBLE);
            landBackButton.setVisibility(View.VISIBLE);
            ctrlBarLand.setVisibility(View.VISIBLE);
            topTitleBarLand.setVisibility(View.VISIBLE);
            landVoiceButton.setSelected(audioMuted);
            updateResolutionIcon(landResolutionButton, currentResolution, false);
            landLightLayout.setVisibility(devInfo.isHost && (devInfo.devType == 5 || devInfo.devType == 6)
                    ? View.VISIBLE : View.GONE);
            lightLayout.setVisibility(View.GONE);
            landCamNameText.setEnabled(true);
            landCamNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.xiabiao_button, 0);
        } else {
            int devType = devInfo.devType;
            if (devType != 5 && devType != 6) {
                networkStateText.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.INVISIBLE);
            } else {
                networkStateText.setVisibility(View.INVISIBLE);
                loadingText.setVisibility(View.VISIBLE);
            }
            topTitleBar.setVisibility(View.VISIBLE);
            bottomMenu.setVisibility(View.VISIBLE);
            landRoot.setVisibility(View.GONE);
            ctrlBarLand.setVisibility(View.GONE);
            topTitleBarLand.setVisibility(View.GONE);
            landBackButton.setVisibility(View.GONE);
            locationEditText.setVisibility(devInfo.location != 0 ? View.VISIBLE : View.INVISIBLE);
            updateTrackingText();
            voiceButton.setSelected(audioMuted);
            motionTrackToggle.setChecked(devInfo.autoTrack != 0);
            modeRadioGroup.setVisibility(locationLoaded ? View.VISIBLE : View.GONE);
            updateResolutionIcon(resolutionButton, currentResolution, false);
            lightLayout.setVisibility(devInfo.isHost && (devInfo.devType == 5 || devInfo.devType == 6)
                    ? View.VISIBLE : View.GONE);
            landLightLayout.setVisibility(View.GONE);
            camNameText.setEnabled(true);
            camNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.xiabiao_button, 0);
        }
        resetPtzPressed();
        updatePtzLayout();
        updateLightLayoutPosition();
    }

    /**
     * Only host type 1 devices show a pan-tilt panel, the portrait or the landscape one by
     * orientation. The up-down strip is hidden in every branch.
     */
    private void updatePtzLayout() {
        boolean landscape = mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE;
        if (devInfo.devType == 1 && devInfo.isHost) {
            ptzUpDownLayout.setVisibility(View.GONE);
            panTiltLayout.setVisibility(landscape ? View.GONE : View.VISIBLE);
            panTiltLand.setVisibility(landscape ? View.VISIBLE : View.GONE);
        } else {
            panTiltLayout.setVisibility(View.GONE);
            panTiltLand.setVisibility(View.GONE);
            ptzUpDownLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Select-all shows as selected once every saved position is selected.
     */
    private void updateSelectAllState() {
        if (selectedCount < locationInfos.size() - 1) {
            selectAllButton.setSelected(false);
        } else {
            selectAllButton.setSelected(true);
        }
    }

    /**
     * Delete is enabled only while at least one cell is selected.
     */
    private void updateDeleteState() {
        if (selectedCount == 0) {
            deleteSelectButton.setEnabled(false);
        } else {
            deleteSelectButton.setEnabled(true);
        }
    }

    /**
     * Only host devices update the text. It shows while auto-track is on, or while a cruise runs:
     * bitmask and count non-zero, plus status 1 unless the status is -1. The text names motion
     * tracking when auto-track is on and cruising otherwise.
     */
    private void updateTrackingText() {
        if (devInfo.isHost) {
            if (devInfo.pTrackStatus == -1) {
                trackingText.setVisibility(devInfo.pTrackTimes != 0 && devInfo.location != 0
                        || devInfo.autoTrack != 0 ? View.VISIBLE : View.GONE);
            } else {
                trackingText.setVisibility(devInfo.pTrackTimes != 0 && devInfo.location != 0
                        && devInfo.pTrackStatus == 1 || devInfo.autoTrack != 0 ? View.VISIBLE : View.GONE);
            }
            trackingText.setText(getString(devInfo.autoTrack != 0 ? R.string.list_move_track_is_going
                    : R.string.list_cruise_is_going));
        }
    }

    /**
     * Unselects every cell and resets the count and flags.
     */
    private void clearSelection() {
        locationAdapter.initSelectState();
        selectedCount = 0;
        allSelected = false;
        updateSelectAllState();
        updateDeleteState();
        locationAdapter.notifyDataSetChanged();
    }

    // 将收藏点编号列表转换为位掩码
    private int toBitmask(List<Integer> list) {
        // Sets bit n - 1 for each position n, the inverse of bitsToList. Example: [1, 2, 4] gives
        // 1 + 2 + 8 = 11. Values are added, so a repeated number carries into the next bit: [1, 1]
        // gives 2.
        int mask = 0;
        for (int i = 0; i < list.size(); i++) {
            mask += 1 << list.get(i) - 1;
        }
        return mask;
    }

    /**
     * Selects every cell through the adapter and sets the count to the number of saved positions.
     */
    private void selectAllItems() {
        locationAdapter.allSelectState();
        selectedCount = locationInfos.size() - 1;
        allSelected = true;
        updateSelectAllState();
        updateDeleteState();
        locationAdapter.notifyDataSetChanged();
    }

    /**
     * Clears Glide's memory cache on the calling thread and its disk cache on a new thread, since
     * Glide requires disk clearing off the main thread.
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
     * Enables the visible set's media buttons for a live stream. Talk also needs a host device not
     * of type 2. Resolution needs a host device and no recording or preparation, and mute needs no
     * recording or preparation. Disabled buttons drop to image alpha 100 of 255.
     */
    private void updateControlEnabled(boolean enabled) {
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            boolean talkEnabled = enabled && devInfo.isHost && devInfo.devType != 2;
            landTalkButton.setEnabled(talkEnabled);
            landTalkButton.setImageAlpha(talkEnabled ? 255 : 100);
            landResolutionButton.setEnabled(enabled && !recording && !recordPreparing && devInfo.isHost);
            landResolutionButton.setImageAlpha(enabled && !recording && !recordPreparing && devInfo.isHost ? 255 : 100);
            landRecordButton.setEnabled(enabled);
            landRecordButton.setImageAlpha(enabled ? 255 : 100);
            landSnapshotButton.setEnabled(enabled);
            landSnapshotButton.setImageAlpha(enabled ? 255 : 100);
            landVoiceButton.setEnabled(enabled && !recording && !recordPreparing);
            landVoiceButton.setImageAlpha(enabled && !recording && !recordPreparing ? 255 : 100);
        } else {
            boolean talkEnabled = enabled && devInfo.isHost && devInfo.devType != 2;
            talkButton.setEnabled(talkEnabled);
            talkButton.setImageAlpha(talkEnabled ? 255 : 100);
            resolutionButton.setEnabled(enabled && !recording && !recordPreparing && devInfo.isHost);
            resolutionButton.setImageAlpha(enabled && !recording && !recordPreparing && devInfo.isHost ? 255 : 100);
            recordButton.setEnabled(enabled);
            recordButton.setImageAlpha(enabled ? 255 : 100);
            snapshotButton.setEnabled(enabled);
            snapshotButton.setImageAlpha(enabled ? 255 : 100);
            voiceButton.setEnabled(enabled && !recording && !recordPreparing);
            voiceButton.setImageAlpha(enabled && !recording && !recordPreparing ? 255 : 100);
        }
    }

    /**
     * Swipe-down mode shows the portrait pan-tilt panel with the icon unselected and the
     * swipe-down text; the other mode hides the panel.
     */
    private void updatePtzSwipeIcon(boolean swipeDown) {
        if (swipeDown) {
            ptzUpDownIcon.setSelected(false);
            ptzUpDownText.setText(R.string.list_ptz_swipe_down);
            panTiltLayout.setVisibility(View.VISIBLE);
        } else {
            ptzUpDownIcon.setSelected(true);
            ptzUpDownText.setText(R.string.list_ptz_swipe_up);
            panTiltLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the visible mute button, uses its new selected state as the mute flag, then applies
     * and stores it.
     */
    private void toggleMute() {
        boolean muted;
        if (mScreenOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            voiceButton.setSelected(!voiceButton.isSelected());
            muted = voiceButton.isSelected();
        } else {
            landVoiceButton.setSelected(!landVoiceButton.isSelected());
            muted = landVoiceButton.isSelected();
        }
        audioMuted = muted;
        setMute(audioMuted);
    }

    /**
     * Skips the dismissal while the activity is finishing.
     */
    private void dismissProgress() {
        if (progressDialog != null && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * For each deleted entry, removes its picture file and asks the media scanner to update. It
     * then drops the number from locationIds and removes the entry from the grid list.
     */
    private void deleteLocations(List<LocationInfo> list) {
        if (list.size() > 0) {
            for (LocationInfo info : list) {
                String picturePath = info.getmPicturePath();
                if (!TextUtils.isEmpty(picturePath)) {
                    File file = new File(picturePath);
                    if (file.isFile() && file.exists()) {
                        file.delete();
                        Util.scanFileAsync(this, picturePath);
                    }
                }
                for (int i = 0; i < locationIds.size(); i++) {
                    if (locationIds.get(i) == info.getmDevLocation()) {
                        locationIds.remove(i);
                    }
                }
                locationInfos.remove(info);
            }
        }
    }

    /**
     * Stores the flag per uid under volume_mute, which getParams reads back on the next launch.
     * Nothing is applied or stored without a media manager.
     */
    private void setMute(boolean muted) {
        if (mediaManager == null) {
            return;
        }
        mediaManager.setMute(muted);
        PrefUtil.writeBooleanToUserFile(this, "volume_mute", camUid, muted);
    }

    /**
     * Only device types 5 and 6 use the watchdog. EXCEPTION shows the loading text and schedules
     * both the timeout count and the restart loop five seconds out. RIGHT hides the text, cancels
     * both and posts RIGHT to reset the count.
     */
    private void handleLoadingTimeout(int msgType) {
        int devType = devInfo.devType;
        if (devType == 5 || devType == 6) {
            if (msgType == MSG_HANDLE_VIDEO_FRAME_EXCEPTION) {
                loadingText.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessageDelayed(MSG_HANDLE_VIDEO_FRAME_EXCEPTION, 5000);
                mHandler.sendEmptyMessageDelayed(MSG_HANDLE_VIDEO_FRAME_ERROR, 5000);
            } else if (msgType == MSG_HANDLE_VIDEO_FRAME_RIGHT) {
                loadingText.setVisibility(View.INVISIBLE);
                mHandler.removeMessages(MSG_HANDLE_VIDEO_FRAME_EXCEPTION);
                mHandler.removeMessages(MSG_HANDLE_VIDEO_FRAME_ERROR);
                mHandler.sendEmptyMessage(MSG_HANDLE_VIDEO_FRAME_RIGHT);
            }
        }
    }

    /**
     * Shows the blinking clock and the selected record button on the visible set only, hiding the
     * other set's clock.
     */
    private void updateRecordIndicator(boolean active) {
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            landRecordButton.setSelected(active);
            landClockLayout.setVisibility(active ? View.VISIBLE : View.GONE);
            clockLayout.setVisibility(View.GONE);
        } else {
            recordButton.setSelected(active);
            clockLayout.setVisibility(active ? View.VISIBLE : View.GONE);
            landClockLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the visible record button's selected state as the recording state. Starting needs more
     * than 300 free, a stricter test than the click's 100, and records to the two paths from
     * PathUtil. Stopping counts as a user stop.
     */
    private void toggleRecord() {
        String[] recordPath = PathUtil.getRecordPath(this, devInfo.uid);
        boolean isRecording = mScreenOrientation != Configuration.ORIENTATION_LANDSCAPE ? recordButton.isSelected()
                : landRecordButton.isSelected();
        if (!isRecording) {
            if (Utils.isSDCardValid() && Utils.getSDCardFreeSize() > 300) {
                prepareRecording();
                mediaManager.startRecord(recordPath[0], recordPath[1]);
            } else {
                ToastUtils.showShort(this, R.string.list_media_toast_storage_space_less);
            }
        } else {
            stopRecording(true);
        }
    }

    /**
     * Reuses the shared control manager when one exists. Otherwise it builds one by uid when no
     * index was given, else by index.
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
     * Disables the portrait snapshot button until the result message arrives, captures to a fresh
     * path and plays the click at half volume.
     */
    private void takeSnapshot() {
        snapshotButton.setEnabled(false);
        capturePath = PathUtil.getCapturePath(this, devInfo.uid);
        mediaManager.capture(capturePath);
        soundPool.play(cameraClickSoundId, 0.5f, 0.5f, 1, 0, 1.0f);
    }

    private void loadLocationList() {
        // Adds one grid entry per saved number, before the add cell, by looking for a scanned file
        // whose tag equals {LocationCol[n]}. The name is the text between the path's first
        // underscore and its last dot, so a path with no earlier underscore, ending
        // {LocationCol[3]}_Door.jpeg, gives Door. Without a match the entry is named default with
        // an empty path; with several matches, the last wins.
        for (int i = 0; i < locationIds.size(); i++) {
            String path = "";
            String name = "default";
            for (int j = 0; j < locationFilePaths.size(); j++) {
                String filePath = locationFilePaths.get(j);
                if (locationTags.get(j).equals("{LocationCol[" + String.valueOf(locationIds.get(i)) + "]}")) {
                    name = filePath.substring(filePath.indexOf("_") + 1, filePath.lastIndexOf("."));
                    path = filePath;
                }
            }
            locationInfos.add(locationInfos.size() - 1,
                    new LocationInfo(locationIds.get(i), name, path, String.valueOf(System.currentTimeMillis())));
        }
    }

    /**
     * Closes any open popup; rotation calls this because each popup is anchored to the old
     * orientation's views.
     */
    private void dismissPopups() {
        if (deviceListPopup != null && deviceListPopup.isShowing()) {
            deviceListPopup.dismiss();
        }
        if (resolutionPopup != null && resolutionPopup.isShowing()) {
            resolutionPopup.dismiss();
        }
        if (locationPopup != null && locationPopup.isShowing()) {
            locationPopup.dismiss();
        }
        if (lightPopup != null && lightPopup.isShowing()) {
            lightPopup.dismiss();
        }
    }

    /**
     * Non-host devices get enabled forced to false here. Type 1 sets the direction buttons, and
     * enables the centre button only once locations have loaded. Types 2 and 3 disable talk, and
     * types 5 and 6 set the landscape talk button in either orientation.
     */
    private void updatePtzButtons(boolean enabled) {
        if (!devInfo.isHost) {
            enabled = false;
        }
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            switch (devInfo.devType) {
                case 1:
                    landLeftButton.setEnabled(enabled);
                    landUpButton.setEnabled(enabled);
                    landRightButton.setEnabled(enabled);
                    landDownButton.setEnabled(enabled);
                    landLeftButton.setImageAlpha(enabled ? 255 : 100);
                    landUpButton.setImageAlpha(enabled ? 255 : 100);
                    landRightButton.setImageAlpha(enabled ? 255 : 100);
                    landDownButton.setImageAlpha(enabled ? 255 : 100);
                    if (locationLoaded) {
                        landCenterButton.setEnabled(enabled);
                        landCenterButton.setImageAlpha(enabled ? 255 : 100);
                    } else {
                        landCenterButton.setEnabled(false);
                        landCenterButton.setImageAlpha(100);
                    }
                    break;
                case 2:
                case 3:
                    landTalkButton.setEnabled(false);
                    landTalkButton.setImageAlpha(100);
                    break;
                case 5:
                case 6:
                    landTalkButton.setEnabled(enabled);
                    landTalkButton.setImageAlpha(enabled ? 255 : 100);
                    break;
                default:
                    break;
            }
        } else {
            switch (devInfo.devType) {
                case 1:
                    leftButton.setEnabled(enabled);
                    upButton.setEnabled(enabled);
                    rightButton.setEnabled(enabled);
                    downButton.setEnabled(enabled);
                    leftButton.setImageAlpha(enabled ? 255 : 100);
                    upButton.setImageAlpha(enabled ? 255 : 100);
                    rightButton.setImageAlpha(enabled ? 255 : 100);
                    downButton.setImageAlpha(enabled ? 255 : 100);
                    if (locationLoaded) {
                        centerButton.setEnabled(enabled);
                        centerButton.setImageAlpha(enabled ? 255 : 100);
                    } else {
                        centerButton.setEnabled(false);
                        centerButton.setImageAlpha(100);
                    }
                    break;
                case 2:
                case 3:
                    talkButton.setEnabled(false);
                    talkButton.setImageAlpha(100);
                    break;
                case 5:
                case 6:
                    landTalkButton.setEnabled(enabled);
                    landTalkButton.setImageAlpha(enabled ? 255 : 100);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Releases any previous media manager, then builds one by index, or by uid when the index is
     * -1; its stream messages go to mHandler.
     */
    private void initMediaManager(int index) {
        if (mediaManager != null) {
            mediaManager.releaseManager();
            mediaManager = null;
        }
        if (index != -1) {
            mediaManager = new MediaManager(index, mHandler, this, true);
        } else {
            mediaManager = new MediaManager(camUid, mHandler, this, true);
        }
    }

    // 竖屏上下滑动切换云台显示
    private void handleTouchSwipe(MotionEvent event) {
        // Acts only on releases more than 100 px from the press whose vertical travel is at least
        // the horizontal. Example: press at (100, 100) and release at (130, 300) give a distance
        // of about 202 and a vertical travel of 200 downward, so swipe-down mode turns off and the
        // panel hides. An upward swipe turns it on. A long mostly-horizontal swipe changes no mode
        // but still refreshes the view.
        int actionMasked = event.getActionMasked();
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (actionMasked == MotionEvent.ACTION_UP) {
            upX = event.getX();
            upY = event.getY();
            if (Math.sqrt(Math.pow(downX - upX, 2.0) + Math.pow(downY - upY, 2.0)) > 100.0) {
                if (downY < upY && Math.abs(downY - upY) >= Math.abs(downX - upX)) {
                    ptzSwipeDownMode = false;
                } else if (downY > upY && Math.abs(downY - upY) >= Math.abs(downX - upX)) {
                    ptzSwipeDownMode = true;
                }
                refreshLiveView();
                updatePtzSwipeIcon(ptzSwipeDownMode);
            }
        }
    }

    /**
     * Stores whether the stop is user-requested, for the toast chosen later, then stops only if
     * recording or preparing.
     */
    private void stopRecording(boolean byUser) {
        stopRecordPending = byUser;
        if (recording || recordPreparing) {
            mediaManager.stopRecord();
        }
    }

    /**
     * Builds the popup on first use at four-fifths of the screen width, with a 16:9 preview. Each
     * opening grabs the current frame, JPEG-compresses it at quality 50 and loads the bytes into
     * the preview without disk caching. It also empties the name field and disables save until
     * text is typed. The window stays dimmed to 0.8 alpha until dismissal, and outside taps do not
     * close the popup.
     */
    private void showAddLocationPopup() {
        if (locationPopup == null) {
            locationPopupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_add_location, null);
            cancelLocationButton = (ImageView) locationPopupView.findViewById(R.id.img_cancel_add_location);
            currentLocationImage = (ImageView) locationPopupView.findViewById(R.id.img_show_cur_location);
            locationNameEdit = (EditText) locationPopupView.findViewById(R.id.edit_location_name);
            saveLocationButton = (Button) locationPopupView.findViewById(R.id.btn_save_location);
            int width = ScreenUtils.getScreenRealMetrics(this).widthPixels * 4 / 5;
            currentLocationImage.setLayoutParams(new LinearLayout.LayoutParams(width, width * 9 / 16));
            locationPopup = new PerfectPopupWindow(locationPopupView, width, -2);
        }
        currentBitmap = mediaManager.getCurrentBitmap();
        if (currentBitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            currentBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            byte[] bytes = stream.toByteArray();
            Glide.with(this).load(bytes).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(R.drawable.item_event).into(currentLocationImage);
        }
        locationNameEdit.setText("");
        saveLocationButton.setEnabled(false);
        cancelLocationButton.setOnClickListener(this);
        locationNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save becomes enabled as soon as the field holds any text.
                if (locationNameEdit.getText().length() > 0) {
                    saveLocationButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        saveLocationButton.setOnClickListener(this);
        locationPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        locationPopup.setTouchOutsideDismiss(false);
        View anchor = LayoutInflater.from(this).inflate(R.layout.activity_media, null);
        locationPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = 0.8f;
        getWindow().setAttributes(attributes);
        locationPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.alpha = 1.0f;
                getWindow().setAttributes(attributes);
            }
        });
    }

    /**
     * Builds a fresh popup listing the other resolutions. HD_VGA, FHD_VGA and FHD_HD show one
     * option, the height a switch would move to. UHD_VGA shows the two heights other than the
     * current one and stores them for the tap handler: at 720 it offers 360 and 1080.
     */
    private void showResolutionOptions() {
        View view;
        if (devInfo.devType != 6) {
            view = LayoutInflater.from(this).inflate(R.layout.popup_select_video_resolustion, null);
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.popup_select_video_resolustion_500w, null);
            resolutionOption2Button = (ImageView) view.findViewById(R.id.popup_ctrl_resolution2);
        }
        resolutionOption1Button = (ImageView) view.findViewById(R.id.popup_ctrl_resolution);
        resolutionPopup = new PerfectPopupWindow(view, -2, -2);
        resolutionPopup.setFocusable(true);
        resolutionPopup.setOutsideTouchable(true);
        resolutionPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        if (devInfo.isHD_VGA) {
            updateResolutionIcon(resolutionOption1Button, currentResolution == 720 ? 360 : 720, false);
        }
        if (devInfo.isFHD_VGA) {
            updateResolutionIcon(resolutionOption1Button, currentResolution == 1080 ? 360 : 1080, false);
        }
        if (devInfo.isFHD_HD) {
            updateResolutionIcon(resolutionOption1Button, currentResolution == 1080 ? 720 : 1080, false);
        }
        if (devInfo.isUHD_VGA) {
            if (currentResolution == 1080) {
                updateResolutionIcon(resolutionOption1Button, 360, false);
                updateResolutionIcon(resolutionOption2Button, 720, false);
                resolutionOption1Value = 360;
                resolutionOption2Value = 720;
            } else if (currentResolution == 720) {
                updateResolutionIcon(resolutionOption1Button, 360, false);
                updateResolutionIcon(resolutionOption2Button, 1080, false);
                resolutionOption1Value = 360;
                resolutionOption2Value = 1080;
            } else {
                updateResolutionIcon(resolutionOption1Button, 720, false);
                updateResolutionIcon(resolutionOption2Button, 1080, false);
                resolutionOption1Value = 720;
                resolutionOption2Value = 1080;
            }
            resolutionOption2Button.setOnClickListener(this);
        }
        resolutionOption1Button.setOnClickListener(this);
        showResolutionPopup();
    }

    /**
     * Clears the pressed look on both view sets and hides all direction arrows.
     */
    private void resetPtzPressed() {
        leftArrow.setVisibility(View.GONE);
        upArrow.setVisibility(View.GONE);
        rightArrow.setVisibility(View.GONE);
        downArrow.setVisibility(View.GONE);
        centerButton.setPressed(false);
        leftButton.setPressed(false);
        upButton.setPressed(false);
        rightButton.setPressed(false);
        downButton.setPressed(false);
        landCenterButton.setPressed(false);
        landLeftButton.setPressed(false);
        landUpButton.setPressed(false);
        landRightButton.setPressed(false);
        landDownButton.setPressed(false);
        landBackgroundImage.setPressed(false);
    }

    /**
     * Updates the talk icon and the visible talk button first, so the UI changes even without
     * managers. Then it starts or stops level sampling and speaking.
     */
    private void setTalking(boolean talking) {
        talkLevelIcon.setVisibility(talking ? View.VISIBLE : View.GONE);
        if (mScreenOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            talkButton.setSelected(talking);
        } else {
            landTalkButton.setSelected(talking);
        }
        if (mediaManager == null) {
            return;
        }
        if (audioDecibelLevel == null) {
            return;
        }
        if (talking) {
            audioDecibelLevel.startGetFalseDecibelLevel();
            mediaManager.startSpeak();
        } else {
            audioDecibelLevel.stopGetDecibelLevel();
            mediaManager.stopSpeak();
        }
    }

    private void gotoLocation(int position) {
        List<Integer> list = new ArrayList<>();
        // Position maps into locationInfos, the list the grid shows, so the tapped cell decides
        // the location number.
        list.add(locationInfos.get(position).getmDevLocation());
        // The single position becomes a one-bit mask followed by three zeros, so position 3 sends
        // 4.
        controlManager.controlFunction(ControlManager.FLAG_DEV_POINT_TRACK, new int[]{toBitmask(list), 0, 0, 0});
    }

    /**
     * When save is set, stores the height as current and, for UHD devices, the matching decode
     * level. The icon is picked by height and orientation, and UHD devices at 1080 get their own
     * icon. Heights other than 360, 720 and 1080 fall back to the 720 icon on FHD_HD devices and
     * to the 360 icon otherwise.
     */
    private void updateResolutionIcon(ImageView view, int resolution, boolean save) {
        Log.i("Brisco", "ImageView resType = " + resolution);
        if (save) {
            currentResolution = resolution;
            if (devInfo.isUHD_VGA) {
                if (resolution == 360) {
                    decodeLevel = 5;
                } else if (resolution == 720) {
                    decodeLevel = 4;
                } else if (resolution == 1080) {
                    decodeLevel = 1;
                }
            }
        }
        boolean landscape = mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE;
        int iconRes;
        if (resolution == 360) {
            Log.i("Brisco", " VGA :: 360p");
            Locale.getDefault().getLanguage();
            iconRes = landscape ? R.drawable.video_land_icon_resolution_360p
                    : R.drawable.video_icon_resolution_360p;
        } else if (resolution == 720) {
            Log.i("Brisco", " HD :: 720p");
            iconRes = landscape ? R.drawable.video_land_icon_resolution_720p
                    : R.drawable.video_icon_resolution_720p;
        } else if (resolution == 1080) {
            Log.i("Brisco", " FHD :: 1080p");
            if (devInfo.isUHD_VGA) {
                iconRes = landscape ? R.drawable.video_icon_resolution_500w_land
                        : R.drawable.video_icon_resolution_500w;
            } else {
                iconRes = landscape ? R.drawable.video_land_icon_resolution_1080p
                        : R.drawable.video_icon_resolution_1080p;
            }
        } else if (!devInfo.isFHD_HD) {
            iconRes = landscape ? R.drawable.video_land_icon_resolution_360p
                    : R.drawable.video_icon_resolution_360p;
        } else {
            iconRes = landscape ? R.drawable.video_land_icon_resolution_720p
                    : R.drawable.video_icon_resolution_720p;
        }
        view.setImageResource(iconRes);
    }

    // 扫描收藏点截图,删除不符合命名的文件
    private void scanLocationFiles(File file, String suffix) {
        // Walks the folder tree, deleting empty subfolders first and then visiting each child.
        // Files with the suffix and an underscore are recorded. With the .jpeg suffix the location
        // reply passes, every other file is deleted.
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
                // Keeps files with the given suffix and an underscore in the name, recording their
                // brace-enclosed tag and path when the path has a tag, so locationTags and
                // locationFilePaths keep the same length.
                if (name.endsWith(suffix) && name.indexOf("_") != -1) {
                    String path = file.getPath();
                    if (path.indexOf("{") != -1 && path.indexOf("}") != -1) {
                        String tag = path.substring(path.indexOf("{"), path.indexOf("}") + 1);
                        locationTags.add(tag);
                        locationFilePaths.add(path);
                    }
                } else if ((!name.endsWith(".jpeg") || name.indexOf("_") == -1) && file.isFile() && file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Deletes direct child folders that are already empty; deeper ones are handled when the walk
     * reaches their parent.
     */
    private void deleteEmptyDirs(File[] files) {
        for (File file : files) {
            if (file.exists() && file.isDirectory() && file.list().length <= 0) {
                file.delete();
            }
        }
    }

    /**
     * For a non-empty uid, reads the stored cloud environment (0 by default), pushes it as the
     * device's cloud state and releases the temporary manager.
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

    @Override
    public int bindLayout() {
        return R.layout.activity_media_m301;
    }

    /**
     * Receives results of device requests and hands UI work to mHandler, either as numbered
     * messages or as posted runnables.
     */
    private class DeviceSetListener implements ControlManager.ISetDeviceListen {

        /**
         * Three-argument results. Infrared replies store the mode on success and post success or
         * failure; current-resolution replies post 65639. Set-resolution replies recompute the
         * level that was requested and store it when the request succeeded.
         */
        @Override
        public void setDevice(int flag, boolean success) {
            switch (flag) {
                case ControlManager.FLAG_DEV_INFRARED:
                    if (success) {
                        controlManager.adjustParameter(ControlManager.FLAG_DEV_INFRARED, lightMode);
                        mHandler.sendEmptyMessage(65620);
                    } else {
                        mHandler.sendEmptyMessage(65621);
                    }
                    break;
                case ControlManager.FLAG_DEV_SET_RESOLUTION:

                    // The level is recomputed from the height in effect before the switch. HD_VGA
                    // and FHD_VGA at their higher height mean 5, else 1; FHD_HD at 1080 means 4,
                    // else 1. For FHD_VGA the stream is stopped and the decoder reconfigured with
                    // that level.
                    int resolutionLevel = 5;
                    if (devInfo.isHD_VGA) {
                        if (currentResolution == 720) {
                            resolutionLevel = 5;
                        } else {
                            resolutionLevel = 1;
                        }
                    }

                    if (devInfo.isFHD_VGA) {
                        if (currentResolution == 1080) {
                            resolutionLevel = 5;
                        } else {
                            resolutionLevel = 1;
                        }
                        stopStream();
                        decodeType = 1;
                        videoSurface.setDecodePar(resolutionLevel, decodeType);
                        decodeLevel = resolutionLevel;
                    }

                    if (devInfo.isFHD_HD) {
                        if (currentResolution == 1080) {
                            resolutionLevel = 4;
                        } else {
                            resolutionLevel = 1;
                        }
                    }
                    // UHD devices take the tapped option's height: 1080 gives level 1, 720 gives 4
                    // and anything else 5. The decoder is rebuilt only when moving between levels
                    // 4 and 5; other changes keep the running decoder.
                    if (devInfo.isUHD_VGA) {
                        decodeType = 4;
                        int resolution = 0;
                        switch (currentResolution) {
                            case 1080:
                                resolution = resolutionOption1Selected ? resolutionOption1Value : resolutionOption2Value;
                                break;
                            case 720:
                                resolution = resolutionOption1Selected ? resolutionOption1Value : resolutionOption2Value;
                                break;
                            case 360:
                                resolution = resolutionOption1Selected ? resolutionOption1Value : resolutionOption2Value;
                                break;
                            default:
                                break;
                        }
                        if (resolution == 1080) {
                            resolutionLevel = 1;
                        } else if (resolution == 720) {
                            resolutionLevel = 4;
                        } else {
                            resolutionLevel = 5;
                        }
                        if ((resolutionLevel == 4 && decodeLevel == 5) ||
                                (resolutionLevel == 5 && decodeLevel == 4)) {
                            stopStream();
                            videoSurface.setDecodePar(resolutionLevel, decodeType);
                            decodeLevel = resolutionLevel;
                        }

                        L.i("Halden", "FLAG_DEV_SET_RESOLUTION resolutionLevel=" + resolutionLevel);

                    }
                    if (success) {
                        controlManager.adjustParameter(ControlManager.FLAG_DEV_SET_RESOLUTION, resolutionLevel);
                    }
                    break;

                case ControlManager.FLAG_DEV_CURRENT_RESOLUTION:

                    mHandler.sendEmptyMessage(65639);
                    break;
                default:
                    break;
            }
        }

        /**
         * Four-argument results are dropped while deviceSyncEnabled is false. Otherwise devInfo is
         * refreshed before success is checked, so failed replies also update it.
         */
        @Override
        public void setDevice(int flag, boolean success, FuncFlag flagType) {
            if (!deviceSyncEnabled) {
                return;
            }

            // 刷新数据
            devInfo = controlManager.prepareDevice();

            if (!success) {
                return;
            }
            switch (flag) {

                case ControlManager.FLAG_DEV_LOCATION:// 收藏点
                    Log.i("Halden", "LOCATION->FuncFlag: " + flagType);
                    // Only the first GET reply builds the list. On the handler it decodes the
                    // bitmask, scans the picture folder and fills the grid, then posts 65543.
                    if (FuncFlag.FUNC_GET == flagType && firstLocationQuery) {
                        locationLoaded = true;
                        firstLocationQuery = false;

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                locationIds = bitsToList(devInfo.location);
                                String rootPath = PathUtil.getLocationPicPath(MediaM301Activity.this, devInfo.uid);
                                scanLocationFiles(new File(rootPath), ".jpeg");
                                loadLocationList();
                                mHandler.sendEmptyMessage(65543);
                            }
                        });
                    } else if (FuncFlag.FUNC_ADD == flagType) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the main thread and reads the name field and controlParams
                                // filled before the add request. Changing either between request and
                                // reply changes what is saved.
                                String locationName = locationNameEdit.getText().toString();
                                String filePath = PathUtil.addLocationPicPath(MediaM301Activity.this, devInfo.uid, locationName, controlParams[1]);
                                locationInfos.add(locationInfos.size() - 1, new LocationInfo(controlParams[1], locationName, filePath, String.valueOf(System.currentTimeMillis())));
                                locationIds.add(controlParams[1]);

                                Utils.savePreBitmap(currentBitmap, filePath, 20);
                                mHandler.sendEmptyMessage(65541);
                            }
                        });
                    } else if (FuncFlag.FUNC_DELETE == flagType) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 刪除收藏點
                                deleteLocations(selectedLocations);
                                mHandler.sendEmptyMessage(65542);
                            }
                        });
                    }
                    // A new FuncFlagBean is created after each location reply and its
                    // location-save flag set to FUNC_NONE.
                    FuncFlagBean funcState = new FuncFlagBean();
                    funcState.setLocationSave(FuncFlag.FUNC_NONE);// 恢复默认状态
                    break;
                case ControlManager.FLAG_DEV_AUTO_TRACK:
                    Log.i("Halden", "AUTO_TRACK->FuncFlag: " + flagType);
                    if (FuncFlag.FUNC_SET == flagType) {
                        mHandler.sendEmptyMessage(65537);
                    } else if (FuncFlag.FUNC_GET == flagType) {

                        mHandler.sendEmptyMessage(65536);
                    }
                    FuncFlagBean flagBean = new FuncFlagBean();
                    flagBean.setAutoTrack(FuncFlag.FUNC_NONE);
                    break;
                case ControlManager.FLAG_DEV_POINT_TRACK:
                    mHandler.sendEmptyMessage(65538);
                    FuncFlagBean pointFlag = new FuncFlagBean();
                    pointFlag.setPointTrack(FuncFlag.FUNC_NONE);
                    break;
                default:
                    break;
            }
        }

    }

}
