/*
 * Invisible relay activity that runs restart steps chosen by its intent extras and finishes in
 * onCreate. With the restart extra, as sent by MainEmptyService's notification, it stops that
 * service, sets app_betsu to true in the shared "app" preferences, and starts other services on
 * delayed handler posts. With main_restart it opens MainActivity in a new task. The delayed posts
 * run on the main looper after onCreate returns and after finish(), so they use the application
 * context.
 */
package jp.gartenia.android.videoenhancerpro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class MainEmptyActivity extends AppCompatActivity {

    /**
     * Null unless onCreate took the restart branch, the only place prefs is assigned.
     */
    public SharedPreferences prefs = null;
    public boolean restart_requested = false;
    public boolean main_restart_requested = false;

    /**
     * Set in onCreate to the most recently created activity; it is not cleared when the activity
     * finishes.
     */
    public static MainEmptyActivity instance;
    public static synchronized MainEmptyActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        try {
            Intent intent = getIntent();
            restart_requested = intent.getBooleanExtra("restart", false);
            main_restart_requested = intent.getBooleanExtra("main_restart", false);
        } catch (Exception ex) {
            ex.getStackTrace();
        }
        try {
            if(restart_requested) {
                try {
                    stopService(new Intent(getApplicationContext(), MainEmptyService.class));
                } catch (Exception ex) {
                    ex.getStackTrace();
                }
                // Opens the same "app" file and mode as the services, so app_betsu here is the key
                // MainEmptyService sets to false when it starts.
                prefs = getSharedPreferences("app", Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("app_betsu", true);
                editor.apply();
                // Runs 100 ms later and starts ChangeBrightnessService, then WidgetService2.
                // Between them it starts NotifiService only when notifi_pattern is 1 (the default)
                // or is 2 while enhance_dousatyuu is true. Example: notifi_pattern 2 with
                // enhance_dousatyuu false skips NotifiService, and so does any other pattern value
                // such as 3.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startService(new Intent(getApplicationContext(), ChangeBrightnessService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        if(prefs.getInt("notifi_pattern",1) == 1 || (prefs.getInt("notifi_pattern",1) == 2 && prefs.getBoolean("enhance_dousatyuu",false))) {
                            startService(new Intent(getApplicationContext(), NotifiService.class));
                        }
                        try {
                            startService(new Intent(getApplicationContext(), WidgetService2.class));
                        } catch (Exception ex) {
                            ex.getStackTrace();
                        }
                    }
                }, 100);
                try {
                    // DetectService starts at 200 ms, after the 100 ms batch above.
                    final Handler detectHandler = new Handler();
                    detectHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startService(new Intent(getApplicationContext(), DetectService.class));
                        }
                    }, 200);

                } catch (Exception ex) {
                    ex.getStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.getStackTrace();
        }
        if(main_restart_requested) {
            try {
                Intent i_main = new Intent(getApplicationContext(), MainActivity.class);
                i_main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i_main);
            } catch (Exception ex) {
                ex.getStackTrace();
            }
        }
        // Runs immediately, before either delayed post fires.
        finish();
    }
}
