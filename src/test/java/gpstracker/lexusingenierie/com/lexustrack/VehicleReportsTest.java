package gpstracker.lexusingenierie.com.lexustrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.MarkerUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The report screens of one vehicle (jobs.md §7, 7-11), started as MainReportListActivity's Validate starts them. */
public class VehicleReportsTest extends JobTest {

	/** Who signs in for the reports. */
	private String[] login = {USER, PASSWORD};

	/** The report intent as MainReportListActivity builds it (L240-246): its default range (today) unless one is chosen. */
	private Intent report(Class<?> screen, String dev, Long from, Long to) {
		UserData user = (UserData) signIn(login[0], login[1]).getSerializableExtra("userInfo");
		Intent i = new Intent().setClassName("gpstracker.lexusingenierie.com.lexustrack", screen.getName());
		i.putExtra("userInfo", user);
		for (DeviceData d : user.getDevList().values()) if (d.getDevID().equals(dev)) i.putExtra("selectedDev", d);
		i.putExtra("from", from != null ? from : MarkerUtil.getFromDate(null, user.getTimezone()));
		i.putExtra("to", to != null ? to : MarkerUtil.getToDate(null, user.getTimezone()));
		return i;
	}

	/** Local midnight `days` days from today (the stand-in's days are those of this machine). */
	private static long midnight(int days) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DATE, days);
		return c.getTimeInMillis();
	}

	/** Answers the date menu's dialogs as a user does (start date, start time, end date, end time): the whole day `days` from today. */
	private static void pickDay(int days) {
		List<DatePickerDialog> dates = new ArrayList<>();
		List<TimePickerDialog> times = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof DatePickerDialog) dates.add((DatePickerDialog) d);
			if (d instanceof TimePickerDialog) times.add((TimePickerDialog) d);
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(midnight(days));
		for (int k = 1; k <= 2; k++) { // shown last = answered first
			dates.get(dates.size() - k).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
			dates.get(dates.size() - k).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(100);
			times.get(times.size() - k).updateTime(0, 0);
			times.get(times.size() - k).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(100);
			c.add(Calendar.DATE, 1);
		}
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Minutes of the day of an "HH:mm" axis label. */
	private static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
	}

	/** The text a row of a list shows in one of its views. */
	private static String row(ListView list, int k, int id) {
		return text(list.getAdapter().getView(k, null, list), id);
	}

	@Test
	public void summaryShowsTheTripFiguresAndTheDateMenuAsksForTheChosenDay() {
		Intent today = report(SummaryReportActivity.class, "camion01", null, null);
		SummaryReportActivity a = start(SummaryReportActivity.class, today);
		View v = a.getWindow().getDecorView();
		waitFor(() -> !text(v, R.id.speedmax).isEmpty());
		assertEquals("Camion Renault T01", text(v, R.id.devicename));
		assertEquals("Du " + MarkerUtil.getFormatedDate(today.getLongExtra("from", 0), ""), text(v, R.id.date1));

		// the stand-in's camion01 drives the same four trips every previous day: 200 min, 3 stops, 2 parkings
		a.onOptionsItemSelected(new RoboMenuItem(R.id.choose_date));
		pickDay(-2);
		waitFor(() -> text(v, R.id.timerunning).equals("3h 20min"));
		assertEquals("126324.7 km", text(v, R.id.odometerstart));
		assertEquals("126509.7 km", text(v, R.id.odometerend));
		assertEquals("99.8 KM/h", text(v, R.id.speedmax));
		assertEquals("55.5 KM/h", text(v, R.id.speedmin));
		assertEquals("184.9 KM", text(v, R.id.distance));
		assertEquals("3", text(v, R.id.numberstopped));
		assertEquals("2", text(v, R.id.numberparked));
	}

	/** An events answer of one vehicle, one event every ten minutes with each rawData. */
	private static String answer(String dev, String type, String... rawData) throws Exception {
		JSONArray events = new JSONArray();
		for (String raw : rawData) events.put(new JSONObject().put("Timestamp", "" + (1700000000L + events.length() * 600)).put("rawData", raw));
		return new JSONObject().put("DeviceList", new JSONArray().put(new JSONObject().put("Device", dev)
				.put("Device_EquipmentType", type).put("EventData", events))).toString();
	}

	@Test
	public void everyReportLoadsForAUserWhosePasswordNeedsEncoding() {
		login = new String[] {OTHER_USER, OTHER_PASSWORD};
		SummaryReportActivity summary = start(SummaryReportActivity.class, report(SummaryReportActivity.class, "camion01", null, null));
		waitFor(() -> !text(summary.getWindow().getDecorView(), R.id.speedmax).isEmpty());
		SpeedRepportActivity speed = start(SpeedRepportActivity.class, report(SpeedRepportActivity.class, "camion01", System.currentTimeMillis() - 3600000L, null).putExtra("SpeedInfo", 80.0));
		waitFor(() -> ((ListView) speed.findViewById(R.id.listViewRepport)).getAdapter().getCount() > 0);
		TemperatureActivity temperature = start(TemperatureActivity.class, report(TemperatureActivity.class, "coban03", System.currentTimeMillis() - 3600000L, null));
		waitFor(() -> ((LineChart) temperature.findViewById(R.id.chart1)).getData() != null);
		SondeGSMActivity sonde = start(SondeGSMActivity.class, report(SondeGSMActivity.class, "voiture05", midnight(-7) + 1000, midnight(-1)));
		waitFor(() -> ((LineChart) sonde.findViewById(R.id.chart1)).getData() != null);
		DriverBehaviourActivity driver = start(DriverBehaviourActivity.class, report(DriverBehaviourActivity.class, "camion01", midnight(-2) + 1000, midnight(-1)));
		waitFor(() -> ((ListView) driver.findViewById(R.id.listViewDriverBehaviour)).getAdapter().getCount() > 0);
	}

	@Test
	public void summaryCanbusScreenLetsBackCloseItsDialog() {
		SummaryReportActivity a = start(SummaryReportActivity.class, report(SummaryReportActivity.class, "camion01", null, null));
		a.findViewById(R.id.canbusBtn).performClick();
		CanbusActivity canbus = start(CanbusActivity.class, waitForNext(a));
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		loading.onBackPressed(); // no page is loaded, so nothing else closes it
		assertFalse(loading.isShowing());
	}

	@Test
	public void speedReportListsTheEventsAboveTheThresholdAndARowOpensTheAlarmMap() {
		// the last hour up to tonight: camion01 is on the motorway now at about 100 km/h
		SpeedRepportActivity a = start(SpeedRepportActivity.class, report(SpeedRepportActivity.class, "camion01", System.currentTimeMillis() - 3600000L, null).putExtra("SpeedInfo", 80.0));
		ListView list = a.findViewById(R.id.listViewRepport);
		waitFor(() -> list.getAdapter().getCount() > 0);
		for (int k = 0; k < list.getAdapter().getCount(); k++)
			assertTrue(Double.parseDouble(row(list, k, R.id.textView1).split(" ")[0]) >= 80);
		View first = list.getAdapter().getView(0, null, list);
		first.findViewById(R.id.btnMap).performClick();
		Intent map = waitForNext(a);
		assertEquals(NotificationMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(text(first, R.id.textView1), ((DeviceData) map.getSerializableExtra("selectedDev")).getSpeed() + " (KM/h)");
		assertNull(map.getStringExtra("Option"));
	}

	@Test
	public void speedMenusAskForTheChosenDayAndThreshold() {
		SpeedRepportActivity a = start(SpeedRepportActivity.class, report(SpeedRepportActivity.class, "camion01", System.currentTimeMillis() - 3600000L, null).putExtra("SpeedInfo", 80.0));
		ListView list = a.findViewById(R.id.listViewRepport);
		waitFor(() -> list.getAdapter().getCount() > 0);
		a.onOptionsItemSelected(new RoboMenuItem(R.id.choose_date));
		pickDay(-2);
		String day = MarkerUtil.getFormatedDate(midnight(-2) + 12 * 3600000L, "GMT+1").substring(0, 10);
		waitFor(() -> list.getAdapter().getCount() > 0 && row(list, 0, R.id.textView3).startsWith(day));
		for (int k = 0; k < list.getAdapter().getCount(); k++) assertTrue(row(list, k, R.id.textView3).startsWith(day));

		a.onOptionsItemSelected(new RoboMenuItem(R.id.choose_speed));
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.inputSpeed)).setText("200");
		d.findViewById(R.id.dialogButtonOK).performClick();
		waitFor(() -> a.findViewById(R.id.noavailabledata).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("Vitesse :200.0", text(a.getWindow().getDecorView(), R.id.noavailabledata3));

		// a speed that is no number is left as an empty one is
		a.onOptionsItemSelected(new RoboMenuItem(R.id.choose_speed));
		((EditText) d.findViewById(R.id.inputSpeed)).setText(".");
		d.findViewById(R.id.dialogButtonOK).performClick();
		assertFalse(d.isShowing());
		assertEquals("Vitesse :200.0", text(a.getWindow().getDecorView(), R.id.noavailabledata3));
	}

	@Test
	public void aFailedSpeedDownloadSaysThereIsNoData() {
		SpeedRepportActivity a = start(SpeedRepportActivity.class, report(SpeedRepportActivity.class, "camion01", System.currentTimeMillis() - 3600000L, null).putExtra("SpeedInfo", 80.0));
		ListView list = a.findViewById(R.id.listViewRepport);
		waitFor(() -> list.getAdapter().getCount() > 0);
		a.new UserLoginTask(USER, PASSWORD).onPostExecute(null); // what the download hands on when it fails
		assertEquals(View.VISIBLE, a.findViewById(R.id.noavailabledata).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void temperatureChartsTheProbeOverTheRange() throws Exception {
		TemperatureActivity a = start(TemperatureActivity.class, report(TemperatureActivity.class, "coban03", System.currentTimeMillis() - 3600000L, null));
		LineChart chart = a.findViewById(R.id.chart1);
		waitFor(() -> chart.getData() != null);
		ILineDataSet set = chart.getData().getDataSets().get(0);
		float x = 0;
		for (int k = 0; k < set.getEntryCount(); k++) { // oldest first, io72/10 in °C (about -16 °C)
			Entry e = set.getEntryForIndex(k);
			assertTrue(e.getX() >= x && e.getY() > -20 && e.getY() < -15);
			x = e.getX();
		}
		// coban03 is driving, so its last reading is from the last two minutes: the axis labels it with the time now
		String label = chart.getXAxis().getValueFormatter().getFormattedValue(x, chart.getXAxis());
		int gap = Math.abs(minutes(label) - minutes(new SimpleDateFormat("HH:mm").format(new Date())));
		assertTrue(label, Math.min(gap, 1440 - gap) <= 5);

		// an event without a reading is left out, the others are charted
		a.new UserLoginTask(USER, PASSWORD).onPostExecute(answer("coban03", "COBAN", "{\"io72\":\"-180\"}", "{}", "{\"io72\":\"-170\"}"));
		set = chart.getData().getDataSets().get(0);
		assertEquals(2, set.getEntryCount());
		assertEquals(-17.0, set.getEntryForIndex(1).getY(), 0.001);
	}

	@Test
	public void sondeShowsTheFuelLevelConsumptionAndRefuels() throws Exception {
		// voiture05's probe over six previous days: 12 trips, one refuel above the 3 L threshold (day -7)
		SondeGSMActivity a = start(SondeGSMActivity.class, report(SondeGSMActivity.class, "voiture05", midnight(-7) + 1000, midnight(-1)));
		LineChart chart = a.findViewById(R.id.chart1);
		waitFor(() -> chart.getData() != null);
		View v = a.getWindow().getDecorView();
		assertEquals("9.46 ", text(v, R.id.totalConsuption));
		assertEquals("16.54 ", text(v, R.id.totalOilAdded));
		assertEquals("49.97 ", text(v, R.id.txtHistoryOilLevel));
		ILineDataSet level = chart.getData().getDataSets().get(1);
		assertEquals("Niveau (L)", level.getLabel());
		// the last level is the parked reading at the end of the range, midnight
		assertEquals("00:00", chart.getXAxis().getValueFormatter().getFormattedValue(
				level.getEntryForIndex(level.getEntryCount() - 1).getX(), chart.getXAxis()));

		// a box that sends no level but the probe's volume (in tenths of a litre): the volume is the level
		a.new UserLoginTask(USER, PASSWORD).onPostExecute(answer("voiture05", "FMB120",
				"{\"io84\":null,\"101_521024_2.10\":\"400\"}", "{\"io84\":null,\"101_521024_2.10\":\"350\"}"));
		assertEquals(MarkerUtil.formatingDouble(35) + " ", text(v, R.id.txtHistoryOilLevel));
		assertEquals(MarkerUtil.formatingDouble(5) + " ", text(v, R.id.totalConsuption));
	}

	@Test
	public void driverBehaviourCountsAndListsTheHarshEventsAndARowOpensTheAlarmMap() {
		// camion01's fourth trip of each previous day: a harsh acceleration, then a harsh cornering at 95°
		DriverBehaviourActivity a = start(DriverBehaviourActivity.class, report(DriverBehaviourActivity.class, "camion01", midnight(-2) + 1000, midnight(-1)));
		assertEquals(USER + "@" + ACCOUNT, drawerHeader(a));
		ListView list = a.findViewById(R.id.listViewDriverBehaviour);
		waitFor(() -> list.getAdapter().getCount() > 0);
		View v = a.getWindow().getDecorView();
		assertEquals("1", text(v, R.id.totalHarshAcceleration));
		assertEquals("0", text(v, R.id.totalHarshBraking));
		assertEquals("1", text(v, R.id.totalHarshCornering));
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(row(list, 0, R.id.eventDescription).startsWith("Virage brusque: 95.0° - "));
		assertEquals("Accélération brusque", row(list, 1, R.id.eventDescription));
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnMap).performClick();
		Intent map = waitForNext(a);
		assertEquals(NotificationMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("DriverBehaviour", map.getStringExtra("Option"));
		assertEquals("Virage brusque", map.getStringExtra("OptionDetails"));
		assertEquals("3", ((DeviceData) map.getSerializableExtra("selectedDev")).getRawDataObject().getio253());
	}
}
