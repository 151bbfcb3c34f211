/*
 * Restarts MainEmptyService, with the extra "from_update" set to true, each time this receiver
 * gets a broadcast, whatever its action. It does so only when the "app" preferences show
 * "syokaikidou_kanryou" set and "app_betsu" on; a missing "app_betsu" counts as on.
 */
package jp.gartenia.android.videoenhancerpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class StartupReceiver extends BroadcastReceiver {

    public Context context;

    public SharedPreferences prefs = null;


    public StartupReceiver() {
        context = null;
        prefs = null;


    }


    @Override
    public void onReceive(Context context1, Intent intent) {

        try {
            context = context1;

            prefs = context.getSharedPreferences("app", Context.MODE_MULTI_PROCESS);

            if (!(prefs.getBoolean("syokaikidou_kanryou", false))) {
                return;
            }

            if (!(prefs.getBoolean("app_betsu", true))) {
                return;
            }

            // From Android 8.0 a service started from the background must go through
            // startForegroundService and then call startForeground soon after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent i = new Intent(context, MainEmptyService.class);
                i.putExtra("from_update", true);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startForegroundService(i);
            } else {
                Intent i = new Intent(context, MainEmptyService.class);
                i.putExtra("from_update", true);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(i);
            }
        } catch (Exception e) {
            // Any failure is swallowed so the broadcast finishes without crashing the app.
            e.getStackTrace();
        }
    }

}
