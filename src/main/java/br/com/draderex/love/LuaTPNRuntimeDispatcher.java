/*
 * Queues runtime tasks sent from any thread and runs them in a batch only when Lua code calls the
 * function returned by getLuaFlushNativeCallbacks. The send method adds each task to the shared
 * list on a background thread, and the flush wraps the calling LuaState in a TPNRuntime and drains
 * the list under the same lock. A task therefore runs only after some later flush from Lua.
 */
package br.com.draderex.love;

import android.os.AsyncTask;

import br.com.draderex.tpnlibrary.TPNRuntime;
import br.com.draderex.tpnlibrary.TPNRuntimeTask;
import br.com.draderex.tpnlibrary.TPNRuntimeTaskDispatcher;

import com.crashlytics.android.Crashlytics;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;

import java.util.ArrayList;

@Deprecated
public class LuaTPNRuntimeDispatcher implements TPNRuntimeTaskDispatcher {
  private final ArrayList<TPNRuntimeTask> pendingTasks = new ArrayList<>();

  private void flushNativeCallbacks( TPNRuntime runtime ) {
    // Synchronize on this queue so all appended tasks happen-before the flushed callbacks.
    synchronized (pendingTasks) {
      if ( pendingTasks.isEmpty() )
        return;

      for ( TPNRuntimeTask task : pendingTasks ) {
        try {
          task.executeUsing( runtime );
        }
        catch ( LuaRuntimeException e ) {
          Crashlytics.logException( new HybridLuaRuntimeException( e ) );
        }
        // Any other failure of a task is logged so the remaining tasks still run.
        catch ( Exception e ) {
          Crashlytics.logException( e );
        }
      }

      // The list is cleared only after every task has been tried, and the held lock keeps send
      // from adding a task that this clear would drop.
      pendingTasks.clear();
    }
  }

  @Deprecated
  public JavaFunction getLuaFlushNativeCallbacks() {
    return new JavaFunction() {
      public int invoke( final LuaState L )
      {
        final TPNRuntime runtime = new TPNRuntime() {
          @Override
          public LuaState getLuaState()
          {
            return L;
          }
        };

        flushNativeCallbacks( runtime );
        // Returning 0 tells JNLua that nothing was pushed onto the Lua stack as a result.
        return 0;
      }
    };
  }

  @Override
  public void send( final TPNRuntimeTask task )
  {
    // The add happens asynchronously, so send returns before the task is queued, and a flush right
    // after send may miss it.
    AsyncTask.execute( new Runnable() {
      @Override
      public void run()
      {
        synchronized (pendingTasks) {
          pendingTasks.add( task );
        }
      }
    } );
  }
}
