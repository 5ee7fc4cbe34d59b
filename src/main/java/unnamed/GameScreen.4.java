/*
 * Keeps per-group, per-item score tables, records one round of results into them and saves
 * progress and settings as byte records through Game.cache. It also parses a packed data file of
 * typed, length-prefixed records into images, byte buffers and frame tables stored in the parent
 * object, and loads shape point lists with their bounds. initialize must run first, because it
 * allocates every array the other methods index and fills them from the saved records. saveState
 * writes the progress fields in the same order initialize reads them, so the two must change
 * together. advance walks the slots array one entry per call, loading the resource or text each
 * key names until every slot is handled.
 */
package unnamed;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

public class GameScreen {
    /**
     * Keys looked up in Game.cache; loadShape reads the one at index shape*2+3, so shape 2 uses
     * index 7.
     */
    private static final long[] resourceKeys;
    private static final byte[] byteTable;
    private static final int[] intTable;
    public static final int[] sharedInts;
    public static final long[] longTable;
    public static final long[] longValues;
    public static final byte[] byteValues;
    public static final int[] intValues;
    /**
     * Points added to an entry's running total by finishing place, indexed by the place values
     * recordResults puts in indices.
     */
    public static final int[] rankPoints;
    public static final int[] intConstants;
    public static final int[][][] gridTables;
    public static final int[][] intGrid;
    private static int staticIndex;
    private static int staticCount;
    public static int[] sharedValues;
    public static int sharedValue;
    public static short[] colorBuffer;
    public static int[] settings;
    public static GameScreen backgroundLoader;
    public static boolean shapeLoaded;
    public static GameScreen referenceScreen;
    public static int maxX;
    public static int maxY;
    public static int activeCount;
    public static int baseCount;
    public static int extraCount;
    public static int playerPosition;
    public static int lastPosition;
    public static ResourceCache cache;
    /**
     * Nine rows of three longs, saved after the settings ints in the settings record.
     */
    public static long[][] timerTable;
    /**
     * Index 0 names the progress record and index 1 the settings record.
     */
    public static String[] recordNames;
    /**
     * Indexed [group][item][entry], with six entries per item holding running totals; entry 0 is
     * the player.
     */
    private int[][][] tileStates;
    private int[][] recordFlags;
    private int[][] progressCounts;
    private int[][] bestScores;
    private Sound sound;
    private Image image;
    public int unlockTarget;
    public int resultCursor;
    public short[] frameData;
    public int resultCount;
    public int groupIndex;
    public int savedValue;
    public int unlockedItem;
    public int newlyUnlocked;
    public boolean hasSaveData;
    public int nextResult;
    public int current;
    /**
     * recordResults stores each entry's finishing place here; loadShape replaces it with a point
     * array; on the parent, advance scans its first loadedCount values for keys already loaded.
     */
    public int[] indices;
    public int itemIndex;
    public boolean groupFinished;
    public int[] entryValues;
    public int counter;
    public byte mode;
    public byte[] data;
    /**
     * Each key packs a byte offset into the data file in its high 32 bits, or -1 for a text slot,
     * and an object key or child index in its low 32 bits.
     */
    public long[] slots;
    public long[][] slotTable;
    public int dataLength;
    public byte modeType;
    public int entryCount;

