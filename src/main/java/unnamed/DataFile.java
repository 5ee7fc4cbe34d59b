package unnamed;

/**
 * A loaded raw record (data-file types 2, 3, 4, 6 and 7): its bytes are data[offset] onwards,
 * length of them. Resources.readRecord makes one per record with offset 0.
 */
public final class DataFile {
    public byte[] data;
    public int offset;
    public int length;
}
