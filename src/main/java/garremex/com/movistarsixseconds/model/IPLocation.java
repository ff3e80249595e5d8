/*
 * Holds the location details reported for an IP address. The private constructor leaves the nested
 * Parser as the only way to build one. Parser logs the raw JSON text, then copies eight keys into
 * the string fields.
 */
package garremex.com.movistarsixseconds.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 
 * Model to represent the info of a IP Adress
 */
public class IPLocation implements Serializable{

    static final String MY_TAG = "OS_TEST";
	private static final long serialVersionUID = 5549548387568222454L;

	public String countryName;
	public String countryCode;
	public String regionName;
	public String regionCode;
	public String cityName;
	public String ipAddress;
	public String latitude;
	public String longitude;

	private IPLocation() {
	}

	public static class Parser {
		public IPLocation parse(String source) throws Exception{
            Log.i(MY_TAG,"IPLocation.parse, source " + source);
			IPLocation ipLoc = new IPLocation();
			JSONObject jsonObj = new JSONObject(source);

			// optString yields an empty string for a missing key, so every field is non-null
			// afterwards; malformed JSON makes the constructor above throw instead.
			ipLoc.countryName = jsonObj.optString("countryName");
			ipLoc.countryCode = jsonObj.optString("countryCode");
            ipLoc.regionName = jsonObj.optString("regionName");
            ipLoc.regionCode = jsonObj.optString("regionCode");
            ipLoc.cityName = jsonObj.optString("cityName");
            ipLoc.ipAddress = jsonObj.optString("ipAddress");
            ipLoc.longitude = jsonObj.optString("longitude");
            ipLoc.latitude = jsonObj.optString("latitude");

			return ipLoc;

		}
	}
}
