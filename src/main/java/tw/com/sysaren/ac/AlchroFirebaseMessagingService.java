/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications. onMessageReceived
 * logs the sender and any notification payload, and only messages that carry data reach
 * sendNotification. That method builds a notification from the app icon, the default sound and the
 * data's title and body. Tapping the notification opens AlchroUnityPlayerActivity.
 */
package tw.com.sysaren.ac;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class AlchroFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "AlchroFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
        }

        // A notification is posted whenever the data map holds any key. Its title and body come from
        // the "title" and "body" keys, and a missing key leaves that field unset.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Notification Message Data: " + remoteMessage.getData());
            sendNotification(remoteMessage);
        }

    }

    private void sendNotification(RemoteMessage remoteMessage) {
        Intent intent = new Intent(this, AlchroUnityPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities stacked above a running
        // AlchroUnityPlayerActivity instead of starting another copy, and FLAG_ONE_SHOT lets the
        // pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Context context=getApplicationContext();
        int iconResourceID = 0;
        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Without the application info there is no icon to show, so the message is dropped and
            // no notification is posted.
            return;
        }
        iconResourceID = applicationInfo.icon;
        // The large icon is the app's own icon decoded to a bitmap, while the small status bar
        // icon is the fixed small_icon_info drawable.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), iconResourceID);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.small_icon_info)
                .setLargeIcon(icon)
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("body"))
                .setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Because the ID is fixed at 0, each new notification replaces the one shown before, so at
        // most one notification from this service is visible.
        notificationManager.notify(0, notificationBuilder.build());
    }

}
