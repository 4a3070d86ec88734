/*
 * Wraps a ParseObject for Lua, with field access, ACLs, relations and background save, pin, fetch
 * and delete. Most background methods build a CallbackTable from the Lua options, start the Parse
 * call and record the table in storedCallbacks. Completions go through the shared taskDispatcher.
 * Save and pin callbacks hand back this wrapper rather than the raw ParseObject.
 */
package plugin.parse;

import com.naef.jnlua.LuaValueProxy;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.util.ArrayList;

public class Object implements Wrapped {
	protected StoredCallbacks storedCallbacks = new StoredCallbacks();
	protected ParseObject parseObject;
	protected TaskDispatcher taskDispatcher;

	public Object(TaskDispatcher taskDispatcher, ParseObject parseObject) {
		this.parseObject = parseObject;
		this.taskDispatcher = taskDispatcher;
	}

	public Object(TaskDispatcher taskDispatcher, String className) {
		this(taskDispatcher, new ParseObject(className));
	}

	@Override
	public java.lang.Object unwrap() {
		return parseObject;
	}

	/**
	 * Three metadata keys map to their dedicated getters, and all other keys go to the generic
	 * get; for example, get("createdAt") returns getCreatedAt().
	 */
	public java.lang.Object get(String key) {
		return key.equals("objectId") ? parseObject.getObjectId()
				: key.equals("createdAt") ? parseObject.getCreatedAt()
						: key.equals("updatedAt") ? parseObject.getUpdatedAt()
								: parseObject.get(key);
	}

	/**
	 * A value set under objectId must be a String or the cast throws; other values are passed
	 * through Util.unWrapObject before being put.
	 */
	public void set(String key, java.lang.Object value) {
		if (key.equals("objectId")) {
			parseObject.setObjectId((String) value);
		} else {
			parseObject.put(key, Util.unWrapObject(value));
		}
	}

	/**
	 * The shorter overloads pass null for the omitted name, args or options.
	 */
	public final void save() {
		save(null, null);
	}

	public final void save(java.lang.Object args) {
		save(args, null);
	}

	public void save(java.lang.Object args, LuaValueProxy options) {
		CallbackTable callbacks = CallbackTable.createFromProxy(options);
		// The callback table is built before this check, but a non-null args throws before
		// anything is started or recorded.
		if (args != null) {
			throw new IllegalArgumentException("args argument must be nil");
		}

		parseObject.saveInBackground(createSaveCallback(callbacks, this));
		storedCallbacks.add(callbacks);
	}

	public final void saveEventually() {
		saveEventually(null);
	}

	public void saveEventually(LuaValueProxy options) {
		CallbackTable callbacks = CallbackTable.createFromProxy(options);
		parseObject.saveEventually(createSaveCallback(callbacks, this));
		storedCallbacks.add(callbacks);
	}

	public final void pin() {
		pin(null, null);
	}

	public final void pin(String name) {
		pin(name, null);
	}

	public void pin(String name, LuaValueProxy options) {
		CallbackTable callbacks = CallbackTable.createFromProxy(options);
		SaveCallback saveCallback = createSaveCallback(callbacks, this);
		// With no name the single-argument overload pins the object; otherwise it is pinned under
		// that name.
		if (name == null) {
			parseObject.pinInBackground(saveCallback);
		} else {
			parseObject.pinInBackground(name, saveCallback);
		}

		storedCallbacks.add(callbacks);
	}

	public final void fetch() {
		fetch(null);
	}

	public void fetch(LuaValueProxy options) {
		CallbackTable callbacks = CallbackTable.createFromProxy(options);
		parseObject.fetchInBackground(Util.createGetCallback(taskDispatcher,
				callbacks));
		storedCallbacks.add(callbacks);
	}

	public final void fetchFromLocalDatastore() {
		fetchFromLocalDatastore(null);
	}

	public void fetchFromLocalDatastore(LuaValueProxy options) {
		CallbackTable callbacks = CallbackTable.createFromProxy(options);
		parseObject.fetchFromLocalDatastoreInBackground(Util.createGetCallback(
				taskDispatcher, callbacks));
		storedCallbacks.add(callbacks);
	}

	public Relation<ParseObject> relation(String key) {
		// Each call returns a new Relation wrapper around the object's relation for that key.
		return new Relation<ParseObject>(taskDispatcher,
				parseObject.getRelation(key));
	}

	public void destroy() {
		// No callback is attached, so Lua never learns of completion or failure.
		parseObject.deleteInBackground();
	}

	public void setACL(ACL acl) {
		// The ACL wrapper's field is read directly, so a null acl throws a NullPointerException.
		parseObject.setACL(acl.parseACL);
	}

	public ParseACL getACL() {
		return parseObject.getACL();
	}

	public ArrayList<CallbackTable> getPendingCallbacks() {
		return storedCallbacks.getPendingCallbacks();
	}

	/**
	 * Used by save, saveEventually and pin; self is captured so the Lua callback receives this
	 * wrapper alongside the exception.
	 */
	private SaveCallback createSaveCallback(final CallbackTable callbacks,
			final Object self) {
		return new SaveCallback() {
			@Override
			public void done(ParseException e) {
				callbacks.callCallback(taskDispatcher, e, self);
			}
		};
	}

	@Override
	public String toString() {
		// getClass() gives the runtime class, so an Installation on class "Score" prints
		// plugin.parse.Installation[Score].
		return getClass().getName() + "[" + parseObject.getClassName() + "]";
	}
}
