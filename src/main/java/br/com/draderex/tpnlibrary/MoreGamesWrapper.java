/*
 * Exposes a "more games" feature to Lua and reports its close and failure events back.
 * registerModule installs four functions: two forward the LuaState to a TPNMoreGamesNetwork, and
 * two store Lua callbacks as registry references. notifyMoreGamesClosed and notifyMoreGamesFailed
 * each queue a task through TPNTaskDispatcher. When that task runs, it calls the matching callback
 * with no arguments if one has been registered.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

public final class MoreGamesWrapper implements WrapperBase {

	/**
	 * Registry references to the Lua callbacks; 0 means none registered, which the notify tasks
	 * test before calling.
	 */
	private int moreGamesClosedCallbackIndex = 0;
	private int moreGamesFailCallbackIndex = 0;
	
	private TPNMoreGamesNetwork network;
	
	public MoreGamesWrapper(TPNMoreGamesNetwork network) {
    	this.network = network;
    }
    
	
	public void notifyMoreGamesClosed() {
		TPNTaskDispatcher.dispatchTask( new CoronaRuntimeTask() {
			public void executeUsing( CoronaRuntime runtime ) {
				// The check runs when the task executes, so a callback registered after the notify
				// call but before the task runs is still used.
				if (moreGamesClosedCallbackIndex > 0){
					LuaState L = runtime.getLuaState();
					L.rawGet(LuaState.REGISTRYINDEX, moreGamesClosedCallbackIndex);
					// No arguments are pushed, so the callback is called with zero parameters and
					// no results.
					L.call(0, 0);	
				}
			}
		});
	}
	
	public void notifyMoreGamesFailed() {
		TPNTaskDispatcher.dispatchTask( new CoronaRuntimeTask() {
			public void executeUsing( CoronaRuntime runtime ) {
				if (moreGamesFailCallbackIndex > 0){
					LuaState L = runtime.getLuaState();
					L.rawGet(LuaState.REGISTRYINDEX, moreGamesFailCallbackIndex);
					// Failure notification also carries no data to Lua, only the event itself.
					L.call(0, 0);	
				}
			}
		});
	}
	
	
	@Override
	public
	void registerModule(String moduleName, LuaState L) {
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new showMoreGamesFunction(),
				new enableMoreGamesCacheFunction(),
				new registerMoreGamesClosedFunction(),
				new registerMoreGamesFailCallbackFunction()
		};
		
		L.register(moduleName, luaFunctions);
		// register pushes the module table; popping it restores the caller's stack.
		L.pop(1);
	}
	
	
	/*
	 * more games lua
	 */
	
	

	private class showMoreGamesFunction implements NamedJavaFunction{


		@Override
		public String getName() {
			return "showMoreGames";
		}

		@Override
		public int invoke(LuaState L) {
			
			// The network receives the LuaState and reads any Lua arguments itself; nothing is
			// returned to Lua.
			network.showMoreGames(L);
			
        	return 0;
		}
	}
	
	private class enableMoreGamesCacheFunction implements NamedJavaFunction{


		@Override
		public String getName() {
			return "enableMoreGamesCache";
		}

		@Override
		public int invoke(LuaState L) {
			
			network.enableMoreGamesCache(L);
			
        	return 0;
		}
	}
	
	private class registerMoreGamesClosedFunction implements NamedJavaFunction{
		
		@Override
		public int invoke(LuaState L) {
			// One stack value is kept so ref stores exactly the callback; a missing argument
			// becomes nil and checkType raises a Lua error.
			L.setTop(1);
			L.checkType(1, LuaType.FUNCTION);
			// Releases any earlier callback so registering again replaces it rather than leaving
			// the old one referenced.
			if (moreGamesClosedCallbackIndex > 0) L.unref(LuaState.REGISTRYINDEX, moreGamesClosedCallbackIndex);
			// ref pops the function and returns a positive key, which marks the callback as
			// registered.
			moreGamesClosedCallbackIndex = L.ref(LuaState.REGISTRYINDEX);
			return 0;
		}
		@Override
		public String getName() {
			return "registerMoreGamesClosedCallback";
		}
	}
	
	private class registerMoreGamesFailCallbackFunction implements NamedJavaFunction{
		
		@Override
		public int invoke(LuaState L) {
			// Same steps as the closed registration, stored in the fail-callback reference.
			L.setTop(1);
			L.checkType(1, LuaType.FUNCTION);
			if (moreGamesFailCallbackIndex > 0) L.unref(LuaState.REGISTRYINDEX, moreGamesFailCallbackIndex);
			moreGamesFailCallbackIndex = L.ref(LuaState.REGISTRYINDEX);
			return 0;
		}
		@Override
		public String getName() {
			return "registerMoreGamesFailCallback";
		}
	}

}
