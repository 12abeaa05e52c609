/*
 * Serializable record of one notification history entry. It holds the entry's ID, its alarm and
 * notification values, type, device, time and account, and the itinerary, geozone and radar IDs it
 * refers to. Every field is a String that the getters and setters pass through unchanged, with no
 * parsing or checks. The empty constructor leaves every field null until the setters run, so
 * readers must handle null for any field that was not filled.
 */
package gpstracker.lexusingenierie.com.lexustrack.data;

import java.io.Serializable;

public class MaintenanceHistDataItem implements Serializable {

	private	String notificationID;
	private	String valueAlarm;
	private String valueNotification;
	private	String type;
	private	String deviceID;
	private	String notificationTime;
	private	String accountID;
	private	String itinerary_id;
	private	String geozone_id;
	private	String radar_id;

	public MaintenanceHistDataItem() {
		
	}

	public String getNotificationID() {
		return notificationID;
	}

	public void setNotificationID(String notificationID) {
		this.notificationID = notificationID;
	}

	public String getValueAlarm() {
		return valueAlarm;
	}

	public void setValueAlarm(String valueAlarm) {
		this.valueAlarm = valueAlarm;
	}

	public String getValueNotification() {
		return valueNotification;
	}

	public void setValueNotification(String valueNotification) {
		this.valueNotification = valueNotification;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	
	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	/**
	 * The time is kept as the text it was given, and no format is imposed here.
	 */
	public String getNotificationTime() {
		return notificationTime;
	}

	public void setNotificationTime(String notificationTime) {
		this.notificationTime = notificationTime;
	}

	public String getAccountID() {
		return accountID;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public String getItinerary_id() {
		return itinerary_id;
	}

	public void setItinerary_id(String itinerary_id) {
		this.itinerary_id = itinerary_id;
	}

	public String getGeozone_id() {
		return geozone_id;
	}

	public void setGeozone_id(String geozone_id) {
		this.geozone_id = geozone_id;
	}

	public String getRadar_id() {
		return radar_id;
	}

	public void setRadar_id(String radar_id) {
		this.radar_id = radar_id;
	}

	

}
