/*
 * Checks how the push-message service turns incoming messages into notifications, read back
 * through Robolectric's notification manager shadow. Two data messages posted in a row leave a
 * single notification, and it carries the second message's title and body, the info small icon, a
 * large icon and a tap intent that opens the Unity player activity. A message whose data map is
 * empty and which has only a notification part posts nothing.
 */
package tw.com.sysaren.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlchroFirebaseMessagingServiceTest {

    /**
     * Builds a data-only message: the notification body is null, so the service sees only the
     * "title" and "body" keys.
     */
    private static RemoteMessage message(String title, String body) {
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("body", body);
        return new RemoteMessage("sender", data, null);
    }

    @Test
    public void dataMessagePostsNotificationZero() {
        AlchroFirebaseMessagingService service = Robolectric.buildService(AlchroFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        service.onMessageReceived(message("Sale", "Gems half price"));
        service.onMessageReceived(message("Event", "A new event starts"));
        // A count of 1 after two posts means the second notification replaced the first under the
        // same id.
        assertEquals(1, shadowOf(manager).size());
        // getNotification looks up by id with no tag, so the post must use id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Event", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new event starts", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.small_icon_info, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        assertEquals(AlchroUnityPlayerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Clearing first means the check below sees only what the notification-only message posts.
        manager.cancelAll();
        service.onMessageReceived(new RemoteMessage("sender", new HashMap<>(), "No data"));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
