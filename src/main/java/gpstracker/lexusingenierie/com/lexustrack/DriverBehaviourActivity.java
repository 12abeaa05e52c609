/*
 * Downloads one device's records for a chosen time range, lists only those carrying an io253 code,
 * and counts codes 1, 2 and 3 as harsh acceleration, braking and cornering totals. onCreate takes
 * the user, range and device from the launching intent and calls callHistService, which opens a
 * progress dialog and starts UserLoginTask. The task's background step reads the response text,
 * and its UI-thread step parses it, refills the list and writes the totals. The range lives in
 * m_lngFromDate and m_lngToDate; the date menu's four chained pickers rewrite it and then fetch
 * again.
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
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.DeviceDriverBehaviourCustomAdapter;
import gpstracker.lexusingenierie.com.lexustrack.utils.MarkerUtil;
import gpstracker.lexusingenierie.com.lexustrack.utils.Navigation;
import gpstracker.lexusingenierie.com.lexustrack.utils.ParseData;
import gpstracker.lexusingenierie.com.lexustrack.utils.ServiceUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class DriverBehaviourActivity extends AppCompatActivity implements  NavigationView.OnNavigationItemSelectedListener {

    private ListView deviceList = null;
    private DeviceDriverBehaviourCustomAdapter devAdapter = null;

    /**
     * Read from the "userInfo" extra and passed under the same key to every screen the drawer
     * starts; its account, name and password also build the request URL.
     */
    private UserData m_user = null;
    private SharedPreferences sharedpreferences = null;

    /**
     * Replaced on each callHistService call; the task reads the activity's fields and views, not
     * copies of them.
     */
    private UserLoginTask mAuthTask = null;
    /**
     * Created in callHistService, given new text from the download loop, and dismissed in
     * onPostExecute's finally block; each new fetch overwrites the reference.
     */
    private ProgressDialog m_progressDialog = null;
    private TimePickerDialog fromTimePickerDialog;
    private TimePickerDialog toTimePickerDialog;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
     private DeviceData m_selectedDevice = null;

    /**
     * Range bounds in epoch milliseconds, first taken from the "from" and "to" extras, then
     * rewritten by the pickers and sent as rf and rt.
     */
    private long m_lngFromDate;
    private long m_lngToDate;
    /**
     * Filled with the three event counts at the end of onPostExecute.
     */
    private TextView txtTotalHarshAcceleration;
    private TextView txtTotalHarshBraking;
    private TextView txtTotalHarshCornering;

    private TextView txtdate1;
    private TextView txtdate2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_behaviour);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);


        try {
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // If the extra is absent, m_user stays null, and later uses such as callHistService's
            // getUsername throw inside their own try blocks.
            m_user = ((UserData) getIntent().getSerializableExtra("userInfo"));
            Navigation.setGeneralsNav(navigationView, m_user);

        }catch (Exception e){
            try {
                e.printStackTrace();
            }catch (Exception e2){
                e2.printStackTrace();
                return;
            }
        }



        try {


            // Unboxing a missing "from" or "to" extra throws, and the outer catch then skips the
            // list setup and the first fetch, leaving the screen empty. A missing "selectedDev"
            // throws one step later, at the subtitle.
            m_lngFromDate = (Long) getIntent().getSerializableExtra("from");
            m_lngToDate = (Long) getIntent().getSerializableExtra("to");
            m_selectedDevice = (DeviceData)getIntent().getSerializableExtra("selectedDev");


            getSupportActionBar().setTitle(getString(R.string.title_activity_driver_behaviour));
            getSupportActionBar().setSubtitle(m_selectedDevice.getDevName());

            try {
                txtdate1 = findViewById(R.id.date1);
                txtdate2 = findViewById(R.id.date2);

                txtTotalHarshAcceleration= findViewById(R.id.totalHarshAcceleration);
                txtTotalHarshBraking= findViewById(R.id.totalHarshBraking);
                txtTotalHarshCornering= findViewById(R.id.totalHarshCornering);



            }catch (Exception e){
                e.printStackTrace();
            }
        // The adapter starts with an empty list; onPostExecute clears and refills it on every
        // fetch.
        devAdapter = new DeviceDriverBehaviourCustomAdapter(this, R.layout.row_driver_behaviour, new ArrayList<DeviceData>(), m_user);
        deviceList = findViewById(R.id.listViewDriverBehaviour);
        deviceList.setItemsCanFocus(false);
        deviceList.setAdapter(devAdapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

            }
        });



        //Call the WebService with selected datas
        callHistService();

        }catch (Exception e){
            e.printStackTrace();
        }
    }






    /**
     * Starts a fetch for the current device and range, showing a modal progress dialog until the
     * task's onPostExecute dismisses it; any failure while building the request is only logged,
     * and then no dialog may appear.
     */
    private void callHistService(){
        try {

            setProgressBarIndeterminateVisibility(true);
            m_progressDialog = ProgressDialog.show(this, getString(R.string.data_loading),
                    getString(R.string.please_wait));

            // The task keeps the name and password; the URL itself is handed over through execute
            // and arrives as params[0].
            mAuthTask = new UserLoginTask(m_user.getUsername(), m_user.getPassword());

            // Account, user name and password go through ServiceUtil.encode, while the device id
            // and the two millisecond bounds are appended as they are.
            String strUrl = ServiceUtil.getServerURL(sharedpreferences)+
                    "&a="+ServiceUtil.encode(m_user.getAccount())+
                    "&u="+ServiceUtil.encode(m_user.getUsername())+
                    "&p="+ServiceUtil.encode(m_user.getPassword())+
                    "&d="+m_selectedDevice.getDevID()+
                    "&at=true&rf="+m_lngFromDate+
                    "&rt="+m_lngToDate+
                    "&h=true&l=600000";

            // From Honeycomb on, plain execute() queues tasks on one shared serial executor, so
            // the thread pool lets this download run beside other AsyncTasks; older versions keep
            // execute().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strUrl);
            else
                mAuthTask.execute(strUrl);

        }catch (Exception e){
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.temperature, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_date) {
            try {

                // The from picker opens on yesterday's date at the current time, and the to picker
                // on today's.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH)-1; // previous day

                // On the 1st of a month the previous day would be 0, so it is clamped to 1 and the
                // from picker opens on the 1st itself rather than on the last day of the previous
                // month.
                if(mDay < 1){
                    mDay = 1;
                }

                fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        Calendar cal = Calendar.getInstance();

                        // Only year, month and day change, so the hour, minute and second of the
                        // moment the date is picked stay in place until the time picker replaces
                        // hour and minute.
                        cal.set(year, monthOfYear, dayOfMonth);

                        m_lngFromDate = cal.getTime().getTime();


                    }
                }, mYear, mMonth, mDay);

                fromTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        Calendar cal = Calendar.getInstance();
                        // Builds on the date already stored, so this listener must fire after the
                        // from-date one; seconds and milliseconds are kept as they were.
                        cal.setTimeInMillis(m_lngFromDate);
                        cal.set(Calendar.HOUR_OF_DAY, hour);
                        cal.set(Calendar.MINUTE, minute);

                        m_lngFromDate = cal.getTime().getTime();
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);

                fromDatePickerDialog.setTitle(getString(R.string.start_date));
                fromTimePickerDialog.setTitle(getString(R.string.start_time));

                toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        Calendar cal = Calendar.getInstance();

                        cal.set(year, monthOfYear, dayOfMonth);

                        m_lngToDate = cal.getTime().getTime();

                    }
                }, mYear, mMonth, c.get(Calendar.DAY_OF_MONTH));

                toTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(m_lngToDate);
                        cal.set(Calendar.HOUR_OF_DAY, hour);
                        cal.set(Calendar.MINUTE, minute);

                        m_lngToDate = cal.getTime().getTime();
                        // Only this last step fetches, so the server is asked once, after all four
                        // values are set.
                        callHistService();

                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                toDatePickerDialog.setTitle(getString(R.string.end_date));
                toTimePickerDialog.setTitle(getString(R.string.end_time));

                // Each dialog opens over the one before, so the user meets them in reverse order:
                // from date, from time, to date, then to time. This is the order the time
                // listeners rely on.
                toTimePickerDialog.show();
                toDatePickerDialog.show();
                fromTimePickerDialog.show();
                fromDatePickerDialog.show();


                return true;

            } catch (Exception e){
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
                    if (id == R.id.home) {
                        Intent i = new Intent(DriverBehaviourActivity.this, HomeActivity.class);
                        i.putExtra("userInfo", m_user);

                        startActivity(i);
                    } else if (id == R.id.last_pos) {
                        Intent i = new Intent(DriverBehaviourActivity.this, LastPosListActivity.class);
                        i.putExtra("userInfo", m_user);

                        startActivity(i);
                    } else if (id == R.id.history) {
                        Intent i = new Intent(DriverBehaviourActivity.this, HistoryListActivity.class);
                        i.putExtra("userInfo", m_user);

                        startActivity(i);
                    } else if (id == R.id.car_group) {
                        Intent i = new Intent(DriverBehaviourActivity.this, GroupCarMapActivity.class);
                        i.putExtra("userInfo", m_user);

                        startActivity(i);
                    } else if (id == R.id.repport) {
                        Intent i = new Intent(DriverBehaviourActivity.this, MainReportListActivity.class);
                        i.putExtra("userInfo", m_user);

                        startActivity(i);
                    } else if (id == R.id.alarm) {
                        Intent i = new Intent(DriverBehaviourActivity.this, AlarmListActivity.class);
                        i.putExtra("userInfo", m_user);

                        startActivity(i);
                    } else if (id == R.id.turn_off_on) {
                        Intent i = new Intent(DriverBehaviourActivity.this, TurnONOFFActivity.class);
                        i.putExtra("userInfo", m_user);

                        startActivity(i);

                    } else if (id == R.id.nav_radar) {
                        Intent i = new Intent(DriverBehaviourActivity.this, RadarAcivity.class);
                        i.putExtra("userInfo", m_user);

                        startActivity(i);
                    } else if (id == R.id.nav_maintenance) {
                        Intent i = new Intent(DriverBehaviourActivity.this, MaintenanceActivity.class);
                        i.putExtra("userInfo", m_user);

                        startActivity(i);
                    } else if (id == R.id.nav_share) {
                        Intent i = new Intent(DriverBehaviourActivity.this, MainNotificationActivity.class);
                        i.putExtra("userInfo", m_user);

                        startActivity(i);
                    } else if (id == R.id.abonement) {
                        Intent i = new Intent(DriverBehaviourActivity.this, AbonnementActivity.class);
                        i.putExtra("userInfo", m_user);

                        startActivity(i);
                    } else if (id == R.id.contact) {
                        Intent i = new Intent(DriverBehaviourActivity.this, ContactActivity.class);
                        i.putExtra("userInfo", m_user);

                        startActivity(i);
                    } else if (id == R.id.logout) {
                        // Blanks the four stored login keys with commit, which writes at once,
                        // before the login screen starts; NEW_TASK with CLEAR_TASK empties the
                        // back stack so Back cannot return here.
                        if (sharedpreferences != null) {
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putString("Account", "");
                            editor.putString("Username", "");
                            editor.putString("Password", "");
                            editor.putString("SERVER_INFO", "");
                            editor.commit();
                        }
                        Intent in = new Intent(DriverBehaviourActivity.this,
                                LoginActivity.class);
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(in);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }



        // The drawer is closed and true is returned for every item, matched or not.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Downloads the driver behaviour data of the selected device
     * and fills the list and the totals.
     */
    public class UserLoginTask extends AsyncTask<String, Integer, String> {

        /**
         * Set once in the constructor from the user's name and password.
         */
        private final String mEmail;
        private final String mPassword;

        UserLoginTask(String email, String password) {
            mEmail = email;
            mPassword = password;

        }

        /**
         * Runs off the UI thread. It joins the response lines into one string, without line breaks
         * because readLine drops them, and returns null if opening or reading fails.
         */
        @Override
        protected String doInBackground(String... params) {

            try {

                URL url = new URL(params[0]);

                InputStream is = url.openStream();
                StringBuilder buffer = new StringBuilder();

                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;

                while ((line = reader.readLine()) != null) {

                    buffer.append(line);
                    // The length counts characters, not bytes. Above 1024 it is shown in KB by
                    // integer division, so 5000 characters gives 4 before formatting.
                    int intDataLength = buffer.length();
                    String strDataLength = MarkerUtil.formatingDouble(intDataLength)+""+getString(R.string.B);

                    if(intDataLength > 1024) {
                        strDataLength = MarkerUtil.formatingDouble(intDataLength/1024)+""+getString(R.string.KB);
                    }

                    try {
                        final String strMessage = getString(R.string.download) + " " + strDataLength;
                        // The dialog belongs to the UI thread, so each message change is posted
                        // there, one post per line read.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                m_progressDialog.setMessage(strMessage);
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();

                    }


                }


                is.close();
                return buffer.toString();


            } catch (Exception e){
                e.printStackTrace();
            }



            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... params) {
            Log.i("xxxxxxxxxxx","");

        }

        /**
         * Runs on the UI thread. A null result from a failed download throws in the JSONObject
         * constructor and falls into the outer catch; the finally block still hides the progress
         * indicator.
         */
        @Override
        protected void onPostExecute(final String result) {


            ParseData parser = new ParseData();


            try {
                JSONObject json = new JSONObject(result);

                String strErr  = parser.getItemFromString(json, "Error");
                // Any Error value leads back to login: the stored keys are blanked, and unlike the
                // drawer's logout the back stack is left as it is.
                if (strErr!=null) {

                    Intent i = new Intent(DriverBehaviourActivity.this, LoginActivity.class);
                    if (sharedpreferences != null) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("Account", "");
                        editor.putString("Username", "");
                        editor.putString("Password", "");
                        editor.putString("SERVER_INFO", "");
                        editor.commit();
                    }
                    startActivity(i);

                }else {
                    String strAccount  = parser.getItemFromString(json, "Account");
                    String strAccDesc = parser.getItemFromString(json, "Account_desc");
                    String strTimeZone = parser.getItemFromString(json, "TimeZone");


                    String strUsername = this.mEmail;
                    String strPassword = this.mPassword;

                    // Every record in the response becomes a map value; only those values are used
                    // below.
                    LinkedHashMap<String, DeviceData> allDevicesHash = parser.parseData(json, false);




                    try{
                        // The labels show the range that was requested, as it stands when the
                        // reply arrives.
                        txtdate1.setText(getString(R.string.from)+" "+MarkerUtil.getFormatedDate(m_lngFromDate,""));
                        txtdate2.setText(getString(R.string.To)+" "+MarkerUtil.getFormatedDate(m_lngToDate,""));

                    }catch (Exception e){
                        e.printStackTrace();

                    }


            List<DeviceData> list = new ArrayList<DeviceData>(
                    allDevicesHash.values());

                    // Dates are compared as Long values, newest first. For dates 100 and 200,
                    // compare returns 1, so 200 sorts ahead of 100.
                    Collections.sort(list, new Comparator<DeviceData>() {
                @Override
                public int compare(DeviceData o1, DeviceData o2) {

                    if(Long.valueOf(o1.getDate()) <  Long.valueOf(o2.getDate())){
                        return 1;
                    }
                    if(Long.valueOf(o1.getDate()) >  Long.valueOf(o2.getDate())){
                        return -1;
                    }
                    return 0;

                }
            });
            // Clearing first means a new fetch replaces the rows instead of adding to them.
            devAdapter.clear();
                    int harshAcceleration=0;
                    int harshBraking=0;
                    int harshCornering=0;
                    int harshEventType=0;


            for (int i = 0; i < list.size(); i++) {
                // Rows with a null or empty io253 are left out of both the list and the counts;
                // any other row is listed, even with a code other than 1, 2 or 3. Codes 1, 1, 3, 5
                // and one empty value give acceleration 2, braking 0, cornering 1 and four rows. A
                // non-numeric code throws into the outer catch, which keeps the rows added so far
                // but skips the totals.
                if(list.get(i).getRawDataObject().getio253()!=null && !list.get(i).getRawDataObject().getio253().equals("")) {
                    harshEventType= Integer.valueOf(list.get(i).getRawDataObject().getio253());
                    if (harshEventType == 1){
                        harshAcceleration++;
                    }
                    if (harshEventType == 2){
                        harshBraking++;
                    }
                    if (harshEventType == 3){
                        harshCornering++;
                    }
                    devAdapter.add(list.get(i));
                }
            }
                    try{


                        txtTotalHarshAcceleration.setText(""+harshAcceleration);
                        txtTotalHarshBraking.setText(""+harshBraking);
                        txtTotalHarshCornering.setText(""+harshCornering);

                    }catch (Exception e){
                        e.printStackTrace();

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally{

                // Runs on success and on failure alike, so the modal dialog never stays on screen
                // after the reply is handled.
                setProgressBarIndeterminateVisibility(false);
                m_progressDialog.dismiss();

            }
        }

        @Override
        protected void onCancelled() {


        }
    }

}
