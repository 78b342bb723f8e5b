package com.norvonix.partner.framework.http.callback;

/**
 * Gets the answer body as it came, as text.
 */
public abstract class RequestCallback extends ResponseCallback<String> {
}
