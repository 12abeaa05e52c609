/*
 * Tests the history track map. It reaches a segment through HistorySplitedMapTest's timeline and
 * yesterday helpers, taps a row or the day totals, and starts the map from the intent that fires.
 * track and open set m_day, m_screen and m_map, and the helpers reading tooltips, segment times
 * and the odometer share them. Time is driven by idling the main looper, which plays the replay's
 * steps. Tooltip times are parsed in GMT+1 and compared with segment bounds in epoch seconds.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class HistoryMapActivityTest extends JobTest {

	/**
	 * Set by track or by the password test. segment reads its rows, so it must be set before
	 * segment is called.
	 */
	private ListView m_day;
	private HistoryMapActivity m_screen;
	private GoogleMap m_map;

	/** Opens yesterday's row of camion01's timeline on the map (-1: the day's totals) and waits for the track. */
	private List<Marker> track(int row) {
		HistorySplitedMap split = HistorySplitedMapTest.timeline(this, "camion01");
		m_day = HistorySplitedMapTest.yesterday(split);
		// A negative row taps the totals panel, which opens the whole day. Otherwise the row's own
		// view and position are clicked.
		if (row < 0) split.findViewById(R.id.splitlayoutstats).performClick();
		else m_day.performItemClick(m_day.getAdapter().getView(row, null, m_day), row, row);
		return open(waitForNext(split));
	}

	private List<Marker> open(Intent intent) {
		m_screen = start(HistoryMapActivity.class, intent);
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) m_screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		// Done once the map is ready and the latest dialog has closed, at which point the track is
		// on the map.
		waitFor(() -> map[0] != null && !ShadowDialog.getLatestDialog().isShowing());
		m_map = map[0];
		return m_map.getMarkers();
	}

	/** A tap on a marker: its tooltip. */
	private static String tip(Marker marker, int id) {
		// Showing the info window builds the tooltip view. The odometer checks show that this also
		// moves the screen's odometer to that point.
		marker.showInfoWindow();
		return ((TextView) marker.getInfoWindowView().findViewById(id)).getText().toString();
	}

	/** The time a marker's tooltip shows (the account's GMT+1), in epoch seconds. */
	private static long shownTime(Marker marker) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT+1"));
		// Dividing by 1000 turns milliseconds into the epoch seconds the segment rows use.
		return format.parse(tip(marker, R.id.markerDevDate)).getTime() / 1000;
	}

	private long segment(int row, boolean end) {
		// Rows are DeviceData whose start and end times are epoch-second strings; parseLong throws
		// on anything else.
		DeviceData d = (DeviceData) m_day.getAdapter().getItem(row);
		return Long.parseLong(end ? d.getEndTime() : d.getStartTime());
	}

	private String odometer() {
		return ((TextView) m_screen.findViewById(R.id.odometerMap)).getText().toString();
	}

	private void click(int id) {
		m_screen.findViewById(id).performClick();
	}

	/** A tap on a dialog's OK, answered before the next tap. */
	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the click posted, so the next dialog sees its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void advance(long millis) {
		// idleFor moves the main looper's clock ahead and runs every task that falls due, which
		// steps the replay timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void drawsTheTrackOfASegmentWithFlagsLineTooltipsAndSpeedometer() throws Exception {
		List<Marker> markers = track(1);
		assertEquals("Camion Renault T01", m_screen.getSupportActionBar().getSubtitle());
		assertEquals(36, markers.size()); // 07:00 to 08:10, a point each 2 minutes
		// One line between each pair of consecutive points: 36 markers give 35 polylines.
		assertEquals(markers.size() - 1, m_map.getPolylines().size());
		assertEquals(R.drawable.starting, markers.get(0).getIcon().getResourceId());
		assertEquals(R.drawable.ending, markers.get(35).getIcon().getResourceId());
		assertEquals(0, markers.get(10).getIcon().getResourceId()); // a point of the way: its state icon
		// oldest first: the start flag at the segment's start, the end flag at its end
		assertEquals(segment(1, false), shownTime(markers.get(0)));
		assertEquals(segment(1, true), shownTime(markers.get(35)));
		// Strictly increasing times also rule out two points at the same second.
		for (int i = 1; i < markers.size(); i++)
			assertTrue(shownTime(markers.get(i - 1)) < shownTime(markers.get(i)));

		Marker point = markers.get(10);
		assertEquals("Camion Renault T01", tip(point, R.id.markerDevName));
		assertEquals("En marche", tip(point, R.id.markerDevState));
		assertTrue(tip(point, R.id.adressetooltip).matches("Niveau: [0-9.]+L - [0-9.]+%"));
		double speed = Double.parseDouble(tip(point, R.id.txtSpeed));
		assertTrue(speed > 0);
		// The speedometer keeps its value in a field named speed, read by reflection. It must
		// match the tooltip within 0.01.
		assertEquals(speed, (Double) ReflectionHelpers.getField(m_screen.findViewById(R.id.speedometer), "speed"), 0.01);
		String odo = odometer();
		tip(markers.get(20), R.id.markerDevName);
		// Showing another point's tooltip must change the odometer text.
		assertFalse(odo.equals(odometer()));
	}

	@Test
	public void aPasswordWithQueryCharactersStillLoadsTheTrack() {
		HistorySplitedMap split = HistorySplitedMapTest.timeline(this,
				(UserData) signIn(OTHER_USER, OTHER_PASSWORD).getSerializableExtra("userInfo"), "camion01");
		m_day = HistorySplitedMapTest.yesterday(split);
		m_day.performItemClick(m_day.getAdapter().getView(1, null, m_day), 1, 1);
		assertEquals(36, open(waitForNext(split)).size());
	}

	@Test
	public void replaysTheTrackWithPlayPauseBackSlowerAndFaster() {
		List<Marker> markers = track(1);
		String[] odo = new String[4];
		// Records the odometer for points 0 to 3 first; these are the values the replay steps are
		// checked against.
		for (int i = 0; i < odo.length; i++) {
			tip(markers.get(i), R.id.markerDevName);
			odo[i] = odometer();
		}
		View panel = m_screen.findViewById(R.id.layoutanimation);
		assertEquals(View.GONE, panel.getVisibility());
		shadowOf(m_screen).clickMenuItem(R.id.action_animate);
		assertEquals(View.VISIBLE, panel.getVisibility());

		click(R.id.img_play); // a step each 3 s
		// Play hides every marker before the first step.
		for (Marker m : markers)
			assertFalse(m.isVisible());
		// 3.1 s passes one 3 s step, so the odometer shows point 1 and the first marker's tooltip
		// is open.
		advance(3100);
		assertEquals(odo[1], odometer());
		assertTrue(markers.get(0).isVisible() && markers.get(0).getInfoWindowView() != null);
		advance(3000);
		assertEquals(odo[2], odometer());

		click(R.id.img_pause); // the whole track again, the replay stays at its point
		assertEquals(36, m_map.getMarkers().size());
		for (Marker m : m_map.getMarkers())
			assertTrue(m.isVisible());
		// While paused, 6 s pass with no step, and the odometer stays at point 2.
		advance(6000);
		assertEquals(odo[2], odometer());

		click(R.id.img_rollback);
		advance(3100);
		// After rollback and one step period, the odometer is back at point 1.
		assertEquals(odo[1], odometer());

		click(R.id.img_forward); // faster: a step each 2 s, from the point reached
		advance(4100);
		assertEquals(odo[2], odometer());

		click(R.id.img_backward); // slower again: 3 s
		// At the slower pace no step happens within 5 s; one step is in by 6.1 s.
		advance(5000);
		assertEquals(odo[2], odometer());
		advance(1100);
		assertEquals(odo[3], odometer());
	}

	@Test
	public void theDateMenuRequestsTheChosenRange() throws Exception {
		// -1 opens the day totals, so the track spans from at or before the first trip's start
		// (row 1) to at or after the last trip's end (row 7).
		List<Marker> day = track(-1);
		assertTrue(shownTime(day.get(0)) <= segment(1, false));
		assertTrue(shownTime(day.get(day.size() - 1)) >= segment(7, true));

		shadowOf(m_screen).clickMenuItem(R.id.action_date);
		List<DatePickerDialog> dates = new ArrayList<>();
		List<TimePickerDialog> times = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Inserting at index 0 reverses the order the dialogs were shown in, so index 0 holds
			// the last one shown, the one on top.
			if (d instanceof DatePickerDialog) dates.add(0, (DatePickerDialog) d);
			if (d instanceof TimePickerDialog) times.add(0, (TimePickerDialog) d);
		}
		// the user answers the one on top first: start date, start time, end date, end time
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		// Yesterday by this machine's calendar. The range 09:20 to 10:10 set below wraps the third
		// trip.
		int y = yesterday.get(Calendar.YEAR), m = yesterday.get(Calendar.MONTH), d = yesterday.get(Calendar.DAY_OF_MONTH);
		dates.get(0).updateDate(y, m, d);
		ok(dates.get(0));
		times.get(0).updateTime(9, 20);
		ok(times.get(0));
		dates.get(1).updateDate(y, m, d);
		ok(dates.get(1));
		times.get(1).updateTime(10, 10);
		ok(times.get(1));
		Dialog loading = ShadowDialog.getLatestDialog();
		// After the last OK, the latest dialog is the loading one, and the new track is drawn once
		// it closes.
		waitFor(() -> !loading.isShowing());

		// the third trip, 09:30 to 10:00 of this machine's time
		List<Marker> chosen = m_map.getMarkers();
		yesterday.set(y, m, d, 9, 30, 0);
		assertEquals(yesterday.getTimeInMillis() / 1000, shownTime(chosen.get(0)));
		// Minute 60 rolls over to 10:00 under the lenient Calendar, which is the trip's end.
		yesterday.set(Calendar.MINUTE, 60);
		assertEquals(yesterday.getTimeInMillis() / 1000, shownTime(chosen.get(chosen.size() - 1)));
	}

	@Test
	public void sharesTheLastClickedPointAndOpensItInWaze() {
		PackageInfo waze = new PackageInfo();
		waze.packageName = "com.waze";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(waze);
		List<Marker> markers = track(1);
		ArrayList<View> share = new ArrayList<>();
		// The share button is found by its content description, not its text.
		m_screen.getWindow().getDecorView().findViewsWithText(share, "Partager", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		share.get(0).performClick(); // no point clicked yet: nothing to share
		assertNull(shadowOf(m_screen).getNextStartedActivity());

		// Showing the last marker's tooltip makes it the clicked point, so share now has a
		// position to send.
		tip(markers.get(35), R.id.markerDevName);
		share.get(0).performClick();
		Intent chooser = waitForNext(m_screen);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Camion Renault T01 Position", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://maps.google.com/?q=34.020900,-6.841600&om=1speed:0", send.getStringExtra(Intent.EXTRA_TEXT));

		// The navigation app was installed before the screen started, so its button is shown.
		assertEquals(View.VISIBLE, m_screen.findViewById(R.id.waze_btn).getVisibility());
		click(R.id.waze_btn);
		assertEquals("https://waze.com/ul?ll=34.020900,-6.841600&navigate=yes", waitForNext(m_screen).getDataString());
	}

	@Test
	public void theMapTypeDialogChangesAndKeepsTheMapType() {
		track(1);
		assertEquals(View.GONE, m_screen.findViewById(R.id.waze_btn).getVisibility()); // Waze not installed
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, m_map.getMapType());
		shadowOf(m_screen).clickMenuItem(R.id.action_settings);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing() && ((RadioButton) dialog.findViewById(R.id.hybrid)).isChecked());
		dialog.findViewById(R.id.normal).performClick();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, m_map.getMapType());
		ArrayList<View> ok = new ArrayList<>();
		dialog.getWindow().getDecorView().findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
		ok.get(0).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, PreferenceManager.getDefaultSharedPreferences(m_screen).getInt("MapChanges", 0));

		// Reopening the screen with its own intent checks that the saved type is read back at
		// start, both on the map and in the dialog.
		open(m_screen.getIntent());
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, m_map.getMapType());
		shadowOf(m_screen).clickMenuItem(R.id.action_settings);
		assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.normal)).isChecked());
	}
}
