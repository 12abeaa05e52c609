/*
 * Shows one tracked vehicle's latest position on a Google map and refreshes it on a fixed-rate
 * timer. onCreate reads the user and device from the launching intent, starts the polling and
 * progress-bar timers, and fires the position and driver requests. Each position response flows
 * through UserLoginTask into plotMarkers, which adds a marker for a new device or slides an
 * existing one with animateMarker, and also updates the speedometer, odometer text and compass
 * image. The map object arrives separately through onMapReady, and nothing is drawn until it
 * exists. Drawer navigation cancels the timers and onResume rebuilds them, while the map type and
 * zoom persist in the default shared preferences.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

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

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.DriverData;
import gpstracker.lexusingenierie.com.lexustrack.data.TrackI;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.MarkerUtil;
import gpstracker.lexusingenierie.com.lexustrack.utils.Navigation;
import gpstracker.lexusingenierie.com.lexustrack.utils.ParseData;
import gpstracker.lexusingenierie.com.lexustrack.utils.ServiceUtil;
import gpstracker.lexusingenierie.com.lexustrack.utils.SpeedometerView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as its own drawer item listener and map-ready callback, so onCreate registers both with
 * this.
 */
public class LastPosSingleMapActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback {

    private GoogleMap m_Map;
    private UserData m_user;
    private ProgressBar m_progressBar = null;
    /**
     * Static, so it is shared by every instance; onCreate resets it to 1, and the animated timer
     * cycles it so the bar shows 1 through 10, then 11, which is past the max of 10, then 1 again.
     */
    private static int intProg = 1;
    private Dialog m_MapTypeDialog = null;
    SharedPreferences sharedpreferences = null;
    private UserLoginTask mAuthTask = null;
    /**
     * A java.util.Timer cannot schedule again once cancelled, which is why onResume replaces both
     * timers with new instances before calling scheduleTimers.
     */
    private Timer timer = new Timer();
    private Timer animatedtimer = new Timer();
    /**
     * Used both as the delay before the first timed poll and as the fixed rate between polls, in
     * milliseconds as Timer expects.
     */
    private final int refreshInterval = TrackI.KINT_SCHED; // 6 seconde
    /**
     * Set by cancelTimers and read by onResume, so the timers are rebuilt only after something
     * stopped them, not on every resume.
     */
    private boolean m_blTimersCancelled = false;
    private ImageView      m_compass;
    private ImageButton    m_driver_btn;
    private LinearLayout   m_driverPanel;
    private ImageView      m_driverPhoto;
    private TextView       m_driverName;
    private TextView       m_driverPhone;
    private DriverData     clsDriverData;
    /**
     * Toggled by the autozoom menu item; while true, every animation frame recentres the camera on
     * the moving marker.
     */
    private boolean m_blAutoZoom = true;
    private boolean blFirst = true;
    private DeviceData m_selectedDevice = null;
    /**
     * Markers keyed by device ID; plotMarkers uses the key to tell a new device, which gets a
     * marker, from a known one, which is animated, and clearMarker empties it together with the
     * map.
     */
    private HashMap<String, Marker> m_markers = new HashMap<String, Marker>();
    private HashMap<String, DeviceData> m_devmarkers = new HashMap<String, DeviceData>();
    /**
     * True until the first successful plot; that plot fits the camera, applies the zoom and closes
     * the loading dialog, and later polls leave the camera where it is.
     */
    private boolean m_blFirstTime  = true;
    /**
     * Set when the user taps a marker and cleared by a tap on the map; while set, each poll and
     * each finished animation reopens the info window so it shows fresh data.
     */
    private boolean m_selected = false;
    private TextView m_txtOdometer = null;
    private SpeedometerView speedometer;
    /**
     * Lets saveZoom register its camera listener only once, because saveZoom flips it to false
     * right after the first registration.
     */
    boolean blMapZoom = true;
    /**
     * Added to both the latitude and the longitude of every plotted position; with 0, positions
     * are drawn as received.
     */
    double m_positionOffset = 0;
    /**
     * The last device map that plotMarkers received while the map was ready; the tooltip, share
     * and Waze actions read its first entry.
     */
    private LinkedHashMap<String, DeviceData> m_hmMap;
    ProgressDialog m_progressDialog;
    RadioButton radioHybrid,radioNormale,radioTerrain,radioSattelite;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView; it enables the indeterminate spinner that
        // setProgressBarIndeterminateVisibility toggles while the first data loads.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_single_map_track);
        // Keeps the screen on for as long as this live view is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.iconmenu);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState aligns the toolbar's drawer icon with the drawer's current open or closed
        // state.
        toggle.syncState();
        NavigationView m_navigationView = findViewById(R.id.nav_view);
        m_navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps the menu icons in their own colours instead of the default tint.
        m_navigationView.setItemIconTintList(null);
        try {

            m_txtOdometer = findViewById(R.id.odometerMap);
            try {
                // A missing or unreadable font only leaves the default typeface, because the inner
                // catch keeps the speedometer setup below running.
                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/E-SQUARE_demo.otf");
                m_txtOdometer.setTypeface(font);
            }catch(Exception e){
                e.printStackTrace();
            }

            speedometer = findViewById(R.id.speedometer);
            // Add label converter
            speedometer.setLabelConverter(new SpeedometerView.LabelConverter() {
                @Override
                public String getLabelFor(double progress, double maxProgress) {
                    // Tick labels are rounded to whole numbers; for example, a value of 29.6 is
                    // labelled 30.
                    return String.valueOf((int) Math.round(progress));
                }
            });

            // configure value range and ticks
            speedometer.setMaxSpeed(220);
            speedometer.setMajorTickStep(30);
            speedometer.setMinorTicks(2);

            // Configure value range colors
            speedometer.addColoredRange(0, 60, Color.GREEN);
            // The ranges are contiguous: 0 to 60 green, 60 to 100 orange, and 100 to 300 red, the
            // last reaching past the 220 maximum so the whole dial is coloured.
            speedometer.addColoredRange(60, 100, Color.rgb(255, 173,0));
            speedometer.addColoredRange(100, 300, Color.RED);

        }catch(Exception e){
            e.printStackTrace();
        }
        try {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // getMapAsync returns at once and the map reaches this activity later through
            // onMapReady; until then plotMarkers skips every response.
            mapFragment.getMapAsync(this);
            m_compass      = findViewById(R.id.img_compass);
            m_driver_btn   = findViewById(R.id.driver_btn);
            m_driverPanel  = findViewById(R.id.driver_panel);
            m_driverPhoto  = findViewById(R.id.driverPhoto);
            m_driverName   = findViewById(R.id.driverName);
            m_driverPhone  = findViewById(R.id.driverPhone);
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
            String language = sharedpreferences.getString("locale",null);
            // Any stored locale whose lowercase form contains ar gets new odometer margins; a null
            // locale keeps the layout's own margins.
            if (language!=null && language.toLowerCase().contains("ar")) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) m_txtOdometer.getLayoutParams();
                params.setMargins(0,0, 28, 90); //substitute parameters for left, top, right, bottom
                m_txtOdometer.setLayoutParams(params);
            }
            // The map type dialog is built once and reused; its radio buttons are kept in fields
            // so updateMapTypeDialog can check the one that matches the map.
            m_MapTypeDialog = new Dialog(this);
            m_MapTypeDialog.setContentView(R.layout.dialog_map_type);
            m_MapTypeDialog.setTitle(getString(R.string.action_settings));
            radioHybrid   = m_MapTypeDialog.findViewById(R.id.hybrid);
            radioNormale  = m_MapTypeDialog.findViewById(R.id.normal);
            radioTerrain   = m_MapTypeDialog.findViewById(R.id.terrain);
            radioSattelite   = m_MapTypeDialog.findViewById(R.id.satellite);
            try {
                m_progressBar = findViewById(R.id.realtimeProgressBar);
                // A max of 10 pairs with the animated timer's cycle, which wraps intProg after it
                // passes 10.
                m_progressBar.setMax(10);
                intProg=1;
                // callService, callDriverService and the subtitle all dereference these two
                // extras, so the launching activity must supply both.
                m_user = (UserData) getIntent().getSerializableExtra("userInfo");
                m_selectedDevice = (DeviceData) getIntent().getSerializableExtra("selectedDev");
                setProgressBarIndeterminateVisibility(true);
                // Closed by the first plot, or by UserLoginTask when the response has no device or
                // cannot be parsed.
                m_progressDialog = ProgressDialog.show(LastPosSingleMapActivity.this, getString(R.string.data_loading),
                        getString(R.string.please_wait));
                // The first timed poll waits one full interval because callService is also called
                // directly just below; starting the timers first keeps polling running even if a
                // later step in this block throws.
                scheduleTimers(refreshInterval);
                Navigation.setGeneralsNav(m_navigationView,m_user);
                callService();
                callDriverService();
                showWazeButtonIfInstalled();
                getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_single_map_track));
                getSupportActionBar().setSubtitle(m_selectedDevice.getDevName());
            }catch(Exception e){
                e.printStackTrace();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /*******************************************************************************************************************
     * @info    Call Service to get Device data
     ******************************************************************************************************************/
    private void callService() {
        // Builds the position request from the server base URL plus the encoded account, user name
        // and password, the selected device ID and the at and l flags, then runs a fresh
        // UserLoginTask on it. A new task is needed on each poll because an AsyncTask instance can
        // run only once, and mAuthTask keeps only the latest one.
        try{
            // Build the signup string and pass to the servlets
            mAuthTask= new UserLoginTask(m_user.getUsername(), m_user.getPassword());
            // Get the server url
            String url = ServiceUtil.getServerURL(sharedpreferences)+"&a="+ServiceUtil.encode(m_user.getAccount())+"&u="+ServiceUtil.encode(m_user.getUsername())+"&p="+ServiceUtil.encode(m_user.getPassword())+"&d="+m_selectedDevice.getDevID()+"&at=true&l=1";
            // Excute the service
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // From Honeycomb on, execute runs tasks one after another on a serial executor;
                // the thread pool keeps a slow request from holding back the next poll or the
                // driver request.
                mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            } else {
                mAuthTask.execute(url);
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only with the drawer closed does it leave the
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
        getMenuInflater().inflate(R.menu.track, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        try {
            if (id == R.id.action_settings) {
                // Opens the map type dialog; the radio handlers change the map at once, and
                // onMapParamButtonClicked stores the choice.
                m_MapTypeDialog.show();
                return true;
            }else if(id==R.id.autozoom){
                // The flipped flag takes effect on the next animation frame and the icon shows the
                // new state; the method then falls through to the superclass result.
                m_blAutoZoom = !m_blAutoZoom;
                if(m_blAutoZoom){
                    item.setIcon(R.drawable.autozoom);
                }else{
                    item.setIcon(R.drawable.autozoomdisabled);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Every drawer entry stops the polling and progress timers before starting another screen,
        // so no request runs while that screen is shown; onResume restarts the timers if the user
        // comes back.
        try {

            if (id == R.id.home) {
                // Stop the automatic timer task
                cancelTimers();
                Intent i = new Intent(LastPosSingleMapActivity.this, HomeActivity.class);
                i.putExtra("userInfo", m_user);
                startActivity(i);
            } else if (id == R.id.last_pos) {
                // Stop the automatic timer task
                cancelTimers();
                Intent i = new Intent(LastPosSingleMapActivity.this, LastPosListActivity.class);
                i.putExtra("userInfo", m_user);
                startActivity(i);
            } else if (id == R.id.history) {
                // Stop the automatic timer task
                cancelTimers();
                Intent i = new Intent(LastPosSingleMapActivity.this, HistoryListActivity.class);
                i.putExtra("userInfo", m_user);
                startActivity(i);
            }  else if (id == R.id.car_group) {
                cancelTimers();
                Intent i = new Intent(LastPosSingleMapActivity.this, GroupCarMapActivity.class);
                i.putExtra("userInfo", m_user);
                startActivity(i);
            }  else if (id == R.id.repport) {
                cancelTimers();
                Intent i = new Intent(LastPosSingleMapActivity.this, MainReportListActivity.class);
                i.putExtra("userInfo", m_user);
                startActivity(i);
            }  else if (id == R.id.alarm) {
                // Stop the automatic timer task
                cancelTimers();
                Intent i = new Intent(LastPosSingleMapActivity.this, AlarmListActivity.class);
                i.putExtra("userInfo", m_user);
                startActivity(i);
            }  else if (id == R.id.turn_off_on) {
                // Stop the automatic timer task
                cancelTimers();
                Intent i = new Intent(LastPosSingleMapActivity.this, TurnONOFFActivity.class);
                i.putExtra("userInfo", m_user);
                startActivity(i);
            }  else if (id == R.id.nav_radar) {
                // Stop the automatic timer task
                cancelTimers();
                Intent i = new Intent(LastPosSingleMapActivity.this, RadarAcivity.class);
                i.putExtra("userInfo", m_user);
                startActivity(i);
            } else if (id == R.id.nav_maintenance) { // start maintenance
                // Stop the automatic timer task
                cancelTimers();
                Intent i = new Intent(LastPosSingleMapActivity.this, MaintenanceActivity.class);
                i.putExtra("userInfo", m_user);
                startActivity(i);
            } else if (id == R.id.nav_share) {
                // Stop the automatic timer task
                cancelTimers();
                Intent i = new Intent(LastPosSingleMapActivity.this, MainNotificationActivity.class);
                i.putExtra("userInfo", m_user);
                startActivity(i);
            } else if (id == R.id.abonement) { // call new activity abonnement
                // Stop the automatic timer task
                cancelTimers();
                Intent i = new Intent(LastPosSingleMapActivity.this, AbonnementActivity.class);
                i.putExtra("userInfo", m_user);
                startActivity(i);
            } else if (id == R.id.contact) {
                // Stop the automatic timer task
                cancelTimers();
                Intent i = new Intent(LastPosSingleMapActivity.this, ContactActivity.class);
                i.putExtra("userInfo", m_user);
                startActivity(i);
            } else if (id == R.id.logout) {
                // Stop the automatic timer task
                cancelTimers();
                // Blanks the stored account, user name, password and server info so that the next
                // start asks for a login; commit writes synchronously before the login screen
                // starts.
                if (sharedpreferences!=null) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("Account", "");
                    editor.putString("Username", "");
                    editor.putString("Password", "");
                    editor.putString("SERVER_INFO", "");
                    editor.commit();
                }
                // NEW_TASK with CLEAR_TASK removes this activity and the rest of the back stack,
                // so Back from the login screen cannot return here.
                startActivity(new Intent(LastPosSingleMapActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }

            // Runs for every entry, including ids that match no branch, and the method reports the
            // item as handled in every path, even after an exception.
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }catch(Exception e){e.printStackTrace();}
        return true;
    }

    /*******************************************************************************************************************
     * @info    This Method to stop the timer
     ******************************************************************************************************************/
    private void cancelTimers() {
        // Cancelling a Timer that is already cancelled has no effect, so repeated calls do nothing
        // more; the flag tells onResume to build new timers.
        try{
            if (timer != null) {
                timer.cancel();
            }
            if (animatedtimer != null) {
                animatedtimer.cancel();
            }
            m_blTimersCancelled = true;
        }catch(Exception e){e.printStackTrace();}
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Clears old markers, wires the click listeners, restores the map type and then plots
        // m_hmMap. m_hmMap is set only by an earlier plot that had a map, so if the first response
        // came before the map, this plot does nothing and the next poll draws the marker.
        try {

            // Stored before clearMarker so that call clears this map; until this assignment
            // plotMarkers skips every response.
            m_Map = googleMap;
            // Remove the old markers
            clearMarker();
            // add onMarkerClickListener
            m_Map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    try{
                        m_selected = true;
                        marker.showInfoWindow();
                    }catch(Exception e){e.printStackTrace();}
                    // Returning false keeps the map's default handling as well, which centres the
                    // camera on the marker and opens its window.
                    return false;
                }
            });
            // On map touch let the marker toolip hide
            m_Map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {
                    try{
                        // Clearing the flag stops plotMarkers and animateMarker from reopening the
                        // window; the loop then hides the window of every known marker.
                        m_selected = false;
                        if(m_markers!=null){
                            Iterator it = m_markers.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry pair = (Map.Entry)it.next();
                                m_markers.get(pair.getKey()).hideInfoWindow();
                            }
                        }
                    }catch(Exception e){e.printStackTrace();}
                }
            });
            // Configure the map
            UiSettings st_uiSettings = m_Map.getUiSettings();
            // The built-in compass is turned off; plotMarkers shows the vehicle heading separately
            // in m_compass.
            st_uiSettings.setCompassEnabled(false);
            st_uiSettings.setZoomControlsEnabled(true);
            st_uiSettings.setMyLocationButtonEnabled(false);
            // Get the last Map type
            if (sharedpreferences!=null) {
                // MapChanges holds the type saved by onMapParamButtonClicked. 0 is both the
                // default when nothing is saved and MAP_TYPE_NONE, and it selects hybrid instead.
                int intMapType = sharedpreferences.getInt("MapChanges", 0);
                if(intMapType!=0){
                    m_Map.setMapType(intMapType);
                }else{
                    m_Map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }
                // Update the dialog
                updateMapTypeDialog();
            }
            // Plot the markers
            plotMarkers(m_hmMap);
            // Setup the marker tooltip
            setupMapTooltip();

        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Get the Event listener on Marker.
     */
    public GoogleMap.OnInfoWindowClickListener getInfoWindowClickListener() {
        return new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                m_selected = true;
            }
        };
    }

    private void updateMapTypeDialog(){
        try{
            // Checks the radio button that matches the current map type so the dialog opens on it;
            // any other type leaves the buttons as they are.
            int type = m_Map.getMapType();
            switch (type) {
                case GoogleMap.MAP_TYPE_HYBRID:
                    radioHybrid.setChecked(true);
                    break;
                case GoogleMap.MAP_TYPE_NORMAL:
                    radioNormale.setChecked(true);
                    break;
                case GoogleMap.MAP_TYPE_SATELLITE:
                    radioSattelite.setChecked(true);
                    break;
                case GoogleMap.MAP_TYPE_TERRAIN:
                    radioTerrain.setChecked(true);
                    break;
                default:
                    break;
            }
        }catch(Exception e){e.printStackTrace();}
    }

    private void plotMarkers(LinkedHashMap<String, DeviceData> hmMap) {
        try{
            // Needs the map, the user and a non-empty device map; otherwise nothing is drawn and
            // m_hmMap keeps its previous value, though saveZoom still runs.
            if (m_Map != null && m_user != null && hmMap!=null && hmMap.size() > 0) {

                // m_hmMap is assigned only here, after the guard, so the tooltip and share actions
                // read data that was actually plotted.
                m_hmMap = hmMap;
                Bitmap st_BitMap = null;
                MarkerOptions st_MarkerOp = null;
                DeviceData clsDev = null;
                // Used to find the bounds of the map
                LatLngBounds.Builder bounds = new LatLngBounds.Builder();

                // Iterates in the order the parser inserted the devices, since this is a
                // LinkedHashMap; the gauges below end up showing the last device in that order.
                for (Map.Entry<String, DeviceData> entry : m_hmMap.entrySet()) {
                    // Get the Device Obj
                    clsDev = m_hmMap.get(entry.getKey());
                    if (clsDev != null) {
                        // Define the location
                        final LatLng latlng = new LatLng(Double.valueOf(clsDev.getLatitude())+m_positionOffset,Double.valueOf(clsDev.getLongitude())+m_positionOffset);
                        // The title is the device ID, the same key used in m_markers and
                        // m_devmarkers.
                        st_MarkerOp = new MarkerOptions().position(latlng).title(clsDev.getDevID());
                        // Integrate icon and image car
                        if (clsDev.getRawDataObject()!=null){
                            // MarkerUtil picks the icon from ignition, speed, heading and date,
                            // and it is scaled to the fixed marker size; without raw data the
                            // marker keeps the default pin.
                            st_BitMap = BitmapFactory.decodeResource(getResources(), MarkerUtil.getDefImageMarker(clsDev.getRawDataObject().getIgnition(), clsDev.getSpeed(), clsDev.getHeadingDesc(), clsDev.getDate(), true, true));
                            st_MarkerOp.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(st_BitMap, TrackI.KINT_MARKER_WIDTH, TrackI.KINT_MARKER_HEIGHT, false)));
                        }
                        // The speed, odometer and heading widgets are refreshed on every poll,
                        // even when the position did not change.
                        speedometer.setSpeed(Double.valueOf(clsDev.getSpeed()));
                        m_txtOdometer.setText(MarkerUtil.getFormateODOMETER(clsDev.getOdometer()));
                        // The heading text is lowercased before MarkerUtil maps it to a drawable.
                        // Next, a known device ID whose position differs from its marker's is
                        // animated, while an unknown ID gets a new marker, and only these new
                        // positions are added to the camera bounds.
                        m_compass.setImageResource(MarkerUtil.getDrawable(clsDev.getHeadingDesc().toLowerCase(),getApplicationContext()));
                        // Check if the marker exists or not
                        if(m_markers.containsKey(clsDev.getDevID())){
                            // Check if the location not the same
                            if(!isEqualLocation(m_markers.get(clsDev.getDevID()).getPosition(), latlng)){
                                // Update Markers
                                animateMarker(clsDev,m_markers.get(clsDev.getDevID()), latlng, false);
                            }
                        }else{
                            // add the marker
                            m_markers.put(clsDev.getDevID(), m_Map.addMarker(st_MarkerOp));
                            // Add the Device data
                            m_devmarkers.put(clsDev.getDevID(), clsDev);
                            // Extend the bounds
                            bounds.include(latlng);
                        }
                        // Re-open the marker tooltip
                        if(m_selected && m_markers.containsKey(clsDev.getDevID())){
                            // Reopening the window makes the adapter rebuild its contents from the
                            // m_hmMap just stored.
                            m_markers.get(clsDev.getDevID()).showInfoWindow();
                        }
                    }
                }
                // center the map
                if(m_blFirstTime) {
                    // Uses a padding of 10 pixels. bounds.build throws when this pass added no new
                    // marker, and the catch then closes the loading dialog. For a single device
                    // the bounds are one point, which is why the zoom is set again right after.
                    m_Map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 10));
                    // Move the camera to zoom level
                    if(sharedpreferences != null && sharedpreferences.getFloat("MapZoomP",-1) != -1){
                        // -1 marks that no zoom is saved, because getFloat returns the given
                        // default when the key is missing.
                        m_Map.moveCamera(CameraUpdateFactory.zoomTo(sharedpreferences.getFloat("MapZoomP",-1)));
                    }else{
                        // Without a saved zoom, the fitted zoom is widened by two levels, for
                        // example from 18 to 16, so more of the area shows.
                        m_Map.moveCamera(CameraUpdateFactory.zoomTo(m_Map.getCameraPosition().zoom - 2));
                    }
                    // Cleared only here and never reset, so the camera fit and the dialog
                    // dismissal happen once per activity instance.
                    m_blFirstTime = false;
                    setProgressBarIndeterminateVisibility(false);
                    m_progressDialog.dismiss();
                }
            }
            // Called on every plot, but saveZoom itself registers its listener only once.
            saveZoom();
        }catch(Exception e){
            // Any failure while plotting also closes the spinner and the loading dialog so the
            // screen is not left blocked; dismissing a dialog that is already dismissed is
            // ignored.
            e.printStackTrace();
            setProgressBarIndeterminateVisibility(false);
            m_progressDialog.dismiss();
        }
    }


    private boolean isEqualLocation(LatLng savedPosition, LatLng currentPosition){
        // Compares exact doubles, so a position that differs by any amount counts as moved and
        // starts an animation.
        if(savedPosition.latitude==currentPosition.latitude && savedPosition.longitude==currentPosition.longitude){
            return true;
        }
        return false;
    }


    private void setupMapTooltip(){
        try{
            // Returning null from getInfoWindow keeps the default window frame, and
            // getInfoContents supplies only the inner view.
            m_Map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {

                    View v = null;
                    try {
                        // Inflated fresh each time the window is shown; if the data checks below
                        // fail, the empty layout is still returned.
                        v = getLayoutInflater().inflate(R.layout.marker_window, null);
                        if (m_user != null && m_hmMap!=null && m_hmMap.size()>0) {
                            // Get the Device Obj
                            TextView st_devName = v.findViewById(R.id.markerDevName);
                            Iterator<Map.Entry<String, DeviceData>> it = m_hmMap.entrySet().iterator();
                            // Only the first entry is shown, whichever marker was tapped; this
                            // screen requests the one selected device.
                            if (it.hasNext()) {
                                // Get the first device data object
                                final DeviceData clsDev = it.next().getValue();
                                // The date field holds seconds, multiplied by 1000 for the
                                // milliseconds that MarkerUtil formats in the device's time zone.
                                // A non-numeric date throws NumberFormatException, and the outer
                                // catch then returns a partly filled window.
                                st_devName.setText(clsDev.getDevName());
                                // Update info
                                ((TextView) v.findViewById(R.id.markerDevDate)).setText(MarkerUtil.getFormatedDate(Long.valueOf(clsDev.getDate()) * 1000, clsDev.getTimezone()));
                                ((TextView) v.findViewById(R.id.markerDevState)).setText(MarkerUtil.getTooltipFormat(clsDev.getRawDataObject()!=null ? clsDev.getRawDataObject().getIgnition() : null, clsDev.getSpeed(),clsDev.getSpeedUnit(), getApplicationContext(),clsDev.getEquipmentType()));
                                ((ImageView) v.findViewById(R.id.imgVSign)).setImageResource(MarkerUtil.getSignal(clsDev));
                                ((TextView) v.findViewById(R.id.txtSpeed)).setText(String.valueOf(clsDev.getSpeed()));
                                ((TextView) v.findViewById(R.id.tempVolt)).setText(MarkerUtil.getTempVoltText(clsDev,getString(R.string.tempVolt)));
                                TextView txtFuelLevel = v.findViewById(R.id.adressetooltip);
                                // Both fuel values start at 0 and stay at 0 if the parsing below
                                // fails, because the inner catch swallows the error.
                                float fltFuelPercentage = 0;
                                float fltFuelLiters = 0;
                                try {
                                    // With ignition equal to 1 and a non-empty io84, liters come
                                    // from io84, otherwise from the fuel level field; a null raw
                                    // data object throws here and leaves both values at 0.
                                    if (clsDev.getRawDataObject().getio84()!=null && clsDev.getRawDataObject().getIgnition().equals("1") && !clsDev.getRawDataObject().getio84().equals("")) {
                                        fltFuelLiters = Double.valueOf(clsDev.getRawDataObject().getio84()).floatValue();
                                    }else {
                                        fltFuelLiters = Double.valueOf(clsDev.getRawDataObject().getIoFuelLevel()).floatValue();
                                    }
                                    // The percentage follows the same rule, using io89 and the
                                    // second fuel level field.
                                    if (clsDev.getRawDataObject().getio89()!=null && clsDev.getRawDataObject().getIgnition().equals("1") && !clsDev.getRawDataObject().getio89().equals("")) {
                                        fltFuelPercentage = Double.valueOf(clsDev.getRawDataObject().getio89()).floatValue();
                                    }else {
                                        fltFuelPercentage = Double.valueOf(clsDev.getRawDataObject().getIoFuelLevel2()).floatValue();
                                    }
                                }catch(Exception e){e.printStackTrace();}
                                // Derive the missing fuel value from the tank capacity
                                if (m_selectedDevice.getLVCANProfile() != null && m_selectedDevice.getFuelCapacity() != null) {
                                    // Get the tank size
                                    float fltTankSize = Double.valueOf(m_selectedDevice.getFuelCapacity()).floatValue();
                                    if (m_selectedDevice.getLVCANProfile().equals("1")) {
                                        // Profile 1 takes the percentage as read and derives
                                        // liters from it: 40 percent of a 60 L tank gives 24 L.
                                        fltFuelLiters = (fltFuelPercentage / 100) * fltTankSize;
                                    } else if (m_selectedDevice.getLVCANProfile().equals("2")) {
                                        // Profile 2 does the reverse: 30 L in a 60 L tank gives 50
                                        // percent. Any other profile keeps both values as read.
                                        fltFuelPercentage = (100 * fltFuelLiters) / fltTankSize;
                                    }
                                }
                                // Each value is passed through MarkerUtil.formatingDouble, turned
                                // into a string and parsed back to a float for display.
                                float fltFuel_lvl_percentage = Float.valueOf(""+MarkerUtil.formatingDouble(fltFuelPercentage));
                                float fltFuel_lvl_liters = Float.valueOf(""+MarkerUtil.formatingDouble(fltFuelLiters));
                                // Show the fuel level
                                txtFuelLevel.setText(getString(R.string.lvlwithoutunit)+": "+fltFuel_lvl_liters+"L - "+fltFuel_lvl_percentage+"%");
                            }
                        }
                    }catch(NumberFormatException e){e.printStackTrace();}
                    return v;
                }
            });
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * Applies the tapped map type at once when its button is now checked; nothing is stored until
     * onMapParamButtonClicked runs.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        try {
            // Check which radio button was clicked
            switch (view.getId()) {
                case R.id.normal:
                    if (checked) {
                        if (m_Map != null) {
                            m_Map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                    }
                    break;
                case R.id.satellite:
                    if (checked) {
                        if (m_Map != null) {
                            m_Map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        }
                    }
                    break;
                case R.id.terrain:
                    if (checked) {
                        if (m_Map != null) {
                            m_Map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        }
                    }
                    break;
                case R.id.hybrid:
                    if (checked) {
                        if (m_Map != null) {
                            m_Map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        }
                    }
                    break;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void onMapParamButtonClicked(View view) {
        try{
            if (sharedpreferences!=null) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // Saves the type the map shows right now, which is the last radio choice;
                // onMapReady restores it on the next start.
                editor.putInt("MapChanges", m_Map.getMapType());
                editor.commit();
            }
            m_MapTypeDialog.dismiss();
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * Slides a marker from its current spot to toPosition over 3 seconds, applying the device's
     * icon before the slide starts and again when it ends.
     */
    public void animateMarker(DeviceData clsDev,final Marker marker, final LatLng toPosition, final boolean hideMarker) {
        // A Handler created here is bound to the calling thread's looper; plotMarkers runs from
        // onPostExecute on the main thread, so every frame runs there too.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection projection = m_Map.getProjection();
        // The start point is the marker position sent through screen pixels and back, so it is the
        // on-screen point snapped to the projection's pixel grid.
        final LatLng startLatLng = projection.fromScreenLocation(projection.toScreenLocation(marker.getPosition()));
        final long duration = 3000;
        if (clsDev.getRawDataObject()!=null) {
            Bitmap st_BitMap = BitmapFactory.decodeResource(getResources(), MarkerUtil.getDefImageMarker(clsDev.getRawDataObject().getIgnition(), clsDev.getSpeed(), clsDev.getHeadingDesc(), clsDev.getDate(), true, true));
            BitmapDescriptor bitMapDes = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(st_BitMap, TrackI.KINT_MARKER_WIDTH, TrackI.KINT_MARKER_HEIGHT, false));
            // The new icon is applied at once, so a change of state or direction shows without
            // waiting for the move.
            m_markers.get(clsDev.getDevID()).setIcon(bitMapDes);
        }
        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // With the linear interpolator, t is the elapsed share of 3000 ms: after 1500 ms t
                // is 0.5 and the marker sits halfway between start and target.
                float t = interpolator.getInterpolation((float) elapsed/ duration);
                double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                if(m_blAutoZoom){
                    // With auto zoom on, the camera follows the marker on every frame, and each
                    // move also fires the zoom-saving camera listener.
                    m_Map.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
                // Frames repeat every 16 ms, about 188 over the 3 seconds. The last frame can land
                // slightly past t = 1, so the marker is then set exactly onto toPosition.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    // plotMarkers passes false, so the marker ends visible.
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                    // Update the marker
                    m_markers.get(clsDev.getDevID()).setPosition(toPosition);
                    // The icon is rebuilt once more at the end from the same device data.
                    if (clsDev.getRawDataObject()!=null) {
                        Bitmap st_BitMap = BitmapFactory.decodeResource(getResources(), MarkerUtil.getDefImageMarker(clsDev.getRawDataObject().getIgnition(), clsDev.getSpeed(), clsDev.getHeadingDesc(), clsDev.getDate(), true, true));
                        BitmapDescriptor bitMapDes = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(st_BitMap, TrackI.KINT_MARKER_WIDTH, TrackI.KINT_MARKER_HEIGHT, false));
                        m_markers.get(clsDev.getDevID()).setIcon(bitMapDes);
                    }
                    // Plot the last data to the tooltip
                     if (m_selected) {
                        // Reopens the window with the new data if the user had selected the
                        // marker.
                        m_markers.get(clsDev.getDevID()).showInfoWindow();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both timers so their tasks stop posting work to this activity; the flag is not set
        // because a destroyed activity does not resume.
        try {
            if (timer != null) {
                timer.cancel();
            }
            if (animatedtimer != null) {
                animatedtimer.cancel();
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    /** Polls the vehicle every refreshInterval, the first time after firstRefreshDelay, and animates the progress bar. */
    private void scheduleTimers(long firstRefreshDelay) {
        // launch the TimerTask
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {

                // Timer tasks run on the timer's own thread, so the request is started through
                // runOnUiThread, where the AsyncTask is created and executed.
                runOnUiThread(new Runnable() {
                    public void run() {
                        callService();
                    }
                });
            }
        }, firstRefreshDelay, refreshInterval);
        // launch the TimerTask
        animatedtimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    public void run() {
                        try{
                            // Runs every 600 ms after a 60 ms start: the bar shows 1 through 10,
                            // then 11, after which intProg is reset to 0 and incremented to 1, so
                            // one cycle lasts 11 ticks, about 6.6 s.
                            m_progressBar.setProgress(intProg);
                            if(intProg>10){intProg=0;}
                            intProg++;
                        } catch (Exception e) {e.printStackTrace();}
                    }
                });
            }
        }, 60, 600);
    }

    @Override
    protected void onResume() {
        // Clears the map and markers on every resume, including the first one after onCreate, when
        // m_Map is still null and clearMarker ignores the failure. On a later resume the next plot
        // adds every marker again but leaves the camera, since m_blFirstTime is already false.
        super.onResume();
        // Remove the old markers
        clearMarker();
        // Back from a drawer entry: start again the timers stopped when it was opened
        if (m_blTimersCancelled) {
            // The flag is cleared and fresh Timer objects are created because a cancelled Timer
            // cannot schedule again; passing 0 polls at once instead of waiting a full interval.
            m_blTimersCancelled = false;
            timer = new Timer();
            animatedtimer = new Timer();
            scheduleTimers(0);
        }
    }

    /*******************************************************************************************************************
     * @info    CLear All data and obj
     ******************************************************************************************************************/
    private void clearMarker(){
        // Each step has its own empty catch, so a null map, the case before onMapReady, still lets
        // both marker maps be cleared.
        try{
            m_Map.clear();
        }catch(Exception e){}
        try{
            m_markers.clear();
        }catch(Exception e){}
        try{
            m_devmarkers.clear();
        }catch(Exception e){}
    }

    private void saveZoom(){
        try{
            if(blMapZoom && m_Map!=null){
                // Every camera move, whether a user gesture or the auto zoom follow, writes the
                // current zoom to MapZoomP with a synchronous commit; plotMarkers reads it on the
                // first plot of the next start.
                m_Map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        CameraPosition position =  m_Map.getCameraPosition();
                        // Save the current zoom level
                        if (sharedpreferences != null) {
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putFloat("MapZoomP", position.zoom);
                            editor.commit();
                        }
                    }
                });
                blMapZoom = !blMapZoom;
            }
        }catch(Exception e){e.printStackTrace();}
    }

    /** Called when the user clicks the call driver button */
    public void onCallDriver(View view) {
        // Does nothing until DriverTask has stored driver data. ACTION_DIAL only opens the dialer
        // with the number filled in, so no call permission is needed.
        if(clsDriverData !=null){
            Uri number = Uri.parse("tel:"+ clsDriverData.getDriverPhone());
            Intent callIntent = new Intent(Intent.ACTION_DIAL,number);
            startActivity(callIntent);
        }
    }

    /** Called when the user clicks the driver button */
    public void onDisplayDriver(View view) {
        // Requires driver data from DriverTask. Each tap toggles the panel between shown and gone,
        // and the name, phone and photo download are refreshed on every tap, whether the panel
        // opens or closes.
        if(clsDriverData!=null) {
            try{
                // Show the panel
                if(m_driverPanel.getVisibility() == View.GONE) {
                    m_driverPanel.setVisibility(View.VISIBLE);
                }else{
                    m_driverPanel.setVisibility(View.GONE);
                }
                m_driverName.setText(" "+clsDriverData.getDriverName());
                m_driverPhone.setText(" "+clsDriverData.getDriverPhone());
                downloadImage(m_driverPhoto,clsDriverData.getDriverPicture());
            }catch(Exception e){e.printStackTrace();}
        }
    }

    /**
     * Download Image to be setup on ImageView
     * @param imageView
     * @param strUrl
     */
    public void downloadImage(ImageView imageView, String strUrl) {
        // Runs on the thread pool so the photo download does not queue behind other tasks on the
        // serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new ImageDownloaderTask(imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strUrl);
        } else {
            new ImageDownloaderTask(imageView).execute(strUrl);
        }
    }

    /*******************************************************************************************************************
     * @info    private class to download the driver picture asynch
     ******************************************************************************************************************/
    class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * A weak reference lets the view be collected if the activity goes away before the
         * download ends; onPostExecute then finds null and does nothing.
         */
        private final WeakReference<ImageView> imageViewReference;
        /**
         * @param imageView
         */
        public ImageDownloaderTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }
        @Override
        // Actual download method, run in the task thread
        protected Bitmap doInBackground(String... params) {
            // params comes from the execute() call: params[0] is the url.
            return downloadBitmap(params[0]);
        }
        @Override
        // Once the image is downloaded, associates it to the imageView
        protected void onPostExecute(Bitmap bitmap) {
            try{
                // A cancelled task discards its bitmap, which leads to the image being cleared
                // instead of set.
                if (isCancelled()) {
                    bitmap = null;
                }
                if (imageViewReference != null) {
                    final ImageView imageView = imageViewReference.get();
                    if (imageView != null) {
                        if (bitmap!=null) {
                            m_driverPhoto.setImageBitmap(bitmap);
                        } else {
                            imageView.setImageDrawable(null);
                        }
                    }
                }
            }catch(Exception e){e.printStackTrace();}
        }
        private Bitmap downloadBitmap(String url) {
            HttpURLConnection urlConnection = null;
            try {
                final URL uri = new URL(url);
                urlConnection = (HttpURLConnection) uri.openConnection();
                // Only HTTP 200 is decoded; any other status returns null, which clears the image.
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {return null;}
                final InputStream inputStream = urlConnection.getInputStream();
                // decodeStream returns null for data it cannot decode, which also clears the
                // image.
                if (inputStream != null) {return BitmapFactory.decodeStream(inputStream);}
            } catch (Exception e) {
                if (urlConnection != null) {urlConnection.disconnect();}
                // Any exception, such as a malformed URL or a network error, is logged as a
                // warning and yields null.
                Log.w("ImageDownloader", "Errore durante il download da " + url);
            } finally {
                // The return value inside try is computed before finally runs, so the stream is
                // fully decoded before the connection is dropped.
                if (urlConnection != null) {urlConnection.disconnect();}
            }
            return null;
        }

    }

    private void callDriverService() {
        // Builds the driver info request with the same encoded credentials and device ID as the
        // position request, without the at and l flags. It runs once from onCreate, and the timer
        // does not repeat it.
        try{
            // Build the signup string and pass to the servlets
            DriverTask driverTask = new DriverTask(m_user.getUsername(), m_user.getPassword());
            // Get the server url
            String strUrl = ServiceUtil.getDriverInfo(sharedpreferences)+"&a="+ServiceUtil.encode(m_user.getAccount())+"&u="+ServiceUtil.encode(m_user.getUsername())+"&p="+ServiceUtil.encode(m_user.getPassword())+"&d="+m_selectedDevice.getDevID();
            // Execute the service
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                driverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strUrl);
            } else {
                driverTask.execute(strUrl);
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    public void onSharePosition(View view) {
        try{
            if (m_selectedDevice!=null){
                // The last polled position, else the one the screen was opened with
                DeviceData clsDev = (m_hmMap != null && m_hmMap.size() > 0) ? m_hmMap.values().iterator().next() : m_selectedDevice;
                // The link puts latitude and longitude in the q parameter; the raw coordinate
                // strings are used, without m_positionOffset.
                String strURL = "http://maps.google.com/?q="+clsDev.getLatitude()+","+clsDev.getLongitude()+"&om=1speed:0";
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, m_selectedDevice.getDevName() + " Position");
                sendIntent.putExtra(Intent.EXTRA_TEXT, strURL);
                // createChooser lets the user pick the sharing app each time.
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.action_share)));
            }
        }catch(Exception e){e.printStackTrace();}
    }

    public void showWazeButtonIfInstalled(){
        try{
            // The button stays as the layout defines it unless the com.waze package is installed,
            // in which case it is made visible.
            boolean installed = isPackageInstalled("com.waze", getApplicationContext().getPackageManager());
            ImageButton wazeBtn = findViewById(R.id.waze_btn);
            if (installed && wazeBtn!=null){
                wazeBtn.setVisibility(View.VISIBLE);
            }
        }catch(Exception e){e.printStackTrace();}
    }

    public void onShareOnWaze(View view) {
        try{
            DeviceData clsDev = (m_hmMap != null && m_hmMap.size() > 0) ? m_hmMap.values().iterator().next() : m_selectedDevice;
            // The ll parameter carries the coordinates and navigate=yes is passed with them; the
            // coordinates fall back to m_selectedDevice the same way as when sharing.
            String strURL = "https://waze.com/ul?ll="+clsDev.getLatitude()+","+clsDev.getLongitude()+"&navigate=yes";
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strURL)));
        }catch(Exception e){e.printStackTrace();}
    }

    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which becomes
            // false; the flag 0 asks for no extra package details.
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /*******************************************************************************************************************
     * @info    private class to download Driver data asynch
     ******************************************************************************************************************/
    public class DriverTask extends AsyncTask<String, Void, String> {

        private final String mEmail;
        private final String mPassword;

        DriverTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected String doInBackground(String... params) {
            // ServiceUtil.GET runs on the background thread, and its result goes to onPostExecute
            // on the main thread.
            return ServiceUtil.GET(params[0]);
        }

        @Override
        protected void onPostExecute(final String response) {
            ParseData pd     = new ParseData();
            try{
                // Create Json Obj
                JSONObject json       = new JSONObject(response);
                String     strSuccess = pd.getItemFromString(json,"success");
                String     strName    = pd.getItemFromString(json,"driver_name");
                String     strPhone   = pd.getItemFromString(json,"driver_phone");
                String     strPicture = pd.getItemFromString(json,"driver_picture");
                // Get success.
                if(strSuccess!=null && strSuccess.equals("true")){
                    // Only a success value equal to the string true stores the driver; any other
                    // value swaps the button icon to the driver-gone image.
                    clsDriverData = new DriverData();
                    clsDriverData.setDriverName(strName);
                    clsDriverData.setDriverPhone(strPhone);
                    clsDriverData.setDriverPicture(strPicture);
                }else{m_driver_btn.setImageDrawable(getDrawable(R.drawable.driver_gone));}
            } catch (Exception e) {}
        }

        @Override
        protected void onCancelled() {}
    }

    /*******************************************************************************************************************
     * @info    private class to do server side task asynch
     ******************************************************************************************************************/
    public class UserLoginTask extends AsyncTask<String, Void, String> {

        private final String mEmail;
        private final String mPassword;

        UserLoginTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }
        @Override
        protected String doInBackground(String... params) {
            return ServiceUtil.GET(params[0]);
        }
        @Override
        protected void onPostExecute(final String response) {

            ParseData pd = new ParseData();
            try{
                // Parse data
                JSONObject json   = new JSONObject(response);
                // A non-null Error item is treated as a failed request: the credentials are wiped
                // and the user is sent back to the login screen.
                String strError   = pd.getItemFromString(json, "Error");
                // Check Error if exists
                if (strError!=null){
                    // Call next Activity
                    Intent intent = new Intent(LastPosSingleMapActivity.this, LoginActivity.class);
                    // Clear the saved credentials
                    if (sharedpreferences!=null) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("Account",  "");
                        editor.putString("Username", "");
                        editor.putString("Password", "");
                        editor.putString("SERVER_INFO","");
                        editor.commit();
                    }
                    // Stop the refresh, so the login screen is not started again every 6 s
                    cancelTimers();
                    startActivity(intent);
                    // finish removes this screen so that Back from the login screen does not
                    // return to the map.
                    finish();
                }else{
                    String strAccount   = pd.getItemFromString(json, "Account");
                    String strAccount_e = pd.getItemFromString(json, "Account_desc");
                    String timezone     = pd.getItemFromString(json, "TimeZone");
                    LinkedHashMap<String, DeviceData> hmMap = null;
                    // Parse the device data
                    hmMap = pd.parseData(json,false);
                    plotMarkers(hmMap);
                    // No device to plot: close the loading dialog all the same
                    if (hmMap == null || hmMap.size() == 0) {
                        setProgressBarIndeterminateVisibility(false);
                        m_progressDialog.dismiss();
                    }
                }
            } catch (Exception e) {
                // A parse failure only closes the loading indicators; the timer keeps polling, so
                // a later response can still draw.
                e.printStackTrace();
                setProgressBarIndeterminateVisibility(false);
                m_progressDialog.dismiss();
            }
        }
        @Override
        protected void onCancelled() {}
    }

}
