/*
 * Shows a searchable list of maintenance entries for all of a user's devices. onCreate reads the
 * user from the launching intent, sets up the navigation drawer and the list adapter, then starts
 * an AsyncTask that fetches maintenance data over HTTP. onPostExecute parses the JSON into the
 * adapter and keeps a full copy in listMaintenance, which the search bar's text watcher filters by
 * device name to refill the adapter. Tapping a row opens a detail screen with the user, the
 * matching device and type-specific extras, while drawer items open other screens or log out.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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
import gpstracker.lexusingenierie.com.lexustrack.data.MainMaintenanceData;
import gpstracker.lexusingenierie.com.lexustrack.data.MaintenanceItem;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.DeviceMaintReportAdapter;
import gpstracker.lexusingenierie.com.lexustrack.utils.MarkerUtil;
import gpstracker.lexusingenierie.com.lexustrack.utils.Navigation;
import gpstracker.lexusingenierie.com.lexustrack.utils.ParseData;
import gpstracker.lexusingenierie.com.lexustrack.utils.ServiceUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReportGlobalMaintenance extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    //variables
    private UserData m_user;
    /**
     * Default preferences: they supply the service base URL in callMaintenanceService and are
     * blanked on logout.
     */
    private SharedPreferences sharedpreferences;
    private long m_lngFromDate,m_lngToDate;
    private ListView deviceList;
    private DeviceMaintReportAdapter devAdapter;
    /**
     * Full, unfiltered result of the last successful load; the search filter rebuilds the adapter
     * from it. It stays null until a response containing success true is parsed.
     */
    private ArrayList<MaintenanceItem> listMaintenance;
    private EditText inputSearch;
    /**
     * Kept so the anonymous listeners can hand the activity to the adapter and to MarkerUtil.
     */
    private ReportGlobalMaintenance thisActivity;
    /**
     * Optional type filter: when non-empty, callMaintenanceService appends "&type=" plus this
     * value to the request.
     */
    private  String m_type="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_global_maintenance);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // m_user is assigned before the date extras, so it is still set if a missing "from" or
        // "to" extra makes the (Long) unboxing throw; that exception is printed and onCreate
        // continues.
        try {
            //Getting tha bundle information
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
            m_user = (UserData) getIntent().getSerializableExtra("userInfo");
            Navigation.setGeneralsNav(navigationView, m_user);
            m_lngFromDate=(Long) getIntent().getSerializableExtra("from");
            m_lngToDate =(Long) getIntent().getSerializableExtra("to");
        }catch(Exception e){
            e.printStackTrace();
        }

        final String[] operations = new String[] { "drain","card","insurance","visit","interviews" };


        final String[] operationsNames = new String[] { getString(R.string.drainOp),getString(R.string.card),getString(R.string.insurance),
                getString(R.string.visite),getString(R.string.interviews) };
        try {
            inputSearch= findViewById(R.id.inputSearchMaintenanceReport);
            inputSearch.setSelected(false);
            deviceList = findViewById(R.id.listViewMaintenance);
            thisActivity=this;
            // The adapter starts with an empty list and is filled later by
            // MaintenanceTask.onPostExecute.
            devAdapter = new DeviceMaintReportAdapter(thisActivity, R.layout.row_maint_report, new ArrayList<MaintenanceItem>(), m_user,thisActivity);
            deviceList.setItemsCanFocus(false);
            deviceList.setAdapter(devAdapter);

            // position indexes the adapter's current, possibly filtered, data, so the tapped entry
            // is taken from devAdapter.getData() rather than from listMaintenance.
            deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                    Intent intent = new Intent(ReportGlobalMaintenance.this, MaintenanceDetailType1Activity.class);
                    intent.putExtra("userInfo", m_user);
                    MaintenanceItem selectedMaintenance = devAdapter.getData().get(position);
                    // Linear search over the user's devices for the entry's device ID. The loop
                    // stops at the first match, and if nothing matches no "selectedDev" extra is
                    // added.
                    ArrayList<DeviceData> listDevice = new ArrayList<>(m_user.getDevList().values());
                    for (int i = 0; i < listDevice.size(); i++) {
                        if (listDevice.get(i).getDevID().equals(selectedMaintenance.getDevID())) {
                            intent.putExtra("selectedDev", listDevice.get(i));
                            break;
                        }
                    }
                       // MarkerUtil adds extras chosen by the maintenance type and returns the
                       // intent that is then started.
                       intent=MarkerUtil.fillMaintenanceIntentType2(intent,selectedMaintenance.getType(),thisActivity);
                    startActivity(intent);
                }
            });

            // The request is only queued here; results arrive asynchronously, so the list is empty
            // until onPostExecute runs.
            callMaintenanceService();
            createSearchBar();
            // getSupportActionBar is non-null because setSupportActionBar was called earlier in
            // onCreate.
            getSupportActionBar().setTitle(getResources().getString(R.string.report_maintenance));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request from the preference-based service URL, the URL-encoded account, username
     * and password, plus an optional type suffix, e.g. m_type "visit" gives "&type=visit". It then
     * starts MaintenanceTask.
     */
    private void callMaintenanceService(){
        String url = "";
        try {
            MaintenanceTask task = new MaintenanceTask();
            String strType = "";
            if (!m_type.equals(""))
                strType = "&type=" + m_type;
            url = ServiceUtil.getMaintenanceAll(sharedpreferences) + "a=" + ServiceUtil.encode(m_user.getAccount()) + "&u=" + ServiceUtil.encode(m_user.getUsername()) + "&p=" + ServiceUtil.encode(m_user.getPassword()) + strType;
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            // From API 11 on, executeOnExecutor with the thread pool lets this task run alongside
            // other AsyncTasks instead of waiting in the default serial queue; older versions use
            // plain execute.
            if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            } else {
                task.execute(url);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    //Maintenance service
    public class MaintenanceTask extends AsyncTask<String, Void, String> {

        MaintenanceTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            String strResponse = ServiceUtil.GET(params[0]);
            return strResponse;
        }

        @Override
        protected void onPostExecute(String response) {
            ParseData parser = new ParseData();
            //adding data list maintenance
            devAdapter.getData().clear();
            // Success is detected by a plain substring test on the raw text for success":true;
            // JSON parsing happens only after it passes.
            if (response.contains("success\":true")) {
                //reading data from json
                try {
                    if (!response.isEmpty()) {
                        MainMaintenanceData mainMaint = parser.parseMaintenanceService(new JSONObject(response), null);
                        // Items are appended to the adapter in the order the parser returns them.
                        for (int i = 0; i < mainMaint.getMaintenanceITems().size(); i++) {
                            devAdapter.add(mainMaint.getMaintenanceITems().get(i));

                        }
                        // A separate list is used so that the filter's devAdapter.clear() does not
                        // also empty the master copy.
                        listMaintenance = new ArrayList<MaintenanceItem>();
                        listMaintenance.addAll(devAdapter.getData());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs on both the success and failure paths so the view always reflects the cleared
            // or refilled data.
            devAdapter.notifyDataSetChanged();

        }

        @Override
        protected void onCancelled() {
        }
    }


    /**
     * Attaches the filtering watcher to the search field; only onTextChanged does any work.
     */
    private void createSearchBar() {
        try {
            inputSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                          int arg3) {
                    // When user changed the Text
                    try {
                        // Matching is a case-insensitive substring test with both sides trimmed:
                        // typing " Tru" becomes "tru", which matches "Truck 12" via "truck 12".
                        // Empty text restores the whole of listMaintenance.
                        if (cs != null && !cs.toString().equals("")) {
                            devAdapter.clear();
                            for (int i = 0; i < listMaintenance.size(); i++) {
                                if (listMaintenance.get(i).getDevName().trim().toLowerCase().contains(cs.toString().toLowerCase().trim())) {
                                    devAdapter.add(listMaintenance.get(i));
                                }
                            }
                        } else {
                            devAdapter.clear();
                            devAdapter.addAll(listMaintenance);
                        }
                        // A single notify after rebuilding means the list view redraws once per
                        // keystroke.
                        devAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {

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
        // Returns true without inflating any menu resource, so no option items are added to the
        // toolbar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if ( id == R.id.action_settings)
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        //action de l'acceuil
        try {
            // Each drawer entry starts its screen with m_user passed as "userInfo"; this activity
            // stays on the back stack beneath it.
            if (id == R.id.home) {
                Intent intent = new Intent(ReportGlobalMaintenance.this, HomeActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }
            else if (id == R.id.last_pos) {
                Intent intent = new Intent(ReportGlobalMaintenance.this, LastPosListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }
            else if (id == R.id.history) {
                Intent intent = new Intent(ReportGlobalMaintenance.this, HistoryListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }
            else if (id == R.id.car_group) {
                Intent intent = new Intent(ReportGlobalMaintenance.this, GroupCarMapActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }
            //Liste des rapports
            else if (id == R.id.repport) {
                Intent intent = new Intent(ReportGlobalMaintenance.this, MainReportListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }
            //Liste des Alarmes
            else if (id == R.id.alarm) {
                Intent intent = new Intent(ReportGlobalMaintenance.this, AlarmListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }

            else if (id == R.id.turn_off_on) {
                Intent intent = new Intent(ReportGlobalMaintenance.this, TurnONOFFActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }
            //Radar
            else if (id == R.id.nav_radar) {
                Intent intent = new Intent(ReportGlobalMaintenance.this, RadarAcivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);

            }

            //Maintenance
            else if (id == R.id.nav_maintenance) {
                Intent intent = new Intent(ReportGlobalMaintenance.this, MaintenanceActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);

            }
            else if (id == R.id.nav_share) {
                Intent intent = new Intent(ReportGlobalMaintenance.this, MainNotificationActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }
            else if (id == R.id.abonement) {
                Intent intent = new Intent(ReportGlobalMaintenance.this, AbonnementActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }

            else if (id == R.id.contact) {
                Intent intent = new Intent(ReportGlobalMaintenance.this, ContactActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }
            else if (id == R.id.logout) {
                // Logout blanks the stored account, username, password and server info. commit
                // writes synchronously, so the values are saved before the login screen starts.
                if (sharedpreferences != null) {
                    //Logout
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("Account", "");
                    editor.putString("Username", "");
                    editor.putString("Password", "");
                    editor.putString("SERVER_INFO", "");
                    editor.commit();
                }


                Intent intent1 = new Intent(ReportGlobalMaintenance.this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the login
                // screen does not return to screens opened for the logged-out user.
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The drawer is closed after any item, including unhandled ones, and returning true marks
        // the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

}
