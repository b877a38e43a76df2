/*
 * Checks that DebouncedClickListener passes one click per main-looper turn: after a click it
 * ignores others until a runnable it queued has run.
 */
package app.media;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DebouncedClickListenerTest {

    @Test
    public void aSecondClickBeforeTheQueuedRunnableIsDropped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button button = new Button(activity);
        activity.setContentView(button);
        int[] clicks = {0};
        button.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                clicks[0]++;
            }
        });

        button.performClick();
        button.performClick();
        // Both clicks happen before the looper runs, so only the first counts.
        assertEquals(1, clicks[0]);
        // Runs the queued runnable, which opens the listener for the next click.
        ShadowLooper.idleMainLooper();
        button.performClick();
        assertEquals(2, clicks[0]);
    }
}
