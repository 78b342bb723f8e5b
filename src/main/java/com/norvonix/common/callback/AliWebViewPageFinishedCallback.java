package com.norvonix.common.callback;

/**
 * The callback passes no arguments, so the listener learns only that loading ended.
 */
public interface AliWebViewPageFinishedCallback {
  void pageFinished();
}
