/*
 * Drives the subscriptions screen through JobTest's helpers: sign in, open it from Home's drawer
 * menu, wait for the list to fill, then check the rows. The first test checks three of the five
 * rows against dates counted from today. The second opens the screen directly for a user whose
 * password holds query characters, and only checks that the five rows arrive.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** AbonnementActivity from Home's drawer: each vehicle's subscription end, days left and coloured bar. */
public class AbonnementActivityTest extends JobTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void daysLeftOnEachSubscriptionWithItsColour() {
		HomeActivity home = start(HomeActivity.class, signIn());
		((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.abonement, 0);
		AbonnementActivity screen = start(AbonnementActivity.class, waitForNext(home));
		ListView list = screen.findViewById(R.id.listViewRepport);
		// The list fills from the server's answer after the screen starts, so the test polls until
		// all five rows are there.
		waitFor(() -> list.getAdapter().getCount() == 5);

		// the server's end dates: camion01 in 200 days, gator02 in 5, coban03 in 15 (midnight of that day, so whole
		// days left are one fewer); more than 20 days is green, more than 10 orange, else red
		Object[][] expected = {{"Camion Renault T01", 200, Color.GREEN}, {"Utilitaire Kangoo G02", 5, Color.RED},
				{"Frigo Iveco C03", 15, Color.rgb(229, 148, 0)}};
		// Rows are keyed by the name in textView1, so the checks don't depend on the adapter's
		// order. Each getView with a null view builds a fresh row.
		Map<String, View> rows = new HashMap<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.put(text(row, R.id.textView1), row);
		}
		for (Object[] vehicle : expected) {
			View row = rows.get(vehicle[0]);
			int days = (Integer) vehicle[1];
			assertEquals(LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(row, R.id.textView2));
			// For camion01, the date is today + 200 as dd/MM/yyyy but the text is "199 Jours". Its
			// 200 days is over 20, so the bar is green.
			assertEquals((days - 1) + " Jours", text(row, R.id.textView3));
			assertEquals(vehicle[2], ((ColorDrawable) row.findViewById(R.id.pbTask).getBackground()).getColor());
		}
	}

	@Test
	public void passwordWithQueryCharactersLoadsTheSubscriptions() {
		Intent home = signIn(OTHER_USER, OTHER_PASSWORD);
		AbonnementActivity screen = start(AbonnementActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				AbonnementActivity.class).putExtra("userInfo", home.getSerializableExtra("userInfo")));
		ListView list = screen.findViewById(R.id.listViewRepport);
		waitFor(() -> list.getAdapter().getCount() == 5);
	}
}
