package com.norvonix.common.callback;

/**
 * Both methods take varargs, so callers and implementers must agree on the count, order and types
 * of values.
 */
public interface CommonCallback {
  void success(Object... objects);

  void failed(Object... objects);
}
