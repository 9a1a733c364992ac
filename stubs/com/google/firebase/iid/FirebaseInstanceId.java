/* Stand-in for Firebase's FirebaseInstanceId (stubs/): makes an instance token once (a random UUID)
 * and keeps it for the process; getInstanceId() is a Task that has completed with it. */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance = null;

    private String token = null;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return Task.forResult(new InstanceIdResult(token));
    }
}
