/*
 * Binds each vehicle row of a maintenance list: name, formatted address, last report time, status
 * marker, signal icon and distance, plus six buttons. Five of the buttons record the device key
 * and open MaintenanceDetailType1Activity with the user, the device and a pair of maintenance type
 * strings. The sixth button hands the device to the owning MaintenanceActivity's editVehicle. Rows
 * are read from the list passed to the constructor, and the update methods refill that same list
 * in place. updateViewWithoutRendering stages new rows and looks up their addresses; the rows
 * appear only when refreshList copies them in and notifies the list.
 */
package gpstracker.lexusingenierie.com.lexustrack.utils;

import android.app.Activity;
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

import gpstracker.lexusingenierie.com.lexustrack.MaintenanceActivity;
import gpstracker.lexusingenierie.com.lexustrack.MaintenanceDetailType1Activity;
import gpstracker.lexusingenierie.com.lexustrack.R;
import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceMaintenanceCustomAdapter extends ArrayAdapter<DeviceData>{

	/**
	 * Must be an Activity, because getView casts it to get a layout inflater; the click handlers
	 * also read string resources through it.
	 */
	Context context; 
	/**
	 * Row layout inflated for each new row view; it must contain every view id that getView looks
	 * up, or the binding throws.
	 */
	int layoutResourceId;    
	/**
	 * getView reads rows from this field by position. The row count ArrayAdapter reports comes
	 * from the list given to the constructor, which stays this field: updates copy into it.
	 */
	ArrayList<DeviceData> data = new ArrayList<DeviceData>();
	/** Rows given to updateViewWithoutRendering that refreshList has not shown yet. */
	ArrayList<DeviceData> m_newData = null;

	/**
	 * Key of the device whose detail screen one of the five maintenance buttons last opened; it
	 * stays empty until such a tap.
	 */
	private String m_strSelectedDevKey = ""; 
	private final UserData m_user;
    /**
     * Maps a row position to the sub-layout of the view last bound at that position. Entries are
     * added or overwritten on every bind and are never removed here.
     */
    HashMap <Integer, LinearLayout> m_hmLayout;
    /**
     * Receives editVehicle calls from the edit button of any row.
     */
    private final MaintenanceActivity m_clsActivity;
    
	/**
	 * The given list object becomes data and is also the list handed to ArrayAdapter, so refilling
	 * data changes the row count the base adapter reports.
	 */
	public DeviceMaintenanceCustomAdapter(MaintenanceActivity clsActivity,Context context, int layoutResourceId, ArrayList<DeviceData> data,UserData user) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.m_clsActivity = clsActivity;
		this.m_user = user;
		m_hmLayout = new HashMap <Integer, LinearLayout>();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try{
			DeviceHolder holder = null;

			// A new row view has its child views looked up once and stored in its tag; a recycled
			// view reuses that holder, so its fields still show the previous row until they are
			// overwritten below.
			if(convertView == null)
			{
				// If context is not an Activity, this cast throws; the outer catch prints the
				// error and null is returned for the row.
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				convertView = inflater.inflate(layoutResourceId, parent, false);

				holder=new DeviceHolder();
				holder.textName = convertView.findViewById(R.id.textView1);
				holder.textAddress = convertView.findViewById(R.id.textView2);
				holder.textDate = convertView.findViewById(R.id.textView3);
				holder.btnShow = convertView.findViewById(R.id.imgViewList); 
				holder.textDevKey = convertView.findViewById(R.id.txtDevID); 
				holder.drainBtn = convertView.findViewById(R.id.drainBtn);
				holder.cardBtn = convertView.findViewById(R.id.cardBtn);
				holder.visiteBtn = convertView.findViewById(R.id.visiteBtn);
				holder.insuranceBtn = convertView.findViewById(R.id.insuranceBtn);
				holder.interviewsBtn = convertView.findViewById(R.id.interviewsBtn);
				holder.editVehicle = convertView.findViewById(R.id.editVehicle);
				holder.subLayout = convertView.findViewById(R.id.sublayout);
				holder.btnSignal = convertView.findViewById(R.id.imgViewSignal); 
				holder.textKM = convertView.findViewById(R.id.textViewKM);

				convertView.setTag(holder);
			}
			else
				holder = (DeviceHolder)convertView.getTag();

			// Final so the click listeners below capture this row's device, not whatever the
			// recycled view shows later.
			final DeviceData device = data.get(position);

			holder.textName.setText(device.getDevName());
			holder.textAddress.setText(device.getFormatedAdress());
			// The stored date is scaled by 1000 before formatting in the device's own time zone;
			// for example, 1500 becomes 1500000.
			holder.textDate.setText(MarkerUtil.getFormatedDate((Long.valueOf(device.getDate()) * 1000) , device.getTimezone()));
			
			// The marker image is chosen from ignition, speed, heading and date; the two boolean
			// flags are passed as fixed values for every row.
			holder.btnShow.setImageResource(MarkerUtil.getDefImageMarker(device.getRawDataObject().getIgnition(), device.getSpeed(), device.getHeadingDesc(), device.getDate(), false, true));

			holder.textDevKey.setText(device.getKey());
			
			holder.btnSignal.setImageResource(MarkerUtil.getSignal(device));
			
			// If the distance cannot be formatted, the text keeps whatever a recycled view showed
			// before, and the rest of the row is still bound.
			try {
				holder.textKM.setText(" " + device.getFormatedDistance());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Recorded on every bind, so a position scrolled into view again replaces its earlier
			// entry.
			m_hmLayout.put(position, holder.subLayout);

			// Listeners are replaced on every bind, so a recycled row's buttons always act on the
			// device now shown in that row.
			holder.drainBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v)
				{
						try{
							m_strSelectedDevKey = device.getKey();
		
							// Each detail screen gets the user, the device, a type_maintenance
							// value, a displayMaintenanceValue and a localized title; only these
							// strings differ between the five buttons.
							Intent intent = new Intent(getContext(), MaintenanceDetailType1Activity.class);
							intent.putExtra("userInfo", m_user);
							intent.putExtra("selectedDev", device);
							intent.putExtra("type_maintenance", "drain");
							intent.putExtra("displayMaintenanceValue", "drain");
							intent.putExtra("maintenanceTitle", context.getString(R.string.drainOp));
							getContext().startActivity(intent);
		
		
		
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
			});

			holder.cardBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) 
				{
						try{
							m_strSelectedDevKey = device.getKey();
		
							Intent intent = new Intent(getContext(), MaintenanceDetailType1Activity.class);
							intent.putExtra("userInfo", m_user);
							intent.putExtra("selectedDev", device);
							intent.putExtra("type_maintenance", "card");
							intent.putExtra("displayMaintenanceValue", "card");
							intent.putExtra("maintenanceTitle", context.getString(R.string.card));
							getContext().startActivity(intent);
		
		
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
			});

			holder.insuranceBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) 
				{
					try{
						m_strSelectedDevKey = device.getKey();
		
						Intent intent = new Intent(getContext(), MaintenanceDetailType1Activity.class);
						intent.putExtra("userInfo", m_user);
						intent.putExtra("selectedDev", device);
						intent.putExtra("type_maintenance", "insurance");
						intent.putExtra("maintenanceTitle", context.getString(R.string.insurance));
						// Insurance and visit share the display value insurance_visite while
						// keeping different type_maintenance values.
						intent.putExtra("displayMaintenanceValue", "insurance_visite");
						getContext().startActivity(intent);
		
		
		
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			
			holder.visiteBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) 
				{
					try{
						m_strSelectedDevKey = device.getKey();
		
						Intent intent = new Intent(getContext(), MaintenanceDetailType1Activity.class);
						intent.putExtra("userInfo", m_user);
						intent.putExtra("selectedDev", device);
						intent.putExtra("type_maintenance", "visit");
						intent.putExtra("maintenanceTitle", context.getString(R.string.visite));
						intent.putExtra("displayMaintenanceValue", "insurance_visite");
						getContext().startActivity(intent);
		
		
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
			});

			holder.interviewsBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) 
				{
					try{
						m_strSelectedDevKey = device.getKey();
		
						Intent intent = new Intent(getContext(), MaintenanceDetailType1Activity.class);
						intent.putExtra("userInfo", m_user);
						intent.putExtra("selectedDev", device);
						intent.putExtra("type_maintenance", "interviews");
						intent.putExtra("maintenanceTitle", context.getString(R.string.interviews));
						// The display value here is interview, which differs from the
						// type_maintenance value interviews.
						intent.putExtra("displayMaintenanceValue", "interview");
						getContext().startActivity(intent);
		
						
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
			});
			
			// Unlike the detail buttons, this one leaves m_strSelectedDevKey unchanged and
			// delegates to the activity.
			holder.editVehicle.setOnClickListener(new OnClickListener() {
				public void onClick(View v) 
				{
					try{
		
						m_clsActivity.editVehicle(device);
		
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});


		}catch(Exception e)
		{
			// Any failure while binding is printed, and the view built so far is returned, partly
			// filled.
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
		
		Button drainBtn;
		Button cardBtn;
		Button visiteBtn;
		Button insuranceBtn;
		Button interviewsBtn;
		Button editVehicle;
		LinearLayout subLayout;
	}
	
	/**
	 * Refills the shared list and redraws. When newData is the data list itself, the copy is
	 * skipped, because clearing it first would empty both: a 5-row list would end with 0 rows.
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
		// The identity check covers the same empty-both case as updateView. Clearing m_newData
		// afterwards makes a second call only redraw, and with nothing staged it only notifies.
		if (m_newData != null && m_newData != this.data) {
			this.data.clear();
			this.data.addAll(m_newData);
		}
		m_newData = null;
		notifyDataSetChanged();
	}
}
