/*
 * Hands each widget update to WidgetService2 by starting it, after the base class has handled the
 * update.
 */
package jp.gartenia.android.videoenhancerpro;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The home-screen widget. WidgetService2 builds its views on every update.
 */
public class WidgetProvider2 extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // A failure to start the service is caught here, so it does not propagate out of the
        // update broadcast.
        try {
            context.startService(new Intent(context, WidgetService2.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
}
