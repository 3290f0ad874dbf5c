/*
 * Fetches, downloads and deletes a device's cloud event records over REST, and turns the replies
 * into beans for a caller-supplied listener. Each public method builds a path from the device MAC
 * and the stored access token, tags the request with one FLAG constant and hands it to
 * CloudRequest or CloudDownloadRequest together with the one shared inner listener. When a reply
 * arrives, that listener switches on the same flag to choose a parser and a callback. The token is
 * read from the login preferences only in the constructor, so a token saved later is not seen by
 * an existing manager.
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
import com.nordavik.Library.cloud.bean.CloudEventBean;
import com.nordavik.Library.cloud.bean.CloudEventDetailInfo;
import com.nordavik.Library.cloud.bean.CloudGroupEvent;
import com.nordavik.Library.cloud.bean.CloudResourceInfo;
import com.nordavik.Library.cloud.callback.ICloudRequestListener;
import com.nordavik.Library.cloud.callback.ICloudServiceResponseListen;
import com.nordavik.Library.cloud.request.CloudDownloadRequest;
import com.nordavik.Library.cloud.request.CloudRequest;
import com.nordavik.Library.cloud.request.CloudServiceConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取绑定设备的推送信息
 * 获取设备推送信息列表
 * 获取某条推送信息资源列表
 * 下载某条推送信息的图片/视频资源
 */
public class CloudEventManager {

    /**
     * Request ids passed to setRequestID and echoed back as apiFlag; onRequestResponse tells
     * replies apart only by this value, so each must stay distinct within this class.
     */
    public static final int FLAG_DEVICE_EVENTS = 1;
    public static final int FLAG_DEVICE_EVENT = 2;
    public static final int FLAG_DEVICE_EVENTS_RESOURCES = 3;
    public static final int FLAG_DEVICE_EVENT_RESOURCES = 4;
    public static final int FLAG_DEL_DEVICE_EVENT = 5;
    public static final int FLAG_DEL_DEVICE_PART_EVENTS = 6;
    /**
     * Replies tagged with this flag match no case in onRequestResponse, so the caller gets no
     * callback for them.
     */
    public static final int FLAG_DEL_DEVICE_EVENTS = 7;
    public static final int FLAG_DEVICE_GROUP_EVENTS = 8;

    /**
     * Appended as the access_token query parameter to every path built here; it is null when no
     * token was saved.
     */
    private String accessToken;
    private ICloudServiceResponseListen responseListener;
    /**
     * One instance serves every request from this manager, so two calls of the same kind in flight
     * cannot be told apart by their replies.
     */
    private EventResponseListener requestListener = new EventResponseListener();

    /**
     * Reads the outer responseListener at reply time, so a listener set after a request was sent
     * still receives that reply.
     */
    private class EventResponseListener implements ICloudRequestListener{

        public EventResponseListener(){
        }

        @Override
        public void onRequestResponse(String s, Object o, int respondCode, int apiFlag) {
            Log.i("CloudService", "respondCode = " + respondCode + " : apiFlag = " + apiFlag);
            // A null payload ends handling with only a log line, even for the delete flags whose
            // callback needs no body.
            if (o == null) {
                return;
            }
            Log.i("CloudService", "o = " + o.toString() + " : respondCode = " + respondCode + " : apiFlag = " + apiFlag);

            switch (apiFlag) {
                case FLAG_DEVICE_EVENTS:
                    handleEventResponse(o.toString(), respondCode, apiFlag);
                    break;
                case FLAG_DEVICE_EVENT:
                    handleEventDetail(o.toString(), respondCode, apiFlag);
                    break;
                case FLAG_DEVICE_EVENTS_RESOURCES:
                    handleResourceResponse(o.toString(), respondCode, apiFlag);
                    break;
                case FLAG_DEVICE_EVENT_RESOURCES:
                    // The raw object is passed rather than its string because
                    // handleResourceDownload casts it to File.
                    handleResourceDownload(o, respondCode, apiFlag);
                    break;
                case FLAG_DEVICE_GROUP_EVENTS:
                    handleGroupEventsResponse(o.toString(), respondCode, apiFlag);
                    break;
                // Both delete flags report only flag and status; any reply body is ignored.
                case FLAG_DEL_DEVICE_EVENT:
                case FLAG_DEL_DEVICE_PART_EVENTS:
                    if (responseListener != null) {
                        responseListener.onResponse(apiFlag, respondCode);
                    }
                    break;

                default:
                    break;
            }
        }

