/*
 * Shows a camera's cloud recordings grouped by day, and opens the detail screen for a tapped day.
 * It runs a chain of cloud calls that each depend on the one before. First the bind lookup for the
 * camera runs. If the camera is bound to the logged-in account, the cloud device list is fetched.
 * If the camera is in that list, the grouped event index is fetched. Each callback in the inner
 * delegate starts the next request or ends the chain with a dialog. The last step fills
 * eventBeans, which the list adapter shows and which click handling indexes by position.
 */
package com.peltanix.ui.activity.cloud;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.nordavik.Library.cloud.api.CloudDeviceManager;
import com.nordavik.Library.cloud.api.CloudEventManager;
import com.nordavik.Library.cloud.api.CloudLoginRegister;
import com.nordavik.Library.cloud.bean.CloudDeviceBindInfo;
import com.nordavik.Library.cloud.bean.CloudDeviceInfo;
import com.nordavik.Library.cloud.bean.CloudGroupEvent;
import com.nordavik.Library.cloud.bean.CloudGroupEventDate;
import com.nordavik.Library.cloud.bean.CloudGroupEventMonth;
import com.nordavik.Library.cloud.callback.CloudServiceResponseDelegate;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.util.L;
import com.nordavik.Library.util.NetUtils;
import com.nordavik.Library.util.ToastUtils;
import com.peltanix.ui.activity.BaseActivity;
import com.peltanix.ui.adapter.cloud.CloudEventAdapter;
import com.peltanix.ui.bean.CloudEventBean;
import com.peltanix.ui.view.CamAlertDialog;
import com.peltanix.ui.view.CamProgressDialog;

import io.zendavel.joylite.R;
import io.zendavel.joylite.YsxCamApplication;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen state is built in the base class hooks: views first, then the bundle parameters, then the
 * actions in initAction.
 */
public class CloudEventActivity extends BaseActivity {

    private View emptyView;
    private ListView listView;
    private CloudEventAdapter adapter;

    private String cameraUid;
    private String timeZone;
    private CloudEventManager eventManager;
    private CloudDeviceManager deviceManager;
    private CamProgressDialog progressDialog;
    private CloudLoginRegister loginRegister;
    /**
     * A single delegate is passed to both cloud managers, so every response for this screen comes
     * back through its overridden callbacks.
     */
    private ActivityResponseDelegate responseDelegate = new ActivityResponseDelegate();

    //持有数据类
    private List<CloudEventBean> eventBeans = new ArrayList<>();
    /**
     * Thumbnails are written under the application's cloud cache directory, and a thumbnail that
     * already exists there is not downloaded again.
     */
    private String cachePath = YsxCamApplication.mCloudCachePath;
    /**
     * This is the progress dialog timeout in milliseconds; both the first request and a retry use
     * it.
     */
    private int timeoutMs = 10 * 1000;

    @Override
    protected int bindLayout() {
        return R.layout.activity_cloud_event;
    }

    @Override
    protected void findViewById() {
        findViewById(R.id.rl_title_bar).setOnClickListener(this);
        emptyView = findViewById(R.id.empty_ll);
        findViewById(R.id.ll_right_option).setVisibility(View.INVISIBLE);
        listView = (ListView) findViewById(R.id.listView_cloud_event);
    }

    @Override
    protected void getParams(Bundle bundle) {
        if(bundle == null){
            return ;
        }
        int nIndex = bundle.getInt("index");
        timeZone = bundle.getString("TIME_ZONE");
        // The "index" value picks the camera out of the device manager's list. TIME_ZONE is
        // expected in a form such as "GMT+08:00", which queryGroupEvents takes apart later.
        cameraUid = DeviceManager.getDeviceManager().getDevices().get(nIndex).getUID();
    }

    @Override
    protected void initAction() {
        deviceManager = new CloudDeviceManager(this,responseDelegate);
        eventManager = new CloudEventManager(this,responseDelegate);

        adapter = new CloudEventAdapter(this,this);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        // Both managers are created before this check. That way onDestroy can always detach their
        // listeners, even when the screen leaves early because the user is not logged in.
        loginRegister = new CloudLoginRegister(this);
        //检测是否已经登录云账号
        if (!loginRegister.checkBeforeLogin()){
            showAlertDialog(getString(R.string.setting_cloud_please_login_tips),0);
            return;
        }

        // The progress dialog is created only after the login check passes. The callbacks test it
        // for null because it does not exist on the not-logged-in path.
        progressDialog = CamProgressDialog.createProgressDialog(this, 0,
                getString(R.string.list_is_responding_wait),
                new CamProgressDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(CamProgressDialog dialog, int executeEvent) {

                    }
                });

        // A request starts only when the network status is 0 or 1. For any other status no request
        // is sent and no progress is shown.
        if(NetUtils.getNetworkStatus(this) == 1 ||
                NetUtils.getNetworkStatus(this) == 0){
            //判断当前设备是否开通了云服务
            deviceManager.selectDeviceAssociate(cameraUid);
            progressDialog.showProgress(timeoutMs, 65570);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaching the listeners stops late cloud responses from calling back into this finished
        // screen.
        deviceManager.setCloudServiceResponseListener(null);
        eventManager.setCloudServiceResponseListener(null);
    }

