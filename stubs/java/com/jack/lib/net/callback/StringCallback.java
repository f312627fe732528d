// Stands in for the private com.jack helper library (com.jack.lib.net.callback.StringCallback), which no registry serves.
package com.jack.lib.net.callback;

import com.jack.lib.AppException;

/**
 * Receives the response body as it came; network and HTTP failures go to onFailure. Both run on
 * the main thread.
 */
public abstract class StringCallback {

	public abstract void onCallback(String content);

	public abstract void onFailure(AppException exception);
}
