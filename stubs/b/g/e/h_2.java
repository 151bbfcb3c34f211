// Stand-in for AndroidX's NotificationCompat (shrunk name b.g.e.h_2): its builder d_2 hands on to
// the framework's android.app.Notification.Builder.
package b.g.e;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.widget.RemoteViews;

public class h_2 {

    public static class d_2 {
        public final Notification.Builder builder;

        public d_2(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public d_2 a(long when) {
            builder.setWhen(when);
            return this;
        }

        public d_2 e(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public d_2 b(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public d_2 a(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public d_2 d(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public d_2 a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public d_2 c(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public d_2 a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public d_2 a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public d_2 a(RemoteViews views) {
            builder.setCustomContentView(views);
            return this;
        }

        public Notification a() {
            return builder.build();
        }
    }
}
