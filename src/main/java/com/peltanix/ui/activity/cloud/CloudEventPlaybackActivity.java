/*
 * Plays back a single cloud event video and lets the user save or delete it. getParams reads the
 * event bean, and initAction builds the CloudEventManager around responseDelegate and calls
 * requestEventVideo. That method plays a video already on disk, or asks the manager to download
 * the video and, if missing, the image. Download callbacks fill videoFile and imageFile, start
 * playback once while autoPlay is set, and finish a pending save that copies both files to the
 * path PathUtil gives. A confirmed delete that answers 202 returns result 2 with the list
 * position, and orientation changes redraw the layout between portrait and full-screen landscape.
 */
package com.peltanix.ui.activity.cloud;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.nordavik.Library.cloud.api.CloudEventManager;
import com.nordavik.Library.cloud.callback.CloudServiceResponseDelegate;
import com.nordavik.Library.util.L;
import com.nordavik.Library.util.ToastUtils;
import com.peltanix.ui.activity.BaseActivity;
import com.peltanix.ui.bean.CloudEventDetailBean;
import com.peltanix.ui.view.CamAlertDialog;
import com.peltanix.ui.view.CamProgressDialog;
import com.peltanix.utils.OrientionChangeListener;
import com.peltanix.utils.PathUtil;
import com.peltanix.utils.RotationObserver;

import io.zendavel.joylite.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 事件回放
 */
public class CloudEventPlaybackActivity extends BaseActivity  {

    /**
     * Device id from the launching intent, passed to every manager call and to PathUtil when
     * saving.
     */
    private String uid;
    private VideoView videoView;
    private ImageView backButton,  playButton;
    private ProgressBar loadingBar;

    /**
     * List index from the caller, handed back in the result intent after a successful delete.
     */
    private int position;
    private OrientionChangeListener orientationListener;
    private RotationObserver rotationObserver;

    /**
     * Each stays null until its file is found on disk in requestEventVideo or arrives through
     * cloudResourceOnResponse; startVideo and saveEventFiles depend on them being non-null.
     */
    private File imageFile, videoFile;
    private CloudEventDetailBean eventDetail;
    private CamProgressDialog progressDialog;
    /**
     * timeStamp is the event time in seconds as text; eventId identifies the event for the
     * resource list and delete requests.
     */
    private String timeStamp, eventId;
    private long eventTimeMillis;

    private LinearLayout topTitleBar, videoControlBar;
    private CloudEventManager eventManager;
    /**
     * Set when Download is pressed before both files exist locally; the downloaded resource that
     * completes the pair then triggers saveEventFiles once and clears it.
     */
    private boolean pendingDownload = false;
    /**
     * Starts true so the first downloaded video plays by itself; the delegate clears it after one
     * start, and the play button sets it again when it has to fetch the video.
     */
    private boolean autoPlay = true;


    @Override
    protected void findViewById() {
        topTitleBar = (LinearLayout) findViewById(R.id.top_title_bar);
        videoControlBar = (LinearLayout) findViewById(R.id.ly_cloud_video_ctrl);
        FrameLayout videoContainer = (FrameLayout) findViewById(R.id.rl_record_video);

        backButton = (ImageView) findViewById(R.id.iv_back);
        playButton = (ImageView) findViewById(R.id.iv_play);

        findViewById(R.id.img_title_back).setOnClickListener(this);
        findViewById(R.id.img_full_screen).setOnClickListener(this);
        findViewById(R.id.text_download).setOnClickListener(this);
        findViewById(R.id.text_delete).setOnClickListener(this);
        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        videoView = (VideoView) findViewById(R.id.vv_video);


        // Layout and video size depend on mScreenOrientation and the screen size fields, so the
        // views looked up above must already be assigned.
        updateScreenLayout();
        updateVideoLayoutSize();
    }

    @Override
    protected void getParams(Bundle extras) {
        if (extras == null)
            return;
        // Keys must match those the launching activity puts in the bundle; with null extras,
        // eventDetail stays null and requestEventVideo would fail on it.
        position = extras.getInt("POSITION");
        uid = extras.getString("UID");
        eventDetail = (CloudEventDetailBean) extras.getSerializable("CloudDetailBean");
        setScreenRotate(true);
    }

