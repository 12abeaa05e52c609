/*
 * Shows and edits the alarm settings of one tracked device, then sends the changes back to the
 * server. onCreate reads the user and device from the launching intent, binds the views and starts
 * AlarmTask, which fetches the current settings as a JSON array and fills the fields and switches.
 * The save handler sends one request per alarm type through saveURL. The shared counter
 * m_pendingSaves and the flag m_saveFailed collect the answers until the last one arrives, and
 * then changeDone shows a single success or failure dialog. The navigation drawer opens the app's
 * other screens, passing the same user along, and its logout entry clears the stored credentials.
 */
package gpstracker.lexusingenierie.com.lexustrack;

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
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.service.SaveURLTask;
import gpstracker.lexusingenierie.com.lexustrack.utils.Navigation;
import gpstracker.lexusingenierie.com.lexustrack.utils.ParseData;
import gpstracker.lexusingenierie.com.lexustrack.utils.ServiceUtil;

import org.json.JSONArray;

/**
 * Also serves as the listener for its own navigation drawer, so onNavigationItemSelected receives
 * every drawer tap.
 */
public class AlarmChangeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private TextView m_textDevName;
    private UserData m_user = null;
    private DeviceData m_selectedDevice;

    private Button m_BtnSave;

    private EditText m_inputSpeedText = null;
    private EditText m_inputDrainText = null;

    private EditText m_inputtemperaturemaxText;
    private EditText m_inputtemperatureminText;

    private SwitchCompat cbxUnplug;
    private SwitchCompat cbxUnplug2;

    private SwitchCompat cbxGreenDriving;

    private SwitchCompat cbxChoc;
    private SwitchCompat cbxDepannage;

    private SwitchCompat cbxRunning;
    private SwitchCompat cbxCapot;

    private SharedPreferences sharedpreferences;

    /**
     * Number of save requests started by saveURL whose onPostExecute has not run yet. It is only
     * touched on the main thread: from the click handler and from AsyncTask.onPostExecute.
     */
    private int m_pendingSaves = 0;
    /**
     * Becomes true if any answer in the current batch of saves counts as a failure. changeDone
     * resets it so the next batch starts clear.
     */
    private boolean m_saveFailed = false;

    /**
     * Expects the Serializable extras "userInfo" (UserData) and "selectedDev" (DeviceData).
     * Everything up to the title sits in one try block, so a failure there is only printed, and
     * the drawer setup below still runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_change);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        try {
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);

            m_user = (UserData) getIntent().getSerializableExtra("userInfo");
            m_selectedDevice = (DeviceData) getIntent().getSerializableExtra("selectedDev");

            m_textDevName = findViewById(R.id.devicenamevalue);
            m_inputSpeedText = findViewById(R.id.inputSpeed);
            m_BtnSave = findViewById(R.id.alarmBtn);

            cbxRunning = findViewById(R.id.option_amarche);
            cbxUnplug = findViewById(R.id.option_unplug);
            cbxUnplug2 = findViewById(R.id.option_unplug2);
            // Switches made non-clickable here only show the state loaded by AlarmTask. The save
            // handler still sends the checked state of cbxUnplug2 and cbxCapot, but it sends no
            // request for cbxChoc or cbxDepannage.
            cbxUnplug2.setClickable(false);

            cbxDepannage = findViewById(R.id.option_depannage);
            cbxDepannage.setClickable(false);

            cbxChoc = findViewById(R.id.option_chock);
            cbxChoc.setClickable(false);

            cbxGreenDriving = findViewById(R.id.option_driver);


            cbxCapot = findViewById(R.id.option_capot);
            cbxCapot.setClickable(false);

            m_inputtemperaturemaxText = findViewById(R.id.inputMaxTemp);
            // Disabled fields are still read on save: a value loaded from the server is sent
            // again, and an empty field sends a disable request.
            m_inputtemperaturemaxText.setEnabled(false);

            m_inputtemperatureminText = findViewById(R.id.inputMinTemp);
            m_inputtemperatureminText.setEnabled(false);

            // The settings fetch needs the device ID, so it is started only when a device was
            // passed in.
            if(m_selectedDevice != null){
                m_textDevName.setText(m_selectedDevice.getDevName());
                callAlarmService();
            }

            getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_alarm));
            getSupportActionBar().setSubtitle(m_selectedDevice.getDevName());

        }catch (Exception e){
            e.printStackTrace();
        }



        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Navigation.setGeneralsNav(navigationView, m_user);
    }


    /**
     * to get the alarm settings
     */
    private void callAlarmService(){
        try {

            AlarmTask task = new AlarmTask();

            String param = ServiceUtil.getServerNotificationSHOWAlarms(sharedpreferences) + "&a=" + ServiceUtil.encode(m_user.getAccount())+"&u="+ServiceUtil.encode(m_user.getUsername()) + "&p=" + ServiceUtil.encode(m_user.getPassword()) + "&d=" + m_selectedDevice.getDevID();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
            } else {
                task.execute(param);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * A back press first closes an open drawer; only a second press leaves the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true without inflating any menu, so the toolbar shows no option items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * action_settings is consumed without doing anything; other items fall through to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each entry starts its screen with the same "userInfo" extra and does not finish this
     * activity, so it stays on the back stack. The drawer is closed afterwards in every case, and
     * returning true marks the item as handled.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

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

        }

        else if (id == R.id.car_group) {
            Intent intent = new Intent(this, GroupCarMapActivity.class);
            intent.putExtra("userInfo", m_user);
            startActivity(intent);

        }
        else if (id == R.id.repport) {
            Intent intent = new Intent(this, MainReportListActivity.class);
            intent.putExtra("userInfo", m_user);
            startActivity(intent);

        } else if (id == R.id.alarm) {
            Intent intent = new Intent(this, AlarmListActivity.class);
            intent.putExtra("userInfo", m_user);
            startActivity(intent);

        } else if (id == R.id.turn_off_on) {
            Intent intent = new Intent(this, TurnONOFFActivity.class);
            intent.putExtra("userInfo", m_user);
            startActivity(intent);

        } else if (id == R.id.abonement) {
            Intent intent = new Intent(this, AbonnementActivity.class);
            intent.putExtra("userInfo", m_user);
            startActivity(intent);

        } else if (id == R.id.contact) {
            Intent intent = new Intent(this, ContactActivity.class);
            intent.putExtra("userInfo", m_user);
            startActivity(intent);

        }else if (id == R.id.nav_radar) {
            Intent intent = new Intent(this, RadarAcivity.class);
            intent.putExtra("userInfo", m_user);
            startActivity(intent);

        }else if (id == R.id.nav_maintenance) {
            Intent intent = new Intent(this, MaintenanceActivity.class);
            intent.putExtra("userInfo", m_user);
            startActivity(intent);

        }else if (id == R.id.nav_share) {

            Intent intent = new Intent(this, MainNotificationActivity.class);
            intent.putExtra("userInfo", m_user);
            startActivity(intent);

        }

        else if (id == R.id.logout) {

            // Logout overwrites the four stored login values with empty strings instead of
            // removing the keys.
            if(sharedpreferences!=null){
                SharedPreferences.Editor editor = sharedpreferences.edit();

                editor.putString("Account", "");
                editor.putString("Username", "");
                editor.putString("Password", "");
                editor.putString("SERVER_INFO", "");
                // commit() writes synchronously, so the cleared values are stored before the login
                // screen starts.
                editor.commit();

            }

            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK together with CLEAR_TASK removes the whole current task, including this
            // screen, so back cannot return past the login screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Sends exactly eight requests in fixed order: speed, capot, running, unplug, unplug2,
     * greendriving, maxTemp and minTemp. None of them waits for another, and on the thread pool
     * they may finish in any order. An enabled alarm uses the save base URL with
     * "&value=…&geozoneID=&onoff=true"; a disabled one uses the edit base URL with "&onoff=false"
     * only. Neither form carries the username.
     */
    public void onSaveParamButtonClicked(View v) {

        try{
            String params = "";

            // The text is not trimmed, so a field holding only spaces counts as filled and is sent
            // as a value.
            if(m_inputSpeedText.getText().toString().isEmpty()){
                //disable speed
                params = ServiceUtil.getServerNotificationURLEditAlarm(sharedpreferences)+"a="+ServiceUtil.encode(m_user.getAccount())+"&p="+ServiceUtil.encode(m_user.getPassword())+"&d="+m_selectedDevice.getDevID() +"&type=speed&onoff=false";
                saveURL(params);
            }else {
                // The typed value is appended without encoding. For example, speed "90" produces
                // "…&type=speed&value=90&geozoneID=&onoff=true".
                params = ServiceUtil.getServerNotificationURLSaveAlarm(sharedpreferences)+"a="+ ServiceUtil.encode(m_user.getAccount())+"&p="+ServiceUtil.encode(m_user.getPassword())+"&d="+m_selectedDevice.getDevID() +"&type=speed&value="+m_inputSpeedText.getText().toString()+"&geozoneID=&onoff=true";
                saveURL(params);
            }

            // capot
            if(cbxCapot.isChecked()) {
                // For switches the value is the checked state itself, which in this branch is
                // always "true".
                params = ServiceUtil.getServerNotificationURLSaveAlarm(sharedpreferences)+"a="+ ServiceUtil.encode(m_user.getAccount())+"&p="+ServiceUtil.encode(m_user.getPassword())+"&d="+m_selectedDevice.getDevID() +"&type=capot&value="+cbxCapot.isChecked()+"&geozoneID=&onoff=true";
                saveURL(params);
            }else {
                params = ServiceUtil.getServerNotificationURLEditAlarm(sharedpreferences) + "a="+ServiceUtil.encode(m_user.getAccount())+"&p="+ServiceUtil.encode(m_user.getPassword())+"&d="+m_selectedDevice.getDevID() +"&type=capot&onoff=false";
                saveURL(params);
            }




            //rouler  et statiode
            if(cbxRunning.isChecked()) {
                params = ServiceUtil.getServerNotificationURLSaveAlarm(sharedpreferences)+"a="+ServiceUtil.encode(m_user.getAccount())+"&p="+ServiceUtil.encode(m_user.getPassword())+"&d="+m_selectedDevice.getDevID() +"&type=running&value="+cbxRunning.isChecked()+"&geozoneID=&onoff=true";
                saveURL(params);
            }else {
                params = ServiceUtil.getServerNotificationURLEditAlarm(sharedpreferences) + "a="+ServiceUtil.encode(m_user.getAccount())+"&p="+ServiceUtil.encode(m_user.getPassword())+"&d="+m_selectedDevice.getDevID() +"&type=running&onoff=false";
                saveURL(params);
            }




            // debranchemnt
            if(cbxUnplug.isChecked()) {
                params = ServiceUtil.getServerNotificationURLSaveAlarm(sharedpreferences)+"a="+ ServiceUtil.encode(m_user.getAccount())+"&p="+ServiceUtil.encode(m_user.getPassword())+"&d="+m_selectedDevice.getDevID() +"&type=unplug&value="+cbxUnplug.isChecked()+"&geozoneID=&onoff=true";
                saveURL(params);
            }else {
                params = ServiceUtil.getServerNotificationURLEditAlarm(sharedpreferences) + "a="+ServiceUtil.encode(m_user.getAccount())+"&p="+ServiceUtil.encode(m_user.getPassword())+"&d="+m_selectedDevice.getDevID() +"&type=unplug&onoff=false";
                saveURL(params);
            }

            // debranchemnt 2
            if(cbxUnplug2.isChecked()) {
                params = ServiceUtil.getServerNotificationURLSaveAlarm(sharedpreferences)+"a="+ ServiceUtil.encode(m_user.getAccount())+"&p="+ServiceUtil.encode(m_user.getPassword())+"&d="+m_selectedDevice.getDevID() +"&type=unplug2&value="+cbxUnplug2.isChecked()+"&geozoneID=&onoff=true";
                saveURL(params);
            }else {
                params = ServiceUtil.getServerNotificationURLEditAlarm(sharedpreferences) + "a="+ServiceUtil.encode(m_user.getAccount())+"&p="+ServiceUtil.encode(m_user.getPassword())+"&d="+m_selectedDevice.getDevID() +"&type=unplug2&onoff=false";
                saveURL(params);
            }



            // GreenDriving
            if(cbxGreenDriving.isChecked()) {
                params = ServiceUtil.getServerNotificationURLSaveAlarm(sharedpreferences)+"a="+ ServiceUtil.encode(m_user.getAccount())+"&p="+ServiceUtil.encode(m_user.getPassword())+"&d="+m_selectedDevice.getDevID() +"&type=greendriving&value="+cbxGreenDriving.isChecked()+"&geozoneID=&onoff=true";
                saveURL(params);
            }else {
                params = ServiceUtil.getServerNotificationURLEditAlarm(sharedpreferences) + "a="+ServiceUtil.encode(m_user.getAccount())+"&p="+ServiceUtil.encode(m_user.getPassword())+"&d="+m_selectedDevice.getDevID() +"&type=greendriving&onoff=false";
                saveURL(params);
            }


            //Temperature Max
            if(m_inputtemperaturemaxText.getText().toString().isEmpty()){
                //disable maxTemp
                params = ServiceUtil.getServerNotificationURLEditAlarm(sharedpreferences)+"a="+ServiceUtil.encode(m_user.getAccount())+"&p="+ServiceUtil.encode(m_user.getPassword())+"&d="+m_selectedDevice.getDevID() +"&type=maxTemp&onoff=false";
                saveURL(params);
            }else {
                params = ServiceUtil.getServerNotificationURLSaveAlarm(sharedpreferences)+"a="+ ServiceUtil.encode(m_user.getAccount())+"&p="+ServiceUtil.encode(m_user.getPassword())+"&d="+m_selectedDevice.getDevID() +"&type=maxTemp&value="+m_inputtemperaturemaxText.getText().toString()+"&geozoneID=&onoff=true";
                saveURL(params);
            }

            //Temperature min
            if(m_inputtemperatureminText.getText().toString().isEmpty()){
                //disable minTemp
                params = ServiceUtil.getServerNotificationURLEditAlarm(sharedpreferences)+"a="+ServiceUtil.encode(m_user.getAccount())+"&p="+ServiceUtil.encode(m_user.getPassword())+"&d="+m_selectedDevice.getDevID() +"&type=minTemp&onoff=false";
                saveURL(params);
            }else {
                params = ServiceUtil.getServerNotificationURLSaveAlarm(sharedpreferences)+"a="+ ServiceUtil.encode(m_user.getAccount())+"&p="+ServiceUtil.encode(m_user.getPassword())+"&d="+m_selectedDevice.getDevID() +"&type=minTemp&value="+m_inputtemperatureminText.getText().toString()+"&geozoneID=&onoff=true";
                saveURL(params);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * show an alert when every save of the alarm info has finished, or a failure if one failed
     */
    private void changeDone(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(m_saveFailed ? R.string.changeFailed : R.string.changeDone))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
        m_saveFailed = false;
    }

    /**
     * to save command; the last answer shows the result
     */
    private void saveURL(String param){
        try{
            m_pendingSaves++;
            SaveURLTask task = new SaveURLTask(){
                @Override
                protected void onPostExecute(String msg) {
                    // This is a text match, not a JSON parse. A null or empty answer, or one
                    // containing "success":"false" with exactly that quoting, marks the batch
                    // failed; any other text counts as success. For example, 7 good answers and
                    // one "" give changeFailed.
                    m_saveFailed |= msg == null || msg.isEmpty() || msg.contains("\"success\":\"false\"");
                    // Decrements first and then tests, so only the last answer of the batch shows
                    // the dialog. isFinishing prevents showing it on an activity that is closing.
                    if (--m_pendingSaves == 0 && !isFinishing()) changeDone();
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
            } else {
                task.execute(param);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Fetches the current alarm settings off the main thread and applies them to the views in
     * onPostExecute, on the main thread.
     */
    public class AlarmTask extends AsyncTask<String, Void, String> {

        AlarmTask() {
        }

        @Override
        protected String doInBackground(String... params) {

            // Only the first parameter is used: the complete URL built by callAlarmService.
            return ServiceUtil.GET(params[0]);

        }


        @Override
        protected void onPostExecute(final String result) {

            ParseData parseData = new ParseData();
            try{
                // A null result makes this call throw; the catch below prints the exception and
                // leaves the views unchanged.
                if(!result.isEmpty()){
                    // Expects an array of objects, each with "type", "onoff" and "value". An entry
                    // missing any of the three is ignored, even for switch types, where the value
                    // is not used.
                    JSONArray arr = new JSONArray(result);

                    for(int i= 0; i<arr.length(); i++){
                        String type = parseData.getItemFromString(arr.getJSONObject(i), "type");
                        String onoff = parseData.getItemFromString(arr.getJSONObject(i), "onoff");
                        String value = parseData.getItemFromString(arr.getJSONObject(i), "value");


                        // Entries whose onoff is not "true" (compared case-insensitively by
                        // Boolean.valueOf) change nothing, so those fields and switches keep their
                        // layout defaults.
                        if(type==null || value==null || onoff==null){
                        }else if(!Boolean.valueOf(onoff)){

                        }else{

                            // All types except maxTemp and minTemp are compared
                            // case-insensitively. For example,
                            // {"type":"Speed","onoff":"true","value":"90"} fills the speed field
                            // with 90, while a type of "maxtemp" matches nothing.
                            if(type.toLowerCase().equals("speed")) {
                                m_inputSpeedText.setText(value);

                            }

                            else if(type.toLowerCase().equals("capot")) {
                                // Only enabled entries reach this point, so setChecked always
                                // receives true here.
                                cbxCapot.setChecked(Boolean.valueOf(onoff));


                            }

                            else if(type.toLowerCase().equals("running")) {
                                cbxRunning.setChecked(Boolean.valueOf(onoff));


                            }
                            // This is a new if rather than an else-if, but the type strings differ
                            // from one another, so at most one branch matches each entry.
                            if(type.toLowerCase().equals("unplug")) {
                                cbxUnplug.setChecked(Boolean.valueOf(onoff));


                            }

                            if(type.toLowerCase().equals("unplug2")) {
                                cbxUnplug2.setChecked(Boolean.valueOf(onoff));


                            }

                            if(type.toLowerCase().equals("greendriving")) {
                                cbxGreenDriving.setChecked(Boolean.valueOf(onoff));


                            }

                            if(type.toLowerCase().equals("crash")) {
                                cbxChoc.setChecked(Boolean.valueOf(onoff));


                            }
                            if(type.toLowerCase().equals("depannage")) {
                                cbxDepannage.setChecked(Boolean.valueOf(onoff));

                            }
                            if(type.equals("maxTemp")) {
                                m_inputtemperaturemaxText.setText(value);

                            }
                            if(type.equals("minTemp")) {
                                m_inputtemperatureminText.setText(value);

                            }

                        }
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }



        /**
         * Cancellation does nothing, so the views keep whatever they showed before.
         */
        @Override
        protected void onCancelled() {

        }
    }
}
