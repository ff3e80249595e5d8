/*
 * Holds process-wide static settings that every parser reads at request time: the base URL, chosen
 * from a fixed server list, and the timeout. Until setServerUrl is called, getBaseUrl returns null
 * and constructRequest throws.
 */
package com.seldarel.client.apicalls;

public class SMIServiceConfig {
	public static enum GarremexServer {
		DEV("http://dev.service.example/serverAPI"), 
		BETA("http://beta-api.service.example"), 
		PROD("http://api.service.example");
		
		
		public String url;
		
		GarremexServer(String url){
	        this.url = url;
	    }

  		
	}


	// Timeout in milliseconds for connecting and for reading a response.
	public static int REQUEST_TIMEOUT = 30000;
	
	private static String BASE_URL;
	
	public static void setServerUrl(GarremexServer server) {
		BASE_URL=server.url;
	}
	public static void setRequestsTimeout(int timeoutMillis){
		REQUEST_TIMEOUT = timeoutMillis;
	}

	public static String getBaseUrl() {return BASE_URL;}
}
