/*
 * Bridges incentivized interstitial ads between Lua and a TPNIncentivizedInterstitialNetwork. Lua
 * calls cache, show and readiness functions that forward straight to the network. Lua also
 * registers three callbacks (loaded, closed, invalidated), each held as an int reference into the
 * Lua registry. The notify methods are the return path: each queues a task through
 * TPNTaskDispatcher that, when run, fetches its callback by reference and calls it. A notify
 * method whose callback was never registered does nothing.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

public final class IncentivizedInterstitialWrapper implements WrapperBase {

	/**
	 * The three fields are Lua registry references, 0 meaning unregistered; each is set only by
	 * its own register function and read only by its matching notify task.
	 */
	private int incentivizedIntersititalLoadedCallbackIndex = 0;
	private int incentivizedIntersititalClosedCallbackIndex = 0;
	private int incentivizedIntersititalInvalidatedCallbackIndex = 0;
	
	private TPNIncentivizedInterstitialNetwork network;
	
	public IncentivizedInterstitialWrapper(TPNIncentivizedInterstitialNetwork network) {
    	this.network = network;
    }
    
	
	public void notifyIncentivizedInterstitialLoaded(final boolean success) {
		// The Lua call happens inside the dispatched task using the runtime's LuaState, not in the
		// caller's context.
		TPNTaskDispatcher.dispatchTask( new CoronaRuntimeTask() {
			public void executeUsing( CoronaRuntime runtime ) {
				if (incentivizedIntersititalLoadedCallbackIndex > 0){
					LuaState L = runtime.getLuaState();
					L.rawGet(LuaState.REGISTRYINDEX, incentivizedIntersititalLoadedCallbackIndex);
					L.pushBoolean(success);
					// Calls the function with one boolean argument and discards any results.
					L.call(1, 0);
				}
			}
		});
	}
	
	public void notifyIncentivizedInterstitialClosed(final boolean complete) {
		TPNTaskDispatcher.dispatchTask( new CoronaRuntimeTask() {
			public void executeUsing( CoronaRuntime runtime ) {
				if (incentivizedIntersititalClosedCallbackIndex > 0){
					LuaState L = runtime.getLuaState();
					L.rawGet(LuaState.REGISTRYINDEX, incentivizedIntersititalClosedCallbackIndex);
					// complete is passed through as given, so Lua receives exactly the flag the
					// caller supplied.
					L.pushBoolean(complete);
					L.call(1, 0);
				}
			}
		});
	}
	
	public void notifyIncentivizedInterstitialInvalidated() {
		TPNTaskDispatcher.dispatchTask( new CoronaRuntimeTask() {
			public void executeUsing( CoronaRuntime runtime ) {
				if (incentivizedIntersititalInvalidatedCallbackIndex > 0){
					LuaState L = runtime.getLuaState();
					L.rawGet(LuaState.REGISTRYINDEX, incentivizedIntersititalInvalidatedCallbackIndex);
					// The invalidated callback gets no arguments: call(0, 0) uses only the
					// function pushed by rawGet.
					L.call(0, 0);
				}
			}
		});
	}
	
	
	@Override
	public
	void registerModule(String moduleName, LuaState luaState) {
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new cacheIncentivizedInterstitialFunction(),
				new showIncentivizedInterstitialFunction(),
				new hasIncentivizedInterstitialReadyFunction(),
				new registerIncentivizedInterstitialLoadedCallbackFunction(),
				new registerIncentivizedInterstitialClosedCallbackFunction(),
				new registerIncentivizedInterstitialInvalidatedCallbackFunction()
		};
		
		luaState.register(moduleName, luaFunctions);
		// Removes the module table that register pushes, leaving the stack as it was.
		luaState.pop(1);
	}
	
	/*
	 * lua functions
	 */
	
	private class cacheIncentivizedInterstitialFunction implements NamedJavaFunction{

		@Override
		public String getName() {
			return "cacheIncentivizedInterstitial";
		}

		@Override
		public int invoke(LuaState L) {
			// The whole LuaState is handed over, so the network reads any Lua arguments itself.
			network.cacheIncentivizedInterstitial(L);
			return 0;
		}
	}
	
	private class showIncentivizedInterstitialFunction implements NamedJavaFunction{

		@Override
		public String getName() {
			return "showIncentivizedInterstitial";
		}

		@Override
		public int invoke(LuaState L) {
			network.showIncentivizedInterstitial(L);
			return 0;
		}
	}
	
	private class hasIncentivizedInterstitialReadyFunction implements NamedJavaFunction{

		@Override
		public String getName() {
			return "hasIncentivizedInterstitialReady";
		}

		@Override
		public int invoke(LuaState L) {
			
			// The network's answer becomes the single Lua return value.
			L.pushBoolean(network.hasIncentivizedInterstitialReady(L));
			
			// The return count must match the one boolean pushed above.
			return 1;
		}
	}
	
	private class registerIncentivizedInterstitialLoadedCallbackFunction implements NamedJavaFunction{
		
		@Override
		public int invoke(LuaState L) {
			// Keeps exactly one stack value so ref below stores the first argument; a missing
			// argument becomes nil and is rejected by checkType.
			L.setTop(1);
			L.checkType(1, LuaType.FUNCTION);
			// Releases any earlier callback before storing the new one, so registering twice
			// replaces it.
			if (incentivizedIntersititalLoadedCallbackIndex > 0) L.unref(LuaState.REGISTRYINDEX, incentivizedIntersititalLoadedCallbackIndex);
			// ref pops the function off the stack and returns the positive key stored in the
			// field.
			incentivizedIntersititalLoadedCallbackIndex = L.ref(LuaState.REGISTRYINDEX);
			return 0;
		}
		@Override
		public String getName() {
			return "registerIncentivizedInterstitialLoadedCallback";
		}
	}
	
	private class registerIncentivizedInterstitialClosedCallbackFunction implements NamedJavaFunction{
		
		@Override
		public int invoke(LuaState L) {
			// Same registration sequence as the loaded callback, targeting the closed-callback
			// reference.
			L.setTop(1);
			L.checkType(1, LuaType.FUNCTION);
			if (incentivizedIntersititalClosedCallbackIndex > 0) L.unref(LuaState.REGISTRYINDEX, incentivizedIntersititalClosedCallbackIndex);
			incentivizedIntersititalClosedCallbackIndex = L.ref(LuaState.REGISTRYINDEX);
			return 0;
		}
		@Override
		public String getName() {
			return "registerIncentivizedInterstitialClosedCallback";
		}
	}
	
	private class registerIncentivizedInterstitialInvalidatedCallbackFunction implements NamedJavaFunction{
		
		@Override
		public int invoke(LuaState L) {
			// Same registration sequence, targeting the invalidated-callback reference.
			L.setTop(1);
			L.checkType(1, LuaType.FUNCTION);
			if (incentivizedIntersititalInvalidatedCallbackIndex > 0) L.unref(LuaState.REGISTRYINDEX, incentivizedIntersititalInvalidatedCallbackIndex);
			incentivizedIntersititalInvalidatedCallbackIndex = L.ref(LuaState.REGISTRYINDEX);
			return 0;
		}
		@Override
		public String getName() {
			return "registerIncentivizedInterstitialInvalidatedCallback";
		}
	}
	
	
	
	

}
