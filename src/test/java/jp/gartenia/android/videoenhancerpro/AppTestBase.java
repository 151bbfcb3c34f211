package jp.gartenia.android.videoenhancerpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the app's tests share: the "app" prefs, the host's records, and starting components. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    Application app;
    ShadowApplication host;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        host = shadowOf(app);
        // AsyncTasks run their background part at once; their results still go through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainEmptyActivity.instance = null;
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("app", Context.MODE_MULTI_PROCESS);
    }

    void setOp(String op, int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(op, Process.myUid(), app.getPackageName(), mode);
    }

    /** MainEmptyActivity as it stands after a plain start: finished, its instance kept. */
    void emptyActivityReady() {
        Robolectric.buildActivity(MainEmptyActivity.class).create();
        host.clearNextStartedActivities();
    }

    /** Starts an activity as Android does: one that finishes in onCreate goes no further. */
    <T extends Activity> T start(Class<T> type, Intent intent) {
        var controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        idle(0);
        return controller.get();
    }

    <T extends Service> T startService(Class<T> type, Intent intent) {
        T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        idle(0);
        return service;
    }

    /** Skips the started services up to the next of this type, and returns its intent. */
    Intent nextStarted(Class<?> type) {
        for (Intent intent; (intent = host.getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    Intent nextStopped(Class<?> type) {
        for (Intent intent; (intent = host.getNextStoppedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for a Timer thread's work, which it posts to the main looper. */
    void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        org.junit.Assert.assertTrue(condition.getAsBoolean());
    }
}
