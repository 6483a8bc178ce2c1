/*
 * Opens the picture editor on a generated picture and checks each of its tools, then preview and
 * saving to the media store, and the update or network-error paths a save can take. Every test
 * first writes a picture into the cache, launches the editor through ActivityLauncher from a plain
 * host activity, and waits until the tool row has click listeners. The tests then act through the
 * same helpers: drag maps picture coordinates to canvas touches, tap opens a sticker's dialog, and
 * countOff and gallery read the result back. Tests that save start StubServer first, because a
 * save checks the latest version before it writes, and tearDown stops any server a test left
 * running.
 */
package com.garlara.emojipro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.garlara.baselib.editor.EditMode;
import com.garlara.baselib.editor.PictureEditView;
import com.garlara.baselib.editor.model.EditorText;
import com.garlara.baselib.editor.ui.sticker.StickerView;
import com.garlara.baselib.editor.widget.ColorGroup;
import com.garlara.baselib.util.FileUtils;
import com.garlara.emojipro.activity.EditPrevViewActivity;
import com.garlara.emojipro.activity.MyPicEditActivity;
import com.garlara.emojipro.dialog.UpdateDialog;
import com.garlara.emojipro.launcher.ActivityLauncher;
import com.garlara.stubs.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

/**
 * The picture editor (job 8), opened through ActivityLauncher.startPicEdit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureEditTest {

    /**
     * The colours the colour group's children 2 and 5 produce, in the doodle strokes and in
     * addText.
     */
    static final int RED = 0xFFFF3B30;
    static final int BLUE = 0xFF007AFF;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used only as the starting point for ActivityLauncher; the editor is built from the intent
     * this activity recorded.
     */
    private final Activity host = Robolectric.setupActivity(Activity.class);
    private StubServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void picture_loads_and_the_tools_appear_or_a_missing_one_closes() throws IOException {
        PictureEditView canvas = canvas(open());
        assertEquals(200, canvas.getBitmap().getWidth());
        assertEquals(100, canvas.getBitmap().getHeight());

        // A file that does not exist: the editor still opens, then finishes itself once loading
        // fails, which is waited for.
        ActivityLauncher.startPicEdit(host, new File(app.getCacheDir(), "none.png"));
        Activity missing = Robolectric.buildActivity(MyPicEditActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(missing::isFinishing);
    }

    @Test
    public void doodle_draws_in_the_chosen_colour_and_undo_removes_it() throws IOException {
        MyPicEditActivity activity = open();
        PictureEditView canvas = canvas(activity);
        ColorGroup colors = activity.findViewById(R.id.cg_colors);
        // Child 5 is blue, drawn along row 30; child 2 is red, drawn along row 70.
        colors.getChildAt(5).performClick();
        drag(canvas, 200, 100, 20, 30, 180, 30);
        colors.getChildAt(2).performClick();
        drag(canvas, 200, 100, 20, 70, 180, 70);

        Bitmap result = canvas.getBitmap();
        assertEquals(BLUE, result.getPixel(100, 30));
        assertEquals(RED, result.getPixel(100, 70));
        // countOff skips rows 26 to 34 and 66 to 74, so 0 means neither stroke left a mark outside
        // its band.
        assertEquals(0, countOff(result, 30, 70));
        // The red stroke must not show in rows 0 to 59, which takes in the whole blue band.
        for (int y = 0; y < 60; y++) {
            for (int x = 0; x < 200; x++) {
                assertNotEquals(RED, result.getPixel(x, y));
            }
        }
        // Undo removes only the latest stroke: blue stays at row 30, and now nothing is off-white
        // outside rows 26 to 34.
        activity.findViewById(R.id.iv_undo_tuya).performClick();
        assertEquals(BLUE, canvas.getBitmap().getPixel(100, 30));
        assertEquals(0, countOff(canvas.getBitmap(), 30, 30));
    }

    @Test
    public void mosaic_pixelates_where_dragged() throws IOException {
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                // Every pixel is different: R follows x, G is twice y, so (10, 20) becomes rgb(10,
                // 40, 128). Neighbouring pixels on a row always differ.
                picture.setPixel(x, y, Color.rgb(x, y * 2, 128));
            }
        }
        PictureEditView canvas = canvas(open(picture));
        canvas.setMode(EditMode.MOSAIC); // no tool of the editor enters MOSAIC
        // Drags along row 50 from x 20 to x 180.
        drag(canvas, 200, 100, 20, 50, 180, 50);

        Bitmap result = canvas.getBitmap();
        int steps = 0;
        for (int x = 40; x < 160; x++) {
            // Untouched, this row would change colour between all 120 pairs of neighbours in x 40
            // to 159; mosaic blocks repeat one colour, so far fewer changes show. Row 10, outside
            // the drag, must keep the original pixels.
            steps += result.getPixel(x, 50) != result.getPixel(x - 1, 50) ? 1 : 0;
            assertEquals(picture.getPixel(x, 10), result.getPixel(x, 10));
        }
        assertTrue("steps: " + steps, steps > 5 && steps < 40);
    }

    @Test
    public void text_becomes_a_sticker_that_moves_scales_turns_and_edits_again() throws IOException {
        MyPicEditActivity activity = open();
        PictureEditView canvas = canvas(activity);
        addText(activity, "Hi");
        // The text sticker is the canvas's first child.
        StickerView sticker = (StickerView) canvas.getChildAt(0);
        assertEquals(BLUE, sticker.getText().getColor());
        assertTrue(sticker.getText().isBackgroundEnabled());
        // Rows -9 ± 4 lie outside the bitmap, so this counts every non-white pixel; more than 50
        // means the text was drawn into the picture's bitmap.
        assertTrue(countOff(canvas.getBitmap(), -9, -9) > 50);

        touch(sticker, MotionEvent.ACTION_DOWN, 10, 10);
        touch(sticker, MotionEvent.ACTION_MOVE, 15, 20);
        touch(sticker, MotionEvent.ACTION_UP, 15, 20);
        // One finger moved from (10, 10) to (15, 20), so the translation is (5, 10).
        assertEquals(5, sticker.getTranslationX(), 0.01);
        assertEquals(10, sticker.getTranslationY(), 0.01);
        // dragged sideways off the picture and let go, it slides back
        touch(sticker, MotionEvent.ACTION_DOWN, 10, 10);
        touch(sticker, MotionEvent.ACTION_MOVE, 5000, 10);
        touch(sticker, MotionEvent.ACTION_UP, 5000, 10);
        // Lets the slide-back animation finish; the sticker is back at (5, 10), where it was
        // before this drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(5, sticker.getTranslationX(), 0.01);
        assertEquals(10, sticker.getTranslationY(), 0.01);

        // two fingers (StickerGestureHandler), then the corner handle (StickerRotateListener)
        touch(sticker, MotionEvent.ACTION_DOWN, 10, 10);
        // Second finger (pointer index 1) down at (30, 10): 20 px from the first finger, along the
        // x axis. Moving it to (10, 50) puts it 40 px away, straight below, which doubles the
        // scale and turns the sticker by 90 degrees.
        sticker.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30, 10));
        sticker.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 10, 50));
        // a further move to the same place turns it no further
        sticker.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 10, 50));
        assertEquals(2, sticker.getScale(), 0.01);
        // Adding 360 before the modulo maps a rotation of -270 to 90 as well.
        assertEquals(90, (sticker.getRotation() + 360) % 360, 0.01);
        sticker.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 50));
        touch(sticker, MotionEvent.ACTION_UP, 10, 10);
        // Child 1 of the sticker is its corner handle; dragging it 30 px must change both the
        // scale and the rotation set by the pinch.
        View handle = sticker.getChildAt(1);
        touch(handle, MotionEvent.ACTION_DOWN, 0, 0);
        touch(handle, MotionEvent.ACTION_MOVE, 30, 0);
        assertNotEquals(2, sticker.getScale(), 0.01);
        assertNotEquals(90, (sticker.getRotation() + 360) % 360, 0.01);

        Dialog edit = tap(sticker);
        EditText field = edit.findViewById(R.id.et_text);
        assertEquals("Hi", field.getText().toString());
        field.setText("Hello");
        edit.findViewById(R.id.tv_done).performClick();
        // Still a single child: editing changes the existing sticker's text and adds no new one.
        assertEquals(1, canvas.getChildCount());
        assertEquals("Hello", sticker.getText().getText());
    }

    @Test
    public void editing_a_text_with_background_again_keeps_its_colour() throws IOException {
        MyPicEditActivity activity = open();
        // Adds a red text sticker with background directly, without going through the dialog.
        activity.onTextEdited(new EditorText("Hi", RED, true), false);
        StickerView sticker = (StickerView) canvas(activity).getChildAt(0);
        Dialog edit = tap(sticker);
        // The reopened dialog must preselect red, and Done must keep red and the background.
        assertEquals(RED, ((ColorGroup) edit.findViewById(R.id.cg_colors)).getCheckColor());
        edit.findViewById(R.id.tv_done).performClick();
        assertEquals(RED, sticker.getText().getColor());
        assertTrue(sticker.getText().isBackgroundEnabled());
    }

    @Test
    public void emoji_panel_lists_emoji_and_a_pick_adds_a_sticker() throws IOException {
        MyPicEditActivity activity = open();
        // The sticker shows the emoji string that the panel's first item holds.
        String emoji = pickEmoji(activity);
        assertEquals(emoji, ((StickerView) canvas(activity).getChildAt(0)).getText().getText());
    }

    @Test
    public void clip_rotates_resets_cancels_and_crops() throws IOException {
        MyPicEditActivity activity = open();
        PictureEditView canvas = canvas(activity);
        ViewSwitcher panel = activity.findViewById(R.id.vs_op);
        clip(activity);
        // Clip shows the second child of the operation panel; cancel returns to DOODLE and the
        // first child, with the picture unchanged.
        assertEquals(1, panel.getDisplayedChild());
        activity.findViewById(R.id.iv_clip_cancel).performClick();
        assertEquals(EditMode.DOODLE, canvas.getMode());
        assertEquals(0, panel.getDisplayedChild());
        assertEquals(200, canvas.getBitmap().getWidth());

        // Rotate then reset then done crops nothing, so the picture stays 200 x 100.
        clip(activity, R.id.iv_clip_rotate, R.id.iv_clip_reset, R.id.iv_clip_done);
        assertEquals(200, canvas.getBitmap().getWidth());
        assertEquals(100, canvas.getBitmap().getHeight());
        // The box spans 100 x 60 of the picture; with a rotation before done, the result is 60
        // wide and 100 high.
        clip(activity, R.id.iv_clip_rotate, R.id.iv_clip_done);
        assertEquals(60, canvas.getBitmap().getWidth());
        assertEquals(100, canvas.getBitmap().getHeight());
        assertEquals(0, panel.getDisplayedChild());

        // back in clip mode leaves clip only; otherwise it closes the editor
        clip(activity);
        activity.onBackPressed();
        assertEquals(EditMode.DOODLE, canvas.getMode());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void frames_draw_a_border_over_the_picture() throws IOException {
        MyPicEditActivity activity = open();
        PictureEditView canvas = canvas(activity);
        // Opens the frame panel, from which each frame is applied in turn.
        activity.findViewById(R.id.ll_frame).performClick();
        for (int frame : new int[]{R.id.iv_frame1, R.id.iv_frame2}) {
            activity.findViewById(frame).performClick();
            Bitmap result = canvas.getBitmap();
            // A frame colours the corner (1, 1) and the bottom edge at (100, 98), but leaves the
            // centre (100, 50) white.
            assertNotEquals(Color.WHITE, result.getPixel(1, 1));
            assertNotEquals(Color.WHITE, result.getPixel(100, 98));
            assertEquals(Color.WHITE, result.getPixel(100, 50));
        }
        activity.findViewById(R.id.iv_undo_frame).performClick();
        // After undoing the frame, no pixel anywhere is off-white again.
        assertEquals(0, countOff(canvas.getBitmap(), -9, -9));
    }

    @Test
    public void preview_writes_a_jpeg_and_its_save_puts_it_in_the_gallery() throws IOException {
        server = new StubServer();
        // Started because a save asks the server for the latest version before writing.
        server.start();
        MyPicEditActivity activity = open();
        drag(canvas(activity), 200, 100, 20, 70, 180, 70);
        activity.findViewById(R.id.tv_prevview).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        File file = new File(intent.getStringExtra("prev_path"));
        assertEquals(FileUtils.getDir(FileUtils.resDesDir), file.getParentFile());
        // The preview file goes to resDesDir, named image_ plus digits and underscores, with a
        // .jpg extension.
        assertTrue(file.getName().matches("image_[\\d_]+\\.jpg"));

        Activity preview = Robolectric.buildActivity(EditPrevViewActivity.class, intent).setup().get();
        // a second tap saves nothing more, and the screen never shows a released bitmap
        preview.findViewById(R.id.tv_save).performClick();
        preview.findViewById(R.id.tv_save).performClick();
        TestSupport.waitFor(preview::isFinishing);
        Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.iv_image)).getDrawable()).getBitmap();
        // If the shown drawable still has a bitmap, it must not be recycled.
        assertTrue(shown == null || !shown.isRecycled());
        assertEquals(app.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        // The single gallery image keeps the red stroke at row 70.
        assertEquals(RED, BitmapFactory.decodeStream(gallery(app)).getPixel(100, 70));
    }

    @Test
    public void save_puts_the_edited_picture_in_the_gallery_and_closes() throws IOException {
        server = new StubServer();
        server.start();
        MyPicEditActivity activity = open();
        drag(canvas(activity), 200, 100, 20, 70, 180, 70);
        activity.findViewById(R.id.tv_save).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        Bitmap saved = BitmapFactory.decodeStream(gallery(app));
        assertEquals(200, saved.getWidth());
        assertEquals(RED, saved.getPixel(100, 70));
    }

    @Test
    public void save_shows_a_mandatory_update_or_a_network_error_instead() throws IOException {
        server = new StubServer();
        server.latestVersion = "1.0.6";
        // A newer version marked as mandatory makes save open the update dialog instead of saving.
        server.mustUpdate = true;
        server.start();
        MyPicEditActivity activity = open();
        activity.findViewById(R.id.tv_save).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        server.stop();
        server = null;
        // With the server stopped, the second save fails with a net_error toast, and the editor
        // stays open.
        activity.findViewById(R.id.tv_save).performClick();
        TestSupport.waitFor(() -> app.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    // ---- helpers, also used by GifEditTest

    private MyPicEditActivity open() throws IOException {
        // The default picture is 200 x 100 and all white, which the size and countOff checks
        // assume.
        return open(plain(200, 100, Color.WHITE));
    }

    private MyPicEditActivity open(Bitmap picture) throws IOException {
        // Every call writes the same cache file, so each test opens its own picture.
        File file = new File(app.getCacheDir(), "picture.png");
        save(picture, file);
        ActivityLauncher.startPicEdit(host, file);
        MyPicEditActivity activity = Robolectric.buildActivity(MyPicEditActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The tool row gets its click listeners only after loading is done, so waiting for them
        // means the editor is ready.
        TestSupport.waitFor(() -> activity.findViewById(R.id.ll_tuya).hasOnClickListeners());
        return activity;
    }

    private static PictureEditView canvas(Activity activity) {
        return activity.findViewById(R.id.image_canvas);
    }

    static Bitmap plain(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    static void save(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the editor sees exactly the pixels the test set; the quality
            // value has no effect for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Types text in the text tool's dialog, in blue on a background. */
    static void addText(Activity activity, String text) {
        activity.findViewById(R.id.ll_add_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_text)).setText(text);
        ((ViewGroup) dialog.findViewById(R.id.cg_colors)).getChildAt(5).performClick();
        dialog.findViewById(R.id.enable_bg_btn).performClick();
        dialog.findViewById(R.id.tv_done).performClick();
        // Drains the main looper so the dialog's result reaches the canvas before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the first emoji of the emoji tool's panel, which then closes. */
    static String pickEmoji(Activity activity) {
        activity.findViewById(R.id.ll_add_emoji).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog panel = ShadowDialog.getLatestDialog();
        // The emoji grid is the first child of the panel's root view; a click on position 0 needs
        // no item view.
        GridView drawer = (GridView) ((ViewGroup) panel.findViewById(R.id.root_view)).getChildAt(0);
        assertTrue(drawer.getAdapter().getCount() > 10);
        drawer.performItemClick(null, 0, 0);
        assertFalse(panel.isShowing());
        return (String) drawer.getAdapter().getItem(0);
    }

    /** Opens clip, spans the box over (50, 20)-(150, 80) and taps the clip panel's buttons. */
    private static void clip(Activity activity, int... buttons) {
        activity.findViewById(R.id.ll_cut).performClick();
        // Spans the box from picture point (50, 20) to (150, 80) before any button is tapped.
        drag(canvas(activity), 200, 100, 50, 20, 150, 80);
        for (int id : buttons) {
            activity.findViewById(id).performClick();
        }
    }

    private static Dialog tap(View sticker) {
        // A down and an up at the same point count as a tap, which opens the sticker's text
        // dialog.
        touch(sticker, MotionEvent.ACTION_DOWN, 10, 10);
        touch(sticker, MotionEvent.ACTION_UP, 10, 10);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Drags across the canvas between two points of the w x h picture it shows as large as fits. */
    static void drag(View canvas, int w, int h, float x0, float y0, float x1, float y1) {
        // Example: canvas 400 x 300, picture 200 x 100 gives scale min(2, 3) = 2, dx 0, dy (300 -
        // 200) / 2 = 50, so picture point (20, 70) is touched at (40, 190).
        float scale = Math.min(canvas.getWidth() / (float) w, canvas.getHeight() / (float) h);
        float dx = (canvas.getWidth() - w * scale) / 2;
        float dy = (canvas.getHeight() - h * scale) / 2;
        for (int i = 0; i <= 5; i++) {
            // Step 0 is the down, steps 1 to 4 are moves in quarter steps, and step 5 lifts at the
            // end point, because Math.min(i, 4) keeps it at step 4's position.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            touch(canvas, action, dx + (x0 + (x1 - x0) * Math.min(i, 4) / 4) * scale, dy + (y0 + (y1 - y0) * Math.min(i, 4) / 4) * scale);
        }
    }

    private static void touch(View view, int action, float x, float y) {
        // A single-pointer event with down time, event time and meta state all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A two-finger event, the first finger at (10, 10). */
    private static MotionEvent pinch(int action, float x1, float y1) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Pointer ids 0 and 1, with the first finger fixed at (10, 10), so the scale and angle
        // follow from where the second finger is.
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = coords[0].y = 10;
        coords[1].x = x1;
        coords[1].y = y1;
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Pixels that are not white, outside 4 rows either side of rows a and b. */
    private static int countOff(Bitmap bitmap, int a, int b) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            // The band check is part of the inner loop's condition, so rows within 4 of a or b are
            // skipped entirely; a or b of -9 skips no row.
            for (int x = 0; x < bitmap.getWidth() && Math.abs(y - a) > 4 && Math.abs(y - b) > 4; x++) {
                n += bitmap.getPixel(x, y) != Color.WHITE ? 1 : 0;
            }
        }
        return n;
    }

    /** The one picture in the media store. */
    static InputStream gallery(Application app) throws IOException {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = app.getContentResolver().query(images, new String[]{MediaStore.MediaColumns._ID}, null, null, null)) {
            // Fails unless the media store holds exactly one image, then opens that image through
            // its content Uri built from its _ID.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return app.getContentResolver().openInputStream(ContentUris.withAppendedId(images, cursor.getLong(0)));
        }
    }
}
