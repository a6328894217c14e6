// Stand-in for Tencent XG push (not served): the notification whose tap opened an activity.
package com.tencent.android.tpush;

/**
 * Unlike the XG SDK class, it has no getters.
 */
public class XGPushClickedResult {
    private final String title;
    private final String content;
    private final String customContent;

    XGPushClickedResult(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }
}
