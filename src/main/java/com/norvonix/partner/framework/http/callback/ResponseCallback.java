package com.norvonix.partner.framework.http.callback;

/**
 * Gets the answer body parsed from JSON into T (T is read from the subclass's type argument).
 */
public abstract class ResponseCallback<T> extends ResponseCallback2 {

    /** Any answer whose body parsed; callers check the status themselves. */
    public abstract void onSuccess(int code, T response);
}
