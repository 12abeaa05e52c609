/*
 * Holds one tracked vehicle's position report plus trip, fuel, notification and summary values,
 * almost all of them strings set through the constructors or setters. An attached RawData object
 * carries decoded device inputs, and getSpeed, getOdometer and getFormatedDistance read from it
 * before the plain stored fields. getOdometer picks its source by equipment type. The no-argument
 * constructor creates an empty RawData, while the 23-argument constructor leaves it null until
 * setRawObject builds one and links it back with setThisDev. Some getters replace missing values
 * with defaults: an empty address, the text "Inconu" for the expiry date, and 5.0 from
 * getIgnoreFuel.
 */
package gpstracker.lexusingenierie.com.lexustrack.data;

import gpstracker.lexusingenierie.com.lexustrack.utils.MarkerUtil;

import java.io.Serializable;

public class DeviceData implements Serializable{
	private String FRunningTime;
	private String FStoppedTime;
	private String LVCANProfile;
    private float addedOilValue;
	private String devCode;
	private  String lastEventStringTime;
	private  String lastEventStringDate;
	private  String lastEventTime;
	private  String lastBatteryLevel;
	private  String totalFRunning;
	private  String totalFParking;
	private  String totalKM;
	private  String fuelCapacity;
	private  String totalConsuption;
	private  String startTime;
	private  String totalOilAdded;
	private  String totalOilLevel;

	private RadarData radarData;
	/**
	 * Decoded input readings used by getSpeed, getOdometer and getFormatedDistance; setRawObject
	 * replaces this object.
	 */
	private RawData m_clsRawData;
	private String notificationType;
	private String notificationDesc;
	private String m_strUserNamePushed;
	/**
	 * These numbered fields follow the parameter order of the 23-argument constructor.
	 */
	private String m_devID;//1
	private String m_devName;//2
	private String m_adress;//3
	private String m_city;//4
	private String m_latitude;//5
	private String m_longitude;//6
	private String m_speed;//7
	private String m_speedUnit;//8
	private String m_date;//9
	private String m_timezone;//10
	private String m_heading;//11
	private String m_headingDesc;//12	
	private String m_altitude;//13	
	private String m_altitudeUnit;//14
	private String m_odometer;//15
	private String m_odometerUnit;//16
	private String m_status;//17
	private String m_postalCode;//18
	private String m_rawData;//19
	private String m_digitalInputMask;//20
	private String m_index; //21
	private String m_phone; //22
	private String m_equipmenttype;//23
	private String distance, stops, distance1,speedMoy,speedMax, odoStart, odoEnd, stoppedTime, runningTime, parking;
    private String startMinute, endTime;
	private String m_strKey;
    private String ignoreFuel;
	private String alarm;
	private String ignitionStatus;
	/**
	 * The field is still null when this runs, so the check always passes and an empty RawData is
	 * created for the raw-data getters to read.
	 */
	public  DeviceData(){
		if(m_clsRawData == null)
		m_clsRawData = new RawData();
	}
	
