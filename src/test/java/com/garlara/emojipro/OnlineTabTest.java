/*
 * Runs MainActivity's first tab against StubServer's three categories and checks that each becomes
 * a tab with a three-column page of its pictures. Tapping a still downloads and caches it and then
 * opens the picture editor; tapping a GIF decodes it into frame files for the GIF editor; a failed
 * download shows a network-error toast. setUp must start the server before MainActivity is built
 * and waits until the three tabs exist. The page helpers reach the child fragments of the tab's
 * ViewPager, wait until their lists are filled and laid out, and tap() returns the started intent,
 * or null when only a toast followed.
 */
package com.garlara.emojipro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garlara.baselib.util.FileUtils;
import com.garlara.baselib.util.PreferenceUtils;
import com.garlara.emojipro.activity.GifEditActivity;
import com.garlara.emojipro.activity.MainActivity;
import com.garlara.emojipro.activity.MyPicEditActivity;
import com.garlara.stubs.StubServer;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * MainActivity's online tab against the stand-in server's categories: 1_Stills (blue.jpg,
 * red.png), 2_Animated (lights.gif, three 80x60 frames of 200 ms) and 3_Empty.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTabTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = new StubServer();
    private Fragment online;

    @Before
    public void setUp() throws Exception {
        // Started before MainActivity so the category request made while the tab loads reaches it.
        server.start();
        PreferenceUtils.setInt(app, "is_agree_yinsi_tip", 1);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // "f0" is FragmentStateAdapter's tag for item 0, the first tab of MainActivity.
        online = main.getSupportFragmentManager().findFragmentByTag("f0");
        TestSupport.waitFor(() -> tabs().getTabCount() == 3);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private TabLayout tabs() {
        return online.getView().findViewById(R.id.tabLayout);
    }

    private RecyclerView page(int i) {
        ViewPager pager = online.getView().findViewById(R.id.viewPager);
        // "android:switcher:" plus pager id and position is the tag FragmentPagerAdapter gives
        // each page's fragment, which is how page i's list is reached.
        Fragment sub = online.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
        return sub.getView().findViewById(R.id.recycler_view);
    }

    private RecyclerView loadedPage(int i, int count) {
        // All three conditions must hold, so the adapter is set, has `count` items and its last
        // item is laid out, which makes every position up to count - 1 tappable.
        TestSupport.waitFor(() -> page(i).getAdapter() != null && page(i).getAdapter().getItemCount() == count
                && page(i).findViewHolderForAdapterPosition(count - 1) != null);
        return page(i);
    }

    private Intent tap(RecyclerView page, int position) {
        page.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Waits for either outcome; when only a toast appeared, getNextStartedActivity returns
        // null, which failedDownloadShowsNetErrorAndHidesLoading relies on.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
                || ShadowToast.getTextOfLatestToast() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void categoriesBecomeTabsWithTheirPicturesInThreeColumns() throws Exception {
        // Tab names drop the numeric prefix of the category folder: "1_Stills" shows as "Stills",
        // "3_Empty" as "Empty".
        assertEquals("Stills", ((TextView) tabs().getTabAt(0).getCustomView().findViewById(R.id.tv_name)).getText());
        assertEquals("Empty", ((TextView) tabs().getTabAt(2).getCustomView().findViewById(R.id.tv_name)).getText());
        // Stills holds blue.jpg and red.png, so 2 items; Animated holds lights.gif, so 1.
        RecyclerView stills = loadedPage(0, 2);
        loadedPage(1, 1);
        assertEquals(3, ((GridLayoutManager) stills.getLayoutManager()).getSpanCount());
        android.widget.ImageView first = (android.widget.ImageView) stills.findViewHolderForAdapterPosition(0).itemView;
        TestSupport.waitFor(() -> first.getDrawable() != null);

        // Gives any late load time to land before checking that the empty category's page never
        // got an adapter.
        Thread.sleep(500);
        TestSupport.waitFor(() -> true);
        assertNull(page(2).getAdapter());
    }

    @Test
    public void stillPictureIsDownloadedCachedAndOpenedInTheEditor() throws Exception {
        RecyclerView stills = loadedPage(0, 2);
        Intent edit = tap(stills, 0);

        // The download is cached under resDir with the name it has on the server.
        File cached = new File(FileUtils.getDir(FileUtils.resDir), "blue.jpg");
        assertEquals(MyPicEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Uri.fromFile(cached), edit.getParcelableExtra("image_uri"));
        // Byte-for-byte equal to the served file, so the cache holds the download unchanged.
        assertArrayEquals(Files.readAllBytes(new File(StubServer.DATA, "categories/1_Stills/blue.jpg").toPath()),
                Files.readAllBytes(cached.toPath()));

        // With the server down, a second tap must still open the same cached file, so a cached
        // picture is not fetched again.
        server.stop();
        assertEquals(Uri.fromFile(cached), tap(stills, 0).getParcelableExtra("image_uri"));
    }

    @Test
    public void gifIsDecodedToFramesAndOpenedInTheGifEditor() {
        Intent edit = tap(loadedPage(1, 1), 0);

        assertEquals(GifEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("lights.gif", edit.getStringExtra("file_name"));
        // 200 is the frame delay of lights.gif, passed on unchanged.
        assertEquals(200, edit.getIntExtra("gifdelay", 0));
        assertTrue(new File(FileUtils.getDir(FileUtils.gifDirName), "lights.gif").exists());
        ArrayList<String> frames = edit.getStringArrayListExtra("giffile");
        assertEquals(3, frames.size());
        for (int i = 0; i < 3; i++) {
            // Frames are written as gif_decode_0.png, gif_decode_1.png, gif_decode_2.png in
            // gifDecodeDir, in frame order.
            assertEquals(new File(FileUtils.getDir(FileUtils.gifDecodeDir), "gif_decode_" + i + ".png").getAbsolutePath(), frames.get(i));
            BitmapFactory.Options size = new BitmapFactory.Options();
            // Reads only the size, 80 x 60 for each frame of lights.gif, without decoding the
            // pixels.
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(frames.get(i), size);
            assertEquals(80, size.outWidth);
            assertEquals(60, size.outHeight);
        }
    }

    @Test
    public void failedDownloadShowsNetErrorAndHidesLoading() {
        RecyclerView stills = loadedPage(0, 2);
        server.stop();

        // Tapping red.png with the server stopped starts nothing, so tap() returns null; the toast
        // says net_error, and the loading dialog is no longer showing.
        assertNull(tap(stills, 1));
        assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
