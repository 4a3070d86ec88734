/*
 * Exposes one Lua function, isLinked, under the module name plugin.parse.FacebookUtils; it reports
 * whether the Parse user wrapped in a Lua argument is linked to Facebook. The task dispatcher
 * passed to the constructor is ignored.
 */
package plugin.parse;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

public class FacebookUtilsClass implements PluginClass {
	public FacebookUtilsClass(TaskDispatcher taskDispatcher) {
	}

	@Override
	public void PushClass(LuaState L) {
		L.register("plugin.parse.FacebookUtils",
				new NamedJavaFunction[] { new IsLinkedFunction() });
	}

	@Override
	public String getName() {
		return "FacebookUtils";
	}

	private class IsLinkedFunction implements NamedJavaFunction {
		@Override
		public int invoke(LuaState L) {
			ParseUser parse_user = null;
			// The first Lua argument must hold a User wrapper, since any other Java type fails
			// this cast with a ClassCastException; when it converts to null, parse_user stays null
			// and that null reaches isLinked.
			User user = (User) L.toJavaObject(1, java.lang.Object.class);
			if (user != null) {
				parse_user = (ParseUser) user.unwrap();
			}

			L.pushBoolean(ParseFacebookUtils.isLinked(parse_user));
			// One value, the boolean, was pushed onto the Lua stack.
			return 1;
		}

		@Override
		public String getName() {
			return "isLinked";
		}
	}
}
