/*
 * Sits in front of an existing jnlua Converter and falls back to it for any value it does not
 * handle. Going from Java to Lua, it wraps Parse SDK objects in the plugin's wrapper types, which
 * share the task dispatcher. It also turns a ParseException into a code/message table, maps and
 * lists into tables, and Dates into seconds. Going from Lua to Java, it builds a CallbackTable for
 * callback parameters. It turns untyped tables into a List or a Map, depending on whether they
 * have a sequence part.
 */
package plugin.parse;

import com.naef.jnlua.Converter;
import com.naef.jnlua.LuaState;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseRole;
import com.parse.ParseSession;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CustomConverter implements Converter {
	private TaskDispatcher taskDispatcher;
	private Converter parentConverter;

	public CustomConverter(TaskDispatcher taskDispatcher,
			Converter parentConverter) {
		this.taskDispatcher = taskDispatcher;
		this.parentConverter = parentConverter;
	}

	/**
	 * Turns a relative index into an absolute one so it stays valid after more values are pushed;
	 * with top 5, index -1 becomes 5.
	 */
	public static int normalizeIndex(LuaState L, int index) {
		return index < 0 ? L.getTop() + index + 1 : index;
	}

	public static List<java.lang.Object> toArray(LuaState L, int index) {
		int normalizeIndex = normalizeIndex(L, index);
		int length = L.length(normalizeIndex);
		List<java.lang.Object> array = new ArrayList<java.lang.Object>(length);
		for (int i = 0; i < length; i++) {
			// Reads elements 1..length, where length is the sequence border, and pops each one
			// before the next read so the stack height stays fixed.
			L.rawGet(normalizeIndex, i + 1);
			array.add(L.toJavaObject(-1, java.lang.Object.class));
			L.pop(1);
		}

		return array;
	}

	public static Map<String, java.lang.Object> toMap(LuaState L, int index) {
		int normalizeIndex = normalizeIndex(L, index);
		Map<String, java.lang.Object> hash = new HashMap<String, java.lang.Object>();

		L.pushNil();
		while (L.next(normalizeIndex)) {
			// Converts a copy of the key, because converting a number key in place would change
			// the key that next needs; a key that is neither a string nor a number raises a Lua
			// error.
			L.pushValue(-2);
			String key = L.checkString(-1);
			L.pop(1);
			java.lang.Object value = L.toJavaObject(-1, java.lang.Object.class);
			hash.put(key, value);
			// Pops only the value, leaving the key on the stack for the next call to next.
			L.pop(1);
		}

		return hash;
	}

	@SuppressWarnings("unchecked")
	private ParseRelation<ParseObject> convertToRelation(java.lang.Object object) {
		return (ParseRelation<ParseObject>) object;
	}

	@Override
	public void convertJavaObject(LuaState L, java.lang.Object object) {
		// JSON null is pushed as Lua nil.
		if (JSONObject.NULL.equals(object)) {
			L.pushNil();
		} else if (object instanceof CustomLuaValue) {
			((CustomLuaValue) object).pushTo(L);
		} else if (object instanceof ParseUser) {
			// The user, role, session and installation types are tested before ParseObject because
			// they are ParseObject subclasses; the recursive call pushes the wrapper through this
			// same method.
			convertJavaObject(L, new User(taskDispatcher, (ParseUser) object));
		} else if (object instanceof ParseRole) {
			convertJavaObject(L, new Role(taskDispatcher, (ParseRole) object));
		} else if (object instanceof ParseSession) {
			convertJavaObject(L,
					new Session(taskDispatcher, (ParseSession) object));
		} else if (object instanceof ParseInstallation) {
			convertJavaObject(L, new Installation(taskDispatcher,
					(ParseInstallation) object));
		} else if (object instanceof ParseObject) {
			convertJavaObject(L, new Object(taskDispatcher, (ParseObject) object));
		} else if (object instanceof ParseACL) {
			convertJavaObject(L, new ACL(taskDispatcher, (ParseACL) object));
		} else if (object instanceof ParseFile) {
			convertJavaObject(L, new File(taskDispatcher, (ParseFile) object));
		} else if (object instanceof ParseQuery<?>) {
			// Queries are refused outright instead of falling through to the parent converter.
			throw new IllegalStateException("ParseQuery should not be sent to Lua");
		} else if (object instanceof ParseRelation<?>) {
			convertJavaObject(
					L,
					new Relation<ParseObject>(taskDispatcher,
							convertToRelation(object)));
		} else if (object instanceof ParseException) {
			ParseException e = (ParseException) object;

			// Preallocates two hash slots for the code and message fields.
			L.newTable(0, 2);
			L.pushInteger(e.getCode());
			L.setField(-2, "code");
			L.pushString(e.getMessage());
			L.setField(-2, "message");
		} else if (object instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) object;
			L.newTable();
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				L.pushJavaObject(entry.getKey());
				L.pushJavaObject(entry.getValue());
				// With the key and value pushed above the table, setTable(-3) stores the pair and
				// pops both.
				L.setTable(-3);
			}
		} else if (object instanceof List) {
			List<?> array = (List<?>) object;
			L.newTable(array.size(), 0);
			for (int i = 0; i < array.size(); i++) {
				java.lang.Object entry = array.get(i);
				L.pushJavaObject(entry);
				// Lua arrays are 1-based, so list element i is stored at i + 1.
				L.rawSet(-2, i + 1);
			}
		} else if (object instanceof Date) {
			Date date = (Date) object;
			// Milliseconds become fractional seconds, for example 1500 ms becomes 1.5.
			L.pushNumber(date.getTime() / 1000.0);
		} else {
			parentConverter.convertJavaObject(L, object);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T convertLuaValue(LuaState luaState, int index,
			Class<T> formalType) {
		if (formalType == CallbackTable.class) {
			return (T) CallbackTable.createFromStack(luaState, index);
		} else if (formalType == java.lang.Object.class && luaState.isTable(index)) {
			// A table with a non-zero length becomes a List, so any hash keys beside its sequence
			// are dropped; an empty table becomes an empty Map.
			return (luaState.length(index) > 0)
					? (T) toArray(luaState, index)
					: (T) toMap(luaState, index);
		}

		return parentConverter.convertLuaValue(luaState, index, formalType);
	}

	@Override
	public int getTypeDistance(LuaState luaState, int index,
			Class<?> formalType) {
		if (formalType == CallbackTable.class) {
			// A table gets distance 1 and anything else gets Integer.MAX_VALUE, so a CallbackTable
			// parameter only matches a table argument.
			return luaState.isTable(index) ? 1 : Integer.MAX_VALUE;
		}

		return parentConverter.getTypeDistance(luaState, index, formalType);
	}
}
