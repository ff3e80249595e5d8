/*
 * Builds the subscribe request from the subscriber number, carrier, package and device details
 * plus a confirmation flag. The longer constructor also sends the PIN and the device identifier;
 * the shorter one leaves both out.
 */
package com.seldarel.client.apicalls.parsers;

import com.seldarel.client.apicalls.GarremexBaseParser;

public class SubscribeParser extends GarremexBaseParser {
	public enum Param {
		/**
		 * The msisdn argument is sent under the uname key.
		 */
		MSISDN("uname"),
		CARRIER_ID("carid"),
		PACKAGE_ID("pid"),
		MODEL("mod"),
		MANUFACTURER("man"),
		CONFIRMATION("cnf"),
		UDID("deviceUniqueIdentifier"),
		PIN("pin");
		
	    private String name;
	 
	    Param(String name) {
	        this.name = name;
	    }
	}

	private final static String METHOD_NAME="subscribe";
	
	public SubscribeParser(String msisdn, String carrierId,
			String packageId, String model, String manufacturer, String pin, String udid, boolean confirmationCode) {
		super(METHOD_NAME);
		paramsMap.put(Param.MSISDN.name, msisdn);
		paramsMap.put(Param.CARRIER_ID.name, carrierId);
		paramsMap.put(Param.PACKAGE_ID.name, packageId);
		paramsMap.put(Param.MODEL.name, model);
		paramsMap.put(Param.MANUFACTURER.name, manufacturer);
		// The flag is always sent, as cnf=true or cnf=false, while null or empty String arguments
		// vanish from the URL.
		paramsMap.put(Param.CONFIRMATION.name, String.valueOf(confirmationCode));
		paramsMap.put(Param.UDID.name, udid);
		paramsMap.put(Param.PIN.name, pin);
	}
	
	public SubscribeParser(String msisdn, String carrierId,
			String packageId, String model, String manufacturer, boolean confirmationCode) {
		super(METHOD_NAME);
		paramsMap.put(Param.MSISDN.name, msisdn);
		paramsMap.put(Param.CARRIER_ID.name, carrierId);
		paramsMap.put(Param.PACKAGE_ID.name, packageId);
		paramsMap.put(Param.MODEL.name, model);
		paramsMap.put(Param.MANUFACTURER.name, manufacturer);
		paramsMap.put(Param.CONFIRMATION.name, String.valueOf(confirmationCode));
	}  
}
