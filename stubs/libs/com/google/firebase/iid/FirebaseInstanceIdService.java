// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (Firebase Instance ID): a Service
// whose onTokenRefresh runs when the token changes. There is no token server; a test calls
// onTokenRefresh on the created service.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
