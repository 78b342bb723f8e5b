package com.norvonix.common.player.lib;

import android.util.Log;

public class VideoLogUtil {

	/**
	 * Public switch. When false, all three methods log nothing.
	 */
	public static boolean isLog = true;

	private static final String TAG = "YCVideoPlayer";

	static void d(String content) {
		if (isLog) Log.d(TAG, content);
	}

	static void i(String content) {
		if (isLog) Log.i(TAG, content);
	}

	static void e(String content, Throwable throwable) {
		if (isLog) Log.e(TAG, content, throwable);
	}

}
