/*
 * Exercises ParseData under Robolectric on JSON answers assembled from three string helpers: event
 * builds one position record, device wraps events in a device header, and devices wraps devices in
 * an answer carrying account and time zone. Each test makes its own ParseData, since the filtering
 * flag is set on the instance and behaves as on unless disabled. The assertions pin down keys
 * built from device id, underscore and timestamp, second-to-millisecond conversion and
 * repeated-position filtering. They also fix the empty or null results for answers that lack parts
 * or are not JSON.
 */
package gpstracker.lexusingenierie.com.lexustrack.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.MainMaintenanceData;
import gpstracker.lexusingenierie.com.lexustrack.data.MaintenanceHistDataItem;
import gpstracker.lexusingenierie.com.lexustrack.data.ServerData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsing rules every screen rests on, on answers shaped as the server sends them. */
@RunWith(RobolectricTestRunner.class)
public class ParseDataTest {

	/**
	 * rawData travels as a JSON string inside the event, so its quotes are escaped; backslashes in
	 * raw are not, so raw must contain none. Longitude, speed and address are fixed.
	 */
	private static String event(String time, String lat, String raw) {
		return "{\"Timestamp\":\"" + time + "\",\"GPSPoint_lat\":\"" + lat + "\",\"GPSPoint_lon\":\"-7.6\",\"Speed\":\"10\","
				+ "\"Address\":\"Rue 1\",\"rawData\":\"" + raw.replace("\"", "\\\"") + "\"}";
	}

	private static JSONObject devices(String... devices) throws Exception {
		return new JSONObject("{\"Account\":\"demo\",\"TimeZone\":\"GMT+1\",\"DeviceList\":[" + String.join(",", devices) + "]}");
	}

	/**
	 * Equipment type and battery level are fixed; the battery assertion below relies on the level
	 * "1" set here.
	 */
	private static String device(String id, String name, String... events) {
		return "{\"Device\":\"" + id + "\",\"Device_desc\":\"" + name + "\",\"Device_EquipmentType\":\"TELTONIKA\","
				+ "\"Device_lastBatteryLevel\":\"1\",\"EventData\":[" + String.join(",", events) + "]}";
	}

	@Test
	public void parseData_readsDevicesEventsAndRawData_sortedByName() throws Exception {
		// Zeta is given first and alpha is expected first; case-sensitive String.compareTo would
		// order them the other way, since 'Z' (90) precedes 'a' (97).
		LinkedHashMap<String, DeviceData> result = new ParseData().parseData(devices(
				device("v2", "Zeta", event("1000", "33.5", "{\"power\":\"1\",\"io84\":\"40\",\"io72\":\"215\"}")),
				device("v1", "alpha", event("2000", "33.6", "{\"power\":\"0\"}"))), true);

		// LinkedHashMap values iterate in insertion order, so list positions show the order the
		// parser built.
		List<DeviceData> list = new ArrayList<DeviceData>(result.values());
		assertEquals(2, list.size());
		assertEquals("alpha", list.get(0).getDevName());
		DeviceData zeta = list.get(1);
		// The key is device id, underscore and timestamp: "v2" + "_" + "1000".
		assertEquals("v2_1000", zeta.getKey());
		assertEquals("GMT+1", zeta.getTimezone());
		assertEquals("1", zeta.getLastBatteryLevel());
		assertEquals("1", zeta.getRawDataObject().getIgnition());
		assertEquals("40", zeta.getRawDataObject().getio84());
		// The timestamp is taken as seconds: 1000 × 1000 = 1000000 ms.
		assertEquals(1000000L, (long) zeta.getFormatedDate());
	}

	@Test
	public void parseData_filtersRepeatedPositionsOnlyWhenEnabled() throws Exception {
		// All three events share latitude 33.5, and only the third changes power, from 0 to 1.
		JSONObject answer = devices(device("v1", "alpha",
				event("1000", "33.5", "{\"power\":\"0\"}"),
				event("2000", "33.5", "{\"power\":\"0\"}"),
				event("3000", "33.5", "{\"power\":\"1\"}")));

		// With filtering left as it is, two of the three survive; disabling it keeps all three.
		assertEquals(2, new ParseData().parseData(answer, true).size());
		ParseData unfiltered = new ParseData();
		unfiltered.setEnableFiltering(false);
		assertEquals(3, unfiltered.parseData(answer, true).size());
	}

	@Test
	public void parseData_malformedRawDataKeepsOnlyWhatWasReadBefore() throws Exception {
		// The middle event's rawData is not JSON. The event after it is missing too, so parsing
		// stops at that failure and keeps only what came before.
		LinkedHashMap<String, DeviceData> result = new ParseData().parseData(devices(device("v1", "alpha",
				event("1000", "33.5", "{\"power\":\"0\"}"),
				"{\"Timestamp\":\"2000\",\"rawData\":\"not json\"}",
				event("3000", "33.7", "{\"power\":\"0\"}"))), true);

		assertEquals(1, result.size());
		assertTrue(result.containsKey("v1_1000"));
		// An answer with no DeviceList yields an empty map rather than null or an exception.
		assertEquals(0, new ParseData().parseData(new JSONObject("{\"Error\":\"login\"}"), true).size());
	}

