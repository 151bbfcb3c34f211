// Stand-in for Firebase Messaging's service, which no registry here serves; the push service is not
// rebuilt. Each start hands on its intent: a "token" extra goes to b(String), anything else becomes
// a push message (c.c.b.q.b_2) for a(b_2).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import c.c.b.q.b_2;

public class FirebaseMessagingService extends Service {

    /** Called for each push message. */
    public void a(b_2 message) {
    }

    /** Called with a new registration token. */
    public void b(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("token")) {
            b(intent.getStringExtra("token"));
        } else if (intent != null && intent.getExtras() != null) {
            a(new b_2(intent.getExtras()));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
