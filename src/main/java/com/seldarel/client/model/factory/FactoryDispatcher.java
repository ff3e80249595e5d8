/*
 * Hands out the model factory; the given type is not stored, and every call returns a new
 * GarremexModelFactory.
 */
package com.seldarel.client.model.factory;

public class FactoryDispatcher {

	public enum FactoryType {
		GARREMEX
	}

	public FactoryDispatcher(FactoryType type) {
	}

	/**
	 * GARREMEX is the only factory type.
	 */
	public ModelFactory getModelFactory() {
		return new GarremexModelFactory();
	}
}
