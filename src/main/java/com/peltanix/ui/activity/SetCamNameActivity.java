/*
 * Edits a camera's display name. The field is prefilled from the prepared device, a clear icon
 * shows whenever the field holds text, and saving validates the trimmed name before sending it
 * through ControlManager. getParams must run before initAction, since initAction reads the device
 * from controlManager. On success the new name goes back to the caller in the result Intent under
 * NewName.
 */
package com.peltanix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nordavik.Library.manager.ControlManager;
import com.nordavik.Library.util.ToastUtils;

import io.zendavel.joylite.R;

public class SetCamNameActivity extends BaseActivity {
	private ImageView deleteButton;
	private EditText nameInput;
	private ControlManager controlManager;
	private int deviceIndex;

	public int bindLayout() {
		return R.layout.activity_set_cam_name;
	}

	public void initAction() {
		setTextAndSelectEnd(this.nameInput, this.controlManager.prepareDevice().devName);
	}

	public void getParams(Bundle bundle) {
		if (bundle == null) {
			return;
		}
		this.deviceIndex = bundle.getInt("index", -1);
		// Reuses the shared ControlManager if one exists; otherwise one is built from the index,
		// which is -1 when none was passed.
		this.controlManager = ControlManager.getControlManager();
		if (this.controlManager == null) {
			this.controlManager = new ControlManager(this.deviceIndex, this);
		}
	}

	public void findViewById() {
		this.nameInput = (EditText) findViewById(R.id.edit_name_input);
		this.deleteButton = (ImageView) findViewById(R.id.img_name_delete);
		findViewById(R.id.img_title_back).setOnClickListener(this);
		findViewById(R.id.txt_save).setOnClickListener(this);
		this.deleteButton.setOnClickListener(this);
		this.nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {

			}

			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int length = s.length();
				ImageView imageView = deleteButton;
				// INVISIBLE rather than GONE keeps the icon's space in the layout while the field
				// is empty.
				int visibility = length > 0 ? View.VISIBLE : View.INVISIBLE;
				imageView.setVisibility(visibility);
			}
		});
	}

	public void onSingleClick(View view) {
		int viewId = view.getId();
		if (viewId != R.id.img_name_delete) {
			if (viewId != R.id.img_title_back) {
				if (viewId == R.id.txt_save) {
					String name = this.nameInput.getText().toString().trim();
					// A valid name has 1 to 20 characters after trimming. For example, "  ab  " is
					// saved as "ab"; 21 characters show the limit toast, and an empty or all-space
					// entry shows the empty-name toast.
					if (name.equals("") || (name.length() <= 0) || (name.length() > 20)) {
						if (name.length() > 20) {
							Toast.makeText(this, getString(R.string.setting_text_limit_to_20_characters), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(this, getString(R.string.addcamera_can_notbeempty), Toast.LENGTH_SHORT).show();
						}
					} else if (this.controlManager.controlFunction(ControlManager.FLAG_DEV_NAME_ALTER, name)) {
						ToastUtils.showShort(this, R.string.setting_set_success);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("NewName", name);
						intent.putExtras(bundle);
						setResult(-1, intent);
						finish();
					} else {
						ToastUtils.showShort(this, R.string.setting_set_fail);
					}
				}
			} else {
				onBackPressed();
			}
		} else {
			// Clearing goes through the same helper, so the text watcher hides the clear icon
			// again.
			this.setTextAndSelectEnd(this.nameInput, "");
		}
	}

	/**
	 * Puts the cursor after the last character so typing continues at the end; text must not be
	 * null.
	 */
	private void setTextAndSelectEnd(EditText editText, String text) {
		editText.setText(text);
		editText.setSelection(text.length());
	}
}
