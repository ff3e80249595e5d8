/*
 * Builds the login request: the method name goes to the base class, and each argument is put into
 * paramsMap under its request key.
 */
package com.seldarel.client.apicalls.parsers;

import com.seldarel.client.apicalls.GarremexBaseParser;

/**
 * Device login: the reply gives the line's mobile number and, when known, its carrier.
 */
public class GarremexLoginParser extends GarremexBaseParser {

	private final static String METHOD_NAME = "login";

	public GarremexLoginParser(String carid, String device, String model, String manufacturer,
			String playerVersion, boolean usePromo, String os, String osVersion, String tags, String host,
			String product, String user, String source, String countryId, boolean validateExistence) {
		super(METHOD_NAME);
		paramsMap.put("carid", carid);
		paramsMap.put("device", device);
		// Some keys differ from the argument names: model goes under "mod", manufacturer under
		// "man", playerVersion under "mobver", countryId under "cid", and validateExistence under
		// "validateUserExists".
		paramsMap.put("mod", model);
		paramsMap.put("man", manufacturer);
		paramsMap.put("mobver", playerVersion);
		// Booleans are sent as the text "true" or "false".
		paramsMap.put("usePromo", String.valueOf(usePromo));
		paramsMap.put("os", os);
		paramsMap.put("osVer", osVersion);
		paramsMap.put("tags", tags);
		paramsMap.put("host", host);
		paramsMap.put("product", product);
		paramsMap.put("user", user);
		paramsMap.put("source", source);
		paramsMap.put("cid", countryId);
		paramsMap.put("validateUserExists", String.valueOf(validateExistence));
	}
}
