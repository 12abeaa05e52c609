/*
 * Turns the tracking server's JSON responses into the app's data objects: device event lists,
 * report rows, single push notifications, maintenance items, maintenance history and server
 * details. Every field is read through getItemFromString or getJsArray, which return null instead
 * of throwing, so an absent field usually becomes a null value on the target object rather than an
 * error. Each public parser catches its own exceptions, prints them and returns what it built so
 * far, which can be partial, empty or null. The two list parsers key items by device ID in a
 * LinkedHashMap. While the instance's filtering flag is on, they then drop consecutive repeats of
 * one device at one position with the same ignition.
 */
package gpstracker.lexusingenierie.com.lexustrack.utils;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.MainMaintenanceData;
import gpstracker.lexusingenierie.com.lexustrack.data.MaintenanceHistDataItem;
import gpstracker.lexusingenierie.com.lexustrack.data.MaintenanceItem;
import gpstracker.lexusingenierie.com.lexustrack.data.ServerData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The filtering flag is the only instance state, and every parse starts from a fresh map, list or
 * object, so results of earlier calls never leak into later ones.
 */
public class ParseData {

    /**
     * Read at the end of each parseData and parseRepportData call; set to true by the constructor
     * and changed only through setEnableFiltering.
     */
    boolean mblEnableFiltering;

    /**
     * Filtering starts on, so a caller that wants every parsed event must call
     * setEnableFiltering(false) before parsing.
     */
    public ParseData(){
        mblEnableFiltering  = true;
    }

