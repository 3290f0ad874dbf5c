/*
 * Network settings menu that passes the device index from its launch bundle to either the network
 * info screen or the network change screen. The index is -1 when the bundle has none.
 */
package com.peltanix.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import io.zendavel.joylite.R;

/**
 *
 * 网络设置界面
 */
public class SetNetworkActivity extends BaseActivity{
	private LinearLayout networkInfoLayout;
	private LinearLayout networkChangeLayout;
	private int deviceIndex;

	@Override
	protected int bindLayout() {
		return R.layout.activity_set_network;
	}

	@Override
	protected void findViewById() {
		findViewById(R.id.img_title_back).setOnClickListener(this);
		networkInfoLayout = (LinearLayout) findViewById(R.id.ly_network_info);
		networkChangeLayout = (LinearLayout) findViewById(R.id.ly_network_change);
		networkInfoLayout.setOnClickListener(this);
		networkChangeLayout.setOnClickListener(this);
	}

	@Override
	protected void getParams(Bundle bundle) {
		if (bundle == null) {
			return;
		}
		deviceIndex = bundle.getInt("index", -1);
	}

	@Override
	public void onSingleClick(View view) {
		// The bundle is built on every click, back included, so both target screens get the same
		// index key.
		Bundle bundle = new Bundle();
		bundle.putInt("index", deviceIndex);

		switch (view.getId()) {
		case R.id.img_title_back:
			onBackPressed();
			break;
		case R.id.ly_network_info:
			startActivity(NetworkInfoActivity.class, bundle);
			break;
		case R.id.ly_network_change:
			startActivity(NetworkChangeActivity.class, bundle);
			break;

		}
	}
}
