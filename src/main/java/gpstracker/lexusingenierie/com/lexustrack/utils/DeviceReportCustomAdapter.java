/*
 * Binds each vehicle row of a report list: name, formatted address, last report time, status
 * marker, signal icon, distance and an unplugged icon, plus five report buttons. The speed button
 * shows a dialog shared by all rows. The temperature, probe, CAN bus and distance buttons each
 * open their own report activity with the user, the device and a from/to range computed at click
 * time. Rows are read from the list passed to the constructor, and the update methods refill that
 * same list in place. Both update paths call MarkerUtil.getAdress on the new rows; the staged path
 * shows them only when refreshList runs.
 */
package gpstracker.lexusingenierie.com.lexustrack.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gpstracker.lexusingenierie.com.lexustrack.ConsuptionActivity;
import gpstracker.lexusingenierie.com.lexustrack.R;
import gpstracker.lexusingenierie.com.lexustrack.SondeGSMActivity;
import gpstracker.lexusingenierie.com.lexustrack.SummaryReportActivity;
import gpstracker.lexusingenierie.com.lexustrack.TemperatureActivity;
import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class in charge of displaying the list of equipment with its report buttons
 */
public class DeviceReportCustomAdapter extends ArrayAdapter<DeviceData>{

    /**
     * Must be an Activity, because getView casts it to obtain the layout inflater.
     */
    Context context;
    int layoutResourceId;
    /**
     * getView reads rows from this field by position. The row count ArrayAdapter reports comes
     * from the list given to the constructor, which stays this field: updates copy into it.
     */
    ArrayList<DeviceData> data = new ArrayList<>();
    /** Rows given to updateViewWithoutRendering that refreshList has not shown yet. */
    ArrayList<DeviceData> m_newData = null;

    /**
     * Key of the device whose speed, temperature, probe or distance button was last tapped; it
     * stays empty until then, and the CAN bus button leaves it unchanged.
     */
    private String m_strSelectedDevKey = "";
    private final UserData m_user;
    /**
     * Maps a row position to the sub-layout of the view last bound there; each bind overwrites the
     * entry, and nothing here removes one.
     */
    HashMap <Integer, LinearLayout> m_hmLayout;
    /**
     * One dialog shared by every row. It receives no device itself, so the tapped row is known
     * only through getSelectedDevKey.
     */
    private final Dialog m_SpeedDialog;

