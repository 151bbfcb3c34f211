/*
 * Runs the nested Robolectric test from a plain main method and ends the process with its result.
 * The test starts the matching launcher, then keeps taking queued activity starts, starting each
 * one of this app's activities through start and keeping the last that did not finish as the
 * screen. That screen's decor view is drawn into a bitmap, the latest showing dialog is drawn over
 * it, the texts of both are printed, and the picture is saved as a PNG.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts a launcher activity of the manifest as a launcher does, follows the activities it starts,
 * then writes a PNG of the screen to target/ and prints the texts it shows. The system property
 * "launch" picks the launcher by the start of its class name (default: the app's own package).
 */
public class Launch {

    /**
     * Each failure's trace is printed, and the exit code is 0 only when every test passed.
     */
    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Screen.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics make decor.draw fill the bitmap with real pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {

        @Test
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // The default prefix is the package name plus a dot, so it matches any launcher class
            // in the app's own package.
            String prefix = System.getProperty("launch", app.getPackageName() + ".");
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            Activity screen = null;
            // Each match is started in turn, and the last one becomes the screen. At least one
            // match is needed, since the drawing below reads screen.
            for (ResolveInfo info : app.getPackageManager().queryIntentActivities(intent, 0)) {
                if (info.activityInfo.name.startsWith(prefix)) {
                    intent.setClassName(app, info.activityInfo.name);
                    screen = start(intent);
                }
            }
            // Follows the activities started on the way, as Android would.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                // getNextStartedActivity removes each intent it returns, so the loop also follows
                // activities started by the ones started here, and it ends when the queue is
                // empty. Only explicit intents into this package are started; any other is just
                // printed.
                if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                    Activity started = start(next);
                    // An activity that finished at once, such as one that only hands on to
                    // another, does not replace the screen.
                    if (!started.isFinishing()) {
                        screen = started;
                    }
                } else {
                    System.out.println("(started outside the app: " + next + ")");
                }
            }
            View decor = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            System.out.println("Screen: " + screen.getClass().getName());
            print(decor);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View dialogDecor = dialog.getWindow().getDecorView();
                canvas.drawColor(0x99000000);
                // Centres the dialog: for a bitmap 1080 wide and a dialog 900 wide, the shift is
                // (1080 - 900) / 2 = 90.
                canvas.translate((bitmap.getWidth() - dialogDecor.getWidth()) / 2f, (bitmap.getHeight() - dialogDecor.getHeight()) / 2f);
                dialogDecor.draw(canvas);
                System.out.println("Dialog:");
                print(dialogDecor);
            }
            // Each non-word character becomes an underscore, so a prefix "a.b." gives
            // "a_b_screen.png". FileOutputStream throws FileNotFoundException if the target
            // directory does not exist.
            File png = new File("target", prefix.replaceAll("\\W", "_") + "screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
        }

        static Activity start(Intent intent) throws Exception {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // An activity that finishes in onCreate goes no further, as on Android.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            // Runs the work the activity posted to the main thread, so any activities or dialogs
            // it starts are in place before the caller looks.
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        }

        /**
         * Depth first. A view that is not VISIBLE is skipped with all its children. Non-empty text
         * is printed with two leading spaces, and buttons print too, being TextViews.
         */
        static void print(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
