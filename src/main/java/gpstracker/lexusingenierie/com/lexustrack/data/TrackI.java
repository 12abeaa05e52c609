/*
 * Collects shared constants: string keys and labels, query-string fragments, and timing and
 * marker-size numbers. Keys built by concatenation, such as KSTR_LAT from KSTR_LOCATION, are still
 * compile-time constants, so their values are copied into every class that reads them and a change
 * takes effect only once those classes are rebuilt. Several constants share a single value, and
 * editing one leaves its twins unchanged, so keys that must agree have to be changed together.
 */
package gpstracker.lexusingenierie.com.lexustrack.data;

public interface TrackI {
    /**
     * Interface fields are implicitly public, static and final, so this value and KINT_SCHED
     * cannot be reassigned at run time even though final is not written.
     */
    public static int KINT_SCHED_SERVICE = 6000;
    public static int KINT_SCHED = 6000;
    /**
     * A long constant; the underscores only group digits, so the value is 300000.
     */
    public static final long KLON_TIME_SERVICE = 300_000;
    public static final String KSTR_PHOTO_DISPLAY = "photoDisplay";
    public static final String KSTR_MAINTENANCE_VALUE_DISPLAY = "displayMaintenanceValue";
    public static final String KSTR_ACCOUNT = "Account";
    /**
     * Built from KSTR_ACCOUNT, giving "Account_desc"; changing KSTR_ACCOUNT also changes this key
     * and KSTR_ACCOUNT_REMEBER.
     */
    public static final String KSTR_ACCOUNT_DESC = KSTR_ACCOUNT + "_desc";
    public static final String KSTR_FRUNNINGTIME = "FRunningTime";
    public static final String KSTR_FSTOPPEDTIME = "FStoppedTime";
    public static final String KSTR_ALARM = "alarm";
    /**
     * KSTR_ALARMdeviceID and KSTR_NOTIFdeviceID hold this same "deviceID".
     */
    public static final String KSTR_deviceID = "deviceID";
    public static final String KSTR_ALARMdeviceID = "deviceID";
    public static final String KSTR_ALARMType = "type";
    public static final String KSTR_ALARMonoff = "onoff";
    public static final String KSTR_ALARMgeozoneID = "geozoneID";
    public static final String KSTR_ALARMvalue = "value";
    public static final String KSTR_FUELCAPACITY = "Device_fuelCapacity";
    public static final String KSTR_LastEventTimestamp = "Device_LastEventTimestamp";

    public static final String KSTR_driver_name = "driver_name";
    public static final String KSTR_driver_phone = "driver_phone";
    public static final String KSTR_driver_picture = "driver_picture";
    public static final String KSTR_geozone_id = "geozone_id";

