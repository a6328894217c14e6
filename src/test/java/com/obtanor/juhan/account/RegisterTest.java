/*
 * Drives RegisterActivity against the StandInServer: obtainCode asks the server for an e-mail code
 * and reads it back from the server's state, and submit fills in the rest of the form and sends
 * it. Each test opens a fresh screen in the @Before method. The tests cover a success (a user who
 * owns a new company and can log in), refusals from the server, and form checks that must stop
 * before any request.
 */
package com.obtanor.juhan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obtanor.juhan.R;
import com.obtanor.juhan.StandInTestBase;
import com.obtanor.juhan.activity.RegisterActivity;
import com.obtanor.juhan.model.CommonResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** Registering with an e-mail code. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends StandInTestBase {

    private RegisterActivity screen;

    @Before
    public void open() {
        screen = start(RegisterActivity.class);
    }

    private String obtainCode(String email) {
        type(screen, R.id.email, email);
        click(screen, R.id.btn_obtain_verify);
        // Registration codes are keyed by 1: plus the e-mail, and the key appears only once the
        // server has answered.
        waitUntil("the code", () -> state.verifyCodes.containsKey("1:" + email));
        return state.verifyCodes.get("1:" + email);
    }

    private void submit(String code, String password, String confirm) {
        type(screen, R.id.emailverify, code);
        type(screen, R.id.password, password);
        type(screen, R.id.password_confirm, confirm);
        click(screen, R.id.btn_register);
    }

    @Test
    public void registeredUserOwnsANewCompanyAndCanLogIn() {
        submit(obtainCode("new@juhan.test"), "secret12", "secret12");

        waitUntil("the success dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        State.User user = state.userByEmail("new@juhan.test");
        // A registered user owns a new company, and that company is also the user's current one.
        State.Company company = state.companies.get(user.ownCompanyId);
        assertEquals(user.id, company.ownerId);
        assertEquals(company.id, user.companyId);
        assertEquals(1, login("new@juhan.test", "secret12").what);
    }

    @Test
    public void wrongCodeIsRefused() {
        String code = obtainCode("new@juhan.test");
        // Picks a code sure to differ from the real one: if the real code is 111111 it sends
        // 222222, otherwise 111111.
        submit(code.equals("111111") ? "222222" : "111111", "secret12", "secret12");

        waitUntil("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(state.userByEmail("new@juhan.test"));
    }

    @Test
    public void takenEmailIsRefused() {
        register("li@juhan.test", "secret12");
        type(screen, R.id.email, "li@juhan.test");
        click(screen, R.id.btn_obtain_verify);
        waitUntil("the refusal of a code", () -> "该邮箱已注册".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toasts keeps the next wait from being met by the first refusal's text.
        ShadowToast.reset();

        submit("123456", "other123", "other123");
        waitUntil("the refusal to register", () -> "该邮箱已注册".equals(ShadowToast.getTextOfLatestToast()));
        // register() above goes through state.register, so only this submit counts as
        // app.user.register, and the user list still holds just the first user.
        assertEquals(1, server.count("app.user.register"));
        assertEquals(1, state.users.size());
    }

    @Test
    public void aRefusalThatOnlyFillsTheErrorFieldShowsIt() {
        // Replaces the server's handler for app.verify.obtain with a failure that has no message,
        // only the error field, which the screen must then show.
        server.on("app.verify.obtain", call -> {
            CommonResponse reply = call.fail(null);
            reply.setError("邮件服务不可用");
            return reply;
        });
        type(screen, R.id.email, "new@juhan.test");
        click(screen, R.id.btn_obtain_verify);
        waitUntil("the error", () -> "邮件服务不可用".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void invalidEmailOrDifferentPasswordsAreNotSent() {
        type(screen, R.id.email, "not-an-email");
        click(screen, R.id.btn_obtain_verify);
        assertEquals("请填写有效的邮箱", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.email, "new@juhan.test");
        submit("123456", "secret12", "secret13");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // Neither click may reach the server, because the form's own checks refuse both, so the
        // call list stays empty.
        assertTrue(server.getCalls().isEmpty());
    }
}
