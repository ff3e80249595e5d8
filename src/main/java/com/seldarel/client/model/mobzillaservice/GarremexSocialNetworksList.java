package com.seldarel.client.model.mobzillaservice;

import com.seldarel.client.model.ModelSupport;

import java.util.ArrayList;

/**
 * A carrier's social networks; nothing builds it yet (see GarremexCarrier.getSocialNetworks).
 */
public class GarremexSocialNetworksList extends ArrayList<ModelSupport> implements ModelSupport {
}
