/*
 * Feeds data messages to the messaging service the way the host delivers them and checks the
 * notifications it posts and the Intents those notifications open. Before each test the account
 * and credentials are stored in the default preferences. Because notifications pile up in one
 * manager, each deliver() returns every notification posted so far in the test. Alarm payloads are
 * real snapshots fetched from the tracking server's notification list. The token test instead
 * checks that Home passes a new token to the server and joins the topics.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.service.MyFirebaseMessagingService;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import trackingserver.TrackingServer;

/** The server's push messages, as the messaging host delivers them to the app's service. */
public class PushMessagesTest extends JobTest {

	/**
	 * The shared notification manager read after each delivery; it is not cleared between
	 * deliveries within a test.
	 */
	private NotificationManager m_notifications;

	@Before
	public void storeAccount() {
		// commit() writes synchronously, so the service sees the account as soon as a message
		// arrives. The text-message test expects USER back in the Home intent's userInfo.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("Account", ACCOUNT).putString("Username", USER).putString("Password", PASSWORD).commit();
		m_notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Delivers a data message (key, value, ...) to the service; returns the app's notifications. */
	private Notification[] deliver(String... keyValues) {
		Map<String, String> data = new HashMap<>();
		// Arguments are read in key/value pairs, so an odd count makes keyValues[i + 1] run past
		// the end and throw.
		for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
				.onMessageReceived(new RemoteMessage("server", data));
		// Returns all notifications so far. For example, after a speed alarm and then a hood alarm
		// the second call returns 2.
		return shadowOf(m_notifications).getAllNotifications().toArray(new Notification[0]);
	}

	private static Intent opens(Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	/** The vehicle snapshot the server keeps with one of today's alarms of this type. */
	private static JSONObject snapshot(String type) throws Exception {
		URL url = new URL("http://" + HOST
				+ "/api/mobile/showNotifications.php?a=" + ACCOUNT + "&u=" + USER + "&p=" + PASSWORD);
		try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
			// The \A delimiter makes next() return the whole response as one token, parsed as a
			// JSON array.
			JSONArray all = new JSONArray(in.useDelimiter("\\A").next());
			// No end bound: if no entry has this type, getJSONObject runs past the last index,
			// throws, and the test fails. The snapshot itself is a JSON string nested in
			// valueNotification.
			for (int i = 0; ; i++)
				if (all.getJSONObject(i).getString("type").equals(type))
					return new JSONObject(all.getJSONObject(i).getString("valueNotification"));
		}
	}

	@Test
	public void textMessageOpensHomeWithTheMessage() {
		// A message with no type but a messagetitle and message is expected to open Home and carry
		// both texts.
		Notification[] shown = deliver("messagetitle", "Information", "message", "Maintenance du serveur ce soir");

		assertEquals(1, shown.length);
		assertEquals("Information", shown[0].extras.getString(Notification.EXTRA_TITLE));
		Intent home = opens(shown[0]);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("Information", home.getStringExtra("NotifTitle"));
		assertEquals("Maintenance du serveur ce soir", home.getStringExtra("NotifMSg"));
		assertEquals(USER, ((UserData) home.getSerializableExtra("userInfo")).getUsername());
	}

	@Test
	public void maintenanceMessageOpensTheReminders() {
		// An upper-case type and a mixed-case account must still produce the reminders
		// notification.
		Notification[] shown = deliver("type", "MAINTENANCE", "account", "Demo", "subtitle", "Vidange",
				"title", "Vidange moteur a faire dans 500 km");

		assertEquals(1, shown.length);
		assertEquals("Vidange", shown[0].extras.getString(Notification.EXTRA_TITLE));
		assertEquals(MaintenanceHistListActivity.class.getName(), opens(shown[0]).getComponent().getClassName());
	}

	@Test
	public void geozoneAlarmOpensItsMap() throws Exception {
		Notification[] shown = deliver("type", "geozone", "data", snapshot("geozone").toString(), "subtitle", "Depot",
				"title", "Sortie de zone", "geozone_event", "leave", "name", "Depot Casablanca");

		assertEquals(1, shown.length);
		// The title joins the zone name, the leave event shown as Sortie, and the subtitle. Here
		// Depot Casablanca, leave and Depot give "Geozone Depot Casablanca (Sortie) : Depot".
		assertEquals("Geozone Depot Casablanca (Sortie) : Depot", shown[0].extras.getString(Notification.EXTRA_TITLE));
		Intent map = opens(shown[0]);
		assertEquals(NotificationMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("geozone", map.getStringExtra("Option"));
		// The map's title swaps the subtitle for the vehicle name taken from the snapshot.
		assertEquals("Geozone Depot Casablanca (Sortie) : véhicule Utilitaire Kangoo G02", map.getStringExtra("TITLE"));
		assertEquals("Utilitaire Kangoo G02", ((DeviceData) map.getSerializableExtra("selectedDev")).getDevName());
		assertEquals(ACCOUNT, ((UserData) map.getSerializableExtra("userInfo")).getAccount());
	}

	@Test
	public void subscriptionMessageOpensTheSubscriptions() throws Exception {
		Notification[] shown = deliver("type", "subscription", "data", snapshot("capot").toString(),
				"title", "Abonnement", "subtitle", "L'abonnement expire dans 5 jours");

		assertEquals(1, shown.length);
		// For subscriptions, the subtitle is checked as the notification's text rather than its
		// title.
		assertEquals("L'abonnement expire dans 5 jours", shown[0].extras.getString(Notification.EXTRA_TEXT));
		assertEquals(AbonnementActivity.class.getName(), opens(shown[0]).getComponent().getClassName());
	}

	@Test
	public void alarmOfAnotherAccountShowsNothing() throws Exception {
		// The snapshot is changed to another accountID, so it no longer matches the stored
		// account.
		JSONObject other = snapshot("speed").put("accountID", "autre");

		assertEquals(0, deliver("type", "speed", "data", other.toString(), "subtitle", "90", "title", "Exces").length);
		// A count of 0 after both calls shows that neither message posted, because deliver()
		// returns everything posted so far.
		assertEquals(0, deliver("type", "maintenance", "account", "autre", "subtitle", "Vidange", "title", "Vidange").length);
	}

	@Test
	public void tokenFromTheHostIsSentToTheServerByHome() {
		// The topics are cleared first, so the contains checks below reflect only this test.
		FirebaseMessaging.getInstance().getTopics().clear();
		Intent homeIntent = signIn();
		MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		// The token arrives before Home starts; Home is what sends it to the server, polled until
		// it shows among the account's registered ids.
		service.onNewToken("token-1");

		start(HomeActivity.class, homeIntent);
		waitFor(() -> TrackingServer.startDefault().regIds(ACCOUNT).contains("token-1"));
		assertTrue(FirebaseMessaging.getInstance().getTopics().contains("allDevices"));

		// a new token while Home is shown: sent at once, and the app-wide topic joined
		service.onNewToken("token-2");
		waitFor(() -> TrackingServer.startDefault().regIds(ACCOUNT).contains("token-2"));
		assertTrue(FirebaseMessaging.getInstance().getTopics().contains("global"));
	}

	@Test
	public void closedHoodShowsItsOwnMessageBesideASpeedAlarm() throws Exception {
		deliver("type", "speed", "data", snapshot("speed").toString(), "subtitle", "90", "title", "Exces");
		JSONObject closed = snapshot("capot");
		// rawData is a JSON string inside the snapshot, so it is parsed, given io2 = 0 and written
		// back as a string.
		closed.put("rawData", new JSONObject(closed.getString("rawData")).put("io2", "0").toString());
		Notification[] shown = deliver("type", "capot", "data", closed.toString(), "subtitle", "", "title", "Capot");

		// Both notifications stay: the hood alarm does not replace the earlier speed one, and each
		// has its own title.
		assertEquals(2, shown.length);
		List<String> titles = new ArrayList<>();
		for (Notification n : shown) titles.add(n.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(titles.toString(), titles.contains("Capot fermé") && titles.contains("Excès de vitesse : 90"));
	}
}
