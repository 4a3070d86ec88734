/*
 * Serves as the Lua library entry point and as the TaskDispatcher shared by every plugin class.
 * invoke registers the init and enableLocalDatastore functions and stores one field per plugin
 * class in the library table. onLoaded creates a dispatcher and installs CustomConverter;
 * onExiting clears both, after which dispatchTask drops tasks. The static initialize must run with
 * an Android Context before Lua calls init, or init throws.
 */
package plugin.parse;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.facebook.FacebookSdk;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.parse.Parse;
import com.parse.ParseFacebookUtils;

public class LuaLoader implements JavaFunction, CoronaRuntimeListener,
		TaskDispatcher {
	/**
	 * Static because initialize is static and runs without an instance.
	 */
	private static boolean pluginInitialized = false;

	private CustomConverter customConverter;
	private boolean facebookInitialized = false;
	private PluginClass[] classes;
	private CoronaRuntimeTaskDispatcher taskDispatcher;
	private Util util;

	public LuaLoader() {
		// Registering in the constructor means onLoaded can set up the dispatcher and converter
		// for this instance.
		CoronaEnvironment.addRuntimeListener(this);
		classes = new PluginClass[] { new ACLClass(this),
				new AnalyticsClass(this), new CloudClass(this),
				new FileClass(this), new InstallationClass(this),
				new ObjectClass(this), new PushNotificationClass(this),
				new QueryClass(this), new RoleClass(this),
				new SessionClass(this), new UserClass(this),
				new AnonymousUtilsClass(this), new FacebookUtilsClass(this) };
		util = new Util();
	}

	public static void initialize(Context context) {
		// The local datastore is enabled through an application meta-data flag.
		try {
			Bundle metaData = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA).metaData;
			if (metaData != null && metaData
					.getBoolean("plugin.parse.enableLocalDatastore", false)) {
				Parse.enableLocalDatastore(context);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		Parse.initialize(context);
		pluginInitialized = true;
	}

	public static boolean isInitialized() {
		return pluginInitialized;
	}

	public void dispatchTask(CoronaRuntimeTask task) {
		// Reads the field once, so a concurrent onExiting cannot null it between the check and
		// send.
		CoronaRuntimeTaskDispatcher taskDispatcher = this.taskDispatcher;
		if (taskDispatcher != null) {
			taskDispatcher.send(task);
		}
	}

	public Util getUtil() {
		return util;
	}

	@Override
	public int invoke(LuaState L) {
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new InitFunction(), new EnableLocalDatastoreFunction() };
		String libName = L.toString(1);
		// register leaves the library table on the stack; the setField calls below fill it, and
		// returning 1 hands it back to Lua.
		L.register(libName, luaFunctions);

		for (PluginClass pc : classes) {
			pc.PushClass(L);
			// Stores the value that PushClass pushed under the class name and pops it, keeping the
			// library table on top.
			L.setField(-2, pc.getName());
		}

		return 1;
	}

	@Override
	public void onLoaded(CoronaRuntime runtime) {
		this.taskDispatcher = new CoronaRuntimeTaskDispatcher(runtime);
		LuaState L = runtime.getLuaState();
		// The comparison skips wrapping again when this converter is already installed; after
		// onExiting the field is null, so a new one wraps whatever converter the state has.
		if (L.getConverter() != customConverter) {
			this.customConverter = new CustomConverter(this, L.getConverter());
			L.setConverter(customConverter);
		}
	}

	@Override
	public void onExiting(CoronaRuntime runtime) {
		taskDispatcher = null;
		customConverter = null;
	}

	@Override
	public void onStarted(CoronaRuntime runtime) {
	}

	@Override
	public void onSuspended(CoronaRuntime runtime) {
	}

	@Override
	public void onResumed(CoronaRuntime runtime) {
	}

	private class EnableLocalDatastoreFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "enableLocalDatastore";
		}

		@Override
		public int invoke(LuaState luaState) {
			// Accepts the call and does nothing; the datastore is enabled only from meta-data in
			// initialize.
			return 0;
		}
	}

	private class InitFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState luaState) {
			if (!isInitialized()) {
				throw new RuntimeException("Plugin not initialized.");
			}

			// A third argument that is present and false marks Facebook as handled, so
			// ParseFacebookUtils.initialize is skipped.
			if (!luaState.isNone(3) && !luaState.toBoolean(3)) {
				facebookInitialized = true;
			}

			if (!facebookInitialized) {
				ParseFacebookUtils.initialize(
						CoronaEnvironment.getApplicationContext(),
						FacebookSdk.getCallbackRequestCodeOffset());

				facebookInitialized = true;
			}

			// A handler is registered on each init call and forwards activity results to
			// ParseFacebookUtils, even when Facebook initialization was skipped.
			CoronaEnvironment.getCoronaActivity().registerActivityResultHandler(
					new CoronaActivity.OnActivityResultHandler() {
						@Override
						public void onHandleActivityResult(
								CoronaActivity activity, int requestCode,
								int resultCode, Intent data) {
							ParseFacebookUtils.onActivityResult(requestCode,
									resultCode, data);
						}
					});

			return 0;
		}
	}
}
