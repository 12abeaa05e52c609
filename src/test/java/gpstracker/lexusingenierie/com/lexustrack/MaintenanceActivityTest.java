/*
 * Covers the maintenance screen reached from home's drawer. It checks the list of the account's
 * five vehicles, the search box that filters them, and the panel a tapped row opens. It also
 * checks that the panel's buttons start MaintenanceDetailType1Activity and that the edit dialog
 * renames a vehicle and sets its odometer. Rows are read from real child views, so each lookup
 * first measures and lays out the list tall enough to hold all of them. A rename is confirmed by
 * waiting until the reloaded list shows the new name.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;

/** MaintenanceActivity, reached from Home's drawer: the vehicles, the search, a row's panel and its buttons, renaming. */
public class MaintenanceActivityTest extends JobTest {

	/**
	 * Follows the user's route: sign in, home, the drawer's maintenance item, then the activity
	 * home asked for.
	 */
	private MaintenanceActivity open() {
		HomeActivity home = start(HomeActivity.class, signIn());
		((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_maintenance, 0);
		return start(MaintenanceActivity.class, waitForNext(home));
	}

	/**
	 * Lays the list out at 480 by 4000 pixels so all rows become children. The child index is the
	 * position minus the first visible one, which stays 0 while every row fits.
	 */
	private static View row(ListView list, int position) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Returns the position of the first drawn row showing exactly that name, or -1 when no row
	 * does.
	 */
	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) if (name(row(list, i)).equals(name)) return i;
		return -1;
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.textView1)).getText().toString();
	}

	@Test
	public void searchesOpensThePanelAndItsFiveRecords() {
		MaintenanceActivity maintenance = open();
		ListView list = maintenance.findViewById(R.id.listView);
		assertEquals(5, list.getAdapter().getCount());
		int camion = position(list, "Camion Renault T01");
		list.performItemClick(row(list, camion), camion, 0);
		assertEquals(View.VISIBLE, row(list, camion).findViewById(R.id.sublayout).getVisibility());
		// (camion + 1) % 5 picks another row, wrapping to 0 when the truck is last, to show that
		// only the tapped row's panel is open.
		assertEquals(View.GONE, row(list, (camion + 1) % 5).findViewById(R.id.sublayout).getVisibility());

		// the search rebuilds the list with the rows that carry the panel's buttons
		((EditText) maintenance.findViewById(R.id.inputSearch)).setText("camion");
		assertEquals(1, list.getAdapter().getCount());
		View row = row(list, 0);
		assertEquals("Camion Renault T01", name(row));
		// Each pair holds the type_maintenance and displayMaintenanceValue extras the matching
		// button must send; visit and insurance share "insurance_visite".
		String[][] buttons = {{"drain", "drain"}, {"card", "card"}, {"visit", "insurance_visite"},
				{"insurance", "insurance_visite"}, {"interviews", "interview"}};
		int[] ids = {R.id.drainBtn, R.id.cardBtn, R.id.visiteBtn, R.id.insuranceBtn, R.id.interviewsBtn};
		for (int i = 0; i < ids.length; i++) {
			row.findViewById(ids[i]).performClick();
			// Each click is awaited on its own, so every button's Intent is checked separately.
			Intent next = waitForNext(maintenance);
			assertEquals(MaintenanceDetailType1Activity.class.getName(), next.getComponent().getClassName());
			assertEquals("camion01", ((DeviceData) next.getSerializableExtra("selectedDev")).getDevID());
			assertEquals(buttons[i][0], next.getStringExtra("type_maintenance"));
			assertEquals(buttons[i][1], next.getStringExtra("displayMaintenanceValue"));
			assertNotNull(next.getStringExtra("maintenanceTitle"));
			assertNotNull(next.getSerializableExtra("userInfo"));
		}

		((EditText) maintenance.findViewById(R.id.inputSearch)).setText("");
		// Clearing the search must bring back all five vehicles.
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void renamesTheVehicleAndSetsItsOdometer() {
		MaintenanceActivity maintenance = open();
		ListView list = maintenance.findViewById(R.id.listView);
		int kangoo = position(list, "Utilitaire Kangoo G02");
		row(list, kangoo).findViewById(R.id.editVehicle).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		EditText vehicleName = edit.findViewById(R.id.vehicleName);
		EditText odometer = edit.findViewById(R.id.odometertxt);
		assertEquals("Utilitaire Kangoo G02", vehicleName.getText().toString());

		// an empty field asks whether to give up the changes; yes closes the dialog
		vehicleName.setText("");
		edit.findViewById(R.id.saveNewBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog may close only after the answer is handled, so the test waits for it.
		waitFor(() -> !edit.isShowing());

		// The test keeps using the earlier field references, so it relies on the screen showing
		// the same dialog again.
		row(list, kangoo).findViewById(R.id.editVehicle).performClick();
		// the server's answer lists the vehicle under its new name, with the new odometer
		vehicleName.setText("Kangoo atelier");
		odometer.setText("123456000");
		edit.findViewById(R.id.saveNewBtn).performClick();
		// The list changes only once the server's answer is in, so the test waits for a drawn row
		// with the new name.
		waitFor(() -> position(list, "Kangoo atelier") >= 0);

		row(list, position(list, "Kangoo atelier")).findViewById(R.id.editVehicle).performClick();
		assertEquals("123456000", odometer.getText().toString());
	}

	@Test
	public void aVehicleRenamedDuringASearchStaysListed() {
		MaintenanceActivity maintenance = open();
		ListView list = maintenance.findViewById(R.id.listView);
		((EditText) maintenance.findViewById(R.id.inputSearch)).setText("dacia");
		// With the search typed, row 0 is the one matching vehicle.
		row(list, 0).findViewById(R.id.editVehicle).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.vehicleName)).setText("Logan atelier");
		((EditText) edit.findViewById(R.id.odometertxt)).setText("61000000");
		edit.findViewById(R.id.saveNewBtn).performClick();
		// the reloaded list counts the rows it draws, so the renamed vehicle is among them
		waitFor(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (((DeviceData) list.getAdapter().getItem(i)).getDevName().equals("Logan atelier")) return true;
			return false;
		});
		// Gives the list 300 ms to redraw before the name is searched among its child views.
		idle(300);
		assertTrue(position(list, "Logan atelier") >= 0);
	}

	@Test
	public void passwordWithQueryCharactersRenamesAndReloadsTheVehicles() {
		Intent home = signIn(OTHER_USER, OTHER_PASSWORD);
		// Copies the home Intent with its extras and points it at the maintenance screen instead
		// of going through the drawer.
		MaintenanceActivity maintenance = start(MaintenanceActivity.class,
				new Intent(home).setClass(RuntimeEnvironment.getApplication(), MaintenanceActivity.class));
		ListView list = maintenance.findViewById(R.id.listView);
		row(list, position(list, "Utilitaire Kangoo G02")).findViewById(R.id.editVehicle).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.vehicleName)).setText("Kangoo atelier");
		((EditText) edit.findViewById(R.id.odometertxt)).setText("123456000");
		edit.findViewById(R.id.saveNewBtn).performClick();
		waitFor(() -> position(list, "Kangoo atelier") >= 0);
	}
}
