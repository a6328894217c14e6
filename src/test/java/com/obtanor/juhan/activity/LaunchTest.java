/*
 * Starts the splash screen as a launcher would, with no stored login, and follows the screens it
 * opens. On first launch it goes to the intro pager, whose finish button leads to login and
 * records the first-launch flag; on later launches it goes straight to login. launch builds
 * SplashActivity with a MAIN/LAUNCHER intent, and next polls for the activity started from a
 * screen. The @After step clears the preference singleton so one test's flag cannot leak into the
 * next.
 */
package com.obtanor.juhan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.intro.WelcomeActivity;
import com.obtanor.sdk.xutil.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first launch without a stored login and the intro pages, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** The app's preference store is a process-wide singleton: each test starts with a new one. */
    @After
    public void forgetPreferenceStore() throws Exception {
        // getDeclaredField plus setAccessible reaches the private static field; set(null, null)
        // passes a null target because the field is static, so the next test does not see this
        // test's store.
        java.lang.reflect.Field instance = PreferenceStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static Activity launch() {
        return Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /**
     * Polls up to 50 times, idling the main looper and sleeping 20 ms between tries, which gives a
     * screen started from background work about one second to appear; it returns the first started
     * intent and fails otherwise.
     */
    static Intent next(Activity activity) {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no screen started from " + activity.getClass().getSimpleName());
    }

    @Test
    public void firstLaunchShowsTheIntroPagesThenLogin() throws Exception {
        Intent intent = next(launch());
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        // Two taps on next move the pager from page 0 to page 2, and one tap back lands on page 1.
        welcome.findViewById(R.id.imageButtonNext).performClick();
        welcome.findViewById(R.id.imageButtonNext).performClick();
        assertEquals(2, pager.getCurrentItem());
        welcome.findViewById(R.id.imageButtonPre).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        View finish = welcome.findViewById(R.id.buttonFinish);
        // The finish button may be enabled only after the last page settles, so this waits up to
        // 50 × 20 ms for it before checking that it is visible.
        for (int i = 0; i < 50 && !finish.isEnabled(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, finish.getVisibility());
        finish.performClick();

        assertEquals(LoginActivity.class.getName(), next(welcome).getComponent().getClassName());
        // The flag is read back through App.getPrefs() after finishing, which is why the store is
        // reset after every test.
        assertTrue(App.getPrefs().getBoolean("app_first_launched", false));
    }

    @Test
    public void laterLaunchWithoutStoredLoginOpensLogin() {
        // Setting the flag before launch makes the splash skip the intro pages.
        App.getPrefs().putBoolean("app_first_launched", true);

        assertEquals(LoginActivity.class.getName(), next(launch()).getComponent().getClassName());
    }
}
