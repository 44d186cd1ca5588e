// Stand-in for Firebase Messaging's topics: the topic server can't be had, so each subscribe and
// unsubscribe is written to the Android log under the tag "FirebaseMessaging" with its topic.
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {

    public static final String TAG = "FirebaseMessaging";

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        Log.i(TAG, "subscribeToTopic " + topic);
    }

    public void unsubscribeFromTopic(String topic) {
        Log.i(TAG, "unsubscribeFromTopic " + topic);
    }
}
