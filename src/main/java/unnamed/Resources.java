/*
 * The resource loader and cache (the single object Engine.current). configure(type, count,
 * bufferSize, dataFile) sets it up and makes it idle (status 2). loadIds hands it a list of keys and
 * makes it busy (status 6); Engine calls advance once per frame, which loads one key per call from
 * the packed data file (or the text labels for a text-slot key) and sets status back to 2 after the
 * last one. The loaded objects are kept by id: images (loadImage), raw records (loadData) and
 * frame sheets (findObject), until releaseIds drops them. It also reads and writes the record
 * stores.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class Resources {
    /**
     * Text file stems per language: the text file is baseName + "cUItext_" +
     * cuiNames[language] + cuiSuffix.
     */
    public static final String[] cuiNames = {"en", "fr", "it", "de", "es"};
    /**
     * dataFileName, baseName and dataFileSuffix are joined in advance to form the resource path of
     * the packed data file. dataFileName is set by configure (RaceCanvas passes "x").
     */
    private static String dataFileName;
    private static String baseName = "/";
    /**
     * Shared scratch buffer: readRecord decodes type-1 images from it, advance reads the whole
     * text resource into it and loadImage(long,long) joins the two chunks of a car image in it, so
     * its length limits all three.
     */
    private static byte[] buffer;
    private static String dataFileSuffix = "";
    private static String cuiSuffix = "";
    /**
     * The label whose '#' is replaced by Engine.version when the text is loaded.
     */
    private static int versionLabel;
    /**
     * How many labels the text file holds; set by setLabelCount.
     */
    private static int labelCount;
    /**
     * The text labels, loaded for the text-slot key.
     */
    public static ByteText[] labels;

    /**
     * The loader's state: 0 before configure, 2 idle (ready for loadIds), 6 loading.
     */
    public int status;
    /**
     * The language: which text file the text slot loads.
     */
    public int language;
    /**
     * Loaded objects, each under the id in the same index of indices (0 = free); loadedCount is
     * the number of entries.
     */
    private int[] indices;
    private Object[] objects;
    private int loadedCount;
    private DataInputStream dataStream;
    private InputStream inputStream;
    private int retriesLeft;
    private int itemIndex;
    /**
     * Added to the progress, as a quarter; nothing sets it.
     */
    private int progressBonus;
    private long pendingKey;
    /**
     * Each key packs a byte offset into the data file in its high 32 bits, or -1 for a text slot,
     * and an object key or child index in its low 32 bits.
     */
    private long[] slots;

    /**
     * Sets the number of labels the text slot parses: count (148, so labels 0..147). Every path
     * to the text load passes here first (RaceCanvas states 20, 21 and 4). The other three numbers
     * name labels 127, 134 and 135, which nothing reads back.
     */
    public static void setLabelCount(int count, int label1, int label2, int label3) {
        labelCount = count;
    }

    /**
     * Resets the containers to the given count and always returns 0. Setting status to 2 is what
     * lets a later loadIds call succeed.
     */
    public int configure(int type, int count, int bufferSize, String dataFile) {
        dataFileName = dataFile;
        indices = new int[count];
        objects = new Object[count];
        this.loadedCount = count;
        buffer = new byte[bufferSize];
        status = 2;
        retriesLeft = 3;
        return 0;
    }

    public int progress() {
        // Idle counts as complete. While loading, the value is derived from the key count and the
        // itemIndex progress.
        if (status == 2) {
            return 100;
        } else if (status == 6 && slots.length > 0 && itemIndex > 0) {
            // With 5 values and itemIndex 2, step is 200, the quotient is 50, and scaled is 3*12 =
            // 36, to which progressBonus/4 is added.
            int step = 100 * (slots.length - 1) / itemIndex;
            int quotient = 10000 / step;
            int scaled = 3 * (quotient / 4);
            return scaled + progressBonus / 4;
        } else {
            return 0;
        }
    }

    public int loadIds(long[] values) {
        // Accepts keys only in state 2. It then stores the array, resets progress and moves to state
        // 6. Any other state returns -1 and changes nothing.
        if (status != 0) {
            if (status == 2) {
                ArrayUtil.collectGarbage();
                this.slots = values;
                itemIndex = 0;
                status = 6;
                return 0;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Text-slot keys (high word -1) are skipped.
     */
    public int releaseIds(long[] ids) {
        for (int i = 0; i < ids.length; i++) {
            if ((int) (ids[i] >> 32) != -1)
                releaseKey(ids[i]);
        }
        return 0;
    }

    public Image loadImage(long id) {
        return (Image) findObject((int) id);
    }

    // joins two stored image chunks into one buffer and decodes it
    public Image loadImage(long headerId, long bodyId) {
        DataFile header = (DataFile) findObject((int) headerId);
        System.arraycopy(header.data, header.offset, buffer, 33, header.length);
        int position = 33 + header.length;
        DataFile body = (DataFile) findObject((int) bodyId);
        System.arraycopy(body.data, body.offset, buffer, position, body.length);
        int end = position + (body.length - 33);
        System.arraycopy(buffer, end, buffer, 0, 33);
        return Image.createImage(buffer, 0, end);
    }

    public DataFile loadData(long id) {
        return (DataFile) findObject((int) id);
    }

    /**
     * The loaded object with this id (an Image, a DataFile or a frame-sheet Sprite), or null.
     */
    public Object findObject(int id) {
        for (int i = 0; i < this.loadedCount; i++) {
            if (this.indices[i] == id) {
                return this.objects[i];
            }
        }
        return null;
    }

    private void storeObject(int id, Object object) {
        for (int i = 0; i < this.loadedCount; i++) {
            if (this.indices[i] == 0) {
                this.indices[i] = id;
                this.objects[i] = object;
                break;
            }
        }
    }

    private int releaseKey(long key) {
        int result = 0;

        int id = (int) key;
        Object released = null;
        for (int i = 0; i < this.loadedCount; i++) {
            if (this.indices[i] == id) {
                this.indices[i] = 0;
                released = this.objects[i];
                this.objects[i] = null;

                break;
            }
        }
        if (released != null)
            result = 0;
        else
            result = -1;
        return result;
    }

    /**
     * Decodes one record of the given type, payload length and key, and stores the result. Types
     * 5, 8, 10 and unknown types store nothing and read none of the payload.
     */
    private void readRecord(byte type, DataInputStream in, int length, long key) throws IOException {
        switch (type) {
            case 1:
                // Image bytes are staged in buffer, so an image payload must not exceed that
                // buffer.
                in.readFully(buffer, 0, length);
                storeObject((int) key, Image.createImage(buffer, 0, length));
                return;
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
                // Raw payloads are wrapped in a fresh object whose offset is the start and length
                // the size.
                byte[] bytes = new byte[length];
                in.readFully(bytes, 0, length);
                DataFile record = new DataFile();
                record.data = bytes;
                record.offset = 0;
                record.length = length;
                storeObject((int) key, record);
                return;
            case 5:
            case 8:
            case 10:
            default:
                return;
            case 9:
                // container record: a sequence of nested records
                int position = 4;
                in.readFully(new byte[4], 0, 4);
                while (position < length) {
                    int childLength = in.readInt();
                    long childKey = in.readInt();
                    position += childLength + 4 + 4 + 1;
                    readRecord(in.readByte(), in, childLength, childKey);
                }
                return;
            case 11:
                // Layout: a table length, that many bytes of big-endian shorts, and the rest is
                // image data. For length=100 and tableLength=20 that gives 10 shorts and 76 image bytes.
                int tableLength = in.readInt();
                byte[] table = new byte[tableLength];
                int imageLength = length - 4 - tableLength;
                in.readFully(table, 0, tableLength);
                byte[] imageBytes = new byte[imageLength];
                in.readFully(imageBytes, 0, imageLength);
                Image image = Image.createImage(imageBytes, 0, imageLength);
                short[] words = new short[tableLength / 2];
                for (int i = 0; i < tableLength / 2; i++) {
                    words[i] = (short) ((table[(i * 2) + 1] & 255) + ((table[i * 2] & 255) << 8));
                }

                // The frame table (plain, or format 2 when words[0] has bits above its low 10) is
                // decoded by Sprite.load.
                Sprite sheet = new Sprite();
                sheet.load(image, words);
                storeObject((int) key, sheet);
                return;
        }
    }

    /**
     * Acts only while status is 6 and handles one slot per call, moving itemIndex forward. After
     * the last slot it sets status to 2 and stops. It returns -1 only when a resource key still
     * cannot be found after four attempts.
     */
    public int advance() {
        int i = 0;
        if (status != 6) {
            return 0;
        }

        // A pending rewind steps back one slot and replays it through releaseKey, then clears the
        // request so it is handled once.
        if (Engine.rewindRequested) {
            if (itemIndex > 0 && (int) (slots[itemIndex] >> 32) != -1) {
                itemIndex--;

                releaseKey(slots[itemIndex]);

                if (itemIndex > 0) {
                    pendingKey = slots[itemIndex - 1];
                } else {
                    pendingKey = -1L;
                }
            }
            Engine.rewindRequested = false;
        }

        long key = slots[itemIndex];

        // A zero key loads nothing, but itemIndex still advances past it.
        if (key != 0L) {
            if ((int) (key >> 32) != -1) {
                int id = (int) key;
                int held = 0;
                boolean flag = false;
                // A key already listed among the first loadedCount indices is not read again.
                for (i = 0; i < loadedCount; i++) {

                    if (indices[i] == id) {
                        held = 1;
                        break;

                    }
                }
                if (held == 0) {

                    System.gc();

                    // retriesLeft is decremented before the check, so there is one attempt plus
                    // three retries: 3, 2, 1 and 0 continue, and -1 gives up.
                    retriesLeft = 3;

                    while (!flag) {

                        try {
                            inputStream = getClass().getResourceAsStream(baseName + dataFileName + dataFileSuffix);

                            if (inputStream != null) {
                                dataStream = new DataInputStream(inputStream);

                                // The high 32 bits of the key are the byte offset of the record
                                // header in the data file.
                                dataStream.skip((int) (key >> 32));

                                int length = dataStream.readInt();
                                long recordKey = dataStream.readInt();
                                byte type = dataStream.readByte();

                                readRecord(type, dataStream, length, recordKey);

                                inputStream.close();
                            } else {
                                ArrayUtil.collectGarbage();
                            }
                        } catch (Exception exception) {
                        }

                        // Success is judged by whether the key is now held, not by the absence
                        // of an exception, so a swallowed read error leads to a retry.
                        if (findObject((int) key) != null) {

                            flag = true;

                            pendingKey = key;
                        } else {
                            if (--retriesLeft >= 0) {
                                ArrayUtil.collectGarbage();


                            } else {
                                return -1;
                            }
                        }
                    }
                } else {
                    pendingKey = key;
                }
            } else {
                try {
                    int position = 0;
                    labels = new ByteText[labelCount];
                    // The text resource name depends on cuiNames at the current language.
                    String textName = "cUItext_" + cuiNames[language] + cuiSuffix;
                    try {
                        InputStream textStream = getClass().getResourceAsStream(baseName + textName);
                        DataInputStream textData = new DataInputStream(textStream);
                        try {
                            // One read fills buffer from the start of the text resource.
                            textData.read(buffer);
                        } catch (Exception ee) {
                        }
                        textData.close();
                    } catch (Exception ee) {
                    }
                    short length = 0;
                    try {
                        // each string is a little-endian length followed by its bytes
                        for (int label = 0; label < labelCount; label++) {
                            length = (short) ((buffer[position] & 255) + ((buffer[position + 1] & 255) << 8));
                            int start = position + 2;
                            position = start + length;
                            labels[label] = new ByteText(buffer, start, length);
                        }
                    } catch (Exception ee) {
                    }
                    byte[] marker = {35};
                    // The label at versionLabel gets Engine.version at its '#' marker.
                    labels[versionLabel].replace(Engine.version.getBytes(), marker);
                    ArrayUtil.collectGarbage();
                } catch (Exception ee) {
                }
                pendingKey = -1L;
            }
        }

        if (Engine.rewindRequested) {
            if (itemIndex >= 0 && (int) (slots[itemIndex] >> 32) != -1) {
                releaseKey(slots[itemIndex]);
                ArrayUtil.collectGarbage();
                itemIndex--;
                if (itemIndex > 0) {
                    pendingKey = slots[itemIndex - 1];
                } else {
                    pendingKey = -1L;
                }
            }
            Engine.rewindRequested = false;
        }

        itemIndex++;
        // Reaching the end of slots ends the loading sequence by moving status away from 6.
        if (itemIndex == slots.length) {
            status = 2;
            ArrayUtil.collectGarbage();
        }

        return 0;
    }

    /**
     * Replaces the store name with one record holding the bytes.
     */
    public boolean write(String name, byte[] data) {

        try {
            if (exists(name)) {
                RecordStore.deleteRecordStore(name);
            }


            RecordStore store = RecordStore.openRecordStore(name, true);

            store.addRecord(data, 0, data.length);
            store.closeRecordStore();


            return true;
        } catch (RecordStoreException e) {} catch (IllegalArgumentException e) {}
        return false;
    }

    public static boolean exists(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            store.closeRecordStore();
            return true;
        } catch (RecordStoreNotFoundException e) {
            return false;
        } catch (RecordStoreException e) {} catch (IllegalArgumentException e) {}
        return false;
    }

    // reads the first record of a store, or null when it cannot be read
    public static byte[] read(String name) {
        // The store is opened without being created, so a missing store throws
        // RecordStoreException and the method returns null, as it does for a missing record 1.
        RecordStore store = null;
        byte[] record = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            store.getNumRecords();
            store.getRecordSize(1);
            record = store.getRecord(1);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            record = null;
        } catch (IllegalArgumentException e) {
            record = null;
        } finally {
            // a second close of an already closed store fails and is ignored
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException e) {
            }
        }
        return record;
    }

    public static void delete(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException e) {
        }
    }
}
