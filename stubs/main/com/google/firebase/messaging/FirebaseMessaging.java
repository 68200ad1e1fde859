/*
 * Stand-in for the Firebase Cloud Messaging client: the push service can't be reached here, so no
 * token and no message ever arrive. It holds only what the home screen calls.
 */
package com.google.firebase.messaging;

/**
 * getToken here returns void and does nothing, while the real Firebase getToken returns a
 * Task<String> that completes with the token.
 */
public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Asks the push service for this device's token; none arrives, so nothing is returned. */
    public void getToken() {
    }
}
