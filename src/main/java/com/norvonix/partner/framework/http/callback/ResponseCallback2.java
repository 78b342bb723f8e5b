package com.norvonix.partner.framework.http.callback;

/**
 * A callback whose answer body is parsed; the type by which a ResponseCallback of any T is held.
 */
public abstract class ResponseCallback2 extends BaseCallback {
}
