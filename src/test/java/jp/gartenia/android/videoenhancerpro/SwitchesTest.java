/*
 * Robolectric tests of the app's on/off switch, the "app_betsu" preference, as each entry point
 * flips or reports it: the shortcut activity, the quick settings tile, the home screen widget, the
 * boot and update receivers, the restart activity and push messages. Each test writes preferences,
 * drives one entry point through helpers of AppTestBase or the small wrappers here, then checks
 * the preference, the services started or stopped, the next activity and any posted notification.
 * The wrappers shortcut, tileClick and widgetTouch share one shape, so the rules test can loop
 * over them. Many checks come only after an idle call, because some services are expected to start
 * late, not at once.
 */
package jp.gartenia.android.videoenhancerpro;

import static android.app.AppOpsManager.MODE_ALLOWED;
import static android.app.AppOpsManager.MODE_IGNORED;
import static android.app.AppOpsManager.OPSTR_GET_USAGE_STATS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.android.internal.appwidget.IAppWidgetService;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SwitchesTest extends AppTestBase {

    /**
     * An unset key counts as off, since the default passed is false.
     */
    boolean on() {
        return prefs().getBoolean("app_betsu", false);
    }

    /**
     * Only for explicit intents: an intent without a component gives null from getComponent, and
     * this then throws NullPointerException.
     */
    String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * One launch with a bare explicit intent and no extras; the tests count each such launch as
     * one press of the switch.
     */
    void shortcut() {
        start(App_short.class, new Intent(app, App_short.class));
    }

    /**
     * Builds a fresh service on each call. onStartListening runs before it is returned, so the
     * tile already shows the current preference; test 12 reads STATE_ACTIVE right after this with
     * no click.
     */
    QuickSettingTileService2 tile() {
        QuickSettingTileService2 tile = Robolectric.buildService(QuickSettingTileService2.class).create().get();
        tile.onStartListening();
        return tile;
    }

    /**
     * A new tile for each click, so no tile object carries over between the rounds of the rules
     * test.
     */
    void tileClick() {
        tile().onClick();
        idle(0);
    }

    /**
     * The same action the widget's tap sends; test 13 checks that the manifest routes this action
     * to WidgetService2.
     */
    void widgetTouch() {
        startService(WidgetService2.class, new Intent(app, WidgetService2.class).setAction(WidgetService2.widgetTouchAction));
    }

    /** Robolectric's manager has no system service, so updates by provider would be dropped: stand in for it. */
    AppWidgetManager widgetHost() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Every call on the proxy returns null. Only updateAppWidgetProvider does anything: it
        // copies the views to each widget id of that provider through the manager, where the
        // shadow keeps them for getViewFor.
        Object service = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IAppWidgetService.class}, (proxy, method, args) -> {
            if (method.getName().equals("updateAppWidgetProvider")) {
                manager.updateAppWidget(manager.getAppWidgetIds((ComponentName) args[0]), (RemoteViews) args[1]);
            }
            return null;
        });
        // Updates sent before this call are not replayed, so tests call widgetHost before creating
        // a widget, as test 13 does.
        ReflectionHelpers.setField(manager, "mService", service);
        return manager;
    }

    /** Delivers a broadcast to the receivers the manifest routes it to. */
    void deliver(Intent intent) throws Exception {
        // Only the copy used for the query gets the package set, so each receiver's onReceive gets
        // the intent unchanged. Receivers are built with their no-argument constructor and run in
        // the order the package manager lists them; if none matches, nothing runs.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(new Intent(intent).setPackage(app.getPackageName()), 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
        }
        idle(0);
    }

    int widgetIcon(AppWidgetManager manager, int id) {
        // Finds R.id.ImageViewId in the views the shadow keeps for this widget, then asks the
        // drawable's shadow which resource it came from, for example R.mipmap.widget_app_off.
        ImageView icon = shadowOf(manager).getViewFor(id).findViewById(R.id.ImageViewId);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // 11
    @Test
    public void shortcutReturnsItsIntentAndSwitchesTheBoostOffAndOn() {
        // Starts with the switch on. The first launch must finish at once with RESULT_OK and a
        // result intent naming App_short and the label te54, and must also turn the switch off,
        // stopping NotifiService and DetectService.
        prefs().edit().putBoolean("app_betsu", true).commit();
        App_short first = start(App_short.class, new Intent(app, App_short.class));
        assertTrue(first.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        Intent result = shadowOf(first).getResultIntent();
        assertEquals(App_short.class.getName(), name(result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)));
        assertEquals(app.getString(R.string.te54), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertFalse(on());
        assertNotNull(nextStopped(NotifiService.class));
        assertNotNull(nextStopped(DetectService.class));

        // The second, identical launch turns the switch back on. DetectService is absent right
        // after it and appears only after idle(100), so its start is expected to come late.
        shortcut();
        assertTrue(on());
        assertNotNull(nextStarted(ChangeBrightnessService.class));
        assertNotNull(nextStarted(NotifiService.class));
        assertNull(nextStarted(DetectService.class));
        idle(100);
        assertNotNull(nextStarted(DetectService.class));
    }

    // 12
    @Test
    public void tileMirrorsTheSwitchAndAClickTogglesItAndReopensAShownMain() {
        // With the switch on, a fresh tile must report STATE_ACTIVE before any click.
        prefs().edit().putBoolean("app_betsu", true).commit();
        QuickSettingTileService2 tile = tile();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());

        // Turning off from the tile stops DetectService and starts WidgetService2. With
        // "main_hyoujityuu" unset, no activity may be opened.
        tile.onClick();
        assertFalse(on());
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        assertNotNull(nextStopped(DetectService.class));
        assertNotNull(nextStarted(WidgetService2.class));
        assertNull(host.getNextStartedActivity());

        // With "main_hyoujityuu" set, the click that turns the switch on must also open
        // MainActivity. The idle(100) comes before the checks, so DetectService's late start is
        // included.
        prefs().edit().putBoolean("main_hyoujityuu", true).commit();
        tile.onClick();
        idle(100);
        assertTrue(on());
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        assertEquals(MainActivity.class.getName(), name(host.getNextStartedActivity()));
        assertNotNull(nextStarted(ChangeBrightnessService.class));
        assertNotNull(nextStarted(WidgetService2.class));
        assertNotNull(nextStarted(DetectService.class));
    }

    // 13
    @Test
    public void widgetShowsTheSwitchAndATouchTogglesIt() {
        prefs().edit().putBoolean("app_betsu", false).commit();
        // The widget host must be in place before createWidget, since the provider's update must
        // reach the shadow's views.
        AppWidgetManager manager = widgetHost();
        int id = shadowOf(manager).createWidget(WidgetProvider2.class, R.layout.main2);
        // The provider is expected to request WidgetService2. The test runs that same intent
        // itself so the first icon, off, gets drawn.
        startService(WidgetService2.class, nextStarted(WidgetService2.class));
        assertEquals(R.mipmap.widget_app_off, widgetIcon(manager, id));

        // The touch intent has no component, only the action and this package, so this checks that
        // the manifest alone routes the action to WidgetService2.
        Intent touch = new Intent(WidgetService2.widgetTouchAction).setPackage(app.getPackageName());
        assertEquals(WidgetService2.class.getName(), app.getPackageManager().resolveService(touch, 0).serviceInfo.name);
        widgetTouch();
        assertTrue(on());
        assertEquals(R.mipmap.widget_app_on, widgetIcon(manager, id));
        assertNotNull(nextStarted(ChangeBrightnessService.class));

        // A second touch turns the switch back off, so the icon returns to widget_app_off and
        // DetectService is stopped.
        widgetTouch();
        assertFalse(on());
        assertEquals(R.mipmap.widget_app_off, widgetIcon(manager, id));
        assertNotNull(nextStopped(DetectService.class));
    }

    // 14
    @Test
    public void bootAfterSetupParksTheBoostAndItsNotificationRestartsIt() throws Exception {
        // "syokaikidou_kanryou" must be true, or the receiver test shows boot starts nothing. The
        // switch is on, so boot has something to park.
        prefs().edit().putBoolean("syokaikidou_kanryou", true).putBoolean("app_betsu", true).commit();
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent park = nextStarted(MainEmptyService.class);
        assertTrue(park.getBooleanExtra("from_update", false));

        // Running the parked start turns the switch off and must post notification 111111999,
        // whose tap opens MainEmptyActivity.
        startService(MainEmptyService.class, park);
        assertFalse(on());
        Notification parked = shadowOf(notifications()).getNotification(111111999);
        Intent restart = shadowOf(parked.contentIntent).getSavedIntent();
        assertEquals(MainEmptyActivity.class.getName(), name(restart));

        // MainEmptyActivity must finish at once and turn the switch on. ChangeBrightnessService,
        // NotifiService and WidgetService2 come after the first idle(100), and DetectService only
        // after the second.
        assertTrue(start(MainEmptyActivity.class, restart).isFinishing());
        assertTrue(on());
        idle(100);
        assertNotNull(nextStarted(ChangeBrightnessService.class));
        assertNotNull(nextStarted(NotifiService.class));
        assertNotNull(nextStarted(WidgetService2.class));
        assertNull(nextStarted(DetectService.class));
        idle(100);
        assertNotNull(nextStarted(DetectService.class));
    }

    // 17
    @Test
    public void pushWithDataShowsANotificationThatOpensMainThroughMainActivity0() {
        // The stubbed FirebaseMessagingService turns these extras into a RemoteMessage. With an
        // "id" present, a plain notification 6521 is expected, not a foreground one.
        MyFirebaseMessagingService service = startService(MyFirebaseMessagingService.class, new Intent(app, MyFirebaseMessagingService.class)
                .putExtra("from", "fcm").putExtra("title", "Sale").putExtra("body", "Half price").putExtra("id", "7"));
        assertNull(shadowOf(service).getLastForegroundNotification());
        Notification shown = shadowOf(notifications()).getNotification(6521);
        assertEquals("Sale", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Half price", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // The tap goes through MainActivity0, which must finish at once and hand on to
        // MainActivity.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity0.class.getName(), name(open));
        assertTrue(start(MainActivity0.class, open).isFinishing());
        assertEquals(MainActivity.class.getName(), name(host.getNextStartedActivity()));
    }

    // 18
    @Test
    public void widgetServiceNotificationOpensItsChannelSettings() {
        // Started with no action, the service must post a foreground notification. Its tap opens
        // NotifiSettingActivity100, which finishes and opens this app's settings for channel
        // my_channel_id_0111111.
        WidgetService2 service = startService(WidgetService2.class, new Intent(app, WidgetService2.class));
        Intent open = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertTrue(start(NotifiSettingActivity100.class, open).isFinishing());

        Intent settings = host.getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("my_channel_id_0111111", settings.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    // Rules

    @Test
    public void everySwitchNeedsUsageAccessToTurnOnAndRestoresOrNotifiesOnlyWhileEnhancing() {
        // All three toggles go through the same four rounds. The preferences are reset at the top
        // of each round, since the previous toggle ends with the switch on.
        for (Runnable toggle : new Runnable[]{this::shortcut, this::tileClick, this::widgetTouch}) {
            // The switch is on and "enhance_dousatyuu" is true, so turning it off must start
            // RestoreBrightnessService.
            prefs().edit().putBoolean("app_betsu", true).putBoolean("enhance_dousatyuu", true).putInt("notifi_pattern", 2).commit();
            setOp(OPSTR_GET_USAGE_STATS, MODE_ALLOWED);
            toggle.run();
            assertFalse(on());
            assertNotNull(nextStarted(RestoreBrightnessService.class));

            // With the usage-stats op set to ignored, a turn-on must fail: the switch stays off,
            // toast te200000 shows, and ChangeBrightnessService does not start.
            setOp(OPSTR_GET_USAGE_STATS, MODE_IGNORED);
            toggle.run();
            assertFalse(on());
            assertEquals(app.getString(R.string.te200000), ShadowToast.getTextOfLatestToast());
            assertNull(nextStarted(ChangeBrightnessService.class));

            // Access is back and "notifi_pattern" is 2, so turning on must start NotifiService.
            setOp(OPSTR_GET_USAGE_STATS, MODE_ALLOWED);
            toggle.run();
            assertTrue(on());
            assertNotNull(nextStarted(NotifiService.class));

            // With "enhance_dousatyuu" false, turning off must skip RestoreBrightnessService and
            // turning on must skip NotifiService.
            prefs().edit().putBoolean("enhance_dousatyuu", false).commit();
            toggle.run();
            assertFalse(on());
            assertNull(nextStarted(RestoreBrightnessService.class));
            toggle.run();
            assertTrue(on());
            assertNull(nextStarted(NotifiService.class));
            // Lets late starts from this turn-on run before the next toggle's rounds begin.
            idle(100);
        }
    }

    @Test
    public void receiversStartNothingBeforeSetupOrWhileOffAndUpdateOnlyOnItsAction() throws Exception {
        // Before "syokaikidou_kanryou" is set, neither broadcast may start MainEmptyService, even
        // with the switch on.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        Intent update = new Intent(Intent.ACTION_MY_PACKAGE_REPLACED);
        prefs().edit().putBoolean("app_betsu", true).commit();
        deliver(boot);
        deliver(update);
        assertNull(nextStarted(MainEmptyService.class));

        // After setup, a switch that is off still blocks both broadcasts.
        prefs().edit().putBoolean("syokaikidou_kanryou", true).putBoolean("app_betsu", false).commit();
        deliver(boot);
        deliver(update);
        assertNull(nextStarted(MainEmptyService.class));

        prefs().edit().putBoolean("app_betsu", true).commit();
        // Called directly with the boot action, UpdateBroadcastReceiver must do nothing. Only
        // MY_PACKAGE_REPLACED makes it start MainEmptyService with "from_update" set.
        new UpdateBroadcastReceiver().onReceive(app, boot);
        assertNull(nextStarted(MainEmptyService.class));
        deliver(update);
        assertTrue(nextStarted(MainEmptyService.class).getBooleanExtra("from_update", false));
    }

    @Test
    public void restartStartsTheNotificationForPatternTwoOnlyWhileEnhancing() {
        // With the "restart" extra and "notifi_pattern" 2, NotifiService may start only once
        // "enhance_dousatyuu" is true. The idle(200) leaves room for a late start.
        Intent restart = new Intent(app, MainEmptyActivity.class).putExtra("restart", true);
        prefs().edit().putInt("notifi_pattern", 2).commit();
        start(MainEmptyActivity.class, restart);
        idle(200);
        assertNull(nextStarted(NotifiService.class));

        prefs().edit().putBoolean("enhance_dousatyuu", true).commit();
        start(MainEmptyActivity.class, restart);
        idle(200);
        assertNotNull(nextStarted(NotifiService.class));
    }

    @Test
    public void pushWithoutDataPostsNothingAndAClickActionOpensTheStorePage() {
        // One push lacks "id" and the other lacks title and body. Neither may post notification
        // 6521.
        startService(MyFirebaseMessagingService.class, new Intent(app, MyFirebaseMessagingService.class)
                .putExtra("from", "fcm").putExtra("title", "Sale").putExtra("body", "Half price"));
        startService(MyFirebaseMessagingService.class, new Intent(app, MyFirebaseMessagingService.class)
                .putExtra("from", "fcm").putExtra("id", "7"));
        assertNull(shadowOf(notifications()).getNotification(6521));

        // A "click_action" extra makes MainActivity0 finish and open the store page for that
        // package id.
        Intent store = new Intent(app, MainActivity0.class).putExtra("click_action", "com.example.game");
        assertTrue(start(MainActivity0.class, store).isFinishing());
        assertEquals("market://details?id=com.example.game", host.getNextStartedActivity().getDataString());
    }
}
