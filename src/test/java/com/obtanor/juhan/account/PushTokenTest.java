/*
 * Signs in, opens MainActivity as after a login, and waits for the server to receive a push token
 * for that user; the token's 40-character length is the only check on its content.
 */
package com.obtanor.juhan.account;

import static org.junit.Assert.assertEquals;

import com.obtanor.juhan.StandInTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.State;

/** Push registration and the token upload after login. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest extends StandInTestBase {

    @Test
    public void mainScreenAfterLoginUploadsThePushToken() {
        State.User user = register("li@juhan.test", "secret12");
        signIn("li@juhan.test", "secret12");
        startMain();

        waitUntil("the push token", () -> state.pushTokens.containsKey(user.id));
        assertEquals(40, state.pushTokens.get(user.id).length());
    }
}
