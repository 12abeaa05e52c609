/*
 * Shows the signed-in user's tracked vehicles for maintenance, with a live name filter, rows that
 * expand when tapped and a dialog for editing a vehicle's name and odometer. The user arrives as
 * the "userInfo" intent extra, and the same extra is passed on to every screen opened from the
 * side drawer. Saving the dialog sends an HTTP GET through EditTask. Its completion calls
 * callService(true), whose UserLoginTask fetches and parses the device list again, replaces the
 * user's device map and refreshes the adapter, sometimes through a GeoCodeTask. All tasks use the
 * thread pool from Honeycomb on, so several requests can be in flight together.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.DeviceMaintenanceCustomAdapter;
import gpstracker.lexusingenierie.com.lexustrack.utils.Navigation;
import gpstracker.lexusingenierie.com.lexustrack.utils.ParseData;
import gpstracker.lexusingenierie.com.lexustrack.utils.ServiceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the drawer listener so that taps in the navigation view reach
 * onNavigationItemSelected.
 */
public class MaintenanceActivity  extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    ListView deviceList;
    DeviceMaintenanceCustomAdapter devAdapter;
    private EditText inputSearch;
    /**
     * Full, unfiltered copy of the devices, kept apart from the list given to the adapter; the
     * search filter always rebuilds from it, so clearing the query can bring back every device.
     */
    private ArrayList<DeviceData> listDev;
    /**
     * List handed to the adapter at creation and after a non-refresh reload, and read by
     * GeoCodeTask; reassigned on each successful reload.
     */
    ArrayList<DeviceData> devArray = null;
    private SharedPreferences sharedpreferences;
    /**
     * Built once in onCreate and reused for every edit; only its field values and m_selectedDevice
     * change between openings.
     */
    private Dialog m_clsEditVehicleDialog = null;
    private UserData m_user = null;
    /**
     * Holds the most recent reload task; callService replaces it each time because an AsyncTask
     * instance can run only once.
     */
    private UserLoginTask mAuthTask = null;
    /**
     * Set to this in onCreate and passed as the first adapter argument, so it must be assigned
     * before any adapter is built.
     */
    MaintenanceActivity m_clsActivity = null;
    /**
     * Vehicle being edited; set when the dialog opens and read when the save URL is built, so it
     * is null until the first dialog opening.
     */
    private DeviceData m_selectedDevice = null;
    private EditText m_txtVehicleName = null;
    private EditText m_txtOdometer = null;
    private Button m_btnEditVec = null;
    /**
     * Replaced with a new instance before each run in UserLoginTask, since one AsyncTask cannot be
     * executed twice.
     */
    GeoCodeTask geoCodeTask = new GeoCodeTask();
    private ImageButton closeEditVec;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.iconmenu);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);
        try {
            m_clsActivity = this;
        } catch (Exception e) {
            e.printStackTrace();
        }




        // The dialog ignores outside taps and the back key, so it closes only through its close
        // button, a save, or a confirmed cancel.
        m_clsEditVehicleDialog = new Dialog(this);
        m_clsEditVehicleDialog.setCanceledOnTouchOutside(false);
        m_clsEditVehicleDialog.setCancelable(false);
        m_clsEditVehicleDialog.setContentView(R.layout.edit_vehicle);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        m_clsEditVehicleDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        m_clsEditVehicleDialog.setTitle(getString(R.string.editVehicle));
        m_txtVehicleName = m_clsEditVehicleDialog.findViewById(R.id.vehicleName);

        m_txtOdometer = m_clsEditVehicleDialog.findViewById(R.id.odometertxt);
        m_btnEditVec = m_clsEditVehicleDialog.findViewById(R.id.saveNewBtn);
        closeEditVec = m_clsEditVehicleDialog.findViewById(R.id.closeEditVecDiag);
        closeEditVec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_clsEditVehicleDialog.dismiss();
            }
        });
        m_btnEditVec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty; otherwise the user is asked whether to abandon
                // the edit rather than sending blank values.
                if(m_txtVehicleName.getText().toString().equals("") || m_txtOdometer.getText().toString().equals("")){
                    showCancelMessage();

                }else{
                    editVehicle(m_txtVehicleName.getText(),m_txtOdometer.getText());
                }
            }
        });


        // Runs before devAdapter and listDev exist; that is fine because the watcher reads them
        // only when the text later changes.
        createSearchBar();

        try {
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // If the extra is missing, m_user is null and the next line throws; the catch below
            // swallows it, leaving the list without an adapter.
            m_user = (UserData)getIntent().getSerializableExtra("userInfo");
            devArray =new ArrayList<DeviceData >(m_user.getDevList().values());
            listDev = new ArrayList<DeviceData>(devArray);
            devAdapter = new DeviceMaintenanceCustomAdapter(m_clsActivity,this,R.layout.rowmaintenance,devArray,m_user);
            deviceList = findViewById(R.id.listView);
            deviceList.setItemsCanFocus(false);
            deviceList.setAdapter(devAdapter);
            deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    try {
                        // Hides every row's extra layout first, so at most one row is expanded at
                        // a time.
                        for(Map.Entry<Integer,LinearLayout> layout : devAdapter.getLayouts().entrySet()) {
                            layout.getValue().setVisibility(View.GONE);
                        }

                        // Layouts are keyed by position; a row whose layout was not recorded
                        // yields null and nothing is shown.
                        LinearLayout item = devAdapter.getLayouts().get(position);
                        if(item != null) item.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            getSupportActionBar().setTitle(getResources().getString(R.string.maintenance));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the drawer is set up even when loading the device list failed.
        Navigation.setGeneralsNav(navigationView, m_user);
    }

    /**
     * Builds the edit request from the dialog text and the selected device, then starts it and
     * closes the dialog at once, before any reply. The service base URL comes from preferences and
     * must already end where query parameters can follow, because "a=" is appended directly. A
     * name such as "Van 2" is sent as "Van+2". If UTF-8 encoding were unavailable, the raw text
     * would be sent instead.
     */
    private void editVehicle(Editable vehicleName, Editable odometerText) {

        // user-entered values are encoded so they cannot alter the query string
        String description = String.valueOf(vehicleName);
        String odometer = String.valueOf(odometerText);
        try {
            description = URLEncoder.encode(description, "UTF-8");
            odometer = URLEncoder.encode(odometer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = ServiceUtil.getEditVehicle(sharedpreferences)+
                "a="+ServiceUtil.encode(m_user.getAccount())+
                "&p="+ServiceUtil.encode(m_user.getPassword())+
                "&d="+m_selectedDevice.getDevID()+
                "&description="+description+
                "&odometer="+odometer;
        EditTask task = new EditTask();
        // From Honeycomb on, the thread-pool executor lets this request run alongside other tasks
        // instead of queuing behind them.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        else
            task.execute(url);
        // Dismissed before the server answers; the list is refreshed only when EditTask completes
        // and calls callService(true).
        m_clsEditVehicleDialog.dismiss();
    }

    /**
     * Attaches a watcher that filters the device list on each change of the query text.
     */
    private void createSearchBar() {
        try {
            inputSearch = findViewById(R.id.inputSearch);
            inputSearch.setSelected(false);
            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                    try {
                        // Matching is a case-insensitive substring test with both sides trimmed;
                        // for example, the query " truck" matches "Big Truck". Empty or null text
                        // restores every device from listDev.
                        if (text != null && !text.toString().equals("")) {
                            devAdapter.clear();
                            int size = listDev.size();
                            for (int i = 0; i < size; i++) {
                                if (listDev.get(i).getDevName().trim().toLowerCase().contains(text.toString().toLowerCase().trim())) {
                                    devAdapter.add(listDev.get(i));
                                }
                            }
                        } else {
                            devAdapter.clear();
                            devAdapter.addAll(listDev);
                        }
                        devAdapter.notifyDataSetChanged();
                        // After filtering, a fresh adapter is built from the current adapter's
                        // data and attached, so the row layouts are created again for the new
                        // positions.
                        devAdapter = new DeviceMaintenanceCustomAdapter(m_clsActivity, MaintenanceActivity.this, R.layout.rowmaintenance, devAdapter.getData(), m_user);
                        deviceList.setAdapter(devAdapter);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar has no options items from here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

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
            if (id == R.id.home) {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("userInfo",m_user);
                startActivity(intent);
            } else if (id == R.id.last_pos) {
                Intent intent = new Intent(this, LastPosListActivity.class);
                intent.putExtra("userInfo",m_user);
                startActivity(intent);
            } else if (id == R.id.history) {
                Intent intent = new Intent(this, HistoryListActivity.class);
                intent.putExtra("userInfo",m_user);
                startActivity(intent);
            } else if (id == R.id.car_group) {
                Intent intent = new Intent(this, GroupCarMapActivity.class);
                intent.putExtra("userInfo",m_user);
                startActivity(intent);
            } else if (id == R.id.repport) {
                Intent intent = new Intent(this, MainReportListActivity.class);
                intent.putExtra("userInfo",m_user);
                startActivity(intent);
            } else if (id == R.id.alarm) {
                Intent intent = new Intent(this, AlarmListActivity.class);
                intent.putExtra("userInfo",m_user);
                startActivity(intent);
            } else if (id == R.id.turn_off_on) {
                Intent intent = new Intent(this, TurnONOFFActivity.class);
                intent.putExtra("userInfo",m_user);
                startActivity(intent);
            }else if (id == R.id.nav_radar) {
                Intent intent = new Intent(this, RadarAcivity.class);
                intent.putExtra("userInfo",m_user);
                startActivity(intent);
            }else if (id == R.id.nav_maintenance) {
                Intent intent = new Intent(this, MaintenanceActivity.class);
                intent.putExtra("userInfo",m_user);
                startActivity(intent);
            }else if (id == R.id.nav_share) {
                Intent intent = new Intent(this, MainNotificationActivity.class);
                intent.putExtra("userInfo",m_user);
                startActivity(intent);
            } else if (id == R.id.abonement) {
                Intent intent = new Intent(this, AbonnementActivity.class);
                intent.putExtra("userInfo",m_user);
                startActivity(intent);
            } else if (id == R.id.contact) {
                Intent intent = new Intent(this, ContactActivity.class);
                intent.putExtra("userInfo",m_user);
                startActivity(intent);
            } else if (id == R.id.logout) {
                // Logout blanks the stored account, username, password and server info with a
                // synchronous commit, then clears the task so back cannot return to signed-in
                // screens.
                SharedPreferences.Editor editor = null;
                if(sharedpreferences != null) {
                    editor = sharedpreferences.edit();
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
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs for every item, including unknown ids and after a caught exception; returning true
        // marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Starts a background fetch of all the user's devices. The server URL from preferences must
     * already contain a query, since parameters are added with "&". refresh=true keeps the current
     * adapter attached, while false replaces it.
     */
    private void callService(boolean refresh) {
        try {
            String url = "";
            mAuthTask = new UserLoginTask(m_user.getUsername(),m_user.getPassword(), refresh);
            url = ServiceUtil.getServerURL(sharedpreferences);

            url += "&a=" + ServiceUtil.encode(m_user.getAccount()) + "&u=" + ServiceUtil.encode(m_user.getUsername()) + "&p=" + ServiceUtil.encode(m_user.getPassword()) + "&g=all&l=1";
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            else
                mAuthTask.execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public entry point for editing: loads the device's name and last odometer reading into the
     * dialog, records the device for the save, and shows the dialog.
     */
    public void editVehicle(DeviceData device) {
        m_selectedDevice = device;
        m_txtVehicleName.setText(device.getDevName());
        m_txtOdometer.setText(device.getRawDataObject().getIoLastOdo());
        m_clsEditVehicleDialog.show();
    }
    /**
     * Asks whether to abandon the edit. The negative button closes only this alert, so editing can
     * continue; the positive button also closes the edit dialog, discarding the typed values.
     */
    private void showCancelMessage(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Un des champs pas rempli, voulez vous annuler les modification?")
                .setCancelable(false).setNegativeButton(
                "Non",
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                        dialog.cancel();                    }
                }).setPositiveButton(
                "Oui",
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        try {
                            m_clsEditVehicleDialog.dismiss();
                            dialog.dismiss();
                            dialog.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

        builder.create().show();

    }
    /**
     * Fetches the device list on a worker thread, then parses it and updates the user, lists and
     * adapter on the UI thread.
     */
    public class UserLoginTask extends AsyncTask<String, Void, String> {
        private final String mEmail;
        private final String mPassword;
        private final boolean mRefresh;

        UserLoginTask(String email, String password, boolean refresh) {
            mEmail = email;
            mPassword = password;
            mRefresh = refresh;
        }

        protected String doInBackground(String... val) {
            return ServiceUtil.GET(val[0]);
        }

        protected void onPostExecute(final String result) {
            ParseData parse = new ParseData();
            try {
                JSONObject obj = new JSONObject(result);
                // A response with an "Error" item stops here, leaving the current data and adapter
                // unchanged.
                if(parse.getItemFromString(obj, "Error") != null) return;

                LinkedHashMap<String, DeviceData> devList = parse.parseData(obj, false);
                // Replaces the user's device map, so screens opened later from the drawer receive
                // the refreshed devices.
                m_user.setDevList(devList);
                devArray =new ArrayList<DeviceData >(m_user.getDevList().values());
                listDev = new ArrayList<DeviceData>(devArray);
                // A geocode pass runs only when the attached adapter currently shows at least one
                // row.
                if(devAdapter.getData() != null && devAdapter.getData().size() > 0)
                    try
                    {
                        geoCodeTask = new GeoCodeTask();
                        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                            geoCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        else
                            geoCodeTask.execute("");
                    }
                    catch(Exception e2)
                    {
                        e2.printStackTrace();
                    }
                devAdapter.notifyDataSetChanged();

                // When mRefresh is true, as after an edit, the existing adapter stays attached and
                // is only notified; otherwise a new adapter is built on the freshly parsed
                // devArray.
                if(!mRefresh) {
                    devAdapter = new DeviceMaintenanceCustomAdapter(m_clsActivity,MaintenanceActivity.this,R.layout.rowmaintenance,devArray,m_user);
                    deviceList.setAdapter(devAdapter);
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
     * In the background, passes devArray to the adapter's non-rendering update and performs a GET
     * with the given argument; back on the UI thread it asks the adapter to refresh its list.
     */
    public class GeoCodeTask extends AsyncTask<String, Void, String> {

        GeoCodeTask() {
        }

        @Override
        protected void onPostExecute(String jsonLocation) {
            try
            {
                devAdapter.refreshList();
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        protected String doInBackground(String... val) {
            devAdapter.updateViewWithoutRendering(devArray);
            return ServiceUtil.GET(val[0]);

        }


    }
    /**
     * Sends the edit request; the reply body is not inspected, and any completion triggers a
     * refreshing reload of the device list.
     */
    public class EditTask extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... urls) {
            return ServiceUtil.GET(urls[0]);
        }

        protected void onPostExecute(String result) {
            try
            {
                callService(true);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {

        }
    }
    /**
     * Adds nothing to the default resume, so the list is not reloaded when the screen returns to
     * the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

}
