/*
 * Lists the user's tracked devices from the server, filtered by the state passed in the arguments,
 * and lets the user pick one and send it a control command by SMS. onViewCreated builds the search
 * bar, the command dialog and the list, then calls callService to start UserLoginTask. That task's
 * onPostExecute parses the JSON reply, rebuilds the adapter with the devices that match
 * mstrShowVehicles, and starts GeoCodeTask to refresh the rows. Tapping a row stores it in
 * m_selectedDev and opens the dialog, whose buttons call sendSMS with a command code from 0 to 5.
 * sendSMS builds the text for the device's equipment type and opens the messaging app with it
 * prefilled.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.DeviceCustomAdapter;
import gpstracker.lexusingenierie.com.lexustrack.utils.MarkerUtil;
import gpstracker.lexusingenierie.com.lexustrack.utils.ParseData;
import gpstracker.lexusingenierie.com.lexustrack.utils.ServiceUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class TurnOffFragmentFiltred extends Fragment{

    /**
     * Request code that onRequestPermissionsResult matches before it sends the stored m_phoneNo
     * and m_message.
     */
    private static final int REQUEST_SEND_SMS = 0;


    /**
     * Recipient of the account notice built in sendSMS after a turn-on or turn-off command (codes
     * 0 and 1).
     */
    private static final String KSTR_ADMIN_PHONE = "0000000000";
    ArrayList<DeviceData> devArray = null ;
    DeviceCustomAdapter devAdapter;
    ListView deviceList;
    private SharedPreferences sharedpreferences;
    private UserData m_user = null;
    /**
     * Holds every device from the last reply, then is replaced by a copy of this tab's filtered
     * devArray; the search filter reads it as its source list.
     */
    private ArrayList<DeviceData> listDev;
    /**
     * Device whose row was tapped last; sendSMS reads its phone, equipment type, device code and
     * ID.
     */
    private DeviceData m_selectedDev = null;
    private EditText inputSearch;
    private UserLoginTask mAuthTask ;
    private TextView m_textName = null;
    private Dialog m_TurnONOFFDialog = null;
    private ProgressDialog m_progressDialog ;
    private SmsManager smsManager ;
    /**
     * Phone and text of the last command, kept so onRequestPermissionsResult can send them after a
     * permission grant.
     */
    private String m_phoneNo = "" ;
    private String m_message = "" ;
    private CoordinatorLayout coordinatorLayout;
    GeoCodeTask geoCodeTask = new GeoCodeTask();
    /**
     * Filter for the list: "LATE", "RUNNING" or "PARKED" select devices, and any other value,
     * including this default, shows all of them.
     */
    private String mstrShowVehicles = "ALL";
    /**
     * Reads the user and the optional "STATE" filter from the fragment arguments and starts
     * devArray empty, so the adapter built in onViewCreated has a list to wrap before any server
     * reply arrives.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        try {
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            m_user = (UserData) getArguments().getSerializable("userInfo");
            // When "STATE" is absent, mstrShowVehicles keeps "ALL" and every device is listed.
            String showVehicles = (String) getArguments().getSerializable("STATE");
            if (showVehicles != null)
                mstrShowVehicles = showVehicles;
            devArray = new ArrayList<DeviceData>();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        View v = inflater.inflate(R.layout.fragment_turn_off_fragment_filtred, container, false);
        return v;
    }


    /**
     * Order matters: the dialog and adapter must exist before callService, because the reply
     * handler and the item click listener both use them.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Fill the devicelist
        //  Initialize dialog to turn ON or OFF
        try {
            createSearchBar(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            //  Initialize dialog to turn ON or OFF deviceData m_selectedDev
            m_TurnONOFFDialog = new Dialog(getContext());
            m_TurnONOFFDialog.setContentView(R.layout.dialog_turnonoff);
            m_TurnONOFFDialog.setTitle(getString(R.string.turnonoff));
            try {
                // Check the kind of vehicles displayed
                    Button btn_turnon = m_TurnONOFFDialog.findViewById(R.id.turnon);
                    Button btn_turnoff = m_TurnONOFFDialog.findViewById(R.id.turnoff);
                    Button btn_warning = m_TurnONOFFDialog.findViewById(R.id.warningsignal);
                    Button btn_locsms = m_TurnONOFFDialog.findViewById(R.id.smsloc);
                    // The "LATE" tab hides turn on, turn off, warning and SMS location; the reset
                    // and CPU reset buttons stay visible.
                    if (mstrShowVehicles.equals("LATE")) {
                        btn_turnon.setVisibility(Button.GONE);
                        btn_turnoff.setVisibility(Button.GONE);
                        btn_warning.setVisibility(Button.GONE);
                        btn_locsms.setVisibility(Button.GONE);
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }

            m_textName = m_TurnONOFFDialog.findViewById(R.id.turnonofftitle);
            devAdapter = new DeviceCustomAdapter(getContext(), R.layout.row, devArray);
            deviceList = view.findViewById(R.id.listView);
            deviceList.setItemsCanFocus(false);
            deviceList.setAdapter(devAdapter);
            deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        // Position indexes the adapter's current data, which the search filter may
                        // have narrowed, so the device matches the row on screen.
                        m_selectedDev = devAdapter.getData().get(position);
                        // A null or empty device name gives the dialog an empty title instead of
                        // the previous device's name.
                        if ((m_textName != null) && (m_selectedDev.getDevName() != null) && !(m_selectedDev.getDevName().isEmpty()))
                            m_textName.setText(m_selectedDev.getDevName());
                        else
                            m_textName.setText("");
                        m_TurnONOFFDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            try {
                // Each button maps to one command code of sendSMS: turn off 0, turn on 1, reset 2,
                // warning 3, SMS location 4, CPU reset 5.
                Button btn_turnoff = m_TurnONOFFDialog.findViewById(R.id.turnoff);
                btn_turnoff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onturnoff(v);
                    }
                });
                Button btn_turnon = m_TurnONOFFDialog.findViewById(R.id.turnon);
                btn_turnon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onturnon(v);
                    }
                });
                Button btn_reset = m_TurnONOFFDialog.findViewById(R.id.reset);
                btn_reset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        oncpureset(v);
                    }
                });
                Button btn_warning = m_TurnONOFFDialog.findViewById(R.id.warningsignal);
                btn_warning.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onwarningsignal(v);
                    }
                });
                Button btn_locsms = m_TurnONOFFDialog.findViewById(R.id.smsloc);
                btn_locsms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSMSLocalisation(v);
                    }
                });

                Button btn_cpureset = m_TurnONOFFDialog.findViewById(R.id.resetcpu);
                btn_cpureset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSMSCPUReset(v);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            callService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.notifications_maintenance, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    // Initialize functions for turn ON, turn OFF
    public void onturnoff(View view) {
        sendSMS(0);
    }

    public void onturnon(View view) {
        sendSMS(1);
    }
    // GPRS flush to the customer server
    public void oncpureset(View view) {
        sendSMS(2);
    }

    public void onwarningsignal(View view) {
        sendSMS(3);
    }

    public void onSMSLocalisation(View view) {
        sendSMS(4);
    }

    public void onSMSCPUReset(View view) {
        sendSMS(5);
    }

    //Function to send the command via SMS
    private void sendSMS(int command) {
        // With no selection or no phone number, a toast is shown and the method returns before
        // dismiss, so the dialog stays open.
        if (m_selectedDev == null || m_selectedDev.getPhone() == null || m_selectedDev.getPhone().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.msgSMSError), Toast.LENGTH_LONG).show();
            return;
        }
        Log.i("Send SMS", "");
        String phoneNo = m_selectedDev.getPhone();
        // Default text; it is kept only if no branch below matches the command code.
        String msg = "setio 1,1";
        // The whole else-if chain is nested under this if, so it only applies to command 1. For
        // example, RUPTELA with device code "1" gives "setio 1,1", and with any other code gives
        // "setio 0,0". An unknown type with code "2" falls to the last branch: "lex trk setdigout
        // 00".
        if (command == 1)
            if ((m_selectedDev.getEquipmentType() != null) && (m_selectedDev.getEquipmentType().equals("GATOR1")))
                msg = "RESTORE OIL,*123456*";
            else if ((m_selectedDev.getEquipmentType() != null) && (m_selectedDev.getEquipmentType().equals("GATOR2")))
                msg = "enable eng,123456";
            else if ((m_selectedDev.getEquipmentType() != null) && (m_selectedDev.getEquipmentType().equals("COBAN")))
                msg = "resume123456";
            else if ((m_selectedDev.getEquipmentType() != null) && (m_selectedDev.getEquipmentType().equals("RUPTELA")))
                if ((m_selectedDev.getDevCode() != null) && (m_selectedDev.getDevCode().equals("1")))
                    msg = "setio 1,1";
                else
                    msg = "setio 0,0";
            else // Lexustrack box
                if ((m_selectedDev.getDevCode() != null) && (m_selectedDev.getDevCode().equals("1")))
                    msg = "lex trk setdigout 10";
                else
                    msg = "lex trk setdigout 00";

        // Mirror of the turn-on table with the outputs swapped. For example, a device of unknown
        // type with code "1" gets "lex trk setdigout 00", and with code "2" gets "lex trk
        // setdigout 10".
        if (command == 0)
            if ((m_selectedDev.getEquipmentType() != null) && (m_selectedDev.getEquipmentType().equals("GATOR1")))
                msg = "CLOSE OIL,*123456*";
            else if ((m_selectedDev.getEquipmentType() != null) && (m_selectedDev.getEquipmentType().equals("GATOR2")))
                msg = "disable eng,123456";
            else if ((m_selectedDev.getEquipmentType() != null) && (m_selectedDev.getEquipmentType().equals("COBAN")))
                msg = "stop123456";
            else if ((m_selectedDev.getEquipmentType() != null) && (m_selectedDev.getEquipmentType().equals("RUPTELA")))
                if ((m_selectedDev.getDevCode() != null) && (m_selectedDev.getDevCode().equals("1")))
                    msg = "setio 0,0";
                else
                    msg = "setio 1,1";
            else
            // Lexustrack box
            if ((m_selectedDev.getDevCode() != null) && (m_selectedDev.getDevCode().equals("1")))
                msg = "lex trk setdigout 00";
            else
                msg = "lex trk setdigout 10";

        if (command == 2){
            // ADD GPRS Flash to the customer server
            String strServerURL = ServiceUtil.getIPAdress(sharedpreferences);
            // Builds the flush text from the device ID, fixed network settings, the server address
            // read from preferences and port 5027.
            msg = "lex trk flush " + m_selectedDev.getDevID()
                    + ",internet1.meditel.ma,MEDINET,MEDINET," + strServerURL + ",5027,0";
        }

        // Adding Warning signal to the process
        if (command == 3){
            // The warning command ignores the equipment type; only device code "1" changes the
            // text.
            if ( (m_selectedDev.getDevCode() != null) && (m_selectedDev.getDevCode().equals("1")))
                msg = "lex trk setdigout 11 0 2";
            else
                msg = "lex trk setdigout 01 0 2";
        }

        // SMS Localisation
        if (command == 4){
            // Only COBAN devices get a type-specific text; every other type gets the default "lex
            // trk ..." text. The CPU reset below works the same way.
            if ((m_selectedDev.getEquipmentType() != null) && (m_selectedDev.getEquipmentType().equals("COBAN")))
                msg = "fix030s001n123456";
            else
                msg = "lex trk ggps";
        }

        // CPU reset
        if (command == 5){
            if ((m_selectedDev.getEquipmentType() != null) && (m_selectedDev.getEquipmentType().equals("COBAN")))
                msg = "reset123456";
            else
                msg = "lex trk cpureset";
        }

        try {
            smsManager = SmsManager.getDefault();
            // Stored before the message is opened, so a later permission callback can resend the
            // same phone and text.
            m_phoneNo = phoneNo;
            m_message = msg;
            // mayRequestSMS returns true, so the code goes straight to opening the messaging app
            // with the command.
            if (mayRequestSMS()) {
                try {
                    sendTextMessage(phoneNo, msg, false, true);
                    if (command == 2){
                        ServiceUtil.getIPAdress(sharedpreferences);
                    }

                    // Kept in its own try, so a failure in building the notice (for example a null
                    // m_user) cannot undo the command already handed to the messaging app.
                    try {
                        if (command == 0)
                            sendTextMessage(KSTR_ADMIN_PHONE, "Compte: " + m_user.getAccount()
                                    + " a envoyé la commande d arret au véhicule " + m_selectedDev.getDevID()
                                    + " à:" + MarkerUtil.getFormatedDate(new Date().getTime(),"") + " Tel:" + phoneNo, true, false);
                        if (command == 1)
                            sendTextMessage(KSTR_ADMIN_PHONE, "Compte: " + m_user.getAccount()
                                    + " a envoyé la commande démarrage au véhicule " + m_selectedDev.getDevID()
                                    + " à:" + MarkerUtil.getFormatedDate(new Date().getTime(),"") + " Tel:" + phoneNo, true, false);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after every path past the phone check, including caught failures, so the dialog
        // closes once a command was attempted.
        m_TurnONOFFDialog.dismiss();
    }

    // Start activity
    private void sendTextMessage(String phone, String msg, boolean fnotify, boolean fToDevice) {
        // Only fToDevice decides whether anything happens. When it is true, the messaging app
        // opens with msg addressed to phone, and the user sends it from there.
        Uri smsUri = null;
        if (fToDevice) {
            // The "smsto:" scheme sets the recipient and the "sms_body" extra prefills the text in
            // the messaging app.
            smsUri = Uri.parse("smsto:" + phone);
            Intent smsIntent = new Intent(Intent.ACTION_VIEW, smsUri);
            smsIntent.putExtra("sms_body", msg);
            startActivity(smsIntent);
        }
    }

    /**
     * On API 11 and above the task runs on the shared thread pool; on older versions execute() is
     * used.
     */
    private void sendit(String strphone, String msg) {
        try {
            SMSTask sendTask = new SMSTask(strphone, msg);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            else sendTask.execute("");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes are ignored. A grant needs exactly one result equal to
        // PERMISSION_GRANTED, and a denial does nothing.
        if (requestCode == REQUEST_SEND_SMS) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try{
                    smsManager.sendTextMessage(m_phoneNo, null, m_message, null, null);
                    Toast.makeText(getContext(), getString(R.string.msgSMSSuccess), Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    Toast.makeText(getContext(), getString(R.string.msgSMSFailure), Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                }
            }
            return;
        }
    }

    /**
     * Runs a GET in the background, then sends the SMS it was built with on the UI thread.
     */
    public class SMSTask extends AsyncTask<String, Void, String> {
        String m_stringSMS = "";
        String m_stringPhone = "";

        SMSTask(String strPhone, String strSMS) {
            m_stringSMS = strSMS;
            m_stringPhone = strPhone;

        }

        @Override
        protected String doInBackground(String... urls) {
            String strReturn = ServiceUtil.GET(urls[0]);
            return strReturn;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Uses the smsManager field, which sendSMS assigns, so that must have run before
                // this callback.
                smsManager.sendTextMessage(m_stringPhone, null, m_stringSMS, null, null);
                Toast.makeText(getContext(), getString(R.string.msgSMSSuccess), Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                Toast.makeText(getContext(), getString(R.string.msgSMSFailure), Toast.LENGTH_LONG).show();
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each run hands devArray to the adapter, does a GET, and refreshes the list on the UI thread
     * when it finishes.
     */
    public class GeoCodeTask extends AsyncTask<String, Void, String> {

        GeoCodeTask() {
        }

        @Override
        protected String doInBackground(String... urls) {
            devAdapter.updateViewWithoutRendering(devArray);
            String strReturn = ServiceUtil.GET(urls[0]);
            return strReturn;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Runs on the UI thread; failures are printed and the list keeps its previous
                // rows.
                devAdapter.refreshList();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns true, so sendSMS always goes on to sendTextMessage.
     */
    private boolean mayRequestSMS() {
        return true;
    }

    /**
     * Fetches the device list from the URL passed to execute and rebuilds this tab's list from the
     * JSON reply.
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
            String strReturn = ServiceUtil.GET(urls[0]);
            return strReturn;
        }

        @Override
        protected void onPostExecute(final String result) {
            ParseData parser = new ParseData();
            try {
                JSONObject json = new JSONObject(result);
                // A reply with an "Error" item leaves the current adapter and lists unchanged; a
                // reply that is not valid JSON throws before this line and is caught below.
                if (parser.getItemFromString(json, "Error") == null) {
                    LinkedHashMap<String, DeviceData> hDevices = parser.parseData(json, false);
                    m_user.setDevList(hDevices);
                    // A new list and adapter replace the old ones on every good reply, so devices
                    // from an earlier reply do not carry over.
                    devArray = new ArrayList<DeviceData>();
                    devAdapter = new DeviceCustomAdapter(getContext(), R.layout.row, devArray);
                    deviceList.setAdapter(devAdapter);
                    listDev = new ArrayList<>(m_user.getDevList().values());
                    for (int i = 0; i < listDev.size(); i++) {
                        // Filter by the requested vehicle state
                        if (mstrShowVehicles.equals("LATE")) {
                            // For example, in the "RUNNING" tab a device with ignition "0" is
                            // skipped, and the same device is listed in "PARKED". "LATE" uses
                            // MarkerUtil.isLate on the device's date and ignition.
                            if (MarkerUtil.isLate(listDev.get(i).getDate(), listDev.get(i).getRawDataObject().getIgnition()))
                                devAdapter.add(listDev.get(i));
                        } else {
                            if (mstrShowVehicles.equals("RUNNING")) {
                                if (listDev.get(i).getRawDataObject().getIgnition().equals("1"))
                                    devAdapter.add(listDev.get(i));
                            } else if (mstrShowVehicles.equals("PARKED")) {
                                if (listDev.get(i).getRawDataObject().getIgnition().equals("0"))
                                    devAdapter.add(listDev.get(i));
                            }else{
                                devAdapter.add(listDev.get(i));
                            }
                        }
                    }
                    // The search works on this tab's vehicles only
                    listDev = new ArrayList<>(devArray);
                }
                // When devAdapter is filled convert data into address
                if ((devAdapter.getData() != null) && (devAdapter.getData().size() > 0))
                    try {
                        // A new task is made each time because an AsyncTask instance can only be
                        // executed once; the field's initial instance is replaced here.
                        geoCodeTask = new GeoCodeTask();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            geoCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        } else {
                            geoCodeTask.execute("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                try {
                    // Runs even when the reply held an error, so the list redraws whatever the
                    // adapter now holds.
                    devAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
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
     * Called from onViewCreated and from onResume, so the list is reloaded each time the fragment
     * comes back to the foreground.
     */
    private void callService() {
        try {
            mAuthTask = new UserLoginTask(m_user.getUsername(), m_user.getPassword());
            String strServerURL = ServiceUtil.getServerURL(sharedpreferences);
            // Account, username and password are encoded and appended with "&", so they join the
            // query already carried by the stored server URL. "g=all" and "l=1" are fixed.
            String strURL = strServerURL + "&a=" + ServiceUtil.encode(m_user.getAccount()) + "&u=" + ServiceUtil.encode(m_user.getUsername()) + "&p=" + ServiceUtil.encode(m_user.getPassword()) + "&g=all" + "&l=1";
            // Log the request without the password
            Log.d("-------", strServerURL + "&a=" + m_user.getAccount() + "&u=" + m_user.getUsername() + "&g=all" + "&l=1");
            // On API 11 and above the fetch runs on the shared thread pool instead of the serial
            // executor, so it does not wait behind other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strURL);
            else
                mAuthTask.execute(strURL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        callService();

    }

    private void createSearchBar(View view) {
        try {
            inputSearch = view.findViewById(R.id.inputSearch);
            inputSearch.setSelected(false);
            inputSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    try {
                        // Clearing the text refills from listDev, the tab's device list of the
                        // last response.
                        if (s == null || s.toString().equals("")) {
                            // Code to clear the search bar and show all the devices
                            devAdapter.clear();
                            // Restores this tab's full list without another server request.
                            devAdapter.addAll(listDev);
                        } else {
                            devAdapter.clear();
                            for (int i = 0; i < listDev.size(); i++) {
                                // Match is case-insensitive and trimmed on both sides. For
                                // example, the query " Car " matches a device named "My car 2".
                                if (listDev.get(i).getDevName().trim().toLowerCase().contains(s.toString().toLowerCase().trim())) {
                                    devAdapter.add(listDev.get(i));
                                }
                            }
                        }
                        devAdapter.notifyDataSetChanged();
                        // The filtered data is wrapped in a new adapter and set on the list, so
                        // later clicks index this filtered set.
                        devAdapter = new DeviceCustomAdapter(getContext(), R.layout.row, devAdapter.getData());
                        deviceList.setAdapter(devAdapter);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // When user changed the Text
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
