/*
 * Shows one notification on a map: the launching intent supplies the user, an option string, a
 * selected device (with optional radar data) and an optional list of oil-added positions, and
 * onCreate sets the toolbar title and subtitle from them. Once the map is ready, onMapReady
 * applies the saved map type and runs PlotTask, whose post-execute step calls plotMarkers to draw
 * the device, radar and oil markers and fit the camera to them. Marker titles are the shared key
 * between plotting and the info-window adapter, which picks a tooltip layout by title. A map-type
 * dialog, a navigation drawer and a share action read and write the same default
 * SharedPreferences, which exist only when an option and a user arrived.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.MarkerUtil;
import gpstracker.lexusingenierie.com.lexustrack.utils.Navigation;

import java.util.ArrayList;

/**
 * Activity that is both the drawer's item listener and the map-ready callback; the map and the
 * intent extras are its only data sources, and no network or database access happens here.
 */
public class NotificationMapActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback{

    /**
     * Null until onMapReady runs; plotMarkers, the dialog handlers and the tooltip adapter all
     * read it afterwards.
     */
    private GoogleMap m_Map;
    /**
     * User passed in the "userInfo" extra; forwarded unchanged to every screen opened from the
     * drawer, and a null user suppresses marker plotting and tooltip contents.
     */
    private UserData m_user=null;

    /**
     * Device from the "selectedDev" extra; source of the device marker, the radar marker, the
     * subtitle and the shared position.
     */
    private DeviceData m_selectedDevice=null;

    /**
     * Oil-added positions from the "OilAddedPosition" extra, may be null; each entry's list index
     * is what links its marker back to it in the tooltip.
     */
    private ArrayList<DeviceData> m_oilAddedPosition;

    /**
     * Prefix of the oil marker titles; plotMarkers writes the literal "oiladded" and the tooltip
     * matches on this constant, so the two must stay equal.
     */
    private final String KSTR_OIL_ADDED_OPTION = "oiladded";
    /**
     * Built once in onCreate and reused for every show; its radio buttons call
     * onRadioButtonClicked and its confirm button calls onMapParamButtonClicked.
     */
    private Dialog m_MapTypeDialog = null;
    /**
     * Assigned only when both an option and a user came with the intent, so every preference read
     * or write is guarded by a null check.
     */
    SharedPreferences sharedpreferences=null;
    /**
     * Stays true unless an oil marker is plotted; when true and no zoom is saved, plotMarkers
     * applies a fixed close zoom.
     */
    private boolean mblApplyZoom=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the speed map layout, which must contain the toolbar, drawer, navigation view and
        // map fragment ids looked up below.
        setContentView(R.layout.activity_speed_map);

        // Keeps the screen on for as long as this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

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
        navigationView.setItemIconTintList(null);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Map loading is asynchronous; onMapReady is invoked later, after onCreate has finished
        // reading the extras, so the fields it uses are already set.
        mapFragment.getMapAsync(this);

