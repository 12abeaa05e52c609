/*
 * Exercises the sign-in screen under Robolectric by filling the account, username and password
 * fields, clicking sign in, then checking where the app goes next. A successful sign-in must start
 * HomeActivity with a serialized UserData extra and save the password and server info in the
 * default shared preferences. A refused or incomplete sign-in must leave the user on the form with
 * an error. The wait and sign-in helpers and the account constants come from JobTest.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends JobTest {

	/**
	 * Builds and fully sets up a fresh LoginActivity, types the three fields and clicks sign in.
	 * The activity is returned so tests can check its toasts, field errors and finishing state.
	 */
	private LoginActivity typeAndSignIn(String account, String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account)).setText(account);
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.sign_in_button).performClick();
		return login;
	}

	/**
	 * The app's default SharedPreferences, read to check what a sign-in stored or left out.
	 */
	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void signingInLandsOnHomeWithTheAccountsVehicles() {
		LoginActivity login = typeAndSignIn(ACCOUNT, USER, PASSWORD);
		Intent home = waitForNext(login);

		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		UserData user = (UserData) home.getSerializableExtra("userInfo");
		assertEquals(ACCOUNT, user.getAccount());
		assertEquals(USER, user.getUsername());
		HashSet<String> names = new HashSet<>();
		// Names are compared as a set, so the order of the device map's values does not matter,
		// but a missing or extra vehicle fails.
		for (DeviceData d : user.getDevList().values()) names.add(d.getDevName());
		assertEquals(new HashSet<>(Arrays.asList("Camion Renault T01", "Utilitaire Kangoo G02", "Frigo Iveco C03",
				"Pick-up Hilux R04", "Dacia Logan V05")), names);
		assertEquals(PASSWORD, prefs().getString("Password", null));
		assertTrue(prefs().getString("SERVER_INFO", "").contains(HOST));
		// The login screen must call finish() once it has started home.
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordStaysWithAMessage() {
		LoginActivity login = typeAndSignIn(ACCOUNT, USER, "wrong");
		// The refusal arrives asynchronously, so the test waits until some toast exists before
		// reading its text.
		waitFor(() -> ShadowToast.getLatestToast() != null);

		assertEquals(login.getString(R.string.login_error_failed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		// A refused sign-in must not write the SERVER_INFO key at all.
		assertNull(prefs().getString("SERVER_INFO", null));
	}

	@Test
	public void emptyAccountIsRefusedAndNothingIsSent() {
		LoginActivity login = typeAndSignIn("", USER, PASSWORD);
		// The test proves an absence and has no event to wait for, so it idles a fixed 1000 ms
		// instead.
		idle(1000);

		// a request would have been refused by the server and shown the failure toast
		assertEquals(login.getString(R.string.login_error_required),
				((EditText) login.findViewById(R.id.account)).getError().toString());
		assertNull(ShadowToast.getLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void storedCredentialsSignInWithoutTheForm() {
		// Goes through JobTest's signIn helper instead of the form; the home Intent it returns
		// must carry the default user.
		Intent home = signIn();

		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(USER, ((UserData) home.getSerializableExtra("userInfo")).getUsername());
	}

	@Test
	public void aPasswordWithQueryCharactersSignsIn() {
		// Per the test's name, the second user's password holds characters with meaning in a query
		// string; reaching home with all five vehicles shows the sign-in request still matched the
		// account.
		Intent home = signIn(OTHER_USER, OTHER_PASSWORD);

		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(5, ((UserData) home.getSerializableExtra("userInfo")).getDevList().size());
	}
}