    /**
     * The given list object becomes data and is also the list ArrayAdapter counts, so the update
     * methods refill it instead of replacing the field.
     */
    public DeviceReportCustomAdapter(Context context, int layoutResourceId, ArrayList<DeviceData> data
            , Dialog speedDialog,UserData user) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.m_user = user;
        m_hmLayout = new HashMap<>();
        this.m_SpeedDialog = speedDialog;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try{
            DeviceHolder holder;

            // A new view has its children looked up once and stored in its tag; a recycled view
            // reuses that holder and keeps its old contents until they are overwritten below.
            if(convertView == null)
            {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(layoutResourceId, parent, false);

                holder=new DeviceHolder();
                holder.textName = convertView.findViewById(R.id.textView1);
                holder.textAddress = convertView.findViewById(R.id.textView2);
                holder.textDate = convertView.findViewById(R.id.textView3);
                holder.btnShow = convertView.findViewById(R.id.imgViewList);
                holder.textDevKey = convertView.findViewById(R.id.txtDevID);
                holder.btnSpeed = convertView.findViewById(R.id.speedBtn);
                holder.btnTemp = convertView.findViewById(R.id.tempBtn);
                holder.btnSonde = convertView.findViewById(R.id.btnSonde);
                holder.btnDistance = convertView.findViewById(R.id.distanceBtn);
                holder.btnCanBus = convertView.findViewById(R.id.canbusBtn);
                holder.subLayout = convertView.findViewById(R.id.sublayout);
                holder.btnSignal = convertView.findViewById(R.id.imgViewSignal);
                holder.textKM = convertView.findViewById(R.id.textViewKM);
                holder.imgUnplug = convertView.findViewById(R.id.unpluggedicon);
                convertView.setTag(holder);
            }
            else
                holder = (DeviceHolder)convertView.getTag();

            // Final so each listener below captures this row's device.
            final DeviceData device = data.get(position);

            holder.textName.setText(device.getDevName());

            holder.textAddress.setText(device.getFormatedAdress());

            // The stored date is multiplied by 1000 before formatting in the device's time zone;
            // for example, 1500 becomes 1500000.
            holder.textDate.setText(MarkerUtil.getFormatedDate(Long.valueOf(device.getDate()) * 1000, device.getTimezone()));

            holder.btnShow.setImageResource(MarkerUtil.getDefImageMarker(device.getRawDataObject().getIgnition(), device.getSpeed(), device
                    .getHeadingDesc(), device.getDate(), false, true));

            holder.textDevKey.setText(device.getKey());

            holder.btnSignal.setImageResource(MarkerUtil.getSignal(device));

            // A failure here leaves the previous distance text and lets the rest of the row bind.
            try {
                holder.textKM.setText(" " + device.getFormatedDistance());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // in charge of displaying (or not) the unplugged icon
            try {
                // The icon shows only for the exact string "1"; any other value hides it. If the
                // value is null, the exception is caught and the icon keeps the visibility a
                // recycled view already had.
                if(device.getLastBatteryLevel().equals("1"))
                    holder.imgUnplug.setVisibility(View.VISIBLE);
                else
                    holder.imgUnplug.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }



            m_hmLayout.put(position, holder.subLayout);

            // Listeners are set again on every bind, so a recycled row's buttons target the device
            // it now shows.
            holder.btnSpeed.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try{
                    m_strSelectedDevKey = device.getKey();


                    // The key is stored before the dialog opens, so getSelectedDevKey already
                    // returns this row's key while the dialog is showing.
                    m_SpeedDialog.show();


                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });


            holder.btnTemp.setOnClickListener(new OnClickListener() {
                public void onClick(View v)
                {
                    try{
                        m_strSelectedDevKey = device.getKey();

                        Intent intent = new Intent(getContext(), TemperatureActivity.class);
                        intent.putExtra("userInfo", m_user);
                        intent.putExtra("selectedDev", device);
                        // The range is computed from the user's time zone at the moment of the
                        // tap, not when the row was drawn.
                        intent.putExtra("from", MarkerUtil.getFromDate(null, m_user.getTimezone()));
                        intent.putExtra("to", MarkerUtil.getToDate(null, m_user.getTimezone()));
                        getContext().startActivity(intent);



                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            holder.btnSonde.setOnClickListener(new OnClickListener() {
                public void onClick(View v)
                {
                    try{
                        m_strSelectedDevKey = device.getKey();

                        Intent intent = new Intent(getContext(), SondeGSMActivity.class);
                        intent.putExtra("userInfo", m_user);
                        intent.putExtra("selectedDev", device);
                        intent.putExtra("from", MarkerUtil.getFromDate(null, m_user.getTimezone()));
                        intent.putExtra("to", MarkerUtil.getToDate(null, m_user.getTimezone()));
                        getContext().startActivity(intent);



                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            // This handler has no try block, so an exception here is not caught by the adapter.
            holder.btnCanBus.setOnClickListener(new OnClickListener() {
                public void onClick(View v)
                {

                    long from = MarkerUtil.getFromDate(null, m_user.getTimezone());

                    long to = MarkerUtil.getToDate(null, m_user.getTimezone());

                    Intent intent = new Intent(getContext(), ConsuptionActivity.class);
                    intent.putExtra("userInfo", m_user);
                    intent.putExtra("selectedDev", device);
                    intent.putExtra("from", from);
                    intent.putExtra("to", to);
                    getContext().startActivity(intent);
                }
            });

            holder.btnDistance.setOnClickListener(new OnClickListener() {
                public void onClick(View v)
                {
                    try{
                        m_strSelectedDevKey = device.getKey();

                        Intent intent = new Intent(getContext(), SummaryReportActivity.class);
                        intent.putExtra("userInfo", m_user);
                        intent.putExtra("selectedDev", device);
                        intent.putExtra("from", MarkerUtil.getFromDate(null, m_user.getTimezone()));
                        intent.putExtra("to", MarkerUtil.getToDate(null, m_user.getTimezone()));
                        getContext().startActivity(intent);


                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });


        }catch(Exception e)
        {
            // A binding failure is printed, and the partly filled view, or null if inflation
            // failed, is returned.
            e.printStackTrace();
        }
        return convertView;
    }


    static class DeviceHolder
    {
        TextView textName;
        TextView textAddress;
        TextView textDate;
        TextView textDevKey;
        TextView textKM;

        ImageView btnShow;
        ImageView btnSignal;
        ImageView imgUnplug;

        Button btnSpeed;
        Button btnTemp;
        Button btnSonde;
        Button btnDistance;
        Button btnCanBus;

        LinearLayout subLayout;
    }

    /**
     * Refills the shared list, asks MarkerUtil for addresses on it and then redraws. Passing the
     * data list itself skips the copy, which would otherwise clear both before copying and leave
     * no rows.
     */
    public void updateView(ArrayList<DeviceData> newData)
    {
        // The base adapter counts this same list, so the new rows are copied into it.
        if (newData != this.data) {
            this.data.clear();
            this.data.addAll(newData);
        }

		// get the formated address:
        MarkerUtil.getAdress(data, context);

        // This runs after the address lookup has been called on the refreshed rows.
        notifyDataSetChanged();
    }

    public ArrayList<DeviceData> getData()
    {
        return data;
    }

    public String getSelectedDevKey()
    {
        return m_strSelectedDevKey;
    }

    public HashMap <Integer, LinearLayout> getLayouts()
    {
        return m_hmLayout;
    }

    /**
     * Takes the new rows and looks up their formatted addresses without redrawing. Call refreshList
     * afterwards to show them.
     */
    public void updateViewWithoutRendering(ArrayList<DeviceData> newData)
    {
        // The rows are kept aside: refreshList, on the main thread, puts them in the list the base
        // adapter counts, so the row count never changes from a background thread.
        m_newData = newData;

		// get the formated address:
        MarkerUtil.getAdress(newData, context);
    }

    public void refreshList()
    {
        // The identity check avoids emptying the list when the staged list is data itself.
        // Resetting m_newData makes a repeat call only redraw.
        if (m_newData != null && m_newData != this.data) {
            this.data.clear();
            this.data.addAll(m_newData);
        }
        m_newData = null;
        notifyDataSetChanged();
    }
}
