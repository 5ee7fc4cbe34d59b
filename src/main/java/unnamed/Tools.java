package unnamed;

/**
 * Small helpers: the points of a track outline read from a data record, and the entries of a
 * menu given as a bit mask (bit i set means entry i is shown).
 */
public final class Tools {

    // big-endian ints from the record's data, from its offset on
    public static int[] toPoints(DataFile resource) {
        byte[] bytes = resource.data;
        int i2 = resource.length;
        int i3 = resource.offset;
        int[] values = new int[i2 >> 2];
        int i4 = 0;
        for (int i5 = 0; i5 < i2; i5 += 4) {
            int i6 = i5 + i3;
            values[i4] = (bytes[i6 + 3] & 0xff) + ((bytes[i6 + 2] & 0xff) << 8) + ((bytes[i6 + 1] & 0xff) << 16)
                    + ((bytes[i6] & 0xff) << 24);
            i4++;
        }
        return values;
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