    @Override
    public void onSingleClick(View v) {

        switch (v.getId()){
            case R.id.img_title_back:
                CloudEventActivity.this.finish();
                break;
            case R.id.rl_inner_content:
                // The clicked view's tag is read as the position in eventBeans. That same position
                // selects the day string and the event total sent to the detail screen.
                int position = (int)v.getTag();
                Bundle bundle = new Bundle();
                bundle.putInt("INDEX", position);
                bundle.putString("UID", cameraUid);
                // The "TIME_STAMP" sent here is the day as "yyyy-MM-dd" (the bean formats it).
                bundle.putString("TIME_STAMP", eventBeans.get(position).strDate);
                bundle.putInt("TOTAL", eventBeans.get(position).strCount);
                CloudEventActivity.this.startActivity(CloudEventInfoActivity.class,bundle);
                break;
        }
    }

    /**
     * 重新请求图片
     */
    public void requestEventImage(){
        // Only the most recently added bean is considered. Because the parse loop calls this right
        // after each add, every day gets exactly one thumbnail check.
        if (eventBeans.size() == 0){
            return ;
        }
        CloudEventBean bean = eventBeans.get(eventBeans.size() - 1);
        if (TextUtils.isEmpty(bean.imageResourceID)){
            return ;
        }

        L.i("ImagePath",bean.getImagePath().toString());
        // When the cached file already exists, the list is only refreshed and no download starts.
        if (bean.getImagePath().exists()) {
            adapter.notifyDataSetChanged();
            L.i("ImagePath","文件已存在");
            return ;
        }
        // The downloaded file is written to the bean's image path, and cloudResourceOnResponse
        // then refreshes the list.
        eventManager.getCloudDeviceEventResource(cameraUid, bean.eventID,bean.imageResourceID, bean.getImagePath());
    }

    /**
     * 获取索引列表
     */
    private void queryGroupEvents() {
        // This rewrites the timeZone field itself. A retry through showAlertDialog(…, 4) therefore
        // sees a string with no "GMT" left, and both replace calls change nothing.
        if (timeZone.contains("GMT+")){
            timeZone = timeZone.replace("GMT+","");
        }
        else{
            timeZone = timeZone.replace("GMT","");
        }
        // For example, "GMT+08:00" becomes "08:00", giving timezone 8 and daylight 0. "GMT-05:30"
        // becomes "-05:30", giving -5 and 30. A value with no colon, such as "GMT+3", gives 3 and
        // 0.
        int timezone = Integer.valueOf(timeZone.contains(":") ? timeZone.split(":")[0] : timeZone);
        int daylight = timeZone.contains(":") ? Integer.valueOf(timeZone.split(":")[1]) : 0;
        eventManager.getCloudGroupEvents(cameraUid, timezone, daylight);
    }

