/*
 * An ArrayList of models used as one model; the builder overrides no method of BuilderSupport.
 */
package com.seldarel.client.model.mobzillaservice;

import com.seldarel.client.model.BuilderSupport;
import com.seldarel.client.model.ModelSupport;

import java.util.ArrayList;

/**
 * No call requests this model and its reply format is not known, so its builder reads no source.
 */
public class GarremexTopList extends ArrayList<ModelSupport> implements ModelSupport {

	public static class Builder extends BuilderSupport {
	}
}
