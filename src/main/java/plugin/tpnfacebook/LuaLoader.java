/*
 * Exposes Facebook login, Graph requests, share/invite/game-request dialogs and access-token
 * queries to Lua, returned by invoke as one module table whose app-event functions are handed to a
 * LuaAppEvents instance. Most calls return at once, and their outcomes arrive later through SDK
 * callbacks. Each callback builds a map named "fbconnect" with a "type" of session, request or
 * dialog and passes it to the one Lua listener set through setFBConnectListener; if no listener is
 * set, the event is dropped. The constructor registers this object for activity callbacks and
 * creates one CallbackManager shared by login and every dialog. onActivityResult feeds that
 * manager, and onDestroy clears the listener.
 */
package plugin.tpnfacebook;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import br.com.draderex.tpnlibrary.TPNActivityListener;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.love2d.android.LuaCallback;

@SuppressWarnings({"unused"})
public class LuaLoader implements JavaFunction, TPNActivityListener {
    // Shared by the login callback and every dialog registration; it only reaches those callbacks
    // because onActivityResult forwards each activity result into it.
    private final CallbackManager callbackManager;
    // Null until setFBConnectListener runs, and set back to null in onDestroy; while it is null,
    // dispatchEvent discards every event.
    private LuaCallback moduleListener = null;
    // Created once in the constructor with the application context; each app-event function in the
    // module table calls into this instance.
    private LuaAppEvents appEvents;

    public LuaLoader() {
        // Needs TPNEnvironment.getActivity() to return an activity at construction time, since
        // getApplicationContext is called on it directly.
        Context context = TPNEnvironment.getActivity().getApplicationContext();

        // Registration is what routes onActivityResult here, and without it login and dialog
        // results would never reach callbackManager.
        TPNEnvironment.registerActivityListeners(this);

        callbackManager = CallbackManager.Factory.create();
        // Registered once on the LoginManager singleton, so both read-permission and
        // publish-permission logins report through FacebookLoginCallback.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback());

        appEvents = new LuaAppEvents(context);
    }

    // Single exit point for all events; events raised before a listener is set, or after
    // onDestroy, are silently lost.
    private void dispatchEvent(Map<Object, Object> data) {
        if (moduleListener != null) {
            moduleListener.invokeWith(data);
        }
    }

    // Base for every event: each map starts with name "fbconnect", and callers add "type" and the
    // rest of the payload.
    private HashMap<Object, Object> createFbEvent() {
        HashMap<Object, Object> data = new HashMap<>();
        data.put("name", "fbconnect");
        return data;
    }

    // Builds a session event; for example, logout yields {name="fbconnect", type="session",
    // phase="logout", detail=nil}.
    private Map<Object, Object> createLoginEvent(String phase, String data) {
        HashMap<Object, Object> lua_data = createFbEvent();
        lua_data.put("type", "session");
        lua_data.put("phase", phase);
        lua_data.put("detail", data);
        return lua_data;
    }

