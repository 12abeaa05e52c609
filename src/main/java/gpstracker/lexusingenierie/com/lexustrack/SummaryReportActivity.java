/*
 * Shows a summary report for one tracked device over a time range. The user, the device and the
 * start and end times arrive as intent extras. callHistService builds a query URL from them and
 * runs UserLoginTask, which downloads the response on a background thread and then fills the text
 * views on the UI thread. The options menu lets the user pick a new range through four chained
 * pickers, and the last picker starts a new fetch. m_lngFromDate and m_lngToDate are shared by the
 * pickers, the fetch and the CAN bus button, while m_progressDialog is opened by callHistService
 * and closed by the task when it finishes.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.MarkerUtil;
import gpstracker.lexusingenierie.com.lexustrack.utils.Navigation;
import gpstracker.lexusingenierie.com.lexustrack.utils.ParseData;
import gpstracker.lexusingenierie.com.lexustrack.utils.ServiceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONObject;

/**
 * Implements the drawer listener so that onNavigationItemSelected receives taps from the
 * navigation view registered in onCreate.
 */
public class SummaryReportActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener {

	private TextView txtodometerstart;
	private TextView txtodometerend;
	private TextView txtdevName;
	private TextView txtspeedmoy;
	private TextView txtspeedmax;
	private TextView txtdistance;
	private TextView txtRunning;
	private TextView txtStopped;
	private TextView txtParked;
	private TextView txtdate1;
	private TextView txtdate2;

	private Button btnCanBus;
	private TimePickerDialog fromTimePickerDialog;
	private DatePickerDialog fromDatePickerDialog;
	private DatePickerDialog toDatePickerDialog;
	private TimePickerDialog toTimePickerDialog;

	private UserData m_user;
	private DeviceData m_selectedDevice;

	/**
	 * Start and end of the report range in epoch milliseconds; set from the intent extras and
	 * replaced by the picker callbacks.
	 */
	private long m_lngFromDate;
	private long m_lngToDate;


