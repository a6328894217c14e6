/*
 * Gives each account test a fresh StandInServer and an app whose static configuration points at
 * it, then resets that static state so tests do not see each other. The setup order matters: the
 * server must start before its ports are read, and the URLs must be set before any screen makes a
 * request. The helpers all idle Robolectric's paused main looper in small steps while the server
 * and background threads answer on real threads, and they poll a condition between steps.
 */
package com.obtanor.juhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obtanor.juhan.activity.MainActivity;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.config.ServerUrls;
import com.obtanor.juhan.socket.udp.OfflineDialogHelper;
import com.obtanor.juhan.socket.udp.UdpUtil;
import com.obtanor.juhan.util.LoginHelper;
import com.obtanor.sdk.base.AppConfig;
import com.obtanor.sdk.crypto.PasswordHasher;
import com.obtanor.sdk.xutil.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import server.StandInServer;
import server.State;

/**
 * Base of the tests that run the app against the stand-in backend: each test gets a new server
 * in-process on free loopback ports, with the app (AppConfig.environment, juhan.udp.port)
 * pointed at it, and leaves no login, UDP link or preference store behind. Subclasses run with
 * RobolectricTestRunner and use the helpers: type / click on a screen, waitUntil a condition
 * (idling the paused main looper while HTTP, UDP and background threads answer), nextStarted,
 * and register / signIn / startMain for a logged-in user.
 */
public abstract class StandInTestBase {

    /**
     * Created for each test in startStandInServer and stopped in stopStandInServer; state is the
     * server's live model, which tests read and change directly.
     */
    protected StandInServer server;
    protected State state;

    @Before
    public void startStandInServer() throws Exception {
        server = new StandInServer();
        // Port 0 lets the system pick free ports, so earlier leftovers cannot clash; the chosen
        // ports are read back below.
        server.start(0, 0);
        state = server.getState();
        // Set before any screen starts, since the app takes its UDP target from this property.
        System.setProperty("juhan.udp.port", String.valueOf(server.getUdpPort()));
        AppConfig.environment = "localhost:" + server.getHttpPort();
        AppConfig.baseUrl = "http://" + AppConfig.environment + "/";
        ServerUrls.configureServerUrls(AppConfig.environment);
        // The login, the fragments held in MainActivity's static fields and the offline dialog are
        // all static, so without this reset they would carry over from one test to the next.
        AppSession.clearSession(true);
        AppSession.setInitialized(false);
        MainActivity.todoFragment = null;
        MainActivity.doingFragment = null;
        MainActivity.doneFragment = null;
        OfflineDialogHelper.dialog = null;
    }

    @After
    public void stopStandInServer() throws Exception {
        // UdpUtil is a singleton, so its link is stopped here or it would outlive the test.
        UdpUtil.getInstance().stop();
        server.stop();
        // PreferenceStore keeps a static instance field; nulling it by reflection makes the next
        // test open its preferences anew.
        java.lang.reflect.Field instance = PreferenceStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs what is due on the main looper, moving its clock on a little. */
    public static void idle() {
        // idleFor moves the paused looper's clock by 50 ms, so delayed messages that fall due
        // within that span run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // 500 rounds of 50 ms looper time plus a 20 ms real sleep; the sleeps give about 10 s of
        // wall time for the server's threads to answer.
        for (int i = 0; i < 500; i++) {
            idle();
            // Checked after idling, so a reply handled in this round counts at once.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The next screen of the app the activity started (not a permission request), waiting for it. */
    public static Intent nextStarted(Activity activity) {
        // A one-element array lets the lambda hand the intent it took back out.
        Intent[] next = new Intent[1];
        waitUntil("a screen started from " + activity.getClass().getSimpleName(), () -> {
            next[0] = shadowOf(activity).getNextStartedActivity();
            // Intents with no component, such as permission requests, are taken off the queue and
            // dropped, so they are never returned.
            while (next[0] != null && next[0].getComponent() == null) {
                next[0] = shadowOf(activity).getNextStartedActivity();
            }
            return next[0] != null;
        });
        return next[0];
    }

    public static void assertStarted(Class<? extends Activity> expected, Activity from) {
        // Compares class names because the started intent carries only the component name.
        assertEquals(expected.getName(), nextStarted(from).getComponent().getClassName());
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        // An explicit intent naming the type, so the activity starts as if opened from inside the
        // app.
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling once lets the work posted by the click run before the caller checks the screen.
        idle();
    }

    /** A user registered on the server (with their own company), as after registering. */
    public State.User register(String email, String password) {
        // The e-mail is passed as both of the first two arguments, and the password is stored only
        // as its hash.
        return state.register(email, email, PasswordHasher.hash(password));
    }

    /** LoginHelper's answer (1 signed in, -1 with the reason) for this account. */
    public Message login(String account, String password) {
        // The handler runs on the main looper, so answers fill while waitUntil idles it, and only
        // the first answer is returned.
        final List<Message> answers = new ArrayList<>();
        LoginHelper.login(RuntimeEnvironment.getApplication(), account, password, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message because the looper recycles the original
                // after handleMessage returns.
                answers.add(Message.obtain(msg));
            }
        });
        waitUntil("the login reply", () -> !answers.isEmpty());
        return answers.get(0);
    }

    /** Signs in as LoginActivity does; the login is then stored as that screen stores it. */
    public void signIn(String account, String password) {
        Message answer = login(account, password);
        // The reply's obj serves as the failure text if the answer is not 1.
        assertEquals(String.valueOf(answer.obj), 1, answer.what);
        assertNotNull(App.getLoginToken());
        AppSession.setInitialized(true);
    }

    /** MainActivity as LoginActivity opens it after a login. */
    public MainActivity startMain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // PushTokenTest expects a token upload after MainActivity is started this way.
        intent.putExtra("push_token", true);
        return start(MainActivity.class, intent);
    }

    /** Clicks the clickable view around the first text shown that equals text. */
    protected static void clickText(Activity activity, String text) {
        View[] found = new View[1];
        // The search repeats inside waitUntil because the text may appear only after data arrives.
        waitUntil("\"" + text + "\" on screen", () -> (found[0] = find(activity.getWindow().getDecorView(), text)) != null);
        View view = found[0];
        // Walks up to the first clickable ancestor; an item inside an AdapterView is clicked
        // through the list instead, so the list's item listener gets the right position and id.
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    protected static View find(View root, String text) {
        // Only shown TextViews whose whole text is equal match, so hidden views and partial
        // matches are skipped.
        return find(root, v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()));
    }

    protected static View find(View root, Predicate<View> test) {
        if (test.test(root)) {
            return root;
        }
        // Depth-first, children in order; a view that is not a ViewGroup has no children, so the
        // loop ends at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
