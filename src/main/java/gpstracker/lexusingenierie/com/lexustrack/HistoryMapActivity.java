/*
 * Shows one tracked device's position history for a chosen time range on a Google map, and can
 * replay that history step by step. onCreate reads the user and device from the launching intent
 * and calls callHistService, which starts UserLoginTask. That task's onPostExecute parses the
 * server's JSON, sorts the points by date into m_lstDevice and calls plotMarkers, which draws one
 * marker per point joined by red segments, but only if onMapReady has already supplied m_Map.
 * animatedMarkers replays the track by chaining camera animations through one CancelableCallback;
 * its onFinish advances a shared iterator, slides markers, grows a trail polyline and updates the
 * speedometer, odometer text and compass, while cancelling redraws the full track. m_lstDevice,
 * m_markers and the marker titles all use the same point keys, which is how info windows and
 * highlights find their data.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.TrackI;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.DirectionsJSONParser;
import gpstracker.lexusingenierie.com.lexustrack.utils.MarkerUtil;
import gpstracker.lexusingenierie.com.lexustrack.utils.Navigation;
import gpstracker.lexusingenierie.com.lexustrack.utils.ParseData;
import gpstracker.lexusingenierie.com.lexustrack.utils.ServiceUtil;
import gpstracker.lexusingenierie.com.lexustrack.utils.SpeedometerView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONObject;

public class HistoryMapActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback {

    /**
     * The logged-in user, taken from the "userInfo" intent extra. Its account, username and
     * password go into the history request, its timezone sets the default date range, and it is
     * forwarded under the same extra to every activity opened from the drawer.
     */
    private UserData m_user;
    /**
     * Created by callHistService for each request, given a running download size by UserLoginTask
     * while it reads, and dismissed in the finally block of its onPostExecute.
     */
    ProgressDialog m_progressDialog;
    /**
     * The device whose history is shown, taken from the "selectedDev" intent extra. Its start and
     * end time strings become the rf and rt request parameters; the date pickers overwrite them
     * with epoch seconds before reloading.
     */
    private DeviceData m_selectedDevice ;
    /**
     * Stays null until onMapReady runs; plotMarkers and onRadioButtonClicked check for null before
     * using it.
     */
    private GoogleMap   m_Map;
    private SpeedometerView     speedometer;
    private final int   intSced     = 6000;
    private TextView    m_txtOdometer;
    /**
     * Replaced by a new instance on every callHistService call.
     */
    private UserLoginTask mAuthTask = null;
    /**
     * Milliseconds used for each replay camera step and each marker slide. The forward button
     * subtracts m_intStep and the backward button adds it, and animatedMarkers raises anything
     * under 100 back to 100. Example: 3000 after three forward presses becomes 0 and is clamped to
     * 100; one more press gives -900, which is clamped to 100 again.
     */
    private int         m_intDuration = 3000;
    private int         m_intStep = 1000;

    /**
     * Range start in epoch milliseconds. It is set from MarkerUtil in onCreate, changed by the
     * "from" pickers, and divided by 1000 when copied into the device's start time.
     */
    private long          m_lngFromDate;
    /**
     * Range end in epoch milliseconds, handled the same way as m_lngFromDate through the "to"
     * pickers.
     */
    private long          m_lngToDate;
    /**
     * Shows the heading picture for the point currently displayed. It is refreshed by the replay
     * and whenever an info window is built.
     */
    private ImageView m_compass;
    /**
     * Camera target of the replay step that is currently running.
     */
    private LatLng m_LatLng;
    /**
     * The point the replay has most recently moved to. animatedMarkers resumes from this key when
     * it is set. It becomes null when the track is exhausted or when rollback calls
     * stopAnimation(true), so the next play starts from the first point.
     */
    private DeviceData m_animatedDev;
    /**
     * Only holds the candidate point while animatedMarkers scans for the resume position.
     */
    private DeviceData m_nextDev;
    /**
     * History points keyed by getKey. Because a LinkedHashMap keeps insertion order and
     * onPostExecute inserts the points already sorted, iterating its values walks the track from
     * oldest to newest. Info windows look points up here by marker title.
     */
    private LinkedHashMap<String, DeviceData> m_lstDevice;
    /**
     * Zoom used by every replay camera step. It starts at 17, is replaced in onCreate by a stored
     * "MapZoomP" value when one exists, and takes the user's current zoom when a paused replay
     * resumes.
     */
    private float      m_zoom = 17;
    /**
     * One callback instance is passed to every replay animateCamera call. Its onFinish starts the
     * next step with itself again, so the chain runs until the points run out or an animation is
     * stopped, which calls onCancel.
     */
    GoogleMap.CancelableCallback       simpleAnimationCancelableCallback = null;

    /**
     * Built once in onCreate and reused. updateMapTypeDialog checks the radio button that matches
     * the current map type.
     */
    private Dialog m_MapTypeDialog = null;
    /**
     * Panel holding the replay buttons handled by onMapAnimationClicked. The animate menu item
     * shows and hides it.
     */
    private LinearLayout m_MapAnimationDialog = null;

    SharedPreferences sharedpreferences = null;

    /**
     * Markers keyed the same way as m_lstDevice. plotMarkers refills it after clearing the map,
     * and highlight, removeHighlight and getMarker use it to restyle or move a point's marker.
     */
    private HashMap<String, Marker> m_markers = new HashMap<String, Marker>();
    /**
     * Static red segments drawn by plotMarkers. animatedMarkers removes them so that only the
     * growing replay trail is drawn during playback.
     */
    private ArrayList<Polyline> m_lstLines = new ArrayList<Polyline>();

    /**
     * Shows the blocking progress dialog and starts the download of the history for
     * m_selectedDevice between its start and end times. The response reaches
     * UserLoginTask.onPostExecute on the main thread, which plots it and closes the dialog.
     */
    private void callHistService() {
        try {
            setProgressBarIndeterminateVisibility(true);
            m_progressDialog = ProgressDialog.show(this, getString(R.string.data_loading), getString(R.string.please_wait));

            // A new task is needed on every call, because an AsyncTask instance can be executed
            // only once.
            mAuthTask = new UserLoginTask(m_user.getUsername(), m_user.getPassword());

            // The base address comes from preferences through ServiceUtil. Account, username and
            // password are encoded with ServiceUtil.encode, while the device id and the two times
            // are appended as they are; the parameter names and the fixed at, h and l values are
            // the ones the server receives.
            String urlServer = ServiceUtil.getServerURL( sharedpreferences );
            String url = urlServer + "&a=" + ServiceUtil.encode(m_user.getAccount()) + "&u=" + ServiceUtil.encode(m_user.getUsername())
                    + "&p=" + ServiceUtil.encode(m_user.getPassword()) + "&d=" + m_selectedDevice.getDevID()
                    + "&at=true&rf=" + m_selectedDevice.getStartTime() + "&rt=" + m_selectedDevice.getEndTime()
                    + "&h=true&l=600000";
            // From Honeycomb on, plain execute() runs tasks one at a time on a single thread.
            // Using the thread-pool executor lets this download run alongside any other AsyncTask.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            } else {
                mAuthTask.execute(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_map_hist);
        // Keeps the display awake while the map is open, for example during a long replay.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.iconmenu);

        final NavigationView navigationView;
        try {
            // Preferences must be loaded first, because onMapReady, callHistService and the zoom
            // restore at the end of this method all read them.
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(HistoryMapActivity.this);

            m_compass = findViewById(R.id.img_compass);

            m_MapTypeDialog = new Dialog(this);
            m_MapTypeDialog.setContentView(R.layout.dialog_map_type);
            m_MapTypeDialog.setTitle(getString(R.string.action_settings));

            m_MapAnimationDialog = findViewById(R.id.layoutanimation) ;

            /*
             * Navigation drawer menu
             */
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            // Links the drawer to the toolbar's navigation icon; syncState puts the icon in the
            // drawer's current open or closed state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();
            navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            // A null tint list keeps the menu icons in their own colours.
            navigationView.setItemIconTintList(null);

            //Obtain a fragment
            SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // The map arrives later in onMapReady, and it can arrive before or after the history
            // download finishes.
            fragment.getMapAsync(this);

            try {
                m_txtOdometer = findViewById(R.id.odometerMap);
                try {
                    // Loads the odometer's digit font from assets. If this fails the exception is
                    // only printed and the default typeface stays.
                    Typeface font = Typeface.createFromAsset(getAssets(), "fonts/E-SQUARE_demo.otf");
                    m_txtOdometer.setTypeface(font);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                /* Speedometer instance */
                try {
                    speedometer = findViewById(R.id.speedometer);

                    /* Add label converter */
                    speedometer.setLabelConverter(new SpeedometerView.LabelConverter() {
                        @Override
                        public String getLabelFor(double progress, double maxProgress) {
                            return String.valueOf((int) Math.round(progress));
                        }
                    });
                    /* configure value range and ticks */
                    speedometer.setMaxSpeed(220);
                    speedometer.setMajorTickStep(30);
                    speedometer.setMinorTicks(2);
                    /* Configure value range colors */
                    speedometer.addColoredRange(0, 60, Color.GREEN);
                    speedometer.addColoredRange(60, 100, Color.rgb(255,173,0));    //Orange color
                    speedometer.addColoredRange(100, 300, Color.RED);

                    String locale = sharedpreferences.getString("locale", null) ;
                    // Any stored locale whose lower-cased text contains "ar" moves the odometer by
                    // pixel margins of 28 on the right and 90 at the bottom.
                    if (locale != null && locale.toLowerCase().contains("ar")){
                        // Get the layout parameters of the odometer TextView
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)m_txtOdometer.getLayoutParams();
                        params.setMargins(0, 0, 28, 90);
                        m_txtOdometer.setLayoutParams(params);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both intent extras must be present. If m_user is null, getTimezone throws, the outer
            // catch prints it, and the rest of setup, including the request, is skipped.
            m_user = (UserData) getIntent().getSerializableExtra("userInfo");
            // Passing null lets MarkerUtil choose the default range in the user's timezone.
            m_lngFromDate = MarkerUtil.getFromDate(null , m_user.getTimezone());
            m_lngToDate = MarkerUtil.getToDate(null , m_user.getTimezone());
            m_selectedDevice = (DeviceData) getIntent().getSerializableExtra("selectedDev");
            Navigation.setGeneralsNav(navigationView, m_user);
            // The request starts before the map may be ready; plotMarkers draws nothing when m_Map
            // is still null.
            callHistService();
            showWazeButtonIfInstalled();
            getSupportActionBar().setTitle(getResources().getString(R.string.history));
            getSupportActionBar().setSubtitle(m_selectedDevice.getDevName());
            // -1 marks a missing "MapZoomP" entry, so the default zoom of 17 is kept until
            // saveZoom has stored one.
            if  ((sharedpreferences!=null)&&(sharedpreferences.getFloat("MapZoomP" , -1)!= -1)) m_zoom = sharedpreferences.getFloat("MapZoomP" , -1) ;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open navigation drawer first; only a second back press leaves the
        // activity.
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
        getMenuInflater().inflate(R.menu.hist, menu);
        return true;
    }

    /**
     * Handles three toolbar items: the map-type dialog, the date range pickers and the replay
     * panel toggle. Any other id falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        try {
        if (id == R.id.action_settings) {
            m_MapTypeDialog.show();
            return true;
        }
        if (id == R.id.action_date) {

            Calendar newCalendar = Calendar.getInstance();

            // The "from" picker opens on yesterday's day of the month, clamped to at least 1. On
            // the 15th it shows 14; on the 1st the value 0 becomes 1. The month is not changed.
            int intDateSel = newCalendar.get(Calendar.DATE) - 1;

            if (intDateSel < 1) intDateSel = 1;

            fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                // Only year, month and day are set. The time of day is still the current time
                // until the "from" time picker replaces the hour and minute.
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar c = Calendar.getInstance();
                    c.set(year, monthOfYear, dayOfMonth);
                    m_lngFromDate = c.getTime().getTime();
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), intDateSel);

            fromTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    Calendar c = Calendar.getInstance();
                    // Starts from the date just chosen and replaces only the hour and minute,
                    // keeping seconds and milliseconds from the moment the date was set.
                    c.setTimeInMillis(m_lngFromDate);

                    c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    c.set(Calendar.MINUTE, minute);
                    m_lngFromDate = c.getTime().getTime();
                }
            }, newCalendar.get(Calendar.HOUR_OF_DAY), newCalendar.get(Calendar.MINUTE), true);

            fromDatePickerDialog.setTitle(getString(R.string.start_date));
            fromTimePickerDialog.setTitle(getString(R.string.start_time));

            toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar c = Calendar.getInstance();
                    c.set(year, monthOfYear, dayOfMonth);
                    m_lngToDate = c.getTime().getTime();
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

            // Choosing the end time is the step that reloads. It clears the map, copies both
            // bounds into the device as whole epoch seconds, and calls callHistService. For
            // example, 90,500 ms becomes "90".
            toTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(m_lngToDate);

                    c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    c.set(Calendar.MINUTE, minute);
                    m_lngToDate = c.getTime().getTime();

                    if (m_Map != null)
                        m_Map.clear();

                    m_selectedDevice.setStartTime(String.valueOf(m_lngFromDate / 1000));
                    m_selectedDevice.setEndTime(String.valueOf(m_lngToDate / 1000));
                    callHistService();
                }
            }, newCalendar.get(Calendar.HOUR_OF_DAY), newCalendar.get(Calendar.MINUTE), true);

            toDatePickerDialog.setTitle(getString(R.string.end_date));
            toTimePickerDialog.setTitle(getString(R.string.end_time));
            // Each later show() puts its dialog above the ones already shown. The user therefore
            // answers from-date, from-time, to-date and then to-time, so the reload happens last.
            toTimePickerDialog.show();
            toDatePickerDialog.show();

            fromTimePickerDialog.show();
            fromDatePickerDialog.show();

            return true;
        }
        if (id == R.id.action_animate) {

            // Toggles the replay panel, then sets the icon to match its new visibility.
            if (m_MapAnimationDialog.getVisibility() == LinearLayout.GONE)
                m_MapAnimationDialog.setVisibility(LinearLayout.VISIBLE);
            else
                m_MapAnimationDialog.setVisibility(LinearLayout.GONE);

            if (m_MapAnimationDialog.getVisibility() == LinearLayout.GONE)
                item.setIcon(R.drawable.animatehidey);
            else
                item.setIcon(R.drawable.animate);

            // Any replay still running stops whenever the panel is toggled, but the reached point
            // is kept so play can resume from it.
            stopAnimation(false);

            return true;
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each drawer item opens its activity with m_user under "userInfo". Logout first blanks the
     * stored account, username, password and server info. The drawer is closed afterwards in every
     * case, including after an exception.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        try {
            if (id == R.id.home) {
                Intent intent = new Intent(HistoryMapActivity.this, HomeActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.last_pos) {
                Intent intent = new Intent(HistoryMapActivity.this, LastPosListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.history) {
                Intent intent = new Intent(HistoryMapActivity.this, HistoryListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.car_group) {
                Intent intent = new Intent(HistoryMapActivity.this, GroupCarMapActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.repport) {
                Intent intent = new Intent(HistoryMapActivity.this, MainReportListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.alarm) {
                Intent intent = new Intent(HistoryMapActivity.this, AlarmListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.turn_off_on) {
                Intent intent = new Intent(HistoryMapActivity.this, TurnONOFFActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);

            }else if (id == R.id.nav_radar) {
                Intent intent = new Intent(HistoryMapActivity.this, RadarAcivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }else if (id == R.id.nav_maintenance) {
                Intent intent = new Intent(HistoryMapActivity.this, MaintenanceActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }else if (id == R.id.nav_share) {
                Intent intent = new Intent(HistoryMapActivity.this, MainNotificationActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }
            else if (id == R.id.abonement) {
                Intent intent = new Intent(HistoryMapActivity.this, AbonnementActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }
            else if (id == R.id.contact) {
                Intent intent = new Intent(HistoryMapActivity.this, ContactActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.logout) {
                if (sharedpreferences != null) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();

                    editor.putString("Account", "");
                    editor.putString("Username", "");
                    editor.putString("Password", "");
                    editor.putString("SERVER_INFO", "");
                    // commit writes the cleared values to disk synchronously, before the login
                    // screen starts.
                    editor.commit();
                }
                Intent intent = new Intent(HistoryMapActivity.this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity in the task, so back cannot
                // return to the history screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Stores the map, enables the compass, zoom and my-location controls, applies the saved map
     * type and installs the custom info window. It does not call plotMarkers itself.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            m_Map = googleMap;
            UiSettings settings = m_Map.getUiSettings();
            settings.setCompassEnabled(true);
            settings.setZoomControlsEnabled(true);
            settings.setMyLocationButtonEnabled(true);

            if (sharedpreferences != null) {
                // A stored "MapChanges" value of 0, which is also the default when nothing was
                // saved, falls back to hybrid.
                int mapType = sharedpreferences.getInt("MapChanges", 0);
                if (mapType != 0)
                    m_Map.setMapType(mapType);
                else
                    m_Map.setMapType(GoogleMap.MAP_TYPE_HYBRID);

                updateMapTypeDialog();
            }

            setupMapTooltip();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the radio button that matches the map's current type. Any other type, such as
     * MAP_TYPE_NONE, leaves the buttons unchanged.
     */
    private void updateMapTypeDialog() {
        try {
            RadioButton radBtnHybrid = m_MapTypeDialog.findViewById(R.id.hybrid);
            RadioButton radBtnNormal = m_MapTypeDialog.findViewById(R.id.normal);
            RadioButton radBtnTerrain = m_MapTypeDialog.findViewById(R.id.terrain);
            RadioButton radBtnSatellite = m_MapTypeDialog.findViewById(R.id.satellite);

            switch (m_Map.getMapType()) {
                case GoogleMap.MAP_TYPE_NORMAL:
                    radBtnNormal.setChecked(true);
                    break;
                case GoogleMap.MAP_TYPE_HYBRID:
                    radBtnHybrid.setChecked(true);
                    break;
                case GoogleMap.MAP_TYPE_SATELLITE:
                    radBtnSatellite.setChecked(true);
                    break;
                case GoogleMap.MAP_TYPE_TERRAIN:
                    radBtnTerrain.setChecked(true);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the whole track from m_lstDevice. It returns quietly when the map, the user or the
     * points are missing or empty. The map and both collections are cleared first so that repeated
     * calls do not pile up markers or segments.
     */
    private void plotMarkers() {
        try {
            if (m_Map == null)
                return;
            if (m_user == null)
                return;
            if (m_lstDevice == null)
                return;
            if (m_lstDevice.size() <= 0)
                return;

            //Remove previous markers
            m_Map.clear();

            m_markers.clear();
            m_lstLines.clear();

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            LatLngBounds.Builder builder3 = new LatLngBounds.Builder();
            final List<DeviceData> lstData = new ArrayList<DeviceData>(m_lstDevice.values());

            boolean begin = true;
            for (final ListIterator<DeviceData> itr = lstData.listIterator(); itr.hasNext(); ) {
                DeviceData clsData = itr.next();

                if (clsData != null) {
                    // Latitude and longitude come as text from the data and are parsed here; text
                    // that cannot be parsed throws, and the catch stops the whole redraw.
                    LatLng latLng = new LatLng(Double.valueOf(clsData.getLatitude()),
                            Double.valueOf(clsData.getLongitude()));

                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(latLng)
                            .title(clsData.getKey());
                    // Points with raw data get a state icon chosen by MarkerUtil from ignition,
                    // speed, heading and date, scaled to TrackI's marker size.
                    if (clsData.getRawDataObject() != null)
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                                Bitmap.createScaledBitmap(
                                        BitmapFactory.decodeResource(getResources(), MarkerUtil.getDefImageMarker(
                                                clsData.getRawDataObject().getIgnition(), clsData.getSpeed(), clsData.getHeadingDesc(),
                                                clsData.getDate(), true, false)), TrackI.KINT_MARKER_WIDTH, TrackI.KINT_MARKER_HEIGHT, false)));

                    // The first point gets the start icon and the last gets the end icon. A single
                    // point is both, so the end icon, set second, wins.
                    if (begin) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.starting));
                        begin = false;
                    }
                    if (!itr.hasNext())
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ending));

                    Marker mark = m_Map.addMarker(markerOptions);
                    m_markers.put(clsData.getKey(), mark);

                    // Looks ahead with next() and then steps back with previous(), so the loop's
                    // own next() still returns the following point. For n points this draws n
                    // markers and n - 1 segments.
                    if (itr.hasNext()) {
                        DeviceData nextData = itr.next();
                        LatLng nextLatLng = new LatLng(Double.valueOf(nextData.getLatitude()),
                                Double.valueOf(nextData.getLongitude()));

                        itr.previous();
                        PolylineOptions rectOptions = new PolylineOptions();
                        rectOptions.width(9);
                        rectOptions.color(Color.RED);
                        rectOptions.add(latLng);
                        rectOptions.add(nextLatLng);
                        // Get back the mutable Polyline
                        Polyline polyline = m_Map.addPolyline(rectOptions);
                        m_lstLines.add(polyline);
                    }
                    builder.include(markerOptions.getPosition());
                    builder3.include(latLng);
                }
            }
            // Registers the zoom-saving listener; saveZoom does this only on its first call with a
            // map.
            saveZoom();

            // Fits the camera to every plotted point with 7 pixels of padding.
            m_Map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder3.build(), 7));
            m_Map.moveCamera(CameraUpdateFactory.zoomTo(m_Map.getCameraPosition().zoom));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the current camera animation; the library then calls onCancel on its pending callback.
     * The camera is pinned at its current zoom. Passing true also forgets the reached point, so
     * the next play starts from the beginning.
     */
    private void stopAnimation( boolean blStopPosition) {
        m_Map.stopAnimation() ;
        m_Map.moveCamera(CameraUpdateFactory.zoomTo(m_Map.getCameraPosition().zoom));
        if (blStopPosition) m_animatedDev = null ;
    }

    /**
     * Hides every marker in m_markers; passing false does nothing.
     */
    private void hideMarkers(boolean blHideMarkers) {
        if (blHideMarkers) {
            if ( m_markers != null)
            for(Map.Entry<String, Marker> entry : m_markers.entrySet()) {
                Marker value = entry.getValue();
                value.setVisible(false);
            }
        }
    }

    /**
     * Starts or resumes the replay. It removes the static segments and any earlier trail, creates
     * a new empty red trail, hides all markers and stops any running animation. It then flies the
     * camera to the first point, and the callback walks on from there.
     */
    private void animatedMarkers() {
        try {
            if  (m_intDuration < 100 ) m_intDuration = 100 ;

            for (int i = 0 ; i < m_lstLines.size() ; i++) {
                m_lstLines.get(i).remove();
            }
            m_lstLines.clear();
            if  (polyLine != null) {
                polyLine.remove();
            }

            polyLine = initializePolyLine();

            // When resuming, the user's current zoom is kept for the remaining steps.
            if (m_animatedDev != null)
                m_zoom = m_Map.getCameraPosition().zoom ;

            hideMarkers(true) ;
            stopAnimation(false) ;

            final List<DeviceData> lstData = new ArrayList<DeviceData>(m_lstDevice.values());
            if (lstData.size() > 0) {
                final ListIterator<DeviceData> itr  = lstData.listIterator();
                // The first point is consumed before the chain starts, so every point that
                // onFinish later takes has an index of at least 1.
                DeviceData firstData  = itr.next();

                // Resume from the last animated position, if any
                if (m_animatedDev != null) {
                    // Example with points A, B, C, D and C as the saved position: the scan reads
                    // B, then C, matches, and steps back, so the first onFinish takes C again. A
                    // saved key that is not found leaves the iterator at the end, and the replay
                    // stops after the first move.
                    while (itr.hasNext()) {
                        m_nextDev = itr.next() ;

                        if (m_animatedDev.getKey().equals(m_nextDev.getKey())) {
                            itr.previous() ;
                            break;
                        }
                    }
                }

                // The first camera move always goes to the first point; the resume position only
                // decides where onFinish continues.
                m_animatedDev = firstData ;

                m_LatLng = new LatLng(Double.valueOf(m_animatedDev.getLatitude()),
                        Double.valueOf(m_animatedDev.getLongitude()));

                m_compass.setImageResource(  MarkerUtil.getDrawable(firstData.getHeadingDesc().toLowerCase(), getApplicationContext()));

                simpleAnimationCancelableCallback = new GoogleMap.CancelableCallback() {

                    @Override
                    public void onFinish() {
                        // With no points left the chain ends, and the position is reset so the
                        // next play starts from the beginning.
                        if (!itr.hasNext()) {
                            m_animatedDev = null;
                            return;
                        }
                        DeviceData data2 = itr.next();
                        m_animatedDev = data2;

                        m_LatLng = new LatLng(Double.valueOf(m_animatedDev.getLatitude()),
                                Double.valueOf(m_animatedDev.getLongitude()));

                        bearingBetweenLatLngs(m_Map.getCameraPosition().target, m_LatLng);
                        // Point dates are epoch seconds, so they are multiplied by 1000 before
                        // formatting.
                        Log.d("GEOLOC",MarkerUtil.getFormatedDate(Long.valueOf(Long.parseLong(data2.getDate()) * 1000) , data2.getTimezone())) ;
                        CameraPosition moveCamera = new CameraPosition.Builder().target(m_LatLng).zoom(m_zoom).build();
                        // Steps back twice to reach the current point and the one before it, then
                        // forward twice to restore the cursor. With A, B, C just after B was
                        // taken, data3 is B and data4 is A. Both steps back succeed, because the
                        // current point is never the first.
                        if (itr.hasPrevious()) {
                            DeviceData data3 = itr.previous();
                            removeHighlight(data3);

                            DeviceData data4 = itr.previous();
                            removeHighlight(data4);

                            itr.next();
                            itr.next();


                            // When the current point has a marker, the previous point's marker
                            // slides to the current position, drawing the trail as it goes, and is
                            // hidden when it arrives.
                            if (getMarker(data2) != null)
                                animateMarker(data4, getMarker(data4),
                                        new LatLng(Double.valueOf(m_animatedDev.getLatitude()),
                                                Double.valueOf(m_animatedDev.getLongitude())), true);

                            // The gauges follow the point the camera is heading to.
                            speedometer.setSpeed(Double.valueOf(data2.getSpeed().doubleValue()));
                            m_txtOdometer.setText(MarkerUtil.getFormateODOMETER(data2.getOdometer()));
                            m_compass.setImageResource(
                                    MarkerUtil.getDrawable(data2.getHeadingDesc().toLowerCase(), getApplicationContext()));
                        }
                        // The next step reuses the same callback, which keeps the chain going at
                        // the current m_intDuration.
                        m_Map.animateCamera(CameraUpdateFactory.newCameraPosition(moveCamera), m_intDuration, simpleAnimationCancelableCallback);
                    }

                    @Override
                    public void onCancel() {
                        Log.d("cancel", m_intDuration + " ");
                        plotMarkers() ;
                        if ((m_animatedDev != null)&&(m_markers.get(m_animatedDev.getKey())!= null))
                            m_markers.get(m_animatedDev.getKey()).showInfoWindow();
                    }
                };

                // The opening move is tilted and turned to face from the current map centre
                // towards the first point; the library limits the tilt to what the zoom level
                // allows.
                float flBearing = bearingBetweenLatLngs(m_Map.getCameraPosition().target, m_LatLng);
                CameraPosition moveCamera = new CameraPosition.Builder().target(m_LatLng).tilt(90).bearing(flBearing).zoom(m_zoom).build();
                m_Map.animateCamera(CameraUpdateFactory.newCameraPosition(moveCamera), m_intDuration, simpleAnimationCancelableCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Animate Marker
     */
    public void animateMarker(final DeviceData clsData, final Marker marker, final LatLng toPosition,
                              final boolean hideMarker) {
        try {
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            Projection proj = m_Map.getProjection();
            // Passing the position through the projection and back snaps it to whole screen pixels
            // before the slide starts.
            final LatLng startLatLng = proj.fromScreenLocation(proj.toScreenLocation(marker.getPosition()));
            final long duration = m_intDuration;

            final Interpolator interpolator = new LinearInterpolator();

            // The point is enlarged and its info window opened while its marker moves;
            // removeHighlight restores the normal icon when the slide ends.
            highlight(clsData);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    float t = interpolator.getInterpolation((float) elapsed / duration);
                    double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                    double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
                    LatLng latLng = new LatLng(lat, lng);
                    marker.setPosition(latLng);
                    updatePolyLine(latLng);
                    if (t < 1.0) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16);
                    } else {
                        removeHighlight(clsData);
                        if (hideMarker) {
                            marker.setVisible(false);
                        } else {
                            marker.setVisible(true);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Options for the replay trail, coloured red; initializePolyLine adds a line from them to the
     * map.
     */
    private PolylineOptions rectOptions = new PolylineOptions();
    /**
     * The replay trail. animatedMarkers replaces it before any slide starts, which updatePolyLine
     * needs because it reads it without a null check.
     */
    private Polyline polyLine;
    private Polyline initializePolyLine() {
        final List<DeviceData> lstData = new ArrayList<DeviceData>(m_lstDevice.values());
            rectOptions.color(Color.RED);
            return m_Map.addPolyline(rectOptions);

    }
    private Polyline initializePolyLine(DeviceData data) {
        rectOptions = new PolylineOptions();
        rectOptions.add( getMarker(data).getPosition() ).color(Color.RED);
        return m_Map.addPolyline(rectOptions);

    }

    /**
     * Appends one vertex. The list returned by getPoints is applied back with setPoints, which is
     * what redraws the line.
     */
    private void updatePolyLine(LatLng latLng) {
        List<LatLng> points = polyLine.getPoints();
        points.add(latLng);
        polyLine.setPoints(points);
    }
    /*
 * Remove HighLight
 */
    private void removeHighlight(DeviceData clsData) {
        try {
            BitmapDescriptor icon = null;

            icon = BitmapDescriptorFactory.fromBitmap(
                    Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(getResources(), MarkerUtil.getDefImageMarker(
                                    clsData.getRawDataObject().getIgnition(),
                                    clsData.getSpeed(),
                                    clsData.getHeadingDesc(), null, true, false)), TrackI.KINT_MARKER_WIDTH, TrackI.KINT_MARKER_HEIGHT, false));

            if (m_markers.containsKey(clsData.getKey())) {
                m_markers.get(clsData.getKey()).setIcon(icon);
            }

            MarkerOptions markerOptions = new MarkerOptions()
                    .position(m_markers.get(clsData.getKey()).getPosition())
                    .title(clsData.getKey());

            icon = BitmapDescriptorFactory.fromBitmap(
                    Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(getResources(), MarkerUtil.getDefImageMarker(
                                    clsData.getRawDataObject().getIgnition(),
                                    clsData.getSpeed(), clsData.getHeadingDesc(), null, true, false)), TrackI.KINT_MARKER_WIDTH, TrackI.KINT_MARKER_HEIGHT, false));

            if (clsData.getRawDataObject() != null)
                markerOptions.icon(icon);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Highligth marker
     */
    private void highlight(DeviceData clsData) {
        try {
            BitmapDescriptor icon = null;

            icon = BitmapDescriptorFactory.fromBitmap(
                    Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(getResources(), MarkerUtil.getDefImageMarker(
                                    clsData.getRawDataObject().getIgnition(),
                                    clsData.getSpeed(),
                                    clsData.getHeadingDesc(), null, true, false)), 120, 140, false));

            if (m_markers.containsKey(clsData.getKey())) {
                m_markers.get(clsData.getKey()).setVisible(true);
                m_markers.get(clsData.getKey()).setIcon(icon);
                m_markers.get(clsData.getKey()).showInfoWindow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Get marker from device
     */
    private Marker getMarker(DeviceData clsData) {
        Marker mark = null;

        if (m_markers.containsKey(clsData.getKey())) {
            mark = m_markers.get(clsData.getKey());
        }

        return mark;
    }

    /*
      * Convert LatLng to location
      */
    private Location convertLatLngToLocation(LatLng latLng) {
        Location loc = new Location("someLoc");
        try {
            loc.setLatitude(latLng.latitude);
            loc.setLongitude(latLng.longitude);
        } catch (Exception e) {
            e.printStackTrace();
            return loc;
        }
        return loc;
    }

    /*
     * Bearing between latitude and longitude
     */
    private float bearingBetweenLatLngs(LatLng begin, LatLng end) {
        Location beginL = null;
        Location endL = null;
        try {
            beginL = convertLatLngToLocation(begin);
            endL = convertLatLngToLocation(end);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return beginL.bearingTo(endL);
    }

    /*
     * Setup map tooltil
     */
    private void setupMapTooltip() {
        try {
            m_Map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    View v = getLayoutInflater().inflate(R.layout.marker_window, null);
                    // Getting the position from the marker
                    if (m_user == null) return v;
                    if (m_lstDevice == null) return v;
                    if (m_lstDevice.size() <= 0) return v;

                    TextView txtTitle;

                    txtTitle = v.findViewById(R.id.markerDevName);
                    // The marker title is the point key, so this finds the data plotted for the
                    // marker; markers with other titles show an empty layout.
                    DeviceData mData = m_lstDevice.get(marker.getTitle());

                    if (mData != null) {
                        // The last point whose window was built becomes the target of the share
                        // and navigation buttons.
                        clickedPosition = mData;
                        txtTitle.setText(mData.getDevName());

                        TextView txtDate = v.findViewById(R.id.markerDevDate);
                        txtDate.setText(MarkerUtil.getFormatedDate(
                                Long.valueOf(Long.valueOf(mData.getDate()) * 1000), mData.getTimezone()));

                        TextView txtState = v.findViewById(R.id.markerDevState);
                        txtState.setText(MarkerUtil.getTooltipFormat(mData.getRawDataObject().getIgnition()
                                , mData.getSpeed(), mData.getSpeedUnit(), getApplicationContext(), mData.getEquipmentType()));

                        TextView txtSpeed = v.findViewById(R.id.txtSpeed);
                        txtSpeed.setText(String.valueOf(mData.getSpeed()));

                        ImageView imgSignal = v.findViewById(R.id.imgVSign);
                        imgSignal.setImageResource(MarkerUtil.getSignal(mData));

                        /* Temperature and voltage */
                        TextView txtTempVolt = v.findViewById(R.id.tempVolt);
                        txtTempVolt.setText( MarkerUtil.getTempVoltText(mData, getString(R.string.tempVolt))  );

                     /* Level and address */
                        TextView txtFuelLevel = v.findViewById(R.id.adressetooltip);

                     /* Lvl and address */
                        float flLvl = 0;
                        float flPourcentLvl = 0;

                        try {
                            // io84 is read as a level in litres and io89 as a percentage. Each is
                            // 0 when it is missing or empty or when ignition is not "1". A parse
                            // failure leaves both at whatever was set before it.
                            if ((mData.getRawDataObject().getio84() == null)
                                    || !mData.getRawDataObject().getIgnition().equals("1") || mData.getRawDataObject().getio84().equals(""))
                                flLvl = 0;
                            else
                                flLvl = Double.valueOf(mData.getRawDataObject().getio84()).floatValue();

                            if ((mData.getRawDataObject().getio89() == null)
                                    || !mData.getRawDataObject().getIgnition().equals("1") || mData.getRawDataObject().getio89().equals(""))
                                flPourcentLvl = 0;
                            else
                                flPourcentLvl = Double.valueOf(mData.getRawDataObject().getio89()).floatValue();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // One value is derived from the other according to the tank profile. With
                        // a 60 L tank, profile "1" turns 25 % into 15 L, and profile "2" turns 30
                        // L into 50 %. Other profiles keep both raw values.
                        if ((mData.getLVCANProfile() != null) && (mData.getFuelCapacity() != null)) {
                            float tankCapacity = Double.valueOf(mData.getFuelCapacity()).floatValue();
                            if (mData.getLVCANProfile().equals("1")) { // %
                                flLvl = tankCapacity * (flPourcentLvl / 100);
                            } else if (mData.getLVCANProfile().equals("2")) { // Litre
                                flPourcentLvl = ((flLvl * 100) / tankCapacity);
                            }
                        }
                        // Both numbers go through MarkerUtil.formatingDouble and then
                        // Float.valueOf, so the formatted text must parse as a float, or the
                        // exception ends building the window.
                        String strText = getString(R.string.lvlwithoutunit) + ": " + Float.valueOf("" +
                                MarkerUtil.formatingDouble(flLvl)) + "L - " + Float.valueOf("" +
                                MarkerUtil.formatingDouble(flPourcentLvl)) + "%";

                        txtFuelLevel.setText(strText);

                        // The gauges follow whichever point's window was built last, both for a
                        // tapped marker and during the replay.
                        speedometer.setSpeed(Double.valueOf(mData.getSpeed().doubleValue()));
                        m_txtOdometer.setText(MarkerUtil.getFormateODOMETER(mData.getOdometer()));
                        m_compass.setImageResource(
                                MarkerUtil.getDrawable(mData.getHeadingDesc().toLowerCase(), getApplicationContext()));
                    }
                    return v;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * Handle on button map animation
    */
    public void onMapAnimationClicked( View view )
    {
        try {

            int id = ((ImageButton) view).getId();

            stopAnimation(false) ;

            if (id == R.id.img_play) {
                animatedMarkers() ;
            } else if (id == R.id.img_pause) {
                stopAnimation(false) ;
            } else if (id == R.id.img_rollback) {
                stopAnimation(true) ;
                animatedMarkers() ;
            }  else if (id == R.id.img_backward) {
                m_intDuration = m_intDuration + m_intStep ;
                animatedMarkers() ;
            } else if (id == R.id.img_forward) {
                m_intDuration = m_intDuration - m_intStep ;
                animatedMarkers() ;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the checked map type at once; it is stored only when onMapParamButtonClicked runs.
     */
    public void onRadioButtonClicked(View view) {
        try {

            // Is the button now checked?
            boolean checked = ((RadioButton) view).isChecked();

            // Check which radio button was clicked
            switch (view.getId()) {
                case R.id.hybrid:
                    if (checked) {
                        if (m_Map != null)
                            m_Map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    }
                    break;
                case R.id.normal:
                    if (checked) {
                        if (m_Map != null)
                            m_Map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                    break;
                case R.id.satellite:
                    if (checked) {
                        if (m_Map != null)
                            m_Map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    }
                    break;
                case R.id.terrain:
                    if (checked) {
                        if (m_Map != null)
                            m_Map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the map's current type under "MapChanges", which onMapReady reads at the next start,
     * and closes the dialog.
     */
    public void onMapParamButtonClicked( View view )
    {
        try {
            if (sharedpreferences != null) {
                SharedPreferences.Editor editor = sharedpreferences.edit();

                editor.putInt("MapChanges", m_Map.getMapType());
                editor.commit();
            }

            m_MapTypeDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Save zoom
     */
    private boolean blMapZoom = true ;
    /**
     * Every camera move, including replay steps and the fit to the track, writes the zoom under
     * "MapZoomP", which onCreate reads back the next time the screen opens.
     */
    private void saveZoom() {
        try {
            if ( blMapZoom) {
                if ( m_Map != null) {
                    m_Map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                        @Override
                        public void onCameraMove() {
                            CameraPosition lCameraPosition = m_Map.getCameraPosition();

                            //Save zoom level position
                            if (sharedpreferences != null) {
                                SharedPreferences.Editor editor = sharedpreferences.edit();

                                editor.putFloat("MapZoomP", lCameraPosition.zoom);
                                editor.commit();
                            }
                        }
                    });
                    blMapZoom = !blMapZoom ;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //*********************************************************************

    private DeviceData clickedPosition = null;
    /**
     * Shares the clicked point's coordinates as a plain-text map link through the system chooser,
     * with the device name plus " Position" as the subject.
     */
    public void onSharePosition(View view)
    {
        try {
            if (clickedPosition != null) {
                String url = "http://maps.google.com/?q="+ clickedPosition.getLatitude() + "," + clickedPosition.getLongitude()+"&om=1speed:0" ;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, clickedPosition.getDevName() + " Position");
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.action_share)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //*********************************************************************

    public void showWazeButtonIfInstalled() {
        try {
            boolean wazeInstalled = isPackageInstalled("com.waze", getApplicationContext().getPackageManager() );
            ImageButton button = findViewById(R.id.waze_btn);
            if ( wazeInstalled ) {

                if ( button != null )
                    button.setVisibility(View.VISIBLE );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a navigation link to the clicked point through ACTION_VIEW.
     */
    public void onShareOnWaze(View view)
    {
        try {
            if (clickedPosition != null) {
                String url = "https://waze.com/ul?ll="+ clickedPosition.getLatitude() + "," + clickedPosition.getLongitude()+"&navigate=yes" ;

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * what the false result comes from.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String,String>>>>{
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            List<List<HashMap<String, String>>> routes = null;
            try{
                new JSONObject(jsonData[0]);
                new DirectionsJSONParser();
            }catch(Exception e){
                e.printStackTrace();
            }
            return routes;
        }

        // Executes in UI thread, after the parsing process
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points;
            PolylineOptions lineOptions = null;
            MarkerOptions markerOptions = new MarkerOptions();
            try {
                    for(int i = 0; i < result.size(); i++){
                        points = new ArrayList<LatLng>();
                        lineOptions = new PolylineOptions();

                        // Fetching i-th route
                        List<HashMap<String, String>> path = result.get(i);

                        // Fetching all the points in i-th route
                        for(int j = 0; j < path.size(); j++){
                            HashMap<String,String> point = path.get(j);

                            double lat = Double.parseDouble(point.get("lat"));
                            double lng = Double.parseDouble(point.get("lng"));
                            LatLng position = new LatLng(lat, lng);

                            points.add(position);
                        }
                        // Adding all the points in the route to LineOptions
                        lineOptions.addAll(points);
                        lineOptions.width(9);
                        lineOptions.color(Color.RED);
                    }
                // Drawing polyline in the Google Map for the last route
                if ( lineOptions != null)
                    m_Map.addPolyline(lineOptions);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class DownloadTask extends AsyncTask<String, Void, String>{
        @Override
        protected String doInBackground(String... url) {
            String data = "";
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            ParserTask parserTask = null;
            try {
                parserTask = new ParserTask();

                // Invokes the thread for parsing the JSON data
                parserTask.execute(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the history response on a background thread. On the main thread it then either
     * sends the user back to login when the reply contains "Error", or sorts the points by date
     * into m_lstDevice and plots them.
     */
    public class UserLoginTask extends AsyncTask<String, Integer, String> {
        private final String mEmail;
        private final String mPassword;

        UserLoginTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                // Lines are joined without separators, which keeps the text valid when it is JSON.
                InputStream stream = new URL(urls[0]).openStream();
                StringBuilder builder = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                    // The size shown is the character count so far: 900 is shown in B, and 2500 is
                    // shown as 2 in KB because of the integer division.
                    Double readSize = Double.valueOf(builder.length());
                    String szRead = MarkerUtil.formatingDouble(readSize) + getString(R.string.B);
                    if (builder.length() > 1024) {
                        readSize = Double.valueOf(builder.length() / 1024);
                        szRead = MarkerUtil.formatingDouble(readSize) + getString(R.string.KB);
                    }
                    Log.d("XXXXXXXXXXXXXX", szRead);
                    try {
                        m_progressDialog.setMessage(getString(R.string.download) + " " + szRead);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                stream.close();
                return builder.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // A null result makes the JSON parse in onPostExecute fail inside its try, so the
                // finally block still closes the progress dialog.
                return null;
            }
        }
        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            Log.i("xxxxxxxxxxx", "");
        }

        @Override
        protected void onPostExecute(final String result) {
            ParseData parserData =new ParseData();
            try {
                JSONObject jsonData = new JSONObject(result) ;

                // The stored credentials and server info are blanked just as in logout, and the
                // login screen is opened.
                if(parserData.getItemFromString(jsonData,"Error") != null) {
                    Intent intent = new Intent(HistoryMapActivity.this, LoginActivity.class);
                    if (sharedpreferences != null) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();

                        editor.putString("Account", "");
                        editor.putString("Username", "");
                        editor.putString("Password", "");
                        editor.putString("SERVER_INFO", "");
                        editor.commit();
                    }

                    startActivity(intent);
                }
                else {

                    //Map devices to LatLng
                    LinkedHashMap<String, DeviceData> parsedDevices = parserData.parseData(jsonData, true);
                    m_lstDevice = new LinkedHashMap<String, DeviceData>();
                    final List<DeviceData> lstData = new ArrayList<DeviceData>(parsedDevices.values());
                    // Sorts by getDate parsed as a number, oldest first: dates 300, 100, 200
                    // become 100, 200, 300.
                    Collections.sort(lstData, new Comparator<DeviceData>() {
                        @Override
                        public int compare(DeviceData o1, DeviceData o2)
                        {
                            return Long.valueOf(o2.getDate()) < (Long.valueOf(o1.getDate()))? 1 : -1;
                        }
                    });

                    // Insertion order becomes the iteration order. A repeated key keeps its first
                    // position but takes the later value, because re-putting a key does not move
                    // it in a LinkedHashMap.
                    for (int i = 0; i < lstData.size(); i++) {
                        m_lstDevice.put(lstData.get(i).getKey(), lstData.get(i));
                    }

                    plotMarkers();

                }
            }  catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success, on the error reply and on a parse failure, so the progress
                // indicators are always cleared.
                setProgressBarIndeterminateVisibility(false);
                m_progressDialog.dismiss();
            }
        }
    }

    /**
     * The four picker dialogs are rebuilt each time the date item is chosen.
     */
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private TimePickerDialog fromTimePickerDialog;
    private TimePickerDialog toTimePickerDialog;
}
