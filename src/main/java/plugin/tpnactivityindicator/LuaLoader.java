/*
 * Exposes a Lua function that shows or hides a progress dialog over the host activity, and keeps
 * that dialog in step with the activity's lifecycle. The constructor registers the instance for
 * lifecycle callbacks, and invoke registers the Lua library. The Lua function switches to the UI
 * thread and toggles the dialog, recording the requested state in currentStatus. Pausing or
 * stopping dismisses the dialog but leaves currentStatus set, so resuming shows it again;
 * destroying clears both.
 */
package plugin.tpnactivityindicator;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;

import br.com.draderex.tpnlibrary.TPNActivityListener;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class LuaLoader implements JavaFunction, TPNActivityListener {

    private AlertDialog dialog = null;
    /**
     * Holds the state last requested from Lua, not whether the dialog is on screen; it stays true
     * while the dialog is hidden by a pause or stop.
     */
    private boolean currentStatus = false;

    public LuaLoader() {
        TPNEnvironment.registerActivityListeners(this);
    }

    @Override public void onCreate() {

    }

    @Override public void onResume() {
        // currentStatus becomes true only in the toggle below, which creates the dialog first, and
        // onDestroy resets both together, so dialog is non-null here.
        if (currentStatus) {
            dialog.show();
        }
    }

    @Override
    public void onPause() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        dialog = null;
        currentStatus = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Cancel is disabled, so only setActivityIndicator(false) or a lifecycle callback removes the
     * dialog; this is called from the UI-thread runnable below.
     */
    public void createDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(TPNEnvironment.getActivity());
        LayoutInflater inflater = TPNEnvironment.getActivity().getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.progressbar_dialogue, null)).setCancelable(false);
        this.dialog = builder.create();
    }

    @Override
    public int invoke(LuaState L) {
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                new setActivityIndicatorFunction(),
        };
        // The library name comes from the first Lua argument, and returning 1 hands Lua the value
        // left on top of the stack after registering.
        String libName = L.toString(1);
        L.register(libName, luaFunctions);

        return 1;
    }

    @SuppressWarnings("unused")
    private class setActivityIndicatorFunction implements NamedJavaFunction {
        @Override
        public int invoke(final LuaState luaState) {
            final boolean shouldShow = luaState.toBoolean(1);
            TPNEnvironment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A request matching the current state does nothing; for example, calling
                    // setActivityIndicator(true) twice shows the dialog once.
                    if (shouldShow != currentStatus) {
                        currentStatus = shouldShow;
                        if (dialog == null) {
                            createDialog();
                        }
                        if (shouldShow) {
                            dialog.show();
                        } else {
                            dialog.dismiss();
                        }

                    }
                }
            });

            // Returns no Lua values, and the toggle runs later on the UI thread, so the Lua call
            // can return before the dialog changes.
            return 0;
        }

        @Override
        public String getName() {
            return "setActivityIndicator";
        }
    }
}
