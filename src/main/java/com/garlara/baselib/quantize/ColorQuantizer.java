/*
 * Reduces an image's colours to a 256-entry palette using a self-organizing network of colour
 * entries. quantize runs the steps in their required order. learn pulls entries toward sampled
 * pixels, and unbiasNetwork scales them back to 0-255 and tags each entry with its colour number.
 * buildNetIndex then sorts entries by green and fills a lookup table, and getColormap emits the
 * palette. searchIndex maps a pixel to its nearest palette number and relies on the sorted network
 * and the netIndex table that buildNetIndex produces.
 */
package com.garlara.baselib.quantize;

class ColorQuantizer {
    protected static final int ALPHA_SCALE_DIVISOR = 262144;
    protected static final int NET_SIZE = 256;
    protected static final int PRIME_STEP_A = 499;
    protected static final int PRIME_STEP_B = 491;
    protected static final int PRIME_STEP_C = 487;
    protected static final int PRIME_STEP_D = 503;
    protected static final int SAMPLE_LIMIT = 1509;
    protected static final int MAX_CHANNEL_VALUE = 255;
    protected static final int ENTRY_LENGTH = 4;
    protected static final int SAMPLE_DIVISOR = 100;
    protected static final int CHANNEL_SHIFT = 16;
    protected static final int FREQ_BIAS_UNIT = 65536;
    protected static final int ALPHA_RATE_SHIFT = 10;
    protected static final int ALPHA_DIVISOR = 1024;
    protected static final int BIAS_SHIFT = 10;
    protected static final int FREQ_GAIN = 64;
    protected static final int BIAS_UNIT = 65536;
    protected static final int RADIUS_TABLE_SIZE = 32;
    protected static final int RADIUS_SHIFT = 6;
    protected static final int RADIUS_DIVISOR = 64;
    protected static final int MAX_CYCLE_LENGTH = 2048;
    protected static final int ALPHA_DECAY_DIVISOR = 30;
    protected static final int FACTOR_SHIFT = 10;
    protected static final int INIT_ALPHA = 1024;
    protected static final int SIZE_SHIFT = 8;
    protected static final int NET_LIMIT = 256;
    protected static final int MIN_SIZE = 18;
    /**
     * netIndex maps a green value 0-255 to a starting position in the green-sorted network for
     * searchIndex.
     */
    protected int[] netIndex = new int[NET_LIMIT];
    /**
     * bias and freq are per-entry fixed-point counters that contest uses to favour entries that
     * rarely win.
     */
    protected int[] bias = new int[NET_SIZE];
    protected int[] freq = new int[NET_SIZE];
    /**
     * radPower holds the neighbour update weight for each distance from the winner. At the
     * starting alpha of 1024, radPower[0] is 1024*256 = 262144, which is a full step toward the
     * sample.
     */
    protected int[] radPower = new int[RADIUS_TABLE_SIZE];
    /**
     * pixels holds consecutive blue, green, red byte triples, and length is their total byte
     * count.
     */
    protected byte[] pixels;
    protected int length;
    protected int sampleFactor;
    /**
     * Each network entry is {blue, green, red, colour number}. During learning, the colour values
     * are kept shifted left by 4 bits.
     */
    protected int[][] network;
    protected int decayInterval;

    public ColorQuantizer(byte[] thepic, int len, int sample) {

        pixels = thepic;
        length = len;
        sampleFactor = sample;

        network = new int[NET_SIZE][];
        for (int i = 0; i < NET_SIZE; i++) {
            network[i] = new int[ENTRY_LENGTH];
            int[] p = network[i];
            // Entries start as a grey ramp in the scaled space. Entry i gets (i<<12)/256 = 16*i,
            // so entry 128 starts at 2048 on all three channels, and each freq starts at 65536/256
            // = 256.
            p[0] = p[1] = p[2] = (i << 12) / NET_SIZE;
            freq[i] = FREQ_BIAS_UNIT / NET_SIZE;
            bias[i] = 0;
        }
    }

