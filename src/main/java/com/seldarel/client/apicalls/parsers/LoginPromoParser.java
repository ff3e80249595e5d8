/*
 * Builds the loginPromo request from device, carrier and user details. The first constructor
 * stands alone; the others form a chain in which each adds a few keys on top of the one it
 * delegates to. The chain starts at a 16-argument base; a 20-argument one adds promo, OS and
 * source, and a private one adds the login type. Two public ones then add either a social network
 * alias to the query or a password to the POST body. Because paramsMap keeps insertion order, keys
 * put by a delegated constructor come first in the URL.
 */
package com.seldarel.client.apicalls.parsers;

import com.seldarel.client.apicalls.GarremexBaseParser;

public class LoginPromoParser extends GarremexBaseParser{
	/**
	 * Each constant holds the wire key for one request parameter; the constructors read its
	 * private name field directly, which the enclosing class may do.
	 */
	public enum Param {
		LOGIN_TYPE("loginType"),
		UNAME("uname"),
		SN_ALIAS("socialNetworkAlias"),
		PASSWORD("pass"),
		CARRIER_ID("carid"),
		PHONE_MODEL("mod"),
		MANUFACTURER("man"),
		PLAYER_VERSION("mobver"),
		USE_PROMO("usePromo"),
		OS("os"),
		OS_VERSION("osVer"),
		DEVICE("device"),
		TAGS("tags"),
		HOST("host"),
		PRODUCT("product"),
		USER("user"),
		SOURCE("source"),
		COUNTRY_ID("cid"),
		VALIDATE_EXISTANCE("validateUserExists"),
		SUBSCRIBER_ID("imsi"),
		ANDROID_UDID("deviceUniqueIdentifier"),
		CITY("city"),
		COUNTRY("country"),
		REGION("regionName"),
		REGISTRATION_ID("cloudRegId"),
		NOTIF_APP("notifApp"),
		NOTIF_ID("notifQueueMsgId");
		
	    private String name;
	 
	    Param(String name) {
	        this.name = name;
	    }
	}
	/**
	 * Sent as the a= parameter, ahead of all others.
	 */
	private final static String METHOD_NAME = "loginPromo";

	/**
	 * @param carrierId
	 * @param countryId
	 * @param city
	 * @param notifId
	 * @param country
	 * @param androidUdid
	 * @param manufacturer
	 * @param playerVersion
	 * @param phoneModel
	 * @param notifApp
	 * @param os
	 * @param osVersion
	 * @param region
	 * @param source
	 * @param uname
	 */
	public LoginPromoParser(int carrierId, int countryId, String city,
			String notifId, String country, String androidUdid, String manufacturer,
			String playerVersion, String phoneModel, String notifApp, String os, String osVersion,
			String region, String source, String uname) {
		// carrierId and countryId are ints, so they are always sent, 0 included, as in "carid=0";
		// null or empty String arguments are dropped by constructRequest.
		super(METHOD_NAME);
		paramsMap.put(Param.CARRIER_ID.name, String.valueOf(carrierId));
		paramsMap.put(Param.COUNTRY_ID.name, String.valueOf(countryId));
		paramsMap.put(Param.CITY.name, city);
		// notifId goes under REGISTRATION_ID's key here, as in the other constructors, while
		// NOTIF_ID is not set by this constructor.
		paramsMap.put(Param.REGISTRATION_ID.name, notifId);
		paramsMap.put(Param.COUNTRY.name, country);
		paramsMap.put(Param.ANDROID_UDID.name, androidUdid);
		paramsMap.put(Param.MANUFACTURER.name, manufacturer);
		paramsMap.put(Param.PLAYER_VERSION.name, playerVersion);
		paramsMap.put(Param.PHONE_MODEL.name, phoneModel);
		paramsMap.put(Param.NOTIF_APP.name, notifApp);
		paramsMap.put(Param.OS.name, os);
		paramsMap.put(Param.OS_VERSION.name, osVersion);
		paramsMap.put(Param.REGION.name, region);
		paramsMap.put(Param.SOURCE.name, source);
		paramsMap.put(Param.UNAME.name, uname);
		
	}
	
