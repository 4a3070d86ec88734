/*
 * Exposes Firebase Analytics to Lua. invoke registers five named functions under the module name
 * given as the first Lua argument, and each function reads its arguments off the Lua stack and
 * passes them to the SDK. The analytics field is shared state that only init assigns, so init must
 * be called from Lua before logEvent, setUserProperty or setUserId, because all three dereference
 * it. getInstanceId does not use it.
 */
package plugin.firebase_analytics;

import android.os.Bundle;
import android.support.annotation.Keep;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Lua interface to Firebase Analytics.
 */
public class LuaLoader implements JavaFunction {
  private FirebaseAnalytics analytics;

  @Keep
  @Override
  public int invoke(LuaState luaState) {
    // luaState.toString(1) is the module name that Lua passed when loading the plugin, and
    // returning 1 hands back the one value that register leaves on the stack.
    luaState.register(luaState.toString(1), new NamedJavaFunction[] {
      new  initFunction(),
      new logEventFunction(),
      new setUserPropertyFunction(),
      new setUserIdFunction(),
      new getInstanceIdFunction()
    });
    return 1;
  }

  private class getInstanceIdFunction implements NamedJavaFunction {
      @Override
      public String getName() {
          return "getInstanceId";
      }

      @Override
      public int invoke(LuaState luaState) {
          FirebaseInstanceId instance = FirebaseInstanceId.getInstance();
          // Both null checks end in nil, so Lua gets exactly one result, a string id or nil, in
          // every case.
          if(instance != null){
              String id = instance.getId();
              if (id != null){
                  luaState.pushString(id);
              } else {
                  luaState.pushNil();
              }
          } else {
              luaState.pushNil();
          }

          return 1;
      }
  }

  private class setUserIdFunction implements NamedJavaFunction {
      @Override
      public String getName() {
          return "setUserId";
      }

      @Override
      public int invoke(LuaState luaState) {
          String userID = luaState.checkString(1);
          analytics.setUserId(userID);
          return 0;
      }
  }

  private class setUserPropertyFunction implements NamedJavaFunction {
      @Override
      public String getName() {
          return "setUserProperty";
      }

      @Override
      public int invoke(LuaState luaState) {
          String name = luaState.checkString(1);
          String value = null;
          // A nil second argument becomes a null property value; any other value goes through
          // checkString.
          if(!luaState.isNil(2)){
              value = luaState.checkString(2);
          }
          analytics.setUserProperty(name , value);
          return 0;
      }
  }

  private class logEventFunction implements NamedJavaFunction {
      @Override
      public String getName() {
          return "logEvent";
      }

      @Override
      public int invoke(LuaState luaState) {
          String name = luaState.checkString(1);
          // checkBundle reads the second argument as the event's parameter Bundle.
          Bundle bundle = luaState.checkBundle(2);
          analytics.logEvent(name, bundle);
          return 0;
      }
  }

  private class initFunction implements NamedJavaFunction {
      @Override
      public String getName() {
          return "init";
      }

      @Override
      public int invoke(LuaState luaState) {
          // Each call replaces analytics with the instance for the current activity and always
          // reports true to Lua.
          analytics = FirebaseAnalytics.getInstance(TPNEnvironment.getActivity());
          luaState.pushBoolean(true);
          return 1;
      }
  }
}