    public static final String KSTR_GEOZONE = "geozone";
    public static final String KSTR_GEOZONE_INDEX = "Geozone_index";
    public static final String KSTR_START_TIME = "startTime";
    public static final String KSTR_END_TIME = "endTime";
    public static final String KSTR_startMinute = "startMinute";
    public static final String KSTR_itinerary_id = "itinerary_id";
    public static final String KSTR_radar_id = "radar_id";
    public static final String KSTR_LVCANProfile = "Device_LVCANProfile";
    public static final String KSTR_lastBatteryLevel = "Device_lastBatteryLevel";
    /**
     * Upper-case state labels, separate from KSTR_RUNNING, which is the lower-case "running";
     * string comparison is case-sensitive, so the two never match each other.
     */
    public static final String KST_STATE = "STATE";
    public static final String KST_ALL = "ALL";
    public static final String KST_RUNNING = "RUNNING";
    public static final String KST_PARKED = "PARKED";
    public static final String KST_LATE = "LATE";
    public static final String KSTR_IP_server = "ip";
    public static final String KSTR_SERVER = "Server";
    public static final String KSTR_CITY = "City";
    public static final String KSTR_POSTAL_CODE = "PostalCode";
    public static final String KSTR_UNKNOWN = "Inconu";
    public static final String KSTR_STATUSCODE = "StatusCode";
    public static final String KSTR_Consuption = "Consuption";
    public static final String KSTR_GATOR_KEY = "key";
    public static final String KSTR_GATOR_ODOMETER = "odometer";
    public static final String KSTR_GATOR_OIL = "oil";
    public static final String KSTR_OilAdded = "OilAdded";
    public static final String KSTR_OilLevel = "OilLevel";
    public static final String KSTR_RUNNINGTIME = "RunningTime";
    public static final String KSTR_STOPPEDTIME = "StoppedTime";
    public static final String KSTR_MAINTENCE_TYPE = "type_maintenance";
    public static final String KSTR_MAINTENCE_TITLE = "maintenanceTitle";
    /**
     * Gives "StatusCode_hex", and the next line gives "StatusCode_desc", following the
     * base-plus-suffix pattern also used for the Device, Heading, Altitude and Odometer keys.
     */
    public static final String KSTR_STATUSCODE_HEX = KSTR_STATUSCODE + "_hex";
    public static final String KSTR_STATUSCODE_DESC = KSTR_STATUSCODE + "_desc";
    public static final String KSTR_DIGITAL_INPUT_MASK = "DigitalInputMask";
    /**
     * Gives "DigitalInputMask_hex".
     */
    public static final String KSTR_DIGITAL_INPUT_MASK_HEX = KSTR_DIGITAL_INPUT_MASK + "_hex";
    public static final String KSTR_DEVICE = "Device";
    public static final String KSTR_DEVCODE = "DevCode";
    /**
     * Gives "Device_desc"; KSTR_HEADING_DESC below likewise gives "Heading_desc".
     */
    public static final String KSTR_DEVICE_DESC = KSTR_DEVICE + "_desc";
    public static final String KSTR_HEADING = "Heading";
    public static final String KSTR_HEADING_DESC = KSTR_HEADING + "_desc";
    public static final String KSTR_TIMESTAMP = "Timestamp";
    public static final String KSTR_EVENT = "event";
    public static final String KSTR_FROM = "from";
    public static final String KSTR_TO = "to";
    public static final String KSTR_LOCATION = "GPSPoint";
    /**
     * Gives "GPSPoint_lat", and KSTR_LON gives "GPSPoint_lon".
     */
    public static final String KSTR_LAT = KSTR_LOCATION + "_lat";
    public static final String KSTR_LON = KSTR_LOCATION + "_lon";
    public static final String KSTR_ADRESS = "Address";
    public static final String KSTR_ALTITUDE = "Altitude";
    /**
     * Gives "Altitude_meters"; KSTR_ALTITUDE_UNIT gives "Altitude_units".
     */
    public static final String KSTR_ALTITUDE_METERS = KSTR_ALTITUDE + "_meters";
    /**
     * A literal kept verbatim that follows none of the prefix patterns around it, so it must be
     * matched character for character.
     */
    public static final String KSTR_SONDE_GSM_LITRAGE = "101_521024_2.10";
    public static final String KSTR_ALTITUDE_UNIT = KSTR_ALTITUDE + "_units";
    public static final String KSTR_DISTANCE = "Distance";
    public static final String KSTR_DISTANCE1 = "Distance1";
    public static final String KSTR_IGNITIONSTATUS= "ignitionStatus";
    public static final String KSTR_ODOMETER = "Odometer";
    public static final String KSTR_IOFUELLEVEL2 = "ioFuelLevel2";
    public static final String KSTR_IOLASTODO = "ioLastOdo";
    public static final String KSTR_IOFUELLEVEL = "ioFuelLevel";
    /**
     * Gives "Odometer_km", and the next line gives "Odometer_units".
     */
    public static final String KSTR_ODOMETER_KM  = KSTR_ODOMETER + "_km";
    public static final String KSTR_ODOMETER_UNIT  = KSTR_ODOMETER + "_units";
    public static final String KSTR_ODOSTART  = "OdoStart";
    public static final String KSTR_ODOEND  = "OdoEnd";
    /**
     * KSTR_SPEED and KSTR_SPEEDJSON differ only in the case of the first letter, so they are not
     * interchangeable as keys; KSTR_RADAR_OBJ_SPEED holds the same "speed" as this one.
     */
    public static final String KSTR_SPEED  = "speed";
    public static final String KSTR_SPEEDJSON  = "Speed";
    public static final String KSTR_SPEED_KPH  = "Speed_kph";
    public static final String KSTR_SPEED_UNIT  = "Speed_units";
    public static final String KSTR_Device_LastEventTimestamp_date  = "Device_LastEventTimestamp_date";
    public static final String KSTR_Device_LastEventTimestamp_time  = "Device_LastEventTimestamp_time";
    public static final String KSTR_USER_INFO  = "userInfo";
    public static final String KSTR_DEVICELIST = "DeviceList";
    public static final String KSTR_Unplug = "unplug";
    public static final String KSTR_Unplug2 = "unplug2";
    public static final String KSTR_POWER = "power";
    public static final String KSTR_IO254 = "io254";
    public static final String KSTR_IO253 = "io253";
    public static final String KSTR_IO9 = "io9";
    public static final String KSTR_IO173 = "io173";
    public static final String KSTR_IO65 = "io65";
    public static final String KSTR_IO32 = "io32";
    public static final String KSTR_IO29 = "io29";
    public static final String KSTR_IO27 = "io27";
    /**
     * KSTR_RADAR and KSTR_RADAR_OBJ both hold "radar".
     */
    public static final String KSTR_RADAR = "radar";
    public static final String KSTR_RADAR_OBJ = "radar";
    /**
     * Field names for one radar object; longitude uses "lng", not the "lon" suffix seen in
     * KSTR_LON.
     */
    public static final String KSTR_RADAR_OBJ_ID = "id";
    public static final String KSTR_RADAR_OBJ_NAME = "name";
    public static final String KSTR_RADAR_OBJ_LAT = "lat";
    public static final String KSTR_RADAR_OBJ_LON = "lng";
    public static final String KSTR_RADAR_OBJ_SPEED = "speed";
    public static final String KSTR_NAME = "name";
    /**
     * Gives "Device_EquipmentType".
     */
    public static final String KSTR_EQUIPMENTTYPE = KSTR_DEVICE + "_EquipmentType";
    public static final String KSTR_DRAIN  = "drain";
    public static final String KSTR_CHOC  = "crash";
    public static final String KSTR_CAPOT  = "capot";
    public static final String KSTR_ERROR = "Error";
    public static final String KSTR_SUCESS = "success";
    public static final String KSTR_DEPANNAGE = "depannage";
    public static final String KSTR_TIMEDIFF = "timeDiff";
    /**
     * Same "ip" value as KSTR_IP_server.
     */
    public static final String KSTR_IP = "ip";
    public static final String KSTR_MINTEMP = "minTemp";
    public static final String KSTR_MAXTEMP = "maxTemp";
    public static final String KSTR_ENDPOINT = "endPoint";
    public static final String KSTR_USER_SPEED = "SpeedInfo";
    public static final String KSTR_SUBSCRIPTION = "subscription";
    /**
     * Each io key is "io" followed by the constant's number, as in KSTR_IO21 being "io21";
     * KSTR_IOCOT is "ioCOT". The same suffixes appear in RawData's getter and setter names.
     */
    public static final String KSTR_IO21 = "io21";
    public static final String KSTR_IO107  = "io107";
    public static final String KSTR_IO115  = "io115";
    public static final String KSTR_IO182 = "io182";
    public static final String KSTR_IO241 = "io241";
    public static final String KSTR_IO24 = "io24";
    public static final String KSTR_IO199 = "io199";
    public static final String KSTR_IO240 = "io240";
    public static final String KSTR_IO80 = "io80";
    public static final String KSTR_IO66  = "io66";
    public static final String KSTR_IO72 = "io72";
    public static final String KSTR_IO2 = "io2";
    public static final String KSTR_IO82 = "io82";
    public static final String KSTR_IO84= "io84";
    public static final String KSTR_IO89 = "io89";
    public static final String KSTR_IO85 = "io85";
    public static final String KSTR_IO87 = "io87";
    public static final String KSTR_IO83  = "io83";
    public static final String KSTR_IO81  = "io81";
    public static final String KSTR_IOCOT  = "ioCOT";
    public static final String KSTR_IO5  = "io5";
    public static final String KSTR_IO69  = "io69";
    public static final String KSTR_INDEX  = "Index";
    public static final String KSTR_PARKING  = "Parkings";
    public static final String KSTR_TOTAL_FPARKING  = "TotalFParking";
    public static final String KSTR_TOTAL_FRUNNING  = "TotalFRunning";
    public static final String KSTR_RUNNING  = "running";
    public static final String KSTR_STOPS  = "Stops";
    public static final String KSTR_SPEEDMOY  = "SpeedMoy";
    public static final String KSTR_TOTAL_KM  = "TotalKM";
    public static final String KSTR_EXPIREDDATE  = "ExpiredDate";
    public static final String KSTR_SPEEDMAX  = "SpeedMax";
    public static final String KSTR_IGNORE_FUEL  = "Device_IgnoreFuel";
    public static final String KSTR_OPTION  = "Option";
    /**
     * Gives "Device_sim_phone".
     */
    public static final String KSTR_PHONE  = KSTR_DEVICE + "_sim_phone";
    public static final String KSTR_TIMEZONE = "TimeZone";
    public static final String KSTR_EVENTDATA  = "EventData";
    public static final String KSTR_RAWDATA  = "rawData";
    public static final String KSTR_LASTKNOWNSTATE  = "lastKnownState";
    public static final String KSTR_PRIORITY  = "priority";
    public static final String KSTR_SAT  = "sat";
    public static final String KSTR_OPTION_DETAILS  = "OptionDetails";
    /**
     * An alias of KSTR_ACCOUNT, so its value is "Account"; the username and password keys beside
     * it are plain literals.
     */
    public static final String KSTR_ACCOUNT_REMEBER = KSTR_ACCOUNT;
    public static final String KSTR_USERNAME_REMEBER = "Username";
    public static final String KSTR_PASSWORD_REMEBER = "Password";
    public static final String MyPREFERENCES = "MyTrackPrefs";
    public static final String KSTR_LANGUAGE = "locale";
    public static final String KSTR_MAP_ZOOM = "MapZoomP";
    public static final String KSTR_MAP_TYPE = "MapChanges";
    /**
     * Several notification keys repeat earlier values: KSTR_NOTIFaccountID, KSTR_accountID and
     * KSTR_ACCOUNTFORNOTIF are all "accountID", and KSTR_NOTIFtype, KSTR_type and KSTR_ALARMType
     * are all "type".
     */
    public static final String KSTR_NOTIFaccountID = "accountID";
    public static final String KSTR_NOTIFdeviceID = "deviceID";
    public static final String KSTR_NOTIFnotificationTime = "notificationTime";
    public static final String KSTR_NOTIFtype = "type";
    public static final String KSTR_NOTIFvalueNotification = "valueNotification";
    public static final String KSTR_NOTIFvalueAlarm = "valueAlarm";
    public static final String KSTR_notificationTime = "notificationTime";
    public static final String KSTR_type = "type";
    public static final String KSTR_notificationID = "notificationID";
    public static final String KSTR_valueNotification = "valueNotification";
    public static final String KSTR_valueAlarm = "valueAlarm";
    public static final String KSTR_SELECTED_DEV = "selectedDev";
    public static final String KSTR_accountID = "accountID";



