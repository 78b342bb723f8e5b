package com.android.library_framework;

/**
 * 应用配置资源类
 * 
 */
public final class R {

	public static final class string {
		public static final int app_name = 0x7f09006e;
	}
}
