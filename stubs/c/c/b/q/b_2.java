// Stand-in for Firebase Messaging's push message (shrunk name c.c.b.q.b_2), read from the extras
// of the intent that starts the messaging service: "from" is the sender, "title" and "body" the
// notification part, every other extra the data map.
package c.c.b.q;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class b_2 {
    public final Bundle extras;

    public b_2(Bundle extras) {
        this.extras = extras;
    }

    /** The sender. */
    public String g() {
        return extras.getString("from");
    }

    /** The data map. */
    public Map<String, String> f() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            if (!key.equals("from") && !key.equals("title") && !key.equals("body")) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
        return data;
    }

    /** The notification part, or null when the message has no title and no body. */
    public a_2 i() {
        return extras.containsKey("title") || extras.containsKey("body") ? new a_2() : null;
    }

    public class a_2 {
        /** The title. */
        public String b() {
            return extras.getString("title");
        }

        /** The body. */
        public String a() {
            return extras.getString("body");
        }
    }
}
