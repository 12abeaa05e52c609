/*
 * Shows a list of maintenance history records for the user's devices over a date range, fetched as
 * text from a web service. onCreateView reads the user from the arguments, sets the range and
 * builds the type filter dialog; onViewCreated wires the list to an adapter and starts a first
 * load with no type filter. callNotificationService shows a progress dialog and runs
 * MaintenanceHistTask, whose onPostExecute parses the reply, refills the adapter and dismisses
 * that dialog. The menu item opens the filter dialog, whose OK button reloads with the checked
 * types, and tapping a row opens a detail screen for that record.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.MaintenanceHistDataItem;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.MarkerUtil;
import gpstracker.lexusingenierie.com.lexustrack.utils.NotificationMaintenanceHistAdapter;
import gpstracker.lexusingenierie.com.lexustrack.utils.ParseData;
import gpstracker.lexusingenierie.com.lexustrack.utils.ServiceUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotificationMaintenanceFragment extends Fragment {
    private SharedPreferences sharedpreferences = null;
    private DatePickerDialog fromDatePickerDialog;
    private TimePickerDialog fromTimePickerDialog;
    /**
     * onCreateView overwrites this with a start computed from the user's timezone, so this value
     * only remains if that step throws first.
     */
    private long m_lngFromDate =  MarkerUtil.getLastWeekDate();
    private long m_lngToDate;

    private DatePickerDialog toDatePickerDialog;
    private TimePickerDialog toTimePickerDialog;
    private ListView deviceList;
    private NotificationMaintenanceHistAdapter devAdapter;
    /**
     * Shared between callNotificationService, which shows it, and
     * MaintenanceHistTask.onPostExecute, which dismisses it.
     */
    ProgressDialog m_progressDialog;
    private UserData m_user;
    private MaintenanceHistListActivity thisActivity;

    private ArrayList<DeviceData> listDev =new ArrayList<>();
    /**
     * Created in onCreateView and handed to the adapter in onViewCreated, so onCreateView must run
     * first.
     */
    private ArrayList<MaintenanceHistDataItem> devArray;

    private AlertDialog m_filterdialog = null;
    private AlertDialog m_Eventfilterdialog = null;
    boolean selectAll = true;
    private List<MaintenanceHistDataItem> lstData = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // The arguments must carry a UserData under "userInfo"; if they don't, the exception
            // is printed and m_user stays null, so later steps fail inside their own catch blocks.
            m_user = (UserData) getArguments().getSerializable("userInfo");
            m_lngFromDate = MarkerUtil.getFromDate(null, m_user.getTimezone());
            m_lngToDate = MarkerUtil.getToDate(null, m_user.getTimezone());
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            setHasOptionsMenu(true);
            devArray = new ArrayList<>();
            try {
                // Built once per view creation, so the checked states in this dialog carry over
                // each time it is reopened from the menu.
                createEventsFilterDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The layout is inflated even if the setup above threw.
        return inflater.inflate(R.layout.fragment_notification, container, false);

    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        try {
            // The adapter gets devArray and the user; clear and addAll calls on it later replace
            // what the list shows.
            devAdapter = new NotificationMaintenanceHistAdapter(getContext(), R.layout.rowrep_maintenancehist, devArray, m_user);
            deviceList = view.findViewById(R.id.listViewRepport);
            deviceList.setItemsCanFocus(false);
            deviceList.setAdapter(devAdapter);
            deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    try {
                        Intent intent;
                        intent = new Intent(getContext(), MaintenanceDetailType1Activity.class);
                        intent.putExtra("userInfo", m_user);
                        // The item comes from the adapter's current data, so it matches the row
                        // that was tapped after any reload.
                        MaintenanceHistDataItem item = devAdapter.getData().get(position);
                        // Attach the device whose id is the selected item's device id
                        for (Map.Entry<String, DeviceData> entry : m_user.getDevList().entrySet()) {
                            String devId = entry.getValue().getDevID();
                            // If no device id matches, the intent goes out without a "selectedDev"
                            // extra.
                            if (devId.equals(item.getDeviceID())) {

                                intent.putExtra("selectedDev", entry.getValue());
                                break;
                            }
                        }
                        // The activity that opens is taken from the intent
                        // fillMaintenanceIntentType returns for the item's type.
                        Intent intentTmp = MarkerUtil.fillMaintenanceIntentType(intent, item.getType(), view.getContext());
                        getContext().startActivity(intentTmp);
                    } catch (
                            Exception ex
                            ) {
                        ex.printStackTrace();
                    }
                }
            });
            // An empty filter adds no type parameter, so the first load is not narrowed by type.
            callNotificationService("");
        } catch
                (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(
            Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.notifications_maintenance, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filterEvent) {
            try {
                // If building the dialog failed, it is null here and the exception is only
                // printed.
                m_Eventfilterdialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Runs after show so the dialog's list view exists; the mode keeps the list
                // scrolled to its end.
                m_Eventfilterdialog.getListView().setTranscriptMode(
                        AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads the service reply off the main thread, then parses it and updates the list on the
     * main thread in onPostExecute.
     */
    public class MaintenanceHistTask extends AsyncTask<String, Void, String> {

        MaintenanceHistTask() {
        }

        @Override
        protected String doInBackground(String... strings) {
            URL url;
            try {
                // strings[0] is the complete request URL built in callNotificationService.
                url = new URL(strings[0]);

                InputStream in = url.openStream();
                StringBuilder sb = new StringBuilder();
                BufferedReader bin = new BufferedReader(new InputStreamReader(in));
                String line;
                // readLine drops line breaks, so the returned text is all lines joined with no
                // separators.
                while ((line = bin.readLine()) != null) {
                    sb.append(line);
                    int len =sb.length();
                    String data=MarkerUtil.formatingDouble((double)len)+getString(R.string.B);
                    if(len > 1024){
                        len=len/1024;
                         data=MarkerUtil.formatingDouble((double)len)+getString(R.string.KB);
                    }
                }
                in.close();
                return sb.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
                // On any download error null is passed to onPostExecute, where parsing happens
                // inside a try block.
                return null;
            }
        }

        protected void onPostExecute(String result) {
            ParseData pdata = new ParseData();
            try {

                // The adapter is cleared before parsing, so if parsing throws the list stays empty
                // rather than showing old rows.
                devAdapter.clear();
                lstData.clear();
                lstData = pdata.parseMaintenanceHistDataService(result);
                devAdapter.addAll(lstData);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // In finally so the progress dialog closes on success and on parse failure alike.
                m_progressDialog.dismiss();
            }
        }
    }

    /**
     * typeFilter is appended raw, so it must be empty or already start with "&type=".
     */
    private void callNotificationService(String typeFilter) {
        try {
            m_progressDialog = ProgressDialog.show(this.getContext(), getString(R.string.data_loading),
                    getString(R.string.please_wait));
            // Clears old rows as soon as a new request starts.
            devAdapter.clear();
            MaintenanceHistTask task = new MaintenanceHistTask();
            // The dates are held in milliseconds and sent in seconds, for example 86,400,000 ms
            // becomes 86400.
            String url = ServiceUtil.getMaintenanceHistData(sharedpreferences) + "&a=" + ServiceUtil.encode(m_user.getAccount()) + "&u=" + ServiceUtil.encode(m_user.getUsername()) + "&p=" + ServiceUtil.encode(m_user.getPassword()) + typeFilter + "&date=" + m_lngFromDate / 1000 + "&dateEnd=" + m_lngToDate / 1000;
            // The logged URL has the encoded password replaced by "***".
            Log.d("-------", url.replace("&p=" + ServiceUtil.encode(m_user.getPassword()), "&p=***"));
            // From Honeycomb on, the task runs on the thread pool executor explicitly; older
            // versions use plain execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            else task.execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void createEventsFilterDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
            final boolean[] alarmTypeCheck;


            // Codes sent to the service, at the same index as the labels shown in the next array.
            final String[] alarmCurrentVal = new String[]{"drain", "card", "insurance", "visit", "interviews"};
            final String[] allAlarmTypesListNames = new String[]{getString(R.string.drainOp), getString(R.string.card), getString(R.string.insurance), getString(R.string.visite), getString(R.string.interviews)};

            // All types start checked; the listener updates this same array, which the OK handler
            // then reads.
            alarmTypeCheck = new boolean[]{true, true, true, true, true};


            builder.setMultiChoiceItems(allAlarmTypesListNames, alarmTypeCheck,
                    new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which,
                                            boolean isChecked) {
                            try {
                                alarmTypeCheck[which] = isChecked;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                    });
            // Not cancelable, so the dialog closes only through its button.
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.filterevent));


            // Reload the list filtered by the checked maintenance types
            builder.setPositiveButton(getString(R.string.cast_tracks_chooser_dialog_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    String alarmval = "";

                    // Joins the checked codes with commas, for example checking items 0 and 3
                    // gives "drain,visit," and then "&type=drain,visit" after removeLastChar.
                    for (int i = 0; i < alarmTypeCheck.length; i++) {
                        boolean checked = alarmTypeCheck[i];
                        if (checked) {
                            alarmval = alarmval + alarmCurrentVal[i] + ",";
                        }

                    }
                    // With nothing checked no request is made and the list keeps its current rows.
                    if (alarmval.length() > 0) {
                        alarmval = "&type=" + removeLastChar(alarmval);
                        callNotificationService(alarmval);
                    }


                }
            });


            m_Eventfilterdialog = builder.create();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null for null or empty input, otherwise the string minus its last character, for
     * example "card," becomes "card".
     */
    public static String removeLastChar(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        return str.substring(0, str.length() - 1);
    }

}
