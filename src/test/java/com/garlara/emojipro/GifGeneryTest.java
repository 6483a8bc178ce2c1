/*
 * Writes 200×150 PNGs of one colour each to the cache dir and launches GifGeneryActivity through
 * ActivityLauncher.startGifGenery from a plain host activity. The tests then drive its picture
 * list, scale and time selectors, and touch view. A picture counts as cropped once its item's Save
 * has been tapped, which is what cropAll does. Preview encodes the crops into a GIF that opens in
 * GifPrevViewActivity, whose file is decoded with Glide's StandardGifDecoder. Save runs the
 * StubServer version check first. Touch tests feed synthetic multi-pointer events straight to
 * onTouchEvent and read back the image matrix.
 */
package com.garlara.emojipro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.garlara.emojipro.activity.GifGeneryActivity;
import com.garlara.emojipro.activity.GifPrevViewActivity;
import com.garlara.emojipro.dialog.UpdateDialog;
import com.garlara.emojipro.genc.CropFrame;
import com.garlara.emojipro.genc.ImageTouchView;
import com.garlara.emojipro.genc.RectFrameView;
import com.garlara.emojipro.launcher.ActivityLauncher;
import com.garlara.stubs.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The GIF generator (GifGeneryActivity), opened as the local tab opens it, with pictures of one
 * colour each.
 */
@RunWith(RobolectricTestRunner.class)
public class GifGeneryTest {

    /**
     * Started only by tests that tap the activity's Save; null otherwise, so tearDown skips it.
     */
    private StubServer server;
    /**
     * Set by open; every helper reads views from it.
     */
    private GifGeneryActivity activity;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void picturesAreListedSelectedAndDeleted() throws Exception {
        open(Color.RED, Color.BLUE, Color.GREEN);
        assertEquals(3, list().getAdapter().getItemCount());
        // On opening, the first picture is selected and shown.
        assertSelected(0, Color.RED);

        item(2).performClick();
        idle();
        assertSelected(2, Color.GREEN);

        // Deleting the middle picture rebinds the later row, so tapping it shows the last picture.
        item(1).findViewById(R.id.iv_del).performClick();
        idle();
        assertEquals(2, list().getAdapter().getItemCount());
        item(1).performClick();
        idle();
        assertSelected(1, Color.GREEN);
    }

    @Test
    public void scaleSelectorResizesFrame() throws Exception {
        open(Color.RED);
        RectFrameView frame = activity.findViewById(R.id.frame_view);
        // The frame starts at 1:1.
        assertEquals(1f, frame.getFrameWidth() / frame.getFrameHeight(), 0.01f);

        // The choices are 1:1, 3:4, 4:3, 9:16, 16:9.
        ((ViewGroup) activity.findViewById(R.id.select_view)).getChildAt(4).performClick();
        // Child 4 is 16:9, so width / height is about 1.778.
        assertEquals(16 / 9f, frame.getFrameWidth() / frame.getFrameHeight(), 0.01f);
    }

