/*
 * Foreground service that sets app_betsu to false in the "app" preferences, starts WidgetService2
 * unless started with from_update, and shows a low-importance notification. Tapping that
 * notification launches MainEmptyActivity with restart set, which stops this service and sets
 * app_betsu back to true. START_STICKY asks the system to recreate the service if it is killed.
 */
package jp.gartenia.android.videoenhancerpro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class MainEmptyService extends Service {

    public NotificationManager notificationManager;
    public NotificationCompat.Builder builder;

    public String channelId = "my_channel_id_0111111999";

    public boolean from_update = false;
    public SharedPreferences prefs = null;


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        prefs = getSharedPreferences("app", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("app_betsu", false);
        editor.apply();

        try {
            // A sticky restart can deliver a null intent. The exception that follows is caught
            // before WidgetService2 is started, so that start is skipped.
            from_update = intent.getBooleanExtra("from_update", false);
            if (!from_update) {
                startService(new Intent(getApplicationContext(), WidgetService2.class));
            }
        } catch (Exception ex) {
            ex.getStackTrace();
        }
        createForegroundNotification();
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Passing true also removes the foreground notification.
            stopForeground(true);
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Creates or refreshes the channel on Android O and later, builds a fresh notification, and
     * promotes the service to the foreground under id 111111999. Calling startForeground again
     * with the same id replaces the shown notification.
     */
    public void createForegroundNotification() {
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(getString(R.string.app_name));
            channel.enableLights(false);
            channel.setLightColor(Color.RED);
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            // Lights and vibration are both disabled, so the color and pattern set above have no
            // visible effect.
            channel.enableVibration(false);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }

        try {
            builder = null;
        } catch (Exception ex) {
            ex.getStackTrace();
        }

        builder = new NotificationCompat.Builder(this, channelId);

        builder.setWhen(0L);

        Intent intent1 = new Intent(getApplicationContext(), MainEmptyActivity.class);
        intent1.putExtra("restart",true);
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 0 for this
        // intent and issues a new one.
        PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, intent1, PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setSmallIcon(R.drawable.statusbar_app);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.ff50));
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setAutoCancel(true);
        builder.setContentIntent(pending);
        startForeground(111111999, builder.build());
    }

}
