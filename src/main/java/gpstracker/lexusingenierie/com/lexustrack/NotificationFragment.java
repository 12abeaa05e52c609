/*
 * Shows a list of server notifications for the signed-in user, with menu actions that narrow the
 * list by device, by event type and by a date range. Each call to callNotificationService builds a
 * query URL from the stored date bounds and an optional type parameter, then starts a
 * NotificationTask. The task downloads the response on a background thread. On the UI thread it
 * parses a JSON array into DeviceData rows and adds them to both the adapter and listDev. listDev
 * keeps the last full result, so the device filter can rebuild the visible rows locally, while the
 * event filter and the date pickers send a new request. Both filter dialogs are built in
 * onViewCreated, so the menu actions rely on that having run first.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.MarkerUtil;
import gpstracker.lexusingenierie.com.lexustrack.utils.NotificationCustomAdapter;
import gpstracker.lexusingenierie.com.lexustrack.utils.ParseData;
import gpstracker.lexusingenierie.com.lexustrack.utils.ServiceUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationFragment extends Fragment {
    /**
     * User deserialized from the "userInfo" argument; it supplies the timezone, the credentials
     * for the request and the device map for the device filter.
     */
    private UserData m_user;
    /**
     * Opened by callNotificationService and dismissed in the finally block of
     * NotificationTask.onPostExecute, so each request shows the dialog once and dismisses it once.
     */
    ProgressDialog m_progressDialog;
    private SharedPreferences sharedpreferences = null;

    private ListView deviceList;
    /**
     * Full result of the last request; the device filter never shrinks it and re-derives the
     * adapter rows from it each time.
     */
    private ArrayList<DeviceData> listDev = new ArrayList<DeviceData>();
    /**
     * Backing list passed to the adapter when it is created; it starts empty.
     */
    private ArrayList<DeviceData> devArray;
    private NotificationCustomAdapter devAdapter;

    private AlertDialog m_filterdialog = null;
    private AlertDialog m_Eventfilterdialog = null;

    /**
     * Range bounds in epoch milliseconds, divided by 1000 when sent to the server. Their initial
     * values come from MarkerUtil using the user's timezone.
     */
    private long m_lngFromDate;
    private long m_lngToDate;
    private DatePickerDialog fromDatePickerDialog;
    private TimePickerDialog fromTimePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private TimePickerDialog toTimePickerDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // All setup is inside the try, so missing arguments only print a trace and the layout
            // is still inflated, leaving these fields unset.
            m_user = (UserData) getArguments().getSerializable("userInfo");
            m_lngFromDate = MarkerUtil.getFromDate(null, m_user.getTimezone());
            m_lngToDate = MarkerUtil.getToDate(null, m_user.getTimezone());
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Required for onCreateOptionsMenu to be called and the notifications menu to be
            // inflated.
            setHasOptionsMenu(true);
            devArray = new ArrayList<DeviceData>();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_filter) {
            try {
                // If onViewCreated failed before building the dialog, the field is null and the
                // resulting exception is caught and printed.
                m_filterdialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Makes the dialog's list scroll to its bottom whenever its contents change.
                m_filterdialog.getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
        }
        if (id == R.id.action_filterEvent) {
            try {
                m_Eventfilterdialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                m_Eventfilterdialog.getListView().setTranscriptMode(android.widget.ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
        }
        // Four dialogs are created and shown stacked. The last one shown (from-date) sits on top,
        // so the user answers from-date, from-time, to-date and then to-time, and only the last
        // one sends a request.
        if (id == R.id.action_date) {
            final Calendar calendar = Calendar.getInstance();
            // The start picker opens on yesterday, clamped to 1 so it never reaches day 0. For
            // example, on the 15th it opens at the 14th, and on the 1st it stays at the 1st.
            int day = calendar.get(Calendar.DAY_OF_MONTH) - 1;
            if (day < 1) day = 1;
            fromDatePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener(){
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    // Calendar.set(year, month, day) keeps the current time of day, so the bound
                    // carries the present hour and minute until the time dialog replaces them.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    m_lngFromDate = newDate.getTime().getTime();
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), day);
            fromTimePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    Calendar newDate = Calendar.getInstance();
                    // Starts from the date already chosen, so only the hour and minute are
                    // replaced and the other fields of m_lngFromDate are kept.
                    newDate.setTimeInMillis(m_lngFromDate);
                    newDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    newDate.set(Calendar.MINUTE, minute);
                    m_lngFromDate = newDate.getTime().getTime();
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
            fromDatePickerDialog.setTitle(getString(R.string.start_date));
            fromTimePickerDialog.setTitle(getString(R.string.start_time));
            toDatePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener(){
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    m_lngToDate = newDate.getTime().getTime();
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            toTimePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.setTimeInMillis(m_lngToDate);
                    newDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    newDate.set(Calendar.MINUTE, minute);
                    m_lngToDate = newDate.getTime().getTime();
                    // The reload happens only once the end time is set. It passes an empty type
                    // filter, so an earlier event-type selection is not part of this request.
                    callNotificationService("");
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
            toDatePickerDialog.setTitle(getString(R.string.end_date));
            toTimePickerDialog.setTitle(getString(R.string.end_time));
            // Shown in the reverse of the order they are answered, because each new dialog opens
            // above the ones before it.
            toTimePickerDialog.show();
            toDatePickerDialog.show();
            fromTimePickerDialog.show();
            fromDatePickerDialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        try {
            // Create adapter for repport view
            devAdapter = new NotificationCustomAdapter(getContext(), R.layout.rowrep_notification, devArray, m_user);
            deviceList = root.findViewById(R.id.listViewRepport);
            deviceList.setItemsCanFocus(false);
            deviceList.setAdapter(devAdapter);
            // First load with no type filter, using the default bounds computed in onCreateView.
            callNotificationService("");
            try {
                // The device entries come from m_user and not from the response, so the dialog can
                // be built before the request finishes.
                createFilterDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                createEventsFilterDialog();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guard for the "Select all" handler. It is cleared while the code itself unticks row 0, so
     * that click does not cascade into unticking every device.
     */
    boolean selectAll = true;
    /**
     * Builds the device filter dialog shown from the filter menu item
     */
    private void createFilterDialog() {
        try{
            AlertDialog.Builder filterBuilder = new AlertDialog.Builder(getContext());
            // Each array has one extra slot: index 0 is the "Select all" entry and the devices
            // follow in map iteration order. For example, three devices give arrays of length 4.
            String[] devNames = new String[m_user.getDevList().size() + 1];
            final String[] devIDs = new String[m_user.getDevList().size() + 1];
            final boolean[] devSelected = new boolean[m_user.getDevList().size() + 1];
            int i = 0;
            devNames[i] = "Select all";
            devIDs[i] = "all";
            devSelected[i] = true;
            for (Map.Entry<String, DeviceData> e : m_user.getDevList().entrySet()){
                i++;
                DeviceData dev = m_user.getDevList().get(e.getKey());
                devNames[i] = dev.getDevName();
                devIDs[i] = dev.getDevID();
                devSelected[i] = true;
            }
            /**
             * Set field to filter dialog
             */
            filterBuilder.setMultiChoiceItems(devNames, devSelected, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    try {
                        if(which == 0){
                            // "Select all" toggles every device entry to its own state
                            if(selectAll){
                                for(int i = 1; i < devIDs.length; i++){
                                    // Clicks only the rows whose state differs from the header's
                                    // new state. performItemClick toggles the row and runs this
                                    // listener again with which >= 1, which updates devSelected
                                    // for that row.
                                    if(isChecked && !m_filterdialog.getListView().isItemChecked(i)
                                            || !isChecked && m_filterdialog.getListView().isItemChecked(i)){
                                        m_filterdialog.getListView().performItemClick(m_filterdialog.getListView(), i, 0);
                                    }
                                }
                            }
                        }else{
                            // Unchecking a device unchecks "Select all" without touching the other devices
                            if(!isChecked && m_filterdialog.getListView().isItemChecked(0)){
                                selectAll = false;
                                m_filterdialog.getListView().performItemClick(m_filterdialog.getListView(), 0, 0);
                                // Restored so that a later user click on row 0 cascades to every
                                // device again.
                                selectAll = true;
                            }
                        }
                        // Keeps the array in step with the checkboxes, because the OK button reads
                        // this array and not the list view.
                        devSelected[which] = isChecked;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // The dialog cannot be dismissed by back or an outside touch; it closes through its OK
            // button.
            filterBuilder.setCancelable(false);
            filterBuilder.setTitle(getString(R.string.filtervehicule));
            filterBuilder.setPositiveButton(getString(R.string.cast_tracks_chooser_dialog_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Rebuilds the visible rows from listDev without a new request. A
                                // notification is kept when its device ID equals the ID of a
                                // selected entry, and rows keep their order from listDev.
                                NotificationFragment.this.devAdapter.clear();
                                for(int i = 0; i < listDev.size(); i++){
                                    for(int j = 0; j < devSelected.length; j++){
                                        if(devSelected[j] && listDev.get(i).getDevID().equals(devIDs[j])){
                                            NotificationFragment.this.devAdapter.add(listDev.get(i));
                                        }
                                    }
                                }
                                NotificationFragment.this.devAdapter.notifyDataSetChanged();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            m_filterdialog = filterBuilder.create();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createEventsFilterDialog() {
        try {
            AlertDialog.Builder filterBuilder = new AlertDialog.Builder(getContext());
            // Display labels. Position i matches alarmCurrentVal[i] and alarmTypeCheck[i], so all
            // three arrays must keep the same length (16) and the same order.
            String[] devTypes = {
                    getString(R.string.runningOp),
                    getString(R.string.capotOp),
                    getString(R.string.speedOp),
                    getString(R.string.unplugOp),
                    getString(R.string.unplug2Op),
                    getString(R.string.drainOp),
                    getString(R.string.geozone),
                    "Custom", "Trajet",
                    "Changement conducteur",
                    "Radar", "Temperature Min",
                    "Temperature Max",
                    "Depannage","Choc",
                    "Comportement Chauffeur"

            };
            final boolean[] alarmTypeCheck = {true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true};
            // Codes sent to the server in the type parameter, one for each label above.
            final String[] alarmCurrentVal = {"running","capot","speed","unplug","unplug2","drain","geozone","custom","target","driver_change","radar","minTemp","maxTemp","depannage","crash","greendriving"};
            filterBuilder.setMultiChoiceItems(devTypes, alarmTypeCheck, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    try {
                        alarmTypeCheck[which] = isChecked;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            filterBuilder.setCancelable(false);
            filterBuilder.setTitle(getString(R.string.filterevent));
            filterBuilder.setPositiveButton(getString(R.string.cast_tracks_chooser_dialog_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Joins the checked codes with commas. For example, with running and
                            // speed checked it builds "running,speed,", which becomes
                            // "&type=running,speed".
                            String currentSelectedVals = "";
                            for (int i = 0; i < alarmTypeCheck.length; i ++) {
                                if (alarmTypeCheck[i]) {
                                    currentSelectedVals += alarmCurrentVal[i] + ",";
                                }
                            }
                            // With nothing checked, no request is made and the current list stays.
                            if (currentSelectedVals.length() > 0) {
                                currentSelectedVals = "&type=" + removeLastChar(currentSelectedVals);
                                // The new request uses the current date bounds. The adapter is
                                // refilled with the whole response, so an earlier device filter is
                                // not applied to it.
                                callNotificationService(currentSelectedVals);
                            }
                        }
                    });
            m_Eventfilterdialog = filterBuilder.create();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.notifications, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns s without its final character, or null for null or empty input. For example, "a,b,"
     * becomes "a,b".
     */
    public static String removeLastChar(String s) {
        if (s == null || s.length() == 0) {
            return null;
        }
        return s.substring(0, s.length() - 1);
    }

    private void callNotificationService(String typeFilter) {
        try {
            // Modal dialog shown before the task starts; onPostExecute dismisses it.
            m_progressDialog = ProgressDialog.show(getContext(), getString(R.string.data_loading), getString(R.string.please_wait));
            // Clears the rows at once, so old results are not shown while the new ones load.
            devAdapter.clear();
            NotificationTask taskNotification = new NotificationTask();
            // Base URL from preferences, account, user and password encoded through
            // ServiceUtil.encode, the typeFilter appended as given, then both bounds in seconds.
            // For example, 1700000000000 ms is sent as date=1700000000.
            String url = ServiceUtil.getServerNotificationSHOWNotification(sharedpreferences)+
                    "&a="+ ServiceUtil.encode(m_user.getAccount()) +"&u="+ ServiceUtil.encode(m_user.getUsername()) +"&p="+ ServiceUtil.encode(m_user.getPassword())
                    + typeFilter
                    + "&date="+this.m_lngFromDate/1000
                    + "&dateEnd="+this.m_lngToDate/1000;
            // On API 11 and above the default execute runs tasks one after another, so the thread
            // pool is used to let this request run without waiting behind other tasks.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                taskNotification.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            } else {
                taskNotification.execute(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-static inner class, so it can reach the fragment's adapter, listDev and progress dialog.
     */
    public class NotificationTask extends AsyncTask<String, Void, String> {

        NotificationTask() {}

        @Override
        protected String doInBackground(String... strings) {
            try {
                /**
                 * Get the url representation for the given String.
                 */
                final URL url = new URL(strings[0]);
                // Reads the whole response line by line and joins the lines without separators.
                // Any failure returns null.
                InputStream downloadStream = url.openStream();
                StringBuilder data = new StringBuilder();

                BufferedReader in = new BufferedReader(new InputStreamReader(downloadStream));
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    data.append(inputLine);
                    int bytesread = data.length();
                    String dataSize = MarkerUtil.formatingDouble(Double.valueOf(bytesread)) + getString(R.string.B);
                    if (bytesread > 1024) {
                        dataSize = MarkerUtil.formatingDouble(Double.valueOf(bytesread / 1024)) + getString(R.string.KB);
                    }

                }
                downloadStream.close();
                return data.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            ParseData parser = new ParseData();
            JSONArray notifications = null;
            try {
                NotificationFragment.this.devAdapter.clear();
                NotificationFragment.this.listDev.clear();
                // A null result from a failed download makes this throw; the exception is caught
                // and the list stays empty.
                notifications = new JSONArray(result);
                for(int i = 0; i < notifications.length(); i++){
                    // Get valueAlarm from notification array
                    String valueAlarm = parser.getItemFromString(notifications.getJSONObject(i), "valueAlarm");
                    // valueNotification holds a JSON object encoded as a string, which is parsed
                    // again into a JSONObject.
                    String notificationData = parser.getItemFromString(notifications.getJSONObject(i), "valueNotification");
                    String type = parser.getItemFromString(notifications.getJSONObject(i), "type");
                    JSONObject jsonDevice = new JSONObject(notificationData);
                    DeviceData device = parser.parseNotificationData(jsonDevice);
                    // The top-level type and valueAlarm are copied onto the DeviceData so the
                    // adapter rows can show them.
                    device.setNotificationType(type);
                    device.setNotificationDesc(valueAlarm);
                    NotificationFragment.this.devAdapter.add(device);
                    NotificationFragment.this.listDev.add(device);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs in finally, so the progress dialog is dismissed even when parsing fails.
                NotificationFragment.this.m_progressDialog.dismiss();
            }
        }
    }
}
