/*
 * Opens the alarm list from Home's drawer. It checks the list, the search filter, and that a tap
 * starts AlarmChangeActivity with the chosen vehicle and the user. A second test checks the search
 * for a user whose password holds query characters.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;

/** AlarmListActivity, reached from Home's drawer: the vehicles, the search, a tap opening the alarm settings. */
public class AlarmListActivityTest extends JobTest {

	@Test
	public void listsVehiclesSearchesAndOpensTheSettings() {
		HomeActivity home = start(HomeActivity.class, signIn());
		((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.alarm, 0);
		AlarmListActivity alarms = start(AlarmListActivity.class, waitForNext(home));
		ListView list = alarms.findViewById(R.id.listView);
		assertEquals(5, list.getAdapter().getCount());

		// the search works on the list of the server's answer: type until it has come
		EditText search = alarms.findViewById(R.id.inputSearch);
		// Retyped on every poll, because typing before the server's answer arrives filters the old
		// list. "FRIGO " must match one name despite the different case and the trailing space.
		waitFor(() -> {
			search.setText("FRIGO ");
			return list.getAdapter().getCount() == 1;
		});
		TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.textView1);
		assertEquals("Frigo Iveco C03", name.getText().toString());

		// Position 0 of the filtered list, so the intent must carry coban03, not the first vehicle
		// of the full list.
		list.performItemClick(null, 0, 0);
		Intent next = waitForNext(alarms);
		assertEquals(AlarmChangeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("coban03", ((DeviceData) next.getSerializableExtra("selectedDev")).getDevID());
		assertNotNull(next.getSerializableExtra("userInfo"));

		// An empty search brings back all five rows.
		search.setText("");
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void passwordWithQueryCharactersRefreshesTheVehicles() {
		Intent home = signIn(OTHER_USER, OTHER_PASSWORD);
		AlarmListActivity alarms = start(AlarmListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				AlarmListActivity.class).putExtra("userInfo", home.getSerializableExtra("userInfo")));
		ListView list = alarms.findViewById(R.id.listView);
		EditText search = alarms.findViewById(R.id.inputSearch);
		waitFor(() -> {
			search.setText("FRIGO ");
			return list.getAdapter().getCount() == 1;
		});
	}
}
