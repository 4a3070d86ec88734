/*
 * Builds the Lua module for Firebase authentication. invoke pushes a table of named functions,
 * each a small JavaFunction that forwards to a private method, which reads its arguments from the
 * Lua stack and calls FirebaseAuthenticator or GoogleAuthHelper. Two fields hold the shared state
 * and only init assigns them, so init must run before any other function, since all of them
 * dereference auth or googleAuth. Asynchronous operations take a Lua callback, return no values
 * and deliver their outcome later through that callback. The id getters and isAnonymous answer at
 * once with one value.
 */
package plugin.firebase_auth;

import android.os.Bundle;
import android.support.annotation.Keep;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import org.love2d.android.GameActivity;
import org.love2d.android.LuaCallback;

/**
 * Lua interface to FirebaseAuth.
 *
 * Keeps a cross-app login and has a separate loginToGameServer
 * method to login for each specific game.
 */
public class LuaLoader implements JavaFunction {
    private FirebaseAuthenticator auth;
    private GoogleAuthHelper googleAuth;

    /**
     * Pushes the module table with this plugin's functions.
     */
    @Keep
    @Override
    public int invoke(LuaState L) {
        // Returns whatever result count pushModuleTable reports; the string in each ModuleFunction
        // is the name Lua scripts call.
        return L.pushModuleTable(new ModuleFunction[]{
            new ModuleFunction("init", new JavaFunction() {
                @Override
                public int invoke(LuaState luaState) {
                    return init(luaState);
                }
            }),
            new ModuleFunction("loginWithInstallation", new JavaFunction() {
                @Override
                public int invoke(LuaState luaState) { return loginWithInstallation(luaState);
                }
            }),
            new ModuleFunction("loginWithFacebook", new JavaFunction() {
                @Override
                public int invoke(LuaState luaState) {
                    return loginWithFacebook(luaState);
                }
            }),
            new ModuleFunction("loginWithGoogle", new JavaFunction() {
                @Override
                public int invoke(LuaState luaState) {
                    return loginWithGoogle(luaState);
                }
            }),
            new ModuleFunction("loginWithEmailAndPassword", new JavaFunction() {
                      @Override
                      public int invoke(LuaState luaState) {
                          return loginWithEmailAndPassword(luaState);
                      }
                  }),
            new ModuleFunction("linkWithFacebook", new JavaFunction() {
                        @Override
                        public int invoke(LuaState luaState) {return linkWithFacebook(luaState);
                        }
                    }),
            new ModuleFunction("linkWithGoogle", new JavaFunction() {
                                @Override
                                public int invoke(LuaState luaState) {
                                    return linkWithGoogle(luaState);
                                }
                            }),
            new ModuleFunction("linkWithEmailAndPassword", new JavaFunction() {
                                   @Override
                                   public int invoke(LuaState luaState) {return linkWithEmailAndPassword(luaState);
                                   }
                               }),
            new ModuleFunction("loginToGameServer", new JavaFunction() {
                @Override
                public int invoke(LuaState luaState) {
                    return loginToGameServer(luaState);
                }
            }),
            new ModuleFunction("getCrossAppUserId", new JavaFunction() {
                @Override
                public int invoke(LuaState luaState) {
                    return getCrossAppUserId(luaState);
                }
            }),
            new ModuleFunction("getGameUserId", new JavaFunction() {
                @Override
                public int invoke(LuaState luaState) {
                    return getGameUserId(luaState);
                }
            }),
            new ModuleFunction("fetchCrossAppUserIdToken", new JavaFunction() {
                @Override
                public int invoke(LuaState luaState) {
                    return fetchCrossAppUserIdToken(luaState);
                }
            }),
            new ModuleFunction("fetchGameUserIdToken", new JavaFunction() {
                @Override
                public int invoke(LuaState luaState) {
                    return fetchGameUserIdToken(luaState);
                }
            }),
            new ModuleFunction("isAnonymous", new JavaFunction() {
                @Override
                public int invoke(LuaState luaState) {
                    return isAnonymous(luaState);
                }
            }),
            new ModuleFunction("logoutAuth", new JavaFunction() {
                @Override
                public int invoke(LuaState luaState) {
                    return logoutAuth(luaState);
                }
            }),
            new ModuleFunction("logoutGame", new JavaFunction() {
                @Override
                public int invoke(LuaState luaState) {
                    return logoutGame(luaState);
                }
            }),

            // Keep backwards compatibility with previous api
            // These functions should not be used anymore.

            // use fetchCrossAppUserIdToken instead!
            new ModuleFunction("getCrossAppUserIdToken", new JavaFunction() {
                @Override
                public int invoke(LuaState luaState) {
                    return getCrossAppUserIdToken(luaState);
                }
            }),
            // use fetchGameUserIdToken instead!
            new ModuleFunction("getGameUserIdToken", new JavaFunction() {
                @Override
                public int invoke(LuaState luaState) {
                    return getGameUserIdToken(luaState);
                }
            }),
            // use logoutAuth and logoutGame instead!
            new ModuleFunction("logout", new JavaFunction() {
                @Override
                public int invoke(LuaState luaState) {
                    return logout(luaState);
                }
            })});
    }


