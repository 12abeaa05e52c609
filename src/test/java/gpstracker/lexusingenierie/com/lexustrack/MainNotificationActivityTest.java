/*
 * Drives the notification screen, either from HomeActivity's drawer or started directly with a
 * UserData extra, and reads the alarm and maintenance lists from the fragments of its two tabs.
 * Filtering goes through an options menu item that shows an AlertDialog of types. One type is
 * unticked and confirmed with the tick and ok helpers shared from NotificationListActivityTest.
 * After each load or filter the test waits until no shown dialog is still open before reading
 * rows. Rows are then compared with assertToday against the TODAY alarms or the REMINDERS array.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import static gpstracker.lexusingenierie.com.lexustrack.NotificationListActivityTest.TODAY;
import static gpstracker.lexusingenierie.com.lexustrack.NotificationListActivityTest.assertToday;
import static gpstracker.lexusingenierie.com.lexustrack.NotificationListActivityTest.ok;
import static gpstracker.lexusingenierie.com.lexustrack.NotificationListActivityTest.rows;
import static gpstracker.lexusingenierie.com.lexustrack.NotificationListActivityTest.tick;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import gpstracker.lexusingenierie.com.lexustrack.data.MaintenanceHistDataItem;

/** MainNotificationActivity (drawer "nav_share"): the alarms tab and the maintenance tab, each with its type filter. */
public class MainNotificationActivityTest extends JobTest {

	/** Today's maintenance reminders of the stand-in's data: vehicle/type and minutes before now. */
	private static final Object[][] REMINDERS = {{"voiture05/option_card", 30}, {"camion01/option_drain", 60}};

	@Test
	public void drawerOpensBothTabsAndEachTypeFilterNarrowsItsList() {
		HomeActivity home = start(HomeActivity.class, signIn());
		((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_share, 0);
		// waitForNext(home) supplies the Intent the drawer item started, and start() launches the
		// notification screen with it.
		MainNotificationActivity screen = start(MainNotificationActivity.class, waitForNext(home));
		TabLayout tabs = screen.findViewById(R.id.tab_layout);
		assertEquals(2, tabs.getTabCount());
		assertEquals("Alarmes", tabs.getTabAt(0).getText().toString());
		assertEquals("Maintenance", tabs.getTabAt(1).getText().toString());
		// Both lists load asynchronously, so every shown dialog must be closed before any row is
		// read.
		loaded();

		// alarms tab: today's alarms; its type filter without "Mise en marche" drops the engine starts
		ListView alarms = list(screen, NotificationFragment.class);
		assertToday(rows(alarms), TODAY);
		filter(screen, screen.getString(R.string.runningOp));
		List<Object[]> noRunning = new ArrayList<>();
		// Each TODAY entry is an Object[] whose first element is a device/type key. Only keys
		// ending in "/running" are dropped, and the rest keep their order.
		for (Object[] n : TODAY) if (!((String) n[0]).endsWith("/running")) noRunning.add(n);
		assertToday(rows(alarms), noRunning.toArray(new Object[0][]));

		// maintenance tab: today's reminders; its filter without "Vidange" keeps the registration card
		tabs.getTabAt(1).select();
		ListView reminders = list(screen, NotificationMaintenanceFragment.class);
		assertToday(reminderRows(reminders), REMINDERS);
		filter(screen, screen.getString(R.string.drainOp));
		// Arrays.copyOf(REMINDERS, 1) keeps only the first entry, the card reminder, because the
		// drain reminder is second.
		assertToday(reminderRows(reminders), Arrays.copyOf(REMINDERS, 1));
	}

	/** The current tab's type filter (options menu), with one type unticked. */
	private static void filter(MainNotificationActivity screen, String untick) {
		// Clicks the menu item through Robolectric's activity shadow, so the type dialog is the
		// latest dialog shown.
		shadowOf(screen).clickMenuItem(R.id.action_filterEvent);
		AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
		tick(types, untick);
		ok(types);
		// Confirming the filter reloads the list, so the helper waits before returning.
		loaded();
	}

	private static void loaded() {
		// The predicate is also true when no dialog has been shown at all.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	/**
	 * Finds the tab's fragment by class among those the fragment manager holds and returns its
	 * listViewRepport list. If no such fragment is attached, the test fails with an AssertionError
	 * naming the class.
	 */
	private static ListView list(MainNotificationActivity screen, Class<? extends Fragment> tab) {
		for (Fragment f : screen.getSupportFragmentManager().getFragments())
			if (tab.isInstance(f)) return f.getView().findViewById(R.id.listViewRepport);
		throw new AssertionError("no " + tab.getSimpleName());
	}

	/**
	 * Turns each adapter item into "deviceID/type", the key form REMINDERS uses. For example,
	 * device camion01 with type option_drain gives "camion01/option_drain".
	 */
	private static List<String> reminderRows(ListView list) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			MaintenanceHistDataItem item = (MaintenanceHistDataItem) list.getAdapter().getItem(i);
			r.add(item.getDeviceID() + "/" + item.getType());
		}
		return r;
	}

	@Test
	public void passwordWithQueryCharactersLoadsBothTabs() {
		Intent home = signIn(OTHER_USER, OTHER_PASSWORD);
		// Skips the drawer and starts the screen directly with the UserData returned by the second
		// user's sign-in.
		MainNotificationActivity screen = start(MainNotificationActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MainNotificationActivity.class).putExtra("userInfo", home.getSerializableExtra("userInfo")));
		loaded();
		assertToday(rows(list(screen, NotificationFragment.class)), TODAY);
		((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).select();
		assertToday(reminderRows(list(screen, NotificationMaintenanceFragment.class)), REMINDERS);
	}
}
