/*
 * Opens the alarm map from each screen that leads to it and checks the title, subtitle, markers
 * and marker tooltips. Callers covered are the alarm list, the radar list, the consumption report
 * by way of the refuel positions, and the driver-behaviour report, plus one direct start. Each
 * test clicks the caller's map button, takes the Intent it fires and starts the map screen with
 * it, so the map reads only the extras that caller sets. The map() helper fetches the GoogleMap
 * asynchronously and returns only once markers exist. The first test also shares a position and
 * saves a map type that a second opening must restore.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import static gpstracker.lexusingenierie.com.lexustrack.NotificationListActivityTest.pickRange;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;

/** NotificationMapActivity: one alarm's position as each caller opens it; share; the map-type dialog. */
public class NotificationMapActivityTest extends JobTest {


	@Test
	public void alarmFromTheListShowsItsPositionTooltipShareAndMapType() {
		// A fresh sign-in per test supplies the userInfo that every caller needs in its Intent.
		UserData user = user();
		NotificationListActivity list = start(NotificationListActivity.class, screen(NotificationListActivity.class, user));
		list.onOptionsItemSelected(new RoboMenuItem(R.id.action_date));
		// Narrowing to yesterday makes the list hold a known three rows, so row 0 is a fixed alarm
		// rather than whichever came most recently today.
		pickRange(LocalDate.now().minusDays(1), 0, 20); // yesterday: drain, speed, minTemp
		ListView rows = list.findViewById(R.id.listViewRepport);
		waitFor(() -> rows.getAdapter().getCount() == 3);
		// Row views are built straight from the adapter, since the list is never laid out;
		// clicking the row's map button fires the Intent taken below.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnMap).performClick();
		NotificationMapActivity screen = start(NotificationMapActivity.class, waitForNext(list));

		assertEquals("Vidange de carburant", screen.getSupportActionBar().getTitle().toString());
		assertEquals("Camion Renault T01", screen.getSupportActionBar().getSubtitle().toString());
		GoogleMap map = map(screen);
		// Only one marker is drawn for a single alarm; the radar case below differs by showing
		// two.
		assertEquals(1, map.getMarkers().size());
		View tip = tooltip(map.getMarkers().get(0));
		assertEquals("Camion Renault T01", text(tip, R.id.markerDevName));
		// The tooltip's date line must begin with yesterday in dd/MM/yyyy form. Only the prefix is
		// compared, so any time after it is free.
		assertTrue(text(tip, R.id.markerDevDate).startsWith(LocalDate.now().minusDays(1).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"))));
		assertTrue(text(tip, R.id.adressetooltip).startsWith("Niveau: "));

		// The share control is found by its visible text or content description, whichever matches
		// first.
		click(screen.getWindow().getDecorView(), "Partager");
		Intent share = waitForNext(screen);
		// The captured Intent wraps the real send Intent in EXTRA_INTENT, as a chooser does, so
		// the subject and text are read from the inner one.
		Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("Camion Renault T01 Position", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text must be a maps link with a latitude in the thirties, a negative single-digit
		// longitude, and a trailing speed of 0.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).matches("http://maps\\.google\\.com/\\?q=3\\d\\.\\d+,-\\d\\.\\d+&om=1speed:0"));

		// map type: hybrid at first; satellite is chosen, saved, and the next alarm map opens with it
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		Dialog types = ShadowDialog.getLatestDialog();
		types.findViewById(R.id.satellite).performClick();
		// The dialog's OK is clicked by its label, because only the satellite radio button is
		// looked up by id.
		click(types.getWindow().getDecorView(), "OK");
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		// The chosen type is stored as an int under MapChanges, read with 0 as the default, in the
		// default shared preferences.
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, PreferenceManager.getDefaultSharedPreferences(screen).getInt("MapChanges", 0));
		// Restarting with the same Intent shows that the map type comes from the saved preference,
		// not from the Intent, and that the dialog's radio button follows it.
		NotificationMapActivity again = start(NotificationMapActivity.class, screen.getIntent());
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(again).getMapType());
		again.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.satellite)).isChecked());
	}

	@Test
	public void radarAlarmShowsTheRadarPointWithItsTooltip() {
		RadarAcivity radars = start(RadarAcivity.class, screen(RadarAcivity.class, user()));
		ListView rows = radars.findViewById(R.id.listViewRepport);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		// Row 1 of the two radar rows is opened; its map shows two markers, and the second one is
		// the radar point.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.btnMap).performClick();
		NotificationMapActivity screen = start(NotificationMapActivity.class, waitForNext(radars));

		assertEquals("Radar", screen.getSupportActionBar().getTitle().toString());
		List<Marker> markers = map(screen).getMarkers();
		assertEquals(2, markers.size());
		Marker radar = markers.get(1);
		assertEquals("radar", radar.getTitle());
		// The latitude is compared within 1e-6, as a double.
		assertEquals(33.83, radar.getPosition().latitude, 1e-6);
		View tip = tooltip(radar);
		assertEquals("Radar fixe A3 Bouznika", text(tip, R.id.markerDevName));
		assertEquals("Radar : 109 km/h (limite 100 km/h)", text(tip, R.id.markerDevDate));
		assertEquals("100", text(tip, R.id.txtSpeed));
	}

	@Test
	public void refuelPositionsFromTheConsumptionReportShowOilMarkers() {
		UserData user = user();
		// the refuel at the end of a day's last trip is seen at the next day's first start, ignition on
		long from = LocalDate.now().minusDays(2).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		// The report covers two whole days: from midnight two days ago plus 2 × 86400000 ms, which
		// is 48 hours, up to today's midnight.
		ConsuptionActivity report = start(ConsuptionActivity.class, screen(ConsuptionActivity.class, user)
				.putExtra("selectedDev", user.getDevList().values().stream().filter(d -> d.getDevID().equals("camion01")).findFirst().get())
				.putExtra("from", from).putExtra("to", from + 2 * 86400000L));
		View refuels = report.findViewById(R.id.oilPositionBtn);
		// The refuel-positions button is polled until visible, since the report shows it only
		// after loading.
		waitFor(() -> refuels.getVisibility() == View.VISIBLE);
		refuels.performClick();
		OilPositionActivity oil = start(OilPositionActivity.class, waitForNext(report));
		TableRow all = (TableRow) ((TableLayout) oil.findViewById(R.id.tableLayoutAllPosition)).getChildAt(0);
		// Child 2 of the first table row is the entry that opens every refuel position at once,
		// not a single one.
		all.getChildAt(2).performClick(); // "all positions"
		NotificationMapActivity screen = start(NotificationMapActivity.class, waitForNext(oil));

		assertEquals("Ajouts de carburant", screen.getSupportActionBar().getTitle().toString());
		List<Marker> markers = map(screen).getMarkers();
		assertTrue(markers.size() > 0);
		// Marker titles follow oiladded plus an index, so the first marker is oiladded0.
		assertEquals("oiladded0", markers.get(0).getTitle());
		View tip = tooltip(markers.get(0));
		assertEquals("Carburant ajouté", text(tip, R.id.markerDevName));
		// The tooltip line needs a litres figure and a percentage, each made of digits and dots.
		assertTrue(text(tip, R.id.markerDevDate).matches("Carburant ajouté: [\\d.]+L - [\\d.]+%"));
	}

	@Test
	public void harshDrivingEventTakesItsTitleFromTheCaller() {
		UserData user = user();
		long from = LocalDate.now().minusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		// One day of events, from yesterday's midnight plus 86400000 ms.
		DriverBehaviourActivity report = start(DriverBehaviourActivity.class, screen(DriverBehaviourActivity.class, user)
				.putExtra("selectedDev", user.getDevList().values().stream().filter(d -> d.getDevID().equals("camion01")).findFirst().get())
				.putExtra("from", from).putExtra("to", from + 86400000L));
		ListView rows = report.findViewById(R.id.listViewDriverBehaviour);
		waitFor(() -> rows.getAdapter().getCount() > 0);
		View row = rows.getAdapter().getView(0, null, rows);
		String event = text(row, R.id.eventDescription);
		row.findViewById(R.id.btnMap).performClick();
		NotificationMapActivity screen = start(NotificationMapActivity.class, waitForNext(report));

		// The map's title is not fixed here: the row's event description must begin with it, so
		// the title follows whatever event the caller passed.
		assertTrue(event, event.startsWith(screen.getSupportActionBar().getTitle().toString()));
		assertEquals("Camion Renault T01", screen.getSupportActionBar().getSubtitle().toString());
		assertEquals(1, map(screen).getMarkers().size());
	}

	private UserData user() {
		return (UserData) signIn().getSerializableExtra("userInfo");
	}

	private static Intent screen(Class<?> screen, UserData user) {
		// Every caller screen and the map screen need the signed-in user under the userInfo extra.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("userInfo", user);
	}

	private static GoogleMap map(NotificationMapActivity screen) {
		// A one-element array holds the map because the callback lambda can only capture an
		// effectively final local.
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		// Returns only when the callback has run and at least one marker is drawn, so this helper
		// cannot be used for a map with no markers.
		waitFor(() -> map[0] != null && !map[0].getMarkers().isEmpty());
		return map[0];
	}

	private static View tooltip(Marker marker) {
		// Shows the marker's info window first, so that the window's view exists to be read.
		marker.showInfoWindow();
		return marker.getInfoWindowView();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Clicks the view with this text or description. */
	private static void click(View root, String label) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// Takes the first match; if nothing matches, get(0) throws and the test fails.
		found.get(0).performClick();
	}

	@Test
	public void vehicleWithoutRawDataShowsItsTooltip() {
		// The vehicle is built directly rather than taken from a list, so the map gets a
		// DeviceData the server never sent.
		DeviceData dev = new DeviceData("camion01", "Camion Renault T01", "", "", "33.58", "-7.60", "0", "km/h", "1700000000",
				"GMT+1", "0", "N", "0", "m", "0", "km", "", "", null, "", "0", "", "");
		dev.setKey("camion01_1700000000");
		NotificationMapActivity screen = start(NotificationMapActivity.class,
				screen(NotificationMapActivity.class, user()).putExtra("selectedDev", dev).putExtra("Option", "speed"));
		View tip = tooltip(map(screen).getMarkers().get(0));
		assertEquals("Camion Renault T01", text(tip, R.id.markerDevName));
		// The state line must be present and empty, not missing.
		assertEquals("", text(tip, R.id.markerDevState));
	}
}