    @Override
    protected void initAction() {

        // The delegate must exist before requestEventVideo so download callbacks started there
        // have somewhere to arrive.
        eventManager = new CloudEventManager(this, responseDelegate);
        requestEventVideo();
        progressDialog = CamProgressDialog.createProgressDialog(this, 0,
                getString(R.string.list_refreshingtext), null);
        orientationListener = new OrientionChangeListener(this);
        // The observer drives orientationListener through mHandler; it is started in onResume and
        // stopped in onStop.
        rotationObserver = new RotationObserver(this, mHandler, orientationListener);
    }


    @Override
    public void onBackPressed() {

        // In landscape, Back only returns to portrait, and the resulting configuration change
        // restores the title and control bars; a second Back leaves the activity.
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation sensing is paused first so the layout change just requested is not reversed
        // by the sensor at once.
        enableOrientationDelayed();
        updateScreenLayout();
        updateVideoLayoutSize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the delegate keeps late download or delete responses from touching views of a
        // destroyed activity.
        orientationListener.disable();
        eventManager.setCloudServiceResponseListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The gray background hides the surface until the rendering-start info in startVideo makes
        // it transparent.
        videoView.setBackgroundResource(R.color.background_gray);
        videoView.start();
        // The play button shows only when the bar is exactly INVISIBLE; startVideo sets it GONE,
        // so after playback began the button stays hidden here.
        playButton.setVisibility((loadingBar.getVisibility() == View.INVISIBLE)? View.VISIBLE : View.INVISIBLE);
        rotationObserver.startObserver();
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
        case R.id.img_title_back:
            onBackPressed();
            break;
        case R.id.iv_play:

            // A local file plays at once; otherwise the spinner shows while the resource list is
            // requested, and autoPlay lets the arriving video start itself.
            if (videoFile != null && videoFile.exists())
            {
                startVideo();

            } else {
                autoPlay = true;
                loadingBar.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.INVISIBLE);
                requestCloudEventResources();
            }
            break;
        case R.id.img_full_screen:

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            break;
        case R.id.text_download:

