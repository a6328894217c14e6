/*
 * Callback the adapter fires when a media cell's close button is tapped, with its bound position.
 */
package com.obtanor.juhan.sheet.widget.mediapicker;

import android.view.View;

public interface OnItemDeleteListener {
    void onItemDelete(View view, int position);

}
