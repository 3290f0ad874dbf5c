/*
 * Builds the settings screen: it binds six rows and a badge from the inflated view, opens a
 * settings activity for whichever row is tapped, and shows the badge when the app info reports
 * something new. The base class supplies the root view, the screen width and the context.
 * findViewById wires the views and listeners, and initAction reads those same views to size the
 * header and set the badge, so it relies on findViewById having run first.
 */
package com.peltanix.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavik.Library.manager.AppInfo;
import com.peltanix.ui.activity.SetAboutActivity;
import com.peltanix.ui.activity.SetAppActivity;
import com.peltanix.ui.activity.SetHelpActivity;
import com.peltanix.ui.activity.SetSelectCamActivity;
import com.peltanix.ui.activity.cloud.CloudMainActivity;

import io.zendavel.joylite.R;
import io.zendavel.joylite.YsxCamApplication;

public class SetFragment extends BaseFragment {

	private LinearLayout camSetLayout;
	private LinearLayout appSetLayout;
	private LinearLayout helpLayout;
	private LinearLayout aboutLayout;
	private LinearLayout backgroundLayout;
	private LinearLayout myCloudLayout;
	private AppInfo appInfo = null;
	private TextView newBadge;


	@Override
	public int bindLayout() {
		return R.layout.fragment_set;
	}


	@Override
	public void findViewById() {
		camSetLayout = (LinearLayout) mContextView.findViewById(R.id.ly_cam_set);
		appSetLayout = (LinearLayout) mContextView.findViewById(R.id.ly_app_set);
		helpLayout = (LinearLayout) mContextView.findViewById(R.id.ly_help);
		aboutLayout = (LinearLayout) mContextView.findViewById(R.id.ly_about);
		backgroundLayout = (LinearLayout) mContextView.findViewById(R.id.ly_background);
		myCloudLayout = (LinearLayout) mContextView.findViewById(R.id.ly_my_cloud);

		// The cloud row is hidden, not removed, when the cloud service flag is off. It still gets
		// the click listener below, but a GONE view receives no taps.
		if (!YsxCamApplication.enableCloudService) {
			myCloudLayout.setVisibility(View.GONE);
		}

		newBadge = (TextView) mContextView.findViewById(R.id.txt_new);

		camSetLayout.setOnClickListener(this);
		appSetLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		myCloudLayout.setOnClickListener(this);
	}

	@Override
	public void initAction() {
		// Height follows a 16:9 ratio with integer division, so a width of 1080 gives 1080 * 9 /
		// 16 = 607.
		backgroundLayout.setLayoutParams(new LinearLayout.LayoutParams(mScreenWidth,
		    mScreenWidth * 9 / 16));
		// Reuses the existing AppInfo when there is one, otherwise builds one from the context.
		// The badge shows only when HaveNew returns exactly 1.
		appInfo = AppInfo.getAppInfo();
		if (appInfo == null)
			appInfo = new AppInfo(mContext);
		if (appInfo.HaveNew() == 1) {
			newBadge.setVisibility(View.VISIBLE);
		} else
			newBadge.setVisibility(View.GONE);
	}

	@Override
	public void onSingleClick(View v) {
		// Stays null for any id not listed, so taps on other views start nothing.
		Class<?> mClass = null;
		switch (v.getId()) { 
			case R.id.ly_cam_set:
				mClass = SetSelectCamActivity.class;
				break;
			case R.id.ly_app_set:
				mClass = SetAppActivity.class;
				break;
			case R.id.ly_about:
				mClass = SetAboutActivity.class;
				break;
			case R.id.ly_help:
				mClass = SetHelpActivity.class;
				break;
			case R.id.ly_my_cloud:
				mClass = CloudMainActivity.class;
				break;
			default:
				break;
		}
		if (mClass != null)
			startActivity(mClass);
	}

	@Override
	public void permissionResult(String action, boolean isGranted) {

	}
}
