package plugin.firebase_messaging;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import br.com.draderex.tpnlibrary.RuntimeEvent;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * An {@link IntentService} that requests the Firebase registration token and
 * dispatches it to the runtime.
 */
public class RegistrationIntentService extends IntentService {
    private static final String TAG = "FirebaseRegIntentServ";

    public RegistrationIntentService() {
        super(TAG);
    }

    private FirebaseInstanceId getInstanceId() {
        return FirebaseInstanceId.getInstance();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Request the Firebase registration token
            sendRegistrationToken(getInstanceId().getToken());
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }

    /**
     * Called when the registration token is retrieved.
     *
     * @param token The registration token.
     */
    private void sendRegistrationToken(String token) {
        Log.i(TAG, "Firebase Registration Token received: " + (token != null));
        if (token != null) {
            RuntimeEvent event = new RuntimeEvent("_firebase");
            event.put("type", "registration");
            event.put("token", token);
            TPNEnvironment.dispatchRuntimeEvent(event);
        }
    }
}
