/*
 * Drives the Unity host activity under Robolectric and checks what reaches the game, read back
 * from the log that the UnityPlayer stub writes under the tag "Unity" as "Manager.<method>:
 * <message>". Launching with a VIEW link passes the link on with its scheme replaced and exposes
 * the link's parts through getters. Start-up also activates Remote Config, sends the push token
 * and, asynchronously, the advertising ID. Other tests check topic subscription from saved
 * preferences, the purchase event passed to AppsFlyer through a shadow, and the sign-in round trip
 * through the login screen.
 */
package tw.com.sysaren.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.uilogin.LoginActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class AlchroUnityPlayerActivityTest {

    private static final String LINK = "https://shop.example/item?id=7";

    /** What Unity's "Manager" got through method, in order. */
    static List<String> sent(String method) {
        List<String> messages = new ArrayList<>();
        String prefix = "Manager." + method + ": ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            if (item.msg.startsWith(prefix)) messages.add(item.msg.substring(prefix.length()));
        }
        return messages;
    }

    private static ActivityController<AlchroUnityPlayerActivity> launch(String link) {
        // A null link launches with no intent, which must produce no TriggerOpenURL; setup() runs
        // the activity through create, start and resume.
        Intent intent = link == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return Robolectric.buildActivity(AlchroUnityPlayerActivity.class, intent).setup();
    }

    @Test
    public void deepLinkReachesUnityAndItsGetters() {
        ActivityController<AlchroUnityPlayerActivity> controller = launch(LINK);
        assertEquals(Arrays.asList("alchro://shop.example/item?id=7"), sent("TriggerOpenURL"));
        AlchroUnityPlayerActivity activity = controller.get();
        assertEquals("https", activity.getIntentScheme());
        assertEquals("shop.example", activity.getIntentHost());
        assertEquals("/item", activity.getIntentPath());
        assertEquals("7", activity.getIntentQueryParameter("id"));
        // A query key absent from the link gives null here, while after clearCurrentIntent it
        // gives the empty string.
        assertNull(activity.getIntentQueryParameter("missing"));

        // A link delivered to the running activity is sent as the second entry, and the getters
        // then follow it.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/sale")));
        assertEquals("alchro://shop.example/sale", sent("TriggerOpenURL").get(1));
        assertEquals("/sale", activity.getIntentPath());

        activity.clearCurrentIntent();
        assertEquals("", activity.getIntentScheme());
        assertEquals("", activity.getIntentHost());
        assertEquals("", activity.getIntentPath());
        assertEquals("", activity.getIntentQueryParameter("id"));

        // Resetting the log means the link-less launch is checked on its own.
        ShadowLog.reset();
        launch(null);
        assertTrue(sent("TriggerOpenURL").isEmpty());
    }

    @Test
    public void remoteConfigIsFetchedAtStartAndActivated() throws Exception {
        AlchroUnityPlayerActivity activity = launch(null).get();
        // One update is sent even though the fetch fails, as the stub's fetch does while the file
        // property is unset, and the getters then give their defaults.
        assertEquals(1, sent("OnUpdateRemoteConfig").size());
        assertEquals("", activity.getStringRemoteConfig("banner"));
        assertEquals(0, activity.getLongRemoteConfig("price"));
        assertEquals(false, activity.getBoolRemoteConfig("sale"));

        File file = File.createTempFile("remoteconfig", ".properties");
        Files.write(file.toPath(), Arrays.asList("banner=Winter", "price=120", "sale=true"));
        // The property is cleared in finally so that later launches and tests see no file.
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.getPath());
        try {
            activity = launch(null).get();
        } finally {
            System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
        }
        // The count is cumulative: one update from each launch.
        assertEquals(2, sent("OnUpdateRemoteConfig").size());
        assertEquals("Winter", activity.getStringRemoteConfig("banner"));
        assertEquals(120, activity.getLongRemoteConfig("price"));
        assertEquals(true, activity.getBoolRemoteConfig("sale"));
    }

    @Test
    public void tokenReachesUnityAtStartAndOnRefresh() {
        launch(null);
        // The stub's token is fixed for the process, so the same string is expected at start and
        // on refresh.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(Arrays.asList(token), sent("TriggerRefreshToken"));

        Robolectric.buildService(AlchroFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        assertEquals(Arrays.asList(token, token), sent("TriggerRefreshToken"));
    }

    @Test
    public void updatePushConfigFollowsTheSavedSetting() {
        AlchroUnityPlayerActivity activity = launch(null).get();
        // Settings live in the preferences file named after the package under "CONFIG:PUSH:" +
        // topic; only "sale" is stored, and it is set to false.
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("CONFIG:PUSH:sale", false).commit();
        activity.updatePushConfig("news");
        activity.updatePushConfig("sale");

        List<String> topics = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(FirebaseMessaging.TAG)) topics.add(item.msg);
        // The unset "news" subscribes, so a missing setting counts as on, while "sale", set to
        // false, unsubscribes; the order follows the calls.
        assertEquals(Arrays.asList("subscribeToTopic news", "unsubscribeFromTopic sale"), topics);
    }

    private static void awaitSent(String method, String message) throws InterruptedException {
        // Polls at most 500 times, 20 ms apart (about 10 s), because the ID reaches Unity
        // asynchronously.
        for (int i = 0; i < 500 && !sent(method).contains(message); i++) Thread.sleep(20);
        assertTrue(method + " " + message, sent(method).contains(message));
    }

    @Test
    public void advertisingIdReachesUnityUnlessTrackingIsLimited() throws Exception {
        AlchroUnityPlayerActivity activity = launch(null).get();
        // The stub keeps one ID per preferences file, so this call returns the same ID that the
        // activity sent.
        awaitSent("SetAdvertisementID", AdvertisingIdClient.getAdvertisingIdInfo(activity).getId());

        // With limit-ad-tracking turned on, the next launch sends "None" instead of the ID;
        // contains() is used because earlier entries remain in the log.
        activity.getSharedPreferences(AdvertisingIdClient.PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(AdvertisingIdClient.KEY_LIMIT_AD_TRACKING, true).commit();
        launch(null);
        awaitSent("SetAdvertisementID", "None");
    }

    @Implements(AppsFlyerLib.class)
    public static class ShadowAppsFlyerLib {
        static String eventName;
        static Map<String, Object> eventValues;

        @Implementation
        public void trackEvent(Context context, String name, Map<String, Object> values) {
            eventName = name;
            eventValues = values;
        }
    }

    @Test
    @Config(shadows = ShadowAppsFlyerLib.class)
    public void purchaseEventGoesToAppsFlyer() {
        launch(null).get().sendPurchaseEvent("gem_100", "gem", 30);
        assertEquals("af_purchase", ShadowAppsFlyerLib.eventName);
        // Copying into a TreeMap sorts the keys, so the string does not depend on the activity's
        // map type.
        assertEquals("{af_content_id=gem_100, af_content_type=gem, af_currency=_consumer_secret, af_revenue=30}",
                new TreeMap<>(ShadowAppsFlyerLib.eventValues).toString());
    }

    @Test
    public void signInResultReachesUnity() {
        AlchroUnityPlayerActivity activity = launch(null).get();
        // Expected to start LoginActivity for result with request code 99 and four string extras.
        activity.showCayennesArkLogin();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(99, started.requestCode);
        Bundle extras = started.intent.getExtras();
        assertEquals(Arrays.asList("YOUR_GAME_ID", "1", "1", "2"), Arrays.asList(extras.getString("gameId"),
                extras.getString("OEMType"), extras.getString("Orientation"), extras.getString("Event")));

        // wasabiiUserID: "W123" encrypted under YOUR_AES_KEY as the sign-in SDK sends it.
        Intent result = new Intent().putExtra("wasabiiUserID", "PlZXd1li99M0QOxT/ECY6Q==")
                .putExtra("wasabiiBindType", "fb").putExtra("UID", "u9").putExtra("wasabiiKey", "k1");
        // Delivers RESULT_OK to the activity, which must send Unity JSON with the decrypted user
        // ID as wuid, and with bindtype, uid and wkey copied from the extras.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(Arrays.asList("{\"wuid\":\"W123\", \"bindtype\":\"fb\", \"uid\":\"u9\", \"wkey\":\"k1\"}"),
                sent("TriggerCayennesLogin"));

        result.putExtra("wasabiiUserID", "bm90IGVuY3J5cHRlZA==");
        // A second result with this other user ID must send nothing further, so the count stays at
        // 1.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(1, sent("TriggerCayennesLogin").size());
    }
}
