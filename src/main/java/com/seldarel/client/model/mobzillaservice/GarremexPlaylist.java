/*
 * Its builder overrides only buildFromXml, which never reads the source text and returns a new
 * empty instance on every call.
 */
package com.seldarel.client.model.mobzillaservice;

import com.seldarel.client.model.BuilderSupport;
import com.seldarel.client.model.ModelSupport;

/**
 * One <playlist> entry of GarremexCustomPlaylists. No caller reads its fields, so it keeps none.
 */
public class GarremexPlaylist implements ModelSupport {

	public static class Builder extends BuilderSupport {

		@Override
		public ModelSupport buildFromXml(String source) throws Exception {
			return new GarremexPlaylist();
		}
	}
}
