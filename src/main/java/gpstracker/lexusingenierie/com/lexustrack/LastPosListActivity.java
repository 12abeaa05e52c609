/*
 * Shows the signed-in user's devices as a list of last known positions, which can be filtered by a
 * vehicle state and by a name typed in the search box. The device list arrives inside a UserData
 * carried by the launching intent and is shown at once. UserLoginTask then refreshes it from the
 * server on create and on every resume, the reply replaces the user's device map and the full copy
 * listDev, and filterVehicleByState redraws the list. Tapping a row opens the single map for that
 * device, and the drawer starts the other screens with the same user. A local broadcast receiver,
 * registered between onResume and onPause, handles Firebase registration and push messages.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.service.SaveURLTask;
import gpstracker.lexusingenierie.com.lexustrack.utils.DeviceCustomAdapter;
import gpstracker.lexusingenierie.com.lexustrack.utils.MarkerUtil;
import gpstracker.lexusingenierie.com.lexustrack.utils.Navigation;
import gpstracker.lexusingenierie.com.lexustrack.utils.NotificationUtils;
import gpstracker.lexusingenierie.com.lexustrack.utils.ParseData;
import gpstracker.lexusingenierie.com.lexustrack.utils.ServiceUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Implements the drawer listener so that onNavigationItemSelected below receives menu taps from
 * the NavigationView set up in onCreate.
 */
