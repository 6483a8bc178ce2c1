/*
 * Robolectric tests of ImageCropActivity. setUp builds a 400 x 200 picture, stores it through
 * TestMedia and makes it AlbumManager's only selected item, then start launches the activity with
 * a page type and tap clicks a title-bar button. Results come back through the activity's static
 * callbacks into lists, and each test waits on a condition with TestSupport.waitFor before reading
 * them. tearDown resets AlbumManager and nulls all three callbacks, because static fields outlive
 * the activity and would otherwise hand results to an older test's lambdas.
 */
package com.garlara.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.garlara.album.activity.ImageCropActivity;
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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropActivityTest {

    /**
     * Receives strings from cropPathCallback in the crop test and from cancelCallback in the
     * cancel test.
     */
    private final List<String> paths = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // 400 x 200: the middle 200 x 200 red between green bands. The square focus box covers
        // the picture's height, so it holds just the red part.
        Bitmap picture = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        new Canvas(picture).drawRect(100, 0, 300, 200, paint);
        ImageItem item = new ImageItem();
        item.path = TestMedia.png("band.png", "Pictures/", picture);
        // init runs before the item is added, and again in tearDown, so each test starts from
        // AlbumManager's initial state with this one picture selected.
        AlbumManager.getInstance().init();
        AlbumManager.getInstance().getSelectedItems().add(item);
    }

    @After
    public void tearDown() {
        AlbumManager.getInstance().init();
        ImageCropActivity.cropPathCallback = null;
        ImageCropActivity.albumFilesCallback = null;
        ImageCropActivity.cancelCallback = null;
    }

    /**
     * setup drives the activity through create, start, resume and visible, so its title bar is
     * laid out before a button is clicked.
     */
    private static ImageCropActivity start(int pageType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCropActivity.class)
                .putExtra(ImageCropActivity.PAGE_TYPE, pageType);
        return Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
    }

    /**
     * The buttons are looked up inside the TitleBar rather than the whole activity.
     */
    private static void tap(ImageCropActivity crop, int id) {
        ((TitleBar) crop.findViewById(R.id.title_bar)).findViewById(id).performClick();
    }

    @Test
    public void cropsTheFocusBoxToTheOutputFile() {
        ImageCropActivity.cropPathCallback = paths::add;
        // Page type 1 hands the cropped file's path to cropPathCallback.
        ImageCropActivity crop = start(1);
        tap(crop, R.id.title_bar_right);
        TestSupport.waitFor(() -> !paths.isEmpty());

        Bitmap out = BitmapFactory.decodeFile(paths.get(0));
        // The 200 x 200 red square comes out 800 x 800, four times its source size.
        assertEquals(800, out.getWidth());
        assertEquals(800, out.getHeight());
        // Points near each corner and the centre are all red, so no part of the green bands got
        // into the crop; a two-pixel margin keeps the checks clear of the edges.
        for (int[] p : new int[][]{{2, 2}, {797, 2}, {400, 400}, {2, 797}, {797, 797}}) {
            assertEquals(Color.RED, out.getPixel(p[0], p[1]));
        }
        assertTrue(crop.isFinishing());
    }

    /**
     * Page type 0 hands back a one-file list; back reports the cancel to the cancel callback.
     */
    @Test
    public void pageTypeZeroDeliversAFileListAndBackCancels() {
        List<ArrayList<AlbumFile>> files = new ArrayList<>();
        ImageCropActivity.albumFilesCallback = files::add;
        tap(start(0), R.id.title_bar_right);
        TestSupport.waitFor(() -> !files.isEmpty());
        assertTrue(files.get(0).get(0).getPath().endsWith(".png"));

        ImageCropActivity.cancelCallback = paths::add;
        ImageCropActivity crop = start(0);
        tap(crop, R.id.title_bar_left);
        // Cancelling sends a message string, not a path, through cancelCallback.
        assertEquals("User canceled.", paths.get(0));
        assertTrue(crop.isFinishing());
        // Still one list: the cancelled run delivered nothing to albumFilesCallback.
        assertEquals(1, files.size());
    }
}
