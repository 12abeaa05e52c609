/*
 * Static helpers that turn raw tracker readings into display values: marker, signal, notification
 * and maintenance drawables, tooltip and temperature/voltage text, formatted dates and day
 * boundaries. Timestamps come in two units: the late, today, hour, AM/PM and minute helpers take
 * epoch seconds and multiply by 1000, while the date formatters and the day and month helpers take
 * milliseconds. getDefImageMarker asks isLate first and hands late devices to lateIcon, and
 * several time helpers share convertDateByTimeZoneMilis to shift a time by a "GMT±n" offset. The
 * class keeps no state. Many methods catch their own exceptions and return a fallback value, and
 * getAdress writes reverse-geocoded text back into the devices it is given.
 */
package gpstracker.lexusingenierie.com.lexustrack.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import gpstracker.lexusingenierie.com.lexustrack.R;
import gpstracker.lexusingenierie.com.lexustrack.data.DateUtils;
import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.MaintenanceItem;
import gpstracker.lexusingenierie.com.lexustrack.data.ServerData;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MarkerUtil
{
    public static
    String
    getTooltipFormat(String ACC, Double speed, String tractorNumber, Context context, String lang)
    {
        // Stays empty if the lookup below throws, so a null ACC logs the exception and returns "".
        String st = "";

        try
        {
            // Only ACC decides the text: "1" gives the onmove string and any other value gives
            // onstop; the other parameters are not read.
            if (ACC.equals("1"))
                st = context.getString(R.string.onmove);
            else
                st = context.getString(R.string.onstop);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return st;
    }

    public static String getFormatedDate(Long date, String timeZone)
    {
        String sDate = null;

        try
        {
            // Pattern gives 24-hour time with zero padding, so 5 March at 14:07:09 renders as
            // "05/03/2024 14:07:09" style text.
            DateFormat target = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
            // A null or empty zone keeps the device default zone. TimeZone.getTimeZone falls back
            // to GMT for an ID it does not recognise.
            if(timeZone != null && !timeZone.equals(""))
                target.setTimeZone(TimeZone.getTimeZone(timeZone));

            // date is epoch milliseconds; a null Long fails on unboxing here, is logged, and the
            // method returns null.
            Date df = new Date(date);
            sDate = target.format(df).toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return sDate;
    }

    public static String getFormatedDateWithoutTime(Long date, String timeZone)
    {
        String sDate = null;

        try
        {
            // Same as getFormatedDate but drops the time part, so callers comparing whole days get
            // "dd/MM/yyyy" only.
            DateFormat target = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            if(timeZone != null && !timeZone.equals(""))
                target.setTimeZone(TimeZone.getTimeZone(timeZone));

            Date df = new Date(date);
            sDate = target.format(df).toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return sDate;
    }

    public static String[] getDevicePostion(LinkedHashMap<String, DeviceData> data)
    {
        int i = 0;
        // data.size() runs outside the try, so a null map throws to the caller instead of being
        // caught.
        String str[] = new String[data.size()];
        try
        {
            // LinkedHashMap iterates in insertion order, so index i in the returned array matches
            // the order devices were put into the map.
            for (String item : data.keySet())
            {
                str[i] = item;
                ++i;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Precedence is: the late check (only when enableLateEvent is set and date is non-empty), then
     * ACC "1" at speed 0 gives the stop icon, then ACC "0" gives blue, then direction plus speed
     * band. Bands are >100 yellow, >60 grey, else green, and the comparisons are strict. For
     * example, "NE" at 100 gives marker_grey_ne and at 101 gives marker_yellow_ne. A null ACC,
     * speed or direction throws and ends in marker_blue.
     */
    public static int
    getDefImageMarker(String ACC, Double speed, String direction, String date, boolean highlighted, boolean enableLateEvent)
    {
        int id = -1;
        try
        {
            // The late check runs first and uses ACC as the event type for isLate, so a late
            // moving device gets a late icon before any stop or direction rule applies.
            if(date != null && !date.equals("") && enableLateEvent && isLate(date, ACC))
                return lateIcon(ACC, speed);

            // Unboxing speed here throws on null, which the catch turns into marker_blue.
            if (ACC.equals("1") && speed == 0.0)
                return R.drawable.stop_small;
            else
            {
                if (ACC.equals("0"))
                    return R.drawable.marker_blue;

                // A switch on a null direction throws and also lands in the catch; any direction
                // string not listed falls to the parking marker.
                switch (direction)
                {
                    case "N":
                        id = R.drawable.marker_green_n;
                        if (speed > 100)
                        {
                            id = R.drawable.marker_yellow_n;
                        }
                        else if (speed > 60)
                        {
                            id = R.drawable.marker_grey_n;
                        }
                        break;

                    case "NE":
                        // The same green, then grey above 60, then yellow above 100 pattern
                        // repeats for every direction case, so a new band must be added to each
                        // case.
                        id = R.drawable.marker_green_ne;
                        if (speed > 100)
                        {
                            id = R.drawable.marker_yellow_ne;
                        }
                        else if (speed > 60)
                        {
                            id = R.drawable.marker_grey_ne;
                        }
                        break;

                    case "SW":
                        id = R.drawable.marker_green_sw;
                        if (speed > 100)
                        {
                            id = R.drawable.marker_yellow_sw;
                        }
                        else if (speed > 60)
                        {
                            id = R.drawable.marker_grey_sw;
                        }
                        break;

                    case "NW":
                        id = R.drawable.marker_green_nw;
                        if (speed > 100)
                        {
                            id = R.drawable.marker_yellow_nw;
                        }
                        else if (speed > 60)
                        {
                            id = R.drawable.marker_grey_nw;
                        }
                        break;

                    case "SE":
                        id = R.drawable.marker_green_se;
                        if (speed > 100)
                        {
                            id = R.drawable.marker_yellow_se;
                        }
                        else if (speed > 60)
                        {
                            id = R.drawable.marker_grey_se;
                        }
                        break;

                    case "E":
                        id = R.drawable.marker_green_e;
                        if (speed > 100)
                        {
                            id = R.drawable.marker_yellow_e;
                        }
                        else if (speed > 60)
                        {
                            id = R.drawable.marker_grey_e;
                        }
                        break;

                    case "W":
                        id = R.drawable.marker_green_w;
                        if (speed > 100)
                        {
                            id = R.drawable.marker_yellow_w;
                        }
                        else if (speed > 60)
                        {
                            id = R.drawable.marker_grey_w;
                        }
                        break;

                    case "S":
                        id = R.drawable.marker_green_s;
                        if (speed > 100)
                        {
                            id = R.drawable.marker_yellow_s;
                        }
                        else if (speed > 60)
                        {
                            id = R.drawable.marker_grey_s;
                        }
                        break;
                    // An unknown direction returns here directly, so id is never left at its
                    // initial -1 on a normal path.
                    default:
                        return R.drawable.marker_blue_parking;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return R.drawable.marker_blue;
        }
        return id;
    }

    public static String
    lateEventDate(String _10DigitsDate, String timeZone, ServerData server)
    {
        long hours = 0;
        long mins  = 0;
        try
        {
            // The input is epoch seconds as text; multiplying by 1000 gives milliseconds. A
            // non-numeric string throws and the method returns "0H 0min".
            long lngDate = Long.valueOf(_10DigitsDate) * 1000;
            // The event time is shifted by the whole-hour offset parsed from timeZone before being
            // compared with the current clock.
            lngDate = MarkerUtil.convertDateByTimeZoneMilis(lngDate, timeZone);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(lngDate);

            Calendar c = Calendar.getInstance();
            // The absolute difference makes the result the same whether the event lies before or
            // after now. The value is whole seconds.
            long lateTime = Double.valueOf(Math.abs(c.getTime().getTime() - calendar.getTime().getTime()) / 1000).longValue();

            // Example: a gap of 7,500 s gives 7500 / 3600 = 2 hours and (7500 % 3600) / 60 = 5
            // minutes, so the text is "2H 5min".
            hours = (lateTime / 3600);
            mins  = (lateTime % 3600) / 60;

            // Gaps of 24 hours or more collapse to the fixed label "+24h" instead of a count.
            if(hours > 23)
            {
                return "+24h";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return hours + "H " + mins + "min";
    }

    public static boolean isLate(String _10DigitsDate, String eventType)
    {
        boolean late = false;
        try
        {
            // Seconds to milliseconds. A parse failure leaves late false, so bad dates are treated
            // as not late.
            long lngDate = Long.valueOf(_10DigitsDate) * 1000;

            // ACC "1" uses the shorter DateUtils.KLNG_1_HOUR window; any other value, including
            // null, uses KLNG_1_Day.
            if(eventType != null && eventType.equals("1"))
            {
                late = lngDate < System.currentTimeMillis() - DateUtils.KLNG_1_HOUR;
            }
            else
            {
                late = lngDate < System.currentTimeMillis() - DateUtils.KLNG_1_Day;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return late;
    }

    /**
     * Mirrors the stop, parked and speed-band rules of getDefImageMarker but with the r_ icons and
     * no direction. It has no try, so a null ACC or speed throws back into getDefImageMarker's
     * catch and gives marker_blue.
     */
    private static int lateIcon(String ACC, Double speed)
    {
        int id;
        if (ACC.equals("1") && speed == 0.0)
            return R.drawable.r_stop_small;
        else
        {
            if (ACC.equals("0"))
                return R.drawable.r_marker_blue;

            // Bands use strict comparisons: 100 gives grey, 100.5 gives yellow, 60 gives green.
            if (speed > 100)
            {
                id = R.drawable.r_marker_yellow;
            }
            else if (speed > 60)
            {
                id = R.drawable.r_marker_grey;
            }
            else
            {
                id = R.drawable.r_marker_green;
            }
        }

        return id;
    }

    /**
     * Unlike getDefImageMarker there is no stop check, so ACC "1" at speed 0 gets marker_green. A
     * null ACC or speed is caught and gives marker_blue.
     */
    public static int highlightMarker(String ACC, Double speed)
    {
        int id;
        try
        {
            if (ACC.equals("0"))
                return R.drawable.marker_blue;

            if (speed > 100)
            {
                id = R.drawable.marker_yellow;
            }
            else if (speed > 60)
            {
                id = R.drawable.marker_grey;
            }
            else
            {
                id = R.drawable.marker_green;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return R.drawable.marker_blue;
        }
        return id;
    }

    /**
     * ACC "0" gives parked and every other non-null value gives working. A null ACC throws on
     * equals and is caught, also giving parked.
     */
    public static int getDefImageMarker(String ACC) {

        try{

            if (ACC.equals("0"))
                return R.drawable.parked;
            else
                return R.drawable.working;

        }
        catch(Exception e)
        {
            e.printStackTrace();
            return R.drawable.parked;
        }

    }

    public static int getSignal(DeviceData data)
    {

        try{

            // Devices whose equipment type starts with "RUPTELA" read a level from io27; all
            // others read a 1 to 5 step from io21.
            if(data.getEquipmentType() != null && data.getEquipmentType().startsWith("RUPTELA"))
            {
                int rxlev = Integer.valueOf(data.getRawDataObject().getIo27());

                // Ranges are: below 7 zero, 7 to 13 one, 14 to 17 two, 18 to 24 three, 25 and up
                // four. For example 15 gives signal_two.
                if(rxlev < 7)
                    return R.drawable.signal_zero;
                else if(rxlev < 14)
                    return R.drawable.signal_one;
                else if(rxlev < 18)
                    return R.drawable.signal_two;
                else if(rxlev < 25)
                    return R.drawable.signal_tree;
                else
                    return R.drawable.signal_four;
            }
            else
            {
                // A null data or raw object, or a value that is not an integer, throws and the
                // catch returns signal_zero.
                int signal = Integer.valueOf(data.getRawDataObject().getio21());
                switch (signal)
                {
                    case 1:
                        return R.drawable.signal_zero;

                    case 2:
                        return R.drawable.signal_one;

                    case 3:
                        return R.drawable.signal_two;

                    case 4:
                        return R.drawable.signal_tree;

                    case 5:
                        return R.drawable.signal_four;

                    // Values outside 1 to 5, including 0, show as no signal.
                    default:
                        return R.drawable.signal_zero;
                }
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
            return R.drawable.signal_zero;
        }

    }

    public static int getDrawable(String drawableName, Context context)
    {
        // Looks up a drawable by name at run time; Resources.getIdentifier returns 0 when no
        // resource has that name, so callers get 0 instead of an exception.
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    public static double deg2rad(double deg)
    {
        return (deg * Math.PI / 180.0);
    }

    public static double rad2deg(double rad)
    {
        return (rad * 180 / Math.PI);
    }

    public static double calcDistance(LatLng p1, LatLng p2)
    {
        double dist;

        try
        {
            // Spherical law of cosines: the central angle is found with acos, turned back to
            // degrees, then scaled by 60 and 1.1515. Two points one degree of latitude apart on
            // the same meridian give 1 × 60 × 1.1515 = 69.09.
            dist = rad2deg(Math.acos(Math.sin(deg2rad(p1.latitude)) * Math.sin(deg2rad(p2.latitude)) + Math.cos(deg2rad(p1.latitude)) * Math.cos(deg2rad(p2.latitude)) * Math.cos(deg2rad(p1.longitude - p2.longitude)))) * 60 * 1.1515;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A null point throws and is reported as -1, which cannot be a real distance, so
            // callers can test for it.
            return -1;
        }

        return dist;
    }

    public static double formatingDouble(double value)
    {
        BigDecimal bd = new BigDecimal(new Double("0"));
        try
        {
            // Building from Double.toString rounds the printed decimal rather than the binary
            // value, so 2.345 becomes 2.35 with HALF_UP.
            bd = new BigDecimal(Double.toString(value));
            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        }
        catch (Exception e)
        {
            // NaN or infinite input makes the BigDecimal constructor throw, leaving bd at zero, so
            // the method returns 0.0.
            e.printStackTrace();
        }
        return bd.doubleValue();
    }

    public static String formatingDoubleFromString(String value)
    {
        String result = "";
        try
        {
            // "3.14159" gives 3.14. A null or non-numeric string throws, is logged, and the result
            // stays "".
            double d = formatingDouble(Double.valueOf(value));
            // The double is printed as is, so 2.5 becomes "2.5", not "2.50".
            result = "" + d;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isInternetAvailable()
    {
        try
        {
            // The name lookup blocks on the network, so on Android it has to run off the main
            // thread; any exception there, as for any failure to resolve, gives false.
            InetAddress ipAddr = InetAddress.getByName("google.com");

            if (ipAddr.equals(""))
            {
                return false;
            }
            else
            {
                return true;
            }

        }
        catch (Exception e)
        {
            return false;
        }

    }

    public static String getTempVoltText(DeviceData data, String text)
    {
        String temp = "";
        String volt = "";

        try
        {
            // GATOR devices show oil and power as "(oil L/power V)", for example "(12L/24V)", and
            // return early without the temperature suffix.
            if(data.getEquipmentType() != null && data.getEquipmentType().startsWith("GATOR"))
            {
                temp += (data.getRawDataObject().getGatorOil() != null) ? "("+data.getRawDataObject().getGatorOil()+"" : "("+"-";
                temp += "L/";

                temp += (data.getRawDataObject().m_power != null) ? data.getRawDataObject().m_power : "-";
                temp += "V)";

                return temp;
            }
            else if(data.getEquipmentType() != null && data.getEquipmentType().startsWith("RUPTELA"))
            {
                // RUPTELA temperature is io32 rounded to two decimals; a non-numeric value throws
                // and the whole result becomes the fallback text.
                temp = (data.getRawDataObject().getIo32() != null) ? "("+formatingDouble(Double.valueOf(data.getRawDataObject().getIo32()))+"" : "("+"-";
            }
            else
            {
                if (data.getRawDataObject().getio72() != null)
                {
                    // The raw io72 value is tenths of a degree, so 235 reads as 23.5.
                    double d = Double.valueOf(data.getRawDataObject().getio72()) / 10;
                    // a value of 300 is shown as no reading
                    temp = (d != 300) ? "(" + d : "(" + "-";
                }
                else
                {
                    temp = "(" + "-";
                }
            }
            temp += "°C";

            // Voltage comes from io29 for RUPTELA and io66 otherwise, read as millivolts: 12456
            // gives 12.46 after rounding, and a null field shows "-". The final text looks like
            // "(23.5°C/12.46V)".
            volt  = (data.getEquipmentType() != null && data.getEquipmentType().startsWith("RUPTELA")) ? (data.getRawDataObject().getIo29() != null) ? "" + formatingDouble(Double.valueOf(data.getRawDataObject().getIo29())/1000d) : "-" : (data.getRawDataObject().getio66()) != null ? "" + formatingDouble(Double.valueOf(data.getRawDataObject().getio66())/1000d) : "-";
            temp += "/";
            temp += volt;
            temp += "V)";

        }
        catch (Exception e)
        {
            // Any failure, such as null data or a raw field that is not a number, replaces the
            // whole result with the caller's text.
            temp = text;
        }

        return temp;
    }

    public static String getFormateODOMETER(String odometer)
    {

        if (odometer != null)
        {
            // Swaps the decimal point for a comma, then pads on the right with zeros up to seven
            // characters, so "12.5" becomes "12,5000". Strings already seven characters or longer
            // are returned without padding.
            odometer = odometer.replace(".", ",");
            while (odometer.length() < 7)
            {
                odometer = odometer + "0";
            }
            return odometer;
        }
        else
        {
            return "";
        }
    }

    /**
     * Returns the epoch millisecond of 00:00:01 on the given day, or today when dateToGet is null,
     * in fuseauHoraire or, if that is null or empty, the device zone. The extra second moves the
     * start one second past midnight.
     */
    public static long
    getFromDate(Date dateToGet, String fuseauHoraire)
    {
        Calendar calendar = new GregorianCalendar();
        Date selectedDate = dateToGet;
        if (selectedDate == null)
        {
            selectedDate = new Date();
        }
        if (fuseauHoraire != null && !fuseauHoraire.equals(""))
        {
            TimeZone serverTimeZone = TimeZone.getTimeZone(fuseauHoraire);
            calendar.setTimeZone(serverTimeZone);
        }
        else
        {
            calendar.setTimeZone(TimeZone.getDefault());
        }

        calendar.setTime(selectedDate);
        // Clearing the fields after setTime keeps the calendar date in the chosen zone, so the day
        // boundary depends on that zone.
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 1);
        calendar.set(Calendar.MILLISECOND, 0);
        selectedDate = calendar.getTime();

        long dateS = selectedDate.getTime();

        return dateS;
    }

    public static long getLastMonthDate()
    {
        Date currentDay = new Date();
        // This is a fixed 30-day span, not a calendar month.
        long date = currentDay.getTime() - DateUtils.KLNG_1_MONTH;
        return date;
    }

    public static long getLastWeekDate()
    {
        Date currentDay = new Date();
        // Now minus the DateUtils.KLNG_1_WEKK constant, in epoch milliseconds.
        long date = currentDay.getTime() - DateUtils.KLNG_1_WEKK;
        return date;
    }

    /**
     * Returns the epoch millisecond of the following midnight, so a range from getFromDate to this
     * value covers the whole selected day. The calendar keeps the device default zone whether or
     * not fuseauHoraire is set.
     */
    public static long
    getToDate(Date dateToGet, String fuseauHoraire)
    {
        Calendar calendar = new GregorianCalendar();
        Date selectedDate = dateToGet;
        if (selectedDate == null)
        {
            selectedDate = new Date();
        }
        if(fuseauHoraire != null && !fuseauHoraire.equals(""))
        {
            calendar.setTimeZone(TimeZone.getDefault());
        }

        calendar.setTime(selectedDate);
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 00);
        calendar.set(Calendar.MILLISECOND, 0);

        // Adding one day after zeroing the time moves to the next midnight; Calendar rolls the
        // month and year, so 31 December becomes 1 January.
        calendar.add(Calendar.DATE, 1);

        selectedDate = calendar.getTime();
        long dateS = selectedDate.getTime();

        return dateS;
    }

    /**
     * lngDate is in seconds. Both dates are compared in the device's default zone.
     */
    public static boolean isToday(long lngDate, String timeZone)
    {
        Calendar currentCalendar = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();

        // Seconds are scaled to milliseconds before the year, month and day fields are compared
        // with the current date.
        calendar.setTimeInMillis(lngDate * 1000);

        if(currentCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
           currentCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) &&
           currentCalendar.get(Calendar.DATE) == calendar.get(Calendar.DATE))
        {
            return true;
        }
        return false;
    }

    public static int getNotificationImageMarker(String type)
    {
        try
        {
            // Type strings are matched case-sensitively. Some types share an icon: "drain" reuses
            // the capot icon, "unplug2" the unplug icon, and both temperature types use tempalarm.
            if (type.equals("speed"))
            {
                return R.drawable.alarmchangespeed;
            }
            if (type.equals("capot"))
            {
                return R.drawable.alarmchangecapot;
            }
            if (type.equals("drain"))
            {
                return R.drawable.alarmchangecapot;
            }
            if (type.equals("running"))
            {
                return R.drawable.alarmchangerunning;
            }
            if (type.equals("unplug"))
            {
                return R.drawable.alarmchangeunplug;
            }
            if (type.equals("unplug2"))
            {
                return R.drawable.alarmchangeunplug;
            }
            if (type.equals("minTemp"))
            {
                return R.drawable.tempalarm;
            }
            if (type.equals("maxTemp"))
            {
                return R.drawable.tempalarm;
            }
            if (type.equals("geozone"))
            {
                return R.drawable.geozone;
            }
            if(type.equals("radar"))
            {
                return R.drawable.radarchange;
            }
            if(type.equals("depannage"))
            {
                return R.drawable.alarmchangedepannage;
            }
            if(type.equals("crash"))
            {
                return R.drawable.alarmchangechoc;
            }
        }
        catch (Exception e)
        {
            // A null type throws on the first equals and also ends with the default notification
            // icon.
            e.printStackTrace();
            return R.drawable.notification_default;
        }

        return R.drawable.notification_default;
    }

    public static int getMaintenanceICON(String type)
    {
        try
        {
            // An unknown maintenance type falls through to maintenancesmall, while a null type is
            // caught and gets notification_default instead.
            if (type.equals("option_visit"))
            {
                return R.drawable.visite;
            }
            if (type.equals("option_drain"))
            {
                return R.drawable.vidange;
            }
            if (type.equals("option_interviews"))
            {
                return R.drawable.entretien;
            }

            if (type.equals("option_card"))
            {
                return R.drawable.cartevisite;
            }
            if (type.equals("option_insurance"))
            {
                return R.drawable.insurance;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return R.drawable.notification_default;
        }

        return R.drawable.maintenancesmall;
    }

    /**
     * Fills in missing addresses in place: only devices whose address is "" are geocoded, one
     * result each. The method is synchronized on the class, so concurrent calls run one after
     * another.
     */
    public static synchronized void getAdress(ArrayList<DeviceData> list_devices, Context context)
    {
        try
        {
            for (int i = 0; i < list_devices.size(); i++)
            {
                DeviceData device = list_devices.get(i);
                // A null address, latitude or longitude throws here or below, and the silent catch
                // ends the whole loop, so later devices keep their empty addresses.
                if (device.getAdress().equals(""))
                {
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    List<Address> addresses = geocoder.getFromLocation(Double.valueOf(device.getLatitude()), Double.valueOf(device.getLongitude()), 1);

                    if (addresses != null && addresses.size() > 0)
                    {
                        // Joins the first address line, locality and admin area with spaces;
                        // formateString turns missing parts into "", so gaps leave extra spaces.
                        String addr = formateString(addresses.get(0).getAddressLine(0)) + " " + formateString(addresses.get(0).getLocality()) + " " + formateString(addresses.get(0).getAdminArea());
                        addr = addr.replace("Unnamed Road", "Route Inconnue");
                        device.setAdress(addr);
                    }
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Treats both null and the literal text "null" as absent and returns "" for them.
     */
    private static String formateString(String toFormate)
    {
        if (toFormate != null && !toFormate.equals("null"))
        {
            return toFormate;
        }
        else
        {
            return "";
        }
    }

    public static List<DeviceData> sortByDevName(List<DeviceData> list)
    {
        // Sorts the caller's list in place and returns the same list. Names are compared trimmed
        // and lower-cased, and a null name throws out of the sort.
        Collections.sort(list, new Comparator<DeviceData>()
        {
            @Override
            public int compare(DeviceData lhs, DeviceData rhs)
            {
                return lhs.getDevName().trim().toLowerCase().compareTo(rhs.getDevName().trim().toLowerCase());
            }
        });
        return list;
    }

    public static String upFirstLetterString(String str)
    {
        if (str != null && !str.trim().equals(""))
        {
            // Only the first character is upper-cased, so "paris" gives "Paris" and " ab" stays "
            // ab" because that first character is a space.
            return str.substring(0, 1).toUpperCase() + str.substring(1);
        }
        // Null or blank input returns null, not the original string.
        return null;
    }

    /**
     * Unlike the hour helpers, lngDate here is in milliseconds. Returns the day of month, 1 to 31, in
     * the device zone.
     */
    public static int
    getDayFromDate(long lngDate, String timezone)
    {
        Date date = new Date();

        date.setTime(lngDate);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int day = cal.get(Calendar.DATE);

        return day;

    }

    /**
     * lngDate is in milliseconds. The month is zero-based (0 is January), which matches
     * getMonthForInt.
     */
    public static int getMonthFromDay(long lngDate, String timezone)
    {
        Date date = new Date();

        date.setTime(lngDate);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int month = cal.get(Calendar.MONTH);

        return month;

    }

    public static String getMonthForInt(int m)
    {
        String month = "-";
        // Month names come from the device's default locale, and index 0 is January.
        String[] months = new DateFormatSymbols().getMonths();
        // Out-of-range values such as -1 or 12 return "-" instead of throwing.
        if (m >= 0 && m <= 11)
        {
            month = months[m];
        }
        return month;
    }

    /**
     * lngDate is in seconds. Returns a 12-hour value from 1 to 12, with midnight and noon giving 12.
     * For example, 13:45 gives 1.
     */
    public static int getHourFromDate(long lngDate, String timzone)
    {
        Date date = new Date();
        lngDate = lngDate * 1000;
        date.setTime(lngDate);

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.HOUR is the 12-hour field from 0 to 11, read in the device zone.
        int hour = cal.get(Calendar.HOUR);

        if (hour == 0)
        {
            return 12;
        }
        else
        {
            return hour;
        }
    }

    /**
     * lngDate is in seconds. It returns 0 early when nb_h is 0 and the device-zone 12-hour field is
     * 0, that is at midnight or noon. Otherwise it applies the GMT offset and returns HOUR_OF_DAY
     * minus one. For example, 15:20 gives 14 and 00:20 gives -1.
     */
    public static int getHour24FromDate(int nb_h, long lngDate, String timzone)
    {
        Calendar c = Calendar.getInstance();
        lngDate = lngDate * 1000;
        c.setTimeInMillis(lngDate);
        // This early check reads the time before any offset is applied, so it tests the
        // device-zone hour, not the shifted one.
        if (nb_h == 0 && c.get(Calendar.HOUR) == 0)
        {
            return 0;
        }
        Date date = new Date();

        date.setTime(convertDateByTimeZoneMilis(lngDate, timzone));
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int hour = cal.get(Calendar.HOUR_OF_DAY) - 1;
        return hour;
    }

    /**
     * lngDate is in seconds, read in the device zone.
     */
    public static String getAMPM(long lngDate, String timzone)
    {
        Date date = new Date();
        lngDate = lngDate * 1000;
        date.setTime(lngDate);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int amPm = cal.get(Calendar.AM_PM);

        if (amPm == Calendar.PM)
            return "PM";
        else
            return "AM";
    }

    /**
     * Parses the hour count after the "GMT" prefix and shifts lngDate by whole hours. For example,
     * "GMT+2" becomes "+2", which Long.valueOf reads as 2, adding 7,200,000 ms. "GMT" alone or ""
     * adds nothing. A fractional form like "GMT+5:30" fails to parse and is logged. A null zone
     * throws inside the try. In both cases lngDate comes back unchanged.
     */
    public static long
    convertDateByTimeZoneMilis(long lngDate, String timezone)
    {
        long heures = 0;
        try
        {
            // Removing "GMT" and trimming leaves the signed hour count, which Long.valueOf accepts
            // with its sign.
            String heu = timezone.replaceAll("GMT", "").trim();
            if(!heu.equals(""))
                heures = Long.valueOf(heu);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // The shift is whole hours only, using DateUtils.KLNG_1_HOUR per hour, and a negative
        // offset moves the time back.
        lngDate = lngDate + (heures * DateUtils.KLNG_1_HOUR);

        return lngDate;
    }

    public static Intent
    fillMaintenanceIntentType(Intent maintenanceIntent, String type, Context context)
    {
        // Maps an "option_" maintenance key to three extras: the type name, a localized title and
        // a display mode. Any unknown key is filled as drain. A null type throws on the switch and
        // is not caught. The same Intent is changed and returned.
        switch (type)
        {
            case "option_visit":
                maintenanceIntent.putExtra("type_maintenance", "visit");
                maintenanceIntent.putExtra("maintenanceTitle", context.getString(R.string.visite));
                maintenanceIntent.putExtra("displayMaintenanceValue", "insurance_visite");
            break;

            case "option_insurance":
                maintenanceIntent.putExtra("type_maintenance", "insurance");
                maintenanceIntent.putExtra("maintenanceTitle", context.getString(R.string.insurance));
                maintenanceIntent.putExtra("displayMaintenanceValue", "insurance_visite");
            break;

            case "option_interviews":
                maintenanceIntent.putExtra("type_maintenance", "interviews");
                maintenanceIntent.putExtra("maintenanceTitle", context.getString(R.string.interviews));
                maintenanceIntent.putExtra("displayMaintenanceValue", "interview");
            break;

            case "option_card":
                maintenanceIntent.putExtra("type_maintenance", "card");
                maintenanceIntent.putExtra("displayMaintenanceValue", "card");
                maintenanceIntent.putExtra("maintenanceTitle", context.getString(R.string.card));
            break;

            case "option_drain":
                maintenanceIntent.putExtra("type_maintenance", "drain");
                maintenanceIntent.putExtra("displayMaintenanceValue", "drain");
                maintenanceIntent.putExtra("maintenanceTitle", context.getString(R.string.drainOp));
            break;

            default:
                maintenanceIntent.putExtra("type_maintenance", "drain");
                maintenanceIntent.putExtra("displayMaintenanceValue", "drain");
                maintenanceIntent.putExtra("maintenanceTitle", context.getString(R.string.drainOp));
            break;
        }

        return maintenanceIntent;
    }

    public static Intent
    fillMaintenanceIntentType2(Intent maintenanceIntent, String type, Context context)
    {
        // Same mapping as fillMaintenanceIntentType but keyed by the bare type names, so both
        // entry points put the same extras for the same maintenance kind.
        switch (type)
        {
            case "visit":
                maintenanceIntent.putExtra("type_maintenance", "visit");
                maintenanceIntent.putExtra("maintenanceTitle", context.getString(R.string.visite));
                maintenanceIntent.putExtra("displayMaintenanceValue", "insurance_visite");
            break;

            case "insurance":
                maintenanceIntent.putExtra("type_maintenance", "insurance");
                maintenanceIntent.putExtra("maintenanceTitle", context.getString(R.string.insurance));
                maintenanceIntent.putExtra("displayMaintenanceValue", "insurance_visite");
            break;

            case "interviews":
                maintenanceIntent.putExtra("type_maintenance", "interviews");
                maintenanceIntent.putExtra("maintenanceTitle", context.getString(R.string.interviews));
                maintenanceIntent.putExtra("displayMaintenanceValue", "interview");
            break;

            case "card":
                maintenanceIntent.putExtra("type_maintenance", "card");
                maintenanceIntent.putExtra("displayMaintenanceValue", "card");
                maintenanceIntent.putExtra("maintenanceTitle", context.getString(R.string.card));
            break;

            case "drain":
                maintenanceIntent.putExtra("type_maintenance", "drain");
                maintenanceIntent.putExtra("displayMaintenanceValue", "drain");
                maintenanceIntent.putExtra("maintenanceTitle", context.getString(R.string.drainOp));
            break;

            default:
                maintenanceIntent.putExtra("type_maintenance", "drain");
                maintenanceIntent.putExtra("displayMaintenanceValue", "drain");
                maintenanceIntent.putExtra("maintenanceTitle", context.getString(R.string.drainOp));
            break;
        }

        return maintenanceIntent;
    }

    public static int getImageDriverBehaviour(String type)
    {

        try
        {
            // Codes "1", "2" and "3" are acceleration, braking and cornering. Any other code, or a
            // null one that throws here, falls through to the cornering icon below.
            if (type.equals("1"))
            {
                return R.drawable.ic_harsh_acceleration;
            }
            if (type.equals("2"))
            {
                return R.drawable.ic_harsh_braking;
            }
            if (type.equals("3"))
            {
                return R.drawable.ic_harsh_cornering;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            return R.drawable.ic_harsh_cornering;

        }
        catch (Exception e)
        {
            e.printStackTrace();
            return R.drawable.notification_default;
        }

    }

    public static String getDescriptionDriverBehaviour(String type, Context context)
    {

        try
        {
            // Same code mapping as getImageDriverBehaviour; an unknown or null code returns ""
            // instead of a description.
            if (type.equals("1"))
            {
                return context.getString(R.string.harsh_acceleration);
            }
            if (type.equals("2"))
            {
                return context.getString(R.string.harsh_braking);
            }
            if (type.equals("3"))
            {
                return context.getString(R.string.harsh_cornering);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            return "";
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    public static String getMinutesFromDate(long dateLong, String fuseauHoraire)
    {
        Date dateToGet = new Date();

        String minutes = "";
            // dateLong is epoch seconds. A null fuseauHoraire throws on the equals below and
            // nothing catches it.
            long date = dateLong * 1000;

            dateToGet.setTime(date);
            Calendar cal = Calendar.getInstance();

            // An empty zone uses the device default; an unrecognised ID falls back to GMT through
            // TimeZone.getTimeZone.
            if(!fuseauHoraire.equals(""))
                cal.setTimeZone(TimeZone.getTimeZone(fuseauHoraire));
            else
                cal.setTimeZone(TimeZone.getDefault());


            cal.setTime(dateToGet);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            String m = "";
            if (minute < 10)
                m = "0" + minute;
            else
                m = "" + minute;
            // The hour is not padded but the minute is, so 9:05 gives "9:05" and 14:30 gives
            // "14:30".
            minutes = hour + ":" + m;

        return minutes;
    }

    public static int
    calculateRemainingDays(MaintenanceItem item)
    {
        int days = 0;
        try
        {
            // getDateTo is parsed as epoch milliseconds; a non-numeric or null value is logged and
            // the method returns 0.
            long dateTo  = Long.valueOf(item.getDateTo());
            long dateNow = System.currentTimeMillis();
            // Integer division truncates, so 2.5 days ahead gives 2, and any time less than one
            // day ahead gives 0.
            Long days1  = (dateTo - dateNow) / DateUtils.KLNG_1_Day;

            // Dates already past are clamped to zero days rather than reported as negative.
            if(days1 < 0) days1 = 0l;
            days = days1.intValue();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return days;
    }
}
