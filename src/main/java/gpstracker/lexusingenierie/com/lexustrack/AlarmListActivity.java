/*
 * Lists the signed-in user's tracked devices so one can be picked for alarm settings, and keeps
 * that list current from the server. The user object arrives as the "userInfo" extra and its
 * device map seeds the list; tapping a row opens AlarmChangeActivity with the user and that
 * device. On create and on every resume, callService sends a GET carrying the account, username
 * and password, and UserLoginTask parses the JSON on the UI thread, replaces the user's device
 * map, rebuilds the adapter and keeps an unfiltered copy in listDev, which the search box filters
 * by name. GeoCodeTask then asks the adapter to update and refresh its rows. The drawer routes to
 * the app's other screens, each given the same user.
 */
package gpstracker.lexusingenierie.com.lexustrack;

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
import android.widget.EditText;
import android.widget.ListView;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.DeviceCustomAdapter;
import gpstracker.lexusingenierie.com.lexustrack.utils.Navigation;
import gpstracker.lexusingenierie.com.lexustrack.utils.ParseData;
import gpstracker.lexusingenierie.com.lexustrack.utils.ServiceUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class AlarmListActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    ListView deviceList;
    /**
     * Devices of m_user as a list; rebuilt from the user's device map after each successful fetch
     * and read by GeoCodeTask.
     */
    ArrayList<DeviceData> devArray = null;
    /**
     * Replaced by a new adapter on each search change and each refresh, and attached to deviceList
     * each time, so this field names the adapter on screen; the row click handler reads from it.
     */
    DeviceCustomAdapter devAdapter;

    private UserData m_user = null;
    /**
     * Most recently started fetch task; callService makes a new one per call because an AsyncTask
     * instance can run only once.
     */
    private UserLoginTask mAuthTask;

    /**
     * Replaced by a fresh task before each run in UserLoginTask.onPostExecute.
     */
    GeoCodeTask geoCodeTask = new GeoCodeTask();

    private SharedPreferences sharedpreferences;
    private EditText inputSearch;
    /**
     * Unfiltered copy of the last fetched devices and the source the search filter draws from; it
     * stays null until the first successful response.
     */
    private ArrayList<DeviceData> listDev;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.iconmenu);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // m_user must be supplied by the launching intent, because the adapter setup below and
        // callService both dereference it.
        m_user = (UserData) getIntent().getSerializableExtra("userInfo");

        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

        // The search listener is attached before the adapter exists, but it only touches
        // devAdapter once the text changes.
        createSearchBar();
        // Any failure in this block is only printed, so the activity can stay open without an
        // adapter while the navigation setup and request below still run.
        try {
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(AlarmListActivity.this);
            devArray = new ArrayList<>(m_user.getDevList().values());
            devAdapter = new DeviceCustomAdapter(AlarmListActivity.this, R.layout.row, devArray);
            deviceList = findViewById(R.id.listView);
            deviceList.setItemsCanFocus(false);

            // Assign adapter to ListView
            deviceList.setAdapter(devAdapter);
            // ListView Item Click Listener
            deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

                    Intent intent = new Intent(AlarmListActivity.this, AlarmChangeActivity.class);
                    intent.putExtra("userInfo", m_user);
                    // Takes the row from the adapter currently shown, so while a filter is active
                    // the position maps into the filtered rows, not into devArray.
                    intent.putExtra("selectedDev", devAdapter.getData().get(position));
                    startActivity(intent);
                }
            });
            getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_alarm));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Navigation.setGeneralsNav(navigationView, m_user);
        // onResume also calls this and runs right after onCreate on a first start, so a launch
        // sends two requests.
        callService();
    }

    private void createSearchBar(){
        try{
            inputSearch = findViewById(R.id.inputSearch);
            inputSearch.setSelected(false);

            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                    // When user changed the Text
                    try
                    {
                    // Null or empty text restores the full list; whitespace-only text goes to the
                    // filter branch, where it trims to an empty pattern that every name contains.
                    if(cs != null && !cs.toString().equals(""))
                    {
                        devAdapter.clear();

                        // Matching ignores case and surrounding spaces on both sides: typing "
                        // Car" keeps a device named "My car 2", since "my car 2" contains "car".
                        // The loop needs listDev, which is set only after the first successful
                        // fetch; before then the size call throws, the exception is printed below,
                        // and the list stays cleared.
                        for(int i = 0; i < listDev.size(); i++){
                            if(listDev.get(i).getDevName().trim().toLowerCase().contains(cs.toString().toLowerCase().trim()))
                                devAdapter.add(listDev.get(i));
                        }
                    }
                    else{
                        devAdapter.clear();
                        devAdapter.addAll(listDev);
                    }
                    devAdapter.notifyDataSetChanged();
                        // The filtered rows are wrapped in a new adapter and attached, so row
                        // clicks and the next filter go through this adapter via the devAdapter
                        // field.
                        devAdapter = new DeviceCustomAdapter(AlarmListActivity.this, R.layout.row, devAdapter.getData ());
                        deviceList.setAdapter(devAdapter);


                }catch(Exception e){
                    e.printStackTrace();
                }
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3)
                {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                }

            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the toolbar shows no options items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Every entry except logout starts its screen with the current user as "userInfo"; the
        // alarm entry starts a new instance of this same activity on top.
        try {
            if (id == R.id.home) {
                Intent intent = new Intent(AlarmListActivity.this, HomeActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.last_pos) {
                Intent intent = new Intent(AlarmListActivity.this, LastPosListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.history) {
                Intent intent = new Intent(AlarmListActivity.this, HistoryListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.car_group) {
                Intent intent = new Intent(AlarmListActivity.this, GroupCarMapActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.repport) {
                Intent intent = new Intent(AlarmListActivity.this, MainReportListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.alarm) {
                Intent intent = new Intent(AlarmListActivity.this, AlarmListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.turn_off_on) {
                Intent intent = new Intent(AlarmListActivity.this, TurnONOFFActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.nav_radar) {
                Intent intent = new Intent(AlarmListActivity.this, RadarAcivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.nav_maintenance) {
                Intent intent = new Intent(AlarmListActivity.this, MaintenanceActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.nav_share) {
                Intent intent = new Intent(AlarmListActivity.this, MainNotificationActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.abonement) {
                Intent intent = new Intent(AlarmListActivity.this, AbonnementActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }else if (id == R.id.contact) {
                Intent intent = new Intent(AlarmListActivity.this, ContactActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.logout) {
                // Logout blanks the four stored login keys; commit writes synchronously, so they
                // are cleared before the login screen starts. The null check skips clearing if the
                // preferences were never loaded.
                if (sharedpreferences != null) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("Account", "");
                    editor.putString("Username", "");
                    editor.putString("Password", "");
                    editor.putString("SERVER_INFO","");
                    editor.commit();
                }
                // NEW_TASK together with CLEAR_TASK empties the back stack, so back from the login
                // screen cannot return here.
                startActivity(new Intent(AlarmListActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // The drawer is closed whichever entry was picked, and returning true marks the item as
        // handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void callService()
    {
        try
        {
            // executeOnExecutor exists only from Honeycomb on; the thread pool lets this request
            // run alongside other AsyncTasks instead of waiting on the default serial executor.
            // Both branches build the same URL.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mAuthTask = new UserLoginTask(m_user.getUsername(), m_user.getPassword());
                // Appends the URL-encoded account, username and password to the stored server URL,
                // followed by g=all and l=1.
                String strURL = ServiceUtil.getServerURL(sharedpreferences) + "&a=" + ServiceUtil.encode(m_user.getAccount())+
                        "&u="+ServiceUtil.encode(m_user.getUsername())+"&p="+ServiceUtil.encode(m_user.getPassword())+"&g=all&l=1";
                // The password is masked before logging
                Log.d("-------", strURL.replace("&p=" + ServiceUtil.encode(m_user.getPassword()), "&p=***"));
                mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strURL);
            }else{
                mAuthTask = new UserLoginTask(m_user.getUsername(), m_user.getPassword());
                String strURL = ServiceUtil.getServerURL(sharedpreferences) + "&a=" + ServiceUtil.encode(m_user.getAccount())+
                        "&u="+ServiceUtil.encode(m_user.getUsername())+"&p="+ServiceUtil.encode(m_user.getPassword())+"&g=all&l=1";
                Log.d("-------", strURL.replace("&p=" + ServiceUtil.encode(m_user.getPassword()), "&p=***"));
                mAuthTask.execute(strURL);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }



    @Override
    public void onResume()
    {
        super.onResume();
        callService();
    }



    public class UserLoginTask extends AsyncTask<String, Void, String> {

        private final String mEmail;
        private final String mPassword;

        UserLoginTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread; params[0] is the URL built in callService.
            return ServiceUtil.GET(params[0]);
        }

        @Override
        protected void onPostExecute(final String result) {
            ParseData parseData = new ParseData();
            try {
                // A null or non-JSON response throws here and is caught below, which leaves the
                // current list untouched.
                JSONObject jobj = new JSONObject(result);
                String strErrDesc = parseData.getItemFromString(jobj, "Error");
                // A response without an "Error" item counts as success; when it has one, nothing
                // on screen changes.
                if (strErrDesc == null) {

                    // Replaces the user's device map, so screens opened later with m_user receive
                    // the fresh data.
                    m_user.setDevList(parseData.parseData(jobj, false));
                    devArray = new ArrayList<>(m_user.getDevList().values());
                    // This check looks at the adapter still showing the previous list, because the
                    // new adapter is built further down.
                    if (devAdapter.getData() != null && devAdapter.getData().size() > 0) {
                        try {
                            // A new task is made each time because an AsyncTask instance can
                            // execute only once; the empty string becomes its params[0].
                            geoCodeTask = new GeoCodeTask();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                geoCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                            else geoCodeTask.execute("");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try{
                        devAdapter.notifyDataSetChanged();
                        // The fresh devArray gets a new adapter, and listDev gets its own copy, so
                        // clearing and refilling the adapter while filtering leaves the full list
                        // intact. Text still in the search box is not reapplied, so the full list
                        // shows until the text changes again.
                        devAdapter = new DeviceCustomAdapter(AlarmListActivity.this, R.layout.row, devArray);
                        deviceList.setAdapter(devAdapter);
                        listDev = new ArrayList<>();
                        listDev.addAll(devArray);
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Has the adapter update its rows from devArray on the worker thread and then refresh on the
     * UI thread; it reads the devAdapter and devArray fields when it runs, not when it is created.
     */
    public class GeoCodeTask extends AsyncTask<String, Void, String> {

        GeoCodeTask() {
        }

        @Override
        protected String doInBackground(String... params) {

            devAdapter.updateViewWithoutRendering(devArray);
            return ServiceUtil.GET(params[0]);
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                // Runs on the UI thread after the background work, and a failure here is only
                // printed.
                devAdapter.refreshList();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
