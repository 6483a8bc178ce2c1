/*
 * Plays the video at the path passed in EXTRA_URL in a loop and lets the user either return it as
 * a one-item result or cancel. Both callbacks are static fields set by the starting screen before
 * launch. The use button, the cancel button and the back key each clear them. Sending a result
 * also posts ChooseVideoNotify, so that screens listening for it close.
 */
package com.garlara.album.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.garlara.album.AlbumFile;
import com.garlara.album.AlbumResultCallback;
import com.garlara.album.R;
import com.garlara.album.model.ChooseVideoNotify;
import com.garlara.baselib.activity.BaseActivity;
import com.garlara.baselib.util.LogUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 相册的视频预览界面
 */
public class AlbumVideoPreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 获取预览的视频地址
     */
    public static final String EXTRA_URL = "EXTRA_URL";

    public static final String TAG = AlbumVideoPreviewActivity.class.getSimpleName();

    private ImageView cancelButton, useButton;
    private VideoView videoView;

    private String videoPath;

    public static AlbumResultCallback<ArrayList<AlbumFile>> sResultCallback;
    public static AlbumResultCallback<String> sCancelCallback;

    /**
     * Notifies the caller, if there is one, then clears both callbacks; whoever calls this method
     * must still finish the screen.
     */
    private void cancelPreview() {
        if (null != sCancelCallback) {
            sCancelCallback.onResult("User canceled.");
        }
        sResultCallback = null;
        sCancelCallback = null;
    }

    private void sendVideoResult(String path) {
        ArrayList<AlbumFile> albumFiles = new ArrayList<>();
        // The result carries only the path; no other AlbumFile data is filled in.
        AlbumFile albumFile = new AlbumFile();
        albumFile.setPath(path);
        albumFiles.add(albumFile);
        if (null != sResultCallback) {
            sResultCallback.onResult(albumFiles);
            // The notification is posted only when a result callback existed.
            EventBus.getDefault().post(new ChooseVideoNotify());
        }
        // Used once: a later start of this screen without callbacks must not reach this caller.
        sResultCallback = null;
        sCancelCallback = null;
        finish();
    }

    private void initViews() {
        videoView = findViewById(R.id.video_play_activity_video_view);
        cancelButton = findViewById(R.id.iv_video_cancel);
        useButton = findViewById(R.id.iv_video_use);

        cancelButton.setOnClickListener(this);
        useButton.setOnClickListener(this);

        // Restarting on completion makes the video loop until the screen closes.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playVideo();
            }
        });
    }

    private void playVideo() {
        // The path is set again each time, including for the loop restart.
        videoView.setVideoPath(videoPath);
        videoView.start();
    }

    public void useVideo() {

        LogUtils.info("Orin", "videoPath-->" + videoPath);
        sendVideoResult(videoPath);
    }

    public void close() {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_video_preview);
        // A missing extra leaves videoPath null.
        videoPath = getIntent().getStringExtra(EXTRA_URL);
        initViews();
        playVideo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // Frees the VideoView's playback resources when the screen goes away.
            videoView.suspend();
        }
    }

    @Override
    public void onBackPressed() {
        cancelPreview();
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_video_use) {
            useVideo();
        } else if (id == R.id.iv_video_cancel) {
            cancelPreview();
            close();
        }
    }

}
