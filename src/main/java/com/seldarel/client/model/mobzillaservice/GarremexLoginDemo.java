/*
 * Combines two models read from the same reply text: the user profile is always built, and the
 * carrier only when a Carrier element is present. Each part is built by its own builder from the
 * full source.
 */
package com.seldarel.client.model.mobzillaservice;

import com.seldarel.client.model.BuilderSupport;
import com.seldarel.client.model.ModelSupport;

/**
 * A device login: the user profile and, when the reply has a Carrier element, the carrier.
 */
public class GarremexLoginDemo implements ModelSupport {

	private GarremexUserProfile userProfile;
	private GarremexCarrier carrier;

	private GarremexLoginDemo() {
	}

	public GarremexUserProfile getUserProfile() {
		return userProfile;
	}

	/**
	 * Null when the reply has no carrier.
	 */
	public GarremexCarrier getCarrier() {
		return carrier;
	}

	public static class Builder extends BuilderSupport {

		@Override
		public ModelSupport buildFromXml(String source) throws Exception {
			GarremexLoginDemo login = new GarremexLoginDemo();
			// The profile builder reads the whole reply text, not just one element of it.
			login.userProfile = (GarremexUserProfile) new GarremexUserProfile.Builder().buildFromXml(source);
			// The reply is parsed again only for this check; the tag match is case-sensitive, so
			// an element named carrier would not count.
			if (getXmlDocumentFromString(source).getDocumentElement().getElementsByTagName("Carrier").getLength() > 0) {
				login.carrier = (GarremexCarrier) new GarremexCarrier.Builder().buildFromXml(source);
			}
			return login;
		}
	}
}
