/*
 * Receives Firebase Cloud Messaging callbacks. A received message that has both a non-empty data
 * map and a notification payload is shown as a local notification whose tap opens MainActivity0.
 * Other messages are only logged. New registration tokens are passed to sendRegistrationToServer.
 */
package jp.gartenia.android.videoenhancerpro;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public NotificationCompat.Builder notificationBuilder;

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {

        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // FCMのデータがある時だけ通知を表示
        if (remoteMessage.getData().size() > 0 && remoteMessage.getNotification() != null) {
            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }

    public final void showNotification(final String strTitle, final String strMessage) {

        Intent intent = new Intent(this, MainActivity0.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the tap intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        notificationBuilder = new NotificationCompat.Builder(this, "my_channel_id_03");
        notificationBuilder.setSmallIcon(R.drawable.store_v);
        notificationBuilder.setContentTitle(strTitle);
        notificationBuilder.setContentText(strMessage);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating an existing channel id does not add a duplicate, so running this for
            // each message is harmless.
            NotificationChannel channel = new NotificationChannel("my_channel_id_03", "message", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // With the fixed id 6521, each new message replaces the previous notification instead of
        // stacking.
        notificationManager.notify(6521, notificationBuilder.build());
    }


    /**
     * FCM calls this when the app's registration token is created or rotated.
     */
    @Override
    public void onNewToken(String token) {
        sendRegistrationToServer(token);
    }

    public final void sendRegistrationToServer(String token) {
    }

}