	private SharedPreferences sharedpreferences;
	/**
	 * Holds the most recent fetch; each call to callHistService replaces it with a new task.
	 */
	private UserLoginTask mAuthTask = null;
	/**
	 * Opened by callHistService, updated with the download size from the background loop, and
	 * dismissed in onPostExecute.
	 */
	ProgressDialog m_progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_distance);

			//------------------Start Design design-----------------------
			Toolbar toolbar = findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			toolbar.setLogo(R.drawable.iconmenu);

			DrawerLayout drawer = findViewById(R.id.drawer_layout);

			ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
			drawer.setDrawerListener(toggle);
			// Aligns the drawer toggle icon with the drawer's current open or closed state.
			toggle.syncState();

			NavigationView navigationView = findViewById(R.id.nav_view);
			navigationView.setNavigationItemSelectedListener(this);
			// A null tint list keeps each menu icon in its own colors instead of one uniform tint.
			navigationView.setItemIconTintList(null);
			//---------------------End Design------------------------

			sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
			txtodometerstart = findViewById(R.id.odometerstart);
			txtodometerend = findViewById(R.id.odometerend);
			txtdevName = findViewById(R.id.devicename);
			txtspeedmoy = findViewById(R.id.speedmin);
			txtspeedmax = findViewById(R.id.speedmax);
			txtdistance = findViewById(R.id.distance);
			txtRunning = findViewById(R.id.timerunning);
			txtStopped = findViewById(R.id.numberstopped);
			txtParked = findViewById(R.id.numberparked);
			txtdate1 = findViewById(R.id.date1);
			txtdate2 = findViewById(R.id.date2);
			btnCanBus = findViewById(R.id.canbusBtn);

			// Forwards the same user, device and range to the CAN bus screen, using the same extra
			// keys this screen reads in onCreate.
			btnCanBus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SummaryReportActivity.this, CanbusActivity.class);
					intent.putExtra("userInfo", m_user);
					intent.putExtra("selectedDev", m_selectedDevice);
					intent.putExtra("from", (m_lngFromDate));
					intent.putExtra("to", (m_lngToDate));
					startActivity(intent);
				}
			});

			try {
				// Reads the extras in order; the first one that throws, such as a missing "from"
				// value failing to unbox, stops the remaining reads, and the exception is ignored.
				m_user = (UserData) getIntent().getSerializableExtra("userInfo");
				m_lngFromDate = (Long) getIntent().getSerializableExtra("from");
				m_lngToDate = (Long) getIntent().getSerializableExtra("to");
				m_selectedDevice = (DeviceData) getIntent().getSerializableExtra("selectedDev");
			} catch (Exception e) {

			}

			// Runs after the extras are read so the drawer setup receives the user.
			Navigation.setGeneralsNav(navigationView, m_user);

			// The first fetch needs m_user, m_selectedDevice and sharedpreferences, so it must
			// come after they are assigned above.
			callHistService();

			getSupportActionBar().setTitle(getResources().getString(R.string.summaryreport));
			getSupportActionBar().setSubtitle(m_selectedDevice.getDevName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	@Override
	public void onBackPressed() {
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		// Back closes an open drawer first and only leaves the screen when the drawer is already
		// closed.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.distance, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.choose_date) {
			final Calendar calendar = Calendar.getInstance();

			// Proposes yesterday as the default start day, clamped to 1 on the first of the month:
			// on the 15th this gives 14, on the 1st it gives 1.
			int startday = calendar.get(Calendar.DATE) - 1;

			if (startday < 1) {
				startday = 1;
			}
			// The new Calendar starts at the current moment, so only the year, month and day
			// change and the time of day is kept until the time picker overrides it.
			fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					Calendar newDate = Calendar.getInstance();
					newDate.set(year, monthOfYear, dayOfMonth);
					m_lngFromDate = newDate.getTime().getTime();
				}

			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), startday);

			// Applies the chosen hour and minute to whatever start date is stored at that moment;
			// seconds and milliseconds stay as they were.
			fromTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker timePicker, int hour, int minute) {
					Calendar newDate = Calendar.getInstance();
					newDate.setTimeInMillis(m_lngFromDate);
					newDate.set(Calendar.HOUR_OF_DAY, hour);
					newDate.set(Calendar.MINUTE, minute);
					m_lngFromDate = newDate.getTime().getTime();
				}
			}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

			fromDatePickerDialog.setTitle(getString(R.string.start_date));
			fromTimePickerDialog.setTitle(getString(R.string.start_time));

			toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					Calendar newDate = Calendar.getInstance();
					newDate.set(year, monthOfYear, dayOfMonth);
					m_lngToDate = newDate.getTime().getTime();
				}

			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

			// Only this last callback reloads the report, so the range is fetched once all four
			// pickers are done.
			toTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker timePicker, int hour, int minute) {
					Calendar newDate = Calendar.getInstance();
					newDate.setTimeInMillis(m_lngToDate);
					newDate.set(Calendar.HOUR_OF_DAY, hour);
					newDate.set(Calendar.MINUTE, minute);
					m_lngToDate = newDate.getTime().getTime();

					// Starts the fetch with the updated m_lngFromDate and m_lngToDate.
					callHistService();
				}
			}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

			toDatePickerDialog.setTitle(getString(R.string.end_date));
			toTimePickerDialog.setTitle(getString(R.string.end_time));

			// The dialogs are shown in reverse order, so the start-date picker, shown last, sits
			// on top, and closing each one reveals the next: start date, start time, end date, end
			// time.
			toTimePickerDialog.show();
			toDatePickerDialog.show();
			fromTimePickerDialog.show();
			fromDatePickerDialog.show();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		try {
			// Each drawer entry opens its screen with the current user passed as "userInfo"; this
			// screen stays on the back stack.
			if (id == R.id.home) {
				Intent intent = new Intent(SummaryReportActivity.this, HomeActivity.class);
				intent.putExtra("userInfo", m_user);
				startActivity(intent);
			} else if (id == R.id.last_pos) {
				Intent intent = new Intent(SummaryReportActivity.this, LastPosListActivity.class);
				intent.putExtra("userInfo", m_user);
				startActivity(intent);
			} else if (id == R.id.history) {
				Intent intent = new Intent(SummaryReportActivity.this, HistoryListActivity.class);
				intent.putExtra("userInfo", m_user);
				startActivity(intent);
			} else if (id == R.id.car_group) {
				Intent intent = new Intent(SummaryReportActivity.this, GroupCarMapActivity.class);
				intent.putExtra("userInfo", m_user);
				startActivity(intent);
			} else if (id == R.id.repport) {
				Intent intent = new Intent(SummaryReportActivity.this, MainReportListActivity.class);
				intent.putExtra("userInfo", m_user);
				startActivity(intent);
			} else if (id == R.id.alarm) {
				Intent intent = new Intent(SummaryReportActivity.this, AlarmListActivity.class);
				intent.putExtra("userInfo", m_user);
				startActivity(intent);
			} else if (id == R.id.turn_off_on) {
				Intent intent = new Intent(SummaryReportActivity.this, TurnONOFFActivity.class);
				intent.putExtra("userInfo", m_user);
				startActivity(intent);
			} else if (id == R.id.nav_radar) {
				Intent intent = new Intent(SummaryReportActivity.this, RadarAcivity.class);
				intent.putExtra("userInfo", m_user);
				startActivity(intent);
			} else if (id == R.id.nav_maintenance) {
				Intent intent = new Intent(SummaryReportActivity.this, MaintenanceActivity.class);
				intent.putExtra("userInfo", m_user);
				startActivity(intent);
			} else if (id == R.id.nav_share) {
				Intent intent = new Intent(SummaryReportActivity.this, MainNotificationActivity.class);
				intent.putExtra("userInfo", m_user);
				startActivity(intent);
			} else if (id == R.id.abonement) {
				Intent intent = new Intent(SummaryReportActivity.this, AbonnementActivity.class);
				intent.putExtra("userInfo", m_user);
				startActivity(intent);
			} else if (id == R.id.contact) {
				Intent intent = new Intent(SummaryReportActivity.this, ContactActivity.class);
				intent.putExtra("userInfo", m_user);
				startActivity(intent);
			} else if (id == R.id.logout) {
				// Logout blanks the four stored login values before returning to the login screen.
				if (sharedpreferences != null) {
					SharedPreferences.Editor editor = sharedpreferences.edit();
					editor.putString("Account", "");
					editor.putString("Username", "");
					editor.putString("Password", "");
					editor.putString("SERVER_INFO", "");
					editor.commit();
				}

				Intent intent = new Intent(SummaryReportActivity.this, LoginActivity.class);
				// NEW_TASK together with CLEAR_TASK discards the existing activity stack, so back
				// cannot return to the logged-in screens.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The drawer is closed after any item, including when starting the activity threw.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	/**
	 * Shows a blocking progress dialog and starts a background download of the summary for the
	 * selected device and range; the result is handled in UserLoginTask.onPostExecute.
	 */
	private void callHistService() {
		try {
			this.setProgressBarIndeterminateVisibility(true);
			m_progressDialog = ProgressDialog.show(this, getString(R.string.data_loading), getString(R.string.please_wait));

			mAuthTask = new UserLoginTask(m_user.getUsername(), m_user.getPassword());

			// Builds the request by appending URL-encoded account, user and password, the device
			// ID, and the range bounds in milliseconds as rf and rt to the stored server URL.
			String serverURL = ServiceUtil.getServerURL(sharedpreferences) + "&a=" + ServiceUtil.encode(m_user.getAccount()) + "&u=" + ServiceUtil.encode(m_user.getUsername()) + "&p=" +
					ServiceUtil.encode(m_user.getPassword()) + "&d=" + m_selectedDevice.getDevID() + "&at=true&rf=" + m_lngFromDate + "&rt=" + m_lngToDate + "&sum=true&h=true&l=600000";

			// On HONEYCOMB and later, execute runs tasks one after another, so the thread pool
			// executor is used to let this task run alongside others.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, serverURL);
			} else {
				mAuthTask.execute(serverURL);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Downloads the report text in doInBackground and renders it in onPostExecute; it keeps the
	 * username and password it was created with.
	 */
	public class UserLoginTask extends AsyncTask<String, Void, String> {

		private final String mEmail;
		private final String mPassword;

		UserLoginTask(String email, String password) {
			mEmail = email;
			mPassword = password;
		}

		@Override
		protected String doInBackground(String... getURL) {
			// Stays null if opening or reading the stream throws an IOException, and onPostExecute
			// then receives null.
			String jsonData = null;

			try {
				URL url = new URL(getURL[0]);

				InputStream inputStream = url.openStream();
				StringBuilder result = new StringBuilder();

				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				String line;
				// Lines are joined without their line breaks, and the progress message is
				// refreshed after every line.
				while ((line = reader.readLine()) != null) {
					result.append(line);
					// The size is the character count so far; above 1024 it is shown in KB with
					// integer division, so 800 shows as 800 B and 2560 as 2 KB.
					int bytes = result.length();

					String strSize = MarkerUtil.formatingDouble(Double.valueOf(bytes)) + getString(R.string.B);
					if (bytes > 1024) {
						strSize = MarkerUtil.formatingDouble(Double.valueOf(bytes / 1024)) + getString(R.string.KB);
					}

					Log.d("XXXXXXXXXXXXXX", strSize);
					try {
						final String strMessage = getString(R.string.download) + " " + strSize;
						// The dialog belongs to the UI thread, so this background loop posts the
						// message update to that thread instead of setting it directly.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								m_progressDialog.setMessage(strMessage);
							}
						});
					} catch (Exception ex2) {
						ex2.printStackTrace();
					}
				}

				inputStream.close();

				jsonData = result.toString();

			} catch (IOException e) {
				e.printStackTrace();
			}

			return jsonData;
		}

		@Override
		protected void onPostExecute(final String strResult) {
			String strError = "";
			ParseData parsing = new ParseData();
			parsing.setEnableFiltering(false);

			try {

				// A null result makes the JSONObject constructor throw; the catch below absorbs it
				// and the finally block still dismisses the dialog.
				JSONObject json = new JSONObject(strResult);
				strError = parsing.getItemFromString(json, "Error");

				// Any non-null "Error" value clears the stored login values and opens the login
				// screen without clearing the activity stack.
				if (strError != null) {
					Intent intent = new Intent(SummaryReportActivity.this, LoginActivity.class);

					if (sharedpreferences != null) {
						SharedPreferences.Editor editor = sharedpreferences.edit();
						editor.putString("Account", "");
						editor.putString("Username", "");
						editor.putString("Password", "");
						editor.putString("SERVER_INFO", "");
						editor.commit();
					}

					startActivity(intent);
				} else {
					String account = parsing.getItemFromString(json, "Account");
					String accountDesc = parsing.getItemFromString(json, "Account_desc");
					String timeZone = parsing.getItemFromString(json, "TimeZone");

					String username = mEmail;
					String password = mPassword;

					// Parses the response into a map whose values are DeviceData entries; only the
					// values are used below.
					LinkedHashMap itemInfo = parsing.parseRepportData(json, true);


					if (itemInfo != null && itemInfo.size() > 0) {
						Collection<DeviceData> devices = itemInfo.values();
						List<DeviceData> listDevices = new ArrayList<DeviceData>(devices);
						ListIterator<DeviceData> it = listDevices.listIterator();
						while (it.hasNext()) {
							// Every iteration writes to the same views, so when several entries
							// are returned the last one's values stay on screen.
							DeviceData devData = it.next();


							txtdate1.setText(getString(R.string.from) + " " + MarkerUtil.getFormatedDate(m_lngFromDate, ""));
							txtdate2.setText(getString(R.string.To) + " " + MarkerUtil.getFormatedDate(m_lngToDate, ""));
							txtdevName.setText(m_selectedDevice.getDevName());
							// Odometer, speed and distance strings from the response are formatted
							// as numbers before their units are appended.
							txtodometerstart.setText(MarkerUtil.formatingDoubleFromString(devData.getOdoStart()) + " " + getString(R.string.km));
							txtodometerend.setText(MarkerUtil.formatingDoubleFromString(devData.getOdoEnd()) + " " + getString(R.string.km));
							txtspeedmax.setText(MarkerUtil.formatingDoubleFromString(devData.getSpeedMax()) + " KM/h");
							txtspeedmoy.setText(MarkerUtil.formatingDoubleFromString(devData.getSpeedMoy()) + " KM/h");
							txtdistance.setText(MarkerUtil.formatingDoubleFromString(devData.getDistance()) + " KM");
							txtRunning.setText(devData.getFRunningTime());
							txtStopped.setText(devData.getStops() + "");
							txtParked.setText(devData.getParking() + "");
						}
					}

				}
			} catch (Exception ex3) {
				ex3.printStackTrace();
			} finally {
				// Runs on every path, success, error or exception, so the progress dialog opened
				// by callHistService is always dismissed.
				try {
					SummaryReportActivity.this.setProgressBarIndeterminateVisibility(false);
					m_progressDialog.dismiss();
				} catch (Exception ex5) {
					ex5.printStackTrace();
				}
			}
		}
	}

}
