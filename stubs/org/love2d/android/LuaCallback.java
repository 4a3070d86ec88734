/*
 * Stand-in for the LÖVE engine's LuaCallback: keeps a Lua function; its calls are queued from any thread
 * and run on the game thread each frame, or when Lua calls love.thread.flushCallbacks().
 */
package org.love2d.android;

import com.naef.jnlua.LuaState;

import java.util.concurrent.ConcurrentLinkedQueue;

public class LuaCallback implements Callback {
    private static final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();

    private final LuaState luaState;
    private final int reference;

    private LuaCallback(LuaState luaState, int reference) {
        this.luaState = luaState;
        this.reference = reference;
    }

    public static LuaCallback fromLua(LuaState luaState, int index) {
        luaState.pushValue(index);
        return new LuaCallback(luaState, luaState.ref(LuaState.REGISTRYINDEX));
    }

    @Override
    public void invokeWith(final Object... args) {
        queue.add(new Runnable() {
            @Override
            public void run() {
                luaState.rawGet(LuaState.REGISTRYINDEX, reference);
                for (Object arg : args) {
                    luaState.pushJavaObject(arg);
                }
                luaState.call(args.length, 0);
            }
        });
    }

    static void flushCallbacks() {
        Runnable call;
        while ((call = queue.poll()) != null) {
            call.run();
        }
    }
}
