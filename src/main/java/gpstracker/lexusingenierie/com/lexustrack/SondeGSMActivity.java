/*
 * Shows one selected device's probe level readings over a time range as a two-line chart, with
 * totals for consumption, oil added and the last level. onCreate reads the user, the range bounds
 * and the device from the launching intent, configures the chart and calls callHistService.
 * callHistService builds a query URL and starts a UserLoginTask, which downloads the response on a
 * background thread and then parses it on the UI thread. The parsed records are sorted oldest
 * first and turned into levels and running totals, and two entry lists are handed to
 * setCombinedData. The options menu picks a new range, and setting the end time reloads; the
 * drawer opens other screens with the same user or clears stored credentials.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.MarkerUtil;
import gpstracker.lexusingenierie.com.lexustrack.utils.MyMarkerView;
import gpstracker.lexusingenierie.com.lexustrack.utils.Navigation;
import gpstracker.lexusingenierie.com.lexustrack.utils.ParseData;
import gpstracker.lexusingenierie.com.lexustrack.utils.ServiceUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Registers itself as the drawer's item listener in onCreate, so every menu click in the
 * navigation view ends in onNavigationItemSelected.
 */
public class SondeGSMActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Configured once by createMultipleChart in onCreate and given new data by setCombinedData
	 * after each successful download.
	 */
	private LineChart mChart;


	/**
	 * Stays null if the lookup throws; the logout and error paths check for null before clearing
	 * credentials, and callHistService passes it to ServiceUtil.getServerURL.
	 */
	private SharedPreferences sharedpreferences;


	//Variables
	private LinkedHashMap<String, DeviceData> m_lstDevice;
	/**
	 * Bound in onCreate and written only in onPostExecute: the two range labels and the three
	 * totals.
	 */
	private TextView txtdate1, txtdate2,
			txttotalConsuption, txttotalOilAdded,
			txtHistoryOilLevel;


	/**
	 * A new dialog is shown on each callHistService call and dismissed in the finally block of
	 * onPostExecute; the download loop changes its message through runOnUiThread.
	 */
	ProgressDialog m_progressDialog;
	private String m_strDevKey;
	/**
	 * Rebuilt every time the date action is chosen, so each selection starts from the current date
	 * and time.
	 */
	private DatePickerDialog fromDatePickerDialog, toDatePickerDialog;
	private TimePickerDialog fromTimePickerDialog, toTimePickerDialog;

	/**
	 * A fresh task is created on each request because an AsyncTask instance can be executed only
	 * once.
	 */
	private UserLoginTask mAuthTask = null;
	private UserData m_user = null;

	private Double m_dbSpeed = -1d;
	private DeviceData m_selectedDevice;
	/**
	 * Range bounds in epoch milliseconds, first taken from the intent and later replaced by the
	 * pickers; sent as rf and rt and formatted into the date labels.
	 */
	private long m_lngFromDate;
	private long m_lngToDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sonde_gsm);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		try {
			sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// One try wraps all setup, so an exception at any step is only printed and every later
		// step, including the download, is skipped.
		try {
			m_user = (UserData) getIntent().getSerializableExtra("userInfo");
			// The extras are cast to Long and unboxed into the primitive fields.
			m_lngFromDate = (Long) getIntent().getSerializableExtra("from");
			m_lngToDate = (Long) getIntent().getSerializableExtra("to");
			m_selectedDevice = (DeviceData) getIntent().getSerializableExtra("selectedDev");

			getSupportActionBar().setTitle(getString(R.string.sonde));

			getSupportActionBar().setSubtitle(m_selectedDevice.getDevName());

			txtdate1 = findViewById(R.id.date1);
			txtdate2 = findViewById(R.id.date2);


			mChart = findViewById(R.id.chart1);
			createMultipleChart(mChart);


			//TextView
			txttotalConsuption = findViewById(R.id.totalConsuption);
			txttotalOilAdded = findViewById(R.id.totalOilAdded);
			txtHistoryOilLevel = findViewById(R.id.txtHistoryOilLevel);


			//Navigation
			Navigation.setGeneralsNav(navigationView, m_user);
			// Runs last so the views and chart that onPostExecute writes to are already bound.
			callHistService();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Configures the line chart with a time x-axis and two y-axes.
	 */
	private LineChart createMultipleChart(LineChart chart) {
		// no description text
		chart.getDescription().setEnabled(false);

		// enable touch gestures
		chart.setTouchEnabled(true);

		// enable scaling and dragging
		chart.setDragEnabled(true);
		chart.setScaleEnabled(true);

		chart.setDrawGridBackground(false);

		chart.setHighlightPerDragEnabled(true);

		// set an alternative background color
		chart.setBackgroundColor(Color.WHITE);


		// Zero offsets let the plot fill the whole view, which is why both y-axes put their labels
		// INSIDE_CHART and the x-axis uses TOP_INSIDE.
		chart.setViewPortOffsets(0f, 0f, 0f, 0f);
		chart.setPinchZoom(true);

		MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);

		// set the marker to the chart
		mv.setChartView(chart);
		chart.setMarker(mv);

		XAxis xAxis = chart.getXAxis();

		xAxis.setPosition(XAxis.XAxisPosition.TOP_INSIDE);
		xAxis.setTextSize(10f);
		xAxis.setTextColor(Color.WHITE);
		xAxis.setDrawAxisLine(false);
		xAxis.setDrawGridLines(true);
		// Overrides the white color set a few lines above, so x labels end up dark blue.
		xAxis.setTextColor(Color.rgb(5, 57, 140));
		xAxis.setCenterAxisLabels(true);

		xAxis.setGranularity(1f);

		// x values are in seconds
		xAxis.setValueFormatter(new IAxisValueFormatter() {

			// Formats in the device's default time zone, so the same x value can read differently
			// on other devices.
			private SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm");

			@Override
			public String getFormattedValue(float value, AxisBase axis) {

				// Entry x values are seconds, so they are scaled to milliseconds for Date; for
				// example 3600f becomes 3,600,000 ms, one hour after the epoch.
				long millis = Float.valueOf(value).longValue() * 1000;
				return mFormat.format(new Date(millis));
			}
		});


		Legend l = chart.getLegend();
		l.setWordWrapEnabled(true);
		l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
		l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
		l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
		l.setDrawInside(false);

		YAxis rightAxis = chart.getAxisRight();
		rightAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
		rightAxis.setEnabled(true);

		rightAxis.setDrawGridLines(true);
		rightAxis.setGranularityEnabled(true);

		rightAxis.setDrawAxisLine(true);

		// The right and left axes get opposite vertical label offsets, 9 and -9.
		rightAxis.setYOffset(9f);

		rightAxis.setTextColor(Color.rgb(5, 57, 140));
		rightAxis.setDrawLabels(true);
		rightAxis.setDrawTopYLabelEntry(true);


		YAxis leftAxis = chart.getAxisLeft();

		leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);


		leftAxis.setEnabled(true);

		leftAxis.setDrawGridLines(true);
		leftAxis.setGranularityEnabled(true);

		leftAxis.setDrawAxisLine(true);

		leftAxis.setYOffset(-9f);

		leftAxis.setTextColor(Color.rgb(5, 57, 140));
		leftAxis.setDrawLabels(true);
		leftAxis.setDrawTopYLabelEntry(true);

		// onCreate ignores the return value; the chart is changed in place.
		return chart;
	}


	private void callHistService() {
		try {
			setProgressBarIndeterminateVisibility(true);
			m_progressDialog = ProgressDialog.show(SondeGSMActivity.this, getString(R.string.data_loading),
					getString(R.string.please_wait));
			// The username and password are stored in the task, but the request itself carries
			// credentials only in the URL built below.
			mAuthTask = new UserLoginTask(m_user.getUsername(), m_user.getPassword());

			// The server base comes from preferences; account, user and password are encoded, and
			// the device id, the millisecond range and the remaining flags are appended as they
			// are.
			String url = ServiceUtil.getServerURL(sharedpreferences) + "&a=" + ServiceUtil.encode(m_user.getAccount()) + "&u=" + ServiceUtil.encode(m_user.getUsername()) + "&p=" + ServiceUtil.encode(m_user.getPassword()) +
					"&d=" + m_selectedDevice.getDevID() + "&at=" + true + "&rf=" + m_lngFromDate + "&rt=" + m_lngToDate + "&h=" + true + "&l=" + 600000;

			// From Honeycomb on, the thread pool executor lets this task run in parallel instead
			// of queuing behind other AsyncTasks on the serial default.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
			} else {
				mAuthTask.execute(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onBackPressed() {
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		// Back first closes an open drawer and only leaves the screen when the drawer is already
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
		getMenuInflater().inflate(R.menu.temperature, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_date) {
			try {
				Calendar newCalendar = Calendar.getInstance();
				// The start picker opens on yesterday's day number; on the 15th it opens on the
				// 14th, while on the 1st the result 0 is clamped back to 1.
				int nDay = newCalendar.get(Calendar.DAY_OF_MONTH) - 1;
				if (nDay < 1) {
					nDay = 1; //reset to first day of the month
				}
				fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						Calendar newDate = Calendar.getInstance();
						// getInstance keeps the current clock time and set(year, month, day)
						// changes only the date, so the value holds the picked date at the current
						// time until the time picker overwrites hours and minutes.
						newDate.set(year, monthOfYear, dayOfMonth);
						m_lngFromDate = newDate.getTime().getTime();
					}

				}, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), nDay);


				fromTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {

						Calendar date = Calendar.getInstance();
						// Starts from whatever m_lngFromDate holds, so the time picker combines
						// with the picked date only if the date dialog was answered first.
						date.setTimeInMillis(m_lngFromDate);

						date.set(Calendar.HOUR_OF_DAY, hour);
						date.set(Calendar.MINUTE, minute);
						m_lngFromDate = date.getTime().getTime();
					}
				}, newCalendar.get(Calendar.HOUR_OF_DAY), newCalendar.get(Calendar.MINUTE), true);

				fromDatePickerDialog.setTitle(getString(R.string.start_date));
				fromTimePickerDialog.setTitle(getString(R.string.start_time));

				toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						Calendar newDate = Calendar.getInstance();
						newDate.set(year, monthOfYear, dayOfMonth);
						m_lngToDate = newDate.getTime().getTime();
					}

				}, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));


				toTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {

						Calendar date = Calendar.getInstance();
						date.setTimeInMillis(m_lngToDate);
						date.set(Calendar.HOUR_OF_DAY, hour);
						date.set(Calendar.MINUTE, minute);
						m_lngToDate = date.getTime().getTime();
						// Only confirming the end time triggers a reload, after both bounds may
						// have changed.
						callHistService();
					}
				}, newCalendar.get(Calendar.HOUR_OF_DAY), newCalendar.get(Calendar.MINUTE), true);

				toDatePickerDialog.setTitle(getString(R.string.end_date));
				toTimePickerDialog.setTitle(getString(R.string.end_time));

				// The four dialogs are shown in reverse order, so the last one shown, the start
				// date, sits on top and the end time is reached last.
				toTimePickerDialog.show();
				toDatePickerDialog.show();
				fromTimePickerDialog.show();
				fromDatePickerDialog.show();
				// Returning true consumes the event; if building a dialog throws, control falls
				// through to the superclass handler.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();
		try {
			// Each screen branch passes the same user object under the key userInfo so the next
			// activity can reuse it.
			if (id == R.id.home) {
				Intent myIntent = new Intent(SondeGSMActivity.this, HomeActivity.class);
				myIntent.putExtra("userInfo", m_user);
				startActivity(myIntent);
			} else if (id == R.id.last_pos) {
				Intent myIntent = new Intent(SondeGSMActivity.this, LastPosListActivity.class);
				myIntent.putExtra("userInfo", m_user);
				startActivity(myIntent);
			} else if (id == R.id.history) {

				Intent myIntent = new Intent(SondeGSMActivity.this, HistoryListActivity.class);
				myIntent.putExtra("userInfo", m_user);
				startActivity(myIntent);
			} else if (id == R.id.car_group) {
				Intent myIntent = new Intent(SondeGSMActivity.this, GroupCarMapActivity.class);
				myIntent.putExtra("userInfo", m_user);
				startActivity(myIntent);
			} else if (id == R.id.repport) {
				Intent myIntent = new Intent(SondeGSMActivity.this, MainReportListActivity.class);
				myIntent.putExtra("userInfo", m_user);
				startActivity(myIntent);
			} else if (id == R.id.alarm) {
				Intent myIntent = new Intent(SondeGSMActivity.this, AlarmListActivity.class);
				myIntent.putExtra("userInfo", m_user);
				startActivity(myIntent);
			} else if (id == R.id.turn_off_on) {
				Intent myIntent = new Intent(SondeGSMActivity.this, TurnONOFFActivity.class);
				myIntent.putExtra("userInfo", m_user);
				startActivity(myIntent);
			} else if (id == R.id.nav_radar) {
				Intent myIntent = new Intent(SondeGSMActivity.this, RadarAcivity.class);
				myIntent.putExtra("userInfo", m_user);
				startActivity(myIntent);
			} else if (id == R.id.nav_maintenance) {
				Intent myIntent = new Intent(SondeGSMActivity.this, MaintenanceActivity.class);
				myIntent.putExtra("userInfo", m_user);
				startActivity(myIntent);
			} else if (id == R.id.nav_share) {
				Intent myIntent = new Intent(SondeGSMActivity.this, MainNotificationActivity.class);
				myIntent.putExtra("userInfo", m_user);
				startActivity(myIntent);
			} else if (id == R.id.abonement) {
				Intent myIntent = new Intent(SondeGSMActivity.this, AbonnementActivity.class);
				myIntent.putExtra("userInfo", m_user);
				startActivity(myIntent);
			} else if (id == R.id.contact) {
				Intent myIntent = new Intent(SondeGSMActivity.this, ContactActivity.class);
				myIntent.putExtra("userInfo", m_user);
				startActivity(myIntent);
			} else if (id == R.id.logout) {
				// Logout blanks the four stored credential keys with commit, which writes
				// synchronously, then clears the task stack so back cannot return here.
				if (sharedpreferences != null) {
					SharedPreferences.Editor editor = sharedpreferences.edit();
					editor.putString("Account", "");
					editor.putString("Username", "");
					editor.putString("Password", "");
					editor.putString("SERVER_INFO", "");
					editor.commit();
				}
				Intent myIntent = new Intent(SondeGSMActivity.this, LoginActivity.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(myIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The drawer is closed for every item, including ids that match no branch.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}


	/**
	 * Inner class so it can read and write the activity's fields and views directly from
	 * onPostExecute.
	 */
	public class UserLoginTask extends AsyncTask<String, Integer, String> {

		private final String mEmail;
		private final String mPassword;

		UserLoginTask(String email, String password) {
			mEmail = email;
			mPassword = password;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// params[0] is the URL built by callHistService.
				URL url = new URL(params[0]);
				InputStream in = url.openStream();
				StringBuilder buf = new StringBuilder();
				String stringLine;

				BufferedReader streamReader = new BufferedReader(new InputStreamReader(in));
				// readLine drops line breaks, so the joined text has none; this does not matter to
				// the JSON parser, which treats them as whitespace.
				while (null != (stringLine = streamReader.readLine())) {
					buf.append(stringLine);
					// The size label uses the character count; for example 2500 characters gives
					// 2500 / 1024 = 2 with integer division, shown in KB, while 1024 or fewer is
					// shown in bytes.
					int currentLength = buf.length();
					String unit = MarkerUtil.formatingDouble(Double.valueOf(currentLength)) + getString(R.string.B);
					if (currentLength > 1024) {
						unit = MarkerUtil.formatingDouble(Double.valueOf(currentLength / 1024)) + getString(R.string.KB);
					}
					try {
						final String strMessage = getString(R.string.download) + " " + unit;
						// The progress dialog belongs to the UI thread, so its message is posted
						// there instead of being set from this worker thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								m_progressDialog.setMessage(strMessage);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				in.close();
				return buf.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// On any failure the result is null; parsing null in onPostExecute throws, and its
			// catch and finally still dismiss the dialog.
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			Log.i("xxxxxxxxxxx", "");
		}

		@Override
		protected void onCancelled() {

		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(final String result) {
			try {
				ParseData parseData = new ParseData();
				JSONObject jObject = new JSONObject(result);
				// A response carrying an Error item clears the stored credentials and sends the
				// user back to the login screen instead of drawing data.
				String strError = parseData.getItemFromString(jObject, "Error");
				if (strError != null) {
					Intent myIntent = new Intent(SondeGSMActivity.this, LoginActivity.class);
					if (sharedpreferences != null) {
						SharedPreferences.Editor editor = sharedpreferences.edit();
						editor.putString("Account", "");
						editor.putString("Username", "");
						editor.putString("Password", "");
						editor.putString("SERVER_INFO", "");
						editor.commit();
					}
					SondeGSMActivity.this.startActivity(myIntent);
				} else {
					final LinkedHashMap<String, DeviceData> lst = parseData.parseData(jObject, false);

					txtdate1.setText(getString(R.string.from) + " " + MarkerUtil.getFormatedDate(m_lngFromDate, ""));
					txtdate2.setText(getString(R.string.To) + " " + MarkerUtil.getFormatedDate(m_lngToDate, ""));


					m_lstDevice = new LinkedHashMap<>();
					//oldest first
					List<DeviceData> list = new ArrayList<>(lst.values());
					// Returns 1 when o1 is later than o2, giving ascending dates, so levels are
					// compared in the order they were recorded.
					Collections.sort(list, new Comparator<DeviceData>() {
						@Override
						public int compare(DeviceData o1, DeviceData o2) {
							return Long.valueOf(o2.getDate()) < Long.valueOf(o1.getDate()) ? 1 : -1;
						}
					});
					// TreeMaps keyed by the x time keep entries in ascending x order for the
					// chart; a repeated time overwrites the earlier entry.
					TreeMap<Float, Entry> consumptionHistoryEntries = new TreeMap<>();
					TreeMap<Float, Entry> oilHistoryEntries = new TreeMap<>();
					//Total Oil added
					float totalOilAdded = 0;
					//Total Consumption
					float totalConsumption = 0;

					//History level
					float lastOilHistoryLevel = 0;

					for (int i = 0; i < list.size(); i++) {

						try {
							Float time = list.get(i).getFormatedSecondDate().floatValue();
							// io84 is the default level; a usable io9 value replaces it with (io9
							// * 130 / 8000) - 16.25, so io9 = 4000 gives 65 - 16.25 = 48.75.
							String strOilLevel = list.get(i).getRawDataObject().getio84();
							String lvl = list.get(i).getRawDataObject().getio9();

							if (lvl != null && !lvl.equals("") && !lvl.equals("null")) {
								double dbLevel = Double.valueOf(lvl);
								strOilLevel = (((dbLevel * 130) / 8000) - 16.25) + "";
							}

							// the probe volume stands in when the level is blank
							if (strOilLevel == null || strOilLevel.equals("") || strOilLevel.equals("null")) {
								lvl = list.get(i).getRawDataObject().getSondeLitrage();
								if (lvl != null && !lvl.equals("") && !lvl.equals("null")) {
									// The probe volume is scaled by 0.1, so 523 becomes 52.3.
									strOilLevel = (Double.valueOf(lvl) * 0.1) + "";
								}
							}


							float dbHistOilLevel = lastOilHistoryLevel;
							if (strOilLevel != null && !strOilLevel.equals("") && !strOilLevel.equals("null")) {
								System.out.println(strOilLevel);
								dbHistOilLevel = Double.valueOf(strOilLevel).floatValue();
								// The first usable reading only seeds lastOilHistoryLevel; a
								// previous level of exactly 0 is also treated as no previous
								// reading.
								if (lastOilHistoryLevel != 0f) {

									//Consumption
									if (dbHistOilLevel < lastOilHistoryLevel) {
										float diff = lastOilHistoryLevel - dbHistOilLevel;
										totalConsumption += diff;
										consumptionHistoryEntries.put(time, new Entry(
												time, totalConsumption));
									}
									//Added Oil

									if ((dbHistOilLevel - lastOilHistoryLevel) > list.get(i).getIgnoreFuel()) {
										totalOilAdded += dbHistOilLevel - lastOilHistoryLevel;
									}

								}
								// Zero levels are not plotted but still become the baseline, which
								// disables the comparison for the next reading.
								if (dbHistOilLevel != 0.0f) {
									oilHistoryEntries.put(time, new Entry(
											time, dbHistOilLevel));
								}
								lastOilHistoryLevel = dbHistOilLevel;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					//Show text data
					txttotalOilAdded.setText(MarkerUtil.formatingDouble(totalOilAdded) + " ");
					txttotalConsuption.setText(MarkerUtil.formatingDouble(totalConsumption) + " ");
					// Shows the last non-blank level reached in the loop, or 0 when no record had
					// one.
					txtHistoryOilLevel.setText(MarkerUtil.formatingDouble(lastOilHistoryLevel) + " ");
					//Show Chart data
					setCombinedData(new ArrayList<>(consumptionHistoryEntries.values()), getString(R.string.consuption), Color.rgb(255, 0, 0),
							new ArrayList<>(oilHistoryEntries.values()), getString(R.string.lvl), Color.rgb(0, 153, 51), mChart);

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on the error branch as well, so the dialog from callHistService is always
				// dismissed once the task returns here.
				setProgressBarIndeterminateVisibility(false);
				m_progressDialog.dismiss();
			}
		}
	}

	private void setCombinedData(ArrayList<Entry> eHistValue, String eHistName, int eHistColor,
								 ArrayList<Entry> eStatValue, String eStatName, int eStatColor,
								 LineChart mChart) {
		try {
			// The chart is changed only when both series have entries; otherwise it keeps its
			// previous data.
			if (eHistValue.size() > 0) {
				if (eStatValue.size() > 0) {
					List<ILineDataSet> dataSets = new ArrayList<>();
					// Each axis takes its series' color, so the reader can match the scales to the
					// lines.
					YAxis rightAxis = mChart.getAxisRight();
					rightAxis.setTextColor(eStatColor);

					rightAxis.setAxisLineColor(eStatColor);

					YAxis leftAxis = mChart.getAxisLeft();
					leftAxis.setTextColor(eHistColor);

					leftAxis.setAxisLineColor(eHistColor);
					dataSets.add(getLineData(eHistValue, eHistName, eHistColor, YAxis.AxisDependency.LEFT));
					dataSets.add(getLineData(eStatValue, eStatName, eStatColor, YAxis.AxisDependency.RIGHT));

					LineData data = new LineData(dataSets);
					data.setValueTextColor(Color.WHITE);
					data.setValueTextSize(9f);
					// Applies to all data sets and overrides the per-set setDrawValues(true) from
					// getLineData, so point values are hidden.
					data.setDrawValues(false);
					mChart.setData(data);
					// Animates the x reveal over 1000 ms; invalidate makes the chart redraw with
					// the new data.
					mChart.animateX(1000);
					mChart.invalidate();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one smoothed cubic line in a single color; the axis dependency decides which y-axis
	 * scales this set.
	 */
	private LineDataSet getLineData(ArrayList<Entry> values, String title, int color, YAxis.AxisDependency axisDependency) {
		LineDataSet set = new LineDataSet(values, title);
		set.setColor(color);
		set.setLineWidth(2.5f);
		set.setCircleColor(color);
		set.setCircleRadius(5f);
		set.setFillColor(color);
		set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
		set.setDrawValues(true);
		set.setValueTextSize(10f);
		set.setValueTextColor(color);
		set.setAxisDependency(axisDependency);
		return set;
	}


}
