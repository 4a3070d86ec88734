/*
 * Wraps a ParseFile for Lua, with direct getters plus background download and upload. Each
 * background call builds a CallbackTable from the Lua options and starts the Parse operation. Its
 * completion hands the result to the table through the shared taskDispatcher. The table is then
 * recorded in storedCallbacks so getPendingCallbacks can report it.
 */
package plugin.parse;

import com.naef.jnlua.LuaValueProxy;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;

import java.util.ArrayList;

public class File implements Wrapped {
	protected StoredCallbacks storedCallbacks = new StoredCallbacks();
	protected TaskDispatcher taskDispatcher;
	protected ParseFile parseFile;

	public File(TaskDispatcher taskDispatcher, ParseFile parseFile) {
		this.taskDispatcher = taskDispatcher;
		this.parseFile = parseFile;
	}

	@Override
	public java.lang.Object unwrap() {
		return parseFile;
	}

	public void cancel() {
		parseFile.cancel();
	}

	public String getName() {
		return parseFile.getName();
	}

	public String getUrl() {
		return parseFile.getUrl();
	}

	public void getData(LuaValueProxy options) {
		final CallbackTable callbacks = CallbackTable.createFromProxy(options);
		parseFile.getDataInBackground(new GetDataCallback() {
			@Override
			public void done(byte[] data, ParseException e) {
				// The bytes are wrapped in a ByteArray even when e is set, so the wrapper is built
				// whether or not the download succeeded.
				callbacks.callCallback(taskDispatcher, e, new ByteArray(data));
			}
		});

		// Recording happens after the download is started, so getPendingCallbacks includes this
		// table.
		storedCallbacks.add(callbacks);
	}

	public void save(LuaValueProxy options) {
		final CallbackTable callbacks = CallbackTable.createFromProxy(options);
		parseFile.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				// A save yields no value, so only the exception, or null on success, is forwarded.
				callbacks.callCallback(taskDispatcher, e);
			}
		});

		storedCallbacks.add(callbacks);
	}

	public ArrayList<CallbackTable> getPendingCallbacks() {
		return storedCallbacks.getPendingCallbacks();
	}
}
