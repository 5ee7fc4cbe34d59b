/*
 * The statics the canvas, the menus, the HUD and the career share: the canvas and menu screen, the
 * music player, the career object, the option flags, the race clock and times, the record-store
 * names, the car and track-name tables, and the settings the MIDlet's properties give.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class Config {
    public static RaceCanvas canvas;
    public static RecordsScreen screen;
    public static SoundPlayer music;
    public static LearningState career;
    // option flags, saved with the best times: 0 music, 4 auto-accelerate, 6..12 HUD parts, 13 units
    public static int[] options = new int[14];
    // record stores: 0 = career progress, 1 = options and best times
    public static String[] storeNames = { "progress", "settings" };
    // DevCreditDisable: no developer-credit splash, no credit line in the about text
    public static boolean creditDisabled;
    // ms-demoMode (0..2) and ms-demoUrl
    public static int phoneType;
    public static String url2;
    // ms-upSell (0..2) and ms-upSellUrl
    public static int unlocked;
    public static String url1;
    // the race clock (now - startTime), the best lap of the race, the end of the record banner
    public static long elapsed;
    public static long startTime;
    public static long bestLap;
    public static long recordBannerUntil;
    // the demo timer: phase and deadline (LearningState.finishLap)
    public static int progress;
    public static long totalTime;
    // per car: top-speed bonus, acceleration, (unused), braking, class heading (label 78 + n)
    public static final int[][] cars = {
        { 0, 40, 0, 10, 1 },
        { 10, 60, 0, 15, 1 },
        { 20, 80, 0, 20, 1 },
        { 30, 100, 0, 25, 1 },
        { 40, 120, 0, 30, 2 },
        { 50, 140, 0, 35, 2 },
        { 60, 160, 0, 40, 2 }
    };
    // track, name label pairs (the name label's '#' takes the track's number in its group)
    public static final int[] trackNames = {
        0, 84, 1, 84, 2, 84,
        3, 85, 4, 85, 5, 85,
        6, 86, 7, 86, 8, 86
    };

    /**
     * Only the literal "true", in any letter case, turns off the developer credit. Mode values
     * above 2 or unparsable values fall back to 0, and negative values are kept. A missing URL
     * turns its mode off. A missing mode property leaves the earlier value in place.
     */
    public static void init(MIDlet midlet) {
        String creditProperty = midlet.getAppProperty("DevCreditDisable");
        if (creditProperty != null) {
            creditDisabled = creditProperty.toLowerCase().equals("true");
        }
        String upSellProperty = midlet.getAppProperty("ms-upSell");
        if (upSellProperty != null) {
            try {
                unlocked = Integer.parseInt(upSellProperty);
            } catch (NumberFormatException e) {
                unlocked = 0;
            }
            if (unlocked > 2) {
                unlocked = 0;
            }
        }
        url1 = midlet.getAppProperty("ms-upSellUrl");
        if (url1 == null) {
            unlocked = 0;
        }
        String demoProperty = midlet.getAppProperty("ms-demoMode");
        if (demoProperty != null) {
            try {
                phoneType = Integer.parseInt(demoProperty);
            } catch (NumberFormatException e) {
                phoneType = 0;
            }
            if (phoneType > 2) {
                phoneType = 0;
            }
        }
        url2 = midlet.getAppProperty("ms-demoUrl");
        if (url2 == null) {
            phoneType = 0;
        }
    }
}
