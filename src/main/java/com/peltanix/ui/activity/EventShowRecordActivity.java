/*
 * Plays a local video file whose path and title come from the RecordPath and RecordTime extras.
 * BaseActivity.onCreate calls getParams, findViewById and initAction in that order, so the views
 * exist before initAction sets the title and starts playback. startPlay and pausePlay keep the
 * play button's selected state in step with playback, and the completion and error listeners reset
 * it. onPause saves the position, onResume seeks back to it, and onDestroy stops playback.
 */
package com.peltanix.ui.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.nordavik.Library.util.L;

import io.zendavel.joylite.R;

/**
 * 播放手机上保存的录像
 */
public class EventShowRecordActivity extends BaseActivity {
    private static final String TAG = "EventShowRecordActivity";

    private ImageView imgTitleBack;
    private TextView txtTitle;
    private VideoView videoView;
    private ImageView imgPlay;

    private String recordPath;
    private String recordTime;
    /**
     * Position saved in onPause; the surface is rebuilt after the screen returns, and playback
     * goes on from here.
     */
    private int pausePosition = 0;

    @Override
    public int bindLayout() {
        return R.layout.activity_show_record;
    }

    @Override
    public void findViewById() {
        imgTitleBack = (ImageView) findViewById(R.id.img_title_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        videoView = (VideoView) findViewById(R.id.vv_record);
        imgPlay = (ImageView) findViewById(R.id.img_record_play);

        imgTitleBack.setOnClickListener(this);
        imgPlay.setOnClickListener(this);
    }

    @Override
    public void getParams(Bundle bundle) {
        // With no extras recordPath stays null, so initAction starts nothing and the play button
        // does nothing.
        if (bundle == null) {
            return;
        }

        recordPath = bundle.getString("RecordPath");
        recordTime = bundle.getString("RecordTime");
    }

    @Override
    public void initAction() {
        txtTitle.setText(recordTime);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Play is shown again; pressing it replays from the start.
                imgPlay.setSelected(false);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                L.i(TAG, "play error what=" + what + ", extra=" + extra + ", path=" + recordPath);
                imgPlay.setSelected(false);
                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor calls the completion listener.
                return true;
            }
        });

        if (!TextUtils.isEmpty(recordPath)) {
            videoView.setVideoPath(recordPath);
            startPlay();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // pausePosition is 0 on the first resume, so no seek happens then. Later resumes only
        // seek, and the video stays paused until play is pressed.
        if (pausePosition > 0) {
            videoView.seekTo(pausePosition);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing through pausePlay also gives the button its play look, so the screen comes back
        // showing play.
        if (videoView.isPlaying()) {
            pausePlay();
        }
        // The position is read after pausing, so it is the point where the video stopped.
        pausePosition = videoView.getCurrentPosition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This releases the media player once the screen is gone.
        videoView.stopPlayback();
    }

    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.img_record_play:
                // The same button toggles: it pauses while playing, and otherwise starts or
                // resumes when there is a path.
                if (videoView.isPlaying()) {
                    pausePlay();
                } else if (!TextUtils.isEmpty(recordPath)) {
                    startPlay();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The play button is selected (pause look) while the video plays.
     */
    private void startPlay() {
        videoView.start();
        imgPlay.setSelected(true);
    }

    private void pausePlay() {
        videoView.pause();
        imgPlay.setSelected(false);
    }
}
