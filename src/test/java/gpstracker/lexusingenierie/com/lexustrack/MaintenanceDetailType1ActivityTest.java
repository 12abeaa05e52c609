/*
 * Tests the detail screen for one maintenance type of one vehicle: the drain records of camion01.
 * The first test reaches it by clicking the drain button of that vehicle's row on the maintenance
 * screen. It then works through one list: the existing record and its photos, adding a record
 * through the dialog and a date picker, and editing it. It ends by switching the first record's
 * reminder off and deleting the added record after confirmation. Each change is checked by waiting
 * until the list shows the reloaded state. The second test builds the Intent directly with
 * MarkerUtil for the user whose password holds query characters.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.MaintenanceItem;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.MarkerUtil;

/** MaintenanceDetailType1Activity, opened by the drain button of camion01 on the maintenance screen. */
public class MaintenanceDetailType1ActivityTest extends JobTest {

	/**
	 * Builds a new row view for the position from the adapter, so text and clicks follow its
	 * current data without a layout pass.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Reads the text of one view in a freshly built row.
	 */
	private static String text(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	@Test
	public void listsAddsEditsSwitchesOffAndDeletesTheDrains() {
		Intent maintenanceIntent = new Intent(signIn()).setClass(RuntimeEnvironment.getApplication(), MaintenanceActivity.class);
		MaintenanceActivity maintenance = start(MaintenanceActivity.class, maintenanceIntent);
		ListView vehicles = maintenance.findViewById(R.id.listView);
		int camion = 0;
		while (!text(vehicles, camion, R.id.textView1).equals("Camion Renault T01")) camion++;
		// the buttons act on the rows the list shows
		vehicles.measure(0, 0);
		// A 480 by 4000 layout makes every vehicle row a child, so getChildAt(camion) is the
		// truck's drawn row.
		vehicles.layout(0, 0, 480, 4000);
		vehicles.getChildAt(camion).findViewById(R.id.drainBtn).performClick();
		MaintenanceDetailType1Activity drains = start(MaintenanceDetailType1Activity.class, waitForNext(maintenance));
		ListView list = drains.findViewById(R.id.listViewMaintenanceDetail);

		// camion01 has one drain, with two photos: the first one loads and opens in a window, the third slot has none
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Vidange moteur", text(list, 0, R.id.textView1));
		assertEquals("125000", text(list, 0, R.id.value1));
		String drainDate = text(list, 0, R.id.textView2);
		// Photos arrive after the list, so the test waits for the first item's photo1 before
		// clicking its image.
		waitFor(() -> ((MaintenanceItem) list.getAdapter().getItem(0)).getPhoto1() != null);
		row(list, 0).findViewById(R.id.img1).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Still no toast: the first image opened a dialog instead of the no-photo message.
		assertNull(ShadowToast.getTextOfLatestToast());
		row(list, 0).findViewById(R.id.img3).performClick();
		assertEquals(drains.getString(R.string.maintNoPhoto), ShadowToast.getTextOfLatestToast());

		// adding: a name is required; the date goes to the server and comes back as the same day
		drains.findViewById(R.id.addMaintenanceBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.saveMaintenanceBtn).performClick();
		// Saving without a name shows the required-name toast and leaves the dialog open for the
		// next steps.
		assertEquals(drains.getString(R.string.maintNameRequired), ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.maintName)).setText("Vidange boite");
		((EditText) dialog.findViewById(R.id.maintValue1)).setText("140000");
		dialog.findViewById(R.id.maintDateFrom).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2026, Calendar.MARCH, 15);
		picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
		// picked has the picker's day and the current time of day. Formatted as dd/MM/yyyy in the
		// user's time zone, it gives the text the new row must show.
		Calendar picked = Calendar.getInstance();
		picked.set(2026, Calendar.MARCH, 15);
		SimpleDateFormat shown = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		shown.setTimeZone(TimeZone.getTimeZone(((UserData) maintenanceIntent.getSerializableExtra("userInfo")).getTimezone()));
		dialog.findViewById(R.id.saveMaintenanceBtn).performClick();
		// The new record is expected as the second row, after the existing one.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Vidange boite", text(list, 1, R.id.textView1));
		assertEquals("140000", text(list, 1, R.id.value1));
		assertEquals(shown.format(picked.getTime()), text(list, 1, R.id.textView2));

		// editing: the dialog comes filled in
		row(list, 1).findViewById(R.id.editMaintenanceDetail).performClick();
		// The edit reuses the add dialog, which comes back filled with the record's values.
		EditText name = dialog.findViewById(R.id.maintName);
		assertEquals("Vidange boite", name.getText().toString());
		name.setText("Vidange boite de vitesses");
		dialog.findViewById(R.id.saveMaintenanceBtn).performClick();
		waitFor(() -> text(list, 1, R.id.textView1).equals("Vidange boite de vitesses"));
		assertEquals("140000", text(list, 1, R.id.value1));

		// switching the first reminder off keeps its name and dates
		row(list, 0).findViewById(R.id.option_enable).performClick();
		// Checkable covers the option_enable view whatever its widget is; the test waits until the
		// rebuilt row reads unchecked.
		waitFor(() -> !((android.widget.Checkable) row(list, 0).findViewById(R.id.option_enable)).isChecked());
		assertEquals("Vidange moteur", text(list, 0, R.id.textView1));
		assertEquals(drainDate, text(list, 0, R.id.textView2));

		// deleting, after the confirmation
		row(list, 1).findViewById(R.id.deleteMaintenanceDetail).performClick();
		// Confirms the deletion. The record left must still be the first one, switched off.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Vidange moteur", text(list, 0, R.id.textView1));
		assertFalse(((android.widget.Checkable) row(list, 0).findViewById(R.id.option_enable)).isChecked());
	}

	@Test
	public void passwordWithQueryCharactersListsTheDrains() {
		UserData user = (UserData) signIn(OTHER_USER, OTHER_PASSWORD).getSerializableExtra("userInfo");
		// Picks camion01 from the signed-in user's device map; get() fails the test if the account
		// lacks it.
		DeviceData camion = user.getDevList().values().stream().filter(d -> d.getDevID().equals("camion01")).findFirst().get();
		// MarkerUtil.fillMaintenanceIntentType2 with "drain" fills the remaining extras, taking
		// the place of the drain button's route in the first test.
		Intent intent = MarkerUtil.fillMaintenanceIntentType2(new Intent(RuntimeEnvironment.getApplication(), MaintenanceDetailType1Activity.class)
				.putExtra("userInfo", user).putExtra("selectedDev", camion), "drain", RuntimeEnvironment.getApplication());
		ListView list = start(MaintenanceDetailType1Activity.class, intent).findViewById(R.id.listViewMaintenanceDetail);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Vidange moteur", text(list, 0, R.id.textView1));
	}
}