    /**
     * Entry 0 is placed at playerPosition-1, and the other entries take the remaining places in
     * order. For playerPosition 3 the loop gives indices [2,0,1,3,4,5], because place 2 is skipped
     * once i2 reaches it.
     */
    public void recordResults() {
        int i1 = 1;
        resultCursor = 0;
        indices[0] = playerPosition - 1;
        int i2 = 0;
        // fill the remaining places in order, skipping the player's place
        while (i1 < 6) {
            if (indices[0] == i2) {
                i2++;
            }
            indices[i1] = i2;
            i1++;
            i2++;
        }
        // Column 0 is filled by finishing place, while column 1 keeps the slot of entry i3 in
        // entry order.
        for (int i3 = 0; i3 < 6; i3++) {
            slotTable[indices[i3]][0] = entryValues[i3];
            slotTable[i3][1] = slots[i3];
        }
        lastPosition = indices[0];
        resultCount = nextResult;
        // mode picks which follow-up load is requested; only mode 1 changes the score tables.
        switch (mode) {
            case 0:
                if (activeCount > 0) {
                    backgroundLoader.requestLoad(true, 19, 81);
                    break;
                }
                backgroundLoader.requestLoad(true, 19, -20);
                break;
            case 1:
                for (int i3 = 0; i3 < 6; i3++) {
                    // When the reference screen is in modeType 3, its last resultCount places
                    // score a flat 1 point instead of rankPoints. With resultCount 2, places 4 and
                    // 5 each get +1.
                    if (referenceScreen.modeType == 3 && indices[i3] >= 6 - referenceScreen.resultCount) {
                        tileStates[groupIndex][itemIndex][i3]++;
                    } else {
                        tileStates[groupIndex][itemIndex][i3] += rankPoints[indices[i3]];
                    }
                }
                counter++;
                // Once getRaceCount(itemIndex) rounds have been recorded, the item is finished:
                // the counter resets and the player's total may become the new best.
                if (counter >= getRaceCount(itemIndex)) {
                    counter = 0;
                    groupFinished = true;
                    newlyUnlocked = -1;
                    // Unlock status is captured before bestScores changes, so the comparison
                    // afterwards finds the first group whose isGroupUnlocked answer changed with
                    // this result; newlyUnlocked stays -1 if none did.
                    boolean[] unlockedBefore = new boolean[gridTables.length];
                    for (int i3 = 0; i3 < gridTables.length; i3++) {
                        unlockedBefore[i3] = isGroupUnlocked(i3);
                    }
                    if (tileStates[groupIndex][itemIndex][0] > bestScores[groupIndex][itemIndex]) {
                        bestScores[groupIndex][itemIndex] = tileStates[groupIndex][itemIndex][0];
                    }
                    // remember the first group that this result unlocked
                    for (int i3 = 0; i3 < gridTables.length; i3++) {
                        if (unlockedBefore[i3] != isGroupUnlocked(i3)) {
                            newlyUnlocked = i3;
                            break;
                        }
                    }
                    // In modeType 1, unlockTarget is unlocked only when the player's total is at
                    // least entry 1's total and canUnlock allows it.
                    if (modeType == 1 && tileStates[groupIndex][itemIndex][0] >= tileStates[groupIndex][itemIndex][1]
                            && canUnlock(unlockTarget)) {
                        unlock(unlockTarget);
                        unlockedItem = unlockTarget;
                    }
                }
                // The round counter is kept per item so a saved game resumes mid-item; after a
                // finished item it is 0.
                progressCounts[groupIndex][itemIndex] = counter;
                backgroundLoader.requestLoad(true, 19, -38);
                break;
            case 2:
                backgroundLoader.requestLoad(true, 19, -20);
                break;
            default:
                break;
        }
        saveState();
    }

    /**
     * Allocates the score tables with one row per grid table and getFrameLength items per group,
     * then reads the settings record and, only if that read did not throw, the progress record. It
     * always returns 0 and leaves mode at -1, so no follow-up load is pending.
     */
    public int initialize() {
        slotTable = new long[6][2];
        slots = new long[6];
        entryValues = new int[6];
        indices = new int[6];
        timerTable = new long[9][3];

        tileStates = new int[gridTables.length][][];
        bestScores = new int[gridTables.length][];
        progressCounts = new int[gridTables.length][];
        recordFlags = new int[gridTables.length][];

        for (int i1 = 0; i1 < gridTables.length; i1++) {
            bestScores[i1] = new int[getFrameLength(i1)];
            progressCounts[i1] = new int[getFrameLength(i1)];
            recordFlags[i1] = new int[getFrameLength(i1)];
            tileStates[i1] = new int[getFrameLength(i1)][6];
        }

        clearTimers();
        clearCaches();
        int i2;
        try {
            byte[] arr = readResource(recordNames[1]);

            // With no settings record, the defaults are written back at once, while timerTable
            // keeps the values clearTimers left.
            if (arr == null) {
                // no stored settings: use the defaults
                settings[1] = 1;
                settings[0] = 1;
                settings[2] = 0;
                settings[3] = 0;
                settings[4] = 1;
                settings[5] = 1;
                settings[6] = 1;
                settings[7] = 1;
                settings[8] = 1;
                settings[9] = 1;
                settings[10] = 1;
                settings[11] = 1;
                settings[12] = 1;
                settings[13] = 0;
                storeSettings();
            } else {
                ByteArrayInputStream recStore = new ByteArrayInputStream(arr);
                DataInputStream recData = new DataInputStream(recStore);

                // Layout: settings.length ints, then the 9x3 timer longs row by row. A shorter
                // record throws, which skips the progress read.
                for (int i4 = 0; i4 < settings.length; i4++) {
                    settings[i4] = recData.readInt();
                }
                for (int i5 = 0; i5 < timerTable.length; i5++) {
                    for (int i6 = 0; i6 < timerTable[i5].length; i6++) {
                        timerTable[i5][i6] = recData.readLong();
                    }
                }
                recData.close();
                collectGarbage();
            }
            i2 = 0;
        } catch (IOException ignored) {
            i2 = -1;
        }

        if (i2 == 0) {
            try {
                byte[] arr = readResource(recordNames[0]);

                // hasSaveData becomes true only when a progress record exists and is read to the
                // end; saveState writes progress only in that case.
                if (arr != null) {

                    ByteArrayInputStream recStore = new ByteArrayInputStream(arr);
                    DataInputStream recData = new DataInputStream(recStore);

                    current = recData.readInt();
                    entryCount = recData.readInt();

                    // The nested loops must visit groups, items and entries in the same order as
                    // saveState, or every later value shifts.
                    for (int i4 = 0; i4 < tileStates.length; i4++) {

                        for (int i5 = 0; i5 < tileStates[i4].length; i5++) {

                            for (int i6 = 0; i6 < tileStates[i4][i5].length; i6++) {
                                tileStates[i4][i5][i6] = recData.readInt();
                            }
                        }
                    }

                    for (int i4 = 0; i4 < bestScores.length; i4++) {

                        for (int i5 = 0; i5 < bestScores[i4].length; i5++) {

                            bestScores[i4][i5] = recData.readInt();
                            progressCounts[i4][i5] = recData.readInt();
                            recordFlags[i4][i5] = recData.readInt();
                        }
                    }

                    groupIndex = recData.readInt();
                    itemIndex = recData.readInt();
                    counter = recData.readInt();
                    savedValue = recData.readInt();

                    // Two length fields are followed by that many bytes each; both byte blocks are
                    // read through.
                    int i4 = recData.readInt();
                    int i5 = recData.readInt();

                    byte[] loc = new byte[i4];
                    byte[] prog = new byte[i5];

                    recData.read(loc, 0, i4);
                    recData.read(prog, 0, i5);
                    recData.close();

                    hasSaveData = true;
                    collectGarbage();
                } else {
                    hasSaveData = false;
                }
                int result = 0;
            } catch (IOException ie) {
                int result = -1;
            }
        }

        mode = -1;
        return 0;
    }

