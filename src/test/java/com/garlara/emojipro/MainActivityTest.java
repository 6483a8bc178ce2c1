/*
 * Checks MainActivity's first start and its tabs: without a stored agreement, a privacy dialog
 * appears, and its buttons store the agreement and ask for permissions, exit the app, or open the
 * privacy page. Each test builds its own MainActivity from fresh preferences, so the flag reads 0
 * unless a test sets it. tabsShowTheirNamesAndSwitchIcons stores the flag first to skip the dialog
 * and then checks tab labels, icons and the ViewPager2 page that follows a selection.
 */
package com.garlara.emojipro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlara.baselib.dialog.PermissionTipDialog;
import com.garlara.baselib.util.PreferenceUtils;
import com.garlara.baselib.view.TitleBar;
import com.garlara.emojipro.activity.MainActivity;
import com.garlara.emojipro.activity.NormalWebActivity;
import com.garlara.emojipro.dialog.SecretProtocolTipDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Picks the privacy dialog out of all dialogs shown so far; get() throws if none was shown, so
     * a missing dialog fails the test here.
     */
    private SecretProtocolTipDialog firstStartDialog(MainActivity main) {
        return (SecretProtocolTipDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof SecretProtocolTipDialog).findFirst().get();
    }

    @Test
    public void agreeingStoresItAndAsksPermissionsWithTips() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        firstStartDialog(main).findViewById(R.id.tv_sure).performClick();

        assertEquals(1, PreferenceUtils.getInt(app, "is_agree_yinsi_tip", 0));
        // The last permission request must include storage writing, and the tip dialog that goes
        // with it must be the most recently shown dialog.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionTipDialog);
    }

    @Test
    public void decliningExitsTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        firstStartDialog(main).findViewById(R.id.tv_cancel).performClick();

        assertTrue(main.isFinishing());
        // Declining leaves the flag at its default of 0, so the dialog would appear again on the
        // next start.
        assertEquals(0, PreferenceUtils.getInt(app, "is_agree_yinsi_tip", 0));
    }

    @Test
    public void privacyLinkOpensThePageWithItsTitle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        firstStartDialog(main).findViewById(R.id.ll_secret).performClick();
        // Removes the recorded start, so the page is built from exactly the intent the link
        // produced.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(NormalWebActivity.class.getName(), web.getComponent().getClassName());

        NormalWebActivity page = Robolectric.buildActivity(NormalWebActivity.class, web).setup().get();
        assertEquals("http://privacy.example/privacyAgreement.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        TitleBar bar = page.findViewById(R.id.title_bar);
        // The title comes from R.string.private_secret, and the title bar's left button finishes
        // the page.
        assertEquals(app.getString(R.string.private_secret),
                ((TextView) bar.findViewById(com.garlara.baselib.R.id.title_bar_title)).getText().toString());
        bar.findViewById(com.garlara.baselib.R.id.title_bar_left).performClick();
        assertTrue(page.isFinishing());
    }

    /**
     * Returns the resource id the tab's icon was inflated from; local_check marks the selected tab
     * and local_def the others.
     */
    private static int icon(TabLayout.Tab tab) {
        ImageView iv = tab.getCustomView().findViewById(R.id.imageView);
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsShowTheirNamesAndSwitchIcons() {
        PreferenceUtils.setInt(app, "is_agree_yinsi_tip", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        String[] names = app.getResources().getStringArray(R.array.main);

        assertEquals(names.length, tabs.getTabCount());
        // Labels come from R.array.main, one tab per entry; index 3 checks the last of them.
        assertEquals(names[3], ((TextView) tabs.getTabAt(3).getCustomView().findViewById(R.id.textView)).getText());
        assertEquals(R.drawable.local_check, icon(tabs.getTabAt(0)));
        tabs.getTabAt(3).select();
        // The icon swap and the page change run through the main looper, so it is drained before
        // checking.
        shadowOf(main.getMainLooper()).idle();
        assertEquals(R.drawable.local_check, icon(tabs.getTabAt(3)));
        assertEquals(R.drawable.local_def, icon(tabs.getTabAt(0)));
        assertEquals(3, ((androidx.viewpager2.widget.ViewPager2) main.findViewById(R.id.viewPager)).getCurrentItem());
        // "f" plus the item id is the tag FragmentStateAdapter gives its fragments, so "f3" is the
        // fourth page's fragment.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("f3"));
    }
}
