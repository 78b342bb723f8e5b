// Stand-in for the JS bridge library's BridgeHandler, written from the app's calls (CommonWebActivity): handles one
// message from the page and answers through the function.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
