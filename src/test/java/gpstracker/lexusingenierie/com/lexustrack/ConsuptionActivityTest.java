/*
 * Checks the CAN-bus report screen. The first test asks for camion01 over two days and waits until
 * the refuel button shows. It then checks the figures and charts, follows the refuel table into
 * the map and counts its markers. Started activities are caught with getNextStartedActivity and
 * launched by hand. open asks for the last hour and waits for the temperature chart. The last test
 * then feeds a hand-built server answer straight into the screen's UserLoginTask.onPostExecute to
 * check how the level and engine temperature are read.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A vehicle's CAN-bus report: figures and charts, the refuel table and the map of the refuels. */
public class ConsuptionActivityTest extends JobTest {

	/** The leading number of a figure such as "126324.71 km". */
	private static double number(View screen, int id) {
		// Takes the text before the first space, so "126324.71 km" gives 126324.71. Text with no
		// leading number throws NumberFormatException and fails the test.
		return Double.parseDouble(((TextView) screen.findViewById(id)).getText().toString().trim().split(" ")[0]);
	}

	@Test
	public void canbusFiguresChartsAndRefuelMap() {
		UserData user = (UserData) signIn().getSerializableExtra("userInfo");
		DeviceData truck = user.getDevList().values().stream().filter(d -> d.getDevID().equals("camion01")).findFirst().get();
		Calendar from = Calendar.getInstance(); // the day before yesterday 00:00: the refuels of two days
		from.add(Calendar.DATE, -2);
		from.set(Calendar.HOUR_OF_DAY, 0);
		from.set(Calendar.MINUTE, 0);
		// The window ends an hour ahead so that every event up to now falls inside it.
		ConsuptionActivity screen = start(ConsuptionActivity.class, new Intent(RuntimeEnvironment.getApplication(), ConsuptionActivity.class)
				.putExtra("userInfo", user).putExtra("selectedDev", truck)
				.putExtra("from", from.getTimeInMillis()).putExtra("to", System.currentTimeMillis() + 3600000L));
		View root = screen.findViewById(R.id.drawer_layout);
		// The refuel button turns visible only once the answer has been processed, so it marks the
		// figures as ready.
		waitFor(() -> screen.findViewById(R.id.oilPositionBtn).getVisibility() == View.VISIBLE);

		// figures in time order: the odometer runs from start to end, fuel was used and twice refilled
		double start = number(root, R.id.txtKMDB), end = number(root, R.id.txtKMFIN);
		assertTrue(start > 125000 && end > start);
		// The distance shown must equal end minus start odometer, allowing for rounding in the
		// two-decimal figures.
		assertEquals(end - start, number(root, R.id.txtKM), 0.01);
		assertTrue(number(root, R.id.totalConsuption) > 0);
		assertTrue(number(root, R.id.totalOilAdded) > 100);
		assertTrue(number(root, R.id.txtHistoryOilLevel) > 0);
		assertEquals(88.0, number(root, R.id.temperatureMotor), 0);
		// The fuel chart has two data sets. Each other chart must hold more than ten points from
		// the two days.
		assertEquals(2, ((LineChart) screen.findViewById(R.id.chartCarburant)).getData().getDataSets().size());
		for (int chart : new int[] {R.id.chartAccelerator, R.id.chartSpeed, R.id.chartRPM, R.id.chartTemperature, R.id.mChartODO})
			assertTrue(((LineChart) screen.findViewById(chart)).getData().getDataSets().get(0).getEntryCount() > 10);

		// the refuel button: a table of refuels, each row and "all positions" open the map of the refuels
		screen.findViewById(R.id.oilPositionBtn).performClick();
		Intent table = shadowOf(screen).getNextStartedActivity();
		assertEquals(OilPositionActivity.class.getName(), table.getComponent().getClassName());
		List<?> refuels = (ArrayList<?>) table.getSerializableExtra("OilAddedPosition");
		// each refuel once, with its litres (a 60 L fill, 15 % of the 400 L tank)
		assertEquals(refuels.size(), refuels.stream().map(d -> ((DeviceData) d).getDate()).distinct().count());
		for (Object refuel : refuels) assertTrue(((DeviceData) refuel).getAddedOilValue() > 30);
		OilPositionActivity oil = start(OilPositionActivity.class, table);
		TableLayout rows = oil.findViewById(R.id.tableLayoutOilPosition);
		assertEquals(refuels.size(), rows.getChildCount());
		((TableRow) rows.getChildAt(0)).getChildAt(2).performClick();
		Intent one = shadowOf(oil).getNextStartedActivity();
		assertEquals(NotificationMapActivity.class.getName(), one.getComponent().getClassName());
		assertEquals(1, ((ArrayList<?>) one.getSerializableExtra("OilAddedPosition")).size());
		assertEquals("oilPosition", one.getStringExtra("Option"));
		((TableRow) ((TableLayout) oil.findViewById(R.id.tableLayoutAllPosition)).getChildAt(0)).getChildAt(2).performClick();
		Intent all = shadowOf(oil).getNextStartedActivity();
		assertEquals(refuels.size(), ((ArrayList<?>) all.getSerializableExtra("OilAddedPosition")).size());

		NotificationMapActivity map = start(NotificationMapActivity.class, all);
		// A one-slot array, because the lambda can only write through an effectively final holder.
		// The map arrives asynchronously, so the wait below also covers the markers being added.
		GoogleMap[] shown = new GoogleMap[1];
		((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> shown[0] = m);
		waitFor(() -> shown[0] != null && !shown[0].getMarkers().isEmpty());
		List<Marker> markers = shown[0].getMarkers();
		assertEquals(refuels.size(), markers.size());
		// Markers are titled "oiladded" plus their index.
		assertEquals("oiladded0", markers.get(0).getTitle());
	}

	private ConsuptionActivity open(String user, String password, String dev) {
		UserData signedIn = (UserData) signIn(user, password).getSerializableExtra("userInfo");
		DeviceData truck = signedIn.getDevList().values().stream().filter(d -> d.getDevID().equals(dev)).findFirst().get();
		ConsuptionActivity screen = start(ConsuptionActivity.class, new Intent(RuntimeEnvironment.getApplication(), ConsuptionActivity.class)
				.putExtra("userInfo", signedIn).putExtra("selectedDev", truck)
				.putExtra("from", System.currentTimeMillis() - 3600000L).putExtra("to", System.currentTimeMillis()));
		LineChart temperature = screen.findViewById(R.id.chartTemperature);
		waitFor(() -> temperature.getData() != null); // the server's answer is shown
		return screen;
	}

	@Test
	public void chartsLoadForAUserWhosePasswordNeedsEncoding() {
		open(OTHER_USER, OTHER_PASSWORD, "camion01");
	}

	@Test
	public void aBoxSendingNoLevelPercentAndAnEngineTemperatureInTenths() throws Exception {
		ConsuptionActivity screen = open(USER, PASSWORD, "camion01");
		// two events with the level in litres only (io84, no io89) and 88 °C sent as 880
		JSONArray events = new JSONArray();
		// The timestamps are 600 s apart: events.length() is read before each put, giving 0 for
		// the first event and 1 for the second.
		for (String level : new String[] {"200", "150"})
			events.put(new JSONObject().put("Timestamp", "" + (1700000000L + events.length() * 600))
					.put("rawData", new JSONObject().put("power", "1").put("io84", level).put("io115", "880").toString()));
		// screen.new builds the inner task bound to this screen. Calling onPostExecute directly
		// skips the network and renders this answer over the one open loaded.
		screen.new UserLoginTask(USER, PASSWORD).onPostExecute(new JSONObject().put("DeviceList", new JSONArray().put(new JSONObject()
				.put("Device", "camion01").put("Device_EquipmentType", "FMB920").put("EventData", events))).toString());
		// The later event's 150 is shown, taken from the litres value alone.
		assertEquals(150.0, number(screen.findViewById(R.id.drawer_layout), R.id.txtHistoryOilLevel), 0);
		// The 880 is read in tenths: 880 / 10 = 88.0 °C, both in the figure and at each of the two
		// chart points.
		assertEquals(88.0, number(screen.findViewById(R.id.drawer_layout), R.id.temperatureMotor), 0);
		ILineDataSet temperature = ((LineChart) screen.findViewById(R.id.chartTemperature)).getData().getDataSets().get(0);
		assertEquals(2, temperature.getEntryCount());
		for (int k = 0; k < 2; k++) assertEquals(88.0, temperature.getEntryForIndex(k).getY(), 0);
	}
}
