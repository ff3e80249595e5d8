/*
 * Maps the numeric status of a reply to a named case by searching the values in order; an
 * unrecognised code becomes UNKNOWN.
 */
package com.seldarel.client.apicalls;

/**
 * Status codes the backend puts in the reply's status element.
 */
public enum ErrorPool {
	SUCCESS(200),
	NOT_LOGGED_IN(401),
	INVALID_LOGIN_NO_MUSIC(402),
	LOGGED_IN_AT_OTHER_LOCATION(409),
	BILLING_ERROR(460),
	BILLING_ERROR_OTHER_SUB(461),
	/**
	 * -1 is also the code GarremexResponse keeps when it cannot read a status, so that case maps
	 * here too.
	 */
	UNKNOWN(-1);

	private int code;

	ErrorPool(int code) {
		this.code = code;
	}

	/**
	 * Never null: any other code, and a failed call, is UNKNOWN.
	 */
	public static ErrorPool getStatusCode(int code) {
		// For example, 409 gives LOGGED_IN_AT_OTHER_LOCATION and 500 gives UNKNOWN.
		for (ErrorPool error : values()) {
			if (error.code == code) {
				return error;
			}
		}
		return UNKNOWN;
	}
}