    /** The crop itself is read back from the GIF in previewEncodesCropsIntoGif. */
    @Test
    public void itemSaveMarksPictureSaved() throws Exception {
        open(Color.RED, Color.BLUE);
        View first = item(0);
        // An unsaved item shows its tip.
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_tip).getVisibility());

        first.findViewById(R.id.tv_save).performClick();
        idle();
        // Saving hides the tip and the Save button on that item only; item 1 keeps its tip.
        assertEquals(View.GONE, item(0).findViewById(R.id.iv_tip).getVisibility());
        assertEquals(View.GONE, item(0).findViewById(R.id.tv_save).getVisibility());
        assertEquals(View.VISIBLE, item(1).findViewById(R.id.iv_tip).getVisibility());
    }

    /** Covers the time selector and the encoded GIF: one frame per crop, the frame's size, the delay. */
    @Test
    public void previewEncodesCropsIntoGif() throws Exception {
        open(Color.RED, Color.BLUE);
        // 3:4 and 0.2 s
        ((ViewGroup) activity.findViewById(R.id.select_view)).getChildAt(1).performClick();
        ((ViewGroup) activity.findViewById(R.id.time_view)).getChildAt(1).performClick();
        // Both pictures must be cropped, or Preview only shows the tip.
        cropAll(2);

        StandardGifDecoder decoder = preview();
        RectFrameView frame = activity.findViewById(R.id.frame_view);
        assertEquals(2, decoder.getFrameCount());
        // The GIF size is the frame size truncated to whole pixels.
        assertEquals((int) frame.getFrameWidth(), decoder.getWidth());
        assertEquals((int) frame.getFrameHeight(), decoder.getHeight());
        // The 0.2 s choice becomes 200 ms on every frame.
        assertEquals(200, decoder.getDelay(0));
        assertEquals(200, decoder.getDelay(1));
        decoder.advance();
        // Pixel (10, 10) lies inside every crop and carries the source picture's colour.
        assertColor(Color.RED, decoder.getNextFrame().getPixel(10, 10));
        decoder.advance();
        assertColor(Color.BLUE, decoder.getNextFrame().getPixel(10, 10));
    }

    /** Saving a picture twice keeps one frame for it; deleting a saved picture drops its frame. */
    @Test
    public void framesFollowTheSavedPictures() throws Exception {
        open(Color.RED, Color.BLUE, Color.GREEN);
        cropAll(1);
        item(1).performClick();
        idle();
        item(1).findViewById(R.id.tv_save).performClick();
        // The second save of the same picture must not add a second frame.
        item(1).findViewById(R.id.tv_save).performClick();
        idle();
        // Deleting the saved blue picture drops its frame. Green moves to index 1, and cropAll(2)
        // then saves red again and green; the expected result is two frames, red then green.
        item(1).findViewById(R.id.iv_del).performClick();
        idle();
        cropAll(2);

        StandardGifDecoder decoder = preview();
        assertEquals(2, decoder.getFrameCount());
        decoder.advance();
        assertColor(Color.RED, decoder.getNextFrame().getPixel(10, 10));
        decoder.advance();
        assertColor(Color.GREEN, decoder.getNextFrame().getPixel(10, 10));
    }

    @Test
    public void savePutsGifInGallery() throws Exception {
        startServer();
        open(Color.RED, Color.BLUE);
        cropAll(2);

        activity.findViewById(R.id.tv_save).performClick();
        String saved = activity.getString(R.string.save_success);
        TestSupport.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, "mime_type=?", new String[]{"image/gif"}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            try (InputStream in = activity.getContentResolver().openInputStream(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(cursor.getString(0)).build())) {
                byte[] head = new byte[6];
                assertEquals(6, in.read(head));
                // The first six bytes are the GIF89a signature.
                assertEquals("GIF89a", new String(head, "US-ASCII"));
            }
        }
    }

    @Test
    public void previewAndSaveShowTipUntilEveryPictureIsCropped() throws Exception {
        startServer();
        open(Color.RED, Color.BLUE);
        // Only the first of the two pictures is cropped.
        cropAll(1);
        String tip = activity.getString(R.string.genc_gif_tip);

        activity.findViewById(R.id.tv_prevview).performClick();
        // Preview shows the tip at once, so no wait is needed.
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        // Clears the toast, so the wait below can only pass on a toast raised by Save.
        ShadowToast.reset();
        activity.findViewById(R.id.tv_save).performClick();
        TestSupport.waitFor(() -> tip.equals(ShadowToast.getTextOfLatestToast()));
        // Neither tap started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void saveVersionCheckShowsMandatoryUpdateOrNetworkError() throws Exception {
        startServer();
        server.latestVersion = "1.0.6";
        server.mustUpdate = true;
        open(Color.RED);
        cropAll(1);

        activity.findViewById(R.id.tv_save).performClick();
        // Any shown UpdateDialog counts; the mandatory-update answer must bring one up.
        TestSupport.waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof UpdateDialog && dialog.isShowing()) {
                    return true;
                }
            }
            return false;
        });

        server.stop();
        // Nulled after stopping, so tearDown does not stop it again.
        server = null;
        activity.findViewById(R.id.tv_save).performClick();
        String error = activity.getString(R.string.net_error);
        TestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Drag and pinch move the picture under the frame; a frame at the view's edge crops to it. */
    @Test
    public void touchViewDragsPinchesAndCropsToEdge() throws Exception {
        open(Color.RED);
        ImageTouchView view = activity.findViewById(R.id.image_touch_view);
        // The initial fitted scale; the pinch checks below compare against it.
        float scale = values(view)[Matrix.MSCALE_X];

        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 130, 110);
        touch(view, MotionEvent.ACTION_UP, 130, 110);
        // A 30 px horizontal drag ends at an x translation of 30.
        assertEquals(30, values(view)[Matrix.MTRANS_X], 0.01f);

        // Fingers 5 px apart: no zoom, and the next move keeps the picture.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        // Second pointer goes down 5 px away from the first.
        touch(view, pointerDown(), 100, 100, 105, 100);
        touch(view, MotionEvent.ACTION_MOVE, 100, 100, 200, 100);
        assertEquals(scale, values(view)[Matrix.MSCALE_X], 0.01f);
        touch(view, MotionEvent.ACTION_UP, 100, 100);

        // Fingers 50 px apart spreading to 100 px double the scale.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        // The second pointer starts 50 px from the first; moving it to 100 px apart gives a spread
        // ratio of 2.
        touch(view, pointerDown(), 100, 100, 150, 100);
        touch(view, MotionEvent.ACTION_MOVE, 100, 100, 200, 100);
        assertEquals(2 * scale, values(view)[Matrix.MSCALE_X], 0.01f);

        // A 100×100 frame placed 40×30 from the bottom-right corner has only 40×30 inside the
        // view, and the crop comes back at that clipped size.
        Bitmap crop = view.cropToFrame(frame(view.getWidth() - 40, view.getHeight() - 30, 100, 100));
        assertEquals(40, crop.getWidth());
        assertEquals(30, crop.getHeight());
    }

    private void open(int... colors) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            // 200×150 bitmaps, each filled entirely with one colour.
            Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            File file = new File(app.getCacheDir(), "pic" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument has no effect and the colour survives
                // exactly.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getPath());
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.startGifGenery(host, paths);
        // The Intent the launcher started is replayed to build the activity under test.
        Intent intent = shadowOf(host).getNextStartedActivity();
        activity = Robolectric.buildActivity(GifGeneryActivity.class, intent).setup().get();
        // Runs the posted work, so the list's items are bound before tests read them.
        idle();
    }

    private void startServer() throws Exception {
        server = new StubServer();
        server.start();
    }

    /** Selects and saves the first count pictures. */
    private void cropAll(int count) {
        for (int i = 0; i < count; i++) {
            // Selecting the item first loads its picture into the touch view; the idle lets it
            // rebind before Save is tapped.
            item(i).performClick();
            idle();
            item(i).findViewById(R.id.tv_save).performClick();
            idle();
        }
    }

    /** Taps preview and decodes the GIF that the opened GifPrevViewActivity shows. */
    private StandardGifDecoder preview() throws Exception {
        activity.findViewById(R.id.tv_prevview).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(GifPrevViewActivity.class.getName(), preview.getComponent().getClassName());
        byte[] gif = Files.readAllBytes(new File(preview.getStringExtra("prev_path")).toPath());
        // The pool adapter keeps no bitmaps, so each decoded frame is newly allocated.
        return new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()),
                new GifHeaderParser().setData(gif).parseHeader(), ByteBuffer.wrap(gif));
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recycler_view);
    }

    private View item(int position) {
        // The position must already be laid out; findViewHolderForAdapterPosition only finds view
        // holders that are attached.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private void assertSelected(int position, int color) {
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            // Exactly the given position shows the selection frame; all others are GONE.
            assertEquals(i == position ? View.VISIBLE : View.GONE,
                    item(i).findViewById(R.id.iv_sel_frame).getVisibility());
        }
        ImageTouchView view = activity.findViewById(R.id.image_touch_view);
        // The touch view's bitmap must be the selected picture, read at its top-left pixel.
        assertEquals(color, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0));
    }

    private static void assertColor(int expected, int actual) {
        // Each RGB channel must differ by less than 16; alpha is ignored. The message shows the
        // actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    private static void idle() {
        // Runs the tasks already due on the main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static float[] values(ImageTouchView view) {
        float[] values = new float[9];
        // Row-major 3×3 values, read with indices such as MSCALE_X and MTRANS_X.
        view.getImageMatrix().getValues(values);
        return values;
    }

    private static int pointerDown() {
        // Packs pointer index 1 into the action: ACTION_POINTER_DOWN is 5 and the shift is 8,
        // which gives 0x105.
        return MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    /** Sends one event with a pointer at each x, y pair. */
    private static void touch(View view, int action, float... xy) {
        // Each x, y pair is one pointer, so four floats make two pointers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids 0..count-1 make each pointer's id equal to its index, which pointerDown's index
            // 1 relies on.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both 0; meta state, buttons, device, edge flags, source and
        // flags are 0; both precisions are 1. The event goes straight to onTouchEvent, skipping
        // dispatch and interception.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static CropFrame frame(float x, float y, float width, float height) {
        // A fixed frame: its scale is width / height, and each call returns a new PointF at the
        // given position.
        return new CropFrame() {
            public float getFrameScale() { return width / height; }
            public float getFrameHeight() { return height; }
            public float getFrameWidth() { return width; }
            public PointF getFramePosition() { return new PointF(x, y); }
        };
    }
}
