/*
 * Tests the fleet map screen under Robolectric against the server the tests talk to. Marker
 * positions are compared with each vehicle's last event, fetched through ServiceUtil. Tooltips are
 * read from the info window after calling the map's marker-click listener. A refresh is detected
 * by the marker objects being replaced. The controller field keeps the activity so the After
 * method can pause, stop and destroy it between tests. The map, marker, tap and nextRefresh
 * helpers assume one marker per vehicle, five in this data.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.ServiceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** GroupCarMapActivity from Home's drawer: the fleet's markers refreshed every 6 s, tooltips, long press, map type, auto-zoom. */
public class GroupCarMapActivityTest extends JobTest {

	/**
	 * Set by open or directly by a test. It stays null when a test never builds the screen, and
	 * destroy checks for that.
	 */
	private ActivityController<GroupCarMapActivity> controller;

	/** Destroying the screen stops its 6 s refresh timer. */
	@After
	public void destroy() {
		if (controller != null) controller.pause().stop().destroy();
	}

	private GroupCarMapActivity open() {
		// Goes through Home's drawer so the screen gets the intent Home builds.
		HomeActivity home = start(HomeActivity.class, signIn());
		((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.car_group, 0);
		// setup() brings the activity to resumed. The controller is kept so destroy can tear it
		// down.
		controller = Robolectric.buildActivity(GroupCarMapActivity.class, waitForNext(home)).setup();
		return controller.get();
	}

	private static GoogleMap map(GroupCarMapActivity screen) {
		// A one-slot array lets the lambda hand back the map, since a lambda cannot assign a local
		// variable.
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		// Waiting for five markers also waits for the first server answer to be drawn. With a
		// fleet of another size this condition never holds.
		waitFor(() -> map[0] != null && map[0].getMarkers().size() == 5);
		return map[0];
	}

	private static Marker marker(GoogleMap map, String dev) {
		// Matches on the device id plus an underscore, so "gator02" does not match a title
		// starting "gator020_". An id with no marker ends in an AssertionError naming it.
		for (Marker m : map.getMarkers())
			if (m.getTitle().startsWith(dev + "_")) return m;
		throw new AssertionError("no marker for " + dev);
	}

	/** Waits for the next refresh: the screen then places new markers. */
	private static void nextRefresh(GoogleMap map) {
		// Holds the first marker as an object. A refresh replaces the markers, so a different
		// object at index 0 means a new refresh. The isEmpty check covers the moment the map has
		// been cleared.
		Marker before = map.getMarkers().get(0);
		waitFor(() -> !map.getMarkers().isEmpty() && map.getMarkers().get(0) != before);
	}

	/** Taps a vehicle's marker and returns its tooltip. */
	private static View tap(GoogleMap map, String dev) {
		Marker m = marker(map, dev);
		// Calls the screen's own click listener instead of simulating a touch, then returns the
		// view the marker's info window holds afterwards.
		map.getOnMarkerClickListener().onMarkerClick(m);
		return m.getInfoWindowView();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Each vehicle's last event as the server sends it. */
	private static Map<String, JSONObject> lastEvents() throws Exception {
		// Logs in with the main account's credentials. From the answer it reads DeviceList, whose
		// entries each carry an EventData array; the first item of that array is taken as the last
		// event.
		JSONArray devs = new JSONObject(ServiceUtil.GET(ServiceUtil.getServerURL(prefs()) + "&a=" + ACCOUNT + "&u=" + USER + "&p=" + PASSWORD
				+ "&g=all&at=true&l=1")).getJSONArray("DeviceList");
		Map<String, JSONObject> last = new HashMap<>();
		for (int i = 0; i < devs.length(); i++) {
			JSONObject ev = devs.getJSONObject(i).getJSONArray("EventData").getJSONObject(0);
			// rawData holds a JSON string. Parsing it into a "raw" field lets the assertions read
			// oil, power and the io values directly.
			ev.put("raw", new JSONObject(ev.getString("rawData")));
			// Keyed by the Device id, so a duplicate id would keep only the last entry's event.
			last.put(devs.getJSONObject(i).getString("Device"), ev);
		}
		return last;
	}

	private static LatLng position(JSONObject ev) throws Exception {
		return new LatLng(ev.getDouble("GPSPoint_lat"), ev.getDouble("GPSPoint_lon"));
	}

	@Test
	public void everyVehicleAtItsLastPositionWithItsTooltipRefreshedFromTheServer() throws Exception {
		GroupCarMapActivity screen = open();
		GoogleMap map = map(screen);
		Map<String, JSONObject> last = lastEvents();
		for (String dev : last.keySet()) {
			// A tolerance of 1e-6 degrees, about 0.1 m, absorbs rounding in the marker positions.
			assertEquals(position(last.get(dev)).latitude, marker(map, dev).getPosition().latitude, 1e-6);
			assertEquals(position(last.get(dev)).longitude, marker(map, dev).getPosition().longitude, 1e-6);
		}

		// a parked GATOR box: date in the account's time zone (GMT+1), stopped, oil and voltage, signal io21=4
		JSONObject gator = last.get("gator02");
		View tip = tap(map, "gator02");
		// The expected date uses the tooltip's pattern in GMT+1. Timestamp is in seconds, hence
		// the multiplication by 1000 for Date.
		SimpleDateFormat local = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
		local.setTimeZone(TimeZone.getTimeZone("GMT+1"));
		assertEquals("Utilitaire Kangoo G02", text(tip, R.id.markerDevName));
		assertEquals(local.format(new Date(gator.getLong("Timestamp") * 1000)), text(tip, R.id.markerDevDate));
		assertEquals(screen.getString(R.string.onstop), text(tip, R.id.markerDevState));
		assertEquals("0.0", text(tip, R.id.txtSpeed));
		assertEquals("(" + gator.getJSONObject("raw").getString("oil") + "L/" + gator.getJSONObject("raw").getString("power") + "V)", text(tip, R.id.tempVolt));
		// getCreatedFromResId tells which drawable resource the shadow recorded for the signal
		// icon.
		assertEquals(R.drawable.signal_tree, shadowOf(((ImageView) tip.findViewById(R.id.imgVSign)).getDrawable()).getCreatedFromResId());

		// the running truck: moving, its speed and fuel level; the refrigerated van: its temperature probe
		JSONObject truck = last.get("camion01").getJSONObject("raw");
		tip = tap(map, "camion01");
		assertEquals(screen.getString(R.string.onmove), text(tip, R.id.markerDevState));
		// Parsing and then formatting as a double turns, for example, "45" into "45.0", the form
		// the tooltip shows.
		assertEquals(String.valueOf(Double.parseDouble(truck.getString("io24"))), text(tip, R.id.txtSpeed));
		assertEquals(screen.getString(R.string.lvl) + ": " + Float.parseFloat(truck.getString("io84")), text(tip, R.id.adressetooltip));
		// The probe value is divided by 10, so a raw "45" becomes "4.5°C/". Only the start is
		// checked, since the voltage follows the slash.
		String probe = "(" + Double.parseDouble(last.get("coban03").getJSONObject("raw").getString("io72")) / 10 + "°C/";
		assertTrue(text(tap(map, "coban03"), R.id.tempVolt).startsWith(probe));

		// renamed on the server: the next refresh shows the new name in the tooltip left open
		ServiceUtil.GET(ServiceUtil.getEditVehicle(prefs()) + "a=" + ACCOUNT + "&p=" + PASSWORD + "&d=gator02&description=Kangoo%20Neuf");
		// Re-reads the marker on each try, because every refresh places new marker objects.
		waitFor(() -> marker(map, "gator02").getInfoWindowView() != null
				&& text(marker(map, "gator02").getInfoWindowView(), R.id.markerDevName).equals("Kangoo Neuf"));
		// Still five markers after several refreshes: the old markers are replaced, not added to.
		assertEquals(5, map.getMarkers().size());
	}

	@Test
	public void aPasswordWithQueryCharactersStillShowsTheFleet() {
		// Signs in as the second user, whose password holds query characters. The intent carries
		// only userInfo.
		Intent intent = new Intent().putExtra("userInfo", signIn(OTHER_USER, OTHER_PASSWORD).getSerializableExtra("userInfo"));
		// renamed on the server after the sign-in: only the server's answer has the new name
		ServiceUtil.GET(ServiceUtil.getEditVehicle(prefs()) + "a=" + ACCOUNT + "&p=" + PASSWORD + "&d=gator02&description=Kangoo%20Neuf");
		controller = Robolectric.buildActivity(GroupCarMapActivity.class, intent).setup();
		GoogleMap map = map(controller.get());
		// Taps inside the wait so each try reads the tooltip of the current markers.
		waitFor(() -> text(tap(map, "gator02"), R.id.markerDevName).equals("Kangoo Neuf"));
	}

	@Test
	public void refusedCredentialsSignOutOnceAndCloseTheMap() {
		UserData user = (UserData) signIn().getSerializableExtra("userInfo");
		// A copy of the signed-in user with only the password replaced, so the server refuses the
		// screen's requests.
		UserData stale = new UserData(user.getAccount(), user.getAccountDesc(), user.getTimezone(), user.getUsername(),
				"changed", user.getDevList());
		controller = Robolectric.buildActivity(GroupCarMapActivity.class, new Intent().putExtra("userInfo", stale)).setup();
		GroupCarMapActivity screen = controller.get();
		assertEquals(LoginActivity.class.getName(), waitForNext(screen).getComponent().getClassName());
		// After a refused login the screen must both start the login screen and finish itself.
		assertTrue(screen.isFinishing());
		// 6.5 s is longer than one 6 s refresh period, so at least one more refresh has had its
		// chance to run.
		idle(6500); // no second login screen at the next refresh
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void backFromADrawerEntryTheMapIsRefreshedAgain() {
		GroupCarMapActivity screen = open();
		GoogleMap map = map(screen);
		((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.contact, 0);
		assertEquals(ContactActivity.class.getName(), waitForNext(screen).getComponent().getClassName());
		// Pause, stop, restart and resume mimic coming back from the contact screen. nextRefresh
		// then proves refreshing has resumed.
		controller.pause().stop().restart().resume();
		nextRefresh(map);
	}

	@Test
	public void longPressZoomsToTheNearestVehicleAutoZoomAndMapType() throws Exception {
		GroupCarMapActivity screen = open();
		GoogleMap map = map(screen);
		LatLng van = position(lastEvents().get("coban03"));
		// A point 0.002° north and west of the van, which the long press must resolve to the van
		// itself.
		LatLng near = new LatLng(van.latitude + 0.002, van.longitude - 0.002);
		assertTrue(map.getCameraPosition().zoom < 15); // auto-zoom: the whole fleet

		map.getOnMapLongClickListener().onMapLongClick(near);
		// The tolerance of 1e-9 means the camera is centred on the van's exact position, not on
		// the pressed point.
		assertEquals(van.latitude, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(van.longitude, map.getCameraPosition().target.longitude, 1e-9);
		nextRefresh(map);
		assertTrue(map.getCameraPosition().zoom < 15); // auto-zoom on: back to the fleet

		// Turns auto-zoom off, so from here the long-press camera must survive a refresh.
		shadowOf(screen).clickMenuItem(R.id.autozoom);
		map.getOnMapLongClickListener().onMapLongClick(near);
		float zoom = map.getCameraPosition().zoom;
		nextRefresh(map);
		assertEquals(van.latitude, map.getCameraPosition().target.latitude, 1e-9); // auto-zoom off: the camera stays
		// A delta of 0: the zoom must stay exactly the same.
		assertEquals(zoom, map.getCameraPosition().zoom, 0);

		// the map-type dialog: hybrid by default, satellite chosen, OK saves it
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
		shadowOf(screen).clickMenuItem(R.id.action_settings);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Choosing satellite changes the map at once, before OK is pressed.
		dialog.findViewById(R.id.satellite).performClick();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		ArrayList<View> ok = new ArrayList<>();
		dialog.getWindow().getDecorView().findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
		ok.get(0).performClick();
		assertFalse(dialog.isShowing());
		// OK stores the map type in the default preferences under "MapChanges". The 0 is only the
		// fallback when nothing has been saved.
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, prefs().getInt("MapChanges", 0));
	}
}
