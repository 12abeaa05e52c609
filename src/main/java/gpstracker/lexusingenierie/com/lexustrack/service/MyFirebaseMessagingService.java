/*
 * Receives Firebase Cloud Messaging pushes, turns their data payload into notifications through
 * NotificationProcessActivity, and stores each new registration token. For a data message,
 * onMessageReceived reads the saved account, username, password and locale from default shared
 * preferences. It then tries up to three routes in order: a plain message (keys "message" and
 * "messagetitle"), a maintenance notice for the matching account, which ends handling, and
 * otherwise a device alarm parsed from the JSON in "data". Each route has its own try block, so a
 * failure in one still lets the later ones run. The private helpers build a broadcast or a tray
 * notification from a nested JSON payload through NotificationUtils.
 */
package gpstracker.lexusingenierie.com.lexustrack.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import gpstracker.lexusingenierie.com.lexustrack.NotificationMapActivity;
import gpstracker.lexusingenierie.com.lexustrack.NotificationProcessActivity;
import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.NotificationUtils;
import gpstracker.lexusingenierie.com.lexustrack.utils.ParseData;

import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Set only by the two showNotification helpers, which replace it on every call; the other
     * handlers create a local NotificationUtils instead.
     */
    private NotificationUtils notificationUtils;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.e(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage == null)
            return;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());
            // If preferences are unavailable, all four values stay null, and the routes below test
            // account before notifying.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            String account = null, username = null, password = null, locale = null;
            if (sharedPreferences != null) {
                account = sharedPreferences.getString("Account", null);
                username = sharedPreferences.getString("Username", null);
                password = sharedPreferences.getString("Password", null);
                locale = sharedPreferences.getString("locale", null);
            }

            // Plain-message route. Any exception here is swallowed without logging, so the
            // maintenance and alarm routes still run.
            try {
                String message = remoteMessage.getData().get("message");
                String messageTitle = remoteMessage.getData().get("messagetitle");
                // Needs a saved account and both payload keys. A message carrying only "message"
                // without "messagetitle" is skipped here.
                if ((account != null) & (message != null) & (messageTitle != null)) {

                    // The user is built from the saved account, username and password, with empty
                    // strings for the second and third fields and an empty device map.
                    UserData user = new UserData(account, "", "", username, password, new LinkedHashMap<String, DeviceData>());
                    NotificationProcessActivity.notifyMsg(getApplicationContext(), messageTitle, message, user);

                }

            } catch (Exception e) {
            }


            // Maintenance and alarm routes share this block; any exception not caught by the inner
            // try ends up in the log call at the bottom.
            try {

                String dataStr = remoteMessage.getData().get("data");
                String subtitle = remoteMessage.getData().get("subtitle");
                String title = remoteMessage.getData().get("title");
                String type = remoteMessage.getData().get("type");
                String messageAccount = remoteMessage.getData().get("account");
                String geozoneEvent = remoteMessage.getData().get("geozone_event");
                String geozoneName = remoteMessage.getData().get("name");
                try {
                    if(type != null && messageAccount != null) {
                        // Both sides are lowercased and the account is also trimmed, so type
                        // "Maintenance" with account " ABC " matches a saved "abc". If no account
                        // is saved, this line throws, the inner catch prints the trace, and
                        // handling goes on to the alarm route.
                        if (type.toLowerCase().equals("maintenance") && messageAccount.toLowerCase().trim().equals(account.toLowerCase().trim())) {

                            UserData user = new UserData(account, "", "", username, password, new LinkedHashMap<String, DeviceData>());
                            NotificationProcessActivity.notifyMaintenance(user, getApplicationContext(), subtitle,title);


                            // Returning here means a maintenance message never also raises an
                            // alarm below.
                            return;

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A malformed "data" string throws JSONException, which the outer catch logs, so
                // no alarm is shown.
                JSONObject data = new JSONObject(dataStr);

                DeviceData deviceData = new ParseData().parseNotificationData(data);
                // The saved locale is applied to the default locale and the application resources
                // before notifyAlarm, so text resolved afterwards uses that language.
                if (locale != null) {
                    Locale mylocale = new Locale(locale);
                    Locale.setDefault(mylocale);
                    Configuration config = new Configuration();
                    config.locale = mylocale;
                    getApplication().getResources().updateConfiguration(config, getApplication().getResources().getDisplayMetrics());
                }

                // Unlike the maintenance check, this comparison is exact and case-sensitive
                // against the user name carried in the parsed device data.
                if (account != null &&  account.equals(deviceData.getUserNamePushed())) {

                    UserData user = new UserData(account, "", "", username, password, new LinkedHashMap<String, DeviceData>());
                    // Type, subtitle, title, geozone event and geozone name come straight from the
                    // payload, and the device name comes from the parsed data.
                    NotificationProcessActivity.notifyAlarm(type, getApplicationContext(), subtitle, title, deviceData.getDevName(), 1, deviceData, user,geozoneEvent, geozoneName);

                }

            } catch (Exception e) {
                // Only the exception message is logged, not the stack trace.
                Log.e(TAG, "Exception: " + e.getMessage());
            }

        }
    }

    /**
     * Keeps the registration token where Home and the positions list read it ("ah_firebase",
     * "regId") and tells the open screens, which then send it to the server.
     */
    @Override
    public void onNewToken(String token) {
        // commit() writes synchronously, so the token is already stored when the broadcast on the
        // next line reaches its receivers.
        getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit().putString("regId", token).commit();
        // A local broadcast reaches only receivers registered inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }

    /**
     * Method to handle the payload of the message and perform the actions.
     */
    private void handleNotification(String message) {
        // Acts only while the app is in the foreground: it broadcasts the text and plays a sound.
        // In the background it does nothing.
        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            // app is in foreground, broadcast the push message
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            // play notification sound
            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
            notificationUtils.playNotificationSound();
        }
    }

    /**
     * Method to handle Notification and Data message. Receiving push message with data part
     */
    private void handleDataMessage(JSONObject json) {
        Log.e(TAG, "push json: " + json.toString());
        try {
            // The fields must be nested under "data". getString, getBoolean and getJSONObject each
            // throw JSONException for a missing key, so one absent field, such as "image", stops
            // the whole message.
            JSONObject data = json.getJSONObject("data");


            String title = data.getString("title");
            String message = data.getString("message");
            boolean isBackground = data.getBoolean("is_background");
            String imageUrl = data.getString("image");
            String timestamp = data.getString("timestamp");
            JSONObject payload = data.getJSONObject("payload");


            Log.e(TAG, "title: " + title);
            Log.e(TAG, "message: " + message);
            Log.e(TAG, "isBackground: " + isBackground);
            Log.e(TAG, "payload: " + payload.toString());
            Log.e(TAG, "imageUrl: " + imageUrl);
            Log.e(TAG, "timestamp: " + timestamp);

            // In the foreground the text is broadcast on "pushNotification" with a sound. In the
            // background a tray notification is shown that opens NotificationMapActivity.
            if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                // app is in foreground, broadcast the push message
                Intent pushNotification = new Intent("pushNotification");
                pushNotification.putExtra("message", message);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                // play notification sound
                NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                notificationUtils.playNotificationSound();
            } else {
                // app is in background, show the notification in notification tray
                Intent resultIntent = new Intent(getApplicationContext(), NotificationMapActivity.class);
                resultIntent.putExtra("message", message);

                // check for image attachment
                if (TextUtils.isEmpty(imageUrl)) {
                    showNotificationMessage(getApplicationContext(), title, message, timestamp, resultIntent);
                } else {
                    // image is present, show notification with image
                    showNotificationMessageWithBigImage(getApplicationContext(), title, message, timestamp, resultIntent, imageUrl);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * Showing notification with text only
     */
    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {
        notificationUtils = new NotificationUtils(context);
        // NEW_TASK with CLEAR_TASK makes a tap on the notification start the activity in a fresh
        // task, finishing activities already in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent);
    }

    /**
     * Showing notification with text and image
     */
    private void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        // Same flags and flow as the text-only helper; the image URL is handed on to
        // NotificationUtils.
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, imageUrl);
    }
}
