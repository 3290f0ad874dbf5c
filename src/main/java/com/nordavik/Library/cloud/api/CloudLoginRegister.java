/*
 * Registers accounts, logs in, requests verification codes and sets passwords against the cloud
 * identity service, and keeps the account id and access token in the CLOUD_LOGIN_INFO preferences
 * that other cloud classes read. Each request method picks a JSON body from a private builder and
 * a path by its flag, then posts it through CloudRequest tagged with that flag. The shared
 * LoginResponseListener swaps error statuses for the body's code, saves the token after a 201
 * email-password login and reports flag and status to the caller. The username field is set by
 * loginCloudService or loaded from preferences, and both token saving and the per-user provision
 * consent depend on it.
 */
package com.nordavik.Library.cloud.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.nordavik.Library.cloud.callback.ICloudRequestListener;
import com.nordavik.Library.cloud.callback.ICloudServiceResponseListen;
import com.nordavik.Library.cloud.request.CloudRequest;
import com.nordavik.Library.cloud.request.CloudServiceConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云服务的注册、登录
 */
public class CloudLoginRegister {
    /**
     * Values 10 to 15 are not used; each flag is sent as the request id and comes back as apiFlag.
     */
    public static final int FLAG_LOGIN_USER_PWD = 1;    //账户密码方式登录
    public static final int FLAG_LOGIN_EMAIL_PWD = 2;   //邮箱密码方式登录
    public static final int FLAG_LOGIN_PHONE_PWD = 3;   //手机密码方式登录
    public static final int FLAG_LOGIN_PHONE_CODE = 4;  //手机验证码登录
    public static final int FLAG_REGISTER_USER_PWD = 5; //通过用户名注册
    public static final int FLAG_REGISTER_EMAIL_PWD = 6; //通过邮箱注册
    public static final int FLAG_REGISTER_PHONE_CODE = 7;   //通过手机注册
    public static final int FLAG_SMS_CODE_LOGIN = 8;    //发送验证码-登录
    public static final int FLAG_SMS_CODE_REGISTER = 9; //发送验证码-注册
    public static final int FLAG_SMS_CODE_SET_PWD = 16; //发送验证码-设置密码  修改密码
    public static final int FLAG_EMAIL_CODE_SET_PWD = 17; //发送邮箱验证码-设置密码  修改密码
    public static final int FLAG_SET_PWD_SMS_CODE = 18; //手机验证码设置密码
    public static final int FLAG_SET_PWD_EMAIL_CODE = 19; //邮箱验证码设置密码
    public static final int FLAG_SET_PWD_OLD_PWD = 20; //原密码设置密码

    /**
     * Keys inside the CLOUD_LOGIN_INFO preferences; ACCOUNT_CP instead names a separate
     * preferences file keyed by username.
     */
    public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String ACCOUNT_USER = "ACCOUNT_USER";
    public static final String ACCOUNT_ID = "ACCOUNT_ID";
    public static final String CLOUD_LOGIN_INFO = "CLOUD_LOGIN_INFO";
    public static final String ACCOUNT_CP = "ACCOUNT_CLOUD_PROVISION";

    private Context context;
    private ICloudServiceResponseListen responseListener;
    /**
     * Reads context, username and responseListener from the outer instance at reply time.
     */
    private LoginResponseListener requestListener = new LoginResponseListener();
    private String username;
    private String accessToken;

