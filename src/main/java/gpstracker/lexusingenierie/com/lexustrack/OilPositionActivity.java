/*
 * Shows a table of oil additions received through the Intent. Each entry gets a row with the added
 * litres, its time and a map button, and a final row maps all entries at once. onCreate first
 * reads the user, the list and the from/to bounds from the extras, then writes the date-range
 * header, then fills both tables. Both map buttons start NotificationMapActivity with the user and
 * a list under "OilAddedPosition": one entry for a row, or the whole list for the summary row.
 * Each stage runs in its own try block, so a failure in one stage still lets the later ones run.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.MarkerUtil;

import java.util.ArrayList;

public class OilPositionActivity extends AppCompatActivity {

    private UserData m_user;
    private SharedPreferences sharedpreferences;
    /**
     * Range bounds formatted as given with an empty zone argument, whereas row dates are scaled by
     * 1000 and use the user's zone. They only label the header and do not filter any rows.
     */
    private long m_lngFromDate,m_lngToDate;
    private TextView txtdate1, txtdate2;
    /**
     * Stays null if the extra is missing. The fill loop then throws on size(), and its catch
     * leaves that table empty.
     */
    private ArrayList<DeviceData> m_oilAddedPosition=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oil_position);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        try
        {
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
            m_user=(UserData) getIntent().getSerializableExtra("userInfo");
            m_oilAddedPosition = (ArrayList<DeviceData>) getIntent().getSerializableExtra("OilAddedPosition");
            // Unboxing to long throws if "from" is missing. m_user and the list are read first, so
            // they survive that failure, but "to" is then never read and stays 0.
            m_lngFromDate = (long) getIntent().getSerializableExtra("from");
            m_lngToDate = (long) getIntent().getSerializableExtra("to");

        } catch (Exception e) {
            e.printStackTrace();
        }

        getSupportActionBar().setTitle(getResources().getString(R.string.positionAdded));

        try
        {

            txtdate1 = findViewById(R.id.date1);
            txtdate2 = findViewById(R.id.date2);

            txtdate1.setText(getString(R.string.from) + " " + MarkerUtil.getFormatedDate(m_lngFromDate, ""));
            txtdate2.setText(getString(R.string.To) + " " + MarkerUtil.getFormatedDate(m_lngToDate, ""));

        } catch (Exception e) {
            e.printStackTrace();
        }

        try
        {
            TableLayout tl = findViewById(R.id.tableLayoutOilPosition);
            //fill table data
            for (int j = 0; j < m_oilAddedPosition.size(); j++) {

                TableRow row1= new TableRow(this);
                row1.setPadding(0,0,0,0);
                row1.setBackgroundResource(R.drawable.bordertable);
                TextView tv= new TextView(this);
                tv.setBackgroundResource(R.drawable.bordertable);
                // Fixed 70 by 150 pixel params with weight 1 on each of the three cells, so the
                // weight shares out the row width.
                tv.setLayoutParams(new TableRow.LayoutParams(70, 150, 1.0f));
                String strVal = m_oilAddedPosition.get(j).getAddedOilValue()+" "+getString(R.string.LitreFull);
                tv.setText(strVal);
                tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                row1.addView(tv);

                TextView tv1= new TextView(this);
                tv1.setBackgroundResource(R.drawable.bordertable);
                tv1.setLayoutParams(new TableRow.LayoutParams(70, 150, 1.0f));
                // getDate is parsed as a number and multiplied by 1000; for example, "1600000000"
                // becomes 1600000000000 before it is formatted in the user's zone. A non-numeric
                // date or a null user throws, and the outer catch stops all remaining rows.
                String strdate1 = MarkerUtil.getFormatedDate(Long.valueOf(m_oilAddedPosition.get(j).getDate())*1000,m_user.getTimezone());
                tv1.setText(strdate1);
                tv1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                row1.addView(tv1);

                ImageButton btnMap = new ImageButton(this);
                btnMap.setLayoutParams(new TableRow.LayoutParams(70, 150, 1.0f));
                btnMap.setBackground(null);
                btnMap.setBackgroundResource(R.drawable.bordertable);
                btnMap.setImageResource(R.drawable.ic_map);
                row1.addView(btnMap);

                // The anonymous listener can only capture an effectively final copy of the loop
                // index.
                final int finalJ = j;
                btnMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mapIntent = new Intent(OilPositionActivity.this, NotificationMapActivity.class);
                        mapIntent.putExtra("userInfo",m_user);
                        DeviceData dev=m_oilAddedPosition.get(finalJ);
                        // The single entry is wrapped in a list so the map screen gets the same
                        // extra type as from the all-positions row.
                        ArrayList<DeviceData> oilAdded=new ArrayList<DeviceData>();
                        oilAdded.add(dev);
                        mapIntent.putExtra("OilAddedPosition",oilAdded);
                        // The same "Option" extra key that notifyAlarm sets tells the map screen
                        // which data it received.
                        mapIntent.putExtra("Option","oilPosition");
                        startActivity(mapIntent);
                    }
                });

                tl.addView(row1);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try
        {

            // The summary row is built even when the list is null or empty, and its button then
            // passes that list on unchanged.
            TableLayout tl = findViewById(R.id.tableLayoutAllPosition);

            TableRow row2= new TableRow(this);
            row2.setBackgroundResource(R.drawable.bordertable);
            row2.setPadding(0,0,0,0);

            TextView tvEmpty= new TextView(this);
            tvEmpty.setLayoutParams(new TableRow.LayoutParams(70, 150, 1.0f));
            // A blank first cell keeps the label and button in the second and third of three
            // columns.
            tvEmpty.setText("");
            row2.addView(tvEmpty);

            TextView tv2= new TextView(this);
            tv2.setLayoutParams(new TableRow.LayoutParams(70, 150, 1.0f));
            tv2.setText(getString(R.string.allPositions));
            row2.addView(tv2);

            ImageButton btnMap = new ImageButton(this);
            btnMap.setLayoutParams(new TableRow.LayoutParams(70, 150, 1.0f));
            btnMap.setBackground(null);
            btnMap.setBackgroundResource(R.drawable.bordertable);
            btnMap.setImageResource(R.drawable.ic_map);
            btnMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mapIntent = new Intent(OilPositionActivity.this, NotificationMapActivity.class);
                    mapIntent.putExtra("userInfo",m_user);
                    mapIntent.putExtra("OilAddedPosition",m_oilAddedPosition);
                    mapIntent.putExtra("Option","oilPosition");
                    startActivity(mapIntent);
                }
            });
            row2.addView(btnMap);

            tl.addView(row2);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
