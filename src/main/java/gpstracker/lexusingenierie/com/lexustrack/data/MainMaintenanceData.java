/*
 * Groups the maintenance items of one device under its ID and name. The list starts empty, and the
 * getter returns the list itself, so adding to it changes this object.
 */
package gpstracker.lexusingenierie.com.lexustrack.data;

import java.io.Serializable;
import java.util.ArrayList;

public class  MainMaintenanceData implements Serializable{

	private	String m_devID;
	private String m_devName;
	ArrayList<MaintenanceItem> m_lstMaintenanceITems;

	public MainMaintenanceData() {
		m_lstMaintenanceITems = new ArrayList<MaintenanceItem>();
	}

	public String getDevID() {
		return m_devID;
	}

	public void setDevID(String m_devID) {
		this.m_devID = m_devID;
	}
	public String getDevName() {
		return m_devName;
	}

	public void setDevName(String m_devName) {
		this.m_devName = m_devName;
	}

	public ArrayList<MaintenanceItem> getMaintenanceITems() {
		return m_lstMaintenanceITems;
	}

	/**
	 * Replaces the list reference; passing null makes getMaintenanceITems return null.
	 */
	public void setMaintenanceITems(ArrayList<MaintenanceItem> lstMaintenanceITems) {
		this.m_lstMaintenanceITems = lstMaintenanceITems;
	}




}
