package com.seldarel.client.model.mobzillaservice;

import com.seldarel.client.model.BuilderSupport;
import com.seldarel.client.model.ModelSupport;
import com.seldarel.client.model.exception.UnsupportedSourceException;

/**
 * One <help> entry of GarremexHelpList. No caller reads its fields, so it keeps none.
 */
public class GarremexHelpTip implements ModelSupport {

	public static class Builder extends BuilderSupport {

		@Override
		public ModelSupport buildFromJson(String source) throws Exception {
			throw new UnsupportedSourceException();
		}

		@Override
		public ModelSupport buildFromXml(String source) throws Exception {
			return new GarremexHelpTip();
		}
	}
}
