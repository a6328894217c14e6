package com.obtanor.juhan.sheet.widget;

import android.text.TextUtils;

import com.obtanor.juhan.model.bean.LoginToken;
import com.obtanor.juhan.model.bean.SheetInfo;
import com.obtanor.sdk.xutil.DateUtil;

public class SheetFieldResolver {

    /**
     * Prefill for fields of the "start" box only; otherwise null. A new sheet (status 0) takes user
     * and job from the login. Any other takes the code or a positive plan end. boxName and
     * fieldName must not be null.
     */
    public static String resolveValue(MyEditText editView, long status, String boxName, String fieldName, LoginToken loginToken, SheetInfo sheetInfo) {
        String value = null;
        if (boxName.equals("start")) {
            if (status == 0) {
                if (fieldName.equals("sender")) {
                    value = loginToken.getUserName();
                } else if (fieldName.equals("job")) {
                    value = loginToken.getJobName();
                }
            } else {
                if (fieldName.equals("code") && !TextUtils.isEmpty(sheetInfo.getCode())) {
                    value = sheetInfo.getCode();
                } else if (fieldName.equals("planend") && sheetInfo.getPlanEnd() > 0) {
                    value = DateUtil.formatTimestamp(sheetInfo.getPlanEnd());
                }
            }
        }
        // Separate from the prefill: for statuses below 1001, including 0, the code field's hint
        // is cleared.
        if (status < 1001 && boxName.equals("start")) {
            if (fieldName.equals("code")) {
                editView.editText.setHint("");
            }
        }
        return value;
    }
}