    /**
     * Expects a top-level object holding a DeviceList array and a TimeZone string; each device's
     * EventData entries become one DeviceData each. Returns an empty map when DeviceList is
     * missing, and never returns null.
     */
    public LinkedHashMap<String, DeviceData> parseData(JSONObject obsResult, boolean mblSortByDate){
        // Insertion-ordered map: iteration follows the order of first put, and a later put under
        // an existing key replaces the value without moving its position.
        LinkedHashMap<String, DeviceData> dataList = new LinkedHashMap<String, DeviceData>();
        DeviceData mItem = null;
        try {
            // Null when DeviceList is absent or not an array, which skips both loops and goes
            // straight to sorting an empty list.
            JSONArray obsArray = getJsArray(obsResult, "DeviceList");
            // Read once for the whole response and handed to every item, so all devices and events
            // share one time zone value.
            String strTimezone = getItemFromString(obsResult, "TimeZone");
            int i, j;
            if(obsArray != null) {
                for (i = 0; i < obsArray.length(); i++) {
                    JSONObject taskItem = obsArray.getJSONObject(i);
                    // Device-level fields are read once per device and copied onto each of its
                    // events below; any that are absent stay null on all of that device's items.
                    String strDeviceID = getItemFromString(taskItem, "Device");
                    String strDeviceDesc = getItemFromString(taskItem, "Device_desc");
                    String strDeviceSimPhone = getItemFromString(taskItem, "Device_sim_phone");
                    String strDeviceEquipment = getItemFromString(taskItem, "Device_EquipmentType");
                    String strDeviceIgnoreFuel = getItemFromString(taskItem, "Device_IgnoreFuel");
                    String strDeviceFuelCapacity = getItemFromString(taskItem, "Device_fuelCapacity");
                    String strDeviceLVCAN = getItemFromString(taskItem, "Device_LVCANProfile");
                    String strDeviceLastBatteryLevel = getItemFromString(taskItem, "Device_lastBatteryLevel");
                    String strDeviceLastEventTimestamp = getItemFromString(taskItem, "Device_LastEventTimestamp");
                    String strDeviceLastEventTimestampDate = getItemFromString(taskItem, "Device_LastEventTimestamp_date");
                    String strDeviceLastEventTimestampTime = getItemFromString(taskItem, "Device_LastEventTimestamp_time");

                    // A device without an EventData array adds nothing to the map.
                    JSONArray eventData = getJsArray(taskItem, "EventData");
                    if(eventData != null){
                        for(j=0; j<eventData.length(); j++ ) {
                            JSONObject eventItem = eventData.getJSONObject(j);
                            // Per-event fields; each absent key gives null, which is passed into
                            // the DeviceData constructor unchanged.
                            String strAddress = getItemFromString(eventItem, "Address");
                            String strCity = getItemFromString(eventItem, "City");
                            String strGPSPoint_lat = getItemFromString(eventItem, "GPSPoint_lat");
                            String strGPSPoint_lon = getItemFromString(eventItem, "GPSPoint_lon");
                            String strDevCode = getItemFromString(eventItem, "DevCode");
                            String strIgnitionStatus = getItemFromString(eventItem, "ignitionStatus");
                            String strDevSpeed = getItemFromString(eventItem, "Speed");
                            String strDevSpeedUnits = getItemFromString(eventItem, "Speed_units");
                            String strDevTimestamp = getItemFromString(eventItem, "Timestamp");
                            String strDevExpiredDate = getItemFromString(eventItem, "ExpiredDate");
                            String strDevHeading = getItemFromString(eventItem, "Heading");
                            String strDevHeading_desc = getItemFromString(eventItem, "Heading_desc");
                            String strDevAltitude = getItemFromString(eventItem, "Altitude");
                            String strDevAltitude_units = getItemFromString(eventItem, "Altitude_units");
                            String strDevOdometer = getItemFromString(eventItem, "Odometer");
                            String strDevOdometer_units = getItemFromString(eventItem, "Odometer_units");
                            String strDevStatusCode = getItemFromString(eventItem, "StatusCode");
                            String strDevPostalCode = getItemFromString(eventItem, "PostalCode");
                            // rawData holds a second JSON object stored as a string value, which
                            // is why it is parsed again below.
                            String strDevRawData = getItemFromString(eventItem, "rawData");
                            String strDevDigitalInputMask = getItemFromString(eventItem, "DigitalInputMask");
                            String strIndex = getItemFromString(eventItem, "Index");

                            // If rawData is missing or is not a JSON object, this throws and
                            // leaves both loops at once; the outer catch then returns the map
                            // holding only the events parsed earlier, in parse order, without
                            // sorting or filtering.
                            JSONObject rawDataObject = new JSONObject(strDevRawData);
                            String rawData_priority = getItemFromString(rawDataObject, "priority");
                            String rawData_sat = getItemFromString(rawDataObject, "sat");
                            String rawData_power = getItemFromString(rawDataObject, "power");
                            String rawData_event = getItemFromString(rawDataObject, "event");
                            String rawData_alarm = getItemFromString(rawDataObject, "alarm");

                            // This key contains dots and underscores and is looked up as one
                            // literal name, not as a path into nested objects.
                            String rawData_101_521024_2_10 = getItemFromString(rawDataObject, "101_521024_2.10");

                            String rawData_io2 = getItemFromString(rawDataObject, "io2");
                            String rawData_io69 = getItemFromString(rawDataObject, "io69");
                            String rawData_io21 = getItemFromString(rawDataObject, "io21");
                            String rawData_io182 = getItemFromString(rawDataObject, "io182");
                            String rawData_io24 = getItemFromString(rawDataObject, "io24");
                            String rawData_io199 = getItemFromString(rawDataObject, "io199");
                            String rawData_io240 = getItemFromString(rawDataObject, "io240");
                            String rawData_io80 = getItemFromString(rawDataObject, "io80");
                            String rawData_io66 = getItemFromString(rawDataObject, "io66");
                            String rawData_io241 = getItemFromString(rawDataObject, "io241");

                            String rawData_io72 = getItemFromString(rawDataObject, "io72");
                            String rawData_ioCot = getItemFromString(rawDataObject, "ioCOT");
                            String rawData_ip = getItemFromString(rawDataObject, "ip");

                            String rawData_io81 = getItemFromString(rawDataObject, "io81");
                            String rawData_io9 = getItemFromString(rawDataObject, "io9");
                            String rawData_io82 = getItemFromString(rawDataObject, "io82");
                            String rawData_io83 = getItemFromString(rawDataObject, "io83");
                            String rawData_io84 = getItemFromString(rawDataObject, "io84");
                            String rawData_io85 = getItemFromString(rawDataObject, "io85");
                            String rawData_io87 = getItemFromString(rawDataObject, "io87");
                            String rawData_io89 = getItemFromString(rawDataObject, "io89");
                            String rawData_io107 = getItemFromString(rawDataObject, "io107");
                            String rawData_io115 = getItemFromString(rawDataObject, "io115");

                            String rawData_io5 = getItemFromString(rawDataObject, "io5");
                            String rawData_io27 = getItemFromString(rawDataObject, "io27");
                            String rawData_io29 = getItemFromString(rawDataObject, "io29");
                            String rawData_io32 = getItemFromString(rawDataObject, "io32");
                            String rawData_io65 = getItemFromString(rawDataObject, "io65");
                            String rawData_io173 = getItemFromString(rawDataObject, "io173");

                            String rawData_io253 = getItemFromString(rawDataObject, "io253");
                            String rawData_io254 = getItemFromString(rawDataObject, "io254");

                            String rawData_key = getItemFromString(rawDataObject, "key");
                            String rawData_odometer = getItemFromString(rawDataObject, "odometer");
                            String rawData_oil = getItemFromString(rawDataObject, "oil");

                            String rawData_ioLastODO = getItemFromString(rawDataObject, "ioLastOdo");
                            String rawData_ioFuelLEVEL = getItemFromString(rawDataObject, "ioFuelLevel");
                            String rawData_ioFuelLEVEL2 = getItemFromString(rawDataObject, "ioFuelLevel2");

                            // Create Object.
                            mItem = new DeviceData(strDeviceID, strDeviceDesc,
                                    strAddress, strCity, strGPSPoint_lat, strGPSPoint_lon, strDevSpeed,
                                    strDevSpeedUnits, strDevTimestamp, strTimezone, strDevHeading, strDevHeading_desc,
                                    strDevAltitude, strDevAltitude_units, strDevOdometer, strDevOdometer_units,
                                    strDevStatusCode, strDevPostalCode, strDevRawData,
                                    strDevDigitalInputMask, strIndex, strDeviceSimPhone, strDeviceEquipment
                            );



                            // Everything not passed to the constructor is attached through setters
                            // from here on, beginning with the event's device code.
                            mItem.setDevCode(strDevCode);

                            // These values are per device, so every event of one device carries
                            // the same fuel capacity, profile, battery level and last-event
                            // stamps.
                            mItem.setFuelCapacity(strDeviceFuelCapacity);
                            mItem.setIgnoreFuel(strDeviceIgnoreFuel);
                            mItem.setLVCANProfile(strDeviceLVCAN);
                            mItem.setLastBatteryLevel(strDeviceLastBatteryLevel);
                            mItem.setLastEventTime(strDeviceLastEventTimestamp);
                            mItem.setLastEventStringDate(strDeviceLastEventTimestampDate);
                            mItem.setLastEventStringTime(strDeviceLastEventTimestampTime);

                            mItem.setIgnitionStatus(strIgnitionStatus);
                            mItem.setExpiredDate(strDevExpiredDate);
                            // Arguments are positional and differ from the read order above: ip
                            // sits between io199 and io240, while ioCOT and io5 come last. Any
                            // change must follow the parameter order of DeviceData.setRawObject.
                            mItem.setRawObject(rawData_priority, rawData_sat, rawData_power,
                                                rawData_event, rawData_io2, rawData_io69, rawData_io21,
                                                rawData_io182, rawData_io24, rawData_io199,
                                                 rawData_ip, rawData_io240, rawData_io80,
                                                rawData_io66, rawData_io241, rawData_io72, rawData_ioCot, rawData_io5);

                            // The alarm value comes from rawData, not from the event's top-level
                            // fields.
                            mItem.setAlarm(rawData_alarm);

                            // Passed as key, oil, odometer, which is not the order in which they
                            // were read.
                            mItem.setGatorObject(rawData_key, rawData_oil, rawData_odometer);


                            // Raw fields that setRawObject takes no parameter for are written
                            // straight onto the item's raw-data object, one setter each.
                            mItem.getRawDataObject().setSondeLitrage(rawData_101_521024_2_10);

                            mItem.getRawDataObject().setIoLastOdo(rawData_ioLastODO);
                            mItem.getRawDataObject().setIoFuelLevel(rawData_ioFuelLEVEL);
                            mItem.getRawDataObject().setIoFuelLevel2(rawData_ioFuelLEVEL2);
                            mItem.getRawDataObject().setio81(rawData_io81);
                            mItem.getRawDataObject().setio9(rawData_io9);
                            mItem.getRawDataObject().setio82(rawData_io82);
                            mItem.getRawDataObject().setio84(rawData_io84);
                            mItem.getRawDataObject().setio89(rawData_io89);

                            mItem.getRawDataObject().setio83(rawData_io83);
                            mItem.getRawDataObject().setio85(rawData_io85);
                            mItem.getRawDataObject().setio87(rawData_io87);

                            mItem.getRawDataObject().setio107(rawData_io107);
                            mItem.getRawDataObject().setio115(rawData_io115);

                            mItem.getRawDataObject().setio27(rawData_io27);
                            mItem.getRawDataObject().setio29(rawData_io29);
                            mItem.getRawDataObject().setio32(rawData_io32);
                            mItem.getRawDataObject().setio65(rawData_io65);
                            mItem.getRawDataObject().setio173(rawData_io173);

                            mItem.getRawDataObject().setio253(rawData_io253);
                            mItem.getRawDataObject().setio254(rawData_io254);


                            // The key is the device ID, an underscore, then the item's getDate()
                            // value. Two events of one device with equal getDate() share a key:
                            // for device 12, both become 12_ followed by that date, and only the
                            // second is kept, in the place of the first.
                            mItem.setKey(strDeviceID + "_" + mItem.getDate());

                            // Later duplicates overwrite here, so the map holds at most one item
                            // per device and date.
                            dataList.put(mItem.getKey(), mItem);
                        }
                    }
                }
            }
            // Copies the values out so that the map can be rebuilt in the new order; duplicate
            // keys have already collapsed to one item each.
            List<DeviceData> mTempDataList = new ArrayList<DeviceData>(dataList.values());
            // The filter below walks this reordered list. With filtering off, the map keeps parse
            // order and the sorted list is simply discarded.
            mTempDataList = MarkerUtil.sortByDevName(mTempDataList);

            // Drop consecutive points of the same device at the same position with unchanged ignition.
            if(mblEnableFiltering == true){
                // Refilling the cleared map makes its iteration order follow the sorted list. If
                // getLatLon or getDevID below returns null, equals throws. The caller then gets only
                // the items put back before that point.
                dataList.clear();
                // Holds the item just visited, whether skipped or kept, so each item is compared
                // with its direct predecessor rather than with the last item kept.
                DeviceData mLastDataItem = null;
                for(int x=0; x< mTempDataList.size(); x++) {
                    // The first item of the list is always kept.
                    if(mLastDataItem == null) {
                        dataList.put(mTempDataList.get(x).getKey(), mTempDataList.get(x));
                        mLastDataItem = mTempDataList.get(x);
                    }
                    else {
                        // A skip needs all three to match. Ignition uses Objects.equals, so two
                        // null ignitions count as equal. Example: A at P on, A at P on, A at P on,
                        // A at Q on keeps items 1 and 4; device B at P right after A at P is kept
                        // because the IDs differ.
                        if (mTempDataList.get(x).getLatLon().equals(mLastDataItem.getLatLon())
                                && mTempDataList.get(x).getDevID().equals(mLastDataItem.getDevID())
                                && Objects.equals(mTempDataList.get(x).getRawDataObject().getIgnition(), mLastDataItem.getRawDataObject().getIgnition())){
                            // A skipped item still becomes the reference, so a long run at one
                            // spot collapses to its first point only.
                            mLastDataItem = mTempDataList.get(x);
                        } else {
                            dataList.put(mTempDataList.get(x).getKey(), mTempDataList.get(x));
                            mLastDataItem = mTempDataList.get(x);
                        }

                    }
                }
            }

        } catch (Exception e){
            // Any failure in parsing, sorting or filtering lands here; the error is printed and
            // the map built so far is returned.
            String error = e.getMessage();
            System.out.println(error);
            e.printStackTrace();
        }

        // Never null: on failure it is whatever the map held when the exception was thrown.
        return dataList;
    }