        /**
         * Parses the single-event reply and only logs it; no callback reaches the caller for
         * FLAG_DEVICE_EVENT.
         */
        private void handleEventDetail(String resultPo, int respondCode, int apiFlag) {
            Gson gson = new Gson();
            CloudEventDetailInfo resultBean = gson.fromJson(resultPo, CloudEventDetailInfo.class);
            Log.i("CloudService", "resultBean = " + resultBean.toString());
        }

        /**
         * The cast relies on CloudDownloadRequest delivering a File for this flag; any other type
         * throws ClassCastException here.
         */
        private void handleResourceDownload(Object file, int respondCode, int apiFlag) {
            if (responseListener != null) {
                responseListener.cloudResourceOnResponse((File) file, apiFlag, respondCode);
            }
        }

        /**
         * Reads one event's resource list into image and video ids. Example:
         * {"event_id":"e1","resource":[{"content-type":"image/jpeg","resource_id":"r1"},{"content-type":"video/mp4","resource_id":"r2"}]}
         * gives imageResourceID r1, videoResourceID r2 and eventID e1.
         */
        private void handleResourceResponse(String resourceInfo, int respondCode,
                int apiFlag) {
            CloudResourceInfo cloudEventInfo = new CloudResourceInfo();
            JsonParser parser = new JsonParser();
            JsonObject asJsonObject = parser.parse(resourceInfo).getAsJsonObject();
            JsonArray resourceArray = asJsonObject.getAsJsonArray("resource");
            // Without a "resource" array the caller still gets a callback, with an empty info
            // object and no event id.
            if (resourceArray == null) {
                if (responseListener != null) {
                    responseListener.cloudEventResourceOnResponse(cloudEventInfo, apiFlag, respondCode);
                }
                return;
            }

            for (JsonElement nt : resourceArray) {
                JsonObject object = nt.getAsJsonObject();
                Log.i("CloudService", "object = " + object.toString());
                // Matches by substring on the JSON text, so "image/jpeg" counts as image; when
                // several entries match, the last one wins.
                if (object.get("content-type").toString().contains("image")) {
                    // toString on a JSON string keeps its quotes, so "\"r1\"" becomes r1 only
                    // after the replace.
                    cloudEventInfo.imageResourceID = object.get("resource_id").toString().replace("\"", "");
                }
                if (object.get("content-type").toString().contains("video")) {
                    cloudEventInfo.videoResourceID = object.get("resource_id").toString().replace("\"", "");
                }
            }

            // Read after the loop, so an event whose array is present but empty still yields its
            // event id.
            cloudEventInfo.eventID = asJsonObject.get("event_id").toString().replace("\"", "");
            if (responseListener != null) {
                responseListener.cloudEventResourceOnResponse(cloudEventInfo, apiFlag, respondCode);
            }
            Log.i("CloudService", "cloudResourceInfo = " + cloudEventInfo.toString());
        }

        /**
         * Only a 200 reply with a non-empty body is parsed; any other reply sends an empty
         * CloudEventBean, so the callback never receives null from this handler.
         */
        private void handleEventResponse(String eventInfo, int respondCode, int apiFlag) {
            Gson gson = new Gson();

            CloudEventBean resultBean = new CloudEventBean();
            if (respondCode == 200 && !TextUtils.isEmpty(eventInfo)) {
                resultBean = gson.fromJson(eventInfo, CloudEventBean.class);
            }

            if (responseListener != null) {
                responseListener.cloudEventOnResponse(resultBean, respondCode, apiFlag);
            }
        }

