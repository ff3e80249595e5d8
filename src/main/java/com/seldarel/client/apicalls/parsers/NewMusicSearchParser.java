/*
 * Builds the musicSearch request from a query and a result limit, optionally narrowed by a result
 * type or by location fields. Every constructor puts query and max; the others add their own keys,
 * and null or empty ones are dropped when the URL is built.
 */
package com.seldarel.client.apicalls.parsers;

import com.seldarel.client.apicalls.GarremexBaseParser;

public class NewMusicSearchParser extends GarremexBaseParser{


	public enum Param {
		QUERY ("query"),
		MAX ("max"),
		TYPE ("etype"),
		COUNTRY ("country"),
		CITY ("city"),
		REGION ("notifApp"),
		EXTRA_INFO("extraInfo");
		
	    private String name;
	 
	    Param(String name) {
	        this.name = name;
	    }
	}

	/**
	 * Implements the base class's Type marker; value is the number sent under etype, so ALBUM
	 * sends etype=3.
	 */
	public enum SearchType implements Type{

		ARTIST(2), ALBUM(3), TRACK(4);
		
		
		private int value;
		private SearchType(int value){this.value = value;}
		
	}
	
	private final static String METHOD_NAME = "musicSearch";
	
	public NewMusicSearchParser(String query, int max, SearchType type){
		super(METHOD_NAME);
		paramsMap.put(Param.QUERY.name, query);
		// max is an int and is always sent, even when it is 0 or negative.
		paramsMap.put(Param.MAX.name, String.valueOf(max));
		paramsMap.put(Param.TYPE.name, String.valueOf(type.value));
	}
	
	public NewMusicSearchParser(String query, int max, String country, String city, String region, String extraInfo) {
		super(METHOD_NAME);
		paramsMap.put(Param.QUERY.name, query);
		paramsMap.put(Param.MAX.name, String.valueOf(max));
		// city is put before country, so it precedes country in the query.
		paramsMap.put(Param.CITY.name, city);
		paramsMap.put(Param.COUNTRY.name, country);
		paramsMap.put(Param.REGION.name, region);
		paramsMap.put(Param.EXTRA_INFO.name, extraInfo);
	}
	public NewMusicSearchParser(String query, int max, String country, String city, String region) {
		super(METHOD_NAME);
		paramsMap.put(Param.QUERY.name, query);
		paramsMap.put(Param.MAX.name, String.valueOf(max));
		paramsMap.put(Param.CITY.name, city);
		paramsMap.put(Param.COUNTRY.name, country);
		paramsMap.put(Param.REGION.name, region);
	}

	public NewMusicSearchParser(String query, int max) {
		super(METHOD_NAME);
		paramsMap.put(Param.QUERY.name, query);
		paramsMap.put(Param.MAX.name, String.valueOf(max));		
	}
}