            // Saving needs both files on disk; otherwise pendingDownload defers the save until
            // cloudResourceOnResponse has both.
            if(videoFile != null && imageFile != null && videoFile.exists() && imageFile.exists())
            {
                saveEventFiles();
            }
            else {
                pendingDownload = true;
                requestCloudEventResources();
            }
            break;
            case R.id.text_delete:
                // Deletion only starts from the dialog's positive button.
                showMessageDialog(getString(R.string.my_sure_delete_cloud_video));
                break;
        default:
            break;
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Paired with onResume, which restarts the video and the observer.
        videoView.pause();
        rotationObserver.stopObserver();
    }

    public void requestEventVideo() {

        timeStamp = eventDetail.getStrTimeStamp();
        // Seconds are turned into milliseconds for the save path, for example "12" becomes 12000;
        // a non-numeric timestamp throws NumberFormatException here.
        eventTimeMillis = Long.parseLong(timeStamp) * 1000;
        // Only files already on disk are set here; one still downloading is set by its callback.
        videoFile = eventDetail.getVideoPath().exists() ? eventDetail.getVideoPath() : null;
        imageFile = eventDetail.getImagePath().exists() ? eventDetail.getImagePath() : null;
        eventId = eventDetail.eventID;

        // A video already on disk plays without any request, and the image is then not downloaded.
        if(eventDetail.getVideoPath().exists()) {
            startVideo();
        }else {
            L.i("CloudEventPlaybackActivity", "eventID = " + eventDetail.eventID +", imageID = " + eventDetail.videoResourceID +", videoID = "
                    + eventDetail.videoResourceID);
            // The video is requested before the image; each finished file comes back through
            // cloudResourceOnResponse.
            eventManager.getCloudDeviceEventResource(uid, eventDetail.eventID, eventDetail.videoResourceID, eventDetail.getVideoPath());
            if (!eventDetail.getImagePath().exists())
                eventManager.getCloudDeviceEventResource(uid, eventDetail.eventID, eventDetail.imageResourceID, eventDetail.getImagePath());
        }
    }

    /**
     * Needs videoFile set. Shows the play button again when playback completes and clears the gray
     * background only once the first frame renders.
     */
    public void startVideo() {

        videoView.setVideoPath(videoFile.toString());
        videoView.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {

                playButton.setVisibility(View.VISIBLE);
            }
        });

        videoView.start();

        playButton.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        videoView.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                mp.setOnInfoListener(new OnInfoListener() {

                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {

                        // Returning true marks the rendering-start event as handled; other info
                        // events fall through with false.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)
                        {
                            videoView.setBackgroundColor(Color.TRANSPARENT);
                            return true;
                        }
                        return false;
                    }
                });

            }
        });
    }

    /**
     * Re-enables sensor-driven rotation 500 ms after a configuration change, and only when the
     * rotation observer reports status 1.
     */
    private void enableOrientationDelayed() {
        orientationListener.disable();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (rotationObserver.getRotationStatus() == 1)
                    orientationListener.enable();
            }
        }, 500);
    }

    /**
     * Asks for the event's resource list when at least one of uid, eventId or timeStamp is
     * non-empty.
     */
    private void requestCloudEventResources() {

        if (!TextUtils.isEmpty(uid)
                || !TextUtils.isEmpty(eventId)
                || !TextUtils.isEmpty(timeStamp)) {

            eventManager.getCloudDeviceEventResourceList(uid, eventId);
        }
    }

    /**
     * Needs imageFile and videoFile non-null. PathUtil returns the video target at index 0 and the
     * image target at index 1 for this device and event time.
     */
    private void saveEventFiles() {

        String[] files = PathUtil.getCloudRecordPath(this,uid, eventTimeMillis);
        String server_file_video = files[0];
        String server_file_image = files[1];

        boolean videoExist = new File(server_file_video).exists();
        boolean imageExist = new File(server_file_image).exists();

        // Copying runs only when at least one target is missing, and then both are overwritten.
        // The success toast appears only when no copy returns -1.
        int result = 0;
        if (!videoExist || !imageExist) {
            result |= copyFile(imageFile.toString(), server_file_image);
            result |= copyFile(videoFile.toString(), server_file_video);
        }

        // When both targets already exist nothing is copied, result stays 0 and the success toast
        // still shows.
        if (result == 0)
            ToastUtils.showLong(this, getString(R.string.setting_cloud_video_save_success_tips));
    }

    /**
     * Portrait shows the title and control bars with the system UI; landscape hides both bars,
     * shows the overlay back button and goes full screen.
     */
    private void updateScreenLayout() {
        if (mScreenOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            topTitleBar.setVisibility(View.VISIBLE);
            videoControlBar.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            showSystemUi();
        } else {
            topTitleBar.setVisibility(View.GONE);
            videoControlBar.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            hideSystemUi();
        }
    }

    private void showSystemUi() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion > 11 && sdkVersion < 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.STATUS_BAR_VISIBLE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }


    /**
     * Sizes the video to a 16:9 box centred in its frame, using the screen width and, in
     * landscape, capped by the screen height.
     */
    private void updateVideoLayoutSize() {
        Log.i(TAG, "mScreenRealWidth-->"+mScreenRealWidth + " mScreenRealHeight-->"+mScreenRealHeight);

        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {

            if(mScreenRealHeight <= 0)
                return;
            // Multiplication happens before division, so with width 2340 and height 1080,
            // 2340*9/16 = 1316 exceeds 1080 and the view takes the whole screen; with 1920 by 1080
            // the result 1080 is not greater, so 1920 by 1080 is used.
            if(mScreenRealWidth * 9/16 > mScreenRealHeight)
            {
                FrameLayout.LayoutParams videoViewParam = new FrameLayout.LayoutParams(mScreenRealWidth, mScreenRealHeight );
                videoViewParam.gravity = Gravity.CENTER;
                videoView.setLayoutParams(videoViewParam);
            }else {
                FrameLayout.LayoutParams videoViewParam = new FrameLayout.LayoutParams(mScreenRealWidth, mScreenRealWidth * 9/16);
                videoViewParam.gravity = Gravity.CENTER;
                videoView.setLayoutParams(videoViewParam);
            }

        } else {
            // Portrait always uses full width; width 1080 gives height 1080*9/16 = 607 after
            // integer division.
            FrameLayout.LayoutParams videoViewParam = new FrameLayout.LayoutParams(mScreenRealWidth, mScreenRealWidth * 9/16);
            videoViewParam.gravity = Gravity.CENTER;
            videoView.setLayoutParams(videoViewParam);
        }
    }


    private void hideSystemUi() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion > 11 && sdkVersion < 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            // 隐藏虚拟按键，并且全屏
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    protected int bindLayout()
    {
        return R.layout.activity_cloud_event_playback;
    }

    /**
     * Receives download and delete results from CloudEventManager and updates the activity's files
     * and state.
     */
    private class PlaybackResponseDelegate extends CloudServiceResponseDelegate {

        @Override
        public void cloudResourceOnResponse(File file, int eventId, int resourceId) {

            // The kind of resource is told apart only by the text of its path, with "video"
            // checked before "image".
            if (file.toString().contains("video")) {
                videoFile = file;
                if(autoPlay)
                {
                    startVideo();
                    autoPlay = false;
                }

            }else if(file.toString().contains("image")){
                imageFile = file;
            }

            // Runs after either resource arrives, but the save waits until both files exist.
            if (pendingDownload && videoFile != null && imageFile != null
                    && videoFile.exists() && imageFile.exists()) {
                pendingDownload = false;
                saveEventFiles();
            }
        }

        @Override
        public void onResponse(int eventId, int response) {
            progressDialog.hideProgress();
            L.i(TAG , "onResponse: " + eventId + ", "  + response);
            // Only a delete answered with 202 ends the activity; the progress dialog is hidden for
            // every response.
            if((eventId == CloudEventManager.FLAG_DEL_DEVICE_EVENT || eventId == CloudEventManager.FLAG_DEL_DEVICE_PART_EVENTS) && response == 202)
            {

                Intent data = new Intent();
                data.putExtra("POSITION", position);
                setResult(2, data);
                finish();

            }
        }
    }

    /**
     * Field initializers run at construction, so the delegate already exists when initAction
     * passes it to the manager.
     */
    private PlaybackResponseDelegate responseDelegate = new PlaybackResponseDelegate();


    private void showMessageDialog(String message)
    {
        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.addcamera_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                if(progressDialog != null)
                    progressDialog.showProgress(10000,65570,getString(R.string.setting_is_deleting_wait));
                // The result arrives in PlaybackResponseDelegate.onResponse, which hides the
                // progress dialog and closes the activity on success.
                eventManager.deleteCloudDeviceEvent(uid, eventId);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.my_cancle, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Copies fileFrom to fileTo, creating the target's parent folders first, and returns 0 on
     * success or -1 if opening, reading or writing throws.
     */
    private int copyFile(String fileFrom, String fileTo) {

        File oldFile = new File(fileTo);
        File newFile = new File(oldFile.getParent());
        oldFile.exists();
        if(!newFile.exists())
            newFile.mkdirs();

        try {
            InputStream in = new FileInputStream(fileFrom);
            OutputStream out = new FileOutputStream(fileTo);
            byte data[] = new byte[1024];
            int count = 0;
            // Bytes move in 1024-byte chunks until read returns -1 at end of file.
            while ((count = in.read(data)) > 0) {
                out.write(data, 0, count);
            }
            in.close();
            out.close();

            return  0;
        } catch (Exception e) {
            Log.e(TAG, "copyFile failed: " + fileFrom + " -> " + fileTo, e);
            return -1;
        }
    }

}
