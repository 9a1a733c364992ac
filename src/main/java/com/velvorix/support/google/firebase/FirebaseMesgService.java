/*
 * Firebase messaging service that records each refreshed token in GameSettings.firebaseToken and
 * turns incoming messages carrying a notification payload into a local system notification; data
 * payloads are only logged. sendNotification takes the icon and color from manifest meta-data,
 * falling back to named app resources. It builds a notification that opens the app's launch intent
 * and, on Android O and later, attaches a channel whose id comes from meta-data. Every
 * notification is posted with id 0, so each new one replaces the previous one instead of stacking.
 */
package com.velvorix.support.google.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.velvorix.support.base.GameSettings;
import com.velvorix.support.utils.AppUtil;
import com.velvorix.support.utils.FormatUtil;
import com.velvorix.support.utils.LogUtil;
import com.velvorix.support.utils.ResUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMesgService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        LogUtil.d("token = " + token);

        // Overwrites whatever FirebaseHelper stored, so the shared field holds the most recent
        // token from either source.
        GameSettings.firebaseToken = token;

        sendRegistrationToServer(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtil.d("token = " + GameSettings.firebaseToken);
        LogUtil.d("from = " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            LogUtil.d("data = " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            String title = remoteMessage.getNotification().getTitle();
            String text = remoteMessage.getNotification().getBody();
            sendNotification(title, text);
        }
    }

    private void sendRegistrationToServer(String token) {
        // TODO: Implement this method to send token to your app server.
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param title      user title
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String title, String messageBody) {
        LogUtil.d("title = " + title);
        LogUtil.d("text = " + messageBody);

        // Values that FormatUtil.isEmpty rejects become "", so the builder below always receives
        // non-null title and body text.
        if (FormatUtil.isEmpty(title)) {
            title = "";
        }

        if (FormatUtil.isEmpty(messageBody)) {
            messageBody = "";
        }

        int notifiIconId = AppUtil.getAppMeta(this).getInt("com.google.firebase.messaging.default_notification_icon", 0);
        int colorId = AppUtil.getAppMeta(this).getInt("com.google.firebase.messaging.default_notification_color", 0);

        // Fall back to the app's velvorix_push_icon and velvorix_push_color resources when
        // meta-data gives no positive id.
        if (notifiIconId <= 0) {
            notifiIconId = ResUtil.getDrawableId(this, "velvorix_push_icon");
        }

        if (colorId <= 0) {
            colorId = ResUtil.getColorId(this, "velvorix_push_color");
        }

        // FLAG_ONE_SHOT lets this PendingIntent fire only once; request code 0 is shared by every
        // notification this service posts.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, AppUtil.getLaunchIntent(this, getPackageName()),
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int notificationColor = getResources().getColor(colorId);
        // The packed ARGB int is split into channels and rebuilt with Color.argb. For 0x80FF4000
        // this gives alpha 128, r 255, g 64, b 0. The unsigned shift matters for alpha: a signed
        // shift of 0x80000000 by 24 would give -128 instead of 128.
        int alpha = (notificationColor & 0xFF000000) >>> 24;
        int r = (notificationColor & 0x00FF0000) >> 16;
        int g = (notificationColor & 0x0000FF00) >> 8;
        int b = notificationColor & 0x000000FF;

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(notifiIconId)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setColor(Color.argb(alpha, r, g, b))
                .setAutoCancel(true)
                .setSound(defaultSoundUri);

        // The tap action is attached only when the application info carries a meta-data bundle.
        // Without one, tapping just dismisses the notification because of setAutoCancel, and a
        // NullPointerException during the check is treated the same as having no bundle.
        boolean noMetaData = false;
        try {
            noMetaData = (null == getApplicationInfo().metaData);
        } catch (NullPointerException e) {
            noMetaData = true;
        }

        if (!noMetaData) {
            notificationBuilder.setContentIntent(pendingIntent);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // On Android O and later a channel is created and set only when meta-data names a channel
        // id; an empty id leaves the builder without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "";

            try {
                channelId = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.google.firebase.messaging.default_notification_channel_id", "");
            } catch (PackageManager.NameNotFoundException e) {
                // A failed package lookup is only printed, leaving channelId as "" so the channel
                // step is skipped.
                e.printStackTrace();
            }

            if (!FormatUtil.isEmpty(channelId)) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "", NotificationManager.IMPORTANCE_DEFAULT);

                notificationManager.createNotificationChannel(notificationChannel);
                notificationBuilder.setChannelId(channelId);
            }
        }

        // The fixed id 0 means a later message replaces the earlier notification on screen.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
