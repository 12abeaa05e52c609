/*
 * Shows radar alerts for the user's devices as a list, fetched from a server for a start and end
 * time, with a device filter dialog and a date and time range picker. onCreate reads the UserData
 * extra, sets the default range, binds the adapter and starts callNotificationService. That builds
 * the request URL and runs NotificationTask, which reads the body off the UI thread and then, in
 * onPostExecute, parses the JSON array into DeviceData rows held in both the adapter and listDev.
 * The filter dialog is built once and rebuilds the adapter from listDev. The date menu chains four
 * pickers, and only the last one reloads.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import android.app.DatePickerDialog;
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
import gpstracker.lexusingenierie.com.lexustrack.data.RadarData;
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

public class RadarAcivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Read from the "userInfo" intent extra; its credentials go into every request URL, and it is
	 * passed on to every activity started from the drawer.
	 */
	private UserData m_user= null;
    private NotificationCustomAdapter devAdapter = null;
    private ArrayList<DeviceData> devArray = null;
	private ListView deviceList = null;
	private DatePickerDialog fromDatePickerDialog=null;
	private DatePickerDialog toDatePickerDialog=null;
	private TimePickerDialog fromTimePickerDialog=null;
	private TimePickerDialog toTimePickerDialog=null;
	private SharedPreferences sharedpreferences=null;
	/**
	 * Both range bounds are epoch milliseconds and are divided by 1000 when sent. The end is set
	 * in onCreate from the user's timezone; the start defaults to MarkerUtil.getLastMonthDate().
	 */
	private long m_lngToDate;
	private long m_lngFromDate = MarkerUtil.getLastMonthDate();
    /**
     * Every row parsed from the latest response, unfiltered; the filter's OK button rebuilds the
     * adapter from this list without a new request.
     */
    private ArrayList<DeviceData> listDev=new ArrayList<DeviceData>();
    /**
     * Built once in createFilterDialog and reused on every filter tap, so checked rows persist
     * between openings.
     */
    private android.support.v7.app.AlertDialog m_filterdialog=null;
    /**
     * Guard read by the filter listener: while false, a programmatic uncheck of row 0 does not
     * spread to the device rows.
     */
    boolean selectAll=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_acivity);
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.iconmenu);
        DrawerLayout drawer =  findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView =  findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        sharedpreferences= PreferenceManager.getDefaultSharedPreferences(this);
        // Any exception in this block, such as a missing userInfo extra, skips the rest of the
        // setup with nothing logged.
        try {
            m_user = (UserData) getIntent().getSerializableExtra("userInfo");
            m_lngToDate= MarkerUtil.getToDate(null,m_user.getTimezone());
            devArray = new ArrayList<DeviceData>();
            devAdapter = new NotificationCustomAdapter(this,R.layout.rowrep_notification, devArray,m_user);
            deviceList = findViewById(R.id.listViewRepport);
            deviceList.setItemsCanFocus(false);
            deviceList.setAdapter(devAdapter);
            Navigation.setGeneralsNav( navigationView,m_user);
            // The request is started before the filter dialog is built, but onPostExecute runs on
            // the UI thread only after onCreate returns, so m_filterdialog exists by the time rows
            // arrive.
            callNotificationService();
            // Nested so that a failure building the dialog still lets the toolbar title be set.
            try {
                createFilterDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            getSupportActionBar().setTitle(getResources().getString(R.string.radar));
        } catch (Exception e) {
        }
    }

    private void createFilterDialog(){

        try {
            android.support.v7.app.AlertDialog.Builder builder= new android.support.v7.app.AlertDialog.Builder(this);
            // The arrays have one slot per device plus slot 0 for "Select all", and device slots
            // follow map iteration order; with 3 devices each array has length 4, with devices at
            // 1 to 3.
            String[] devArrayName=new String[m_user.getDevList().size()+1];
            final String[] devArrayID=new String[m_user.getDevList().size()+1];
            final boolean[] devArraySelect=new boolean[m_user.getDevList().size()+1];
            Iterator<Map.Entry<String, DeviceData>> iterator = m_user.getDevList().entrySet().iterator();
            DeviceData dev =null;
            devArrayName[0]="Select all";
            devArrayID[0]="all";
            // Every row starts checked, so an untouched filter keeps all devices.
            devArraySelect[0]=true;
            int i=1;
            while (iterator.hasNext()) {
                Map.Entry<String, DeviceData> pair = iterator.next();
                dev = m_user.getDevList().get(pair.getKey());
                devArrayName[i]= dev.getDevName();
                devArrayID[i]= dev.getDevID();
                devArraySelect[i]=true;
                i++;
            }
            builder.setMultiChoiceItems(devArrayName, devArraySelect, new DialogInterface.OnMultiChoiceClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which,
                                    boolean isChecked) {

                    try {
                        if(which ==0){

                            // Toggling "Select all" mirrors its state onto every device row
                            if(selectAll){
                                // performItemClick re-enters this listener with which set to i,
                                // which updates devArraySelect[i]. Only rows whose check differs
                                // from the new "Select all" state are clicked: checking it clicks
                                // the unchecked rows and unchecking it clicks the checked ones.
                                for (int i=1;i<devArrayID.length;i++) {
                                    if((isChecked&&!m_filterdialog.getListView().isItemChecked(i))||(!isChecked&&m_filterdialog.getListView().isItemChecked(i))){

                                        m_filterdialog.getListView().performItemClick(m_filterdialog.getListView(), i,0);

                                    }
                                }


                            }

                        }else{
                            // Unchecking a device unchecks "Select all" without clearing the other rows
                            if(!isChecked&&m_filterdialog.getListView().isItemChecked(0)){
                                // With selectAll false, the re-entrant call for row 0 skips the
                                // cascade loop, so only row 0 unchecks; the flag is restored right
                                // after.
                                selectAll=false;
                                m_filterdialog.getListView().performItemClick(m_filterdialog.getListView(), 0,0);
                                selectAll=true;
                            }
                        }
                        // This array is the filter state read by the OK button.
                        devArraySelect[which]=isChecked;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // With cancel disabled, back and outside taps do not close the dialog; only OK does.
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.filtervehicule));

            builder.setPositiveButton(getString(R.string.cast_tracks_chooser_dialog_ok), new  DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {

                        // Rebuilds the visible list in listDev order, keeping each row whose
                        // device ID matches a checked ID. Slot 0 holds "all", which matches no
                        // device ID unless a device really has that ID, so selection rests on the
                        // device rows; with devices A checked and B unchecked, only A's alerts
                        // remain.
                        devAdapter.clear();
                        for (int i=0;i<listDev.size();i++) {
                            for (int j=0;j<devArraySelect.length;j++) {

                                if(devArraySelect[j]&&listDev.get(i).getDevID().equals(devArrayID[j]))	{

                                    devAdapter.add(listDev.get(i));
                                }
                            }
                        }
                        // Called after the loop so the list redraws once.
                        devAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


            });

            m_filterdialog=builder.create();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void callNotificationService(){
        try {
            // Clearing first removes the old rows while the new request is running.
            devAdapter.clear();
            NotificationTask task = new NotificationTask();
            // The query sends the range in seconds, so a start of 1,700,000,000,000 ms becomes
            // date=1700000000; account, username and password are encoded through
            // ServiceUtil.encode.
            String url=ServiceUtil.getServerNotificationSHOWNotification(sharedpreferences)+"&a="+ServiceUtil.encode(m_user.getAccount())+"&u="+ServiceUtil.encode(m_user.getUsername())+
                    "&p="+ServiceUtil.encode(m_user.getPassword())+"&type=radar&date="+(m_lngFromDate/1000)+"&dateEnd="+(m_lngToDate/1000);
            // From HONEYCOMB on, plain execute() runs tasks one at a time, so the thread-pool
            // executor lets this request run beside other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);

            } else {
                task.execute(url);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public class NotificationTask extends AsyncTask<String, Void, String> {
        NotificationTask() {}
        @Override
        protected String doInBackground(String... urls) {
            try {
                InputStream input = new URL(urls[0]).openStream();
                StringBuilder out = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                for (String line; (line = reader.readLine()) != null; ) {
                    out.append(line);
                }
                input.close();
                return out.toString();
            } catch (Exception exception) {
                exception.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            ParseData parseData =new ParseData();
            try {
                // Both lists are cleared so repeated loads replace rows rather than add to them.
                devAdapter.clear();
                listDev.clear();
                JSONArray notifications =new JSONArray(response);
                for(int j=0;j<notifications.length();j++){
                    String valueAlarm=parseData.getItemFromString(notifications.getJSONObject(j), "valueAlarm");
                    String valueNotification=parseData.getItemFromString(notifications.getJSONObject(j), "valueNotification");
                    String type=parseData.getItemFromString(notifications.getJSONObject(j), "type");
                    String radar=parseData.getItemFromString(notifications.getJSONObject(j), "radar");
                    // A missing or malformed valueNotification throws here and ends the loop,
                    // keeping only the rows added before it.
                    DeviceData dev =parseData.parseNotificationData(new JSONObject(valueNotification));
                    // A null or empty radar field leaves the row without RadarData.
                    if(!(radar==null||radar.equals(""))){
                        JSONObject radarData =new JSONObject(radar);
                        String radarId=parseData.getItemFromString(radarData, "id");
                        String name=parseData.getItemFromString(radarData, "name");
                        String lat=parseData.getItemFromString(radarData, "lat");
                        String lon=parseData.getItemFromString(radarData, "lng");
                        String speed=parseData.getItemFromString(radarData, "speed");
                        RadarData radarItem = new RadarData();
                        radarItem.setRadarID(radarId);
                        radarItem.setRadarName(name);
                        radarItem.setRadarLat(lat);
                        radarItem.setRadarLon(lon);
                        radarItem.setRadarSpeed(speed);
                        dev.setRadarData(radarItem);
                    }
                    dev.setNotificationType(type);
                    dev.setNotificationDesc(valueAlarm);
                    // New rows go into both lists without reapplying the filter, so after a reload
                    // every alert shows until OK is pressed again.
                    devAdapter.add(dev);
                    listDev.add(dev);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	@Override
	public void onBackPressed() {
		DrawerLayout drawer =  findViewById(R.id.drawer_layout);
		// Back closes an open drawer before it leaves the activity.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.radars, menu);
		return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_filter) {
            try {
                // Any failure showing the dialog, for instance when it was never built, is caught
                // so the menu tap still returns true.
                m_filterdialog.show();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                // Keeps the device list scrolled to the bottom as its contents change.
                m_filterdialog.getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }else if(id == R.id.action_date){
            final Calendar calendar = Calendar.getInstance();
            // The start picker opens on yesterday's day number, clamped to 1; on the 1st of a
            // month this gives 0, which becomes 1.
            int day = calendar.get(Calendar.DAY_OF_MONTH)-1;
            if(day<1)day=1;
            fromDatePickerDialog= new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, month, dayOfMonth);
                    // The date picker's zero-based month matches Calendar, and the hour, minutes
                    // and seconds are kept from the moment the date is picked until the time
                    // picker overrides hour and minute.
                    m_lngFromDate = newDate.getTime().getTime();

                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), day);
            fromTimePickerDialog= new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    Calendar newDate = Calendar.getInstance();
                    // Starts from the date just chosen, so the start date must be set before the
                    // start time, which the display order ensures.
                    newDate.setTimeInMillis(m_lngFromDate);
                    newDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    newDate.set(Calendar.MINUTE, minute);

                    m_lngFromDate = newDate.getTime().getTime();
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
            fromDatePickerDialog.setTitle(getString(R.string.start_date));
            fromTimePickerDialog.setTitle(getString(R.string.start_time));
            toDatePickerDialog= new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, month, dayOfMonth);
                    // Sets only the end date; the end time picker then adjusts hour and minute of
                    // this value.
                    m_lngToDate= newDate.getTime().getTime();

                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            toTimePickerDialog= new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.setTimeInMillis(m_lngToDate);
                    newDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    newDate.set(Calendar.MINUTE, minute);

                    m_lngToDate = newDate.getTime().getTime();
                    // Only this last step reloads; dismissing the end time picker keeps the new
                    // values without fetching.
                    callNotificationService();

                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
            toDatePickerDialog.setTitle(getString(R.string.end_date));
            toTimePickerDialog.setTitle(getString(R.string.end_time));
            // Shown in reverse so the start date picker ends up on top
            toTimePickerDialog.show();
            toDatePickerDialog.show();
            fromTimePickerDialog.show();
            fromDatePickerDialog.show();
        }

        // The date action falls through to the superclass instead of returning true.
        return super.onOptionsItemSelected(item);
    }

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();
		try {
			// Each drawer entry starts its screen with the same userInfo extra and leaves this
			// activity on the back stack; nav_radar opens another instance of this screen.
			if (id == R.id.home) {
				Intent i = new Intent(this, HomeActivity.class);
				i.putExtra("userInfo",m_user);
				startActivity(i);
			} else if (id == R.id.last_pos) {
				Intent i = new Intent(this, LastPosListActivity.class);
				i.putExtra("userInfo",m_user);
				startActivity(i);
			} else if (id == R.id.history) {
				Intent i = new Intent(this, HistoryListActivity.class);
				i.putExtra("userInfo",m_user);
				startActivity(i);
			} else if (id == R.id.car_group) {
				Intent i = new Intent(this, GroupCarMapActivity.class);
				i.putExtra("userInfo",m_user);
				startActivity(i);
			}else if (id == R.id.repport) {
				Intent i = new Intent(this, MainReportListActivity.class);
				i.putExtra("userInfo",m_user);
				startActivity(i);
			}else if (id == R.id.alarm) {
				Intent i = new Intent(this, AlarmListActivity.class);
				i.putExtra("userInfo",m_user);
				startActivity(i);
			}else if (id == R.id.turn_off_on) {
				Intent i = new Intent(this, TurnONOFFActivity.class);
				i.putExtra("userInfo",m_user);
				startActivity(i);
			} else if (id == R.id.nav_radar) {
				Intent i = new Intent(this, RadarAcivity.class);
				i.putExtra("userInfo",m_user);
				startActivity(i);
			} else if (id == R.id.nav_maintenance) {
				Intent i = new Intent(this, MaintenanceActivity.class);
				i.putExtra("userInfo",m_user);
				startActivity(i);
			} else if (id == R.id.nav_share) {
				Intent i = new Intent(this, MainNotificationActivity.class);
				i.putExtra("userInfo",m_user);
				startActivity(i);
			}else if (id == R.id.abonement) {
				Intent i = new Intent(this, AbonnementActivity.class);
				i.putExtra("userInfo",m_user);
				startActivity(i);
			}else if (id == R.id.contact) {
				Intent i = new Intent(this, ContactActivity.class);
				i.putExtra("userInfo",m_user);
				startActivity(i);
			} else if (id == R.id.logout) {
				// Logout blanks the stored credentials and server info; commit writes them
				// synchronously before the login screen starts.
				if(sharedpreferences!=null){
					SharedPreferences.Editor editor = sharedpreferences.edit();
					editor.putString("Account",  "");
					editor.putString("Username",  "");
					editor.putString("Password",  "");
					editor.putString("SERVER_INFO",  "");
					editor.commit();
				}
				Intent i = new Intent(this, LoginActivity.class);
				// These flags clear the task, so back cannot return to this screen after logout.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The drawer closes after every selection, including ids with no branch, and returning
		// true marks the item as selected.
		DrawerLayout drawer =  findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}
}
