package gpstracker.lexusingenierie.com.lexustrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;

/** NotificationListActivity (the Home "unplugged" tile): the day's alarms, their filters and the map button. */
public class NotificationListActivityTest extends JobTest {

	/** Today's alarms of the stand-in's data: vehicle/type and minutes before now. */
	static final Object[][] TODAY = {{"coban03/maxTemp", 10}, {"camion01/speed", 15}, {"camion01/radar", 20},
			{"coban03/running", 25}, {"camion01/greendriving", 30}, {"camion01/running", 40}, {"voiture05/unplug", 100},
			{"gator02/capot", 150}, {"gator02/geozone", 160}};

	@Test
	public void homeTileListsTodaysAlarms() {
		HomeActivity home = start(HomeActivity.class, signIn());
		home.findViewById(R.id.layoutUnplugged).performClick();
		NotificationListActivity screen = start(NotificationListActivity.class, waitForNext(home));
		ListView list = loaded(screen);

		List<String> shown = rows(list);
		assertToday(shown, TODAY);
		if (shown.contains("voiture05/unplug")) {
			View row = row(list, shown.indexOf("voiture05/unplug"));
			assertEquals("Dacia Logan V05", text(row, R.id.textView1));
			assertEquals("Boitier debranche", text(row, R.id.textView2));
		}
	}

	@Test
	public void dateVehicleAndTypeFiltersNarrowTheListAndTheMapButtonOpensTheAlarm() {
		UserData user = (UserData) signIn().getSerializableExtra("userInfo");
		NotificationListActivity screen = start(NotificationListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NotificationListActivity.class).putExtra("userInfo", user));
		loaded(screen);

		// date menu: yesterday from 00:00 to 20:00
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_date));
		pickRange(LocalDate.now().minusDays(1), 0, 20);
		ListView list = loaded(screen);
		assertEquals(Arrays.asList("camion01/drain", "camion01/speed", "coban03/minTemp"), rows(list));
		assertEquals("Chute de carburant : 35 L", text(row(list, 0), R.id.textView2));

		// vehicle filter: "Select all" off clears every vehicle, then only the Iveco
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
		AlertDialog vehicles = (AlertDialog) ShadowDialog.getLatestDialog();
		tick(vehicles, "Select all");
		tick(vehicles, "Frigo Iveco C03");
		ok(vehicles);
		assertEquals(Arrays.asList("coban03/minTemp"), rows(list));

		// type filter: every type but "Vidange" asks the server again for the same range
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_filterEvent));
		AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
		tick(types, screen.getString(R.string.drainOp));
		ok(types);
		loaded(screen);
		assertEquals(Arrays.asList("camion01/speed", "coban03/minTemp"), rows(list));

		row(list, 1).findViewById(R.id.btnMap).performClick();
		Intent map = waitForNext(screen);
		assertEquals(NotificationMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("minTemp", map.getStringExtra("Option"));
		assertEquals("coban03", ((DeviceData) map.getSerializableExtra("selectedDev")).getDevID());
		assertEquals(ACCOUNT, ((UserData) map.getSerializableExtra("userInfo")).getAccount());
	}

	@Test
	public void passwordWithQueryCharactersListsTodaysAlarms() {
		UserData user = (UserData) signIn(OTHER_USER, OTHER_PASSWORD).getSerializableExtra("userInfo");
		NotificationListActivity screen = start(NotificationListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NotificationListActivity.class).putExtra("userInfo", user));
		assertToday(rows(loaded(screen)), TODAY);
	}

	/** The list holds those of today's items already past midnight in the account's zone (GMT+1): the first minutes of a day show fewer. */
	static void assertToday(List<String> shown, Object[][] today) {
		ZonedDateTime now = ZonedDateTime.now(ZoneId.of("GMT+1"));
		int sinceMidnight = now.getHour() * 60 + now.getMinute();
		List<String> sure = new ArrayList<>(), possible = new ArrayList<>();
		for (Object[] n : today) {
			if ((int) n[1] < sinceMidnight - 1) sure.add((String) n[0]);
			if ((int) n[1] < sinceMidnight + 1) possible.add((String) n[0]);
		}
		assertTrue(shown + " holds " + sure, shown.containsAll(sure));
		assertTrue(possible + " holds " + shown, possible.containsAll(shown));
	}

	/** Waits for the loading dialog to go, and returns the list. */
	private static ListView loaded(NotificationListActivity screen) {
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		return screen.findViewById(R.id.listViewRepport);
	}

	static List<String> rows(ListView list) {
		List<String> r = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			DeviceData d = (DeviceData) a.getItem(i);
			r.add(d.getDevID() + "/" + d.getNotificationType());
		}
		return r;
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the entry of a multiple-choice dialog that has this label (its rows laid out as on a screen, which ticks them). */
	static void tick(AlertDialog dialog, String label) {
		ListView l = dialog.getListView();
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 3000);
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (label.equals(l.getAdapter().getItem(i).toString())) {
				l.performItemClick(l, i, i);
				return;
			}
		throw new AssertionError("no " + label);
	}

	/** Taps a dialog's OK button and waits for its answer to run. */
	static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !dialog.isShowing());
	}

	/** Answers the date menu's pickers as a user does: start date, start time, end date, end time. */
	static void pickRange(LocalDate day, int fromHour, int toHour) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		int n = shown.size(); // shown in the order end time, end date, start time, start date
		DatePickerDialog fromDate = (DatePickerDialog) shown.get(n - 1), toDate = (DatePickerDialog) shown.get(n - 3);
		TimePickerDialog fromTime = (TimePickerDialog) shown.get(n - 2), toTime = (TimePickerDialog) shown.get(n - 4);
		fromDate.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		fromDate.onClick(fromDate, DialogInterface.BUTTON_POSITIVE);
		fromTime.updateTime(fromHour, 0);
		fromTime.onClick(fromTime, DialogInterface.BUTTON_POSITIVE);
		toDate.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		toDate.onClick(toDate, DialogInterface.BUTTON_POSITIVE);
		toTime.updateTime(toHour, 0);
		toTime.onClick(toTime, DialogInterface.BUTTON_POSITIVE);
	}
}
