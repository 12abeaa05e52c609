/*
 * Shows every device of the signed-in user as a marker on a Google map and keeps the map current
 * by polling the server. onCreate reads the UserData passed under "userInfo", starts two timers
 * and sends a first request. One timer reposts callService at a fixed rate and the other cycles a
 * progress bar. Each UserLoginTask fetches JSON off the main thread; its onPostExecute either
 * clears the saved credentials and returns to login, or rebuilds m_user and calls plotMarkers.
 * plotMarkers redraws all markers, reopens the info windows the user had selected and can fit the
 * camera to the fleet. Drawer navigation cancels the timers and onResume recreates them; the
 * chosen map type is stored under "MapChanges".
 */
package gpstracker.lexusingenierie.com.lexustrack;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.TrackI;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.MarkerUtil;
import gpstracker.lexusingenierie.com.lexustrack.utils.Navigation;
import gpstracker.lexusingenierie.com.lexustrack.utils.ParseData;
import gpstracker.lexusingenierie.com.lexustrack.utils.ServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class GroupCarMapActivity extends
        AppCompatActivity
        implements
        NavigationView.OnNavigationItemSelectedListener,
        OnMapReadyCallback,
        OnMapClickListener,
        OnMapLongClickListener
{
    /**
     * Step counter for the progress bar animation. It is static, so every instance of this
     * activity shares it, including one started from the car_group drawer entry; onCreate resets
     * it to 1.
     */
    private static int intProg = 1;
    /**
     * Loading dialog opened in onCreate and dismissed by the first plotMarkers call that draws at
     * least one device.
     */
    private ProgressDialog m_progressDialog;
    /**
     * Stays null until onMapReady; plotMarkers, onRadioButtonClicked and onMapLongClick do nothing
     * before then.
     */
    private GoogleMap  m_Map;
    private ProgressBar m_progressBar=null;
    /**
     * Map type chooser; its radio buttons call onRadioButtonClicked and its confirm button calls
     * onMapParamButtonClicked.
     */
    private Dialog m_MapTypeDialog=null;
    SharedPreferences sharedpreferences= null;
    /**
     * Holds the most recent request task only; each callService call replaces it without
     * cancelling the earlier one.
     */
    private UserLoginTask mAuthTask = null;
    /**
     * Both timers are replaced by new instances in onResume after cancelTimers, because a
     * cancelled java.util.Timer cannot schedule again.
     */
    private Timer timer = new Timer();
    private Timer animatedtimer = new Timer();
    /**
     * Period of the refresh timer; onCreate also uses it as the first delay, because callService
     * is already called directly there.
     */
    private final int refreshInterval=TrackI.KINT_SCHED;
    /**
     * Set by cancelTimers and read by onResume to decide whether new timers must be built.
     */
    private boolean m_blTimersCancelled=false;
    private UserData m_user;
    /**
     * Toggled from the options menu; while true, each plotMarkers call moves the camera to take in
     * every device.
     */
    private boolean m_blAutoZoom=true;
    /**
     * plotMarkers clears the map on every refresh, which closes all info windows, so these three
     * fields remember which device keys were selected and let the redraw reopen them. m_markers
     * maps a device key to the Marker currently drawn for it; each redraw overwrites the entry.
     */
    private boolean m_selected=false;
    private HashMap<String, Marker> m_markers = new HashMap<>();
    private HashMap<String, Boolean> m_selectedmarkers = new HashMap<>();
    /**
     * Ensures the loading dialog and the title bar spinner are hidden only once, on the first plot
     * that has devices.
     */
    private boolean m_blFirst=true;

    /**
     * The map and the first server response both arrive asynchronously and in either order, so
     * plotMarkers is called from onMapReady and from onPostExecute. Whichever of the two finishes
     * last draws the markers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_track);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,R.string.navigation_drawer_open,R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        try
        {
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);

            m_MapTypeDialog = new Dialog(this);
            m_MapTypeDialog.setContentView(R.layout.dialog_map_type);
            m_MapTypeDialog.setTitle(getString(R.string.action_settings));

            try
            {
                m_progressBar = findViewById(R.id.realtimeProgressBar);
                // Matches the animation loop in scheduleTimers, which counts 1 to 11, so the bar
                // fills and then restarts.
                m_progressBar.setMax(10);
                intProg=1;
                // The rest of this block needs m_user. If the extra is missing, callService fails
                // inside its own catch and the dialog opened below stays up.
                m_user = (UserData) getIntent().getSerializableExtra("userInfo");

                // The first timed refresh comes one full interval later; the immediate fetch is
                // the callService call below.
                scheduleTimers(refreshInterval);

                setProgressBarIndeterminateVisibility(true);

                // Stays on screen until plotMarkers draws a non-empty device list for the first
                // time.
                m_progressDialog = ProgressDialog.show(GroupCarMapActivity.this, getString(R.string.data_loading), getString(R.string.please_wait));
                Navigation.setGeneralsNav(navigationView, m_user);

                callService();
                getSupportActionBar().setTitle(getResources().getString(R.string.cargroup));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request URL from the stored server URL plus the encoded account, username and
     * password, with g=all, at=true and l=1, and runs a new UserLoginTask with it. The task's
     * result goes to plotMarkers through onPostExecute.
     */
    private void callService( )
    {
        try
        {
            mAuthTask = new UserLoginTask(m_user.getUsername(), m_user.getPassword());

            // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool
            // executor is named here so that a slow request does not hold back the next one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ServiceUtil.getServerURL(sharedpreferences)+"&a="+ServiceUtil.encode(m_user.getAccount())+"&u="+ServiceUtil.encode(m_user.getUsername())+"&p="+ServiceUtil.encode(m_user.getPassword())+"&g="+"all"+"&at="+"true"+"&l="+"1");
            else
                mAuthTask.execute(ServiceUtil.getServerURL(sharedpreferences)+"&a="+ServiceUtil.encode(m_user.getAccount())+"&u="+ServiceUtil.encode(m_user.getUsername())+"&p="+ServiceUtil.encode(m_user.getPassword())+"&g="+"all"+"&at="+"true"+"&l="+"1");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * When the drawer is open, back only closes it; otherwise the activity handles back as usual.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        try
        {
            if (drawer.isDrawerOpen(GravityCompat.START))
                drawer.closeDrawer(GravityCompat.START);
            else
                super.onBackPressed();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.track, menu);
        return true;
    }

    /**
     * Settings opens the map type dialog and returns at once. Autozoom flips m_blAutoZoom and
     * swaps the icon to show the new state, then falls through to the superclass, whose result is
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        try
        {
            if (id == R.id.action_settings) {
                m_MapTypeDialog.show();
                return true;
            } else if (id == R.id.autozoom) {
                m_blAutoZoom = !m_blAutoZoom;
                if (m_blAutoZoom)
                    item.setIcon(R.drawable.autozoom);
                else
                    item.setIcon(R.drawable.autozoomdisabled);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each entry cancels the refresh timers before starting its activity, so this map stops
     * polling while hidden. Because this activity is not finished, onResume starts the timers
     * again on return. The car_group entry starts a new instance of this same activity.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        try
        {
            if (id == R.id.home) {
                cancelTimers();
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.last_pos) {
                cancelTimers();
                Intent intent = new Intent(this, LastPosListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.history) {
                cancelTimers();
                Intent intent = new Intent(this, HistoryListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.car_group) {
                cancelTimers();
                Intent intent = new Intent(this, GroupCarMapActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.repport) {
                cancelTimers();
                Intent intent = new Intent(this, MainReportListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.alarm) {
                cancelTimers();
                Intent intent = new Intent(this, AlarmListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.turn_off_on) {
                cancelTimers();
                Intent intent = new Intent(this, TurnONOFFActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.nav_radar) {
                cancelTimers();
                Intent intent = new Intent(this, RadarAcivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.nav_maintenance) {
                cancelTimers();
                Intent intent = new Intent(this, MaintenanceActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }else if (id == R.id.nav_share) {
                cancelTimers();
                Intent intent = new Intent(this, MainNotificationActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.contact) {
                cancelTimers();
                Intent intent = new Intent(this,ContactActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.abonement) {
                cancelTimers();
                Intent intent = new Intent(this,AbonnementActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.logout) {
                // Logout blanks the stored account, username, password and server info. The
                // NEW_TASK and CLEAR_TASK flags then remove this activity and the rest of the back
                // stack behind the login screen.
                cancelTimers();
                if (sharedpreferences != null) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("Account", "");
                    editor.putString("Username", "");
                    editor.putString("Password", "");
                    editor.putString("SERVER_INFO", "");
                    editor.commit();
                }
                Intent intent = new Intent(this,LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Runs after any choice, including one whose branch threw, and returning true marks the
        // item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Timer.cancel is permanent, so the flag set here is what tells onResume to build new Timer
     * objects. This method is also called on destroy and when the server reports an error.
     */
    private void cancelTimers()
    {
        try
        {
            if(timer!=null)
                timer.cancel();
            if(animatedtimer!=null)
                animatedtimer.cancel();
            m_blTimersCancelled=true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** Refreshes the fleet every refreshInterval, the first time after firstRefreshDelay, and animates the progress bar. */
    private void scheduleTimers(long firstRefreshDelay)
    {
        // Each Handler is bound to the thread that calls scheduleTimers, the main thread here. The
        // Timer threads post to it so that callService starts its AsyncTask, and the progress bar
        // is updated, on the main thread.
        Handler handlerTimer = new Handler();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handlerTimer.post(new Runnable(){
                    public void run() {
                        callService();
                    }
                });
            }
        }, firstRefreshDelay, refreshInterval);

        Handler handlerAnimation = new Handler();
        // Ticks every 600 ms after a 60 ms start. Starting at 1, the bar shows 1 to 10, then 11
        // (drawn as full, since the max is 10). The value 11 is above 10, so intProg becomes 0 and
        // then 1, giving a cycle of 11 ticks, 6.6 s.
        animatedtimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handlerAnimation.post(new Runnable(){
                    public void run() {
                        try
                        {
                            m_progressBar.setProgress(intProg);
                            if(intProg>10)
                                intProg=0;
                            intProg++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 60, 60*10);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from a drawer entry: start again the refresh that was stopped when it was opened
        if(m_blTimersCancelled)
        {
            // onResume also runs right after onCreate, but the flag is false then, so timers are
            // never scheduled twice. A delay of 0 refreshes at once on return.
            m_blTimersCancelled=false;
            timer = new Timer();
            animatedtimer = new Timer();
            scheduleTimers(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both timer threads so they stop posting work for an activity that no longer
        // exists.
        cancelTimers();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try
        {
            m_Map = googleMap;

            // Records the clicked marker's device key by scanning m_markers for the same Marker,
            // so the next redraw can reopen its window. Returning false keeps the map's default
            // click behaviour as well.
            m_Map.setOnMarkerClickListener(new OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    try
                    {
                        m_selected = true;
                        marker.showInfoWindow();
                        for (Map.Entry<String, Marker> entry : m_markers.entrySet()) {
                            if(entry.getValue().equals(marker))
                                m_selectedmarkers.put(entry.getKey(), true);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    return false;
                }
            });

            // This listener, not the activity's own empty onMapClick, is the one registered. A tap
            // on empty map closes every info window and forgets all selections, so later redraws
            // keep them closed.
            m_Map.setOnMapClickListener(new OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {
                    try
                    {
                        m_selected = false;
                        if(m_markers!=null)
                        {
                            for (Map.Entry<String, Marker> entry : m_markers.entrySet())
                                m_markers.get(entry.getKey()).hideInfoWindow();
                        }
                        m_selectedmarkers.clear();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            UiSettings settings = m_Map.getUiSettings();
            settings.setCompassEnabled(false);
            settings.setZoomControlsEnabled(true);
            settings.setMyLocationButtonEnabled(false);

            m_Map.setOnMapLongClickListener(this);

            if(sharedpreferences!=null)
            {
                // 0 is the default when nothing was saved, and it selects hybrid. Any saved value
                // is a GoogleMap type constant written by onMapParamButtonClicked.
                int intMapType = sharedpreferences.getInt("MapChanges",0);
                if(intMapType!=0)
                    m_Map.setMapType(intMapType);
                else
                    m_Map.setMapType(GoogleMap.MAP_TYPE_HYBRID );
                updateMapTypeDialog();
            }

            // Draws at once if the server response arrived before the map did; otherwise
            // plotMarkers returns and onPostExecute draws later.
            plotMarkers();
            setupMapTooltip();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Checks the radio button matching the map's current type. MAP_TYPE_NORMAL has no case here,
     * so with that type the buttons keep whatever state they already have.
     */
    private void updateMapTypeDialog()
    {
        try
        {
            RadioButton hybridRadio = m_MapTypeDialog.findViewById(R.id.hybrid);
            RadioButton terrainRadio = m_MapTypeDialog.findViewById(R.id.terrain);
            RadioButton satelliteRadio = m_MapTypeDialog.findViewById(R.id.satellite);

            switch(m_Map.getMapType())
            {
                case GoogleMap.MAP_TYPE_HYBRID: hybridRadio.setChecked(true);
                    break;
                case GoogleMap.MAP_TYPE_SATELLITE: satelliteRadio.setChecked(true);
                    break;
                case GoogleMap.MAP_TYPE_TERRAIN: terrainRadio.setChecked(true);
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the whole fleet from m_user. It needs both the map and a non-empty device list and
     * otherwise does nothing, so an empty list leaves the loading dialog up. A latitude or
     * longitude string that is not a number throws, the catch below ends the whole pass, and later
     * devices are not drawn.
     */
    private void plotMarkers()
    {
        try
        {
            if(m_Map!=null)
            {
                if(m_user!=null && m_user.getDevList()!=null && m_user.getDevList().size()>0)
                {
                    // Removes every marker and info window, which is why selections are kept in
                    // m_selectedmarkers.
                    m_Map.clear();
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    LatLngBounds.Builder zoombuilder = new LatLngBounds.Builder();
                    LatLng position;

                    //for loop is used to move to all the devices from the array
                    for( Map.Entry<String, DeviceData> entry : m_user.getDevList().entrySet() )
                    {
                        DeviceData localData = m_user.getDevList().get(entry.getKey());
                        if(localData!=null)
                        {
                            position = new LatLng(Double.valueOf(localData.getLatitude()), Double.valueOf(localData.getLongitude()));
                            // The title is the device list key; the info window adapter in
                            // setupMapTooltip uses it to find the device again.
                            MarkerOptions marker = new MarkerOptions().position(position).title(entry.getKey());

                            if(localData.getRawDataObject()!=null)
                            {
                                // The icon resource depends on ignition, speed, heading and date,
                                // and is scaled to the fixed TrackI marker size. Devices without a
                                // raw data object keep the map's default marker.
                                int intResId =  MarkerUtil.getDefImageMarker(localData.getRawDataObject().getIgnition(), localData.getSpeed(),localData.getHeadingDesc(), localData.getDate(),true,true);
                                Bitmap icon = BitmapFactory.decodeResource(getResources(), intResId);

                                Bitmap resizedBitmap = Bitmap.createScaledBitmap(icon,
                                        TrackI.KINT_MARKER_WIDTH, TrackI.KINT_MARKER_HEIGHT, false);
                                marker.icon(BitmapDescriptorFactory.fromBitmap(resizedBitmap));

                            }

                            m_markers.put(localData.getKey(), m_Map.addMarker(marker));
                            // Reopens the window only for keys recorded as selected by a marker
                            // click; a Boolean entry that is false or missing is skipped.
                            if(m_selected && m_selectedmarkers.get(localData.getKey())!=null && m_selectedmarkers.get(localData.getKey()))
                                m_markers.get(localData.getKey()).showInfoWindow();

                            builder.include(marker.getPosition());
                            zoombuilder.include(position);
                        }
                    }

                    if(m_blAutoZoom)
                    {
                        // Fits all positions with 10 px padding and then zooms out one more level.
                        // For example, if the fit gives zoom 14, the camera ends at 13, leaving
                        // room around the outer markers.
                        m_Map.moveCamera(CameraUpdateFactory.newLatLngBounds(zoombuilder.build(), 10));
                        m_Map.moveCamera(CameraUpdateFactory.zoomTo(m_Map.getCameraPosition().zoom - 1));
                    }
                    if(m_blFirst)
                    {
                        setProgressBarIndeterminateVisibility(false);
                        m_progressDialog.dismiss();
                        m_blFirst=false;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * getInfoWindow returns null so the default frame is kept and only getInfoContents is filled.
     * The contents are built each time a window opens, from the current m_user, so a window
     * reopened after a refresh shows the latest data.
     */
    private void setupMapTooltip()
    {
        try
        {
            m_Map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()     {
                // Use default InfoWindow frame
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                // Defines the contents of the InfoWindow
                @Override
                public View getInfoContents(Marker marker) {

                    // Getting view from the layout file marker_window
                    View v = getLayoutInflater().inflate(R.layout.marker_window, null);

                    if(m_user!=null && m_user.getDevList()!=null && m_user.getDevList().size()>0)
                    {
                        TextView devname = v.findViewById(R.id.markerDevName);
                        // Looks up the device by the marker title set in plotMarkers; if there is
                        // no match, the layout is returned without device data.
                        DeviceData localData = m_user.getDevList().get(marker.getTitle());
                        if(localData!=null)
                        {
                            devname.setText(localData.getDevName());
                            TextView devdate = v.findViewById(R.id.markerDevDate);
                            // The device date is in seconds and the formatter takes milliseconds,
                            // so 1700000000 becomes 1700000000000 before it is formatted in the
                            // user's timezone.
                            String formattedDate = MarkerUtil.getFormatedDate(Long.valueOf(localData.getDate())* 1000, m_user.getTimezone());
                            devdate.setText(formattedDate);
                            TextView devstate = v.findViewById(R.id.markerDevState);
                            String formattedState = MarkerUtil.getTooltipFormat(localData.getRawDataObject()!=null ? localData.getRawDataObject().getIgnition() : null,localData.getSpeed(),localData.getSpeedUnit(),getApplicationContext(),localData.getEquipmentType());
                            devstate.setText(formattedState);

                            TextView txtSpeed = v.findViewById(R.id.txtSpeed);
                            txtSpeed.setText(String.valueOf(localData.getSpeed()));

                            TextView tempvolt = v.findViewById(R.id.tempVolt);
                            String temp = MarkerUtil.getTempVoltText(localData, getString(R.string.tempVolt));
                            tempvolt.setText(temp);

                            TextView txtFuelLevel = v.findViewById(R.id.adressetooltip);

                            // The fuel line is set only when io84 holds a non-empty value. For
                            // example, "12.5" is parsed and shown as the level label followed by
                            // ": 12.5"; otherwise the view keeps its layout text.
                            if(localData.getRawDataObject()!=null && localData.getRawDataObject().getio84()!=null && !localData.getRawDataObject().getio84().equals(""))
                            {
                                float fuelLevel = Double.valueOf(localData.getRawDataObject().getio84()).floatValue();
                                txtFuelLevel.setText(getString(R.string.lvl) + ": " +fuelLevel);
                            }

                            ImageView signalImg = v.findViewById(R.id.imgVSign);
                            signalImg.setImageResource(MarkerUtil.getSignal(localData));
                        }
                    }
                    return v;
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapClick(LatLng point) {

    }

    /**
     * Applies the chosen map type at once but does not save it; onMapParamButtonClicked saves it.
     * Only a button that is now checked changes the type.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        try
        {
            // Check which radio button was clicked
            switch(view.getId()) {
                case R.id.hybrid:
                    if (checked)
                        if (m_Map != null)
                            m_Map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    break;
                case R.id.normal:
                    if (checked)
                        if (m_Map != null)
                            m_Map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
                case R.id.satellite:
                    if (checked)
                        if (m_Map != null)
                            m_Map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                case R.id.terrain:
                    if (checked)
                        if (m_Map != null)
                            m_Map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Saves whatever type the map currently shows, so the choice made with the radio buttons is
     * read back by onMapReady next time. The dialog is dismissed even when there are no
     * preferences.
     */
    public void onMapParamButtonClicked( View view) {

        try
        {
            if(sharedpreferences!=null)
            {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt("MapChanges", m_Map.getMapType());
                editor.commit();
            }
            m_MapTypeDialog.dismiss();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onSharePosition( View view) {

    }

    /**
     * Moves the camera to the device nearest the long-pressed point.
     */
    @Override
    public void onMapLongClick(LatLng point) {
        try
        {
            if(m_Map!=null)
                if(m_user!=null && m_user.getDevList()!=null && m_user.getDevList().size()>0)
                {
                    ArrayList<DeviceData> devList = new ArrayList<>(m_user.getDevList().values());
                    LatLng nearest=null;
                    double distance=0;

                    // Only seeds the search with the first device's position and distance; the
                    // break stops after one element.
                    for (ListIterator<DeviceData> it = devList.listIterator(); it.hasNext();) {
                        DeviceData data = it.next();
                        nearest = new LatLng(Double.valueOf(data.getLatitude()), Double.valueOf(data.getLongitude()));
                        distance = MarkerUtil.calcDistance(nearest, point);
                        break;
                    }

                    // Scans every device, the first included. The strict comparison keeps the
                    // earlier device on ties, so distances 5, 3, 3 pick the second device.
                    for (ListIterator<DeviceData> it = devList.listIterator(); it.hasNext();) {
                        DeviceData data = it.next();

                        LatLng position = new LatLng(Double.valueOf(data.getLatitude()), Double.valueOf(data.getLongitude()));
                        if(MarkerUtil.calcDistance(position,point)<distance )
                        {
                            distance = MarkerUtil.calcDistance(position, point);
                            nearest = position;
                        }
                    }

                    if(nearest!=null)
                    {
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        builder.include(nearest);

                        // Bounds of a single point with 7 px padding place the camera over the
                        // nearest device.
                        m_Map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 7));
                        m_Map.moveCamera(CameraUpdateFactory.zoomTo(m_Map.getCameraPosition().zoom ));
                    }

                }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the latest device data for the user and refreshes the map markers.
     */
    public class UserLoginTask extends AsyncTask<String, Void, String> {

        /**
         * The response does not carry the credentials, so the ones given to the task are put into
         * the rebuilt UserData.
         */
        private final String mEmail;
        private final String mPassword;
        UserLoginTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected String doInBackground(String... uri) {
            // Runs on a background thread; only the first URL passed to execute is fetched.
            String strResponse = ServiceUtil.GET(uri[0]);
            return strResponse;
        }

        @Override
        protected void onPostExecute(final String strResponse) {
            ParseData parser = new ParseData();
            try
            {
                JSONObject json = new JSONObject(strResponse);

                // An "Error" item in the response counts as a failed login: stored credentials are
                // cleared and the user is sent back to the login screen.
                if(parser.getItemFromString(json,"Error")!=null)
                {
                    Intent intent = new Intent(GroupCarMapActivity.this, LoginActivity.class);
                    if(sharedpreferences!=null)
                    {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("Account", "");
                        editor.putString("Username", "");
                        editor.putString("Password", "");
                        editor.putString("SERVER_INFO", "");
                        editor.commit();
                    }
                    // stop the refresh, so the login screen is not started again every 6 s
                    cancelTimers();
                    startActivity(intent);
                    finish();
                }
                else
                {
                    String strAccount =parser.getItemFromString(json,"Account");
                    String strAccount_desc =parser.getItemFromString(json,"Account_desc");
                    String timezone =parser.getItemFromString(json,"TimeZone");
                    String strUsername = mEmail;
                    String strPassword = mPassword;
                    LinkedHashMap< String,DeviceData> devList = parser.parseData(json, false);
                    // Replaces the whole user object, so the drawer entries pass on the refreshed
                    // device list and timezone.
                    m_user = new UserData(strAccount, strAccount_desc, timezone, strUsername, strPassword, devList);
                    plotMarkers();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

}
