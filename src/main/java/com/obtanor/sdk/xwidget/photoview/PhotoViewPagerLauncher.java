/*
 * Opens the image pager with drawable resource IDs: it sets source type 0 and puts the ID list on
 * the intent. Any exception from starting the activity is caught and dropped.
 */
package com.obtanor.sdk.xwidget.photoview;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class PhotoViewPagerLauncher {
    public static void startViewer(Context context, ArrayList<Integer> items) {
        try {
            Intent intent = new Intent(context, PhotoViewPagerActivity.class);
            intent.putExtra(PhotoViewPagerActivity.extraType, 0);
            intent.putIntegerArrayListExtra(PhotoViewPagerActivity.extraData, items);
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.toString();
        }
    }
}