    protected void alterNeighbors(final int rad, final int pos, final int blue, final int green, final int red) {
        // lo and hi are exclusive bounds clamped to -1 and NET_SIZE, so the touched entries run
        // from pos-rad+1 to pos+rad-1 and stay inside the array.
        int lo = pos - rad;
        if (lo < -1) lo = -1;
        int hi = pos + rad;
        if (hi > NET_SIZE) hi = NET_SIZE;

        int i = pos + 1;
        int j = pos - 1;
        int k = 1;
        // Walks outward one step on each side per pass, using radPower[k] at distance k, so nearer
        // entries move further.
        while ((i < hi) || (j > lo)) {
            int a = radPower[k++];
            if (i < hi) {
                int[] p = network[i++];
                try {
                    // The weight a over 262144 is the fraction of the gap moved toward the sample.
                    // For example, a = 196608 moves the entry three quarters of the way.
                    p[0] -= a * (p[0] - blue) / ALPHA_SCALE_DIVISOR;
                    p[1] -= a * (p[1] - green) / ALPHA_SCALE_DIVISOR;
                    p[2] -= a * (p[2] - red) / ALPHA_SCALE_DIVISOR;
                } catch (Exception e) {
                }
            }
            if (j > lo) {
                int[] p = network[j--];
                try {
                    p[0] -= a * (p[0] - blue) / ALPHA_SCALE_DIVISOR;
                    p[1] -= a * (p[1] - green) / ALPHA_SCALE_DIVISOR;
                    p[2] -= a * (p[2] - red) / ALPHA_SCALE_DIVISOR;
                } catch (Exception e) {
                }
            }
        }
    }


    protected void alterSingle(final int alpha, final int pos, final int blue, final int green, final int red) {

        // alter hit neuron
        int[] n = network[pos];
        // Moves the winner by alpha/1024 of its gap to the sample. At alpha 1024 it lands on the
        // sample, and the step shrinks as alpha decays.
        n[0] -= alpha * (n[0] - blue) / ALPHA_DIVISOR;
        n[1] -= alpha * (n[1] - green) / ALPHA_DIVISOR;
        n[2] -= alpha * (n[2] - red) / ALPHA_DIVISOR;
    }

    public byte[] getColormap() {
        // Three bytes per entry, written in the same blue, green, red order in which learn reads
        // the input.
        byte[] map = new byte[NET_SIZE * 3];
        int[] index = new int[NET_SIZE];
        // Inverts the reordering done by buildNetIndex: index[c] is where colour number c now
        // sits. The map therefore lists colours by number, matching what searchIndex returns,
        // provided unbiasNetwork has set those numbers.
        for (int i = 0; i < NET_SIZE; i++) {
            index[network[i][3]] = i;
        }
        int k = 0;
        for (int i = 0; i < NET_SIZE; i++) {
            int j = index[i];
            map[k++] = (byte) (network[j][0]);
            map[k++] = (byte) (network[j][1]);
            map[k++] = (byte) (network[j][2]);
        }
        return map;
    }

    /**
     * Finds two winners by Manhattan distance: the nearest entry, and the entry nearest after its
     * bias is subtracted. Only the latter is returned, and learn moves that one.
     */
    protected int contest(final int blue, final int green, final int red) {
        int bestDist = Integer.MAX_VALUE;
        int bestBiasDist = bestDist;
        int bestPos = -1;
        int bestBiasPos = bestPos;

        for (int i = 0; i < NET_SIZE; i++) {
            int[] n = network[i];
            int dist = n[0] - blue;
            if (dist < 0) dist = -dist;
            int a = n[1] - green;
            if (a < 0) a = -a;
            dist += a;
            a = n[2] - red;
            if (a < 0) a = -a;
            dist += a;
            if (dist < bestDist) {
                bestDist = dist;
                bestPos = i;
            }
            // bias>>12 brings the bias into distance units, so an entry with a large bias can beat
            // a slightly nearer one.
            int biasdist = dist - (bias[i] >> 12);
            if (biasdist < bestBiasDist) {
                bestBiasDist = biasdist;
                bestBiasPos = i;
            }
            // Every entry's freq decays by 1/1024 of itself on each call, and its bias rises by
            // that amount times 1024, so entries that keep losing gain an advantage.
            int betafreq = freq[i] >> 10;
            freq[i] -= betafreq;
            bias[i] += betafreq << 10;
        }
        // The truly nearest entry gets a higher frequency and a lower bias, which makes it less
        // likely to win the biased contest next time.
        freq[bestPos] += FREQ_GAIN;
        bias[bestPos] -= BIAS_UNIT;

        return bestBiasPos;
    }

