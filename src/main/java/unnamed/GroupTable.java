/*
 * The career tables. groups[group][event] = { points needed to enter, name label, footer label,
 * then one (track 0..8, race type 0..3, laps) triple per race }. Groups hold 3, 5 and 7 events
 * (name labels 94..108). The events that award a car, (0,2) (1,1) (1,4) (2,1) (2,5), have a race of
 * type 1 and footer label 37, whose '#' takes the car's name; the other events use footer 38.
 * The last race of an event that awards a car is the type-1 race, since the award is checked
 * with the race type of the event's last race. thresholds[group] are the points needed to open
 * each group; all points are the sum of the best scores of all events.
 */
package unnamed;

public final class GroupTable {
    public static final int[][][] groups = {
        {
            { 0, 94, 38, 0, 0, 2, 1, 0, 2 },
            { 10, 95, 38, 2, 0, 2, 0, 3, 2, 1, 0, 3 },
            { 20, 96, 37, 1, 0, 2, 2, 1, 3 }
        },
        {
            { 40, 97, 38, 3, 0, 2, 4, 0, 2 },
            { 50, 98, 37, 4, 0, 2, 5, 1, 2 },
            { 60, 99, 38, 3, 3, 3, 5, 0, 2 },
            { 70, 100, 38, 4, 0, 3, 3, 0, 2, 5, 3, 3 },
            { 80, 101, 37, 5, 0, 2, 4, 1, 3 }
        },
        {
            { 100, 102, 38, 6, 0, 2, 7, 0, 2 },
            { 120, 103, 37, 7, 0, 2, 8, 1, 3 },
            { 140, 104, 38, 8, 3, 3, 6, 0, 2 },
            { 160, 105, 38, 6, 0, 3, 7, 3, 3 },
            { 180, 106, 38, 8, 0, 2, 6, 0, 2, 7, 0, 3 },
            { 200, 107, 37, 7, 0, 2, 8, 1, 3 },
            { 220, 108, 38, 6, 3, 3, 7, 3, 3, 8, 3, 3 }
        }
    };
    public static final int[] thresholds = { 0, 40, 100 };
}
