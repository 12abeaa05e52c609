/*
 * Tests one vehicle's day timeline and holds the timeline and yesterday helpers that
 * HistoryMapActivityTest also calls. timeline starts the screen with the user and the matching
 * DeviceData, then waits for the loading dialog to close. yesterday taps the day before today on
 * the date strip and waits until that day's total distance shows. The tests cover the date strip,
 * the trip and stop rows with their durations, speeds and distances, the empty-day panel, and the
 * segment or whole-day range handed on to the track map.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import devs.mulham.horizontalcalendar.HorizontalCalendarView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class HistorySplitedMapTest extends JobTest {

	/** The timeline of one vehicle, as the history list opens it on a tap. */
	static HistorySplitedMap timeline(JobTest test, String devId) {
		// Signs in with the default user and delegates. Tests with another user call the second
		// form directly.
		return timeline(test, (UserData) test.signIn().getSerializableExtra("userInfo"), devId);
	}

	static HistorySplitedMap timeline(JobTest test, UserData user, String devId) {
		// Looks the vehicle up by device id in the user's list; the first match starts the screen.
		for (DeviceData dev : user.getDevList().values())
			if (dev.getDevID().equals(devId)) {
				HistorySplitedMap split = test.start(HistorySplitedMap.class, new Intent(RuntimeEnvironment.getApplication(),
						HistorySplitedMap.class).putExtra("userInfo", user).putExtra("selectedDev", dev));
				// Read right after start, the latest dialog is the loading one, and its closing
				// means the server's answer is in.
				Dialog loading = ShadowDialog.getLatestDialog();
				waitFor(() -> !loading.isShowing());
				return split;
			}
		// An unknown id ends here, naming it in the error.
		throw new AssertionError(devId);
	}

	/** Taps yesterday on the date strip and waits for its trips and stops. */
	static ListView yesterday(HistorySplitedMap split) {
		LinearLayout days = ((HorizontalCalendarView) split.findViewById(R.id.calendarView)).getDaysLayout();
		// The last child is today, so childCount - 2 is yesterday.
		days.getChildAt(days.getChildCount() - 2).performClick();
		TextView km = split.findViewById(R.id.totalKM);
		// The wait ends only when the total shows 184.9, yesterday's figure for camion01 in this
		// data, so the helper fits that vehicle.
		waitFor(() -> "184.9".equals(km.getText().toString()));
		return split.findViewById(R.id.listViewHistSplit);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void showsADayOfTheLastThreeMonthsWithItsTripsStopsAndTotals() {
		HistorySplitedMap split = timeline(this, "camion01");
		assertEquals("Camion Renault T01", split.getSupportActionBar().getSubtitle());
		LinearLayout days = ((HorizontalCalendarView) split.findViewById(R.id.calendarView)).getDaysLayout();
		// Three months back plus today give 90 to 93 tiles, depending on month lengths.
		assertTrue(days.getChildCount() >= 90 && days.getChildCount() <= 93);
		View today = days.getChildAt(days.getChildCount() - 1);
		assertTrue(today.isSelected());
		// A day tile's text spans lines, so the day number is matched between a newline and a
		// space.
		assertTrue(((TextView) today).getText().toString().contains("\n" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + " "));

		ListView list = yesterday(split);
		// Four trips of 70, 30, 30 and 70 minutes add up to 200 minutes, shown as 3h 20min.
		assertEquals("3h 20min", text(split.getWindow().getDecorView(), R.id.totalRunning));
		assertEquals(View.VISIBLE, split.findViewById(R.id.splitlayoutstats).getVisibility());
		assertEquals(View.GONE, split.findViewById(R.id.layoutNoEvent).getVisibility());
		List<String> trips = new ArrayList<>();
		int stops = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row whose running indicator is visible counts as a trip; every other row counts as
			// a stop.
			if (row.findViewById(R.id.stateRunning).getVisibility() == View.VISIBLE)
				trips.add(text(row, R.id.time) + " " + text(row, R.id.durationRunning) + " " + text(row, R.id.speed) + " " + text(row, R.id.total));
			else
				stops++;
		}
		// the account's time (GMT+1) of yesterday's trips 07:00-08:10, 08:40-09:10, 09:30-10:00, 10:30-11:40 of this machine
		assertEquals(4, trips.size());
		assertEquals(5, stops); // the night before, the three stops between trips, the night after
		// The text is cut at the first space because the start time depends on the zone. The rest
		// is duration, speed and distance.
		assertEquals(trips.get(0).substring(trips.get(0).indexOf(' ')), " 1h 10min 73 km/h 86.2km");
		assertEquals(trips.get(1).substring(trips.get(1).indexOf(' ')), " 0h 30min 12 km/h 6.3km");
	}

	@Test
	public void aPasswordWithQueryCharactersStillLoadsTheDay() {
		UserData user = (UserData) signIn(OTHER_USER, OTHER_PASSWORD).getSerializableExtra("userInfo");
		yesterday(timeline(this, user, "camion01"));
	}

	@Test
	public void aDayWithoutDataShowsTheNoEventPanel() {
		HistorySplitedMap split = timeline(this, "ruptela04");
		assertEquals(View.VISIBLE, split.findViewById(R.id.layoutNoEvent).getVisibility());
		assertEquals(View.GONE, split.findViewById(R.id.splitlayoutstats).getVisibility());
		// With no events the list adapter holds no rows.
		assertEquals(0, ((ListView) split.findViewById(R.id.listViewHistSplit)).getAdapter().getCount());
		Calendar now = Calendar.getInstance();
		// With no data, today stays selected, shown as today's day number and its month name in
		// the default locale.
		assertEquals("" + now.get(Calendar.DAY_OF_MONTH), text(split.getWindow().getDecorView(), R.id.selectedDateDay));
		assertEquals(new DateFormatSymbols().getMonths()[now.get(Calendar.MONTH)], text(split.getWindow().getDecorView(), R.id.selectedDateMonth));
	}

	@Test
	public void aTapOnASegmentOrOnTheTotalsOpensTheTrack() {
		HistorySplitedMap split = timeline(this, "camion01");
		ListView list = yesterday(split);
		DeviceData trip = (DeviceData) list.getAdapter().getItem(1);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent track = waitForNext(split);
		assertEquals(HistoryMapActivity.class.getName(), track.getComponent().getClassName());
		DeviceData segment = (DeviceData) track.getSerializableExtra("selectedDev");
		assertEquals(trip.getStartTime(), segment.getStartTime());
		assertEquals(trip.getEndTime(), segment.getEndTime());

		split.findViewById(R.id.splitlayoutstats).performClick();
		DeviceData day = (DeviceData) waitForNext(split).getSerializableExtra("selectedDev");
		DeviceData last = (DeviceData) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
		// Day bounds are epoch seconds, where 86400 is one day.
		long from = Long.parseLong(day.getStartTime()), to = Long.parseLong(day.getEndTime());
		// the whole day, in seconds, around every segment
		assertTrue(from <= Long.parseLong(((DeviceData) list.getAdapter().getItem(0)).getStartTime()) && from > Long.parseLong(trip.getStartTime()) - 86400);
		// The end must cover the last row's end and lie less than two days after the start.
		assertTrue(to >= Long.parseLong(last.getEndTime()) && to < from + 2 * 86400);
	}
}