	@Test
	public void parseRepportData_keepsEverySegmentWithDeviceTotals() throws Exception {
		JSONObject answer = new JSONObject("{\"TimeZone\":\"GMT+1\",\"DeviceList\":[{\"Device\":\"v1\",\"Device_desc\":\"alpha\","
				+ "\"TotalKM\":\"42\",\"TotalFRunning\":\"01:10\",\"TotalFParking\":\"05:00\",\"EventData\":["
				+ "{\"startTime\":\"100\",\"endTime\":\"200\",\"power\":\"1\",\"Distance\":\"30\",\"SpeedMoy\":\"55.7\"},"
				+ "{\"startTime\":\"200\",\"endTime\":\"300\",\"power\":\"0\",\"FStoppedTime\":\"00:20\"}]}]}");
		ParseData parser = new ParseData();
		parser.setEnableFiltering(false);

		List<DeviceData> segments = new ArrayList<DeviceData>(parser.parseRepportData(answer, false).values());
		assertEquals(2, segments.size());
		// Report segments are keyed by their position counted from 1, not by a timestamp, so the
		// second is "v1_2". Device totals such as TotalKM are copied onto it, and power is read
		// from the segment itself without any rawData.
		assertEquals("v1_2", segments.get(1).getKey());
		assertEquals("42", segments.get(1).getTotalKM());
		assertEquals("0", segments.get(1).getRawDataObject().m_power);
		assertEquals("30", segments.get(0).getDistance());
	}

	@Test
	public void parseRepportData_summaryByDateCollapsesEntriesOfOneDevice() throws Exception {
		JSONObject answer = new JSONObject("{\"DeviceList\":[{\"Device\":\"v1\",\"Device_desc\":\"alpha\",\"EventData\":["
				+ "{\"Distance\":\"10\",\"SpeedMax\":\"90\",\"RunningTime\":\"3600\",\"Consuption\":\"7\"}]},"
				+ "{\"Device\":\"v2\",\"Device_desc\":\"beta\",\"EventData\":[{\"Distance\":\"5\",\"SpeedMax\":\"60\"}]}]}");
		ParseData parser = new ParseData();
		parser.setEnableFiltering(false);

		LinkedHashMap<String, DeviceData> summary = parser.parseRepportData(answer, true);
		assertEquals(2, summary.size());
		// These entries lack the field the key is built from, so the key ends in the text "null";
		// SpeedMax and the total come from the single entry.
		assertEquals("90", summary.get("v1_null").getSpeedMax());
		assertEquals("7", summary.get("v1_null").getTotalConsuption());
	}

	@Test
	public void parseNotificationData_keepsAccountAsPushedUser() throws Exception {
		DeviceData alarm = new ParseData().parseNotificationData(new JSONObject("{\"accountID\":\"demo\",\"Device\":\"v1\","
				+ "\"Device_desc\":\"alpha\",\"Timestamp\":\"1000\",\"rawData\":\"{\\\"io2\\\":\\\"1\\\"}\"}"));
		// accountID becomes the pushed user, and the key joins device and timestamp as it does for
		// positions.
		assertEquals("demo", alarm.getUserNamePushed());
		assertEquals("v1_1000", alarm.getKey());
		assertEquals("1", alarm.getRawDataObject().getio2());
		// A null notification gives null instead of throwing.
		assertNull(new ParseData().parseNotificationData(null));
	}

	@Test
	public void parseMaintenance_convertsDatesToMillisAndSkipsBadOnes() throws Exception {
		MainMaintenanceData data = new ParseData().parseMaintenanceService(new JSONObject("{\"success\":true,\"items\":["
				+ "{\"id\":\"1\",\"name\":\"Vidange\",\"type\":\"drain\",\"date_from\":\"90\",\"date_to\":\"x\"}]}"), null);
		assertEquals(1, data.getMaintenanceITems().size());
		// Dates are seconds turned into milliseconds and kept as text, so "90" becomes "90000";
		// "x" cannot be read, so date_to is null while the item stays.
		assertEquals("90000", data.getMaintenanceITems().get(0).getDateFrom());
		assertNull(data.getMaintenanceITems().get(0).getDateTo());

		List<MaintenanceHistDataItem> hist = new ParseData().parseMaintenanceHistDataService(
				"[{\"type\":\"option_drain\",\"deviceID\":\"v1\",\"notificationTime\":\"1000\"}]");
		assertEquals("option_drain", hist.get(0).getType());
		// A JSON object where an array is expected gives an empty list.
		assertEquals(0, new ParseData().parseMaintenanceHistDataService("{\"Error\":\"x\"}").size());
	}

	@Test
	public void parseServerData_readsEndPointAndIpOrStaysEmpty() {
		ServerData server = new ParseData().parseServerData(
				"{\"success\":\"true\",\"name\":\"s\",\"endPoint\":\"http://127.0.0.1\",\"timeDiff\":\"0\",\"ip\":\"127.0.0.1\"}");
		assertEquals("http://127.0.0.1", server.getEndPoint());
		assertEquals("127.0.0.1", server.getIP());
		// Text that is not JSON still yields a ServerData, with a null end point.
		assertNull(new ParseData().parseServerData("<html>").getEndPoint());
	}
}
