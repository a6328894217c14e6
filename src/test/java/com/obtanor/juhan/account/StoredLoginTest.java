/*
 * Recreates a later start of the app with a login already stored. The @Before method signs in,
 * copies the stored token into App and marks the intro as seen, so SplashActivity goes straight to
 * a silent login. The order there matters: signIn must store the login before LoginStore reads it
 * back. The tests cover the success path, base data for a user with no avatar, a second preference
 * file, a refused stored password, and a splash destroyed before its reply.
 */
package com.obtanor.juhan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obtanor.juhan.App;
import com.obtanor.juhan.StandInTestBase;
import com.obtanor.juhan.activity.LoginActivity;
import com.obtanor.juhan.activity.MainActivity;
import com.obtanor.juhan.activity.SplashActivity;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.util.LoginStore;
import com.obtanor.sdk.crypto.PasswordHasher;
import com.obtanor.sdk.xutil.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import server.State;

/** A launch with a stored login: the app logs in again by itself. */
@RunWith(RobolectricTestRunner.class)
public class StoredLoginTest extends StandInTestBase {

    private State.User user;

    @Before
    public void loggedInBefore() {
        user = register("li@juhan.test", "secret12");
        signIn("li@juhan.test", "secret12");
        // As the next start of the app finds it: the stored token, after the intro pages.
        App.setLoginToken(LoginStore.getLoginToken());
        App.getPrefs().putBoolean("app_first_launched", true);
    }

    private SplashActivity launch() {
        return start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void storedLoginLogsInAgainAndOpensMain() {
        SplashActivity splash = launch();

        assertStarted(MainActivity.class, splash);
        // Two user.login calls are expected: one from signIn in @Before and one from the splash's
        // silent login.
        assertEquals(2, server.count("user.login"));
        // base.data follows the login, so it is polled.
        waitUntil("base.data", () -> server.count("base.data") == 1);
    }

    @Test
    public void baseDataOfAUserWithoutAvatarIsApplied() {
        // Editing the server's user record directly makes the reply carry no avatar, and the
        // handler must still receive 1.
        user.avatar = null;
        List<Integer> answers = new ArrayList<>();
        AppSession.fetchBaseData(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(msg.what);
            }
        });
        waitUntil("the base data", () -> !answers.isEmpty());
        assertEquals(Integer.valueOf(1), answers.get(0));
    }

    @Test
    public void anotherPreferenceFileLeavesTheStoredLoginInPlace() {
        // The splash must still find the stored login after another PreferenceStore file has been
        // created.
        new PreferenceStore(RuntimeEnvironment.getApplication(), "other_cfg");
        assertStarted(MainActivity.class, launch());
    }

    @Test
    public void refusedStoredLoginOpensLoginWithThePasswordCleared() {
        // Changing the hash on the server makes the stored password wrong, so the silent login is
        // refused.
        user.pwd = PasswordHasher.hash("changed elsewhere");
        SplashActivity splash = launch();

        assertStarted(LoginActivity.class, splash);
        // The stored password is set to an empty string, not removed.
        assertEquals("", App.getPrefs().getString("login_password", null));
    }

    @Test
    public void splashDestroyedBeforeTheLoginReplyOpensNoScreen() {
        Object before = App.getLoginToken();
        ActivityController<SplashActivity> splash;
        // The stand-in answers while it holds its state, so the reply waits until the splash is gone.
        synchronized (state) {
            splash = Robolectric.buildActivity(SplashActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().destroy();
        }
        // A new token object shows that the reply was handled.
        waitUntil("the login reply", () -> App.getLoginToken() != before);
        idle();

        // Every intent still queued must be implicit, since an intent naming a screen would mean
        // the destroyed splash still navigated.
        for (Intent next; (next = shadowOf(splash.get()).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent());
        }
    }
}
