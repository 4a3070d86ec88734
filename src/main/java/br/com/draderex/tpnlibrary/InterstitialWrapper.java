/*
 * Bridges interstitial ads between Lua and a TPNInterstitialNetwork. registerModule installs six
 * Lua functions. Cache, show and readiness forward to the network, and three register functions
 * store Lua callbacks as registry references. The notify methods queue tasks through
 * TPNTaskDispatcher that call those callbacks when run. Loaded and invalidated callbacks also
 * receive an optional screen string, which becomes nil when it is absent.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

public final class InterstitialWrapper implements WrapperBase {

	/**
	 * Registry references to the loaded, closed and invalidated callbacks; 0 means not registered,
	 * and notify tasks skip the call in that case.
	 */
	private int intersititalLoadedCallbackIndex = 0;
	private int intersititalClosedCallbackIndex = 0;
	private int intersititalInvalidatedCallbackIndex = 0;
	
	private TPNInterstitialNetwork network;
	
	public InterstitialWrapper(TPNInterstitialNetwork network) {
    	this.network = network;
    }
    
	
	/**
	 * success and screen are final so the anonymous task can capture them for its later run.
	 */
	public void notifyInterstitialLoaded(final boolean success, final String screen) {
		TPNTaskDispatcher.dispatchTask( new CoronaRuntimeTask() {
			public void executeUsing( CoronaRuntime runtime ) {
				if (intersititalLoadedCallbackIndex > 0){
					LuaState L = runtime.getLuaState();
					L.rawGet(LuaState.REGISTRYINDEX, intersititalLoadedCallbackIndex);
					L.pushBoolean(success);
					
					// The screen is sent only on success: notifyInterstitialLoaded(false, "x")
					// reaches Lua as (false, nil), and (true, null) also gives (true, nil).
					if(success && screen != null)
						L.pushString(screen);
					else
						L.pushNil();
					
					// Always two arguments, so the Lua callback can rely on a fixed arity.
					L.call(2, 0);
				}
			}
		});
	}
	
	/**
	 * Overload without a screen; delegates with null, so Lua gets (success, nil).
	 */
	public void notifyInterstitialLoaded(final boolean success) {
		notifyInterstitialLoaded(success, null);
	}
	
	public void notifyInterstitialClosed() {
		TPNTaskDispatcher.dispatchTask( new CoronaRuntimeTask() {
			public void executeUsing( CoronaRuntime runtime ) {
				if (intersititalClosedCallbackIndex > 0){
					LuaState L = runtime.getLuaState();
					L.rawGet(LuaState.REGISTRYINDEX, intersititalClosedCallbackIndex);
					// The closed callback receives no arguments.
					L.call(0, 0);
				}
			}
		});
	}
	
	public void notifyInterstitialInvalidated(final String screen) {
		TPNTaskDispatcher.dispatchTask( new CoronaRuntimeTask() {
			public void executeUsing( CoronaRuntime runtime ) {
				if (intersititalInvalidatedCallbackIndex > 0){
					LuaState L = runtime.getLuaState();
					L.rawGet(LuaState.REGISTRYINDEX, intersititalInvalidatedCallbackIndex);
					
					// Unlike the loaded case, a non-null screen is passed whatever happened, and
					// null becomes nil.
					if(screen != null)
						L.pushString(screen);
					else
						L.pushNil();
					
					L.call(1, 0);
				}
			}
		});
	}
	
	/**
	 * Delegates with null, so the invalidated callback receives nil.
	 */
	public void notifyInterstitialInvalidated() {
		notifyInterstitialInvalidated(null);
	}
	
	
	@Override
	public
	void registerModule(String moduleName, LuaState luaState) {
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new registerInterstitialLoadedFunction(),
				new registerInterstitialClosedFunction(),
				new registerInterstitialInvalidatedCallbackFunction(),
				new showInterstitialFunction(),
				new cacheInterstitialFunction(),
				new hasInterstitialReadyFunction()
		};
		
		luaState.register(moduleName, luaFunctions);
		// Pops the module table left on the stack by register.
		luaState.pop(1);
	}
	
	/*
	 * lua functions
	 */
	
	private class cacheInterstitialFunction implements NamedJavaFunction{

		@Override
		public String getName() {
			return "cacheInterstitial";
		}

		@Override
		public int invoke(LuaState L) {
			// The network takes the LuaState and reads its own arguments from it.
			network.cacheInterstitial(L);
			return 0;
		}
	}
	
	private class showInterstitialFunction implements NamedJavaFunction{

		@Override
		public String getName() {
			return "showInterstitial";
		}

		@Override
		public int invoke(LuaState L) {
			network.showInterstitial(L);
			return 0;
		}
	}
	
	private class hasInterstitialReadyFunction implements NamedJavaFunction{

		@Override
		public String getName() {
			return "hasInterstitialReady";
		}

		@Override
		public int invoke(LuaState L) {
			
			// Pushes the network's readiness result as the one Lua return value, matching the 1
			// returned below.
			L.pushBoolean(network.hasInterstitialReady(L));
			
			return 1;
		}
	}
	
	private class registerInterstitialLoadedFunction implements NamedJavaFunction{
		
		@Override
		public int invoke(LuaState L) {
			// Truncates the stack to one value so ref below stores the first argument; nil or
			// non-function values fail checkType.
			L.setTop(1);
			L.checkType(1, LuaType.FUNCTION);
			// Unreferences the previous callback so a re-registration replaces it and frees the
			// old registry slot.
			if (intersititalLoadedCallbackIndex > 0) L.unref(LuaState.REGISTRYINDEX, intersititalLoadedCallbackIndex);
			// ref pops the function and returns its registry key.
			intersititalLoadedCallbackIndex = L.ref(LuaState.REGISTRYINDEX);
			return 0;
		}
		@Override
		public String getName() {
			return "registerInterstitialLoadedCallback";
		}
	}
	
	private class registerInterstitialClosedFunction implements NamedJavaFunction{
		
		@Override
		public int invoke(LuaState L) {
			L.setTop(1);
			L.checkType(1, LuaType.FUNCTION);
			if (intersititalClosedCallbackIndex > 0) L.unref(LuaState.REGISTRYINDEX, intersititalClosedCallbackIndex);
			intersititalClosedCallbackIndex = L.ref(LuaState.REGISTRYINDEX);
			return 0;
		}
		@Override
		public String getName() {
			return "registerInterstitialClosedCallback";
		}
	}
	
	private class registerInterstitialInvalidatedCallbackFunction implements NamedJavaFunction{
		
		@Override
		public int invoke(LuaState L) {
			// Same registration steps as the loaded callback, for the invalidated reference.
			L.setTop(1);
			L.checkType(1, LuaType.FUNCTION);
			if (intersititalInvalidatedCallbackIndex > 0) L.unref(LuaState.REGISTRYINDEX, intersititalInvalidatedCallbackIndex);
			intersititalInvalidatedCallbackIndex = L.ref(LuaState.REGISTRYINDEX);
			return 0;
		}
		@Override
		public String getName() {
			return "registerInterstitialInvalidatedCallback";
		}
	}
	
	

}
