/*
 * Duration constants in milliseconds. The constants mix int and long types, and an int constant
 * widens to long when it is combined with a long.
 */
package gpstracker.lexusingenierie.com.lexustrack.data;

/**
 * Durations in milliseconds.
 */

public interface DateUtils {

	public static final int KLNG_1_SEC = 1000;
	public static final int KLNG_2_SEC = 2000;
	public static final int KLNG_5_MIN = 300000;
	/**
	 * 60*6000 is 360000, which is six minutes.
	 */
	public static final int KLNG_6_MIN = 60*6000;
	public static final int KLNG_5_SEC = 5000;
	public static final int KLNG_10_SEC = 10000;
	public static final int KLNG_20_SEC = 20000;
	public static final int KLNG_1_MIN = 60000;
	public static final int KLNG_2_MIN = 2*60*1000;
	public static final int KLNG_3_MIN = 3*60*1000;
	public static final int KLNG_15_MIN = 15*60*1000;
	public static final long KLNG_10_MIN = 10*1000*60;
	 public static final int KLNG_30_MIN = 30*1000*60;
	public static final long KLNG_1_HOUR = 1000*60*60;
	public static final long KLNG_6_HOURs = 6*1000*60*60;
	public static final long KLNG_12_HOUR = 12*1000*60*60;
	public static final long KLNG_3_HOURs = 3*1000*60*60;
	public static final long KLNG_1_Day = 1000*60*60*24;
	public static final long KLNG_2_Day = 2L*1000*60*60*24;
	public static final long KLNG_1_WEKK = 1000*60*60*24*7;
	public static final long KLNG_2_WEKK = 2L*1000*60*60*24*7;
	/**
	 * A month is counted as 30 days. The 30L literal makes the multiplication long, which the
	 * 24-month value needs: 62,208,000,000 ms is past the int maximum of 2,147,483,647.
	 */
	public static final long KLNG_1_MONTH = 30L*1000*60*60*24;
	public static final long KLNG_3_MONTH = 3*30L*1000*60*60*24;
    public static final long KLNG_6_MONTH = 6*30L*1000*60*60*24;
	public static final long KLNG_12_MONTH = 12*30L*1000*60*60*24;
	public static final long KLNG_24_MONTH = 24*30L*1000*60*60*24;
}
