// Stand-in for the JS bridge library's CallBackFunction, written from the app's calls (CommonWebActivity): sends a
// handler's answer back to the page.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
