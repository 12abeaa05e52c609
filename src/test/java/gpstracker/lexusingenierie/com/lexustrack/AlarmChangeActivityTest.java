/*
 * Checks the alarm settings screen against the server. open signs in, walks the alarm list and
 * taps the vehicle's row, then starts the settings screen from the intent that tap produced.
 * Values reach the screen after it starts, so each test waits for a known field before asserting.
 * Saving goes through saved, which presses Save and reads the dialog that follows. Reopening the
 * vehicle then shows what the server now holds.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;

/** AlarmChangeActivity: a vehicle's alarm settings as the server holds them; Save sends them and they are kept. */
public class AlarmChangeActivityTest extends JobTest {

	/**
	 * Captured by a test's first open and reused afterwards. A later open therefore starts a fresh
	 * screen that reloads the settings without walking the list again. JUnit builds a new instance
	 * per test, so the intent is not shared between tests.
	 */
	private Intent settingsIntent;
	/**
	 * Read only while settingsIntent is null, so a test must replace it before its first open.
	 */
	private String[] login = {USER, PASSWORD};

	/** Opens the vehicle's settings from the alarm list, as a tap on its row does. */
	private AlarmChangeActivity open(String devId) {
		if (settingsIntent == null) {
			Intent home = signIn(login[0], login[1]);
			AlarmListActivity alarms = start(AlarmListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
					AlarmListActivity.class).putExtra("userInfo", home.getSerializableExtra("userInfo")));
			ListView list = alarms.findViewById(R.id.listView);
			int row = 0;
			while (!((DeviceData) list.getAdapter().getItem(row)).getDevID().equals(devId)) row++;
			list.performItemClick(null, row, row);
			settingsIntent = waitForNext(alarms);
		}
		AlarmChangeActivity screen = start(AlarmChangeActivity.class, settingsIntent);
		waitFor(() -> !text(screen, R.id.devicenamevalue).isEmpty());
		return screen;
	}

	private static String text(AlarmChangeActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static boolean on(AlarmChangeActivity screen, int id) {
		return ((SwitchCompat) screen.findViewById(id)).isChecked();
	}

	/** Presses Save and checks the confirmation, shown once every request has been answered. */
	private static void save(AlarmChangeActivity screen) {
		assertEquals("Modifications enregistrées", saved(screen));
	}

	/** Presses Save; returns the message of the dialog it then shows. */
	private static String saved(AlarmChangeActivity screen) {
		// Taken before the click so a dialog left by an earlier save is not mistaken for this one.
		Dialog before = ShadowDialog.getLatestDialog();
		screen.findViewById(R.id.alarmBtn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != before);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void showsTheServerSettingsAndKeepsWhatIsSaved() {
		AlarmChangeActivity screen = open("camion01");
		waitFor(() -> text(screen, R.id.inputSpeed).equals("90"));
		assertEquals("Camion Renault T01", text(screen, R.id.devicenamevalue));
		assertTrue(on(screen, R.id.option_amarche));
		assertTrue(on(screen, R.id.option_driver));
		assertFalse(on(screen, R.id.option_unplug)); // held by the server, but switched off
		assertFalse(on(screen, R.id.option_capot));
		assertEquals("", text(screen, R.id.inputMaxTemp));

		((EditText) screen.findViewById(R.id.inputSpeed)).setText("");
		((SwitchCompat) screen.findViewById(R.id.option_amarche)).setChecked(false);
		((SwitchCompat) screen.findViewById(R.id.option_unplug)).setChecked(true);
		save(screen);

		AlarmChangeActivity again = open("camion01");
		waitFor(() -> on(again, R.id.option_unplug));
		// The cleared speed field was saved as empty and comes back empty.
		assertEquals("", text(again, R.id.inputSpeed));
		assertFalse(on(again, R.id.option_amarche));
		assertTrue(on(again, R.id.option_driver));
		assertFalse(on(again, R.id.option_capot));
	}

	@Test
	public void temperatureLimitsAreShownReadOnlyAndSentBackAsTheyAre() {
		AlarmChangeActivity screen = open("coban03");
		// coban03 has temperature limits on the server. The read-only fields are still sent with
		// Save and come back unchanged.
		waitFor(() -> text(screen, R.id.inputMaxTemp).equals("-15"));
		assertEquals("-22", text(screen, R.id.inputMinTemp));
		assertFalse(screen.findViewById(R.id.inputMaxTemp).isEnabled());
		save(screen);

		AlarmChangeActivity again = open("coban03");
		waitFor(() -> text(again, R.id.inputMaxTemp).equals("-15"));
		assertEquals("-22", text(again, R.id.inputMinTemp));
		assertEquals("", text(again, R.id.inputSpeed));
	}

	@Test
	public void saveReportsAFailureWhenTheServerCannotBeReached() {
		AlarmChangeActivity screen = open("camion01");
		waitFor(() -> text(screen, R.id.inputSpeed).equals("90"));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
		// Adds port 1 to the stored server address, where nothing answers, so Save's requests
		// fail. commit writes synchronously, so the change is in place before Save is pressed.
		prefs.edit().putString("SERVER_INFO", prefs.getString("SERVER_INFO", "").replace("http://" + HOST, "http://" + HOST + ":1")).commit();
		assertEquals("Échec de l'enregistrement des modifications", saved(screen));
	}

	@Test
	public void passwordWithQueryCharactersLoadsAndSavesTheSettings() {
		// Set before the first open, the only time login is read.
		login = new String[] {OTHER_USER, OTHER_PASSWORD};
		AlarmChangeActivity screen = open("camion01");
		waitFor(() -> text(screen, R.id.inputSpeed).equals("90"));
		((EditText) screen.findViewById(R.id.inputSpeed)).setText("110");
		save(screen);

		AlarmChangeActivity again = open("camion01");
		waitFor(() -> text(again, R.id.inputSpeed).equals("110"));
	}
}
