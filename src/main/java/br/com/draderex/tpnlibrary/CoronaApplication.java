/*
 * Registers native Lua modules with the Corona runtime once it loads. onCreate adds a runtime
 * listener and, if the APK contains plugin.parse.LuaLoader, calls its static initialize(Context)
 * by reflection. When the runtime loads, the listener sets the TPNTaskDispatcher's dispatcher for
 * that runtime. It then instantiates each class named in the raw resource native_modules and
 * registers it in the runtime's Lua state. The static dispatchTask and runOnUiThread helpers
 * forward to TPNTaskDispatcher.
 */
package br.com.draderex.tpnlibrary;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.JsonReader;
import android.util.Log;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class CoronaApplication extends Application {

	/**
	 * Replaced by a fresh list each time onLoaded fires; it holds the instances whose
	 * registerModule was called.
	 */
	private List<TPNLuaModule> luaModules;
	
	@Override
	public
	void onCreate() {
		//add runtime listener
		CoronaEnvironment.addRuntimeListener(new CoronaRuntimeEventHandler());	
		
		// inicializa o plugin Parse via reflexão, caso esteja presente no APK
        try {
            // Missing class or method ends up in an empty catch below, so startup continues
            // without the plugin; the null receiver means initialize must be static.
            Class<?> loader = Class.forName( "plugin.parse.LuaLoader" );
            loader.getMethod( "initialize", Context.class ).invoke( null, this );
        }
        catch( ClassNotFoundException e ) { }
        catch( NoSuchMethodException e ) { }
        catch( IllegalAccessException e ) { }
        catch( InvocationTargetException e ) { }
	}
	
	/**
	 * Overriding attachBaseContext() to install Multi-Dex support with MultiDex.install(this).
	 */
	@Override
	protected
	void attachBaseContext(Context base) {
	    super.attachBaseContext(base);
	    // Runs after super so that the base context is already attached when MultiDex installs.
	    MultiDex.install(this);
	}
	
	private class CoronaRuntimeEventHandler implements CoronaRuntimeListener{

		@Override
		public void onExiting(CoronaRuntime runtime) {
		}
		
		@Override
		public void onLoaded(CoronaRuntime runtime) {
			

			// Built from the runtime that just loaded, so tasks forwarded by dispatchTask target
			// this runtime.
			TPNTaskDispatcher.setCoronaRuntimeTaskDispatcher(new CoronaRuntimeTaskDispatcher(runtime));
			
			LuaState L = runtime.getLuaState();
			
			luaModules = createLuaModulesList();
			for (TPNLuaModule module: luaModules){
				// Each module is registered under the name it reports itself.
				module.registerModule(module.getModuleName(), L);
			}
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
		
	}
	
	/*
	 * Utilities
	 */


    public static void dispatchTask( CoronaRuntimeTask task )
    {
        TPNTaskDispatcher.dispatchTask(task);
    }

    public static void runOnUiThread( Runnable runnable )
    {
    	TPNTaskDispatcher.runOnUiThread(runnable);
        
    }

	
	
	/**
	 * Reads a JSON array of fully qualified class names, then creates one instance per name; a
	 * read error keeps the names read so far, and a bad name is logged and skipped. For example,
	 * ["a.B", "c.D"] where c.D does not extend TPNLuaModule returns only an a.B instance.
	 */
	public
    List<TPNLuaModule> createLuaModulesList() {
        // carrega todas as Lua Modules declaradas no json do projeto
        List<String> classNames = new ArrayList<String>();

        try {
            JsonReader nativeModules = new JsonReader(new InputStreamReader(getResources().openRawResource(getResources().getIdentifier("native_modules", "raw", getPackageName())), "UTF-8"));
            try {
                nativeModules.beginArray();
                
                while (nativeModules.hasNext()) {
                    classNames.add(nativeModules.nextString());
                }
                nativeModules.endArray();
            }
            finally {
                // Closes the stream even when parsing stops partway.
                nativeModules.close();
            }
        } catch (UnsupportedEncodingException e) {
        	Log.d("Corona", e.toString());
        } catch (IOException e) {
        	Log.d("Corona", e.toString());
        }
        
        Log.d("Corona", "classNames: " + classNames);
        
        List<TPNLuaModule> finalList = new ArrayList<TPNLuaModule>();
        for (String className : classNames) {
            try {
                // asSubclass throws ClassCastException for classes outside the TPNLuaModule
                // hierarchy; newInstance requires an accessible no-argument constructor.
                Class<? extends TPNLuaModule> someClass = Class.forName(className).asSubclass(TPNLuaModule.class);
                finalList.add(someClass.newInstance());
            } catch (ClassNotFoundException e) {
            	Log.d("Corona", "ClassNotFoundException : " + e);
            } catch (ClassCastException e) {
            	Log.d("Corona", "ClassCastException : " + e);
            } catch (InstantiationException e) {
            	Log.d("Corona", "InstantiationException : " + e);
            } catch (IllegalAccessException e) {
            	Log.d("Corona", "IllegalAccessException : " + e);
            }
        }
        return finalList;
    }
    
}
