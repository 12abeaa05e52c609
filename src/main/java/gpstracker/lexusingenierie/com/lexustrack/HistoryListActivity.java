/*
 * Shows the signed-in user's devices as a searchable list, where tapping one opens its history
 * map, and reloads that list from the server each time the screen is created or resumed. The user
 * object arrives in the launching intent under "userInfo" and is passed on to every screen started
 * from here. callService builds a request URL from the stored server setting and the user's
 * credentials and runs UserLoginTask off the UI thread. Its onPostExecute replaces the user's
 * device map, rebinds the list, refreshes the unfiltered copy that the search box filters, and may
 * start GeoCodeTask to update the rows.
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
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class HistoryListActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener{

    /**
     * Latest device-list request; callService replaces it with a new task on each call.
     */
    private UserLoginTask mAuthTask = null;
    /**
     * Devices currently bound to the list, rebuilt from m_user's device map in onCreate and after
     * each server response; GeoCodeTask also reads it.
     */
    ArrayList<DeviceData> devArray= null;
    ListView deviceList;
    DeviceCustomAdapter devAdapter;
    private SharedPreferences sharedpreferences;
    private UserData m_user= null;
    private EditText inputSearch;
    /**
     * Unfiltered copy of the device list that the search box filters from. It is only set in
     * UserLoginTask.onPostExecute, so filtering works on the devices from the latest response.
     */
    private ArrayList<DeviceData> listDev;

    /**
     * Replaced by a fresh task before each run, since an AsyncTask instance can be executed only
     * once.
     */
    GeoCodeTask geoCodeTask = new GeoCodeTask();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hist);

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

        // don't tint icons
        navigationView.setItemIconTintList(null);

        // Wires the search box before the adapter exists; the watcher reads devAdapter only when
        // text changes, so it uses whichever adapter is current at that moment.
        createSearchBar();

        try{
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences
                    (HistoryListActivity.this);
            // The list is built from the user passed by the caller under "userInfo". Any failure
            // in this block is caught and printed, so the drawer setup and service call below
            // still run.
            m_user = (UserData) getIntent().getSerializableExtra("userInfo");
            devArray = new ArrayList<>(m_user.getDevList().values());

            devAdapter = new DeviceCustomAdapter(this, R.layout.row, devArray);
            deviceList = findViewById(R.id.listView);
            deviceList.setItemsCanFocus(false);
            deviceList.setAdapter(devAdapter);

            deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    Intent i = new Intent(HistoryListActivity.this, HistorySplitedMap.class);
                    i.putExtra("userInfo", m_user);
                    // Reads from the adapter's data rather than devArray because, after a search,
                    // the row position indexes the filtered list.
                    i.putExtra("selectedDev", devAdapter.getData().get(position));
                    startActivity(i);
                }
            });

            android.support.v7.app.ActionBar ab = getSupportActionBar();
            ab.setTitle(getResources().getString(R.string.history));
        }catch (Exception e){e.printStackTrace();}

        Navigation.setGeneralsNav(navigationView, m_user);
        callService();
    }

    private void createSearchBar() {
        try{
            inputSearch = findViewById(R.id.inputSearch);
            inputSearch.setSelected(false);
            inputSearch.addTextChangedListener(new TextWatcher()
            {
                public void onTextChanged(CharSequence cs, int start, int before, int count)
                {
                    try{
                        // A non-empty query keeps devices whose trimmed, lower-cased name contains
                        // the trimmed, lower-cased query; for example " Truck" matches "My TRUCK
                        // 1". An empty or null query restores the full list.
                        if(cs != null && !cs.toString().equals("")) {
                            devAdapter.clear();
                            for (int i = 0; i < listDev.size(); i++)
                                if (listDev.get(i).getDevName().trim().toLowerCase().
                                        contains(cs.toString().toLowerCase().trim()))
                                    devAdapter.add(listDev.get(i));
                        }else{
                            devAdapter.clear();
                            devAdapter.addAll(listDev);
                        }
                        devAdapter.notifyDataSetChanged();
                        // A new adapter is built over the filtered data and set on the list, so
                        // the next filter and any row tap use this adapter.
                        devAdapter = new DeviceCustomAdapter(HistoryListActivity.this, R.layout.row, devAdapter.getData());
                        deviceList.setAdapter(devAdapter);
                    }catch (Exception e){e.printStackTrace();}
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                public void afterTextChanged(Editable cs){
                }
            });
        }catch (Exception e){e.printStackTrace();}

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // shut.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the options menu has no entries.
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
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        try{
            // Each entry starts its screen with the same user object under "userInfo"; choosing
            // history starts a new instance of this activity.
            if (id == R.id.home) {
                Intent i = new Intent(HistoryListActivity.this, HomeActivity.class);
                i.putExtra("userInfo", m_user);
                startActivity(i);
            }else if (id == R.id.last_pos) {
                Intent i = new Intent(HistoryListActivity.this, LastPosListActivity.class);
                i.putExtra("userInfo", m_user);
                startActivity(i);
            } else if (id == R.id.history) {
                Intent i = new Intent(HistoryListActivity.this, HistoryListActivity.class);
                i.putExtra("userInfo", m_user);
                startActivity(i);
            }else if (id == R.id.car_group) {
                Intent i = new Intent(HistoryListActivity.this, GroupCarMapActivity.class);
                i.putExtra("userInfo", m_user);
                startActivity(i);
            }else if (id == R.id.repport) {
                Intent i = new Intent(HistoryListActivity.this, MainReportListActivity.class);
                i.putExtra("userInfo", m_user);
                startActivity(i);
            }else if (id == R.id.alarm) {
                Intent i = new Intent(HistoryListActivity.this, AlarmListActivity.class);
                i.putExtra("userInfo", m_user);
                startActivity(i);
            }else if (id == R.id.turn_off_on) {
                Intent i = new Intent(HistoryListActivity.this, TurnONOFFActivity.class);
                i.putExtra("userInfo", m_user);
                startActivity(i);
            } else if (id == R.id.nav_radar) {
                Intent i = new Intent(HistoryListActivity.this, RadarAcivity.class);
                i.putExtra("userInfo", m_user);
                startActivity(i);
            } else if (id == R.id.nav_maintenance) {
                Intent i = new Intent(HistoryListActivity.this, MaintenanceActivity.class);
                i.putExtra("userInfo", m_user);
                startActivity(i);
            }else if (id == R.id.nav_share) {
                Intent i = new Intent(HistoryListActivity.this, MainNotificationActivity.class);
                i.putExtra("userInfo", m_user);
                startActivity(i);
            }else if (id == R.id.abonement) {
                Intent i = new Intent(HistoryListActivity.this, AbonnementActivity.class);
                i.putExtra("userInfo", m_user);
                startActivity(i);
            }else if (id == R.id.contact) {
                Intent i = new Intent(HistoryListActivity.this, ContactActivity.class);
                i.putExtra("userInfo", m_user);
                startActivity(i);
            } else if (id == R.id.logout) {
                // Logout blanks the stored account, username, password and server keys; commit
                // writes them synchronously before the login screen starts.
                if(sharedpreferences != null){
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("Account", "");
                    editor.putString("Username", "");
                    editor.putString("Password", "");
                    editor.putString("SERVER_INFO", "");
                    editor.commit();
                }
                // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the login
                // screen cannot return to this signed-in screen.
                startActivity(new Intent(HistoryListActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        }catch (Exception e){e.printStackTrace();}

        // Runs after every item, including logout, and returning true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void callService() {
        try{
            mAuthTask = new UserLoginTask(m_user.getUsername(), m_user.getPassword());

            // Appends the URL-encoded account, username and password to the stored server URL,
            // followed by the fixed g=all and l=1 parameters.
            String url = ServiceUtil.getServerURL(sharedpreferences);
            url += "&a="+ServiceUtil.encode(m_user.getAccount())+"&u="+ ServiceUtil.encode(m_user.getUsername()) + "&p="
                    + ServiceUtil.encode(m_user.getPassword()) +"&g=all&l=1" ;

            // From Honeycomb on, the thread-pool executor lets this request run alongside other
            // AsyncTasks instead of queuing behind them on the default serial executor; older
            // versions use plain execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            }else{
                mAuthTask.execute(url);
            }

        }catch (Exception e){e.printStackTrace();}
    }


    /**
     * Fetches the device list from the URL given to execute and applies the response on the UI
     * thread.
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
            // Runs on a background thread; only the first URL passed to execute is used.
            return ServiceUtil.GET(urls[0]);
        }

        @Override
        protected void onPostExecute(final String data) {
            ParseData parseData = new ParseData();
            try {
                JSONObject mainJsonObject = new JSONObject(data);
                // A response carrying an "Error" item is dropped, leaving the shown list and the
                // user's devices unchanged.
                if( parseData.getItemFromString(mainJsonObject, "Error") != null)
                    return;

                Object acc = parseData.getItemFromString(mainJsonObject, "Account");
                Object acc_desc = parseData.getItemFromString(mainJsonObject, "Account_desc");
                Object timeZone = parseData.getItemFromString(mainJsonObject, "TimeZone");

                String username = mEmail;                String password = mPassword;
                // The parsed map is a LinkedHashMap, so devArray lists the devices in the order
                // parseData inserted them.
                LinkedHashMap<String, DeviceData> listdev = parseData.parseData(mainJsonObject, false);
                m_user.setDevList(listdev);

                devArray = new ArrayList<>(m_user.getDevList().values());

                // Geocoding starts only when the current adapter already holds rows; the task
                // works on devArray, which was rebuilt just above.
                if(devAdapter.getData()!= null && devAdapter.getData().size()>0) {
                    try{
                        geoCodeTask = new GeoCodeTask();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                            geoCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        }else{
                            geoCodeTask.execute("");
                        }

                    }catch (Exception e){e.printStackTrace();}
                }

                try{
                    devAdapter.notifyDataSetChanged();
                    // A new adapter is bound to the fresh list, and listDev gets its own copy so
                    // that clearing and refilling the adapter during a search does not touch the
                    // list that searches filter from.
                    devAdapter = new DeviceCustomAdapter(HistoryListActivity.this, R.layout.row, devArray);
                    deviceList.setAdapter(devAdapter);

                    listDev = new ArrayList<>();
                    listDev.addAll(devArray);
                }catch (Exception e){e.printStackTrace();}


            } catch (Exception e) {e.printStackTrace();}

        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Updates the shown rows in two steps: updateViewWithoutRendering runs on a background thread
     * with the current devArray, then refreshList runs on the UI thread once the request returns.
     */
    public class GeoCodeTask extends AsyncTask<String, Void, String> {

        GeoCodeTask(){

        }

        @Override
        protected String doInBackground(String... urls) {

                devAdapter.updateViewWithoutRendering(devArray);

            return ServiceUtil.GET(urls[0]);
        }

        @Override
        protected void onPostExecute(final String data) {

            try{
                devAdapter.refreshList();
            } catch (Exception e) { e.printStackTrace();}


        }
    }

    @Override
    public void onResume() {
        // Runs after onCreate and on every return to this screen, so the device list is fetched
        // again each time the screen becomes visible.
        super.onResume();

        callService();

    }

}
