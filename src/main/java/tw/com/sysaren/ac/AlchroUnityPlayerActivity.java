/*
 * Hosts the Unity player and connects it to Android services. Startup sets up Firebase Analytics
 * and Remote Config and starts a config fetch. It also pushes the messaging token, the advertising
 * ID and any opening deep link to Unity's "Manager" object through UnitySendMessage. Unity calls
 * back into the public methods to read Remote Config values, set topic subscriptions, query the
 * current intent's URI, log purchases and open the login screen. The login result returns through
 * onActivityResult and is forwarded to Unity as a JSON string.
 */
package tw.com.sysaren.ac;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.uilogin.AES;
import com.uilogin.LoginActivity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

public class AlchroUnityPlayerActivity extends UnityPlayerActivity {

    private final String TAG = "AlchroUnityPlayerActivity";

    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Holds the intent whose URI the getIntent methods read. It starts as the launching intent, is
     * replaced by each new intent and is cleared by clearCurrentIntent, after which those getters
     * return an empty string.
     */
    private Intent currentIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        currentIntent = getIntent();

        // Get Firebase Config from Remote Config
        mFirebaseRemoteConfig  = FirebaseRemoteConfig.getInstance();
        // Developer mode follows the debug build flag. It must be set before fetchDiscount runs,
        // because that method reads it to choose a zero cache time.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(BuildConfig.DEBUG)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        // Fetch from Remote Config
        fetchDiscount();

