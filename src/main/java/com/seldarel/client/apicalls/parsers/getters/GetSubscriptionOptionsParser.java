/*
 * Requests getSubscriptionOptions, passing carid unchanged under the key "carid".
 */
package com.seldarel.client.apicalls.parsers.getters;

import com.seldarel.client.apicalls.GarremexBaseParser;

public class GetSubscriptionOptionsParser extends GarremexBaseParser {

	private static String METHOD_NAME = "getSubscriptionOptions";

	public GetSubscriptionOptionsParser(String carid) {
		super(METHOD_NAME);
		paramsMap.put("carid", carid);
	}
}
