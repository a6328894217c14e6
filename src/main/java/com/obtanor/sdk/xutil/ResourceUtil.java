package com.obtanor.sdk.xutil;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class ResourceUtil {

	
	/**
	 * 获取颜色值
	 * @param context
	 * @param resId
	 * @return
	 */
	public static int getColor(Context context, int resId) {
		// ContextCompat chooses the themed or the older lookup based on the API level.
		return ContextCompat.getColor(context, resId);
	}
	
	/**
	 * @param context
	 * @param resId
	 * @return
	 */
	public static String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}
}
