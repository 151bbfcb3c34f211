/*
 * Robolectric tests for MainActivity. A start without a kept MainEmptyActivity instance hands over
 * to MainEmptyActivity, which opens MainActivity again; main() prepares that instance first to
 * skip the hand-over. Each start checks the permissions in order (usage access, write settings,
 * then battery on some brands) and shows one dialog for the first missing one. Once all are
 * granted, it marks first setup done and starts the services the prefs call for. Other tests cover
 * the bottom navigation, the options menu and the delayed review prompt.
 */
package jp.gartenia.android.videoenhancerpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.TextView;

import app.notification.settings.NotificationSettingsFragment;
import app.notification.settings.SettingsFragment;
import app.notification.settings.ThirdTabFragment;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

public class MainActivityTest extends AppTestBase {

    /**
     * Creating MainEmptyActivity first keeps its instance, so MainActivity opens in place instead
     * of handing over.
     */
    MainActivity main() {
        emptyActivityReady();
        return start(MainActivity.class, new Intent(app, MainActivity.class));
    }

    Fragment shown(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    DialogFragment dialog(MainActivity activity) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void launcherHandsOverToMainEmptyActivityWhichOpensMainActivityWithTheFirstTab() {
        // Started from the launcher with no instance, MainActivity finishes at once and asks
        // MainEmptyActivity to restart it.
        MainActivity first = start(MainActivity.class, new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class));
        assertTrue(first.isFinishing());
        Intent restart = host.getNextStartedActivity();
        assertTrue(restart.getBooleanExtra("main_restart", false));

        MainEmptyActivity empty = start(MainEmptyActivity.class, restart);
        assertTrue(empty.isFinishing());
        MainActivity main = start(MainActivity.class, host.getNextStartedActivity());

        assertFalse(main.isFinishing());
        assertTrue(shown(main) instanceof SettingsFragment);
        // The first full start writes the defaults: per-app boost on, pattern 1, priority 5 and
        // strength 3.
        assertTrue(prefs().getBoolean("app_betsu", false));
        assertEquals(1, prefs().getInt("notifi_pattern", 0));
        assertEquals(5, prefs().getInt("priority", 0));
        assertEquals(3, prefs().getInt("enhance_strength", 0));
        assertTrue(prefs().getBoolean("main_hyoujityuu", false));
    }

    @Test
    public void permissionGateAsksForUsageThenWriteSettingsThenBatteryOnHuawei() {
        setOp(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_IGNORED);
        setOp(AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.MODE_IGNORED);
        MainActivity main = main();
        assertTrue(dialog(main) instanceof MainActivity.UsageAccessDialog);
        // DetectService is not started while a permission is missing.
        assertNull(nextStarted(DetectService.class));

        // Accepting the usage dialog opens usage access settings and starts a watcher flagged
        // "usage", which reopens the app once access is granted.
        MainActivity.usageDialog.findViewById(R.id.dialog_button2).performClick();
        idle(0);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, host.getNextStartedActivity().getAction());
        assertNull(dialog(main));
        Intent autoback = nextStarted(PermissionAutobackService.class);
        assertTrue(autoback.getBooleanExtra("usage", false));

