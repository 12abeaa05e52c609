/*
 * Checks the maintenance-reminder screen, reached both from a maintenance push's notification and
 * directly with a signed-in user's info. The push map goes to the messaging service. The
 * notification's content intent is read back and starts the screen, so the screen gets the
 * notification's exact extras. After the list fills, the date menu narrows it, and a row click is
 * followed to the records screen.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import gpstracker.lexusingenierie.com.lexustrack.service.MyFirebaseMessagingService;

/** MaintenanceHistListActivity, opened from the notification of a maintenance push: the reminders, the date menu, a row's records. */
public class MaintenanceHistListActivityTest extends JobTest {

	/**
	 * Builds a fresh row view for the position, passing no recycled view, and reads one TextView's
	 * text. The id must name a TextView in that row or the cast fails.
	 */
	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheWeeksRemindersNarrowsByDateAndOpensTheRecords() {
		signIn();
		Map<String, String> push = new HashMap<>();
		push.put("type", "maintenance");
		push.put("account", "DEMO");
		push.put("title", "Carte grise a renouveler");
		push.put("subtitle", "Rappel de maintenance");
		// Creates the service under Robolectric and calls onMessageReceived directly, as the
		// messaging host would, with a RemoteMessage built from the map above.
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage("server", push));
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification posted under id 30 is read back, and its PendingIntent is unwrapped
		// into the Intent it would launch.
		Intent intent = shadowOf(shadowOf(notifications).getNotification(30).contentIntent).getSavedIntent();

		MaintenanceHistListActivity reminders = start(MaintenanceHistListActivity.class, intent);
		ListView list = reminders.findViewById(R.id.listViewRepport);
		// The list fills after the screen starts, so its count is polled through waitFor rather
		// than asserted at once.
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("Carte grise", text(list, 0, R.id.textView1));
		assertEquals("Carte grise a renouveler", text(list, 0, R.id.textView2));
		assertEquals("Entretien", text(list, 4, R.id.textView1));

		// the date menu asks from-date, from-time, to-date, to-time; the last one reloads: the last 3 days
		reminders.onOptionsItemSelected(new RoboMenuItem(R.id.action_date));
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The pickers come back newest-last, with the from-date picker shown last. So it sits at
		// the end of the list and the to-time picker sits four from the end; the other three keep
		// their preset values.
		DatePickerDialog fromDate = (DatePickerDialog) shown.get(shown.size() - 1);
		Calendar threeDaysAgo = Calendar.getInstance();
		threeDaysAgo.add(Calendar.DATE, -3);
		fromDate.updateDate(threeDaysAgo.get(Calendar.YEAR), threeDaysAgo.get(Calendar.MONTH), threeDaysAgo.get(Calendar.DAY_OF_MONTH));
		fromDate.onClick(fromDate, DialogInterface.BUTTON_POSITIVE);
		((TimePickerDialog) shown.get(shown.size() - 2)).onClick(shown.get(shown.size() - 2), DialogInterface.BUTTON_POSITIVE);
		((DatePickerDialog) shown.get(shown.size() - 3)).onClick(shown.get(shown.size() - 3), DialogInterface.BUTTON_POSITIVE);
		((TimePickerDialog) shown.get(shown.size() - 4)).onClick(shown.get(shown.size() - 4), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("Assurance", text(list, 2, R.id.textView1));

		// the insurance reminder opens the insurance records (the push's user has no vehicles, so of all of them)
		list.performItemClick(null, 2, 0);
		// The Intent of the records screen is captured and checked first, then reused to start
		// that screen, so the records list below is driven by these extras.
		Intent next = waitForNext(reminders);
		assertEquals("insurance", next.getStringExtra("type_maintenance"));
		assertEquals("insurance_visite", next.getStringExtra("displayMaintenanceValue"));
		assertEquals(reminders.getString(R.string.insurance), next.getStringExtra("maintenanceTitle"));
		assertNull(next.getSerializableExtra("selectedDev"));
		MaintenanceDetailType1Activity records = start(MaintenanceDetailType1Activity.class, next);
		ListView items = records.findViewById(R.id.listViewMaintenanceDetail);
		waitFor(() -> items.getAdapter().getCount() == 2);
		assertEquals("Assurance flotte", text(items, 0, R.id.textView1));
	}

	@Test
	public void passwordWithQueryCharactersListsTheWeeksReminders() {
		// Signs in with the other credentials and passes on the userInfo that sign-in puts in
		// Home's intent, bypassing the notification path.
		Intent home = signIn(OTHER_USER, OTHER_PASSWORD);
		MaintenanceHistListActivity reminders = start(MaintenanceHistListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MaintenanceHistListActivity.class).putExtra("userInfo", home.getSerializableExtra("userInfo")));
		ListView list = reminders.findViewById(R.id.listViewRepport);
		waitFor(() -> list.getAdapter().getCount() == 5);
	}
}
