/*
 * List adapter for device positions. Each row shows the name, address, distance, time since the
 * last event, position date, a marker icon from ignition, speed and heading, a signal icon, and an
 * unplugged icon when the last battery level is "1". Server settings are parsed once in the
 * constructor from the saved "SERVER_INFO" string and passed to last-event formatting. The adapter
 * shares one list with its ArrayAdapter base and uses the same deferred refresh:
 * updateViewWithoutRendering stores rows, and refreshList copies them in. Unlike the other
 * adapters, updateView here also starts the address lookup on the shared list.
 */
package gpstracker.lexusingenierie.com.lexustrack.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gpstracker.lexusingenierie.com.lexustrack.R;
import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.ServerData;

import java.util.ArrayList;
import java.util.Collection;

public class DeviceCustomAdapter extends ArrayAdapter<DeviceData> {

    Context context;
    int layoutResourceId;
    ArrayList<DeviceData> data = new ArrayList<DeviceData>();
    /** Rows given to updateViewWithoutRendering that refreshList has not shown yet. */
    ArrayList<DeviceData> m_newData = null;
    private SharedPreferences sharedpreferences;
    /**
     * Stays null when "SERVER_INFO" was never saved or its parsing throws; lateEventDate then
     * receives null.
     */
    private ServerData mServerData;

    public DeviceCustomAdapter(Context context, int layoutResourceId,

                               ArrayList<DeviceData> data) {
        super(context, layoutResourceId, data);
        try {
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
            // getContext() returns the same context that was passed to the base constructor.
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            if (sharedpreferences != null) {
                String st = sharedpreferences.getString("SERVER_INFO", null);
                if (st != null) {
                    mServerData = new ParseData().parseServerData(st);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        DeviceHolder holder = null;
        try {
            // A new row is inflated only when no recycled view is given; the holder kept in the
            // tag caches its eight child views.
            if (row == null) {
                LayoutInflater inflater = ((Activity) context)
                        .getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new DeviceHolder();
                holder.textName = row.findViewById(R.id.textView1);
                holder.textAddress = row.findViewById(R.id.textView2);
                holder.textKM = row.findViewById(R.id.textViewKM);
                holder.textDate = row.findViewById(R.id.textView3);
                holder.btnShow = row.findViewById(R.id.imgViewList);
                holder.btnSignal = row.findViewById(R.id.imgViewSignal);
                holder.imgUnplug = row.findViewById(R.id.unpluggedicon);
                holder.textLastEvent = row.findViewById(R.id.textLastEvent);

                row.setTag(holder);
            } else {
                holder = (DeviceHolder) row.getTag();
            }

            DeviceData device = data.get(position);

            // Each field sits in its own try block, so a missing value such as a null address
            // leaves the other fields filled.
            try {
                holder.textName.setText(device.getDevName());
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                holder.textAddress.setText(device.getFormatedAdress());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The " | " prefix separates the distance from the address shown before it.
                holder.textKM.setText(" | " + device.getFormatedDistance());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                holder.textLastEvent.setText(MarkerUtil.lateEventDate(device.getLastEventTime(),device.getTimezone(),mServerData));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // getDate holds seconds as text, multiplied by 1000 to give milliseconds, so "120"
                // becomes 120000. Non-numeric text throws, the catch prints it, and the view keeps
                // its earlier text.
                holder.textDate.setText(MarkerUtil
                        .getFormatedDate(Long.valueOf(device.getDate()) * 1000, device.getTimezone()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The ignition value comes from the device's raw data object, together with speed,
                // heading description and date.
                holder.btnShow.setImageResource(MarkerUtil.getDefImageMarker(device.getRawDataObject().getIgnition(),
                        device.getSpeed(), device.getHeadingDesc(), device.getDate(), false, true));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {

                holder.btnSignal.setImageResource(MarkerUtil.getSignal(device));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Only the exact string "1" shows the unplugged icon; any other value hides it,
                // and a null value ends in the catch.
                if(device.getLastBatteryLevel().equals("1")){
                    holder.imgUnplug.setVisibility(View.VISIBLE);
                }else{
                    holder.imgUnplug.setVisibility(View.GONE);
                }
            } catch (Exception e) {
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
        // The lookup runs on the shared list after the copy, so it works on the same objects the
        // rows draw.
        MarkerUtil.getAdress(this.data, context);
        notifyDataSetChanged();
    }

    /**
     * Takes the new rows and starts the address lookup without redrawing. Call refreshList
     * afterwards.
     */
    public void updateViewWithoutRendering(ArrayList<DeviceData> mdata) {
        // The rows are kept aside: refreshList, on the main thread, puts them in the list the base
        // adapter counts, so the row count never changes from a background thread.
        m_newData = mdata;
        MarkerUtil.getAdress(mdata, context);
    }

    public void refreshList() {
        // The identity check keeps clear() from emptying the source list when it is already the
        // shared list.
        if (m_newData != null && m_newData != this.data) {
            this.data.clear();
            this.data.addAll(m_newData);
        }
        // Reset so that a repeated refreshList only redraws.
        m_newData = null;
        notifyDataSetChanged();
    }

    public ArrayList<DeviceData> getData() {
        return data;
    }

    static class DeviceHolder {
        TextView textName;
        TextView textAddress;
        TextView textKM;
        TextView textDate;
        public TextView textLastEvent;
        ImageView btnShow, btnSignal,imgUnplug;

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
            // An out-of-range index throws, and the catch prints it, leaving the list as it was.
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
