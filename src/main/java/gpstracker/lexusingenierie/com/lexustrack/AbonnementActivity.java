/*
 * Shows the signed-in user's devices in a list on the subscription screen. onCreate reads the
 * UserData passed under the "userInfo" extra, binds an empty DeviceAbonementAdapter to the list
 * view, then calls callService. callService builds a query URL from the saved server address and
 * the user's encoded credentials, and runs UserLoginTask to fetch it off the main thread. The
 * task's onPostExecute parses the JSON into the user's device map and adds those devices to the
 * adapter. The navigation drawer passes the same user object to other screens, or clears the
 * stored login and returns to LoginActivity.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.DeviceAbonementAdapter;
import gpstracker.lexusingenierie.com.lexustrack.utils.Navigation;
import gpstracker.lexusingenierie.com.lexustrack.utils.ParseData;
import gpstracker.lexusingenierie.com.lexustrack.utils.ServiceUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class AbonnementActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Default preferences: callService reads the server address from them, and logout blanks the
     * stored login in them.
     */
    private SharedPreferences sharedpreferences;
    /**
     * A new task is created on each callService call.
     */
    private UserLoginTask mAuthTask;
    /**
     * The adapter keeps the list created in onCreate; onPostExecute later points this field at a
     * new list built from the fetched device map.
     */
    ArrayList<DeviceData> devArray = null;
    DeviceAbonementAdapter devAdapter ;
    ListView deviceList;
    /**
     * Written in onPostExecute with a copy of the fetched devices.
     */
    private ArrayList<DeviceData> listDev ;
    /**
     * Stays null if the intent carries no "userInfo" extra; callService's first call on it then
     * throws, its catch prints the trace, and no request is sent.
     */
    private UserData m_user = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abonnement);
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
        try {
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(AbonnementActivity.this);

                try{
                    // The adapter and list view are set up before callService because
                    // onPostExecute adds into devAdapter and resets deviceList's adapter.
                    m_user = (UserData) getIntent().getSerializableExtra("userInfo");
                    devArray = new ArrayList<DeviceData>();
                    devAdapter = new DeviceAbonementAdapter(AbonnementActivity.this,R.layout.row_abo, devArray);
                    deviceList = findViewById(R.id.listViewRepport);
                    deviceList.setItemsCanFocus(false);
                    deviceList.setAdapter(devAdapter);
                    Navigation.setGeneralsNav(navigationView,m_user);
                    callService();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void callService() {
        try {
            mAuthTask = new UserLoginTask(m_user.getUsername(), m_user.getPassword());
            // Appends encoded account, username and password plus fixed g=all and l=1 to the saved
            // server URL; for account "acme" and user "bob" the query ends
            // "&a=acme&u=bob&p=<encoded password>&g=all&l=1".
            String url = ServiceUtil.getServerURL(sharedpreferences) + "&a=" + ServiceUtil.encode(m_user.getAccount()) + "&u=" + ServiceUtil.encode(m_user.getUsername()) + "&p=" + ServiceUtil.encode(m_user.getPassword()) + "&g=all&l=1";
            // The password is masked in the log output
            Log.d("call service",ServiceUtil.getServerURL(sharedpreferences) + "&a=" + ServiceUtil.encode(m_user.getAccount()) + "&u=" + ServiceUtil.encode(m_user.getUsername()) + "&p=***&g=all&l=1");
            // From API 11 on, plain execute runs tasks one after another, so the thread pool
            // executor is chosen to let this request run alongside other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            else
                mAuthTask.execute(url);
        } catch (Exception e) {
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.abonnement, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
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
            // Each branch starts its screen with m_user under "userInfo"; the abonement branch
            // starts a new instance of this same activity on top of the current one.
            if (id == R.id.home) {
                Intent h = new Intent(AbonnementActivity.this, HomeActivity.class);
                h.putExtra("userInfo",m_user);
                startActivity(h);
            } else if (id == R.id.last_pos) {
                Intent lp = new Intent(AbonnementActivity.this, LastPosListActivity.class);
                lp.putExtra("userInfo",m_user);
                startActivity(lp);
            } else if (id == R.id.history) {
                Intent hy = new Intent(AbonnementActivity.this, HistoryListActivity.class);
                hy.putExtra("userInfo",m_user);
                startActivity(hy);
            } else if (id == R.id.car_group) {
                Intent cg = new Intent(AbonnementActivity.this, GroupCarMapActivity.class);
                cg.putExtra("userInfo",m_user);
                startActivity(cg);
            } else if (id == R.id.repport) {
                Intent r = new Intent(AbonnementActivity.this, MainReportListActivity.class);
                r.putExtra("userInfo",m_user);
                startActivity(r);
            } else if (id == R.id.alarm) {
                Intent a = new Intent(AbonnementActivity.this, AlarmListActivity.class);
                a.putExtra("userInfo",m_user);
                startActivity(a);
            } else if (id == R.id.turn_off_on) {
                Intent onOff = new Intent(AbonnementActivity.this, TurnONOFFActivity.class);
                onOff.putExtra("userInfo",m_user);
                startActivity(onOff);
            } else if (id == R.id.nav_radar) {
                Intent r = new Intent(AbonnementActivity.this, RadarAcivity.class);
                r.putExtra("userInfo",m_user);
                startActivity(r);
            } else if (id == R.id.nav_maintenance) {
                Intent m = new Intent(AbonnementActivity.this, MaintenanceActivity.class);
                m.putExtra("userInfo",m_user);
                startActivity(m);
            } else if (id == R.id.nav_share) {
                Intent n = new Intent(AbonnementActivity.this, MainNotificationActivity.class);
                n.putExtra("userInfo",m_user);
                startActivity(n);
            } else if (id == R.id.abonement) {
                Intent i = new Intent(AbonnementActivity.this, AbonnementActivity.class);
                i.putExtra("userInfo",m_user);
                startActivity(i);
            } else if (id == R.id.contact) {
                Intent c = new Intent(AbonnementActivity.this, ContactActivity.class);
                c.putExtra("userInfo",m_user);
                startActivity(c);
            } else if (id == R.id.logout) {
                // Blanks the saved account, username, password and server info; commit writes
                // synchronously, so the values are cleared before LoginActivity starts.
                if (sharedpreferences != null) {
                    SharedPreferences.Editor logout = sharedpreferences.edit();
                    logout.putString("Account", "");
                    logout.putString("Username", "");
                    logout.putString("Password", "");
                    logout.putString("SERVER_INFO", "");
                    logout.commit();
                }
                // NEW_TASK with CLEAR_TASK removes this and earlier screens, so Back from the
                // login screen does not return here.
                startActivity(new Intent(AbonnementActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The drawer is closed after any item, including when a branch threw.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Fetches the URL given to execute and fills the list; the stored username and password are
     * not used by its methods, since the credentials travel in the URL.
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
            // The only parameter is the full URL; the response text from ServiceUtil.GET goes to
            // onPostExecute on the main thread.
            String url = params[0];
            return ServiceUtil.GET(url);
        }

        @Override
        protected void onPostExecute(final String result) {
            JSONObject json;
            ParseData p = new ParseData();
            try {
                // Text that is not a JSON object makes this constructor throw; the catch prints it
                // and the list stays empty.
                json = new JSONObject(result);
                // The devices are parsed only when getItemFromString finds no "Error" item in the
                // response.
                if(p.getItemFromString(json, "Error") == null){
                    LinkedHashMap<String,DeviceData> devices = p.parseData(json, false);

                    // Storing the map on m_user means later screens opened from the drawer receive
                    // the fetched devices; the LinkedHashMap keeps the order in which parseData
                    // inserted them, which becomes the row order.
                    m_user.setDevList(devices);
                    devArray = new ArrayList<>(m_user.getDevList().values());
                        deviceList.setAdapter(devAdapter );
                        listDev = new ArrayList<DeviceData>();
                        listDev.addAll(devArray);
                        // addAll appends to the adapter's own list, the one created in onCreate,
                        // and notifyDataSetChanged redraws the rows.
                        devAdapter.addAll(devArray);
                        devAdapter.notifyDataSetChanged();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Cancellation does nothing, so the list stays as it was.
         */
        @Override
        protected void onCancelled() {

        }
    }
}
