/*
 * Builds the validateMSISDNFormat request, which names the network either by country id under cid
 * or by carrier id under carid, with an optional number and user id. Constructors differ only in
 * which of these keys they put; the int ids are always sent, 0 included.
 */
package com.seldarel.client.apicalls.parsers;

import com.seldarel.client.apicalls.GarremexBaseParser;

public class ValidateMSISDNFormatParser extends GarremexBaseParser {
	public enum Param {
		CARRIER_ID ("carid"),
		MSISDN ("msisdn"),
		COUNTRY_ID ("cid"),
		USER_ID ("uid");
		
	    private String name;
	 
	    Param(String name) {
	        this.name = name;
	    }
	}
	private final static String METHOD_NAME="validateMSISDNFormat";

	public ValidateMSISDNFormatParser(int countryId, int userId){
		super(METHOD_NAME);
		paramsMap.put(Param.COUNTRY_ID.name, String.valueOf(countryId));
		paramsMap.put(Param.USER_ID.name, String.valueOf(userId));
	}
	
	public ValidateMSISDNFormatParser(int countryId)
	{
		super(METHOD_NAME);
		paramsMap.put(Param.COUNTRY_ID.name, String.valueOf(countryId));
	}
	
	public ValidateMSISDNFormatParser(int carrierId, String msisdn){
		super(METHOD_NAME);
		paramsMap.put(Param.CARRIER_ID.name, String.valueOf(carrierId));
		// A null msisdn puts no key, so the request then carries only carid.
		if (msisdn != null){
			paramsMap.put(Param.MSISDN.name, msisdn);
		}
	}
	
	public ValidateMSISDNFormatParser(int carrierId, String msisdn, int userId){
		super(METHOD_NAME);
		paramsMap.put(Param.CARRIER_ID.name, String.valueOf(carrierId));
		paramsMap.put(Param.USER_ID.name, String.valueOf(userId));
		if (msisdn != null){
			paramsMap.put(Param.MSISDN.name, msisdn);
		}
	}
	
	/**
	 * Takes a country id rather than a carrier id; countryId 5 with msisdn 5551234 gives
	 * a=validateMSISDNFormat&cid=5&msisdn=5551234.
	 */
	public ValidateMSISDNFormatParser(int countryId, String msisdn, boolean any){
		super(METHOD_NAME);
		paramsMap.put(Param.COUNTRY_ID.name, String.valueOf(countryId));
		if (msisdn != null){
			paramsMap.put(Param.MSISDN.name, msisdn);
		}
	}
}
