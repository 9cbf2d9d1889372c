// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase instance id): without Play services
// no FCM token can be had, so the task it gives has failed; a test's own call (setTokenForTest) gives
// the token Play services would hand out.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static volatile String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The device's FCM token, as Play services would give it; for a test's own call (null: none). */
    public static void setTokenForTest(String fcmToken) {
        token = fcmToken;
    }

    public Task<InstanceIdResult> getInstanceId() {
        String given = token;
        if (given != null) {
            return new Task<>(true, new InstanceIdResult(given));
        }
        return new Task<>(false, null, new IllegalStateException("no Google Play services"));
    }
}
