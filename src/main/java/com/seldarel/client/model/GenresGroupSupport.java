/*
 * A model that is itself a list of models, so a group can be returned as one ModelSupport and
 * iterated directly.
 */
package com.seldarel.client.model;

import java.util.ArrayList;

/**
 * A list of genres; subclasses' builders read it from XML.
 */
public abstract class GenresGroupSupport extends ArrayList<ModelSupport> implements ModelSupport {

	public abstract static class Builder extends BuilderSupport {
	}
}
