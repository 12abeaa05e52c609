/*
 * Tests the maintenance report, reached by selecting entry 1 of MainReportListActivity's report
 * spinner before validate, or started directly with userInfo and a range. The tests check the
 * first row's fields, the search filter, the extras a tapped row passes to
 * MaintenanceDetailType1Activity and that screen's single item. They also check that a row view
 * drawn again for another item type switches its field visibility to match the type.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.MaintenanceItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The maintenance report: every maintenance item of the account, search, a row to the item's maintenance screen. */
public class ReportGlobalMaintenanceTest extends JobTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void everyItemSearchAndRowOpensItsMaintenance() {
		Intent menuIntent = new Intent(RuntimeEnvironment.getApplication(), MainReportListActivity.class)
				.putExtra("userInfo", signIn().getSerializableExtra("userInfo"));
		MainReportListActivity menu = start(MainReportListActivity.class, menuIntent);
		((Spinner) menu.findViewById(R.id.spinnerRepport)).setSelection(1);
		// idle(100) runs between the spinner selection and the validate click so the selection is
		// processed before validate reads it.
		idle(100);
		menu.findViewById(R.id.validate).performClick();
		ReportGlobalMaintenance screen = start(ReportGlobalMaintenance.class, waitForNext(menu));
		assertEquals(USER + "@" + ACCOUNT, drawerHeader(screen));
		ListView list = screen.findViewById(R.id.listViewMaintenance);
		waitFor(() -> list.getAdapter().getCount() == 7);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Camion Renault T01", text(first, R.id.textView1));
		assertEquals("Vidange moteur", text(first, R.id.textmaintenancename));
		assertEquals("drain", text(first, R.id.textmaintenancetype));
		// The first of the seven items is the truck's engine drain, and its value1 shows 125000.
		assertEquals("125000", text(first, R.id.value1));

		((EditText) screen.findViewById(R.id.inputSearchMaintenanceReport)).setText("camion");
		// Searching "camion" leaves three items of the same vehicle; the third is its visit, whose
		// nbrDays text ends in " jr(s)".
		assertEquals(3, list.getAdapter().getCount());
		View visit = list.getAdapter().getView(2, null, list);
		assertEquals("visit", text(visit, R.id.textmaintenancetype));
		assertTrue(text(visit, R.id.nbrDays).endsWith(" jr(s)"));
		// Tapping that row must pass the device, the type, a display key and the localized visit
		// title; the same intent is then launched as the detail screen.
		list.performItemClick(visit, 2, 0);
		Intent item = shadowOf(screen).getNextStartedActivity();
		assertEquals(MaintenanceDetailType1Activity.class.getName(), item.getComponent().getClassName());
		assertEquals("camion01", ((DeviceData) item.getSerializableExtra("selectedDev")).getDevID());
		assertEquals("visit", item.getStringExtra("type_maintenance"));
		assertEquals("insurance_visite", item.getStringExtra("displayMaintenanceValue"));
		assertEquals(screen.getString(R.string.visite), item.getStringExtra("maintenanceTitle"));

		MaintenanceDetailType1Activity detail = start(MaintenanceDetailType1Activity.class, item);
		ListView items = detail.findViewById(R.id.listViewMaintenanceDetail);
		// The detail list may not have an adapter yet, so null is checked before the count;
		// exactly one item, the visit, must be listed.
		waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 1);
		assertEquals("visit", ((MaintenanceItem) items.getAdapter().getItem(0)).getType());
	}

	@Test
	public void aRowShownAgainForAnotherTypeShowsThatTypesFields() {
		MainReportListActivity menu = start(MainReportListActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainReportListActivity.class)
				.putExtra("userInfo", signIn().getSerializableExtra("userInfo")));
		((Spinner) menu.findViewById(R.id.spinnerRepport)).setSelection(1);
		idle(100);
		menu.findViewById(R.id.validate).performClick();
		ReportGlobalMaintenance screen = start(ReportGlobalMaintenance.class, waitForNext(menu));
		ListView list = screen.findViewById(R.id.listViewMaintenance);
		waitFor(() -> list.getAdapter().getCount() == 7);
		EditText search = screen.findViewById(R.id.inputSearchMaintenanceReport);
		// each search redraws the first row's view: a drain, then an insurance, then a drain again
		for (String name : new String[] {"", "hilux", "dacia"}) {
			// Each pass sets the search first, then measure and layout at a fixed 480 by 4000 size
			// make the ListView create its child views, so getChildAt(0) is the drawn first row
			// and not null.
			search.setText(name);
			list.measure(0, 0);
			list.layout(0, 0, 480, 4000);
			View row = list.getChildAt(0);
			// Only "hilux" leaves an insurance item first. For it, textView3 must be visible, the
			// values layout gone and nbrDays end in " jr(s)"; a drain requires the opposite, which
			// fails if a redrawn view keeps the previous type's visibility.
			boolean insurance = name.equals("hilux");
			assertEquals(insurance ? "insurance" : "drain", text(row, R.id.textmaintenancetype));
			assertEquals(insurance ? View.VISIBLE : View.GONE, row.findViewById(R.id.textView3).getVisibility());
			assertEquals(insurance ? View.GONE : View.VISIBLE, row.findViewById(R.id.layoutValuesAdapter).getVisibility());
			assertEquals(insurance, text(row, R.id.nbrDays).endsWith(" jr(s)"));
		}
	}

	@Test
	public void itemsLoadForAUserWhosePasswordNeedsEncoding() {
		// Started directly for the second account with a 24-hour range; all seven items must still
		// load.
		Intent report = new Intent(RuntimeEnvironment.getApplication(), ReportGlobalMaintenance.class)
				.putExtra("userInfo", signIn(OTHER_USER, OTHER_PASSWORD).getSerializableExtra("userInfo"))
				.putExtra("from", System.currentTimeMillis() - 86400000L).putExtra("to", System.currentTimeMillis());
		ReportGlobalMaintenance screen = start(ReportGlobalMaintenance.class, report);
		ListView list = screen.findViewById(R.id.listViewMaintenance);
		waitFor(() -> list.getAdapter().getCount() == 7);
	}
}
