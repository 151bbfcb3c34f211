package jp.gartenia.android.videoenhancerpro;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import b.g.e.h_2;

import c.c.b.q.b_2;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Turns incoming FCM messages into a notification that opens MainActivity0.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public h_2.d_2 notificationBuilder;

    @Override
    public void a(final b_2 remoteMessage) {

        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.g());

        // FCMのデータがある時だけ通知を表示
        if (remoteMessage.f().size() > 0 && remoteMessage.i() != null) {
            showNotification(remoteMessage.i().b(), remoteMessage.i().a());
        }

        remoteMessage.i();
    }

    public final void showNotification(final String strTitle, final String strMessage) {

        // No "click_action" extra is added, so MainActivity0 takes its MainActivity path.
        Intent intent = new Intent(this, MainActivity0.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT makes this PendingIntent usable only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        notificationBuilder = new h_2.d_2(this, "my_channel_id_03");
        notificationBuilder.e(R.drawable.store_v);
        notificationBuilder.b(strTitle);
        notificationBuilder.a((CharSequence) strMessage);
        notificationBuilder.a(true);
        notificationBuilder.a(defaultSoundUri);
        notificationBuilder.a(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Must match the builder's "my_channel_id_03". On O and later, a notification posted
            // to a missing channel is not shown.
            NotificationChannel channel = new NotificationChannel("my_channel_id_03", "message", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // A fixed id, so each new message replaces the previous one.
        notificationManager.notify(6521, notificationBuilder.a());
    }


    @Override
    public void b(String token) {
        sendRegistrationToServer(token);
    }

    public final void sendRegistrationToServer(String token) {
    }

}
