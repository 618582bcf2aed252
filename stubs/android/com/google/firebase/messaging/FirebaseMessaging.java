// Stand-in for Firebase Cloud Messaging (see README.md): the real one cannot run here. No topic is
// subscribed, so unsubscribing does nothing.
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging gInstance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return gInstance;
    }

    public void unsubscribeFromTopic(String topic) {
    }
}
