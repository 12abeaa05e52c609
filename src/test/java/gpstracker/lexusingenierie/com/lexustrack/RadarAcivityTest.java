/*
 * Exercises the radar-alarm screen under Robolectric. The screen is reached either from the home
 * drawer or by an intent carrying the signed-in user's UserData, and each test waits for its list
 * to fill before checking rows, filters or the map intent. The filters are driven through
 * onOptionsItemSelected and dialog helpers borrowed from NotificationListActivityTest, so the
 * order matters: the menu call must show its dialog before the helper answers it.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import static gpstracker.lexusingenierie.com.lexustrack.NotificationListActivityTest.ok;
import static gpstracker.lexusingenierie.com.lexustrack.NotificationListActivityTest.pickRange;
import static gpstracker.lexusingenierie.com.lexustrack.NotificationListActivityTest.tick;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;

/** RadarAcivity (drawer "radar"): the radar alarms of the last 30 days, filtered by vehicle and date. */
public class RadarAcivityTest extends JobTest {

	@Test
	public void drawerListsRadarAlarmsAndTheMapButtonCarriesTheRadarPoint() {
		HomeActivity home = start(HomeActivity.class, signIn());
		((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_radar, 0);
		// The drawer action is performed on the NavigationView menu directly, and the intent it
		// starts is taken from home and launched, so the radar screen receives whatever extras the
		// drawer put on it.
		RadarAcivity screen = start(RadarAcivity.class, waitForNext(home));
		ListView list = screen.findViewById(R.id.listViewRepport);
		waitFor(() -> list.getAdapter().getCount() == 2); // today's and the one of 3 days ago
		// The row is built from the adapter with no recycled view, so its text views hold exactly
		// what the adapter writes for that item.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Camion Renault T01", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		assertEquals("Radar : 109 km/h (limite 100 km/h)", ((TextView) row.findViewById(R.id.textView2)).getText().toString());

		// The row's map button must start NotificationMapActivity with Option "radar" and the
		// alarm as a Serializable DeviceData, whose radar data carries the radar's name and its
		// latitude as a string.
		row.findViewById(R.id.btnMap).performClick();
		Intent map = waitForNext(screen);
		assertEquals(NotificationMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("radar", map.getStringExtra("Option"));
		DeviceData alarm = (DeviceData) map.getSerializableExtra("selectedDev");
		assertEquals("Radar fixe A3 Bouznika", alarm.getRadarData().getRadarName());
		assertEquals("33.8300", alarm.getRadarData().getRadarLat());
	}

	@Test
	public void vehicleAndDateFiltersNarrowTheList() {
		UserData user = (UserData) signIn().getSerializableExtra("userInfo");
		RadarAcivity screen = start(RadarAcivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RadarAcivity.class).putExtra("userInfo", user));
		ListView list = screen.findViewById(R.id.listViewRepport);
		waitFor(() -> list.getAdapter().getCount() == 2);

		// every radar alarm is the truck's: without it the list is empty
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
		// ShadowDialog.getLatestDialog is read right after the menu call, so it is the vehicle
		// dialog that call just showed.
		AlertDialog vehicles = (AlertDialog) ShadowDialog.getLatestDialog();
		tick(vehicles, "Camion Renault T01");
		ok(vehicles);
		assertEquals(0, list.getAdapter().getCount());

		// the date menu asks again for 3 days ago only
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_date));
		// After the range is picked the list reloads, so its count is polled rather than read at
		// once; the one row left must be the alarm of three days ago.
		pickRange(LocalDate.now().minusDays(3), 0, 20);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Radar fixe A3 Bouznika", ((DeviceData) list.getAdapter().getItem(0)).getRadarData().getRadarName());
	}

	@Test
	public void passwordWithQueryCharactersListsTheRadarAlarms() {
		// The second account's user must also get both alarms, whatever characters its password
		// holds.
		UserData user = (UserData) signIn(OTHER_USER, OTHER_PASSWORD).getSerializableExtra("userInfo");
		RadarAcivity screen = start(RadarAcivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RadarAcivity.class).putExtra("userInfo", user));
		ListView list = screen.findViewById(R.id.listViewRepport);
		waitFor(() -> list.getAdapter().getCount() == 2);
	}
}
