/*
 * Lists, adds, edits, toggles and deletes maintenance items of one vehicle and one type. The item
 * list and the shared add/edit dialog are handed to DeviceMaintDetailsCustomAdapter, and its row
 * actions come in through the public methods here. Each change is a GET built from three parts:
 * the credentials of the userInfo user, the device and type parameters, and the item fields.
 * ChangeTask sends it and then calls callMaintenanceService. The MaintenanceTask it starts clears
 * the adapter's list and refills it from the server. Photos are downloaded on demand into the
 * item's three slots and kept there, so later views are served from memory.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.MainMaintenanceData;
import gpstracker.lexusingenierie.com.lexustrack.data.MaintenanceItem;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.DeviceMaintDetailsCustomAdapter;
import gpstracker.lexusingenierie.com.lexustrack.utils.MarkerUtil;
import gpstracker.lexusingenierie.com.lexustrack.utils.MyEditTextDatePicker;
import gpstracker.lexusingenierie.com.lexustrack.utils.Navigation;
import gpstracker.lexusingenierie.com.lexustrack.utils.ParseData;
import gpstracker.lexusingenierie.com.lexustrack.utils.ServiceUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Maintenance items of one type ("type_maintenance": drain, card, insurance, visit, interviews) of
 * the selected vehicle: listed from the server, added and edited through a dialog, reminder
 * switched on or off, deleted, and their photos shown. Every change reloads the list.
 */
