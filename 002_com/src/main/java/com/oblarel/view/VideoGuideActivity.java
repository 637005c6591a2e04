/*
 * Playback is tied to the SurfaceView's lifecycle: surfaceCreated builds and starts a MediaPlayer
 * on the bundled asset, and surfaceDestroyed releases it. Video completion and the button both
 * stop the player, start OblaRelActivity and finish. onStop also finishes the activity, so leaving
 * the screen ends the guide.
 */
package com.oblarel.view;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.view.base.BaseActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Plays the bundled guide video once, then opens OblaRelActivity and finishes. The button skips
 * to the same place.
 */
public class VideoGuideActivity extends BaseActivity implements SurfaceHolder.Callback {

    private TextView experienceButton;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Created in surfaceCreated and set to null in surfaceDestroyed; onDestroy releases it only if
     * it is still non-null.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_guide);
        initViews();
    }

    private void initViews() {
        experienceButton = (TextView) findViewById(R.id.tv_immediately_experience);
        surfaceView = (SurfaceView) this.findViewById(R.id.sfv_guide_video);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Keeps the display awake while the video surface is shown.
        surfaceView.setKeepScreenOn(true);

        experienceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Stopping before starting the next activity ends the sound at once.
                mediaPlayer.stop();
                Intent intent = new Intent(VideoGuideActivity.this, OblaRelActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        //SurfaceHolder被修改的时候回调
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // A new player is built each time the surface is created, and surfaceDestroyed
            // releases the old one.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDisplay(surfaceHolder);

            mediaPlayer.reset();
            // openFd points into the APK, so the player needs the start offset and length as well
            // as the descriptor to read only this asset.
            AssetFileDescriptor videoDescriptor = getAssets().openFd("hunter_video_guide.mp4");
            try {
                mediaPlayer.setDataSource(videoDescriptor.getFileDescriptor(), videoDescriptor.getStartOffset(), videoDescriptor.getLength());
            } finally {
                // The descriptor is closed once setDataSource returns, whether or not that call
                // succeeded.
                videoDescriptor.close();
            }


            // prepare() runs synchronously, so start() can follow at once.
            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // On completion the guide behaves like the button: stop, open OblaRelActivity, finish.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaPlayer.stop();
                Intent intent = new Intent(VideoGuideActivity.this, OblaRelActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // Setting the field to null after release keeps onDestroy from using a released
            // player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any move off screen, such as Home or another activity, ends the guide, so it is not
        // shown again when returning.
        finish();
    }
}
