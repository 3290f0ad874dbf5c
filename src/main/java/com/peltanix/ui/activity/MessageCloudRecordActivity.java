/*
 * Fetches and plays one cloud event video and can delete the event. initAction creates a
 * CloudEventManager with responseDelegate and, when UID, EVENT_ID and TIME are all present, a
 * CloudEventDetailBean. requestVideo asks for the event's resource list.
 * cloudEventResourceOnResponse then either plays the cached file at the bean's video path or asks
 * the manager to download into that path. cloudResourceOnResponse plays the downloaded file or
 * shows a failure. A confirm dialog leads to deleteCloudDeviceEvent, and its answer arrives at
 * onResponse.
 */
package com.peltanix.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.nordavik.Library.cloud.api.CloudEventManager;
import com.nordavik.Library.cloud.bean.CloudResourceInfo;
import com.nordavik.Library.cloud.callback.CloudServiceResponseDelegate;
import com.nordavik.Library.util.L;
import com.nordavik.Library.util.ToastUtils;
import com.peltanix.ui.bean.CloudEventDetailBean;
import com.peltanix.ui.view.CamAlertDialog;
import com.peltanix.ui.view.CamProgressDialog;

import io.zendavel.joylite.R;
import io.zendavel.joylite.YsxCamApplication;

import java.io.File;

/**
 * Plays a cloud event opened from the message list {UID, EVENT_ID, TIME, INDEX}; after a delete
 * it returns result 2 with INDEX. Same screen as CloudEventPlaybackActivity.
 */
public class MessageCloudRecordActivity extends BaseActivity {
    private static final String TAG = "MessageCloudRecordActivity";

    private String uid, eventId, time;
    /**
     * INDEX defaults to -1 when it is absent and is passed back unchanged after a delete.
     */
    private int index;

    private VideoView videoView;
    private ImageView playButton;
    private ProgressBar loadingBar;
    private CamProgressDialog progressDialog;

    private CloudEventManager eventManager;
    private CloudEventDetailBean eventBean;
    /**
     * Null until a non-empty file is found. The play button plays it directly while it exists and
     * otherwise requests it again.
     */
    private File videoFile;

    @Override
    protected int bindLayout() {
        return R.layout.activity_cloud_event_playback;
    }

    @Override
    protected void getParams(Bundle extras) {
        if (extras == null)
            return;
        uid = extras.getString("UID");
        eventId = extras.getString("EVENT_ID");
        time = extras.getString("TIME");
        index = extras.getInt("INDEX", -1);
    }

    @Override
    protected void findViewById() {
        findViewById(R.id.img_title_back).setOnClickListener(this);
        findViewById(R.id.text_delete).setOnClickListener(this);
        playButton = (ImageView) findViewById(R.id.iv_play);
        playButton.setOnClickListener(this);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        videoView = (VideoView) findViewById(R.id.vv_video);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void initAction() {
        // responseDelegate is set by a field initializer during construction, before onCreate, so
        // it is not null here.
        eventManager = new CloudEventManager(this, responseDelegate);
        progressDialog = CamProgressDialog.createProgressDialog(this, 0,
                getString(R.string.list_refreshingtext), null);
        // TIME is the event's epoch seconds; it names the cache folder of the day
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(eventId) && !TextUtils.isEmpty(time)) {
            eventBean = new CloudEventDetailBean(uid, time, eventId, YsxCamApplication.mCloudCachePath);
        }
        requestVideo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (eventManager != null)
            eventManager.setCloudServiceResponseListener(null);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.iv_play:
                if (videoFile != null && videoFile.exists()) {
                    startVideo();
                } else {
                    requestVideo();
                }
                break;
            case R.id.text_delete:
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The video's resource id comes from the event's resource list; the file is then taken from
     * the cache or downloaded into it.
     */
    private void requestVideo() {
        // eventBean is null when any of UID, EVENT_ID or TIME was missing or empty, so no request
        // is made.
        if (eventBean == null) {
            ToastUtils.showShort(this, R.string.list_failed_to_get_video);
            return;
        }
        // Play stays hidden and the spinner shows until a response calls startVideo or
        // showVideoFail.
        playButton.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        eventManager.getCloudDeviceEventResourceList(uid, eventId);
    }

    private void startVideo() {
        loadingBar.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        // The path is set again on each replay, so the video starts from its beginning.
        videoView.setVideoPath(videoFile.toString());
        videoView.start();
    }

    private void showVideoFail() {
        loadingBar.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        ToastUtils.showShort(this, R.string.list_failed_to_get_video);
    }

    private void showDeleteDialog() {
        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(this);
        builder.setMessage(getString(R.string.my_sure_delete_cloud_video));
        builder.setPositiveButton(R.string.addcamera_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.showProgress(10000, 65570, getString(R.string.setting_is_deleting_wait));
                eventManager.deleteCloudDeviceEvent(uid, eventId);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.my_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private class ResponseDelegate extends CloudServiceResponseDelegate {

        @Override
        public void cloudEventResourceOnResponse(CloudResourceInfo resourceInfo, int requestType, int returnCode) {
            L.i(TAG, "resources: " + resourceInfo);
            // An event without a video resource id gets the failure toast, and the play button is
            // shown again.
            if (TextUtils.isEmpty(resourceInfo.videoResourceID)) {
                showVideoFail();
                return;
            }
            eventBean.videoResourceID = resourceInfo.videoResourceID;
            File file = eventBean.getVideoPath();
            // A zero-length file counts as missing, so a leftover empty file is downloaded again.
            if (file.exists() && file.length() > 0) {
                videoFile = file;
                startVideo();
            } else {
                // The download target is the bean's cache path, so the next opening of this event
                // finds the file there. The result comes to cloudResourceOnResponse.
                eventManager.getCloudDeviceEventResource(uid, eventId, eventBean.videoResourceID, file);
            }
        }

        @Override
        public void cloudResourceOnResponse(File file, int requestType, int returnCode) {
            if (file != null && file.exists() && file.length() > 0) {
                videoFile = file;
                startVideo();
            } else {
                showVideoFail();
            }
        }

        @Override
        public void onResponse(int requestType, int returnCode) {
            // Every plain response closes the progress dialog, including failed deletes.
            progressDialog.hideProgress();
            L.i(TAG, "onResponse: " + requestType + ", " + returnCode);
            // Only a delete answered with 202 closes the screen; other request types or codes just
            // log.
            if (requestType == CloudEventManager.FLAG_DEL_DEVICE_EVENT && returnCode == 202) {
                Intent data = new Intent();
                data.putExtra("INDEX", index);
                setResult(2, data);
                finish();
            }
        }
    }

    /**
     * Being a field initializer, this runs at construction, before initAction hands the delegate
     * to CloudEventManager.
     */
    private ResponseDelegate responseDelegate = new ResponseDelegate();
}
