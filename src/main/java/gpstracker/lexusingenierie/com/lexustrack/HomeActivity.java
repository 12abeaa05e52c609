/*
 * Runs the home dashboard shown after login for a fleet of tracked vehicles. The user object
 * arrives in the intent, and callService starts three background requests in parallel: one fills
 * the vehicle counters and a two-slice status pie, one fills the daily records and totals, and one
 * fills the day's alarm counts by type. The dashboard pages sit side by side in a horizontal
 * scroll view, each as wide as the screen, and move one page at a time by buttons or by a fling
 * that snaps to a page. Tiles and drawer entries open other screens and hand them the same user.
 * Logout or a server error wipes the stored credentials and opens the login screen, and a stored
 * Firebase id is sent to the server.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.firebase.messaging.FirebaseMessaging;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.service.SaveURLTask;
import gpstracker.lexusingenierie.com.lexustrack.utils.MarkerUtil;
import gpstracker.lexusingenierie.com.lexustrack.utils.Navigation;
import gpstracker.lexusingenierie.com.lexustrack.utils.NotificationUtils;
import gpstracker.lexusingenierie.com.lexustrack.utils.ParseData;
import gpstracker.lexusingenierie.com.lexustrack.utils.ServiceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each network result is applied in an AsyncTask's onPostExecute, which runs on the main thread,
 * so the views found in onCreate can be written there directly. Every stage catches its own
 * exceptions with printStackTrace, so a failure leaves the affected labels at their layout or
 * earlier values instead of closing the screen.
 */
