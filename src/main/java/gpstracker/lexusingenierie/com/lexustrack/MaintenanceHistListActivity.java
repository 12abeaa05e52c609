/*
 * Shows a signed-in user's maintenance history as a list loaded from a web service for a time
 * window. onCreate reads the serialized user from the launching intent, sets up the adapter and
 * navigation drawer, and calls callNotificationService. That method opens a progress dialog and
 * starts MaintenanceHistTask with a URL carrying the user's credentials and the window in seconds.
 * The task downloads the response off the main thread, and its onPostExecute parses the response
 * into the adapter and dismisses the dialog. The date menu item picks a new window through four
 * stacked pickers, the last of which reloads the list, and tapping a row opens a detail screen for
 * that entry's device.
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
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.MaintenanceHistDataItem;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.MarkerUtil;
import gpstracker.lexusingenierie.com.lexustrack.utils.Navigation;
import gpstracker.lexusingenierie.com.lexustrack.utils.NotificationMaintenanceHistAdapter;
import gpstracker.lexusingenierie.com.lexustrack.utils.ParseData;
import gpstracker.lexusingenierie.com.lexustrack.utils.ServiceUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class MaintenanceHistListActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Adapter over devArray; callNotificationService and onPostExecute clear and refill it, and
     * row clicks read entries back through getData().
     */
    private NotificationMaintenanceHistAdapter devAdapter;
    private ArrayList<MaintenanceHistDataItem> devArray;
    private ListView deviceList;
    private SharedPreferences sharedpreferences = null;
    private  UserData m_user = null;
    /**
     * Kept so the anonymous row-click listener can pass this activity to
     * MarkerUtil.fillMaintenanceIntentType.
     */
    private  MaintenanceHistListActivity thisActivity=null;
    /**
     * Created anew by each callNotificationService call and dismissed in
     * MaintenanceHistTask.onPostExecute.
     */
    ProgressDialog m_progressDialog;
    /**
     * Start of the query window in epoch milliseconds; it is sent divided by 1000, so 86,400,000
     * becomes 86400.
     */
    private long m_lngFromDate = MarkerUtil.getLastWeekDate();
    /**
     * End of the window in epoch milliseconds, first set in onCreate from the user's timezone and
     * later by the end pickers.
     */
    private long m_lngToDate;
    private DatePickerDialog fromDatePickerDialog = null;
    private TimePickerDialog fromTimePickerDialog = null;
    private DatePickerDialog toDatePickerDialog= null;
    private  TimePickerDialog toTimePickerDialog= null;
    private ArrayList<DeviceData> listDev = new ArrayList<DeviceData>();
    private AlertDialog m_filterdialog = null;
    private AlertDialog m_Eventfilterdialog = null;
    boolean selectAll=true;
    /**
     * Latest parsed list; each onPostExecute replaces it with the parser's result.
     */
    private List<MaintenanceHistDataItem> lstData = new ArrayList<MaintenanceHistDataItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance_hist_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // If the extra is missing, m_user is null and the next line throws, so the empty catch
            // skips the rest of setup, including the adapter and the first load.
            m_user = (UserData) getIntent().getSerializableExtra("userInfo");
            m_lngToDate = MarkerUtil.getToDate(null,m_user.getTimezone());
            devArray= new ArrayList<MaintenanceHistDataItem>();
            thisActivity=this;

            devAdapter = new NotificationMaintenanceHistAdapter(this, R.layout.rowrep_maintenancehist, devArray,m_user);

            deviceList = findViewById(R.id.listViewRepport);
            // Keeps focus on whole rows so taps reach the item click listener below.
            deviceList.setItemsCanFocus(false);
            deviceList.setAdapter(devAdapter);

            deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int pos, long id) {
                        Intent detailIntent = new Intent(MaintenanceHistListActivity.this,
                                MaintenanceDetailType1Activity.class);
                        detailIntent.putExtra("userInfo", m_user);
                        // Reads from the adapter's current data, so pos indexes the rows from the
                        // last completed load.
                        MaintenanceHistDataItem selectedItem = devAdapter
                                .getData().get(pos);
                        // Linear search over the user's devices for the first with a matching ID;
                        // if none matches, the detail screen starts without a "selectedDev" extra.
                        for (Map.Entry<String, DeviceData> entry : m_user.getDevList().entrySet()) {
                            if(entry.getValue().getDevID().equals(selectedItem.getDeviceID()))
                            {
                                detailIntent.putExtra("selectedDev",entry.getValue());
                                break;
                            }
                        }

                        // The returned intent replaces detailIntent, so any extras set by the
                        // helper based on the maintenance type are what get started.
                        detailIntent = MarkerUtil.fillMaintenanceIntentType(detailIntent,selectedItem.getType(), thisActivity);
                        startActivity(detailIntent);
                }
            });
            Navigation.setGeneralsNav(navigationView, m_user);
            // An empty filter adds no type parameter to the request.
            callNotificationService("");
            getSupportActionBar().setTitle(getResources().getString(R.string.maintenanceNotif));
        } catch (Exception ex) {
        }
    }

    private void callNotificationService(String typeFilter)
    {
        try {
            setProgressBarIndeterminateVisibility(true);
            m_progressDialog = ProgressDialog.show(
                    MaintenanceHistListActivity.this,
                    getString(R.string.data_loading),
                    getString(R.string.please_wait));
            // Emptying the list before the request keeps rows from the previous window from
            // showing while the new one loads.
            devAdapter.clear();
            MaintenanceHistTask task = new MaintenanceHistTask();
            // Credentials are URL-encoded but typeFilter is appended as given, so a caller must
            // pass it already starting with "&" and encoded; the dates are converted from
            // milliseconds to seconds.
            String url =  ServiceUtil.getMaintenanceHistData(sharedpreferences)+"&a=" + ServiceUtil.encode(m_user.getAccount()) + "&u=" + ServiceUtil.encode(m_user.getUsername()) + "&p=" + ServiceUtil.encode(m_user.getPassword())
                    + typeFilter +"&date=" + m_lngFromDate / 1000
                    + "&dateEnd=" + m_lngToDate / 1000;
            // the password is masked before logging
            Log.d("-------",url.replace("&p=" + ServiceUtil.encode(m_user.getPassword()), "&p=***"));
            // On newer platforms executeOnExecutor runs the download on the shared thread pool
            // instead of queuing it behind other AsyncTasks in the default serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            } else {
                task.execute(url);
            }
        }
        catch (Exception ex){ex.printStackTrace();}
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
        getMenuInflater().inflate(R.menu.maintenance_hist_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_date) {

            Calendar newCalendar2 = Calendar.getInstance();
            // Defaults the start picker to yesterday; the clamp turns day 0 into 1, so on the 15th
            // it offers 14 and on the 1st it offers 1.
            int day = newCalendar2.get(Calendar.DAY_OF_MONTH)-1;
            day = (day < 1) ?1 :day;
            fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    // getInstance keeps the current time of day, including seconds, and only year,
                    // month and day are replaced; the start time picker then sets hour and minute.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    m_lngFromDate = newDate.getTime().getTime();
                }
            }, newCalendar2.get(Calendar.YEAR), newCalendar2.get(Calendar.MONTH), day);

            fromTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    Calendar newDate = Calendar.getInstance();
                    // Starts from the chosen date so only hour and minute change; seconds and
                    // milliseconds stay as they were when the date was picked.
                    newDate.setTimeInMillis(m_lngFromDate);
                    newDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    newDate.set(Calendar.MINUTE, minute);
                    m_lngFromDate = newDate.getTime().getTime();

                }

            }, newCalendar2.get(Calendar.HOUR_OF_DAY), newCalendar2.get(Calendar.MINUTE), true);

            fromDatePickerDialog.setTitle(getString(R.string.start_date));
            fromTimePickerDialog.setTitle(getString(R.string.start_time));

            Calendar newCalendar = Calendar.getInstance();
            toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    // Same as the start date: the current time of day is kept until the end time
                    // picker overrides hour and minute.
                    m_lngToDate = newDate.getTime().getTime();
                }
            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

            toTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.setTimeInMillis(m_lngToDate);
                    newDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    newDate.set(Calendar.MINUTE, minute);
                    m_lngToDate = newDate.getTime().getTime();
                    // Only this last picker reloads; if it is dismissed without setting a time,
                    // the fields may already hold new values while the list still shows the old
                    // window.
                    callNotificationService("");
                }
            }, newCalendar.get(Calendar.HOUR_OF_DAY), newCalendar.get(Calendar.MINUTE), true);

            toDatePickerDialog.setTitle(getString(R.string.end_date));
            toTimePickerDialog.setTitle(getString(R.string.end_time));


            // Each later show() places its dialog above the earlier ones, so the user meets them
            // as start date, start time, end date, end time, ending on the picker that triggers
            // the reload.
            toTimePickerDialog.show();
            toDatePickerDialog.show();
            fromTimePickerDialog.show();
            fromDatePickerDialog.show();
            return true;
        }else{
            return super.onOptionsItemSelected(item);

        }
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        try {
            // Every navigation branch passes m_user under "userInfo" so the next screen receives
            // the same signed-in user.
            if (id == R.id.home) {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }else if (id == R.id.last_pos) {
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
            }  else if (id == R.id.alarm) {
                Intent intent = new Intent(this, AlarmListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }else if (id == R.id.turn_off_on) {
                Intent intent = new Intent(this, TurnONOFFActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }else if (id == R.id.nav_radar) {
                Intent intent = new Intent(this, RadarAcivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }
            else if (id == R.id.nav_maintenance) {
                Intent intent = new Intent(this, MaintenanceActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }
            else if (id == R.id.nav_share) {
                Intent intent = new Intent(this, MainNotificationActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }
            else if (id == R.id.abonement) {
                Intent intent = new Intent(this, AbonnementActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }
            else if (id == R.id.contact) {
                Intent intent = new Intent(this, ContactActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }else if (id == R.id.logout) {
                // Logout overwrites the stored account, username, password and server info with
                // empty strings.
                if(sharedpreferences != null){
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("Account", "");
                    editor.putString("Username", "");
                    editor.putString("Password", "");
                    editor.putString("SERVER_INFO", "");
                    // commit writes synchronously, so the cleared values are stored before
                    // LoginActivity starts.
                    editor.commit();
                }
                Intent i = new Intent(this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes the existing activity stack, so Back from the
                // login screen cannot return to this or any earlier screen.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        }catch(Exception e){e.printStackTrace();}

        // The drawer is closed after every choice, including ones that started another activity or
        // threw.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @SuppressWarnings("unused")
    public class MaintenanceHistTask extends AsyncTask<String, Void, String> {


        MaintenanceHistTask() {

        }
        @Override
        protected String doInBackground(String... strings) {
            try {
                // strings[0] is the full request URL built by callNotificationService.
                URL url = new URL(strings[0]);
                InputStream input = url.openStream();


                StringBuilder sb = new StringBuilder();
                BufferedReader bReader = new BufferedReader(new InputStreamReader(input));

                String line;
                while ((line = bReader.readLine()) != null) {
                    // readLine drops line terminators, so the response lines are joined into one
                    // string without newlines before parsing.
                    sb.append(line);
                }

                input.close();

                return sb.toString();
            }catch (Exception ex){ex.printStackTrace();}
            // Any download or read failure yields null, which is handed to onPostExecute.
            return null;
        }
        @Override
        protected void onPostExecute(String result) {

            ParseData devparse = new ParseData();
            try {
                // onPostExecute runs on the main thread, which is why the adapter and lstData are
                // updated here rather than in doInBackground.
                devAdapter.clear();
                lstData.clear();
                // If result is null after a failed download, or parsing throws, the catch leaves
                // the adapter empty since it was already cleared.
                lstData = devparse.parseMaintenanceHistDataService(result);
                devAdapter.addAll(lstData);
            }
            catch (Exception ex){ex.printStackTrace();}
            finally {
                // The finally block dismisses the progress dialog even when parsing fails, so the
                // screen is never left blocked.
                MaintenanceHistListActivity.this.setProgressBarIndeterminateVisibility(false);
                m_progressDialog.dismiss();
            }
        }
    }
}
