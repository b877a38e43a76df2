package com.galvolix.videoplayer.player;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;

import com.galvolix.envideoview.EnVideoView;

import app.toolbar.ToolbarActivity;
import res.Ids;
import res.Layouts;
import res.MediaPickerIds;

/**
 * Plays one video file under its title, with the play/pause controls of EnVideoView.
 */
public class VideoPlayer extends ToolbarActivity {

    private static final String EXTRA_PATH = "EXTRA_PATH";
    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_AUTO_PLAY = "EXTRA_AUTO_PLAY";

    private EnVideoView videoView;

    /**
     * Opens the player on the video file at path.
     * @param autoPlay true starts playback as soon as the video is ready; false waits for the
     *                 play button.
     */
    public static void play(Activity activity, String path, String title, boolean autoPlay) {
        Intent intent = new Intent(activity, VideoPlayer.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_AUTO_PLAY, autoPlay);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.ACTIVITY_VIDEO_PLAYER);
        setToolbarTitle(getIntent().getStringExtra(EXTRA_TITLE));

        videoView = findViewById(MediaPickerIds.ID_PLAYER_VIEW);
        videoView.setVideoPath(getIntent().getStringExtra(EXTRA_PATH));
        // Added after the path, so that it runs after the view's own prepare handling.
        if (getIntent().getBooleanExtra(EXTRA_AUTO_PLAY, false)) {
            videoView.addOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoView.findViewById(Ids.play_button).performClick();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        videoView.pause();
        super.onPause();
    }

    @Override
    public boolean populateMenu(Menu menu) {
        return false;
    }
}
