package api.client;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.log.Logger;

import java.util.concurrent.Executor;

/**
 * The ConnectionManager that getInstance creates: binds through the Context it holds, and from
 * Android 10 on delivers the connection's callbacks on the looper it was given.
 */
final class ClientHelper extends ConnectionManager {
	private final Context context;
	private final Handler handler;

	ClientHelper(Context context, Looper looper) {
		this.context = context;
		this.handler = new Handler(looper);
	}

	@Override
	protected void bind(ConnectionKey key, ServiceConnection connection, String tag) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			bindWithExecutor(key, connection, tag, handler::post);
		} else if (!context.bindService(key.getIntent(), connection, Context.BIND_AUTO_CREATE)) {
			Logger.log(tag, "cannot bind " + key.getIntent().getComponent());
		}
	}

	@Override
	protected boolean bindWithExecutor(ConnectionKey key, ServiceConnection connection, String tag,
			Executor executor) {
		boolean bound = context.bindService(key.getIntent(), Context.BIND_AUTO_CREATE, executor,
				connection);
		if (!bound) {
			Logger.log(tag, "cannot bind " + key.getIntent().getComponent());
		}
		return bound;
	}
}
