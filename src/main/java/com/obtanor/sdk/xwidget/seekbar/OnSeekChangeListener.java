/*
 * Callback for IndicatorSeekBar changes and for the start and end of a touch drag.
 */
package com.obtanor.sdk.xwidget.seekbar;

public interface OnSeekChangeListener {
    /**
     * Called for every change, whether dragged or set in code.
     */
    void onProgressChanged(SeekParams seekParams);

    /**
     * Called when the user's touch drag begins and ends.
     */
    void onStartDrag(IndicatorSeekBar seekBar);

    void onStopDrag(IndicatorSeekBar seekBar);
}
