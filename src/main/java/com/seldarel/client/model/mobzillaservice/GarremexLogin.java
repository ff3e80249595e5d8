/*
 * Holds the session and userId attributes read from a promo login reply; only XML is read.
 */
package com.seldarel.client.model.mobzillaservice;

import com.seldarel.client.model.BuilderSupport;
import com.seldarel.client.model.ModelSupport;

import org.w3c.dom.Element;

/**
 * The session of a promo login, read from <login session="…" userId="…"/>.
 */
public class GarremexLogin implements ModelSupport {

	private String session;
	private String userId;

	private GarremexLogin() {
	}

	public String getSession() {
		return session;
	}

	public String getUserId() {
		return userId;
	}

	public static class Builder extends BuilderSupport {

		@Override
		public ModelSupport buildFromXml(String source) throws Exception {
			// The first login element below the root is used; if there is none, element is null
			// and the next lines throw NullPointerException.
			Element element = (Element) getXmlDocumentFromString(source).getDocumentElement().getElementsByTagName("login").item(0);
			GarremexLogin login = new GarremexLogin();
			// A missing attribute reads as the empty string, not null.
			login.session = element.getAttribute("session");
			login.userId = element.getAttribute("userId");
			return login;
		}
	}
}
