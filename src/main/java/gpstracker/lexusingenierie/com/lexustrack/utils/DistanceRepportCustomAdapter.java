/*
 * Builds list rows for device records, each with three text fields set to constant strings and a
 * marker icon chosen by MarkerUtil from ignition, speed, heading and date. The constructor's list
 * is also the one the base ArrayAdapter counts, so the mutators change it and then call
 * notifyDataSetChanged. Rows are recycled through a DeviceHolder kept in each row's tag.
 */
package gpstracker.lexusingenierie.com.lexustrack.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gpstracker.lexusingenierie.com.lexustrack.R;
import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;

import java.util.ArrayList;
import java.util.Collection;

public class DistanceRepportCustomAdapter extends ArrayAdapter<DeviceData> {

    Context context;
    int layoutResourceId;

    /**
     * Replaced in the constructor by the caller's list.
     */
    ArrayList<DeviceData> data = new ArrayList<DeviceData>();
    private final UserData m_user;

    public DistanceRepportCustomAdapter(Context context, int layoutResourceId, ArrayList<DeviceData> data, UserData m_user) {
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
                // The context must be an Activity; a failed cast is caught and the null row
                // returned.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new DeviceHolder();
                holder.textdate1 = row.findViewById(R.id.textView1Dist);
                holder.textdate2 = row.findViewById(R.id.textView2Dist);
                holder.textadress = row.findViewById(R.id.textView3Dist);

                holder.imgView = row.findViewById(R.id.imgViewListDist);

                // The tag keeps the holder so a recycled row skips the lookups.
                row.setTag(holder);
            } else {
                holder = (DeviceHolder) row.getTag();
            }
            // The record is used only to pick the icon.
            final DeviceData device = data.get(position);

            holder.textdate1.setText("date1");
            holder.textdate2.setText("date2");
            holder.textadress.setText("adress");
            // The last two flags are false and true, as in the speed report adapter.
            holder.imgView.setImageResource(MarkerUtil.getDefImageMarker(device.getRawDataObject().getIgnition(), device.getSpeed(), device.getHeadingDesc(), device.getDate(), false, true));
        }catch(Exception e){
            // Failures are only printed; the row is returned as far as it was bound.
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
        TextView textdate1;
        TextView textdate2;
        TextView textadress;
        ImageView imgView;
    }
}
