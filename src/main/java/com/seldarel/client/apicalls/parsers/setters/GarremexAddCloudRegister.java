/*
 * Builds the addCloudRegister request, putting each argument into paramsMap under a key of its own
 * name, except the version.
 */
package com.seldarel.client.apicalls.parsers.setters;

import com.seldarel.client.apicalls.GarremexBaseParser;

/**
 * Registers the device's push token. The reply carries only a status.
 */
public class GarremexAddCloudRegister extends GarremexBaseParser {

	private static String METHOD_NAME = "addCloudRegister";

	public GarremexAddCloudRegister(String cloudRegId, String notifApp, String os,
			String deviceUniqueIdentifier, String appVersion) {
		super(METHOD_NAME);
		paramsMap.put("cloudRegId", cloudRegId);
		paramsMap.put("notifApp", notifApp);
		paramsMap.put("os", os);
		paramsMap.put("deviceUniqueIdentifier", deviceUniqueIdentifier);
		// appVersion goes under "mobver", the same key the login request uses for its version.
		paramsMap.put("mobver", appVersion);
	}
}
