/*
 * Serializable description of one maintenance task for a device. It holds a name, type, date
 * range, two values, a notification flag and up to three photo file names, along with optional
 * bitmaps kept in memory. The getters for the values and the flag turn missing data into defaults,
 * so callers see "" or "0"/"1" rather than null.
 */
package gpstracker.lexusingenierie.com.lexustrack.data;

import android.graphics.Bitmap;

import java.io.File;
import java.io.Serializable;

public class MaintenanceItem implements Serializable{

	private String ID;
	private String strName, strType, strDateFrom, strDateTo, strFileName1,strFileName2, strFileName3;
	private String value1,value2,notificationEnabled;

	private String devID;
	private String devName;



	private File file1;
	// Not serializable, so left out: the adapter loads the photos again from the file names.
	private transient Bitmap photo1, photo2, photo3;

	/**
	 * New items start with notifications enabled as "1".
	 */
	public MaintenanceItem() {
		setNotificationEnabled("1");
	}

	public void setID(String strID) {
		this.ID = strID;
	}

	public String getID() {
		return ID;
	}

	public void setName(String strName) {
		this.strName = strName;
	}

	public String getName() {
		return strName;
	}

	public void setType(String strType) {
		this.strType = strType;
	}

	public String getType() {
		return strType;
	}

	public void setDateFrom(String strDateFrom) {
		this.strDateFrom = strDateFrom;
	}

	public String getDateFrom() {
		return strDateFrom;
	}

	public void setDateTo(String strDateTo) {
		this.strDateTo = strDateTo;
	}

	public String getDateTo() {
		return strDateTo;
	}

	public void setFileName1(String strFileName1) {
		this.strFileName1 = strFileName1;
	}

	public String getFileName1() {
		return strFileName1;
	}

	public void setFileName2(String strFileName2) {
		this.strFileName2 = strFileName2;
	}

	public String getFileName2() {
		return strFileName2;
	}

	public void setFileName3(String strFileName3) {
		this.strFileName3 = strFileName3;
	}

	public String getFileName3() {
		return strFileName3;
	}

	public void setValue1(String value1){
		this.value1 =value1;
	}

	public String getValue1() {
		// Stores "" in place of null, so the field stays non-null once it has been read; getValue2
		// does the same.
		if(value1 == null){
			value1 ="";
		}

		return value1;
	}

	public void setValue2(String value2){
		this.value2 =value2;
	}

	public String getValue2() {
		if(value2 == null){
			value2 ="";
		}

		return value2;
	}

	public void setNotificationEnabled(String notificationEnabled){
		this.notificationEnabled =notificationEnabled;
	}

	public String getNotificationEnabled() {

		// Maps null, "", "null" and "false" to "0" and "true" to "1". Any other text, such as "1"
		// or "0", is returned unchanged.
		if(notificationEnabled == null)
			return "0";

		if(notificationEnabled.equals(""))
			return "0";
		if(notificationEnabled.equals("null"))
			return "0";
		if(notificationEnabled.equals("false"))
			return "0";
		if(notificationEnabled.equals("true"))
			return "1";

		return notificationEnabled;
	}


	/**
	 * Returns null when no bitmap was set in this process, including after deserialization.
	 */
	public Bitmap getPhoto1() {
		return photo1;
	}

	public void setPhoto1(Bitmap photo1) {
		this.photo1 = photo1;
	}

	public Bitmap getPhoto2() {
		return photo2;
	}

	public void setPhoto2(Bitmap photo2) {
		this.photo2 = photo2;
	}

	public Bitmap getPhoto3() {
		return photo3;
	}

	public void setPhoto3(Bitmap photo3) {
		this.photo3 = photo3;
	}

	public void setDevID(String devID) {
		this.devID = devID;
	}

	public String getDevID() {
		return devID;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getDevName() {
		return devName;
	}

}
