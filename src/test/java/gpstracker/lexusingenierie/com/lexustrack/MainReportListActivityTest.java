/*
 * Tests the report menu reached from the drawer's report item. The menu has a report-type spinner,
 * a vehicle spinner whose first entry stands for all vehicles, a start date and time picked
 * through dialogs, and a Validate button. Validate starts a report screen with the extras
 * userInfo, selectedDev, from and to, plus SpeedInfo for speed reports. Started activities are
 * read through Robolectric's activity shadow rather than run. The vehicle list below the menu is
 * also covered: its search box filters rows, and a row's buttons start that vehicle's reports over
 * today's range. Speed reports first ask for a speed in a dialog, which speedReport fills.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.MarkerUtil;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The report menu: a report type, a vehicle (or all) and a range, then Validate; and the per-vehicle report list. */
public class MainReportListActivityTest extends JobTest {

	/** The screens of the report types, in the spinner's order (1, maintenance, opens nothing for one vehicle). */
	private static final Class<?>[] REPORTS = {ConsuptionActivity.class, null, SummaryReportActivity.class,
			SpeedRepportActivity.class, TemperatureActivity.class, SondeGSMActivity.class, DriverBehaviourActivity.class};

	/**
	 * Signs in, opens home, picks the drawer's report item and starts the activity home requested,
	 * so the menu gets the userInfo extra home passed on.
	 */
	private MainReportListActivity openMenu() {
		HomeActivity home = start(HomeActivity.class, signIn());
		((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.repport, 0);
		return start(MainReportListActivity.class, waitForNext(home));
	}

	/**
	 * Idles 100 ms after the selection so the spinner's listener has run before the next step
	 * reads the menu's state.
	 */
	private static void select(MainReportListActivity menu, int spinner, int position) {
		((Spinner) menu.findViewById(spinner)).setSelection(position);
		idle(100);
	}

	private static Intent validate(MainReportListActivity menu) {
		menu.findViewById(R.id.validate).performClick();
		// getNextStartedActivity removes the recorded Intent, so each call yields the next start,
		// or null when Validate started nothing.
		return shadowOf(menu).getNextStartedActivity();
	}

	/**
	 * Returns the last shown dialog of the given type, or null if there is none. All shown dialogs
	 * are scanned because the date dialog and the time dialog are both in that list.
	 */
	private static <T extends Dialog> T latest(Class<T> type) {
		T found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d)) found = type.cast(d);
		return found;
	}

	@Test
	public void validateOpensTheChosenReportForTheVehicleAndRange() {
		MainReportListActivity menu = openMenu();
		UserData user = (UserData) menu.getIntent().getSerializableExtra("userInfo");
		Spinner vehicles = menu.findViewById(R.id.spinnerVehicle);
		// Six entries: the all-vehicles entry plus the account's five vehicles.
		assertEquals(6, vehicles.getCount());
		assertEquals(USER + "@" + ACCOUNT, drawerHeader(menu));

		// the defaults: consumption of all vehicles, today
		Intent fleet = validate(menu);
		assertEquals(ReportGlobalConsuption.class.getName(), fleet.getComponent().getClassName());
		assertEquals(user.getAccount(), ((UserData) fleet.getSerializableExtra("userInfo")).getAccount());
		// The expected bounds come from MarkerUtil.getFromDate and getToDate with null and the
		// user's time zone, which is what the default range must equal.
		assertEquals(MarkerUtil.getFromDate(null, user.getTimezone()), fleet.getSerializableExtra("from"));
		assertEquals(MarkerUtil.getToDate(null, user.getTimezone()), fleet.getSerializableExtra("to"));
		select(menu, R.id.spinnerRepport, 1);
		// Type 1 with all vehicles opens the fleet maintenance report, while REPORTS holds null
		// for it with a single vehicle.
		assertEquals(ReportGlobalMaintenance.class.getName(), validate(menu).getComponent().getClassName());

		// a start picked in the date and time dialogs: yesterday 06:30
		menu.findViewById(R.id.start_date).performClick();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		DatePickerDialog date = latest(DatePickerDialog.class);
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		date.onClick(date, DialogInterface.BUTTON_POSITIVE);
		// The time dialog is looked up only after the date is confirmed, because the screen shows
		// it then.
		TimePickerDialog time = latest(TimePickerDialog.class);
		time.updateTime(6, 30);
		time.onClick(time, DialogInterface.BUTTON_POSITIVE);

		// each report for one vehicle, the third of the list
		String frigo = (String) vehicles.getItemAtPosition(3);
		for (int type = 0; type < REPORTS.length; type++) {
			select(menu, R.id.spinnerRepport, type);
			select(menu, R.id.spinnerVehicle, 3);
			// Type 3 is the speed report, which asks for a speed before starting, so Validate's
			// click goes through speedReport.
			Intent report = type == 3 ? speedReport(menu, menu.findViewById(R.id.validate)) : validate(menu);
			// A null in REPORTS means Validate must start nothing for one vehicle.
			if (REPORTS[type] == null) {
				assertNull(report);
				continue;
			}
			assertEquals(REPORTS[type].getName(), report.getComponent().getClassName());
			assertEquals(frigo, ((DeviceData) report.getSerializableExtra("selectedDev")).getDevName());
			Calendar start = Calendar.getInstance();
			// from is read as a Long of milliseconds and checked in the default time zone. It must
			// fall on yesterday at 06:30, which is 6 * 60 + 30 = 390 minutes after midnight.
			start.setTimeInMillis((Long) report.getSerializableExtra("from"));
			assertEquals(day.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
			assertEquals(6 * 60 + 30, start.get(Calendar.HOUR_OF_DAY) * 60 + start.get(Calendar.MINUTE));
			// Only the start moves; to stays at the default end of today.
			assertEquals(MarkerUtil.getToDate(null, user.getTimezone()), report.getSerializableExtra("to"));
		}

		// a single-vehicle report asked for "all" vehicles takes the first one
		select(menu, R.id.spinnerVehicle, 0);
		select(menu, R.id.spinnerRepport, 2);
		Intent summary = validate(menu);
		// Validate itself moves the spinner from 0 to 1, the first real vehicle, and that vehicle
		// is the one sent.
		assertEquals(1, vehicles.getSelectedItemPosition());
		assertEquals(vehicles.getItemAtPosition(1), ((DeviceData) summary.getSerializableExtra("selectedDev")).getDevName());
	}

	@Test
	public void eachVehicleRowOpensItsReportsForToday() {
		MainReportListActivity menu = openMenu();
		ListView list = menu.findViewById(R.id.listViewRepport);
		// The rows come from a server answer, so the test waits until the adapter holds all five
		// vehicles.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);

		((EditText) menu.findViewById(R.id.inputSearch)).setText("frigo");
		ListView rows = menu.findViewById(R.id.listViewRepport);
		assertEquals(1, rows.getAdapter().getCount());
		// The row is built straight from the adapter, so its buttons run the listeners the adapter
		// attached without a layout pass.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Frigo Iveco C03", ((TextView) row.findViewById(R.id.textView1)).getText().toString());

		row.findViewById(R.id.canbusBtn).performClick();
		// This report's from and to serve as the expected range for the row's other buttons.
		Intent canbus = shadowOf(menu).getNextStartedActivity();
		assertEquals(ConsuptionActivity.class.getName(), canbus.getComponent().getClassName());
		int[] buttons = {R.id.tempBtn, R.id.btnSonde, R.id.distanceBtn};
		Class<?>[] screens = {TemperatureActivity.class, SondeGSMActivity.class, SummaryReportActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			row.findViewById(buttons[i]).performClick();
			Intent report = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), report.getComponent().getClassName());
			assertEquals("coban03", ((DeviceData) report.getSerializableExtra("selectedDev")).getDevID());
			assertEquals(canbus.getSerializableExtra("from"), report.getSerializableExtra("from"));
			assertEquals(canbus.getSerializableExtra("to"), report.getSerializableExtra("to"));
		}

		// the row's speed button reports on the row's vehicle, Validate's on the spinner's, whatever the search shows
		Spinner vehicles = menu.findViewById(R.id.spinnerVehicle);
		// The filtered row's speed button must send its own vehicle, coban03.
		assertEquals("coban03", ((DeviceData) speedReport(menu, row.findViewById(R.id.speedBtn)).getSerializableExtra("selectedDev")).getDevID());
		select(menu, R.id.spinnerVehicle, 1);
		select(menu, R.id.spinnerRepport, 3);
		// With the spinner on its first real vehicle, Validate's speed report sends that vehicle
		// and not the searched row.
		assertEquals(vehicles.getItemAtPosition(1), ((DeviceData) speedReport(menu, menu.findViewById(R.id.validate))
				.getSerializableExtra("selectedDev")).getDevName());
		select(menu, R.id.spinnerRepport, 2);
		assertEquals(vehicles.getItemAtPosition(1), ((DeviceData) validate(menu).getSerializableExtra("selectedDev")).getDevName());
	}

	@Test
	public void vehicleListLoadsForAUserWhosePasswordNeedsEncoding() {
		MainReportListActivity menu = start(MainReportListActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainReportListActivity.class)
				.putExtra("userInfo", signIn(OTHER_USER, OTHER_PASSWORD).getSerializableExtra("userInfo")));
		// the search filters the list of the server's answer, so it finds nothing until that answer came
		EditText search = menu.findViewById(R.id.inputSearch);
		ListView list = menu.findViewById(R.id.listViewRepport);
		waitFor(() -> { search.setText("frigo"); return list.getAdapter().getCount() == 1; });
	}

	@Test
	public void aSpeedThatIsNoNumberOpensNoReport() {
		MainReportListActivity menu = openMenu();
		select(menu, R.id.spinnerRepport, 3);
		menu.findViewById(R.id.validate).performClick();
		Dialog speed = ShadowDialog.getLatestDialog();
		((EditText) speed.findViewById(R.id.inputSpeed)).setText(".");
		speed.findViewById(R.id.dialogButtonOK).performClick();
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertFalse(speed.isShowing());
	}

	/** Opens the speed dialog with a button, asks for 80 km/h and returns the report it starts. */
	private static Intent speedReport(MainReportListActivity menu, View button) {
		button.performClick();
		Dialog speed = ShadowDialog.getLatestDialog();
		// Requiring a visible inputSpeed field makes sure the latest dialog is the speed dialog
		// before typing into it.
		assertTrue(speed.findViewById(R.id.inputSpeed).isShown());
		((EditText) speed.findViewById(R.id.inputSpeed)).setText("80");
		speed.findViewById(R.id.dialogButtonOK).performClick();
		// Idles so the report started after OK is recorded before it is read.
		idle(100);
		Intent report = shadowOf(menu).getNextStartedActivity();
		// SpeedInfo must equal the Double 80.0, so the typed "80" has to reach the Intent as a
		// double, not as text or an int.
		assertEquals(80.0, report.getSerializableExtra("SpeedInfo"));
		return report;
	}
}
