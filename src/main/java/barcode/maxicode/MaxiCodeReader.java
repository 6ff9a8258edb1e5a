package barcode.maxicode;

import c7.b_2;

import j7.c_2;

import java.util.Map;

import v6.d_2;
import v6.e_2;
import v6.f_2;
import v6.i_2;
import v6.l_2;
import v6.n_2;
import v6.o_2;
import v6.p_2;

/**
 * This implementation can detect and decode a MaxiCode in an image.
 */
public final class MaxiCodeReader implements l_2 {

    private static final p_2[] NO_POINTS = new p_2[0];

    private final c_2 decoder = new c_2();

    @Override
    public n_2 a(v6.c_2 bitmap, Map<e_2, ?> map)
            throws i_2, d_2, f_2 {

        // Only pure images are handled; without the PURE_BARCODE hint, i_2.a() is thrown before
        // any decoding.
        if (map == null || !map.containsKey(e_2.PURE_BARCODE)) {
            throw i_2.a();
        }

        b_2 bits = extractMatrix(bitmap.a());
        c7.e_2 decoderResult = decoder.b(bits, map);
        // No result points are reported for this format.
        n_2 result = new n_2(decoderResult.h(), decoderResult.e(), NO_POINTS, v6.a_2.MAXICODE);
        String ecLevel = decoderResult.b();
        if (ecLevel != null) {
            result.h(o_2.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    @Override
    public void reset() {
        // do nothing
    }

    /**
     * This method detects a code in a "pure" image -- that is, pure monochrome image
     * which contains only an unrotated, unskewed, image of a code, with some white border
     * around it. This is a specialized method that works exceptionally fast in this special
     * case.
     */
    private static b_2 extractMatrix(b_2 image) throws i_2 {
        int[] enclosingRectangle = image.h();
        // No enclosing rectangle means nothing to sample.
        if (enclosingRectangle == null) {
            throw i_2.a();
        }

        // The rectangle array holds left, top, width and height in that order.
        int left = enclosingRectangle[0];
        int top = enclosingRectangle[1];
        int width = enclosingRectangle[2];
        int height = enclosingRectangle[3];
        // Now just read off the bits
        b_2 bits = new b_2(30, 33);
        // 33 rows of 30 modules each.
        for (int y = 0; y < 33; y++) {
            // Samples the middle of each row band, e.g. height 330, y 0: (0 + 165) / 33 = 5, so
            // top + 5.
            int iy = top + (y * height + height / 2) / 33;
            for (int x = 0; x < 30; x++) {
                // Odd rows shift by half a module for the staggered hexagon grid, e.g. width 300,
                // x 0: row 0 reads left + 5, row 1 reads left + 10.
                int ix = left + (x * width + width / 2 + (y & 0x01) * width / 2) / 30;
                if (image.f(ix, iy)) {
                    bits.n(x, y);
                }
            }
        }
        return bits;
    }

}
