package com.norvonix.partner.framework.http.callback;

import java.io.File;

/**
 * What a request hands its outcome to, on the main thread. code is the HTTP status, 0 when no
 * answer came.
 */
public abstract class BaseCallback {

    /** No answer, or one whose body could not be read as the callback's type. */
    public void onFailure(int code, String msg) {
    }

    /** A download has written current of total bytes (total is -1 when unknown). */
    public void onProgress(long current, long total) {
    }

    /** A download is complete in file. */
    public void onDownloaded(File file) {
    }
}
