/*
 * Writes three plain 160×120 PNG frames in white, yellow and cyan, and launches GifEditActivity
 * through ActivityLauncher.startGifEdit with 200 and "edited.gif". The started Intent is replayed
 * into Robolectric from the plain host activity. Edits are made with PictureEditTest's helpers.
 * Preview and Save run a frame loop that is timed on the main looper, so runUntil advances the
 * looper clock while it polls. The GIFs produced are decoded with GifEncoderTest.decode and
 * compared per colour channel with a tolerance of 12, since GIF palette reduction shifts colours;
 * native graphics mode gives the bitmaps real pixels.
 */
package com.garlara.emojipro;

import static com.garlara.baselib.GifEncoderTest.decode;
import static com.garlara.emojipro.PictureEditTest.BLUE;
import static com.garlara.emojipro.PictureEditTest.RED;
import static com.garlara.emojipro.PictureEditTest.plain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.garlara.baselib.editor.PictureEditView;
import com.garlara.baselib.quantize.GifSaver;
import com.garlara.baselib.util.FileUtils;
import com.garlara.emojipro.activity.GifEditActivity;
import com.garlara.emojipro.activity.GifPrevEditActivity;
import com.garlara.emojipro.activity.GifPrevViewActivity;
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
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The GIF editor and its preview (jobs 9, 10), and GifPrevEditActivity's Start, started through
 * ActivityLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifEditTest {

    /**
     * One frame per entry, in this order, so every encoded GIF is expected to hold three frames:
     * frame 0 white, frame 1 yellow, frame 2 cyan.
     */
    private static final int[] BACKGROUNDS = {Color.WHITE, Color.YELLOW, Color.CYAN};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Caller for ActivityLauncher; the Intent it starts is read back with shadowOf(host) and used
     * to build the activity under test.
     */
    private final Activity host = Robolectric.setupActivity(Activity.class);
    /**
     * Null unless a test goes through the version check; tearDown skips it then.
     */
    private StubServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void opens_sized_to_the_first_frame_without_clip_and_undo_works() throws IOException {
        GifEditActivity activity = open();
        PictureEditView canvas = activity.findViewById(R.id.image_canvas);
        // The canvas takes the first frame's 160×120 size.
        assertEquals(160, canvas.getWidth());
        assertEquals(120, canvas.getHeight());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_cut).getVisibility());

        PictureEditTest.drag(canvas, 160, 120, 20, 100, 140, 100);
        // The stroke passes through (80, 100); that pixel is red after drawing and white again
        // after undo.
        assertEquals(RED, canvas.getBitmap().getPixel(80, 100));
        activity.findViewById(R.id.iv_undo_tuya).performClick();
        assertEquals(Color.WHITE, canvas.getBitmap().getPixel(80, 100));
    }

    @Test
    public void preview_encodes_every_frame_with_the_edits_and_again_from_the_first() throws Exception {
        GifEditActivity activity = open();
        PictureEditView canvas = activity.findViewById(R.id.image_canvas);
        PictureEditTest.drag(canvas, 160, 120, 20, 100, 140, 100);
        PictureEditTest.addText(activity, "Hi");
        PictureEditTest.pickEmoji(activity);
        // The text and the emoji each add one child view to the canvas.
        assertEquals(2, canvas.getChildCount());
        activity.findViewById(R.id.ll_frame).performClick();
        activity.findViewById(R.id.iv_frame1).performClick();

        activity.findViewById(R.id.tv_prevview).performClick();
        // After 300 ms of looper time, the loop has reported one frame of three, which shows as
        // 33% while the progress overlay is visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_progress).getVisibility());
        assertEquals("33%", ((TextView) activity.findViewById(R.id.tv_progress)).getText().toString());
        StandardGifDecoder decoder = decode(previewed(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.fl_progress).getVisibility());
        assertEquals(3, decoder.getFrameCount());
        assertEquals(160, decoder.getWidth());
        assertEquals(120, decoder.getHeight());
        for (int background : BACKGROUNDS) {
            // The decoder starts before the first frame; advance moves it onto each frame in turn,
            // in BACKGROUNDS order.
            decoder.advance();
            // Matches the 200 passed to startGifEdit for every frame.
            assertEquals(200, decoder.getNextDelay());
            Bitmap frame = decoder.getNextFrame();
            assertClose(background, frame.getPixel(20, 20));
            assertClose(RED, frame.getPixel(80, 100));
            assertClose(0xFFFF6A00, frame.getPixel(1, 60)); // frame 1's border
            int blue = 0;
            for (int x = 0; x < 160; x++) {
                // The added items must cross row 60 in every frame; more than 10 pixels close to
                // BLUE on that row show them.
                blue += close(BLUE, frame.getPixel(x, 60)) ? 1 : 0;
            }
            assertTrue(blue > 10);
        }

        // A second preview must restart from frame 0: its first decoded frame is white again, not
        // a continuation of the earlier run.
        activity.findViewById(R.id.tv_prevview).performClick();
        decoder = decode(previewed(activity));
        assertEquals(3, decoder.getFrameCount());
        decoder.advance();
        assertClose(Color.WHITE, decoder.getNextFrame().getPixel(20, 20));
    }

    @Test
    public void save_encodes_puts_the_gif_in_the_gallery_and_closes() throws Exception {
        server = new StubServer();
        server.start();
        GifEditActivity activity = open();
        // tapped twice before the version check answers: one run of the frames, one GIF
        activity.findViewById(R.id.tv_save).performClick();
        activity.findViewById(R.id.tv_save).performClick();
        // The activity finishing marks the end of the save; runUntil keeps the frame loop's timers
        // moving meanwhile.
        runUntil(activity::isFinishing);
        assertEquals(app.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        StandardGifDecoder decoder = decode(read(PictureEditTest.gallery(app)));
        // Three frames prove the double tap produced one run of the frames rather than two
        // appended runs.
        assertEquals(3, decoder.getFrameCount());
        decoder.advance();
        // Two advances land on frame index 1, the yellow one.
        decoder.advance();
        assertClose(Color.YELLOW, decoder.getNextFrame().getPixel(20, 20));
    }

    @Test
    public void save_shows_a_mandatory_update_or_a_network_error_instead() throws Exception {
        server = new StubServer();
        server.latestVersion = "1.0.6";
        server.mustUpdate = true;
        server.start();
        GifEditActivity activity = open();
        activity.findViewById(R.id.tv_save).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        server.stop();
        // Nulled after stopping, so tearDown does not stop it again.
        server = null;
        activity.findViewById(R.id.tv_save).performClick();
        runUntil(() -> app.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        // A failed check leaves the editor open, with its progress overlay hidden.
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_progress).getVisibility());
    }

    @Test
    public void gif_preview_shows_the_gif_and_saves_it_to_the_gallery() throws Exception {
        server = new StubServer();
        server.start();
        File file = gifFile();
        ActivityLauncher.startGifPrevView(host, file.getPath());
        Activity preview = Robolectric.buildActivity(GifPrevViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ImageView image = preview.findViewById(R.id.iv_img);
        TestSupport.waitFor(() -> image.getDrawable() != null);
        preview.findViewById(R.id.tv_save).performClick();
        TestSupport.waitFor(preview::isFinishing);
        assertEquals(app.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        // The gallery copy must be byte-for-byte the GIF file the preview was opened with.
        assertArrayEquals(Files.readAllBytes(file.toPath()), read(PictureEditTest.gallery(app)));
    }

    @Test
    public void start_pressed_again_sends_every_frame_once() throws Exception {
        ActivityLauncher.startGifPrevEdit(host, gifFile().getPath());
        Activity activity = Robolectric.buildActivity(GifPrevEditActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Runs twice, so Start can be pressed again after the first launch.
        for (int i = 0; i < 2; i++) {
            // a double tap decodes once
            activity.findViewById(R.id.tv_start).performClick();
            activity.findViewById(R.id.tv_start).performClick();
            TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            // Two paths in "giffile", one per frame of the two-frame gifFile.
            assertEquals(2, shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("giffile").size());
        }
        long until = System.currentTimeMillis() + 1000;
        // Waits 1 s of wall-clock time so that any launch queued by the double taps would have
        // shown up.
        TestSupport.waitFor(() -> System.currentTimeMillis() > until);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // ---- helpers

    private GifEditActivity open() throws IOException {
        ArrayList<String> files = new ArrayList<>();
        for (int i = 0; i < BACKGROUNDS.length; i++) {
            // Frames go into the cache dir as frame0..frame2.png; their paths are passed in
            // BACKGROUNDS order.
            File file = new File(app.getCacheDir(), "frame" + i + ".png");
            PictureEditTest.save(plain(160, 120, BACKGROUNDS[i]), file);
            files.add(file.getPath());
        }
        ActivityLauncher.startGifEdit(host, files, 200, "edited.gif");
        return Robolectric.buildActivity(GifEditActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private File gifFile() {
        File file = new File(app.getCacheDir(), "two.gif");
        // Two plain 40×30 bitmaps, red then blue, encoded into one GIF in the cache dir.
        GifSaver.encodeBitmapsToGif(file.getPath(), Arrays.asList(plain(40, 30, Color.RED), plain(40, 30, Color.BLUE)), 100, 40, 30);
        return file;
    }

    /** Runs the frame loop and the encoding to the GifPrevViewActivity opened; returns its GIF. */
    private byte[] previewed(GifEditActivity activity) throws Exception {
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GifPrevViewActivity.class.getName(), intent.getComponent().getClassName());
        File file = new File(intent.getStringExtra("prev_path"));
        // The output lands in FileUtils.downloadDir under the name given to startGifEdit.
        assertEquals(new File(FileUtils.getDir(FileUtils.downloadDir), "edited.gif"), file);
        return Files.readAllBytes(file.toPath());
    }

    /** TestSupport.waitFor that also moves the main looper's clock on, for the frame loop's delays. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after 20 s of wall-clock time.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Each round moves the looper clock 100 ms, so a 200 ms frame delay needs two rounds.
            // The 10 ms real sleep lets background encoding threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static byte[] read(java.io.InputStream in) throws IOException {
        // Closes the given stream when done, so callers can pass a freshly opened gallery stream.
        try (java.io.InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private static boolean close(int a, int b) {
        // Checks only the low three bytes (blue, green, red) and ignores alpha. For example,
        // 0xFFFF0000 against 0xFFF40A05 differs by 11, 10 and 5, so the two are close.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs(((a >> shift) & 0xff) - ((b >> shift) & 0xff)) > 12) {
                return false;
            }
        }
        return true;
    }

    private static void assertClose(int expected, int actual) {
        // The message shows both colours in hex when the check fails.
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), close(expected, actual));
    }
}
