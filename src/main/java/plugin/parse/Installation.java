/*
 * Specialises the Object wrapper for a ParseInstallation. It keeps a typed reference to the same
 * instance given to super and uses the inherited taskDispatcher and storedCallbacks.
 */
package plugin.parse;

import com.naef.jnlua.LuaValueProxy;
import com.parse.ParseInstallation;

public class Installation extends Object {
	protected ParseInstallation parseInstallation;

	public Installation(TaskDispatcher taskDispatcher,
			ParseInstallation parseInstallation) {
		super(taskDispatcher, parseInstallation);
		this.parseInstallation = parseInstallation;
	}

	public String getInstallationId() {
		return parseInstallation.getInstallationId();
	}

	@Override
	public void fetch(LuaValueProxy options) {
		// The override uses the installation's own fetchInBackground but keeps the base pattern of
		// building, starting and recording callbacks.
		final CallbackTable callbacks = CallbackTable.createFromProxy(options);
		parseInstallation.fetchInBackground(Util.createGetCallback(
				taskDispatcher, callbacks));
		storedCallbacks.add(callbacks);
	}
}
