/*
 * Shows the signed-in user's notifications for a time range in a list, with a navigation drawer
 * that opens the other screens. onCreate reads the UserData extra, sets the default range, binds
 * the adapter and calls callNotificationService, which builds a request URL and runs
 * NotificationTask. Its onPostExecute parses the JSON reply into DeviceData rows, stored both in
 * listDev and in the adapter. The vehicle filter rebuilds the adapter from listDev without a new
 * request, while the event-type filter and the date pickers each send a new request. devAdapter
 * must exist before any request, because callNotificationService and onPostExecute both clear it.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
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
import android.view.Menu;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.MarkerUtil;
import gpstracker.lexusingenierie.com.lexustrack.utils.Navigation;
import gpstracker.lexusingenierie.com.lexustrack.utils.NotificationCustomAdapter;
import gpstracker.lexusingenierie.com.lexustrack.utils.ParseData;
import gpstracker.lexusingenierie.com.lexustrack.utils.ServiceUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationListActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Pickers are rebuilt on each date action. Only the last time picker triggers a reload; the
     * other three just update the range fields.
     */
    private DatePickerDialog fromDatePickerDialog;
    private TimePickerDialog fromTimePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private TimePickerDialog toTimePickerDialog;

    private ListView deviceList;
    /**
     * Backing list of devAdapter; it holds only the rows that pass the current vehicle filter.
     */
    private ArrayList<DeviceData>devArray;
    private NotificationCustomAdapter devAdapter;
    private UserData m_user;

    /**
     * Range bounds in epoch milliseconds. They are divided by 1000 when the URL is built, so the
     * server gets seconds.
     */
    private long m_lngFromDate;
    private long m_lngToDate;

    private SharedPreferences sharedpreferences =null;
    ProgressDialog m_progressDialog;
    /**
     * Full, unfiltered result of the last request. The vehicle filter always rebuilds from here,
     * so a wider selection can bring rows back.
     */
    private ArrayList<DeviceData>listDev=new ArrayList<>();
    private AlertDialog m_filterdialog=null;
    private AlertDialog m_Eventfilterdialog=null;
    /**
     * Lets the per-vehicle branch uncheck "Select all" without the which==0 branch then unchecking
     * every vehicle.
     */
    boolean selectAll=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notifications);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.iconmenu);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            // The "userInfo" key must match the key the navigation handlers below use when they
            // start other screens.
            m_user = (UserData) getIntent().getSerializableExtra("userInfo");

            //set date from param
            m_lngFromDate = MarkerUtil.getFromDate(null, m_user.getTimezone());
            m_lngToDate = MarkerUtil.getToDate(null, m_user.getTimezone());

            //create list
            devArray = new ArrayList<>();
            // The adapter is created before callNotificationService runs, because that call clears
            // it straight away.
            devAdapter = new NotificationCustomAdapter(NotificationListActivity.this, R.layout.rowrep_notification, devArray,m_user);
            //create
            deviceList = findViewById(R.id.listViewRepport);
            deviceList.setItemsCanFocus(false);
            deviceList.setAdapter(devAdapter);

            //navigation creation
            Navigation.setGeneralsNav(navigationView, m_user);

            // The first load sends no type filter, so every event type is requested.
            callNotificationService("");
            try{
                createFilterDialog();
            }catch(Exception e){e.printStackTrace();}

            try{
                createEventsFilterDialog();
            }catch(Exception e){e.printStackTrace();}

            getSupportActionBar().setTitle(getResources().getString(R.string.notification));
        }catch(Exception ex){}
    }

    private void createFilterDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Arrays hold one slot more than the device count: index 0 is the "Select all" row and
            // vehicles take indices 1..n in map-iteration order. For example, 3 devices give
            // arrays of length 4.
            final String[] devListNames = new String[m_user.getDevList().size() + 1];
            final String[] devIDs = new String[m_user.getDevList().size() + 1];
            final boolean[] devSelected = new boolean[m_user.getDevList().size() + 1];
            devListNames[0] = "Select all";
            devIDs[0] = "all";
            devSelected[0] = true;
            Iterator<Map.Entry<String, DeviceData>> entries = m_user.getDevList().entrySet().iterator();
            int i = 1;
            while (entries.hasNext()) {
                Map.Entry<String, DeviceData> entry = entries.next();
                DeviceData data = m_user.getDevList().get(entry.getKey());
                devListNames[i] = data.getDevName();
                devIDs[i] = data.getDevID();
                devSelected[i] = true;
                i++;
            }

            // The arrays are captured by the listeners, so the checked state survives between
            // openings of this dialog, which is built only once.
            builder.setMultiChoiceItems(devListNames, devSelected, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                    try {
                        // Toggling "Select all" clicks each vehicle row whose state differs. Each
                        // click re-enters this listener with which>0, which keeps devSelected in
                        // step.
                        if(which==0){
                            if(selectAll){
                                for (int a=1;a<devIDs.length;a++){
                                    if( (isChecked && !m_filterdialog.getListView().isItemChecked(a))||(!isChecked && m_filterdialog.getListView().isItemChecked(a)))
                                        m_filterdialog.getListView().performItemClick(m_filterdialog.getListView(), a, 0);
                                }
                            }
                        }else {
                            // Unchecking one vehicle also unchecks "Select all". selectAll is
                            // cleared around that click so the which==0 branch doesn't undo the
                            // other vehicles.
                            if (!isChecked && m_filterdialog.getListView().isItemChecked(0)) {
                                selectAll = false;
                                m_filterdialog.getListView().performItemClick(m_filterdialog.getListView(), 0, 0);
                                selectAll = true;
                            }
                        }
                        // Mirrors every change into devSelected, which the OK handler reads.
                        devSelected[which] = isChecked;
                    }catch(Exception e){e.printStackTrace();}
                }
            });
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.filtervehicule));

            builder.setPositiveButton(getString(R.string.cast_tracks_chooser_dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        devAdapter.clear();

                        // Filters locally with no new request: a notification is kept when its
                        // devID equals the ID of any checked row.
                        for (int a=0;a<listDev.size();a++) {
                            for(int b=0;b<devSelected.length;b++) {
                                if (devSelected[b] && listDev.get(a).getDevID().equals(devIDs[b])){
                                    devAdapter.add(listDev.get(a));
                                }
                            }
                        }
                        devAdapter.notifyDataSetChanged();
                    }catch(Exception e){e.printStackTrace();}
                }
            });
            m_filterdialog = builder.create();
        }catch(Exception e){e.printStackTrace();}
    }

    private void createEventsFilterDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The labels, alarmTypeCheck and alarmCurrentVal are parallel: index i of each
            // describes the same event type, 15 entries in all, so the three arrays must be
            // changed together.
            final String[] devListNames = new String[]{
                    getString(R.string.runningOp),getString(R.string.capotOp),getString(R.string.speedOp),
                    getString(R.string.unplugOp),getString(R.string.unplug2Op),getString(R.string.drainOp),
                    getString(R.string.geozone),"Custom","Trajet","Changement conducteur","Radar",
                    "Temperature Min","Temperature Max","Depannage","Choc"
            };

            final boolean[] alarmTypeCheck = new boolean[]{true, true, true, true,true,true,true,true,true,true,true,true,true,true,true};
            final String[] alarmCurrentVal=new String[]{"running","capot","speed","unplug","unplug2","drain","geozone","custom","target","driver_change","radar","minTemp","maxTemp","depannage","crash"};


            builder.setMultiChoiceItems(devListNames, alarmTypeCheck, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                    try {
                        alarmTypeCheck[which] = isChecked;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.filterevent));

            builder.setPositiveButton(getString(R.string.cast_tracks_chooser_dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Builds a comma-separated list of checked type keys. For example, with only
                    // the first two checked, "running,capot," is trimmed to "running,capot" and
                    // sent as "&type=running,capot".
                    String filterString="";
                    try {
                        for(int a=0;a<alarmTypeCheck.length;a++) {
                            if(alarmTypeCheck[a])
                                filterString = filterString +alarmCurrentVal[a] +",";
                        }
                        // With nothing checked the string stays empty, so no request is sent and
                        // the list stays as it was.
                        if(filterString.length()>0){
                            filterString=removeLastChar(filterString);
                            String requestFilter="&type="+filterString;
                            callNotificationService(requestFilter);
                        }
                    }catch(Exception e){e.printStackTrace();}
                }
            });
            m_Eventfilterdialog = builder.create();
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * Drops the final character. For example, "a,b," becomes "a,b"; a null or empty input returns
     * null.
     */
    public static String removeLastChar(String s) {
        return (s == null || s.length() == 0)
                ? null
                : (s.substring(0, s.length() - 1));
    }

    /**
     * typeRequest is appended verbatim to the URL, so it must be "" or start with "&".
     */
    private void callNotificationService(String typeRequest){
        try{
            setProgressBarIndeterminateVisibility(true);
            m_progressDialog= ProgressDialog.show(this, getString(R.string.data_loading), getString(R.string.please_wait));

            devAdapter.clear();

            NotificationTask task = new NotificationTask();

            // The query carries account, username and password, each passed through
            // ServiceUtil.encode, then the optional type filter and the range in seconds. For
            // example, 90,500 ms becomes 90.
            String getUrl=ServiceUtil.getServerNotificationSHOWNotification(sharedpreferences) + "&a=" +
                   ServiceUtil.encode(m_user.getAccount()) + "&u=" + ServiceUtil.encode(m_user.getUsername()) + "&p=" +
                   ServiceUtil.encode(m_user.getPassword())+typeRequest+ "&date=" + m_lngFromDate/1000+"&dateEnd="+m_lngToDate/1000;
            // From Honeycomb on, plain execute() runs tasks one after another; the thread-pool
            // executor lets this request run alongside other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getUrl);
            } else {
                task.execute(getUrl);
            }
        }catch(Exception e){e.printStackTrace();}
    }
    //------------------------------------------
    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is already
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
        getMenuInflater().inflate(R.menu.notifications, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        int id = item.getItemId();

        // Both filter dialogs are built in onCreate. If their construction failed, the field is
        // null and the catch here logs the failure.
        if (id == R.id.action_filter) {
            try {
                m_filterdialog.show();
            }catch(Exception e){e.printStackTrace();}

            try{
                // TRANSCRIPT_MODE_ALWAYS_SCROLL makes the dialog list scroll to its end whenever
                // its content changes.
                m_filterdialog.getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }catch(Exception e){e.printStackTrace();}
            return true;
        }else if (id == R.id.action_filterEvent) {
            try {
                m_Eventfilterdialog.show();
            }catch(Exception e){e.printStackTrace();}

            try{
                m_Eventfilterdialog.getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }catch(Exception e){e.printStackTrace();}
            return true;
        }else if (id == R.id.action_date) {
            // date time pickers
            Calendar newCalendar = Calendar.getInstance();
            // The start date defaults to the day before today, clamped to at least 1. For example,
            // on the 15th it shows 14; on the 1st, 0 becomes 1, so it shows the same day.
            int currentDay=newCalendar.get(Calendar.DAY_OF_MONTH)-1;
            if(currentDay<1)
                currentDay=1;
            fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    // Only year, month and day are set, so hour, minute, seconds and milliseconds
                    // stay those of the current moment until the time picker overrides hour and
                    // minute.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    m_lngFromDate=newDate.getTime().getTime();
                }
            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), currentDay);

            // This handler builds on m_lngFromDate, so the date must be chosen before the time for
            // both to apply.
            fromTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    Calendar newDate = Calendar.getInstance();
                    // Starting from the stored value keeps the chosen day and replaces only the
                    // hour and minute.
                    newDate.setTimeInMillis(m_lngFromDate);
                    newDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    newDate.set(Calendar.MINUTE, minute);
                    m_lngFromDate = newDate.getTime().getTime();
                }
            }, newCalendar.get(Calendar.HOUR_OF_DAY), newCalendar.get(Calendar.MINUTE), true);

            //set title
            fromDatePickerDialog.setTitle(getString(R.string.start_date));
            fromTimePickerDialog.setTitle(getString(R.string.start_time));

            //to part
            toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    m_lngToDate=newDate.getTime().getTime();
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
                    // Only this last step reloads, with no type filter, so any earlier event-type
                    // selection isn't sent with the new range.
                    callNotificationService("");
                }
            }, newCalendar.get(Calendar.HOUR_OF_DAY), newCalendar.get(Calendar.MINUTE), true);

            //set title
            toDatePickerDialog.setTitle(getString(R.string.end_date));
            toTimePickerDialog.setTitle(getString(R.string.end_time));

            // The dialogs are shown in reverse. The last one shown sits on top, so the user meets
            // start date, start time, end date, then end time.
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
        //navigation
        Intent startActIntent;
        try {
            if (id == R.id.home) {
                startActIntent = new Intent(this, HomeActivity.class);
                startActIntent.putExtra("userInfo", m_user);
                startActivity(startActIntent);
            }else if (id == R.id.last_pos) {
                startActIntent = new Intent(this, LastPosListActivity.class);
                startActIntent.putExtra("userInfo", m_user);
                startActivity(startActIntent);
            } else if (id == R.id.history) {
                startActIntent = new Intent(this, HistoryListActivity.class);
                startActIntent.putExtra("userInfo", m_user);
                startActivity(startActIntent);
            } else if (id == R.id.car_group) {
                startActIntent = new Intent(this, GroupCarMapActivity.class);
                startActIntent.putExtra("userInfo", m_user);
                startActivity(startActIntent);
            }else if (id == R.id.repport) {
                startActIntent = new Intent(this, MainReportListActivity.class);
                startActIntent.putExtra("userInfo", m_user);
                startActivity(startActIntent);
            } else if (id == R.id.alarm) {
                startActIntent = new Intent(this, AlarmListActivity.class);
                startActIntent.putExtra("userInfo", m_user);
                startActivity(startActIntent);
            } else if (id == R.id.turn_off_on) {
                startActIntent = new Intent(this, TurnONOFFActivity.class);
                startActIntent.putExtra("userInfo", m_user);
                startActivity(startActIntent);
            } else if (id == R.id.nav_radar) {
                startActIntent = new Intent(this, RadarAcivity.class);
                startActIntent.putExtra("userInfo", m_user);
                startActivity(startActIntent);
            } else if (id == R.id.nav_maintenance) {
                startActIntent = new Intent(this, MaintenanceActivity.class);
                startActIntent.putExtra("userInfo", m_user);
                startActivity(startActIntent);
            } else if (id == R.id.nav_share) {
                startActIntent = new Intent(this, MainNotificationActivity.class);
                startActIntent.putExtra("userInfo", m_user);
                startActivity(startActIntent);
            } else if (id == R.id.abonement) {
                startActIntent = new Intent(this, AbonnementActivity.class);
                startActIntent.putExtra("userInfo", m_user);
                startActivity(startActIntent);
            } else if (id == R.id.contact) {
                startActIntent = new Intent(this, ContactActivity.class);
                startActIntent.putExtra("userInfo", m_user);
                startActivity(startActIntent);
            } else if (id == R.id.logout) {
                // Blanking the stored credentials and server info keeps the next launch from
                // reusing this login; commit writes them synchronously before the login screen
                // starts.
                if(sharedpreferences!=null) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("Account", "");
                    editor.putString("Username", "");
                    editor.putString("Password", "");
                    editor.putString("SERVER_INFO", "");
                    editor.commit();
                }
                Intent startlogActIntent = new Intent(this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes this and earlier screens, so Back from the
                // login screen cannot return here.
                startlogActIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(startlogActIntent);
            }
        }catch(Exception e){e.printStackTrace();}

        // The drawer closes after every item, including ids that match no branch.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    //-----
    public class NotificationTask extends AsyncTask<String, Void, String> {

        /**
         * Must be built as an inner instance so onPostExecute can reach devAdapter, listDev and
         * m_progressDialog.
         */
        NotificationTask() {}

        @Override
        protected String doInBackground(String... urls) {
            try {
                // Runs off the main thread and returns the whole body, or null after any failure,
                // which onPostExecute receives as result.
                URL url = new URL(urls[0]);
                InputStream in = url.openStream();

                StringBuilder response = new StringBuilder();
                BufferedReader rd = new BufferedReader(new InputStreamReader(in));
                String line;
                // Lines are joined with no separator; that is harmless for JSON, where line breaks
                // carry no meaning.
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                }
                in.close();
                return response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread. It replaces both lists with the new rows, so any vehicle
            // filter chosen earlier isn't applied until its OK is pressed again.
            ParseData parseData=new ParseData();

            try {
                devAdapter.clear();
                listDev.clear();
                // The reply must be a JSON array. Each element has a "type", a "valueAlarm" and a
                // "valueNotification" string, and that string is itself JSON and parsed a second
                // time.
                JSONArray jsonArrayData =new JSONArray(result);

                for (int i=0;i<jsonArrayData.length();i++) {
                    String valueAlarm=parseData.getItemFromString(jsonArrayData.getJSONObject(i), "valueAlarm");
                    String valueNotification=parseData.getItemFromString(jsonArrayData.getJSONObject(i), "valueNotification");
                    String typeNotification=parseData.getItemFromString(jsonArrayData.getJSONObject(i), "type");
                    //----
                    DeviceData device =parseData.parseNotificationData(new JSONObject(valueNotification));
                    device.setNotificationType(typeNotification);
                    device.setNotificationDesc(valueAlarm);
                    devAdapter.add(device);
                    listDev.add(device);
                }
            }catch (Exception e1){
                e1.printStackTrace();
            }finally {
                setProgressBarIndeterminateVisibility(false);
                m_progressDialog.dismiss();
            }
        }
    }
}
