/*
 * Records that a channel group is present without keeping any data: the XML builder ignores the
 * text, and JSON falls through to the base class, which throws UnsupportedSourceException.
 */
package com.seldarel.client.model.mobzillaservice;

import com.seldarel.client.model.BuilderSupport;
import com.seldarel.client.model.ModelSupport;

/**
 * One <group> entry of GarremexChannelsGroupsList. No caller reads its fields, so it keeps none.
 */
public class GarremexChannelsGroup implements ModelSupport {

	public static class Builder extends BuilderSupport {

		@Override
		public ModelSupport buildFromXml(String source) throws Exception {
			return new GarremexChannelsGroup();
		}
	}
}
