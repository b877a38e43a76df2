package com.galvolix.videotrimmer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.galvolix.envideoview.EnVideoView;

/**
 * The other trimmer, on EnVideoView. It takes VidTrimmer's extras, ARG_START_POS and ARG_END_POS
 * being the range to open on, and returns the trimmed range under VidTrimmer's result keys.
 */
public class VidTrimmerOld extends AppCompatActivity {

    private EnVideoView videoView;
    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new EnVideoView(this, null);
        setContentView(videoView);

        // Leaving by back without trimming reports a cancel.
        setResult(RESULT_CANCELED);

        final Bundle extras = getIntent().getExtras();
        videoPath = extras.getString("ARG_VIDEO_PATH");

        // The range is set once the player is ready, as seeks before that are ignored. Without a
        // duration in the extras the player's own is taken.
        videoView.addOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int duration = extras.getInt("ARG_VIDEO_TOTAL_DURATION");
                videoView.initRange(duration > 0 ? duration : videoView.getDuration(),
                        extras.getInt("ARG_START_POS"), extras.getInt("ARG_END_POS"));
            }
        });
        videoView.setOnTrimClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.pause();

                // EXTRA_TRIM_TIME is the clip length, as VidTrimmer returns it.
                Intent intent = new Intent();
                intent.putExtra("EXTRA_TRIM_URI", Uri.parse(videoPath));
                intent.putExtra("EXTRA_TRIM_START_POSITION", videoView.getStartPosition());
                intent.putExtra("EXTRA_TRIM_TIME", videoView.getTrimDuration());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        videoView.setVideoPath(videoPath);
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }
}
