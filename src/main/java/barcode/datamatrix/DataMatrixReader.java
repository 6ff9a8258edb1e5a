package barcode.datamatrix;

import c7.b_2;
import c7.g_2;

import g7.d_2;

import java.util.List;
import java.util.Map;

import v6.c_2;
import v6.e_2;
import v6.f_2;
import v6.i_2;
import v6.l_2;
import v6.n_2;
import v6.o_2;
import v6.p_2;

/**
 * This implementation can detect and decode Data Matrix codes in an image.
 */
public final class DataMatrixReader implements l_2 {

    /**
     * One shared empty array, so the pure-barcode path reports no result points without allocating
     * each time.
     */
    private static final p_2[] NO_POINTS = new p_2[0];

    private final d_2 decoder = new d_2();

    /**
     * Locates and decodes a Data Matrix code in an image.
     *
     * @return the decoding result
     * @throws i_2 if a Data Matrix code cannot be found
     */
    @Override
    public n_2 a(c_2 image, Map<e_2, ?> hints)
            throws i_2, v6.d_2, f_2 {
        c7.e_2 decoderResult;
        p_2[] points;
        // Only the key's presence matters, not its value; it skips detection and samples bits
        // straight from the image.
        if (hints != null && hints.containsKey(e_2.PURE_BARCODE)) {
            b_2 bits = extractPureBits(image.a());
            decoderResult = decoder.b(bits);
            points = NO_POINTS;
        } else {
            g_2 detectorResult = new h7.a_2(image.a()).c();
            decoderResult = decoder.b(detectorResult.a());
            points = detectorResult.b();
        }
        n_2 result = new n_2(decoderResult.h(), decoderResult.e(), points,
                v6.a_2.DATA_MATRIX);
        List<byte[]> byteSegments = decoderResult.a();
        if (byteSegments != null) {
            result.h(o_2.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.b();
        if (ecLevel != null) {
            result.h(o_2.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    /**
     * The reader keeps no per-image state, so there is nothing to clear.
     */
    @Override
    public void reset() {
        // do nothing
    }

    /**
     * This method detects a code in a "pure" image -- that is, pure monochrome image
     * which contains only an unrotated, unskewed, image of a code, with some white border
     * around it. This is a special case method for those trying to encode small amounts of
     * data using as few pixels a possible. The method assumes that the pixel size is equal
     * to the "dimension" X and Y values.
     *
     * @param image image to decode
     * @return the bits read from the code
     * @throws i_2 if image can't be decoded
     */
    private static b_2 extractPureBits(b_2 image) throws i_2 {

        int[] leftTopBlack = image.k();
        int[] rightBottomBlack = image.g();
        // Null means no black pixel was found, so there is no code to read.
        if (leftTopBlack == null || rightBottomBlack == null) {
            throw i_2.a();
        }

        int moduleSize = moduleSize(leftTopBlack, image);

        int top = leftTopBlack[1];
        int bottom = rightBottomBlack[1];
        int left = leftTopBlack[0];
        int right = rightBottomBlack[0];

        // Integer division drops any remainder: a 100-pixel span with 10-pixel modules gives 10
        // modules, and 105 pixels still gives 10.
        int matrixWidth = (right - left + 1) / moduleSize;
        int matrixHeight = (bottom - top + 1) / moduleSize;
        if (matrixWidth <= 0 || matrixHeight <= 0) {
            throw i_2.a();
        }

        // Push in the "border" by half the module width so that we start
        // sampling in the middle of the module. Just in case the image is a
        // little off, this will help recover.
        int nudge = moduleSize / 2;
        // With a 7-pixel module the nudge is 3, by integer division.
        top += nudge;
        left += nudge;

        // Now just read off the bits
        b_2 bits = new b_2(matrixWidth, matrixHeight);
        for (int y = 0; y < matrixHeight; y++) {
            int iOffset = top + y * moduleSize;
            for (int x = 0; x < matrixWidth; x++) {
                if (image.f(left + x * moduleSize, iOffset)) {
                    bits.n(x, y);
                }
            }
        }
        return bits;
    }

    /**
     * The module size is the length of the black run going right from the top-left black pixel
     * along its row. It throws if that run reaches the image edge or has length zero.
     */
    private static int moduleSize(int[] leftTopBlack, b_2 image) throws i_2 {
        int width = image.l();
        int x = leftTopBlack[0];
        int y = leftTopBlack[1];
        while (x < width && image.f(x, y)) {
            x++;
        }
        if (x == width) {
            throw i_2.a();
        }

        int moduleSize = x - leftTopBlack[0];
        if (moduleSize == 0) {
            throw i_2.a();
        }
        return moduleSize;
    }

}
