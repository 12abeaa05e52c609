/*
 * Provides blocking HTTP GET and POST helpers, a query-value encoder, and builders for the server
 * endpoint URLs the app calls. Each URL builder reads the same "SERVER_INFO" string from the given
 * preferences, parses it with ParseData, and appends a fixed path ending in "?" so callers can add
 * query parameters. A builder returns "" when the preferences are null or hold no "SERVER_INFO"
 * entry. Values put into URLs or POST bodies should first go through encode, because GET and POST
 * send their strings unchanged.
 */
package gpstracker.lexusingenierie.com.lexustrack.utils;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ServiceUtil {

	/**
	 * Opens a connection and reads the whole response body as one string. It returns "" if the URL
	 * or the connection fails, because result is set to "" before anything can throw. It returns
	 * null if reading the body fails part way.
	 */
	public static String GET(String url) {
		InputStream inputStream = null;
		String result = null;
		try {

			result = "";
			HttpURLConnection httpConnection;// initialise
			URL myUrl = new URL(url);
			httpConnection = (HttpURLConnection) myUrl.openConnection();
			inputStream = httpConnection.getInputStream();

			if (inputStream != null)
				result = convertInputStreamToString(inputStream);
			else
				result = "Did not work!";
				
		} catch (Exception e) {
			// The inner catch stops an error while logging from escaping, so the method still
			// returns.
			try {
				Log.d("InputStream", e.getLocalizedMessage());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Sends param as a form-encoded body and logs the server's response message. It always returns
	 * "", so the response body is never available to callers.
	 */
	public static String POST(String url, String param) {
		HttpURLConnection httpConn = null;
		try {
			URL myUrl = new URL(url);
			httpConn = (HttpURLConnection) myUrl.openConnection();
			
			httpConn.setRequestMethod("POST");

			httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			httpConn.setRequestProperty( "Accept" ,"*/*" );
            
			// Output must be enabled before connect() and before getOutputStream(), or no body can
			// be written.
			httpConn.setDoOutput(true);

			//Connect
			httpConn.connect();
			// The form parameters are the request body
			OutputStreamWriter writer = new OutputStreamWriter(httpConn.getOutputStream(), "UTF-8");
			// param is written as-is, so it must already be in key=value&key=value form with each
			// value encoded.
			writer.write(param);
			writer.close();
            
			// Reading the response message makes the connection finish the exchange after the body
			// has been written and closed.
			Log.e("Response", httpConn.getResponseMessage()+"");
		} catch (Exception e) {
			try {
				Log.d("InputStream", e.getLocalizedMessage());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		return "";
	}

	/**
	 * The reader uses the platform's default charset.
	 */
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		try {
			BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
			String line = "";
			String result = "";
			// Lines are joined with no separator, so a body of "a\nb" becomes "ab".
			while ((line = bufferedReader.readLine()) != null)
				result += line;

			inputStream.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returning null here is how GET can end up returning null.
		return null;
	}
	
	/** A value as it stands in a query string: account, user and password may hold any character. */
	public static String encode(String value) {
		try {
			// Null passes through unchanged. Spaces become "+" and reserved characters are
			// percent-escaped, so "a b&c" becomes "a+b%26c".
			return value == null ? null : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If the UTF-8 encoding is unavailable, the raw value is returned without escaping.
			return value;
		}
	}

	//saved data of user
	public static String getServerURL(SharedPreferences preferences) {
		String result = null;
		if(preferences != null) result = preferences.getString("SERVER_INFO", null);
		return (result != null) ? new ParseData().parseServerData(result).getEndPoint() + ":8080/events/org.opengts.war.events.Eventsdata.jsonx?" : "";
	}
	
	public static String getServerNotificationSHOWAlarms(SharedPreferences preferences) {
		String result = null;
		if(preferences != null) result = preferences.getString("SERVER_INFO", null);
		return (result != null) ? new ParseData().parseServerData(result).getEndPoint() + "/api/mobile/showAlarms.php?" : "";
	}
		
	public static String getEditVehicle(SharedPreferences preferences) {
		String result = null;
		if(preferences != null) result = preferences.getString("SERVER_INFO", null);
		return (result != null) ? new ParseData().parseServerData(result).getEndPoint() + "/api/mobile/device/update?" : "";
	}
	
	public static String getServerNotificationSHOWNotification(SharedPreferences preferences) {
		String result = null;
		if(preferences != null) result = preferences.getString("SERVER_INFO", null);
		return (result != null) ? new ParseData().parseServerData(result).getEndPoint() + "/api/mobile/showNotifications.php?" : "";
	}
	
	public static String getMaintenanceHistData(SharedPreferences preferences) {
		String result = null;
		if(preferences != null) result = preferences.getString("SERVER_INFO", null);
		return (result != null) ? new ParseData().parseServerData(result).getEndPoint() + "/api/mobile/optionsNotifications.php?" : "";
	}
	
	public static String getServerNotificationURLSaveReg(SharedPreferences preferences) {
		String result = null;
		if(preferences != null) result = preferences.getString("SERVER_INFO", null);
		return (result != null) ? new ParseData().parseServerData(result).getEndPoint() + "/api/mobile/regids.php?" : "";
	}
	
	public static String getServerNotificationURLSaveAlarm(SharedPreferences preferences) {
		String result = null;
		if(preferences != null) result = preferences.getString("SERVER_INFO", null);
		return (result != null) ? new ParseData().parseServerData(result).getEndPoint() + "/api/mobile/addAlarm.php?" : "";
	}
	
	public static String getServerNotificationURLEditAlarm(SharedPreferences preferences) {
		String result = null;
		if(preferences != null) result = preferences.getString("SERVER_INFO", null);
		return (result != null) ? new ParseData().parseServerData(result).getEndPoint() + "/api/mobile/editAlarm.php?" : "";
	}

	public static String getIPAdress(SharedPreferences preferences) {
        String result = null;
        if(preferences != null) result = preferences.getString("SERVER_INFO", null);
        // Returns the parsed IP field itself rather than a URL with a path.
        return (result != null) ? new ParseData().parseServerData(result).getIP() : "";
	}

    //Maintenance
    public static String getMaintenanceAll(SharedPreferences preferences) {
        String result = null;
        if(preferences != null) result = preferences.getString("SERVER_INFO", null);
        return (result != null) ? new ParseData().parseServerData(result).getEndPoint() + "/api/mobile/device/options/list?" : "";
    }

    public static String deleteMaintenanceItem(SharedPreferences preferences) {
        String result = null;
        if(preferences != null) result = preferences.getString("SERVER_INFO", null);
        return (result != null) ? new ParseData().parseServerData(result).getEndPoint() + "/api/mobile/device/options/delete?" : "";
    }

    public static String addMaintenance(SharedPreferences preferences) {
        String result = null;
        if(preferences != null) result = preferences.getString("SERVER_INFO", null);
        return (result != null) ? new ParseData().parseServerData(result).getEndPoint() + "/api/mobile/device/options/add?" : "";
    }

    public static String updateMaintenance(SharedPreferences preferences) {
        String result = null;
        if(preferences != null) result = preferences.getString("SERVER_INFO", null);
        return (result != null) ? new ParseData().parseServerData(result).getEndPoint() + "/api/mobile/device/options/edit?" : "";
    }
    //Driver Info
    public static String getDriverInfo(SharedPreferences preferences){
        String result = null;
        if(preferences != null) result = preferences.getString("SERVER_INFO", null);
        return (result != null) ? new ParseData().parseServerData(result).getEndPoint() + "/api/mobile/device/driver?" : "";
    }
    
	/**
	 * This method does not check preferences for null, unlike the other builders.
	 */
	public static String getGlobalServer (SharedPreferences preferences){
		// The built-in URL is used only when no "GLOBAL_SERVER" value has been stored.
		return preferences.getString("GLOBAL_SERVER", "http://s4.tracking-host.example/api/auth/?");
	}
	
}
