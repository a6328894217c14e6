/*
 * Callback the adapter fires when a media cell or the add cell is tapped, with its position.
 */
package com.obtanor.juhan.sheet.widget.mediapicker;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View v, int position);
}