    /**
     * Reads "useDevAuthServer" (use the dev authentication server) and
     * "keepGoogleEmail" (request the e-mail on Google sign in) from the parameter table.
     */
    private int init(LuaState L) {
        // The argument is checked before the guard, so even a repeated init must still pass a
        // valid first argument.
        Bundle parameters = L.checkBundle(1);

        // Only the first call's parameters take effect. A second init with useDevAuthServer true
        // keeps whichever server the first call chose.
        if(auth != null){
            return 0; //init already called
        }

        // A missing key defaults to false, which selects the production auth app.
        auth = new FirebaseAuthenticator(parameters.getBoolean("useDevAuthServer", false));

        GameActivity activity = TPNEnvironment.getActivity();
        // keepGoogleEmail defaults to false; the helper is built with the activity that is current
        // at init.
        googleAuth = new GoogleAuthHelper(parameters.getBoolean("keepGoogleEmail", false), activity);

        return 0;
    }

    /* Login methods */

    private int loginWithInstallation(LuaState L) {
        // The callback is the only argument; anonymous login runs on the game instance and fails
        // if a game user already exists.
        LuaCallback callback = LuaCallback.fromLua(L, 1);

        auth.loginAnonymously(callback);

        return 0;
    }

    private int loginWithFacebook(LuaState L) {
        // The token comes first and the callback second, the same order as linkWithFacebook and
        // loginToGameServer.
        String token = L.checkString(1);
        LuaCallback callback = LuaCallback.fromLua(L, 2);

        auth.loginWithFacebook(token, callback);

        return 0;
    }

    /**
     * Performs Google sign in and logs in to Firebase with the resulting id token.
     */
    private int loginWithGoogle(LuaState L) {
        LuaCallback callback = LuaCallback.fromLua(L, 1);

        // The final false is the only difference from linkWithGoogle, which passes true; the
        // activity is fetched at call time rather than taken from init.
        googleAuth.signIn(callback, TPNEnvironment.getActivity(), auth, false);

        return 0;
    }

    private int loginWithEmailAndPassword(LuaState L) {
        String email = L.checkString(1);
        String password = L.checkString(2);
        // If email or password is an empty string, failure is reported through the callback, not
        // as a Lua error; a failed sign-in goes on to attempt account creation.
        LuaCallback callback = LuaCallback.fromLua(L, 3);

        auth.loginWithEmailAndPassword(email, password, callback);

        return 0;
    }

    /* Link(Account) methods */
    private int linkWithFacebook(LuaState L) {
        String token = L.checkString(1);
        LuaCallback callback = LuaCallback.fromLua(L, 2);

        auth.linkWithFacebook(token, callback);

        return 0;
    }

    private int linkWithGoogle(LuaState L) {
        LuaCallback callback = LuaCallback.fromLua(L, 1);

        // The final true selects linking instead of login in the Google helper.
        googleAuth.signIn(callback, TPNEnvironment.getActivity(), auth, true);

        return 0;
    }

    private int linkWithEmailAndPassword(LuaState L) {
        String email = L.checkString(1);
        String password = L.checkString(2);
        final LuaCallback callback = LuaCallback.fromLua(L, 3);

        // Needs a signed-in cross-app user; otherwise the callback reports failure.
        auth.linkWithEmailAndPassword(email, password, callback);

        return 0;
    }

    /* Misc Output Methods */
    private int loginToGameServer(LuaState L) {
        String token = L.checkString(1);
        final LuaCallback callback = LuaCallback.fromLua(L, 2);

        // Signs in on the game instance; on success the callback receives the game uid.
        auth.loginToGameServer(token, callback);

        return 0;
    }

    private int getCrossAppUserId(LuaState L) {
        String uid = auth.getCrossAppUserId();
        // Pushes nil when no cross-app user is signed in; Lua always gets exactly one result.
        if (uid == null) {
            L.pushNil();
        } else {
            L.pushString(uid);
        }
        return 1;
    }

    private int getGameUserId(LuaState L) {
        String uid = auth.getGameUserId();
        // Pushes nil when no game user is signed in; Lua always gets exactly one result.
        if (uid == null) {
            L.pushNil();
        } else {
            L.pushString(uid);
        }
        return 1;
    }

    private int fetchCrossAppUserIdToken(LuaState L) {
        // Nothing is returned directly; the callback receives the ID token or a failure message.
        LuaCallback callback = LuaCallback.fromLua(L, 1);
        auth.getCrossAppUserIdToken(callback);
        return 0;
    }

    // Keep backwards compatibility with previous api
    @Deprecated
    private int getCrossAppUserIdToken(LuaState L) {
        return fetchCrossAppUserIdToken(L);
    }

    private int fetchGameUserIdToken(LuaState L) {
        LuaCallback callback = LuaCallback.fromLua(L, 1);
        auth.getGameUserIdToken(callback);
        return 0;
    }

    // Keep backwards compatibility with previous api
    @Deprecated
    private int getGameUserIdToken(LuaState L) {
        return fetchGameUserIdToken(L);
    }

    private int isAnonymous(LuaState L) {
        // Also false when no game user is signed in.
        L.pushBoolean(auth.isAnonymous());
        return 1;
    }

    // Keep backwards compatibility with previous api
    @Deprecated
    private int logout(LuaState L) {
        // Signs out both instances and returns 0, so the result counts of the two calls are
        // discarded.
        logoutAuth(L);
        logoutGame(L);
        return 0;
    }

    private int logoutAuth(LuaState L) {
        auth.signOutAuth();
        // The cross-app sign-out always happens, while the Google sign-out runs only when the
        // helper reports it is connected.
        if (googleAuth.isConnected()) {
            googleAuth.signOut();
        }
        return 0;
    }

    private int logoutGame(LuaState L) {
        // Signs out only the game user; the cross-app login and any Google session stay signed in.
        auth.signOutGame();
        return 0;
    }

}
