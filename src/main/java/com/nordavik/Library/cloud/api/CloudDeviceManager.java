/*
 * Client for the device and profile endpoints of a cloud service. Each public method builds a
 * server base, a path that usually carries the account ID and access token, and an optional JSON
 * body, then sends it through CloudRequest tagged with a FLAG_ request ID. Every request is given
 * the one inner ResponseHandler. It switches on that ID, parses the body with Gson or org.json,
 * often puts the body's code field in place of the HTTP status on failure, and forwards the result
 * to the optional ICloudServiceResponseListen. With no listener set, results are discarded.
 */
package com.nordavik.Library.cloud.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordavik.Library.cloud.bean.CloudDeviceAction;
import com.nordavik.Library.cloud.bean.CloudDeviceBindInfo;
import com.nordavik.Library.cloud.bean.CloudDeviceInfo;
import com.nordavik.Library.cloud.callback.ICloudRequestListener;
import com.nordavik.Library.cloud.callback.ICloudServiceResponseListen;
import com.nordavik.Library.cloud.request.CloudRequest;
import com.nordavik.Library.cloud.request.CloudServiceConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudDeviceManager {
    private Context context;
    /**
     * Read once at construction. Only getPersonalInfo reloads them, so every other call keeps the
     * values read then.
     */
    private String accountId;
    private String accessToken;
    /**
     * One handler serves every request. Replies are told apart only by the apiFlag given to
     * setRequestID.
     */
    private ResponseHandler responseHandler = new ResponseHandler();
    private ICloudServiceResponseListen responseListener;
    /**
     * Request IDs dispatched in ResponseHandler. FLAG_ASSOCIATE_DEVICES and
     * FLAG_GET_ASSOCIATE_LIST share the list parser.
     */
    public static final int FLAG_ASSOCIATE_DEVICE = 1;
    public static final int FLAG_ASSOCIATE_DEVICES = 2;
    public static final int FLAG_GET_ASSOCIATE_LIST = 3;
    public static final int FLAG_DEL_ASSOCIATE_DATA = 4;
    public static final int FLAG_SELECT_ASSOCIATE_DATA = 5;
    public static final int FLAG_GET_CLOUD_SERVICE = 6;
    public static final int FLAG_CLOUD_SERVICE_PUSH = 7;
    public static final int FLAG_CLOUD_SERVICE_ACCESS = 8;
    public static final int FLAG_CLOUD_DEVICE_ATTRIBUTE = 9;
    public static final int FLAG_DEVICE_BIND_INFO = 10;
    public static final int FLAG_ADD_OR_UPDATE_PERSONAL_INFO = 11;
    public static final int FLAG_GET_PERSONAL_INFO = 12;

    /**
     * Token and account ID come from CloudLoginRegister. Replies reach no one until a listener is
     * supplied.
     */
    public CloudDeviceManager(Context context) {
        this.context = context;
        accessToken = CloudLoginRegister.getAccountInfo(context, "ACCESS_TOKEN");
        accountId = CloudLoginRegister.getAccountInfo(context, "ACCOUNT_ID");
    }

    public CloudDeviceManager(Context context, ICloudServiceResponseListen listener) {
        this(context);
        responseListener = listener;
    }

    //设备添加
    public void addOrUpdateDevice(CloudDeviceInfo device) {
        String data0;
        String data1;
        data0 = CloudServiceConfig.ENDPOINT_TENANT_YSX_IPC();
        // PUT to this device's own path, named by its uid. The body holds the device type and each
        // attribute as a name, type and value object in list order. For example, two attributes
        // give {"attributes":[{..},{..}],"type":..}.
        data1 = "/device-app/accounts/" + accountId + "/devices/" + device.uid + "?access_token=" + accessToken;

        JSONObject jsonParam = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // A JSONException stops filling the body, but the request is still sent with whatever was
        // added.
        try {
            for (int i = 0; i < device.attributes.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("name", device.attributes.get(i).name);
                object.put("type", device.attributes.get(i).type);
                object.put("value", device.attributes.get(i).value);
                jsonArray.put(i, object);
            }
            jsonParam.put("attributes", jsonArray);
            jsonParam.put("type", device.type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("CloudDeviceManager", jsonParam.toString());
        CloudRequest.put(responseHandler)
                .setCloudServer(data0)
                .setCloudAPI(data1)
                .setRequestID(FLAG_ASSOCIATE_DEVICE)
                .setRequestParam(jsonParam)
                .execute();
    }


    //添加或更新个人信息
    public void addOrUpdatePersonalInfo(String nickname, String icon) {
        String data0 = CloudServiceConfig.ENDPOINT_TENANT_YSX();
        // Profile calls use the other endpoint and name the query parameter accessToken, not
        // access_token as the device paths do.
        String data1 = "/identity/accounts/profiles/" + accountId + "?accessToken=" + accessToken;

        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("nick_name", nickname);
            jsonParam.put("user_icon", icon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CloudRequest.put(responseHandler)
                .setCloudServer(data0)
                .setCloudAPI(data1)
                .setRequestID(FLAG_ADD_OR_UPDATE_PERSONAL_INFO)
                .setRequestParam(jsonParam)
                .execute();

    }

    //设备推送
    public void cloudServicePushControl(boolean isPush, String cloudUID) {
        JSONObject jsonParam = new JSONObject();
        String data0;
        String data1;
        try {
            // Writes the single motion_event attribute as a bool whose value is isPush.
            // handleServiceAccess parses the reply.
            jsonParam.put("name", "motion_event");
            jsonParam.put("type", "bool");
            jsonParam.put("value", isPush);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data0 = CloudServiceConfig.ENDPOINT_TENANT_YSX_IPC();
        data1 = "/device-app/accounts/" + accountId + "/devices/" + cloudUID + "/attributes?access_token=" + accessToken;
        CloudRequest.put(responseHandler)
                .setCloudServer(data0)
                .setCloudAPI(data1)
                .setRequestID(FLAG_CLOUD_SERVICE_PUSH)
                .setRequestParam(jsonParam)
                .execute();
    }

    // 获取是否开通云服务
    public void deviceGetCloudService(String cloudUID) {
        String data0 = CloudServiceConfig.ENDPOINT_TENANT_YSX_IPC();
        // POSTs a cloudstorage_beta action with a literal token field. handleErrorCode handles the
        // reply and reports only a status code.
        String data1 = "/device-app/accounts/" + accountId + "/devices/" + cloudUID + "/actions?access_token=" + accessToken;

        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("token", "token");
            jsonParam.put("type", "cloudstorage_beta");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CloudRequest.post(responseHandler)
                .setCloudServer(data0)
                .setCloudAPI(data1)
                .setRequestID(FLAG_GET_CLOUD_SERVICE)
                .setRequestParam(jsonParam)
                .execute();
    }

    // 获取设备的云服务状态
    public void getCloudDeviceAccess(String cloudUID) {
        String data0 = CloudServiceConfig.ENDPOINT_TENANT_YSX_IPC();
        // GET of the same cloudstorage_beta action. handleCloudAccess maps the reply into
        // CloudDeviceAction.
        String data1 = "/device-app/accounts/" + accountId + "/devices/" + cloudUID + "/actions/cloudstorage_beta?access_token=" + accessToken;

        CloudRequest.get(responseHandler)
                .setCloudServer(data0)
                .setCloudAPI(data1)
                .setRequestID(FLAG_CLOUD_SERVICE_ACCESS)
                .execute();
    }

    //设备属性获取
    public void getCloudDeviceAttribute(String cloudUID, String attributeName) {
        String data0 = CloudServiceConfig.ENDPOINT_TENANT_YSX_IPC();
        // This path names only the device UID and attribute, with no account ID.
        String data1 = "/device-app/" + cloudUID + "/attributes/" + attributeName + "?access_token=" + accessToken;

        CloudRequest.get(responseHandler)
                .setCloudServer(data0)
                .setCloudAPI(data1)
                .setRequestID(FLAG_CLOUD_DEVICE_ATTRIBUTE)
                .execute();
    }

    //获取设备列表
    public void getCloudDeviceList() {
        String data0 = CloudServiceConfig.ENDPOINT_TENANT_YSX_IPC();
        // handleDeviceList parses the reply into CloudDeviceInfo objects.
        String data1 = "/device-app/accounts/" + accountId + "/devices?access_token=" + accessToken;

        CloudRequest.get(responseHandler)
                .setCloudServer(data0)
                .setCloudAPI(data1)
                .setRequestID(FLAG_GET_ASSOCIATE_LIST)
                .execute();
    }

    //获取个人信息
    public void getPersonalInfo() {
        // 账号信息为空时重新读取
        if (TextUtils.isEmpty(accountId)
                || TextUtils.isEmpty(accessToken)) {
            if (context != null) {
                reloadAccountInfo(context);
            }
        }
        // The reload above also updates the cached fields, so later calls on this object use the
        // refreshed values too.
        String data0 = CloudServiceConfig.ENDPOINT_TENANT_YSX();
        String data1 = "/identity/accounts/profiles/" + accountId + "?accessToken=" + accessToken;

        CloudRequest.get(responseHandler)
                .setCloudServer(data0)
                .setCloudAPI(data1)
                .setRequestID(FLAG_GET_PERSONAL_INFO)
                .execute();
    }

    //获取UID绑定信息
    public void getUIDBindInfo(String cloudUID) {
        String data0 = CloudServiceConfig.ENDPOINT_TENANT_YSX_IPC2();
        // Uses a third endpoint and sends no token. Only this call and selectDeviceAssociate set
        // the device UID on the request, and their handlers are the ones that forward a cloudUID.
        String data1 = "/device-app/" + cloudUID + "/binding_info";

        CloudRequest.get(responseHandler)
                .setCloudServer(data0)
                .setCloudAPI(data1)
                .setDeviceUID(cloudUID)
                .setRequestID(FLAG_DEVICE_BIND_INFO)
                .execute();
    }

    //移除设备
    public void removeCloudDevice(String cloudUID) {
        String data0 = CloudServiceConfig.ENDPOINT_TENANT_YSX_IPC();
        // DELETE of the device association. handleDeleteResult reads the reply.
        String data1 = "/device-app/accounts/" + accountId + "/devices/" + cloudUID + "?access_token=" + accessToken;

        CloudRequest.delete(responseHandler)
                .setCloudServer(data0)
                .setCloudAPI(data1)
                .setRequestID(FLAG_DEL_ASSOCIATE_DATA)
                .execute();
    }

    //选择设备关联
    public void selectDeviceAssociate(String cloudUID) {
        String data0 = CloudServiceConfig.ENDPOINT_TENANT_YSX_IPC();
        // GET of the accounts tied to a UID, without a token. handleBindInfo turns the reply into
        // a CloudDeviceBindInfo.
        String data1 = "/device-app/" + cloudUID + "/accounts";

        CloudRequest.get(responseHandler)
                .setCloudServer(data0)
                .setCloudAPI(data1)
                .setRequestID(FLAG_SELECT_ASSOCIATE_DATA)
                .setDeviceUID(cloudUID)
                .execute();
    }

    public void setCloudServiceResponseListener(ICloudServiceResponseListen listener) {
        responseListener = listener;
    }

    private void reloadAccountInfo(Context context) {
        this.accessToken = CloudLoginRegister.getAccountInfo(context, "ACCESS_TOKEN");
        this.accountId = CloudLoginRegister.getAccountInfo(context, "ACCOUNT_ID");
    }

    /**
     * Receives every CloudRequest reply and reads the outer responseListener field at call time,
     * so a listener set after sending still gets the reply.
     */
    private class ResponseHandler implements ICloudRequestListener {

        @Override
        public void onRequestResponse(String cloudUID, Object o, int respondCode, int apiFlag) {

            Log.i("CloudService", "o = " + o.toString() + " : apiFlag = " + apiFlag + " : respondCode = " + respondCode);

            // IDs without a case fall to default and notify no one.
            switch (apiFlag) {
                case FLAG_ASSOCIATE_DEVICE:
                    handleSingleDevice(o, respondCode, apiFlag);
                    break;

                case FLAG_SELECT_ASSOCIATE_DATA:
                    handleBindInfo(cloudUID, o, respondCode, apiFlag);
                    break;

                case FLAG_ASSOCIATE_DEVICES:
                case FLAG_GET_ASSOCIATE_LIST:
                    handleDeviceList(o, respondCode, apiFlag);
                    break;

                case FLAG_DEL_ASSOCIATE_DATA:
                    handleDeleteResult(o, respondCode, apiFlag);
                    break;

                case FLAG_CLOUD_SERVICE_PUSH:
                    handleServiceAccess(o, respondCode, apiFlag);
                    break;

                case FLAG_GET_CLOUD_SERVICE:
                    handleErrorCode(cloudUID, o, respondCode, apiFlag);
                    break;

                case FLAG_CLOUD_SERVICE_ACCESS:
                    handleCloudAccess(o, respondCode, apiFlag);
                    break;

                case FLAG_DEVICE_BIND_INFO:
                    handleJsonResponse(cloudUID, o, respondCode, apiFlag);
                    break;

                case FLAG_ADD_OR_UPDATE_PERSONAL_INFO:
                    handleAccountResult(o, respondCode, apiFlag);
                    break;

                case FLAG_GET_PERSONAL_INFO:
                    handleProfile(o, respondCode, apiFlag);
                    break;

                //默认处理模式
                default:
                    break;
            }
        }

        /**
         * 处理设备绑定信息
         */
        private void handleBindInfo(String cloudUID, Object bindInfo, int respondCode, int apiFlag) {
            // On 200, Gson maps the whole body into the bean. Otherwise an empty bean takes the
            // body's integer code, or the HTTP status if that read throws. For example, status 404
            // with body code 7 gives bean.code 7, while respondCode stays 404.
            if (responseListener != null) {
                CloudDeviceBindInfo bindBean = new CloudDeviceBindInfo();

                if (respondCode == 200) {
                    bindBean = new Gson().fromJson(bindInfo.toString(), CloudDeviceBindInfo.class);
                    bindBean.code = respondCode;
                } else {
                    try {
                        bindBean.code = ((JSONObject) bindInfo).getInt("code");
                    } catch (JSONException e) {
                        bindBean.code = respondCode;
                    }
                }
                // Set after mapping, so the requested UID replaces any uid that came in the body.
                bindBean.uid = cloudUID;

                if (responseListener != null) {
                    responseListener.
                            cloudBindInfoOnResponse(apiFlag, respondCode, bindBean);
                }
            }
        }

        /**
         * 处理json
         */
        private void handleJsonResponse(String cloudUID, Object bindInfo, int respondCode, int apiFlag) {
            // Parses with Gson's JsonParser. On 200 with a listener, it reads mac_addr through
            // String.valueOf on the JsonElement, which keeps JSON quoting. For example,
            // {"mac_addr":"x1"} yields the seven characters "x1" with quote marks, and a missing
            // key yields the text null.
            String result = "";
            JsonParser parser = new JsonParser();  //创建JSON解析器
            JsonObject jsonObject = parser.parse(bindInfo.toString()).getAsJsonObject();
            if (jsonObject == null) {
                Log.i("CloudService", "jsonObject == null");
            } else {
                //读取MAC地址
                if (responseListener != null && respondCode == 200) {
                    try {
                        result = String.valueOf(jsonObject.get("mac_addr"));
                    } catch (Exception e) {

                    }

                }
            }
            Log.i("CloudService", "jsonObject = " + jsonObject.toString());

            if (responseListener != null) {
                // The listener gets both the extracted string and the whole parsed object. result
                // stays empty for any status other than 200.
                responseListener.onResponse(apiFlag, respondCode, cloudUID, result, jsonObject);
            }

        }

        /**
         * 处理单设备
         */
        private void handleSingleDevice(Object o, int respondCode, int apiFlag) {
            // Maps the body into one CloudDeviceInfo and lists it only if it has a non-empty uid
            // and attributes. So an error body yields an empty list with the raw HTTP status.
            List<CloudDeviceInfo> resultList = new ArrayList<>();

            CloudDeviceInfo cloudDeviceInfo = new Gson().fromJson(o.toString(), CloudDeviceInfo.class);
            if (!TextUtils.isEmpty(cloudDeviceInfo.uid) && cloudDeviceInfo.attributes != null) {
                resultList.add(cloudDeviceInfo);
            }

            if (responseListener != null) {
                responseListener.onResponse(resultList, apiFlag, respondCode);
            }

            Log.i("CloudService", "resultBean = " + cloudDeviceInfo.toString());
        }

        /**
         * 处理设备列表
         */
        private void handleDeviceList(Object o, int respondCode, int apiFlag) {
            // A reply without a devices array is treated as a failure.
            List<CloudDeviceInfo> resultList = new ArrayList<>();

            JsonParser parser = new JsonParser();  //创建JSON解析器
            JsonObject jsonObject = parser.parse(o.toString()).getAsJsonObject();
            if (jsonObject == null) {
                Log.i("CloudService", "jsonObject == null");
            }
            Log.i("CloudService", "jsonObject = " + jsonObject.toString());

            JsonArray jsonDeviceArray = jsonObject.getAsJsonArray("devices");
            // For status 400 or above, the body's code replaces respondCode. Quotes are stripped
            // first, so "1001" and 1001 both give 1001. If parsing fails, the HTTP status is kept.
            // The listener always gets an empty list on this path.
            if (jsonDeviceArray == null) {
                if (responseListener != null) {
                    if (respondCode >= 400) {
                        try {
                            respondCode = Integer.valueOf(jsonObject.get("code").toString().replace("\"", ""));

                        } catch (Exception e) {

                        }
                    }
                    responseListener.onResponse(resultList, apiFlag, respondCode);
                }
                return;
            }

            // Each element is mapped on its own and added without filtering, in server order,
            // unlike the uid check in handleSingleDevice.
            for (JsonElement jsonElement : jsonDeviceArray) {
                Log.i("CloudService", "JsonElement = " + jsonElement.toString());

                CloudDeviceInfo cloudDeviceInfo = new Gson().fromJson(jsonElement.toString(), CloudDeviceInfo.class);
                Log.i("CloudService", "resultBean = " + cloudDeviceInfo.toString());
                resultList.add(cloudDeviceInfo);
            }

            if (responseListener != null) {
                responseListener.onResponse(resultList, apiFlag, respondCode);
            }

            if (!resultList.isEmpty()) {
                Log.i("CloudService", "device[0] = " + resultList.get(0).toString());
            }
        }

        /**
         * 处理服务接入点接口
         */
        private void handleServiceAccess(Object action, int respondCode, int ApiFlag) {
            // A bean is built only on 200. For any other status, the listener receives null with
            // the raw HTTP status, and no code field is read.
            if (responseListener == null) {
                return;
            }

            CloudDeviceAction resultBean = null;
            if (respondCode == 200) {
                resultBean = new Gson().fromJson(action.toString(), CloudDeviceAction.class);
            }

            responseListener.cloudServiceAccessOnResponse(resultBean, ApiFlag, respondCode);
        }

        /**
         * 处理云能力
         */
        private void handleCloudAccess(Object action, int respondCode, int ApiFlag) {
            // Same shape as handleServiceAccess. Both report through cloudServiceAccessOnResponse
            // and are told apart only by ApiFlag.
            if (responseListener == null) {
                return;
            }

            CloudDeviceAction resultBean = null;

            if (respondCode == 200) {
                resultBean = new Gson().fromJson(action.toString(), CloudDeviceAction.class);
            }
            responseListener.cloudServiceAccessOnResponse(resultBean, ApiFlag, respondCode);
        }

        /**
         * 处理个人信息更新结果
         */
        private void handleAccountResult(Object o, int respondCode, int apiFlag) {
            // On 200, forwards the body's result string. Otherwise the body's code takes the place
            // of the status. A JSONException leaves result empty and respondCode unchanged, but
            // the listener is still called.
            String result = "";
            if (responseListener != null) {

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(o.toString());
                    if (respondCode == 200) {
                        result = jsonObject.getString("result");
                    } else {
                        respondCode = Integer.valueOf(jsonObject.getString("code").replace("\"", ""));
                    }
                } catch (JSONException e) {

                }
                responseListener.onResponse(apiFlag, respondCode, result);
            }
        }

        /**
         * 处理个人信息
         */
        private void handleProfile(Object o, int respondCode, int apiFlag) {
            // Like handleAccountResult, but on 200 it forwards the whole body, re-serialized, as
            // the result.
            String result = "";
            if (responseListener != null) {

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(o.toString());
                    if (respondCode == 200) {
                        result = jsonObject.toString();
                    } else {
                        respondCode = Integer.valueOf(jsonObject.getString("code").replace("\"", ""));
                    }
                } catch (JSONException e) {

                }
                responseListener.onResponse(apiFlag, respondCode, result);
            }
        }


        /**
         * 删除设备响应
         */
        private void handleDeleteResult(Object result, int respondCode, int apiFlag) {
            // On 200, reads Response with org.json; on failure, reads code with Gson after
            // stripping quotes. Any exception keeps what was set so far, so a malformed body still
            // reaches the listener with an empty response.
            if (responseListener != null) {
                String response = "";
                try {
                    if (respondCode == 200) {
                        JSONObject object = new JSONObject(result.toString());
                        response = object.getString("Response");
                    } else {
                        JsonParser parser = new JsonParser();  //创建JSON解析器
                        JsonObject jsonObject = parser.parse(result.toString()).getAsJsonObject();
                        respondCode = Integer.valueOf(jsonObject.get("code").toString().replace("\"", ""));
                    }
                } catch (Exception e) {
                }
                responseListener.onResponse(apiFlag, respondCode, response);

            }
        }

        /**
         * 处理错误码
         */
        private void handleErrorCode(String cloudUID, Object errorObject, int respondCode, int apiFlag) {
            // Only for status 400 or above does the body's code take the place of the status. For
            // example, 403 with code "12" reports 12. If parsing fails, the status is kept.
            if (respondCode >= 400) {
                try {
                    JSONObject jsonObject = new JSONObject(errorObject.toString());
                    respondCode = Integer.valueOf(jsonObject.getString("code").replace("\"", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (responseListener != null) {
                responseListener.onResponse(apiFlag, respondCode);
            }
        }

    }

    //设备批量添加
    public void addOrUpdateDevice(List<CloudDeviceInfo> deviceList) {
        // Batch form. One PUT goes to the devices collection with a body listing every device.
        // Each entry carries its uid, because the path no longer names one.
        String data0;
        String data1;
        data0 = CloudServiceConfig.ENDPOINT_TENANT_YSX_IPC();
        data1 = "/device-app/accounts/" + accountId + "/devices?access_token=" + accessToken;

        JSONObject jsonParam = new JSONObject();

        JSONArray jsonArray = new JSONArray();
        try {
            //同时处理多个属性
            for (int j = 0; j < deviceList.size(); j++) {
                JSONArray subJsonArray = new JSONArray();
                for (int i = 0; i < deviceList.get(j).attributes.size(); i++) {
                    JSONObject object = new JSONObject();
                    object.put("name", deviceList.get(j).attributes.get(i).name);
                    object.put("type", deviceList.get(j).attributes.get(i).type);
                    object.put("value", deviceList.get(j).attributes.get(i).value);
                    subJsonArray.put(i, object);
                }
                //封装数据
                JSONObject object = new JSONObject();
                object.put("attributes", subJsonArray);
                object.put("type", deviceList.get(j).type);
                object.put("uid", deviceList.get(j).uid);

                jsonArray.put(j, object);
            }

            jsonParam.put("devices", jsonArray);
        } catch (JSONException e) {
            // As in the single form, a JSONException leaves a partly built body that is still
            // sent.
            e.printStackTrace();
        }

        Log.i("CloudDeviceManager", jsonParam.toString());
        CloudRequest.put(responseHandler)
                .setCloudServer(data0)
                .setCloudAPI(data1)
                .setRequestID(FLAG_ASSOCIATE_DEVICES)
                .setRequestParam(jsonParam)
                .execute();
    }
}
