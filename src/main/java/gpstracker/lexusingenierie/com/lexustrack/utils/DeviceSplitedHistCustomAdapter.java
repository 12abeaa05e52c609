/*
 * Builds rows for history segments: each row shows a start time, then either a parking block with
 * the stopped duration or a running block with running duration, average speed and distance,
 * chosen by the raw record's power value. The constructor's list is shared with the base
 * ArrayAdapter. updateView copies new rows into it, runs MarkerUtil.getAdress and notifies at
 * once. updateViewWithoutRendering only stores the rows and runs getAdress, and refreshList must
 * follow to copy them in and notify. Most view updates sit in their own try, so one failing field
 * leaves the others set.
 */
package gpstracker.lexusingenierie.com.lexustrack.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import gpstracker.lexusingenierie.com.lexustrack.R;
import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;

import java.util.ArrayList;
import java.util.Collection;

public class DeviceSplitedHistCustomAdapter extends ArrayAdapter<DeviceData> {

    Context context;
    int layoutResourceId;

    /**
     * Replaced in the constructor by the caller's list, the same object the base adapter counts,
     * so it must only change where a notify follows.
     */
    ArrayList<DeviceData> data = new ArrayList<DeviceData>();
    /** Rows given to updateViewWithoutRendering that refreshList has not shown yet. */
    ArrayList<DeviceData> m_newData = null;
    private UserData m_user;

    public DeviceSplitedHistCustomAdapter(Context context, int layoutResourceId, ArrayList<DeviceData> data, UserData m_user) {
        super(context, layoutResourceId, data);

            try {
                this.layoutResourceId = layoutResourceId;
                this.context = context;
                this.data = data;
                this.m_user = m_user;
            }catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        DeviceHolder holder = null;

            try {
                if (row == null) {
                    // The context must be an Activity; a failed cast is caught below and the null
                    // row returned.
                    LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                    row = inflater.inflate(layoutResourceId, parent, false);

                    holder = new DeviceHolder();
                    holder.stateParking = row.findViewById(R.id.stateParking);
                    holder.stateRunning = row.findViewById(R.id.stateRunning);
                    holder.time = row.findViewById(R.id.time);
                    holder.pmoram = row.findViewById(R.id.pmoram);
                    holder.durationParking = row.findViewById(R.id.durationParking);
                    holder.durationRunning = row.findViewById(R.id.durationRunning);
                    holder.total = row.findViewById(R.id.total);
                    holder.speed = row.findViewById(R.id.speed);

                    // The holder kept in the tag is reused when the list passes this row back as
                    // convertView.
                    row.setTag(holder);
                } else {
                    holder = (DeviceHolder) row.getTag();
                }
                final DeviceData device = data.get(position);

                    try {
                        // The start time is parsed as a long and formatted in the user's time
                        // zone, not the device's.
                        holder.time.setText(MarkerUtil.getMinutesFromDate(Long.valueOf(device.getStartTime()), m_user.getTimezone()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                try {
                    // Cleared on every bind so a recycled row never keeps earlier text here.
                    holder.pmoram.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Power "0" selects the parking block; any other value selects running. A null
                // m_power throws here and the outer catch returns the row partly bound.
                if (device.getRawDataObject().m_power.equals("0")) {
                    try {
                        // Both visibilities are set each time because a recycled row may still
                        // show the other state.
                        holder.stateParking.setVisibility(View.VISIBLE);
                        holder.stateRunning.setVisibility(View.GONE);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    try {
                        holder.durationParking.setText(device.getFStoppedTime());
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                } else {
                    try {
                        holder.stateRunning.setVisibility(View.VISIBLE);
                        holder.stateParking.setVisibility(View.GONE);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    try {
                        holder.durationRunning.setText(device.getFRunningTime());
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    try {
                        // The average speed is parsed as a double and truncated, so "42.9" shows
                        // as "42 km/h".
                        holder.speed.setText("" + Double.valueOf(device.getSpeedMoy()).intValue() + " km/h" + "");
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    try {
                        // The distance string goes through MarkerUtil.formatingDoubleFromString
                        // and gets "km" appended.
                        holder.total.setText(MarkerUtil.formatingDoubleFromString(device.getDistance()) + "km");
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
            }catch(Exception e){
                e.printStackTrace();
            }

        return row;
    }

    public void updateView(ArrayList<DeviceData> data) {
        // The base adapter counts this same list, so the new rows are copied into it.
        if (data != this.data) {
            // Skipped when the caller passes the adapter's own list, since clearing it first would
            // also empty the source of addAll.
            this.data.clear();
            this.data.addAll(data);
        }

        // MarkerUtil.getAdress runs over the stored rows before the list is redrawn.
        MarkerUtil.getAdress(this.data, context);

        notifyDataSetChanged();
    }

    /**
     * Like updateView, but the rows are shown only by refreshList: call it afterwards.
     */
    public void updateViewWithoutRendering(ArrayList<DeviceData> data) {
        // The rows are kept aside: refreshList, on the main thread, puts them in the list the base
        // adapter counts, so the row count never changes from a background thread.
        m_newData = data;

        // Runs on the incoming list, not the shown one, so the shown rows stay as they are until
        // refreshList.
        MarkerUtil.getAdress(data, context);
    }

    public void refreshList() {
        // With nothing pending this only redraws; the same-list check guards the copy as in
        // updateView.
        if (m_newData != null && m_newData != this.data) {
            this.data.clear();
            this.data.addAll(m_newData);
        }
        // Reset so a later refreshList without a new update does not copy the same rows again.
        m_newData = null;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; changes made through it appear only after a notify.
     */
    public ArrayList<DeviceData> getData() {
        return this.data;
    }

    /**
     * Each mutator changes the shared list and then notifies; a failure is printed and no notify
     * follows.
     */
    @Override
    public void add(DeviceData object) {
        try {
            data.add(object);
            notifyDataSetChanged();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void addAll(Collection<? extends DeviceData> collection) {
        try {
            data.addAll(collection);
            notifyDataSetChanged();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void insert(DeviceData object, int index) {
        try {
            data.add(index, object);
            notifyDataSetChanged();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void remove(DeviceData object) {
        try {
            data.remove(object);
            notifyDataSetChanged();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void clear() {
        try {
            data.clear();
            notifyDataSetChanged();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /* *********************************
     * We use the holder pattern
     * It makes the view faster and avoid finding the component
     * **********************************
     */
    static class DeviceHolder {
        LinearLayout stateParking;
        LinearLayout stateRunning;
        TextView durationParking;
        TextView durationRunning;
        TextView pmoram;
        TextView time;
        TextView speed;
        TextView total;
    }
}