    @Override
    public int invoke(LuaState L) {
        // Pushes a table of fourteen functions and returns pushModuleTable's result as the number
        // of Lua return values; each anonymous JavaFunction only forwards its LuaState to a method
        // here or on appEvents.
        return (
            L.pushModuleTable(new ModuleFunction[]{
                new ModuleFunction("login", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return login(L);
                    }
                }),
                new ModuleFunction("logout", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return logout(L);
                    }
                }),
                new ModuleFunction("request", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return request(L);
                    }
                }),
                new ModuleFunction("showDialog", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return showDialog(L);
                    }
                }),
                new ModuleFunction("getCurrentAccessToken", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return getCurrentAccessToken(L);
                    }
                }),
                new ModuleFunction("hasAccessToken", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return hasAccessToken(L);
                    }
                }),
                new ModuleFunction("setFBConnectListener", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return setFBConnectListener(L);
                    }
                }),
                new ModuleFunction("track", new JavaFunction() {
                    // The rest of the table, from track to getEventParameters, is answered
                    // entirely by appEvents.
                    @Override
                    public int invoke(LuaState L) {
                        return appEvents.track(L);
                    }
                }),
                new ModuleFunction("logPurchase", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return appEvents.logPurchase(L);
                    }
                }),
                new ModuleFunction("fetchDeferredAppLink", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return appEvents.fetchDeferredAppLink(L);
                    }
                }),
                new ModuleFunction("trackWithValue", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return appEvents.trackWithValue(L);
                    }
                }),
                new ModuleFunction("initAppEvents", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return appEvents.initAppEvents(L);
                    }
                }),
                new ModuleFunction("getPreDefinedEvents", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return appEvents.getPreDefinedEvents(L);
                    }
                }),
                new ModuleFunction("getEventParameters", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return appEvents.getEventParameters(L);
                    }
                })
            })
        );
    }

    /**
     * fb.login() Lua method
     *
     * @param L Lua state
     */
    private int login(LuaState L) {
        // Pads or trims the stack to two slots so index 2 always exists; an omitted second
        // argument is nil, toBoolean gives false, and fb.login({"email"}) asks for read
        // permissions.
        L.setTop(2);
        // The first argument must be an array of strings, or the check raises a Lua error before
        // any login starts.
        ArrayList<String> permissions = L.checkArray(1, String.class);
        boolean isPublish = L.toBoolean(2);
        if (isPublish) {
            LoginManager.getInstance().logInWithPublishPermissions(TPNEnvironment.getActivity(), permissions);
        } else {
            LoginManager.getInstance().logInWithReadPermissions(TPNEnvironment.getActivity(), permissions);
        }

        // Nothing is returned to Lua; the outcome comes later as a session event from
        // FacebookLoginCallback.
        return 0;
    }

    /**
     * fb.logout() Lua method
     *
     * @param L Lua state
     */
    private int logout(LuaState L) {
        LoginManager.getInstance().logOut();
        // The SDK gives no callback for logout, so the session event with phase "logout" and nil
        // detail is raised here right away.
        dispatchEvent(createLoginEvent("logout", null));

        // Stack goes love, love.thread, flushCallbacks; call(0, 0) pops the function, and pop(2)
        // then removes the two tables so the stack is left as it was.
        L.getGlobal("love");
        L.getField(-1, "thread");
        L.getField(-1, "flushCallbacks");
        L.call(0, 0);
        L.pop(2);

        return 0;
    }

    /**
     * fb.request() Lua method
     *
     * @param L Lua state
     */
    private int request(final LuaState L) {
        // Arguments are the graph path, the HTTP method name and a parameter table; a wrong type
        // in any of them raises an error before the request is built.
        String graphPath = L.checkString(1);
        HttpMethod method = httpMethodFromString(L.checkString(2));
        Bundle parameters = L.checkBundle(3);

        // Builds a "request" event: on error, "response" holds the recovery message plus the error
        // code, sub-code and message under underscore keys; on success, "response" holds the raw
        // response string.
        GraphRequest.Callback callback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                FacebookRequestError error = response.getError();
                HashMap<Object, Object> data = createFbEvent();
                data.put("type", "request");
                if (error != null) {
                    data.put("isError", true);
                    data.put("response", error.getErrorRecoveryMessage());
                    data.put("_errorCode", error.getErrorCode());
                    data.put("_subErrorCode", error.getSubErrorCode());
                    data.put("_errorMessage", error.getErrorMessage());
                } else {
                    data.put("response", response.getRawResponse());
                }
                dispatchEvent(data);
            }
        };

        // Uses whatever token is current at call time, which may be null when nobody is logged in.
        GraphRequest request = new GraphRequest(
            AccessToken.getCurrentAccessToken(),
            graphPath,
            parameters,
            method,
            callback,
            null
        );
        // Runs in the background and returns at once, so the Lua call returns no values and the
        // result arrives only through the callback above.
        request.executeAsync();
        return 0;
    }

    // The match is exact and case-sensitive: "GET" works, while "get" or "PUT" throws a
    // RuntimeException.
    private HttpMethod httpMethodFromString(String method) {
        switch (method) {
            case "GET":
                return HttpMethod.GET;
            case "POST":
                return HttpMethod.POST;
            case "DELETE":
                return HttpMethod.DELETE;
            default:
                throw new RuntimeException("Unsupported HTTP Method: " + method);
        }
    }

    /**
     * fb.showDialog() Lua method
     *
     * @param L Lua state
     */
    private int showDialog(LuaState L) {
        // Fixes the stack at three slots so an omitted options table shows up as nil at index 2
        // rather than as a missing index.
        L.setTop(3);
        String action = L.checkString(1);
        // "requests" opens the game request dialog and "app_invites" the invite dialog; any other
        // action string, for example "feed", opens the link share dialog.
        switch (action) {
            case "requests":
                showGameRequestDialog(L);
                break;
            case "app_invites":
                showAppInviteDialog(L);
                break;
            default:
                showShareDialog(L);
                break;
        }

        return 0;
    }

    /**
     * Shows the app invite dialog
     * @param L Lua state
     */
    private void showAppInviteDialog(LuaState L) {
        // The second argument must be a table; "appLinkURL" is read as is, and "previewImageUrl"
        // defaults to null when absent.
        Bundle requestParams = L.checkBundle(2);

        String appLinkUrl = requestParams.getString("appLinkURL");
        String previewImageUrl = requestParams.getString("previewImageUrl", null);

        // When the dialog can't be shown, an error event with "Can't show dialog." is dispatched
        // at once and no dialog is created.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                .setApplinkUrl(appLinkUrl)
                .setPreviewImageUrl(previewImageUrl)
                .build();
            AppInviteDialog appInviteDialog = new AppInviteDialog(TPNEnvironment.getActivity());
            // Each call makes a new dialog with its own registration on the shared
            // callbackManager, so one result is delivered to one callback.
            appInviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                @Override
                public void onSuccess(AppInviteDialog.Result result) {
                    Map<Object, Object> lua_data = createFbEvent();
                    lua_data.put("type", "dialog");
                    // The result bundle's "didComplete" value is wrapped in its own map, so Lua
                    // receives response.didComplete.
                    Bundle bundle = result.getData();

                    HashMap<Object, Object> did_complete_lua_data = new HashMap<>();
                    did_complete_lua_data.put("didComplete", bundle.get("didComplete"));
                    lua_data.put("response", did_complete_lua_data);

                    dispatchEvent(lua_data);
                }

                @Override
                public void onCancel() {
                    Map<Object, Object> lua_data = createFbEvent();
                    lua_data.put("type", "dialog");
                    // This cancel event has no "response" key, unlike the share and game-request
                    // cancels, which send "User cancelled".
                    lua_data.put("userCancelled", true);
                    dispatchEvent(lua_data);
                }

                @Override
                public void onError(FacebookException error) {
                    Map<Object, Object> lua_data = createFbEvent();
                    lua_data.put("type", "dialog");
                    lua_data.put("isError", true);
                    lua_data.put("response", error.getMessage());
                    dispatchEvent(lua_data);
                }
            });
            appInviteDialog.show(content);
        } else {
            Map<Object, Object> lua_data = createFbEvent();
            lua_data.put("type", "dialog");
            lua_data.put("isError", true);
            lua_data.put("response", "Can't show dialog.");
            dispatchEvent(lua_data);
        }
    }


    /**
     * Shows the share dialog
     * @param L Lua state
     */
    private void showShareDialog(LuaState L) {
        Bundle requestParams = L.checkBundle(2);
        // The link is optional; a missing key gives null, which getUri turns into a null content
        // URL.
        String link = requestParams.getString("link", null);

        ShareLinkContent content = new ShareLinkContent.Builder()
            .setContentUrl(getUri(link))
            .build();

        ShareDialog shareDialog = new ShareDialog(TPNEnvironment.getActivity());
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Map<Object, Object> lua_data = createFbEvent();
                lua_data.put("type", "dialog");
                // On success, "response" holds the post id from the share result.
                lua_data.put("response", result.getPostId());
                dispatchEvent(lua_data);
            }

            @Override
            public void onCancel() {
                Map<Object, Object> lua_data = createFbEvent();
                lua_data.put("type", "dialog");
                lua_data.put("userCancelled", true);
                lua_data.put("response","User cancelled");
                dispatchEvent(lua_data);
            }

            @Override
            public void onError(FacebookException error) {
                Map<Object, Object> lua_data = createFbEvent();
                lua_data.put("type", "dialog");
                lua_data.put("isError", true);
                lua_data.put("response", error.getMessage());
                dispatchEvent(lua_data);
            }
        });
        shareDialog.show(content);
    }

    /**
     * Shows the game request dialog
     * @param L Lua state
     */
    private void showGameRequestDialog(LuaState L) {
        // Reads the optional fields from the table at index 2; each getField is followed by
        // pop(1), so the stack stays balanced whether or not the field was set, and nil fields are
        // left unset on the builder.
        GameRequestContent.Builder builder = new GameRequestContent.Builder();

        L.getField(2, "to");
        if (!L.isNil(-1)) {
            // "to" and "suggestions" must be arrays of strings, and the other fields except
            // "filter" must be strings, or the check raises an error.
            builder.setRecipients(L.checkArray(-1, String.class));
        }
        L.pop(1);

        L.getField(2, "title");
        if (!L.isNil(-1)) {
            builder.setTitle(L.checkString(-1));
        }
        L.pop(1);

        L.getField(2, "message");
        if (!L.isNil(-1)) {
            builder.setMessage(L.checkString(-1));
        }
        L.pop(1);

        L.getField(2, "suggestions");
        if (!L.isNil(-1)) {
            builder.setSuggestions(L.checkArray(-1, String.class));
        }
        L.pop(1);

        L.getField(2, "data");
        if (!L.isNil(-1)) {
            builder.setData(L.checkString(-1));
        }
        L.pop(1);

        L.getField(2, "objectId");
        if (!L.isNil(-1)) {
            builder.setObjectId(L.checkString(-1));
        }
        L.pop(1);

        L.getField(2, "filter");
        if (!L.isNil(-1)) {
            String filter = L.checkString(-1);
            // Only the exact names "APP_USERS" and "APP_NON_USERS" are accepted; any other filter
            // string throws before the dialog is shown.
            switch (filter) {
                case "APP_USERS":
                    builder.setFilters(GameRequestContent.Filters.APP_USERS);
                    break;
                case "APP_NON_USERS":
                    builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
                    break;
                default:
                    throw new RuntimeException("Invalid argument: unsupported filter " + filter);
            }
        }
        L.pop(1);
        GameRequestContent content = builder.build();

        GameRequestDialog gameRequestDialog = new GameRequestDialog(TPNEnvironment.getActivity());
        gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Map<Object, Object> lua_data = createFbEvent();
                lua_data.put("type", "dialog");
                // A successful send reports the recipient ids as "response" and the request id
                // under its own key.
                lua_data.put("response", result.getRequestRecipients());
                lua_data.put("requestId", result.getRequestId());
                dispatchEvent(lua_data);
            }

            @Override
            public void onCancel() {
                Map<Object, Object> lua_data = createFbEvent();
                lua_data.put("type", "dialog");
                lua_data.put("userCancelled", true);
                lua_data.put("response","User cancelled");
                dispatchEvent(lua_data);
            }

            @Override
            public void onError(FacebookException error) {
                Map<Object, Object> lua_data = createFbEvent();
                lua_data.put("type", "dialog");
                lua_data.put("isError", true);
                lua_data.put("response", error.getMessage());
                dispatchEvent(lua_data);
            }
        });
        gameRequestDialog.show(content);
    }

    @Nullable
    private Uri getUri(String uriString) {
        Uri uri = null;
        if (uriString != null) {
            uri = Uri.parse(uriString);
        }
        return uri;
    }

    /**
     * fb.getCurrentAccessToken() Lua method
     *
     * @param L Lua state
     * @return Number of values on the Lua stack
     */
    private int getCurrentAccessToken(LuaState L) {
        // Returns nil when no token is current; otherwise it returns one table with granted and
        // declined permissions, appId, token and userId.
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            L.pushNil();
            return 1;
        }
        // Each push followed by setField(-2, ...) stores the value in the new table and pops it,
        // so only the table is left as the single result.
        L.newTable();
        L.pushSetAsTable(token.getPermissions());
        L.setField(-2, "grantedPermissions");
        L.pushSetAsTable(token.getDeclinedPermissions());
        L.setField(-2, "declinedPermissions");
        L.pushString(token.getApplicationId());
        L.setField(-2, "appId");
        L.pushString(token.getToken());
        L.setField(-2, "token");
        L.pushString(token.getUserId());
        L.setField(-2, "userId");
        return 1;
    }

    /**
     * fb.hasAccessToken() Lua method
     *
     * @param L Lua state
     * @return Number of values on the Lua stack
     */
    private int hasAccessToken(LuaState L) {
        // Pushes true only when the SDK currently holds a token; it does not check whether that
        // token has expired.
        L.pushBoolean(AccessToken.getCurrentAccessToken() != null);
        return 1;
    }

    /**
     * fb.setFBConnectListener() Lua method
     *
     * @param L Lua state
     * @return Number of values on the Lua stack
     */
    private int setFBConnectListener(LuaState L) {
        // Fixes the stack at one slot so index 1 exists even when the call has no argument; the
        // new listener replaces any earlier one, since only one is kept.
        L.setTop(1);
        moduleListener = LuaCallback.fromLua(L, 1);
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every activity result to the shared manager, which is how login and dialog
        // results reach their registered callbacks.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate() {}

    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    @Override
    public void onPause() {}

    @Override
    public void onResume() {}

    @Override
    public void onDestroy() {
        // Clearing the listener here means callbacks that finish after destroy find it null and
        // their events are dropped.
        moduleListener = null;
    }

    // Maps the three login outcomes to session phases "login", "loginCancelled" and "loginFailed";
    // only a failure fills "detail", with the exception message.
    private class FacebookLoginCallback implements FacebookCallback<LoginResult> {
        @Override
        public void onSuccess(LoginResult loginResult) {
            dispatchEvent(createLoginEvent("login", null));
        }

        @Override
        public void onCancel() {
            dispatchEvent(createLoginEvent("loginCancelled", null));
        }

        @Override
        public void onError(FacebookException error) {
            dispatchEvent(createLoginEvent("loginFailed", error.getMessage()));
        }
    }
}
