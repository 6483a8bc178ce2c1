/*
 * Robolectric tests of the update download and the sign-in API against StubServer, which is
 * started before and stopped after every test. The download test sets latestVersion so that
 * SplashActivity shows the UpdateDialog, and then accepts it. It checks the progress text, the
 * saved file's size and the install intent that follows.
 */
package com.garlara.emojipro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.garlara.baselib.util.FileUtils;
import com.garlara.emojipro.activity.SplashActivity;
import com.garlara.emojipro.api.ApiPresenter;
import com.garlara.emojipro.dialog.UpdateDialog;
import com.garlara.emojipro.model.UserModel;
import com.garlara.baselib.present.BaseObserver;
import com.garlara.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = new StubServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadsTheApkWithProgressAndStartsTheInstall() {
        server.latestVersion = "1.0.6";
        // Both permissions are granted up front, so the test runs the path where writing and
        // installing are already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals("1.0.6", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());

        dialog.findViewById(R.id.tv_positive).performClick();
        // The splash finishing marks the end of the download and install handoff, so the
        // assertions below run only after it.
        TestSupport.waitFor(splash::isFinishing);

        assertEquals("100%", ((TextView) dialog.findViewById(R.id.tv_progress)).getText().toString());
        File apk = new File(FileUtils.getApkPath("1.0.6"));
        // Byte length is compared with the served file under StubServer.DATA, showing the whole
        // body was written.
        assertEquals(new File(StubServer.DATA, "apk/emojipro_1.0.6.apk").length(), apk.length());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Only the URI's ending is checked, since the scheme and authority around the file name
        // aren't fixed here.
        assertTrue(install.getData().toString().endsWith(apk.getName()));
    }

    @Test
    public void onekeyLoginAnswersTheSignInStandIn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A one-slot array carries the result out of the anonymous observer, which can't assign to
        // a captured local.
        UserModel[] answer = new UserModel[1];
        new ApiPresenter(splash).onekeyLogin("alice", "client-1", new BaseObserver<UserModel>() {
            @Override
            public void onNext(UserModel model) {
                answer[0] = model;
            }
        });
        TestSupport.waitFor(() -> answer[0] != null);
        // Code 0 and the username sent in are what the server's sign-in answer must carry back.
        assertEquals(0, answer[0].code);
        assertEquals("alice", answer[0].data.username);
    }
}