    /**
     * Report variant: each EventData entry is a summary row of times, distances, odometer, speeds,
     * stops and fuel figures, built with setters on an empty DeviceData. There is no nested
     * rawData to parse and no sort before filtering. mblSortByDate chooses between date keys and
     * per-device counter keys.
     */
    public LinkedHashMap<String, DeviceData> parseRepportData(JSONObject obsResult, boolean mblSortByDate){
        LinkedHashMap<String, DeviceData> dataList = new LinkedHashMap<String, DeviceData>();
        DeviceData mItem = null;
        try {
            // Same top-level layout as parseData: a DeviceList array plus one TimeZone value
            // shared by every row.
            JSONArray obsArray = getJsArray(obsResult, "DeviceList");
            String strTimezone = getItemFromString(obsResult, "TimeZone");
            int i, j;
            if(obsArray != null) {
                for (i = 0; i < obsArray.length(); i++) {
                    JSONObject taskItem = obsArray.getJSONObject(i);
                    String strDeviceID = getItemFromString(taskItem, "Device");
                    String strDeviceDesc = getItemFromString(taskItem, "Device_desc");
                    String strDeviceSimPhone = getItemFromString(taskItem, "Device_sim_phone");
                    String strDeviceEquipment = getItemFromString(taskItem, "Device_EquipmentType");
                    String strDeviceIgnoreFuel = getItemFromString(taskItem, "Device_IgnoreFuel");
                    String strDeviceFuelCapacity = getItemFromString(taskItem, "Device_fuelCapacity");
                    String strDeviceLVCAN = getItemFromString(taskItem, "Device_LVCANProfile");

                    // Totals belong to the device, yet they are copied onto every row of it, so
                    // any single row carries them.
                    String strTotalKM = getItemFromString(taskItem, "TotalKM");
                    String strTotalFRunning = getItemFromString(taskItem, "TotalFRunning");
                    String strTotalFParking = getItemFromString(taskItem, "TotalFParking");

                    // Declared inside the device loop, so numbering restarts at 1 for each device.
                    int entryCount=0;
                    JSONArray eventData = getJsArray(taskItem, "EventData");
                    if(eventData != null){
                        for(j=0; j<eventData.length(); j++ ) {
                            JSONObject eventItem = eventData.getJSONObject(j);
                            // A fresh object per row; fields not set below keep whatever the
                            // no-argument constructor gives them.
                            mItem = new DeviceData();
                            mItem.setDevID(strDeviceID);
                            mItem.setDevName(strDeviceDesc);
                            mItem.setTimezone(strTimezone);
                            mItem.setFuelCapacity(strDeviceFuelCapacity);
                            mItem.setLVCANProfile(strDeviceLVCAN);
                            mItem.setEquipmentType(strDeviceEquipment);
                            mItem.setIgnoreFuel(strDeviceIgnoreFuel);

                            // All row values stay strings; nothing is parsed as a number or
                            // converted between units here.
                            String strTempStartTime = getItemFromString(eventItem, "startTime");
                            String strTempEndTime = getItemFromString(eventItem, "endTime");
                            String strTempPower = getItemFromString(eventItem, "power");

                            String strTempDistance1 = getItemFromString(eventItem, "Distance1");
                            String strTempDistance = getItemFromString(eventItem, "Distance");
                            String strTempOdoStart = getItemFromString(eventItem, "OdoStart");
                            String strTempOdoEnd = getItemFromString(eventItem, "OdoEnd");
                            String strTempSpeedMax = getItemFromString(eventItem, "SpeedMax");
                            String strTempSpeedMoy = getItemFromString(eventItem, "SpeedMoy");
                            String strTempRunningTime = getItemFromString(eventItem, "RunningTime");
                            String strTempStoppedTime = getItemFromString(eventItem, "StoppedTime");
                            String strTempFRunningTime = getItemFromString(eventItem, "FRunningTime");
                            String strTempFStoppedTime = getItemFromString(eventItem, "FStoppedTime");
                            String strTempParking = getItemFromString(eventItem, "Parkings");
                            String strTempStops = getItemFromString(eventItem, "Stops");
                            // The literal must match the response key exactly, because
                            // getItemFromString hides a miss: a changed spelling would silently
                            // give null on every row.
                            String strTotalConsuption = getItemFromString(eventItem, "Consuption");
                            String strTotalOilAdded = getItemFromString(eventItem, "OilAdded");
                            String strTotalOilLevel = getItemFromString(eventItem, "OilLevel");
                            String strTempStartMinute = getItemFromString(eventItem, "startMinute");

                            mItem.setTotalKM(strTotalKM);
                            mItem.setStartMinute(strTempStartMinute);
                            mItem.setTotalFRunning(strTotalFRunning);
                            mItem.setTotalFParking(strTotalFParking);

                            mItem.setStartTime(strTempStartTime);
                            mItem.setEndTime(strTempEndTime);
                            mItem.setDistance1(strTempDistance1);
                            mItem.setDistance(strTempDistance);
                            mItem.setOdoStart(strTempOdoStart);
                            mItem.setOdoEnd(strTempOdoEnd);
                            mItem.setSpeedMax(strTempSpeedMax);
                            mItem.setSpeedMoy(strTempSpeedMoy);
                            mItem.setRunningTime(strTempRunningTime);
                            mItem.setFRunningTime(strTempFRunningTime);
                            mItem.setStoppedTime(strTempStoppedTime);
                            mItem.setFStoppedTime(strTempFStoppedTime);
                            mItem.setParking(strTempParking);
                            mItem.setStops(strTempStops);
                            mItem.setTotalConsuption(strTotalConsuption);
                            mItem.setTotalOilAdded(strTotalOilAdded);
                            mItem.setTotalOilLevel(strTotalOilLevel);

                            // Power goes straight into the raw-data object's field rather than
                            // through a setter; it is the only raw value this method sets.
                            mItem.getRawDataObject().m_power = strTempPower;

                            // Date keys let rows of one device with equal getDate() collide, and
                            // the last one wins; counter keys keep every row. Example: device 7
                            // with three rows gives 7_1, 7_2 and 7_3, since the pre-increment
                            // yields 1 first.
                            if(mblSortByDate){
                                mItem.setKey(strDeviceID + "_" + mItem.getDate());
                            } else {
                                mItem.setKey(strDeviceID + "_" + (++entryCount));
                            }
                            dataList.put(mItem.getKey(), mItem);

                        }
                    }
                }
            }
            // With no sort, filtering compares rows in parse order, device by device.
            List<DeviceData> mTempDataList = new ArrayList<DeviceData>(dataList.values());
            if(mblEnableFiltering == true){
                dataList.clear();
                DeviceData mLastDataItem = null;
                for(int x=0; x< mTempDataList.size(); x++) {
                    if(mLastDataItem == null) {
                        dataList.put(mTempDataList.get(x).getKey(), mTempDataList.get(x));
                        mLastDataItem = mTempDataList.get(x);
                    }
                    else {
                        // Same consecutive-duplicate rule as parseData; since these rows carry
                        // only the fields set above, the outcome rests on what getLatLon and
                        // getIgnition return for objects built this way.
                        if (mTempDataList.get(x).getLatLon().equals(mLastDataItem.getLatLon())
                                && mTempDataList.get(x).getDevID().equals(mLastDataItem.getDevID())
                                && Objects.equals(mTempDataList.get(x).getRawDataObject().getIgnition(), mLastDataItem.getRawDataObject().getIgnition())){
                            mLastDataItem = mTempDataList.get(x);
                        } else {
                            dataList.put(mTempDataList.get(x).getKey(), mTempDataList.get(x));
                            mLastDataItem = mTempDataList.get(x);
                        }

                    }
                }
            }

        } catch (Exception e){
            // Failures are printed and the map built so far is returned, never null.
            String error = e.getMessage();
            System.out.println(error);
            e.printStackTrace();
        }

        return dataList;
    }

