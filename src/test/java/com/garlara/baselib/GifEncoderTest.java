/*
 * Encodes bitmaps through GifSaver.encodeBitmapsToGif and through GifEncoder directly, then parses
 * the bytes with Glide's GifHeaderParser and StandardGifDecoder and checks frame count, size,
 * delay and loop count. Decoded frames are compared with their sources through channelErrors,
 * which walks every pixel's red, green and blue channels and returns the largest difference and
 * their sum; maxError keeps only the largest. Each frame must be advanced to before its delay or
 * bitmap is read, and compared frames must be the same size or channelErrors fails its assertions.
 */
package com.garlara.baselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.garlara.baselib.quantize.GifEncoder;
import com.garlara.baselib.quantize.GifSaver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * GIF encoding (job 22): GifSaver and GifEncoder over ColorQuantizer and LzwEncoder, read back with
 * Glide's GIF decoder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifEncoderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void encoded_gif_reads_back_with_its_frames_size_delay_and_colours() throws IOException {
        // Each row gives one frame's four quadrant colours.
        int[][] palettes = {{Color.WHITE, Color.RED, Color.BLUE, Color.BLACK}, {Color.YELLOW, Color.GREEN, Color.CYAN, Color.MAGENTA}, {Color.GRAY, Color.RED, Color.GREEN, Color.BLUE}};
        List<Bitmap> frames = new ArrayList<>();
        for (int[] colors : palettes) {
            frames.add(quadrants(160, 120, colors));
        }
        File file = new File(app.getCacheDir(), "frames.gif");
        // Delay 120, then width 160 and height 120; the call returns the path it wrote.
        assertEquals(file.getPath(), GifSaver.encodeBitmapsToGif(file.getPath(), frames, 120, 160, 120));

        StandardGifDecoder decoder = decode(Files.readAllBytes(file.toPath()));
        assertEquals(3, decoder.getFrameCount());
        assertEquals(160, decoder.getWidth());
        assertEquals(120, decoder.getHeight());
        // GifSaver writes a loop extension with count 0.
        assertEquals(0, decoder.getNetscapeLoopCount());
        for (Bitmap frame : frames) {
            // advance moves the decoder to the next frame; the delay and bitmap read after it
            // belong to that frame.
            decoder.advance();
            assertEquals(120, decoder.getNextDelay());
            // 8 per channel allows for the colour quantizer's rounding.
            assertTrue(maxError(frame, decoder.getNextFrame()) <= 8);
        }
    }

    /**
     * GifSaver asks for its best colours, so the quantizer learns from enough pixels: eight flat
     * colours come back close and a gradient's mean error per channel stays small.
     */
    @Test
    public void saved_gif_keeps_flat_colours_and_gradients() throws IOException {
        int[] colors = {0xFFD03020, 0xFF20A040, 0xFF3050C0, 0xFFF0E010, 0xFF8020A0, 0xFF10C0C0, 0xFFF08080, 0xFF404040};
        Bitmap flat = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        Bitmap gradient = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                // x / 8 splits the 64 columns into eight bands, one per colour.
                flat.setPixel(x, y, colors[x / 8]);
                // At the far corner x = 63, y = 47 this gives 252, 235 and 220, so every channel
                // stays within 0 to 255.
                gradient.setPixel(x, y, Color.rgb(x * 4, y * 5, (x + y) * 2));
            }
        }
        File file = new File(app.getCacheDir(), "colours.gif");
        List<Bitmap> frames = new ArrayList<>();
        frames.add(flat);
        frames.add(gradient);
        GifSaver.encodeBitmapsToGif(file.getPath(), frames, 100, 64, 48);

        StandardGifDecoder decoder = decode(Files.readAllBytes(file.toPath()));
        decoder.advance();
        assertTrue(maxError(flat, decoder.getNextFrame()) <= 8);
        decoder.advance();
        // Index 1 is the summed error; 64 * 48 * 3 = 9216 channel values make it a mean per
        // channel, which must stay at or under 10.
        assertTrue(channelErrors(gradient, decoder.getNextFrame())[1] / (64 * 48 * 3.0) <= 10);
    }

    /**
     * A frame of many random pixels takes LzwEncoder's codes up to their full 12 bits; a frame of
     * another size is scaled to the GIF's. 55 ms is stored as 6 hundredths.
     */
    @Test
    public void busy_frames_and_frames_of_another_size_read_back_close() {
        // The fixed seed makes the random picture the same on every run.
        Random random = new Random(7);
        int[] colors = new int[16];
        for (int i = 0; i < colors.length; i++) {
            // i * 16 runs 0 to 240 and 255 - i * 16 runs 255 to 15, so the sixteen colours differ;
            // % 256 keeps blue in range.
            colors[i] = Color.rgb(i * 16, 255 - i * 16, (i * 77) % 256);
        }
        Bitmap busy = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 150; y++) {
            for (int x = 0; x < 150; x++) {
                busy.setPixel(x, y, colors[random.nextInt(colors.length)]);
            }
        }
        Bitmap small = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        small.eraseColor(Color.rgb(200, 40, 90));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        encoder.setQuality(256);
        encoder.setDelay(55);
        encoder.setSize(150, 150);
        // Each encoder step returns whether it succeeded, so a failure stops the test at that
        // step.
        assertTrue(encoder.start(out));
        assertTrue(encoder.addFrame(busy));
        assertTrue(encoder.addFrame(small));
        assertTrue(encoder.finish());

        StandardGifDecoder decoder = decode(out.toByteArray());
        assertEquals(2, decoder.getFrameCount());
        decoder.advance();
        // The decoder reports delays in milliseconds, so 6 hundredths read back as 60.
        assertEquals(60, decoder.getNextDelay());
        assertTrue(maxError(busy, decoder.getNextFrame()) <= 8);
        decoder.advance();
        // The expected image is the small frame scaled to 150 x 150 without filtering, which for a
        // flat colour is that colour throughout.
        assertTrue(maxError(Bitmap.createScaledBitmap(small, 150, 150, false), decoder.getNextFrame()) <= 8);
        // Without setRepeat no loop extension is written.
        assertEquals(-1, decoder.getNetscapeLoopCount());
    }

    private static Bitmap quadrants(int w, int h, int[] colors) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Left half adds 0 and right 1, top adds 0 and bottom 2: in 160 x 120, x = 100 and
                // y = 80 give 1 + 2 = colors[3].
                bitmap.setPixel(x, y, colors[(x < w / 2 ? 0 : 1) + (y < h / 2 ? 0 : 2)]);
            }
        }
        return bitmap;
    }

    /**
     * The same buffer feeds the header parser and the decoder; GifBitmapProvider over a
     * BitmapPoolAdapter supplies the frame bitmaps.
     */
    public static StandardGifDecoder decode(byte[] gif) {
        ByteBuffer buffer = ByteBuffer.wrap(gif);
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
        decoder.setData(new GifHeaderParser().setData(buffer).parseHeader(), buffer);
        return decoder;
    }

    /** The largest difference of any channel of any pixel. */
    static int maxError(Bitmap expected, Bitmap actual) {
        return (int) channelErrors(expected, actual)[0];
    }

    /** The largest and the summed difference of every channel of every pixel. */
    private static long[] channelErrors(Bitmap expected, Bitmap actual) {
        assertEquals(expected.getWidth(), actual.getWidth());
        assertEquals(expected.getHeight(), actual.getHeight());
        long[] errors = new long[2];
        for (int y = 0; y < expected.getHeight(); y++) {
            for (int x = 0; x < expected.getWidth(); x++) {
                int a = expected.getPixel(x, y);
                int b = actual.getPixel(x, y);
                // Shifts 0, 8 and 16 take blue, green and red; alpha at 24 is never compared.
                for (int shift = 0; shift < 24; shift += 8) {
                    int error = Math.abs(((a >> shift) & 0xff) - ((b >> shift) & 0xff));
                    errors[0] = Math.max(errors[0], error);
                    errors[1] += error;
                }
            }
        }
        return errors;
    }
}
