/*
 * Builds the sendPIN request from either carrier, user name and package id, or the carrier alone.
 * All values are Strings, so a null or empty one is simply left out of the URL.
 */
package com.seldarel.client.apicalls.parsers;

import com.seldarel.client.apicalls.GarremexBaseParser;

public class SendPinTerraParser extends GarremexBaseParser{
	public enum Param {
		CARRIER_ID ("carid"),
		UNAME ("uname"),
		PID ("pid");
		
	    private String name;
	 
	    Param(String name) {
	        this.name = name;
	    }
	}
	private final static String METHOD_NAME = "sendPIN";

	public SendPinTerraParser(String carrierId, String uname, String packageId){
		super(METHOD_NAME);
		paramsMap.put(Param.CARRIER_ID.name, carrierId);
		paramsMap.put(Param.UNAME.name, uname);
		paramsMap.put(Param.PID.name, packageId);
	}

	public SendPinTerraParser(String carrierId) {
		super(METHOD_NAME);
		paramsMap.put(Param.CARRIER_ID.name, carrierId);	
	}
}
