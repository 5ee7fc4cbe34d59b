/*
 * The resource loader and cache (the single object Engine.current). drawText(type, count,
 * headerSize, name) configures it and makes it idle (code 2). loadIds hands it a list of keys and
 * makes it busy (code 6); Engine calls advance once per frame, which loads one key per call from
 * the packed data file (or the text labels for a text-slot key) and sets code back to 2 after the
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
     * Text file stems per language (fontId): the text file is baseName + "cUItext_" +
     * cuiNames[fontId] + cuiSuffix.
     */
    public static final String[] cuiNames = {"en", "fr", "it", "de", "es"};
    /**
     * dataFileName, baseName and dataFileSuffix are joined in advance to form the resource path of
     * the packed data file. dataFileName is set by drawText (RaceCanvas passes "x").
     */
    private static String dataFileName;
    private static String baseName = "/";
    /**
     * Shared scratch buffer: readRecord decodes type-1 images from it, advance reads the whole
     * text resource into it and loadImage(long,long) joins the two chunks of a car image in it, so
     * its length limits all three.
     */
    private static byte[] headerBytes;
    private static String dataFileSuffix = "";
    private static String cuiSuffix = "";
    /**
     * The label whose '#' is replaced by Engine.helpText when the text is loaded.
     */
    private static int bottomEdge;
    /**
     * How many labels the text file holds; set by play.
     */
    private static int breakCount;
    /**
     * The text labels, loaded for the text-slot key.
     */
    public static ByteText[] labels;

    /**
     * The loader's state: 0 before drawText, 2 idle (ready for loadIds), 6 loading.
     */
    public int code;
    /**
     * The language: which text file the text slot loads.
     */
    public int fontId;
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
    private int choice2;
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
    public static void play(int count, int label1, int label2, int label3) {
        breakCount = count;
    }

    /**
     * Resets the containers to the given count and always returns 0. Setting code to 2 is what
     * lets a later loadIds call succeed.
     */
    public int drawText(int type, int count, int headerSize, String text) {
        dataFileName = text;
        indices = new int[count];
        objects = new Object[count];
        this.loadedCount = count;
        headerBytes = new byte[headerSize];
        code = 2;
        retriesLeft = 3;
        return 0;
    }

    public int progress() {
        // Idle counts as complete. While loading, the value is derived from the key count and the
        // itemIndex progress.
        if (code == 2) {
            return 100;
        } else if (code == 6 && slots.length > 0 && itemIndex > 0) {
            // With 5 values and itemIndex 2, step is 200, the quotient is 50, and scaled is 3*12 =
            // 36, to which choice2/4 is added.
            int step = 100 * (slots.length - 1) / itemIndex;
            int quotient = 10000 / step;
            int scaled = 3 * (quotient / 4);
            return scaled + choice2 / 4;
        } else {
            return 0;
        }
    }

    public int loadIds(long[] values) {
        // Accepts keys only in state 2. It then stores the array, resets progress and moves to state
        // 6. Any other state returns -1 and changes nothing.
        if (code != 0) {
            if (code == 2) {
                ArrayUtil.release();
                this.slots = values;
                itemIndex = 0;
                code = 6;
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
    public int releaseIds(long[] paramArrayOfLong) {
        for (int j = 0; j < paramArrayOfLong.length; j++) {
            if ((int) (paramArrayOfLong[j] >> 32) != -1)
                releaseKey(paramArrayOfLong[j]);
        }
        return 0;
    }

    public Image loadImage(long id) {
        return (Image) findObject((int) id);
    }

    // joins two stored image chunks into one buffer and decodes it
    public Image loadImage(long headerId, long bodyId) {
        DataFile header = (DataFile) findObject((int) headerId);
        System.arraycopy(header.data, header.offset, headerBytes, 33, header.length);
        int position = 33 + header.length;
        DataFile body = (DataFile) findObject((int) bodyId);
        System.arraycopy(body.data, body.offset, headerBytes, position, body.length);
        int end = position + (body.length - 33);
        System.arraycopy(headerBytes, end, headerBytes, 0, 33);
        return Image.createImage(headerBytes, 0, end);
    }

    public DataFile loadData(long id) {
        return (DataFile) findObject((int) id);
    }

    /**
     * The loaded object with this id (an Image, a DataFile or a frame-sheet Sprite), or null.
     */
    public Object findObject(int paramInt) {
        for (int i = 0; i < this.loadedCount; i++) {
            if (this.indices[i] == paramInt) {
                return this.objects[i];
            }
        }
        return null;
    }

    private void storeObject(int paramInt, Object paramObject) {
        for (int i = 0; i < this.loadedCount; i++) {
            if (this.indices[i] == 0) {
                this.indices[i] = paramInt;
                this.objects[i] = paramObject;
                break;
            }
        }
    }

    private int releaseKey(long paramLong) {
        int i = 0;

        int j = (int) paramLong;
        Object localObject = null;
        for (int k = 0; k < this.loadedCount; k++) {
            if (this.indices[k] == j) {
                this.indices[k] = 0;
                localObject = this.objects[k];
                this.objects[k] = null;

                break;
            }
        }
        if (localObject != null)
            i = 0;
        else
            i = -1;
        return i;
    }

    /**
     * Decodes one record with type i1, payload length i2 and key l1, and stores the result. Types
     * 5, 8, 10 and unknown types store nothing and read none of the payload.
     */
    private void readRecord(byte i1, DataInputStream inputStream1, int i2, long l1) throws IOException {
        switch (i1) {
            case 1:
                // Image bytes are staged in headerBytes, so an image payload must not exceed that
                // buffer.
                inputStream1.readFully(headerBytes, 0, i2);
                storeObject((int) l1, Image.createImage(headerBytes, 0, i2));
                return;
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
                // Raw payloads are wrapped in a fresh object whose offset is the start and length
                // the size.
                byte[] bytes = new byte[i2];
                inputStream1.readFully(bytes, 0, i2);
                DataFile _this = new DataFile();
                _this.data = bytes;
                _this.offset = 0;
                _this.length = i2;
                storeObject((int) l1, _this);
                return;
            case 5:
            case 8:
            case 10:
            default:
                return;
            case 9:
                // container record: a sequence of nested records
                int i3 = 0 + 4;
                inputStream1.readFully(new byte[4], 0, 4);
                while (i3 < i2) {
                    int i4 = inputStream1.readInt();
                    long l2 = inputStream1.readInt();
                    i3 += i4 + 4 + 4 + 1;
                    readRecord(inputStream1.readByte(), inputStream1, i4, l2);
                }
                return;
            case 11:
                // Layout: a table length, that many bytes of big-endian shorts, and the rest is
                // image data. For i2=100 and i5=20 that gives 10 shorts and 76 image bytes.
                int i5 = inputStream1.readInt();
                byte[] bytes2 = new byte[i5];
                int i6 = i2 - 4 - i5;
                inputStream1.readFully(bytes2, 0, i5);
                byte[] bytes3 = new byte[i6];
                inputStream1.readFully(bytes3, 0, i6);
                Image image2 = Image.createImage(bytes3, 0, i6);
                short[] words = new short[i5 / 2];
                for (int i7 = 0; i7 < i5 / 2; i7++) {
                    words[i7] = (short) ((bytes2[(i7 * 2) + 1] & 255) + ((bytes2[i7 * 2] & 255) << 8));
                }

                // The frame table (plain, or format 2 when words[0] has bits above its low 10) is
                // decoded by Sprite.load.
                Sprite _this2 = new Sprite();
                _this2.load(image2, words);
                storeObject((int) l1, _this2);
                return;
        }
    }

    /**
     * Acts only while code is 6 and handles one slot per call, moving itemIndex forward. After
     * the last slot it sets code to 2 and stops. It returns -1 only when a resource key still
     * cannot be found after four attempts.
     */
    public int advance() {
        int i1 = 0;
        if (code != 6) {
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

        long l1 = slots[itemIndex];

        // A zero key loads nothing, but itemIndex still advances past it.
        if (l1 != 0L) {
            if ((int) (l1 >> 32) != -1) {
                int i3 = (int) l1;
                int i2 = 0;
                boolean flag = false;
                // A key already listed among the first loadedCount indices is not read again.
                for (i1 = 0; i1 < loadedCount; i1++) {

                    if (indices[i1] == i3) {
                        i2 = 1;
                        break;

                    }
                }
                if (i2 == 0) {

                    System.gc();

                    // retriesLeft is decremented before the check, so there is one attempt plus
                    // three retries: 3, 2, 1 and 0 continue, and -1 gives up.
                    retriesLeft = 3;

                    while (!flag) {

                        try {
                            inputStream = getClass().getResourceAsStream(new StringBuffer().append(baseName).append(dataFileName).append(dataFileSuffix).toString());

                            if (inputStream != null) {
                                dataStream = new DataInputStream(inputStream);

                                // The high 32 bits of the key are the byte offset of the record
                                // header in the data file.
                                dataStream.skip((int) (l1 >> 32));

                                int i4 = dataStream.readInt();
                                long l2 = dataStream.readInt();
                                byte root = dataStream.readByte();

                                readRecord(root, dataStream, i4, l2);

                                inputStream.close();
                            } else {
                                ArrayUtil.release();
                            }
                        } catch (Exception exception) {
                        }

                        // Success is judged by whether the key is now held, not by the absence
                        // of an exception, so a swallowed read error leads to a retry.
                        if (findObject((int) l1) != null) {

                            flag = true;

                            pendingKey = l1;
                        } else {
                            if (--retriesLeft >= 0) {
                                ArrayUtil.release();


                            } else {
                                return -1;
                            }
                        }
                    }
                } else {
                    pendingKey = l1;
                }
            } else {
                try {
                    int i7 = 0;
                    labels = new ByteText[breakCount];
                    byte[] buf = headerBytes;
                    // The text resource name depends on cuiNames at the current language.
                    String s = new StringBuffer().append("cUItext_").append(cuiNames[fontId]).append(cuiSuffix).toString();
                    try {
                        InputStream s_textS = getClass().getResourceAsStream(new StringBuffer().append(baseName).append(s).toString());
                        DataInputStream textData = new DataInputStream(s_textS);
                        try {
                            // One read fills headerBytes from the start of the text resource.
                            textData.read(buf);
                        } catch (Exception ee) {
                        }
                        textData.close();
                    } catch (Exception ee) {
                    }
                    short tLen = 0;
                    try {
                        // each string is a little-endian length followed by its bytes
                        for (int i8 = 0; i8 < breakCount; i8++) {
                            tLen = (short) ((headerBytes[i7] & 255) + ((headerBytes[i7 + 1] & 255) << 8));
                            int start = i7 + 2;
                            i7 = start + tLen;
                            labels[i8] = new ByteText(headerBytes, start, tLen);
                        }
                    } catch (Exception ee) {
                    }
                    byte[] marker = {35};
                    // The label at bottomEdge gets Engine.helpText at its '#' marker.
                    labels[bottomEdge].replace(Engine.helpText.getBytes(), marker);
                    ArrayUtil.release();
                } catch (Exception ee) {
                }
                pendingKey = -1L;
            }
        }

        if (Engine.rewindRequested) {
            if (itemIndex >= 0 && (int) (slots[itemIndex] >> 32) != -1) {
                releaseKey(slots[itemIndex]);
                ArrayUtil.release();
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
        // Reaching the end of slots ends the loading sequence by moving code away from 6.
        if (itemIndex == slots.length) {
            code = 2;
            ArrayUtil.release();
        }

        return 0;
    }

    /**
     * Replaces the store name with one record holding the bytes.
     */
    public boolean write(String paramString, byte[] paramArrayOfByte) {

        try {
            String string = paramString;

            if (exists(string)) {
                RecordStore.deleteRecordStore(string);
            }


            RecordStore localRecordStore = RecordStore.openRecordStore(string, true);

            localRecordStore.addRecord(paramArrayOfByte, 0, paramArrayOfByte.length);
            localRecordStore.closeRecordStore();


            return true;
        } catch (RecordStoreException localRecordStoreException) {} catch (IllegalArgumentException localIllegalArgumentException) {}
        return false;
    }

    public static boolean exists(String paramString) {
        try {
            RecordStore localRecordStore = RecordStore.openRecordStore(paramString, false);
            localRecordStore.closeRecordStore();
            return true;
        } catch (RecordStoreNotFoundException localRecordStoreNotFoundException) {
            return false;
        } catch (RecordStoreException localRecordStoreException) {} catch (IllegalArgumentException localIllegalArgumentException) {}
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

    public static void delete(String string) {
        try {
            RecordStore.deleteRecordStore(string);
        } catch (RecordStoreException e) {
        }
    }
}
