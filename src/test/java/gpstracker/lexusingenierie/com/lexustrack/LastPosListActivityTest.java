/*
 * Checks the last-positions list, opened either from the intents that Home's tiles build or from
 * an intent carrying only userInfo. tiles() signs in once, clicks each tile in turn and collects
 * the intents. list() starts the screen and waits until the adapter holds the expected number of
 * rows. Rows are rebuilt through the adapter's getView, so their texts and drawables can be read
 * without scrolling. The expected names and counts come from the server's five-device fleet.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.ServiceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Last positions list (jobs.md §3), opened from the Home tiles against the tracking-server stand-in. */
public class LastPosListActivityTest extends JobTest {

	/** Signs in, opens Home and clicks its tiles; returns the intents they start, in the order of the ids. */
	private List<Intent> tiles(int... ids) {
		// A single sign-in and a single Home serve all ids; waitForNext takes one intent per
		// click, so the returned list follows the order of ids.
		HomeActivity home = start(HomeActivity.class, signIn());
		List<Intent> intents = new ArrayList<>();
		for (int id : ids) {
			home.findViewById(id).performClick();
			intents.add(waitForNext(home));
		}
		return intents;
	}

	/** Opens the list and waits for the server's answer to leave the given number of rows. */
	private ListView list(Intent intent, int rows) {
		LastPosListActivity screen = start(LastPosListActivity.class, intent);
		ListView listView = screen.findViewById(R.id.listView);
		// Waits for this exact count, so a list that is filtered or falls back to a different
		// count fails after 15 s.
		waitFor(() -> listView.getAdapter().getCount() == rows);
		return listView;
	}

	private static List<String> names(ListView listView) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++)
			names.add(((DeviceData) listView.getAdapter().getItem(i)).getDevName());
		return names;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int image(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void allTileListsEveryVehicleWithItsLastPositionAndATapOpensIt() throws Exception {
		Intent all = tiles(R.id.layoutall).get(0);
		assertEquals("ALL", all.getStringExtra("STATE"));
		ListView listView = list(all, 5);
		// Rows are sorted by description, not by id: rows 1, 2 and 3 are voiture05 (unplugged),
		// coban03 (opened below) and ruptela04 (late).
		assertEquals(Arrays.asList("Camion Renault T01", "Dacia Logan V05", "Frigo Iveco C03", "Pick-up Hilux R04",
				"Utilitaire Kangoo G02"), names(listView));

		DeviceData truck = (DeviceData) listView.getAdapter().getItem(0);
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("Camion Renault T01", text(row, R.id.textView1));
		// Accepts either of the two address forms the row may show for this truck, since either
		// can come back.
		assertTrue(text(row, R.id.textView2), text(row, R.id.textView2).endsWith(", Casablanca")
				|| text(row, R.id.textView2).startsWith("Autoroute A3"));
		// Expects a form such as " | 12.5 KM/J".
		assertTrue(text(row, R.id.textViewKM), text(row, R.id.textViewKM).matches(" \\| \\d+\\.\\d+ KM/J"));
		SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
		// The server's date is in seconds and the row shows it in GMT+1, whatever the test
		// machine's zone is.
		date.setTimeZone(TimeZone.getTimeZone("GMT+1"));
		assertEquals(date.format(Long.valueOf(truck.getDate()) * 1000), text(row, R.id.textView3));
		assertEquals(R.drawable.signal_tree, image(row, R.id.imgViewSignal));
		assertEquals(View.GONE, row.findViewById(R.id.unpluggedicon).getVisibility());

		View car = listView.getAdapter().getView(1, null, listView);
		assertEquals(R.drawable.marker_blue, image(car, R.id.imgViewList));
		assertEquals(View.VISIBLE, car.findViewById(R.id.unpluggedicon).getVisibility());
		View late = listView.getAdapter().getView(3, null, listView);
		// ruptela04 has been silent for two days, yet the row shows "+24h" rather than the exact
		// time.
		assertEquals("+24h", text(late, R.id.textLastEvent));

		// Clicks position 2, with row id 2 as well, which opens coban03.
		listView.performItemClick(listView.getAdapter().getView(2, null, listView), 2, 2);
		// The list view's context is the list activity itself, which starts the map screen.
		Intent open = waitForNext((LastPosListActivity) listView.getContext());
		assertEquals(LastPosSingleMapActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("coban03", ((DeviceData) open.getSerializableExtra("selectedDev")).getDevID());
		assertTrue(open.hasExtra("userInfo"));
	}

	@Test
	public void stateTilesFilterTheListAndTheSearchKeepsTheFilter() {
		List<Intent> intents = tiles(R.id.layoutmoving, R.id.layoutparked);
		ListView parked = list(intents.get(1), 2);
		assertEquals(Arrays.asList("Dacia Logan V05", "Utilitaire Kangoo G02"), names(parked));

		ListView running = list(intents.get(0), 3);
		assertEquals(Arrays.asList("Camion Renault T01", "Frigo Iveco C03", "Pick-up Hilux R04"), names(running));
		EditText search = ((LastPosListActivity) running.getContext()).findViewById(R.id.inputSearch);
		// "0" occurs in all three running names, so none is hidden; "FRIGO" below shows the match
		// ignores case. The filter applies at once, so nothing is waited for.
		search.setText("0");
		assertEquals(Arrays.asList("Camion Renault T01", "Frigo Iveco C03", "Pick-up Hilux R04"), names(running));
		search.setText("FRIGO");
		assertEquals(Arrays.asList("Frigo Iveco C03"), names(running));
		// clearing the search gives back the running vehicles only, not the whole fleet
		search.setText("");
		// Clearing the search restores the state filter, not the whole fleet.
		assertEquals(Arrays.asList("Camion Renault T01", "Frigo Iveco C03", "Pick-up Hilux R04"), names(running));
	}

	@Test
	public void aPasswordWithQueryCharactersStillLoadsTheList() {
		UserData user = (UserData) signIn(OTHER_USER, OTHER_PASSWORD).getSerializableExtra("userInfo");
		// renamed on the server after the sign-in: only the server's answer has the new name
		ServiceUtil.GET(ServiceUtil.getEditVehicle(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()))
				+ "a=" + ACCOUNT + "&p=" + PASSWORD + "&d=gator02&description=Kangoo%20Neuf");
		// No STATE extra is given, so all five rows are expected.
		ListView listView = list(new Intent().putExtra("userInfo", user), 5);
		// The sign-in list still holds the old name, so only a successful request with the encoded
		// password can bring "Kangoo Neuf".
		waitFor(() -> names(listView).contains("Kangoo Neuf"));
	}

	@Test
	public void anErrorAnswerKeepsTheVehiclesItWasOpenedWith() {
		UserData user = (UserData) signIn().getSerializableExtra("userInfo");
		// The "changed" password makes the server refuse; the screen keeps the devices from
		// userInfo, still filtered to the two parked ones.
		UserData stale = new UserData(user.getAccount(), user.getAccountDesc(), user.getTimezone(), user.getUsername(),
				"changed", user.getDevList());
		ListView parked = list(new Intent().putExtra("userInfo", stale).putExtra("STATE", "PARKED"), 2);
		assertEquals(Arrays.asList("Dacia Logan V05", "Utilitaire Kangoo G02"), names(parked));
	}
}
