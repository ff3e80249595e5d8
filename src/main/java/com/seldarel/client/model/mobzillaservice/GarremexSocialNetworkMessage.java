/*
 * A model with no state; its builder overrides nothing, so building relies entirely on
 * BuilderSupport.
 */
package com.seldarel.client.model.mobzillaservice;

import com.seldarel.client.model.BuilderSupport;
import com.seldarel.client.model.ModelSupport;

/**
 * No call requests this model and its reply format is not known, so its builder reads no source.
 */
public class GarremexSocialNetworkMessage implements ModelSupport {

	public static class Builder extends BuilderSupport {
	}
}
