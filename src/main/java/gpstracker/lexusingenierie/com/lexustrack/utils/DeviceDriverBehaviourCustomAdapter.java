/*
 * List adapter for driver-behaviour events. Each row shows an icon and a description chosen from
 * the event code io253, the event time, and a map button that opens NotificationMapActivity with
 * the user, the device and the description. For code "3" the description also gets the io254 value
 * in degrees and the speed in km/h. The adapter shares one list with its ArrayAdapter base and
 * uses the same deferred refresh as the other device adapters.
 */
package gpstracker.lexusingenierie.com.lexustrack.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import gpstracker.lexusingenierie.com.lexustrack.NotificationMapActivity;
import gpstracker.lexusingenierie.com.lexustrack.R;
import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;

import java.util.ArrayList;
import java.util.Collection;

public class DeviceDriverBehaviourCustomAdapter extends ArrayAdapter<DeviceData> {

    Context context;
    int layoutResourceId;
    ArrayList<DeviceData> data = new ArrayList<DeviceData>();
    /** Rows given to updateViewWithoutRendering that refreshList has not shown yet. */
    ArrayList<DeviceData> m_newData = null;
    /**
     * Sent as the "userInfo" extra whenever a row's map button is tapped.
     */
    private UserData m_user;

    public DeviceDriverBehaviourCustomAdapter(Context context, int layoutResourceId,

                                              ArrayList<DeviceData> data, UserData m_user) {
        super(context, layoutResourceId, data);
        try {
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
            this.m_user = m_user;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        DeviceHolder holder = null;
        try {
            if (row == null) {
                LayoutInflater inflater = ((Activity) context)
                        .getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new DeviceHolder();
                holder.eventDescription = row.findViewById(R.id.eventDescription);
                holder.dateEvent = row.findViewById(R.id.dateEvent);
                holder.stateBehaviourimg = row.findViewById(R.id.stateBehaviourimg);
                holder.btnMap = row.findViewById(R.id.btnMap);


                row.setTag(holder);
            } else {
                holder = (DeviceHolder) row.getTag();
            }

            DeviceData device = data.get(position);

            try {
                // The icon depends only on io253; a null raw data object or code ends in the catch
                // and leaves the recycled image.
                holder.stateBehaviourimg.setImageResource(MarkerUtil.getImageDriverBehaviour(device.getRawDataObject().getio253()));
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                String text = MarkerUtil.getDescriptionDriverBehaviour(device.getRawDataObject().getio253(), context);

                // Codes "1" and "2" keep the bare description; only "3" appends details.
                if (device.getRawDataObject().getio253().equals("1")) {

                } else if (device.getRawDataObject().getio253().equals("2")) {

                } else if (device.getRawDataObject().getio253().equals("3")) {
                    try {
                        // For example, io254 "12.5" with speed 47.8 gives the description followed
                        // by ": ", the formatted 12.5, "°", " - 47 " and the kmperhour string,
                        // because intValue truncates the speed.
                        text += ": " + MarkerUtil.formatingDouble(Double.valueOf(device.getRawDataObject().getio254()));
                        text += "°";
                        text += " - " + Double.valueOf("" + device.getSpeed()).intValue() + " " + context.getString(R.string.kmperhour);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
                holder.eventDescription.setText(text);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                holder.dateEvent.setText(MarkerUtil
                        .getFormatedDate(Long.valueOf(device.getDate())*1000, device.getTimezone()));
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The listener is set on every getView call, so a recycled button always opens the
            // device of its current row.
            holder.btnMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    Intent intent = new Intent(getContext(), NotificationMapActivity.class);
                    // putExtra with these objects compiles only because UserData and DeviceData
                    // are Serializable or Parcelable.
                    intent.putExtra("userInfo", m_user);
                    intent.putExtra("selectedDev", device);
                    intent.putExtra("Option", "DriverBehaviour");
                    // The description is recomputed from io253, so it is the bare text without the
                    // code "3" details.
                    intent.putExtra("OptionDetails", MarkerUtil.getDescriptionDriverBehaviour(device.getRawDataObject().getio253(), context));
                    // Started from the context given to the constructor.
                    getContext().startActivity(intent);
                }
            });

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
     * Takes the new rows and starts the address lookup without redrawing. Call refreshList
     * afterwards.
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
        // The identity check keeps clear() from emptying the source list when it is already the
        // shared list.
        if (m_newData != null && m_newData != this.data) {
            this.data.clear();
            this.data.addAll(m_newData);
        }
        m_newData = null;
        notifyDataSetChanged();
    }

    public ArrayList<DeviceData> getData() {
        return data;
    }

    static class DeviceHolder {
        TextView eventDescription;
        TextView dateEvent;
        ImageView  stateBehaviourimg;
        ImageButton  btnMap;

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
