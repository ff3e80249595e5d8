/*
 * Wraps the raw text of one reply together with the status code read from its first status
 * element. The builder never throws, so callers use isError to decide whether to read the payload.
 */
package com.seldarel.client.apicalls;

import com.seldarel.client.model.BuilderSupport;

import org.w3c.dom.Element;

/**
 * A backend reply: <garreMex><status code="N"/>payload</garreMex>.
 */
public class GarremexResponse {

	/**
	 * Stays -1 until a status is read.
	 */
	private int statusCode = -1;
	private String response;

	private GarremexResponse() {
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * The whole reply document, which the model builders read.
	 */
	public String getResponse() {
		return response;
	}

	public boolean isError() {
		// Only 200 counts as success; 401, 460 and an unread -1 are all errors.
		return ErrorPool.getStatusCode(statusCode) != ErrorPool.SUCCESS;
	}

	@Override
	public String toString() {
		return "[" + statusCode + "] " + response;
	}

	public static class Builder {

		/**
		 * A null reply (the call failed) or one without a readable status gives an error response.
		 */
		public static GarremexResponse buildFromXml(String xml) {
			GarremexResponse result = new GarremexResponse();
			result.response = xml;
			try {
				// getElementsByTagName searches the whole document, so the first status element
				// anywhere is used; if there is none, item(0) is null and the next line throws
				// into the catch.
				Element status = (Element) BuilderSupport.getXmlDocumentFromString(xml).getElementsByTagName("status").item(0);
				result.statusCode = Integer.parseInt(status.getAttribute("code"));
			} catch (Exception e) {
				// No reply, or no readable status: the code stays -1, which is UNKNOWN.
			}
			return result;
		}
	}
}
