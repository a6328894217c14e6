/*
 * Keeps login state in the app preference store: a first-launch flag, a login token and an expiry
 * timestamp in "yyyy-MM-dd HH:mm:ss" form. The expiry is written only by setLoginExpiration and
 * read only by getLoginExpiration, both using key type 1. The two day-shifting setters and the
 * millisecond getter all go through that pair.
 */
package com.obtanor.juhan.util;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.App;
import com.obtanor.juhan.model.bean.LoginToken;
import com.obtanor.sdk.xutil.CipherUtil;
import com.obtanor.sdk.xutil.DateUtil;

/**
 * 登录信息管理类
 */

public class LoginStore {
    public static void setFirstLaunched(boolean launched) {
        App.getPrefs().putBoolean("app_first_launched", launched);
    }

    /**
     * Reads the stored expiry, adds i days in the same pattern and writes it back, so the shift is
     * relative to the old expiry rather than to the current time.
     */
    public static void setExpiryFromStored(int i) {
        setLoginExpiration(DateUtil.addDays(getLoginExpiration(), "yyyy-MM-dd HH:mm:ss", i));
    }

    public static LoginToken getLoginToken() {
        // The stored string's bytes go through CipherUtil.encryptToString and are then decrypted
        // with key type 1. The decrypted text goes through encryptToString again before being
        // parsed as LoginToken JSON. A null decryption or any parse exception yields null.
        String decrypted = CryptoUtil.decryptWithKeyType(CipherUtil.encryptToString(App.getPrefs().getString("login_token", "").getBytes()), 1);
        if (decrypted != null) {
            try {
                return JSON.parseObject(CipherUtil.encryptToString(decrypted.getBytes()), LoginToken.class);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static boolean isFirstLaunched() {
        return App.getPrefs().getBoolean("app_first_launched", false);
    }

    public static void setExpiryFromNow(int i) {
        setLoginExpiration(DateUtil.addDays(DateUtil.currentTimeInZone("GMT+08"), "yyyy-MM-dd HH:mm:ss", i));
    }

    public static long getLoginExpirationMillis() {
        String loginExpiration = getLoginExpiration();
        // Stays 0 when no expiry can be decrypted; otherwise it holds DateUtil.diffMillis between
        // the expiry and the current GMT+08 time.
        long j = 0;
        if (loginExpiration != null) {
            j = 0 + DateUtil.diffMillis(loginExpiration, DateUtil.currentTimeInZone("GMT+08"));
        }
        return j;
    }

    public static String getLoginExpiration() {
        return CryptoUtil.decryptWithKeyType(App.getPrefs().getString("login_expiration", ""), 1);
    }

    public static void setLoginExpiration(String str) {
        App.getPrefs().putString("login_expiration", CryptoUtil.encryptWithKeyType(str, 1));
    }
}
