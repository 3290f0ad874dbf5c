/*
 * Base fragment that inflates the subclass's layout, records screen size, runs three setup hooks
 * in a fixed order, filters rapid repeat clicks before passing them to onSingleClick, and offers
 * helpers to launch activities and check runtime permissions. onAttach stores mContext and
 * onCreateView fills mContextView before onActivityCreated calls getParams, findViewById and
 * initAction, so those hooks can use both.
 */
package com.peltanix.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordavik.Library.callback.PermissionResultListener;
import com.nordavik.Library.util.ScreenUtils;
import com.peltanix.utils.OnSingleClickListener;

/**
 * @Description: fragment基类
 */
public abstract class BaseFragment extends Fragment implements OnSingleClickListener, PermissionResultListener {
    /**
     * 上下文
     */
    protected Context mContext;

    /**
     * Root of the inflated layout; it is null until onCreateView, which is why findViewById runs
     * from onActivityCreated.
     */
    protected View mContextView;

    /**
     * Filled in onActivityCreated before the hooks run, so they hold zero until then.
     */
    protected int mScreenWidth, mScreenHeight;

    public static final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * Time of the last accepted click from SystemClock.elapsedRealtime; starting at 0 lets the
     * first click through.
     */
    private long lastClickTime = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mScreenWidth = ScreenUtils.getScreenWidth(mContext);
        mScreenHeight = ScreenUtils.getScreenHeight(mContext);
        //获取参数
        getParams(savedInstanceState);
        //初始化控件
        findViewById();
        //初始化动作
        initAction();
    }

    protected void initAction() {
    }

    protected void findViewById() {
    }


    protected void getParams(Bundle savedInstanceState) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContextView = inflater.inflate(bindLayout(), container, false);
        return mContextView;
    }


    @Override
    public void onClick(View v) {
        // elapsedRealtime keeps counting through wall-clock changes; for clicks at 1000, 1300 and
        // 1500 ms, the second is dropped (300 < 500) and the third passes (500 >= 500).
        long currentTime = SystemClock.elapsedRealtime();
        if ((currentTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onSingleClick(v);
        }
    }
    /**
     * Package-private, so only subclasses in this package can supply the layout resource that
     * onCreateView inflates.
     */
    abstract int bindLayout();

    /**
     * 跳转到其他Activity
     *
     * @param className
     */
    public void startActivity(Class<?> className) {
        startActivity(className, null);

    }

    /**
     * 跳转到其他Activity(携带参数)
     *
     * @param extras
     */
    public void startActivity(Class<?> className, Bundle extras) {
        Intent intent = new Intent();
        intent.setClass(mContext, className);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);

    }

    public boolean hasPermission(String permission) {
        // Before Android 6.0 permissions are granted at install, so no runtime check is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        try {
            if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            // When the permission is not yet granted, a request with code 0 is started and false
            // is returned, so the caller must wait for the outcome; any exception also ends in
            // false.
            String[] permissions = {permission};
            ActivityCompat.requestPermissions(getActivity(), permissions, 0);
        } catch (Exception e) {

        }


        return false;
    }


}
