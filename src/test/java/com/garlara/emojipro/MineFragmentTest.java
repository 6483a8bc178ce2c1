/*
 * Tests the fourth tab of MainActivity: the version row, copying the contact text, the update
 * check against StubServer, logging out, and following UserChangedEvent through EventBus.
 * openMineTab stores the agreement, builds MainActivity, selects tab 3 and keeps the MineFragment,
 * and every other helper reads from that fragment. tapVersionAndWait installs an RxJava schedule
 * hook so a test can wait until the update check has answered on the main thread. tearDown undoes
 * the hook, stops the server and destroys the activity, unless a test has already destroyed it and
 * cleared `main`.
 */
package com.garlara.emojipro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.garlara.baselib.model.FileInfo;
import com.garlara.baselib.util.PreferenceUtils;
import com.garlara.baselib.util.UserInfo;
import com.garlara.emojipro.activity.MainActivity;
import com.garlara.emojipro.dialog.UpdateDialog;
import com.garlara.emojipro.event.UserChangedEvent;
import com.garlara.emojipro.fragment.MineFragment;
import com.garlara.stubs.StubServer;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = new StubServer();
    private ActivityController<MainActivity> main;
    private MineFragment mine;

    @After
    public void tearDown() {
        server.stop();
        // Removes the schedule hook installed by tapVersionAndWait, so later tests see plain
        // RxJava scheduling.
        RxJavaPlugins.reset();
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /** MainActivity with the agreement stored, on its fourth tab. */
    private void openMineTab() {
        PreferenceUtils.setInt(app, "is_agree_yinsi_tip", 1);
        // The controller is kept, not just the activity, so tearDown and
        // unregistersWhenItsViewGoes can drive it through pause, stop and destroy.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) main.get().findViewById(R.id.tabLayout)).getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        mine = (MineFragment) main.get().getSupportFragmentManager().findFragmentByTag("f3");
    }

    private TextView text(int id) {
        return mine.requireView().findViewById(id);
    }

    /**
     * Counts every UpdateDialog shown during the test, including ones already dismissed.
     */
    private static int updateDialogs() {
        return (int) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateDialog).count();
    }

    /** Taps the version row and waits until its answer (or error) has been delivered on the main thread. */
    private void tapVersionAndWait() {
        AtomicInteger ran = new AtomicInteger();
        // Wraps each scheduled task; the counter only rises after a task has run on the main
        // looper, which is where the answer or the error is delivered. Any main-thread task
        // counts, so this waits for the first delivery, not for a particular one.
        RxJavaPlugins.setScheduleHandler(r -> () -> {
            r.run();
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ran.incrementAndGet();
            }
        });
        mine.requireView().findViewById(R.id.cl_version).performClick();
        TestSupport.waitFor(() -> ran.get() > 0);
    }

    @Test
    public void showsTheVersionAndCopiesTheContactText() {
        openMineTab();
        // The row shows the version with a "V" in front, compared here with "V1.0.5".
        assertEquals("V1.0.5", text(R.id.tv_version).getText().toString());

        mine.requireView().findViewById(R.id.iv_copy).performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must equal whatever the contact field shows.
        assertEquals(text(R.id.tv_qq).getText().toString(), cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void newerVersionOpensTheUpdateDialog() throws Exception {
        // 1.0.6 is newer than the 1.0.5 shown on the version row, so the check should offer the
        // update.
        server.latestVersion = "1.0.6";
        server.start();
        openMineTab();
        tapVersionAndWait();

        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noNewerVersionOrAnErrorOpensNothing() throws Exception {
        // The server keeps its default latest version, which must not count as newer, so no dialog
        // appears.
        server.start();
        openMineTab();
        tapVersionAndWait();
        assertEquals(0, updateDialogs());

        // With the server stopped, the second check fails; the count must still be 0, so an error
        // opens nothing.
        server.stop();
        tapVersionAndWait();
        assertEquals(0, updateDialogs());
    }

    @Test
    public void logOutClearsTheUserAndTheNameFollowsUserInfo() {
        FileInfo login = new FileInfo();
        login.filePath = "token-1";
        // Saving a login with a phone number makes the name row show that number once the tab is
        // built.
        UserInfo.saveLogin(login, "13800000000");
        openMineTab();
        assertEquals("13800000000", text(R.id.tv_name).getText().toString());
        UserInfo.saveLogin(login, "13900000000");
        // The name changes only after the event is posted; saving a new login alone does not
        // refresh the row.
        EventBus.getDefault().post(new UserChangedEvent());
        assertEquals("13900000000", text(R.id.tv_name).getText().toString());

        text(R.id.tv_quit_login).performClick();
        assertFalse(UserInfo.isLoggedIn());
        // After logging out, the row shows whatever UserInfo.getPhone returns then.
        assertEquals(UserInfo.getPhone(), text(R.id.tv_name).getText().toString());
    }

    @Test
    public void unregistersWhenItsViewGoes() {
        openMineTab();
        assertTrue(EventBus.getDefault().isRegistered(mine));

        main.pause().stop().destroy();
        // Cleared so tearDown does not destroy the activity a second time.
        main = null;
        assertFalse(EventBus.getDefault().isRegistered(mine));
    }
}
