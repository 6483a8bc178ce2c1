/*
 * Robolectric tests of the full-screen picture viewer, which gets ContentImg entries through
 * PictureExtras.EXTRA_IMG_DATA. It shows them in a ViewPager with a page indicator, a save button
 * and tap-to-close. picture() writes real PNGs that the viewer loads through Glide, and open()
 * launches it and returns the first page. Tests take the save button turning visible as the sign
 * that loading has ended. The last test registers NoBitmapLoader so the big image arrives without
 * a bitmap, and it checks that the viewer gives up and finishes.
 */
package com.garlara.showpicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.garlara.baselib.config.AppGlobals;
import com.garlara.emojipro.TestSupport;
import com.garlara.showpicture.model.ContentImg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimpleShowPictureActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A local PNG the test makes, as both the big image and its thumbnail. */
    private ContentImg picture(String name, int width, int height) throws IOException {
        File file = new File(app.getCacheDir(), name);
        // The size matters, because the viewer scales the big picture by width; the color is solid
        // red.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentImg img = new ContentImg();
        img.imgUrl = img.thumbUrl = file.getPath();
        return img;
    }

    /** Opens the viewer as a caller does and returns the first page's view. */
    private View open(ContentImg... images) {
        Intent intent = new Intent(app, SimpleShowPictureActivity.class).putParcelableArrayListExtra(
                PictureExtras.EXTRA_IMG_DATA, new ArrayList<>(Arrays.asList(images)));
        SimpleShowPictureActivity activity = Robolectric.buildActivity(SimpleShowPictureActivity.class, intent)
                .setup().get();
        // Child 0 is the page for the first image; its getContext() is how the tests reach the
        // activity.
        return ((ViewPager) activity.findViewById(R.id.viewPager_showPhoto)).getChildAt(0);
    }

    private void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at one point 50 ms apart make a tap, not a drag or a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // The paused main looper runs delayed callbacks only when its clock moves, so idleFor
        // advances 500 ms to let any pending tap handling fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void pagerShowsPicturesSavesAndTapCloses() throws Exception {
        View page = open(picture("a.png", 540, 960), picture("b.png", 200, 100));
        SimpleShowPictureActivity activity = (SimpleShowPictureActivity) page.getContext();
        ImageView save = page.findViewById(R.id.iv_save);
        ImageView photo = page.findViewById(R.id.img_photoview);
        TestSupport.waitFor(() -> save.getVisibility() == View.VISIBLE);
        // The big picture is scaled to the screen's width.
        assertEquals(AppGlobals.screenWidth, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        TextView indicator = activity.findViewById(R.id.tv_page);
        // The indicator reads the one-based position over the image count.
        assertEquals("1/2", indicator.getText().toString());

        save.performClick();
        assertEquals(app.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        // The saved copy is found by its display-name prefix; exactly one match means one save and
        // no duplicate.
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.MediaColumns.DISPLAY_NAME + " LIKE ?", new String[]{"saveimg%"}, null)) {
            assertEquals(1, c.getCount());
        }

        ViewPager pager = activity.findViewById(R.id.viewPager_showPhoto);
        // ViewPager's setCurrentItem dispatches page selection directly, so the indicator updates
        // without idling the looper.
        pager.setCurrentItem(1);
        assertEquals("2/2", indicator.getText().toString());
        pager.setCurrentItem(0);
        tap(photo);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveThatCannotWriteShowsError() throws Exception {
        // A file where the album folder belongs: the picture can't be written.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "nowindgif");
        album.getParentFile().mkdirs();
        // createNewFile must return true, meaning nothing was there before; otherwise the save
        // wouldn't hit the blocked path this test intends.
        assertTrue(album.createNewFile());
        ImageView save = open(picture("a.png", 540, 960)).findViewById(R.id.iv_save);
        TestSupport.waitFor(() -> save.getVisibility() == View.VISIBLE);

        save.performClick();
        assertEquals(app.getString(R.string.save_pic_error), ShadowToast.getTextOfLatestToast());
    }

    /** Serves the model "nobitmap" as a ColorDrawable: a picture Glide gives with no bitmap. */
    public static class NoBitmapLoader implements ModelLoader<String, Drawable>,
            ModelLoaderFactory<String, Drawable>, DataFetcher<Drawable> {
        /**
         * One object acts as factory, loader and fetcher; the key is the model string, so every
         * request for it shares one cache key.
         */
        public LoadData<Drawable> buildLoadData(String model, int width, int height, Options options) {
            return new LoadData<>(new ObjectKey(model), this);
        }

        public boolean handles(String model) {
            // Only the exact string nobitmap is claimed; any other String model falls through to
            // Glide's own loaders.
            return model.equals("nobitmap");
        }

        public ModelLoader<String, Drawable> build(MultiModelLoaderFactory factory) {
            return this;
        }

        public void teardown() {
        }

        public void loadData(Priority priority, DataCallback<? super Drawable> callback) {
            // Answers at once, on the calling thread, with a ColorDrawable, which has a color but
            // no Bitmap.
            callback.onDataReady(new ColorDrawable(Color.BLUE));
        }

        public void cleanup() {
        }

        public void cancel() {
        }

        public Class<Drawable> getDataClass() {
            return Drawable.class;
        }

        public DataSource getDataSource() {
            // From memory: Glide then looks for no disk encoder for it.
            return DataSource.MEMORY_CACHE;
        }
    }

    @Test
    public void bigImageWithoutBitmapRetriesThenCloses() throws Exception {
        // prepend puts this loader ahead of Glide's built-in String loaders, so it gets the first
        // chance at the model.
        Glide.get(app).getRegistry().prepend(String.class, Drawable.class, new NoBitmapLoader());
        ContentImg img = picture("a.png", 540, 960);
        // Only imgUrl is swapped, so the thumbnail still loads the real PNG while the big image
        // comes back without a bitmap.
        img.imgUrl = "nobitmap";
        SimpleShowPictureActivity activity = (SimpleShowPictureActivity) open(img).getContext();

        // Only the final finish is checked; the retries before it aren't counted.
        TestSupport.waitFor(activity::isFinishing);
    }
}
