/*
 * Tests the history list reached from Home's drawer. It checks the title and the five vehicles,
 * filters with the search field, and opens the day timeline of a tapped vehicle. It also checks
 * that a user whose password has query characters still gets the list.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;

import org.junit.Test;

public class HistoryListActivityTest extends JobTest {

	private static String name(ListView list, int row) {
		// Builds row views from the adapter with no convertView and reads textView1, so it sees
		// what the list would draw without needing layout or scrolling.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.textView1)).getText().toString();
	}

	@Test
	public void listsTheVehiclesSearchesByNameAndOpensTheDayTimeline() {
		HomeActivity home = start(HomeActivity.class, signIn());
		((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.history, 0);
		HistoryListActivity history = start(HistoryListActivity.class, waitForNext(home));
		ListView list = history.findViewById(R.id.listView);
		assertEquals("Historique", history.getSupportActionBar().getTitle());
		assertEquals(5, list.getAdapter().getCount());

		EditText search = history.findViewById(R.id.inputSearch);
		waitFor(() -> { // typed again until the server's list is in
			search.setText("IVECO");
			return list.getAdapter().getCount() == 1;
		});
		// Upper-case "IVECO" must find "Frigo Iveco C03", so the filter ignores case.
		assertEquals("Frigo Iveco C03", name(list, 0));

		// performItemClick with the adapter's own row view and position 0 runs the list's item
		// listener as a tap would.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent timeline = waitForNext(history);
		assertEquals(HistorySplitedMap.class.getName(), timeline.getComponent().getClassName());
		assertEquals("coban03", ((DeviceData) timeline.getSerializableExtra("selectedDev")).getDevID());
		// The timeline gets the whole userInfo, still with all five vehicles, next to the chosen
		// device.
		assertEquals(5, ((UserData) timeline.getSerializableExtra("userInfo")).getDevList().size());

		search.setText("");
		// Clearing the search must bring back all five rows.
		waitFor(() -> list.getAdapter().getCount() == 5);
	}

	@Test
	public void aPasswordWithQueryCharactersStillLoadsTheList() {
		HistoryListActivity history = start(HistoryListActivity.class, new Intent().putExtra("userInfo",
				signIn(OTHER_USER, OTHER_PASSWORD).getSerializableExtra("userInfo")));
		ListView list = history.findViewById(R.id.listView);
		EditText search = history.findViewById(R.id.inputSearch);
		waitFor(() -> { // the search works once the server's list is in
			search.setText("IVECO");
			return list.getAdapter().getCount() == 1;
		});
	}
}
