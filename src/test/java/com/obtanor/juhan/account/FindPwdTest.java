/*
 * Walks FindPwdActivity through its three steps: send a code to the e-mail, verify the code, then
 * set a new password. Each step is detected by its view becoming visible. The code is read from
 * the server's state instead of from a mail.
 */
package com.obtanor.juhan.account;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.obtanor.juhan.R;
import com.obtanor.juhan.StandInTestBase;
import com.obtanor.juhan.activity.FindPwdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Finding the password in three steps. */
@RunWith(RobolectricTestRunner.class)
public class FindPwdTest extends StandInTestBase {

    @Test
    public void resetPasswordWorksAndTheOldOneNoLonger() {
        register("li@juhan.test", "secret12");
        FindPwdActivity screen = start(FindPwdActivity.class);

        type(screen, R.id.et_email, "li@juhan.test");
        click(screen, R.id.btn_send);
        waitUntil("the verify step", () -> screen.findViewById(R.id.ll_verify).getVisibility() == View.VISIBLE);

        // Codes are keyed by a number and the e-mail; this flow's key starts with 2:, while
        // RegisterTest reads keys starting with 1:.
        type(screen, R.id.et_vcode, state.verifyCodes.get("2:li@juhan.test"));
        click(screen, R.id.btn_verify);
        waitUntil("the reset step", () -> screen.findViewById(R.id.tl_reset).getVisibility() == View.VISIBLE);

        type(screen, R.id.et_pwd, "newpass12");
        type(screen, R.id.et_pwd_confirm, "newpass12");
        click(screen, R.id.btn_reset);
        waitUntil("the success dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // Both logins go to the server through LoginHelper, which shows that the new hash replaced
        // the old one.
        assertEquals(1, login("li@juhan.test", "newpass12").what);
        assertEquals(-1, login("li@juhan.test", "secret12").what);
    }

    @Test
    public void wrongCodeIsRefused() {
        register("li@juhan.test", "secret12");
        FindPwdActivity screen = start(FindPwdActivity.class);
        type(screen, R.id.et_email, "li@juhan.test");
        click(screen, R.id.btn_send);
        waitUntil("the verify step", () -> screen.findViewById(R.id.ll_verify).getVisibility() == View.VISIBLE);

        type(screen, R.id.et_vcode, "not the code");
        click(screen, R.id.btn_verify);
        // The toast must equal the server's refusal text exactly.
        waitUntil("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal, the reset step stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.tl_reset).getVisibility());
    }
}
