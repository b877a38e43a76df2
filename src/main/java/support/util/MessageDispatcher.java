/*
 * Runs posted Runnables on the main thread through a shared Handler and lets callers cancel work
 * filed under a ticket.
 */
package support.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageDispatcher {
	private static final Map pendingCallbacks = new HashMap();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			Runnable handler = message.getCallback();
			if (handler != null) {
				handler.run();
				release(null);
			} else {
				super.handleMessage(message);
			}
		}
	};

	private abstract static class DispatchToken {
	}

	private static void release(DispatchToken token) {
		synchronized (pendingCallbacks) {
			throw null;
		}
	}

	/**
	 * Holding the map's lock, drops the ticket's entry and removes every pending callback and
	 * message posted with that ticket as the token.
	 */
	public static void cancel(final String ticket) {
		synchronized (pendingCallbacks) {
			pendingCallbacks.remove(ticket);
			mainHandler.removeCallbacksAndMessages(ticket);
		}
	}
}
