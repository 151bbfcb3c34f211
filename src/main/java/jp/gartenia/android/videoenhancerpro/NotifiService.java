/*
 * Foreground service that shows a custom notification with four buttons that send enhance_strength
 * 0 to 3 to NotifiSwitchService, while a tap on its body opens MainActivity. Each start, and each
 * switch between night and day mode, rebuilds the notification from the shared "app" preferences.
 * In them, priority picks the channel and notification priority, enhance_dousatyuu and a
 * per-package mode pick the status text and highlighted button, and current_package_name supplies
 * the app icon. prefs must be set by onStartCommand before createNotification runs.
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
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

//NOTIFI_SERVVICE
public class NotifiService extends Service {

    public NotificationCompat.Builder builder;
    /**
     * Holds only the night-mode bits of the configuration and is compared with appliedUiMode to
     * detect a switch.
     */
    public int uiMode = 0;
    /**
     * Starts undefined, so the first configuration change always rebuilds the notification.
     */
    public int appliedUiMode = Configuration.UI_MODE_NIGHT_UNDEFINED;
    public SharedPreferences prefs = null;
    public NotificationManager notificationManager;

    public RemoteViews remoteViews;

    public Intent mainIntent, strength0Intent, strength1Intent, strength2Intent, strength3Intent;

    /**
     * Priority 1 posts to this IMPORTANCE_MIN channel and every other value to default_channelId.
     * Re-creating a channel cannot change its importance, so the level is chosen by switching ids.
     */
    public String enhance_channelId = "my_channel_id_02";
    public String default_channelId = "my_channel_id_01";

    public boolean enhance_dousatyuu = false;
    /**
     * Mode stored for the current package; values 1 to 3 highlight the matching button while
     * enhance_dousatyuu is true.
     */
    public int enhance_mode = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        try {
            // Reads the live resources configuration rather than newConfig and masks out all but
            // night mode, so other changes such as rotation don't trigger a rebuild.
            uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if(uiMode != appliedUiMode) {
                appliedUiMode = uiMode;
                // Removes the old foreground notification before createNotification posts one with
                // the matching layout.
                stopForeground(true);
                createNotification();
            }
        } catch (Exception ex) {
            ex.getStackTrace();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // createNotification reads prefs, so it must be assigned before that call.
        prefs = getSharedPreferences("app", Context.MODE_MULTI_PROCESS);

        createNotification();

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels id 111, the id createNotification passes to startForeground.
        try {
            ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(111);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }


    /**
     * True only for UI_MODE_NIGHT_YES; NIGHT_NO and NIGHT_UNDEFINED both give the day layout.
     */
    public boolean isNightMode() {
        Configuration configuration = getResources().getConfiguration();
        int currentNightMode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;

        if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
            return true;
        }

        return false;
    }


    /**
     * Rebuilds the whole notification and reposts it through startForeground with id 111, which
     * replaces the previous one. Priority 1 maps to MIN on the min channel, 2 to LOW, 3 to
     * DEFAULT, 4 to HIGH, and 5 (the default when unset) to MAX. Other values use the default
     * channel and make no setPriority call, so the builder keeps its own default.
     */
    public void createNotification() {


        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating an already existing channel only updates its name and description, so
            // repeating this on every rebuild is harmless.
            if(prefs.getInt("priority",5) != 1) {
                NotificationChannel channel = new NotificationChannel(default_channelId, "Block ON/OFF Control", NotificationManager.IMPORTANCE_LOW);
                channel.setDescription("Enhance Control");
                channel.enableLights(false);
                channel.setLightColor(Color.RED);
                channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                channel.enableVibration(false);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }
            if(prefs.getInt("priority", 5) == 1) {
                NotificationChannel channel = new NotificationChannel(enhance_channelId, "Block ON/OFF Control", NotificationManager.IMPORTANCE_MIN);
                channel.setDescription("Enhance Control");
                channel.enableLights(false);
                channel.setLightColor(Color.RED);
                channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                channel.enableVibration(false);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }
        }
        if(prefs.getInt("priority",5) != 1) {
            builder = new NotificationCompat.Builder(this, default_channelId);
        }
        if(prefs.getInt("priority",5) == 1) {
            builder = new NotificationCompat.Builder(this, enhance_channelId);
        }

        enhance_dousatyuu = prefs.getBoolean("enhance_dousatyuu",false);
        // setPriority governs display below Android O; from O on, the channel importance chosen
        // above decides it.
        if(prefs.getInt("priority",5) != 2 && prefs.getInt("priority",5) != 1) {
            if(prefs.getInt("priority",5) == 3) {
                builder.setPriority(Notification.PRIORITY_DEFAULT);
            } else if(prefs.getInt("priority",5) == 4) {
                builder.setPriority(Notification.PRIORITY_HIGH);
            } else if(prefs.getInt("priority",5) == 5) {
                builder.setPriority(Notification.PRIORITY_MAX);
            }
        } else if(prefs.getInt("priority", 5) == 1) {
            builder.setPriority(Notification.PRIORITY_MIN);
        } else {
            builder.setPriority(Notification.PRIORITY_LOW);
        }
        builder.setWhen(0L);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setOngoing(true);
        builder.setAutoCancel(false);

        // The mode is looked up with the package name itself as the key. If current_package_name
        // holds P, enhance_mode is the int stored under P, or 0 when that key is absent; when
        // current_package_name is unset, the key looked up is test.
        enhance_mode = prefs.getInt(prefs.getString("current_package_name", "test"), 0);

        // Each button gets its own request code, 0 to 3, because PendingIntent matching ignores
        // extras. With one shared code, the four intents would collapse into one and every button
        // would send the same strength. FLAG_CANCEL_CURRENT replaces the previous set on each
        // rebuild.
        strength0Intent = new Intent(getApplicationContext(), NotifiSwitchService.class);
        strength0Intent.putExtra("enhance_strength", 0);
        PendingIntent pending0 = PendingIntent.getService(getApplicationContext(), 0, strength0Intent, PendingIntent.FLAG_CANCEL_CURRENT);

        strength1Intent = new Intent(getApplicationContext(), NotifiSwitchService.class);
        strength1Intent.putExtra("enhance_strength", 1);
        PendingIntent pending1 = PendingIntent.getService(getApplicationContext(), 1, strength1Intent, PendingIntent.FLAG_CANCEL_CURRENT);

        strength2Intent = new Intent(getApplicationContext(), NotifiSwitchService.class);
        strength2Intent.putExtra("enhance_strength", 2);
        PendingIntent pending2 = PendingIntent.getService(getApplicationContext(), 2, strength2Intent, PendingIntent.FLAG_CANCEL_CURRENT);

        strength3Intent = new Intent(getApplicationContext(), NotifiSwitchService.class);
        strength3Intent.putExtra("enhance_strength", 3);
        PendingIntent pending3 = PendingIntent.getService(getApplicationContext(), 3, strength3Intent, PendingIntent.FLAG_CANCEL_CURRENT);


        mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        // Tapping view3 opens MainActivity; flags 0 reuses an existing matching PendingIntent.
        PendingIntent mainpending = PendingIntent.getActivity(getApplicationContext(), 4, mainIntent, 0);



        // Night mode selects the night layout; if that check throws, the day layout is used.
        try {
            if(isNightMode()) {
                remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout2_night);
            } else {
                remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout2);
            }
        } catch (Exception e) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout2);
            e.getStackTrace();
        }

        remoteViews.setOnClickPendingIntent(R.id.button0, pending0);
        remoteViews.setOnClickPendingIntent(R.id.button1, pending1);
        remoteViews.setOnClickPendingIntent(R.id.button2, pending2);
        remoteViews.setOnClickPendingIntent(R.id.button3, pending3);

        remoteViews.setOnClickPendingIntent(R.id.view3, mainpending);

        // While enhance_dousatyuu is true, modes 1, 2 and 3 show te127 and color button_text1, 2
        // or 3 respectively with themeColor2, and the other buttons with notifi_button_text. Mode
        // 0, or any other value, only recolors text0 and keeps the layout's own text and button
        // colors. When enhance_dousatyuu is false, text0 shows te128 in a fixed color and
        // button_text0 is highlighted.
        if(enhance_dousatyuu) {
            remoteViews.setTextColor(R.id.text0, Color.parseColor("#3790d8"));
            if(enhance_mode == 1) {
                remoteViews.setTextViewText(R.id.text0, getString(R.string.te127));
                remoteViews.setTextColor(R.id.button_text0, getResources().getColor(R.color.notifi_button_text));
                remoteViews.setTextColor(R.id.button_text1, getResources().getColor(R.color.themeColor2));
                remoteViews.setTextColor(R.id.button_text2, getResources().getColor(R.color.notifi_button_text));
                remoteViews.setTextColor(R.id.button_text3, getResources().getColor(R.color.notifi_button_text));
            }
            if(enhance_mode == 2) {
                remoteViews.setTextViewText(R.id.text0, getString(R.string.te127));
                remoteViews.setTextColor(R.id.button_text0, getResources().getColor(R.color.notifi_button_text));
                remoteViews.setTextColor(R.id.button_text1, getResources().getColor(R.color.notifi_button_text));
                remoteViews.setTextColor(R.id.button_text2, getResources().getColor(R.color.themeColor2));
                remoteViews.setTextColor(R.id.button_text3, getResources().getColor(R.color.notifi_button_text));
            }
            if(enhance_mode == 3) {
                remoteViews.setTextViewText(R.id.text0, getString(R.string.te127));
                remoteViews.setTextColor(R.id.button_text0, getResources().getColor(R.color.notifi_button_text));
                remoteViews.setTextColor(R.id.button_text1, getResources().getColor(R.color.notifi_button_text));
                remoteViews.setTextColor(R.id.button_text2, getResources().getColor(R.color.notifi_button_text));
                remoteViews.setTextColor(R.id.button_text3, getResources().getColor(R.color.themeColor2));
            }
        } else {
            remoteViews.setTextColor(R.id.text0, Color.parseColor("#9d9d9d"));
            remoteViews.setTextViewText(R.id.text0, getString(R.string.te128));
            remoteViews.setTextColor(R.id.button_text0, getResources().getColor(R.color.themeColor2));
            remoteViews.setTextColor(R.id.button_text1, getResources().getColor(R.color.notifi_button_text));
            remoteViews.setTextColor(R.id.button_text2, getResources().getColor(R.color.notifi_button_text));
            remoteViews.setTextColor(R.id.button_text3, getResources().getColor(R.color.notifi_button_text));
        }
        builder.setSmallIcon(R.drawable.statusbar_app);

        // getApplicationIcon throws when no installed package has the stored name. The exception
        // is caught, so the notification is still posted with the layout's own image.
        try {
            Drawable dr = getPackageManager().getApplicationIcon(prefs.getString("current_package_name", "test"));
            Bitmap bitmap = drawableToBitmap(dr);
            remoteViews.setImageViewBitmap(R.id.current_app_icon, bitmap);
        } catch (Exception e) {
            e.getStackTrace();
        }
        builder.setContent(remoteViews);

        startForeground(111, builder.build());
    }


    /**
     * Draws the drawable at its intrinsic size into a new ARGB_8888 bitmap. A drawable reporting
     * -1 or 0 for width or height, as solid color drawables do, makes createBitmap throw;
     * createNotification catches this.
     */
    public final Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

}