        private void handleGroupEventsResponse(String eventInfo, int respondCode, int apiFlag) {
            List<CloudGroupEvent> mCloudGroupEvents = new ArrayList<>();
            // Unwraps a body whose array arrives as an escaped string. Example:
            // {"Response":"[{\"a\":1}]"} loses its prefix, then the trailing quote and brace, then
            // the backslashes, leaving [{"a":1}].
            String replace = eventInfo.replace("{\"Response\":\"", "").replace("\"}", "").replace("\\", "");
            // stays null unless the group list was parsed
            List<CloudGroupEvent> groupEvents = null;

            // The "null" test covers a wrapper whose inner value was null, which leaves the text
            // null after unwrapping.
            if (respondCode == 200 && !TextUtils.isEmpty(replace) && !replace.equals("null")) {
                JsonParser parser = new JsonParser();
                JsonArray asJsonArray = parser.parse(replace).getAsJsonArray();

                for (JsonElement e : asJsonArray) {
                    CloudGroupEvent cloudGroupEvent = new Gson().fromJson(e, CloudGroupEvent.class);
                    mCloudGroupEvents.add(cloudGroupEvent);
                }
                groupEvents = mCloudGroupEvents;
            } else if (respondCode >= 400) {
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject asJsonObject = parser.parse(replace.toString()).getAsJsonObject();
                    respondCode = Integer.valueOf(asJsonObject.get("code").toString().replace("\"", ""));
                } catch (Exception e) {
                    // keep the HTTP status when the body carries no code
                }
            }

