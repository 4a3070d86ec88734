/*
 * Exposes banner controls to Lua and passes a banner-loaded event back to a Lua callback.
 * registerModule installs four Lua functions under the module name. Three of them forward to the
 * TPNBannerNetwork given to the constructor, and one stores a Lua function in the Lua registry.
 * notifyBannerLoaded queues a task through TPNTaskDispatcher. When that task runs, it fetches the
 * stored function by its reference and calls it with the success flag.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

public final class BannerWrapper implements WrapperBase {

	/**
	 * Registry reference to the Lua loaded callback; 0 means none is registered, and every use
	 * checks > 0 before touching the registry.
	 */
	private int bannerLoadedCallbackIndex = 0; 
	
	private TPNBannerNetwork network;
	
	BannerWrapper (TPNBannerNetwork network) {
    	this.network = network;
    }
    
	public void notifyBannerLoaded(final boolean success) {
		TPNTaskDispatcher.dispatchTask( new CoronaRuntimeTask() {
			public void executeUsing( CoronaRuntime runtime ) {
				
				// With no callback registered, the load event is simply not delivered.
				if (bannerLoadedCallbackIndex > 0){
					LuaState L = runtime.getLuaState();
					L.rawGet(LuaState.REGISTRYINDEX, bannerLoadedCallbackIndex);
					L.pushBoolean(success);
					// One argument (the flag), zero results expected back.
					L.call(1, 0);	
				}
			}
		});
	}
	
	@Override
	public
	void registerModule(String moduleName, LuaState luaState) {
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new registerBannerLoadedFunction(),
				new setAutorefreshFunction(),
				new showBannerFunction(),
				new hideBannerFunction()
		};
		
		luaState.register(moduleName, luaFunctions);
		// register leaves the module table on the stack, so it is popped to keep the stack
		// balanced.
		luaState.pop(1);
	}

	
	/*
	 * lua functions
	 */
	private class registerBannerLoadedFunction implements NamedJavaFunction{
	
		@Override
		public int invoke(LuaState L) {
			// Truncating to one value makes ref take the callback itself: extra arguments are
			// dropped, and a missing one becomes nil and fails the type check.
			L.setTop(1);
			L.checkType(1, LuaType.FUNCTION);
			// Freeing the old reference lets a second registration replace the first without
			// holding the old function in the registry.
			if (bannerLoadedCallbackIndex > 0) L.unref(LuaState.REGISTRYINDEX, bannerLoadedCallbackIndex);
			bannerLoadedCallbackIndex = L.ref(LuaState.REGISTRYINDEX);
			return 0;
		}
		@Override
		public String getName() {
			return "registerBannerLoadedCallback";
		}
			
	}
		
	private class setAutorefreshFunction implements NamedJavaFunction{


		@Override
		public String getName() {
			return "setAutorefresh";
		}

		@Override
		public int invoke(LuaState L) {
			boolean autoRefresh = L.checkBoolean(1);
			network.setAutorefresh(autoRefresh);
        return 0;
		}
	}
		
	private class showBannerFunction implements NamedJavaFunction{


		@Override
		public String getName() {
			return "showBanner";
		}

		@Override
		public int invoke(LuaState L) {
			network.showBanner(L);
			return 0;
		}
	}
		
	private class hideBannerFunction implements NamedJavaFunction{


		@Override
		public String getName() {
			return "hideBanner";
		}

		@Override
		public int invoke(LuaState L) {
			network.hideBanner();
			return 0;
		}
	}
	
		
	
}
