/*
 * Checks SoundPlayer against Robolectric's MediaPlayer shadow: whether the ringer mode lets it
 * play, what it does after a player error, and how looping and one-shot players end. Every shadow
 * player is recorded in creation order so each test can count the players SoundPlayer made and
 * check each one's state.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {

    private Application context;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Gives every source a 200 ms length and no preparation delay, so idling 200 ms plays a
        // sound to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private void setRinger(int mode) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
    }

    @Test
    public void playsTheRawSoundOnlyWhenTheRingerIsNormal() {
        setRinger(AudioManager.RINGER_MODE_NORMAL);
        new SoundPlayer(context).play();
        // One player is created and started in normal ringer mode.
        assertEquals(1, players.size());
        assertEquals(State.STARTED, players.get(0).getState());

        setRinger(AudioManager.RINGER_MODE_SILENT);
        SoundPlayer silent = new SoundPlayer(context);
        silent.setVibrateEnabled(true);
        silent.play();
        // In silent mode no player is added, neither on construction nor on play, and a 500 ms
        // vibration runs instead when enabled.
        assertEquals(1, players.size());
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void aPlayerErrorGivesAFreshPlayer() {
        setRinger(AudioManager.RINGER_MODE_NORMAL);
        SoundPlayer sound = new SoundPlayer(context);
        // The error is raised on the player the constructor made, before any play.
        players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // The failed player is released rather than reused.
        assertEquals(State.END, players.get(0).getState());

        sound.play();
        // The next play builds a second player, which starts.
        assertEquals(2, players.size());
        assertEquals(State.STARTED, players.get(1).getState());
    }

    @Test
    public void loopingRewindsForTheNextPlayAndAOneShotIsReleased() {
        setRinger(AudioManager.RINGER_MODE_NORMAL);
        SoundPlayer looping = new SoundPlayer(context);
        looping.setLooping(true);
        looping.play();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // After the full 200 ms a looping player is back at position 0, ready for the next play.
        assertEquals(0, players.get(0).getCurrentPositionRaw());
        looping.play();
        assertEquals(State.STARTED, players.get(0).getState());

        new SoundPlayer(context).play();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // A one-shot player is released once its sound ends.
        assertEquals(State.END, players.get(1).getState());
    }
}
