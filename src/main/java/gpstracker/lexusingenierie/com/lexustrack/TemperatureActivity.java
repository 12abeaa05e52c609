/*
 * Shows one device's temperature readings over a time range as a line chart. onCreate takes the
 * user, the from/to range and the selected device from the launching intent, sets up the chart,
 * and calls callHistService. callHistService builds a query URL and runs UserLoginTask, which
 * downloads the response off the UI thread and reports the downloaded size in the progress dialog.
 * onPostExecute then parses the JSON, sorts the events by date, turns them into chart entries and
 * hands them to setData. The date menu action lets the user pick a new range, and the last pick
 * sends the request again.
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
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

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

import org.json.JSONObject;

/**
 * m_lngFromDate and m_lngToDate are millisecond instants shared by the picker listeners, the rf/rt
 * query parameters and the date labels written after each download.
 */
public class TemperatureActivity extends AppCompatActivity  implements NavigationView.OnNavigationItemSelectedListener {
    private TextView txtdate1;
    private TextView txtdate2;
    private LineChart mChart;
    private UserData m_user = null;
    private Double m_dbSpeed = -1.0;
    private DeviceData m_selectedDevice;
    private SharedPreferences sharedpreferences;
    /**
     * Holds the most recent download task; callHistService creates a new one for every request.
     */
    private UserLoginTask mAuthTask = null;
    private LinkedHashMap<String, DeviceData> m_lstDevice;
    private String m_strDevKey;
    private long m_lngFromDate;
    private long m_lngToDate;
    private DatePickerDialog fromDatePickerDialog;
    private TimePickerDialog fromTimePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private TimePickerDialog toTimePickerDialog;
    /**
     * Shown by callHistService, updated from the download thread through runOnUiThread, and
     * dismissed in onPostExecute's finally block.
     */
    ProgressDialog m_progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temperature);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // If this fails, sharedpreferences stays null, and the logout and server-error paths check
        // for that before clearing stored credentials.
        try {
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The "from" and "to" extras are cast to Long and unboxed, so a missing extra throws here
        // and the rest of the setup, including the first request, is skipped with only a stack
        // trace.
        try {
            m_user = (UserData) getIntent().getSerializableExtra("userInfo");
            m_lngFromDate = ((Long) getIntent().getSerializableExtra("from")).longValue();
            m_lngToDate = ((Long) getIntent().getSerializableExtra("to")).longValue();
            m_selectedDevice = (DeviceData) getIntent().getSerializableExtra("selectedDev");
            getSupportActionBar().setTitle(getString(R.string.temperature)+": "+m_selectedDevice.getDevName());
            txtdate1 = findViewById(R.id.date1);
            txtdate2 = findViewById(R.id.date2);
            mChart = findViewById(R.id.chart1);
            // createChart configures the view in place and returns the same instance.
            mChart = createChart(mChart);
            // callHistService comes after txtdate1, txtdate2 and mChart are assigned, because
            // onPostExecute writes to all three when the download ends.
            Navigation.setGeneralsNav(navigationView, m_user);
            callHistService();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Sets up an interactive chart with zoom and drag, a marker popup from custom_marker_view,
     * time-of-day labels on the X axis and only the left Y axis; setData later supplies the data
     * and recolours the left axis.
     */
    private LineChart createChart(LineChart mChart) {
        // no description text
        mChart.getDescription().setEnabled(false);
        // enable touch gestures
        mChart.setTouchEnabled(true);
        // enable dragging and scaling
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setDrawGridBackground(false);
        mChart.setHighlightPerDragEnabled(true);
        mChart.setBackgroundColor(Color.WHITE);
        // Zero viewport offsets let the plot fill the whole view, which is why both axes draw
        // their labels inside the chart area.
        mChart.setViewPortOffsets(0f, 0f, 0f, 0f);
        mChart.setPinchZoom(true);
        // create a custom MarkerView (extend MarkerView) and specify the layout that is used for the marker view
        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
        // set the marker to the chart
        mv.setChartView(mChart);
        mChart.setMarker(mv);
        mChart.getLegend().setEnabled(false);
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.TOP_INSIDE);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.setTextColor(Color.rgb(5, 57, 140));
        xAxis.setCenterAxisLabels(true);
        // With granularity 1 the X labels are at least one unit apart, which is one second because
        // entries use seconds as X.
        xAxis.setGranularity(1f);
        // x values are in seconds
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            private SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm");
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Converts seconds back to milliseconds before formatting; for example, 90f
                // becomes 90,000 ms, and the time is shown as HH:mm in the device's default time
                // zone.
                long millis = Float.valueOf(value).longValue() * 1000;
                return mFormat.format(new Date(millis));
            }
        });
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setTextColor(ColorTemplate.getHoloBlue());
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setYOffset(-9f);
        leftAxis.setTextColor(Color.rgb(5, 57, 140));
        YAxis rightAxis = mChart.getAxisRight();
        // Only the left axis is kept, and setData attaches the data set to it with
        // AxisDependency.LEFT.
        rightAxis.setEnabled(false);
        return mChart;
    }
    /**
     * Shows the loading dialog and starts a download of the selected device's history between
     * m_lngFromDate and m_lngToDate. Account, username and password pass through
     * ServiceUtil.encode, while the device id and the millisecond bounds are appended as they are.
     * Every parameter is appended after the server URL starting with "&".
     */
    private void callHistService() {
        try {
            {
                setProgressBarIndeterminateVisibility(true);
                m_progressDialog = ProgressDialog.show(this, getString(R.string.data_loading), getString(R.string.please_wait));
                mAuthTask = new UserLoginTask(m_user.getUsername(), m_user.getPassword());
                String strURL = ServiceUtil.getServerURL(sharedpreferences) + "&a=" + ServiceUtil.encode(m_user.getAccount()) + "&u=" + ServiceUtil.encode(m_user.getUsername()) + "&p=" + ServiceUtil.encode(m_user.getPassword()) + "&d=" + m_selectedDevice.getDevID() + "&at=true&rf=" + m_lngFromDate + "&rt=" + m_lngToDate + "&h=true&l=600000";

                // From Honeycomb on, a plain execute() runs tasks one at a time on a serial
                // executor, so the thread pool lets this download start without waiting behind
                // other AsyncTasks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strURL);
                } else {
                    mAuthTask.execute(strURL);
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and only leaves the activity when the drawer is already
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
        // The date action builds four dialogs (start date, start time, end date, end time) whose
        // listeners overwrite the range fields. Only the end-time listener sends a new request.
        int id = item.getItemId();
        if (id == R.id.action_date){
            try {
                Calendar newCalendar = Calendar.getInstance();
                int day = newCalendar.get(Calendar.DAY_OF_MONTH);
                // The start date defaults to the previous day of the month, kept at 1 or more. For
                // example, on the 15th it proposes the 14th, and on the 1st it computes 0 and
                // clamps back to 1. The month is not moved back.
                day = day-1;
                if(day<1) day=1;
                fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // getInstance starts from the current instant, and set() changes only
                        // year, month and day, so the current time of day stays until the time
                        // picker replaces hour and minute. Seconds and milliseconds are kept from
                        // the moment of picking.
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        m_lngFromDate = newDate.getTime().getTime();
                    }

                },newCalendar.get(Calendar.YEAR),newCalendar.get(Calendar.MONTH),day);
                fromTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view,
                                                  int hourOfDay, int minute) {
                                // Starts from whatever m_lngFromDate holds, so it relies on the
                                // date dialog having already set the day. If that dialog was
                                // dismissed, the new time applies to the earlier start day.
                                final Calendar c = Calendar.getInstance();
                                c.setTimeInMillis(m_lngFromDate);
                                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                c.set(Calendar.MINUTE, minute);
                                m_lngFromDate = c.getTime().getTime();
                            }
                        }, newCalendar.get(Calendar.HOUR_OF_DAY),
                        newCalendar.get(Calendar.MINUTE), true);

                fromDatePickerDialog.setTitle(getString(R.string.start_date));
                fromTimePickerDialog.setTitle(getString(R.string.start_time));
                toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        m_lngToDate = newDate.getTime().getTime();
                    }

                },newCalendar.get(Calendar.YEAR),newCalendar.get(Calendar.MONTH),newCalendar.get(Calendar.DAY_OF_MONTH));
                toTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view,
                                                  int hourOfDay, int minute) {
                                final Calendar c = Calendar.getInstance();
                                c.setTimeInMillis(m_lngToDate);
                                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                c.set(Calendar.MINUTE, minute);
                                m_lngToDate = c.getTime().getTime();
                                // Picking the end time is the step that applies the whole new
                                // range, reloading with both the start and end values chosen in
                                // these dialogs.
                                callHistService();
                            }
                        }, newCalendar.get(Calendar.HOUR_OF_DAY),
                        newCalendar.get(Calendar.MINUTE), true);
                toDatePickerDialog.setTitle(getString(R.string.end_date));
                toTimePickerDialog.setTitle(getString(R.string.end_time));

                // dialogs stack, so the first one to pick is shown last
                toTimePickerDialog.show();
                toDatePickerDialog.show();
                fromTimePickerDialog.show();
                fromDatePickerDialog.show();
                // Consumes the menu item; if building the dialogs throws, the item falls through
                // to the superclass instead.
                return true;
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        // Any other item is left to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each drawer entry opens its screen with the same user under "userInfo". This activity is
        // not finished, so back returns here.
        try {
            Intent myIntent = null;
            if (id == R.id.home) {
                myIntent = new Intent(this, HomeActivity.class);
                myIntent.putExtra("userInfo", m_user);
                startActivity(myIntent);
            }else if (id == R.id.last_pos) {
                myIntent = new Intent(this, LastPosListActivity.class);
                myIntent.putExtra("userInfo", m_user);
                startActivity(myIntent);
            }else if (id == R.id.history) {
                myIntent = new Intent(this, HistoryListActivity.class);
                myIntent.putExtra("userInfo", m_user);
                startActivity(myIntent);
            }else if (id == R.id.car_group) {
                myIntent = new Intent(this, GroupCarMapActivity.class);
                myIntent.putExtra("userInfo", m_user);
                startActivity(myIntent);
            }else if (id == R.id.repport) {
                myIntent = new Intent(this, MainReportListActivity.class);
                myIntent.putExtra("userInfo", m_user);
                startActivity(myIntent);
            }else if (id == R.id.alarm) {
                myIntent = new Intent(this, AlarmListActivity.class);
                myIntent.putExtra("userInfo", m_user);
                startActivity(myIntent);
            }else if (id == R.id.turn_off_on) {
                myIntent = new Intent(this, TurnONOFFActivity.class);
                myIntent.putExtra("userInfo", m_user);
                startActivity(myIntent);
            }else if (id == R.id.nav_radar) {
                myIntent = new Intent(this, RadarAcivity.class);
                myIntent.putExtra("userInfo", m_user);
                startActivity(myIntent);
            }else if (id == R.id.nav_maintenance) {
                myIntent = new Intent(this, MaintenanceActivity.class);
                myIntent.putExtra("userInfo", m_user);
                startActivity(myIntent);
            }else if (id == R.id.nav_share) {
                myIntent = new Intent(this, MainNotificationActivity.class);
                myIntent.putExtra("userInfo", m_user);
                startActivity(myIntent);
            }else if (id == R.id.abonement) {
                myIntent = new Intent(this, AbonnementActivity.class);
                myIntent.putExtra("userInfo", m_user);
                startActivity(myIntent);
            } else if (id == R.id.contact) {
                myIntent = new Intent(this, ContactActivity.class);
                myIntent.putExtra("userInfo", m_user);
                startActivity(myIntent);
            } else if (id == R.id.logout) {
                // Logout overwrites the four stored keys with empty strings rather than removing
                // them. commit() writes synchronously, so they are blank before the login screen
                // starts.
                if (sharedpreferences != null) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("Account", "");
                    editor.putString("Username", "");
                    editor.putString("Password", "");
                    editor.putString("SERVER_INFO", "");
                    editor.commit();
                }
                myIntent = new Intent(this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the back stack, so back from the login
                // screen cannot reach this chart again.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myIntent);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // The drawer closes for every item, even unmatched ones. Returning true marks the tapped
        // item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Replaces the chart's data with one smoothed line in the given colour and recolours the left
     * axis to match. An empty list returns without touching the chart, so a range with no readings
     * leaves the previous plot on screen.
     */
    private void setData(ArrayList<Entry> yVals1, LineChart mChart, int color) {
        try {

            if (yVals1.size() > 0) {
                // create a dataset and give it a type
                LineDataSet set1 = new LineDataSet(yVals1, "Serie");
                set1.setAxisDependency(YAxis.AxisDependency.LEFT);
                set1.setColor(color);
                set1.setLineWidth(2.5f);
                set1.setCircleColor(color);
                set1.setCircleRadius(5f);
                set1.setFillColor(color);
                set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                set1.setDrawValues(true);
                set1.setValueTextSize(10f);
                set1.setValueTextColor(color);
                // Where a setter is called twice, the later call wins: value text ends up white at
                // size 9, and value labels end up hidden by setDrawValues(false).
                set1.setValueTextColor(Color.WHITE);
                set1.setValueTextSize(9);
                set1.setDrawValues(false);
                mChart.getAxisLeft().setTextColor(color);
                mChart.getAxisLeft().setAxisLineColor(color);
                // create a data object with the datasets
                LineData data = new LineData(set1);
                data.setValueTextColor(Color.WHITE);
                data.setValueTextSize(9f);
                // set data
                mChart.setData(data);
                // The X animation lasts 1000 ms; invalidate() requests the redraw with the new
                // data.
                mChart.animateX(1000);
                mChart.invalidate();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Downloads the URL passed to execute and returns the whole body as a string for onPostExecute
     * to parse on the UI thread. The username and password given by callHistService are stored on
     * the task.
     */
    public class UserLoginTask extends AsyncTask<String, Integer,String> {

        private final String mEmail;
        private final String mPassword;

        UserLoginTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                StringBuilder responseStrBuilder = new StringBuilder();
                URL url = new URL(params[0]);
                // readLine strips line endings and nothing is appended in their place, so the body
                // is joined into one line. JSON parsing tolerates this between tokens.
                InputStream is = url.openStream();
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(is));
                String inputStr;
                while ((inputStr = streamReader.readLine()) != null)
                {
                    responseStrBuilder.append(inputStr);
                    // The size counts characters received so far. Up to 1024 it is shown in bytes,
                    // so 800 gives "800" with the B string. Above that it uses integer division,
                    // so 3000 gives 3000/1024 = 2 with the KB string. Both are formatted by
                    // MarkerUtil.formatingDouble.
                    int iBytes = responseStrBuilder.length();
                    String strSize = MarkerUtil.formatingDouble(Double.valueOf(iBytes))+getString( R.string.B);
                    if(iBytes>1024){
                        strSize = MarkerUtil.formatingDouble(Double.valueOf(iBytes/1024))+getString( R.string.KB);
                    }
                    try {
                        final String strMessage = getString(R.string.download) + " " + strSize;
                        // Dialog views may only be touched on the UI thread, so each update is
                        // posted there, once per line read.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                m_progressDialog.setMessage(strMessage);
                            }
                        });
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                is.close();
                return responseStrBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure while opening or reading the stream returns null. onPostExecute's
            // finally block still dismisses the dialog whatever happens during parsing.
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            Log.i("xxxxxxxxxxx", "");
        }
        @Override
        protected void onPostExecute(final String res) {
            ParseData pd = new ParseData();

            try {
                JSONObject jsonDevice = new JSONObject(res);
                String strError = pd.getItemFromString(jsonDevice,"Error");
                // On an error response the stored credentials are blanked as in logout, but the
                // login screen is started without the clear-task flags used there.
                if (strError != null) {
                    Intent loginIntent = new Intent(TemperatureActivity.this, LoginActivity.class);
                    if (sharedpreferences != null) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("Account", "");
                        editor.putString("Username", "");
                        editor.putString("Password", "");
                        editor.putString("SERVER_INFO", "");
                        editor.commit();
                    }
                    startActivity(loginIntent);
                }else{
                    String strAccount=pd.getItemFromString(jsonDevice,"Account");
                    String strAccDesc=pd.getItemFromString(jsonDevice,"Account_desc");
                    String strTimeZone=pd.getItemFromString(jsonDevice,"TimeZone");
                    String strUsername=mEmail;
                    String strPassword=mPassword;
                    // ParseData turns the response into DeviceData events. The values are copied
                    // into a list so they can be sorted by date before plotting.
                    LinkedHashMap<String, DeviceData> mapDevice = pd.parseData(jsonDevice, false);
                    // The labels show the range that is in the fields when the response arrives,
                    // formatted by MarkerUtil.getFormatedDate.
                    txtdate1.setText(getString(R.string.from)+" "+MarkerUtil.getFormatedDate(Long.valueOf(m_lngFromDate), ""));
                    txtdate2.setText(getString(R.string.To)+" "+MarkerUtil.getFormatedDate(Long.valueOf(m_lngToDate), ""));
                    m_lstDevice = new LinkedHashMap();
                    List<DeviceData> lstDevice = new ArrayList(mapDevice.values());
                    // Sorts in ascending date order. For o1 = 100 and o2 = 200, 200 < 100 is
                    // false, so -1 puts o1 first. Equal dates also return -1, never 0.
                    Collections.sort(lstDevice, new Comparator<DeviceData>() {
                        @Override
                        public int compare(DeviceData o1, DeviceData o2) {
                            int iRet = 0;
                            if (Long.valueOf(o2.getDate()).longValue() < Long.valueOf(o1.getDate()).longValue()) {
                                iRet = 1;
                            } else {
                                iRet = -1;
                            }
                            return iRet;
                        }
                    });
                    ArrayList<Entry> entries = new ArrayList<>();
                    // io72 holds the temperature in tenths of a degree; events without it and readings of 100 or more are skipped
                    for (int i = 0; i < lstDevice.size(); i++) {
                        // X is the event time in seconds, matching the axis formatter. For
                        // example, a raw "235" plots as 23.5, while "1000" gives 100.0, which
                        // fails the < 100 test and is dropped. Negative readings pass the filter.
                        if ((lstDevice.get(i)).getRawDataObject().getio72() != null && Double.valueOf((lstDevice.get(i)).getRawDataObject().getio72()).floatValue() / 10.0f < 100.0f)
                            entries.add(new Entry((lstDevice.get(i)).getFormatedSecondDate().floatValue(), Double.valueOf((lstDevice.get(i)).getRawDataObject().getio72()).floatValue() / 10.0f));
                    }
                    // If no event had a usable reading, setData leaves the chart as it was.
                    setData(entries, mChart, Color.rgb(244, 117,117));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block dismisses the dialog and resets the indeterminate indicator
                // whether parsing succeeded, found an error or threw.
                setProgressBarIndeterminateVisibility(false);
                m_progressDialog.dismiss();
            }
        }
        @Override
        protected void onCancelled() {
        }
    }
}
