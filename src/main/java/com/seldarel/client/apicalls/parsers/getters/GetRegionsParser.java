/*
 * Requests getRegions for one country, with the id as text under "cid"; for example, 7 is sent as
 * "7".
 */
package com.seldarel.client.apicalls.parsers.getters;

import com.seldarel.client.apicalls.GarremexBaseParser;

public class GetRegionsParser extends GarremexBaseParser {

	private static String METHOD_NAME = "getRegions";

	public GetRegionsParser(int countryId) {
		super(METHOD_NAME);
		paramsMap.put("cid", String.valueOf(countryId));
	}
}
