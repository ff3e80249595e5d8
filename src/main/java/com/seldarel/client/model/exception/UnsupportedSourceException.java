package com.seldarel.client.model.exception;

/**
 * Thrown by a builder asked to read a source type (XML or JSON) it can't read.
 */
public class UnsupportedSourceException extends Exception {
}
