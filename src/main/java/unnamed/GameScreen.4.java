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
    private int[][][] cellCounts;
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
     * once place reaches it.
     */
    public void recordResults() {
        int next = 1;
        resultCursor = 0;
        indices[0] = playerPosition - 1;
        int place = 0;
        // fill the remaining places in order, skipping the player's place
        while (next < 6) {
            if (indices[0] == place) {
                place++;
            }
            indices[next] = place;
            next++;
            place++;
        }
        // Column 0 is filled by finishing place, while column 1 keeps the slot of each entry in
        // entry order.
        for (int entry = 0; entry < 6; entry++) {
            slotTable[indices[entry]][0] = entryValues[entry];
            slotTable[entry][1] = slots[entry];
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
                for (int entry = 0; entry < 6; entry++) {
                    // When the reference screen is in modeType 3, its last resultCount places
                    // score a flat 1 point instead of rankPoints. With resultCount 2, places 4 and
                    // 5 each get +1.
                    if (referenceScreen.modeType == 3 && indices[entry] >= 6 - referenceScreen.resultCount) {
                        cellCounts[groupIndex][itemIndex][entry]++;
                    } else {
                        cellCounts[groupIndex][itemIndex][entry] += rankPoints[indices[entry]];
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
                    for (int group = 0; group < gridTables.length; group++) {
                        unlockedBefore[group] = isGroupUnlocked(group);
                    }
                    if (cellCounts[groupIndex][itemIndex][0] > bestScores[groupIndex][itemIndex]) {
                        bestScores[groupIndex][itemIndex] = cellCounts[groupIndex][itemIndex][0];
                    }
                    // remember the first group that this result unlocked
                    for (int group = 0; group < gridTables.length; group++) {
                        if (unlockedBefore[group] != isGroupUnlocked(group)) {
                            newlyUnlocked = group;
                            break;
                        }
                    }
                    // In modeType 1, unlockTarget is unlocked only when the player's total is at
                    // least entry 1's total and canUnlock allows it.
                    if (modeType == 1 && cellCounts[groupIndex][itemIndex][0] >= cellCounts[groupIndex][itemIndex][1]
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

        cellCounts = new int[gridTables.length][][];
        bestScores = new int[gridTables.length][];
        progressCounts = new int[gridTables.length][];
        recordFlags = new int[gridTables.length][];

        for (int group = 0; group < gridTables.length; group++) {
            bestScores[group] = new int[getFrameLength(group)];
            progressCounts[group] = new int[getFrameLength(group)];
            recordFlags[group] = new int[getFrameLength(group)];
            cellCounts[group] = new int[getFrameLength(group)][6];
        }

        clearTimers();
        clearCaches();
        int settingsResult;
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
                for (int index = 0; index < settings.length; index++) {
                    settings[index] = recData.readInt();
                }
                for (int row = 0; row < timerTable.length; row++) {
                    for (int column = 0; column < timerTable[row].length; column++) {
                        timerTable[row][column] = recData.readLong();
                    }
                }
                recData.close();
                collectGarbage();
            }
            settingsResult = 0;
        } catch (IOException ignored) {
            settingsResult = -1;
        }

        if (settingsResult == 0) {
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
                    for (int group = 0; group < cellCounts.length; group++) {

                        for (int item = 0; item < cellCounts[group].length; item++) {

                            for (int entry = 0; entry < cellCounts[group][item].length; entry++) {
                                cellCounts[group][item][entry] = recData.readInt();
                            }
                        }
                    }

                    for (int group = 0; group < bestScores.length; group++) {

                        for (int item = 0; item < bestScores[group].length; item++) {

                            bestScores[group][item] = recData.readInt();
                            progressCounts[group][item] = recData.readInt();
                            recordFlags[group][item] = recData.readInt();
                        }
                    }

                    groupIndex = recData.readInt();
                    itemIndex = recData.readInt();
                    counter = recData.readInt();
                    savedValue = recData.readInt();

                    // Two length fields are followed by that many bytes each; both byte blocks are
                    // read through.
                    int locLength = recData.readInt();
                    int progLength = recData.readInt();

                    byte[] loc = new byte[locLength];
                    byte[] prog = new byte[progLength];

                    recData.read(loc, 0, locLength);
                    recData.read(prog, 0, progLength);
                    recData.close();

                    hasSaveData = true;
                    collectGarbage();
                } else {
                    hasSaveData = false;
                }
            } catch (IOException ie) {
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

                for (int group = 0; group < cellCounts.length; group++) {

                    for (int item = 0; item < cellCounts[group].length; item++) {

                        for (int entry = 0; entry < cellCounts[group][item].length; entry++) {
                            objData.writeInt(cellCounts[group][item][entry]);
                        }
                    }
                }

                for (int group = 0; group < bestScores.length; group++) {

                    for (int item = 0; item < bestScores[group].length; item++) {
                        objData.writeInt(bestScores[group][item]);
                        objData.writeInt(progressCounts[group][item]);
                        objData.writeInt(recordFlags[group][item]);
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
    private void loadShape(int shape) {
        if (dataLength != shape) {
                i4++;
            }
            int coord = 0;
            this.indices = values;
            // scale the coordinates to 60% in 8-bit fixed point
            int scale = (60 << 8) / 100;
            for (; coord < this.indices.length; coord += 2) {
                this.indices[coord] = this.indices[coord] * scale >> 8;
                this.indices[coord + 1] = this.indices[coord + 1] * scale >> 8;
            }
            int point = 0;
            int[] points = this.indices;
            // The bounds start at 0, so negative coordinates never lower maxX or maxY.
            maxX = 0;
            maxY = 0;
            for (; point < points.length; point += 2) {
                if (maxX < points[point]) {
                    maxX = points[point];
                }
                if (maxY < points[point + 1]) {
                    maxY = points[point + 1];
                }
            }
            dataLength = shape;
        }
        shapeLoaded = true;
    }



}
