/* Page side of the JS bridge stand-in (stubs/java/com/github/lzyzsd/jsbridge), written from the app's calls:
   WebViewJavascriptBridge.callHandler(name, data, callback) and send(data, callback) (to the default handler)
   reach the app as jsbridge://message URLs; the app answers through _handleResponse. Loaded once per page. */
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var callbacks = {};
    var nextId = 1;

    function callHandler(handlerName, data, responseCallback) {
        var callbackId = '';
        if (responseCallback) {
            callbackId = 'cb_' + (nextId++);
            callbacks[callbackId] = responseCallback;
        }
        var text = data == null ? '' : (typeof data === 'string' ? data : JSON.stringify(data));
        var frame = document.createElement('iframe');
        frame.style.display = 'none';
        frame.src = 'jsbridge://message?handler=' + encodeURIComponent(handlerName || '')
            + '&callbackId=' + callbackId + '&data=' + encodeURIComponent(text);
        document.documentElement.appendChild(frame);
        setTimeout(function () {
            document.documentElement.removeChild(frame);
        }, 0);
    }

    window.WebViewJavascriptBridge = {
        callHandler: callHandler,
        send: function (data, responseCallback) {
            callHandler('', data, responseCallback);
        },
        _handleResponse: function (callbackId, responseData) {
            var callback = callbacks[callbackId];
            delete callbacks[callbackId];
            if (callback) {
                callback(responseData);
            }
        }
    };
    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady', false, false);
    readyEvent.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(readyEvent);
})();
