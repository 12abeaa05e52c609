/*
 * Activity screen where the user picks a report type, a vehicle (or all vehicles) and a date
 * range, then launches the matching report activity with the user, the selected vehicle and the
 * dates as intent extras. The spinner positions drive everything: the report-type index selects a
 * branch in both the selection listener and the Validate handler, and the vehicle index looks up a
 * device ID in strVehicleID. Each onResume runs callService, which fetches the device list in a
 * background UserLoginTask, replaces the user's device list, rebuilds the list adapter and may
 * start GeoCodeTask. The search field filters the listDev copy into the adapter. Speed reports go
 * through a shared dialog whose OK handler uses m_bSpeedFromValidate to choose between the
 * spinner's vehicle and the adapter's selected row.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import android.app.Dialog;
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.DeviceReportCustomAdapter;
import gpstracker.lexusingenierie.com.lexustrack.utils.MarkerUtil;
import gpstracker.lexusingenierie.com.lexustrack.utils.MyEditTextDateTimePicker;
import gpstracker.lexusingenierie.com.lexustrack.utils.Navigation;
import gpstracker.lexusingenierie.com.lexustrack.utils.ParseData;
import gpstracker.lexusingenierie.com.lexustrack.utils.ServiceUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class MainReportListActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Devices shown in the list, in the order of getDevList().values(); it is rebuilt from the
     * server response in UserLoginTask.onPostExecute.
     */
    ArrayList<DeviceData> devArray = null;
    private UserLoginTask mAuthTask;

    private SharedPreferences sharedpreferences;
    private UserData m_user = null;

    DeviceReportCustomAdapter devAdapter;
    ListView deviceList;
    /**
     * Unfiltered copy of the device list that the search field filters from; it is only filled in
     * UserLoginTask.onPostExecute, so typing before the first response throws inside the watcher's
     * try and is printed.
     */
    private ArrayList<DeviceData> listDev;
    private EditText inputSearch;
    private Spinner m_ReportTypeSpinner;
    private Spinner m_vehicleListSpinner;
    private MyEditTextDateTimePicker m_clsStartDate;
    private MyEditTextDateTimePicker m_clsEndDate;
    private Button mButtonValidate;
    /**
     * Parallel to strVehicleID: index 0 is the "all vehicles" entry and index i+1 holds devArray
     * element i, so both arrays are one longer than the device count.
     */
    private String[] strVehicleName;
    private String[] strVehicleID;
    private Dialog m_SpeedDialog;
    private Button m_btnOk;
    private String m_strDevKey;
    /**
     * Replaced by a fresh instance before each run in onPostExecute, because an AsyncTask instance
     * can be executed only once.
     */
    GeoCodeTask geoCodeTask = new GeoCodeTask();
    /**
     * Both positions stay -1 until the matching spinner reports its first selection; Validate's
     * switch matches no case while the report type is still -1.
     */
    private int m_intPositionVehicleList = -1;
    private int m_intPositionReportType = -1;
    /**
     * True only while the speed dialog was opened by Validate; the dialog's dismiss listener
     * resets it so a later open from a list row uses that row's vehicle.
     */
    private boolean m_bSpeedFromValidate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_report);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.iconmenu);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Aligns the toolbar's drawer indicator with the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // A null tint list makes the drawer show its item icons in their own colours instead of a
        // single tint.
        navigationView.setItemIconTintList(null);

        createSearchBar();
        try {
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
            try {

                // The user object passed by the previous activity under "userInfo"; every later
                // step reads it, and any exception below is printed by the inner catch, which
                // skips the rest of the setup.
                m_user = (UserData) this.getIntent().getSerializableExtra("userInfo");
                Navigation.setGeneralsNav(navigationView, m_user);
                m_ReportTypeSpinner = findViewById(R.id.spinnerRepport);
                m_btnOk = findViewById(R.id.validate);
                // The order of these strings fixes the positions 0 to 6 that both the selection
                // listener and the Validate switch test, so reordering them requires changing both
                // switches.
                String[] reportTypeList = new String[]{getString(R.string.consuptionReport),
                        getString(R.string.maintenance),
                        getString(R.string.summaryreport),
                        getString(R.string.speed_report),
                        getString(R.string.temperaturereport),
                        getString(R.string.sonde),
                        getString(R.string.title_activity_driver_behaviour)
                };
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, reportTypeList);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                m_ReportTypeSpinner.setAdapter(spinnerArrayAdapter);
                // Adjusts the vehicle spinner to suit the chosen report; it reads
                // m_vehicleListSpinner and strVehicleID, which are assigned further down, so it
                // depends on being called after onCreate has set them.
                m_ReportTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                        m_intPositionReportType = position;
                        switch (m_intPositionReportType) {
                            // Consumption and maintenance reports (positions 0 and 1) start from
                            // "all vehicles", so the vehicle spinner is reset to index 0 without
                            // animation.
                            case 0:
                                m_vehicleListSpinner.setSelection(0, false);
                                m_intPositionVehicleList = 0;
                                break;

                            case 1:
                                m_vehicleListSpinner.setSelection(0, false);
                                m_intPositionVehicleList = 0;
                                break;

                            // Reports 2 to 6 concern one vehicle, so when "all" (index 0) is
                            // selected the spinner moves to the first real vehicle at index 1; a
                            // vehicle already chosen is kept.
                            case 2:
                                if (strVehicleID.length > 0 && m_intPositionVehicleList == 0) {
                                    m_vehicleListSpinner.setSelection(1, false);
                                    m_intPositionVehicleList = 1;
                                }
                                break;

                            case 3:
                                if (strVehicleID.length > 0 && m_intPositionVehicleList == 0) {
                                    m_vehicleListSpinner.setSelection(1, false);
                                    m_intPositionVehicleList = 1;
                                }
                                break;
                            case 4:
                                if (strVehicleID.length > 0 && m_intPositionVehicleList == 0) {
                                    m_vehicleListSpinner.setSelection(1, false);
                                    m_intPositionVehicleList = 1;
                                }
                                break;
                            case 5:
                                if (strVehicleID.length > 0 && m_intPositionVehicleList == 0) {
                                    m_vehicleListSpinner.setSelection(1, false);
                                    m_intPositionVehicleList = 1;
                                }
                                break;
                            case 6:
                                if (strVehicleID.length > 0 && m_intPositionVehicleList == 0) {
                                    m_vehicleListSpinner.setSelection(1, false);
                                    m_intPositionVehicleList = 1;
                                }
                                break;

                        }
                    }


                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
                m_vehicleListSpinner = findViewById(R.id.spinnerVehicle);
                // Builds the two spinner arrays. Example: devices A and B give strVehicleName
                // ["all vehicles" label, A's name, B's name] and strVehicleID ["all", A's ID, B's
                // ID]; choosing B (position 2) makes addSelectedVehicle look up B's ID.
                devArray = new ArrayList<DeviceData>(m_user.getDevList().values());
                strVehicleName = new String[devArray.size() + 1];
                strVehicleID = new String[devArray.size() + 1];
                strVehicleName[0] = getString(R.string.allvehicule);
                strVehicleID[0] = "all";
                for (int i = 0; i < devArray.size(); i++) {
                    strVehicleName[i + 1] = devArray.get(i).getDevName();
                    strVehicleID[i + 1] = devArray.get(i).getDevID();
                }
                ArrayAdapter<String> vehicleArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strVehicleName);
                vehicleArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                m_vehicleListSpinner.setAdapter(vehicleArrayAdapter);
                m_vehicleListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                        try {
                            // Only the index is stored; the report type listener and Validate read
                            // it later to pick the vehicle.
                            m_intPositionVehicleList = position;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }


                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

                /************************************** Speed Dialog ***************************************************/
                m_SpeedDialog = new Dialog(MainReportListActivity.this);
                // One dialog instance is built here and reused for every speed report, both from
                // Validate and from list rows through the adapter.
                m_SpeedDialog.setContentView(R.layout.dialog_rep_speed);
                m_SpeedDialog.setTitle(getString(R.string.speed));
                getSpeedDialogEvents();

                // The adapter receives the same speed dialog and user; the dialog's OK handler
                // later reads the adapter's getSelectedDevKey to know which row opened it.
                devAdapter = new DeviceReportCustomAdapter(MainReportListActivity.this, R.layout.rowrep, devArray, m_SpeedDialog, m_user);
                deviceList = findViewById(R.id.listViewRepport);
                deviceList.setItemsCanFocus(false);
                deviceList.setAdapter(devAdapter);


                // Start and end pickers are preset from MarkerUtil for the user's timezone; their
                // getTime values are read only when a report is launched, so later edits are
                // picked up.
                m_clsStartDate = new MyEditTextDateTimePicker(R.id.start_date, MainReportListActivity.this, m_user, MarkerUtil.getFromDate(null, m_user.getTimezone()));
                m_clsEndDate = new MyEditTextDateTimePicker(R.id.end_date, MainReportListActivity.this, m_user, MarkerUtil.getToDate(null, m_user.getTimezone()));

                mButtonValidate = findViewById(R.id.validate);
                mButtonValidate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Dispatches on the report type index, using the same positions as
                            // reportTypeList.
                            switch (m_intPositionReportType) {
                                case 0:
                                    // With "all vehicles" the global consumption report gets only
                                    // the date range; otherwise the per-vehicle consumption screen
                                    // also gets the chosen device as "selectedDev".
                                    if (m_intPositionVehicleList == 0) {
                                        Intent intent = new Intent(MainReportListActivity.this, ReportGlobalConsuption.class);
                                        intent.putExtra("userInfo", m_user);
                                        intent.putExtra("from", m_clsStartDate.getTime());
                                        intent.putExtra("to", m_clsEndDate.getTime());
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(MainReportListActivity.this, ConsuptionActivity.class);
                                        intent.putExtra("userInfo", m_user);
                                        ArrayList<DeviceData> devData = new ArrayList<DeviceData>(m_user.getDevList().values());
                                        addSelectedVehicle(intent, m_intPositionVehicleList);
                                        // This branch converts the picker times to long values,
                                        // while the other branches pass getTime() as returned.
                                        intent.putExtra("from", Double.valueOf(m_clsStartDate.getTime()).longValue());
                                        intent.putExtra("to", Double.valueOf(m_clsEndDate.getTime()).longValue());
                                        startActivity(intent);
                                    }
                                    break;
                                case 1:
                                    // The maintenance report is only launched with "all vehicles"
                                    // selected; with a single vehicle chosen, this case starts
                                    // nothing.
                                    if (m_intPositionVehicleList == 0) {
                                        Intent intent = new Intent(MainReportListActivity.this, ReportGlobalMaintenance.class);
                                        intent.putExtra("userInfo", m_user);
                                        intent.putExtra("from", m_clsStartDate.getTime());
                                        intent.putExtra("to", m_clsEndDate.getTime());
                                        startActivity(intent);
                                    }
                                    break;
                                case 2:
                                    // Repeats the listener's rule at launch time: if "all" is
                                    // still selected the spinner moves to index 1 before the
                                    // vehicle is looked up, so these reports always get a concrete
                                    // device.
                                    if (strVehicleID.length > 0) {
                                        if (m_intPositionVehicleList == 0) {
                                            m_vehicleListSpinner.setSelection(1, false);
                                            m_intPositionVehicleList = 1;
                                        }
                                        Intent sumRep = new Intent(MainReportListActivity.this, SummaryReportActivity.class);
                                        sumRep.putExtra("userInfo", m_user);
                                        addSelectedVehicle(sumRep, m_intPositionVehicleList);
                                        sumRep.putExtra("from", m_clsStartDate.getTime());
                                        sumRep.putExtra("to", m_clsEndDate.getTime());
                                        startActivity(sumRep);
                                    }
                                    break;
                                case 3:
                                    if (strVehicleID.length > 0) {
                                        if (m_intPositionVehicleList == 0) {
                                            m_vehicleListSpinner.setSelection(1, false);
                                            m_intPositionVehicleList = 1;
                                        }
                                        // The speed report needs a threshold first, so Validate
                                        // only opens the dialog and marks the source; the dialog's
                                        // OK handler launches the activity.
                                        m_bSpeedFromValidate = true;
                                        m_SpeedDialog.show();
                                    }
                                    break;
                                case 4:
                                    if (strVehicleID.length > 0) {
                                        if (m_intPositionVehicleList == 0) {
                                            m_vehicleListSpinner.setSelection(1, false);
                                            m_intPositionVehicleList = 1;
                                        }
                                        Intent intent = new Intent(MainReportListActivity.this, TemperatureActivity.class);
                                        intent.putExtra("userInfo", m_user);
                                        addSelectedVehicle(intent, m_intPositionVehicleList);
                                        intent.putExtra("from", m_clsStartDate.getTime());
                                        intent.putExtra("to", m_clsEndDate.getTime());
                                        startActivity(intent);
                                    }
                                    break;
                                case 5:
                                    if (strVehicleID.length > 0) {
                                        if (m_intPositionVehicleList == 0) {
                                            m_vehicleListSpinner.setSelection(1, false);
                                            m_intPositionVehicleList = 1;
                                        }
                                        Intent intent = new Intent(MainReportListActivity.this, SondeGSMActivity.class);
                                        intent.putExtra("userInfo", m_user);
                                        addSelectedVehicle(intent, m_intPositionVehicleList);
                                        intent.putExtra("from", m_clsStartDate.getTime());
                                        intent.putExtra("to", m_clsEndDate.getTime());
                                        startActivity(intent);
                                    }
                                    break;
                                case 6:
                                    if (strVehicleID.length > 0) {
                                        if (m_intPositionVehicleList == 0) {
                                            m_vehicleListSpinner.setSelection(1, false);
                                            m_intPositionVehicleList = 1;
                                        }
                                        Intent intent = new Intent(MainReportListActivity.this, DriverBehaviourActivity.class);
                                        intent.putExtra("userInfo", m_user);
                                        addSelectedVehicle(intent, m_intPositionVehicleList);
                                        intent.putExtra("from", m_clsStartDate.getTime());
                                        intent.putExtra("to", m_clsEndDate.getTime());
                                        startActivity(intent);
                                    }
                                    break;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                getSupportActionBar().setTitle(getResources().getString(R.string.reportMenu));


            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up the device whose ID equals strVehicleID[intPosition] by a linear search over the
     * user's current device list and puts it as "selectedDev". Matching by ID rather than index
     * keeps it correct if the list order differs from the spinner arrays; if no ID matches, the
     * intent goes without the extra, and an out-of-range index is caught and printed.
     */
    private void addSelectedVehicle(Intent resIntent, int intPosition) {
        try {
            ArrayList<DeviceData> devData = new ArrayList<DeviceData>(m_user.getDevList().values());
            for (int i = 0; i < devData.size(); i++) {
                if (devData.get(i).getDevID().equals(strVehicleID[intPosition])) {
                    resIntent.putExtra("selectedDev", devData.get(i));
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wires the speed dialog: the OK button parses the threshold and launches the speed report,
     * and dismissal clears the Validate flag.
     */
    private void getSpeedDialogEvents() {
        try {
            Button okBtn = m_SpeedDialog.findViewById(R.id.dialogButtonOK);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText edTxt = m_SpeedDialog.findViewById(R.id.inputSpeed);
                    Double speed = null;
                    try {
                        // Text that is not a number throws NumberFormatException, which is
                        // printed; speed stays null, so no report starts but the dialog is still
                        // dismissed below.
                        speed = Double.valueOf(edTxt.getText().toString());
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                    if (speed != null) {
                        Intent intent = new Intent(MainReportListActivity.this, SpeedRepportActivity.class);
                        intent.putExtra("userInfo", m_user);
                        intent.putExtra("SpeedInfo", speed);
                        intent.putExtra("from", m_clsStartDate.getTime());
                        intent.putExtra("to", m_clsEndDate.getTime());
                        // Opened from a row: that row's vehicle; opened from Validate: the spinner's
                        String strRowKey = m_bSpeedFromValidate ? "" : devAdapter.getSelectedDevKey();
                        // An empty key means the vehicle comes from the spinner position through
                        // addSelectedVehicle; otherwise the row's key is looked up directly in the
                        // user's device map.
                        if (strRowKey.equals(""))
                            addSelectedVehicle(intent, m_intPositionVehicleList);
                        else
                            intent.putExtra("selectedDev", m_user.getDevList().get(strRowKey));

                        startActivity(intent);
                    }
                    // Dismissing fires the dismiss listener, which resets m_bSpeedFromValidate for
                    // the next opening.
                    m_SpeedDialog.dismiss();
                }
            });
            m_SpeedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    m_bSpeedFromValidate = false;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open navigation drawer and only leaves the activity when the drawer
        // is already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without any action; other items go to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        try {
            if (id == R.id.home) {
                Intent intent = new Intent(MainReportListActivity.this, HomeActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.last_pos) {
                Intent intent = new Intent(MainReportListActivity.this, LastPosListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.history) {
                Intent intent = new Intent(MainReportListActivity.this, HistoryListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.car_group) {
                Intent intent = new Intent(MainReportListActivity.this, GroupCarMapActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.repport) {
                Intent intent = new Intent(MainReportListActivity.this, MainReportListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.alarm) {
                Intent intent = new Intent(MainReportListActivity.this, AlarmListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.turn_off_on) {
                Intent intent = new Intent(MainReportListActivity.this, TurnONOFFActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.nav_radar) {
                Intent intent = new Intent(MainReportListActivity.this, RadarAcivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.nav_maintenance) {
                Intent intent = new Intent(MainReportListActivity.this, MaintenanceActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.nav_share) {
                Intent intent = new Intent(MainReportListActivity.this, MainNotificationActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.abonement) {
                Intent intent = new Intent(MainReportListActivity.this, AbonnementActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.contact) {
                Intent intent = new Intent(MainReportListActivity.this, ContactActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.logout) {
                // Logout blanks the stored account, username, password and server info, and commit
                // writes them synchronously before the login screen starts.
                if (sharedpreferences != null) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("Account", "");
                    editor.putString("Username", "");
                    editor.putString("Password", "");
                    editor.putString("SERVER_INFO", "");
                    editor.commit();
                }
                Intent logout = new Intent(MainReportListActivity.this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity of the task, so Back from the
                // login screen cannot return to this one.
                logout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(logout);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The drawer is closed whatever item was picked, even after a caught exception, and true
        // marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Only the speedBtn view is handled; it opens the dialog without setting m_bSpeedFromValidate,
     * so OK uses the adapter's selected row key.
     */
    public void onBtnClicked(View v) {
        try {
            switch (v.getId()) {
                case R.id.speedBtn:
                    m_SpeedDialog.show();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onSpeedDialogClick(View v) {
        try {
            // Dismissal also runs the dismiss listener, which clears the Validate flag.
            m_SpeedDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Background fetch of the user's device list: the URL is passed to execute, and the result is
     * handled on the UI thread.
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
            // Runs off the UI thread; params[0] is the full service URL built in callService.
            return ServiceUtil.GET(params[0]);
        }

        @Override
        protected void onPostExecute(String res) {
            ParseData parse = new ParseData();
            try {
                JSONObject userData = new JSONObject(res);

                // A response object with an "Error" item leaves the user's device list and the
                // screen unchanged.
                if (parse.getItemFromString(userData, "Error") == null) {

                    // The parsed devices replace the user's list, and devArray is rebuilt from it
                    // so the list, the spinner lookups and the geocoding task all see the new
                    // data.
                    LinkedHashMap<String, DeviceData> devList = parse.parseData(userData, false);
                    m_user.setDevList(devList);
                    devArray = new ArrayList<>(m_user.getDevList().values());


                    // The geocoding task only starts when the current adapter already holds
                    // devices; the thread pool lets it run alongside other AsyncTasks instead of
                    // queuing behind them.
                    if (devAdapter.getData() != null && devAdapter.getData().size() > 0) {
                        try {
                            geoCodeTask = new GeoCodeTask();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                geoCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                            } else {
                                geoCodeTask.execute("");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }


                    devAdapter.notifyDataSetChanged();

                    // A fresh adapter over the new devArray replaces the old one, and listDev gets
                    // its own copy so search filtering never loses devices removed from the
                    // adapter.
                    devAdapter = new DeviceReportCustomAdapter(MainReportListActivity.this, R.layout.rowrep, devArray, m_SpeedDialog, m_user);
                    deviceList.setAdapter(devAdapter);

                    listDev = new ArrayList<DeviceData>();
                    listDev.addAll(devArray);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    private void callService() {
        try {
            // Builds the query with account, username and password URL-encoded, plus g=all and
            // l=1, and runs it on the thread pool executor where available.
            mAuthTask = new UserLoginTask(m_user.getUsername(), m_user.getPassword());


            String url = ServiceUtil.getServerURL(sharedpreferences) + "&a=" + ServiceUtil.encode(m_user.getAccount()) + "&u=" + ServiceUtil.encode(m_user.getUsername()) + "&p=" + ServiceUtil.encode(m_user.getPassword()) + "&g=all&l=" + String.valueOf(1);
            // The password is masked in the log output
            Log.d("-------", ServiceUtil.getServerURL(sharedpreferences) + "&a=" + m_user.getAccount() + "&u=" + m_user.getUsername() + "&p=***&g=all&l=" + String.valueOf(1));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            } else {
                mAuthTask.execute(url);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {  // After a pause OR at startup
        super.onResume();
        callService();
    }

    private void createSearchBar() {
        try {
            inputSearch = findViewById(R.id.inputSearch);
            inputSearch.setSelected(false);
            // Filters the list as the user types by rebuilding the adapter contents from listDev.
            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable arg0) {
                }

                @Override
                public void beforeTextChanged(CharSequence cs, int arg1,
                                              int arg2, int arg3) {
                }

                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                          int arg3) {
                    try {
                        // Empty text restores every device. Otherwise the match is a
                        // case-insensitive substring test on trimmed names: listDev with "Truck 1"
                        // and "Van" and the text "TR" lowercases to "tr", and only "Truck 1" is
                        // added.
                        if (cs == null || cs.toString().equals("")) {
                            devAdapter.clear();
                            devAdapter.addAll(listDev);
                        } else {
                            devAdapter.clear();
                            for (int i = 0; i < listDev.size(); i++) {
                                if (listDev.get(i).getDevName().trim().toLowerCase()
                                        .contains(cs.toString().toLowerCase().trim())) {
                                    devAdapter.add(listDev.get(i));
                                }
                            }
                        }
                        devAdapter.notifyDataSetChanged();
                        // The filtered data is wrapped in a new adapter with the same dialog and
                        // user and set on the list view again.
                        devAdapter = new DeviceReportCustomAdapter(MainReportListActivity.this, R.layout.rowrep, devAdapter.getData(), m_SpeedDialog, m_user);
                        deviceList = findViewById(R.id.listViewRepport);
                        deviceList.setItemsCanFocus(false);
                        deviceList.setAdapter(devAdapter);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource.
        return true;
    }

    /**
     * Second background step started after a device refresh: it hands devArray to the adapter off
     * the UI thread, then refreshes the adapter on the UI thread.
     */
    public class GeoCodeTask extends AsyncTask<String, Void, String> {

        GeoCodeTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Called on the background thread before the request, with the devArray current at
            // that moment.
            devAdapter.updateViewWithoutRendering(devArray);
            return ServiceUtil.GET(params[0]);
        }

        @Override
        protected void onPostExecute(String res) {
            try {
                // Runs on the UI thread once the request returns; the response string itself is
                // not used.
                devAdapter.refreshList();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
