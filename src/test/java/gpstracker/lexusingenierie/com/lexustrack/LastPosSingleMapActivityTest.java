/*
 * Checks the one-vehicle tracking screen, opened with userInfo and selectedDev from a fresh
 * sign-in. Every screen built by open() is kept in m_opened, so closeScreens can destroy it after
 * the test. map() gets the GoogleMap asynchronously and waits until the server's answer has
 * plotted the single marker. refresh() moves that marker aside and waits for a refresh to bring it
 * back. The tests cover the tooltip, speedometer, odometer, auto-zoom, driver panel, sharing, the
 * Waze link, the map-type choice, refused credentials and returning from the drawer.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.SpeedometerView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Live tracking of one vehicle (jobs.md §4) against the tracking-server stand-in. */
public class LastPosSingleMapActivityTest extends JobTest {

	/**
	 * Holds only screens built through open(); screens from start() are not torn down here.
	 */
	private final List<ActivityController<LastPosSingleMapActivity>> m_opened = new ArrayList<>();

	/** Destroys the screens, which stops their 6 s refresh timers. */
	@After
	public void closeScreens() {
		// Follows the lifecycle order; destroying without pausing and stopping first would skip
		// those steps.
		for (ActivityController<LastPosSingleMapActivity> c : m_opened) c.pause().stop().destroy();
	}

	/** The intent the positions list builds for a vehicle of the signed-in user. */
	private Intent vehicle(String devId) {
		// Every call signs in again; selectedDev is set only if devId is in the user's list, and
		// otherwise the intent lacks it.
		UserData user = (UserData) signIn().getSerializableExtra("userInfo");
		Intent intent = new Intent().putExtra("userInfo", user);
		for (DeviceData dev : user.getDevList().values())
			if (dev.getDevID().equals(devId)) intent.putExtra("selectedDev", dev);
		return intent;
	}

	private LastPosSingleMapActivity open(Intent intent) {
		// setup() runs create, start and resume, so the screen's first request starts at once.
		ActivityController<LastPosSingleMapActivity> c = Robolectric.buildActivity(LastPosSingleMapActivity.class, intent).setup();
		m_opened.add(c);
		return c.get();
	}

	private static GoogleMap map(LastPosSingleMapActivity screen) {
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		// Exactly one marker must be shown, so a marker plotted twice also keeps the wait from
		// ending.
		waitFor(() -> map[0] != null && map[0].getMarkers().size() == 1);
		return map[0];
	}

