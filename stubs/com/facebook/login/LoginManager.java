/*
 * Stand-in for the Facebook SDK's LoginManager. A login opens the login screen with startActivityForResult; when
 * the user completes it, the user (one for the process) gets a new current access token with the permissions
 * asked for and the app id of the string resource facebook_app_id; when the user cancels, the token stays.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;
import java.util.UUID;

public class LoginManager {
    private static final int REQUEST_CODE = 0xface;
    private static final String USER_ID = String.valueOf(100000000000000L + new Random().nextInt(Integer.MAX_VALUE));
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // Any result but RESULT_OK counts as a cancel. The SDK can also report a failed
                // login through onError, which this stub never calls.
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                    return;
                }
                AccessToken.setCurrentAccessToken(new AccessToken(UUID.randomUUID().toString(),
                        data.getStringExtra("appId"), USER_ID, data.getStringArrayListExtra("permissions"),
                        new ArrayList<String>()));
                callback.onSuccess(new LoginResult());
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        int appIdResource = activity.getResources().getIdentifier("facebook_app_id", "string", activity.getPackageName());
        activity.startActivityForResult(new Intent(LoginManager.class.getName())
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions))
                .putExtra("appId", activity.getString(appIdResource)), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
