/*
 * Records that a help tip is present without keeping any data: XML gives an empty instance without
 * reading the text, and JSON throws UnsupportedSourceException.
 */
package com.seldarel.client.model.mobzillaservice;

import com.seldarel.client.model.BuilderSupport;
import com.seldarel.client.model.ModelSupport;

/**
 * One <help> entry of GarremexHelpList. No caller reads its fields, so it keeps none.
 */
public class GarremexHelpTip implements ModelSupport {

	public static class Builder extends BuilderSupport {

		@Override
		public ModelSupport buildFromXml(String source) throws Exception {
			return new GarremexHelpTip();
		}
	}
}
