/*
 * Turns a series of Android bitmaps into an animated GIF on a caller's stream. Setters fill fields
 * that start and addFrame read, so size and repeat must be set before start, while quality, delay,
 * dispose and transparency may change between frames. Each addFrame converts the pixels to
 * blue-green-red bytes and has ColorQuantizer build a palette and give each pixel its index. It
 * then writes a control block, a descriptor, the palette and LzwEncoder's data. started gates both
 * addFrame and finish.
 */
package com.garlara.baselib.quantize;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an animated GIF89a: start(), one addFrame() per bitmap, then finish(). Each frame gets its
 * own 256-colour table from ColorQuantizer and is compressed with LzwEncoder.
 */
public class GifEncoder {
    private int width;
    private int height;
    private int transparent = -1;
    private int repeat = -1;
    private int dispose = 0;
    private int sample = 10;
    private int delay = 0;
    private OutputStream out;
    private boolean started = false;

    /**
     * Colour (ARGB) written as transparent, or -1 for none.
     */
    public void setTransparent(int color) {
        transparent = color;
    }

    /**
     * Loop count: 0 loops forever, -1 plays once (no loop extension is written).
     */
    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    /**
     * GIF disposal method for every frame, for example 2 restores the background.
     */
    public void setDispose(int dispose) {
        this.dispose = dispose;
    }

    /**
     * Colour quality from 1 to 256, 256 the best: the colour quantizer reads one pixel in every
     * 2560 / quality, so 256 gives the step of 10 that its comments work through.
     */
    public void setQuality(int quality) {
        // Quality at or below 1 gives a step of 2560, quality above 2560 gives 1, and 128 gives
        // 20.
        sample = Math.max(1, 2560 / Math.max(1, quality));
    }

    /**
     * Delay of each frame in milliseconds. GIF stores hundredths of a second, so 1000 becomes 100.
     */
    public void setDelay(int ms) {
        // Rounds half up: 15 ms gives 2, and 14 ms gives 1.
        delay = Math.round(ms / 10f);
    }

    /**
     * Size of the picture; frames of another size are scaled to it.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Writes the header and the screen descriptor. The stream is left open.
     */
    public boolean start(OutputStream os) {
        out = os;
        try {
            // width and height are read here, so setSize must come first.
            writeString("GIF89a");
            writeShort(width);
            writeShort(height);
            // No global colour table: every frame carries a local one.
            out.write(0);
            // Background colour index and pixel aspect ratio, both left at zero.
            out.write(0);
            out.write(0);
            if (repeat >= 0) {
                // NETSCAPE2.0 application extension holding the loop count.
                out.write(0x21);
                out.write(0xff);
                // Block size 11 for the identifier, then a 3-byte sub-block holding id 1 and the
                // loop count, then the terminator.
                out.write(11);
                writeString("NETSCAPE2.0");
                out.write(3);
                out.write(1);
                writeShort(repeat);
                out.write(0);
            }
            started = true;
        } catch (IOException e) {
            // On a write failure started stays false, so addFrame and finish refuse to run.
            started = false;
        }
        return started;
    }

    public boolean addFrame(Bitmap bitmap) {
        if (!started || bitmap == null) {
            return false;
        }
        // Scaling keeps every frame at the size the screen descriptor declared.
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int count = width * height;
        int[] argb = new int[count];
        // The stride equals width, so argb is filled row by row with no gaps.
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        // ColorQuantizer reads blue, green, red triples.
        byte[] bgr = new byte[count * 3];
        for (int i = 0, k = 0; i < count; i++) {
            int c = argb[i];
            // The low byte of an ARGB int is blue, then green, then red, and alpha is dropped:
            // 0xFF112233 gives 0x33, 0x22, 0x11.
            bgr[k++] = (byte) c;
            bgr[k++] = (byte) (c >> 8);
            bgr[k++] = (byte) (c >> 16);
        }
        ColorQuantizer quantizer = new ColorQuantizer(bgr, bgr.length, sample);
        byte[] colorTab = quantizer.quantize();
        byte[] indexed = new byte[count];
        for (int i = 0, k = 0; i < count; i++, k += 3) {
            indexed[i] = (byte) quantizer.searchIndex(bgr[k] & 0xff, bgr[k + 1] & 0xff, bgr[k + 2] & 0xff);
        }
        // With no transparency, index 0 is still written, but the transparency flag bit stays 0.
        int transIndex = 0;
        if (transparent != -1) {
            transIndex = quantizer.searchIndex(transparent & 0xff, (transparent >> 8) & 0xff, (transparent >> 16) & 0xff);
        }
        try {
            // Graphic control extension: disposal, transparency flag, delay, transparent index.
            out.write(0x21);
            out.write(0xf9);
            out.write(4);
            // Disposal sits in bits 2 to 4 and the transparency flag in bit 0, so dispose 2 with
            // transparency gives 9.
            out.write(((dispose & 7) << 2) | (transparent != -1 ? 1 : 0));
            writeShort(delay);
            out.write(transIndex);
            out.write(0);
            // Image descriptor covering the whole picture, with a 256-entry local colour table.
            out.write(0x2c);
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            // Local table flag plus size field 7, which declares 2^(7+1) = 256 entries, so the
            // table written must supply 768 bytes.
            out.write(0x80 | 7);
            // The quantizer's map is blue, green, red; GIF wants red, green, blue.
            for (int i = 0; i < colorTab.length; i += 3) {
                out.write(colorTab[i + 2]);
                out.write(colorTab[i + 1]);
                out.write(colorTab[i]);
            }
            // A minimum code size of 8 matches the 8-bit palette indices.
            new LzwEncoder(width, height, indexed, 8).encode(out);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Writes the trailer and flushes the stream.
     */
    public boolean finish() {
        if (!started) {
            return false;
        }
        // Cleared before writing, so a second finish returns false even if this write fails. The
        // stream is flushed but not closed.
        started = false;
        try {
            out.write(0x3b);
            out.flush();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    private void writeShort(int value) throws IOException {
        // Little-endian, as GIF stores numbers: 300 is written as 0x2C, then 0x01.
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            // Keeps only the low byte of each char, which holds for the ASCII text passed here.
            out.write((byte) s.charAt(i));
        }
    }
}
