/*
 * Stand-in for Firebase's instance-id client, which needs Google Play services on a device and
 * Google's servers, neither of which can be had here. The token is a random id, made once and then
 * kept for the process, as an instance id is.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
