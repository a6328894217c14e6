// Stand-in for Tencent XG push (not served): told of each notification before it is shown.
package com.tencent.android.tpush;

public interface XGPushNotifactionCallback {

    void handleNotify(XGNotifaction notifaction);
}
