/*
 * List adapter that shows, for each device, its name, expiry date, days left before expiry and a
 * colored bar: green above 20 days, orange above 10, red otherwise. The adapter and its
 * ArrayAdapter base share one list, so the row count always matches the rows drawn. updateView
 * replaces the contents at once. updateViewWithoutRendering stores new rows and starts the
 * MarkerUtil address lookup, and refreshList later copies those rows in and redraws. The
 * overridden mutators edit the shared list directly and redraw.
 */
package gpstracker.lexusingenierie.com.lexustrack.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import gpstracker.lexusingenierie.com.lexustrack.R;
import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DeviceAbonementAdapter extends ArrayAdapter<DeviceData> {

    /**
     * Must be an Activity, because getView casts it to get the layout inflater.
     */
    Context context;
    int layoutResourceId;
    ArrayList<DeviceData> data = new ArrayList<DeviceData>();
    /** Rows given to updateViewWithoutRendering that refreshList has not shown yet. */
    ArrayList<DeviceData> m_newData = null;

    public DeviceAbonementAdapter(Context context, int layoutResourceId,

                                  ArrayList<DeviceData> data) {
        // ArrayAdapter keeps this same list for getCount and getItem. updateView copies the new
        // rows into it, and the mutators below edit it.
        super(context, layoutResourceId, data);
        try {
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        DeviceHolder holder = null;
        try {
            if (row == null) {
                // A new row is inflated only when no recycled view is given; its holder is stored
                // in the tag so reused rows skip findViewById.
                LayoutInflater inflater = ((Activity) context)
                        .getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new DeviceHolder();
                holder.textName = row.findViewById(R.id.textView1);
                holder.textDate = row.findViewById(R.id.textView2);
                holder.textDateDiff = row.findViewById(R.id.textView3);
                holder.progress = row.findViewById(R.id.pbTask);

                row.setTag(holder);
            } else {
                holder = (DeviceHolder) row.getTag();
            }

            DeviceData Object = data.get(position);

            try {
                holder.textName.setText(Object.getDevName());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Only NumberFormatException is caught here; other exceptions go to the outer
                // catch, which returns the row partly filled.
                holder.textDate.setText(Object.getExpiredDate());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {

                String mExpiredDate = Object.getExpiredDate();
                // Expects "dd/MM/yyyy", for example "15/03/2030". Locale.ENGLISH keeps parsing
                // independent of the device locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                Date m_datevalue = dateFormat.parse(mExpiredDate);
                Date today = new Date();

                long diff = m_datevalue.getTime() - today.getTime();

                // TimeUnit.convert truncates toward zero, so 36 hours left gives 1 day. An expiry
                // 36 hours in the past gives -1, which the next line clamps to 0.
                long difference = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                if (difference < 0)
                    difference = 0;

                holder.textDateDiff.setText(difference + " Jours");

                Long percence = (System.currentTimeMillis() * 100) / m_datevalue.getTime();
                if (percence < 0)
                    percence = 0l;


                // The progress value is always 0, so only the background color shows the status.
                holder.progress.setProgress(0);

                // Worked cases: 25 days gives green, 15 gives orange (229, 148, 0), and 10 or
                // fewer, including an expired subscription clamped to 0, gives red.
                if (difference > 20) {

                    holder.progress.setBackgroundColor(Color.GREEN);

                } else if (difference > 10) {

                    holder.progress.setBackgroundColor(Color.rgb(229, 148, 0));
                } else {

                    holder.progress.setBackgroundColor(Color.RED);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    public void updateView(ArrayList<DeviceData> mdata) {
        // The base adapter counts this same list, so the new rows are copied into it.
        if (mdata != this.data) {
            this.data.clear();
            this.data.addAll(mdata);
        }
        notifyDataSetChanged();
    }

    /**
     * Takes the new rows and starts the address lookup without redrawing. Call refreshList when the
     * list should update.
     */
    public void updateViewWithoutRendering(ArrayList<DeviceData> mdata) {
        // The rows are kept aside: refreshList, on the main thread, puts them in the list the base
        // adapter counts, so the row count never changes from a background thread.
        m_newData = mdata;
        // The lookup runs on the passed list, whose objects refreshList later copies into the
        // shared list.
        MarkerUtil.getAdress(mdata, context);
    }

    public void refreshList() {
        // The identity check matters: if m_newData were the shared list itself, clear() would
        // empty it before addAll, leaving no rows.
        if (m_newData != null && m_newData != this.data) {
            this.data.clear();
            this.data.addAll(m_newData);
        }
        // Reset so that a later refreshList with no new rows only redraws.
        m_newData = null;
        notifyDataSetChanged();
    }

    public ArrayList<DeviceData> getData() {
        return data;
    }

    static class DeviceHolder {
        TextView textName;
        TextView textDate;
        TextView textDateDiff;
        ProgressBar progress;
    }

    /**
     * Overridden so that changes go to this adapter's list and trigger a redraw; a failure is
     * printed rather than thrown.
     */
    @Override
    public void add(DeviceData object) {
        try {
            data.add(object);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addAll(Collection<? extends DeviceData> collection) {
        try {
            data.addAll(collection);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void insert(DeviceData object, int index) {
        try {
            // An index outside 0..size throws IndexOutOfBoundsException, which the catch prints,
            // and the list is left unchanged.
            data.add(index, object);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void remove(DeviceData object) {
        try {
            data.remove(object);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clear() {
        try {
            data.clear();
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