	/**
	 * @param uname
	 * @param carrierId
	 * @param device
	 * @param phoneModel
	 * @param manufacturer
	 * @param playerVersion
	 * @param tags
	 * @param host
	 * @param product
	 * @param user
	 * @param countryId
	 * @param validateExistence
	 * @param subscriberId
	 * @param notifId
	 * @param notifApp
	 * @param notifQueueMsgId
	 */
	public LoginPromoParser(String uname, int carrierId, String device,
			String phoneModel, String manufacturer, String playerVersion,
			String tags, String host, String product, String user,
			int countryId, boolean validateExistence, String subscriberId,
			String notifId, String notifApp, String notifQueueMsgId) {
		// Base of the chain: every constructor except the first ends up here, so these keys always
		// lead the query.
		super(METHOD_NAME);
		paramsMap.put(Param.UNAME.name, uname);
		paramsMap.put(Param.CARRIER_ID.name, String.valueOf(carrierId));
		paramsMap.put(Param.PHONE_MODEL.name, phoneModel);
		paramsMap.put(Param.MANUFACTURER.name, manufacturer);
		paramsMap.put(Param.PLAYER_VERSION.name, playerVersion);
		paramsMap.put(Param.DEVICE.name, device);
		paramsMap.put(Param.TAGS.name, tags);
		paramsMap.put(Param.HOST.name, host);
		paramsMap.put(Param.PRODUCT.name, product);
		paramsMap.put(Param.USER.name, user);
		paramsMap.put(Param.COUNTRY_ID.name, String.valueOf(countryId));
		// Booleans travel as the text "true" or "false".
		paramsMap.put(Param.VALIDATE_EXISTANCE.name, String.valueOf(validateExistence));

		// A null subscriberId adds no key at all, so getValue returns null for it.
		if (subscriberId != null){
			paramsMap.put(Param.SUBSCRIBER_ID.name, subscriberId);
		}
		paramsMap.put(Param.REGISTRATION_ID.name, notifId);
		paramsMap.put(Param.NOTIF_APP.name, notifApp);
		paramsMap.put(Param.NOTIF_ID.name, notifQueueMsgId);
	}
	/**
	 * @param uname
	 * @param carrierId
	 * @param device
	 * @param phoneModel
	 * @param manufacturer
	 * @param playerVersion
	 * @param usePromo
	 * @param os
	 * @param osVersion
	 * @param tags
	 * @param host
	 * @param product
	 * @param user
	 * @param source
	 * @param countryId
	 * @param validateExistence
	 * @param subscriberId
	 * @param notifId
	 * @param notifApp
	 * @param notifQueueMsgId
	 */
	public LoginPromoParser(String uname, int carrierId, String device,
			String phoneModel, String manufacturer, String playerVersion,
			boolean usePromo, String os, String osVersion, String tags, String host, String product, String user, String source, int countryId, boolean validateExistence, String subscriberId, String notifId
			, String notifApp, String notifQueueMsgId ){
		
		// Delegates first, as Java requires, so the four keys below follow the ones put there:
		// uname, carid, mod and on to notifQueueMsgId, then usePromo, os, osVer, source.
		this(uname, carrierId, device, phoneModel,
				manufacturer, playerVersion, tags, host, product, user, countryId, validateExistence, subscriberId, notifId, notifApp, notifQueueMsgId);
		paramsMap.put(Param.USE_PROMO.name, String.valueOf(usePromo));
		paramsMap.put(Param.OS.name, os);
		paramsMap.put(Param.OS_VERSION.name, osVersion);
		paramsMap.put(Param.SOURCE.name, source);
	}
	