    public static final String KSTR_NOTIFTITLE = "NotifTitle";
    public static final String KSTR_NOTIFMESSAGE = "NotifMSg";
    public static final String KSTR_ACCOUNTFORNOTIF = "accountID";
    public static final String KSTR_SELECTED_OIL_ADDED_POSITIONS = "OilAddedPosition";
    public static final String OPTION_POSITION= "oilPosition";
    public static final String KSTR_SERVER_FORMAT = "SERVER_INFO";
    public static final String KSTR_TITLE = "TITLE";
    public static final String KSTR_VALUE = "VALUE";

    /**
     * Width and height share one unit, 80 by 100, so a marker is 1.25 times as tall as it is wide.
     */
    public static final int KINT_MARKER_WIDTH = 80; // 80x100
    public static final int KINT_MARKER_HEIGHT = 100; // 80x100
    public static final int KINT_MARKER_HIGHLIGHTED = 40;
    /**
     * A fragment appended as is: it begins with & and so expects a query to be open already. It
     * sets h to true and l to 600000, the figure the trailing note writes as 60_000*10.
     */
    public static final String KSTR_LIMIT = "&h=true&l=600000"; // 60_000*10
    /**
     * Sets only l, to 10000000, leaving out the h parameter that KSTR_LIMIT adds.
     */
    public static final String KSTR_LIMIT_WITHOUT_FILTER = "&l=10000000";


    /**
     * Holds "DriverBehaviour", mixed case included, which any code matching it has to reproduce
     * exactly.
     */
    public static final String DRIVER_BEHAVIOUR = "DriverBehaviour";
}
