package gpstracker.lexusingenierie.com.lexustrack;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app as its host does, outside the default test run: the stand-in server on this machine, then the
 * launcher activity of the manifest, where the sign-in is typed (properties app.account, app.user, app.password,
 * defaulting to the stand-in's account), and prints what the screen the user lands on shows.
 * Run: mvn test -Dtest=AppRun
 */
public class AppRun extends JobTest {

	@Test
	public void run() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		Activity login = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch)
				.setup().get();
		((EditText) login.findViewById(R.id.account)).setText(System.getProperty("app.account", ACCOUNT));
		((EditText) login.findViewById(R.id.username)).setText(System.getProperty("app.user", USER));
		((EditText) login.findViewById(R.id.password)).setText(System.getProperty("app.password", PASSWORD));
		login.findViewById(R.id.sign_in_button).performClick();

		Intent next = waitForNext(login);
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		idle(4000);
		System.out.println("== " + screen.getTitle());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
	}
}
