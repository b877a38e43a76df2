/*
 * Previews an audio file in a DialogFragment. show passes the path in the arguments.
 * onCreateDialog builds an alert titled with the file name around a play button that starts
 * disabled. onStart creates the MediaPlayer once and prepares it asynchronously, and onPrepared
 * enables the button, which then toggles between start and pause. onStop pauses, onDestroy
 * releases, and a load or playback error ends in fail.
 */
package preview;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.io.IOException;

import res.Drawables;
import res.Strings;

/**
 * Plays an audio file in a dialog titled with the file's name, with a play/pause button and a
 * close button. The player is released when the dialog goes.
 */
public class PreviewDialog extends DialogFragment {

    private static final String ARG_PATH = "ARG_PATH";

    /**
     * Set in onStart and set back to null only in onDestroy, after release. The click handler
     * needs no null check because the button is enabled only after onPrepared.
     */
    private MediaPlayer player;
    /**
     * Lets onStop query isPlaying only on a player whose preparation has finished.
     */
    private boolean prepared;
    private ImageButton playButton;

    /**
     * Shows the preview of the audio file at path; playback starts with the play button.
     * @param flag passed by the callers, always false; nothing in them tells what true would mean.
     */
    public static void show(AppCompatActivity activity, String path, boolean flag) {
        PreviewDialog dialog = new PreviewDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "PreviewDialog");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        playButton = new ImageButton(getActivity());
        playButton.setImageResource(Drawables.ic_play);
        playButton.setEnabled(false);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle(new File(getArguments().getString(ARG_PATH)).getName())
                .setView(playButton)
                .setNegativeButton(Strings.CLOSE, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fragment may be stopped and started again. This guard keeps the already prepared
        // player and its position instead of loading the file a second time.
        if (player != null)
            return;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                playButton.setEnabled(true);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After completion isPlaying is false, so the next click takes the start branch
                // and plays again from the beginning; only the icon needs resetting.
                playButton.setImageResource(Drawables.ic_play);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        try {
            player.setDataSource(getArguments().getString(ARG_PATH));
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            fail();
        }
    }

    @Override
    public void onStop() {
        if (prepared && player.isPlaying())
            pause();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    private void start() {
        player.start();
        playButton.setImageResource(Drawables.ic_pause);
    }

    private void pause() {
        player.pause();
        playButton.setImageResource(Drawables.ic_play);
    }

    // The file cannot be played: says so and closes.
    private void fail() {
        Toast toast = Toast.makeText(requireContext().getApplicationContext(), Strings.file_not_found, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // fail can run from onStart or from a player callback after the fragment's state is saved,
        // when a plain dismiss would throw; this variant does not.
        dismissAllowingStateLoss();
    }
}
