/*
 * Binds each vehicle row of a total-consumption report: the name, one line with consumption and
 * oil added, one line with oil level and distance, a fixed report icon and the unplugged icon.
 * Labels come from string resources of the owning ReportGlobalConsuption activity. Rows are read
 * from the list passed to the constructor, which updateView refills and redraws.
 * updateViewWithoutRendering only stages rows, and refreshList copies them in and redraws.
 */
package gpstracker.lexusingenierie.com.lexustrack.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gpstracker.lexusingenierie.com.lexustrack.R;
import gpstracker.lexusingenierie.com.lexustrack.ReportGlobalConsuption;
import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceReportTotalConsAdapter extends ArrayAdapter<DeviceData>{

	/**
	 * Must be an Activity, because getView casts it for the layout inflater.
	 */
	Context context; 
	int layoutResourceId;    
	ArrayList<DeviceData> data = new ArrayList<DeviceData>();
	/** Rows given to updateViewWithoutRendering that refreshList has not shown yet. */
	ArrayList<DeviceData> m_newData = null;

	private String m_strSelectedDevKey = ""; 
	private final UserData m_user;
    HashMap <Integer, LinearLayout> m_hmLayout;
    private final ReportGlobalConsuption m_clsActivity;

	/**
	 * The given list object becomes data and is the list ArrayAdapter counts, so updates copy into
	 * it rather than replace it.
	 */
	public DeviceReportTotalConsAdapter(Context context, int layoutResourceId, ArrayList<DeviceData> data,UserData user, ReportGlobalConsuption activity) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.m_clsActivity = activity;
		this.m_user = user;
		m_hmLayout = new HashMap <Integer, LinearLayout>();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try{
			DeviceHolder holder = null;

			// A new view stores its looked-up children in its tag; a recycled view reuses them.
			if(convertView == null)
			{
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				convertView = inflater.inflate(layoutResourceId, parent, false);

				holder=new DeviceHolder();
				holder.textName = convertView.findViewById(R.id.textView1);
				holder.textConsumption = convertView.findViewById(R.id.txtConso1);
				holder.textOilLevel = convertView.findViewById(R.id.txtConso2);
				holder.btnShow = convertView.findViewById(R.id.imgViewList); 
				holder.textDevKey = convertView.findViewById(R.id.txtDevID); 
				holder.subLayout = convertView.findViewById(R.id.sublayout);
				holder.imgUnplug = convertView.findViewById(R.id.unpluggedicon);

				convertView.setTag(holder);
			}
			else
				holder = (DeviceHolder)convertView.getTag();

			final DeviceData device = data.get(position);

			holder.textName.setText(device.getDevName());
			// Each value is appended in its own try, so one failing value drops only its own part.
			// For example, if consumption fails, txtStatus stays "" and the line shows only " | "
			// followed by the oil-added text.
			String txtStatus = "";
			try {
				txtStatus = m_clsActivity.getString(R.string.consumption) + ": " + MarkerUtil.formatingDoubleFromString(device.getTotalConsuption());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				txtStatus += " | " + m_clsActivity.getString(R.string.OilAdded) + ": " + MarkerUtil.formatingDoubleFromString(device.getTotalOilAdded());
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.textConsumption.setText(txtStatus);
			// Reset so the second line does not start with the consumption text.
			txtStatus = "";
			try {
				txtStatus = m_clsActivity.getString(R.string.lvlwithoutunit) + ": " + MarkerUtil.formatingDoubleFromString(device.getTotalOilLevel());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				txtStatus += " | " + m_clsActivity.getString(R.string.distanceminiscule) + ": " + MarkerUtil.formatingDoubleFromString(device.getDistance());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			holder.textOilLevel.setText(txtStatus);
			// The same drawable is used for every row, whatever the device state.
			holder.btnShow.setImageResource(R.drawable.repitem);

			try {
				// Visible only for the exact string "1"; a null value throws here and leaves the
				// visibility of a recycled view unchanged.
				if(device.getLastBatteryLevel().equals("1"))
					holder.imgUnplug.setVisibility(View.VISIBLE);
					else
						holder.imgUnplug.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return convertView;
	}


	static class DeviceHolder
	{
		TextView textName;
		TextView textConsumption; // for the consumption
		TextView textOilLevel; // for the oil level and distance
		TextView textDevKey;
		
		ImageView btnShow;
		ImageView imgUnplug;
		LinearLayout subLayout;
	}
	
	/**
	 * Skips the copy when newData is data itself, since clearing first would empty both lists;
	 * then redraws.
	 */
	public void updateView(ArrayList<DeviceData> newData)
	{
		// The base adapter counts this same list, so the new rows are copied into it.
		if (newData != this.data) {
			this.data.clear();
			this.data.addAll(newData);
		}
		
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
	 * Takes the new rows without redrawing or looking up addresses. Call refreshList to show them.
	 */
	public void updateViewWithoutRendering(ArrayList<DeviceData> newData)
	{
		// The rows are kept aside: refreshList, on the main thread, puts them in the list the base
		// adapter counts, so the row count never changes from a background thread.
		m_newData = newData;
	}
	
	/**
	 * Copies the staged rows unless they are the data list itself, clears the staged reference so
	 * a repeat call only redraws, and notifies the list.
	 */
	public void refreshList()
	{
		if (m_newData != null && m_newData != this.data) {
			this.data.clear();
			this.data.addAll(m_newData);
		}
		m_newData = null;
		notifyDataSetChanged();
	}
}
