/*
 * Stand-in for the LÖVE engine's GameActivity. It builds the layout, creates the Lua state, hands the launch
 * intent to handleIntent, runs the game's main.lua (from the folder named by the system property love.game)
 * and love.load(), then runs a frame loop on the main looper: love.update(dt) and the queued LuaCallbacks,
 * until love.event.quit(). handlePause() holds the loop until the activity resumes. Banners are placed at one
 * of six positions: top left, center, right, then bottom left, center, right (0..5).
 */
package org.love2d.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GameActivity extends Activity {
    private static final long FRAME_MILLIS = 16;

    protected RelativeLayout mLayout;
    protected ImageView customSplash;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            nextFrame();
        }
    };
    private LuaState luaState;
    private boolean running;
    private boolean quit;
    private long lastFrameTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = new RelativeLayout(this);
        setContentView(mLayout);

        luaState = createLuaState();
        handleIntent(getIntent());
        try (InputStream main = new FileInputStream(new File(gameFolder(), "main.lua"))) {
            luaState.load(main, "@main.lua");
        } catch (IOException e) {
            throw new IllegalStateException("No game to run: " + e);
        }
        luaState.call(0, 0);
        callLove("load");
    }

    public LuaState createLuaState() {
        LuaState state = new LuaState();
        state.newTable();
        state.newTable();
        state.pushJavaFunction(new JavaFunction() {
            @Override
            public int invoke(LuaState luaState) {
                quit = true;
                handlePause();
                finish();
                return 0;
            }
        });
        state.setField(-2, "quit");
        state.setField(-2, "event");
        state.newTable();
        state.pushJavaFunction(new JavaFunction() {
            @Override
            public int invoke(LuaState luaState) {
                LuaCallback.flushCallbacks();
                return 0;
            }
        });
        state.setField(-2, "flushCallbacks");
        state.setField(-2, "thread");
        state.setGlobal("love");

        // The game's own Lua modules come from its folder
        String folder = gameFolder().getAbsolutePath();
        state.getGlobal("package");
        state.pushString(folder + "/?.lua;" + folder + "/?/init.lua");
        state.setField(-2, "path");
        state.pop(1);
        return state;
    }

    public RelativeLayout getContentView() {
        return mLayout;
    }

    public void addView(View view, int position) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(position < 3 ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(position % 3 == 0 ? RelativeLayout.ALIGN_PARENT_LEFT
                : position % 3 == 1 ? RelativeLayout.CENTER_HORIZONTAL : RelativeLayout.ALIGN_PARENT_RIGHT);
        mLayout.addView(view, params);
    }

    public void removeView(View view) {
        mLayout.removeView(view);
    }

    protected void handleIntent(Intent intent) {
        /* The engine opens .love files given as data; this stand-in runs the folder it was given */
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /** The engine reports here that it could not load its native libraries; this stand-in has none. */
    protected void logException(UnsatisfiedLinkError e) {
    }

    public void enterImmersiveMode() {
        /* The window's flags are the game's to set */
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!running && !quit) {
            running = true;
            lastFrameTime = SystemClock.uptimeMillis();
            handler.postDelayed(frame, FRAME_MILLIS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handlePause();
    }

    public void handlePause() {
        running = false;
        handler.removeCallbacks(frame);
    }

    private void nextFrame() {
        if (customSplash != null) {
            mLayout.removeView(customSplash);
            customSplash = null;
        }
        long now = SystemClock.uptimeMillis();
        callLove("update", (now - lastFrameTime) / 1000.0);
        lastFrameTime = now;
        LuaCallback.flushCallbacks();
        if (running) {
            handler.postDelayed(frame, FRAME_MILLIS);
        }
    }

    private void callLove(String name, Object... args) {
        luaState.getGlobal("love");
        luaState.getField(-1, name);
        if (luaState.type(-1) == LuaType.FUNCTION) {
            for (Object arg : args) {
                luaState.pushJavaObject(arg);
            }
            luaState.call(args.length, 0);
        } else {
            luaState.pop(1);
        }
        luaState.pop(1);
    }

    private static File gameFolder() {
        return new File(System.getProperty("love.game", "game"));
    }
}
