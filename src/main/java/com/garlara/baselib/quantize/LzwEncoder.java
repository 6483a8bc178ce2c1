/*
 * Compresses one frame's palette-index pixels into GIF image data with variable-width LZW. encode
 * writes the minimum code size byte, then encodeLoop reads pixels through nextPixel and looks up
 * the longest known string in an open-addressed hash table. Each resulting code goes to writeCode,
 * which packs codes low bit first into bytes that accumulateByte gathers into length-prefixed
 * sub-blocks. Code width starts at colorDepth + 1 bits and grows to 12; once 4096 codes exist, the
 * table is cleared and a clear code is sent.
 */
package com.garlara.baselib.quantize;

import java.io.IOException;
import java.io.OutputStream;

class LzwEncoder {
    private static final int NO_CODE = -1;
    static final int BITS = 12;
    /**
     * 5003 slots exceed the 4096 codes the table can ever hold, so a probe always ends at an empty
     * slot.
     */
    static final int HASH_SIZE = 5003;
    int maxBits = BITS;
    int maxTableSize = 4096;
    private int width;
    private int height;
    private int colorDepth;
    private byte[] pixels;
    // 32-bit composite key: (pixel << maxBits) + prefix code
    int[] hashKeys = new int[HASH_SIZE];
    int[] hashCodes = new int[HASH_SIZE];
    int hashSize = HASH_SIZE;
    int freeEntry = 0;
    boolean clearFlag = false;
    int codeBits;
    int maxCode;
    int initBits;
    int clearCode;
    int eofCode;
    int bitBuffer = 0;
    int bitCount = 0;
    int[] bitMasks = { 0x0000, 0x0001, 0x0003, 0x0007, 0x000F,
            0x001F, 0x003F, 0x007F, 0x00FF,
            0x01FF, 0x03FF, 0x07FF, 0x0FFF,
            0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF };
    int accumCount;
    byte[] accumBuf = new byte[256];
    private int remaining;
    private int pixelPos;

