// Stands in for the private com.jack helper library (com.jack.lib.net.callback.JsonCallback), which no registry serves.
package com.jack.lib.net.callback;

import com.jack.lib.AppException;

/**
 * Receives a response body parsed into the class given to {@link #setReturnType(Class)}
 * (JSON keys are the Java field names). onCallback gets null when the body can't be parsed;
 * network and HTTP failures go to onFailure. Both run on the main thread.
 */
public abstract class JsonCallback<T> {

	private Class<T> returnType;

	public JsonCallback<T> setReturnType(Class<T> returnType) {
		this.returnType = returnType;
		return this;
	}

	/** The class the body is parsed into; read by RequestInformation. */
	public Class<T> getReturnType() {
		return returnType;
	}

	public abstract void onCallback(T callback);

	public abstract void onFailure(AppException exception);
}
