/*
 * An adapter that renders maintenance history items as rows showing the alarm value, the
 * notification value, a formatted time and a type icon. getView inflates a row or reuses one, with
 * its views cached in a DeviceHolder. The changing overrides update the backing list and then call
 * notifyDataSetChanged. getData hands out that same list.
 */
package gpstracker.lexusingenierie.com.lexustrack.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import gpstracker.lexusingenierie.com.lexustrack.R;
import gpstracker.lexusingenierie.com.lexustrack.data.MaintenanceHistDataItem;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;

import java.util.ArrayList;
import java.util.Collection;

public class NotificationMaintenanceHistAdapter extends ArrayAdapter<MaintenanceHistDataItem> {

    int layoutResourceId;
    Context context;
    ArrayList<MaintenanceHistDataItem> data = new ArrayList<MaintenanceHistDataItem>();

    /**
     * Its timezone formats the time of every row, whichever item the row shows.
     */
    private final UserData m_user;

    public NotificationMaintenanceHistAdapter(Context context, int layoutResourceId, ArrayList<MaintenanceHistDataItem> data, UserData user) {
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
            // Keeping the holder on the row lets recycled rows skip the findViewById lookups.
            row.setTag(holder);

        } else {
            holder = (DeviceHolder) row.getTag();
        }

        final MaintenanceHistDataItem item = data.get(position);
        holder.textName.setText(item.getValueAlarm());
          holder.textAddress.setText(item.getValueNotification());
        // The notification time is taken as seconds and scaled to milliseconds, so 2,500 becomes
        // 2,500,000. It is then formatted in the user's timezone rather than one stored per item.
        holder.textDate.setText(MarkerUtil.getFormatedDate(Long.valueOf(item.getNotificationTime())*1000,m_user.getTimezone()));

        // MarkerUtil picks the icon from the item type.
        holder.imgView.setImageResource(MarkerUtil.getMaintenanceICON(item.getType()));
        }
        catch (Exception e) {

            e.printStackTrace();}


        return row;
    }

    @Override
    public void add(MaintenanceHistDataItem object) {
        try{
            data.add(object);
            notifyDataSetChanged();
        }
        catch (Exception e) {
            e.printStackTrace();}
    }

    @Override
    public void addAll(Collection<? extends  MaintenanceHistDataItem> cObj) {
        try{
            data.addAll(cObj);
            notifyDataSetChanged();
        }
        catch (Exception e) {
            e.printStackTrace();}
    }

    /**
     * Returns the live backing list. Changes made through it reach the list view only after
     * notifyDataSetChanged is called.
     */
    public ArrayList<MaintenanceHistDataItem> getData() {
        return data;
    }

    @Override
    public void insert(MaintenanceHistDataItem object, int index) {
        try{
            data.add(index, object);
            notifyDataSetChanged();
        }
        catch (Exception e) {
            e.printStackTrace();}
    }

    @Override
    public void remove(MaintenanceHistDataItem object) {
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
     * Returns -1 if the size lookup throws; otherwise returns the number of items in data.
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

    /**
     * The row view cache. Here the name and address fields hold the alarm value and the
     * notification value.
     */
    static class DeviceHolder {
        TextView textName;
        TextView textAddress;
        TextView textDate;
        ImageButton btnShow;
        ImageView imgView;
     }

}
