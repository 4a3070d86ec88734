/* Stand-in for the Facebook SDK's AppInviteDialog: it can be shown to a logged-in user, who sends the invite. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {
    public AppInviteDialog(Activity activity) {
        super(activity, 0xface + 3);
    }

    /**
     * True here only when a user is logged in; the SDK's canShow asks whether the dialog can be
     * shown at all, not whether anyone is logged in.
     */
    public static boolean canShow() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    @Override
    Result result(Intent data) {
        Bundle completed = new Bundle();
        completed.putBoolean("didComplete", true);
        return new Result(completed);
    }

    public static final class Result {
        private final Bundle data;

        Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }
}