        setOp(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_ALLOWED);
        main = main();
        assertTrue(dialog(main) instanceof MainActivity.WriteSettingsDialog);
        // Cancelling the write-settings dialog still opens the write settings screen and starts a
        // watcher flagged "system".
        MainActivity.writeSettingsDialog.cancel();
        idle(0);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, host.getNextStartedActivity().getAction());
        assertTrue(nextStarted(PermissionAutobackService.class).getBooleanExtra("system", false));
        // First setup stays unfinished while any dialog is still needed.
        assertFalse(prefs().getBoolean("syokaikidou_kanryou", false));

        setOp(AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.MODE_ALLOWED);
        // The battery dialog appears only for this brand and only while the app is not exempt from
        // battery optimization.
        ShadowBuild.setBrand("HUAWEI");
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), false);
        main = main();
        assertTrue(dialog(main) instanceof MainActivity.BatteryOptimizeDialog);
        MainActivity.batteryDialog.findViewById(R.id.dialog_button2).performClick();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, host.getNextStartedActivity().getAction());
        assertFalse(prefs().getBoolean("syokaikidou_kanryou", false));
    }

    @Test
    public void allGrantedStartsTheServicesThatAppBetsuAndThePatternCallFor() {
        // No op is set to ignored here, so no dialog stops the start and setup completes.
        main();
        assertNotNull(nextStarted(DetectService.class));
        assertNotNull(nextStarted(NotifiService.class));
        assertTrue(prefs().getBoolean("syokaikidou_kanryou", false));

        prefs().edit().putInt("notifi_pattern", 2).commit();
        main();
        // Pattern 2 starts the notification only while a boost is active; pattern 1 starts it
        // always.
        assertNull(nextStarted(NotifiService.class));
        prefs().edit().putBoolean("enhance_dousatyuu", true).commit();
        main();
        assertNotNull(nextStarted(NotifiService.class));

        // Turning per-app boost off starts neither detection nor the notification.
        prefs().edit().putBoolean("app_betsu", false).commit();
        main();
        assertNull(nextStarted(DetectService.class));
        assertNull(nextStarted(NotifiService.class));
    }

    @Test
    public void bottomNavigationShowsEachTabAndRecoloursItsItems() {
        MainActivity main = main();
        BottomNavigationViewEx navigation = main.findViewById(R.id.bottom_navigation);
        int selected = main.getColor(R.color.colorNavAccentSelected);
        int unselected = main.getColor(R.color.colorNavAccentUnselected);
        Class<?>[] tabs = {SettingsFragment.class, NotificationSettingsFragment.class, ThirdTabFragment.class};
        // Clicking tabs in the order 1, 2, 0 makes each click change from a different tab. Each
        // time, the selected item's text and icon tint must take the selected colour and the
        // others the unselected one.
        for (int tab : new int[]{1, 2, 0}) {
            navigation.getChildAt(tab).performClick();
            idle(0);
            assertEquals(tabs[tab], shown(main).getClass());
            for (int item = 0; item < 3; item++) {
                TextView view = (TextView) navigation.getChildAt(item);
                int colour = item == tab ? selected : unselected;
                assertEquals(colour, view.getCurrentTextColor());
                assertEquals(ColorStateList.valueOf(colour), view.getCompoundDrawableTintList());
            }
        }
        navigation.getChildAt(2).performClick();
        idle(0);
        // The third tab shows the version name, 1.0 in this build.
        TextView version = shown(main).getView().findViewById(R.id.version_text);
        assertEquals("1.0", version.getText().toString());
    }

    @Test
    public void optionsMenuSharesOpensTheStoreMailsAndShowsThePrivacyPage() {
        MainActivity main = main();
        host.clearNextStartedActivities();
        shadowOf(main).clickMenuItem(R.id.action_share);
        // Share and mail go through a chooser, so the real intent is in EXTRA_INTENT.
        Intent share = host.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + app.getPackageName()));

        shadowOf(main).clickMenuItem(R.id.action_apps);
        assertTrue(host.getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));

        shadowOf(main).clickMenuItem(R.id.action_mail);
        Intent mail = host.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Version: 1.0"));

        shadowOf(main).clickMenuItem(R.id.action_review);
        assertEquals("market://details?id=" + app.getPackageName(), host.getNextStartedActivity().getDataString());

        Intent page = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(MainActivity.siteUrl));
        shadowOf(main).clickMenuItem(R.id.privacy);
        // With no activity able to open the privacy page, nothing is started.
        assertNull(host.getNextStartedActivity());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.applicationInfo = new ApplicationInfo();
        browser.activityInfo.packageName = browser.activityInfo.applicationInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(page, browser);
        shadowOf(main).clickMenuItem(R.id.privacy);
        assertEquals(MainActivity.siteUrl, host.getNextStartedActivity().getDataString());
    }

    @Test
    public void reviewOpensThreeDaysAfterFirstStartAndEitherButtonEndsIt() {
        main();
        assertNull(host.getNextStartedActivity());
        // 259,200,000 ms is three days; one more minute puts the first start just past the limit,
        // so the review screen opens.
        prefs().edit().putLong("reviewtime2", System.currentTimeMillis() - 259200000L - 60000).commit();
        main();
        Intent review = host.getNextStartedActivity();
        assertEquals(Review.class.getName(), review.getComponent().getClassName());

        Review later = start(Review.class, review);
        // Either button ends the prompt for good through "reviewzumi"; only button2 also opens the
        // store page.
        later.findViewById(R.id.button1).performClick();
        assertTrue(later.isFinishing());
        assertTrue(prefs().getBoolean("reviewzumi", false));
        assertNull(host.getNextStartedActivity());

        prefs().edit().putBoolean("reviewzumi", false).commit();
        Review rate = start(Review.class, review);
        rate.findViewById(R.id.button2).performClick();
        assertTrue(rate.isFinishing());
        assertTrue(prefs().getBoolean("reviewzumi", false));
        assertEquals("market://details?id=" + app.getPackageName(), host.getNextStartedActivity().getDataString());

        // Once "reviewzumi" is set, a later start opens no review.
        main();
        assertNull(host.getNextStartedActivity());
    }
}
