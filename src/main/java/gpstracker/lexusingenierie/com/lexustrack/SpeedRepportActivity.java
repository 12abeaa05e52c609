/*
 * Lists the records a server returns for one device over a time range and a speed value, and lets
 * the user change either one and reload. onCreate takes the user, device, range and speed from the
 * launching intent, builds the list and the speed dialog, then calls callHistService.
 * callHistService puts these values into a request URL and hands it to UserLoginTask. The task
 * downloads the answer off the main thread while updating the shared progress dialog. Back on the
 * main thread it either sends the user to login or fills the adapter and chooses between the list
 * and the three no-data labels; the options menu and speed dialog change the fields and call
 * callHistService again, while the drawer starts other screens with the same user.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.DeviceSpeedRepportCustomAdapter;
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
import java.util.LinkedHashMap;
import java.util.ListIterator;

import org.json.JSONObject;

/**
 * Its fields are shared by the lifecycle callbacks, the picker listeners and the inner task, which
 * all run on the main thread except the task's download loop; that loop touches m_progressDialog
 * only through runOnUiThread.
 */
public class SpeedRepportActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private String m_strDevKey;
    ListView deviceList;
    DeviceSpeedRepportCustomAdapter devAdapter;
    ArrayList<DeviceData> devArray = null;
    private SharedPreferences sharedpreferences;
    private UserData m_user = null;
    /**
     * A new one is created by every callHistService call and dismissed in onPostExecute's finally
     * block; the download loop also writes progress text into it.
     */
    ProgressDialog m_progressDialog;

    /**
     * The three labels are shown or hidden together: hidden while loading, and shown only when a
     * load yields no rows, with the range and the speed written into the second and third.
     */
    private TextView textNoData;
    private TextView textNoData2;
    private TextView textNoData3;
    private TimePickerDialog fromTimePickerDialog;
    private DatePickerDialog fromDatePickerDialog;
    private TimePickerDialog toTimePickerDialog;
    private DatePickerDialog toDatePickerDialog;

    /**
     * Start and end of the report range in epoch milliseconds, taken first from the intent extras
     * and later from the pickers; both go into the URL as rf and rt.
     */
    private long m_lngFromDate;
    private long m_lngToDate;
    private Dialog m_SpeedDialog;
    /**
     * Sent as the speed URL parameter and shown in the third no-data label; the -1.0 start value
     * is replaced in onCreate by the SpeedInfo extra, and later by the speed dialog.
     */
    private Double m_dbSpeed = -1.0;
    private DeviceData m_selectedDevice;

    /**
     * Holds the latest download task; each load creates a new instance, since an AsyncTask can be
     * executed only once.
     */
    private UserLoginTask mAuthTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_repport);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.iconmenu);
        try {
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);

            // The speed dialog is built once here and its OK button is wired before it is ever
            // shown, so the choose_speed menu item only needs to call show().
            m_SpeedDialog = new Dialog(SpeedRepportActivity.this);
            m_SpeedDialog.setContentView(R.layout.dialog_rep_speed);
            m_SpeedDialog.setTitle(getString(R.string.speed));
            getSpeedDialogEvents();

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            navigationView.setItemIconTintList(null);

            // Any exception here skips the rest of this block, while the outer code still goes on
            // to the drawer menu and the first load. A missing from or to extra fails here,
            // because the cast result is unboxed into a long field.
            try {
                m_user = (UserData) getIntent().getSerializableExtra("userInfo");
                m_lngFromDate = (Long) getIntent().getSerializableExtra("from");
                m_lngToDate = (Long) getIntent().getSerializableExtra("to");
                m_selectedDevice = (DeviceData) getIntent().getSerializableExtra("selectedDev");
                m_dbSpeed = (Double) getIntent().getSerializableExtra("SpeedInfo");

                getSupportActionBar().setTitle(getString(R.string.speed));
                getSupportActionBar().setSubtitle(m_selectedDevice.getDevName());

                // Starts empty; rows arrive only when the first download finishes.
                devArray = new ArrayList<DeviceData>();
                devAdapter = new DeviceSpeedRepportCustomAdapter(SpeedRepportActivity.this, R.layout.rowrep_map, devArray, m_user);

                deviceList = findViewById(R.id.listViewRepport);
                deviceList.setItemsCanFocus(false);
                deviceList.setAdapter(devAdapter);

                textNoData = findViewById(R.id.noavailabledata);
                textNoData2 = findViewById(R.id.noavailabledata2);
                textNoData3 = findViewById(R.id.noavailabledata3);
            } catch (Exception e){
                e.printStackTrace();
            }
            Navigation.setGeneralsNav(navigationView, m_user);
            // The first load uses the range and speed that came with the intent.
            callHistService();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        try {
            // The back key closes an open drawer first and leaves the activity only when the
            // drawer is already closed.
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        }catch(Exception exc){
            exc.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.speed_repport, menu);
        }catch(Exception e) {
            e.printStackTrace();
        }
        // Returning true shows the menu even if inflation threw and was caught.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        try {
            // The default from-date is yesterday's day number in the current month, floored at 1:
            // on the 15th it proposes the 14th, and on the 1st it proposes the 1st rather than the
            // last day of the previous month.
            if (id == R.id.choose_date) {
                final Calendar calendar = Calendar.getInstance();
                int day = calendar.get(Calendar.DAY_OF_MONTH) - 1;
                if(day < 1)
                    day = 1;
                fromDatePickerDialog = new DatePickerDialog(SpeedRepportActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Calendar.getInstance starts at now, so the chosen date keeps the current
                        // time of day until the time picker overwrites hour and minute; seconds
                        // and milliseconds stay those of the moment the date was set.
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        m_lngFromDate = newDate.getTime().getTime();
                    }

                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), day);
                fromTimePickerDialog = new TimePickerDialog(SpeedRepportActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Calendar newDate = Calendar.getInstance();
                        // Reads back the date stored by the from-date listener, so the date must
                        // be picked before the time; if the date dialog is cancelled, the hour and
                        // minute are applied to whatever range start is already stored.
                        newDate.setTimeInMillis(m_lngFromDate);
                        newDate.set(Calendar.HOUR_OF_DAY,hourOfDay);
                        newDate.set(Calendar.MINUTE,minute);
                        m_lngFromDate = newDate.getTime().getTime();
                    }

                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

                fromDatePickerDialog.setTitle(getString(R.string.start_date));
                fromTimePickerDialog.setTitle(getString(R.string.start_time));

                toDatePickerDialog = new DatePickerDialog(SpeedRepportActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        m_lngToDate = newDate.getTime().getTime();
                    }

                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                toTimePickerDialog = new TimePickerDialog(SpeedRepportActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.setTimeInMillis(m_lngToDate);
                        newDate.set(Calendar.HOUR_OF_DAY,hourOfDay);
                        newDate.set(Calendar.MINUTE,minute);
                        m_lngToDate = newDate.getTime().getTime();
                        // Only picking the end time triggers a reload; cancelling any of the four
                        // dialogs leaves the values picked so far in the fields without fetching.
                        callHistService();
                    }

                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

                toDatePickerDialog.setTitle(getString(R.string.end_date));
                toTimePickerDialog.setTitle(getString(R.string.end_time));

                // Each show() stacks its dialog above the earlier ones, so the user meets them in
                // the reverse of this order: start date, start time, end date, end time.
                toTimePickerDialog.show();
                toDatePickerDialog.show();
                fromTimePickerDialog.show();
                fromDatePickerDialog.show();
                return true;
            }else if(id == R.id.choose_speed){
                m_SpeedDialog.show();
                return true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Items not handled above, and any item whose handling threw, fall through to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        try {
            // Every destination gets the same user object as the userInfo extra.
            if (id == R.id.home) {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.last_pos) {
                Intent intent = new Intent(this, LastPosListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.history) {
                Intent intent = new Intent(this, HistoryListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.car_group) {
                Intent intent = new Intent(this, GroupCarMapActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.repport) {
                Intent intent = new Intent(this, MainReportListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.alarm) {
                Intent intent = new Intent(this, AlarmListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.turn_off_on) {
                Intent intent = new Intent(this, TurnONOFFActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.nav_radar) {
                Intent intent = new Intent(this, RadarAcivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.nav_maintenance) {
                Intent intent = new Intent(this, MaintenanceActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.nav_share) {
                Intent intent = new Intent(this, MainNotificationActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.abonement) {
                Intent intent = new Intent(this, AbonnementActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.contact) {
                Intent intent = new Intent(this, ContactActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.logout) {
                // Logging out blanks the stored account, username, password and server info. It
                // uses commit, so the write finishes before the login screen starts, and NEW_TASK
                // with CLEAR_TASK removes the activities of the current task from the back stack.
                if (sharedpreferences != null) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("Account", "");
                    editor.putString("Username", "");
                    editor.putString("Password", "");
                    editor.putString("SERVER_INFO", "");
                    editor.commit();
                }
                Intent logout = new Intent(this, LoginActivity.class);
                logout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(logout);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // The drawer is closed after every selection, including logout and selections whose
        // handling threw; returning true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void callHistService() {
        try {
            String url;
            // Every load first shows a progress dialog, which onPostExecute dismisses.
            setProgressBarIndeterminateVisibility(true);
            m_progressDialog = ProgressDialog.show(this, getString(R.string.data_loading), getString(R.string.please_wait));

            mAuthTask = new UserLoginTask(m_user.getUsername(), m_user.getPassword());

            // Account, username and password go through ServiceUtil.encode before being joined
            // into the query; the device ID, range bounds and speed are appended as they are, so
            // the speed appears in its Double.toString form, for example 80.0.
            url = ServiceUtil.getServerURL(sharedpreferences) + "&a=" + ServiceUtil.encode(m_user.getAccount()) + "&u=" + ServiceUtil.encode(m_user.getUsername()) + "&p=" + ServiceUtil.encode(m_user.getPassword()) + "&d=" + m_selectedDevice.getDevID() +
                    "&at=true&rf=" + m_lngFromDate + "&rt=" + m_lngToDate + "&speed=" + m_dbSpeed  + "&h=true&l=600000";

            // From Honeycomb on, plain execute runs tasks one at a time on a shared serial
            // executor; the thread pool lets this download run alongside other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            } else {
                mAuthTask.execute(url);
            }
            // Labels and list stay hidden until onPostExecute decides which of them to show for
            // the new result.
            textNoData.setVisibility(View.GONE);
            textNoData2.setVisibility(View.GONE);
            textNoData3.setVisibility(View.GONE);
            deviceList.setVisibility(View.GONE);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void getSpeedDialogEvents(){
        try {
            Button mButton = m_SpeedDialog.findViewById(R.id.dialogButtonOK);
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText inputSpeed = m_SpeedDialog.findViewById(R.id.inputSpeed);
                    // An empty field just closes the dialog. Text that Double.valueOf rejects is
                    // caught, which keeps the old speed and skips the reload: "80" becomes 80.0
                    // and reloads, while "abc" changes nothing.
                    if(!inputSpeed.getText().toString().equals("")) {
                        try {
                            m_dbSpeed = Double.valueOf(inputSpeed.getText().toString());
                            callHistService();
                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // The same dialog object is reused, so the typed text is still in the field
                    // the next time it opens.
                    m_SpeedDialog.dismiss();
                }
            });

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Downloads the body for the URL passed to execute and applies it to the screen; the
     * constructor stores the user name and password next to it.
     */
    public class UserLoginTask extends AsyncTask<String, Void, String> {

        private final String mEmail;
        private final String mPassword;

        UserLoginTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected String doInBackground(String... params) {

            try
            {
                URL url = new URL(params[0]);
                InputStream input = url.openStream();
                StringBuilder builder = new StringBuilder();
                // InputStreamReader without a charset decodes with the platform default charset.
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));

                String line = null;
                // readLine drops line terminators, so lines are joined with nothing between them;
                // a JSON body survives this, because line breaks between its tokens are only
                // whitespace.
                while ((line = reader.readLine()) != null)
                {
                    builder.append(line);
                    // The size shown is the count of characters received so far, not bytes on the
                    // wire. Above 1024 it is divided with integer division before formatting, so
                    // 5000 characters show as 4 followed by the KB string.
                    int bytes = builder.length();
                    String formatedSize = MarkerUtil.formatingDouble(Double.valueOf(bytes)) + getString(R.string.B);
                    if(bytes > 1024){
                        formatedSize = MarkerUtil.formatingDouble(Double.valueOf(bytes/1024)) + getString(R.string.KB);
                    }
                    Log.d("XXXXXXXXXXXXXX", formatedSize);
                    try {
                        final String strMessage = getString(R.string.download) + " " + formatedSize;
                        // The progress text is posted to the main thread, since views may only be
                        // changed there; a failure while building or posting it is caught, so the
                        // download keeps going.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                m_progressDialog.setMessage(strMessage);
                            }
                        });
                    }catch(Exception ex){ex.printStackTrace();}
                }
                input.close();
                return builder.toString();
            }
            catch (Exception e)
            {
                // Any failure while opening or reading returns null instead of a partial body.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            // Runs on the main thread once doInBackground has returned.
            ParseData mParser = new ParseData();
            try{
                // a failed download (null) shows the same as an answer without data
                JSONObject jsonObj = new JSONObject(result != null ? result : "{}");
                // A response carrying an Error item is handled like a logout: stored credentials
                // are blanked and the login screen starts, here without clearing the back stack.
                if(mParser.getItemFromString(jsonObj, "Error") != null){
                    Intent intent = new Intent(SpeedRepportActivity.this,
                            LoginActivity.class);
                    if (sharedpreferences != null) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("Account", "");
                        editor.putString("Username", "");
                        editor.putString("Password", "");
                        editor.putString("SERVER_INFO", "");
                        editor.commit();
                    }
                    startActivity(intent);
                }else {
                    String accNo = mParser.getItemFromString(jsonObj, "Account");
                    String accDesc = mParser.getItemFromString(jsonObj, "Account_desc");
                    String timezone = mParser.getItemFromString(jsonObj, "TimeZone");
                    String userName = mEmail;
                    String pwd = mPassword;
                    // The map's values are read in its iteration order, which for a LinkedHashMap
                    // is insertion order, so rows appear in the order the parser stored them; each
                    // value is cast to DeviceData.
                    LinkedHashMap tripsHash = mParser.parseData(jsonObj, false);

                    // Clearing first makes each load replace the previous rows rather than add to
                    // them; a parse that yields null or an empty map leaves the list empty.
                    devAdapter.clear();
                    if (tripsHash != null && tripsHash.size() > 0) {
                        ArrayList tripsList = new ArrayList(
                                tripsHash.values());
                        for (ListIterator it = tripsList.listIterator(); it.hasNext(); ) {
                            DeviceData trp = (DeviceData) it.next();
                            devAdapter.add(trp);
                        }
                    }
                    // Both texts are set on every successful parse, but they are visible only when
                    // no rows came back.
                    textNoData2.setText(getString(R.string.between) + " :" + MarkerUtil.getFormatedDate(m_lngFromDate, "") + " - " + MarkerUtil.getFormatedDate(m_lngToDate, ""));
                    textNoData3.setText(getString(R.string.speed) + " :" + String.valueOf(m_dbSpeed));
                    // One of two states is shown: the list when the adapter holds rows, otherwise
                    // the three labels.
                    if (devAdapter.size() > 0) {
                        deviceList.setVisibility(View.VISIBLE);
                        textNoData.setVisibility(View.GONE);
                        textNoData2.setVisibility(View.GONE);
                        textNoData3.setVisibility(View.GONE);
                    } else {
                        textNoData.setVisibility(View.VISIBLE);
                        textNoData2.setVisibility(View.VISIBLE);
                        textNoData3.setVisibility(View.VISIBLE);
                        deviceList.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block also runs when building or parsing the JSON throws, so a
                // failed parse still closes the progress dialog.
                setProgressBarIndeterminateVisibility(false);
                m_progressDialog.dismiss();
            }

        }

    }
}