    LzwEncoder(int width, int height, byte[] pixels, int colorDepth) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
        // GIF needs a minimum code size of at least 2, so 1-bit images are encoded as 2-bit.
        this.colorDepth = Math.max(2, colorDepth);
    }

    /**
     * Yields a palette index in 0..255, or -1 (NO_CODE) after width * height pixels, which ends
     * encodeLoop.
     */
    private int nextPixel() {
        if (remaining == 0)
            return -1;
        --remaining;
        return pixels[pixelPos++] & 0xff;
    }

    void accumulateByte(byte c, OutputStream outs) throws IOException {
        accumBuf[accumCount++] = c;
        // Sub-blocks here hold at most 254 data bytes, and flushAccum writes each one preceded by
        // its length.
        if (accumCount >= 254)
            flushAccum(outs);
    }

    /**
     * Called when the table is full. The clear code is still written at the current width, and
     * clearFlag makes writeCode drop back to initBits afterwards.
     */
    void emitReset(OutputStream outs) throws IOException {
        clearHash(hashSize);
        freeEntry = clearCode + 2;
        clearFlag = true;
        writeCode(clearCode, outs);
    }

    void clearHash(int hsize) {
        for (int i = 0; i < hsize; ++i) {
            hashKeys[i] = NO_CODE;
        }
    }

    void encodeLoop(int initCodeSize, OutputStream outs) throws IOException {
        initBits = initCodeSize;
        clearFlag = false;
        codeBits = initBits;
        maxCode = maxCodeForBits(codeBits);
        // For colorDepth 8: initBits 9, clearCode 256, eofCode 257, first free code 258, maxCode
        // 511.
        clearCode = 1 << (initCodeSize - 1);
        eofCode = clearCode + 1;
        freeEntry = clearCode + 2;
        accumCount = 0;
        int current, key;
        int firstPixel;
        int shift, size = hashSize;
        shift = 0;
        // 5003 doubles four times to pass 65536, so shift = 8 - 4 = 4. Then (255 << 4) XOR any
        // code below 4096 stays at most 4095, inside the table.
        while (size < 65536) {
            shift++;
            size *= 2;
        }
        shift = 8 - shift;
        int hashSizeReg = hashSize;
        clearHash(hashSizeReg);
        writeCode(clearCode, outs);
        firstPixel = nextPixel();
        outer_loop: while ((current = nextPixel()) != NO_CODE) {
            key = (current << maxBits) + firstPixel;
            int hashIdx = (current << shift) ^ firstPixel;
            if (hashKeys[hashIdx] == key) {
                firstPixel = hashCodes[hashIdx];
                continue;
            }
            if (hashKeys[hashIdx] >= 0) {
                // The secondary probe steps backward by hashSize - index and wraps around; slot 0
                // uses a step of 1. Empty slots hold -1 and stored keys are non-negative, so >= 0
                // means the slot is occupied.
                int disp = hashSizeReg - hashIdx;
                if (hashIdx == 0)
                    disp = 1;
                do {
                    if ((hashIdx -= disp) < 0)
                        hashIdx += hashSizeReg;
                    if (hashKeys[hashIdx] == key) {
                        firstPixel = hashCodes[hashIdx];
                        continue outer_loop;
                    }
                } while (hashKeys[hashIdx] >= 0);
            }
            // Miss: the longest known string is emitted, the current pixel starts a new one, and
            // prefix+pixel takes the empty slot where the probe stopped.
            writeCode(firstPixel, outs);
            firstPixel = current;
            if (freeEntry < maxTableSize) {
                hashCodes[hashIdx] = freeEntry++;
                hashKeys[hashIdx] = key;
            } else {
                emitReset(outs);
            }
        }
        writeCode(firstPixel, outs);
        writeCode(eofCode, outs);
    }

    void encode(OutputStream os) throws IOException {
        // Sequence written: minimum code size byte, the data sub-blocks, then a zero-length block
        // as terminator.
        os.write(colorDepth);
        remaining = width * height;
        pixelPos = 0;
        encodeLoop(colorDepth + 1, os);
        os.write(0);
    }

    void flushAccum(OutputStream outs) throws IOException {
        if (accumCount > 0) {
            outs.write(accumCount);
            outs.write(accumBuf, 0, accumCount);
            accumCount = 0;
        }
    }

    void writeCode(int code, OutputStream outs) throws IOException {
        // bitCount is below 8 between calls, so the mask keeps only the pending low bits before
        // the new code is ORed above them.
        bitBuffer &= bitMasks[bitCount];

        if (bitCount > 0)
            bitBuffer |= code << bitCount;
        else
            bitBuffer = code;
        bitCount += codeBits;

        while (bitCount >= 8) {
            accumulateByte((byte) (bitBuffer & 0xff), outs);
            bitBuffer >>= 8;
            bitCount -= 8;
        }

        // Width changes only after the code is packed, so they apply from the next code. At 12
        // bits maxCode becomes 4096, which freeEntry never exceeds, so the width stops growing.
        if (freeEntry > maxCode || clearFlag) {
            if (clearFlag) {
                maxCode = maxCodeForBits(codeBits = initBits);
                clearFlag = false;
            } else {
                ++codeBits;
                if (codeBits == maxBits) {
                    maxCode = maxTableSize;
                } else {
                    maxCode = maxCodeForBits(codeBits);
                }
            }
        }
        if (code == eofCode) {
            // Emits the final partial byte, then flushes the last sub-block.
            while (bitCount > 0) {
                accumulateByte((byte) (bitBuffer & 0xff), outs);
                bitBuffer >>= 8;
                bitCount -= 8;
            }
            flushAccum(outs);
        }
    }

    final int maxCodeForBits(int bits) {
        return (1 << bits) - 1;
    }
}
