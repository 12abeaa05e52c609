/*
 * Starts the global report screen directly with the signed-in user's userInfo extra, taps logout
 * in its drawer, and checks the login intent it starts.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The global report's drawer: logging out leaves no signed-in screen behind. */
public class GlobalReportActivityTest extends JobTest {

	@Test
	public void logoutStartsTheLoginScreenInAFreshTask() {
		GlobalReportActivity screen = start(GlobalReportActivity.class, new Intent(RuntimeEnvironment.getApplication(), GlobalReportActivity.class)
				.putExtra("userInfo", signIn().getSerializableExtra("userInfo")));
		((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.logout, 0);
		Intent login = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		// Masking with both flags and comparing to the pair fails if either flag is missing, while
		// other flags on the intent are allowed.
		assertEquals(flags, login.getFlags() & flags);
	}
}
