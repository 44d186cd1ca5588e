/*
 * Receives Firebase instance ID token refreshes and passes each new token to Unity's "Manager"
 * object through its TriggerRefreshToken handler.
 */
package tw.com.sysaren.ac;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.unity3d.player.UnityPlayer;

public class AlchroFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "AlchroFirebaseInstanceIDService";

    /**
     * Called when the InstanceID token is generated or updated; forwards the new token to Unity.
     */
    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        // The activity sends this same message at startup, so Unity gets the token through one
        // handler whether it is new or already held.
        UnityPlayer.UnitySendMessage("Manager", "TriggerRefreshToken",  token);
    }
}