        try {
            m_MapTypeDialog = new Dialog(this);
            m_MapTypeDialog.setContentView(R.layout.dialog_map_type);
            m_MapTypeDialog.setTitle(getString(R.string.action_settings));

            String option;
            String optionDetail;

            // Extra keys must match those used by the launching screen; a missing extra yields
            // null, and a wrong type throws a ClassCastException that the catch below swallows,
            // leaving later fields unread.
            m_user = (UserData)getIntent().getSerializableExtra("userInfo");
            option = (String)getIntent().getSerializableExtra("Option");
            optionDetail = (String)getIntent().getSerializableExtra("OptionDetails");
            m_selectedDevice = (DeviceData)getIntent().getSerializableExtra("selectedDev");
            m_oilAddedPosition = (ArrayList<DeviceData>)getIntent().getSerializableExtra("OilAddedPosition");

            // An optional "TITLE" extra is shown only as a long toast, not as the toolbar title.
            String title = (String)getIntent().getSerializableExtra("TITLE");
           if(title!=null){
                Toast.makeText(getApplicationContext(),title,Toast.LENGTH_LONG).show();
            }

            // Without an option or a user the toolbar keeps its default title and no preferences
            // are opened, which later also skips the saved map type and the logout cleanup.
            if(option!=null && m_user!=null){
                sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
                // Every option except "oilPosition" needs a selected device before a title is set;
                // "oilPosition" can arrive with only the oil list.
                if(m_selectedDevice!=null || option.equals("oilPosition")){

                    if(option.equals("capot")){
                        getSupportActionBar().setTitle(getString(R.string.capotMM));
                    }else if(option.equals("running")){
                        getSupportActionBar().setTitle(getString(R.string.runningMM));
                    }else if(option.equals("speed")){
                        getSupportActionBar().setTitle(getString(R.string.speedMM));
                    }else if(option.equals("unplug")){
                        getSupportActionBar().setTitle(getString(R.string.unplugMM));
                    }else if(option.equals("drain")){
                        getSupportActionBar().setTitle(getString(R.string.drainMM));
                    }else if(option.equals("geozone")){
                        getSupportActionBar().setTitle(getString(R.string.geozoneMM));
                    }else if(option.equals("minTemp")){
                        getSupportActionBar().setTitle(getString(R.string.temperaturemin));
                    }else if(option.equals("maxTemp")){
                        getSupportActionBar().setTitle(getString(R.string.temperaturemax));
                    }else if(option.equals("radar")){
                        getSupportActionBar().setTitle(getString(R.string.radar));
                    }else if(option.equals("oilPosition")){
                        getSupportActionBar().setTitle(getString(R.string.positionAdded));
                    }else if(option.equals("DriverBehaviour")){

                        if(optionDetail==null)
                            getSupportActionBar().setTitle(getString(R.string.title_activity_driver_behaviour));
                        else
                            getSupportActionBar().setTitle(optionDetail);
                    }else{
                        // Any unrecognised option falls back to the generic alarm title.
                        getSupportActionBar().setTitle(getString(R.string.alarmMM));
                    }

                }

                // Subtitle shows the device name whenever a device exists, independently of which
                // option was chosen.
                if(m_selectedDevice!=null)
                    getSupportActionBar().setSubtitle(m_selectedDevice.getDevName());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs outside the try so the drawer menu is configured even if reading the extras failed;
        // m_user may then be null.
        Navigation.setGeneralsNav(navigationView, m_user);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only leaves the activity when the drawer is already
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
        getMenuInflater().inflate(R.menu.single_speed_map_track, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both checks below run for every item and the call still falls through to the superclass,
        // so an unmatched id is handled there.
        int id = item.getItemId();

        try {
            if(id == R.id.action_settings) {
                // Shows the dialog created in onCreate; its radio state was synced in onMapReady
                // only if preferences exist.
                m_MapTypeDialog.show();
            }

            if ( id == R.id.action_back ) {
                onBackPressed();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();
        try {

            // Each drawer entry opens its screen with the same user extra; this activity stays on
            // the back stack.
            if (id == R.id.home) {

                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);

            } else if (id == R.id.last_pos) {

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
            }
            else if (id == R.id.turn_off_on) {
                Intent intent = new Intent(this, TurnONOFFActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }
            else if (id == R.id.nav_radar) {
                Intent intent = new Intent(this, RadarAcivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }
            else if (id == R.id.nav_maintenance) {
                Intent intent = new Intent(this, MaintenanceActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }
            else if (id == R.id.nav_share) {
                Intent intent = new Intent(this, MainNotificationActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }else if(id == R.id.abonement){

                Intent intent = new Intent(this, AbonnementActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if(id== R.id.contact){
                Intent intent = new Intent(this, ContactActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }
            else if (id == R.id.logout) {

                // Logout blanks the stored account, username, password and server info rather than
                // removing the keys; when preferences were never opened nothing is cleared.
                if (sharedpreferences != null) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("Account", "");
                    editor.putString("Username", "");
                    editor.putString("Password", "");
                    editor.putString("SERVER_INFO", "");
                    editor.commit();
                }

                Intent intent = new Intent(this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK discards the whole back stack, so back from
                // the login screen cannot return to any signed-in screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }


        }catch (Exception ex){
            ex.printStackTrace();

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer closes after every selection, including failed or unmatched ones, and true
        // marks the item as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    //map
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try{
            m_Map = googleMap;

            UiSettings settings = m_Map.getUiSettings();
            settings.setCompassEnabled(false);
            settings.setZoomControlsEnabled(true);
            settings.setMyLocationButtonEnabled(false);
            if(sharedpreferences!=null) {
                // Zero is treated as "nothing saved" and maps to hybrid, so a stored map type of 0
                // also ends up hybrid.
                int nSelectedMapType = sharedpreferences.getInt("MapChanges", 0);
                if (nSelectedMapType != 0) {
                    m_Map.setMapType(nSelectedMapType);
                } else
                    m_Map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                // Syncs the dialog's radio buttons to the type just applied; it runs only inside
                // this preferences branch.
                updateMapTypeDialog();
            }

            PlotTask plotMapTask = new PlotTask();
            // On API 11 and later the task goes to the shared thread pool instead of the default
            // serial executor; either path ends in onPostExecute on the main thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                plotMapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            } else {
                plotMapTask.execute("");
            }
            // The tooltip adapter is installed after the task is started, but the plotting itself
            // still happens later on the main thread.
            setupMapTooltip();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * The background step does no work and returns null; the task only defers plotMarkers to
     * onPostExecute, which runs on the UI thread where map calls are allowed.
     */
    public class PlotTask extends AsyncTask<String, Integer, String>
    {
        @Override
        protected String doInBackground(String... arg0) {

            return null;
        }

        protected void onPostExecute(String result)
        {
            try{
                // Failures inside plotting are also caught inside plotMarkers, so this catch only
                // sees errors escaping it.
                plotMarkers();

            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

        protected void onProgressUpdate(Integer... values) { }

        @Override
        protected void onCancelled() { }
    }

    /**
     * Clears the map, then adds up to three kinds of markers, each in its own try so a bad
     * coordinate in one group does not stop the others, and finally positions the camera.
     */
    private void plotMarkers() {
        try{

        // Needs the map from onMapReady and a user from the intent; without either nothing is
        // drawn and the camera is not moved.
        if(m_Map ==null || m_user==null)
            return;

        m_Map.clear();
        LatLng devMarker = null;
        MarkerOptions options = null;

        // Two bounds builders receive the same points; only builderCamera is used to move the
        // camera.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        LatLngBounds.Builder builderCamera = new LatLngBounds.Builder();

        DeviceData dev = m_selectedDevice;
        if(dev!=null) {
            try {
                // A coordinate that cannot be converted throws here; the catch skips just the
                // device marker and the radar block below is still attempted.
                devMarker = new LatLng(Double.valueOf(dev.getLatitude()), Double.valueOf(dev.getLongitude()));
                options = new MarkerOptions().position(devMarker).title(dev.getKey());
                // Without raw data the device keeps the default map pin; otherwise MarkerUtil
                // picks an icon resource from ignition, speed, heading and date, scaled to 80 by
                // 100 pixels.
                if (dev.getRawDataObject() != null)
                    options.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), MarkerUtil.getDefImageMarker(dev.getRawDataObject().getIgnition(), dev.getSpeed(), dev.getHeadingDesc(), dev.getDate(), true, true)), 80, 100, false)));
                m_Map.addMarker(options);
                builder.include(options.getPosition());
                builderCamera.include(devMarker);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (dev.getRadarData() != null) {
                try {
                    // The radar marker is titled "radar", the fixed string the tooltip adapter
                    // tests for.
                    devMarker = new LatLng(Double.valueOf(dev.getRadarData().getRadarLat()), Double.valueOf(dev.getRadarData().getRadarLon()));
                    options = new MarkerOptions().position(devMarker).title("radar");

                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_radar));

                    m_Map.addMarker(options);
                    builder.include(options.getPosition());
                    builderCamera.include(devMarker);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Oil markers are plotted with or without a selected device; with the option "oilPosition"
        // they can be the only markers.
        if(m_oilAddedPosition!=null && m_oilAddedPosition.size()>0){

            try {
                    // the marker title carries the index into m_oilAddedPosition for the tooltip
                    for (int i = 0; i < m_oilAddedPosition.size(); i++) {
                        devMarker = new LatLng(Double.valueOf(m_oilAddedPosition.get(i).getLatitude()), Double.valueOf(m_oilAddedPosition.get(i).getLongitude()));
                        options = new MarkerOptions().position(devMarker).title("oiladded" + i);
                        // Each oil marker decodes and scales the same drawable to 100 by 100
                        // pixels.
                        options.icon(BitmapDescriptorFactory.fromBitmap( Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.oil_marker_big),100, 100, false)));
                        m_Map.addMarker(options);
                        builder.include(options.getPosition());
                        builderCamera.include(devMarker);
                        // Any plotted oil marker disables the fixed zoom, so the bounds fit
                        // decides the view and several positions can stay in sight.
                        mblApplyZoom=false;
                    }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
            try{
                // Fits all plotted points with 10 pixels of padding; when no point was included,
                // building the bounds throws and the catch leaves the camera where it was.
                m_Map.moveCamera(CameraUpdateFactory.newLatLngBounds(builderCamera.build(), 10));
            }catch(Exception ex){
                ex.printStackTrace();
            }

        // A saved "MapZoomP" value other than the -1 default overrides the fit; otherwise a zoom
        // of 25 is applied only when no oil marker was plotted, so a single device shows close up.
        if(sharedpreferences != null && sharedpreferences.getFloat("MapZoomP", -1) != -1)
            m_Map.moveCamera(CameraUpdateFactory.zoomTo(sharedpreferences.getFloat("MapZoomP", -1)));
        else if(mblApplyZoom)
            m_Map.moveCamera(CameraUpdateFactory.zoomTo(25.0f));
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Checks the radio button matching the map's current type; other type values leave every
     * button unchanged.
     */
    private void updateMapTypeDialog() {
        try {
            RadioButton rdHybrid = m_MapTypeDialog.findViewById(R.id.hybrid);
            RadioButton rdNormal = m_MapTypeDialog.findViewById(R.id.normal);
            RadioButton rdTerrain = m_MapTypeDialog.findViewById(R.id.terrain);
            RadioButton rdSatellite = m_MapTypeDialog.findViewById(R.id.satellite);

            // Dereferences m_Map, so it must run after onMapReady has set the map; a failure is
            // only logged.
            switch (m_Map.getMapType()) {
                case GoogleMap.MAP_TYPE_NORMAL:
                    rdNormal.setChecked(true);
                    break;
                case GoogleMap.MAP_TYPE_SATELLITE:
                    rdSatellite.setChecked(true);
                    break;
                case GoogleMap.MAP_TYPE_TERRAIN:
                    rdTerrain.setChecked(true);
                    break;
                case GoogleMap.MAP_TYPE_HYBRID:
                    rdHybrid.setChecked(true);
                    break;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Applies the chosen type to the live map immediately but does not store it; persistence
     * happens only when the confirm button is pressed.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        try {
            // Check which radio button was clicked
            switch (view.getId()) {
                case R.id.hybrid:
                    // Clicks before the map is ready are ignored because m_Map is still null then.
                    if (checked && m_Map != null)
                        m_Map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    break;
                case R.id.normal:
                    if (checked && m_Map != null)
                        m_Map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
                case R.id.satellite:
                    if (checked && m_Map != null)
                        m_Map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                case R.id.terrain:
                    if (checked && m_Map != null)
                        m_Map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    break;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Stores the map's current type under "MapChanges", the key onMapReady reads on the next
     * launch, then closes the dialog.
     */
    public void onMapParamButtonClicked(View view) {
        try {
            //try to save data to preference
            if(sharedpreferences!=null) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // Called before the map is ready this throws; the catch then also skips the
                // dismiss below.
                editor.putInt("MapChanges", m_Map.getMapType());
                editor.commit();
            }
            m_MapTypeDialog.dismiss();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Installs an adapter that picks one of three tooltip layouts by marker title: the device
     * marker, the "radar" marker, or an oil marker whose title ends in its list index.
     */
    private void setupMapTooltip() {
        try {
            //tooltip google maps
            m_Map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoWindow(Marker arg0) {
                    // Returning null here makes the map keep its default info-window frame and ask
                    // getInfoContents for the inner view.
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    // Getting view from the layout file marker_window
                    View v = getLayoutInflater().inflate(R.layout.marker_window, null);

                    // A null user returns the inflated layout with none of its fields filled in.
                    if (m_user != null) {

                        TextView devName = v.findViewById(R.id.markerDevName);

                        DeviceData selectedDevice = m_selectedDevice;

                        if (selectedDevice != null) {

                            // Any title other than "radar" or the oil prefix is taken as the
                            // device marker, whose title is the device key.
                            if (!marker.getTitle().equals("radar") && !marker.getTitle().startsWith(KSTR_OIL_ADDED_OPTION)) {
                                devName.setText(selectedDevice.getDevName());

                                TextView devDate = v.findViewById(R.id.markerDevDate);
                                // The device date is taken as seconds and multiplied by 1000 to
                                // get milliseconds; for example 1500000000 becomes 1500000000000
                                // before MarkerUtil formats it in the device's timezone.
                                devDate.setText(MarkerUtil.getFormatedDate(Long.valueOf(Long.valueOf(selectedDevice.getDate()) * 1000), selectedDevice.getTimezone()));

                                TextView devState = v.findViewById(R.id.markerDevState);
                                devState.setText(MarkerUtil.getTooltipFormat(selectedDevice.getRawDataObject() != null ? selectedDevice.getRawDataObject().getIgnition() : null, selectedDevice.getSpeed(), selectedDevice.getSpeedUnit(), getApplicationContext(), selectedDevice.getEquipmentType()));

                                ImageView imgV = v.findViewById(R.id.imgVSign);

                                imgV.setImageResource(MarkerUtil.getSignal(selectedDevice));

                                TextView txtSpeed = v.findViewById(R.id.txtSpeed);
                                txtSpeed.setText(String.valueOf(selectedDevice.getSpeed()));

                                TextView tempVolt = v.findViewById(R.id.tempVolt);
                                tempVolt.setText(MarkerUtil.getTempVoltText(selectedDevice, getString(R.string.tempVolt)));

                                // fuel level, shown in the address field
                                TextView adresse = v.findViewById(R.id.adressetooltip);
                                // Both fuel values default to 0, so the line still reads "0.0L -
                                // 0.0%" when the ignition is off, a reading is empty, or a lookup
                                // throws.
                                float nFuelFreq = 0, nFuelVolt = 0;

                                try {
                                    // io84 is shown as the litre figure and io89 as the
                                    // percentage, and each is read only while the ignition is "1"
                                    // and the value is non-empty.
                                    if (selectedDevice.getRawDataObject().getio84() != null && selectedDevice.getRawDataObject().getIgnition().equals("1") && !selectedDevice.getRawDataObject().getio84().equals(""))
                                        nFuelFreq = Double.valueOf(selectedDevice.getRawDataObject().getio84()).floatValue();

                                    if (selectedDevice.getRawDataObject().getio89() != null && selectedDevice.getRawDataObject().getIgnition().equals("1") && !selectedDevice.getRawDataObject().getio89().equals(""))
                                        nFuelVolt = Double.valueOf(selectedDevice.getRawDataObject().getio89()).floatValue();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                adresse.setText(getString(R.string.lvlwithoutunit) + ": " + nFuelFreq + "L - " + nFuelVolt + "%");
                            }


                            // The radar tooltip uses the device's radar data for name and speed
                            // and the notification description for the date line.
                            if (marker.getTitle().equals("radar")) {

                                devName.setText(selectedDevice.getRadarData().getRadarName());

                                TextView devDate = v.findViewById(R.id.markerDevDate);
                                if(m_selectedDevice.getNotificationDesc()!=null)
                                    devDate.setText(m_selectedDevice.getNotificationDesc());
                                else
                                    devDate.setText("");

                                TextView devState = v.findViewById(R.id.markerDevState);
                                devState.setText("");

                                ImageView imgV = v.findViewById(R.id.imgVSign);

                                imgV.setImageResource(R.drawable.radar);

                                TextView txtSpeed = v.findViewById(R.id.txtSpeed);
                                txtSpeed.setText(String.valueOf(selectedDevice.getRadarData().getRadarSpeed()));

                                TextView tempVolt = v.findViewById(R.id.tempVolt);
                                tempVolt.setText("");

                                //last date
                                TextView adresse = v.findViewById(R.id.adressetooltip);
                                // The address line of the radar tooltip shows the device's own
                                // timestamp, converted from seconds to milliseconds as above.
                                adresse.setText(MarkerUtil.getFormatedDate(Long.valueOf(Long.valueOf(selectedDevice.getDate())) * 1000, selectedDevice.getTimezone()));

                            }
                        }

                        // Checked independently of the selected device, so oil tooltips still work
                        // when only the oil list was passed.
                        if(marker.getTitle().startsWith(KSTR_OIL_ADDED_OPTION)) {

                            try {

                                devName.setText(getString(R.string.OilAdded));

                                TextView devDate = v.findViewById(R.id.markerDevDate);
                                devDate.setText("");

                                TextView devState = v.findViewById(R.id.markerDevState);
                                devState.setText("");

                                // Stripping the prefix from a title such as "oiladded3" leaves
                                // "3", which selects the fourth entry of m_oilAddedPosition.
                                DeviceData selOilAddedPos = m_oilAddedPosition.get(Integer.valueOf(marker.getTitle().replace(KSTR_OIL_ADDED_OPTION, "")));

                                try {

                                    // Both figures start from the same added value; the profile
                                    // below decides which one is recomputed from the fuel
                                    // capacity.
                                    float nNewFuelFreq = Double.valueOf(selOilAddedPos.getAddedOilValue()).floatValue();
                                    float nNewFuelVolt = Double.valueOf(selOilAddedPos.getAddedOilValue()).floatValue();

                                    if (selOilAddedPos.getLVCANProfile() != null && selOilAddedPos.getFuelCapacity() != null) {
                                        float nFuelMaxCapacity = Double.valueOf(selOilAddedPos.getFuelCapacity()).floatValue();
                                        // Profile "1" treats the value as a percentage: 40 with a
                                        // capacity of 60 gives 0.4 × 60 = 24 litres. Profile "2"
                                        // treats it as litres: 30 with a capacity of 60 gives 100
                                        // × 30 / 60 = 50 percent. Other profiles, or a missing
                                        // profile or capacity, show the same number for both.
                                        if (selOilAddedPos.getLVCANProfile().equals("1")) {
                                            nNewFuelFreq = ((nNewFuelVolt / 100) * nFuelMaxCapacity);
                                        } else if (selOilAddedPos.getLVCANProfile().equals("2")) {
                                            nNewFuelVolt = ((100 * nNewFuelFreq) / nFuelMaxCapacity);
                                        }
                                    }

                                    // Each figure is passed through MarkerUtil.formatingDouble and
                                    // parsed back into a float before being shown.
                                    nNewFuelVolt = Float.valueOf("" + MarkerUtil.formatingDouble(nNewFuelVolt));
                                    nNewFuelFreq = Float.valueOf("" + MarkerUtil.formatingDouble(nNewFuelFreq));
                                    devDate.setText(getString(R.string.OilAdded) + ": " + nNewFuelFreq + "L - " + nNewFuelVolt + "%");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                TextView adresse = v.findViewById(R.id.adressetooltip);
                                try {
                                    // The position's own timestamp, in seconds, is converted to
                                    // milliseconds and formatted in the position's timezone.
                                    adresse.setText(MarkerUtil.getFormatedDate(Long.valueOf(Long.valueOf(selOilAddedPos.getDate()) * 1000), selOilAddedPos.getTimezone()));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                ImageView imgV = v.findViewById(R.id.imgVSign);
                                try {
                                    imgV.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.oil_img_tooltip), 100, 100, false));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                TextView txtSpeed = v.findViewById(R.id.txtSpeed);
                                // Oil markers always show a speed of "0".
                                txtSpeed.setText("0");


                                TextView tempVolt = v.findViewById(R.id.tempVolt);
                                tempVolt.setText("");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    // Returning the view containing InfoWindow contents
                    return v;
                }
            });
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing without a selected device; otherwise offers a plain-text maps query built from
     * the device's latitude and longitude through the system chooser.
     */
    public void onSharePosition(View view){
        try {
            //map to google maps
            if (m_selectedDevice != null) {
                String url = "http://maps.google.com/?q=" + m_selectedDevice.getLatitude() + "," + m_selectedDevice.getLongitude() + "&om=1speed:0";
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The subject is the device name followed by " Position"; the chooser title comes
                // from the share action string.
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, m_selectedDevice.getDevName() + " Position");
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.action_share)));
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
