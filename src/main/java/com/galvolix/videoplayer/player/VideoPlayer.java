package com.galvolix.videoplayer.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.galvolix.envideoview.EnVideoView;

import app.toolbar.ToolbarActivity;
import res.Layouts;
import res.MediaPickerIds;

/**
 * Plays one video file under its title, with the play/pause controls of EnVideoView.
 */
public class VideoPlayer extends ToolbarActivity {

    private static final String EXTRA_PATH = "EXTRA_PATH";
    private static final String EXTRA_TITLE = "EXTRA_TITLE";

    private EnVideoView videoView;

    /**
     * Opens the player on the video file at path; playback starts with the play button.
     * @param flag passed by the callers, always false; nothing in them tells what true would mean.
     */
    public static void play(Activity activity, String path, String title, boolean flag) {
        Intent intent = new Intent(activity, VideoPlayer.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.ACTIVITY_VIDEO_PLAYER);
        setToolbarTitle(getIntent().getStringExtra(EXTRA_TITLE));

        videoView = findViewById(MediaPickerIds.ID_PLAYER_VIEW);
        videoView.setVideoPath(getIntent().getStringExtra(EXTRA_PATH));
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