    /**
     * Returns null instead of throwing when obj is null, the key is absent or the value is not an
     * array, so callers test for null rather than catching.
     */
    public JSONArray getJsArray(JSONObject obj, String stritem){
        try {
            return obj.getJSONArray(stritem);
        } catch (Exception e){
            return null;
        }
    }
    /**
     * Returns null instead of throwing when obj is null or getString fails, for example on an
     * absent key. Every field in this class is read through here, which is why missing data shows
     * up as null fields rather than as errors.
     */
    public String getItemFromString(JSONObject obj, String strItem){
        try {
            return obj.getString(strItem);
        } catch (Exception e){
            return null;
        }
    }


    /**
     * Takes effect for later parseData and parseRepportData calls on this instance; false keeps
     * every parsed item.
     */
    public void setEnableFiltering(boolean blEnable){
        mblEnableFiltering = blEnable;
    }

    /**
     * Parses one flat push payload, with device and event fields at the top level and rawData
     * nested as a JSON string, into a single DeviceData.
     */
    public DeviceData parseNotificationData(JSONObject obsResult){
        DeviceData mNotificationData = null;
        // Null input skips everything and returns null.
        if(obsResult != null)
        {
            try {
                // Placeholder: after a failure past this point, the method returns this empty
                // DeviceData rather than null, so callers can receive a non-null object with no
                // fields set.
                mNotificationData = new DeviceData();

                // The account ID ends up as the pushed user name on the result.
                String strAccountID = getItemFromString(obsResult, "accountID");

                String strDeviceID = getItemFromString(obsResult, "Device");
                String strDeviceDesc = getItemFromString(obsResult, "Device_desc");
                String strDeviceSimPhone = getItemFromString(obsResult, "Device_sim_phone");
                String strDeviceEquipment = getItemFromString(obsResult, "Device_EquipmentType");
                String strDeviceIgnoreFuel = getItemFromString(obsResult, "Device_IgnoreFuel");
                String strDeviceFuelCapacity = getItemFromString(obsResult, "Device_fuelCapacity");
                String strDeviceLVCAN = getItemFromString(obsResult, "Device_LVCANProfile");
                String strAddress = getItemFromString(obsResult, "Address");
                String strCity = getItemFromString(obsResult, "City");
                String strGPSPoint_lat = getItemFromString(obsResult, "GPSPoint_lat");
                String strDevCode = getItemFromString(obsResult, "DevCode");
                String strIgnitionStatus = getItemFromString(obsResult, "ignitionStatus");
                String strGPSPoint_lon = getItemFromString(obsResult, "GPSPoint_lon");
                String strDevSpeed = getItemFromString(obsResult, "Speed");
                String strDevSpeedUnits = getItemFromString(obsResult, "Speed_units");
                String strDevTimestamp = getItemFromString(obsResult, "Timestamp");
                String strDevHeading = getItemFromString(obsResult, "Heading");
                String strDevHeading_desc = getItemFromString(obsResult, "Heading_desc");
                String strDevAltitude = getItemFromString(obsResult, "Altitude");
                String strDevAltitude_units = getItemFromString(obsResult, "Altitude_units");
                String strDevOdometer = getItemFromString(obsResult, "Odometer");
                String strDevOdometer_units = getItemFromString(obsResult, "Odometer_units");
                String strDevStatusCode = getItemFromString(obsResult, "StatusCode");
                String strDevPostalCode = getItemFromString(obsResult, "PostalCode");
                String strDevRawData = getItemFromString(obsResult, "rawData");
                String strDevDigitalInputMask = getItemFromString(obsResult, "DigitalInputMask");
                String strIndex = getItemFromString(obsResult, "Index");

                    // As in parseData, a missing or malformed rawData throws here, and the catch
                    // then returns the empty placeholder from above.
                    JSONObject rawDataObject = new JSONObject(strDevRawData);
                    String rawData_priority = getItemFromString(rawDataObject, "priority");
                    String rawData_ioCot = getItemFromString(rawDataObject, "ioCOT");
                    String rawData_sat = getItemFromString(rawDataObject, "sat");
                    String rawData_power = getItemFromString(rawDataObject, "power");
                    String rawData_event = getItemFromString(rawDataObject, "event");
                    String rawData_io2 = getItemFromString(rawDataObject, "io2");
                    String rawData_io69 = getItemFromString(rawDataObject, "io69");
                    String rawData_io21 = getItemFromString(rawDataObject, "io21");
                    String rawData_io182 = getItemFromString(rawDataObject, "io182");
                    String rawData_io24 = getItemFromString(rawDataObject, "io24");
                    String rawData_io199 = getItemFromString(rawDataObject, "io199");
                    String rawData_io240 = getItemFromString(rawDataObject, "io240");
                    String rawData_io80 = getItemFromString(rawDataObject, "io80");
                    String rawData_io66 = getItemFromString(rawDataObject, "io66");
                    String rawData_io241 = getItemFromString(rawDataObject, "io241");
                    String rawData_io72 = getItemFromString(rawDataObject, "io72");
            String rawData_io5 = getItemFromString(rawDataObject, "io5");

                    String rawData_ip = getItemFromString(rawDataObject, "ip");

                    String rawData_io81 = getItemFromString(rawDataObject, "io81");
                    String rawData_io9 = getItemFromString(rawDataObject, "io9");
                    String rawData_io82 = getItemFromString(rawDataObject, "io82");
                    String rawData_io83 = getItemFromString(rawDataObject, "io83");
                    String rawData_io84 = getItemFromString(rawDataObject, "io84");
                    String rawData_io85 = getItemFromString(rawDataObject, "io85");
                    String rawData_io87 = getItemFromString(rawDataObject, "io87");
                    String rawData_io107 = getItemFromString(rawDataObject, "io107");
                    String rawData_io115 = getItemFromString(rawDataObject, "io115");
                    String rawData_io89 = getItemFromString(rawDataObject, "io89");


            String rawData_io27 = getItemFromString(rawDataObject, "io27");
            String rawData_io29 = getItemFromString(rawDataObject, "io29");
            String rawData_io32 = getItemFromString(rawDataObject, "io32");
            String rawData_io65 = getItemFromString(rawDataObject, "io65");
            String rawData_io173 = getItemFromString(rawDataObject, "io173");
                    // Reads fewer fields than parseData: no second fuel level, io253, io254 or the
                    // 101_521024_2.10 key, and no battery, last-event or expiry fields, so those
                    // stay unset on notifications.
                    String rawData_ioLastOdo = getItemFromString(rawDataObject, "ioLastOdo");
                    String rawData_ioFuelLevel = getItemFromString(rawDataObject, "ioFuelLevel");
            String rawData_key = getItemFromString(rawDataObject, "key");
            String rawData_odometer = getItemFromString(rawDataObject, "odometer");
            String rawData_oil = getItemFromString(rawDataObject, "oil");
            String rawData_alarm = getItemFromString(rawDataObject, "alarm");



                // Create Object.
                    mNotificationData = new DeviceData(strDeviceID, strDeviceDesc,
                            strAddress, strCity, strGPSPoint_lat, strGPSPoint_lon, strDevSpeed,
                            strDevSpeedUnits, strDevTimestamp, "", strDevHeading, strDevHeading_desc,
                            strDevAltitude, strDevAltitude_units, strDevOdometer, strDevOdometer_units,
                            strDevStatusCode, strDevPostalCode, strDevRawData,
                            strDevDigitalInputMask, strIndex, strDeviceSimPhone, strDeviceEquipment
                    );

                    // The constructor above gets an empty string as time zone rather than a value
                    // from the payload, so notification items differ from parseData items there.
                    mNotificationData.setDevCode(strDevCode);

                    mNotificationData.setFuelCapacity(strDeviceFuelCapacity);
                    mNotificationData.setIgnoreFuel(strDeviceIgnoreFuel);
                    mNotificationData.setLVCANProfile(strDeviceLVCAN);

                    mNotificationData.setIgnitionStatus(strIgnitionStatus);
                    // Same positional order as in parseData: ip between io199 and io240, then
                    // ioCOT and io5 last.
                    mNotificationData.setRawObject(rawData_priority, rawData_sat, rawData_power,
                            rawData_event, rawData_io2, rawData_io69, rawData_io21,
                            rawData_io182, rawData_io24, rawData_io199,
                            rawData_ip, rawData_io240, rawData_io80,
                            rawData_io66, rawData_io241, rawData_io72, rawData_ioCot, rawData_io5);

                    mNotificationData.setGatorObject(rawData_key, rawData_oil, rawData_odometer);
                    mNotificationData.getRawDataObject().setIoLastOdo(rawData_ioLastOdo);
                    mNotificationData.getRawDataObject().setIoFuelLevel(rawData_ioFuelLevel);
                    mNotificationData.getRawDataObject().setio81(rawData_io81);
                    mNotificationData.getRawDataObject().setio9(rawData_io9);
                    mNotificationData.getRawDataObject().setio82(rawData_io82);
                    mNotificationData.getRawDataObject().setio84(rawData_io84);
                    mNotificationData.getRawDataObject().setio89(rawData_io89);

                    mNotificationData.getRawDataObject().setio83(rawData_io83);
                    mNotificationData.getRawDataObject().setio85(rawData_io85);
                    mNotificationData.getRawDataObject().setio87(rawData_io87);
                    mNotificationData.getRawDataObject().setio107(rawData_io107);
                    mNotificationData.getRawDataObject().setio115(rawData_io115);

                    mNotificationData.setAlarm(rawData_alarm);

                    mNotificationData.getRawDataObject().setio27(rawData_io27);
                    mNotificationData.getRawDataObject().setio29(rawData_io29);
                    mNotificationData.getRawDataObject().setio32(rawData_io32);
                    mNotificationData.getRawDataObject().setio65(rawData_io65);
                    mNotificationData.getRawDataObject().setio173(rawData_io173);

                    // Same device-and-date key form as parseData, so a notification gets the same
                    // key as a list item for that device with the same getDate() value.
                    mNotificationData.setKey(strDeviceID + "_" + mNotificationData.getDate());
                    mNotificationData.setUserNamePushed(strAccountID);
                    // Success returns from inside the try; the final return is reached only for
                    // null input or after an exception.
                    return mNotificationData;

            } catch (Exception e){
                String error = e.getMessage();
                System.out.println(error);
                e.printStackTrace();
            }
        }
        return mNotificationData;
    }