            if (responseListener != null) {
                // groupEvents is null for any reply that was not parsed, including 2xx and 3xx
                // statuses other than 200, so the listener must accept null.
                responseListener.cloudEventOnResponse(groupEvents, apiFlag, respondCode);
            }
        }

    }

    /**
     * Token comes from the same preferences CloudLoginRegister writes after a successful login.
     */
    public CloudEventManager(Context mContext) {
        accessToken = CloudLoginRegister.getAccountInfo(mContext, CloudLoginRegister.ACCESS_TOKEN);
    }

    public CloudEventManager(Context mContext, ICloudServiceResponseListen responseListener) {
        this(mContext);
        this.responseListener = responseListener;
    }

    /**
     * time and eventEnd become the begin and end query bounds and limit caps the count; the
     * request always asks for motion events with detail, newest first.
     */
    public void getCloudDeviceEventList(String cloudMac, long time, long eventEnd, int limit) {
        String cloudServerStr = CloudServiceConfig.ENDPOINT_TENANT_YSX_IPC();
        String cloudAPIStr = "/device-app/" + cloudMac + "/events?access_token=" + accessToken + "&begin="
                + time + "&end=" + eventEnd + "&limit=" + limit;

        String url = "/device-app/" + cloudMac + "/events?access_token=" + accessToken + "&begin=" +
                time + "&end=" + eventEnd + "&limit=" + limit + "&type=motion_event&detail=true&sort=desc";
        CloudRequest.get(requestListener).setCloudServer(cloudServerStr).setCloudAPI(url).setRequestID(FLAG_DEVICE_EVENTS).execute();
    }

    /**
     * The reply is only logged by handleEventDetail.
     */
    public void getCloudDeviceEvent(String cloudMac, String eventID) {
        String cloudServerStr = CloudServiceConfig.ENDPOINT_TENANT_YSX_IPC();

        String cloudAPIStr = "/device-app/" + cloudMac + "/events/" + eventID + "?access_token=" + accessToken;
        CloudRequest.get(requestListener).setCloudServer(cloudServerStr).setCloudAPI(cloudAPIStr).setRequestID(FLAG_DEVICE_EVENT).execute();
    }

    /**
     * The reply is parsed by handleResourceResponse into the resource ids that
     * getCloudDeviceEventResource needs.
     */
    public void getCloudDeviceEventResourceList(String cloudMac, String eventID) {
        String cloudServerStr = CloudServiceConfig.ENDPOINT_TENANT_YSX_IPC();
        String cloudAPIStr = "/device-app/" + cloudMac + "/events/" + eventID
                + "/resources?access_token=" + accessToken;
        CloudRequest.get(requestListener).setCloudServer(cloudServerStr).setCloudAPI(cloudAPIStr).setRequestID(FLAG_DEVICE_EVENTS_RESOURCES).execute();
    }

    /**
     * The file is the download target; the reply hands that File to cloudResourceOnResponse.
     */
    public void getCloudDeviceEventResource(String cloudMac, String eventID, String resourceID, File file) {
        String cloudServerStr = CloudServiceConfig.ENDPOINT_TENANT_YSX_IPC();
        String cloudAPIStr = "/device-app/" + cloudMac + "/events/" + eventID
                + "/resources/" + resourceID + "?access_token=" + accessToken;
        CloudDownloadRequest.getDownload(requestListener).setFile(file).setCloudServer(cloudServerStr).setCloudAPI(cloudAPIStr).setRequestID(FLAG_DEVICE_EVENT_RESOURCES).execute();
    }

    public void deleteCloudDeviceEvent(String cloudMac, String eventID)
    {
        String cloudServerStr = CloudServiceConfig.ENDPOINT_TENANT_YSX_IPC();
        String cloudAPIStr = "/device-app/" + cloudMac + "/events/" + eventID
                + "?access_token=" + accessToken;
        CloudRequest.delete(requestListener).setCloudServer(cloudServerStr).setCloudAPI(cloudAPIStr).setRequestID(FLAG_DEL_DEVICE_EVENT).execute();
    }

    /**
     * Sends {"events_id":[...]} to the UNIDIRECTIONAL endpoint; if the put fails, the request
     * still goes out with an empty body.
     */
    public void deleteCloudDeviceEventsByEventIDs(String cloudMac, JSONArray jsonArray)
    {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("events_id", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String cloudServerStr = CloudServiceConfig.ENDPOINT_TENANT_YSX_IPC_UNIDIRECTIONAL();
        String cloudAPIStr = "/device-app/" + cloudMac + "/events?access_token=" + accessToken;
        CloudRequest.delete(requestListener).setCloudServer(cloudServerStr).setCloudAPI(cloudAPIStr).setRequestParam(jsonObject).setRequestID(FLAG_DEL_DEVICE_PART_EVENTS).execute();
    }

    /**
     * keep_not_read travels both in the JSON body and, after the path is rebuilt, as a query
     * parameter.
     */
    public void deleteCloudDeviceEvents(String cloudMac, boolean keepNotRead)
    {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("keep_not_read", keepNotRead);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String cloudServerStr = CloudServiceConfig.ENDPOINT_TENANT_YSX_IPC_UNIDIRECTIONAL();
        String cloudAPIStr = "/device-app/" + cloudMac
                + "/events?access_token=" + accessToken;
        cloudAPIStr = "/device-app/" + cloudMac
                + "/events?access_token=" + accessToken + "&keep_not_read=" + keepNotRead;

        CloudRequest.delete(requestListener).setCloudServer(cloudServerStr).setCloudAPI(cloudAPIStr).setRequestParam(jsonObject).setRequestID(FLAG_DEL_DEVICE_EVENTS).execute();
    }

    /**
     * timezone and tz_minute are passed unchanged as query values; the reply is unwrapped by
     * handleGroupEventsResponse.
     */
    public void getCloudGroupEvents(String cloudMac, int timezone, int tz_minute)
    {
        String cloudServerStr = CloudServiceConfig.ENDPOINT_TENANT_YSX_IPC();
        String cloudAPIStr = "/device-app/" + cloudMac + "/events/group?access_token=" + accessToken + "&type=motion_event" + "&timezone=" + timezone + "&tz_minute=" + tz_minute;
        CloudRequest.get(requestListener).setCloudServer(cloudServerStr).setCloudAPI(cloudAPIStr).setRequestID(FLAG_DEVICE_GROUP_EVENTS).execute();
    }

    public void setCloudServiceResponseListener(ICloudServiceResponseListen listener) {
        responseListener = listener;
    }
}