	/**
	 * Fills the 23 position fields in parameter order but creates no RawData, so getRawDataObject
	 * returns null until setRawObject is called.
	 */
	public  DeviceData(String strDevID,
			String strDevName,
			String strAddress,
			String strCity,
			String strLat,
			String strLng,
			String strSpeed,
			String strSpeedUnit,
			String strDate,
			String strTimezone,
			String strHeading,
			String strHeadingDesc,
			String strAltitude,
			String strAltitudeUnit,
			String strOdometer,
			String strOdometerUnit,
			String strStatus,
			String strPostalCode,
			String strRawData,
			String strDigitalInputMask,
			String strIndex,
			String strPhone,
			String strEquipmentType
			){

		m_devID = strDevID;//1
		m_devName = strDevName;//2
		m_adress= strAddress;//3
		m_city = strCity;//4
		m_latitude = strLat;//5
		m_longitude = strLng;//6
		m_speed = strSpeed;//7
		m_speedUnit = strSpeedUnit	;//8
		m_date = strDate;//9
		m_timezone = strTimezone;//10
		m_heading = strHeading	;//11
		m_headingDesc = strHeadingDesc;//12	
		m_altitude = strAltitude;//13	
		m_altitudeUnit = strAltitudeUnit;//14
		m_odometer = strOdometer;//15
		m_odometerUnit = strOdometerUnit;//16
		m_status = strStatus;//17
		m_postalCode = strPostalCode;//18
		m_rawData = strRawData;//19
		m_digitalInputMask = strDigitalInputMask;//20
		m_index = strIndex;//21
		m_phone = strPhone; //22
		m_equipmenttype=strEquipmentType;//23
		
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
	public String getAdress() {
		// The normalized value is stored, so a null address or the literal text "null" becomes an
		// empty string for this call and every later one.
		if(m_adress==null || m_adress.equals("null")){
			m_adress = "";
		}
		return m_adress;
	}

	/**
	 * Returns getAdress's value, which is empty when no address is known.
	 */
	public String getFormatedAdress() {
		if(getAdress().equals("")) {
			return getAdress();
		}else{
			return "" + getAdress();
		}
	}

	public void setAdress(String m_adress) {
		this.m_adress = m_adress;
	}
	public String getCity() {
		return m_city;
	}
	public void setCity(String m_city) {
		this.m_city = m_city;
	}
	public String getLatitude() {
		return m_latitude;
	}
	public void setLatitude(String m_latitude) {
		this.m_latitude = m_latitude;
	}
	public String getLongitude() {
		return m_longitude;
	}
	public void setLongitude(String m_longitude) {
		this.m_longitude = m_longitude;
	}
	// Speed from io24 if present, else the stored speed (knots) in km/h; zero when the ignition is off.
	public Double getSpeed() {
		double dblNoSpeed = 0.0;
		double dblSpeed;
		try{
			if(getRawDataObject() != null && getRawDataObject().getio24() != null){
				dblSpeed = Double.valueOf(getRawDataObject().getio24());
			}else if(m_speed != null){
				// For example, m_speed "10" gives 10 × 1.852 = 18.52, which goes through
				// MarkerUtil.formatingDouble and is parsed back into a Double. The io24 branch
				// above uses its value without this factor.
				dblSpeed = Double.valueOf(MarkerUtil.formatingDouble(Double.valueOf(m_speed)*1.852));
			}else{
				dblSpeed = dblNoSpeed;
			}
		}catch(Exception ex){
			return dblNoSpeed;
		}
		// Only an ignition value of exactly "0" forces zero. If getIgnition returns null, equals
		// throws, and the catch keeps the computed speed.
		try{
			if(getRawDataObject() != null && getRawDataObject().getIgnition().equals("0"))
			{ return dblNoSpeed;}
		}catch(Exception ex){}
		return dblSpeed;
	}
	public void setSpeed(String m_speed) {
		this.m_speed = m_speed;
	}
	public void setSpeedUnit(String mSpeedUnit) {
		m_speedUnit = mSpeedUnit;
	}
	public String getDate() {
		return m_date;
	}

	
	
	public Long getFormatedDate() {
		// The stored date is epoch seconds as text, and multiplying by 1000 gives milliseconds, so
		// "1500000000" becomes 1500000000000. A null or non-numeric date throws
		// NumberFormatException.
		long lngms = Long.parseLong(getDate());
		lngms = lngms * 1000;
		return lngms;
	}

	/**
	 * Same parse without the scaling, so the value stays in seconds.
	 */
	public Long getFormatedSecondDate() {
		long lngms = Long.parseLong(getDate());
		return lngms;
	}

	public void setDate(String m_date) {
		this.m_date = m_date;
	}
	public String getTimezone() {
		return m_timezone;
	}
	public void setTimezone(String m_timezone) {
		this.m_timezone = m_timezone;
	}
	public String getHeading() {
		return m_heading;
	}
	public void setHeading(String m_heading) {
		this.m_heading = m_heading;
	}
	public String getHeadingDesc() {
		return m_headingDesc;
	}
	public void setHeadingDesc(String m_headingDesc) {
		this.m_headingDesc = m_headingDesc;
	}
	public String getAltitude() {
		return m_altitude;
	}
	public void setAltitude(String m_altitude) {
		this.m_altitude = m_altitude;
	}
	public String getAltitudeUnit() {
		return m_altitudeUnit;
	}
	public void setAltitudeUnit(String m_altitudeUnit) {
		this.m_altitudeUnit = m_altitudeUnit;
	}
	/**
	 * The source is chosen by equipment-type prefix, so GATOR1 and GATOR2 also take the GATOR
	 * branch. A GATOR or RUPTELA device whose reading is null falls back to m_odometer without
	 * trying io87. Unparsable io65 or io87 text throws NumberFormatException, which is not caught
	 * here.
	 */
	public String getOdometer() {

        if(getEquipmentType() != null && getEquipmentType().startsWith(DeviceType.GATOR)) {
            if (getRawDataObject() != null && getRawDataObject().getGatorOdometer() != null) {
                return "" + getRawDataObject().getGatorOdometer();
            }
        }else if(getEquipmentType() != null && getEquipmentType().startsWith(DeviceType.RUPTELA)){
			if (getRawDataObject() != null && getRawDataObject().getIo65() != null) {
				// The value goes through Float, so "1234" comes back as "1234.0".
				Float flo = Float.valueOf(getRawDataObject().getIo65());
				return "" + (flo);
			}
		}else if(getRawDataObject() != null && getRawDataObject().getio87() != null) {
			// io87 is divided by 1000, so "123456" gives "123.456".
			Float flo = Float.valueOf(getRawDataObject().getio87());
			return "" + (flo / 1000);
		}

		return m_odometer;
	}

	
	public void setOdometer(String m_odometer) {
		this.m_odometer = m_odometer;
	}
	public String getOdometerUnit() {
		return m_odometerUnit;
	}

	/**
	 * Always returns "KM/h", whatever setSpeedUnit stored, which matches the km/h value getSpeed
	 * returns.
	 */
	public String getSpeedUnit() {
		return "KM/h";
	}

	
	public void setOdometerUnit(String m_odometerUnit) {
		this.m_odometerUnit = m_odometerUnit;
	}
	public String getStatus() {
		return m_status;
	}
	public void setStatus(String m_status) {
		this.m_status = m_status;
	}
	public String getPostalCode() {
		return m_postalCode;
	}
	public void setPostalCode(String m_postalCode) {
		this.m_postalCode = m_postalCode;
	}
	public String getRawData() {
		return m_rawData;
	}
	public void setRawData(String m_rawData) {
		this.m_rawData = m_rawData;
	}
	public String getDigitalInputMask() {
		return m_digitalInputMask;
	}
	public void setDigitalInputMask(String m_digitalInputMask) {
		this.m_digitalInputMask = m_digitalInputMask;
	}
	public String getIndex() {
		return m_index;
	}
	public void setIndex(String m_index) {
		this.m_index = m_index;
	}
	public void setRawObject(String strPriority, String strSat,
			String strPower, String strEvent, String strIo2,
			String strIo69, String strIo21, String strIo182,
			String strIo24, String strIo199, String strIp,
			String strIo240, String strIo80, String strIo66,
			String strIo241, String strIo72, String strIoCOT, String strIo5) {
		// Replaces any existing RawData, which drops values stored earlier through setGatorObject.
		// setThisDev gives the new object a reference back to this device.
		m_clsRawData = new RawData(strPriority, strSat,
				strPower, strEvent, strIo2,
				strIo69, strIo21, strIo182,
				strIo24, strIo199, strIp,
				strIo240, strIo80, strIo66,
				strIo241, strIo72, strIoCOT,strIo5);
		m_clsRawData.setThisDev(this);
	}
	public RawData getRawDataObject() {
		return m_clsRawData;
	}
	public void setKey(String strKey){
		m_strKey = strKey;
		
	}
	public String getKey(){
		return m_strKey;
	}
	/**
	 * Joins the raw strings with a comma, for example "48.85,2.35"; a missing coordinate shows as
	 * "null".
	 */
	public String getLatLon() {
		return m_latitude + ","+m_longitude;
	}
	public String getPhone() {
		return m_phone;
	}
	public void setPhone(String m_phone) {
		this.m_phone = m_phone;
	}
	
	
	
	public void setDistance1(String strDistance1) {
		distance1 = strDistance1;
		
	}
	public String getDistance1() {
		
		return distance1;
	}
	
	/**
	 * Returns an empty string rather than null when no distance is set.
	 */
	public String getDistance() {
		if(distance != null)
		  return distance;
		return "";
	}

	/**
	 * Formats ioCOT as a number followed by " KM/J". It returns an empty string when there is no
	 * RawData or when ioCOT is null or empty.
	 */
	public String getFormatedDistance() {
		String str ="";
		try {
			if (m_clsRawData != null && m_clsRawData.getioCOT() != null && !m_clsRawData.getioCOT().equals("")) {
				str = m_clsRawData.getioCOT();
				// If formatting throws, the catch prints the trace and the method returns the
				// unformatted ioCOT text already in str.
				str = ((MarkerUtil.formatingDoubleFromString(str)) + " " + "KM/J");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return str;
	}

	public void setDistance(String strDistance) {
		distance = strDistance;
		
	}

	public void setOdoStart(String odoStart) {
		this.odoStart = odoStart;
	}
	public String getOdoStart() {
		return odoStart;
	}
	public void setOdoEnd(String odoEnd) {
		this.odoEnd = odoEnd;
	}
	public String getOdoEnd() {
		return odoEnd;
	}
	public void setSpeedMax(String speedMax) {
		this.speedMax = speedMax;
	}
	public String getSpeedMax() {
		return speedMax;
	}
	public void setSpeedMoy(String speedMoy) {
		this.speedMoy = speedMoy;
	}
	public String getSpeedMoy() {
		return speedMoy;
	}
	public void setRunningTime(String runningTime) {
		this.runningTime = runningTime;
	}
	public String getRunningTime() {
		return runningTime;
	}
	public void setFRunningTime(String FRunningTime) {
		this.FRunningTime = FRunningTime;
	}
	public String getFRunningTime() {
		return FRunningTime;
	}
	public void setStoppedTime(String stoppedTime) {
		this.stoppedTime = stoppedTime;
	}
	public String getStoppedTime() {
		return stoppedTime;
	}
	public void setFStoppedTime(String FStoppedTime) {
		this.FStoppedTime = FStoppedTime;
	}
	public String getFStoppedTime() {
		return FStoppedTime;
	}
	public void setParking(String parking) {
		this.parking = parking;
	}
	public String getParking() {
		return parking;
	}
	public void setStops(String stops) {
		this.stops = stops;
	}
	public String getStops() {
		return stops;
	}


	public String getUserNamePushed() {
		return m_strUserNamePushed;
	}

	public void setUserNamePushed(String m_strUserNamePushed) {
		this.m_strUserNamePushed = m_strUserNamePushed;
	}

	public void setNotificationType(String notificationType) {
		this.notificationType = notificationType;

	}

	public String getNotificationType() {

		return notificationType;
	}
	public void setNotificationDesc(String notificationDesc) {
		this.notificationDesc = notificationDesc;

	}
	public String getNotificationDesc() {

		return notificationDesc;
	}

	public String getEquipmentType() {
		return m_equipmenttype;
	}
	public void setTotalConsuption(String totalConsuption) {
		this.totalConsuption = totalConsuption;
		
	}
	public String getTotalConsuption() {
		return totalConsuption;
	}
	/**
	 * Writes into the current RawData and does not create one. If none exists, as after the
	 * 23-argument constructor before setRawObject, the NullPointerException is caught and printed
	 * and nothing is stored. Call this after setRawObject, which would otherwise replace these
	 * values.
	 */
	public void setGatorObject(String strPower,String strOil,String strOdometer){
		try{
			m_clsRawData.setGatorPower(strPower);
			m_clsRawData.setGatorOil(strOil);
			m_clsRawData.setGatorOdometer(strOdometer);
		}catch (Exception ex){
			ex.printStackTrace();
		}

	}

	private String expiredDate;

	public void setExpiredDate(String expiredDate) {
		this.expiredDate = expiredDate;
	}
	public String getExpiredDate() {
		// A null expiry date is replaced by "Inconu" and stored, so later calls return that text
		// too.
		if(expiredDate == null)
			expiredDate ="Inconu";
		return expiredDate;
	}

	public String getDevCode() {
		return devCode;
	}
	public void setDevCode(String devCode) {
		this.devCode = devCode;
	}
	public void setAlarm(String strAlarm) {
		this.alarm = strAlarm;

	}
	public String  getAlarm(){return alarm;}

	public void setIgnitionStatus(String strValue){
		this.ignitionStatus = strValue;
	}
	public String getIgnitionStatus(){
		return ignitionStatus;
	}

	public void setFuelCapacity(String fuelCapacity) {
		this.fuelCapacity = fuelCapacity;
		
	}
	public String getFuelCapacity() {
		return fuelCapacity;
	}
	
	public void setLVCANProfile(String LVCANProfile) {
		this.LVCANProfile = LVCANProfile;
		
	}
	public String getLVCANProfile() {
		return LVCANProfile;
	}
	
	
	public void setRadarData(RadarData radarData){
		this.radarData =radarData;
	}
	public RadarData getRadarData(){
		return radarData;
	}
	
	public void setStartTime(String startTime){
		this.startTime =startTime;
	}
	public String getStartTime(){
		return startTime;
	}
	public void setEndTime(String endTime){
		this.endTime = endTime;
	}
	public String getEndTime(){
		return endTime;
	}
	
	
	public void setTotalKM(String totalKM){
		this.totalKM = totalKM;
	}
	public String getTotalKM(){
		return totalKM;
	}
	
	
	public void setTotalFRunning(String totalFRunning){
		this.totalFRunning = totalFRunning;
	}
	public String getTotalFRunning(){
		return totalFRunning;
	}
	
	public void setTotalFParking(String totalFParking){
		this.totalFParking = totalFParking;
	}
	public String getTotalFParking(){
		return totalFParking;
	}

	public void setLastBatteryLevel(String lastBatteryLevel){
		this.lastBatteryLevel = lastBatteryLevel;
	}
	public String getLastBatteryLevel(){
		return lastBatteryLevel;
	}
	
	public void setLastEventTime(String lastEventTime){
		this.lastEventTime = lastEventTime;
	}
	public String getLastEventTime(){
		return lastEventTime;
	}

	
	public void setLastEventStringDate(String lastEventStringDate){
		this.lastEventStringDate = lastEventStringDate;
	}
	public String getLastEventStringDate(){
		return lastEventStringDate;
	}
	
	
	public void setLastEventStringTime(String lastEventStringTime){
		this.lastEventStringTime = lastEventStringTime;
	}
	public String getLastEventStringTime(){
		return lastEventStringTime;
	}
	
	
	public void setTotalOilAdded(String totalOilAdded){
		this.totalOilAdded = totalOilAdded;
	}
	public String getTotalOilAdded(){
		return totalOilAdded;
	}
	
	
	public void setTotalOilLevel(String totalOilLevel){
		this.totalOilLevel = totalOilLevel;
	}
	public String getTotalOilLevel(){
		return totalOilLevel;
	}

	
	
	public void setEquipmentType( String m_equipmenttype){
		this. m_equipmenttype =  m_equipmenttype;
	}

	public void setStartMinute(String startMinute){
		this.startMinute = startMinute;
	}
	public String getStartMinute(){
		return startMinute;
	}
	
	public void setAddedOilValue(
			 float addedOilValue){
		this.addedOilValue =  addedOilValue;
	}
	public float getAddedOilValue(){
		return addedOilValue;
	}

    public void setIgnoreFuel(String ignoreFuel){
        this.ignoreFuel=ignoreFuel;
    }
    public double getIgnoreFuel(){
		// 5.0 is returned when ignoreFuel is null or not a number, because Double.valueOf throws
		// in both cases and the empty catch keeps the default.
		double d = 5.0;
		try{
			d = Double.valueOf(ignoreFuel);
		}catch (Exception e){

		}
         return d;
    }
}
