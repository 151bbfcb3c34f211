/*
 * Toggles the app's enhancement on or off each time it is launched, then finishes without showing
 * a window. onCreate first sets a result intent describing a launcher shortcut back to this
 * activity. It then reads the "app_betsu" flag: if false it turns the feature on through
 * enableApp, provided usage access is granted, otherwise it calls disableApp. Both paths store the
 * new flag value and start or stop the related services, and WidgetService2 is started afterward
 * either way.
 */
package jp.gartenia.android.videoenhancerpro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

public class App_short extends Activity
{
    public SharedPreferences prefs = null;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean isUsageAccessGranted() {
        AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), getPackageName());
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    public void enableApp(){
        try {
            // MainEmptyService is stopped before the other services start.
            stopService(new Intent(getApplicationContext(), MainEmptyService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            Toast.makeText(getApplicationContext(), getString(R.string.te200001), Toast.LENGTH_LONG).show();
            final SharedPreferences.Editor editor = prefs.edit();
            // Stored before the services start, so they can read the new state from the shared
            // preferences.
            editor.putBoolean("app_betsu", true);
            editor.apply();
            try {
                startService(new Intent(getApplicationContext(), ChangeBrightnessService.class));
            } catch (Exception e) {
                e.getStackTrace();
            }
            try {
                // DetectService starts 100 ms after ChangeBrightnessService, through a Handler on
                // the main looper since onCreate runs there; it fires after finish() has already
                // been called.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startService(new Intent(getApplicationContext(), DetectService.class));
                    }
                }, 100);
            } catch (Exception e) {
                e.getStackTrace();
            }
            try {
                // The notification service starts when "notifi_pattern" is 1, its default, or when
                // it is 2 and "enhance_dousatyuu" is true.
                if (prefs.getInt("notifi_pattern", 1) == 1 || (prefs.getInt("notifi_pattern", 1) == 2 && prefs.getBoolean("enhance_dousatyuu", false)))
                    startService(new Intent(getApplicationContext(), NotifiService.class));
            } catch (Exception e) {
                e.getStackTrace();
            }

        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    public void disableApp(){
        try {
            Toast.makeText(getApplicationContext(), getString(R.string.te200002), Toast.LENGTH_LONG).show();
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("app_betsu", false);
            editor.apply();

            try {
                // Brightness is restored only while "enhance_dousatyuu" reports enhancement
                // running.
                if (prefs.getBoolean("enhance_dousatyuu", false))
                    startService(new Intent(getApplicationContext(), RestoreBrightnessService.class));
            } catch (Exception e) {
                e.getStackTrace();
            }

            try {
                stopService(new Intent(getApplicationContext(), NotifiService.class));
            } catch (Exception e) {
                e.getStackTrace();
            }

            try {
                stopService(new Intent(getApplicationContext(), DetectService.class));
            } catch (Exception e) {
                e.getStackTrace();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        try {

            // The result carries the target intent, icon and name under the EXTRA_SHORTCUT keys,
            // returned with RESULT_OK to whoever started this activity for a result.
            final Intent shortcutIntent = new Intent(getApplicationContext(), App_short.class);
            shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            final Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_launcher_app));
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.te54));
            setResult(RESULT_OK, intent);
            // 作成してresultに入れる

            prefs = this.getSharedPreferences("app", MODE_MULTI_PROCESS);
            // The default true sends a first launch with no stored flag to disableApp. Without
            // usage access only a toast is shown and nothing changes.
            if (!prefs.getBoolean("app_betsu", true)) {
                if (!isUsageAccessGranted()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.te200000), Toast.LENGTH_LONG).show();
                } else {
                    enableApp();
                }
            } else {
                disableApp();
            }

            try{
                startService(new Intent(getApplicationContext(), WidgetService2.class));
            } catch (Exception e) {
                e.getStackTrace();
            }
            // Finishes on every path that gets this far, so the activity is used only for its side
            // effects.
            finish();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
