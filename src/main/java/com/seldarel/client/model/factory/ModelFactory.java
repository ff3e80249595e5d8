/*
 * Builds a model from reply text: a key names its Builder class, getModel makes a new instance of
 * that class, and the source type chooses between its XML and JSON entry points. Each factory
 * accepts only the keys it was constructed with.
 */
package com.seldarel.client.model.factory;

import com.seldarel.client.model.BuilderSupport;
import com.seldarel.client.model.ModelSupport;

import java.util.Arrays;
import java.util.List;

/**
 * Builds models from reply text with the Builder class each key names.
 */
public abstract class ModelFactory {

	public interface ModelKey {
		String getName();

		Class<?> getBuilderClass();
	}

	public enum SourceType {
		XML, JSON
	}

	private List<ModelKey> keys;

	protected ModelFactory(ModelKey[] keys) {
		// A fixed-size list view over the given array.
		this.keys = Arrays.asList(keys);
	}

	public ModelSupport getModel(ModelKey key, String source, SourceType type) throws Exception {
		// A key that belongs to another factory is refused before any builder is made.
		if (!keys.contains(key)) {
			throw new IllegalArgumentException("Unknown model key " + key.getName());
		}
		// A new builder is made on every call through its no-argument constructor, so each Builder
		// class needs one.
		BuilderSupport builder = (BuilderSupport) key.getBuilderClass().getDeclaredConstructor().newInstance();
		// A builder that does not read the requested source type throws
		// UnsupportedSourceException.
		return type == SourceType.XML ? builder.buildFromXml(source) : builder.buildFromJson(source);
	}
}
