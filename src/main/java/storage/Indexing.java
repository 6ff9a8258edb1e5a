package storage;

/**
 * Index arithmetic of paged files: an item index splits into a page number (the high bits) and
 * an entry within that page (the low bits).
 */
public final class Indexing {
    private Indexing() {
    }

    /** The page that holds item index when a page holds 2^bits items. */
    public static long pageOf(long index, int bits) {
        return index >>> bits;
    }

    /** The position of item index inside its page when a page holds 2^bits items. */
    public static long entryOf(long index, int bits) {
        return index & ((1L << bits) - 1);
    }

    /** The byte offset of an entry whose slots are 2^shift bytes long. */
    public static long toByteOffset(long entry, int shift) {
        return entry << shift;
    }
}