	private static View view(LastPosSingleMapActivity screen) {
		return screen.getWindow().getDecorView();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int image(View view, int id) {
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Puts the marker back where it was a refresh ago, then lets the next refresh move it (3 s animation). */
	private static void refresh(Marker marker, LatLng server) {
		// Sets the marker 0.01° of latitude off the server position, so the next refresh has a
		// move to animate.
		marker.setPosition(new LatLng(server.latitude - 0.01, server.longitude));
		waitFor(() -> {
			// Each poll advances the looper clock by 100 ms, so the refresh timer and the
			// animation run without waiting for them in wall time. Coordinates are compared
			// exactly: the animation must end on the server's position.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return marker.getPosition().latitude == server.latitude && marker.getPosition().longitude == server.longitude;
		});
	}

	/** The view showing that text or content description (the buttons without an id). */
	private static View button(View root, String label) {
		ArrayList<View> found = new ArrayList<>();
		// Matches both text and content description; get(0) throws if no view matches.
		root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return found.get(0);
	}

	private static MenuItem autoZoom(LastPosSingleMapActivity screen) {
		// Each call toggles auto-zoom through onOptionsItemSelected; the item is returned so its
		// icon can be checked.
		MenuItem item = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.autozoom);
		screen.onOptionsItemSelected(item);
		return item;
	}

	@Test
	public void tappedVehicleIsTrackedLiveWithTooltipSpeedometerAndOdometer() throws Exception {
		// Opens the list first, so the tracked intent is the one a tap on the list builds.
		LastPosListActivity list = start(LastPosListActivity.class, new Intent().putExtra("userInfo",
				signIn().getSerializableExtra("userInfo")));
		ListView listView = list.findViewById(R.id.listView);
		waitFor(() -> listView.getAdapter().getCount() == 5);
		listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
		Intent intent = waitForNext(list);
		DeviceData truck = (DeviceData) intent.getSerializableExtra("selectedDev");
		LastPosSingleMapActivity screen = open(intent);
		GoogleMap map = map(screen);

		Marker marker = map.getMarkers().get(0);
		LatLng server = new LatLng(Double.valueOf(truck.getLatitude()), Double.valueOf(truck.getLongitude()));
		assertEquals("camion01", marker.getTitle());
		assertEquals(server.latitude, marker.getPosition().latitude, 0);
		assertEquals(server.longitude, marker.getPosition().longitude, 0);
		assertEquals("Camion Renault T01", screen.getSupportActionBar().getSubtitle());
		// The screen shows the odometer with a comma decimal, for example "1234.5" as "1234,5".
		assertEquals(truck.getOdometer().replace('.', ','), text(view(screen), R.id.odometerMap));
		// speed is a private field of SpeedometerView, so it is read by reflection.
		Field speed = SpeedometerView.class.getDeclaredField("speed");
		speed.setAccessible(true);
		assertEquals(truck.getSpeed(), (Double) speed.get(screen.findViewById(R.id.speedometer)), 0);
		// Ensures a moving vehicle is used, so a speed of 0 cannot pass the check above by chance.
		assertTrue(truck.getSpeed() > 0);

		// Calls the listener directly so that the info window is built.
		map.getOnMarkerClickListener().onMarkerClick(marker);
		View tip = marker.getInfoWindowView();
		SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
		date.setTimeZone(TimeZone.getTimeZone("GMT+1"));
		assertEquals(date.format(Long.valueOf(truck.getDate()) * 1000), text(tip, R.id.markerDevDate));
		assertEquals("En marche", text(tip, R.id.markerDevState));
		assertEquals(String.valueOf(truck.getSpeed()), text(tip, R.id.txtSpeed));
		// The truck's tooltip shows a dash where a temperature would be; coban03's tooltip below
		// shows a number.
		assertEquals("(-°C/13.8V)", text(tip, R.id.tempVolt));
		// CAN profile 2: litres from io84, percentage of the 400 L tank
		String[] fuel = text(tip, R.id.adressetooltip).split("Niveau: |L - |%");
		assertEquals(Float.valueOf(truck.getRawDataObject().getio84()), Float.valueOf(fuel[1]));
		// The percentage is the litres divided by 4: 100 L gives 25 %, within 0.01.
		assertEquals(Float.valueOf(fuel[1]) / 4, Float.valueOf(fuel[2]), 0.01);

		// auto-zoom off: the refresh moves the marker, the camera stays where the user put it
		MenuItem item = autoZoom(screen);
		assertEquals(R.drawable.autozoomdisabled, shadowOf(item.getIcon()).getCreatedFromResId());
		// Puts the camera on a point the refresh does not choose, so a camera that follows the
		// marker would leave it.
		map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(34, -7)));
		refresh(marker, server);
		// The camera has not moved, so the latitude is still exactly 34.
		assertEquals(34, map.getCameraPosition().target.latitude, 0);
		// auto-zoom on: the camera follows the marker
		autoZoom(screen);
		assertEquals(R.drawable.autozoom, shadowOf(item.getIcon()).getCreatedFromResId());
		refresh(marker, server);
		// A 0.001 tolerance is allowed once the camera follows the marker.
		assertEquals(server.latitude, map.getCameraPosition().target.latitude, 0.001);
		assertEquals(server.longitude, map.getCameraPosition().target.longitude, 0.001);
	}

	@Test
	public void driverPanelCallsTheDriverAndThePositionIsSharedAndSentToWaze() {
		// Registers a package named com.waze, so that the screen shows its Waze button; the next
		// test has no such package and expects it gone.
		PackageInfo waze = new PackageInfo();
		waze.packageName = "com.waze";
		waze.applicationInfo = new ApplicationInfo();
		waze.applicationInfo.packageName = "com.waze";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(waze);
		Intent intent = vehicle("coban03");
		DeviceData frigo = (DeviceData) intent.getSerializableExtra("selectedDev");
		LastPosSingleMapActivity screen = open(intent);
		GoogleMap map = map(screen);
		map.getOnMarkerClickListener().onMarkerClick(map.getMarkers().get(0));
		// Accepts any temperature from -10.0 to -19.9 with one decimal, with the voltage fixed at
		// 13.8.
		assertTrue(text(map.getMarkers().get(0).getInfoWindowView(), R.id.tempVolt).matches("\\(-1\\d\\.\\d°C/13\\.8V\\)"));

		// coban03 has a driver, so its button does not use the driver_gone image.
		assertTrue(image(view(screen), R.id.driver_btn) != R.drawable.driver_gone);
		screen.findViewById(R.id.driver_btn).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.driver_panel).getVisibility());
		// The name is shown with a leading space.
		assertEquals(" Said Benali", text(view(screen), R.id.driverName));
		// The photo loads in the background, so it is waited for.
		waitFor(() -> ((ImageView) screen.findViewById(R.id.driverPhoto)).getDrawable() != null);
		screen.findViewById(R.id.driverPhone).performClick();
		Intent dial = waitForNext(screen);
		// ACTION_DIAL only opens the dialer with the number; it places no call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+212600000203", dial.getDataString());

		String position = frigo.getLatitude() + "," + frigo.getLongitude();
		button(view(screen), "Partager").performClick();
		// "Partager" starts a chooser, and the SEND intent it wraps is read from EXTRA_INTENT.
		Intent share = waitForNext(screen).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Frigo Iveco C03 Position", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is a maps link built from the polled latitude and longitude, followed by
		// the fixed suffix "&om=1speed:0".
		assertEquals("http://maps.google.com/?q=" + position + "&om=1speed:0", share.getStringExtra(Intent.EXTRA_TEXT));

		assertEquals(View.VISIBLE, screen.findViewById(R.id.waze_btn).getVisibility());
		screen.findViewById(R.id.waze_btn).performClick();
		assertEquals("https://waze.com/ul?ll=" + position + "&navigate=yes", waitForNext(screen).getDataString());
	}

	@Test
	public void vehicleWithoutDriverNorWazeAndTheMapTypeChoiceIsKept() {
		Intent intent = vehicle("gator02");
		LastPosSingleMapActivity screen = open(intent);
		GoogleMap map = map(screen);
		// Driver details come with the server's answer, so the button's image is waited for.
		waitFor(() -> image(view(screen), R.id.driver_btn) == R.drawable.driver_gone);
		screen.findViewById(R.id.driver_btn).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.driver_panel).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.waze_btn).getVisibility());

		// Hybrid is the map type when no choice has been kept.
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
		shadowOf(screen).clickMenuItem(R.id.action_settings);
		assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.hybrid)).isChecked());
		// Choosing a radio button changes the map type at once; OK only closes the dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.satellite).performClick();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// A second screen opened with the same intent starts with the satellite type chosen on the
		// first screen.
		LastPosSingleMapActivity again = open(intent);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(again).getMapType());
		shadowOf(again).clickMenuItem(R.id.action_settings);
		assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.satellite)).isChecked());

		((NavigationView) again.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.contact, 0);
		assertEquals(ContactActivity.class.getName(), waitForNext(again).getComponent().getClassName());
	}

	@Test
	public void refusedCredentialsSignOut() {
		// Only the signed-in user is used here, and a copy with a wrong password is built from it.
		UserData user = (UserData) vehicle("camion01").getSerializableExtra("userInfo");
		UserData stale = new UserData(user.getAccount(), user.getAccountDesc(), user.getTimezone(), user.getUsername(),
				"changed", user.getDevList());
		LastPosSingleMapActivity screen = open(new Intent().putExtra("userInfo", stale)
				.putExtra("selectedDev", user.getDevList().values().iterator().next()));
		assertEquals(LoginActivity.class.getName(), waitForNext(screen).getComponent().getClassName());
		// The refused password is replaced by "", not removed.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(screen).getString("Password", null));
		// the screen closes and its refresh stops: no second login screen 6 s later
		assertTrue(screen.isFinishing());
		// Waits past the 6 s refresh period; a timer still running would start a second login.
		idle(6500);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void aPasswordWithQueryCharactersStillTracksTheVehicle() {
		UserData user = (UserData) signIn(OTHER_USER, OTHER_PASSWORD).getSerializableExtra("userInfo");
		// map() fails unless a marker is plotted, so this passes only if the request with the
		// encoded password succeeds.
		map(open(new Intent().putExtra("userInfo", user).putExtra("selectedDev", user.getDevList().values().iterator().next())));
	}

	@Test
	public void backFromADrawerEntryTheVehicleIsTrackedAgain() {
		LastPosSingleMapActivity screen = open(vehicle("gator02"));
		map(screen);
		((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.home, 0);
		assertEquals(HomeActivity.class.getName(), waitForNext(screen).getComponent().getClassName());
		// The first controller belongs to this screen; the back cycle ends in resume, which plots
		// the markers again.
		m_opened.get(0).pause().stop().restart().resume(); // back: the markers are cleared, then plotted again
		// Exactly one marker again, so markers left from before the return would keep this wait
		// from ending.
		map(screen);
	}

	@Test
	public void theSharedPositionIsTheLastPolledOne() {
		Intent intent = vehicle("gator02");
		DeviceData parked = (DeviceData) intent.getSerializableExtra("selectedDev");
		String position = parked.getLatitude() + "," + parked.getLongitude();
		// A stale latitude is put in the extra; the shared link must carry the position polled
		// from the server instead.
		parked.setLatitude("33.5"); // where it was when the list was loaded
		// Puts the changed device back into the intent, so the screen opens with the stale
		// position.
		LastPosSingleMapActivity screen = open(intent.putExtra("selectedDev", parked));
		map(screen);
		button(view(screen), "Partager").performClick();
		Intent share = waitForNext(screen).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://maps.google.com/?q=" + position + "&om=1speed:0", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aVehicleTheServerNoLongerListsClosesTheLoadingDialog() {
		Intent intent = vehicle("gator02");
		DeviceData gone = (DeviceData) intent.getSerializableExtra("selectedDev");
		// An id the server does not list, so no answer matches the tracked vehicle.
		gone.setDevID("retire06");
		open(intent.putExtra("selectedDev", gone));
		// The latest dialog is the loading dialog shown when the screen opens; it must close even
		// without a match.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
	}
}
