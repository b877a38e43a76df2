/*
 * Provides one process-wide connection manager and a shared background HandlerThread, both created
 * lazily under the same lock. Callers get the singleton through getInstance, then call connect,
 * which packs the target service details into a ConnectionKey and hands it to the subclass's bind.
 */
package api.client;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.HandlerThread;

import java.util.concurrent.Executor;

public abstract class ConnectionManager {
	private static ClientHelper instance;
	static HandlerThread handlerThread;
	private static final Object lock = new Object();
	private static boolean useSeparateLooper = false;
	private static int clientVersion = 4225;

	/**
	 * Creates and starts the thread on the first call only; the lock stops concurrent callers from
	 * starting two threads.
	 */
	public static HandlerThread getHandlerThread() {
		synchronized (lock) {
			if (handlerThread != null) {
				return handlerThread;
			}
			handlerThread = new HandlerThread("GoogleApiHandler", 9);
			handlerThread.start();
			return handlerThread;
		}
	}

	public static int getClientVersion() {
		return clientVersion;
	}

	public final void connect(String packageName, String className,
			int serviceId, ServiceConnection connection, String tag,
				boolean exported) {
		ConnectionKey key = new ConnectionKey(packageName, className,
				serviceId, exported);
		bind(key, connection, tag);
	}

	protected abstract void bind(ConnectionKey key, ServiceConnection connection,
      String tag);

	protected abstract boolean bindWithExecutor(ConnectionKey key,
			ServiceConnection connection, String tag, Executor executor);

	public static ConnectionManager getInstance(Context context) {
		synchronized (lock) {
			if (instance == null) {
				// The application context is stored so the singleton does not keep the caller's
				// context alive; with useSeparateLooper false it runs on the main looper.
				Context appContext = context.getApplicationContext();
				instance = new ClientHelper(appContext, useSeparateLooper
						? getHandlerThread().getLooper() : context.getMainLooper());
			}
		}
		return instance;
	}
}
