/*
 * Holds one phone-number string, filled only by the builder's XML path through the private
 * constructor.
 */
package com.seldarel.client.model.mobzillaservice;

import com.seldarel.client.model.BuilderSupport;
import com.seldarel.client.model.ModelSupport;

import org.w3c.dom.Element;

/**
 * Read from <UserProfile defaultMobileNumber="…"/>.
 */
public class GarremexUserProfile implements ModelSupport {

	private String defaultMobileNumber;

	private GarremexUserProfile() {
	}

	public String getDefaultMobileNumber() {
		return defaultMobileNumber;
	}

	public static class Builder extends BuilderSupport {

		@Override
		public ModelSupport buildFromXml(String source) throws Exception {
			// This takes the first UserProfile below the document element. If there is none,
			// item(0) is null and getAttribute throws; a missing attribute yields an empty string.
			Element element = (Element) getXmlDocumentFromString(source).getDocumentElement().getElementsByTagName("UserProfile").item(0);
			GarremexUserProfile profile = new GarremexUserProfile();
			profile.defaultMobileNumber = element.getAttribute("defaultMobileNumber");
			return profile;
		}
	}
}
