/*
 * Builds list rows for device records, each showing speed with its unit, an address, a formatted
 * date and a marker icon, plus a button that opens NotificationMapActivity for that record. The
 * list given to the constructor is kept in data and is also the list the base ArrayAdapter was
 * built on, so add, addAll, insert, remove and clear change that shared list and then call
 * notifyDataSetChanged. Rows are recycled: each inflated row keeps a DeviceHolder in its tag, so
 * later binds skip the view lookups.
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

public class DeviceSpeedRepportCustomAdapter extends ArrayAdapter<DeviceData> {

    Context context;
    int layoutResourceId;

    /**
     * This empty list is replaced in the constructor by the caller's list, the same object the
     * base adapter counts.
     */
    ArrayList<DeviceData> data = new ArrayList<DeviceData>();
    private final UserData m_user;

    public DeviceSpeedRepportCustomAdapter(Context context, int layoutResourceId, ArrayList<DeviceData> data, UserData m_user) {
        super(context, layoutResourceId, data);

        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.m_user = m_user;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        DeviceHolder holder = null;
        try {
            if (row == null) {
                // The context must be an Activity; otherwise the cast throws, the catch below
                // prints it and the method returns the null row.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new DeviceHolder();

                holder.textName = row.findViewById(R.id.textView1);
                holder.textAddress = row.findViewById(R.id.textView2);
                holder.textDate = row.findViewById(R.id.textView3);
                holder.btnShow = row.findViewById(R.id.btnMap);
                holder.imgView = row.findViewById(R.id.imgViewList);

                // Storing the holder in the tag lets a recycled row reach its views again without
                // findViewById.
                row.setTag(holder);
            } else {
                holder = (DeviceHolder) row.getTag();
            }
            final DeviceData device = data.get(position);

            holder.textName.setText(device.getSpeed() + " (" + device.getSpeedUnit() + ")");
            holder.textAddress.setText(device.getAdress());
            // The stored date is multiplied by 1000 before formatting in the device's own time
            // zone, e.g. 1700 becomes 1700000.
            holder.textDate.setText(MarkerUtil.getFormatedDate(Long.valueOf(device.getDate())*1000, device.getTimezone()));

            holder.imgView.setImageResource(MarkerUtil.getDefImageMarker(device.getRawDataObject().getIgnition(), device.getSpeed(), device.getHeadingDesc(), device.getDate(), false, true));

            // The listener is set on every bind because a recycled row may now show another
            // position, and it must capture this row's device.
            holder.btnShow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent mapIntent = new Intent(getContext(), NotificationMapActivity.class);
                    // Both objects travel as intent extras under the keys "userInfo" and
                    // "selectedDev".
                    mapIntent.putExtra("userInfo", m_user);
                    mapIntent.putExtra("selectedDev", device);
                    getContext().startActivity(mapIntent);
                }
            });
        }catch(Exception e){
            // Any failure is only printed, and the row is returned with whatever fields were
            // already set.
            e.printStackTrace();
        }
        return row;
    }

    @Override
    public void add(DeviceData object) {
        try{
            data.add(object);
            notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void addAll(Collection<? extends DeviceData> collection) {
        try{
            data.addAll(collection);
            notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void insert(DeviceData object, int index) {
        try{
            data.add(index, object);
            notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void remove(DeviceData object) {
        try{
            data.remove(object);
            notifyDataSetChanged();
        }catch (Exception e){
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

    /**
     * Returns the list size, or -1 if reading it throws, for example when data is null.
     */
    public int size() {
        int ret = -1;
            try {
                ret = data.size();
            }catch(Exception e){
            }
        return ret;
    }

    /**
     * Caches one row's views between binds.
     */
    static class DeviceHolder {
        TextView textName;
        TextView textAddress;
        TextView textDate;
        ImageButton btnShow;
        ImageView imgView;
    }
}
