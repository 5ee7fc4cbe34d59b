/*
 * Holds the career and race state: the chosen mode, track and car, the starting grid, the
 * finishing order, per-event points, unlock bitmasks, plus static best-lap and timing values
 * shared with the race code. Career layout comes from GroupTable, where each group is a list of
 * event entries, and each entry has three header values (points threshold, name, footer) followed
 * by track, type and laps triples, one per race. A race normally runs pickRace, buildGrid,
 * loadRace and setUpRace, then setFinishTimes and endRace, which fills the results table and, in
 * career mode, awards points, may unlock a group or prize car, then saves. init must allocate the
 * per-group arrays before load reads stored values into them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class LearningState
{
    /**
     * Selects the branch in pickRace and endRace: 0, 1 (the career path through GroupTable) or 2;
     * init leaves it at -1 until a mode is picked.
     */
    public byte gameMode;
    /**
     * Type 1 puts a prize car on the grid, and type 3 gives only one point to the last eliminated
     * finishing rows.
     */
    public byte raceType;
    public int laps;
    public int difficulty;
    public int index;
    public int track;
    public int car;
    /**
     * Car index for each of the six grid slots; slot 0 is always the player's car.
     */
    public int[] gridCars;
    /**
     * After prepareTimes, places[slot] is the finishing row of that grid slot; prepareStandings
     * reuses it to hold slots sorted by event points.
     */
    public int[] places;
    public int group;
    public int event;
    public int race;
    /**
     * Points per group, event and grid slot for the event in progress; slot 0 is the player.
     */
    private int[][][] eventPoints;
    /**
     * Player's best event score per group and event; their sum is what group and event thresholds
     * are compared against.
     */
    private int[][] bestPoints;
    private int[][] racesRun;
    private int[][] eventCars;
    public int prizeCar;
    public boolean eventOver;
    public boolean hasSaved;
    public int newTrack;
    public int newCar;
    public int newGroup;
    public int lastLaps;
    /**
     * Player's finishing position, counted from 1, so place 3 maps to row 2 in prepareTimes.
     */
    public static int place;
    /**
     * Per row, three lap times kept in ascending order where 0 marks an empty slot; init allocates
     * nine rows.
     */
    public static long[][] bestLaps;
    public static int[] flags = new int[] { 0, 0, 0, 0 };
    public boolean newBestLap;
    /**
     * Points for finishing rows 0 to 5, so a race is worth at most 10 to one car.
     */
    public static final int[] placePoints = new int[] { 10, 8, 6, 4, 2, 1 };
    /**
     * One bit per track; a set bit means unlocked. carMask works the same way for cars.
     */
    public int trackMask;
    public int carMask;
    /**
     * 0 when results holds finish times, 1 when it holds points.
     */
    public int resultsMode;
    /**
     * results[row][0] is the car shown in that row and results[row][1] its time or points.
     */
    public long[][] results;
    public long[] finishTimes;
    /**
     * Row of the results table that belongs to the player.
     */
    public static int playerRow = 0;
    /**
     * Number of last finishing rows that score only one point in a type 3 race.
     */
    public int eliminated;
    public int trackGroup;
    public static int[] carStats = new int[5];
    /**
     * Resource ids handed to the loader by loadRace.
     */
    public static long[] raceKeys;
    /**
     * Countdown remaining in finishLap; startMillis records when its second phase began.
     */
    public static long lastTimeMillis;
    public static long startMillis;
    // race images every race loads: the turn sign
    private static final long[] raceImageIds = { 163384139059023L };

    /**
     * Sets track, laps and race type for the chosen mode. Mode 2 only sets the type, keeping
     * whatever track and laps were already set.
     */
    public final void pickRace() {
        switch (gameMode) {
            case 0:
                if (Config.phoneType > 0) {
                    track = 0;
                } else {
                    // Draws tracks until one is unlocked, so at least one track bit must be set
                    // before this runs.
                    do {
                        track = RaceCanvas.nextInt(9);
                    } while (this.isTrackLocked(track));
                }
                laps = 2;
                raceType = 0;
                break;
            case 1:
                // In career mode the race comes from the current group, event and race index.
                track = raceTrack(event, race);
                raceType = (byte) raceTypeOf(event, race);
                laps = raceLaps(event, race);
                break;
            case 2:
                raceType = 2;
        }
        // The player starts at place 3 until the race sets a real position.
        place = 3;
    }

    /**
     * Allocates every array sized from GroupTable, then sets default unlocks, resets progress and
     * finally loads stored data over those defaults. Load has to come last or the resets would
     * wipe the stored values; the return value is always 0.
     */
    public int init() {
        results = new long[6][2];
        finishTimes = new long[6];
        gridCars = new int[6];
        places = new int[6];
        bestLaps = new long[9][3];
        this.eventPoints = new int[groupCount()][][];
        this.bestPoints = new int[groupCount()][];
        this.racesRun = new int[groupCount()][];
        this.eventCars = new int[groupCount()][];

        for (int g = 0; g < groupCount(); g++) {
            this.bestPoints[g] = new int[groupSize(g)];
            this.racesRun[g] = new int[groupSize(g)];
            this.eventCars[g] = new int[groupSize(g)];
            // Each event keeps six point counters, one per grid slot.
            this.eventPoints[g] = new int[groupSize(g)][6];
        }

        this.initUnlocks();
        this.resetState();
        this.load();
        // -1 means no mode has been chosen yet.
        gameMode = -1;
        return 0;
    }

    /**
     * Clears best scores and sets the starting unlocks; on a phone type above 0 only car 0 and
     * track 0 open, otherwise cars 0 and 1 and tracks 0, 1 and 3.
     */
    public final void initUnlocks() {
        for (int g = 0; g < groupCount(); g++) {
            for (int s = 0; s < groupSize(g); s++) {
                this.bestPoints[g][s] = 0;
            }
        }

        this.newTrack = -1;
        this.newCar = -1;
        this.trackMask = 0;
        this.carMask = 0;
        if (Config.phoneType > 0) {
            this.unlockCar(0);
            this.unlockTrack(0);
        } else {
            this.unlockCar(1);
            this.unlockCar(0);
            this.unlockTrack(0);
            this.unlockTrack(1);
            this.unlockTrack(3);
        }
    }

    public static final int groupCount() {
        return GroupTable.groups.length;
    }

    public static int groupSize(final int groupIndex) {
        return GroupTable.groups[groupIndex].length;
    }

    /**
     * Sums the race counts of every entry and multiplies by the winner's 10 points, e.g. one entry
     * of length 12 holds three races and adds 30.
     */
    public final int maxPoints() {
        int total = 0;

        for (int g = 0; g < groupCount(); g++) {
            for (int s = 0; s < groupSize(g); s++) {
                total += (GroupTable.groups[g][s].length - 3) / 3;
            }
        }

        return total * placePoints[0];
    }

    /**
     * Same sum as maxPoints, restricted to one group.
     */
    public final int groupMaxPoints(final int groupIndex) {
        int total = 0;

        for (int s = 0; s < groupSize(groupIndex); s++) {
            total += (GroupTable.groups[groupIndex][s].length - 3) / 3;
        }

        return total * placePoints[0];
    }

    public final int groupPoints(final int groupIndex) {
        int total = 0;

        for (int s = 0; s < this.bestPoints[groupIndex].length; s++) {
            total += this.bestPoints[groupIndex][s];
        }

        return total;
    }

    /**
     * Total of every group's best scores; isGroupLocked and isEventLocked compare this against
     * thresholds.
     */
    public final int totalPoints() {
        int total = 0;

        for (int g = 0; g < this.bestPoints.length; g++) {
            total += this.groupPoints(g);
        }

        return total;
    }

    // each entry holds three header values followed by triples
    public final int raceCount(final int entry) {
        return (GroupTable.groups[this.group][entry].length - 3) / 3;
    }

    public final int eventName(final int entry) {
        return GroupTable.groups[this.group][entry][1];
    }

    public final int eventFooter(final int entry) {
        return GroupTable.groups[this.group][entry][2];
    }

    // Config.trackNames holds key/value pairs
    public static final int trackNameLabel(final int key) {
        // Scans the even positions of the key/value array; a key that is not found yields 0.
        int result = 0;
        boolean found = false;

        int pos;
        for (pos = 0; pos < Config.trackNames.length; pos += 2) {
            if (Config.trackNames[pos] == key) {
                found = true;
                break;
            }
        }

        if (found) {
            // pos still points at the matching key because the loop broke there.
            result = Config.trackNames[pos + 1];
        }

        return result;
    }

    public final int raceTrack(final int entry, final int item) {
        // Triple item starts after the three header values, so item 1 reads track at index 6, type
        // at 7 and laps at 8.
        return GroupTable.groups[this.group][entry][item * 3 + 3 + 0];
    }

    public final int raceTypeOf(final int entry, final int item) {
        return GroupTable.groups[this.group][entry][item * 3 + 3 + 1];
    }

    public final int raceLaps(final int entry, final int item) {
        return GroupTable.groups[this.group][entry][item * 3 + 3 + 2];
    }

    public final boolean isGroupLocked(final int groupIndex) {
        // A group stays locked while the total best points fall short of its threshold.
        return this.totalPoints() >= GroupTable.thresholds[groupIndex] ? false : true;
    }

    public final boolean isEventLocked(final int entry) {
        // Index 0 of an entry is the points an event needs before it opens.
        return this.totalPoints() >= GroupTable.groups[this.group][entry][0] ? false : true;
    }

    public final int playerPoints() {
        return this.eventPoints[this.group][this.event][0];
    }

    public final int racesRunAt(final int entry) {
        return this.racesRun[this.group][entry];
    }

    public final int currentRacesRun() {
        return this.racesRun[this.group][this.event];
    }

    /**
     * Restores the car chosen for the current event; storeEventCar records it.
     */
    public final void loadEventCar() {
        this.car = this.eventCars[this.group][this.event];
    }

    public final void storeEventCar() {
        this.eventCars[this.group][this.event] = this.car;
    }

    public final void clearRacesRun() {
        this.racesRun[this.group][this.event] = 0;
    }

    /**
     * Returns to the first group, event and race and clears race and event progress. While
     * GameView.cheatActive is set, best points survive, so unlocks based on them remain.
     */
    public final void resetState() {
        this.group = 0;
        this.event = 0;
        this.race = 0;
        this.difficulty = 1;
        // Place 6 is the last grid position.
        place = 6;
        this.newBestLap = false;
        this.eventOver = false;

        for (int g = 0; g < groupCount(); g++) {
            if (!GameView.cheatActive) {
                for (int s = 0; s < this.bestPoints[g].length; s++) {
                    this.bestPoints[g][s] = 0;
                }
            }

            for (int s = 0; s < this.racesRun[g].length; s++) {
                this.racesRun[g][s] = 0;
            }
        }

        this.clearPoints();
        this.hasSaved = false;
    }

    /**
     * Puts the player's car in slot 0, the prize car in slot 1 for a type 1 race, then fills the
     * remaining slots with ascending car indices that skip both. Example: car 2 with prize car 3
     * gives 2, 3, 0, 1, 4, 5.
     */
    public final void buildGrid() {
        int start = 1;
        this.gridCars[0] = this.car;
        if (this.raceType == 1) {
            this.findPrizeCar();
            this.gridCars[1] = this.prizeCar;
            ++start;
        } else {
            this.prizeCar = -1;
        }

        int next = 0;

        for (int pos = start; pos < 6; pos++) {
            if (next == this.gridCars[0]) {
                ++next;
            }

            if (this.raceType == 1 && next == this.gridCars[1]) {
                ++next;
            }

            // Checked again because skipping the prize car can land on the player's car, e.g. car
            // 2 with prize car 1 moves next from 1 to 2 and then to 3.
            if (next == this.gridCars[0]) {
                ++next;
            }

            this.gridCars[pos] = next;
            ++next;
        }
    }

    /**
     * Zeroes every event's per-slot counters in every group.
     */
    public final void clearPoints() {
        for (int g = 0; g < this.eventPoints.length; g++) {
            for (int s = 0; s < this.eventPoints[g].length; s++) {
                for (int k = 0; k < this.eventPoints[g][s].length; k++) {
                    this.eventPoints[g][s][k] = 0;
                }
            }
        }
    }

    /**
     * Zeroes the six counters of one event only.
     */
    public final void clearPointsAt(final int groupIndex, final int entry) {
        for (int k = 0; k < this.eventPoints[groupIndex][entry].length; k++) {
            this.eventPoints[groupIndex][entry][k] = 0;
        }
    }

    /**
     * Sets the prize car for the five events that award one; any other group and event leaves
     * prizeCar unchanged.
     */
    public final void findPrizeCar() {
        if (this.group == 0 && this.event == 2) {
            this.prizeCar = 2;
        } else if (this.group == 1 && this.event == 1) {
            this.prizeCar = 3;
        } else if (this.group == 1 && this.event == 4) {
            this.prizeCar = 4;
        } else if (this.group == 2 && this.event == 1) {
            this.prizeCar = 5;
        } else if (this.group == 2 && this.event == 5) {
            this.prizeCar = 6;
        }
    }

    /**
     * Same table as findPrizeCar for any entry of the current group, with 2 returned when no case
     * matches.
     */
    public final int prizeCarOf(final int entry) {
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

    /**
     * True only when value is the prize car of the current event.
     */
    public final boolean isPrizeCar(final int value) {
        if (this.group == 0 && this.event == 2 && value == 2) {
            return true;
        } else if (this.group == 1 && this.event == 1 && value == 3) {
            return true;
        } else if (this.group == 1 && this.event == 4 && value == 4) {
            return true;
        } else if (this.group == 2 && this.event == 1 && value == 5) {
            return true;
        } else {
            return this.group == 2 && this.event == 5 && value == 6;
        }
    }

    /**
     * Sets up the race once its resources are loaded: decodes the hill profile, the track's
     * triggers and the shared events into the road, resets the race, builds the road tables, loads
     * the race assets and takes the car's stats. The race reset has to come before initRoad,
     * which sets the stripe length that resetState clears.
     */
    public final void setUpRace() {
        // Index 0 gives the trigger data and index 1 the event data for this track.
        long[] levelKeys = TrackData.getRaceKeys();
        // A fixed resource supplies the hill profile shared by every track.
        DataFile tailRes = Engine.current.loadData(79639278889835L);
        DataFile dropRes = Engine.current.loadData(levelKeys[0]);
        DataFile arrowRes = Engine.current.loadData(levelKeys[1]);
        RaceCanvas.road.hillSource = Config.canvas.readShorts(tailRes.data, tailRes.length, tailRes.offset);
        RaceCanvas.road.triggerTrack = Config.canvas.readShorts(dropRes.data, dropRes.length, dropRes.offset);
        RaceCanvas.road.eventTrack = Config.canvas.readShorts(arrowRes.data, arrowRes.length, arrowRes.offset);
        // Runs after the resource bytes have been decoded into short arrays.
        ArrayUtil.collectGarbage();
        RaceCanvas.resetRace();
        RaceCanvas.road.initRoad();
        RaceCanvas.frameCounter = 0;
        Config.elapsed = 0;
        Config.canvas.loadAssets();
        // Copies the player's car stats one band at a time out of Config.cars.
        for (int band = 0; band < carStats.length; band++) {
            carStats[band] = Config.cars[this.car][band];
        }
        // Hides any record banner left over from an earlier race.
        Config.recordBannerUntil = 0L;
        if (Config.music != null) {
            Config.music.stop(0);
        }
    }

    /**
     * Fills results with finish times first, then, in career mode, adds the points and advances
     * the race before saving. The message page chosen depends on the mode and phone type.
     */
    public final void endRace() {
        this.prepareTimes();
        // Remembers the lap count of the race just run.
        this.lastLaps = this.laps;
        switch (this.gameMode) {
            case 0:
                if (Config.phoneType > 0) {
                    Config.screen.showMessagePage(true, 19, 81);
                } else {
                    Config.screen.showMessagePage(true, 19, -20);
                }
                break;
            case 1:
                this.awardPoints();
                Config.screen.showMessagePage(true, 19, -38);
                break;
            case 2:
                Config.screen.showMessagePage(true, 19, -20);
        }

        this.save();
    }

    /**
     * Spreads finish times around base by finishing row, with the player's row getting base
     * exactly. Example: place 3 and level 1 give a step of 238 * 2 = 476, so row 0 gets base - 952
     * and row 5 gets base + 1428; level & 3 keeps the multiplier between 1 and 4.
     */
    public final void setFinishTimes(final long base, final int level) {
        for (int pos = 0; pos < 6; pos++) {
            final int offset = pos - (place - 1);
            this.finishTimes[pos] = base + offset * (238 * ((level & 3) + 1));
        }

    }

    /**
     * Puts the player in row place - 1 and gives the other grid slots the remaining rows in grid
     * order. Example: place 3 yields places 2, 0, 1, 3, 4, 5.
     */
    public final void prepareTimes() {
        this.resultsMode = 0;
        this.places[0] = place - 1;
        int next = 0;

        for (int pos = 1; pos < 6; pos++) {
            if (this.places[0] == next) {
                ++next;
            }

            this.places[pos] = next;
            ++next;
        }

        for (int pos = 0; pos < 6; pos++) {
            // Cars go to the row their slot finished in, while times are indexed by row directly.
            this.results[this.places[pos]][0] = this.gridCars[pos];
            this.results[pos][1] = this.finishTimes[pos];
        }

        playerRow = this.places[0];
    }

    /**
     * Same row layout as prepareTimes but shows the points each row earns; in a type 3 race the
     * last eliminated rows show 1.
     */
    public final void preparePoints() {
        this.resultsMode = 1;

        for (int pos = 0; pos < 6; pos++) {
            this.results[this.places[pos]][0] = this.gridCars[pos];
            if (this.raceType == 3 && pos >= 6 - this.eliminated) {
                this.results[pos][1] = 1L;
            } else {
                this.results[pos][1] = placePoints[pos];
            }
        }

        playerRow = this.places[0];
    }

    /**
     * Sorts grid slots by event points, highest first, with a bubble sort of six passes over five
     * pairs. The strict comparison leaves tied slots in grid order.
     */
    public final void prepareStandings() {
        this.resultsMode = 1;

        for (int pos = 0; pos < 6; pos++) {
            this.places[pos] = pos;
        }

        for (int pass = 0; pass < 6; pass++) {
            for (int pos = 0; pos < 5; pos++) {
                if (this.eventPoints[this.group][this.event][this.places[pos]] < this.eventPoints[this.group][this.event][this.places[pos + 1]]) {
                    final int swap = this.places[pos];
                    this.places[pos] = this.places[pos + 1];
                    this.places[pos + 1] = swap;
                }
            }
        }

        for (int pos = 0; pos < 6; pos++) {
            this.results[pos][0] = this.gridCars[this.places[pos]];
            this.results[pos][1] = this.eventPoints[this.group][this.event][this.places[pos]];
            // Slot 0 is the player, so its sorted row becomes the highlighted row.
            if (this.places[pos] == 0) {
                playerRow = pos;
            }
        }

    }

    /**
     * Adds points to each grid slot by its finishing row, matching what preparePoints displayed.
     * It then advances the race index, and after an event's last race it records the best score,
     * notes the first group whose lock state changed and unlocks the prize car if earned.
     */
    private void awardPoints() {
        for (int pos = 0; pos < 6; pos++) {
            if (this.raceType == 3 && this.places[pos] >= 6 - this.eliminated) {
                this.eventPoints[this.group][this.event][pos]++;
            } else {
                this.eventPoints[this.group][this.event][pos] += placePoints[this.places[pos]];
            }
        }

        ++this.race;
        // Reaching the entry's race count ends the event and wraps the race index back to 0.
        if (this.race >= this.raceCount(this.event)) {
            this.race = 0;
            this.eventOver = true;
            this.newGroup = -1;
            // Holds each group's locked flag from before the best score is updated.
            boolean[] openBefore = new boolean[groupCount()];

            for (int g = 0; g < groupCount(); g++) {
                openBefore[g] = this.isGroupLocked(g);
            }

            if (this.eventPoints[this.group][this.event][0] > this.bestPoints[this.group][this.event]) {
                this.bestPoints[this.group][this.event] = this.eventPoints[this.group][this.event][0];
            }

            for (int g = 0; g < groupCount(); g++) {
                if (openBefore[g] != this.isGroupLocked(g)) {
                    this.newGroup = g;
                    break;
                }
            }

            // The prize car is won when the player's points at least match slot 1, the prize car's
            // slot.
            if (this.raceType == 1 && this.eventPoints[this.group][this.event][0] >= this.eventPoints[this.group][this.event][1] && this.isCarLocked(this.prizeCar)) {
                this.unlockCar(this.prizeCar);
                this.newCar = this.prizeCar;
            }
        }

        // Stores the race index, which is 0 again once an event has finished.
        this.racesRun[this.group][this.event] = this.race;
    }

    /**
     * Fills the first empty slot of the row, or else replaces the slowest time when the new one is
     * faster, then sorts the slots up to end. end is the inserted position, or 2 when nothing was
     * empty. Example: row 50, 70, 0 with 60 inserts at position 2, so end is 2.
     */
    public final void addLapTime(final int row, final long value) {
        boolean inserted = false;

        int pos;
        for (pos = 0; pos < bestLaps[row].length; pos++) {
            if (bestLaps[row][pos] == 0L) {
                bestLaps[row][pos] = value;
                inserted = true;
                break;
            }
        }

        if (!inserted && (value < bestLaps[row][2] || bestLaps[row][2] == 0L)) {
            bestLaps[row][2] = value;
        }

        final int end = bestLaps[row].length - 1 + (inserted ? pos - (bestLaps[row].length - 1) : 0);
        ArrayUtil.sortRange(bestLaps[row], 0, end);
        // A time that sorts to the front is a new record and shows the banner for 4000 ms of
        // elapsed time.
        if (value == bestLaps[row][0]) {
            this.newBestLap = true;
            Config.recordBannerUntil = Config.elapsed + 4000L;
        }

    }

    /**
     * Unlocks the current track and reports it through newTrack only when it was still locked.
     */
    public final void unlockPickedTrack() {
        if (this.isTrackLocked(this.track)) {
            this.unlockTrack(this.track);
            this.newTrack = this.track;
        }

    }

    private void unlockTrack(final int bit) {
        // Only bits 0 to 8 are set, matching the nine tracks pickRace draws from.
        if (bit < 9) {
            this.trackMask |= 1 << bit;
        }

    }

    private void unlockCar(final int bit) {
        this.carMask |= 1 << bit;
    }

    public final boolean isTrackLocked(final int bit) {
        return (this.trackMask & 1 << bit) == 0;
    }

    public final boolean isCarLocked(final int bit) {
        return (this.carMask & 1 << bit) == 0;
    }

    public final void unlockAllTracks() {
        // -1 has every bit set, so every track tests as unlocked.
        this.trackMask = -1;
    }

    public final void unlockAllCars() {
        this.carMask = -1;
    }

    /**
     * Gives every event its maximum score, so totalPoints equals maxPoints and every threshold is
     * met.
     */
    public final void fillBestPoints() {
        for (int g = 0; g < groupCount(); g++) {
            for (int s = 0; s < groupSize(g); s++) {
                this.bestPoints[g][s] = (GroupTable.groups[g][s].length - 3) / 3 * placePoints[0];
            }
        }
    }

    public final int load() {
        // The && skips loadState when settings fail to load; either failure returns -1.
        return this.loadSettings() == 0 && this.loadState() == 0 ? 0 : -1;
    }

    /**
     * Settings are always written, and the career record only after one has been loaded or
     * started; any IOException makes the result -1.
     */
    public final int save() {
        try {
            if (this.hasSaved) {
                saveState();
            }
            saveSettings();
            ArrayUtil.collectGarbage();
            return 0;
        } catch (IOException ex) {
            return -1;
        }
    }

    /**
     * The record holds every option as an int, followed by bestLaps row by row as longs;
     * loadSettings reads the same order.
     */
    public static void saveSettings() throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream(4 * Config.options.length);
        final DataOutputStream out = new DataOutputStream(bytes);

        int i;
        for (i = 0; i < Config.options.length; ++i) {
            out.writeInt(Config.options[i]);
        }

        for (i = 0; i < bestLaps.length; ++i) {
            for (int k = 0; k < bestLaps[i].length; ++k) {
                out.writeLong(bestLaps[i][k]);
            }
        }

        final byte[] data = bytes.toByteArray();
        out.close();
        Engine.current.write(Config.storeNames[1], data);
    }

    private int loadSettings() {
        try {
            final byte[] data;
            // With no stored record, default options are applied and all lap times are cleared.
            if ((data = Resources.read(Config.storeNames[1])) == null) {
                Config.options[1] = 1;
                Config.options[0] = 1;
                Config.options[2] = 0;
                Config.options[3] = 0;
                Config.options[4] = 1;
                Config.options[5] = 1;
                Config.options[6] = 1;
                Config.options[7] = 1;
                Config.options[8] = 1;
                Config.options[9] = 1;
                Config.options[10] = 1;
                Config.options[11] = 1;
                Config.options[12] = 1;
                Config.options[13] = 0;
                clearBestLaps();
            } else {
                final ByteArrayInputStream bytes = new ByteArrayInputStream(data);
                final DataInputStream in = new DataInputStream(bytes);

                // Reads as many options as Config.options holds now, so a shorter record ends in
                // an IOException and the result -1.
                for (int i = 0; i < Config.options.length; ++i) {
                    Config.options[i] = in.readInt();
                }

                for (int i = 0; i < bestLaps.length; ++i) {
                    for (int k = 0; k < bestLaps[i].length; ++k) {
                        bestLaps[i][k] = in.readLong();
                    }
                }

                in.close();
                ArrayUtil.collectGarbage();
            }
        } catch (final IOException ex) {
            return -1;
        }

        return 0;
    }

    public static void clearBestLaps() {
        for (int i = 0; i < bestLaps.length; ++i) {
            for (int k = 0; k < bestLaps[i].length; ++k) {
                bestLaps[i][k] = 0L;
            }
        }

    }

    /**
     * Reads the career record in the same order saveState writes it: masks, event points, then per
     * event the best score, races run and car, then group, event, race and difficulty. A missing
     * record just clears hasSaved.
     */
    public final int loadState() {
        try {
            final byte[] data;
            if ((data = Resources.read(Config.storeNames[0])) != null) {
                final ByteArrayInputStream bytes = new ByteArrayInputStream(data);
                final DataInputStream in = new DataInputStream(bytes);
                this.trackMask = in.readInt();
                this.carMask = in.readInt();

                for (int g = 0; g < this.eventPoints.length; ++g) {
                    for (int s = 0; s < this.eventPoints[g].length; ++s) {
                        for (int k = 0; k < this.eventPoints[g][s].length; ++k) {
                            this.eventPoints[g][s][k] = in.readInt();
                        }
                    }
                }

                for (int g = 0; g < this.bestPoints.length; ++g) {
                    for (int s = 0; s < this.bestPoints[g].length; ++s) {
                        this.bestPoints[g][s] = in.readInt();
                        this.racesRun[g][s] = in.readInt();
                        this.eventCars[g][s] = in.readInt();
                    }
                }

                this.group = in.readInt();
                this.event = in.readInt();
                this.race = in.readInt();
                this.difficulty = in.readInt();
                // two length-prefixed blocks follow; they are read and discarded
                final int firstLength = in.readInt();
                final int secondLength = in.readInt();
                byte[] first = new byte[firstLength];
                byte[] second = new byte[secondLength];
                in.read(first, 0, firstLength);
                in.read(second, 0, secondLength);
                in.close();
                this.hasSaved = true;
                ArrayUtil.collectGarbage();
            } else {
                this.hasSaved = false;
            }
        } catch (final IOException ex) {
            return -1;
        }

        return 0;
    }

    /**
     * The buffer starts at 564 bytes and grows as needed; the write order must stay in step with
     * loadState.
     */
    public final void saveState() throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream(564);
        final DataOutputStream out;
        (out = new DataOutputStream(bytes)).writeInt(this.trackMask);
        out.writeInt(this.carMask);

        int g;
        int s;
        int k;
        for (g = 0; g < this.eventPoints.length; ++g) {
            for (s = 0; s < this.eventPoints[g].length; ++s) {
                for (k = 0; k < this.eventPoints[g][s].length; ++k) {
                    out.writeInt(this.eventPoints[g][s][k]);
                }
            }
        }

        for (g = 0; g < this.bestPoints.length; ++g) {
            for (s = 0; s < this.bestPoints[g].length; ++s) {
                out.writeInt(this.bestPoints[g][s]);
                out.writeInt(this.racesRun[g][s]);
                out.writeInt(this.eventCars[g][s]);
            }
        }

        out.writeInt(this.group);
        out.writeInt(this.event);
        out.writeInt(this.race);
        out.writeInt(this.difficulty);
        // two empty blocks, which loadState reads after difficulty
        out.writeInt(0);
        out.writeInt(0);
        final byte[] data = bytes.toByteArray();
        out.close();
        Engine.current.write(Config.storeNames[0], data);
    }

    /**
     * Once a stored career is found, the flag stays set and later calls skip the store lookup.
     */
    public final boolean hasSavedCareer() {
        if (!this.hasSaved) {
            this.hasSaved = Resources.exists(Config.storeNames[0]);
        }

        return this.hasSaved;
    }

    public final void deleteSavedCareer() {
        Resources.delete(Config.storeNames[0]);
        this.hasSaved = false;
    }

    /**
     * Lists the resources of the chosen race (the track's, the race images, the car's) and hands
     * them to the loader; RaceCanvas releases them after the race.
     */
    public static void loadRace() {
        // The race canvas takes its track from the shared career state rather than from this
        // instance.
        RaceCanvas.trackIndex = Config.career.track;
        Vector list = new Vector();
        TrackData.save(list);
        TrackData.save(list, raceImageIds);
        TrackData.save(list, GameView.carBodyIds[Config.career.car]);
        TrackData.save(list, GameView.carHeaderIds);
        // Converts the Long entries collected in the Vector into the array the loader takes.
        raceKeys = new long[list.size()];
        for (int p = 0; p < raceKeys.length; p++) {
            raceKeys[p] = ((Long) list.elementAt(p)).longValue();
        }
        Engine.current.loadIds(raceKeys);
    }

    // Restarts the race from the grid
    public static void restartRace() {
        // Puts the player back at place 3, as pickRace does.
        place = 3;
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
                    // startMillis records when the one-second phase began.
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
