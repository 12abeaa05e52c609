/*
 * Drives the contact screen under Robolectric. It signs in, opens Home, picks the contact entry in
 * Home's navigation drawer, and starts the screen from the intent Home fires. Buttons are found by
 * their visible label. The intents the screen starts are read back from its shadow to check the
 * chat link, the mail chooser and the flags on the login screen after logout.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.design.widget.NavigationView;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;

/** ContactActivity from Home's drawer: WhatsApp (only when installed) and e-mail, naming the account. */
public class ContactActivityTest extends JobTest {

	/**
	 * Clicks the first view in the window whose text matches the label. found.get(0) throws
	 * IndexOutOfBoundsException when nothing matches, which fails the test.
	 */
	private static void click(ContactActivity screen, String label) {
		ArrayList<View> found = new ArrayList<>();
		screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	@Test
	public void whatsAppWhenInstalledAndMailNameTheAccount() {
		HomeActivity home = start(HomeActivity.class, signIn());
		((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.contact, 0);
		ContactActivity screen = start(ContactActivity.class, waitForNext(home));

		click(screen, "WhatsApp"); // not installed: nothing opens
		assertNull(shadowOf(screen).getNextStartedActivity());
		PackageInfo whatsapp = new PackageInfo();
		whatsapp.packageName = "com.whatsapp";
		// Registering the package with the shadow package manager makes the screen see the chat
		// app as installed, so the second click must start a view intent.
		shadowOf(screen.getPackageManager()).installPackage(whatsapp);
		click(screen, "WhatsApp");
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, chat.getAction());
		assertEquals("https://api.whatsapp.com/send?phone=+10005550100&text=Assistance pour compte : " + ACCOUNT, chat.getDataString());

		click(screen, "E-mail");
		// The mail goes through a chooser, so the send intent itself is read from the chooser's
		// EXTRA_INTENT.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"contact@company.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Assistance pour compte : " + ACCOUNT, mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void logoutLeavesNoSignedInScreenBehindTheLogin() {
		HomeActivity home = start(HomeActivity.class, signIn());
		((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.contact, 0);
		ContactActivity screen = start(ContactActivity.class, waitForNext(home));
		((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.logout, 0);
		Intent login = waitForNext(screen);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Together these flags start the login screen in a new task and clear the old one, so Back
		// cannot return to a signed-in screen. The mask checks that both are set and allows any
		// other flags.
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertTrue((login.getFlags() & flags) == flags);
	}
}
