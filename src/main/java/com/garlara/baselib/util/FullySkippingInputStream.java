/*
 * Wraps a stream so a skip request is carried out in full, stopping early only at the end of the
 * stream.
 */
package com.garlara.baselib.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * skip() keeps skipping until n bytes are gone or the stream ends, as BitmapFactory needs.
 */
public class FullySkippingInputStream extends FilterInputStream {

    public FullySkippingInputStream(InputStream in) {
        super(in);
    }

    @Override
    public long skip(long n) throws IOException {
        long total = 0;
        while (total < n) {
            long skipped = in.skip(n - total);
            // The wrapped skip may return 0 before the end, and reading one byte tells the two
            // cases apart. For n = 10, skips of 4, then 0 with a byte read, then 5 give 10.
            if (skipped == 0) {
                if (read() < 0) {
                    break;
                }
                skipped = 1;
            }
            total += skipped;
        }
        return total;
    }
}
