/*
 * Handles incoming Firebase Cloud Messaging messages by reading the "push_id", "game_data" and
 * optional "notification" entries from the message's data map. When both push_id and game_data are
 * present, it logs a "tp_push_received" analytics event, dispatches a remote DataNotification to
 * the runtime, and posts a tray notification if the notification JSON parses. If either required
 * key is missing, it reports an exception that includes the whole data payload instead.
 */
package plugin.firebase_messaging;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.draderex.notifications.DataNotification;
import br.com.draderex.notifications.NotificationSystem;
import br.com.draderex.notifications.NotificationType;
import br.com.draderex.notifications.TrayNotification;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListenerService extends FirebaseMessagingService {
    private static final String TAG = "MessageListenerService";

    /**
     * Needs string fields "title" and "body" and returns null if either is missing or the JSON is
     * malformed, after logging the exception. For example, {"title":"Hi"} has no "body", so
     * getString throws and null is returned.
     */
    private TrayNotification trayNotificationFromJsonString(String json, @NonNull DataNotification data) {
        TrayNotification ret = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            ret = new TrayNotification(data, jsonObject.getString("title"), jsonObject.getString("body"), null, null, false, null);
        } catch (JSONException e) {
            TPNEnvironment.logException(e);
        }
        return ret;
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "Got Message: " + remoteMessage);
        Log.d(TAG, "Got Message Data: " + remoteMessage.getData());
        Log.d(TAG, "Got Message Notification: " + remoteMessage.getNotification());

        String pushId = remoteMessage.getData().get("push_id");
        String gameData = remoteMessage.getData().get("game_data");
        String jsonNotification = remoteMessage.getData().get("notification");

        // Both keys are required, so a message whose data holds only a "notification" entry never
        // produces a tray notification and falls to the else branch.
        if (pushId != null && gameData != null) {
            DataNotification dataNotification = new DataNotification(NotificationType.REMOTE, gameData, pushId);

            Bundle bundle = new Bundle();
            bundle.putString("push_id", pushId);
            FirebaseAnalytics.getInstance(this).logEvent("tp_push_received", bundle);

            // The runtime gets the data notification before the tray notification is built, and
            // gets it even when the notification JSON is absent or fails to parse.
            TPNEnvironment.dispatchDataNotificationEvent(this, dataNotification);

            if (jsonNotification != null) {
                TrayNotification notification = trayNotificationFromJsonString(jsonNotification, dataNotification);
                // A parse failure has already been logged inside trayNotificationFromJsonString,
                // so this branch skips posting without reporting it again.
                if (notification != null) {
                    NotificationSystem.getInstance().notify(this, NotificationSystem.baseNotificationBuilder(notification, this).build(), 2);
                }
            }
        } else {
            TPNEnvironment.logException(new Exception("Missing push_id and/or game_data in the data field from the Push Notification. Got: " + remoteMessage.getData()));
        }
    }
}
