/*
 * Holds compile-time base URLs for the app's web services, grouped in the nested WebServices
 * class.
 */
package garremex.com.movistarsixseconds.util;

public class Constants {

    public static class WebServices {

        public static final String WEB_SERVICES_BASE_URL_RADIO_API = "http://radio.api.vendor.example/";
        public static final String WEB_SERVICES_BASE_URL = "http://enhancedlists-api.vendor.example/";
        public static final String WEB_SERVICES_BASE_URL_IP_LOCATION = "http://api.ipinfodb.com/v3/ip-city/";
    }
}
