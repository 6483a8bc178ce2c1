/*
 * Drives MainActivity's second tab through its three local entries, each of which opens the album
 * on media that setUp writes into the shared folders, and checks the screen the album starts next.
 * setUp must run first because it stores the agreement, grants storage access and selects the tab.
 * Robolectric records started activities without launching them, so every step builds the next
 * activity from the intent that next() pops, and a test's steps must consume started intents in
 * the order they happen. tapEntry also checks which files each entry's album lists, and in what
 * order, before any cell is tapped.
 */
package com.garlara.emojipro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.garlara.album.TestMedia;
import com.garlara.album.activity.AlbumActivity;
import com.garlara.album.adapter.AlbumAdapter;
import com.garlara.baselib.util.PreferenceUtils;
import com.garlara.baselib.view.TitleBar;
import com.garlara.emojipro.activity.GifEditActivity;
import com.garlara.emojipro.activity.GifGeneryActivity;
import com.garlara.emojipro.activity.GifPrevEditActivity;
import com.garlara.emojipro.activity.MainActivity;
import com.garlara.emojipro.activity.MyPicEditActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The local tab's three entries, from MainActivity's second tab through the album to the next
 * screen. The filters test the whole path for "gif", and Robolectric's media folder is named after
 * the test method, so no method name here may hold that word in lower case.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalEditFragmentTest {

    private Application app;
    private MainActivity main;
    /**
     * Paths that TestMedia returns for the files created in setUp; the tests compare album
     * listings and intent extras against them.
     */
    private String red, blue, anim, clip;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Stores the same value that agreeing in the first-start dialog stores, before
        // MainActivity is built.
        PreferenceUtils.setInt(app, "is_agree_yinsi_tip", 1);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The album lists clip, blue, red for the photo entries, which is not the order in which
        // the files are created here.
        red = TestMedia.png("red.png", "Pictures/", 40, 30, Color.RED);
        // Two frames, red then blue, with a delay of 100 that
        // editEntryPicksAnAnimationWhoseStartOpensTheFrameEditor expects back as "gifdelay".
        anim = TestMedia.gif("anim.gif", "Pictures/", 100, Color.RED, Color.BLUE);
        blue = TestMedia.png("blue.png", "DCIM/", 40, 30, Color.BLUE);
        clip = TestMedia.video("clip.mp4", "Movies/");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until some start has been recorded, then removes it with getNextStartedActivity, so
     * the following call sees the start after it; the class-name check fails the test on any other
     * screen.
     */
    private Intent next(Class<? extends Activity> type) {
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Taps an entry and returns the album it opens once the album shows the files it lists.
     */
    private AlbumActivity tapEntry(int id, String... listed) {
        main.findViewById(id).performClick();
        // The album is built from the intent the tap recorded, so its extras choose what it lists.
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, next(AlbumActivity.class)).setup().get();
        RecyclerView grid = album.findViewById(R.id.recycler_view);
        // The listing arrives later, so this waits until the first cell is bound; an entry whose
        // album lists nothing would time out here, so `listed` must not be empty.
        TestSupport.waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            paths.add(((AlbumAdapter) grid.getAdapter()).getItem(i).getPath());
        }
        // Compares paths in adapter order, so a different sort order fails as surely as a missing
        // or extra file.
        assertEquals(Arrays.asList(listed), paths);
        return album;
    }

    /**
     * Returns null for a position that is not laid out, which the grid waits in tapEntry make
     * unlikely for these three-item lists.
     */
    private static RecyclerView.ViewHolder cell(AlbumActivity album, int position) {
        return ((RecyclerView) album.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position);
    }

    @Test
    public void openPhotoPicksAStillPhotoForThePictureEditor() {
        // Position 1 of clip, blue, red is the blue photo.
        AlbumActivity album = tapEntry(R.id.cl_open_photo, clip, blue, red);
        cell(album, 1).itemView.performClick();

        Intent edit = next(MyPicEditActivity.class);
        assertEquals(Uri.fromFile(new File(blue)), edit.getParcelableExtra("image_uri"));
    }

    @Test
    public void editEntryPicksAnAnimationWhoseStartOpensTheFrameEditor() {
        // Only the animation is listed, so the filter for this entry drops the stills and the
        // video.
        AlbumActivity album = tapEntry(R.id.cl_edit_gif, anim);
        cell(album, 0).itemView.performClick();

        GifPrevEditActivity preview = Robolectric.buildActivity(GifPrevEditActivity.class,
                next(GifPrevEditActivity.class)).setup().get();
        preview.findViewById(R.id.tv_start).performClick();
        Intent edit = next(GifEditActivity.class);
        ArrayList<String> frames = edit.getStringArrayListExtra("giffile");
        assertEquals(2, frames.size());
        // Pixel (4, 4) of each decoded frame checks the frame order: red first, then blue.
        assertEquals(Color.RED, BitmapFactory.decodeFile(frames.get(0)).getPixel(4, 4));
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(frames.get(1)).getPixel(4, 4));
        assertEquals(100, edit.getIntExtra("gifdelay", 0));
    }

    /**
     * The fragment empties its path list right after starting the generator. A device has
     * parcelled the intent by then; Robolectric keeps the list itself, so the paths are read as
     * the start happens.
     */
    @Test
    public void gencEntryPicksPhotosInTheirOrderForTheGenerator() {
        List<String> sent = new ArrayList<>();
        // Copies the list at the moment of the start; returning null lets the start go ahead and
        // be recorded, so next() still sees it.
        Instrumentation.ActivityMonitor monitor = new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                if (intent.hasExtra("gifphoto")) {
                    sent.addAll(intent.getStringArrayListExtra("gifphoto"));
                }
                return null;
            }
        };
        InstrumentationRegistry.getInstrumentation().addMonitor(monitor);
        // Red is checked first (position 2), then blue (position 1), so the expected red, blue
        // order is the tap order, the reverse of the listing.
        AlbumActivity album = tapEntry(R.id.cl_genc_gif, clip, blue, red);
        ((CheckBox) cell(album, 2).itemView.findViewById(R.id.check_box)).performClick();
        ((CheckBox) cell(album, 1).itemView.findViewById(R.id.check_box)).performClick();
        ((TitleBar) album.findViewById(R.id.title_bar)).getRightLayout().performClick();

        next(GifGeneryActivity.class);
        // Removed after the start so the monitor does not outlive this test.
        InstrumentationRegistry.getInstrumentation().removeMonitor(monitor);
        assertEquals(Arrays.asList(red, blue), sent);
    }
}
