// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase instance id): without Play services
// no FCM token can be had, so the task it gives has failed.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return new Task<>(false, null, new IllegalStateException("no Google Play services"));
    }
}