    /**
     * Progress is written only when hasSaveData is set, but settings are saved on every call.
     * Returns 0 on success and -1 if any write throws.
     */
    public int saveState() {
        try {

            if (hasSaveData) {

                ByteArrayOutputStream objStore = new ByteArrayOutputStream(564);
                DataOutputStream objData = new DataOutputStream(objStore);

                objData.writeInt(current);
                objData.writeInt(entryCount);

                for (int i2 = 0; i2 < tileStates.length; i2++) {

                    for (int i3 = 0; i3 < tileStates[i2].length; i3++) {

                        for (int i4 = 0; i4 < tileStates[i2][i3].length; i4++) {
                            objData.writeInt(tileStates[i2][i3][i4]);
                        }
                    }
                }

                for (int i2 = 0; i2 < bestScores.length; i2++) {

                    for (int i3 = 0; i3 < bestScores[i2].length; i3++) {
                        objData.writeInt(bestScores[i2][i3]);
                        objData.writeInt(progressCounts[i2][i3]);
                        objData.writeInt(recordFlags[i2][i3]);
                    }
                }

                objData.writeInt(groupIndex);
                objData.writeInt(itemIndex);
                objData.writeInt(counter);
                objData.writeInt(savedValue);
                // two empty byte blocks, whose lengths initialize reads after savedValue
                objData.writeInt(0);
                objData.writeInt(0);

                byte[] arr = objStore.toByteArray();
                objData.close();

                // Stored under the same record name initialize reads progress from.
                Game.cache.store(recordNames[0], arr);
            }

            saveSettings();
            collectGarbage();
            return 0;
        } catch (IOException ig) {
            return -1;
        }
    }

    /**
     * dataLength caches the id of the shape already loaded, so asking for the same shape again
     * only sets shapeLoaded. The resource's counter gives the byte offset where the big-endian int
     * pairs start.
     */
    private void loadShape(int i1) {
        if (dataLength != i1) {
                i4++;
            }
            int i5 = 0;
            this.indices = values;
            // scale the coordinates to 60% in 8-bit fixed point
            int i6 = (60 << 8) / 100;
            for (; i5 < this.indices.length; i5 += 2) {
                this.indices[i5] = this.indices[i5] * i6 >> 8;
                this.indices[i5 + 1] = this.indices[i5 + 1] * i6 >> 8;
            }
            int i7 = 0;
            int[] points = this.indices;
            // The bounds start at 0, so negative coordinates never lower maxX or maxY.
            maxX = 0;
            maxY = 0;
            for (; i7 < points.length; i7 += 2) {
                if (maxX < points[i7]) {
                    maxX = points[i7];
                }
                if (maxY < points[i7 + 1]) {
                    maxY = points[i7 + 1];
                }
            }
            dataLength = i1;
        }
        shapeLoaded = true;
    }



}