    /**
     * 弹框
     * @param message
     * @param nType         4需要重新刷新列表
     */
    private void showAlertDialog(String message,final int nType) {
        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.addcamera_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Only type 4 retries the event index. Types 0 to 3 all close this screen and open
                // CloudMainActivity.
                if (nType == 4){
                    queryGroupEvents();
                }
                else{
                    CloudEventActivity.this.finish();
                    CloudEventActivity.this.startActivity(CloudMainActivity.class);
                }
            }
        });
        // Cancel always closes the screen, whatever the type.
        builder.setNegativeButton(R.string.my_cancle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                CloudEventActivity.this.finish();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 创建一个响应代理类
     */
    private class ActivityResponseDelegate extends CloudServiceResponseDelegate{

        @Override
        public void cloudBindInfoOnResponse(int responseType, int resultState, CloudDeviceBindInfo info) {
            // Only a successful response to the bind lookup is handled here. An empty account_id
            // means the camera has no cloud binding, and a different account_id means it is bound
            // elsewhere.
            if (resultState == 200
                    && responseType == CloudDeviceManager.FLAG_SELECT_ASSOCIATE_DATA){
                //判断当前设备的绑定信息  1.未绑定 2.已绑定至其他账号下 3.已绑定至当前账号
                String currentAccount = CloudLoginRegister.getAccountInfo(CloudEventActivity.this,
                        "ACCOUNT_ID");
                String resultAccount = info.account_id;
                Log.d("BUG-462","responseCode = " + resultState + ", account_id = " + resultAccount);
                Log.d("BUG-462","email = " + info.email + ", type = " + info.type);
                Log.d("BUG-462","username = " + info.username + ", uid = " + info.uid + ",code = " + info.code);
                if (TextUtils.isEmpty(resultAccount)){
                    if (progressDialog != null) {
                        progressDialog.hideProgress();
                    }
                    showAlertDialog(getString(R.string.setting_cloud_recoder_open_tips), 1);
                }
                else{
                    if (resultAccount.equals(currentAccount)){
                        // The camera is bound to the logged-in account, so the next step checks
                        // that the cloud device list contains it.
                        deviceManager.getCloudDeviceList();
                    }else{
                        if (progressDialog != null) {
                            progressDialog.hideProgress();
                        }
                        // The dialog message names the email of the account that the camera is
                        // bound to.
                        showAlertDialog(String.format(getString(R.string.setting_select_cloud_Device_Associate),
                                info.email),2);
                    }
                }
            }
        }

        @Override
        public void cloudEventOnResponse(List<CloudGroupEvent> response, int responseType, int resultState) {
            // The progress dialog is hidden before the result is checked, so a failed response
            // leaves the retry dialog as the only thing on screen.
            if (progressDialog != null){
                progressDialog.hideProgress();
            }
            L.i(TAG,"cloudEventOnResponse: " + response + ", "+ responseType + ", " + resultState);
            if(resultState == 200 && response != null
                    && responseType == CloudEventManager.FLAG_DEVICE_GROUP_EVENTS) {

                // Each successful response replaces the whole list, so a retry does not duplicate
                // days.
                eventBeans.clear();
                L.i(TAG,"cloudEventOnResponse>>>year: " + response.size());
                for (CloudGroupEvent year: response) {
                    L.i(TAG,"cloudEventOnResponse: " + year.year);
                    for(CloudGroupEventMonth month :year.months){
                        List<CloudGroupEventDate> dates = month.dates;
                        L.i(TAG,"cloudEventOnResponse>>>size: " + dates.size());
                        for(CloudGroupEventDate day : dates){
                            //获取图片ID
                            String resourceID = "";
                            String eventID = "";
                            String onceEvent = day.href;
                            // The quotes are removed, then the href is split twice. For example,
                            // ".../events/E7/resources/R3" gives eventID "E7" and resourceID "R3".
                            // An empty href leaves both IDs empty, and requestEventImage then
                            // skips the download.
                            if(!TextUtils.isEmpty(onceEvent)) {
                                onceEvent = onceEvent.replace("\"", "");
                                eventID = onceEvent.split("/events/")[1].split("/resources/")[0];
                                resourceID = onceEvent.replace("\"", "").split("/resources/")[1];
                            }

                            //日历转时间戳
                            long timestamp = 0;
                            try {
                                // The day such as "20240115" is parsed in the device's default
                                // time zone and turned into seconds. If the parse fails, the
                                // timestamp stays 0.
                                timestamp = new SimpleDateFormat("yyyyMMdd").parse(day.date).getTime() / 1000;
                            }
                            catch (ParseException e) {
                                e.printStackTrace();
                            }
                            CloudEventBean cloudEventBean = new CloudEventBean(cameraUid,String.valueOf(timestamp),eventID,cachePath);
                            cloudEventBean.imageResourceID = resourceID;
                            cloudEventBean.strCount = Integer.valueOf(day.total);
                            // The bean is added before requestEventImage is called, because that
                            // method reads the last element of eventBeans.
                            eventBeans.add(cloudEventBean);

                            //每增加一条就请求其图片
                            requestEventImage();
                        }
                    }
                }
                // The adapter receives the filled list only after every year, month and day has
                // been walked.
                adapter.updateCloudList(eventBeans);
                adapter.notifyDataSetChanged();

            }
            else{
                //显示获取失败,需要重新刷新列表
                showAlertDialog(getString(R.string.setting_refresh_cloud_list_tips), 4);
            }
        }

        /**
         * Any finished thumbnail download refreshes the whole list, so the rows pick up image
         * files that now exist in the cache.
         */
        @Override
        public void cloudResourceOnResponse(File response, int responseType, int resultState) {
            //成功获得图片,更新listview刷新
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onResponse(List<CloudDeviceInfo> list, int responseType, int resultState) {
            // An authentication failure logs the user out, shows a toast and switches to the login
            // screen instead of checking the list.
            if (resultState == 401002){//没有认证的key

                if (progressDialog != null){
                    progressDialog.hideProgress();
                }
                CloudLoginRegister register = new CloudLoginRegister(CloudEventActivity.this);
                register.exitLogin();
                ToastUtils.showLong(CloudEventActivity.this, R.string.setting_cloud_refresh_login_info);
                startActivity(new Intent(CloudEventActivity.this, CloudLoginActivity.class));
                finish();
                return ;
            }


            boolean isCloudDevice = false;
            for (int i = 0; i < list.size(); i++) {
                CloudDeviceInfo deviceInfo = list.get(i);
                // The first entry whose uid matches the camera starts the event index request, and
                // the loop stops there.
                if (cameraUid.equals(deviceInfo.uid)){
                    isCloudDevice = true;
                    //发起获取事件索引列表

                    long endTime = (System.currentTimeMillis());
                    long beginTime = endTime - 24 * 60 *60 * 1000;
                    Log.i("CloudService","begin = "+beginTime/1000+", end = " +endTime/1000);
                    queryGroupEvents();

                    break;
                }
            }
            // If the camera is not in the account's cloud device list, the open-service prompt is
            // shown with type 3, which leads back to CloudMainActivity.
            if (!isCloudDevice){
                if (progressDialog != null){
                    progressDialog.hideProgress();
                }
                showAlertDialog(getString(R.string.setting_cloud_recoder_open_tips),3);
            }
        }
    }

}