        Context context = getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);

        // The token already held is sent at startup as well, so Unity gets it even when no refresh
        // happens during this run.
        if (FirebaseInstanceId.getInstance() != null && FirebaseInstanceId.getInstance().getToken() != null) {
            UnityPlayer.UnitySendMessage("Manager", "TriggerRefreshToken", FirebaseInstanceId.getInstance().getToken());
        }

        getAdId();

        TriggerOpenURL();
    }

    /**
     * Only a VIEW intent with data is forwarded, with its scheme swapped for "alchro" and
     * everything else kept. For example, a URI with scheme https, host shop and path /item reaches
     * Unity with scheme alchro, host shop and path /item.
     */
    void TriggerOpenURL(){
        if(currentIntent.getAction() != null)
            if(currentIntent.getAction().equals( Intent.ACTION_VIEW) ) {
                if(currentIntent.getData() != null)
                    UnityPlayer.UnitySendMessage("Manager", "TriggerOpenURL", currentIntent.getData().buildUpon().scheme("alchro").build().toString());
            }
    }

    // Remote Config
    private void fetchDiscount(){

        long cacheExpiration = 3600; // 1 hour in seconds.
        // If your app is using developer mode, cacheExpiration is set to 0, so each fetch will
        // retrieve values from the service.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        // cacheExpirationSeconds is set to cacheExpiration here, indicating the next fetch request
        // will use fetch data from the Remote Config service, rather than cached parameter values,
        // if cached parameter values are more than cacheExpiration seconds old.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Fetched values become visible to the getters only after activateFetched.
                        // On failure, the previously active or default values stay in use.
                        if (task.isSuccessful()) {
                            Log.d(TAG,"Fetch Succeeded");
                            // Once the config is successfully fetched it must be activated before newly fetched
                            // values are returned.
                            mFirebaseRemoteConfig.activateFetched();
                        } else {
                            Log.d(TAG,"Fetch failed");
                        }
                        // Unity is told to reread its config after success and failure alike, and
                        // gets new values only when activation happened.
                        updateRemoteConfig();
                    }
                });
    }
    // Remote Config
    public void updateRemoteConfig() {
        UnityPlayer.UnitySendMessage("Manager", "OnUpdateRemoteConfig","");
    }

    /**
     * Reads the active Remote Config value for the key. All three getters need onCreate to have
     * run first, since they use the instance it sets.
     */
    public String getStringRemoteConfig(String key)
    {
        return mFirebaseRemoteConfig.getString(key);
    }
    public long getLongRemoteConfig(String key)
    {
        return mFirebaseRemoteConfig.getLong(key);
    }
    public boolean getBoolRemoteConfig(String key)
    {
        return mFirebaseRemoteConfig.getBoolean(key);
    }

    public void updatePushConfig(String config)
    {
        Log.d(TAG,"updatePushConfig");
        Context context = getApplicationContext();
        //    初始化檢查是否有設置過
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        // A topic with no stored setting counts as enabled and is subscribed, and only a stored
        // false unsubscribes it. For the topic news, the key read is CONFIG:PUSH:news.
        boolean oldSetting = prefs.getBoolean("CONFIG:PUSH:" + config, true);
        if( oldSetting == true ) {
            FirebaseMessaging.getInstance().subscribeToTopic(config);
        }else{
            FirebaseMessaging.getInstance().unsubscribeFromTopic(config);
        }
    }

    @Override
    protected void onNewIntent(Intent  a_Intent){
        super.onNewIntent(a_Intent);
        // Replacing the intent makes the getters report the newest link, and the link is forwarded
        // to Unity the same way as at launch.
        currentIntent = a_Intent;
        TriggerOpenURL();
    }

    /**
     * Returns the scheme of the current intent's URI as received, without the alchro swap that
     * TriggerOpenURL applies, or an empty string when there is no intent or no data.
     */
    public String getIntentScheme(){
        if(currentIntent != null) {
            Uri data = currentIntent.getData();
            if (data != null) {
                return data.getScheme();
            }
        }

        return "";
    }

    public String getIntentHost() {
        if(currentIntent != null) {
            Uri data = currentIntent.getData();
            if (data != null) {
                return data.getHost();
            }
        }

        return "";
    }

    public String getIntentPath() {
        if(currentIntent != null) {
            Uri data = currentIntent.getData();
            if (data != null) {
                return data.getPath();
            }
        }

        return "";
    }

    public String getIntentQueryParameter(String a_QueryParameter) {
        if(currentIntent != null) {
            Uri data = currentIntent.getData();
            if (data != null) {
                // Uri.getQueryParameter returns null when the parameter is absent, so callers can
                // get null here as well as the empty string below.
                return data.getQueryParameter(a_QueryParameter);
            }
        }

        return "";
    }

    public void clearCurrentIntent()
    {
        currentIntent = null;
    }



    // *** AppsFlyer *** //
    public void sendPurchaseEvent(String a_ContentID,String a_ContentType, int a_Value)
    {
        Context context=getApplicationContext();

        Map<String,Object> l_EventValue = new HashMap<String, Object>();
        l_EventValue .put(AFInAppEventParameterName.REVENUE, a_Value);
        l_EventValue .put(AFInAppEventParameterName.CONTENT_TYPE, a_ContentType);
        l_EventValue .put(AFInAppEventParameterName.CONTENT_ID, a_ContentID);
        l_EventValue .put(AFInAppEventParameterName.CURRENCY, "_consumer_secret");

        // Reports the purchase to AppsFlyer with a_Value as revenue and the given content type and
        // ID attached.
        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.PURCHASE, l_EventValue);
    }

    // 取得廣告ID
    void getAdId() {
        // Runs on its own thread because getAdvertisingIdInfo blocks and may not be called on the
        // main thread. Unity gets the ID, or "None" when the user limits ad tracking. If the
        // lookup throws, nothing is sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());

                    if(adInfo.isLimitAdTrackingEnabled()==false) {
                        UnityPlayer.UnitySendMessage("Manager", "SetAdvertisementID", adInfo.getId());
                    }
                    else{
                        UnityPlayer.UnitySendMessage("Manager", "SetAdvertisementID", "None");
                    }

                } catch (Exception e) {
                    // Advertising ID unavailable; ignored.
                }
            }
        }).start();
    }

    // 開啟登入畫面
    public void showCayennesArkLogin()
    {
        // Starts LoginActivity with game, member type, orientation and event settings in its
        // extras. The outcome comes back to onActivityResult under request code 99.
        Intent l_Intent = new Intent(this, LoginActivity.class);

        Bundle l_Bundle = new Bundle();

        l_Bundle.putString("gameId", "YOUR_GAME_ID");                   /* <-- 遊戲代碼 請向服務窗口索取。 */
        l_Bundle.putString("OEMType", "1");                             /* <-- OEM會員類型 固定填寫 “1” 。 */
        l_Bundle.putString("Orientation", "1");                         /* <-- 遊戲畫面顯示方向， “1” 為直向， “2” 為橫向。 */
        l_Bundle.putString("Event", "2");                               /* <-- 會員註冊/登入時發送會員驗證資訊事件， “1” 表示自動告知為註冊， “2” 表示自動告知為登入。 */
        l_Intent.putExtras(l_Bundle);

        startActivityForResult(l_Intent, c_CayennesRequestCode);
    }

    /**
     * As a compile-time constant it can serve as a case label in onActivityResult, which pairs the
     * login request with its result.
     */
    final int c_CayennesRequestCode = 99;
    @Override
    protected void onActivityResult(int a_RequestCode, int a_ResultCode, Intent a_Intent)
    {
        super.onActivityResult(a_RequestCode, a_ResultCode, a_Intent);
        switch( a_RequestCode )
        {
            case c_CayennesRequestCode:
                // when user login successfully
            {
                // Only a successful login is forwarded; a cancelled or failed one sends Unity no
                // message.
                if (RESULT_OK == a_ResultCode)
                {
                    try
                    {
                        Bundle l_Bundle = a_Intent.getExtras();
                        // The user ID arrives encrypted and is decrypted with AES.Decrypt, while
                        // the other three extras are read as plain strings.
                        String l_WUID = AES.Decrypt("YOUR_AES_KEY", l_Bundle.getString("wasabiiUserID"));
                        String l_BindType = l_Bundle.getString("wasabiiBindType");
                        String l_UID = l_Bundle.getString("UID");
                        String l_WKey = l_Bundle.getString("wasabiiKey");
                        // The four values are inserted as-is between quotes, giving a JSON object
                        // with keys wuid, bindtype, uid and wkey. A missing extra becomes the text
                        // null.
                        String l_JsonString = String.format("{\"wuid\":\"%s\", \"bindtype\":\"%s\", \"uid\":\"%s\", \"wkey\":\"%s\"}", l_WUID, l_BindType, l_UID, l_WKey);

                        UnityPlayer.UnitySendMessage("Manager", "TriggerCayennesLogin", l_JsonString);
                    }
                    catch (Exception ex)
                    {
                        // Any failure here, such as missing extras or a decryption error, is
                        // printed and no login message reaches Unity.
                        ex.printStackTrace();
                    }
                }
            }
            break;

            default:
                break;
        }
    }
}
