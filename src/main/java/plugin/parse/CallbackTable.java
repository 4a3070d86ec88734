/*
 * Keeps a Lua callback table alive through a registry reference and later calls its "success" or
 * "error" function on the Corona runtime thread. createFromStack pins a table on the stack in the
 * registry; any other value gets reference 0, which isValid treats as empty, so no callback is
 * dispatched for it. callCallback chooses the field from whether a ParseException is present. The
 * dispatched task releases the reference before calling the function.
 */
package plugin.parse;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaValueProxy;
import com.parse.ParseException;

public class CallbackTable implements CustomLuaValue {
	private int tableReference;

	public CallbackTable(int ref) {
		this.tableReference = ref;
	}

	static CallbackTable createFromStack(LuaState L, int index) {
		CallbackTable table;
		if (L.isTable(index)) {
			L.pushValue(index);
			// ref pops the copy pushed just above and returns a registry key, so the original
			// value at index stays where it was.
			table = new CallbackTable(L.ref(LuaState.REGISTRYINDEX));
		} else {
			table = new CallbackTable(0);
		}

		return table;
	}

	static CallbackTable createFromProxy(LuaValueProxy proxy) {
		CallbackTable result = null;
		if (proxy != null) {
			proxy.pushValue();
			result = createFromStack(proxy.getLuaState(), -1);
			// Pops the value pushed by proxy.pushValue, since createFromStack copies it rather
			// than consuming it.
			proxy.getLuaState().pop(1);
		}

		if (result == null) {
			result = new CallbackTable(0);
		}

		return result;
	}

	@Override
	public void pushTo(LuaState L) {
		if (isValid()) {
			L.rawGet(LuaState.REGISTRYINDEX, tableReference);
		} else {
			L.pushNil();
		}
	}

	private void callFunction(LuaState L, java.lang.Object[] arguments) {
		for (int i = 0; i < arguments.length; i++) {
			L.pushJavaObject(arguments[i]);
		}

		L.call(arguments.length, 0);
	}

	private void callField(final String field, TaskDispatcher taskDispatcher,
			final java.lang.Object[] arguments) {
		taskDispatcher.dispatchTask(new CoronaRuntimeTask() {
			@Override
			public void executeUsing(CoronaRuntime runtime) {
				LuaState L = runtime.getLuaState();
				L.rawGet(LuaState.REGISTRYINDEX, tableReference);
				// Releases the reference and zeroes the field once the task runs, after which
				// isValid is false and further success or error calls are ignored.
				L.unref(LuaState.REGISTRYINDEX, tableReference);
				tableReference = 0;

				L.getField(-1, field);
				// A missing field leaves nil on the stack, which is popped; otherwise callFunction
				// consumes the function and its arguments.
				if (!L.isNil(-1)) {
					callFunction(L, arguments);
				} else {
					L.pop(1);
				}

				// Pops the callback table itself, leaving the stack as it was before the task.
				L.pop(1);
			}
		});
	}

	public void callSuccessCallback(TaskDispatcher taskDispatcher,
			java.lang.Object... arguments) {
		if (isValid()) {
			callField("success", taskDispatcher, arguments);
		}
	}

	public void callErrorCallback(TaskDispatcher taskDispatcher,
			java.lang.Object... arguments) {
		if (isValid()) {
			callField("error", taskDispatcher, arguments);
		}
	}

	public void callCallback(TaskDispatcher taskDispatcher, ParseException e,
			java.lang.Object... arguments) {
		if (e == null) {
			callSuccessCallback(taskDispatcher, arguments);
		} else {
			// Example: arguments (obj) with exception e become (e, obj), so the error handler
			// always gets the exception first.
			java.lang.Object[] errorArguments = new java.lang.Object[arguments.length + 1];
			errorArguments[0] = e;
			System.arraycopy(arguments, 0, errorArguments, 1, arguments.length);
			callErrorCallback(taskDispatcher, errorArguments);
		}
	}

	public boolean isValid() {
		return tableReference != 0;
	}
}
