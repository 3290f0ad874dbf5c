package com.peltanix.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.nordavik.Library.callback.PermissionResultListener;
import com.nordavik.Library.util.ScreenUtils;
import com.peltanix.utils.OnSingleClickListener;

/**
 * @Description: activity基类
 */
public abstract class BaseActivity extends FragmentActivity implements OnSingleClickListener, PermissionResultListener {

    public static final String TAG = "BaseActivity";

    /**
     * Clicks that come sooner than this many milliseconds after the last accepted click are
     * dropped by onClick.
     */
    public static final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * This holds the elapsedRealtime of the last accepted click. Starting at 0 lets the first
     * click through once the device has been up for 500 ms.
     */
    private long lastClickTime = 0;

    /**
     * Add-flow state: one screen sets these and a later one reads them. mCurDevType: 0 mini cube,
     * 1 pan-tilt, 6 M301 family, 8 M103 family. mBindType: 0 wired, 1 AP, 4 Wi-Fi QR/sound.
     */
    public static int mCurDevType;
    public static int mBindType;
    /**
     * These flags are static and shared by every screen in the process. A value from an earlier
     * add flow stays until some screen overwrites it.
     */
    public static boolean isFromQR;
    public static boolean noSpeaker;
    public static boolean isThreeResolution;

    /**
     * Real display size in the current orientation, navigation bar included.
     */
    protected int mScreenRealWidth, mScreenRealHeight;
    /**
     * Usable size in the current orientation, without the navigation bar.
     */
    protected int mScreenAvailableWidth, mScreenAvailableHeight;
    /**
     * Configuration.ORIENTATION_* of the current configuration.
     */
    protected int mScreenOrientation;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread even for messages sent from
     * other threads.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseActivity.this.handleMessage(msg);
        }
    };

    /**
     * One fixed instance, so the same object that was posted can later be removed with
     * removeCallbacks.
     */
    protected Runnable mIRunnable = new Runnable() {
        @Override
        public void run() {
            handleRunnable();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait unless the screen calls setScreenRotate(true), usually from getParams.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Sizes are measured before the hooks below run, so getParams, findViewById and initAction
        // can already read them.
        updateScreenSize(getResources().getConfiguration());
        setContentView(bindLayout());
        // getParams runs before findViewById, so the views may depend on the extras.
        getParams(getIntent().getExtras());
        findViewById();
        // initAction runs last, after the views have been found.
        initAction();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Subclasses call super first and then read the updated fields.
        updateScreenSize(newConfig);
    }

    /**
     * The values follow the current orientation, so width and height swap on a turn: 1080x2340 in
     * portrait reads 2340x1080 in landscape.
     */
    private void updateScreenSize(Configuration config) {
        mScreenOrientation = config.orientation;
        DisplayMetrics real = ScreenUtils.getScreenRealMetrics(this);
        mScreenRealWidth = real.widthPixels;
        mScreenRealHeight = real.heightPixels;
        mScreenAvailableWidth = ScreenUtils.getScreenWidth(this);
        mScreenAvailableHeight = ScreenUtils.getScreenHeight(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Requests carry one permission each; a cancelled request comes back with empty arrays.
        if (permissions.length > 0 && grantResults.length > 0) {
            // Any result code other than PERMISSION_GRANTED reaches permissionResult as false.
            permissionResult(permissions[0], grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Empty by default. Subclasses override it to act on the answers to requests fired by
     * hasPermission.
     */
    @Override
    public void permissionResult(String permission, boolean status) {
    }

    @Override
    public void onClick(View v) {
        long currentTime = SystemClock.elapsedRealtime();
        // Same 500 ms debounce as BaseFragment.
        if ((currentTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            // Subclasses put their click handling in onSingleClick. Overriding onClick instead
            // bypasses the debounce.
            onSingleClick(v);
        }
    }

    /**
     * Layout resource set as content view in onCreate.
     */
    protected abstract int bindLayout();

    /**
     * Receives the intent extras (may be null).
     */
    protected void getParams(Bundle extras) {
    }

    protected void findViewById() {
    }

    protected void initAction() {
    }

    /**
     * Messages sent to mHandler, on the main thread.
     */
    protected void handleMessage(Message msg) {
    }

    /**
     * Run by mIRunnable.
     */
    protected void handleRunnable() {
    }

    /**
     * 跳转到其他Activity
     */
    public void startActivity(Class<?> className) {
        startActivity(className, null);
    }

    /**
     * 跳转到其他Activity(携带参数)
     */
    public void startActivity(Class<?> className, Bundle extras) {
        Intent intent = new Intent(this, className);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void startActivityForResult(Class<?> className, Bundle extras, int requestCode) {
        Intent intent = new Intent(this, className);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Returns true only when already granted or below API 23; otherwise it fires a request and
     * returns false, and the answer comes to permissionResult.
     */
    public boolean hasPermission(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        try {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            String[] permissions = {permission};
            // Request code is always 0, as in BaseFragment.
            ActivityCompat.requestPermissions(this, permissions, 0);
        } catch (Exception e) {

        }

        // False means the permission is not held yet.
        return false;
    }

    /**
     * FLAG_KEEP_SCREEN_ON belongs to this window, so it applies only while this screen is shown.
     */
    protected void setKeepOn(boolean on) {
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * With allow the system may turn the screen; the screen itself then also sets landscape or
     * portrait. Without it the screen stays portrait.
     */
    protected void setScreenRotate(boolean allow) {
        if (allow) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
