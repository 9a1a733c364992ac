/* Stand-in for Firebase's RemoteMessage (stubs/): a push message read from the extras of the
 * Intent Android delivers: "from" is the sender, "gcm.notification.title" and
 * "gcm.notification.body" the notification, every other String extra goes into the data map. */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    static final String KEY_FROM = "from";
    static final String KEY_TITLE = "gcm.notification.title";
    static final String KEY_BODY = "gcm.notification.body";

    private final String from;
    private final Map<String, String> data = new HashMap<String, String>();
    private final Notification notification;

    RemoteMessage(Bundle extras) {
        String title = null;
        String body = null;
        String sender = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (!(value instanceof String)) {
                    continue;
                }
                if (KEY_FROM.equals(key)) {
                    sender = (String) value;
                } else if (KEY_TITLE.equals(key)) {
                    title = (String) value;
                } else if (KEY_BODY.equals(key)) {
                    body = (String) value;
                } else {
                    data.put(key, (String) value);
                }
            }
        }
        from = sender;
        notification = (title == null && body == null) ? null : new Notification(title, body);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Null when the message has neither a title nor a body. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
