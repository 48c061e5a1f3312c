/*
 * Stand-in for Firebase's instance-id service, which needs Google Play services on a device and
 * Google's servers, neither of which can be had here. Only what the app calls.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the device's push token is made or changed. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