    /**
     * Builds one MainMaintenanceData that holds one MaintenanceItem for each object in the items
     * array. Device ID and name come from notificationData when it is given, and each item also
     * gets its own from the item JSON. Never returns null.
     */
    public MainMaintenanceData  parseMaintenanceService(JSONObject obsResult, DeviceData notificationData){

        MainMaintenanceData mMaintenanceData = new MainMaintenanceData();

        // With a null notificationData, the result's device fields keep their defaults.
        if(notificationData != null) {
            mMaintenanceData.setDevID(notificationData.getDevID());
            mMaintenanceData.setDevName(notificationData.getDevName());
        }

        try {

            JSONArray obsArray = getJsArray(obsResult, "items");



            // A missing or empty items array leaves the maintenance list empty, but the device
            // fields set above remain.
            if(obsArray != null  &&  obsArray.length()>0 ) {
                for(int i=0; i<obsArray.length() ;i++){

                    MaintenanceItem mMaintItem = new MaintenanceItem();


                    // A non-object element throws and ends the loop; items added before it remain
                    // in the result.
                    JSONObject taskItem = obsArray.getJSONObject(i);

                    String strID = getItemFromString(taskItem, "id");
                    String strName = getItemFromString(taskItem, "name");
                    String strType = getItemFromString(taskItem, "type");
                    String strDateFrom = getItemFromString(taskItem, "date_from");
                    String strDateTo = getItemFromString(taskItem, "date_to");
                    String strFileName1 = getItemFromString(taskItem, "file_name_1");
                    String strFileName2 = getItemFromString(taskItem, "file_name_2");
                    String strFileName3 = getItemFromString(taskItem, "file_name_3");
                    String strValue1 = getItemFromString(taskItem, "value_1");
                    String strValue2 = getItemFromString(taskItem, "value_2");
                    String strNotificationEnabled = getItemFromString(taskItem, "notification_enabled");

                    String strDeviceId = getItemFromString(taskItem, "deviceId");
                    String strDeviceName = getItemFromString(taskItem, "deviceName");

                    mMaintItem.setID(strID);
                    mMaintItem.setName(strName);
                    mMaintItem.setType(strType);
                    mMaintItem.setDevID(strDeviceId);
                    mMaintItem.setDevName(strDeviceName);

                    // Seconds to milliseconds; unparsable dates are left unset.
                    try {
                        // Example: date_from "1700000000" gives 1700000000000, stored as the
                        // string "1700000000000". Decimal text such as "1.5" also fails
                        // Long.valueOf.
                        long lngSeconds = Long.valueOf(strDateFrom);
                        // The product is computed in long arithmetic before widening to double, so
                        // a seconds value above Long.MAX_VALUE / 1000 wraps around first.
                        double dblMillis = lngSeconds * 1000L;
                        long lngMillis = Double.valueOf(dblMillis).longValue();

                        mMaintItem.setDateFrom(lngMillis + "");
                    } catch (Exception e){}

                    try {
                        // Same conversion for date_to; each date fails on its own, so an item can
                        // end up with only one of the two set.
                        long lngSeconds = Long.valueOf(strDateTo);
                        double dblMillis = lngSeconds * 1000L;
                        long lngMillis = Double.valueOf(dblMillis).longValue();

                        mMaintItem.setDateTo(lngMillis + "");
                    } catch (Exception e){}

                    // File names, values and the notification flag are copied as raw strings, null
                    // when absent.
                    mMaintItem.setFileName1(strFileName1);
                    mMaintItem.setFileName2(strFileName2);
                    mMaintItem.setFileName3(strFileName3);
                    mMaintItem.setValue1(strValue1);
                    mMaintItem.setValue2(strValue2);
                    mMaintItem.setNotificationEnabled(strNotificationEnabled);

                    // Appends to the list returned by getMaintenanceITems, so items keep the
                    // array's order.
                    mMaintenanceData.getMaintenanceITems().add(mMaintItem);

                }
            }

        } catch (Exception e){
            // The returned object still holds the device fields and any items added before the
            // failure.
            e.printStackTrace();
        }

        return mMaintenanceData;
    }




