/*
 * Tests the security screen and its sub-screens against the test server. E-mail and mobile changes
 * each take a code the server issued, which is read straight from its state. A wrong code is
 * refused, and a right one updates both the server user and the stored login token. The SMS send
 * button stays disabled through its countdown and is enabled again on each send. A password change
 * needs the old password, and afterwards only the new one logs in. A member of another company can
 * leave it but cannot disband it.
 */
package com.obtanor.juhan.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.settings.SettingsSecurityActivity;
import com.obtanor.juhan.activity.settings.SettingsSecurityEmailActivity;
import com.obtanor.juhan.activity.settings.SettingsSecurityMobileActivity;
import com.obtanor.juhan.activity.settings.SettingsSecurityPwdActivity;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.sdk.crypto.PasswordHasher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import server.SettingsApi;
import server.State;

/** Masked contacts, change e-mail, mobile and password, leave a joined company. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSecurityTest extends SettingsTestBase {

    @Test
    public void emailChangesWithTheCodeTheServerMailed() {
        State.User user = signedIn("wang@juhan.test", "secret12");
        SettingsSecurityActivity security = start(SettingsSecurityActivity.class);
        // The local part keeps its first and last letters with four stars between them: "wang"
        // becomes "w****g".
        assertEquals("w****g@juhan.test", rightText(security, R.id.stv_email));
        click(security, R.id.stv_email);
        assertStarted(SettingsSecurityEmailActivity.class, security);

        // assertStarted only checked the intent, so the e-mail screen is started here directly.
        SettingsSecurityEmailActivity email = start(SettingsSecurityEmailActivity.class);
        click(email, R.id.btn_change);
        type(email, R.id.et_email, "zhao@juhan.test");
        click(email, R.id.btn_send);
        // The server stores mailed codes under the key shown, and the code is read from there
        // instead of from any mail.
        waitUntil("the mailed code", () -> state.verifyCodes.containsKey("3:zhao@juhan.test"));
        String code = state.verifyCodes.get("3:zhao@juhan.test");
        waitUntil("the code row", () -> email.findViewById(R.id.ll_set).getVisibility() == View.VISIBLE);

        // Picks whichever of two codes differs from the real one, so this attempt is always wrong.
        type(email, R.id.et_code, code.equals("123456") ? "654321" : "123456");
        click(email, R.id.btn_set);
        waitForToast("验证码错误");
        assertEquals("wang@juhan.test", user.email);

        type(email, R.id.et_code, code);
        click(email, R.id.btn_set);
        // Only a successful change finishes the screen, which is why it serves as the signal to
        // wait for.
        waitUntil("the change", () -> email.isFinishing());
        assertEquals("zhao@juhan.test", user.email);
        assertEquals("zhao@juhan.test", App.getLoginToken().getEmail());
        // The still-open security screen refreshes its row, masked the same way: "zhao" becomes
        // "z****o".
        assertEquals("z****o@juhan.test", rightText(security, R.id.stv_email));
    }

    @Test
    public void mobileChangesWithTheSmsCode() {
        State.User user = signedIn("wang@juhan.test", "secret12");
        SettingsSecurityMobileActivity mobile = start(SettingsSecurityMobileActivity.class);
        type(mobile, R.id.et_mobile, "13812345678");
        click(mobile, R.id.btn_send);
        waitUntil("the SMS", () -> SettingsApi.of(state).smsCodes.containsKey("13812345678"));

        // The code is read from the server's SMS store, which the send above filled.
        type(mobile, R.id.et_code, SettingsApi.of(state).smsCodes.get("13812345678"));
        click(mobile, R.id.btn_save);
        waitForToast("保存成功");
        assertEquals("13812345678", user.phone);
        assertEquals("13812345678", App.getLoginToken().getMobile());
    }

    @Test
    public void anSmsRefusalThatOnlyFillsTheErrorFieldShowsIt() {
        signedIn("wang@juhan.test", "secret12");
        // Replaces the SMS handler with a failure reply that has no message of its own and only
        // its error field set. The screen must show that error.
        server.on("sms.send.single", call -> {
            CommonResponse reply = call.fail(null);
            reply.setError("短信服务不可用");
            return reply;
        });
        SettingsSecurityMobileActivity mobile = start(SettingsSecurityMobileActivity.class);
        type(mobile, R.id.et_mobile, "13812345678");
        click(mobile, R.id.btn_send);
        waitForToast("短信服务不可用");
    }

    @Test
    public void theSmsCodeCountdownRunsAgainOnTheNextSend() {
        signedIn("wang@juhan.test", "secret12");
        SettingsSecurityMobileActivity mobile = start(SettingsSecurityMobileActivity.class);
        type(mobile, R.id.et_mobile, "13812345678");
        // The second pass proves the countdown starts again on a later send, and does not just run
        // once.
        for (int send = 1; send <= 2; send++) {
            click(mobile, R.id.btn_send);
            assertFalse(mobile.findViewById(R.id.btn_send).isEnabled());
            // A copy of the loop counter, because the lambda can only capture an effectively final
            // value.
            int sent = send;
            waitUntil("the SMS", () -> server.count("sms.send.single") == sent);
            // Moving the main looper on 61 seconds must finish the countdown and re-enable the
            // button.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertTrue(mobile.findViewById(R.id.btn_send).isEnabled());
        }
    }

    /**
     * The new password and its confirmation always match, so only the old password decides the
     * outcome.
     */
    private static void changePassword(SettingsSecurityPwdActivity pwd, String old) {
        type(pwd, R.id.et_oldpwd, old);
        type(pwd, R.id.et_newpwd, "newPass#2026");
        type(pwd, R.id.et_newpwd_confirm, "newPass#2026");
        click(pwd, R.id.btn_save);
    }

    @Test
    public void passwordChangesOnlyWithTheOldOneAndTheNewOneLogsIn() {
        State.User user = signedIn("wang@juhan.test", "secret12");
        SettingsSecurityPwdActivity pwd = start(SettingsSecurityPwdActivity.class);
        changePassword(pwd, "wrong123");
        waitForToast("设置失败，原密码错误");
        // A refused change leaves the stored hash untouched.
        assertEquals(PasswordHasher.hash("secret12"), user.pwd);

        changePassword(pwd, "secret12");
        waitForToast("设置成功");
        assertTrue(pwd.isFinishing());
        assertEquals(PasswordHasher.hash("newPass#2026"), user.pwd);
        // The stored Basic credentials pair the e-mail with the stored hash, not the plain
        // password.
        assertEquals(okhttp3.Credentials.basic("wang@juhan.test", user.pwd), App.getPrefs().getString("basic_authorization", ""));
        // A login with the old password now returns -1, while the new one returns 1.
        assertEquals(-1, login("wang@juhan.test", "secret12").what);
        assertEquals(1, login("wang@juhan.test", "newPass#2026").what);
    }

    @Test
    public void leavingAJoinedCompanyGoesBackToTheOwnOne() {
        State.User owner = register("li@juhan.test", "secret12");
        // The owner registers first; the user joins the owner's company with a new role and works
        // there.
        State.User user = joined(owner, "wang@juhan.test", state.addRole(owner.ownCompanyId, "成员", 0).id);
        signIn("wang@juhan.test", "secret12");
        SettingsSecurityActivity security = start(SettingsSecurityActivity.class);
        // Disband is hidden for someone who only joined the company.
        assertEquals(View.GONE, security.findViewById(R.id.stv_disband_org).getVisibility());

        click(security, R.id.stv_leave_org);
        confirm();
        waitUntil("the leave", () -> security.isFinishing());
        // After leaving, the user works in their own company again, and the membership is gone on
        // the server and in the token.
        assertEquals(user.ownCompanyId, user.companyId);
        assertNull(state.membership(owner.ownCompanyId, user.id));
        assertEquals(user.ownCompanyId, App.getLoginToken().getCompanyId());
    }
}
