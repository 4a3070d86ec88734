/*
 * Stand-in for Google Play services' App Invites: the invitation is the dynamic link (the data) of the intent
 * that opened the activity, when it has one; otherwise the result's status is a failure.
 */
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class AppInvite {
    public static final Api API = new Api();

    public static final class AppInviteApi {
        private static final int NO_INVITATION = 13;

        /** The stand-in does not launch the link itself, whatever autoLaunchDeepLink says. */
        public static PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client,
                Activity activity, boolean autoLaunchDeepLink) {
            Intent intent = activity.getIntent();
            if (intent == null || intent.getData() == null) {
                return new PendingResult<>(new AppInviteInvitationResult(new Status(NO_INVITATION), null));
            }
            return new PendingResult<>(new AppInviteInvitationResult(Status.RESULT_SUCCESS, intent));
        }
    }
}