    /**
     * Expects the whole response to be a JSON array of history objects. Text that does not parse
     * as an array gives an empty list, and a bad element midway gives the entries before it;
     * fields missing from an entry become null.
     */
    public List<MaintenanceHistDataItem>  parseMaintenanceHistDataService(String strHistResponse){
        List<MaintenanceHistDataItem> mMaintenanceHistDataList = new ArrayList<MaintenanceHistDataItem>();
        try {
            JSONArray obsArray = new JSONArray(strHistResponse);
                for(int i=0; i< obsArray.length(); i++) {

                    JSONObject taskItem = obsArray.getJSONObject(i);

                    String strTempNotificationID = getItemFromString(taskItem, "notificationID");
                    String strTempValueAlarm= getItemFromString(taskItem, "valueAlarm");
                    String strTempValueNotification = getItemFromString(taskItem, "valueNotification");
                    String strTempType = getItemFromString(taskItem, "type");
                    String strTempDeviceID = getItemFromString(taskItem, "deviceID");
                    String strTempNotificationTime = getItemFromString(taskItem, "notificationTime");
                    String strTempAccountID = getItemFromString(taskItem, "accountID");
                    String strTempItinerary_id = getItemFromString(taskItem, "itinerary_id");
                    String strTempGeozone_id = getItemFromString(taskItem, "geozone_id");
                    String strTempRadar_id = getItemFromString(taskItem, "radar_id");



                    // Create Temp object.

                    MaintenanceHistDataItem temp_Item = new MaintenanceHistDataItem();
                    // Every value is copied as a string, with no parsing of times or IDs.
                    temp_Item.setAccountID(strTempAccountID);
                    temp_Item.setNotificationID(strTempNotificationID);
                    temp_Item.setValueAlarm(strTempValueAlarm);
                    temp_Item.setValueNotification(strTempValueNotification);
                    temp_Item.setType(strTempType);
                    temp_Item.setDeviceID(strTempDeviceID);
                    temp_Item.setNotificationTime(strTempNotificationTime);
                    temp_Item.setItinerary_id(strTempItinerary_id);
                    temp_Item.setGeozone_id(strTempGeozone_id);
                    temp_Item.setRadar_id(strTempRadar_id);
                    // add Temp Object.
                    mMaintenanceHistDataList.add(temp_Item);

                }

        } catch (Exception e){
            e.printStackTrace();
        }

        // Never null; it is empty or partial when parsing failed.
        return mMaintenanceHistDataList;
    }



