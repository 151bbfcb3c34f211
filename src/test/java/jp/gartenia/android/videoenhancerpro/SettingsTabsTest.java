/*
 * Robolectric tests for the two settings tabs and the app list. tab() opens MainActivity on one
 * bottom navigation tab and clears the recorded service starts, so checks only see what the row
 * clicks start or stop. install() adds a package with an ACTION_MAIN activity in the given
 * category, the kind of app the list and count read. Each test clicks rows, then checks prefs, the
 * row texts, dialogs and the recorded service starts and stops.
 */
package jp.gartenia.android.videoenhancerpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import app.list.data.model.AppItem;
import app.notification.settings.NotificationSettingsFragment;
import app.notification.settings.SettingsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

public class SettingsTabsTest extends AppTestBase {
    MainActivity main;

    View tab(int index) {
        emptyActivityReady();
        // emptyActivityReady runs first, so MainActivity opens in place rather than handing over.
        main = start(MainActivity.class, new Intent(app, MainActivity.class));
        ((android.view.ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(index).performClick();
        idle(0);
        // Starting MainActivity has already started services; clearing them keeps those starts out
        // of the checks.
        host.clearStartedServices();
        return main.getFragmentManager().findFragmentById(R.id.container).getView();
    }

    void click(View root, int id) {
        root.findViewById(id).performClick();
        idle(0);
    }

    DialogFragment dialog() {
        return (DialogFragment) main.getFragmentManager().findFragmentByTag("dialog");
    }

    /** Installs an app with a launcher activity, or the home app. */
    void install(String packageName, String label, String category) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        packages.installPackage(info);
        packages.setApplicationIcon(packageName, new ColorDrawable(Color.GRAY));
        ResolveInfo activity = new ResolveInfo();
        activity.activityInfo = new ActivityInfo();
        activity.activityInfo.packageName = packageName;
        activity.activityInfo.name = packageName + ".Main";
        activity.activityInfo.applicationInfo = info.applicationInfo;
        activity.nonLocalizedLabel = label;
        // Apps are found by the ACTION_MAIN intent with this category, so a home category can
        // stand for the home app.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(category), activity);
    }

    @Test
    public void settingsTabSwitchesThePerAppBoostOffAndOn() {
        prefs().edit().putBoolean("enhance_dousatyuu", true).commit();
        View root = tab(0);
        // Turning per-app boost off while active restores brightness and stops both the
        // notification and detection.
        click(root, R.id.layout0);
        assertFalse(prefs().getBoolean("app_betsu", true));
        assertFalse(((Switch) root.findViewById(R.id.onoff1)).isChecked());
        assertEquals(app.getString(R.string.te0014), ((TextView) root.findViewById(R.id.power_text)).getText().toString());
        assertNotNull(nextStarted(RestoreBrightnessService.class));
        assertNotNull(nextStopped(NotifiService.class));
        assertNotNull(nextStopped(DetectService.class));

        // Turning it back on starts ChangeBrightnessService and the notification at once;
        // DetectService follows after 100 ms.
        click(root, R.id.layout0);
        assertTrue(prefs().getBoolean("app_betsu", false));
        assertNotNull(nextStarted(ChangeBrightnessService.class));
        assertNotNull(nextStarted(NotifiService.class));
        idle(100);
        assertNotNull(nextStarted(DetectService.class));

        // With the key removed, the tap turns the boost on, so a missing value counts as off.
        prefs().edit().remove("app_betsu").commit();
        click(root, R.id.layout0);
        assertTrue(prefs().getBoolean("app_betsu", false));
    }

    @Test
    public void settingsTabRowsToggleRelativeExpandCountOpenTheListAndHelp() {
        install("video.app", "Video", Intent.CATEGORY_LAUNCHER);
        // The same package added three times, twice as launcher and once as home, is still counted
        // once. The stale stored count 7 is recomputed to 1.
        install("video.app", "Video", Intent.CATEGORY_LAUNCHER);
        install("video.app", "Video", Intent.CATEGORY_HOME);
        prefs().edit().putInt("video.app", 2).putInt("selected_app", 7).commit();
        View root = tab(0);
        assertEquals("1" + app.getString(R.string.te0012), ((TextView) root.findViewById(R.id.selected_app_text)).getText().toString());
        assertEquals(1, prefs().getInt("selected_app", 0));

        click(root, R.id.layout3);
        assertTrue(prefs().getBoolean("relative", false));
        assertTrue(((Switch) root.findViewById(R.id.onoff3)).isChecked());
        click(root, R.id.layout3);
        assertFalse(prefs().getBoolean("relative", true));

        // The expand row shows and hides the explanation text.
        click(root, R.id.expand);
        assertEquals(View.VISIBLE, root.findViewById(R.id.setsumei).getVisibility());
        click(root, R.id.expand);
        assertEquals(View.GONE, root.findViewById(R.id.setsumei).getVisibility());

        click(root, R.id.layout1);
        assertEquals(AppListActivity.class.getName(), host.getNextStartedActivity().getComponent().getClassName());

        click(root, R.id.layout2);
        assertTrue(dialog() instanceof SettingsFragment.AutoSaveHelpDialog);
        dialog().getDialog().findViewById(R.id.ok_button).performClick();
        idle(0);
        assertNull(dialog());
    }

    @Test
    public void appListShowsSelectedAppsFirstAndATapCyclesTheStrength() {
        // Only beta.app has a strength, so it comes first, followed by the unselected apps.
        install("home.app", "Home", Intent.CATEGORY_HOME);
        install("alpha.app", "Alpha", Intent.CATEGORY_LAUNCHER);
        install("beta.app", "Beta", Intent.CATEGORY_LAUNCHER);
        prefs().edit().putInt("beta.app", 2).commit();
        AppListActivity list = start(AppListActivity.class, new Intent(app, AppListActivity.class));
        ListView view = list.findViewById(R.id.listView);
        assertSame(AppListActivity.getAdapter(), view.getAdapter());
        String[] order = {"beta.app", "home.app", "alpha.app"};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], AppListActivity.getAdapter().getItem(i).packageName);
        }
        assertEquals(1, prefs().getInt("selected_app", 0));
        assertEquals(app.getString(R.string.enhance_strength2), ((TextView) row(0).findViewById(R.id.enhance_text)).getText().toString());

        // Each tap on alpha's set button steps its strength 1, 2, 3, 0 and writes it to prefs. The
        // selected count is 2 while alpha is nonzero and drops back to 1 at 0.
        int[] cycle = {1, 2, 3, 0};
        int[] selected = {2, 2, 2, 1};
        for (int i = 0; i < cycle.length; i++) {
            row(2).findViewById(R.id.set).performClick();
            AppItem alpha = AppListActivity.getAdapter().getItem(2);
            assertEquals(cycle[i], alpha.strength);
            assertEquals(cycle[i], prefs().getInt("alpha.app", -1));
            assertEquals(selected[i], prefs().getInt("selected_app", 0));
        }

        // Closing system dialogs, as the home key does, finishes the list.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        idle(0);
        assertTrue(list.isFinishing());
    }

    View row(int position) {
        return AppListActivity.getAdapter().getView(position, null, null);
    }

    @Test
    public void notificationTabSetsThePatternAndStopsOrStartsTheNotification() {
        View root = tab(1);
        // Pattern 3 stops the notification and starts nothing in its place.
        click(root, R.id.layout0);
        assertTrue(dialog() instanceof NotificationSettingsFragment.NotifiPatternDialogFragment);
        NotificationSettingsFragment.notifiPatternDialog.findViewById(R.id.select3).performClick();
        idle(0);
        assertEquals(3, prefs().getInt("notifi_pattern", 0));
        assertEquals(app.getString(R.string.te64), ((TextView) root.findViewById(R.id.notification_text)).getText().toString());
        assertNotNull(nextStopped(NotifiService.class));
        assertNull(nextStarted(NotifiService.class));
        assertNull(dialog());

        // With a boost active, choosing pattern 2 starts the notification again.
        prefs().edit().putBoolean("enhance_dousatyuu", true).commit();
        click(root, R.id.layout0);
        NotificationSettingsFragment.notifiPatternDialog.findViewById(R.id.select2).performClick();
        assertEquals(2, prefs().getInt("notifi_pattern", 0));
        assertNotNull(nextStarted(NotifiService.class));

        // The message row turns toast messages on and updates its text.
        click(root, R.id.layout3);
        assertTrue(prefs().getBoolean("toast_message", false));
        assertEquals(app.getString(R.string.te0013), ((TextView) root.findViewById(R.id.message_text)).getText().toString());
    }

    @Test
    public void priorityRestartsTheNotificationOnlyWhereThePatternKeepsItRunning() {
        View root = tab(1);
        // Under the default pattern 1 the notification is running, so a new priority stops and
        // restarts it to apply.
        click(root, R.id.layout1);
        assertTrue(dialog() instanceof NotificationSettingsFragment.PriorityDialogFragment);
        NotificationSettingsFragment.priorityDialog.findViewById(R.id.select1).performClick();
        assertEquals(1, prefs().getInt("priority", 0));
        assertEquals(app.getString(R.string.te66), ((TextView) root.findViewById(R.id.priority_text)).getText().toString());
        assertNotNull(nextStopped(NotifiService.class));
        assertNotNull(nextStarted(NotifiService.class));

        // Under pattern 3 there is no notification to restart, so a priority change starts and
        // stops nothing.
        prefs().edit().putInt("notifi_pattern", 3).commit();
        click(root, R.id.layout1);
        NotificationSettingsFragment.priorityDialog.findViewById(R.id.select4).performClick();
        assertEquals(4, prefs().getInt("priority", 0));
        assertNull(nextStopped(NotifiService.class));
        assertNull(nextStarted(NotifiService.class));
    }
}
