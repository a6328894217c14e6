/*
 * Checks both crash upload paths against the StandInServer. In the first, the report screen sends
 * the log it was given in its intent; in the second, MainActivity sends a crash file left in the
 * app's files directory. Both tests sign in first, and the first test checks that the report
 * carries that user's id.
 */
package com.obtanor.juhan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.StandInTestBase;
import com.obtanor.juhan.activity.SplashActivity;
import com.obtanor.juhan.crash.CrashReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import server.State;

/** The crash report screen and the crash files kept from earlier. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest extends StandInTestBase {

    @Test
    public void reportScreenUploadsTheLogAndRestarts() {
        State.User user = register("li@juhan.test", "secret12");
        signIn("li@juhan.test", "secret12");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrashReportActivity.class)
                .putExtra("CrashReport", "EXCEPTION: boom");
        CrashReportActivity screen = start(CrashReportActivity.class, intent);

        // The upload runs in the background after start, so the test polls for the server to
        // record it.
        waitUntil("the report", () -> state.crashReports.size() == 1);
        assertEquals("EXCEPTION: boom", state.crashReports.get(0).log);
        assertEquals(user.id, state.crashReports.get(0).userId);
        // The tip text gains the success mark only after the server has replied.
        waitUntil("the result", () -> ((TextView) screen.findViewById(R.id.txt_tip)).getText().toString().contains("^_^"));

        click(screen, R.id.btn_restart);
        // Restarting goes back to SplashActivity, the launcher screen.
        assertStarted(SplashActivity.class, screen);
    }

    @Test
    public void mainScreenUploadsPendingCrashFiles() throws Exception {
        register("li@juhan.test", "secret12");
        signIn("li@juhan.test", "secret12");
        // The crash- prefix and the .xcr extension are the name pattern this test relies on for
        // the main screen to pick the file up.
        File pending = new File(App.getContext().getFilesDir(), "crash-1700000000000.xcr");
        try (FileOutputStream out = new FileOutputStream(pending)) {
            out.write("CrashLog=EXCEPTION: earlier".getBytes(StandardCharsets.UTF_8));
        }

        startMain();
        // The file is gone once it has been uploaded, so its absence marks the upload's end.
        waitUntil("the upload", () -> !pending.exists());
        // The uploaded bytes must hold the log text written above.
        assertTrue(new String(state.files.get(0).data, StandardCharsets.UTF_8).contains("earlier"));
        assertFalse(state.files.isEmpty());
    }
}
