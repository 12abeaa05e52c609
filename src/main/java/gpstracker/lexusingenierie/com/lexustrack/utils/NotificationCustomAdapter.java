/*
 * An adapter that renders device notifications, one row per DeviceData, showing the device name,
 * the notification description, a formatted date, a type icon and a map button. getView inflates a
 * row or reuses one and caches its views in a DeviceHolder. The row's button opens
 * NotificationMapActivity for that device. The add, addAll, insert, remove and clear overrides
 * change data, the list handed to the superclass, and then call notifyDataSetChanged so the list
 * view redraws.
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

public class NotificationCustomAdapter extends ArrayAdapter<DeviceData> {

    /**
     * The layout inflated for each new row. It must contain every view id looked up in getView.
     */
    int layoutResourceId;
    Context context;
    ArrayList<DeviceData> data = new ArrayList<DeviceData>();

    private final UserData m_user;

    public NotificationCustomAdapter(Context context, int layoutResourceId,ArrayList<DeviceData> data,UserData user) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.m_user = user;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        try{
        DeviceHolder holder = null;

        if (row == null) {
            // This cast requires an Activity context. If it or any later step throws, the error is
            // printed and row is returned as it stands, which is null for a fresh row.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new DeviceHolder();
            holder.textName = row.findViewById(R.id.textView1);

            holder.textAddress = row.findViewById(R.id.textView2);

            holder.textDate = row.findViewById(R.id.textView3);
            holder.btnShow = row.findViewById(R.id.btnMap);
            holder.imgView = row.findViewById(R.id.imgViewList);
            // Keeping the holder on the row lets a recycled row skip the findViewById lookups in
            // the else branch.
            row.setTag(holder);

        } else {
            holder = (DeviceHolder) row.getTag();
        }

        final DeviceData device = data.get(position);
        holder.textName.setText(device.getDevName());
          holder.textAddress.setText(device.getNotificationDesc());
        // The stored date is read as seconds and multiplied by 1000 into milliseconds, so
        // 1,000,000 becomes 1,000,000,000. It is then formatted in the device's own timezone.
        holder.textDate.setText(MarkerUtil.getFormatedDate(Long.valueOf(device.getDate())*1000,device.getTimezone()));

        holder.imgView.setImageResource(MarkerUtil.getNotificationImageMarker(device.getNotificationType()));

        // A new listener is set on every bind, so a recycled row's button opens the device now
        // shown rather than the one the row held before.
        holder.btnShow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {                    // create a new Intent
                Intent i = new Intent(getContext(), NotificationMapActivity.class);

                        // The map screen receives the user, the device and the notification type
                        // under the keys "userInfo", "selectedDev" and "Option".
                        i.putExtra("userInfo",m_user);
                        i.putExtra("selectedDev",device);
                i.putExtra("Option",device.getNotificationType());
                        getContext().startActivity(i);

            }
        });}
        catch (Exception e) {

            e.printStackTrace();}

        return row;
    }

    @Override
    public void add( DeviceData object) {
        try{
            data.add(object);
            notifyDataSetChanged();
        }
        catch (Exception e) {
            e.printStackTrace();}
    }

    @Override
    public void addAll(Collection<? extends  DeviceData> cObj) {
        try{
            data.addAll(cObj);
            notifyDataSetChanged();
        }
        catch (Exception e) {
            e.printStackTrace();}
    }

    @Override
    public void insert(DeviceData object, int index) {
        try{
            data.add(index, object);
            notifyDataSetChanged();
        }
        catch (Exception e) {
            e.printStackTrace();}
    }

    @Override
    public void remove( DeviceData object) {
        try{
            data.remove(object);
            notifyDataSetChanged();
        }
        catch (Exception e) {
            e.printStackTrace();}
    }

    @Override
    public void clear() {
        try{
            data.clear();
            notifyDataSetChanged();
        }
        catch (Exception e) {
            e.printStackTrace();}
    }

    /**
     * Returns -1 if reading the size throws; otherwise returns the number of items in data.
     */
    public int size()
    {int temp=-1;
        try{
            temp= data.size();
        }
        catch (Exception e) {
        }

        return  temp;
    }

    static class DeviceHolder {
        TextView textName;
        TextView textAddress;
        TextView textDate;
        ImageButton btnShow;
        ImageView imgView;
     }

}
