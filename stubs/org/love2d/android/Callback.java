/* Stand-in for the LÖVE engine's Callback: something the game gave Java to call back. */
package org.love2d.android;

public interface Callback {
    /** May be called from any thread. */
    void invokeWith(Object... args);
}
