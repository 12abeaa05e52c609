/*
 * Shows a report for one device over a time range. It reads the user, device and range from the
 * launching intent, sets up seven line charts, then downloads the device's history as JSON on a
 * background task. Once the JSON is parsed, it fills the charts and the summary text views. The
 * from/to fields are shared by onCreate, the date/time pickers in the options menu and the request
 * URL, so picking a new end time reloads the whole report. Parsing keeps only records with
 * ignition "1" and derives consumption, fuel level, refuels, distance and temperature, converting
 * litres and percent through the device's LVCAN profile and fuel capacity.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.MarkerUtil;
import gpstracker.lexusingenierie.com.lexustrack.utils.MyMarkerView;
import gpstracker.lexusingenierie.com.lexustrack.utils.Navigation;
import gpstracker.lexusingenierie.com.lexustrack.utils.ParseData;
import gpstracker.lexusingenierie.com.lexustrack.utils.ServiceUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class ConsuptionActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * The fuel, fuel-per-km and odometer charts are set up with createMultipleChart so they get a
     * legend and a right axis; the accelerator, speed, RPM and temperature charts use createChart
     * and show one series.
     */
    private LineChart mChartAccelerator,mChartCarburant,mChartCarburantKM, mChartODO, mChartSpeed, mChartRPM, mChartTemperature;
    private UserData m_user = null;
    private DeviceData m_selectedDevice;
    /**
     * Shown by callHistService and dismissed in the finally block of the task's onPostExecute;
     * each new load replaces this reference.
     */
    ProgressDialog m_progressDialog;
    /**
     * A new task is created on every call of callHistService, so this always refers to the latest
     * download.
     */
    private UserLoginTask mAuthTask = null;
    /**
     * Summary labels written once, near the end of onPostExecute, from the last values of the
     * parse loop.
     */
    private TextView txtdate1,txtdate2, txttotalConsuption,txttotalOilAdded, txtHistoryOilLevelP,txttotalOilAddedP,txtKMDB,txtKMFIN,txtKM, txtHistoryOilLevel ,txttemperatureMotor;
    private ImageButton btnPositionOilAdded;
    /**
     * Records in which a refuel was detected during the last parse, each carrying its added
     * amount; cleared at the start of every parse and handed to OilPositionActivity by the
     * position button.
     */
    private ArrayList<DeviceData> oilAddedPosition= new ArrayList<>() ;




    /**
     * The pickers are rebuilt each time the date menu item is chosen and write straight into the
     * range fields.
     */
    private DatePickerDialog fromDatePickerDialog, toDatePickerDialog;
    private TimePickerDialog fromTimePickerDialog, toTimePickerDialog;
    private SharedPreferences sharedpreferences;

    private LinkedHashMap<String, DeviceData> m_lstDevice;


    /**
     * Report range in epoch milliseconds: taken from the intent, sent as rf and rt in the request
     * URL, shown in the date labels and rewritten by the pickers.
     */
    private long m_lngFromDate, m_lngToDate;
    private String m_strDevKey;

    /**
     * Order matters here. Preferences are read first because callHistService builds the server URL
     * from them, and every chart is configured before the download starts so that onPostExecute
     * has ready charts to fill.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consuption);
        Toolbar toolbar = findViewById(R.id.toolbar);


        setSupportActionBar(toolbar);
        try {
            // These preferences hold the server settings and the stored login, which both logout
            // and an Error response blank out.
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(ConsuptionActivity.this);
        }catch (Exception e)
        {
            e.printStackTrace();
        }


        try
        {
            // The same keys are written again by the position button below, so OilPositionActivity
            // receives the same user, device and range as this screen.
            m_user = (UserData) getIntent().getSerializableExtra("userInfo");
            m_selectedDevice = (DeviceData) getIntent().getSerializableExtra("selectedDev");
            m_lngFromDate = (Long) getIntent().getSerializableExtra("from");
            m_lngToDate = (Long) getIntent().getSerializableExtra("to");
            txtdate1 = findViewById(R.id.date1);
            txtdate2 = findViewById(R.id.date2);
            txttotalConsuption =findViewById(R.id.totalConsuption);
            txttotalOilAdded = findViewById(R.id.totalOilAdded);
            txttotalOilAddedP = findViewById(R.id.totalOilAddedPercent);

            txtHistoryOilLevel =findViewById(R.id.txtHistoryOilLevel);
            txtHistoryOilLevelP=findViewById(R.id.txtHistoryOilLevelPurcent);
            txttemperatureMotor =findViewById(R.id.temperatureMotor);
            btnPositionOilAdded=findViewById(R.id.oilPositionBtn);
            txtKMDB=findViewById(R.id.txtKMDB);
            txtKMFIN = findViewById(R.id.txtKMFIN);
            txtKM = findViewById(R.id.txtKM);

            mChartCarburant = findViewById(R.id.chartCarburant);
            // createMultipleChart returns the instance it was given, so reassigning keeps the view
            // found just above, now configured.
            mChartCarburant = createMultipleChart(mChartCarburant);

            mChartCarburantKM = findViewById(R.id.chartCarburantKM);
            mChartCarburantKM = createMultipleChart(mChartCarburantKM);

            mChartAccelerator = findViewById(R.id.chartAccelerator);
            mChartAccelerator = createChart(mChartAccelerator);


            mChartODO = findViewById(R.id.mChartODO);
            mChartODO = createMultipleChart(mChartODO);

            mChartSpeed = findViewById(R.id.chartSpeed);
            mChartSpeed = createChart(mChartSpeed);

            mChartRPM = findViewById(R.id.chartRPM);
            mChartRPM = createChart(mChartRPM);

            mChartTemperature = findViewById(R.id.chartTemperature);
            mChartTemperature = createChart(mChartTemperature);







            // Starts the asynchronous load; every view used by onPostExecute must already be bound
            // at this point.
            callHistService();


            // The button is visible only after a parse finds at least one refuel; it forwards the
            // current range and the detected records.
            btnPositionOilAdded.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(ConsuptionActivity.this,OilPositionActivity.class);
                    i.putExtra("userInfo", m_user);
                    i.putExtra("selectedDev", m_selectedDevice);
                    i.putExtra("from",m_lngFromDate);
                    i.putExtra("to",m_lngToDate);
                    i.putExtra("OilAddedPosition",oilAddedPosition);
                    i.putExtra("Option","oilPosition");

                    startActivity(i);

                }
            });

        }catch (Exception e){}

        // This runs after the try block and needs m_selectedDevice from the intent for the
        // subtitle.
        getSupportActionBar().setTitle(getString(R.string.canbusRepport));
        getSupportActionBar().setSubtitle(m_selectedDevice.getDevName());

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Syncing the toggle after attaching it draws the drawer icon in the state that matches
        // the drawer.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Navigation.setGeneralsNav(navigationView, m_user );

    }


    /**
     * Builds the history request from the stored server URL, the user's encoded account, username
     * and password, the device ID and the current range, then runs it on a UserLoginTask. The
     * dialog shown first stays up until onPostExecute dismisses it.
     */
    private void callHistService()
    {
        try
        {
            setProgressBarIndeterminateVisibility(true);
            m_progressDialog = ProgressDialog.show(ConsuptionActivity.this, getString(R.string.data_loading),
                    getString(R.string.please_wait));

            // The task keeps the username and password, but the request itself carries everything
            // it needs in the URL passed to execute.
            mAuthTask = new UserLoginTask(m_user.getUsername(), m_user.getPassword());


            // rf and rt carry the range in milliseconds; the l parameter receives 10*60*1000,
            // which evaluates to 600000.
            String strURL = ServiceUtil.getServerURL(sharedpreferences) + "&a=" + ServiceUtil.encode(m_user.getAccount()) + "&u=" + ServiceUtil.encode(m_user.getUsername()) +
                    "&p=" + ServiceUtil.encode(m_user.getPassword()) + "&d=" + m_selectedDevice.getDevID() +  "&at=true&" + "rf=" + m_lngFromDate +
                    "&rt=" + m_lngToDate + "&h=true&l=" + 10*60*1000;
            // From Honeycomb on, plain execute() runs tasks one after another on a single thread,
            // so the thread pool executor lets this download run alongside other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strURL);
            else
                mAuthTask.execute(strURL);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Draws one series against the left axis in the given color. An empty list leaves the chart
     * exactly as it was, because nothing is set or invalidated.
     */
    private void setData(ArrayList<Entry> histItems, LineChart mChart, int color) {
        try
        {
            if (histItems.size() > 0)
            {
                // create a dataset and give it a type
                LineDataSet set1 = new LineDataSet(histItems, "Serie");

                set1.setAxisDependency(YAxis.AxisDependency.LEFT);
                set1.setColor(color);
                set1.setLineWidth(2.5f);
                set1.setCircleColor(color);
                set1.setCircleRadius(5f);
                set1.setFillColor(color);
                // Cubic Bezier mode smooths the line between readings; the entries arrive in
                // ascending x order from the TreeMaps in onPostExecute.
                set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                set1.setDrawValues(true);
                set1.setValueTextSize(10f);
                set1.setValueTextColor(color);
                set1.setValueTextColor(Color.WHITE);
                set1.setValueTextSize(9);
                // The later value settings override the earlier ones, so the final
                // setDrawValues(false) wins and no point labels are drawn.
                set1.setDrawValues(false);

                // Coloring the left axis like the series ties the axis labels visually to that
                // line.
                mChart.getAxisLeft().setTextColor(color);//set the text color
                mChart.getAxisLeft().setAxisLineColor(color);

                // create a data object with the datasets
                LineData data = new LineData(set1);
                data.setValueTextColor(Color.WHITE);
                data.setValueTextSize(9f);

                // set data
                mChart.setData(data);
                // animateX draws the line from left to right over 1000 ms; invalidate forces the
                // redraw with the new data.
                mChart.animateX(1000);
                mChart.invalidate();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Two-series variant, used for consumption against the odometer. The first series goes on the
     * left axis and the second on the right, each axis colored like its series. Both lists must be
     * non-empty, or the chart is left unchanged.
     */
    private void setCombinedData(ArrayList<Entry> histItems, String title, int color,
                                 ArrayList<Entry> histItems2, String title2, int color2, LineChart mChart )
    {
        try
        {
            if (histItems.size() > 0 && histItems2.size() > 0)
            {
                List<ILineDataSet> dataSets = new ArrayList<>();

                mChart.getAxisRight().setTextColor(color2);
                mChart.getAxisRight().setAxisLineColor(color2);

                mChart.getAxisLeft().setTextColor(color);//set the text color
                mChart.getAxisLeft().setAxisLineColor(color);

                dataSets.add(getLineData(histItems, title, color, YAxis.AxisDependency.LEFT));
                dataSets.add(getLineData(histItems2, title2, color2, YAxis.AxisDependency.RIGHT));

                LineData data = new LineData(dataSets);
                data.setValueTextColor(Color.WHITE);
                data.setValueTextSize(9f);

                // Turns off value labels for every dataset, overriding the true that getLineData
                // sets on each one.
                data.setDrawValues(false);

                // set data
                mChart.setData(data);
                mChart.animateX(1000);
                mChart.invalidate();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Three-series variant, used for the fuel-level charts. The first series always goes on the
     * left. With lvl true, the right side shows the second series, the third or both, depending on
     * the device's LVCAN profile. All three lists must be non-empty, even when the profile draws
     * only one of the last two.
     */
    private void setCombinedData(ArrayList<Entry> histItems, String title, int color,
                                 ArrayList<Entry> histItems2, String title2, int color2,ArrayList<Entry> histItems3, String title3, int color3, LineChart mChart, boolean lvl )
    {
        try
        {
            if (histItems.size() > 0 && histItems2.size() > 0 && histItems3.size() > 0)
            {
                List<ILineDataSet> dataSets = new ArrayList<>();

                // The right axis takes color2 in every case, including when only the third series
                // is drawn against it.
                mChart.getAxisRight().setTextColor(color2);
                mChart.getAxisRight().setAxisLineColor(color2);

                mChart.getAxisLeft().setTextColor(color);//set the text color
                mChart.getAxisLeft().setAxisLineColor(color);

                dataSets.add(getLineData(histItems, title, color, YAxis.AxisDependency.LEFT));

                // Profile "1" draws only the third series (percent in onPostExecute), and profile
                // "2" only the second (litres). A null or any other profile puts both on the right
                // axis. With lvl false, only the left series is drawn.
                if(lvl) {
                    if(m_selectedDevice.getLVCANProfile()!=null && m_selectedDevice.getLVCANProfile().equals("1")){
                        dataSets.add(getLineData(histItems3, title3, color3, YAxis.AxisDependency.RIGHT));
                    }else if(m_selectedDevice.getLVCANProfile()!=null && m_selectedDevice.getLVCANProfile().equals("2")){
                        dataSets.add(getLineData(histItems2, title2, color2, YAxis.AxisDependency.RIGHT));
                    }else {
                        dataSets.add(getLineData(histItems2, title2, color2, YAxis.AxisDependency.RIGHT));
                        dataSets.add(getLineData(histItems3, title3, color3, YAxis.AxisDependency.RIGHT));
                    }

                }


                LineData data = new LineData(dataSets);
                data.setValueTextColor(Color.WHITE);
                data.setValueTextSize(9f);

                data.setDrawValues(false);

                // set data
                mChart.setData(data);
                mChart.animateX(1000);
                mChart.invalidate();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shared styling for multi-series charts. The caller chooses the Y axis the set scales
     * against, so two series with different units can share one chart.
     */
    private LineDataSet getLineData(ArrayList<Entry> histItems, String title, int color, YAxis.AxisDependency axisLeft)
    {
        LineDataSet set1 = new LineDataSet(histItems, title);

        set1.setColor(color);
        set1.setLineWidth(2.5f);
        set1.setCircleColor(color);
        set1.setCircleRadius(5f);
        set1.setFillColor(color);
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setDrawValues(true);
        set1.setValueTextSize(10f);
        set1.setValueTextColor(color);
        set1.setAxisDependency(axisLeft);

        return set1;
    }

    /**
     * Configures a single-series chart: touch, drag and pinch zoom on, no description or legend,
     * right axis off, and a marker view attached for tapped points. It returns the same chart so
     * the caller can assign it back.
     */
    private LineChart createChart(LineChart mChart)
    {
        mChart.getDescription().setEnabled(false);
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setDrawGridBackground(false);
        mChart.setHighlightPerDragEnabled(true);
        mChart.setBackgroundColor(Color.WHITE);
        // With zero viewport offsets the plot fills the whole view, which is why the axis labels
        // are positioned inside the chart.
        mChart.setViewPortOffsets(0f, 0f, 0f, 0f);
        mChart.setPinchZoom(true);

        MyMarkerView mv = new MyMarkerView( this, R.layout.custom_marker_view);
        mv.setChartView(mChart); // For bounds control
        mChart.setMarker(mv); // Set the marker to the chart

        Legend l = mChart.getLegend();
        l.setEnabled(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.TOP_INSIDE);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        // This second text-color call replaces the white set a few lines above.
        xAxis.setTextColor(Color.rgb(5, 57,140));
        xAxis.setCenterAxisLabels(true);
        // Granularity 1 keeps axis labels at least one x unit apart; the x values are seconds.
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            private SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                // The x value is treated as seconds since the epoch and multiplied by 1000 to
                // build a Date. For example, 3600 becomes 3600000 ms and is printed as HH:mm in
                // the device's default time zone.
                long time = Float.valueOf(value).longValue() * 1000;
                return mFormat.format(new Date(time));
            }
        });


        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setTextColor(ColorTemplate.getHoloBlue());
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setYOffset(-9f);
        leftAxis.setTextColor(Color.rgb(5, 57,140));

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);
        return mChart;
    }

    /**
     * Same base setup as createChart, but it keeps a wrapped legend below the plot to tell the
     * series apart and enables the right axis for a second unit.
     */
    private LineChart createMultipleChart(LineChart mChart)
    {
        mChart.getDescription().setEnabled(false);
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setDrawGridBackground(false);
        mChart.setHighlightPerDragEnabled(true);
        mChart.setBackgroundColor(Color.WHITE);
        mChart.setViewPortOffsets(0f, 0f, 0f, 0f);
        mChart.setPinchZoom(true);

        MyMarkerView mv = new MyMarkerView( this, R.layout.custom_marker_view);
        mv.setChartView(mChart); // For bounds control
        mChart.setMarker(mv); // Set the marker to the chart

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.TOP_INSIDE);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.setTextColor(Color.rgb(5, 57,140));
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            private SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                long time = Float.valueOf(value).longValue() * 1000;
                return mFormat.format(new Date(time));
            }
        });

        // The legend is drawn outside the plot area, centered at the bottom and laid out
        // horizontally, wrapping when the series titles are long.
        Legend l = mChart.getLegend();
        l.setWordWrapEnabled(true);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);



        // Both axes draw their labels inside the chart because the viewport offsets are zero;
        // setDrawTopYLabelEntry keeps the highest label drawn.
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        rightAxis.setEnabled(true);
        rightAxis.setDrawGridLines(true);
        rightAxis.setGranularityEnabled(true);
        rightAxis.setDrawAxisLine(true);
        rightAxis.setYOffset(9f);

        rightAxis.setTextColor(Color.rgb(5, 57,140));
        rightAxis.setDrawLabels(true);
        rightAxis.setDrawTopYLabelEntry(true);


        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setEnabled(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setYOffset(-9f);

        leftAxis.setTextColor(Color.rgb(5, 57,140));
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawTopYLabelEntry(true);

        return mChart;
    }

    /**
     * Back closes an open drawer first; the activity is left only when the drawer is already
     * closed.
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.temperature, menu);
        return true;
    }

    /**
     * The date action builds four pickers for the start and end of the range. They are shown
     * end-time first and start-date last, so the start-date dialog sits on top. The user therefore
     * answers start date, start time, end date, then end time, and only the end-time callback
     * reloads the report.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_date) {

            try
            {
                final Calendar newCalendar = Calendar.getInstance();
                // The start date defaults to yesterday's day number within the current month,
                // clamped to 1: on the 15th it proposes the 14th, and on the 1st it stays at the
                // 1st.
                int iDay = newCalendar.get(Calendar.DAY_OF_MONTH);
                if(iDay - 1 >= 1)
                    iDay -=1;
                else
                    iDay = 1;
                fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // Calendar.getInstance carries the current time of day, so the picked date
                        // keeps now's hour, minute and seconds until the time picker overwrites
                        // hour and minute.
                        newDate.set(year, monthOfYear, dayOfMonth);

                        m_lngFromDate = newDate.getTime().getTime();
                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), iDay);

                fromTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        final Calendar myCalendar = Calendar.getInstance();
                        // Reads m_lngFromDate back so the chosen date is kept and only hour and
                        // minute change; this relies on the date dialog having been answered
                        // before this one.
                        myCalendar.setTimeInMillis(m_lngFromDate);
                        myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        myCalendar.set(Calendar.MINUTE, minute);

                        m_lngFromDate = myCalendar.getTime().getTime();
                    }
                }, newCalendar.get(Calendar.HOUR_OF_DAY), newCalendar.get(Calendar.MINUTE), true);//Yes 24 hour time

                fromDatePickerDialog.setTitle(getString(R.string.start_date));
                fromTimePickerDialog.setTitle(getString(R.string.start_time));

                toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        m_lngToDate = newDate.getTime().getTime();
                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

                toTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        final Calendar myCalendar = Calendar.getInstance();
                        myCalendar.setTimeInMillis(m_lngToDate);
                        myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        myCalendar.set(Calendar.MINUTE, minute);

                        m_lngToDate = myCalendar.getTime().getTime();
                        // The end time is the last answer in the sequence, so choosing it starts a
                        // new download with both updated bounds.
                        callHistService();

                    }
                }, newCalendar.get(Calendar.HOUR_OF_DAY), newCalendar.get(Calendar.MINUTE), true);//Yes 24 hour time

                toDatePickerDialog.setTitle(getString(R.string.end_date));
                toTimePickerDialog.setTitle(getString(R.string.end_time));



                toTimePickerDialog.show();
                toDatePickerDialog.show();
                fromTimePickerDialog.show();
                fromDatePickerDialog.show();
                // Returning true marks the item as handled; if building the dialogs throws,
                // control falls through to the superclass instead.
                return true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each drawer item opens its screen and passes the current user along. The drawer is closed
     * whatever the choice, even if starting the activity throws.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.


        try {
            int id = item.getItemId();

            if (id == R.id.home) {
                Intent intent = new Intent(ConsuptionActivity.this, HomeActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);

            } else if (id == R.id.last_pos) {
                Intent intent = new Intent(ConsuptionActivity.this, LastPosListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);

            } else if (id == R.id.history) {
                Intent intent = new Intent(ConsuptionActivity.this, HistoryListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);

            } else if (id == R.id.car_group) {
                Intent intent = new Intent(ConsuptionActivity.this, GroupCarMapActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);

            } else if (id == R.id.repport) {
                Intent intent = new Intent(ConsuptionActivity.this, MainReportListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }  else if (id == R.id.alarm) {

                Intent intent = new Intent(ConsuptionActivity.this, AlarmListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);


            } else if (id == R.id.turn_off_on) {
                Intent intent = new Intent(ConsuptionActivity.this, TurnONOFFActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);

            } else if (id == R.id.nav_radar) {
                Intent intent = new Intent(ConsuptionActivity.this, RadarAcivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);

            } else if (id == R.id.nav_maintenance) {

                Intent intent = new Intent(ConsuptionActivity.this, MaintenanceActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);

            } else if (id == R.id.nav_share) {
                Intent intent = new Intent(ConsuptionActivity.this, MainNotificationActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);



            } else if (id == R.id.abonement) {
                Intent intent = new Intent(ConsuptionActivity.this, AbonnementActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);


            }else if (id == R.id.contact) {
                Intent intent = new Intent(ConsuptionActivity.this, ContactActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.logout) {
                // Logout blanks the stored account, username, password and server info. It then
                // starts the login screen with NEW_TASK and CLEAR_TASK, so the existing activities
                // are removed from the back stack.
                if (sharedpreferences != null) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("Account", "");
                    editor.putString("Username", "");
                    editor.putString("Password", "");
                    editor.putString("SERVER_INFO", "");
                    editor.commit();
                }

                startActivity(new Intent(ConsuptionActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Downloads the report JSON on a background thread and parses it on the UI thread. The URL
     * passed to execute carries the whole request; the credentials given to the constructor are
     * only stored in fields.
     */
    public class UserLoginTask extends AsyncTask<String, Integer, String> {

        private final String mEmail;
        private final String mPassword;

        UserLoginTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected String doInBackground(String... strings) {

            try
            {
                String result = "";

                // openStream performs a GET on the URL. The response is read line by line and
                // concatenated without line breaks.
                URL url = new URL(strings[0]);
                InputStream stream = url.openStream();
                StringBuilder total = new StringBuilder();
                String line;
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                while ((line = reader.readLine()) != null)
                {
                    total.append(line);

                    // After each line, the progress text shows the characters read so far. It uses
                    // B until the total passes 1024, then KB by integer division, so 2560
                    // characters show as 2 KB.
                    Double size = Double.valueOf(total.length());
                    String sizeFormated = MarkerUtil.formatingDouble(size) + getString(R.string.B);
                    if(total.length() > 1024)
                    {
                        size = Double.valueOf(total.length()/1024);
                        sizeFormated = MarkerUtil.formatingDouble(size) + getString(R.string.KB);
                    }
                    try
                    {
                        final String strMessage = getString(R.string.download) + " " + sizeFormated;
                        // The dialog belongs to the UI thread, so the message update is posted
                        // there rather than set from this background thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                m_progressDialog.setMessage(strMessage);
                            }
                        });
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
                stream.close();
                result = total.toString();

                return result;

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // A null result still reaches onPostExecute, where building the JSONObject fails and
            // is caught, and the finally block still dismisses the dialog.
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {

            Log.i("xxxxxxxxxxx","");
        }

        /**
         * Runs on the UI thread. A response with an Error item clears the stored login and opens
         * the login screen. Otherwise the records are sorted oldest first, filtered to ignition
         * "1" and collected into per-series TreeMaps keyed by the record's time. Then the summary
         * texts and all seven charts are filled.
         */
        protected void onPostExecute(String strJson) {
            ParseData parser = new ParseData();

            JSONObject jsnObj = null;

            try {
                jsnObj = new JSONObject(strJson);

                // Any non-null Error item, whatever its text, sends the user back to login with
                // the stored credentials blanked.
                String strErr = parser.getItemFromString(jsnObj, "Error");
                if (strErr != null)
                {
                    Intent i = new Intent(ConsuptionActivity.this, LoginActivity.class);



                    if (sharedpreferences != null) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("Account", "");
                        editor.putString("Username", "");
                        editor.putString("Password", "");
                        editor.putString("SERVER_INFO", "");
                        editor.commit();
                    }


                    startActivity(i);
                    return;
                }
                String strAcc = parser.getItemFromString(jsnObj, "Account");
                String strAcDesc = parser.getItemFromString(jsnObj, "Account_desc");
                String strTimeZone = parser.getItemFromString(jsnObj, "TimeZone");

                String strAdmUserID = mEmail;
                String strAdmUserPass = mPassword;


                LinkedHashMap<String, DeviceData> lstData = parser.parseData(jsnObj, false);

                txtdate1.setText(""+getString(R.string.from)+" " + MarkerUtil.getFormatedDate(Long.valueOf(m_lngFromDate), ""));
                txtdate2.setText(""+getString(R.string.To)+" " + MarkerUtil.getFormatedDate(Long.valueOf(m_lngToDate), ""));

                m_lstDevice = new LinkedHashMap<String, DeviceData>();

                // Sorting ascending by date makes the first and previous readings in the loop
                // below the chronologically first and previous ones.
                List<DeviceData> list = new ArrayList<DeviceData>(lstData.values());

                Collections.sort(list, new Comparator<DeviceData>() {

                    public int compare(DeviceData o1, DeviceData o2) {
                        if (Long.valueOf(o2.getDate()) < Long.valueOf(o1.getDate()))
                            return 1;
                        return -1;
                    }
                });

                // Keying by time keeps entries in ascending x order for the charts; two records
                // with the same time leave only the later one in each map.
                TreeMap<Float, Entry> mapAccelerator = new TreeMap();
                TreeMap<Float, Entry> mapCarburant= new TreeMap();
                TreeMap<Float, Entry> mapCarburantLvl = new TreeMap();
                TreeMap<Float, Entry> mapCarburantLvlPer = new TreeMap();
                TreeMap<Float, Entry> mapOdometer = new TreeMap();
                TreeMap<Float, Entry> mapSpeed = new TreeMap();
                TreeMap<Float, Entry> mapRPM = new TreeMap();
                TreeMap<Float, Entry> mapTemperature = new TreeMap();

                oilAddedPosition.clear();


                // Running values carried across the loop. oilLVL and oilLVLPercent hold the
                // previous reading for refuel detection and end up as the last level shown. The
                // first* flags capture the starting consumption, fuel level and odometer values.
                float oilLVL = 0, totalOilAdded = 0, oilLVLPercent = 0, totalOilAddedPercent = 0, temperatue = 0;
                int firstConsumption=1,firstOilLvl=1,firstKm=1;
                float consumption=0.0f,consumptionInit=0.0f,oilLvlInit=0.0f,oilLvlPercentInit=0.0f;
                float km=0.0f,kmInit=0.0f;
                for (int x = 0; x < list.size(); x++)
                {

                    // Records with any other ignition value contribute to no series and no total.
                    if (list.get(x).getRawDataObject().getIgnition().equals("1"))
                    {
                        Float time = Float.valueOf(list.get(x).getFormatedSecondDate());

                        if (list.get(x).getRawDataObject().getio82() != null)
                        {
                            mapAccelerator.put(time, new Entry(Float.valueOf(list.get(x).getFormatedSecondDate()),
                                    Double.valueOf(list.get(x).getRawDataObject().getio82()).floatValue()));
                        }

                        if (list.get(x).getRawDataObject().getio83() != null)
                        {
                            // The raw reading is divided by 10, and the shown consumption is last
                            // minus first. For example, a first reading of 12340 and a last of
                            // 12500 give 1234.0 and 1250.0, so 16.0 litres are shown.
                            consumption=Double.valueOf(list.get(x).getRawDataObject().getio83()).floatValue()/10;
                            if(firstConsumption==1) {
                                consumptionInit =consumption;
                                firstConsumption=0;
                            }
                            mapCarburant.put(time, new Entry(Float.valueOf(list.get(x).getFormatedSecondDate()),consumption));
                        }

                        if (list.get(x).getRawDataObject().getio84() != null)
                        {
                            // The first level reading only sets the initial value; refuels are
                            // looked for from the second reading on.
                            if(firstOilLvl==1) {
                                oilLvlInit = Double.valueOf(list.get(x).getRawDataObject().getio84()).floatValue();
                                firstOilLvl=0;
                            }
                            else {
                                // A refuel is a rise over the previous level greater than this
                                // record's ignore threshold, counted only when the previous level
                                // is non-zero. For example, previous 30, now 45 and threshold 5
                                // add 15 to the total and put the record into oilAddedPosition.
                                if(oilLVL != 0 && Double.valueOf(list.get(x).getRawDataObject().getio84()).floatValue()-oilLVL > list.get(x).getIgnoreFuel()){
                                    float addedVal84=Double.valueOf(list.get(x).getRawDataObject().getio84()).floatValue()-oilLVL;
                                    totalOilAdded += addedVal84;
                                    list.get(x).setAddedOilValue(addedVal84);
                                    oilAddedPosition.add(list.get(x));
                                }
                                // Same rise test on the percent reading, skipped until a non-zero
                                // percent has been seen.
                                if(oilLVLPercent != 0 && list.get(x).getRawDataObject().getio89() != null && Double.valueOf(list.get(x).getRawDataObject().getio89()).floatValue()-oilLVLPercent > list.get(x).getIgnoreFuel()){
                                    float addedVal89=Double.valueOf(list.get(x).getRawDataObject().getio89()).floatValue()-oilLVLPercent;
                                    totalOilAddedPercent+=addedVal89;
                                    // a refuel already found in litres is listed once, with its litres
                                    if(!oilAddedPosition.contains(list.get(x))) {
                                        list.get(x).setAddedOilValue(addedVal89);
                                        oilAddedPosition.add(list.get(x));
                                    }
                                }


                            }

                            // Keeps this reading as the previous level for the next record; the
                            // profile conversion below may then overwrite it.
                            oilLVL = Double.valueOf(list.get(x).getRawDataObject().getio84()).floatValue();
                            if (list.get(x).getRawDataObject().getio89() != null)
                                oilLVLPercent=Double.valueOf(list.get(x).getRawDataObject().getio89()).floatValue();

                            float cap;
                            // With both a profile and a capacity, one unit is derived from the
                            // other. Profile "1" computes litres from percent (40% of 60 gives
                            // 24), and profile "2" computes percent from litres (24 of 60 gives
                            // 40%). The totals are recomputed the same way, and other profiles
                            // keep both readings as received.
                            if(m_selectedDevice.getLVCANProfile()!=null && m_selectedDevice.getFuelCapacity()!=null) {
                                cap = Double.valueOf(m_selectedDevice.getFuelCapacity()).floatValue();
                                if(m_selectedDevice.getLVCANProfile().equals("1")){
                                    // This overwrites oilLVL, so under profile "1" the next
                                    // record's rise test compares against the litres computed from
                                    // percent.
                                    oilLVL = (oilLVLPercent / 100) * cap;
                                    totalOilAdded = (totalOilAddedPercent / 100) * cap;
                                }

                                if(m_selectedDevice.getLVCANProfile().equals("2")){
                                    oilLVLPercent = (oilLVL * 100) / cap;
                                    totalOilAddedPercent = (totalOilAdded * 100) / cap;
                                }
                            }


                            // Both level series get a point at every record that has a litre
                            // reading, using the possibly converted values.
                            mapCarburantLvl.put(time, new Entry(Float.valueOf(list.get(x).getFormatedSecondDate()), Float.valueOf(oilLVL)));
                            mapCarburantLvlPer.put(time, new Entry(Float.valueOf(list.get(x).getFormatedSecondDate()), Float.valueOf(oilLVLPercent)));



                        }

                        if (list.get(x).getRawDataObject().getio87() != null)
                        {
                            // The raw value is divided by 1000 to give km, and the shown distance
                            // is last minus first. For example, 150000 then 162500 give 150 and
                            // 162.5, so 12.5 km.
                            km=Double.valueOf(list.get(x).getRawDataObject().getio87()).floatValue()/1000;
                            if(firstKm==1) {
                                kmInit=km;
                                firstKm=0;
                            }

                            mapOdometer.put(time, new Entry(Float.valueOf(list.get(x).getFormatedSecondDate()),km));
                        }


                        if (list.get(x).getRawDataObject().getio85() != null)
                            mapRPM.put(time, new Entry(Float.valueOf(list.get(x).getFormatedSecondDate()), Double.valueOf(list.get(x).getRawDataObject().getio85()).floatValue()));

                        if (list.get(x).getRawDataObject().getio81() != null)
                            mapSpeed.put(time, new Entry(Float.valueOf(list.get(x).getFormatedSecondDate()), Double.valueOf(list.get(x).getRawDataObject().getio81()).floatValue()));

                        if (list.get(x).getRawDataObject().getio115() != null)
                        {
                            temperatue = Double.valueOf(list.get(x).getRawDataObject().getio115()).floatValue();
                            // Scales the raw temperature down according to its size: 2450 and 245
                            // both become 24.5, while values up to 100 are kept as they are.
                            if(temperatue>1000)
                            {
                                temperatue=temperatue/100;
                            }
                            else if(temperatue>100)
                            {
                                temperatue=temperatue/10;
                            }


                            mapTemperature.put(time, new Entry(Float.valueOf(list.get(x).getFormatedSecondDate()), temperatue));
                        }
                    }
                }
                // The position button appears only when at least one refuel was recorded in this
                // parse.
                if(oilAddedPosition.size()>0)
                    btnPositionOilAdded.setVisibility(View.VISIBLE);
                else
                    btnPositionOilAdded.setVisibility(View.GONE);

                setProgressBarIndeterminateVisibility(false);
                m_progressDialog.dismiss();


                // Each summary text shows the last value held after the loop; the temperature is
                // the last scaled reading.
                txttemperatureMotor.setText(temperatue+"");
                txtHistoryOilLevel.setText( oilLVL+" " );
                txttotalOilAdded.setText( Float.valueOf(totalOilAdded)+" ");
                txtHistoryOilLevelP.setText( oilLVLPercent+" " );
                txttotalOilAddedP.setText( Float.valueOf(totalOilAddedPercent)+" ");
                txttotalConsuption.setText(MarkerUtil.formatingDoubleFromString(Float.toString(consumption-consumptionInit))+" "+getString(R.string.Litre));
                txtKMDB.setText(MarkerUtil.formatingDouble(Double.valueOf(kmInit))+" "+getString(R.string.km));
                txtKMFIN.setText(MarkerUtil.formatingDouble(Double.valueOf(km))+" "+getString(R.string.km));
                txtKM.setText(MarkerUtil.formatingDouble(Double.valueOf(km)-Double.valueOf(kmInit))+" "+getString(R.string.km));

                // The fuel chart pairs consumption on the left with level in litres, percent or
                // both on the right, as the device profile selects.
                setCombinedData(new ArrayList<Entry>(mapCarburant.values()), getString(R.string.consuption), Color.rgb(255, 0, 0),
                        new ArrayList<Entry>(mapCarburantLvl.values()), getString(R.string.lvl), Color.rgb(0, 153, 51), new ArrayList<Entry>(mapCarburantLvlPer.values()), getString(R.string.lvlPercent), Color.rgb(66, 134, 244),  mChartCarburant, true);

                // Consumption is paired with the odometer here, and the odometer with the levels
                // below; each call draws nothing if any series it needs is empty.
                setCombinedData(new ArrayList<Entry>(mapCarburant.values()), getString(R.string.consuption), Color.rgb(255, 0, 0),
                        new ArrayList<Entry>(mapOdometer.values()), getString(R.string.KM), Color.rgb(255, 153, 0), mChartCarburantKM);
                setCombinedData(new ArrayList<Entry>(mapOdometer.values()), getString(R.string.KM), Color.rgb(255, 153, 0),
                        new ArrayList<Entry>(mapCarburantLvl.values()), getString(R.string.lvl), Color.rgb(0, 153, 51), new ArrayList<Entry>(mapCarburantLvlPer.values()), getString(R.string.lvlPercent), Color.rgb(66, 134, 244),  mChartODO, true);

                setData(new ArrayList<Entry>(mapAccelerator.values()), mChartAccelerator, Color.rgb(0, 0, 102));
                setData(new ArrayList<Entry>(mapRPM.values()), mChartRPM, Color.rgb(102, 153, 153));
                setData(new ArrayList<Entry>(mapTemperature.values()), mChartTemperature, Color.rgb(0, 153, 115));
                setData(new ArrayList<Entry>(mapSpeed.values()), mChartSpeed, Color.rgb(115, 0, 153));


            } catch (Exception e) {
                e.printStackTrace();
            }
            finally
            {
                // Runs on every path, including the early return after an Error response and any
                // parse failure, so the dialog is always dismissed.
                setProgressBarIndeterminateVisibility(false);
                m_progressDialog.dismiss();
            }



        }



        @Override
        protected void onCancelled() {
        }
    }



}
