/*
 * Robolectric tests for the brightness boost path. DetectService reads foreground events and
 * stores the package in front. It then queues ChangeBrightnessService, which queues
 * NotifiSwitchService, which sets the screen brightness for the stored strength. Robolectric only
 * records a started service, so each test starts the queued intent itself through run(), in that
 * order. The "app" prefs carry state between the services: the saved brightness and mode, the
 * active flag, the notification pattern and the per-package strengths. Other tests check the
 * notification, RestoreBrightnessService and PermissionAutobackService.
 */
package jp.gartenia.android.videoenhancerpro;

import static android.provider.Settings.System.SCREEN_BRIGHTNESS;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BoostTest extends AppTestBase {

    /**
     * Throws if the key was never written, so a missing setting fails the test instead of reading
     * as zero.
     */
    int setting(String name) throws Settings.SettingNotFoundException {
        return Settings.System.getInt(app.getContentResolver(), name);
    }

    /**
     * The mode is written before the level. Both are plain system settings, so a test can reset
     * the screen between steps without going through the app.
     */
    void screen(int mode, int brightness) {
        Settings.System.putInt(app.getContentResolver(), SCREEN_BRIGHTNESS_MODE, mode);
        Settings.System.putInt(app.getContentResolver(), SCREEN_BRIGHTNESS, brightness);
    }

    <T extends Service> T run(Class<T> type) {
        // Takes the next recorded intent for this service type, dropping any other services queued
        // before it, and runs it. The intent is the one the previous service sent, extras
        // included.
        return startService(type, nextStarted(type));
    }

    /**
     * Strength 0 is no boost and 3 is the strongest, matching the values kept per package in
     * prefs.
     */
    Intent strength(int level) {
        return new Intent(app, NotifiSwitchService.class).putExtra("enhance_strength", level);
    }

    @Test
    public void detectServiceBoostsEachAppInFrontByItsStrengthAndRestoresForAnAppWithNone() throws Exception {
        // The app sets the window brightness through the kept MainEmptyActivity instance, so that
        // instance must exist before any boost.
        emptyActivityReady();
        screen(SCREEN_BRIGHTNESS_MODE_AUTOMATIC, 100);
        // Strengths are stored under the package name itself: video.app gets 1 and game.app gets
        // 3. Any package without a key, like mail.app below, reads as no boost.
        prefs().edit().putInt("video.app", 1).putInt("game.app", 3).commit();
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // The event times go from oldest to newest (3000, 2000 and 1000 ms back), so the newest
        // foreground event is the one the service polls out each time.
        shadowOf(usage).addEvent("video.app", now - 3000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        DetectService detect = startService(DetectService.class, new Intent(app, DetectService.class));

        // await checks up to 100 times, 20 ms apart, letting the detection timer post its result
        // to the main looper.
        await(() -> "video.app".equals(prefs().getString("current_package_name", null)));
        run(ChangeBrightnessService.class);
        run(NotifiSwitchService.class);
        // Strength 1 from 100 gives 150. The boost also switches automatic brightness to manual,
        // or the set level would not hold.
        assertEquals(150, setting(SCREEN_BRIGHTNESS));
        assertEquals(SCREEN_BRIGHTNESS_MODE_MANUAL, setting(SCREEN_BRIGHTNESS_MODE));
        // The window value is the 0 to 255 setting scaled to 0 to 1: 150 / 255 ≈ 0.588.
        assertEquals(150 / 255f, MainEmptyActivity.getInstance().getWindow().getAttributes().screenBrightness, 0.001);
        // The state from before the boost is saved, 100 and automatic, so a later restore can put
        // it back.
        assertEquals(100, prefs().getInt("previous_brightness", 0));
        assertEquals(SCREEN_BRIGHTNESS_MODE_AUTOMATIC, prefs().getInt("previous_brightness_mode", -1));

        shadowOf(usage).addEvent("game.app", now - 2000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        await(() -> "game.app".equals(prefs().getString("current_package_name", null)));
        run(ChangeBrightnessService.class);
        run(NotifiSwitchService.class);
        assertEquals(255, setting(SCREEN_BRIGHTNESS));
        // Moving from one boosted app to another keeps the first saved value, 100, rather than
        // saving the boosted 150.
        assertEquals(100, prefs().getInt("previous_brightness", 0));

        shadowOf(usage).addEvent("mail.app", now - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        await(() -> "mail.app".equals(prefs().getString("current_package_name", null)));
        run(ChangeBrightnessService.class);
        run(NotifiSwitchService.class);
        // A package with no strength restores the saved 100 and automatic mode, and clears the
        // active flag.
        assertEquals(100, setting(SCREEN_BRIGHTNESS));
        assertEquals(SCREEN_BRIGHTNESS_MODE_AUTOMATIC, setting(SCREEN_BRIGHTNESS_MODE));
        assertFalse(prefs().getBoolean("enhance_dousatyuu", true));

        // onDestroy is called directly; it must stop and null the polling timer, or it would keep
        // posting detection work.
        detect.onDestroy();
        assertNull(detect.pollTimer);
    }

    @Test
    public void changeBrightnessRefreshesOnlyThePatternOneNotificationWhenNothingIsBoosted() {
        // With the current package unboosted, only pattern 1 makes ChangeBrightnessService start
        // NotifiService; pattern 2 starts nothing.
        prefs().edit().putString("current_package_name", "mail.app").putInt("notifi_pattern", 2).commit();
        startService(ChangeBrightnessService.class, new Intent());
        assertNull(host.getNextStartedService());
        prefs().edit().putInt("notifi_pattern", 1).commit();
        startService(ChangeBrightnessService.class, new Intent());
        assertEquals(NotifiService.class.getName(), host.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void absoluteLevelsAreFloorsAndRelativeLevelsCloseTheGapToFull() throws Exception {
        // With no MainEmptyActivity instance, the switch service first starts that activity. After
        // 100 ms it queues itself again with the same strength.
        startService(NotifiSwitchService.class, strength(2));
        assertEquals(MainEmptyActivity.class.getName(), host.getNextStartedActivity().getComponent().getClassName());
        MainEmptyActivity.instance = null;
        idle(100);
        assertEquals(2, nextStarted(NotifiSwitchService.class).getIntExtra("enhance_strength", 0));

        emptyActivityReady();
        screen(SCREEN_BRIGHTNESS_MODE_MANUAL, 180);
        // Absolute levels act as floors from a manual 180: level 1 (which gave 150 from 100)
        // leaves 180 alone, level 2 raises it to 200, level 3 to 255.
        int[] absolute = {180, 200, 255};
        for (int level = 1; level <= 3; level++) {
            startService(NotifiSwitchService.class, strength(level));
            assertEquals(absolute[level - 1], setting(SCREEN_BRIGHTNESS));
            // The screen is reset after each level, so each level is measured from 180.
            screen(SCREEN_BRIGHTNESS_MODE_MANUAL, 180);
        }
        // Only the first boost saved a value, so 180 stays as the saved brightness across the
        // three levels.
        assertEquals(180, prefs().getInt("previous_brightness", 0));
        // Going down from 3 to 1 works from the saved 180 rather than the boosted 255, giving 180
        // back.
        startService(NotifiSwitchService.class, strength(3));
        startService(NotifiSwitchService.class, strength(1));
        assertEquals(180, setting(SCREEN_BRIGHTNESS));

        startService(NotifiSwitchService.class, strength(0));
        screen(SCREEN_BRIGHTNESS_MODE_MANUAL, 100);
        prefs().edit().putBoolean("relative", true).commit();
        // Relative levels move the level part of the way from 100 toward 255: 138, 177 and 214 for
        // levels 1 to 3.
        int[] relative = {138, 177, 214};
        for (int level = 1; level <= 3; level++) {
            startService(NotifiSwitchService.class, strength(level));
            assertEquals(relative[level - 1], setting(SCREEN_BRIGHTNESS));
        }
    }

    @Test
    public void notificationShowsTheCurrentAppAndItsStrengthAndItsButtonsSendThatStrength() {
        emptyActivityReady();
        Bitmap icon = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        shadowOf(app.getPackageManager()).setApplicationIcon("video.app", new BitmapDrawable(app.getResources(), icon));
        // The active flag and strength 2 for the package in front decide which of the four buttons
        // is highlighted.
        prefs().edit().putString("current_package_name", "video.app").putInt("video.app", 2)
                .putBoolean("enhance_dousatyuu", true).commit();
        NotifiService service = startService(NotifiService.class, new Intent());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The foreground id is 111 and the channel is "my_channel_id_01" for the default priority.
        assertEquals(111, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("my_channel_id_01", notification.getChannelId());
        assertEquals(R.layout.notification_layout2, notification.contentView.getLayoutId());

        FrameLayout parent = new FrameLayout(app);
        View view = notification.contentView.apply(app, parent);
        assertEquals(app.getString(R.string.te127), ((TextView) view.findViewById(R.id.text0)).getText().toString());
        // Button 2, for strength 2, gets themeColor2 and the other three the plain button colour.
        assertButtonColours(view, R.color.notifi_button_text, R.color.notifi_button_text, R.color.themeColor2, R.color.notifi_button_text);
        assertNotNull(((ImageView) view.findViewById(R.id.current_app_icon)).getDrawable());
        // The notification button sends its strength to NotifiSwitchService; button3 sends 3.
        view.findViewById(R.id.button3).performClick();
        idle(0);
        assertEquals(3, nextStarted(NotifiSwitchService.class).getIntExtra("enhance_strength", 0));
    }

    void assertButtonColours(View view, int... colours) {
        // The four text ids are in strength order 0 to 3, matching the colour arguments.
        int[] texts = {R.id.button_text0, R.id.button_text1, R.id.button_text2, R.id.button_text3};
        for (int i = 0; i < 4; i++) {
            assertEquals(app.getColor(colours[i]), ((TextView) view.findViewById(texts[i])).getCurrentTextColor());
        }
    }

    @Test
    public void notificationTakesItsChannelAndPriorityFromPrefsAndItsLayoutFromTheNightMode() {
        // Pref values 1 to 5 map in order onto the five notification priorities, from minimum to
        // maximum.
        int[] priorities = {Notification.PRIORITY_MIN, Notification.PRIORITY_LOW, Notification.PRIORITY_DEFAULT,
                Notification.PRIORITY_HIGH, Notification.PRIORITY_MAX};
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int priority = 1; priority <= 5; priority++) {
            prefs().edit().putInt("priority", priority).commit();
            Notification notification = shadowOf(startService(NotifiService.class, new Intent())).getLastForegroundNotification();
            assertEquals(priorities[priority - 1], notification.priority);
            // Only priority 1 uses the second channel, which is created with minimum importance.
            assertEquals(priority == 1 ? "my_channel_id_02" : "my_channel_id_01", notification.getChannelId());
        }
        assertEquals(NotificationManager.IMPORTANCE_MIN, manager.getNotificationChannel("my_channel_id_02").getImportance());

        // The night qualifier switches to the night layout and text. With no package or active
        // flag set, button 0 is highlighted.
        RuntimeEnvironment.setQualifiers("+night");
        Notification notification = shadowOf(startService(NotifiService.class, new Intent())).getLastForegroundNotification();
        assertEquals(R.layout.notification_layout2_night, notification.contentView.getLayoutId());
        View view = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals(app.getString(R.string.te128), ((TextView) view.findViewById(R.id.text0)).getText().toString());
        assertButtonColours(view, R.color.themeColor2, R.color.notifi_button_text, R.color.notifi_button_text, R.color.notifi_button_text);
    }

    @Test
    public void restoreBrightnessPutsBackTheSavedModeAndBrightnessOnceMainEmptyActivityExists() throws Exception {
        screen(SCREEN_BRIGHTNESS_MODE_MANUAL, 255);
        // Saved mode 1 is automatic, so the restore should end in automatic mode at 80.
        prefs().edit().putInt("previous_brightness", 80).putInt("previous_brightness_mode", 1).putBoolean("enhance_dousatyuu", true).commit();
        startService(RestoreBrightnessService.class, new Intent());
        // As with the switch service, restore first starts MainEmptyActivity when no instance
        // exists, and retries after 100 ms.
        assertEquals(MainEmptyActivity.class.getName(), host.getNextStartedActivity().getComponent().getClassName());
        emptyActivityReady();
        idle(100);
        RestoreBrightnessService service = run(RestoreBrightnessService.class);
        assertEquals(80, setting(SCREEN_BRIGHTNESS));
        assertEquals(SCREEN_BRIGHTNESS_MODE_AUTOMATIC, setting(SCREEN_BRIGHTNESS_MODE));
        assertFalse(prefs().getBoolean("enhance_dousatyuu", true));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Restore runs as a foreground service with id 111111 and stops itself when done.
        assertEquals(111111, shadowOf(service).getLastForegroundNotificationId());
    }

    @Test
    public void permissionAutobackReopensMainActivityOnceThePermissionIsGranted() throws Exception {
        setOp(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_IGNORED);
        PermissionAutobackService usage = startService(PermissionAutobackService.class, new Intent().putExtra("usage", true));
        // A second start command must not add a second watcher; the later one-second check shows
        // only one reopen happens.
        usage.onStartCommand(new Intent().putExtra("usage", true), 0, 2);
        Thread.sleep(100);
        idle(0);
        // While the op is still ignored, nothing is reopened.
        assertNull(host.getNextStartedActivity());
        setOp(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_ALLOWED);
        await(() -> host.peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), host.getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(usage).isStoppedBySelf());
        // After a further second no other MainActivity start appears, so the watcher stopped after
        // granting.
        Thread.sleep(1000);
        idle(0);
        assertNull(host.getNextStartedActivity());

        setOp(AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.MODE_IGNORED);
        PermissionAutobackService system = startService(PermissionAutobackService.class, new Intent().putExtra("system", true));
        setOp(AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.MODE_ALLOWED);
        await(() -> host.peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), host.getNextStartedActivity().getComponent().getClassName());
        // The write-settings watcher reopens MainActivity but does not stop itself, so the test
        // destroys it directly.
        assertFalse(shadowOf(system).isStoppedBySelf());
        system.onDestroy();
    }
}
