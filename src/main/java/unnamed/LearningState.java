package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class LearningState
{
    public byte phase;
    public byte variant;
    public int choice;
    public int revision;
    public int index;
    public int pick;
    public int bestChoice;
    public int[] order;
    public int[] perm;
    public int group;
    public int slot;
    public int step;
    private int[][][] counts;
    private int[][] bests;
    private int[][] tries;
    private int[][] marks;
    public int pending;
    public boolean finished;
    public boolean hasSaved;
    public int last;
    public int forced;
    public int changed;
    public int savedLevel;
    public static int stride;
    public static long[][] table;
    public static int[] flags = new int[] { 0, 0, 0, 0 };
    public boolean hit;
    public static final int[] rates = new int[] { 10, 8, 6, 4, 2, 1 };
    public int maskA;
    public int maskB;
    public int mode;
    public long[][] sorted;
    public long[] spacing;
    public static int top = 0;
    public int rank;
    public int stage;
    public static int[] stats = new int[5];
    public static long[] lapIds;
    public static long lastTimeMillis;
    public static long startMillis;
    // race images every race loads: the turn sign
    private static final long[] raceIds = { 163384139059023L };

    public final void advancePhase() {
        switch (phase) {
            case 0:
                if (Config.phoneType > 0) {
                    pick = 0;
                } else {
                    do {
                        pick = RaceCanvas.nextInt(9);
                    } while (this.isUnmarked(pick));
                }
                choice = 2;
                variant = 0;
                break;
            case 1:
                pick = entryCostA(slot, step);
                variant = (byte) entryCostB(slot, step);
                choice = entryCostC(slot, step);
                break;
            case 2:
                variant = 2;
        }
        stride = 3;
    }

    public int init() {
        sorted = new long[6][2];
        spacing = new long[6];
        order = new int[6];
        perm = new int[6];
        table = new long[9][3];
        this.counts = new int[groupCount()][][];
        this.bests = new int[groupCount()][];
        this.tries = new int[groupCount()][];
        this.marks = new int[groupCount()][];

        for (int g = 0; g < groupCount(); g++) {
            this.bests[g] = new int[groupSize(g)];
            this.tries[g] = new int[groupSize(g)];
            this.marks[g] = new int[groupSize(g)];
            this.counts[g] = new int[groupSize(g)][6];
        }

        this.initMasks();
        this.resetState();
        this.load();
        phase = -1;
        return 0;
    }

    public final void initMasks() {
        for (int g = 0; g < groupCount(); g++) {
            for (int s = 0; s < groupSize(g); s++) {
                this.bests[g][s] = 0;
            }
        }

        this.last = -1;
        this.forced = -1;
        this.maskA = 0;
        this.maskB = 0;
        if (Config.phoneType > 0) {
            this.setMaskBBit(0);
            this.setMaskABit(0);
        } else {
            this.setMaskBBit(1);
            this.setMaskBBit(0);
            this.setMaskABit(0);
            this.setMaskABit(1);
            this.setMaskABit(3);
        }
    }

    public static final int groupCount() {
        return GroupTable.groups.length;
    }

    public static int groupSize(final int groupIndex) {
        return GroupTable.groups[groupIndex].length;
    }

    public final int totalWeight() {
        int total = 0;

        for (int g = 0; g < groupCount(); g++) {
            for (int s = 0; s < groupSize(g); s++) {
                total += (GroupTable.groups[g][s].length - 3) / 3;
            }
        }

        return total * rates[0];
    }

    public final int groupWeight(final int groupIndex) {
        int total = 0;

        for (int s = 0; s < groupSize(groupIndex); s++) {
            total += (GroupTable.groups[groupIndex][s].length - 3) / 3;
        }

        return total * rates[0];
    }

    public final int groupTotal(final int groupIndex) {
        int total = 0;

        for (int s = 0; s < this.bests[groupIndex].length; s++) {
            total += this.bests[groupIndex][s];
        }

        return total;
    }

    public final int grandTotal() {
        int total = 0;

        for (int g = 0; g < this.bests.length; g++) {
            total += this.groupTotal(g);
        }

        return total;
    }

    // each entry holds three header values followed by triples
    public final int entryCount(final int entry) {
        return (GroupTable.groups[this.group][entry].length - 3) / 3;
    }

    public final int entryPrimary(final int entry) {
        return GroupTable.groups[this.group][entry][1];
    }

    public final int entrySecondary(final int entry) {
        return GroupTable.groups[this.group][entry][2];
    }

    // Config.lookup holds key/value pairs
    public static final int lookupWeight(final int key) {
        int result = 0;
        boolean found = false;

        int pos;
        for (pos = 0; pos < Config.lookup.length; pos += 2) {
            if (Config.lookup[pos] == key) {
                found = true;
                break;
            }
        }

        if (found) {
            result = Config.lookup[pos + 1];
        }

        return result;
    }

    public final int entryCostA(final int entry, final int item) {
        return GroupTable.groups[this.group][entry][item * 3 + 3 + 0];
    }

    public final int entryCostB(final int entry, final int item) {
        return GroupTable.groups[this.group][entry][item * 3 + 3 + 1];
    }

    public final int entryCostC(final int entry, final int item) {
        return GroupTable.groups[this.group][entry][item * 3 + 3 + 2];
    }

    public final boolean isOpen(final int groupIndex) {
        return this.grandTotal() >= GroupTable.thresholds[groupIndex] ? false : true;
    }

    public final boolean isReady(final int entry) {
        return this.grandTotal() >= GroupTable.groups[this.group][entry][0] ? false : true;
    }

    public final int currentCount() {
        return this.counts[this.group][this.slot][0];
    }

    public final int triesAt(final int entry) {
        return this.tries[this.group][entry];
    }

    public final int currentTries() {
        return this.tries[this.group][this.slot];
    }

    public final void loadBest() {
        this.bestChoice = this.marks[this.group][this.slot];
    }

    public final void storeBest() {
        this.marks[this.group][this.slot] = this.bestChoice;
    }

    public final void clearTries() {
        this.tries[this.group][this.slot] = 0;
    }

    public final void resetState() {
        this.group = 0;
        this.slot = 0;
        this.step = 0;
        this.revision = 1;
        stride = 6;
        this.hit = false;
        this.finished = false;

        for (int g = 0; g < groupCount(); g++) {
            if (!GameView.cheatActive) {
                for (int s = 0; s < this.bests[g].length; s++) {
                    this.bests[g][s] = 0;
                }
            }

            for (int s = 0; s < this.tries[g].length; s++) {
                this.tries[g][s] = 0;
            }
        }

        this.clearCounts();
        this.hasSaved = false;
    }

    public final void buildChoices() {
        int start = 1;
        this.order[0] = this.bestChoice;
        if (this.variant == 1) {
            this.computePending();
            this.order[1] = this.pending;
            ++start;
        } else {
            this.pending = -1;
        }

        int next = 0;

        for (int pos = start; pos < 6; pos++) {
            if (next == this.order[0]) {
                ++next;
            }

            if (this.variant == 1 && next == this.order[1]) {
                ++next;
            }

            if (next == this.order[0]) {
                ++next;
            }

            this.order[pos] = next;
            ++next;
        }
    }

    public final void clearCounts() {
        for (int g = 0; g < this.counts.length; g++) {
            for (int s = 0; s < this.counts[g].length; s++) {
                for (int k = 0; k < this.counts[g][s].length; k++) {
                    this.counts[g][s][k] = 0;
                }
            }
        }
    }

    public final void clearCountAt(final int groupIndex, final int entry) {
        for (int k = 0; k < this.counts[groupIndex][entry].length; k++) {
            this.counts[groupIndex][entry][k] = 0;
        }
    }

    public final void computePending() {
        if (this.group == 0 && this.slot == 2) {
            this.pending = 2;
        } else if (this.group == 1 && this.slot == 1) {
            this.pending = 3;
        } else if (this.group == 1 && this.slot == 4) {
            this.pending = 4;
        } else if (this.group == 2 && this.slot == 1) {
            this.pending = 5;
        } else if (this.group == 2 && this.slot == 5) {
            this.pending = 6;
        }
    }

    public final int pendingFor(final int entry) {
        int result = 2;
        if (this.group == 0 && entry == 2) {
            result = 2;
        } else if (this.group == 1 && entry == 1) {
            result = 3;
        } else if (this.group == 1 && entry == 4) {
            result = 4;
        } else if (this.group == 2 && entry == 1) {
            result = 5;
        } else if (this.group == 2 && entry == 5) {
            result = 6;
        }

        return result;
    }

    public final boolean isPending(final int value) {
        if (this.group == 0 && this.slot == 2 && value == 2) {
            return true;
        } else if (this.group == 1 && this.slot == 1 && value == 3) {
            return true;
        } else if (this.group == 1 && this.slot == 4 && value == 4) {
            return true;
        } else if (this.group == 2 && this.slot == 1 && value == 5) {
            return true;
        } else {
            return this.group == 2 && this.slot == 5 && value == 6;
        }
    }

    /**
     * Sets up the race once its resources are loaded: decodes the hill profile, the track's
     * triggers and the shared events into the road, resets the race, builds the road tables, loads
     * the race assets and takes the car's stats. The race reset has to come before initRoad,
     * which sets the stripe length that resetState clears.
     */
    public final void commit() {
        long[] levelKeys = TrackData.getSelected();
        DataFile tailRes = Engine.current.loadData(79639278889835L);
        DataFile dropRes = Engine.current.loadData(levelKeys[0]);
        DataFile arrowRes = Engine.current.loadData(levelKeys[1]);
        RaceCanvas.road.hillSource = Config.canvas.readShorts(tailRes.data, tailRes.length, tailRes.offset);
        RaceCanvas.road.triggerTrack = Config.canvas.readShorts(dropRes.data, dropRes.length, dropRes.offset);
        RaceCanvas.road.eventTrack = Config.canvas.readShorts(arrowRes.data, arrowRes.length, arrowRes.offset);
        ArrayUtil.release();
        RaceCanvas.resetRace();
        RaceCanvas.road.initRoad();
        RaceCanvas.frameCounter = 0;
        Config.elapsed = 0;
        Config.canvas.loadAssets();
        for (int band = 0; band < stats.length; band++) {
            stats[band] = Config.cars[this.bestChoice][band];
        }
        Config.nextEvent = 0L;
        if (Config.music != null) {
            Config.music.stop(0);
        }
    }

    public final void endRace() {
        this.prepareWeights();
        this.savedLevel = this.choice;
        switch (this.phase) {
            case 0:
                if (Config.phoneType > 0) {
                    Config.screen.setNavigation(true, 19, 81);
                } else {
                    Config.screen.setNavigation(true, 19, -20);
                }
                break;
            case 1:
                this.advanceStep();
                Config.screen.setNavigation(true, 19, -38);
                break;
            case 2:
                Config.screen.setNavigation(true, 19, -20);
        }

        this.save();
    }

    public final void setSpacing(final long base, final int level) {
        for (int pos = 0; pos < 6; pos++) {
            final int offset = pos - (stride - 1);
            this.spacing[pos] = base + offset * (238 * ((level & 3) + 1));
        }

    }

    public final void prepareWeights() {
        this.mode = 0;
        this.perm[0] = stride - 1;
        int next = 0;

        for (int pos = 1; pos < 6; pos++) {
            if (this.perm[0] == next) {
                ++next;
            }

            this.perm[pos] = next;
            ++next;
        }

        for (int pos = 0; pos < 6; pos++) {
            this.sorted[this.perm[pos]][0] = this.order[pos];
            this.sorted[pos][1] = this.spacing[pos];
        }

        top = this.perm[0];
    }

    public final void prepareScores() {
        this.mode = 1;

        for (int pos = 0; pos < 6; pos++) {
            this.sorted[this.perm[pos]][0] = this.order[pos];
            if (this.variant == 3 && pos >= 6 - this.rank) {
                this.sorted[pos][1] = 1L;
            } else {
                this.sorted[pos][1] = rates[pos];
            }
        }

        top = this.perm[0];
    }

    public final void rankWeights() {
        this.mode = 1;

        for (int pos = 0; pos < 6; pos++) {
            this.perm[pos] = pos;
        }

        for (int pass = 0; pass < 6; pass++) {
            for (int pos = 0; pos < 5; pos++) {
                if (this.counts[this.group][this.slot][this.perm[pos]] < this.counts[this.group][this.slot][this.perm[pos + 1]]) {
                    final int swap = this.perm[pos];
                    this.perm[pos] = this.perm[pos + 1];
                    this.perm[pos + 1] = swap;
                }
            }
        }

        for (int pos = 0; pos < 6; pos++) {
            this.sorted[pos][0] = this.order[this.perm[pos]];
            this.sorted[pos][1] = this.counts[this.group][this.slot][this.perm[pos]];
            if (this.perm[pos] == 0) {
                top = pos;
            }
        }

    }

    private void advanceStep() {
        for (int pos = 0; pos < 6; pos++) {
            if (this.variant == 3 && this.perm[pos] >= 6 - this.rank) {
                this.counts[this.group][this.slot][pos]++;
            } else {
                this.counts[this.group][this.slot][pos] += rates[this.perm[pos]];
            }
        }

        ++this.step;
        if (this.step >= this.entryCount(this.slot)) {
            this.step = 0;
            this.finished = true;
            this.changed = -1;
            boolean[] openBefore = new boolean[groupCount()];

            for (int g = 0; g < groupCount(); g++) {
                openBefore[g] = this.isOpen(g);
            }

            if (this.counts[this.group][this.slot][0] > this.bests[this.group][this.slot]) {
                this.bests[this.group][this.slot] = this.counts[this.group][this.slot][0];
            }

            for (int g = 0; g < groupCount(); g++) {
                if (openBefore[g] != this.isOpen(g)) {
                    this.changed = g;
                    break;
                }
            }

            if (this.variant == 1 && this.counts[this.group][this.slot][0] >= this.counts[this.group][this.slot][1] && this.isForcedClear(this.pending)) {
                this.setMaskBBit(this.pending);
                this.forced = this.pending;
            }
        }

        this.tries[this.group][this.slot] = this.step;
    }

    public final void addEntry(final int row, final long value) {
        boolean inserted = false;

        int pos;
        for (pos = 0; pos < table[row].length; pos++) {
            if (table[row][pos] == 0L) {
                table[row][pos] = value;
                inserted = true;
                break;
            }
        }

        if (!inserted && (value < table[row][2] || table[row][2] == 0L)) {
            table[row][2] = value;
        }

        final int end = table[row].length - 1 + (inserted ? pos - (table[row].length - 1) : 0);
        ArrayUtil.sortRange(table[row], 0, end);
        if (value == table[row][0]) {
            this.hit = true;
            Config.nextEvent = Config.elapsed + 4000L;
        }

    }

    public final void recordLast() {
        if (this.isUnmarked(this.pick)) {
            this.setMaskABit(this.pick);
            this.last = this.pick;
        }

    }

    private void setMaskABit(final int bit) {
        if (bit < 9) {
            this.maskA |= 1 << bit;
        }

    }

    private void setMaskBBit(final int bit) {
        this.maskB |= 1 << bit;
    }

    public final boolean isUnmarked(final int bit) {
        return (this.maskA & 1 << bit) == 0;
    }

    public final boolean isForcedClear(final int bit) {
        return (this.maskB & 1 << bit) == 0;
    }

    public final void resetMaskA() {
        this.maskA = -1;
    }

    public final void resetMaskB() {
        this.maskB = -1;
    }

    public final void resetScores() {
        for (int g = 0; g < groupCount(); g++) {
            for (int s = 0; s < groupSize(g); s++) {
                this.bests[g][s] = (GroupTable.groups[g][s].length - 3) / 3 * rates[0];
            }
        }
    }

    public final int load() {
        return this.loadTable() == 0 && this.loadState() == 0 ? 0 : -1;
    }

    public final int save() {
        try {
            if (this.hasSaved) {
                saveState();
            }
            persistTable();
            ArrayUtil.release();
            return 0;
        } catch (IOException ex) {
            return -1;
        }
    }

    public static void persistTable() throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream(4 * Config.flags.length);
        final DataOutputStream out = new DataOutputStream(bytes);

        int i;
        for (i = 0; i < Config.flags.length; ++i) {
            out.writeInt(Config.flags[i]);
        }

        for (i = 0; i < table.length; ++i) {
            for (int k = 0; k < table[i].length; ++k) {
                out.writeLong(table[i][k]);
            }
        }

        final byte[] data = bytes.toByteArray();
        out.close();
        Engine.current.write(Config.keys[1], data);
    }

    private int loadTable() {
        try {
            final byte[] data;
            if ((data = Resources.read(Config.keys[1])) == null) {
                Config.flags[1] = 1;
                Config.flags[0] = 1;
                Config.flags[2] = 0;
                Config.flags[3] = 0;
                Config.flags[4] = 1;
                Config.flags[5] = 1;
                Config.flags[6] = 1;
                Config.flags[7] = 1;
                Config.flags[8] = 1;
                Config.flags[9] = 1;
                Config.flags[10] = 1;
                Config.flags[11] = 1;
                Config.flags[12] = 1;
                Config.flags[13] = 0;
                clearTable();
            } else {
                final ByteArrayInputStream bytes = new ByteArrayInputStream(data);
                final DataInputStream in = new DataInputStream(bytes);

                for (int i = 0; i < Config.flags.length; ++i) {
                    Config.flags[i] = in.readInt();
                }

                for (int i = 0; i < table.length; ++i) {
                    for (int k = 0; k < table[i].length; ++k) {
                        table[i][k] = in.readLong();
                    }
                }

                in.close();
                ArrayUtil.release();
            }
        } catch (final IOException ex) {
            return -1;
        }

        return 0;
    }

    public static void clearTable() {
        for (int i = 0; i < table.length; ++i) {
            for (int k = 0; k < table[i].length; ++k) {
                table[i][k] = 0L;
            }
        }

    }

    public final int loadState() {
        try {
            final byte[] data;
            if ((data = Resources.read(Config.keys[0])) != null) {
                final ByteArrayInputStream bytes = new ByteArrayInputStream(data);
                final DataInputStream in = new DataInputStream(bytes);
                this.maskA = in.readInt();
                this.maskB = in.readInt();

                for (int g = 0; g < this.counts.length; ++g) {
                    for (int s = 0; s < this.counts[g].length; ++s) {
                        for (int k = 0; k < this.counts[g][s].length; ++k) {
                            this.counts[g][s][k] = in.readInt();
                        }
                    }
                }

                for (int g = 0; g < this.bests.length; ++g) {
                    for (int s = 0; s < this.bests[g].length; ++s) {
                        this.bests[g][s] = in.readInt();
                        this.tries[g][s] = in.readInt();
                        this.marks[g][s] = in.readInt();
                    }
                }

                this.group = in.readInt();
                this.slot = in.readInt();
                this.step = in.readInt();
                this.revision = in.readInt();
                // two length-prefixed blocks follow; they are read and discarded
                final int firstLength = in.readInt();
                final int secondLength = in.readInt();
                byte[] first = new byte[firstLength];
                byte[] second = new byte[secondLength];
                in.read(first, 0, firstLength);
                in.read(second, 0, secondLength);
                in.close();
                this.hasSaved = true;
                ArrayUtil.release();
            } else {
                this.hasSaved = false;
            }
        } catch (final IOException ex) {
            return -1;
        }

        return 0;
    }

    public final void saveState() throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream(564);
        final DataOutputStream out;
        (out = new DataOutputStream(bytes)).writeInt(this.maskA);
        out.writeInt(this.maskB);

        int g;
        int s;
        int k;
        for (g = 0; g < this.counts.length; ++g) {
            for (s = 0; s < this.counts[g].length; ++s) {
                for (k = 0; k < this.counts[g][s].length; ++k) {
                    out.writeInt(this.counts[g][s][k]);
                }
            }
        }

        for (g = 0; g < this.bests.length; ++g) {
            for (s = 0; s < this.bests[g].length; ++s) {
                out.writeInt(this.bests[g][s]);
                out.writeInt(this.tries[g][s]);
                out.writeInt(this.marks[g][s]);
            }
        }

        out.writeInt(this.group);
        out.writeInt(this.slot);
        out.writeInt(this.step);
        out.writeInt(this.revision);
        // two empty blocks, which loadState reads after revision
        out.writeInt(0);
        out.writeInt(0);
        final byte[] data = bytes.toByteArray();
        out.close();
        Engine.current.write(Config.keys[0], data);
    }

    public final boolean ensureLoaded() {
        if (!this.hasSaved) {
            this.hasSaved = Resources.exists(Config.keys[0]);
        }

        return this.hasSaved;
    }

    public final void clearStored() {
        Resources.delete(Config.keys[0]);
        this.hasSaved = false;
    }

    /**
     * Lists the resources of the chosen race (the track's, the race images, the car's) and hands
     * them to the loader; RaceCanvas releases them after the race.
     */
    public static void saveAll() {
        RaceCanvas.trackIndex = Config.mode.pick;
        Vector list = new Vector();
        TrackData.save(list);
        TrackData.save(list, raceIds);
        TrackData.save(list, GameView.carNames[Config.mode.bestChoice]);
        TrackData.save(list, GameView.carIds);
        lapIds = new long[list.size()];
        for (int p = 0; p < lapIds.length; p++) {
            lapIds[p] = ((Long) list.elementAt(p)).longValue();
        }
        Engine.current.loadIds(lapIds);
    }

    // Restarts the race from the grid
    public static void resetAll() {
        stride = 3;
        RaceCanvas.frameCounter = 0;
        Config.elapsed = 0;
    }

    /**
     * Phase 0 counts down to the deadline. On expiry it starts a fresh one-second phase 1, which
     * keeps updating until the remaining time reaches zero and then stays put. Other countdown
     * values do nothing, and the result is always 0.
     */
    public static int finishLap() {
        switch (Config.progress) {
            case 0:
                lastTimeMillis = Config.totalTime - System.currentTimeMillis();
                if (lastTimeMillis < 1) {
                    startMillis = System.currentTimeMillis();
                    Config.progress = 1;
                    Config.totalTime = System.currentTimeMillis() + 1000;
                    lastTimeMillis = 1000;
                }
                break;
            case 1:
                if (lastTimeMillis > 0) {
                    lastTimeMillis = Config.totalTime - System.currentTimeMillis();
                }
                break;
        }
        return 0;
    }
}