public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Default shared preferences. They are passed to ServiceUtil whenever a request URL is built,
     * and they hold the Account, Username, Password and SERVER_INFO keys that logout and any
     * server "Error" reply blank out.
     */
    private SharedPreferences sharedpreferences;
    /**
     * Filled from the user's device map in onCreate. ReportTask works on its own local list of the
     * same name instead.
     */
    ArrayList<DeviceData> devArray = null;
    /**
     * The logged-in user, read from the "userInfo" extra. Its account, username and password go
     * into every request, and it is forwarded as "userInfo" to each screen opened from here.
     */
    private UserData m_user = null;
    /**
     * mAuthTask and mReportTask are replaced on each callService, because an AsyncTask instance
     * can execute only once. The fields keep only the most recent task.
     */
    private UserLoginTask mAuthTask = null;
    private TextView m_runningVehiculeTxt = null;
    private TextView m_parkedVehiculeTxt = null;
    private TextView m_allVehiculeTxt = null;
    private TextView m_lateVehicleTxt;
    private TextView m_unpluggedVehicleTxt;
    private TextView m_abonementVehicleTxt;
    private TextView m_maxKMTxt;
    private TextView m_maxKMVehiculeTxt;
    private TextView m_maxSpeedTxt;
    private TextView m_maxSpeedVehiculeTxt;
    private TextView m_maxRunningTimeTxt;
    private TextView m_maxRunningTimeVehiculeTxt;
    private TextView m_totalOdometerTxt;
    private TextView m_drainInputTxt;
    private TextView m_totalConsuptionDshboardTXT;

    private Button m_moredetailsBtn;
    private Button m_moredetailsPosBtn;
    /**
     * Start and end of the report period. They are computed once in onCreate from the user's
     * timezone, so refreshes started from onResume keep querying the same window.
     */
    private long m_lngFromDate;
    private long m_lngToDate;

    /**
     * The alarm labels show "count -name". They start at zero in onCreate and are overwritten by
     * NotificationTask.
     */
    private TextView m_alarmRunTxt;
    private TextView m_alarmGeozoneTxt;
    private TextView m_alarmSpeedTxt;
    private TextView m_alarmUnplugTxt;
    private TextView m_alarmCapotTxt;

    private static final String TAG = LastPosListActivity.class.getSimpleName();

    // PieChart
    private PieChart mChart;

    private ReportTask mReportTask;

    //onswipe
    LinearLayout prev, next;
    /**
     * currPosition holds the index into layouts that the last fling chose.
     */
    int currPosition, prevPosition;
    int parentLeft, parentRight;
    HorizontalScrollView horizontalScrollView;
    GestureDetector gestureDetector = null;
    /**
     * Dashboard pages in the order added: counters, records, alarms, totals, chart.
     * getVisibleViews returns indexes into this list.
     */
    ArrayList<LinearLayout> layouts;
    LinearLayout recordsPage;
    LinearLayout alarmsPage;
    LinearLayout totalsPage;
    LinearLayout countersPage;
    LinearLayout chartPage;
    /**
     * Screen width in pixels. Every page gets this width, so scrolling by viewWidth moves exactly
     * one page.
     */
    int mWidth;
    int viewWidth;
    LinearLayout.LayoutParams params;


    /**
     * Sets up the drawer, reads the user, wires the tiles and buttons, starts the requests, shows
     * the download snackbar, prepares the push receiver and builds the swipe pager. These stages
     * run in four separate try blocks, so a failure in one, such as a missing user extra, still
     * lets the later ones run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.iconmenu);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState aligns the drawer toggle icon in the toolbar with the drawer's current open or
        // closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // With a null tint list, the drawer shows each icon in its own colors instead of tinting
        // them all alike.
        navigationView.setItemIconTintList(null);

        try {

            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
            // If the extra is absent, the next line throws. The rest of this block is then
            // skipped, so no tile is wired and no request starts.
            m_user = (UserData) getIntent().getSerializableExtra("userInfo");
            m_lngFromDate = MarkerUtil.getFromDate(null, m_user.getTimezone());
            m_lngToDate = MarkerUtil.getToDate(null, m_user.getTimezone());

            //Notification push Message

            try {
                // Title and message come from a tapped push notification. The dialog appears only
                // when both are present, and an extra of the wrong type is caught here without
                // stopping the rest of onCreate.
                String title = (String) getIntent().getSerializableExtra("NotifTitle");
                String msg = (String) getIntent().getSerializableExtra("NotifMSg");

                if (title != null && msg != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);

                    // setCancelable(false) keeps back presses and outside taps from dismissing the
                    // dialog. The OK button's empty listener just lets it close.
                    builder.setMessage(msg).setTitle(title).setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            devArray = new ArrayList<>(m_user.getDevList().values());
            m_runningVehiculeTxt = findViewById(R.id.numbermoving);
            m_parkedVehiculeTxt = findViewById(R.id.numberparked);
            m_allVehiculeTxt = findViewById(R.id.allnumber);
            m_lateVehicleTxt = findViewById(R.id.numberLate);
            m_unpluggedVehicleTxt = findViewById(R.id.numberUnplugged);
            m_abonementVehicleTxt = findViewById(R.id.abonementnumber);

            m_maxKMTxt = findViewById(R.id.maxkm);
            m_maxKMVehiculeTxt = findViewById(R.id.maxkmvehicule);
            m_maxSpeedTxt = findViewById(R.id.maxspeed);
            m_maxSpeedVehiculeTxt = findViewById(R.id.maxspeedvehicule);
            m_maxRunningTimeTxt = findViewById(R.id.maxrunningtime);
            m_maxRunningTimeVehiculeTxt = findViewById(R.id.maxrunningtimevehicule);
            m_moredetailsBtn = findViewById(R.id.moredetails);
            m_moredetailsPosBtn = findViewById(R.id.moredetailsPos);


            m_alarmRunTxt = findViewById(R.id.alarmRunTxt);
            m_alarmGeozoneTxt = findViewById(R.id.alarmGeozoneTxt);
            m_alarmUnplugTxt = findViewById(R.id.alarmunplugTxt);
            m_alarmSpeedTxt = findViewById(R.id.alarmSpeedTxt);
            m_alarmCapotTxt = findViewById(R.id.alarmCapotTxt);

            m_totalOdometerTxt = findViewById(R.id.totalOdometer);
            m_drainInputTxt = findViewById(R.id.drainInput);
            m_totalConsuptionDshboardTXT = findViewById(R.id.totalConsuptionDshboard);


            // Placeholders until NotificationTask answers. They use the same "count -label"
            // pattern that it writes later.
            m_alarmRunTxt.setText("0 -" + getString(R.string.runningOp));
            m_alarmGeozoneTxt.setText("0 -Geozone");
            m_alarmSpeedTxt.setText("0 -" + getString(R.string.speedOp));
            m_alarmUnplugTxt.setText("0 -" + getString(R.string.unplugOp));
            m_alarmCapotTxt.setText("0 -" + getString(R.string.capotOp));


            // This button opens the report list and the next one opens the last-position list.
            // Neither sends a STATE extra.
            m_moredetailsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HomeActivity.this, MainReportListActivity.class);
                    intent.putExtra("userInfo", m_user);
                    HomeActivity.this.startActivity(intent);
                }
            });
            m_moredetailsPosBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HomeActivity.this, LastPosListActivity.class);
                    intent.putExtra("userInfo", m_user);
                    HomeActivity.this.startActivity(intent);
                }
            });

            LinearLayout myLayOutmoving = findViewById(R.id.layoutmoving);
            LinearLayout myLayOutall = findViewById(R.id.layoutall);
            LinearLayout myLayOutparked = findViewById(R.id.layoutparked);

            LinearLayout myLayOutlate = findViewById(R.id.layoutLate);
            LinearLayout myLayOutunplugged = findViewById(R.id.layoutUnplugged);
            LinearLayout myLayOutabonement = findViewById(R.id.layoutAbonement);


            // The moving, parked and all tiles open the same last-position list. They differ only
            // in the STATE extra: RUNNING, PARKED or ALL.
            myLayOutmoving.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HomeActivity.this, LastPosListActivity.class);
                    intent.putExtra("userInfo", m_user);
                    intent.putExtra("STATE", "RUNNING");
                    HomeActivity.this.startActivity(intent);
                }
            });

            myLayOutparked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HomeActivity.this, LastPosListActivity.class);
                    intent.putExtra("userInfo", m_user);
                    intent.putExtra("STATE", "PARKED");
                    HomeActivity.this.startActivity(intent);
                }
            });

            myLayOutall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HomeActivity.this, LastPosListActivity.class);
                    intent.putExtra("userInfo", m_user);
                    intent.putExtra("STATE", "ALL");
                    HomeActivity.this.startActivity(intent);

                }
            });

            // The late tile opens the on/off screen with STATE LATE. The unplugged tile below
            // opens the notification list instead of a filtered position list.
            myLayOutlate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HomeActivity.this, TurnONOFFActivity.class);
                    intent.putExtra("userInfo", m_user);
                    intent.putExtra("STATE", "LATE");
                    HomeActivity.this.startActivity(intent);

                }
            });

            myLayOutabonement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HomeActivity.this, AbonnementActivity.class);
                    intent.putExtra("userInfo", m_user);
                    HomeActivity.this.startActivity(intent);

                }
            });

            myLayOutunplugged.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HomeActivity.this, NotificationListActivity.class);
                    intent.putExtra("userInfo", m_user);
                    HomeActivity.this.startActivity(intent);

                }
            });
            Navigation.setGeneralsNav(navigationView, m_user);
            // Starts the three requests. The chart field is only found at the end of onCreate,
            // which is enough because the tasks' onPostExecute callbacks run on the main thread
            // after onCreate has returned.
            callService();

            getSupportActionBar().setTitle(getResources().getString(R.string.home));

        } catch (Exception e) {

            e.printStackTrace();
        }

        // The snackbar is made indefinite, so the download message stays until ReportTask swaps in
        // the done text with a long duration or the user taps cancel.
        try {
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            snackbar = Snackbar
                    .make(coordinatorLayout, getString(R.string.download), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackbar.dismiss();
                        }
                    });
            snackbar.setActionTextColor(Color.RED);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.DKGRAY);
            snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                // Handles the two local broadcast actions registered in onResume. On
                // "registrationComplete" it subscribes to the "global" topic and re-sends the
                // stored id. On "pushNotification" it shows the message as a long toast. Other
                // actions are ignored.
                @Override
                public void onReceive(Context context, Intent intent) {
                    // checking for type intent filter
                    if (intent.getAction().equals("registrationComplete")) {
                        // registration done, now subscribe to `global` topic to receive app wide notifications
                        FirebaseMessaging.getInstance().subscribeToTopic("global");

                        displayFirebaseRegId();

                    } else if (intent.getAction().equals("pushNotification")) {
                        // new push notification is received

                        String message = intent.getStringExtra("message");

                        Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();

                    }

                }

            };

            // Send the stored Firebase registration id
            displayFirebaseRegId();

        } catch (Exception e) {
            e.printStackTrace();
        }

        //onswipe

        try {
            prev = findViewById(R.id.prev);
            next = findViewById(R.id.next);
            horizontalScrollView = findViewById(R.id.hsv);

            gestureDetector = new GestureDetector(HomeActivity.this, new MyGestureDetector());
            recordsPage = findViewById(R.id.asthma_action_plan);
            alarmsPage = findViewById(R.id.controlled_medication);
            totalsPage = findViewById(R.id.as_needed_medication);
            chartPage = findViewById(R.id.rescue_medication);
            countersPage = findViewById(R.id.your_symptoms);
            // Each page is sized to the full display width rather than the scroll view's width, so
            // a page fills the screen horizontally and viewWidth is one scroll step.
            mWidth = getApplication().getResources().getDisplayMetrics().widthPixels;
            viewWidth = mWidth;
            layouts = new ArrayList<>();
            // One LayoutParams instance is shared by all five pages: fixed width, with height
            // wrapping the content.
            params = new LinearLayout.LayoutParams(viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            recordsPage.setLayoutParams(params);
            alarmsPage.setLayoutParams(params);
            totalsPage.setLayoutParams(params);
            chartPage.setLayoutParams(params);
            countersPage.setLayoutParams(params);
            // getVisibleViews scans this list from the start. The list must therefore follow the
            // left-to-right order of the pages in the layout for "first visible" and "second
            // visible" to mean the left and the right one.
            layouts.add(countersPage);
            layouts.add(recordsPage);
            layouts.add(alarmsPage);
            layouts.add(totalsPage);
            layouts.add(chartPage);


            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The scroll runs 100 ms after the tap through a Handler on the main looper.
                    // It moves one page width from the current offset, so a press made while
                    // resting between pages moves a full width from that point, not to the next
                    // page edge.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            horizontalScrollView.smoothScrollTo(horizontalScrollView.getScrollX() + viewWidth, horizontalScrollView.getScrollY());
                        }
                    }, 100L);

                }
            });
            prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            horizontalScrollView.smoothScrollTo(horizontalScrollView.getScrollX() - viewWidth, horizontalScrollView.getScrollY());
                        }
                    }, 100L);
                }
            });

            // The gesture detector sees every touch first. The event is consumed only when the
            // detector reports a handled fling through MyGestureDetector; otherwise false lets the
            // scroll view do its normal dragging.
            horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        if (gestureDetector.onTouchEvent(event)) {
                            return true;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return false;
                }
            });

            // Found here, after callService has already started, yet before any task's
            // onPostExecute can run on the main thread.
            mChart = findViewById(R.id.chart1);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On a fling, picks the page to snap to. A finger moving right (end x greater than start x)
     * asks for the first partly visible page; any other fling asks for the second. It then
     * smooth-scrolls so that page's left edge meets the view's left. Velocity is ignored, and
     * returning true consumes the fling so the scroll view does not fling as well.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int scrollTo;
            if (e1.getX() < e2.getX()) {
                currPosition = getVisibleViews("left");
            } else {
                currPosition = getVisibleViews("right");
            }
            scrollTo = layouts.get(currPosition).getLeft();
            horizontalScrollView.smoothScrollTo(scrollTo, 0);
            return true;
        }
    }

    /**
     * Returns an index into layouts by asking each page whether any part of it is on screen.
     * "left" stops at the first visible page. "right" goes on to the second visible page, or keeps
     * the only visible one. Halfway between records (1) and alarms (2), "left" gives 1 and "right"
     * gives 2. With no visible page, or any other direction string, it returns 0.
     */
    public int getVisibleViews(String direction) {
        Rect hitRect = new Rect();
        int position = 0;
        int count = 0;
        for (int i = 0; i < layouts.size(); i++) {
            if (layouts.get(i).getLocalVisibleRect(hitRect)) {
                if (direction.equals("left")) {
                    position = i;
                    break;
                } else if (direction.equals("right")) {
                    count++;
                    position = i;
                    if (count == 2) {
                        break;
                    }
                }
            }
        }
        return position;
    }


    /**
     * Runs callService again each time the activity returns to the foreground, then listens for
     * the two local broadcast actions. Both registrations use the same receiver object, each with
     * its own filter.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            callService();

            // register registration complete and push notification receivers
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("registrationComplete"));
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("pushNotification"));
            NotificationUtils.clearNotifications(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        // One call undoes both registrations from onResume, since they share the receiver object.
        // It runs before super.onPause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Reads the Firebase id saved in the "ah_firebase" preferences; when it is absent or empty,
     * nothing else happens. Otherwise it subscribes to the "allDevices" topic and sends the id,
     * with account, password and "os=android", through SaveURLTask. It runs from onCreate and
     * after each "registrationComplete" broadcast, so the server may receive the same id more than
     * once.
     */
    private void displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        String regId = pref.getString("regId", null);

        Log.e(TAG, "Firebase reg id: " + regId);

        if (!TextUtils.isEmpty(regId)) {
            try {
                FirebaseMessaging.getInstance().subscribeToTopic("allDevices");

                SaveURLTask saveTask = new SaveURLTask();
                String url = ServiceUtil.getServerNotificationURLSaveReg(sharedpreferences) + "a=" + ServiceUtil.encode(m_user.getAccount()) + "&p=" + ServiceUtil.encode(m_user.getPassword()) + "&regid=" + regId + "&os=android";
                // the password is masked in the log
                Log.d("regid", url.replace("&p=" + ServiceUtil.encode(m_user.getPassword()) + "&", "&p=***&"));
                // From Honeycomb on, execute() queues tasks on one serial background thread. The
                // pool executor lets this request run alongside the dashboard requests instead of
                // waiting behind them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                } else {
                    saveTask.execute(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A back press first closes an open drawer and leaves the screen only when the drawer is
     * already closed.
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


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * No menu resource is inflated, so the toolbar shows no option items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Each drawer entry opens its screen with the user as "userInfo". The home entry starts a new
     * instance of this activity on top of the current one. Logout blanks the four stored
     * credential keys, and NEW_TASK with CLEAR_TASK drops every activity in the task before login
     * shows. The drawer closes for any item, even after a failure, and true marks the item
     * selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        try {
            if (id == R.id.home) {
                Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.last_pos) {
                Intent intent = new Intent(HomeActivity.this, LastPosListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.history) {
                Intent myHistoryIntent = new Intent(HomeActivity.this, HistoryListActivity.class);
                myHistoryIntent.putExtra("userInfo", m_user);
                startActivity(myHistoryIntent);

            } else if (id == R.id.car_group) {
                Intent carGroupIntent = new Intent(HomeActivity.this, GroupCarMapActivity.class);
                carGroupIntent.putExtra("userInfo", m_user);
                startActivity(carGroupIntent);

            } else if (id == R.id.repport) {
                Intent reportIntent = new Intent(HomeActivity.this, MainReportListActivity.class);
                reportIntent.putExtra("userInfo", m_user);
                startActivity(reportIntent);
            } else if (id == R.id.alarm) {
                Intent liveAlarmIntent = new Intent(HomeActivity.this, AlarmListActivity.class);
                liveAlarmIntent.putExtra("userInfo", m_user);
                startActivity(liveAlarmIntent);

            } else if (id == R.id.turn_off_on) {
                Intent turnOnOffIntent = new Intent(HomeActivity.this, TurnONOFFActivity.class);
                turnOnOffIntent.putExtra("userInfo", m_user);
                startActivity(turnOnOffIntent);

            } else if (id == R.id.nav_radar) {
                Intent intent = new Intent(HomeActivity.this, RadarAcivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);

            } else if (id == R.id.nav_maintenance) {
                Intent intent = new Intent(HomeActivity.this, MaintenanceActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);

            } else if (id == R.id.nav_share) {
                Intent myNotificationIntent = new Intent(HomeActivity.this, MainNotificationActivity.class);
                myNotificationIntent.putExtra("userInfo", m_user);
                startActivity(myNotificationIntent);

            } else if (id == R.id.abonement) {
                Intent intent = new Intent(HomeActivity.this, AbonnementActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);

            } else if (id == R.id.contact) {
                Intent intent = new Intent(HomeActivity.this, ContactActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.logout) {
                if (sharedpreferences != null) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("Account", "");
                    editor.putString("Username", "");
                    editor.putString("Password", "");
                    editor.putString("SERVER_INFO", "");
                    // commit writes synchronously, so the blanked values are stored before the
                    // login screen starts.
                    editor.commit();
                }
                Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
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
     * Loads the device list and fills the vehicle counters and the status chart.
     * Goes back to the login screen when the server answers with an error.
     */
    public class UserLoginTask extends AsyncTask<String, Void, String> {

        private final String mEmail;
        private final String mPassword;

        UserLoginTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        /**
         * Runs on a background thread and returns the raw response of ServiceUtil.GET for the URL
         * built in callService.
         */
        @Override
        protected String doInBackground(String... params) {
            return ServiceUtil.GET(params[0]);
        }

        /**
         * Runs on the main thread. A reply with an "Error" key wipes the stored credentials and
         * opens login; otherwise each device from ParseData.parseData is counted and the pie chart
         * is rebuilt. Any exception, including an unparsable response or a bad expiry date,
         * abandons the whole update, so the counters keep their previous text.
         */
        @Override
        protected void onPostExecute(final String dataStr) {

            ParseData parseData = new ParseData();
            try {
                JSONObject data = new JSONObject(dataStr);
                Object error = parseData.getItemFromString(data, "Error");

                if (error != null) {
                    Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                    if (sharedpreferences != null) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("Account", "");
                        editor.putString("Username", "");
                        editor.putString("Password", "");
                        editor.putString("SERVER_INFO", "");
                        editor.commit();
                    }
                    startActivity(intent);
                } else {
                    String account = parseData.getItemFromString(data, "Account");
                    String accountDesc = parseData.getItemFromString(data, "Account_desc");
                    String timeZone = parseData.getItemFromString(data, "TimeZone");
                    String userEmail = mEmail;
                    String password = mPassword;
                    Map<String, DeviceData> devList = parseData.parseData(data, false);
                    int running = 0;
                    int parked = 0;
                    int lateVehicle = 0;
                    int unpluggedVehicle = 0;
                    int abonement = 0;

                    for (Map.Entry<String, DeviceData> entry : devList.entrySet()) {
                        DeviceData spec = entry.getValue();
                        // Ignition "1" counts as running and anything else as parked. Every device
                        // therefore lands in exactly one of the two, and the all counter equals
                        // the device count.
                        if (spec.getRawDataObject().getIgnition().equals("1"))
                            running++;
                        else
                            parked++;

                        // A last battery level of "1" marks the vehicle as unplugged,
                        // independently of its ignition state.
                        if (spec.getLastBatteryLevel().equals("1"))
                            unpluggedVehicle++;

                        String Expired_date = spec.getExpiredDate();

                        // The expiry date must be dd/MM/yyyy. A value that does not parse throws
                        // out of the loop, and the catch below then skips every counter and the
                        // chart.
                        Date date = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(Expired_date);
                        Date now = new Date();
                        long diff = date.getTime() - now.getTime();

                        // The conversion truncates toward zero. So 7 days and 23 hours gives 7 and
                        // is counted, 8 days and 1 hour gives 8 and is not, and an already expired
                        // date gives zero or less and is counted too.
                        long DaysDiffInMillis = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                        if (DaysDiffInMillis < 8)
                            abonement++;

                        // MarkerUtil.isLate decides lateness from the device date and ignition, so
                        // one vehicle can count as both running and late.
                        if (MarkerUtil.isLate(spec.getDate(), spec.getRawDataObject().getIgnition()))
                            lateVehicle++;

                    }
                    m_lateVehicleTxt.setText("" + lateVehicle);
                    m_abonementVehicleTxt.setText(" " + abonement);
                    m_unpluggedVehicleTxt.setText("" + unpluggedVehicle);
                    m_runningVehiculeTxt.setText("" + running);
                    m_parkedVehiculeTxt.setText("" + parked);
                    m_allVehiculeTxt.setText("" + (running + parked));


                    /*PIE CHART*/


                    List<PieEntry> entries = new ArrayList<>();

                    // Slice order matches the color list below: the first color paints the moving
                    // slice and the second paints the parked one.
                    entries.add(new PieEntry(running, getString(R.string.vmoving)));
                    entries.add(new PieEntry(parked, getString(R.string.vparking)));


                    // Apply the colors

                    ArrayList<Integer> colors = new ArrayList<>();


                    colors.add(Color.rgb(35, 181, 116));
                    colors.add(Color.rgb(43, 170, 225));

                    PieDataSet dataSet = new PieDataSet(entries, "");
                    dataSet.setColors(colors);
                    dataSet.setValueTextColor(Color.BLACK);
                    dataSet.setXValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE);


                    PieData pieData = new PieData(dataSet);

                    // Value styles are set more than once and the later calls win. Values end up
                    // white at size 10, overriding the black set on the data set.
                    pieData.setValueTextSize(11f);
                    pieData.setValueTextColor(Color.WHITE);
                    pieData.setValueTextSize(10f);
                    pieData.setValueTextColor(Color.WHITE);

                    // Prints each slice's raw count as a whole number with grouping, so 3 running
                    // vehicles show "3" rather than a percentage.
                    pieData.setValueFormatter(new DecimalRemover(new DecimalFormat("###,###,###")));

                    Description description = new Description();
                    description.setText("");
                    mChart.setDescription(description);

                    mChart.setData(pieData);

                    mChart.getDescription().setEnabled(false);
                    mChart.setExtraOffsets(5, 10, 5, 5);
                    mChart.setDragDecelerationFrictionCoef(0.95f);

                    mChart.setCenterText(generateCenterSpannableText());

                    mChart.setDrawHoleEnabled(true);
                    mChart.setHoleColor(Color.WHITE);

                    mChart.setTransparentCircleColor(Color.WHITE);
                    mChart.setTransparentCircleAlpha(110);

                    // Both radii are percentages of the pie radius. The white hole covers 58% and
                    // the translucent ring shows as a 3% band around it.
                    mChart.setHoleRadius(58f);
                    mChart.setTransparentCircleRadius(61f);

                    mChart.setDrawCenterText(true);

                    mChart.setRotationAngle(0);
                    // enable rotation of the chart by touch
                    mChart.setRotationEnabled(true);
                    mChart.setHighlightPerTapEnabled(true);

                    // The slices grow in along the Y axis over 1400 ms with an ease-in-out curve.
                    mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

                    Legend l = mChart.getLegend();
                    l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
                    l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
                    l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
                    l.setDrawInside(false);


                    // entry label styling
                    mChart.setEntryLabelColor(Color.WHITE);
                    mChart.setEntryLabelTextSize(10f);

                    mChart.setEntryLabelColor(Color.BLACK);
                    // The label settings are also applied twice. The final size of 0 keeps slice
                    // names off the pie, leaving the legend at the bottom to name them.
                    mChart.setEntryLabelTextSize(0f);

                    mChart.invalidate();


                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * The center text is the "status" string upper-cased, enlarged 1.2 times, red and bold;
         * each span covers the whole string.
         */
        private SpannableString generateCenterSpannableText() {

            SpannableString s = new SpannableString(getString(R.string.status).toUpperCase());
            s.setSpan(new RelativeSizeSpan(1.2f), 0, s.length(), 0);
            s.setSpan(new ForegroundColorSpan(Color.RED), 0, s.length(), 0);
            s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), 0);
            return s;
        }


        @Override
        protected void onCancelled() {
        }


        /**
         * Subclasses PercentFormatter but keeps its own DecimalFormat and drops the percent sign.
         * With the pattern passed in, 1234 becomes "1,234" with the default locale's separator,
         * and 2.6 rounds to "3".
         */
        public class DecimalRemover extends PercentFormatter {

            protected DecimalFormat mFormat;

            public DecimalRemover(DecimalFormat format) {
                this.mFormat = format;
            }

            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

                return ("" + mFormat.format(value));
            }
        }


    }


    /**
     * Downloads the report for the stored period and fills the records (longest distance, top
     * speed and longest running time, each with its vehicle name) and the totals (distance and
     * consumption). It also turns the download snackbar into a done message.
     */
    public class ReportTask extends AsyncTask<String, Void, String> {

        private final String mEmail;
        private final String mPassword;

        ReportTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected String doInBackground(String... params) {
            // The stream is declared outside the try so the catch can close it after a failed
            // read.
            InputStream inputStream = null;
            try {
                URL myURL = new URL(params[0]);
                inputStream = myURL.openStream();
                StringBuilder resultData = new StringBuilder();
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                String inputLine;

                // readLine drops line breaks, so the response is rebuilt as one line. The JSON
                // parsing that follows does not depend on them.
                while ((inputLine = in.readLine()) != null) {
                    resultData.append(inputLine);
                    // size of the data read so far, not displayed
                    int sizeData = resultData.length();
                    String sizeOfData = "";
                    sizeOfData = MarkerUtil.formatingDouble(Double.valueOf(sizeData)) + getString(R.string.B);
                    if (sizeData > 1024) {
                        sizeOfData = MarkerUtil.formatingDouble(Double.valueOf(sizeData / 1024)) + getString(R.string.KB);
                    }
                }

                // Reached only after every line has been read without an IOException.
                inputStream.close();

                return resultData.toString();

            } catch (IOException e) {
                e.printStackTrace();
                try {
                    if (inputStream != null) inputStream.close();
                } catch (IOException ignored) {
                }
                // null reaches onPostExecute. There the snackbar still reports completion, and the
                // JSON parse throws into its catch.
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String dataStr) {

            try {
                // This runs before the response is checked, so the done message also appears after
                // a failed download or an error reply.
                snackbar.setText(getString(R.string.data_loading_done) + " ");
                snackbar.setDuration(Snackbar.LENGTH_LONG);
                snackbar.show();

            } catch (Exception e) {
                e.printStackTrace();
            }

            ParseData parseData = new ParseData();
            parseData.setEnableFiltering(false);
            try {
                JSONObject data = new JSONObject(dataStr);
                Object error = parseData.getItemFromString(data, "Error");
                // Same handling as in UserLoginTask: an "Error" key clears the stored credentials
                // and opens the login screen.
                if (error != null) {
                    Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                    if (sharedpreferences != null) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("Account", "");
                        editor.putString("Username", "");
                        editor.putString("Password", "");
                        editor.putString("SERVER_INFO", "");
                        editor.commit();
                    }
                    startActivity(intent);

                } else {
                    String account = parseData.getItemFromString(data, "Account");
                    String accountDesc = parseData.getItemFromString(data, "Account_desc");
                    String timeZone = parseData.getItemFromString(data, "TimeZone");
                    String userEmail = mEmail;
                    String password = mPassword;
                    Map<String, DeviceData> devList = parseData.parseRepportData(data, true);

                    double maxKm = 0.0;
                    String maxKmName = "";
                    double maxKmH = 0.0;
                    String maxKmHName = "";
                    long maxTimeRunning = 0;
                    String maxTimeRunningName = "";

                    double totalOdometer = 0.0;

                    double totalConsuption = 0.0;

                    // With a null or empty device map no label is touched, so they keep their
                    // layout text.
                    if (devList != null && devList.size() > 0) {
                        ArrayList<DeviceData> devArray = new ArrayList<>(devList.values());
                        ListIterator<DeviceData> it = devArray.listIterator();

                        while (it.hasNext()) {
                            DeviceData spec = it.next();
                            // Each maximum is replaced only by a strictly larger value. On ties
                            // the first device in iteration order keeps the name, and when every
                            // value is 0 the name stays empty. A non-numeric field throws
                            // NumberFormatException, which skips every label update below.
                            if (Double.valueOf(spec.getSpeedMax()) > maxKmH) {
                                maxKmH = Double.valueOf(spec.getSpeedMax());
                                maxKmHName = spec.getDevName();
                            }

                            if (Double.valueOf(spec.getDistance()) > maxKm) {
                                maxKm = Double.valueOf(spec.getDistance());
                                maxKmName = spec.getDevName();
                            }
                            // The distance feeds both the maximum above and the running odometer
                            // total.
                            totalOdometer = totalOdometer + Double.valueOf(spec.getDistance());

                            if (Long.valueOf(spec.getRunningTime()) > maxTimeRunning) {
                                maxTimeRunning = Long.valueOf(spec.getRunningTime());
                                maxTimeRunningName = spec.getDevName();
                            }


                            // Each device's consumption passes through MarkerUtil.formatingDouble
                            // before it is added, and the sum is formatted again for display.
                            totalConsuption = totalConsuption + MarkerUtil.formatingDouble(Double.valueOf(spec.getTotalConsuption()));


                        }

                        // The running time is split as seconds: 3725 gives 1 hour, 2 minutes and 5
                        // seconds, shown as "1H 2min 5s".
                        long hours = maxTimeRunning / 3600;
                        long minutes = (maxTimeRunning % 3600) / 60;
                        long seconds = (maxTimeRunning % 3600) % 60;


                        // A top distance above 1500 is replaced by "- Km/J" with a blank vehicle
                        // name. So 1600 shows the dash, while exactly 1500 still shows the number
                        // and name.
                        if (maxKm > 1500) {
                            m_maxKMTxt.setText("- Km/J");
                            m_maxKMVehiculeTxt.setText("");
                        } else {
                            m_maxKMTxt.setText(MarkerUtil.formatingDouble(maxKm) + " Km/J");
                            m_maxKMVehiculeTxt.setText(maxKmName);
                        }

                        m_maxSpeedTxt.setText(MarkerUtil.formatingDouble(maxKmH) + " Km/h");
                        m_maxSpeedVehiculeTxt.setText(maxKmHName);
                        m_maxRunningTimeTxt.setText(hours + "H " + minutes + "min " + seconds + "s");
                        m_maxRunningTimeVehiculeTxt.setText(maxTimeRunningName);
                        m_totalConsuptionDshboardTXT.setText(MarkerUtil.formatingDouble(totalConsuption) + " Litre(s)/J");

                        m_totalOdometerTxt.setText(MarkerUtil.formatingDouble(totalOdometer) + " Km/J");


                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // counts the day's notifications by type
    public class NotificationTask extends AsyncTask<String, Void, String> {
        NotificationTask() {
        }

        /**
         * Returns the whole response as one line, or null after any exception, which makes the
         * JSONArray parse below fail into its catch.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                URL myURL;
                myURL = new URL(params[0]);
                InputStream inputStream = myURL.openStream();
                StringBuilder resultData = new StringBuilder();
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    resultData.append(inputLine);
                    // size of the data read so far, not displayed
                    int sizeData = resultData.length();
                    String sizeOfData = "";
                    sizeOfData = MarkerUtil.formatingDouble(Double.valueOf(sizeData)) + getString(R.string.B);
                    if (sizeData > 1024) {
                        sizeOfData = MarkerUtil.formatingDouble(Double.valueOf(sizeData / 1024)) + getString(R.string.KB);
                    }
                }

                inputStream.close();

                return resultData.toString();

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String dataStr) {

            ParseData parseData = new ParseData();

            try {

                // The reply must be a JSON array of objects. Each "type" is matched
                // case-sensitively and unknown types are ignored. Any exception while reading an
                // entry ends the loop and leaves every alarm label as it was.
                JSONArray data = new JSONArray(dataStr);
                int rCapot = 0;
                int rSpeed = 0;
                int rUnplug = 0;
                int rGeozone = 0;
                int rRun = 0;

                HashSet<String> unPlugID = new HashSet<>();

                for (int i = 0; i < data.length(); i++) {
                    Object valueAlarm = parseData.getItemFromString(data.getJSONObject(i), "valueAlarm");
                    Object valueNoti = parseData.getItemFromString(data.getJSONObject(i), "valueNotification");
                    String type = parseData.getItemFromString(data.getJSONObject(i), "type");
                    String deviceID = parseData.getItemFromString(data.getJSONObject(i), "deviceID");


                    if (type.equals("speed"))
                        rSpeed++;
                    else if (type.equals("capot"))
                        rCapot++;

                    else if (type.equals("drain")) {

                        // "drain" entries are not counted. Their device ids collect in a set, so
                        // repeated alerts from one device appear once.
                        unPlugID.add(deviceID);
                    } else if (type.equals("running"))
                        rRun++;

                    else if (type.equals("unplug"))
                        rUnplug++;
                    else if (type.equals("geozone"))
                        rGeozone++;


                }


                // The labels are written only after the whole array has been read. Three "speed"
                // entries, for example, give "3 -" followed by the speed label.
                m_alarmRunTxt.setText(rRun + " -" + getString(R.string.runningOp));
                m_alarmGeozoneTxt.setText(rGeozone + " -" + "Geozone");
                m_alarmSpeedTxt.setText(rSpeed + " -" + getString(R.string.speedOp));
                m_alarmUnplugTxt.setText(rUnplug + " -" + getString(R.string.unplugOp));
                m_alarmCapotTxt.setText(rCapot + " -" + getString(R.string.capotOp));


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private CoordinatorLayout coordinatorLayout;
    /**
     * Created in onCreate and reused by ReportTask to switch from the download message to the done
     * message. If creation failed it stays null, and ReportTask's own try catches the resulting
     * exception.
     */
    Snackbar snackbar = null;


    /**
     * Created once in onCreate, registered in onResume and unregistered in onPause.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;


    /**
     * Builds three request URLs from the server bases in the preferences and the encoded account,
     * username and password, and starts a fresh task for each. The three run concurrently, so
     * their results can arrive in any order; each one writes its own set of views.
     */
    private void callService() {

        try {
            mAuthTask = new UserLoginTask(m_user.getUsername(), m_user.getPassword());
            String url = ServiceUtil.getServerURL(sharedpreferences) + "&a=" + ServiceUtil.encode(m_user.getAccount()) + "&u=" + ServiceUtil.encode(m_user.getUsername()) + "&p=" + ServiceUtil.encode(m_user.getPassword()) + "&g=all&at=true&l=1";
            // the password is masked in the log
            Log.d("-------", url.replace("&p=" + ServiceUtil.encode(m_user.getPassword()) + "&", "&p=***&"));
            // Same executor choice as in displayFirebaseRegId, so the three tasks here do not
            // queue behind one another.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            } else {
                mAuthTask.execute(url);
            }

            mReportTask = new ReportTask(m_user.getUsername(), m_user.getPassword());
            // Only this request carries the period bounds rf and rt, taken from the fields set
            // once in onCreate.
            String reportUrl = ServiceUtil.getServerURL(sharedpreferences) + "&a=" + ServiceUtil.encode(m_user.getAccount()) + "&u=" + ServiceUtil.encode(m_user.getUsername()) + "&p=" + ServiceUtil.encode(m_user.getPassword()) + "&g=all&at=true&rf=" + m_lngFromDate + "&rt=" + m_lngToDate + "&sum=true&h=true&l=600000";
            Log.d("call service", reportUrl.replace("&p=" + ServiceUtil.encode(m_user.getPassword()) + "&", "&p=***&"));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mReportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reportUrl);
            } else {
                mReportTask.execute(reportUrl);
            }

            NotificationTask notifTask = new NotificationTask();

            // Integer division by 1000 drops the last three digits of the start bound; for
            // example, 86400500 becomes 86400.
            String notificationUrl = ServiceUtil.getServerNotificationSHOWNotification(sharedpreferences) + "&a=" + ServiceUtil.encode(m_user.getAccount()) + "&u=" + ServiceUtil.encode(m_user.getUsername()) + "&p=" + ServiceUtil.encode(m_user.getPassword()) + "&date=" + (m_lngFromDate / 1000);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                notifTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notificationUrl);
            } else {
                notifTask.execute(notificationUrl);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
