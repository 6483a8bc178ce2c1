/*
 * Drives the album picker end to end under Robolectric. setUp writes five media files and attaches
 * an empty host Fragment, and each test starts a picker from it. The helpers follow the activities
 * it launches through the shadow application, wait until the grid is filled, and click cells,
 * check boxes, the folder dialog and the title bar's finish button. Results land in results
 * through onResult, and cancels go to the static AlbumActivity.sCancelCallback, which tearDown
 * clears so one test's callback never reaches the next.
 */
package com.garlara.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.garlara.album.activity.AlbumActivity;
import com.garlara.album.activity.AlbumVideoPreviewActivity;
import com.garlara.album.activity.GalleryAlbumActivity;
import com.garlara.album.adapter.AlbumAdapter;
import com.garlara.album.choice.MultipleChoice;
import com.garlara.baselib.view.TitleBar;
import com.garlara.emojipro.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The album picker as a fragment uses it, over a media store holding (newest first) clip.mp4 in
 * Movies, green.png in Pictures, blue.png in DCIM, anim.gif and red.png in Pictures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumPickerTest {

    /**
     * The two storage permissions, which the tests grant or deny together before the album
     * activity checks them.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Application app;
    private Fragment host;
    private String red, green, blue, clip;
    /**
     * One entry per delivered result, so an empty list means nothing was delivered.
     */
    private final List<ArrayList<AlbumFile>> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        red = TestMedia.png("red.png", "Pictures/", 40, 30, Color.RED);
        // anim.gif keeps no path, because every pick here filters .gif files out, so it never
        // appears in the grid.
        TestMedia.gif("anim.gif", "Pictures/", 100, Color.RED, Color.BLUE);
        blue = TestMedia.png("blue.png", "DCIM/", 40, 30, Color.BLUE);
        green = TestMedia.png("green.png", "Pictures/", 40, 30, Color.GREEN);
        clip = TestMedia.video("clip.mp4", "Movies/");
        // A set-up FragmentActivity hosts the fragment, and commitNow attaches it before any test
        // starts a pick.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
    }

    @After
    public void tearDown() {
        AlbumActivity.sCancelCallback = null;
    }

    /**
     * Returns the unstarted MultipleChoice, so a test can start it at once or keep it to cancel
     * later.
     */
    private MultipleChoice pick(int limit) {
        return AlbumPicker.with(host).multipleChoice().columnCount(3).selectCount(limit)
                .filter(file -> file.getPath().endsWith(".gif")).onResult(results::add);
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T next(Class<T> type) {
        // Takes the next intent the application started, checks its target, and builds that
        // activity from the same intent so it sees the picker's extras; the cast holds because the
        // class was just asserted.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return (T) Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Opens the album the picker started, once the scan has filled its grid.
     */
    private AlbumActivity open() {
        // Granted before the activity is built, so it does not stop at a permission request.
        shadowOf(app).grantPermissions(STORAGE);
        AlbumActivity album = next(AlbumActivity.class);
        TestSupport.waitFor(() -> cell(album, 0) != null);
        return album;
    }

    private static RecyclerView grid(AlbumActivity album) {
        return album.findViewById(R.id.recycler_view);
    }

    private static View cell(AlbumActivity album, int position) {
        RecyclerView.ViewHolder holder = grid(album).findViewHolderForAdapterPosition(position);
        // Null while the cell is not laid out, which open and switchFolder poll for.
        return holder == null ? null : holder.itemView;
    }

    private static CheckBox box(AlbumActivity album, int position) {
        // Needs the cell to exist; called before the grid fills, it throws NullPointerException.
        return cell(album, position).findViewById(R.id.check_box);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void finishClick(Activity activity) {
        ((TitleBar) activity.findViewById(R.id.title_bar)).getRightLayout().performClick();
    }

    /**
     * Folders after "All" follow their newest file: Movies, Pictures, DCIM.
     */
    private static void switchFolder(AlbumActivity album, int position) {
        album.findViewById(R.id.btn_switch_dir).performClick();
        // The folder list lives in the dialog that the switch button has just shown.
        RecyclerView folders = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> folders.findViewHolderForAdapterPosition(position) != null);
        folders.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Waits for a first cell before the caller touches the grid.
        TestSupport.waitFor(() -> cell(album, 0) != null);
    }

    @Test
    public void multipleChoicePicksUpToTheLimitAndDeliversThem() {
        AlbumPicker.with(host).multipleChoice()
                .columnCount(4)
                .selectCount(2)
                .camera(false)
                .filter(file -> file.getPath().endsWith(".gif"))
                .onResult(results::add)
                .start();
        AlbumActivity album = open();

        RecyclerView grid = grid(album);
        // With camera off, the All folder holds exactly the five files minus the filtered gif,
        // newest first.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(clip, ((AlbumAdapter) grid.getAdapter()).getItem(0).getPath());

        // Finishing with nothing checked only shows a toast.
        finishClick(album);
        assertEquals("Please select at least one file", ShadowToast.getTextOfLatestToast());

        // Index 3 is DCIM, which holds only blue.png.
        switchFolder(album, 3);
        assertEquals("DCIM", text(album, R.id.btn_switch_dir));
        assertEquals(1, grid.getAdapter().getItemCount());
        box(album, 0).performClick();
        // Index 2 is Pictures; the check on blue.png carries across the folder switch.
        switchFolder(album, 2);
        assertEquals("Pictures", text(album, R.id.btn_switch_dir));
        // Pictures shows green and then red. Green becomes the second check, and red would be a
        // third over the limit of 2, so it is refused.
        box(album, 0).performClick();
        box(album, 1).performClick();
        assertEquals("You can select up to 2 files", ShadowToast.getTextOfLatestToast());
        assertFalse(box(album, 1).isChecked());

        finishClick(album);
        TestSupport.waitFor(() -> !results.isEmpty());
        // Results come in check order, blue first, not in grid order, where green is newer than
        // blue.
        assertEquals(blue, results.get(0).get(0).getPath());
        assertEquals(green, results.get(0).get(1).getPath());
        assertTrue(album.isFinishing());
    }

    @Test
    public void checkedPreviewReportsChangesAndAVideoIsUsedFromItsPreview() {
        // A limit of 3 leaves room for both checks below.
        pick(3).start();
        AlbumActivity album = open();
        // In the All folder, positions 1 and 2 are green and blue.
        box(album, 1).performClick();
        box(album, 2).performClick();

        album.findViewById(R.id.btn_preview).performClick();
        GalleryAlbumActivity gallery = next(GalleryAlbumActivity.class);
        // The preview opens on the checked files only, at the first of the two.
        assertEquals("1 / 2", text(gallery, R.id.title_bar_title));
        CheckBox galleryBox = gallery.findViewById(R.id.check_box);
        assertTrue(galleryBox.isChecked());
        // Unchecking green in the preview reaches the album: its count drops to 1 and green's box
        // clears.
        galleryBox.performClick();
        // Runs pending main-looper tasks before the album's state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" (1)", text(album, R.id.btn_preview));
        assertFalse(box(album, 1).isChecked());
        gallery.onBackPressed();

        // Cell 0 is the video: tapping it opens the video preview rather than the gallery and
        // closes the album.
        cell(album, 0).performClick();
        assertTrue(album.isFinishing());
        AlbumVideoPreviewActivity video = next(AlbumVideoPreviewActivity.class);
        // Using the video delivers it as the sole result and closes the preview.
        video.findViewById(R.id.iv_video_use).performClick();
        assertEquals(clip, results.get(0).get(0).getPath());
        assertTrue(video.isFinishing());
    }

    /**
     * The preview refuses a check past the limit, takes an uncheck of a file outside the folder
     * on screen, and won't finish with nothing checked.
     */
    @Test
    public void checkedPreviewKeepsTheLimitAndTheCheckedList() {
        pick(2).start();
        AlbumActivity album = open();
        box(album, 1).performClick();
        box(album, 2).performClick();

        // Cell 3 is red, the last of four in All, so the gallery opens on the whole folder at page
        // 4.
        cell(album, 3).performClick();
        GalleryAlbumActivity gallery = next(GalleryAlbumActivity.class);
        assertEquals("4 / 4", text(gallery, R.id.title_bar_title));
        CheckBox galleryBox = gallery.findViewById(R.id.check_box);
        // Two files are already checked, so checking red is refused.
        galleryBox.performClick();
        assertEquals("You can select up to 2 files", ShadowToast.getTextOfLatestToast());
        assertFalse(galleryBox.isChecked());
        gallery.onBackPressed();

        // DCIM shows blue alone, but the checked preview opened next still holds green and blue.
        switchFolder(album, 3);
        album.findViewById(R.id.btn_preview).performClick();
        gallery = next(GalleryAlbumActivity.class);
        galleryBox = gallery.findViewById(R.id.check_box);
        // Page 0 is green, which is outside the DCIM folder on screen; its uncheck is accepted.
        galleryBox.performClick();
        ((ViewPager2) gallery.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        // Page 1 is blue; after both unchecks the album counts zero.
        galleryBox.performClick();
        assertEquals(" (0)", text(album, R.id.btn_preview));
        finishClick(gallery);
        assertEquals("Please select at least one file", ShadowToast.getTextOfLatestToast());
        assertFalse(gallery.isFinishing());
    }

    /**
     * Back and a refused storage permission report the cancel; a cancelled pick delivers nothing.
     */
    @Test
    public void cancelPaths() {
        List<String> cancels = new ArrayList<>();
        pick(2).start();
        // Each pick sets the static callback again before its album is built.
        AlbumActivity.sCancelCallback = cancels::add;
        AlbumActivity album = open();
        album.onBackPressed();
        assertEquals("User canceled.", cancels.get(0));
        assertTrue(album.isFinishing());

        pick(2).start();
        AlbumActivity.sCancelCallback = cancels::add;
        // Denied, so the album asks for the permissions; the answer below is fed in by hand with
        // both denied.
        shadowOf(app).denyPermissions(STORAGE);
        album = next(AlbumActivity.class);
        // The shadow activity only records the request, so the test answers it with the recorded
        // code and permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(album).getLastRequestedPermission();
        album.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button of the denial dialog reports a second cancel and closes the album.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, cancels.size());
        assertTrue(album.isFinishing());

        MultipleChoice choice = pick(2);
        choice.start();
        album = open();
        // The pick is cancelled after its album opened: finishing still closes the album but
        // delivers nothing.
        choice.cancel();
        box(album, 1).performClick();
        finishClick(album);
        AlbumActivity finished = album;
        TestSupport.waitFor(finished::isFinishing);
        assertTrue(results.isEmpty());
    }

    /**
     * A file that reaches the open album arrives checked at the top of the grid; one the filter
     * rejects is refused while filtered files are hidden.
     */
    @Test
    public void aNewFileArrivesCheckedAndARejectedOneIsRefused() {
        pick(3).start();
        AlbumActivity album = open();
        AlbumFile shot = new AlbumFile();
        // A path in red.png's folder for a file the scan never saw.
        shot.setPath(red.replace("red.png", "shot.png"));
        album.onItemSelected(shot);
        assertTrue(shot.isChecked());
        // The new file is inserted at position 0 and counted as checked.
        assertEquals(shot, ((AlbumAdapter) grid(album).getAdapter()).getItem(0));
        assertEquals(" (1)", text(album, R.id.btn_preview));

        AlbumFile rejected = new AlbumFile();
        rejected.setPath(red.replace("red.png", "new.gif"));
        // The .gif name matches the pick's filter. With the layer flag set, the file is refused
        // with a toast, stays unchecked, and the count stays at 1.
        rejected.setLayerVisible(true);
        album.onItemSelected(rejected);
        assertEquals("This file can't be selected", ShadowToast.getTextOfLatestToast());
        assertFalse(rejected.isChecked());
        assertEquals(" (1)", text(album, R.id.btn_preview));
    }
}