	/**
	 * @param loginType
	 * @param uname
	 * @param carrierId
	 * @param device
	 * @param phoneModel
	 * @param manufacturer
	 * @param playerVersion
	 * @param usePromo
	 * @param os
	 * @param osVersion
	 * @param tags
	 * @param host
	 * @param product
	 * @param user
	 * @param source
	 * @param countryId
	 * @param validateExistence
	 * @param subscriberId
	 * @param notifId
	 * @param notifApp
	 * @param notifQueueMsgId
	 */
	private LoginPromoParser(int loginType, String uname, int carrierId, String device, String phoneModel,
			String manufacturer, String playerVersion, boolean usePromo, String os, String osVersion,
			String tags, String host, String product, String user, String source, int countryId, boolean validateExistence,
			String subscriberId, String notifId, String notifApp, String notifQueueMsgId ){
		
		// Private, so callers reach it only through the alias and password constructors below; it
		// appends loginType after all keys of the 20-argument chain.
		this(uname, carrierId, device, phoneModel, manufacturer, playerVersion, usePromo, os, osVersion,
				tags, host, product, user, source, countryId, validateExistence, subscriberId, notifId, notifApp, notifQueueMsgId);
		paramsMap.put(Param.LOGIN_TYPE.name, String.valueOf(loginType));
	}
	/**
	 * @param loginType
	 * @param socialNetworkAlias
	 * @param uname
	 * @param carrierId
	 * @param device
	 * @param phoneModel
	 * @param manufacturer
	 * @param playerVersion
	 * @param usePromo
	 * @param os
	 * @param osVersion
	 * @param tags
	 * @param host
	 * @param product
	 * @param user
	 * @param source
	 * @param countryId
	 * @param validateExistence
	 * @param subscriberId
	 * @param notifId
	 * @param notifApp
	 * @param notifQueueMsgId
	 */
	public LoginPromoParser(int loginType, String socialNetworkAlias,
			String uname, int carrierId, String device, String phoneModel,
			String manufacturer, String playerVersion, boolean usePromo, String os, String osVersion,
			String tags, String host, String product, String user, String source, int countryId, boolean validateExistence,
			String subscriberId, String notifId, String notifApp, String notifQueueMsgId ){
		
		this(loginType, uname, carrierId, device, phoneModel, manufacturer, playerVersion, usePromo, os, osVersion,
				tags, host, product, user, source, countryId, validateExistence, subscriberId, notifId, notifApp, notifQueueMsgId);
		// The alias goes in the query string, so with bodyMap left empty this variant is sent as a
		// GET.
		paramsMap.put(Param.SN_ALIAS.name, socialNetworkAlias);
	}
	/**
	 * @param loginType
	 * @param password
	 * @param uname
	 * @param carrierId
	 * @param device
	 * @param phoneModel
	 * @param manufacturer
	 * @param playerVersion
	 * @param usePromo
	 * @param os
	 * @param osVersion
	 * @param tags
	 * @param host
	 * @param product
	 * @param user
	 * @param source
	 * @param countryId
	 * @param validateExistence
	 * @param subscriberId
	 * @param isVerifyLogin
	 * @param notifId
	 * @param notifApp
	 * @param notifQueueMsgId
	 */
	public LoginPromoParser(int loginType, String password, String uname,
			int carrierId, String device, String phoneModel, String manufacturer,
			String playerVersion, boolean usePromo, String os, String osVersion,
			String tags,  String host, String product, String user, String source,
			int countryId, boolean validateExistence, String subscriberId, boolean isVerifyLogin, 
			String notifId, String notifApp, String notifQueueMsgId ) {
		
		this(loginType, uname, carrierId, device, phoneModel, manufacturer, playerVersion, usePromo, os, osVersion,
				tags, host, product, user, source, countryId, validateExistence, subscriberId, notifId, notifApp, notifQueueMsgId);
		// Putting the password in bodyMap makes parse send a POST whose form body carries pass,
		// while all other keys stay in the URL; getValue cannot read it back.
		bodyMap.put(Param.PASSWORD.name, password);
	}
	
}
