// Stand-in for the JS bridge library's DefaultHandler, written from the app's calls (CommonWebActivity): takes the
// messages that name no registered handler and answers empty, so the page's callback still runs.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        // Answers with an empty string, where the library's DefaultHandler answers with a fixed
        // non-empty text.
        function.onCallBack("");
    }
}
