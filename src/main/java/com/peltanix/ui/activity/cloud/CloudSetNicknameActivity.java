/*
 * Lets the user set a cloud nickname. The nickname is stored in the "NICKNAME_INFO" preferences,
 * keyed by the current cloud username. On opening, the field shows the saved nickname, or the part
 * of the username before "@" when none is saved. Saving checks the trimmed text for emptiness and
 * byte length, writes it, and closes the screen. A watcher shows the clear icon only while the
 * field has text.
 */
package com.peltanix.ui.activity.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nordavik.Library.cloud.api.CloudLoginRegister;
import com.nordavik.Library.util.ToastUtils;
import com.peltanix.ui.activity.BaseActivity;

import io.zendavel.joylite.R;

/**
 * 设置云服务昵称界面
 */

public class CloudSetNicknameActivity extends BaseActivity {

    private EditText mNameEdt;
    private ImageView mImgNameDelete;
    private CloudLoginRegister mLoginRegister;

    @Override
    public void findViewById() {
        mNameEdt = findViewById(R.id.edit_name_input);
        mImgNameDelete = findViewById(R.id.img_name_delete);
        findViewById(R.id.img_title_back).setOnClickListener(this);
        findViewById(R.id.txt_save).setOnClickListener(this);
        mImgNameDelete.setOnClickListener(this);
        mNameEdt.addTextChangedListener(textWatcher);
    }


    @Override
    public void initAction() {
        // Must exist before the preferences are read, because the username is their key.
        mLoginRegister = new CloudLoginRegister(this);
        SharedPreferences mSharedPreferences = getSharedPreferences("NICKNAME_INFO", Context.MODE_PRIVATE);
        String nickName = mSharedPreferences.getString(mLoginRegister.getUsername(), "");
        String username = mLoginRegister.getUsername();
        // split("@")[0] keeps the text before the first "@"; a username without "@" is used whole.
        String showName = TextUtils.isEmpty(nickName) ? username.split("@")[0] : nickName;
        setTextAndCursor(mNameEdt, showName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                onBackPressed();
                break;
            case R.id.txt_save:
                saveNickname();
                break;
            case R.id.img_name_delete:
                setTextAndCursor(mNameEdt, "");
                break;
            default:
                break;
        }
    }
    /**
     * 设置edittext的文字内容以及光标移到文字末尾
     *
     * @param editText
     * @param text
     */
    private void setTextAndCursor(EditText editText, String text) {
        editText.setText(text);
        // Putting the cursor at text.length() leaves it after the last character; with "" it sits
        // at 0.
        editText.setSelection(text.length());
    }

    /**
     * 保存昵称
     */
    private void saveNickname() {
        // The text is trimmed, so input made only of spaces counts as empty.
        String inPut = mNameEdt.getText().toString().trim();
        if (TextUtils.isEmpty(inPut)) {
            Toast.makeText(this, getString(R.string.cloud_nick_name_no_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        // The limit counts bytes in the default charset, UTF-8 on Android, not characters. 16
        // ASCII letters pass, but 6 characters of 3 bytes each give 18 and are rejected.
        int length = inPut.getBytes().length;
        if (length > 16) {
            Toast.makeText(this, getString(R.string.cloud_nick_name_too_long), Toast.LENGTH_SHORT).show();
            return;
        }
        // The success toast is shown before the write; commit writes synchronously, so the value
        // is stored before finish runs.
        ToastUtils.showShort(this, R.string.setting_set_success);
        SharedPreferences mSharedPreferences = getSharedPreferences("NICKNAME_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEdit = mSharedPreferences.edit();
        mEdit.putString(mLoginRegister.getUsername(), inPut);
        mEdit.commit();
        finish();
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // INVISIBLE keeps the icon's space in the layout, so the field does not shift when it
            // appears.
            mImgNameDelete.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public int bindLayout() {
        return R.layout.activity_cloud_set_nickname;
    }
}
