/*
 * Stores the device's refreshed Firebase push token through SYSTEM_Global each time the token
 * changes.
 */
package my.com.ralrevan.survey;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class CustomFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Keeps the device's push token; login sends it as the device's registered id.
     */
    @Override
    public void onTokenRefresh() {
        // Runs whenever Firebase issues a new token, replacing the one stored before.
        SYSTEM_Global.setRegistrationId(FirebaseInstanceId.getInstance().getToken());
    }
}