    /**
     * Reads the server descriptor object: success, name, endpoint, time difference and IP, all
     * kept as strings, plus the full response text. Never returns null.
     */
    public ServerData parseServerData(String strRespnse){

        ServerData temp_ServerData = new ServerData();
        try {
            // If the response does not parse, every setter below is skipped, setJSONFormat
            // included, so the returned object carries nothing from this call.
            JSONObject json_object = new JSONObject(strRespnse);

            String strTemp_success = getItemFromString(json_object, "success");
            String strTemp_name = getItemFromString(json_object, "name");
            String strTemp_endPoint = getItemFromString(json_object, "endPoint");
            String strTemp_timeDiff = getItemFromString(json_object, "timeDiff");
            String strTemp_ip = getItemFromString(json_object, "ip");

            temp_ServerData.setSuccess(strTemp_success);
            temp_ServerData.setServerName(strTemp_name);
            temp_ServerData.setEndPoint(strTemp_endPoint);
            temp_ServerData.setTimeDiff(strTemp_timeDiff);
            // Keeps the full response text next to the extracted fields.
            temp_ServerData.setJSONFormat(strRespnse);
            temp_ServerData.setIP(strTemp_ip);

        } catch (Exception e){
            e.printStackTrace();
        }

        // Returned even after a failure, with whatever fields were set before it.
        return temp_ServerData;
    }





}
