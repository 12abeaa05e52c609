/*
 * Tests the fleet consumption report, which is reached from MainReportListActivity's validate
 * button or started directly with userInfo and a from/to range. The main test answers the date
 * menu's pickers, then recomputes the totals and the largest consumption from the rendered rows
 * and compares them with the header fields. It finally searches, taps a row and checks the
 * ConsuptionActivity intent. Small helpers read view text, split figures out of a row line and
 * collect shown dialogs by type.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The fleet's consumption report: totals and extremes, a row a vehicle, search, the date menu, a row to the vehicle. */
public class ReportGlobalConsuptionTest extends JobTest {

	private static String text(ReportGlobalConsuption screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The figure after "label: " in a row's text, e.g. "Consommation: 12.5 | Carburant ajouté: 0.0". */
	private static double figure(String line, int part) {
		// The greedy ".*: " strips everything up to the last ": " of the chosen part, so
		// "Carburant ajouté: 0.0" gives 0.0; a part with no number after the label makes
		// parseDouble throw NumberFormatException.
		return Double.parseDouble(line.split(" \\| ")[part].replaceAll(".*: ", ""));
	}

	/**
	 * Keeps the order in which ShadowDialog reports the dialogs, so callers index from the end to
	 * reach the most recently shown ones.
	 */
	private static <T extends Dialog> List<T> shown(Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d)) found.add(type.cast(d));
		return found;
	}

	@Test
	public void fleetTotalsRowsSearchAndDateMenu() {
		Intent menuIntent = new Intent(RuntimeEnvironment.getApplication(), MainReportListActivity.class)
				.putExtra("userInfo", signIn().getSerializableExtra("userInfo"));
		MainReportListActivity menu = start(MainReportListActivity.class, menuIntent);
		menu.findViewById(R.id.validate).performClick();
		ReportGlobalConsuption screen = start(ReportGlobalConsuption.class, waitForNext(menu));
		assertEquals(USER + "@" + ACCOUNT, drawerHeader(screen));
		ListView list = screen.findViewById(R.id.listViewTotalConso);
		waitFor(() -> list.getAdapter().getCount() == 5);

		// the date menu: yesterday, 00:00 to 23:59
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_date));
		List<DatePickerDialog> dates = shown(DatePickerDialog.class);
		List<TimePickerDialog> times = shown(TimePickerDialog.class);
		// a[0] is an offset from the end of both picker lists: 1 takes the last date and time
		// picker shown and sets 00:00, and 2 takes the one before and sets 23:59.
		int[][] answers = {{1, 0, 0}, {2, 23, 59}}; // from (shown last), then to
		for (int[] a : answers) {
			DatePickerDialog date = dates.get(dates.size() - a[0]);
			date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
			// onClick with BUTTON_POSITIVE is invoked on the picker itself so its listener fires
			// with the updated date, and the time picker at the same offset is answered next.
			date.onClick(date, DialogInterface.BUTTON_POSITIVE);
			TimePickerDialog time = times.get(times.size() - a[0]);
			time.updateTime(a[1], a[2]);
			time.onClick(time, DialogInterface.BUTTON_POSITIVE);
		}
		String yesterday = new SimpleDateFormat("dd/MM/yyyy").format(day.getTime());
		// The range text and the row count are polled together because five rows are already shown
		// before the reload, so a count check alone would pass too early.
		waitFor(() -> text(screen, R.id.date1).contains(yesterday + " 00:00") && list.getAdapter().getCount() == 5);
		assertTrue(text(screen, R.id.date2).contains(yesterday + " 23:59"));

		// the totals are the sums of the rows, the extremes the largest row
		double consumption = 0, refuels = 0, most = 0;
		String mostName = null;
		// Strict > keeps the first of several equal maxima, and because most starts at 0, a fleet
		// with no positive consumption would leave mostName null.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String line = ((TextView) row.findViewById(R.id.txtConso1)).getText().toString();
			consumption += figure(line, 0);
			refuels += figure(line, 1);
			if (figure(line, 0) > most) {
				most = figure(line, 0);
				mostName = ((TextView) row.findViewById(R.id.textView1)).getText().toString();
			}
		}
		// The trailing " L" is stripped before parsing; the 0.05 tolerance absorbs the rounding of
		// each row's displayed figure when five of them are summed.
		assertEquals(consumption, Double.parseDouble(text(screen, R.id.totalConsuption).replace(" L", "")), 0.05);
		assertEquals(refuels, Double.parseDouble(text(screen, R.id.totalfueldAdded).replace(" L", "")), 0.05);
		assertTrue(refuels > 50); // the truck's 60 L of yesterday
		assertEquals("Camion Renault T01", mostName);
		assertTrue(text(screen, R.id.maxConsuption).endsWith(" L - Camion Renault T01"));
		assertTrue(text(screen, R.id.maxDistance).endsWith(" km - Camion Renault T01"));
		assertTrue(text(screen, R.id.maxSpeed).contains(" km/h - "));
		// Any number of digits is accepted for each unit, e.g. "3H 20min 5s - " followed by the
		// vehicle name.
		assertTrue(text(screen, R.id.maxrunningtime).matches("\\d+H \\d+min \\d+s - Camion Renault T01"));

		// the search narrows the rows; a row opens the vehicle's consumption over the chosen range
		((EditText) screen.findViewById(R.id.inputSearchFRAG)).setText("kangoo");
		// The count is read right after setText with no wait, so the filter must apply
		// synchronously; only one of the five rows matches "kangoo".
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The intent is read straight from the shadow activity. Its "from" extra is a Long of
		// epoch milliseconds and must fall on yesterday at hour 0, the start chosen in the
		// pickers.
		Intent vehicle = shadowOf(screen).getNextStartedActivity();
		assertEquals(ConsuptionActivity.class.getName(), vehicle.getComponent().getClassName());
		assertEquals("gator02", ((DeviceData) vehicle.getSerializableExtra("selectedDev")).getDevID());
		Calendar from = Calendar.getInstance();
		from.setTimeInMillis((Long) vehicle.getSerializableExtra("from"));
		assertEquals(day.get(Calendar.DAY_OF_YEAR), from.get(Calendar.DAY_OF_YEAR));
		assertEquals(0, from.get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void fleetLoadsForAUserWhosePasswordNeedsEncoding() {
		// Started directly for the second account with a range of the last 86400000 ms (24 hours);
		// all five rows must still load.
		Intent report = new Intent(RuntimeEnvironment.getApplication(), ReportGlobalConsuption.class)
				.putExtra("userInfo", signIn(OTHER_USER, OTHER_PASSWORD).getSerializableExtra("userInfo"))
				.putExtra("from", System.currentTimeMillis() - 86400000L).putExtra("to", System.currentTimeMillis());
		ReportGlobalConsuption screen = start(ReportGlobalConsuption.class, report);
		ListView list = screen.findViewById(R.id.listViewTotalConso);
		waitFor(() -> list.getAdapter().getCount() == 5);
	}
}
