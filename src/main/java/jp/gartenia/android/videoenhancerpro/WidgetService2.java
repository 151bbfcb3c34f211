/*
 * Backs a home-screen widget that switches the app's "app_betsu" mode on and off. Each start of
 * the service goes foreground on Android 8.0 and later, builds the widget view with an on or off
 * icon from "app_betsu", and points the widget's tap back at this service with widgetTouchAction.
 * When the starting intent carries that action, it calls applyToggle to flip the setting and start
 * or stop the helper services. The same RemoteViews object, changed by applyToggle, is then pushed
 * to every WidgetProvider2 widget, and the service stops itself.
 */
package jp.gartenia.android.videoenhancerpro;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

public class WidgetService2 extends Service {
    public NotificationManager notificationManager;
    public String channelId = "my_channel_id_0111111";
    public NotificationCompat.Builder notificationBuilder;
    public Intent settingsIntent;
 
    /**
     * Reassigned from the "app" file by both onStartCommand and applyToggle before each use.
     */
    public SharedPreferences prefs=null;

    /**
     * Action of the intent the widget tap sends to this service; onStartCommand toggles only when
     * an incoming intent carries it.
     */
    public static String widgetTouchAction = "jp.gartenia.android.videoenhancerpro.intent.ACTION_WIDGET_TOUCH2";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Going foreground first, before any other work, keeps to the rule that a service started
        // with startForegroundService must call startForeground soon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupNotification();
        }

        // START_STICKY is returned in every case, including when the work below fails.
        int result = START_STICKY;
        try {
            // A null intent, as on a sticky restart, skips the widget update and goes straight to
            // stopSelf.
            if (intent != null) {

                prefs = getSharedPreferences("app", Context.MODE_MULTI_PROCESS);
                // ウィジェットの UI を構築する
                RemoteViews views = new RemoteViews(getPackageName(), R.layout.main2);

                if (prefs.getBoolean("app_betsu", true)) {
                    views.setImageViewResource(R.id.ImageViewId, R.mipmap.widget_app_on);
                } else
                    views.setImageViewResource(R.id.ImageViewId, R.mipmap.widget_app_off);

                // タッチされたときの ACTION を構築する
                Intent serviceIntent = new Intent();
                serviceIntent.setAction(widgetTouchAction);
                PendingIntent pending = PendingIntent.getService(this, 0, serviceIntent, 0);
                // デザイン中のボタンにのみアクションを追加する
                views.setOnClickPendingIntent(R.id.widgetview, pending);

                // ACTION が指定のものだったら
                if (widgetTouchAction.equals(intent.getAction())) {
                    // applyToggle edits views in place, so its new icon goes out in the
                    // updateAppWidget call below.
                    applyToggle(views);
                }

                // ウィジェットの ComponentName を取得する
                ComponentName widget = new ComponentName(getPackageName(), WidgetProvider2.class.getName());
                AppWidgetManager manager = AppWidgetManager.getInstance(this);
                // Updating by ComponentName replaces the view of every placed instance of this
                // widget.
                manager.updateAppWidget(widget, views);
            }
            this.stopSelf();
        } catch (Exception e) {
            e.getStackTrace();
        }
        return result;
    }

    public final void applyToggle(RemoteViews views) {
        try {

            prefs = getSharedPreferences("app", Context.MODE_MULTI_PROCESS);
            Intent intent1;
            // A false value means the mode is off, so this branch turns it on; because a missing
            // key counts as true, the first tap on a fresh install takes the else branch and turns
            // it off.
            if (prefs.getBoolean("app_betsu", true) == false) {

                // Without usage-access permission only a message is shown; the setting and the
                // icon stay off.
                if (!hasUsageStatsPermission()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.te200000), Toast.LENGTH_LONG).show();
                } else {

                    try{stopService(new Intent(getApplicationContext(), MainEmptyService.class));}catch(Exception e){e.getStackTrace();}

                    try{
                        Toast.makeText(getApplicationContext(),getString(R.string.te200001),Toast.LENGTH_LONG).show();
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("app_betsu", true);
                        editor.apply();
                        views.setImageViewResource(R.id.ImageViewId, R.mipmap.widget_app_on);

                        try{
                            intent1 = new Intent(getApplicationContext(), ChangeBrightnessService.class);
                            startService(intent1);
                        }catch(Exception e){e.getStackTrace();}

                        try {
                            // DetectService is started 100 ms later through a Handler on the
                            // current thread, so its start comes after ChangeBrightnessService's.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    Intent intent1 = new Intent(getApplicationContext(), DetectService.class);
                                    startService(intent1);
                                }
                            }, 100);
                        }catch(Exception e){e.getStackTrace();}

                        try{
                            // NotifiService starts when "notifi_pattern" is 1 (the default), or
                            // when it is 2 and "enhance_dousatyuu" is true; for example, 2 with
                            // that flag false, or 3, starts nothing.
                            if((prefs.getInt("notifi_pattern",1)==1)||((prefs.getInt("notifi_pattern",1)==2)&&(prefs.getBoolean("enhance_dousatyuu",false)))){
                                Intent intent2 = new Intent(getApplicationContext(), NotifiService.class);
                                startService(intent2);
                            }
                        }catch(Exception e){e.getStackTrace();}

                    }catch(Exception e){e.getStackTrace();}
                }

            } else {
                try{

                Toast.makeText(getApplicationContext(),getString(R.string.te200002),Toast.LENGTH_LONG).show();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("app_betsu", false);
                editor.apply();
                views.setImageViewResource(R.id.ImageViewId, R.mipmap.widget_app_off);

                    try {
                        // RestoreBrightnessService runs only while "enhance_dousatyuu" is true.
                        if (prefs.getBoolean("enhance_dousatyuu", false)) {
                            intent1 = new Intent(getApplicationContext(), RestoreBrightnessService.class);
                            startService(intent1);
                        }
                    }catch(Exception e){e.getStackTrace();}


                    try{
                        stopService(new Intent(getApplicationContext(), NotifiService.class));
                    }catch(Exception e){e.getStackTrace();}

                // A failure here is caught by the enclosing block, after the preference and icon
                // have already been changed.
                stopService(new Intent(getApplicationContext(), DetectService.class));

                }catch(Exception e){e.getStackTrace();}

            }

            // Stops the service once the toggle finishes; onStartCommand calls stopSelf again
            // afterwards.
            this.stopSelf();

        } catch (Exception e) {
            e.getStackTrace();
        }

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean hasUsageStatsPermission() {
        AppOpsManager appOps = (AppOpsManager) this.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts as granted; any other mode, MODE_DEFAULT included, returns
        // false.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), this.getPackageName());
        boolean granted = mode == AppOpsManager.MODE_ALLOWED;
        return granted;
    }

    public void setupNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not reset the settings the user has
            // given it, so calling this on every start is allowed.
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.ff2), NotificationManager.IMPORTANCE_MIN);
            // Configure the notification channel.
            channel.setDescription(getString(R.string.ff3));
            // 通知ランプ
            channel.enableLights(false);
            channel.setLightColor(Color.RED);
            // バイブレーションパターン
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(false);
            channel.setShowBadge(false);

            notificationManager.createNotificationChannel(channel);
        }

        try {
            notificationBuilder = null;
            settingsIntent = null;
        } catch (Exception e) {
            e.getStackTrace();
        }
        // When reached through onStartCommand, which calls it only on Android 8.0 and later, the
        // version checks in this method always pass.
        notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setWhen(0L);

        notificationBuilder.setSmallIcon(R.drawable.small_button_icon);
        notificationBuilder.setPriority(Notification.PRIORITY_MIN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setContentTitle(getString(R.string.ff4));
            notificationBuilder.setContentText(getString(R.string.ff5));

            settingsIntent = new Intent(getApplicationContext(), NotifiSettingActivity100.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, settingsIntent, 0);
            notificationBuilder.setContentIntent(pendingIntent);
        }
        Notification notification = notificationBuilder.build();
        // Fixed id 111111: every start reuses the same foreground notification rather than adding
        // a new one.
        startForeground(111111, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through start
        // requests.
        return null;
    }

}