public class MaintenanceDetailType1Activity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Null if the preferences cannot be read; the URL builders hand it to ServiceUtil as it is.
     */
    private SharedPreferences sharedpreferences = null;
    private UserData m_user = null;
    /**
     * May be null: the d parameter is then left out of every request and no subtitle is set.
     */
    private DeviceData m_selectedDev = null;
    /**
     * These three come from the extras type_maintenance, displayMaintenanceValue and
     * maintenanceTitle. A missing extra replaces the empty default with null. m_strType is sent as
     * the type parameter, m_strDisplay chooses which dialog fields show, and m_strTitle titles
     * both the screen and the dialog.
     */
    private String m_strType = "";
    private String m_strDisplay = "";
    private String m_strTitle = "";

    private ListView deviceList;
    private DeviceMaintDetailsCustomAdapter devAdapter;

    /**
     * One dialog, built once and reused for every add and every edit; updateModel refills its
     * fields before each show.
     */
    private Dialog m_clsMaintenanceDialog = null;
    private EditText m_txtName, m_txtValue1, m_txtValue2;
    private MyEditTextDatePicker m_clsDateFrom, m_clsDateTo;
    // null while the dialog adds an item
    private MaintenanceItem m_editedItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.iconmenu);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

        try {
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
            m_user = (UserData) getIntent().getSerializableExtra("userInfo");
            m_selectedDev = (DeviceData) getIntent().getSerializableExtra("selectedDev");
            m_strType = getIntent().getStringExtra("type_maintenance");
            m_strDisplay = getIntent().getStringExtra("displayMaintenanceValue");
            m_strTitle = getIntent().getStringExtra("maintenanceTitle");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must run before the adapter is created, since the adapter receives this dialog.
        createMaintenanceDialog();

        try {
            // The adapter starts with an empty list. MaintenanceTask clears and refills the list
            // that getData returns, and the photo and edit methods index into it by position.
            devAdapter = new DeviceMaintDetailsCustomAdapter(this, this, R.layout.row_maintenance_detail,
                    new ArrayList<MaintenanceItem>(), m_user, m_selectedDev, m_clsMaintenanceDialog, m_strDisplay);
            deviceList = findViewById(R.id.listViewMaintenanceDetail);
            deviceList.setItemsCanFocus(false);
            deviceList.setAdapter(devAdapter);

            Button addBtn = findViewById(R.id.addMaintenanceBtn);
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With isUpdate false the position is never read, so -1 only fills the slot.
                    updateModel(-1, false);
                }
            });

            getSupportActionBar().setTitle(m_strTitle);
            if (m_selectedDev != null)
                getSupportActionBar().setSubtitle(m_selectedDev.getDevName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Navigation.setGeneralsNav(navigationView, m_user);

        // First load; every later load is started by ChangeTask after a change.
        callMaintenanceService();
    }

    /**
     * The add/edit dialog shows the fields of this type, as the rows do.
     */
    private void createMaintenanceDialog() {
        m_clsMaintenanceDialog = new Dialog(this);
        m_clsMaintenanceDialog.setContentView(R.layout.dialog_maintenance_item);
        m_clsMaintenanceDialog.setTitle(m_strTitle);
        m_txtName = m_clsMaintenanceDialog.findViewById(R.id.maintName);
        m_txtValue1 = m_clsMaintenanceDialog.findViewById(R.id.maintValue1);
        m_txtValue2 = m_clsMaintenanceDialog.findViewById(R.id.maintValue2);
        m_clsDateFrom = new MyEditTextDatePicker(m_clsMaintenanceDialog, R.id.maintDateFrom, this);
        m_clsDateTo = new MyEditTextDatePicker(m_clsMaintenanceDialog, R.id.maintDateTo, this);

        // Worked case: for display "interview" the dialog keeps the name, one date labelled as
        // date and one value labelled as price. The drain/interview branch hides the second date,
        // and the interview branch relabels value 1 and hides value 2. "card" hides both dates,
        // "insurance_visite" hides both values, and any other display, null included, shows every
        // field.
        if ("insurance_visite".equals(m_strDisplay)) {
            m_clsMaintenanceDialog.findViewById(R.id.maintLayoutValues).setVisibility(View.GONE);
        }
        if ("card".equals(m_strDisplay)) {
            m_clsMaintenanceDialog.findViewById(R.id.maintLayoutDates).setVisibility(View.GONE);
        }
        if ("drain".equals(m_strDisplay) || "interview".equals(m_strDisplay)) {
            ((TextView) m_clsMaintenanceDialog.findViewById(R.id.maintDateFromLabel)).setText(getString(R.string.date));
            m_clsMaintenanceDialog.findViewById(R.id.maintLayoutDateTo).setVisibility(View.GONE);
        }
        if ("interview".equals(m_strDisplay)) {
            ((TextView) m_clsMaintenanceDialog.findViewById(R.id.maintValue1Label)).setText(getString(R.string.price));
            m_clsMaintenanceDialog.findViewById(R.id.maintLayoutValue2).setVisibility(View.GONE);
        }

        m_clsMaintenanceDialog.findViewById(R.id.closeMaintenanceDiag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_clsMaintenanceDialog.dismiss();
            }
        });
        m_clsMaintenanceDialog.findViewById(R.id.saveMaintenanceBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving closes the dialog only when the request could be built; see saveModel.
                saveModel();
            }
        });
    }

    private void callMaintenanceService() {
        try {
            // An exception while building the URL, for example from a null m_user in
            // getCredentials, is logged and no request is sent.
            String url = ServiceUtil.getMaintenanceAll(sharedpreferences) + getCredentials() + getDevTypeParams();
            new MaintenanceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Worked example: a device whose ID is 42 and type "drain" give "&d=42&type=drain"; without a
     * device only "&type=drain" is appended.
     */
    private String getDevTypeParams() {
        String params = "";
        if (m_selectedDev != null)
            params += "&d=" + m_selectedDev.getDevID();
        return params + "&type=" + m_strType;
    }

    private String getCredentials() {
        // Every request carries the signed-in user's three credentials, each passed through
        // ServiceUtil.encode.
        return "&a=" + ServiceUtil.encode(m_user.getAccount()) + "&u=" + ServiceUtil.encode(m_user.getUsername()) + "&p=" + ServiceUtil.encode(m_user.getPassword());
    }

    /**
     * Query part of an item's fields; dates go as epoch seconds, and only when set.
     */
    private String getItemParams(String name, long dateFrom, long dateTo, String value1, String value2, String enabled) throws Exception {
        // Dates arrive in milliseconds and are sent as whole seconds: 86400000 becomes
        // date_from=86400. A date of 0 or less, such as the -1 from toLong, leaves that parameter
        // out. Name and values are URL-encoded as UTF-8, and a null one makes URLEncoder throw, so
        // the caller's catch sends nothing.
        return "&name=" + URLEncoder.encode(name, "UTF-8")
                + (dateFrom > 0 ? "&date_from=" + dateFrom / 1000L : "")
                + (dateTo > 0 ? "&date_to=" + dateTo / 1000L : "")
                + "&value_1=" + URLEncoder.encode(value1, "UTF-8")
                + "&value_2=" + URLEncoder.encode(value2, "UTF-8")
                + "&notification_enabled=" + enabled;
    }

    /**
     * Null or non-numeric text gives -1, which fillDate and getItemParams both treat as no date.
     */
    private static long toLong(String value) {
        try {
            return Long.valueOf(value);
        } catch (Exception e) {
            return -1;
        }
    }

    private void sendChange(String url) {
        try {
            // Errors are only logged; ChangeTask's own reload then reflects whatever the server
            // did.
            new ChangeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete the item at this position (the adapter has already asked for confirmation).
     */
    public void deleteModel(int position) {
        MaintenanceItem item = devAdapter.getData().get(position);
        // Only the item ID identifies what to delete; no device or type parameters are sent with
        // it.
        sendChange(ServiceUtil.deleteMaintenanceItem(sharedpreferences) + getCredentials() + "&id=" + item.getID());
    }

    /**
     * Open the dialog to edit the item at this position, or (isUpdate false) to add a new one.
     */
    public void updateModel(int position, boolean isUpdate) {
        // saveModel checks this field to choose between add and update, so it must be set before
        // the dialog shows.
        m_editedItem = isUpdate ? devAdapter.getData().get(position) : null;
        // Both pickers are cleared every time, so a new item, or an item without dates, does not
        // inherit the dates of the previous edit.
        m_clsDateFrom.clearInput();
        m_clsDateTo.clearInput();
        if (m_editedItem != null) {
            m_txtName.setText(m_editedItem.getName());
            m_txtValue1.setText(m_editedItem.getValue1());
            m_txtValue2.setText(m_editedItem.getValue2());
            fillDate(m_clsDateFrom, m_editedItem.getDateFrom());
            fillDate(m_clsDateTo, m_editedItem.getDateTo());
        } else {
            m_txtName.setText("");
            m_txtValue1.setText("");
            m_txtValue2.setText("");
        }
        m_clsMaintenanceDialog.show();
    }

    private void fillDate(MyEditTextDatePicker picker, String date) {
        // Stored dates are numeric strings in milliseconds; a missing or unreadable one leaves the
        // picker cleared.
        long time = toLong(date);
        if (time > 0) {
            // The picker keeps the raw time for saving, while its field shows the date without
            // time in the user's timezone.
            picker.setTime(time);
            picker.getEditText().setText(MarkerUtil.getFormatedDateWithoutTime(time, m_user.getTimezone()));
        }
    }

    private void saveModel() {
        // Only the name is trimmed and required; both values are sent exactly as typed, even when
        // empty.
        String name = m_txtName.getText().toString().trim();
        if (name.equals("")) {
            Toast.makeText(this, getString(R.string.maintNameRequired), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            String url;
            String enabled;
            if (m_editedItem == null) {
                url = ServiceUtil.addMaintenance(sharedpreferences) + getCredentials() + getDevTypeParams();
                // New items start with their reminder on; an edit keeps the item's current flag.
                enabled = "1";
            } else {
                url = ServiceUtil.updateMaintenance(sharedpreferences) + getCredentials() + "&id=" + m_editedItem.getID() + getDevTypeParams();
                enabled = m_editedItem.getNotificationEnabled();
            }
            url += getItemParams(name, m_clsDateFrom.getTime(), m_clsDateTo.getTime(),
                    m_txtValue1.getText().toString(), m_txtValue2.getText().toString(), enabled);
            sendChange(url);
            // Reached only if the URL was built; when getItemParams throws, the dialog stays open
            // with its input.
            m_clsMaintenanceDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switch the reminder of the item at this position on or off: the item is sent back unchanged
     * but for its notification flag.
     */
    public void updateEnableDisable(int position, boolean checked) {
        MaintenanceItem item = devAdapter.getData().get(position);
        try {
            // The item's dates go back through toLong, so an unset or unreadable date becomes -1
            // and is left out rather than cleared. A null name is sent as empty, while a null
            // value makes getItemParams throw and nothing is sent.
            sendChange(ServiceUtil.updateMaintenance(sharedpreferences) + getCredentials() + "&id=" + item.getID() + getDevTypeParams()
                    + getItemParams(item.getName() == null ? "" : item.getName(), toLong(item.getDateFrom()), toLong(item.getDateTo()),
                    item.getValue1(), item.getValue2(), checked ? "1" : "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap getPhoto(MaintenanceItem item, int photoSlot) {
        // Any slot number other than 1 or 2 reads slot 3.
        if (photoSlot == 1) return item.getPhoto1();
        if (photoSlot == 2) return item.getPhoto2();
        return item.getPhoto3();
    }

    /**
     * A photo not shown yet (still loading, or none): show it when it is there, say so otherwise.
     */
    public void showGallery(int position, int photoSlot) {
        try {
            // Only a photo already downloaded into the item is shown.
            if (getPhoto(devAdapter.getData().get(position), photoSlot) != null)
                displayWindowPhoto(position, photoSlot);
            else
                Toast.makeText(this, getString(R.string.maintNoPhoto), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show the photo of this slot in a window.
     */
    public void displayWindowPhoto(int position, int photoSlot) throws Exception {
        Bitmap photo = getPhoto(devAdapter.getData().get(position), photoSlot);
        // A plain Dialog wrapping a bare ImageView is created on each call; nothing keeps a
        // reference to it after it is shown.
        Dialog photoDialog = new Dialog(this);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(photo);
        photoDialog.setContentView(imageView);
        photoDialog.show();
    }

    /**
     * Load the photo at this URL into the item's slot and its button; the row is bound again once
     * it is there.
     */
    public void downloadImage(ImageButton imageButton, String strUrl, int position, int photoSlot) throws Exception {
        MaintenanceItem item = devAdapter.getData().get(position);
        // A slot that already holds a bitmap is not downloaded again.
        if (getPhoto(item, photoSlot) != null)
            return;
        new ImageDownloaderTask(item, photoSlot).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strUrl);
    }

    /**
     * Keeps the item object rather than its position, so the bitmap is stored on that object even
     * if rows move before the download ends.
     */
    class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        private final MaintenanceItem m_item;
        private final int m_photoSlot;

        ImageDownloaderTask(MaintenanceItem item, int photoSlot) {
            m_item = item;
            m_photoSlot = photoSlot;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) new URL(params[0]).openConnection();
                // Any status other than 200 gives no bitmap; decodeStream also returns null for
                // data it cannot decode.
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
                InputStream inputStream = urlConnection.getInputStream();
                return BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The connection is released on every path, including after an exception or a
                // non-200 status.
                if (urlConnection != null) urlConnection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A failed download leaves the slot empty, so a later downloadImage call tries again.
            if (bitmap == null) return;
            if (m_photoSlot == 1) m_item.setPhoto1(bitmap);
            else if (m_photoSlot == 2) m_item.setPhoto2(bitmap);
            else m_item.setPhoto3(bitmap);
            // Rebinding the rows lets the adapter pick up the new photo.
            devAdapter.notifyDataSetChanged();
        }
    }

    //Maintenance service
    public class MaintenanceTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return ServiceUtil.GET(params[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            // The list is cleared before the check, so a failed or unsuccessful reply leaves an
            // empty list instead of the old items.
            devAdapter.getData().clear();
            // Success is found as the raw substring success":true, so a reply spaced as "success":
            // true is treated as a failure.
            if (response != null && response.contains("success\":true")) {
                try {
                    // The selected device is passed to the parser together with the reply.
                    MainMaintenanceData mainMaint = new ParseData().parseMaintenanceService(new JSONObject(response), m_selectedDev);
                    devAdapter.getData().addAll(mainMaint.getMaintenanceITems());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            devAdapter.notifyDataSetChanged();
        }
    }

    // add, edit, enable/disable and delete: the list is reloaded from the server afterwards
    public class ChangeTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return ServiceUtil.GET(params[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            // The response is not inspected: whether the change worked or not, the list is
            // reloaded, and the reload is what shows the result.
            callMaintenanceService();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // With the drawer open, Back only closes it and the activity stays.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated leaves the options menu empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_settings is consumed without doing anything; every other item gets the default
        // handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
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


        if (id == R.id.home) {
            Intent i = new Intent(MaintenanceDetailType1Activity.this, HomeActivity.class);
            i.putExtra("userInfo", m_user);

            startActivity(i);
        } else if (id == R.id.last_pos) {
            Intent i = new Intent(MaintenanceDetailType1Activity.this, LastPosListActivity.class);
            i.putExtra("userInfo", m_user);

            startActivity(i);
        } else if (id == R.id.history) {
            Intent i = new Intent(MaintenanceDetailType1Activity.this, HistoryListActivity.class);
            i.putExtra("userInfo", m_user);

            startActivity(i);
        } else if (id == R.id.car_group) {
            Intent i = new Intent(MaintenanceDetailType1Activity.this, GroupCarMapActivity.class);
            i.putExtra("userInfo", m_user);

            startActivity(i);
        } else if (id == R.id.repport) {
            Intent i = new Intent(MaintenanceDetailType1Activity.this, MainReportListActivity.class);
            i.putExtra("userInfo", m_user);

            startActivity(i);
        } else if (id == R.id.alarm) {
            Intent i = new Intent(MaintenanceDetailType1Activity.this, AlarmListActivity.class);
            i.putExtra("userInfo", m_user);

            startActivity(i);
        } else if (id == R.id.turn_off_on) {
            Intent i = new Intent(MaintenanceDetailType1Activity.this, TurnONOFFActivity.class);
            i.putExtra("userInfo", m_user);

            startActivity(i);
        }else if (id == R.id.abonement) {
            Intent i = new Intent(MaintenanceDetailType1Activity.this, AbonnementActivity.class);
            i.putExtra("userInfo", m_user);

            startActivity(i);
        }else if (id == R.id.contact) {
            Intent i = new Intent(MaintenanceDetailType1Activity.this, ContactActivity.class);
            i.putExtra("userInfo", m_user);

            startActivity(i);
        }else if (id == R.id.nav_radar) {
            Intent i = new Intent(MaintenanceDetailType1Activity.this, RadarAcivity.class);
            i.putExtra("userInfo", m_user);

            startActivity(i);
        }else if (id == R.id.nav_maintenance) {
            Intent i = new Intent(MaintenanceDetailType1Activity.this, MaintenanceActivity.class);
            i.putExtra("userInfo", m_user);

            startActivity(i);
        }else if (id == R.id.nav_share) {
            Intent i = new Intent(MaintenanceDetailType1Activity.this, MainNotificationActivity.class);
            i.putExtra("userInfo", m_user);

            startActivity(i);
        }else if (id == R.id.logout) {
            // Blanking Account and Password is what stops LoginActivity from signing in again by
            // itself.
            if (sharedpreferences != null) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("Account", "");
                editor.putString("Username", "");
                editor.putString("Password", "");
                editor.putString("SERVER_INFO", "");
                editor.commit();
            }
            Intent in = new Intent(MaintenanceDetailType1Activity.this,
                    LoginActivity.class);
            // NEW_TASK with CLEAR_TASK discards every activity in the task, so Back cannot return
            // to a signed-in screen.
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(in);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
