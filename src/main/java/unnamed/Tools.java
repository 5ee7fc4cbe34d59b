package unnamed;

/**
 * Small helpers: the points of a track outline read from a data record, and the entries of a
 * menu given as a bit mask (bit i set means entry i is shown).
 */
public final class Tools {

    // big-endian ints from the record's data, from its offset on
    public static int[] toPoints(DataFile resource) {
        return RaceCanvas.readInts(resource.data, resource.length, resource.offset);
    }

    public static boolean isEnabled(int mask, int entry) {
        return (mask >> entry & 1) != 0;
    }

    // lowest entry whose bit is set
    public static int firstEntry(int mask) {
        int entry = 0;
        while (entry < 31 && !isEnabled(mask, entry)) {
            ++entry;
        }
        return entry;
    }

    // highest entry whose bit is set
    public static int lastEntry(int mask) {
        int entry = 31;
        while (entry > 0 && !isEnabled(mask, entry)) {
            --entry;
        }
        return entry;
    }
}
