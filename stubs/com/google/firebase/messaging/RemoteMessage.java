// Stand-in for Firebase Messaging's push message, read from the extras of the intent that starts
// the messaging service: "from" is the sender, "title" and "body" the notification part, every
// other extra the data map.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    public final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    public String getFrom() {
        return extras.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            if (!key.equals("from") && !key.equals("title") && !key.equals("body")) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
        return data;
    }

    /** The notification part, or null when the message has no title and no body. */
    public Notification getNotification() {
        return extras.containsKey("title") || extras.containsKey("body") ? new Notification() : null;
    }

    public class Notification {

        public String getTitle() {
            return extras.getString("title");
        }

        public String getBody() {
            return extras.getString("body");
        }
    }
}