public class LastPosListActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "LastPosListActivity";
    /**
     * Devices from the latest user data, in the order of the user's device map; rebuilt after each
     * successful server reply and handed to each new adapter.
     */
    ArrayList<DeviceData> devArray = null;
    private UserLoginTask mAuthTask = null;
    private UserData m_user = null;
    /**
     * Replaced with a new instance after each filter or refresh, so code that needs the current
     * rows, such as the item click handler, reads this field at the time of use instead of keeping
     * a reference.
     */
    DeviceCustomAdapter devAdapter;
    ListView deviceList;
    GeoCodeTask geoCodeTask;
    private SharedPreferences sharedpreferences;
    EditText inputSearch;
    /**
     * Full, unfiltered copy of the devices, held as a separate list from the adapter's, so
     * clearing and refilling the adapter while filtering never loses entries; both filters read
     * only from here.
     */
    private ArrayList<DeviceData> listDev;
    // broadcast receiver to check status of their message.
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * State filter; "ALL", "LATE", "RUNNING" and "PARKED" are handled, it defaults to ALL and is
     * replaced by the STATE extra of the launching intent when that extra is present.
     */
    private String mstrShowVehicles = "ALL";

    /**
     * Fetches current device data from the URL built in callService on a background thread, then
     * on the UI thread either keeps the old list or swaps in the parsed one.
     */
    public class UserLoginTask extends AsyncTask<String, Void, String> {

        private final String mEmail;
        private final String mPassword;

        UserLoginTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected String doInBackground(String... urls) {
            // Only the first URL is used; the raw reply string is passed to onPostExecute.
            return ServiceUtil.GET(urls[0]);
        }

        @Override
        protected void onPostExecute(final String response) {


            ParseData parseData = new ParseData();
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A reply holding an Error item leaves listDev and m_user untouched; only the
                // current filter is reapplied to the devices already held.
                if (parseData.getItemFromString(jsonObject, "Error") != null) {
                    filterVehicleByState();
                    return;
                }

                String strUser = mEmail;
                String strPass = mPassword;
                // The LinkedHashMap keeps the order in which parseData inserts devices, so
                // devArray and the displayed rows follow that order.
                LinkedHashMap<String, DeviceData> list = parseData.parseData(jsonObject, false);

                // Storing the list in m_user means the user object passed to other screens, and to
                // the map on a tap, carries the fresh positions.
                m_user.setDevList(list);
                devArray = new ArrayList<DeviceData>(m_user.getDevList().values());


                // This checks the adapter bound before this reply, so the row refresh task starts
                // only when the list shown had at least one device.
                if (devAdapter.getData() != null && devAdapter.getData().size() > 0) {
                    try {
                        geoCodeTask = new GeoCodeTask();
                        // From Honeycomb on, plain execute runs tasks one after another on a
                        // single thread; the thread pool lets this task run beside other tasks
                        // instead of waiting behind them.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            geoCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    "");
                        else
                            geoCodeTask.execute("");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }


                devAdapter.notifyDataSetChanged();
                // A fresh adapter over devArray is bound first, then filterVehicleByState narrows
                // it to the chosen state.
                devAdapter = new DeviceCustomAdapter(LastPosListActivity.this, R.layout.row, devArray);
                deviceList.setAdapter(devAdapter);
                // listDev must be rebuilt before filterVehicleByState runs, since that method
                // reads only listDev.
                listDev = new ArrayList<DeviceData>();
                listDev.addAll(devArray);
                filterVehicleByState();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {

        }


    }

    /**
     * Refreshes the device rows off the UI thread and rebinds the list when done; it is started
     * only from UserLoginTask after a successful reply.
     */
    public class GeoCodeTask extends AsyncTask<String, Void, String> {

        GeoCodeTask() {
        }

        @Override
        protected String doInBackground(String... urls) {
            // updateViewWithoutRendering runs on the background thread with the full devArray; the
            // GET that follows uses the empty string passed by the caller.
            devAdapter.updateViewWithoutRendering(devArray);
            return ServiceUtil.GET(urls[0]);
        }

        @Override
        protected void onPostExecute(final String response) {


            try {
                // The rebinding uses the whole devArray, so the rows shown at this point are not
                // narrowed by the state filter or the search text.
                devAdapter = new DeviceCustomAdapter(LastPosListActivity.this, R.layout.row, devArray);
                deviceList.setAdapter(devAdapter);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_track);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.iconmenu);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle links the toolbar button to the drawer; syncState sets the button to match
        // whether the drawer is currently open or closed.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps the menu icons in their own colors.
        navigationView.setItemIconTintList(null);

        // Search is set up first; its listener reads devAdapter and listDev, which are only
        // assigned below, and any failure there is caught inside the listener.
        createSearchBar();

        try {
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // userInfo is required: without it m_user is null, the rest of this block throws, and
            // the catch leaves the screen with no list and no service call.
            m_user = (UserData) getIntent().getSerializableExtra("userInfo");
            String state = (String) getIntent().getSerializableExtra("STATE");
            if (state != null)
                mstrShowVehicles = state;

            devArray = new ArrayList<>(m_user.getDevList().values());
            // listDev and devArray start with the same devices but are distinct lists.
            listDev = new ArrayList<DeviceData>(devArray);
            devAdapter = new DeviceCustomAdapter(LastPosListActivity.this, R.layout.row, devArray);

            deviceList = findViewById(R.id.listView);
            deviceList.setItemsCanFocus(false);
            deviceList.setAdapter(devAdapter);
            deviceList.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {

                            Intent intent = new Intent(LastPosListActivity.this, LastPosSingleMapActivity.class);
                            intent.putExtra("userInfo", m_user);
                            // position indexes the adapter bound at the time of the tap, which
                            // holds the filtered rows, so the chosen device is the one the user
                            // sees at that row.
                            intent.putExtra("selectedDev", devAdapter.getData().get(position));
                            LastPosListActivity.this.startActivity(intent);
                        }
                    }
            );
            Navigation.setGeneralsNav(navigationView, m_user);

            // The server refresh starts here and again in onResume, which follows onCreate, so a
            // first launch sends two requests; each reply redraws the list when it arrives.
            callService();
            getSupportActionBar().setTitle(getResources().getString(R.string.lastpos));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        /**
         * Firebase initialize.
         */
        try {
            // Defined here but registered only in onResume, so broadcasts are received only while
            // the screen is in the foreground.
            mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // checking for type intent filter
                    if (intent.getAction().equals("registrationComplete")) {
                        // On registration complete, the app subscribes to the global topic and
                        // sends the new id to the server through displayFirebaseRegId.
                        FirebaseMessaging.getInstance().subscribeToTopic("global");
                        displayFirebaseRegId();
                    } else if (intent.getAction().equals("pushNotification")) {
                        // new push notification is received
                        String message = intent.getStringExtra("message");
                        Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();
                    }
                }
            };
            // Also called once at creation, so an id already stored from an earlier registration
            // is sent without waiting for a broadcast.
            displayFirebaseRegId();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Filters the list as the user types, applying the same state rule as filterVehicleByState on
     * top of a name match.
     */
    private void createSearchBar() {
        try {
            inputSearch = findViewById(R.id.inputSearch);
            inputSearch.setSelected(false);

            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence cs, int arg1, int arg2,
                                              int arg3) {

                }

                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                          int arg3) {
                    try {
                        // Empty text falls back to the state filter alone, which restores every
                        // device matching the state.
                        if (cs != null && !cs.toString().equals("")) {
                            devAdapter.clear();
                            for (int i = 0; i < listDev.size(); i++) {
                                // The match is a case-insensitive substring test with both sides
                                // trimmed; typing " tru" keeps a device named "My Truck".
                                if (listDev.get(i).getDevName().trim().toLowerCase()
                                        .contains(cs.toString().toLowerCase().trim())) {
                                    // A state other than LATE, RUNNING or PARKED, ALL included,
                                    // keeps every name match.
                                    if (mstrShowVehicles.equals("LATE")) {
                                        // LATE is decided by MarkerUtil.isLate from the device's
                                        // date and ignition value; RUNNING and PARKED compare the
                                        // ignition value with "1" and "0".
                                        boolean bolIsLate = MarkerUtil.isLate(listDev.get(i).getDate(), listDev.get(i).getRawDataObject().getIgnition());
                                        if (bolIsLate)
                                            devAdapter.add(listDev.get(i));
                                    } else if (mstrShowVehicles.equals("RUNNING")) {
                                        if (listDev.get(i).getRawDataObject().getIgnition().equals("1"))
                                            devAdapter.add(listDev.get(i));
                                    } else if (mstrShowVehicles.equals("PARKED")) {
                                        if (listDev.get(i).getRawDataObject().getIgnition().equals("0"))
                                            devAdapter.add(listDev.get(i));
                                    } else
                                        devAdapter.add(listDev.get(i));
                                }
                            }
                        } else {
                            filterVehicleByState();
                        }
                        devAdapter.notifyDataSetChanged();
                        // The adapter is rebuilt over its own data and rebound so the ListView
                        // shows the filtered rows; later code then uses this new instance.
                        devAdapter = new DeviceCustomAdapter(LastPosListActivity.this, R.layout.row, devAdapter.getData());
                        deviceList.setAdapter(devAdapter);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable arg0) {

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Refreshes the positions each time the screen comes back to the front.
            callService();


            // register GCM registration complete receiver
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("registrationComplete"));

            // register new push message receiver
            // by doing this, the activity will be notified each time a new message arrives
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("pushNotification"));

            // clear the notification area when the app is opened
            NotificationUtils.clearNotifications(getApplicationContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // A single unregister removes the receiver from both filters it was registered for in
        // onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Sends the stored Firebase id to the server together with the user's account and password,
     * and subscribes to the allDevices topic; with no id stored it does nothing.
     */
    private void displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        String regId = pref.getString("regId", null);

        Log.e(TAG, "Firebase reg id: " + regId);
        if (!TextUtils.isEmpty(regId)) {
            try {
                FirebaseMessaging.getInstance().subscribeToTopic("allDevices");
                //save reg into server

                SaveURLTask saveRegIDTask = new SaveURLTask();
                String strSaveNotiURL = ServiceUtil.getServerNotificationURLSaveReg(sharedpreferences);
                // The account and password go through ServiceUtil.encode; the regid and os values
                // are appended as they are.
                strSaveNotiURL += "a=" + ServiceUtil.encode(m_user.getAccount()) + "&p=" + ServiceUtil.encode(m_user.getPassword()) + "&regid=" + regId + "&os=android";
                // the password is left out of the log
                Log.d("regid", "a=" + m_user.getAccount() + "&regid=" + regId + "&os=android");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    saveRegIDTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            strSaveNotiURL);
                else
                    saveRegIDTask.execute(strSaveNotiURL);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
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

    /**
     * Returns true without adding any items, so the action bar gets no options menu entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The settings item is consumed and nothing else happens.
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
        try {
            // Every destination gets the same m_user, so the next screen starts with the device
            // list last stored here.
            if (id == R.id.home) {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);

            } else if (id == R.id.last_pos) {
                // Starting this same activity again gives a new instance that reloads from m_user.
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
                // Logging out blanks the stored account, user name, password and server info, then
                // clears the task so that Back cannot return to this screen.
                if (sharedpreferences != null) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("Account", "");
                    editor.putString("Username", "");
                    editor.putString("Password", "");
                    editor.putString("SERVER_INFO", "");
                    editor.commit();
                }

                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The drawer closes after any item, including ones not handled above, and returning true
        // marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds the position request from the saved server URL and the user's account, user name and
     * password, with g=all and l=1, then runs it in a new UserLoginTask; each call replaces
     * mAuthTask.
     */
    private void callService() {
        try {
            mAuthTask = new UserLoginTask(m_user.getUsername(), m_user.getPassword());
            String strURL = ServiceUtil.getServerURL(sharedpreferences);
            String strParams = "&a=" + ServiceUtil.encode(m_user.getAccount()) + "&u=" + ServiceUtil.encode(m_user.getUsername());
            // the password is left out of the log
            Log.d("call service", strURL + strParams + "&g=all&l=1");
            strURL += strParams + "&p=" + ServiceUtil.encode(m_user.getPassword()) + "&g=all&l=1";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        strURL);
            else
                mAuthTask.execute(strURL);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Refills the adapter from listDev according to mstrShowVehicles and rebinds the list; under
     * RUNNING, three devices with ignition "1", "0" and "1" give two rows, and a state other than
     * the four handled adds no device, so the list comes up empty.
     */
    void filterVehicleByState() {
        try {
            if (!mstrShowVehicles.equals("ALL")) {
                devAdapter.clear();
                for (int i = 0; i < listDev.size(); i++) {
                    if (mstrShowVehicles.equals("LATE")) {
                        boolean bolIsLate = MarkerUtil.isLate(listDev.get(i).getDate(), listDev.get(i).getRawDataObject().getIgnition());
                        if (bolIsLate)
                            devAdapter.add(listDev.get(i));
                    } else if (mstrShowVehicles.equals("RUNNING")) {
                        if (listDev.get(i).getRawDataObject().getIgnition().equals("1"))
                            devAdapter.add(listDev.get(i));
                    } else if (mstrShowVehicles.equals("PARKED")) {
                        if (listDev.get(i).getRawDataObject().getIgnition().equals("0"))
                            devAdapter.add(listDev.get(i));
                    }
                }
            } else {
                devAdapter.clear();
                // ALL copies every device from listDev in its stored order.
                devAdapter.addAll(listDev);
            }
            devAdapter.notifyDataSetChanged();
            devAdapter = new DeviceCustomAdapter(LastPosListActivity.this, R.layout.row, devAdapter.getData());
            deviceList.setAdapter(devAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