    /**
     * Selection-sorts the entries ascending by green, swapping all four fields so each colour
     * keeps its number.
     */
    public void buildNetIndex() {

        int previousCol = 0;
        int startPos = 0;
        for (int i = 0; i < NET_SIZE; i++) {
            int[] p = network[i];
            int smallpos = i;
            int smallval = p[1]; // index on g
            // find smallest in i..netsize-1
            for (int j = i + 1; j < NET_SIZE; j++) {
                int[] q = network[j];
                if (q[1] < smallval) {
                    smallpos = j;
                    smallval = q[1]; // index on g
                }
            }
            int[] q = network[smallpos];
            // swap p (i) and q (smallpos) entries
            if (i != smallpos) {
                int j = q[0];
                q[0] = p[0];
                p[0] = j;
                j = q[1];
                q[1] = p[1];
                p[1] = j;
                j = q[2];
                q[2] = p[2];
                p[2] = j;
                j = q[3];
                q[3] = p[3];
                p[3] = j;
            }
            // smallval entry is now in position i

            if (smallval != previousCol) {
                // When green changes, the finished run's netIndex entry is the midpoint of its
                // positions. A run starting at 10 that ends when i reaches 14 gives (10+14)>>1 =
                // 12, and skipped green values point at i, the first entry of the new run.
                netIndex[previousCol] = (startPos + i) >> 1;
                for (int j = previousCol + 1; j < smallval; j++) netIndex[j] = i;
                previousCol = smallval;
                startPos = i;
            }
        }
        // The last run uses 255 as its end, and green values above the largest one present point
        // at the last entry.
        netIndex[previousCol] = (startPos + MAX_CHANNEL_VALUE) >> 1;
        for (int j = previousCol + 1; j < NET_LIMIT; j++) netIndex[j] = MAX_CHANNEL_VALUE;
    }

    public void learn() {
        // Inputs shorter than 1509 bytes are read in full instead of being sampled.
        if (length < SAMPLE_LIMIT) sampleFactor = 1;
        // decayInterval grows with sparser sampling. sampleFactor 10 gives 30 + 9/3 = 33, so alpha
        // drops by about 1/33 at each decay.
        decayInterval = ALPHA_DECAY_DIVISOR + (sampleFactor - 1) / 3;
        int p = 0;
        int lengthCount = length;
        // samplePixels is the number of training samples, and delta spaces the decays evenly over
        // them. For example, 300000 bytes at factor 10 gives 10000 samples and a decay every 100.
        int samplePixels = lengthCount / (3 * sampleFactor);
        int delta = samplePixels / SAMPLE_DIVISOR;
        int alpha = INIT_ALPHA;
        int radius = 2048; // RADIUS_TABLE_SIZE << RADIUS_SHIFT

        int rad = RADIUS_TABLE_SIZE;
        for (int i = 0; i < rad; i++)
            radPower[i] = alpha * (((rad * rad - i * i) * 256) / (rad * rad));

        int step;
        // The step is 3 times the first of 499, 491, 487 that does not divide the length, or 503
        // otherwise. Wrapping around then lands on scattered pixels instead of repeating a short
        // cycle, while small inputs step through every pixel.
        if (lengthCount < SAMPLE_LIMIT) {
            step = 3;
        } else if ((lengthCount % PRIME_STEP_A) != 0) {
            step = PRIME_STEP_A * 3;
        } else if ((lengthCount % PRIME_STEP_B) != 0) {
            step = PRIME_STEP_B * 3;
        } else {
            if ((lengthCount % PRIME_STEP_C) != 0) {
                step = PRIME_STEP_C * 3;
            } else {
                step = PRIME_STEP_D * 3;
            }
        }

        int i = 0;
        while (i < samplePixels) {
            // Channels are shifted left by 4 bits to match the network's scale.
            int blue = (pixels[p + 0] & 0xff) << 4;
            int green = (pixels[p + 1] & 0xff) << 4;
            int red = (pixels[p + 2] & 0xff) << 4;
            int j = contest(blue, green, red);
            alterSingle(alpha, j, blue, green, red);
            if (rad != 0)
                alterNeighbors(rad, j, blue, green, red);
            p += step;
            // Once p passes the end, it is moved back by the full length.
            if (p >= lengthCount) p -= length;
            i++;
            // With fewer than 100 samples delta would be 0. Forcing it to 1 avoids a modulo by
            // zero and decays after every sample.
            if (delta == 0) delta = 1;
            if (i % delta == 0) {
                alpha -= alpha / decayInterval;
                // radius shrinks by 1/30 per decay, and rad is radius/64. From 2048, the first
                // decay gives 2048-68 = 1980 and rad 30.
                radius -= radius / ALPHA_DECAY_DIVISOR;
                rad = radius >> RADIUS_SHIFT;
                // Once rad is 1 or less, neighbours are no longer updated.
                if (rad <= 1) rad = 0;
                for (int k = 0; k < rad; k++)
                    radPower[k] = alpha * (((rad * rad - k * k) * 256) / (rad * rad));
            }
        }
    }

