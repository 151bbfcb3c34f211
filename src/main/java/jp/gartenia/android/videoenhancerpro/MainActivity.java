/*
 * Hosts the main screen: a three-tab bottom navigation that swaps settings fragments into one
 * container, an options menu of share, store, mail, review and privacy actions, and a start-up
 * flow that gates background services behind special permissions. onCreate first sends the user to
 * MainEmptyActivity when that activity has no live instance; otherwise it seeds missing keys in
 * the "app" preferences file and may open the Review screen. Each onResume runs a fixed chain of
 * checks (usage access, system-settings write, then battery optimization on one brand) and shows
 * at most one explanatory dialog, using permissionState to stop the chain. Only when every
 * applicable check passes does it start DetectService and NotifiService according to the stored
 * preferences. The static appContext and the three static Dialog fields are shared with the nested
 * dialog fragments, which start PermissionAutobackService and open the matching system settings
 * page whether the user taps OK or cancels.
 */
package jp.gartenia.android.videoenhancerpro;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.notification.settings.NotificationSettingsFragment;
import app.notification.settings.SettingsFragment;
import app.notification.settings.ThirdTabFragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

public class MainActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate only after the layout is inflated; the tab listener reads it to recolor
     * the three items.
     */
    public BottomNavigationViewEx bottomNavigation;
    /**
     * Set to this activity in onCreate and read by the static helpers and the nested static dialog
     * fragments, which have no activity field of their own; it stays null until an onCreate gets
     * past the MainEmptyActivity check.
     */
    public static Context appContext;
    /**
     * Target of the privacy menu item and of the link text built inside the usage-access and
     * write-settings dialogs.
     */
    public static String siteUrl = "https://apps.example/privacy";
    /**
     * Written by getVersionName; a failed lookup leaves the last value in place, so it is null
     * only until the first successful lookup.
     */
    public static String appVersionName;

    /**
     * Reads this package's versionName from the package manager, stores it in the static field and
     * returns it; on any exception the static field is returned unchanged, which may be null.
     */
    public static String getVersionName(Context context) {
        try {
            appVersionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.getStackTrace();
        }
        return appVersionName;
    }

    /**
     * Opened in onCreate; onPause and onResume write through it, so they rely on onCreate having
     * run past its early return.
     */
    public SharedPreferences prefs = null;
    /**
     * Body text built by the mail menu action; it is rebuilt on each use of that action.
     */
    public String mailText = null;
    /**
     * 0 while every check in the current onResume has passed, 1 once one of them has shown a
     * dialog; each later check and the service start-up run only while it is still 0.
     */
    public int permissionState = 0;

    /**
     * Asks AppOpsManager whether this UID may read usage statistics, using checkOpNoThrow so a
     * denied op returns a mode instead of throwing; only MODE_ALLOWED counts, so MODE_DEFAULT or
     * MODE_IGNORED both give false. It goes through the static appContext, so onCreate must have
     * set that field first.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean hasUsageStatsPermission() {

        AppOpsManager aom = (AppOpsManager) appContext.getSystemService(APP_OPS_SERVICE);
        int mode = aom.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), appContext.getPackageName());

        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Reports whether MainEmptyActivity currently exposes an instance; a null instance or any
     * exception from the lookup gives false.
     */
    public final boolean isMainEmptyReady() {
        boolean f = false;
        try {
            if (MainEmptyActivity.getInstance() == null) {
                f = false;
            } else {
                f = true;
            }
        } catch (Exception e) {
        }
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a MainEmptyActivity instance this activity finishes before inflating any layout
        // and starts MainEmptyActivity in a fresh, cleared task with the main_restart extra; the
        // rest of onCreate, including setting appContext and prefs, is skipped for this instance.
        if (!isMainEmptyReady()) {
            this.finish();
            try {
                Intent mIntent = new Intent(MainActivity.this.getApplicationContext(), MainEmptyActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mIntent.putExtra("main_restart", true);
                startActivity(mIntent);
            } catch (Exception e) {
                e.getStackTrace();
            }
            return;
        }
        setContentView(R.layout.main);

        // Published before any preference or dialog work so the static helpers and dialog
        // fragments see the live activity.
        appContext = this;

        // MODE_MULTI_PROCESS asks the platform to reload the file when another process has changed
        // it, since the services started later share the same "app" file.
        prefs = getSharedPreferences("app", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        // Each default below is written only when its key is absent, so values already stored
        // survive every launch; the whole batch is written once by apply at the end.
        if (!prefs.contains("relative")) {
            editor.putBoolean("relative", false);
        }
        // reviewtime2 records the first launch time and is never overwritten here; the review
        // prompt at the end of onCreate measures elapsed time from it.
        if (!prefs.contains("reviewtime2")) {
            editor.putLong("reviewtime2", System.currentTimeMillis());
        }

        if (!prefs.contains("enhance_dousatyuu")) {
            editor.putBoolean("enhance_dousatyuu", false);
        }

        if (!prefs.contains("previous_brightness_mode")) {
            editor.putInt("previous_brightness_mode", 0);
        }
        if (!prefs.contains("previous_brightness")) {
            editor.putInt("previous_brightness", 220);
        }


        // app_betsu defaults to true and notifi_pattern to 1, which together make onResume start
        // both services on a first run once all permissions are granted.
        if (!prefs.contains("app_betsu")) {
            editor.putBoolean("app_betsu", true);
        }

        if (!prefs.contains("notifi_pattern")) {
            editor.putInt("notifi_pattern", 1);
        }



        if (!prefs.contains("priority")) {
            editor.putInt("priority", 5);
        }
        if (!prefs.contains("selected_app")) {
            editor.putInt("selected_app", 0);
        }
        if (!prefs.contains("toast_message")) {
            editor.putBoolean("toast_message", false);
        }
        if (!prefs.contains("enhance_strength")) {
            editor.putInt("enhance_strength", 3);
        }
        // apply writes to disk asynchronously, but the in-memory values are already visible to the
        // reads later in this method and in onResume.
        editor.apply();

        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.enableAnimation(true);
        bottomNavigation.enableShiftingMode(false);
        bottomNavigation.enableItemShiftingMode(true);
        // The first item is selected before the listener is attached below, so this call does not
        // run the listener; the first fragment and the tints are therefore set up by hand right
        // after.
        bottomNavigation.setSelectedItemId(R.id.navigation1);

        final SettingsFragment settingsFragment = SettingsFragment.newInstance();

        // Shows the first tab's fragment directly, the same replace the navigation1 branch of the
        // listener performs.
        FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
        transaction2.replace(R.id.container, settingsFragment);
        transaction2.commit();

        // Only items 1 and 2 are tinted as unselected here; item 0 keeps the layout's tint until a
        // tap on the first tab sets it explicitly.
        bottomNavigation.setIconTintList(1, getResources().getColorStateList(R.color.colorNavAccentUnselected));
        bottomNavigation.setIconTintList(2, getResources().getColorStateList(R.color.colorNavAccentUnselected));
        bottomNavigation.setTextTintList(1, getResources().getColorStateList(R.color.colorNavAccentUnselected));
        bottomNavigation.setTextTintList(2, getResources().getColorStateList(R.color.colorNavAccentUnselected));

        // Each tap builds a fresh fragment through newInstance, replaces whatever is in
        // R.id.container, then recolors all three items so only the tapped index uses the selected
        // color; indices 0, 1 and 2 match navigation1, navigation2 and navigation3. Returning true
        // lets the view mark the item selected; an unknown id returns false and leaves the
        // selection unchanged.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation1:
                        final SettingsFragment settingsFragment = SettingsFragment.newInstance();

                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, settingsFragment);
                        transaction.commit();

                        bottomNavigation.setIconTintList(0, getResources().getColorStateList(R.color.colorNavAccentSelected));
                        bottomNavigation.setIconTintList(1, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        bottomNavigation.setIconTintList(2, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        bottomNavigation.setTextTintList(0, getResources().getColorStateList(R.color.colorNavAccentSelected));
                        bottomNavigation.setTextTintList(1, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        bottomNavigation.setTextTintList(2, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        return true;

                    case R.id.navigation2:
                        final NotificationSettingsFragment notificationSettingsFragment = NotificationSettingsFragment.newInstance();

                        FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
                        transaction2.replace(R.id.container, notificationSettingsFragment);
                        transaction2.commit();

                        bottomNavigation.setIconTintList(1, getResources().getColorStateList(R.color.colorNavAccentSelected));
                        bottomNavigation.setIconTintList(0, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        bottomNavigation.setIconTintList(2, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        bottomNavigation.setTextTintList(1, getResources().getColorStateList(R.color.colorNavAccentSelected));
                        bottomNavigation.setTextTintList(0, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        bottomNavigation.setTextTintList(2, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        return true;



                    case R.id.navigation3:
                        final ThirdTabFragment thirdTabFragment = ThirdTabFragment.newInstance();

                        FragmentTransaction transaction4 = getSupportFragmentManager().beginTransaction();
                        transaction4.replace(R.id.container, thirdTabFragment);
                        transaction4.commit();

                        bottomNavigation.setIconTintList(2, getResources().getColorStateList(R.color.colorNavAccentSelected));
                        bottomNavigation.setIconTintList(1, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        bottomNavigation.setIconTintList(0, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        bottomNavigation.setTextTintList(2, getResources().getColorStateList(R.color.colorNavAccentSelected));
                        bottomNavigation.setTextTintList(1, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        bottomNavigation.setTextTintList(0, getResources().getColorStateList(R.color.colorNavAccentUnselected));
                        return true;

                }

                return false;
            }
        });


        // Once reviewzumi is true the review prompt is skipped for good; nothing in this file sets
        // that key.
        if (prefs.getBoolean("reviewzumi", false) == true) {
            return;
        }

        long now = System.currentTimeMillis();
        long install_time = prefs.getLong("reviewtime2", now);
        // Minus 259,200,000 ms, which is 3 days (3 × 24 × 3,600,000 ms), added to now to get the
        // cut-off time.
        long howlongpast = -259200000;

        // Example: with reviewtime2 stored at T and now at T + 4 days, T < T + 4 days − 3 days
        // holds and Review opens; at T + 2 days it does not. A missing key defaults to now and
        // never passes the test. After the cut-off, Review opens on every onCreate until
        // reviewzumi becomes true.
        if (install_time < now + howlongpast) {
            try {
                Intent mIntent = new Intent(this, Review.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mIntent);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Each recognized item starts an external activity and returns true to consume the click;
     * every item except privacy wraps the launch in try/catch, so a missing handler is swallowed
     * instead of crashing. Other ids fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_share) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // Shared text is the app name, a newline and the store listing link built from
                // this package name.
                String okurimoji = getResources().getText(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
                intent.putExtra(Intent.EXTRA_TEXT, okurimoji);
                intent.setType("text/plain");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(Intent.createChooser(intent, getResources().getText(R.string.te85)));
            } catch (Exception e) {
                e.getStackTrace();
            }
            return true;
        }
        if (id == R.id.action_apps) {
            try {
                String clientName = "Sample Studio";
                // The market: URI asks an installed store app to search by publisher name; without
                // such an app the exception is caught and nothing opens.
                Uri uri = Uri.parse("market://search?q=pub:" + clientName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            } catch (Exception e) {
                e.getStackTrace();
            }
            return true;
        }
        if (id == R.id.action_mail) {
            try {
                // The assignment refreshes appVersionName before the test, so exactly one of the
                // two branches runs: with a version the body has model, API level and version
                // lines, without one only model and API level.
                if ((appVersionName = getVersionName(getApplicationContext())) != null) {
                    mailText = getString(R.string.te90) + Build.MODEL + "\n" + "API: " + Build.VERSION.SDK_INT + "\n" + "App Version: " + appVersionName + "\n";
                }
                if (appVersionName == null) {
                    mailText = getString(R.string.te90) + Build.MODEL + "\n" + "API: " + Build.VERSION.SDK_INT + "\n";
                }
                String dest = "support@videoapp.example";
                Intent intent2 = new Intent();
                intent2.setAction(Intent.ACTION_SEND);
                intent2.putExtra(Intent.EXTRA_EMAIL, new String[]{dest});
                intent2.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                String lastokurimoji = mailText + "\n" + "\n";
                intent2.putExtra(Intent.EXTRA_TEXT, lastokurimoji);

                // message/rfc822 narrows the chooser to apps that declare they handle mail
                // messages.
                intent2.setType("message/rfc822");
                startActivity(Intent.createChooser(intent2, getResources().getText(R.string.te91)));

            } catch (Exception e) {
                e.getStackTrace();
            }
            return true;
        }
        if (id == R.id.action_review) {
            try {

                // Opens this package's details page in the store app through the market: scheme.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent_play = new Intent(Intent.ACTION_VIEW, uri);
                intent_play.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_play);

            } catch (Exception e) {
                e.getStackTrace();
            }
            return true;
        }
        if (id == R.id.privacy) {
            Uri uri = Uri.parse(siteUrl);
            Intent intents = new Intent(Intent.ACTION_VIEW, uri);
            // Here resolveActivity guards the launch instead of try/catch: when no app can view
            // the URL, the click is consumed and nothing happens.
            if (intents.resolveActivity(getPackageManager()) != null) {
                startActivity(intents);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            SharedPreferences.Editor editor = prefs.edit();
            // main_hyoujityuu is false while the activity is paused and set true again in
            // onResume; this file only writes it.
            editor.putBoolean("main_hyoujityuu", false);
            editor.apply();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("main_hyoujityuu", true);
            editor.apply();
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            // On return from a settings screen, any PermissionAutobackService started by one of
            // the dialogs is stopped before the checks run again.
            appContext.stopService(new Intent(appContext.getApplicationContext(), PermissionAutobackService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }

        permissionState = 0;
        // First check in the chain: without usage access, the previous usage dialog is dismissed
        // through the static usageDialog field, a new UsageAccessDialog is shown, and
        // permissionState 1 skips every later step of this onResume.
        if (!hasUsageStatsPermission()) {
            permissionState = 1;
            try {
                usageDialog.dismiss();
            } catch (Exception e) {
                e.getStackTrace();
            }
            try {
                final DialogFragment usageAccessDialog = new UsageAccessDialog();
                usageAccessDialog.show(getSupportFragmentManager(), "dialog");
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        // Write-settings is checked only after usage access passes; checkWriteSettingsPermission
        // may itself set permissionState to 1 and show its own dialog.
        if (permissionState == 0) {
            checkWriteSettingsPermission();
        }

        if (permissionState == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The battery-optimization check applies only on API 23 and above and only when
                // the brand or manufacturer string contains that name; elsewhere the chain goes
                // straight to service start-up.
                if (Build.BRAND.contains("HUAWEI") || Build.MANUFACTURER.contains("HUAWEI")) {
                    PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
                    if (!pm.isIgnoringBatteryOptimizations(this.getPackageName())) {
                        permissionState = 1;

                        try {
                            // This dismiss targets the static batteryDialog field; the
                            // DialogFragment with the same name in the next block is a separate
                            // local.
                            batteryDialog.dismiss();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                        try {
                            final DialogFragment batteryDialog = new BatteryOptimizeDialog();
                            batteryDialog.show(getSupportFragmentManager(), "dialog");
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }
            }
        }

        // Reached only when every applicable check passed in this call.
        if (permissionState == 0) {
            try {
                // DetectService is started whenever app_betsu is true and no running instance of
                // it is listed.
                if (prefs.getBoolean("app_betsu", true)) {
                    if (isDetectServiceRunning() == false) {
                        startService(new Intent(this.getApplicationContext(), DetectService.class));
                    }
                }

                // NotifiService depends on notifi_pattern: with 1 it starts whenever app_betsu is
                // true, with 2 only while enhance_dousatyuu is also true, and any other value
                // starts nothing. Example: app_betsu true, notifi_pattern 2, enhance_dousatyuu
                // false starts DetectService only.
                if (prefs.getBoolean("app_betsu", true)) {
                    if (prefs.getInt("notifi_pattern", 1) == 1) {

                        if (isNotifiServiceRunning() == false) {
                            startService(new Intent(this.getApplicationContext(), NotifiService.class));
                        }

                    }
                    if (prefs.getInt("notifi_pattern", 1) == 2) {

                        if (prefs.getBoolean("enhance_dousatyuu", false)) {
                            if (isNotifiServiceRunning() == false) {
                                startService(new Intent(this.getApplicationContext(), NotifiService.class));
                            }
                        }

                    }
                }

                // syokaikidou_kanryou is set true on every resume in which all checks passed, and
                // only then.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("syokaikidou_kanryou", true);
                editor.apply();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

    }

    /**
     * From API 23 on, Settings.System.canWrite decides: when false, the old dialog is dismissed, a
     * WriteSettingsDialog is shown and permissionState becomes 1; when true, permissionState is
     * reset to 0. Below API 23 it returns true without touching permissionState.
     */
    public final boolean checkWriteSettingsPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean permitted = Settings.System.canWrite(this);
            if (permitted == false) {
                permissionState = 1;

                try {
                    // Refers to the static writeSettingsDialog Dialog, not the DialogFragment
                    // local declared in the next block.
                    writeSettingsDialog.dismiss();
                } catch (Exception e) {
                    e.getStackTrace();
                }
                try {
                    final DialogFragment writeSettingsDialog = new WriteSettingsDialog();
                    writeSettingsDialog.show(getSupportFragmentManager(), "dialog");
                } catch (Exception e) {
                    e.getStackTrace();
                }
            } else {
                permissionState = 0;
            }
            return permitted;
        }
        return true;
    }

    /**
     * Most recent Dialog built by UsageAccessDialog; onResume dismisses it before showing a new
     * one so repeated resumes do not leave several copies on screen.
     */
    public static Dialog usageDialog = null;

    /**
     * Full-window explanation of why usage access is needed; both the OK button and cancelling
     * start PermissionAutobackService with the usage extra and then open the usage-access settings
     * screen.
     */
    @SuppressLint("ValidFragment")
    public static class UsageAccessDialog extends DialogFragment {

        public TextView okButton;
        public TextView privacyText;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            SharedPreferences prefs = requireActivity().getSharedPreferences("app", Context.MODE_MULTI_PROCESS);
            // Stored in the static field so MainActivity can dismiss it later from onResume.
            usageDialog = new Dialog(requireActivity());

            // requestFeature has to run before setContentView; the window rejects feature requests
            // once content has been added.
            usageDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            usageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            usageDialog.setContentView(R.layout.dialog_usage_setsumei);
            // A transparent window background leaves only the layout's own drawing visible.
            usageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            try {
                okButton = usageDialog.findViewById(R.id.dialog_button2);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            // The service is stopped before being started again with the usage
                            // extra, so the latest start intent it receives carries that extra.
                            appContext.stopService(new Intent(appContext.getApplicationContext(), PermissionAutobackService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                        try {
                            Intent mIntent = new Intent(appContext.getApplicationContext(), PermissionAutobackService.class);
                            mIntent.putExtra("usage", true);
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startService(mIntent);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                        try {
                            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            // NEW_TASK with CLEAR_TASK opens the settings screen in its own
                            // cleared task, separate from this app's back stack.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                        try {
                            dismiss();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.getStackTrace();
            }
            try {
                privacyText = usageDialog.findViewById(R.id.privacy);
                // The anchor is built as HTML so Html.fromHtml produces a link span around the
                // te301 text, and LinkMovementMethod makes that span open siteUrl when tapped.
                String url = "<a href=\""
                        + siteUrl
                        + "\">"
                        + getString(R.string.te301) + "</a>";
                MovementMethod linkMovementMethod = LinkMovementMethod.getInstance();
                privacyText.setMovementMethod(linkMovementMethod);
                Spanned styledText = Html.fromHtml(url);
                privacyText.setText(styledText);
            } catch (Exception e) {
                e.getStackTrace();
            }


            return usageDialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            try {
                appContext.stopService(new Intent(appContext.getApplicationContext(), PermissionAutobackService.class));
            } catch (Exception e) {
                e.getStackTrace();
            }

            try {
                Intent mIntent = new Intent(appContext.getApplicationContext(), PermissionAutobackService.class);
                mIntent.putExtra("usage", true);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startService(mIntent);
            } catch (Exception e) {
                e.getStackTrace();
            }
            try {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    public static Dialog writeSettingsDialog = null;

    /**
     * Same shape as UsageAccessDialog but for system-settings write access: the service gets the
     * system extra and the target is the write-settings screen addressed by a package: URI.
     */
    @SuppressLint("ValidFragment")
    public static class WriteSettingsDialog extends DialogFragment {

        public TextView okButton;
        public TextView privacyText;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            SharedPreferences prefs = requireActivity().getSharedPreferences("app", Context.MODE_MULTI_PROCESS);

            writeSettingsDialog = new Dialog(requireActivity());

            writeSettingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            writeSettingsDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            writeSettingsDialog.setContentView(R.layout.dialog_system);
            writeSettingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            try {
                okButton = writeSettingsDialog.findViewById(R.id.dialog_button2);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            appContext.stopService(new Intent(appContext.getApplicationContext(), PermissionAutobackService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        try {
                            Intent mIntent = new Intent(appContext.getApplicationContext(), PermissionAutobackService.class);
                            mIntent.putExtra("system", true);
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startService(mIntent);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                        try {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            // The package: data points the settings screen at this app's own
                            // toggle instead of a list of all apps.
                            intent.setData(Uri.parse("package:" + appContext.getPackageName()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                        try {
                            dismiss();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                    }
                });
            } catch (Exception e) {
                e.getStackTrace();
            }
            try {
                privacyText = writeSettingsDialog.findViewById(R.id.privacy);

                String url = "<a href=\""
                        + siteUrl
                        + "\">"
                        + getString(R.string.te301) + "</a>";
                MovementMethod linkMovementMethod = LinkMovementMethod.getInstance();
                privacyText.setMovementMethod(linkMovementMethod);
                Spanned styledText = Html.fromHtml(url);
                privacyText.setText(styledText);
            } catch (Exception e) {
                e.getStackTrace();
            }

            return writeSettingsDialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            try {
                appContext.stopService(new Intent(appContext.getApplicationContext(), PermissionAutobackService.class));
            } catch (Exception e) {
                e.getStackTrace();
            }
            try {
                Intent mIntent = new Intent(appContext.getApplicationContext(), PermissionAutobackService.class);
                mIntent.putExtra("system", true);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startService(mIntent);
            } catch (Exception e) {
                e.getStackTrace();
            }
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + appContext.getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    /**
     * Most recent Dialog built by BatteryOptimizeDialog, dismissed by onResume before a new one is
     * shown.
     */
    public static Dialog batteryDialog = null;

    /**
     * Unlike the other two dialogs it starts no service and has no privacy link; OK or cancel both
     * send ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS for this package, which asks the system to
     * show its exemption prompt.
     */
    @SuppressLint("ValidFragment")
    public static class BatteryOptimizeDialog extends DialogFragment {

        public TextView okButton;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {


            batteryDialog = new Dialog(requireActivity());

            batteryDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            batteryDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            batteryDialog.setContentView(R.layout.dialog_battery_optimize);
            batteryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            try {
                okButton = batteryDialog.findViewById(R.id.dialog_button2);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                            // requireActivity throws when the fragment is detached; the try/catch
                            // absorbs that, and the dismiss below still runs.
                            intent.setData(Uri.parse("package:" + requireActivity().getPackageName()));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                        try {
                            dismiss();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                    }
                });
            } catch (Exception e) {
                e.getStackTrace();
            }

            return batteryDialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + requireActivity().getPackageName()));
                startActivity(intent);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }


    /**
     * Scans the services reported by ActivityManager for a class name equal to the package name
     * plus .DetectService, so it matches only when the service class lives in a Java package named
     * like the application id. Integer.MAX_VALUE asks for every entry; newer Android versions list
     * only the caller's own services, which covers this lookup. Any exception gives false, which
     * makes onResume try a start.
     */
    public final boolean isDetectServiceRunning() {
        boolean isServiceFound = false;
        try {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ((this.getPackageName() + ".DetectService").equals(service.service.getClassName())) {
                    isServiceFound = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        return isServiceFound;
    }

    /**
     * Same scan as isDetectServiceRunning, for NotifiService; a wrong false leads onResume to call
     * startService, which for a running service delivers another start intent rather than creating
     * a second instance.
     */
    public final boolean isNotifiServiceRunning() {
        boolean isServiceFound = false;
        try {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ((this.getPackageName() + ".NotifiService").equals(service.service.getClassName())) {
                    isServiceFound = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        return isServiceFound;
    }

}
