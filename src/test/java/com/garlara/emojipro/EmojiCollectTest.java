/*
 * Drives MainActivity's third tab under Robolectric against a StubServer started fresh for each
 * test. Two RecyclerView rows each pick an emoji position, and the pair they choose decides which
 * picture the preview ImageView loads; the preview's top-left pixel colour tells which pair
 * arrived. Helpers open the activity, select tab index 2 and idle the main looper. swipe sends a
 * slow synthetic drag and then advances the looper clock so the row can settle, and centred reads
 * the settled item back from child geometry. Save outcomes are read from ShadowToast, ShadowDialog
 * and the MediaStore images table.
 */
package com.garlara.emojipro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garlara.baselib.util.PreferenceUtils;
import com.garlara.emojipro.activity.MainActivity;
import com.garlara.emojipro.dialog.UpdateDialog;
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

import java.io.InputStream;
import java.time.Duration;

/**
 * The emoji collect tab (EmojiCollectFragment), opened as MainActivity's third tab. The stand-in
 * serves res/u1f31f/u1f31f_u1f31f.png (red, items 6 and 6), res/u1f32d/u1f32d_u1f31f.png (green,
 * 7 and 6) and res/u1f332/u1f332_u1f31f.png (blue, only swapped for 6 and 8).
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiCollectTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started in setUp and stopped in tearDown; one test also stops it partway through, so that
     * the next version check fails.
     */
    private StubServer server;
    /**
     * Assigned by open, or directly by the test that must pause Glide before the tab loads.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Glide is a static singleton; one left by an earlier test holds that test's app.
        Glide.tearDown();
        // Started before every test, because Save always goes through the server's version check,
        // and the preview pictures are served from here as well.
        server = new StubServer();
        server.start();
    }

    @After
    public void tearDown() {
        // Stays null if setUp threw before the server was constructed.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void rowsStartOnItemSixAndSelectionLoadsItsPair() {
        open();
        assertEquals(6, centred(row(R.id.recycler_img1)));
        assertEquals(6, centred(row(R.id.recycler_img2)));
        // setIntervalRatio(1.1f): item centres are 1.1 item widths apart.
        View six = row(R.id.recycler_img1).getLayoutManager().findViewByPosition(6);
        View seven = row(R.id.recycler_img1).getLayoutManager().findViewByPosition(7);
        // Item left edges are spaced 1.1 widths apart. For example, with a width of 100 px,
        // seven's left is 110 px past six's left. Math.round matches layout, which works in whole
        // pixels.
        assertEquals(Math.round(six.getWidth() * 1.1f), seven.getLeft() - six.getLeft());
        waitForPreview(Color.RED);

        // Moving row 1 from 6 to 7 makes the pair 7 and 6, which is served as the green picture.
        swipe(row(R.id.recycler_img1), 1);
        assertEquals(7, centred(row(R.id.recycler_img1)));
        waitForPreview(Color.GREEN);
    }

    @Test
    public void saveAfterVersionCheckPutsPreviewInGallery() throws Exception {
        open();
        waitForPreview(Color.RED);

        save();
        String saved = app.getString(R.string.save_success);
        // The success toast is the signal that the save finished; only after it does querying the
        // gallery make sense.
        TestSupport.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        try (Cursor cursor = galleryImages()) {
            // Exactly one row means this single save inserted one image.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            try (InputStream in = app.getContentResolver().openInputStream(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(cursor.getString(0)).build())) {
                assertEquals(Color.RED, BitmapFactory.decodeStream(in).getPixel(0, 0));
            }
        }
    }

    /**
     * A load that ends after the selection has moved on is dropped: the held load of 7 and 6
     * resumes together with the cached 6 and 6, which shows at once, and the green pair arrives
     * later.
     */
    @Test
    public void aLateLoadOfAnEarlierPairLeavesTheSelectedOne() {
        open();
        waitForPreview(Color.RED);
        // Holding Glide's requests means the load for 7 and 6, started by the first swipe, cannot
        // finish before the row returns to 6.
        Glide.with(main).pauseRequests();
        swipe(row(R.id.recycler_img1), 1);
        swipe(row(R.id.recycler_img1), -1);
        assertEquals(6, centred(row(R.id.recycler_img1)));
        Glide.with(main).resumeRequests();
        // Waits 1.5 s of wall-clock time, so the late green load has a chance to land before the
        // colour is checked.
        long end = System.currentTimeMillis() + 1500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(Color.RED, previewColor());
    }

    /** Index 79 is u1f604 in both arrays, and each drawable is named after the emoji at its index. */
    @Test
    public void eachRowItemShowsTheEmojiWhosePairsItLoads() {
        open();
        // The row starts on 6, so 73 item steps reach 79.
        swipe(row(R.id.recycler_img1), 79 - 6);
        assertEquals(79, centred(row(R.id.recycler_img1)));
        ImageView item = (ImageView) row(R.id.recycler_img1).getLayoutManager().findViewByPosition(79);
        // The drawable on the view must come from the exact resource the arrays pair with index
        // 79.
        assertEquals(R.drawable.u1f604, shadowOf(item.getDrawable()).getCreatedFromResId());

        assertEquals(EmojiResources.emojiNames.length, EmojiResources.emojiDrawables.length);
        for (int i = 0; i < EmojiResources.emojiNames.length; i++) {
            // A name containing '-' must match a resource entry that uses '_' in its place, so a
            // name "a-b" needs a drawable named a_b; this keeps every index's row image equal to
            // the emoji whose pairs it loads.
            assertEquals(EmojiResources.emojiNames[i].replace('-', '_'),
                    app.getResources().getResourceEntryName(EmojiResources.emojiDrawables[i]));
        }
    }

    /** The second row's item is the second name; a pair served only swapped loads that way. */
    @Test
    public void missingPairFallsBackToSwappedPair() {
        open();
        waitForPreview(Color.RED);

        // 6 and 8: only res/u1f332/u1f332_u1f31f.png is served.
        swipe(row(R.id.recycler_img2), 2);
        assertEquals(8, centred(row(R.id.recycler_img2)));
        waitForPreview(Color.BLUE);
    }

    @Test
    public void saveWithoutPreviewOrWithMandatoryUpdateOrNetworkErrorSavesNothing() {
        PreferenceUtils.setInt(app, "is_agree_yinsi_tip", 1);
        // Builds the activity inline instead of calling open(), so that pauseRequests can run
        // before selectTab starts the preview load.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Holds the preview's load, so no picture has arrived when Save is tapped.
        Glide.with(main).pauseRequests();
        selectTab();
        save();
        long end = System.currentTimeMillis() + 1500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        // No toast of any kind means Save did nothing while the preview had no picture.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, galleryCount());

        Glide.with(main).resumeRequests();
        waitForPreview(Color.RED);
        // A newer latest version with mustUpdate set makes the version check demand an update
        // instead of saving.
        server.latestVersion = "1.0.6";
        server.mustUpdate = true;
        save();
        TestSupport.waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof UpdateDialog && dialog.isShowing()) {
                    return true;
                }
            }
            return false;
        });
        assertEquals(0, galleryCount());

        // With the server down, the version request fails and the net_error toast is expected; the
        // gallery must stay empty.
        server.stop();
        save();
        String error = app.getString(R.string.net_error);
        TestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, galleryCount());
    }

    private void open() {
        // The preference is set to 1 before launch; MainActivity's setup reads it.
        PreferenceUtils.setInt(app, "is_agree_yinsi_tip", 1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        selectTab();
    }

    private void selectTab() {
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // Tab index 2 is the third tab. idle runs the posted work, so the tab's fragment views
        // exist before callers look them up.
        tabs.getTabAt(2).select();
        idle();
    }

    private RecyclerView row(int id) {
        // Looked up inside the ViewPager, since the tab fragment's views live there.
        return main.findViewById(R.id.viewPager).findViewById(id);
    }

    private void save() {
        // performClick runs the listener at once, but the version check and save finish later, so
        // callers wait on toasts or dialogs.
        main.findViewById(R.id.viewPager).findViewById(R.id.tv_save).performClick();
    }

    /** The position of the item drawn at the row's centre. */
    private static int centred(RecyclerView row) {
        // Integer centre; the doubled comparison below avoids halving odd child widths.
        int centre = row.getWidth() / 2;
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            // Compares the child's doubled centre (left + right) with twice the row centre, within
            // 1 px. For example, row width 1000 gives centre 500; a child spanning 450..550 sums
            // to 1000 and matches. Mid-scroll no child matches, and the result is NO_POSITION.
            if (Math.abs(child.getLeft() + child.getRight() - 2 * centre) <= 1) {
                return row.getChildAdapterPosition(child);
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /** Drags the row slowly by the given number of items (positive: to later items) and lets it settle. */
    private static void swipe(RecyclerView row, int items) {
        RecyclerView.LayoutManager layout = row.getLayoutManager();
        int first = centred(row);
        // Measures the real item pitch from the centred item to the next one, so position first +
        // 1 must already be laid out.
        int step = layout.findViewByPosition(first + 1).getLeft() - layout.findViewByPosition(first).getLeft();
        int slop = ViewConfiguration.get(row.getContext()).getScaledTouchSlop();
        float x = row.getWidth() / 2f, y = row.getHeight() / 2f;
        // The drag covers items × step plus slop + 1 in the swipe's direction, because
        // RecyclerView does not scroll for the first touch-slop pixels of a drag. For example, x
        // 540, step 110, slop 8 and items 1 give end 421.
        float end = x - items * step - Math.signum(items) * (slop + 1);
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move arrives 1000 ms after the down, which keeps the velocity low, so the row
        // settles by snapping rather than flinging far.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, end, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, end, y, 0));
        // Two seconds of looper time let the snap animation finish before centred is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void waitForPreview(int color) {
        TestSupport.waitFor(() -> previewColor() == color);
    }

    private int previewColor() {
        ImageView preview = main.findViewById(R.id.viewPager).findViewById(R.id.img);
        // Covers a null drawable or a placeholder. TRANSPARENT differs from red, green and blue,
        // so waitForPreview keeps polling.
        if (!(preview.getDrawable() instanceof BitmapDrawable)) {
            return Color.TRANSPARENT;
        }
        Bitmap bitmap = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        return bitmap == null ? Color.TRANSPARENT : bitmap.getPixel(0, 0);
    }

    private Cursor galleryImages() {
        // Projects only _ID, so column 0 is the id. The caller owns the cursor and must close it.
        return app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, null);
    }

    private int galleryCount() {
        try (Cursor cursor = galleryImages()) {
            return cursor.getCount();
        }
    }

    private static void idle() {
        // Runs only tasks already due; unlike idleFor in swipe, it does not move the clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
