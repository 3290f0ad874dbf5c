/*
 * Lists the cloud events of one day for one camera in a grid, loading them a page at a time and
 * opening playback for events that have video. The day, the camera and the expected total come
 * from CloudEventActivity. loadEventList turns the day into a second range from beginTime to
 * endTime and requests the first page. Each page response adds detail beans, requests their
 * thumbnails and moves endTime to just before the last event received. The scroll listener then
 * asks for the next page with that endTime.
 */
package com.peltanix.ui.activity.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nordavik.Library.cloud.api.CloudEventManager;
import com.nordavik.Library.cloud.bean.CloudEventInfo;
import com.nordavik.Library.cloud.bean.CloudEventResource;
import com.nordavik.Library.cloud.bean.CloudResourceInfo;
import com.nordavik.Library.cloud.callback.CloudServiceResponseDelegate;
import com.nordavik.Library.util.L;
import com.peltanix.ui.activity.BaseActivity;
import com.peltanix.ui.adapter.cloud.CloudEventInfoAdapter;
import com.peltanix.ui.bean.CloudEventDetailBean;
import com.peltanix.ui.view.CamProgressDialog;

import io.zendavel.joylite.R;
import io.zendavel.joylite.YsxCamApplication;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CloudEventInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private GridView gridView;
    private CloudEventInfoAdapter adapter;

    private String cameraUid;
    private String dateStamp;
    /**
     * The total comes from the day's count on the previous screen. Scroll loading stops once the
     * grid holds this many items.
     */
    private int totalCount = 0;
    private CloudEventManager eventManager;
    private CamProgressDialog progressDialog;
    private EventResponseDelegate responseDelegate = new EventResponseDelegate();
    private ScrollLoadListener scrollListener = new ScrollLoadListener();

    //持有数据类
    private List<CloudEventDetailBean> eventDetails = new ArrayList<>();
    private String cachePath = YsxCamApplication.mCloudCachePath;
    private int timeoutMs = 10 * 1000;
    private int pageSize = 20;
    //时间范围
    private long beginTime,endTime;
    /**
     * This records the endTime of the last scroll request. If endTime has not moved since then, no
     * further page is asked for.
     */
    private long lastRequestedEnd = 0;

    @Override
    protected int bindLayout() {
        return R.layout.activity_cloud_event_info;
    }

    @Override
    protected void findViewById() {
        findViewById(R.id.rl_title_bar).setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gv_event);
        gridView.setOnScrollListener(scrollListener);
    }

    @Override
    protected void getParams(Bundle bundle) {
        if(bundle == null){
            return ;
        }
        cameraUid = bundle.getString("UID");
        dateStamp = bundle.getString("TIME_STAMP");
        totalCount = bundle.getInt("TOTAL");
    }

    @Override
    protected void initAction() {
        progressDialog = CamProgressDialog.createProgressDialog(this, 0,
                getString(R.string.list_is_responding_wait),
                new CamProgressDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(CamProgressDialog dialog, int executeEvent) {

                    }
                });

        // The progress dialog is shown before the first request. It is hidden only by a successful
        // page response, or by its own timeout.
        progressDialog.showProgress(timeoutMs, 65570);
        adapter = new CloudEventInfoAdapter(eventDetails, this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        eventManager = new CloudEventManager(this,responseDelegate);
        loadEventList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the one used in onItemClick. Result code 2 removes the event at
        // the returned position from the grid.
        if (requestCode == 1
                && resultCode == 2){
            if (data != null){
                int nIndex = data.getIntExtra("POSITION",-1);
                if (nIndex < 0){
                    return ;
                }
                eventDetails.remove(nIndex);
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The list is cleared and the listener detached so that late responses find nothing to add
        // to and no screen to call.
        eventDetails.clear();
        eventManager.setCloudServiceResponseListener(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CloudEventDetailBean eventBean = eventDetails.get(position);
        // Only events with a video resource open playback.
        if(TextUtils.isEmpty(eventBean.videoResourceID)){
            return ;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("POSITION", position);
        bundle.putSerializable("CloudDetailBean", eventBean);
        bundle.putString("UID", cameraUid);
        CloudEventInfoActivity.this.startActivityForResult(CloudEventPlaybackActivity.class,bundle,
                1);
    }

    @Override
    public void onSingleClick(View v) {

        switch (v.getId()){
            case R.id.img_title_back:
                CloudEventInfoActivity.this.finish();
                break;
        }
    }

    /**
     * 重新请求图片
     */
    public void requestEventImage(CloudEventDetailBean bean){
        if (TextUtils.isEmpty(bean.imageResourceID)){
            return ;
        }

        // When the thumbnail is already in the cache, the grid is only refreshed and no download
        // starts.
        if (bean.getImagePath().exists()) {
            adapter.notifyDataSetChanged();
            return ;
        }
        eventManager.getCloudDeviceEventResource(cameraUid, bean.eventID,bean.imageResourceID, bean.getImagePath());
    }

    /**
     * 加载事件列表数据  每次20条
     */
    private void loadEventList(){
        long ts = 0;
        try {
            // CloudEventActivity sends "yyyy-MM-dd"; "yy" takes a four-digit year as it is. If
            // parsing fails, no request is made and the progress dialog is left to time out.
            ts = new SimpleDateFormat("yy-MM-dd").parse(dateStamp).getTime();
        }
        catch (ParseException e) {
            e.printStackTrace();
            return ;
        }
        // beginTime is the start of the day in seconds, and endTime is one second before the next
        // day. For example, a day starting at 1700000000 s gives the range 1700000000 to
        // 1700086399.
        beginTime = ts / 1000;
        endTime = (ts + (24 * 60 *60 * 1000) - 1000) / 1000;

        Log.i("CloudService","begin = " + beginTime + ", end = " + endTime);
        // The first page is limited to pageSize, which is 20 events.
        eventManager.getCloudDeviceEventList(cameraUid, beginTime, endTime, pageSize);

    }

    /**
     * 创建一个响应代理类
     */
    private class EventResponseDelegate extends CloudServiceResponseDelegate{

        @Override
        public void cloudEventOnResponse(com.nordavik.Library.cloud.bean.CloudEventBean response, int resultState, int responseType) {
            // This callback takes resultState before responseType. A failed page returns before
            // hiding the progress dialog.
            if (resultState != 200 || progressDialog == null){
                return ;
            }
            progressDialog.hideProgress();
            List<CloudEventInfo> events = response.events;
            if(events == null){
                return ;
            }

            // An empty page leaves endTime unchanged. The lastRequestedEnd check in the scroll
            // listener then stops the same range from being requested again.
            if(events.size() == 0){
                return ;
            }

            for (int i = 0; i < events.size(); i++) {
                CloudEventInfo eventInfo = events.get(i);
                CloudEventDetailBean eventBean = new CloudEventDetailBean(cameraUid,eventInfo.timestamp,
                        eventInfo.event_id,cachePath);

                for (int j = 0; eventInfo.resource != null && j < eventInfo.resource.size(); j++) {
                    CloudEventResource resource = eventInfo.resource.get(j);
                    // A resource ID containing "image" becomes the thumbnail and one containing
                    // "video" becomes the playback source. When an event has several of one kind,
                    // the later one wins.
                    if (resource.resource_id.contains("image")){
                        eventBean.imageResourceID = resource.resource_id;
                    }
                    else if (resource.resource_id.contains("video")){
                        eventBean.videoResourceID = resource.resource_id;
                    }
                }

                eventDetails.add(eventBean);
                //如果事件有图片才发起获取
                requestEventImage(eventBean);
                // The next page ends one second before the timestamp of the last event in this
                // page. For example, a last timestamp of "1700050000" sets endTime to 1700049999.
                if (i == events.size() - 1){
                    endTime = Long.valueOf(eventInfo.timestamp) - 1;
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void cloudEventResourceOnResponse(CloudResourceInfo response, int resultState, int responseType) {
            L.i("CloudEventInfoActivity","获取ImageID = " + response.imageResourceID);
            // The resource IDs are matched to an event by eventID, and only the first matching
            // bean is updated before its thumbnail is requested.
            if (TextUtils.isEmpty(response.eventID)){
                return ;
            }
            for (int i = 0; i < eventDetails.size(); i++) {

                CloudEventDetailBean eventBean = eventDetails.get(i);
                if (eventBean.eventID.equals(response.eventID)){
                    eventBean.imageResourceID = response.imageResourceID;
                    eventBean.videoResourceID = response.videoResourceID;
                    requestEventImage(eventBean);
                    break;
                }
            }
        }

        @Override
        public void cloudResourceOnResponse(File response, int responseType, int resultState) {
            L.i("CloudEventInfoActivity","获取图片路径 = " + response.toString());
            // Any finished thumbnail download refreshes the whole grid.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 实现滚动加载
     */
    private class ScrollLoadListener implements AbsListView.OnScrollListener{

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            Log.i("CloudEventInfoActivity", "onScrollStateChanged");
            // No more pages are loaded once the grid holds at least totalCount items. Otherwise a
            // page is requested when scrolling stops with the last item visible and endTime has
            // moved since the last request.
            if(view.getCount() >= totalCount) {
                return;
            }
            //滑到底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于adapter的条目
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                    view.getLastVisiblePosition() == view.getCount() -1 &&
                    lastRequestedEnd != endTime) {

                progressDialog.showProgress(timeoutMs, 65570);
                eventManager.getCloudDeviceEventList(cameraUid, beginTime, endTime, pageSize);
                // lastRequestedEnd is set right after the request. Repeated idle events that
                // arrive before the response then cannot send the same page twice.
                lastRequestedEnd = endTime;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }



}
