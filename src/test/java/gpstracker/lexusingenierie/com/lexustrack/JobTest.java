package gpstracker.lexusingenierie.com.lexustrack;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import trackingserver.TrackingServer;

/**
 * Base of the job tests: the tracking-server stand-in runs on this machine with fresh data, the sign-in
 * setting points at it, and screens are started from the intents the app itself builds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	public static final String ACCOUNT = "demo";
	public static final String USER = "chef";
	public static final String PASSWORD = "chef123";
	/** A user whose password holds characters that a query string must encode. */
	public static final String OTHER_USER = "gerant";
	public static final String OTHER_PASSWORD = "ger&nt #1";
	/** The stand-in's host, a loopback address that a run may choose. */
	public static final String HOST = System.getProperty("trackingserver.host", "127.0.0.1");

	@Before
	public void startServer() {
		TrackingServer.startDefault().reset();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("GLOBAL_SERVER", "http://" + HOST + "/api/auth/?").commit();
	}

	/** Signs in through the login screen as a user would; returns the Home intent it starts. */
	protected Intent signIn() {
		return signIn(USER, PASSWORD);
	}

	protected Intent signIn(String user, String password) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("Account", ACCOUNT).putString("Username", user).putString("Password", password).commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		return waitForNext(login);
	}

	/** Starts a screen from an intent and lets its first server answers arrive. */
	protected <T extends AppCompatActivity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle(1500);
		return activity;
	}

	/** The next screen an activity started, waiting for it to be asked for. */
	protected static Intent waitForNext(Activity activity) {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertNotNull(next[0]);
		return next[0];
	}

	/** What the header of a screen's drawer shows. */
	protected static String drawerHeader(Activity screen) {
		return ((TextView) ((NavigationView) screen.findViewById(R.id.nav_view)).getHeaderView(0)
				.findViewById(R.id.logged_in_as)).getText().toString();
	}

	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("condition not met in time");
			sleep(50);
		}
	}

	/** Runs the main looper for a while, so that background answers are shown. */
	protected static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(50);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
