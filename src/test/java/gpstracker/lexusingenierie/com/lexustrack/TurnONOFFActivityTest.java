/*
 * Tests TurnONOFFActivity, whose view pager holds an all-vehicles tab and a late-vehicles tab,
 * told apart by their fragments' STATE argument. Helpers find a tab's page and list, read device
 * IDs from an adapter and tap a row to get its command dialog. The tests check which command
 * buttons the late tab shows, that each search box filters its own tab, and the SMS intent each
 * button starts for each vehicle's box type.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;

/** TurnONOFFActivity: the all / late tabs with their lists, and the SMS commands of a vehicle's dialog. */
public class TurnONOFFActivityTest extends JobTest {

	/**
	 * The order of these six buttons is the index b into each case row, whose expected SMS bodies
	 * start at entry 2.
	 */
	private static final int[] BUTTONS = {R.id.turnon, R.id.turnoff, R.id.reset, R.id.warningsignal, R.id.smsloc, R.id.resetcpu};

	/** The page of the tab whose fragment has (or lacks) STATE=LATE. */
	private static View tab(TurnONOFFActivity screen, boolean late) {
		// A fragment is taken when whether its STATE equals "LATE" matches the late flag, so any
		// fragment without that value counts as the all tab. The first match wins, and every
		// fragment needs non-null arguments or getArguments().getSerializable throws.
		for (Fragment f : screen.getSupportFragmentManager().getFragments())
			if ("LATE".equals(f.getArguments().getSerializable("STATE")) == late) return f.getView();
		throw new AssertionError("no tab");
	}

	private static ListView list(TurnONOFFActivity screen, boolean late) {
		return tab(screen, late).findViewById(R.id.listView);
	}

	private static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) ids.add(((DeviceData) list.getAdapter().getItem(i)).getDevID());
		return ids;
	}

	/** Taps a vehicle's row; returns the command dialog it opens. */
	private static Dialog tap(ListView list, String devId) {
		// devId must be listed, since indexOf returns -1 otherwise; the position doubles as the
		// item id and no row view is passed.
		int row = ids(list).indexOf(devId);
		list.performItemClick(null, row, row);
		// The latest dialog is assumed to be the one the tap opened, and it must already be
		// showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void lateTileOpensTheLateTabAndEachTabListsItsVehicles() {
		HomeActivity home = start(HomeActivity.class, signIn());
		home.findViewById(R.id.layoutLate).performClick();
		Intent intent = waitForNext(home);
		assertEquals("LATE", intent.getStringExtra("STATE"));
		TurnONOFFActivity screen = start(TurnONOFFActivity.class, intent);
		// The STATE "LATE" extra must open the pager on page 1, with tab 1 selected and titled for
		// late vehicles.
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.view_pager)).getCurrentItem());
		assertEquals(1, ((TabLayout) screen.findViewById(R.id.tab_layout)).getSelectedTabPosition());
		assertEquals("Véhicules en retard", ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).getText());

		ListView late = list(screen, true), all = list(screen, false);
		// Both lists fill asynchronously, so the test waits until each has rows; then the late tab
		// holds only ruptela04 and the all tab five vehicles.
		waitFor(() -> late.getAdapter().getCount() > 0 && all.getAdapter().getCount() > 0);
		assertEquals(List.of("ruptela04"), ids(late));
		assertEquals(5, all.getAdapter().getCount());

		// the late tab offers only the GPRS flush and the CPU reset
		Dialog dialog = tap(late, "ruptela04");
		// Each button's visibility is compared with whether it is reset or resetcpu, so those two
		// must show and the other four must be hidden.
		for (int id : BUTTONS)
			assertEquals(id == R.id.reset || id == R.id.resetcpu, dialog.findViewById(id).getVisibility() == View.VISIBLE);
		dialog.dismiss();

		// each tab searches its own vehicles
		((EditText) tab(screen, true).findViewById(R.id.inputSearch)).setText("u"); // Camion, Utilitaire, Pick-up
		// Only ruptela04 matches "u" in the late tab's list; the all tab is searched separately
		// for "dacia".
		assertEquals(List.of("ruptela04"), ids(list(screen, true)));
		((EditText) tab(screen, false).findViewById(R.id.inputSearch)).setText("dacia");
		assertEquals(List.of("voiture05"), ids(list(screen, false)));
	}

	@Test
	public void aPasswordWithQueryCharactersStillLoadsTheVehicles() {
		TurnONOFFActivity screen = start(TurnONOFFActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				TurnONOFFActivity.class).putExtra("userInfo", signIn(OTHER_USER, OTHER_PASSWORD).getSerializableExtra("userInfo")));
		ListView all = list(screen, false);
		// For the second account the all tab must still reach five vehicles.
		waitFor(() -> all.getAdapter().getCount() == 5);
	}

	@Test
	public void eachButtonTextsTheSimTheCommandOfItsBoxType() {
		Intent home = signIn();
		TurnONOFFActivity screen = start(TurnONOFFActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				TurnONOFFActivity.class).putExtra("userInfo", home.getSerializableExtra("userInfo")));
		ListView all = list(screen, false);
		waitFor(() -> all.getAdapter().getCount() == 5);
		// The same suffix follows the device ID in every flush command: fixed network parameters,
		// HOST, 5027 and 0.
		String flush = ",internet1.meditel.ma,MEDINET,MEDINET," + HOST + ",5027,0";
		// on, off, flush, warning, SMS location, CPU reset
		String[][] cases = {
				{"camion01", "+212600000101", "lex trk setdigout 10", "lex trk setdigout 00", "lex trk flush camion01" + flush,
						"lex trk setdigout 11 0 2", "lex trk ggps", "lex trk cpureset"},
				{"gator02", "+212600000102", "RESTORE OIL,*123456*", "CLOSE OIL,*123456*", "lex trk flush gator02" + flush,
						"lex trk setdigout 01 0 2", "lex trk ggps", "lex trk cpureset"},
				{"coban03", "+212600000103", "resume123456", "stop123456", "lex trk flush coban03" + flush,
						"lex trk setdigout 01 0 2", "fix030s001n123456", "reset123456"},
				{"ruptela04", "+212600000104", "setio 1,1", "setio 0,0", "lex trk flush ruptela04" + flush,
						"lex trk setdigout 11 0 2", "lex trk ggps", "lex trk cpureset"}};
		// Each case is {device ID, SIM number, six bodies}, and body b sits at c[2 + b]. For
		// example, coban03 with b = 5 (resetcpu) expects "reset123456". Every vehicle and button
		// pair taps the row again, because the click closes the dialog.
		for (String[] c : cases)
			for (int b = 0; b < BUTTONS.length; b++) {
				Dialog dialog = tap(all, c[0]);
				dialog.findViewById(BUTTONS[b]).performClick();
				assertFalse(dialog.isShowing());
				// The button must start an ACTION_VIEW intent to "smsto:" plus the SIM number,
				// with the command in sms_body; the assertion message names the device and button
				// index if it fails.
				Intent sms = shadowOf(screen).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, sms.getAction());
				assertEquals("smsto:" + c[1], sms.getDataString());
				assertEquals(c[0] + " button " + b, c[2 + b], sms.getStringExtra("sms_body"));
			}

		// a vehicle without a SIM number: the error message, nothing sent
		for (int id : BUTTONS) {
			// voiture05 has no SIM number, so every button must show the toast and start no
			// activity.
			tap(all, "voiture05").findViewById(id).performClick();
			assertEquals("Ce véhicule n'a pas de numéro de téléphone", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(screen).getNextStartedActivity());
		}
	}
}
