/*
 * Builds an empty city from either XML or JSON; neither builder reads the text, so any source,
 * even malformed, succeeds.
 */
package com.seldarel.client.model.mobzillaservice;

import com.seldarel.client.model.BuilderSupport;
import com.seldarel.client.model.ModelSupport;

/**
 * One <city> entry of GarremexCitiesList. No caller reads its fields, so it keeps none.
 */
public class GarremexCity implements ModelSupport {

	public static class Builder extends BuilderSupport {

		@Override
		public ModelSupport buildFromJson(String source) throws Exception {
			return new GarremexCity();
		}

		@Override
		public ModelSupport buildFromXml(String source) throws Exception {
			return new GarremexCity();
		}
	}
}
