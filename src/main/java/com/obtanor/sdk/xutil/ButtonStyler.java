/*
 * Builds a two-state rounded background from two color resource ids and applies it to a TextView,
 * together with white text that is not forced to capitals.
 */
package com.obtanor.sdk.xutil;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class ButtonStyler {

    public static void setButtonStyle(Context context, TextView btn, int bgPress, int bgNorm) {
    	
        //Press
        GradientDrawable pressed = new GradientDrawable();
        pressed.setShape(GradientDrawable.RECTANGLE);
        // The corner radius is given in pixels, so it does not scale with screen density.
        pressed.setCornerRadius(4);
        pressed.setColor(ContextCompat.getColor(context, bgPress));
        //Normal
        GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.RECTANGLE);
        normal.setCornerRadius(4);
        normal.setColor(ContextCompat.getColor(context, bgNorm));

        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        // A StateListDrawable uses the first entry whose states match, and the empty set matches
        // every state, so it must come after the pressed entry or the pressed color would never
        // show.
        listDrawable.addState(new int[]{}, normal);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	btn.setStateListAnimator(null);
        }
        btn.setAllCaps(false);
        btn.setBackground(listDrawable);
        btn.setTextColor(Color.WHITE);
    }
}
