package com.seldarel.client.model.mobzillaservice;

import com.seldarel.client.model.BuilderSupport;
import com.seldarel.client.model.ModelSupport;
import com.seldarel.client.model.exception.UnsupportedSourceException;

/**
 * No call requests this model and its reply format is not known, so its builder reads no source.
 */
public class GarremexEula implements ModelSupport {

	public static class Builder extends BuilderSupport {

		@Override
		public ModelSupport buildFromJson(String source) throws Exception {
			throw new UnsupportedSourceException();
		}

		@Override
		public ModelSupport buildFromXml(String source) throws Exception {
			throw new UnsupportedSourceException();
		}
	}
}