    private class LoginResponseListener implements ICloudRequestListener{
        @Override
        public void onRequestResponse(String s, Object o, int respondCode, int apiFlag) {
            Log.i("CloudService", "thread = " + Thread.currentThread().getName() +
                    " : i = " + respondCode
                    + " : i1 = " + apiFlag);
            // Error bodies are expected to hold a "code" field that replaces the HTTP status; if
            // parsing fails, the HTTP status is kept.
            if (respondCode >= 400) {
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    respondCode = Integer.valueOf(jsonObject.getString("code").replace("\"", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            switch (apiFlag) {
                case FLAG_LOGIN_EMAIL_PWD:
                    // Only email-password login saves the token on 201; the user, phone and
                    // SMS-code login flags report their status but store nothing.
                    if (respondCode == 201) {
                        saveLoginInfo(o.toString());
                    }
                    if (responseListener != null) {
                        responseListener.onResponse(apiFlag, respondCode);
                    }
                    break;
                // These cases act exactly like default.
                case FLAG_REGISTER_EMAIL_PWD:
                case FLAG_SET_PWD_OLD_PWD:
                    if (responseListener != null) {
                        responseListener.onResponse(apiFlag, respondCode);
                    }
                    break;
                default:
                    if (responseListener != null) {
                        responseListener.onResponse(apiFlag, respondCode);
                    }
                    break;
            }
        }

        /**
         * getString throws when a field is missing, so a reply lacking token_type or expires_in
         * saves nothing, though those two values are not stored.
         */
        private void saveLoginInfo(String loginInfo) {
            try {
                JSONObject jsonObject = new JSONObject(loginInfo);
                String account_id = jsonObject.getString("account_id");
                String access_token = jsonObject.getString("access_token");
                String token_type = jsonObject.getString("token_type");
                String expires_in = jsonObject.getString("expires_in");

                SharedPreferences config = context.getSharedPreferences(CLOUD_LOGIN_INFO, Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = config.edit();
                // username is the account passed to the last loginCloudService call; commit writes
                // synchronously before the caller is notified.
                edit.putString(ACCOUNT_USER, username);
                edit.putString(ACCOUNT_ID, account_id);
                edit.putString(ACCESS_TOKEN, access_token);
                edit.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the saved username and token at once, so setAccountPwd with FLAG_SET_PWD_OLD_PWD can
     * use a token saved in an earlier session.
     */
    public CloudLoginRegister(Context mContext) {
        context = mContext;
        loadAccountInfo();
    }

    public CloudLoginRegister(Context mContext, ICloudServiceResponseListen responseListener) {
        this(mContext);
        this.responseListener = responseListener;
    }

    private void loadAccountInfo() {
        username = getAccountInfo(context, ACCOUNT_USER);
        accessToken = getAccountInfo(context, ACCESS_TOKEN);
    }

    /**
     * Static so CloudEventManager can read the token without an instance; returns null when the
     * key was never saved.
     */
    public static String getAccountInfo(Context context, String key) {
        SharedPreferences config = context.getSharedPreferences(CLOUD_LOGIN_INFO, Context.MODE_PRIVATE);
        return config.getString(key, null);
    }

    /**
     * Consent is stored under the current username, so each account on the device answers
     * separately.
     */
    public void agreeProvision() {
        SharedPreferences config = context.getSharedPreferences(ACCOUNT_CP, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = config.edit();
        edit.putBoolean(username, true);
        edit.commit();
    }

    /**
     * False for a username that never agreed.
     */
    public boolean getAccountCP() {
        SharedPreferences config = context.getSharedPreferences(ACCOUNT_CP, Context.MODE_PRIVATE);
        return config.getBoolean(username, false);
    }

    /**
     * Reloads from preferences first, so a token saved by another instance counts; only an empty
     * or missing token returns false.
     */
    public boolean checkBeforeLogin() {
        loadAccountInfo();
        if (TextUtils.isEmpty(accessToken))
            return false;
        return true;
    }

    /**
     * Removes the id and token but keeps ACCOUNT_USER, so the username and its provision consent
     * survive logout.
     */
    public void exitLogin() {
        loadAccountInfo();
        SharedPreferences config = context.getSharedPreferences(CLOUD_LOGIN_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = config.edit();
        edit.remove(ACCOUNT_ID);
        edit.remove(ACCESS_TOKEN);
        edit.commit();
    }

    public String getUsername() {
        return username;
    }

    /**
     * The flag picks both body and connection; FLAG_SMS_CODE_REGISTER with a phone posts
     * {"action":"register","phone":...} to ...?connection=sms. Unknown flags post a null body with
     * connection=sms.
     */
    public void getVerificationCode(int flag, String var) {
        JSONObject jsonObject =null;
        String cloudServerStr = CloudServiceConfig.ENDPOINT_TENANT_YSX();

        String cloudAPIStr = "/identity/oauth2/verificationCodes?";
        switch (flag) {
            case FLAG_SMS_CODE_LOGIN:
                jsonObject = buildSmsCodeJson("login", var);
                cloudAPIStr = cloudAPIStr + "connection=sms";
                break;
            case FLAG_SMS_CODE_REGISTER:
                jsonObject = buildSmsCodeJson("register", var);
                cloudAPIStr = cloudAPIStr + "connection=sms";
                break;
            case FLAG_SMS_CODE_SET_PWD:
                jsonObject = buildSetPasswordJson("phone", var);
                cloudAPIStr = cloudAPIStr + "connection=sms";
                break;
            case FLAG_EMAIL_CODE_SET_PWD:
                jsonObject = buildSetPasswordJson("email", var);
                cloudAPIStr = cloudAPIStr + "connection=email";
                break;
            default:
                cloudAPIStr = cloudAPIStr + "connection=sms";
                break;
        }

        CloudRequest.post(requestListener).setCloudServer(cloudServerStr).setCloudAPI(cloudAPIStr).setRequestID(flag).setRequestParam(jsonObject).execute();
    }

    /**
     * username is set before the request, so it changes even when the login fails.
     */
    public void loginCloudService(int flag, String account, String pwd) {
        username = account;
        String cloudServerStr = CloudServiceConfig.ENDPOINT_TENANT_YSX();
        JSONObject jsonObject = null;
        switch (flag) {
            case FLAG_LOGIN_USER_PWD:
            case FLAG_LOGIN_EMAIL_PWD:
            case FLAG_LOGIN_PHONE_PWD:
                jsonObject = buildPasswordLoginJson(account, pwd);
                break;
            case FLAG_LOGIN_PHONE_CODE:
                // For SMS-code login the pwd argument carries the code.
                jsonObject = buildSmsLoginJson(account, pwd);
                break;
            default:
                break;
        }

        CloudRequest.post(requestListener).setCloudServer(cloudServerStr).setCloudAPI("/identity/oauth2/token").setRequestID(flag).setRequestParam(jsonObject).execute();
    }

    /**
     * The user type is fixed in the path; an unknown flag posts a null body.
     */
    public void registerCloudService(int flag, String account, String pwd) {
        String cloudServerStr = CloudServiceConfig.ENDPOINT_TENANT_YSX();
        JSONObject jsonObject = null;
        switch (flag) {
            case FLAG_REGISTER_USER_PWD:
                jsonObject = buildUsernamePasswordJson(account,pwd);
                break;
            case FLAG_REGISTER_EMAIL_PWD:
                jsonObject = buildEmailPasswordJson(account,pwd);
                break;
            case FLAG_REGISTER_PHONE_CODE:
                jsonObject = buildPhonePasswordJson(account,pwd);
                break;
            default:
                break;
        }

        CloudRequest.post(requestListener).setCloudServer(cloudServerStr).setCloudAPI("/identity/accounts?type=user").setRequestID(flag).setRequestParam(jsonObject).execute();
    }

    /**
     * code is the email or SMS verification code, or the old password for FLAG_SET_PWD_OLD_PWD,
     * which also puts the loaded access token in the query.
     */
    public void setAccountPwd(int flag, String account, String code, String pwd) {
        JSONObject jsonObject = null;
        String cloudServerStr = CloudServiceConfig.ENDPOINT_TENANT_YSX();
        String cloudAPIStr = "/identity/accounts/passwords?";
        switch (flag) {
            case FLAG_SET_PWD_EMAIL_CODE:
                jsonObject = buildEmailResetJson(account, code, pwd);
                cloudAPIStr += "by=email";
                break;
            case FLAG_SET_PWD_OLD_PWD:
                jsonObject = buildChangePasswordJson(code, pwd);
                cloudAPIStr += "by=password&accessToken=" + accessToken;
                break;
            case FLAG_SET_PWD_SMS_CODE:
                jsonObject = buildPhoneResetJson(account, code, pwd);
                cloudAPIStr += "by=phone";
                break;
            default:
                cloudAPIStr += "by=phone";
                break;
        }

        CloudRequest.post(requestListener).setCloudServer(cloudServerStr).setCloudAPI(cloudAPIStr).setRequestID(flag).setRequestParam(jsonObject).execute();
    }

    public void setCloudServiceResponseListener(ICloudServiceResponseListen listener) {
        responseListener = listener;
    }

    /**
     * Each builder returns its object even if a put fails, so the body may be partial.
     */
    private JSONObject buildPhonePasswordJson(String phone, String pwd) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("password", pwd);
            jsonObject.put("pv_code", "130365");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private JSONObject buildEmailPasswordJson(String email, String pwd) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            jsonObject.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private JSONObject buildUsernamePasswordJson(String username, String pwd) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", username);
            jsonObject.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * key names the field that holds the account, "phone" or "email" as getVerificationCode
     * passes.
     */
    private JSONObject buildSetPasswordJson(String key, String account) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "setPassword");
            jsonObject.put(key, account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private JSONObject buildChangePasswordJson(String oldPwd, String newPwd) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("old_password", oldPwd);
            jsonObject.put("password", newPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * os becomes the "action" value, "login" or "register".
     */
    private JSONObject buildSmsCodeJson(String os, String phone) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", os);
            jsonObject.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Same shape as the password-login body plus connection sms, with the SMS code in "password".
     */
    private JSONObject buildSmsLoginJson(String phone, String code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("grant_type", "password");
            jsonObject.put("connection", "sms");
            jsonObject.put("username", phone);
            jsonObject.put("password", code);
            jsonObject.put("client_id", "11");
            jsonObject.put("client_secret", "22");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private JSONObject buildPasswordLoginJson(String username, String password) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("grant_type", "password");
            jsonObject.put("username", username);
            jsonObject.put("password", password);
            jsonObject.put("client_id", "11");
            jsonObject.put("client_secret", "22");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Email reset sends the code as ev_code, while buildPhoneResetJson uses pv_code.
     */
    private JSONObject buildEmailResetJson(String email, String code, String pwd) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            jsonObject.put("ev_code", code);
            jsonObject.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private JSONObject buildPhoneResetJson(String phone, String code, String pwd) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("pv_code", code);
            jsonObject.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


}
