package com.obtanor.juhan.sheet.widget;

import android.text.TextUtils;

import com.obtanor.juhan.model.bean.LoginToken;
import com.obtanor.juhan.model.bean.SheetInfo;
import com.obtanor.sdk.xutil.DateUtil;

public class SheetFieldResolver {

    /**
     * Prefill for the "start" stage only; otherwise null. A new record (id 0) takes user and job
     * from the login. An existing one takes the code or a positive plan end. stage and fieldName
     * must not be null.
     */
    public static String resolveValue(MyEditText editView, long recordId, String stage, String fieldName, LoginToken loginToken, SheetInfo sheetInfo) {
        String digest = null;
        if (stage.equals("start")) {
            if (recordId == 0) {
                if (fieldName.equals("sender")) {
                    digest = loginToken.getUserName();
                } else if (fieldName.equals("job")) {
                    digest = loginToken.getJobName();
                }
            } else {
                if (fieldName.equals("code") && !TextUtils.isEmpty(sheetInfo.getCode())) {
                    digest = sheetInfo.getCode();
                } else if (fieldName.equals("planend") && sheetInfo.getPlanEnd() > 0) {
                    digest = DateUtil.formatTimestamp(sheetInfo.getPlanEnd());
                }
            }
        }
        // Separate from the prefill: for record ids below 1001, including 0, the code field's hint
        // is cleared.
        if (recordId < 1001 && stage.equals("start")) {
            if (fieldName.equals("code")) {
                editView.editText.setHint("");
            }
        }
        return digest;
    }
}
