/*
 * Stand-in for the Scoreloop score service's callback type, which can't be had here.
 */
package com.scoreloop.client.android.core.model;

public interface Continuation<T> {

	void withValue(T value, Exception error);
}
