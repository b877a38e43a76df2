/*
 * Checks that MessageDispatcher.cancel removes only main-looper callbacks posted under the given
 * token, reaching its private static mainHandler by reflection and queueing runnables under two
 * tokens.
 */
package support.util;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageDispatcherTest {

    @Test
    public void cancelDropsOnlyThatTicketsPendingCallbacks() throws Exception {
        Field field = MessageDispatcher.class.getDeclaredField("mainHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(null);
        List<String> ran = new ArrayList<>();
        // Due 100 ms ahead, so none runs before cancel.
        long at = SystemClock.uptimeMillis() + 100;
        handler.postAtTime(() -> ran.add("trim 1"), "trim", at);
        handler.postAtTime(() -> ran.add("trim 2"), "trim", at);
        handler.postAtTime(() -> ran.add("other"), "other", at);

        MessageDispatcher.cancel("trim");
        // Idling 200 ms passes the due time, so the callbacks left run now.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);

        assertEquals(List.of("other"), ran);
    }
}
