/*
 * RefreshHeader finds its implementation as xrv_header_jelly and, on each height change, calls
 * both height setters and then invalidate.
 */
package com.obtanor.sdk.xrecyclerview;

/**
 * A band the refresh header stretches while it is pulled: minimumHeight is the band, jellyHeight
 * how far its lower edge bulges. The setters do not redraw; the header calls invalidate.
 */
public interface JellyTarget {
    void setJellyColor(int color);

    void setJellyHeight(int jellyHeight);

    void setMinimumHeight(int minimumHeight);

    void invalidate();
}
