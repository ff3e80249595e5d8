package com.seldarel.client.model;

import java.io.Serializable;

/**
 * A model built from a backend reply.
 */
public interface ModelSupport extends Serializable {
}
