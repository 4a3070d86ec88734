/*
 * Stand-in for what the Facebook SDK's dialogs share (FacebookDialogBase). Showing one needs a logged-in user
 * (else the callback hears an error); it opens the dialog's screen with startActivityForResult, the content in
 * the request, and the callback registered with the CallbackManager hears whether the user completed it.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.io.Serializable;
import java.util.Random;

abstract class FacebookDialogBase<CONTENT extends Serializable, RESULT> {
    private final Activity activity;
    private final int requestCode;
    private FacebookCallback<RESULT> callback;

    FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /** What the user who completed the dialog gives back; data holds the content and the user's id. */
    abstract RESULT result(Intent data);

    static String newId() {
        return String.valueOf(new Random().nextInt(Integer.MAX_VALUE));
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        this.callback = callback;
        callbackManager.registerCallback(requestCode, new CallbackManager.ResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(result(data));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(CONTENT content) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            callback.onError(new FacebookException("No Facebook user is logged in"));
            return;
        }
        activity.startActivityForResult(new Intent(getClass().getName()).putExtra("content", content)
                .putExtra("userId", token.getUserId()), requestCode);
    }
}
