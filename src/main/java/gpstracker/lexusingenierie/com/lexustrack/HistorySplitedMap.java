/*
 * Shows one device's history for a single day, split into rows, with day totals and a calendar to
 * pick the day. At startup, and on each calendar pick, callDayServiceHist records the day, works
 * out its start and end in the user's timezone, builds a request URL and starts a UserLoginTask.
 * The task downloads the JSON on a background thread, then parses it on the main thread. If the
 * response has an error, the task wipes the stored login and opens the login screen. Otherwise it
 * refills the list and totals, or shows a no-event panel with the date. m_selectedDate and
 * m_progressDialog are set per request and read later by the task and the click handlers.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import android.app.ProgressDialog;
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import devs.mulham.horizontalcalendar.HorizontalCalendar;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.DeviceSplitedHistCustomAdapter;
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
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.ListIterator;

import org.json.JSONObject;

/**
 * Implements the drawer listener, so taps on navigation items reach onNavigationItemSelected,
 * which opens other screens with the same user.
 */
public class HistorySplitedMap extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds the rows of the day last loaded; onPostExecute clears and refills it, and both click
     * handlers read their device from it.
     */
    private DeviceSplitedHistCustomAdapter devAdapter;
    private ListView deviceList ;
    /**
     * A copy of the user's devices, taken from the values of getDevList() in onCreate.
     */
    private ArrayList<DeviceData> devArray;
    private LinearLayout layoutStats;
    private TextView totalKM, totalRunning, totalParking;
    /**
     * Start and end of the selected day, as epoch milliseconds from MarkerUtil in the user's
     * timezone; they are sent as rf and rt.
     */
    private long m_lngFromDate;
    private long m_lngToDate;
    /**
     * The device passed in the "selectedDev" extra; its id is the d parameter of every request,
     * and its name is the toolbar subtitle.
     */
    private DeviceData m_selectedDevice;
    private UserData m_user;
    private UserLoginTask mAuthTask;
    /**
     * Shared between a request and its result: callDayServiceHist assigns a new dialog and
     * onPostExecute dismisses whatever this field holds.
     */
    ProgressDialog m_progressDialog;
    LinearLayout  layoutNoEvent;
    TextView selectedDateDay,selectedDateMonth;
    private SharedPreferences sharedpreferences;
    /**
     * The day last requested. The stats click handler uses it for whole-day start and end times,
     * and the no-event panel uses it for its day and month.
     */
    private Calendar m_selectedDate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_splited_map);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // A failure in this block is only printed, and onCreate then goes on to the navigation
        // setup and the first request.
        try {
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(HistorySplitedMap.this);
            m_user = (UserData) getIntent().getSerializableExtra("userInfo");
            m_selectedDevice =(DeviceData) getIntent().getSerializableExtra("selectedDev");
            getSupportActionBar().setTitle(getResources().getString(R.string.history));
            getSupportActionBar().setSubtitle(m_selectedDevice.getDevName());

            /** end now */
            Calendar endDate = Calendar.getInstance();

            /** start 3 months before now */
            Calendar startDate = Calendar.getInstance();
            // The calendar runs from the same day three months ago up to today, so older days
            // can't be picked.
            startDate.add(Calendar.MONTH, -3);

            HorizontalCalendar horizontalCalendar = new HorizontalCalendar.Builder(this, R.id.calendarView)
                    .range(startDate, endDate)
                     .datesNumberOnScreen(5)
                    .build();

            // Only a date selection triggers a request; the picked Calendar is changed in place
            // before it is passed on.
            horizontalCalendar.setCalendarListener(new HorizontalCalendarListener() {
                @Override
                public void onDateSelected(Calendar date, int position) {
                    // Moves the picked day to midday with the current minute, so the instant that
                    // becomes m_selectedDate and the base for the day bounds sits mid-day and not
                    // at midnight.
                    date.set(Calendar.HOUR_OF_DAY, 12);
                    date.set(Calendar.MINUTE, Calendar.getInstance().get(Calendar.MINUTE));
                    callDayServiceHist(date, false);
                }

               });


            layoutStats = findViewById(R.id.splitlayoutstats);
            totalKM = findViewById(R.id.totalKM);
            totalRunning = findViewById(R.id.totalRunning);
            totalParking = findViewById(R.id.totalParking);
            // Opens the map for the first row, with its times widened to the whole selected day.
            layoutStats.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // onPostExecute makes this panel visible only after adding at least one row,
                    // so index 0 exists when the visible panel is tapped.
                    DeviceData selectedDev = devAdapter.getData().get(0);
                    if(selectedDev != null)
                    {
                        Intent intent = new Intent(HistorySplitedMap.this, HistoryMapActivity.class);
                        intent.putExtra("userInfo", m_user);
                        // The day bounds are in milliseconds and are divided by 1000 to give
                        // seconds as text, e.g. 1700000000000 becomes "1700000000".
                        selectedDev.setStartTime(String.valueOf( MarkerUtil.getFromDate(m_selectedDate.getTime(), m_user.getTimezone()) / 1000));
                        selectedDev.setEndTime(String.valueOf( MarkerUtil.getToDate(m_selectedDate.getTime(), m_user.getTimezone()) / 1000));
                        intent.putExtra("selectedDev", selectedDev);
                        startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        Navigation.setGeneralsNav(navigationView, m_user);

        // Loads today at once. The adapter is created only below, but onPostExecute runs on the
        // main thread after onCreate returns, so devAdapter exists by then.
        callDayServiceHist(Calendar.getInstance(), false);
        try {
                devArray = new ArrayList<DeviceData>(m_user.getDevList().values());
            layoutNoEvent = findViewById(R.id.layoutNoEvent);
            selectedDateDay = findViewById(R.id.selectedDateDay);
            selectedDateMonth = findViewById(R.id.selectedDateMonth);
            // Starts with an empty list; rows appear only when a request completes.
            devAdapter = new DeviceSplitedHistCustomAdapter(HistorySplitedMap.this, R.layout.row_splited_hist, new ArrayList<DeviceData>(), m_user);
            deviceList = findViewById(R.id.listViewHistSplit);
            // Rows don't take focus, so taps go to the item click listener below.
            deviceList.setItemsCanFocus(false);
            deviceList.setAdapter(devAdapter);
            deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // A row click sends that row's own data, unchanged, unlike the stats panel,
                    // which first rewrites the start and end times.
                    DeviceData selectedDev = devAdapter.getData().get(position);
                    Intent intent = new Intent(HistorySplitedMap.this, HistoryMapActivity.class);
                    intent.putExtra("userInfo", m_user);
                    intent.putExtra("selectedDev", selectedDev);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the day, shows a progress dialog, computes the day bounds and starts a download task
     * for them. The dialog is shown whatever isShowProgress holds.
     */
    private void callDayServiceHist(Calendar date, boolean isShowProgress) {
        m_selectedDate = date;
        // Each call replaces the field; onPostExecute dismisses only the dialog stored there when
        // it runs.
        m_progressDialog = ProgressDialog.show(HistorySplitedMap.this, getString(R.string.data_loading), getString(R.string.please_wait));
        m_lngFromDate = MarkerUtil.getFromDate(date.getTime(), m_user.getTimezone());
        m_lngToDate = MarkerUtil.getToDate(date.getTime(), m_user.getTimezone());
        Log.d("tarikh", "Start Date"+new Date(m_lngFromDate)+ " End Date"+new Date(m_lngToDate));
        try {
            // The task keeps the username and password, and the same password is also encoded into
            // the URL.
            mAuthTask = new UserLoginTask(m_user.getUsername(), m_user.getPassword());
            // The query carries the account, username and password (all encoded), the device id,
            // the flags at and histevent, the day bounds in milliseconds and an l value of
            // 10000000.
            String urlString = ServiceUtil.getServerURL(sharedpreferences) + "&a=" + ServiceUtil.encode(m_user.getAccount()) + "&u=" + ServiceUtil.encode(m_user.getUsername())
                    + "&p=" + ServiceUtil.encode(m_user.getPassword()) + "&d=" + m_selectedDevice.getDevID() +
                    "&at=true&rf=" + m_lngFromDate + "&rt=" + m_lngToDate + "&histevent=true&l=10000000";
            // the password is masked in the log
            Log.d("splited_service", urlString.replace("&p=" + ServiceUtil.encode(m_user.getPassword()), "&p=***"));
            // From Honeycomb on, execute() runs tasks one after another, so the thread pool
            // executor lets a new day's download run alongside an unfinished one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlString);
            } else {
                mAuthTask.execute(urlString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the action bar shows no menu items and
        // onOptionsItemSelected gets no settings item from here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Each branch starts one screen with the same user extra; an exception is printed, and the
        // drawer still closes below.
        try {
        if (id == R.id.home) {
            Intent intent = new Intent(HistorySplitedMap.this, HomeActivity.class);
            intent.putExtra("userInfo", m_user);
            startActivity(intent);
        } else if (id == R.id.last_pos) {
            Intent intent = new Intent(HistorySplitedMap.this, LastPosListActivity.class);
            intent.putExtra("userInfo", m_user);
            startActivity(intent);
        } else if (id == R.id.history) {
            Intent intent = new Intent(HistorySplitedMap.this, HistoryListActivity.class);
            intent.putExtra("userInfo", m_user);
            startActivity(intent);
        } else if (id == R.id.car_group) {
            Intent intent = new Intent(HistorySplitedMap.this, GroupCarMapActivity.class);
            intent.putExtra("userInfo", m_user);
            startActivity(intent);
        } else if (id == R.id.repport) {
            Intent intent = new Intent(HistorySplitedMap.this, MainReportListActivity.class);
            intent.putExtra("userInfo", m_user);
            startActivity(intent);
        } else if (id == R.id.alarm) {
            Intent intent = new Intent(HistorySplitedMap.this, AlarmListActivity.class);
            intent.putExtra("userInfo", m_user);
            startActivity(intent);
        } else if (id == R.id.turn_off_on) {
            Intent intent = new Intent(HistorySplitedMap.this, TurnONOFFActivity.class);
            intent.putExtra("userInfo", m_user);
            startActivity(intent);
        }   else if (id == R.id.nav_radar) {
            Intent intent = new Intent(HistorySplitedMap.this, RadarAcivity.class);
            intent.putExtra("userInfo", m_user);
            startActivity(intent);
        }  else if (id == R.id.nav_maintenance) {
             Intent intent = new Intent(HistorySplitedMap.this, MaintenanceActivity.class);
            intent.putExtra("userInfo", m_user);
            startActivity(intent);
        }else if (id == R.id.nav_share) {
            Intent intent = new Intent(HistorySplitedMap.this, MainNotificationActivity.class);
            intent.putExtra("userInfo", m_user);
            startActivity(intent);
        }else if (id == R.id.abonement) {
            Intent intent = new Intent(HistorySplitedMap.this, AbonnementActivity.class);
            intent.putExtra("userInfo", m_user);
            startActivity(intent);
        }else if (id == R.id.contact) {
            Intent intent = new Intent(HistorySplitedMap.this, ContactActivity.class);
            intent.putExtra("userInfo", m_user);
            startActivity(intent);
        } else if (id == R.id.logout) {
            // Logout blanks the saved account, username, password and server info, so they aren't
            // reused for a later login.
            if (sharedpreferences != null) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("Account", "");
                editor.putString("Username", "");
                editor.putString("Password", "");
                editor.putString("SERVER_INFO","");
                // commit() writes the preferences synchronously before the login screen starts.
                editor.commit();
            }
            Intent intent = new Intent(HistorySplitedMap.this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK removes the existing activities, so Back from the login
            // screen doesn't return into the app.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true shows the tapped item as selected, whatever branch ran.
        return true;
    }
    /**
     * Downloads the history text on a background thread and turns it into list rows and totals on
     * the main thread.
     */
    public class UserLoginTask extends AsyncTask<String, Void, String> {
        private final String mEmail;
        private final String mPassword;

        UserLoginTask(final String email, final String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected String doInBackground(String... urls) {
            URL url = null;
            try {
                url = new URL(urls[0]);
                InputStream is = url.openStream();
                StringBuilder sb = new StringBuilder();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = rd.readLine()) != null) {
                    sb.append(line);

                    // size labels of the data read so far (computed but not displayed)
                    final double dataSizeTotal = sb.length();
                    // The byte and kilobyte labels are built from the running length on each line
                    // read, e.g. 2500 characters gives 2500 bytes and, by integer division, 2 KB.
                    final String bTostring = MarkerUtil.formatingDouble(dataSizeTotal)+getString(R.string.B);
                    if((int) dataSizeTotal > 1024){
                        final String kbToString = MarkerUtil.formatingDouble((double) ((int) dataSizeTotal / 1024))+getString(R.string.KB);
                    }
                }
                is.close();

                return sb.toString();

            } catch (IOException e) {
                e.printStackTrace();
            }
            // On an IOException, null is returned; the JSON parse in onPostExecute then fails, and
            // its catch prints the error after the dialog has closed.
            return null;


        }


        @Override
        protected void onPostExecute(final String response) {
            // Dismissed before parsing, so the dialog closes whether the parse succeeds, fails or
            // leads to login.
            m_progressDialog.dismiss();
            ParseData parseData = new ParseData();
            // Filtering is turned off before parsing, so the report data is parsed with filtering
            // disabled.
            parseData.setEnableFiltering(false);
            try {
                JSONObject rootObject = new JSONObject(response);
                String error = parseData.getItemFromString(rootObject, "Error");
                // Any non-null "Error" item clears the saved login and opens the login screen
                // without clearing the task.
                if(error != null)
                {
                    Intent intent = new Intent(HistorySplitedMap.this, LoginActivity.class);
                    if (sharedpreferences != null) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("Account", "");
                        editor.putString("Username", "");
                        editor.putString("Password", "");
                        editor.putString("SERVER_INFO","");
                        editor.commit();
                    }
                    startActivity(intent);
                }
                else
                {
                    String accountId = parseData.getItemFromString(rootObject, "Account");
                    String accountDesc = parseData.getItemFromString(rootObject, "Account_desc");
                    String timeZone = parseData.getItemFromString(rootObject, "TimeZone");
                    final String email = mEmail;
                    final String password = mPassword;
                    // A LinkedHashMap keeps the parser's insertion order, which becomes the row
                    // order in the list.
                    LinkedHashMap<String, DeviceData> devList = parseData.parseRepportData(rootObject, false);
                    // Cleared before either branch, so the rows of the previous day vanish even
                    // when the new day has no events.
                    devAdapter.clear();
                    if (devList != null && devList.size() > 0)
                    {
                        layoutNoEvent.setVisibility(View.GONE);
                        layoutStats.setVisibility(View.VISIBLE);
                        ArrayList<DeviceData> devices = new ArrayList<DeviceData>(devList.values());
                        DeviceData lastDev = null;
                        // Adds each row in map order and keeps the last one; with three rows, the
                        // totals come from the third.
                        for (ListIterator<DeviceData> iter = devices.listIterator(); iter.hasNext(); ) {
                            lastDev = iter.next();
                            devAdapter.add(lastDev);
                        }
                        if (lastDev != null) {
                            // Day totals shown in the stats panel: the distance passes through
                            // formatingDoubleFromString, and the running and parking values are
                            // set as given.
                            totalKM.setText(MarkerUtil.formatingDoubleFromString(lastDev.getTotalKM()));
                            totalRunning.setText(lastDev.getTotalFRunning());
                            totalParking.setText(lastDev.getTotalFParking());
                        }
                    }else{
                        try{
                            layoutNoEvent.setVisibility(View.VISIBLE);
                            layoutStats.setVisibility(View.GONE);
                            // Shows the day number and month name of the selected date in the
                            // user's timezone. Its own try keeps a failure here from skipping
                            // notifyDataSetChanged.
                            selectedDateDay.setText("" + MarkerUtil.getDayFromDate(m_selectedDate.getTime().getTime(), m_user.getTimezone()));
                            selectedDateMonth.setText("" + MarkerUtil.getMonthForInt(MarkerUtil.getMonthFromDay(m_selectedDate.getTime().getTime(), m_user.getTimezone())));
                        }catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                    // Called after both branches, so a list emptied by clear() is also redrawn.
                    devAdapter.notifyDataSetChanged();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                try{
                        // Turns off the window's indeterminate progress spinner; its own try
                        // catches a failure so onPostExecute still completes.
                        setProgressBarIndeterminateVisibility(false);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