    /**
     * Returns the colour number of the entry nearest to the given 0-255 channels by Manhattan
     * distance. It needs buildNetIndex to have run, and green must lie within 0-255.
     */
    public int searchIndex(final int blue, final int green, final int red) {
        int bestDist = 1000; // biggest possible dist is 256*3
        int best = -1;
        int i = netIndex[green]; // index on g
        int j = i - 1; // start at netIndex[green] and work outwards

        // Scans up and down from the start position. Since entries are sorted by green, a
        // direction stops once its green gap alone reaches bestDist, because no later entry on
        // that side can be nearer.
        while ((i < NET_SIZE) || (j >= 0)) {
            if (i < NET_SIZE) {
                int[] p = network[i];
                int dist = p[1] - green; // inx key
                if (dist >= bestDist) {
                    i = NET_SIZE;
                } else {
                    i++;
                    if (dist < 0) dist = -dist;
                    int a = p[0] - blue;
                    if (a < 0) a = -a;
                    dist += a;
                    // Red is added only while the partial sum is still below bestDist.
                    if (dist < bestDist) {
                        a = p[2] - red;
                        if (a < 0) a = -a;
                        dist += a;
                        if (dist < bestDist) {
                            bestDist = dist;
                            best = p[3];
                        }
                    }
                }
            }
            if (j >= 0) {
                int[] p = network[j];
                int dist = green - p[1]; // inx key - reverse dif
                if (dist >= bestDist) {
                    j = -1;
                } else {
                    j--;
                    if (dist < 0) dist = -dist;
                    int a = p[0] - blue;
                    if (a < 0) a = -a;
                    dist += a;
                    if (dist < bestDist) {
                        a = p[2] - red;
                        if (a < 0) a = -a;
                        dist += a;
                        if (dist < bestDist) {
                            bestDist = dist;
                            best = p[3];
                        }
                    }
                }
            }
        }
        return (best);
    }

    public byte[] quantize() {
        // Learn colormap from image
        learn();
        // Unbias the network and record colour indices
        unbiasNetwork();
        // Build colormap index data structures
        buildNetIndex();
        // return colormap
        return getColormap();
    }

    /**
     * Shifts each channel right by 4 bits, undoing learn's scaling back to 0-255. It also stores
     * each entry's current position as its colour number before buildNetIndex reorders the
     * entries.
     */
    public void unbiasNetwork() {
        for (int i = 0; i < NET_SIZE; i++) {
            network[i][0] >>= 4;
            network[i][1] >>= 4;
            network[i][2] >>= 4;
            network[i][3] = i; // record colour no
        }
    }
}
