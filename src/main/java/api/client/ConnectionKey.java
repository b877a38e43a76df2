package api.client;

import android.content.ComponentName;
import android.content.Intent;

/**
 * Names the service a connection binds: its package and class, with the id and exported flag the
 * caller gave.
 */
public final class ConnectionKey {
	private final String packageName;
	private final String className;
	private final int serviceId;
	private final boolean exported;

	public ConnectionKey(String packageName, String className, int serviceId, boolean exported) {
		this.packageName = packageName;
		this.className = className;
		this.serviceId = serviceId;
		this.exported = exported;
	}

	public Intent getIntent() {
		return new Intent().setComponent(new ComponentName(packageName, className));
	}
}
