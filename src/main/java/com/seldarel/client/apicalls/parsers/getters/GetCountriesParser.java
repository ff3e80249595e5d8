/*
 * Builds the request for the getCountries call; the one-argument constructor adds a carid
 * parameter to the inherited paramsMap, while the no-argument one adds nothing here.
 */
package com.seldarel.client.apicalls.parsers.getters;

import com.seldarel.client.apicalls.GarremexBaseParser;

public class GetCountriesParser extends GarremexBaseParser {
	
	private static String METHOD_NAME = "getCountries";
	
	public enum Param {
		
		CARID("carid");
		
		private String name;
		
		private Param(String name) {
			this.name = name;
		}
	}
	
	public GetCountriesParser() {
		super(METHOD_NAME);
	}
	
	public GetCountriesParser(String carid) {
		super(METHOD_NAME);
		paramsMap.put(Param.CARID.name, carid);
	}

}
