/*
 * Carries one mapped seek bar value to listeners.
 */
package com.obtanor.sdk.xwidget.seekbar;

/**
 * What an IndicatorSeekBar reports on a change: the progress between its min and max.
 */
public class SeekParams {
    /**
     * Already mapped into min..max by IndicatorSeekBar.valueAt, not a raw thumb position.
     */
    public int progress;

    SeekParams(int progress) {
        this.progress = progress;
    }
}
