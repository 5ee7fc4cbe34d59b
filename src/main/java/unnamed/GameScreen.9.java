/*
 * Holds the game's shared static state: fonts, pages, settings, records, level data and HUD flags.
 * Each instance serves as a bitmap font, a resource holder, a pixel scaler or a sound player.
 * Times are drawn digit by digit through the fonts in screens. Best times live in records, are
 * kept sorted per level and are saved together with settings into Engine.storage. Sound works as a
 * small state machine on the inner player: loadSounds fills the clip slots, then repeated
 * updateSound calls initialise and play whichever clip index is in pending, with current holding
 * the clip last initialised.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameScreen {
    private static final byte[] charCodes;
    private static final int[] colorValues;
    private static final long[] timeLimits;
    public static final long[][] defaultRecords;
    public static final long[] parTimes;
    public static final long[] bonusTimes;
    public static final short[] soundIds;
    public static final byte[] dataBytes;
    public static final long[] scoreSteps;
    public static final int[] levelParams;
    public static final int[] layoutValues;
    public static final int[] itemValues;
    public static final int[] colorSets;
    public static final int[] currentColors;
    public static final int[][][] itemLists;
    private static byte[] textBuffer;
    private static byte[] readBuffer;
    private static int hudOffset;
    private static int barWidth;
    private static int pageViewHeight;
    private static int lastRecordSlot;
    private static int barScale;
    private static StringBuffer textBuilder;
    private static String statusText;
    private static boolean statusVisible;
    public static int[] keyCodes;
    public static int backdropMode;
    public static boolean hintsOn;
    public static GameScreen[] screens;
    public static long currentTime;
    public static byte[] levelData;
    public static int[] objectData;
    public static boolean showSecondBar;
    public static int[][] pageTable;
    public static boolean minimapOn;
    public static GameScreen game;
    public static int[] pageScrolls;
    public static boolean soundOn = true;
    public static int[] stateStack;
    public static boolean vibraOn = true;
    public static boolean showThirdBar;
    public static boolean pageAnimating;
    public static boolean showFirstBar = true;
    public static int[] tileFlags;
    public static int[] spriteOffsets;
    public static int[] layoutMetrics;
    public static int soundVolume;
    public static int frameCounter;
    public static int screenHeight;
    public static int initialPage;
    public static int imageCount;
    public static int saveVersion;
    public static int pageCounter;
    public static int initialScroll;
    public static int currentScroll;
    public static int currentPage;
    public static int backdropTop;
    public static int backdropBottom;
    public static int backdropColor;
    public static Stage stage;
    public static long[][] records;
    public static long[] lapTimes;
    public static int[][] pathPoints;
    public static Image[] images;
    public static Actor[] actors;
    public static boolean pageFinished;
    public static byte[] mapData;
    public static int[] scoreTable;
    private GameScreen inner;
    private GameScreen resources;
    private int[][] collected;
    private Sound sound;
    private GameScreen[] soundClips;
    private Object[] cache;
    public int letterSpacing;
    public int unlockedTrack;
    public byte[] frameData;
    public int loopCount;
    public int unlockedCar;
    public boolean newRecord;
    public int current;
    public int[] soundMap;
    public int[] clipTypes;
    public int offset;
    public long blinkUntil;
    public byte[] data;
    public int dataLength;
    public int soundState;
    public int pending;


    // draws a time given in milliseconds as mm'ss"cc with the first font
    public static void drawTime(Graphics graphics, int x, int y, long time) {
        int seconds = (int) (time / 1000 % 60);
        int minutes = (int) (time / 60000L % 60);
        dataBytes[0] = (byte) (minutes / 10 % 10 + 48);
        dataBytes[1] = (byte) (minutes % 10 + 48);
        dataBytes[2] = 39;
        dataBytes[3] = (byte) (seconds / 10 % 10 + 48);
        dataBytes[4] = (byte) (seconds % 10 + 48);
        dataBytes[5] = 34;
        dataBytes[6] = (byte) (time / 100 % 10 + 48);
        dataBytes[7] = (byte) (time / 10 % 10 + 48);
        // Spacing is widened for this one call only and then set back, so other text drawn with
        // this font keeps its usual spacing.
        screens[0].letterSpacing = 1;
        screens[0].drawText(graphics, x, y, dataBytes);
        screens[0].letterSpacing = 0;
    }





    /**
     * Each colour set is four consecutive entries. Example: index 2 copies colorSets[8] to
     * colorSets[11] into currentColors.
     */
    public static void selectColorSet(int index) {
        int start = index * 4;
        currentColors[0] = colorSets[start];
        currentColors[1] = colorSets[start + 1];
        currentColors[2] = colorSets[start + 2];
        currentColors[3] = colorSets[start + 3];
    }

    public static void setBackdrop(int color, int top, int bottom, int mode) {
        backdropColor = color;
        backdropTop = top;
        backdropBottom = bottom;
        backdropMode = mode;
    }

    public GameScreen(boolean first, boolean second, boolean third, boolean fourth, boolean fifth, boolean sixth,
            boolean seventh, boolean eighth, boolean ninth, boolean tenth, boolean eleventh, boolean twelfth,
            boolean thirteenth, boolean fourteenth, boolean fifteenth) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public static boolean isEnabled() {
        return false;
    }

    /**
     * True when the given bit of current is zero. Example: current 5 with bit 1 gives true, and
     * with bit 2 gives false.
     */
    public boolean isCurrentBitClear(int bit) {
        if ((current & 1 << bit) == 0) {
            return true;
        }
        return false;
    }

    public boolean isPendingBitClear(int bit) {
        if ((pending & 1 << bit) != 0) {
            return false;
        }
        return true;
    }

    /**
     * Only the four states listed count as play states. Every other value of currentState returns
     * false.
     */
    private boolean isPlayState() {
        int state = currentState();
        if (state != 1 && state != 83 && state != 86 && state != 82) {
            return false;
        }
        return true;
    }


    // slides the HUD into view, or places it at once when reset is set
    public static void slideHud(boolean reset) {
        if (!reset) {
            hudOffset += 10;
            if (hudOffset > 0) {
                hudOffset = 0;
            }
        } else {
            hudOffset = 0;
        }
    }

    /**
     * Every flag starts out on and is turned off when its settings entry is zero. Indexes 6 to 12
     * map to sound, vibration, the three bars, the minimap and hints. In game mode 2 vibration is
     * always off. In mode 3 the HUD slot count drops by usedSlots.
     */
    public static void applySettings() {
        soundOn = true;
        vibraOn = true;
        showFirstBar = true;
        showSecondBar = true;
        showThirdBar = true;
        minimapOn = true;
        hintsOn = true;
        if (game.gameMode != 2) {
            if (settings[7] == 0) {
                vibraOn = false;
            }
        } else {
            vibraOn = false;
        }
        if (settings[6] == 0) {
            soundOn = false;
        }
        if (settings[7] == 0) {
            vibraOn = false;
        }
        if (settings[12] == 0) {
            hintsOn = false;
        }
        if (settings[8] == 0) {
            showFirstBar = false;
        }
        if (settings[9] == 0) {
            showSecondBar = false;
        }
        if (settings[10] == 0) {
            showThirdBar = false;
        }
        if (settings[11] == 0) {
            minimapOn = false;
        }
        if (game.gameMode == 3) {
            setHudSlots(6 - game.usedSlots);
            return;
        }
        setHudSlots(6);
    }

    /**
     * Nothing is drawn unless the second or third bar is enabled. Each bar that is shown pushes
     * the next one down by 17 pixels. Example: with the first and second bars on, the second is
     * drawn at y 19 and the third at y 36.
     */
    public void drawLeftBar(Graphics g, long now, long firstValue, long secondValue, long thirdValue) {
        if (showThirdBar || showSecondBar) {
            int width = barWidth;
            int scale = barScale;
            int barY = 2;
            if (showFirstBar) {
                barY = 2 + 17;
                drawBar(g, hudOffset, 2, 16, firstValue, width, scale, 15373840, 15373840);
            }
            if (showSecondBar) {
                drawBar(g, hudOffset, barY, 17, secondValue, width, scale, 15421454, 15421454);
                barY += 17;
            }
            if (showThirdBar) {
                // A value of zero or below draws an empty third bar, and that bar never blinks.
                if (thirdValue <= 0L) {
                    drawBar(g, hudOffset, barY, 18, 0L, width, scale, 15470608, 15470608);
                } else if (blinkUntil <= now || (now & 511) >= 256) {
                    // blinks until blinkUntil has passed
                    drawBar(g, hudOffset, barY, 18, thirdValue, width, scale, 15470608, 15470608);
                }
            }
        }
    }

    // puts a time into the level's sorted record list
    public void addRecord(int level, long time) {
        boolean inserted = false;
        int slot;
        for (slot = 0; slot < records[level].length; slot++) {
            if (records[level][slot] == 0L) {
                inserted = true;
                records[level][slot] = time;
                break;
            }
        }
        if (!inserted && (time < records[level][2] || records[level][2] == 0L)) {
            records[level][2] = time;
        }
        // The sort covers only the filled part of the list. Example: [5000, 7000, 0] plus 6000
        // fills slot 2 and sorts indexes 0 to 2.
        int last = records[level].length - 1;
        int end;
        if (!inserted) {
            end = last;
        } else {
            end = slot;
        }
        sortRecords(records[level], 0, end);
        // A time that lands at index 0 is the level's new best. It sets newRecord and keeps the
        // banner up for 4000 ms after currentTime.
        if (time == records[level][0]) {
            newRecord = true;
            recordBannerUntil = currentTime + 4000;
        }
    }







    public int sumCollected(int group) {
        int sum = 0;
        for (int index = 0; index < collected[group].length; index++) {
            sum += collected[group][index];
        }
        return sum;
    }

    /**
     * Each list starts with three values and then holds items of three values each. Example: a
     * list of length 12 holds (12 - 3) / 3 = 3 items, which are then multiplied by itemValues[0].
     */
    public int itemScore(int group) {
        int count = 0;
        for (int list = 0; list < listCount(group); list++) {
            count += (itemLists[group][list].length - 3) / 3;
        }
        return count * itemValues[0];
    }

    public int totalItemScore() {
        int count = 0;
        for (int group = 0; group < itemLists.length; group++) {
            for (int list = 0; list < listCount(group); list++) {
                count += (itemLists[group][list].length - 3) / 3;
            }
        }
        return count * itemValues[0];
    }

    /**
     * unlockedTrack and unlockedCar are set to -1 and the two bit masks are cleared.
     */
    public void resetLevelState() {
        for (int group = 0; group < itemLists.length; group++) {
            for (int list = 0; list < listCount(group); list++) {
                collected[group][list] = 0;
            }
        }
        unlockedTrack = -1;
        unlockedCar = -1;
        current = 0;
        pending = 0;
        // A full game unlocks worlds 0 and 1 and levels 0, 1 and 3. Demo mode unlocks only world 0
        // and level 0.
        if (demoMode <= 0) {
            unlockWorld(1);
            unlockWorld(0);
            unlockLevel(0);
            unlockLevel(1);
            unlockLevel(3);
            return;
        }
        unlockWorld(0);
        unlockLevel(0);
    }

    /**
     * The layout is every setting as an int, then every record slot as a long, level by level.
     * Anything that reads this data back has to follow the same order and sizes. The initial
     * buffer size covers only the settings, and the stream grows to fit the records.
     */
    public static void saveSettings() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(4 * settings.length);
        DataOutputStream output = new DataOutputStream(bytes);
        for (int index = 0; index < settings.length; index++) {
            output.writeInt(settings[index]);
        }
        for (int level = 0; level < records.length; level++) {
            for (int slot = 0; slot < records[level].length; slot++) {
                output.writeLong(records[level][slot]);
            }
        }
        byte[] payload = bytes.toByteArray();
        output.close();
        Engine.storage.save(storeNames[1], payload);
    }

    public static void clearRecords() {
        for (int level = 0; level < records.length; level++) {
            for (int slot = 0; slot < records[level].length; slot++) {
                records[level][slot] = 0L;
            }
        }
    }

    }

    public int releaseSounds() {
        for (int index = 0; index < soundClips.length; index++) {
            soundClips[index] = null;
        }
        soundClips = null;
        actors = null;
        resources = null;
        soundMap = null;
        cache = null;
        textBuilder = null;
        return 0;
    }

    /**
     * offset is the number of loaded clips. Playback is stopped before the clips are dropped, and
     * soundState 0 leaves updateSound idle.
     */
    public int unloadSounds() {
        stopPlayback();
        for (int index = 0; index < offset; index++) {
            clipTypes[index] = -1;
            soundClips[index] = null;
        }
        offset = 0;
        soundState = 0;
        return 0;
    }

    /**
     * Works on the inner player and replaces any clips already loaded. ids and types go index by
     * index and must fit within clipTypes and soundClips. Setting both current and pending to -1
     * means nothing is initialised or queued until a clip index is written to pending.
     */
    public int loadSounds(GameScreen source, long[] ids, int[] types) {
        GameScreen player = this.inner;
        if (player.offset != 0) {
            player.unloadSounds();
        }
        int index = 0;
        player.offset = ids.length;
        for (; index < player.offset; index++) {
            player.clipTypes[index] = types[index];
            player.soundClips[index] = source.getEntry(ids[index]);
        }
        player.current = -1;
        player.pending = -1;
        player.soundState = 1;
        return 0;
    }

    /**
     * State 1 serves pending requests, state 2 suspends and moves to 3, and state 4 resumes back
     * to 1. The method always returns 0, even when init or play fails.
     */
    public int updateSound() {
        GameScreen player = this.inner;
        switch (player.soundState) {
            case 1:
                if (player.pending != -1 && !player.isBusy(player.current)) {
                    // A request for a different clip first stops playback. A later call then finds
                    // the sound idle and initialises the new clip, so a change of clip takes at
                    // least two calls.
                    if (player.pending != player.current) {
                        // state 3: no sound initialised yet
                        if (player.sound.getState() == 3) {
                            int clip = player.pending;
                            try {
                                int format;
                                // Clips whose type is 3 are initialised with format 5, and every
                                // other type with format 1.
                                if (player.clipTypes[clip] == 3) {
                                    format = 5;
                                } else {
                                    format = 1;
                                }
                                player.sound.init(player.soundClips[clip].data, format);
                                player.current = player.pending;
                                return 0;
                            } catch (Exception e) {
                                // A failed init drops both the request and the current clip, so
                                // the player waits for a new request.
                                player.pending = -1;
                                player.current = -1;
                                break;
                            }
                        }
                        player.stopPlayback();
                        return 0;
                    }
                    int result;
                    if (player.isBusy(player.current)) {
                        result = -1;
                    } else {
                        try {
                            player.sound.play(player.loopCount);
                            result = 0;
                        } catch (Exception e) {
                            result = -1;
                        }
                    }
                    // The request is cleared only when play succeeds. A busy or failed play leaves
                    // it queued, so later calls try again.
                    if (result == 0) {
                        player.pending = -1;
                        return 0;
                    }
                }
                break;
            case 2:
                player.suspendPlayback();
                player.soundState = 3;
                return 0;
            case 4:
                // When resuming, a clip that plays once and has no other request waiting is queued
                // again, so it restarts after the suspend.
                if (player.loopCount == 0 && player.pending == -1) {
                    player.pending = player.current;
                }
                player.soundState = 1;
                return 0;
            default:
                break;
        }
        return 0;
    }
}
