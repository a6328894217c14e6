package com.obtanor.sdk.xutil;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.obtanor.sdk.R;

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
	
    static {
        int[] lsReBgRes = new int[]{
        	R.color.cyan,
			R.color.amber,
			R.color.pink,
			R.color.orange,
			R.color.lightBlue,
			R.color.lime,
			R.color.green
        };
    }
    
	/**
	 * @param context
	 * @param resId
	 * @return
	 */
	public static String getString2(Context context, int resId) {
		return context.getResources().getString(resId);
	}
}
