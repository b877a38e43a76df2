/*
 * Checks under Robolectric that ConnectionManager.connect binds the service named by package and
 * class. It also checks that the caller's ServiceConnection receives the component and the binder
 * that the shadow application returns.
 */
package api.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

    @Test
    public void connectBindsTheNamedService() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName("org.example.host", "org.example.host.SyncService");
        IBinder binder = new Binder();
        // Tells the shadow application to hand out this binder when an intent for this component
        // is bound, so the binder's identity can be checked below.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(name), name, binder);
        List<Object> connected = new ArrayList<>();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName component, IBinder service) {
                connected.add(component);
                connected.add(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName component) {
            }
        };

        ConnectionManager.getInstance(app).connect(name.getPackageName(), name.getClassName(), 1,
                connection, "test", false);
        // Robolectric delivers onServiceConnected through the main looper, so the list stays empty
        // until the looper is idled.
        ShadowLooper.idleMainLooper();

        // Matching a list that holds only the connection passed in shows a single binding, made
        // with the caller's own object.
        assertEquals(List.of(connection), shadowOf(app).getBoundServiceConnections());
        assertEquals(name, connected.get(0));
        assertSame(binder, connected.get(1));
    }
}
