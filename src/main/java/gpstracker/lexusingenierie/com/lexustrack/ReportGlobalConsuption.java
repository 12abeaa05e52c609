/*
 * Shows a fuel-consumption report for a whole fleet over a time window passed in by the launching
 * screen. It builds a query URL from the stored server address, the user's account and credentials
 * and the from/to timestamps, then downloads the reply on a background AsyncTask. onPostExecute
 * parses the reply into per-device rows for the list, and in the same pass it adds up totals and
 * finds the devices with the highest speed, distance, running time and consumption and the lowest
 * consumption for a summary panel. listDev keeps the full loaded list so the search box can filter
 * the adapter by device name and restore it when the box is cleared. The options menu picks a new
 * window and reloads, and the drawer opens other screens or logs out by blanking the stored
 * credentials.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.DeviceReportTotalConsAdapter;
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
import java.util.LinkedHashMap;
import java.util.ListIterator;

import org.json.JSONObject;

public class ReportGlobalConsuption extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener
{
    /**
     * True while the summary panel is shrunk to a fixed 120 px height. onExpendLayout flips it,
     * and typing in the search box forces it to true.
     */
    boolean blCollapse = false;
    EditText inputSearch;
    private UserData m_user;
    /**
     * Epoch-millisecond bounds of the report window. They are read from the intent extras, changed
     * by the pickers in onOptionsItemSelected, sent as rf/rt and forwarded to ConsuptionActivity.
     */
    private long m_lngFromDate;
    private long m_lngToDate;
    private LinearLayout m_layoutInfo;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private TimePickerDialog fromTimePickerDialog;
    private TimePickerDialog toTimePickerDialog;
    private ProgressDialog m_progressDialog;
    private DeviceReportTotalConsAdapter devAdapter;
    private ListView deviceList;
    private ReportGlobalConsuption thisActivity;
    private SharedPreferences sharedpreferences;
    /**
     * Full unfiltered result of the last successful load, and the source the search watcher
     * filters from. It starts empty, so searching before a load finishes shows nothing.
     */
    private ArrayList<DeviceData> listDev = new ArrayList<>();
    private TextView m_txtdateDebut;
    private TextView m_txtdateFin;
    private TextView m_txttotalConsommation;
    private TextView m_txttotalfueldAdded;
    private TextView m_txtMaxConsuption;
    private TextView m_txtMinConsuption;
    private TextView m_txtMaxSpeed;
    private TextView m_txtMaxDistance;
    private TextView m_txtMaxRunningTime;
    private Button btnMoreData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_global_consuption);

        //Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        try {
            // The "from" and "to" extras are unboxed to long, so a missing extra throws
            // NullPointerException. That is caught below and skips the rest of the setup,
            // including the service call.
            m_user = (UserData) getIntent().getSerializableExtra("userInfo");
            Navigation.setGeneralsNav(navigationView, m_user);
            m_lngFromDate = (long) getIntent().getSerializableExtra("from");
            m_lngToDate = (long) getIntent().getSerializableExtra("to");
            // Must be set before callService runs, because the server URL is read from these
            // preferences.
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(ReportGlobalConsuption.this);


            m_layoutInfo = findViewById(R.id.layoutInfo);
            // Tapping the panel itself and tapping the button both go through the same toggle, so
            // blCollapse stays consistent between them.
            m_layoutInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onExpendLayout();
                }
            });

            btnMoreData = findViewById(R.id.moreData);
            btnMoreData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onExpendLayout();
                }
            });

            inputSearch = findViewById(R.id.inputSearchFRAG);
            inputSearch.setSelected(false);
            m_txtdateDebut = findViewById(R.id.date1);
            m_txtdateFin = findViewById(R.id.date2);
            m_txttotalConsommation = findViewById(R.id.totalConsuption);
            m_txttotalfueldAdded = findViewById(R.id.totalfueldAdded);
            m_txtMaxConsuption = findViewById(R.id.maxConsuption);
            m_txtMinConsuption = findViewById(R.id.minConsuption);
            m_txtMaxSpeed = findViewById(R.id.maxSpeed);
            m_txtMaxDistance = findViewById(R.id.maxDistance);
            m_txtMaxRunningTime = findViewById(R.id.maxrunningtime);

            deviceList = findViewById(R.id.listViewTotalConso);
            thisActivity = this;
            // The adapter starts empty. onPostExecute clears and refills it on each load, and the
            // search watcher replaces its contents.
            devAdapter = new DeviceReportTotalConsAdapter(ReportGlobalConsuption.this, R.layout.rowtotalconsorep, new ArrayList<DeviceData>(), m_user, thisActivity);
            deviceList.setItemsCanFocus(false);
            deviceList.setAdapter(devAdapter);

            deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the adapter's current, possibly filtered, data rather than
                    // listDev, so a click after filtering opens the device the user actually sees.
                    DeviceData currDev = devAdapter.getData().get(position);
                    try {
                        Intent showConsumption = new Intent(ReportGlobalConsuption.this, ConsuptionActivity.class);
                        showConsumption.putExtra("userInfo", m_user);
                        showConsumption.putExtra("selectedDev", currDev);
                        showConsumption.putExtra("from", m_lngFromDate);
                        showConsumption.putExtra("to", m_lngToDate);
                        startActivity(showConsumption);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // Runs after the adapter is attached, because onPostExecute fills devAdapter and the
            // summary views found above.
            callService();
            createSearchBar();
            // getSupportActionBar is non-null here because setSupportActionBar was called with the
            // toolbar earlier in onCreate.
            getSupportActionBar().setTitle(getResources().getString(R.string.consuptionReport));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches a watcher that refilters the list on every text change, working from listDev rather
     * than from the adapter's current contents.
     */
    private void createSearchBar () {
        try {
            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Any text change collapses the summary panel to give the list room.
                    // blCollapse is set to match, so the next tap on the panel or button expands
                    // it again.
                    try {
                        // collapse the summary panel while searching
                        m_layoutInfo.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                120));
                        blCollapse = true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        // An empty query puts the whole last report back into the adapter.
                        if ((s == null) || (s.toString().equals(""))) {
                            devAdapter.clear();
                            devAdapter.addAll(listDev);
                        } else {
                            devAdapter.clear();
                            for (int u = 0; u < listDev.size(); u++) {
                                // Case-insensitive substring match with both sides trimmed, e.g.
                                // query " TRUCK" matches a device named "Truck 12". A device with
                                // a null name throws here, and the handler below catches it.
                                if (listDev.get(u).getDevName().trim().toLowerCase().contains(s.toString().toLowerCase().trim())) {
                                    devAdapter.add(listDev.get(u));
                                }
                            }
                        }
                        // One refresh after all the adds, instead of redrawing once per matching
                        // device.
                        devAdapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a modal progress dialog, which onPostExecute dismisses, then starts the download. It
     * is called once from onCreate and again whenever the end time is picked.
     */
    private void callService() {
        try {
            m_progressDialog = ProgressDialog.show(ReportGlobalConsuption.this, getString(R.string.data_loading),
                    getString(R.string.please_wait));
            // The task keeps the username and password only so onPostExecute can read them back.
            ReportTask mReportTask = new ReportTask(m_user.getUsername(), m_user.getPassword());
            // Account, username and password are URL-encoded through ServiceUtil.encode, and rf/rt
            // carry the millisecond window. The remaining flags g, at, sum, h and l are fixed
            // values. Every parameter is appended to the configured server URL with '&'.
            String serviceUrl = ServiceUtil.getServerURL(sharedpreferences) + "&a=" + ServiceUtil.encode(m_user.getAccount()) + "&u=" + ServiceUtil.encode(m_user.getUsername()) + "&p="
                    + ServiceUtil.encode(m_user.getPassword()) + "&g=all&at=true&rf=" + m_lngFromDate + "&rt=" + m_lngToDate + "&sum=true&h=true&l=600000";
            // keep the password out of the log
            Log.d("call service", serviceUrl.replace("&p=" + ServiceUtil.encode(m_user.getPassword()) + "&", "&p=***&"));
            // On API 11 and later, executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run
            // alongside other AsyncTasks instead of queuing behind them on the serial default.
            // Older releases use plain execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mReportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, serviceUrl);
            } else {
                mReportTask.execute(serviceUrl);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Toggles the summary panel. When expanded, it shrinks to 120 px and the button offers "more
     * data". When collapsed, it returns to wrap-content height and the button offers "less data".
     */
    public void onExpendLayout() {
        try {
            if (!blCollapse) {
                m_layoutInfo.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        120));
                blCollapse = !blCollapse;
                btnMoreData.setText(getString(R.string.moreData));
            } else {
                m_layoutInfo.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                blCollapse = !blCollapse;
                btnMoreData.setText(getString(R.string.lessData));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.canbus, menu);
        // The inflated canbus menu is reused here, and onOptionsItemSelected acts only on its
        // action_date item.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Builds four pickers, start date, start time, end date and end time, whose listeners
        // rewrite m_lngFromDate and m_lngToDate step by step.
        if (id == R.id.action_date) {
            try{
                Calendar newCalendar = Calendar.getInstance();
                // The start date defaults to the previous day number in the current month, e.g. 14
                // on the 15th. On the 1st it would be 0, so it is clamped to 1.
                int dayToUse = newCalendar.get(Calendar.DAY_OF_MONTH)-1;
                if(dayToUse < 1) dayToUse = 1;
                fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // Calendar.set(year, month, day) keeps the current hour, minute, second
                        // and millisecond, so the chosen date carries the clock time of the moment
                        // it was picked until the time picker overwrites hour and minute.
                        newDate.set(year, monthOfYear, dayOfMonth);
                        m_lngFromDate = newDate.getTime().getTime();
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), dayToUse);
                fromTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        Calendar newTime = Calendar.getInstance();
                        // Starts from the millis the date listener stored, so the date must be set
                        // before the time for the two to combine. Seconds and milliseconds stay as
                        // they were.
                        newTime.setTimeInMillis(m_lngFromDate);
                        newTime.set(Calendar.HOUR_OF_DAY, hour);
                        newTime.set(Calendar.MINUTE, minute);
                        m_lngFromDate = newTime.getTime().getTime();
                    }
                }, newCalendar.get(Calendar.HOUR_OF_DAY), newCalendar.get(Calendar.MINUTE), true);
                fromDatePickerDialog.setTitle(getString(R.string.start_date));
                fromTimePickerDialog.setTitle(getString(R.string.start_time));
                toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        m_lngToDate = newDate.getTime().getTime();
                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                toTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        Calendar newTime = Calendar.getInstance();
                        newTime.setTimeInMillis(m_lngToDate);
                        newTime.set(Calendar.HOUR_OF_DAY, hour);
                        newTime.set(Calendar.MINUTE, minute);
                        m_lngToDate = newTime.getTime().getTime();
                        // Only confirming the end time reloads the report, so cancelling that last
                        // dialog leaves the new bounds stored but unused until another reload.
                        callService();
                    }

                }, newCalendar.get(Calendar.HOUR_OF_DAY), newCalendar.get(Calendar.MINUTE), true);
                toDatePickerDialog.setTitle(getString(R.string.end_date));
                toTimePickerDialog.setTitle(getString(R.string.end_time));

                // Shown in reverse order, so the last one shown, the start date, sits on top. The
                // user meets them as start date, start time, end date, end time while each one is
                // dismissed.
                toTimePickerDialog.show();
                toDatePickerDialog.show();
                fromTimePickerDialog.show();
                fromDatePickerDialog.show();
                return true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Items other than action_date go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        try {
            if (id == R.id.home) {
                Intent showHome = new Intent(this, HomeActivity.class);
                showHome.putExtra("userInfo", m_user);
                startActivity(showHome);
            } else if (id == R.id.last_pos) {
                Intent showLastPos = new Intent(this, LastPosListActivity.class);
                showLastPos.putExtra("userInfo", m_user);
                startActivity(showLastPos);
            } else if (id == R.id.history) {
                Intent showHistory = new Intent(this, HistoryListActivity.class);
                showHistory.putExtra("userInfo", m_user);
                startActivity(showHistory);
            } else if (id == R.id.car_group) {
                Intent showCarGroup = new Intent(this, GroupCarMapActivity.class);
                showCarGroup.putExtra("userInfo", m_user);
                startActivity(showCarGroup);
            } else if (id == R.id.repport) {
                Intent showReport = new Intent(this, MainReportListActivity.class);
                showReport.putExtra("userInfo", m_user);
                startActivity(showReport);
            } else if (id == R.id.alarm) {
                Intent showAlarm = new Intent(this, AlarmListActivity.class);
                showAlarm.putExtra("userInfo", m_user);
                startActivity(showAlarm);
            } else if (id == R.id.turn_off_on) {
                Intent showturn = new Intent(this, TurnONOFFActivity.class);
                showturn.putExtra("userInfo", m_user);
                startActivity(showturn);
            } else if (id == R.id.nav_radar) {
                Intent showRadar = new Intent(this, RadarAcivity.class);
                showRadar.putExtra("userInfo", m_user);
                startActivity(showRadar);
            } else if (id == R.id.nav_maintenance) {
                Intent showMaintenance = new Intent(this, MaintenanceActivity.class);
                showMaintenance.putExtra("userInfo", m_user);
                startActivity(showMaintenance);
            } else if (id == R.id.nav_share) {
                Intent notification = new Intent(this, MainNotificationActivity.class);
                notification.putExtra("userInfo", m_user);
                startActivity(notification);
            } else if (id == R.id.abonement) {
                Intent showSubscription = new Intent(this, AbonnementActivity.class);
                showSubscription.putExtra("userInfo", m_user);
                startActivity(showSubscription);
            } else if (id == R.id.contact) {
                Intent contact = new Intent(this, ContactActivity.class);
                contact.putExtra("userInfo", m_user);
                startActivity(contact);
            } else if (id == R.id.logout) {
                // commit writes the four blanked entries synchronously, so they are cleared before
                // the login screen starts.
                if (sharedpreferences != null) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("Account", "");
                    editor.putString("Username", "");
                    editor.putString("Password", "");
                    editor.putString("SERVER_INFO", "");
                    editor.commit();
                }
                Intent showLogin = new Intent(this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes this and every earlier screen from the
                // task, so Back from login cannot return here.
                showLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(showLogin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached for every item, including logout and unmatched ids, so the drawer always closes.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Downloads the report body on a worker thread and applies it to the views on the UI thread.
     * It reads the outer activity's fields directly.
     */
    public class ReportTask extends AsyncTask<String, Void, String> {
        private final String mEmail;
        private final String mPassword;

        ReportTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected String doInBackground(String... urls) {
            InputStream in;
            try {
                in = new URL(urls[0]).openStream();
                StringBuilder out = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader( in ));
                String line;
                while ((line = reader.readLine()) != null) {
                    out.append(line);
                    String loadedData = "";
                    int dataLength = out.length();
                    loadedData = MarkerUtil.formatingDouble(dataLength) + getString(R.string.B);
                    if (dataLength > 1024) {
                        loadedData = MarkerUtil.formatingDouble(dataLength / 1024) + getString(R.string.KB);
                    }
                }
                in.close();
                return out.toString();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(final String result) {
            // Dismissed before any parsing, so the dialog goes away even when the reply cannot be
            // parsed.
            m_progressDialog.dismiss();
            ParseData parser = new ParseData();
            parser.setEnableFiltering(false);
            JSONObject jsonData = null;
            try {
                jsonData = new JSONObject(result);
                // Any non-null "Error" item is handled as a rejected login. The stored credentials
                // are blanked and LoginActivity is started without the clear-task flags used by
                // the drawer's logout.
                String strError = parser.getItemFromString(jsonData, "Error");
                try {
                    // Date labels are written before the error check, so they show the requested
                    // window even when the reply is an error.
                    m_txtdateDebut.setText(getString(R.string.from) + " " + MarkerUtil.getFormatedDate(m_lngFromDate,""));
                    m_txtdateFin.setText(getString(R.string.To) + " " + MarkerUtil.getFormatedDate(m_lngToDate,""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Cleared before refilling so a reload does not append to the previous rows.
                    // On the error path the list is left empty.
                    devAdapter.clear();
                    if (strError != null) {
                        Intent showLogin = new Intent(ReportGlobalConsuption.this, LoginActivity.class);
                        if (sharedpreferences != null) {
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putString("Account", "");
                            editor.putString("Username", "");
                            editor.putString("Password", "");
                            editor.putString("SERVER_INFO", "");
                            editor.commit();
                        }
                        startActivity(showLogin);
                        return;
                    }

                    String account = parser.getItemFromString(jsonData, "Account");
                    String desc = parser.getItemFromString(jsonData, "Account_desc");
                    String timZone = parser.getItemFromString(jsonData, "TimeZone");
                    String userName = mEmail;
                    String password = mPassword;

                    // The LinkedHashMap keeps the parser's insertion order, so rows appear in that
                    // order. When the map is null or empty, the list ends up empty and the summary
                    // labels keep their previous text.
                    LinkedHashMap<String, DeviceData> list = parser.parseRepportData(jsonData, true);
                    if (list != null && list.size() > 0) {
                        ArrayList<DeviceData> devDataList = new ArrayList<>(list.values());
                        // Every maximum starts at 0 and is replaced only by a strictly greater
                        // value. A device therefore counts only if its value is above zero, a tie
                        // keeps the earlier device, and the name stays "" when no device
                        // qualifies.
                        long runtime = 0;
                        double distance = 0.00;
                        double speed = 0.00;
                        double totalConsommation = 0.00;
                        double totalfueldAdded = 0.00;
                        double maxConsuption = 0.00;
                        double minConsuption = 0.00;
                        boolean firstTime = true;
                        String maxSpeedName = "";
                        String maxDistanceName = "";
                        String maxConsuptionName = "";
                        String minConsuptionName = "";
                        String maxRunningtimName = "";
                        for (ListIterator<DeviceData> iterator = devDataList.listIterator(); iterator.hasNext();) {
                            DeviceData dat = iterator.next();
                            devAdapter.add(dat);

                            // Speed and distance are parsed outside any local try. A non-numeric
                            // value jumps to the handler at the end of the loop body's outer try,
                            // skipping the remaining devices, the summary and the listDev rebuild.
                            if (Double.valueOf(dat.getSpeedMax()) > speed) {
                                speed = Double.valueOf(dat.getSpeedMax());
                                maxSpeedName = dat.getDevName();
                            }
                            if (Double.valueOf(dat.getDistance()) > distance) {
                                distance = Double.valueOf(dat.getDistance());
                                maxDistanceName = dat.getDevName();
                            }
                            try {
                                // Running time is parsed as a whole number of seconds, which the
                                // hours/minutes/seconds split below relies on.
                                if (Long.valueOf(dat.getRunningTime()) > runtime) {
                                    runtime = Long.valueOf(dat.getRunningTime());
                                    maxRunningtimName = dat.getDevName();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (Double.valueOf(dat.getTotalConsuption()) > maxConsuption) {
                                    maxConsuption = Double.valueOf(dat.getTotalConsuption());
                                    maxConsuptionName = dat.getDevName();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // The first device with nonzero consumption seeds the minimum, and
                                // devices before it are skipped. After that, any smaller value,
                                // zero included, replaces it. E.g. 0, 5, 3, 0 gives seed 5, then
                                // 3, then 0.
                                if (firstTime && Double.valueOf(dat.getTotalConsuption()) != 0) {
                                    minConsuption = Double.valueOf(dat.getTotalConsuption());
                                    minConsuptionName = dat.getDevName();
                                    firstTime = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (!firstTime && Double.valueOf(dat.getTotalConsuption()) < minConsuption) {
                                    minConsuption = Double.valueOf(dat.getTotalConsuption());
                                    minConsuptionName = dat.getDevName();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Each device's consumption goes through
                                // MarkerUtil.formatingDouble before it is added. A value that
                                // fails to parse is left out of the total while the other
                                // statistics still count the device.
                                totalConsommation += MarkerUtil.formatingDouble(Double.valueOf(dat.getTotalConsuption()));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            try {
                                totalfueldAdded += MarkerUtil.formatingDouble(Double.valueOf(dat.getTotalOilAdded()));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        long minutes;
                        long hours;
                        long seconds;
                        String timText="";
                        // Splits the longest running time in seconds, e.g. 3725 gives 3725 / 3600
                        // = 1 hour, remainder 125 gives 2 minutes and 5 seconds, shown as "1H 2min
                        // 5s".
                        hours = runtime / 3600;
                        minutes = (runtime % 3600) / 60;
                        seconds = (runtime % 3600) % 60;
                        timText = timText + hours;
                        timText = timText + "H ";
                        timText = timText + minutes+"min ";
                        timText = timText +seconds+"s";

                        // Each maximum or minimum label shows the value, its unit, and the name of
                        // the device that produced it.
                        m_txttotalConsommation.setText(MarkerUtil.formatingDouble(totalConsommation) + " L");
                        m_txttotalfueldAdded.setText(MarkerUtil.formatingDouble(totalfueldAdded) + " L");
                        m_txtMaxConsuption.setText(MarkerUtil.formatingDouble(maxConsuption) + " L - " + maxConsuptionName);
                        m_txtMinConsuption.setText(MarkerUtil.formatingDouble(minConsuption) + " L - " + minConsuptionName);
                        m_txtMaxSpeed.setText(MarkerUtil.formatingDouble(speed) + " km/h - " + maxSpeedName);
                        m_txtMaxDistance.setText(MarkerUtil.formatingDouble(distance) + " km - " + maxDistanceName);
                        m_txtMaxRunningTime.setText(timText  + " - " + maxRunningtimName);
                    }
                    // Rebuilt as a separate list from the adapter's freshly loaded items, so the
                    // search watcher's clear() on the adapter does not empty the source it filters
                    // from.
                    listDev = new ArrayList<>();
                    listDev.addAll( devAdapter.getData());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
