/*
 * Checks the dashboard that HomeActivity builds from the tracking server that JobTest resets
 * before each test. Every test first signs in through LoginActivity with JobTest.signIn and then
 * starts Home from the intent that login produced. It then runs the main looper until the server
 * answers reach the views. Fleet counters, the pie chart, tile and drawer navigation, the
 * pushed-message dialog and sign-out are checked against fixed values for the server's five
 * devices. Day figures and alarm counts change with the time of day, so they are recomputed from
 * the same server queries the screen makes.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;

import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.MarkerUtil;
import gpstracker.lexusingenierie.com.lexustrack.utils.ServiceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class HomeActivityTest extends JobTest {

	/**
	 * Same default store JobTest writes the server URL and credentials into, and the one that
	 * logout and a refused password empty.
	 */
	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Throws ClassCastException if the id does not name a TextView, so a layout change fails
	 * loudly.
	 */
	private static String text(HomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/**
	 * LoginActivity puts the signed-in UserData under this key, and Home passes it on to every
	 * screen it opens.
	 */
	private static UserData user(Intent intent) {
		return (UserData) intent.getSerializableExtra("userInfo");
	}

	/** The day the dashboard shows, as the screen asks for it: today 00:00:01 in the account's time zone. */
	private static long today(UserData user) {
		return MarkerUtil.getFromDate(null, user.getTimezone());
	}

	@Test
	public void fleetCountersAndPieChartFromTheLastPositions() {
		HomeActivity home = start(HomeActivity.class, signIn());
		// The total stays empty until the last-positions answer is shown; waitFor idles the main
		// looper for up to 15 s before failing.
		waitFor(() -> !text(home, R.id.allnumber).isEmpty());
		// camion01 and coban03 drive now, ruptela04 went silent while driving; gator02 and voiture05 are parked
		assertEquals("3", text(home, R.id.numbermoving));
		assertEquals("2", text(home, R.id.numberparked));
		assertEquals("5", text(home, R.id.allnumber));
		assertEquals("1", text(home, R.id.numberLate)); // ruptela04, silent for 2 days
		assertEquals("1", text(home, R.id.numberUnplugged)); // voiture05
		// The leading space is part of the text the screen sets, so the comparison is exact and a
		// trimmed value fails.
		assertEquals(" 1", text(home, R.id.abonementnumber)); // gator02 ends in 5 days, coban03 in 15
		// The chart has a single data set with two slices, moving first and parked second; late
		// and unplugged vehicles get no slice.
		PieDataSet slices = (PieDataSet) ((PieChart) home.findViewById(R.id.chart1)).getData().getDataSets().get(0);
		assertEquals(2, slices.getEntryCount());
		assertEquals(home.getString(R.string.vmoving), slices.getEntryForIndex(0).getLabel());
		assertEquals(3f, slices.getEntryForIndex(0).getValue(), 0);
		assertEquals(home.getString(R.string.vparking), slices.getEntryForIndex(1).getLabel());
		assertEquals(2f, slices.getEntryForIndex(1).getValue(), 0);
		// Robolectric resets the latest dialog between tests, so null here means Home opened no
		// dialog at all.
		assertNull(ShadowDialog.getLatestDialog()); // no pushed message, no dialog
	}

	@Test
	public void todaysFiguresFromTheDaySummary() throws Exception {
		Intent intent = signIn();
		HomeActivity home = start(HomeActivity.class, intent);
		// The unit suffix appears only once the day summary is shown, so this wait keeps the reads
		// below from seeing an empty odometer.
		waitFor(() -> text(home, R.id.totalOdometer).endsWith("Km/J"));
		// the day's summary as the server gives it (today may have just begun, so it is read, not assumed)
		UserData u = user(intent);
		// Rebuilds the screen's request with the same day bounds, from getFromDate to getToDate in
		// the account's time zone, so both read one and the same summary.
		JSONArray devs = new JSONObject(ServiceUtil.GET(ServiceUtil.getServerURL(prefs()) + "&a=" + ACCOUNT + "&u=" + USER + "&p=" + PASSWORD + "&g=all&at=true&rf="
				+ today(u) + "&rt=" + MarkerUtil.getToDate(null, u.getTimezone()) + "&sum=true&h=true&l=600000")).getJSONArray("DeviceList");
		double maxKm = 0, maxSpeed = 0, km = 0, litres = 0;
		long maxRun = 0;
		String kmName = "", speedName = "", runName = "";
		// Strict ">" keeps the first device on a tie, and a metric that is 0 for every device
		// leaves its name "" and its maximum 0. Totals add up every device, and each device
		// contributes only its first EventData element.
		for (int i = 0; i < devs.length(); i++) {
			JSONObject s = devs.getJSONObject(i).getJSONArray("EventData").getJSONObject(0);
			String name = devs.getJSONObject(i).getString("Device_desc");
			if (s.getDouble("Distance") > maxKm) { maxKm = s.getDouble("Distance"); kmName = name; }
			if (s.getDouble("SpeedMax") > maxSpeed) { maxSpeed = s.getDouble("SpeedMax"); speedName = name; }
			if (s.getLong("RunningTime") > maxRun) { maxRun = s.getLong("RunningTime"); runName = name; }
			km += s.getDouble("Distance");
			litres += s.getDouble("Consuption");
		}
		assertEquals(MarkerUtil.formatingDouble(maxKm) + " Km/J", text(home, R.id.maxkm));
		assertEquals(kmName, text(home, R.id.maxkmvehicule));
		assertEquals(MarkerUtil.formatingDouble(maxSpeed) + " Km/h", text(home, R.id.maxspeed));
		assertEquals(speedName, text(home, R.id.maxspeedvehicule));
		// RunningTime is in seconds, split into hours, minutes and seconds; for example 3725 gives
		// "1H 2min 5s".
		assertEquals(maxRun / 3600 + "H " + maxRun % 3600 / 60 + "min " + maxRun % 60 + "s", text(home, R.id.maxrunningtime));
		assertEquals(runName, text(home, R.id.maxrunningtimevehicule));
		assertEquals(MarkerUtil.formatingDouble(km) + " Km/J", text(home, R.id.totalOdometer));
		assertEquals(MarkerUtil.formatingDouble(litres) + " Litre(s)/J", text(home, R.id.totalConsuptionDshboard));
	}

	@Test
	public void todaysAlarmCountersByType() throws Exception {
		Intent intent = signIn();
		HomeActivity home = start(HomeActivity.class, intent);
		// today's notifications as the server lists them (those of the small hours depend on the time of day)
		JSONArray notifs = new JSONArray(ServiceUtil.GET(ServiceUtil.getServerNotificationSHOWNotification(prefs())
				+ "&a=" + ACCOUNT + "&u=" + USER + "&p=" + PASSWORD + "&date=" + today(user(intent)) / 1000));
		// types, views and labels are parallel arrays: index t names one alarm kind in all three,
		// so adding a kind means extending each of them.
		String[] types = {"running", "geozone", "speed", "unplug", "capot"};
		int[] views = {R.id.alarmRunTxt, R.id.alarmGeozoneTxt, R.id.alarmSpeedTxt, R.id.alarmunplugTxt, R.id.alarmCapotTxt};
		String[] labels = {home.getString(R.string.runningOp), "Geozone", home.getString(R.string.speedOp),
				home.getString(R.string.unplugOp), home.getString(R.string.capotOp)};
		int[] counts = new int[types.length];
		// Only exact type matches are counted; notifications of any other type are ignored.
		for (int i = 0; i < notifs.length(); i++)
			for (int t = 0; t < types.length; t++) if (types[t].equals(notifs.getJSONObject(i).getString("type"))) counts[t]++;
		// Waits on the running counter alone and then assumes the other four were filled in the
		// same update.
		waitFor(() -> text(home, R.id.alarmRunTxt).equals(counts[0] + " -" + labels[0]));
		for (int t = 0; t < types.length; t++) assertEquals(counts[t] + " -" + labels[t], text(home, views[t]));
	}

	@Test
	public void eachTileLeadsToItsScreen() {
		HomeActivity home = start(HomeActivity.class, signIn());
		// tiles, screens and states are parallel arrays. A null state stands for a tile whose
		// intent carries no STATE extra, and getStringExtra also returns null then, so that check
		// passes.
		int[] tiles = {R.id.layoutmoving, R.id.layoutparked, R.id.layoutall, R.id.layoutLate, R.id.layoutAbonement,
				R.id.layoutUnplugged, R.id.moredetails, R.id.moredetailsPos};
		Class<?>[] screens = {LastPosListActivity.class, LastPosListActivity.class, LastPosListActivity.class, TurnONOFFActivity.class,
				AbonnementActivity.class, NotificationListActivity.class, MainReportListActivity.class, LastPosListActivity.class};
		String[] states = {"RUNNING", "PARKED", "ALL", "LATE", null, null, null, null};
		for (int i = 0; i < tiles.length; i++) {
			// Home stays open throughout; waitForNext takes each started intent off the shadow's
			// queue, so the next click is read on its own.
			home.findViewById(tiles[i]).performClick();
			Intent next = waitForNext(home);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Every screen receives the full list of five devices, whatever filter its STATE asks
			// for.
			assertEquals(5, user(next).getDevList().size());
			assertEquals(states[i], next.getStringExtra("STATE"));
		}
	}

	@Test
	public void aPasswordWithQueryCharactersStillLoadsTheDashboard() {
		// OTHER_PASSWORD contains '&', '#' and a space; the dashboard fills only if the request
		// encodes them.
		HomeActivity home = start(HomeActivity.class, signIn(OTHER_USER, OTHER_PASSWORD));
		waitFor(() -> !text(home, R.id.allnumber).isEmpty());
		assertEquals("5", text(home, R.id.allnumber));
	}

	@Test
	public void pushedTextMessageShowsInADialog() {
		// These two extras make Home open a dialog at start with the title and the message they
		// carry.
		Intent intent = signIn().putExtra("NotifTitle", "Info flotte").putExtra("NotifMSg", "Reunion des chauffeurs a 9h");
		HomeActivity home = start(HomeActivity.class, intent);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Info flotte", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
		assertEquals("Reunion des chauffeurs a 9h", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void drawerHeaderItemsAndLogout() {
		HomeActivity home = start(HomeActivity.class, signIn());
		NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
		// The header joins username and account as "user@account".
		assertEquals("chef@demo", drawerHeader(home));
		Menu menu = nav.getMenu();
		Class<?>[] screens = {HomeActivity.class, LastPosListActivity.class, HistoryListActivity.class, GroupCarMapActivity.class,
				MainReportListActivity.class, AlarmListActivity.class, TurnONOFFActivity.class, RadarAcivity.class,
				MaintenanceActivity.class, MainNotificationActivity.class, AbonnementActivity.class, ContactActivity.class};
		// The extra item is logout, which comes after the twelve screens in menu order and is
		// checked separately below.
		assertEquals(screens.length + 1, menu.size());
		for (int i = 0; i < screens.length; i++) {
			menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
			Intent next = waitForNext(home);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Every drawer target receives the same signed-in user.
			assertEquals("chef", user(next).getUsername());
		}
		menu.performIdentifierAction(R.id.logout, 0);
		Intent next = waitForNext(home);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// A null default tells an absent key from an emptied one: logout must write "" to all four
		// keys, not remove them.
		for (String key : new String[] {"Account", "Username", "Password", "SERVER_INFO"}) assertEquals("", prefs().getString(key, null));
		// the login screen now asks for the credentials instead of signing in again
		LoginActivity login = start(LoginActivity.class, next);
		// With the stored credentials empty, LoginActivity no longer signs in by itself, so it
		// starts no screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void drawerHeaderShowsTheAccountAloneWithoutUser() {
		// LoginActivity signs in on its own from these stored values, as in JobTest.signIn, here
		// with an empty username.
		prefs().edit().putString("Account", ACCOUNT).putString("Username", "").putString("Password", "demo123").commit();
		Intent intent = waitForNext(Robolectric.buildActivity(LoginActivity.class).setup().get());
		HomeActivity home = start(HomeActivity.class, intent);
		// Without a username, the header shows the account with no "@".
		assertEquals("demo", drawerHeader(home));
	}

	@Test
	public void refusedCredentialsSignOutToTheLoginScreen() {
		// the password changed since signing in: the server answers "Error"
		UserData u = user(signIn());
		// Copies the signed-in user but sets the password to "ancien", so the server refuses every
		// request the screen makes.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
				.putExtra("userInfo", new UserData(u.getAccount(), u.getAccountDesc(), u.getTimezone(), u.getUsername(), "ancien", u.getDevList()));
		HomeActivity home = start(HomeActivity.class, intent);
		assertEquals(LoginActivity.class.getName(), waitForNext(home).getComponent().getClassName());
		assertEquals("", prefs().getString("Password", null));
		// On the error answer no counter is filled before the screen goes to login.
		assertEquals("", text(home, R.id.allnumber));
	}
}
