/*
 * Robolectric tests of the launch path, where SplashActivity asks the StubServer for the latest
 * version and then either starts MainActivity or shows an UpdateDialog. Each test sets the
 * server's fields before start() and launches the activity. Each then polls with
 * TestSupport.waitFor, because the check completes off the main thread. tearDown stops the server
 * after every test.
 */
package com.garlara.emojipro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.garlara.baselib.util.ActivityStack;
import com.garlara.emojipro.activity.MainActivity;
import com.garlara.emojipro.activity.SplashActivity;
import com.garlara.emojipro.dialog.UpdateDialog;
import com.garlara.stubs.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final StubServer server = new StubServer();

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Launches with the manifest's launcher intent, so the activity gets what a home-screen tap
     * delivers; setup() takes it through create, start and resume.
     */
    private SplashActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    private static void assertStartedMain(SplashActivity splash) {
        // Waits for the splash to finish, then pops the next started activity; a null there throws
        // instead of failing the assert.
        TestSupport.waitFor(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherIntentStartsSplashAndNoNewerVersionOpensMain() throws Exception {
        server.start();
        SplashActivity splash = launch();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertNotNull(splash.findViewById(R.id.iv_splash));
        assertStartedMain(splash);
    }

    @Test
    public void serverErrorOpensMain() {
        // The server is never started here, so the version check gets no answer and the splash
        // must still fall through to MainActivity.
        assertStartedMain(launch());
    }

    @Test
    public void newerVersionShowsUpdateDialogWhoseCancelOpensMain() throws Exception {
        server.latestVersion = "1.0.6";
        server.start();
        SplashActivity splash = launch();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.tv_negative).performClick();
        assertStartedMain(splash);
    }

    @Test
    public void dismissedMandatoryUpdateFinishesEveryActivity() throws Exception {
        server.latestVersion = "1.0.6";
        server.mustUpdate = true;
        server.start();
        // A second activity, only created and without the launcher intent, shows that refusing a
        // mandatory update closes activities besides the splash.
        SplashActivity other = Robolectric.buildActivity(SplashActivity.class).create().get();
        SplashActivity splash = launch();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        // With mustUpdate set, the dialog hides its negative button.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_negative).getVisibility());

        dialog.cancel();
        TestSupport.waitFor(splash::isFinishing);
        assertTrue(other.isFinishing());
        assertEquals(0, ActivityStack.getInstance().size());
        // Nothing is started after the cancel, so MainActivity never opens.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
