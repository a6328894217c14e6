/*
 * Drives LoginActivity's form against the StandInServer. A good login must open MainActivity and
 * leave a token that matches the server's user. A wrong password must show the server's message
 * and keep the button usable. An empty password must be stopped before any request is made.
 */
package com.obtanor.juhan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.StandInTestBase;
import com.obtanor.juhan.activity.LoginActivity;
import com.obtanor.juhan.activity.MainActivity;
import com.obtanor.juhan.config.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** Logging in from LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StandInTestBase {

    @Test
    public void loginOpensMainAndTheServerKnowsTheSession() {
        State.User user = register("li@juhan.test", "secret12");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.username, "li@juhan.test");
        type(login, R.id.password, "secret12");
        click(login, R.id.btn_login);

        assertStarted(MainActivity.class, login);
        // login.prepare arrives after the screen switch, so it is polled rather than checked at
        // once.
        waitUntil("login.prepare", () -> state.prepared.containsKey(user.id));
        assertEquals(user.id, App.getLoginToken().getUserId());
        assertEquals(user.ownCompanyId, App.getLoginToken().getCompanyId());
        // The token holds the login name encrypted, and decryptText gives back the typed e-mail.
        assertEquals("li@juhan.test", AppSession.decryptText(App.getLoginToken().getLoginName()));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        register("li@juhan.test", "secret12");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.username, "li@juhan.test");
        type(login, R.id.password, "wrong");
        click(login, R.id.btn_login);

        waitUntil("the refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The button must be enabled again after a refusal so the user can retry.
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        assertEquals(null, App.getLoginToken());
    }

    @Test
    public void emptyPasswordIsNotSent() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.username, "li@juhan.test");
        click(login, R.id.btn_login);

        // The check is local: a toast shows right after the click, and the server counts no
        // user.login call.
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(0, server.count("user.login"));
    }
}
