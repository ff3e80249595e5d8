package com.seldarel.client.model;

import com.seldarel.client.model.exception.UnsupportedSourceException;

import java.util.ArrayList;

/**
 * A list of genres; subclasses' builders read it from XML.
 */
public abstract class GenresGroupSupport extends ArrayList<ModelSupport> implements ModelSupport {

	public abstract static class Builder extends BuilderSupport {

		@Override
		public ModelSupport buildFromJson(String source) throws Exception {
			throw new UnsupportedSourceException();
		}
	}
}
