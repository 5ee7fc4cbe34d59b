/*
 * Runs the game's table-driven menus on top of BaseCanvas and draws their screens. Each menuTable
 * row describes one menu state. runCommand turns negative command codes into state changes, edits
 * to the career (Config.career) and option toggles, and it often chains one code into another
 * through recursion. drawScreen paints the page body for a state and flags locked entries in the
 * static showWarning. drawMenuRow then paints the row's items, and drawTitle paints the header and
 * softkeys, hiding the left softkey while showWarning is set. loadFont must run before loadLayout,
 * which shares layout 0 into the other two slots and reads line heights from it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Shared base of the game canvas: holds the menu table, runs menu commands and draws the
 * menu, selection, loading, language, audio and disclaimer screens.
 */
public abstract class GameView
extends BaseCanvas {
    /**
     * One-byte placeholder that the ByteText.replace calls throughout this class search for. A
     * label that takes two values, such as 116, gets two successive replace calls with it, one for
     * each value.
     */
    public static final byte[] separator;
    /*
     * One row per menu state: [0] state id, [2] title label, [3]/[5] left/right softkey labels,
     * [4]/[6] their commands, [8] item count, [9] row style, then (label, command, value)
     * triples starting at [11].
     */
    public static final int[][] menuTable;
    /**
     * Cursor index remembered by command -70 and read by page 4 of drawScreen, which shows label
     * 133 + helpPage. Cursor 2, for example, shows label 135.
     */
    private static int helpPage;
    // Key codes of the cheat sequence
    private int[] cheatCode = {50, 55, 54, 50, 51, 55};
    /**
     * Count of cheat keys matched so far. A wrong key sets it back to 0, and reaching
     * cheatCode.length (6) triggers the unlock in page 3.
     */
    private int cheatIndex = 0;
    /**
     * Set to true when the cheat sequence completes; nothing in this class clears it again.
     */
    public static boolean cheatActive = false;
    /**
     * Time in milliseconds at which openPauseMenu opened the menu; command -60 adds the time since
     * then to Config.totalTime.
     */
    public long pauseStart;
    /**
     * Flat x,y pairs of the current track outline, taken from Tools.toPoints and scaled in place
     * by scaleTrackMap.
     */
    public int[] trackMap;
    /**
     * Track id whose outline is in trackMap. The starting value of -1 makes the first loadTrackMap
     * call always load data.
     */
    public int loadedMap = -1;
    /**
     * Small-font line height, copied from layout 0 in loadLayout. It is 0 before that, so any text
     * stacked with it would overlap.
     */
    private static int lineHeight = 0;
    /**
     * Line height of layout 1. loadLayout makes layout 1 the same object as layout 0, so this
     * equals lineHeight.
     */
    private static int bigLineHeight = 0;
    /**
     * Guards the one-time substitution of the upper-cased title into label 127. The replace edits
     * the label itself, so the substitution happens once per run.
     */
    private static boolean labelsLoaded = false;
    /**
     * Bottom y of the header text box drawn for state 41, or 0 in other states; style-7 rows move
     * their first item below it.
     */
    private static int headerBottom = 0;
    /**
     * Maps track index to its group: three tracks per group. With track % 3 + 1 it gives the
     * number within the group, so track 4 is group 1, number 2.
     */
    private static final int[] groupOfTrack;
    /**
     * Set during drawScreen when the highlighted track, car, group or event is locked, and cleared
     * at the start of every drawScreen call. Commands -44 and -46 do nothing while it is set, and
     * drawTitle hides the left softkey.
     */
    private static boolean showWarning;
    /**
     * True while career mode highlights the event's prize car; reset at the start of every
     * drawScreen call.
     */
    private static boolean showPreview;
    /**
     * Vertical shift of the results list in drawCarList, kept between -80 and 0 in steps of 2;
     * showMessagePage sets it back to 0.
     */
    private static int scrollOffset;
    /**
     * Pixel shift added to every background tile in drawBackground; nothing in this class changes
     * it from 0.
     */
    public static int bgOffsetX;
    public static int bgOffsetY;
    /**
     * Frames left in which drawBackground paints both tile colours the same; the cheat sets it to
     * 5 and each background draw counts it down.
     */
    private static int flashFrames;
    /**
     * Two stripe styles, each three colours drawn as three one-pixel lines. Style 0 is used for
     * header rules and the table's top and bottom edges, and style 1 for each result row.
     */
    public static final int[][] stripeColors;
    // Per car: the key of its palette record and the keys of its 3 image bodies (straight, left,
    // right); the two are joined into one PNG by the loader. Every car uses the same records.
    public static final long[] carHeaderIds;
    /**
     * All nine entries point at the same three-element array object, so writing one car's body key
     * changes it for every car.
     */
    public static final long[][] carBodyIds;
    // Steer frame 0..21 -> car image, and the x each image is drawn at (32 pixels wide, centred).
    public static final int[] steerImage;
    public static final int[] carX;

    /**
     * Called by command -13 before the grid is built and the race is loaded.
     */
    public abstract void prepareRace();

    /**
     * Called by command -71 after settings are saved, on the way out of a race.
     */
    public abstract void clear();

    /**
     * Supplies the raw map data that loadTrackMap passes through Tools.toPoints; it is called only
     * when the requested track differs from loadedMap.
     */
    public abstract DataFile loadMapData(byte id);

    /**
     * Sets up the base canvas with 20, then overrides several palette slots and the text clip
     * band. For example, a 160-pixel-high screen gives a clipBottom of 146. rowOffsets gets three
     * slots that loadLayout fills later through topRow, midRow and bottomRow. The call ends by
     * opening the first menu state.
     */
    public void init(Engine screen, int imageSlots, int[][] table) {
        super.init(screen, imageSlots, table, 20);
        BaseCanvas.palette[0] = 16777215;
        BaseCanvas.palette[1] = 0;
        BaseCanvas.palette[2] = 0;
        BaseCanvas.palette[8] = 14540253;
        BaseCanvas.palette[9] = 5592575;
        BaseCanvas.palette[3] = 0;
        Layout.clipTop = 15;
        Layout.clipBottom = screen.screenHeight() - 14;
        BaseCanvas.rowOffsets = new int[3];
        this.chooseStartScreen();
    }

    public final void onResume() {
        super.onResume();
    }

    /**
     * Opens a pause-style menu unless a state in that family (10, 11, 20, 21, 22) is already
     * showing, which stops the menu from reopening over itself. Pending keys are discarded in
     * every case, so the key that opened the menu does not act again.
     */
    public final void openPauseMenu(int state) {
        switch (BaseCanvas.state()) {
            case 10: 
            case 11: 
            case 20: 
            case 21: 
            case 22: {
                break;
            }
            default: {
                this.enterState(state);
                if (Config.phoneType > 0 && state != 22) {
                    // On phoneType > 0, the last triple's label becomes 146 and its command
                    // becomes 14. For state 21, the final "12, 11, -1" becomes "146, 14, -1".
                    // These writes edit the shared table, so they stay in place for later visits.
                    GameView.menuTable[BaseCanvas.rowIndex][GameView.menuTable[BaseCanvas.rowIndex].length - 3] = 146;
                    GameView.menuTable[BaseCanvas.rowIndex][GameView.menuTable[BaseCanvas.rowIndex].length - 2] = 14;
                }
                // Records the moment the pause started; command -60 uses it to add menu time to
                // Config.totalTime.
                this.pauseStart = System.currentTimeMillis();
            }
        }
        Engine.keys = 0;
    }

    /**
     * Dispatches a command code; codes not listed here do nothing. Several cases finish by calling
     * runCommand again with another code, for example -49 into -47 and -44 into -66. Those cases
     * rely on the fields they set just before the recursive call.
     */
    public final void runCommand(int command) {
        LearningState learning = Config.career;
        int cursor = BaseCanvas.cursor;
        switch (command) {
            // On phoneType 1 this does nothing. Otherwise it asks the platform to open url2, and
            // Engine.state becomes 1 only if platformRequest returns without throwing, because any
            // exception is caught and ignored.
            case -81: {
                if (Config.phoneType == 1) {
                    return;
                }
                try {
                    ((MIDlet) RaceCanvas.app).platformRequest(Config.url2);
                    Engine.state = 1;
                }
                catch (Exception e) {
                }
                break;
            }
            // With unlocked == 2 this opens url1 in the same way as -81; otherwise it shows state
            // 80.
            case -80: {
                if (Config.unlocked == 2) {
                    try {
                        ((MIDlet) RaceCanvas.app).platformRequest(Config.url1);
                        Engine.state = 1;
                    }
                    catch (Exception e) {
                    }
                    break;
                }
                this.openState(80);
                break;
            }
            case -73: {
                this.openState(21);
                break;
            }
            // Picks state 2 or state 3 depending on whether sound is enabled; command -57 ends by
            // coming back here.
            case -72: {
                if (SoundPlayer.isEnabled()) {
                    this.openState(2);
                    break;
                }
                this.openState(3);
                break;
            }
            // Leaves a race. Modes 0 and 2 end the race, then either return to the start screen
            // (phoneType 0) or clear gameMode and show state 87. Career mode (1) goes to state 46.
            // Settings are then saved, an IOException is ignored, and the view is cleared.
            case -71: {
                Config.progress = 0;
                Engine.state = 8;
                Engine.substate = 3;
                switch (Config.career.gameMode) {
                    case 0: 
                    case 2: {
                        learning.endRace();
                        if (Config.phoneType == 0) {
                            this.runCommand(-20);
                            break;
                        }
                        Config.career.gameMode = -1;
                        this.openState(87);
                        break;
                    }
                    case 1: {
                        this.openState(46);
                        break;
                    }
                }
                try {
                    LearningState.saveSettings();
                }
                catch (IOException e) {}
                Hud.scroll(true);
                this.clear();
                break;
            }
            case -70: {
                // The cursor picks which help text page 4 draws. The title of state 6 is then
                // rewritten for cursors 0..3, and any other cursor keeps the title from before.
                GameView.helpPage = cursor;
                this.openState(6);
                if (cursor == 0) {
                    GameView.menuTable[BaseCanvas.rowIndex][2] = 132;
                    break;
                }
                if (cursor == 1) {
                    GameView.menuTable[BaseCanvas.rowIndex][2] = 30;
                    break;
                }
                if (cursor == 2) {
                    GameView.menuTable[BaseCanvas.rowIndex][2] = 31;
                    break;
                }
                if (cursor == 3) {
                    GameView.menuTable[BaseCanvas.rowIndex][2] = 34;
                }
                break;
            }
            case -66: {
                // Restarts the selected event from race 0, wiping its run count and points, then
                // opens the event's car selection (state 44).
                learning.race = 0;
                learning.clearRacesRun();
                learning.clearPointsAt(learning.group, learning.event);
                this.openState(44);
                break;
            }
            case -65: {
                // Resumes the event at the number of races already run and restores the car stored
                // for it.
                learning.race = learning.currentRacesRun();
                learning.loadEventCar();
                this.openState(46);
                break;
            }
            case -64: {
                // Restarts the current race through the common start path -13.
                LearningState.restartRace();
                Engine.state = 9;
                Engine.substate = 3;
                this.runCommand(-13);
                break;
            }
            case -63: {
                Config.canvas.reset();
                this.enterState(10);
                break;
            }
            case -62: {
                Engine.state = 1;
                break;
            }
            case -61: {
                Engine.state = 8;
                Engine.substate = 3;
                this.leaveMenu();
                break;
            }
            // Resumes a race after the pause menu and moves the race clock past the pause. With
            // startTime 1000, elapsed 5000 and a current time of 9000, pauseTime is 3000, so
            // elapsed becomes 8000 and startTime becomes 4000. applyOptions runs again because the
            // pause menu (state 21) offers option toggles.
            case -60: {
                Engine.state = 9;
                Engine.substate = 3;
                long pauseTime = System.currentTimeMillis() - (Config.startTime + Config.elapsed);
                Config.elapsed += pauseTime;
                Config.startTime += pauseTime;
                long menuTime = System.currentTimeMillis() - this.pauseStart;
                Config.totalTime += menuTime;
                GameView.applyOptions();
                this.openState(-20);
                Engine.keys = 0;
                break;
            }
            case -58: {
                learning.newGroup = -1;
                this.runCommand(-49);
                break;
            }
            // Wipes all progress: unlocks, best laps, career state, the saved career and every row
            // cursor. It then returns to the options screen through -72.
            case -57: {
                learning.initUnlocks();
                LearningState.clearBestLaps();
                learning.resetState();
                learning.deleteSavedCareer();
                for (int i = 0; i < BaseCanvas.rowCursors.length; ++i) {
                    BaseCanvas.rowCursors[i] = 0;
                }
                this.runCommand(-72);
                break;
            }
            case -55: {
                // Toggles the option whose index is the selected entry's value; in rows 3 and 21
                // the -55 item carries 13. Any non-zero value becomes 0 and 0 becomes 1.
                int option = BaseCanvas.selectedField(2);
                Config.options[option] = Config.options[option] == 0 ? 1 : 0;
                break;
            }
            case -54: {
                Config.options[4] = Config.options[4] == 0 ? 1 : 0;
                break;
            }
            // Clears option 1 before toggling option 2.
            case -52: {
                Config.options[1] = 0;
                Config.options[2] = Config.options[2] == 0 ? 1 : 0;
                break;
            }
            case -50: {
                // Option 0 is the one that -13 checks to stop music when a race starts.
                Config.options[0] = Config.options[0] == 0 ? 1 : 0;
                break;
            }
            // Shows pending unlock announcements one at a time, in the order car (76), track (75),
            // group (77). Each announcement's softkey (-40, -39, -58) clears its field and comes
            // back here, so the chain ends at -47 once all three are -1.
            case -49: {
                if (learning.newCar != -1) {
                    this.openState(76);
                    break;
                }
                if (learning.newTrack != -1) {
                    this.openState(75);
                    break;
                }
                if (learning.newGroup != -1) {
                    this.openState(77);
                    break;
                }
                this.runCommand(-47);
                break;
            }
            case -48: {
                this.openState(42);
                break;
            }
            case -47: {
                // Opens the event list of the current group; a group outside 0..2 opens nothing.
                switch (learning.group) {
                    case 0: {
                        this.openState(48);
                        break;
                    }
                    case 1: {
                        this.openState(49);
                        break;
                    }
                    case 2: {
                        this.openState(50);
                        break;
                    }
                }
                break;
            }
            case -46: {
                learning.gameMode = 1;
                // A locked group, flagged by the last drawScreen, leaves the selection unchanged.
                if (GameView.showWarning) break;
                learning.group = BaseCanvas.selectedField(2);
                this.runCommand(-47);
                break;
            }
            case -45: {
                learning.difficulty = BaseCanvas.selectedField(2);
                learning.hasSaved = true;
                this.openState(46);
                break;
            }
            case -44: {
                // A locked event is ignored. If races of the chosen event were already run, state
                // 52 asks whether to continue (-65) or restart (-66).
                if (GameView.showWarning) break;
                learning.event = BaseCanvas.selectedField(2);
                learning.eventOver = false;
                if (learning.currentRacesRun() > 0) {
                    this.openState(52);
                    break;
                }
                this.runCommand(-66);
                break;
            }
            case -43: {
                learning.resetState();
                learning.deleteSavedCareer();
                this.openState(42);
                break;
            }
            case -42: {
                // Reopens the track list of the remembered track group, as the back target of the
                // car list in state 64.
                switch (learning.trackGroup) {
                    case 0: {
                        this.openState(61);
                        break;
                    }
                    case 1: {
                        this.openState(62);
                        break;
                    }
                    case 2: {
                        this.openState(63);
                        break;
                    }
                }
                break;
            }
            case -41: {
                // Rows 60 give values 0..2, which choose track list state 61, 62 or 63.
                learning.trackGroup = BaseCanvas.selectedField(2);
                switch (learning.trackGroup) {
                    case 0: {
                        this.openState(61);
                        break;
                    }
                    case 1: {
                        this.openState(62);
                        break;
                    }
                    case 2: {
                        this.openState(63);
                        break;
                    }
                }
                break;
            }
            case -40: {
                learning.newCar = -1;
                this.runCommand(-49);
                break;
            }
            case -39: {
                learning.newTrack = -1;
                this.runCommand(-49);
                break;
            }
            case -38: {
                // Shows the points page with label 119; its left softkey continues to the
                // standings (-37).
                learning.preparePoints();
                this.showMessagePage(true, 119, -37);
                break;
            }
            case -37: {
                // After the standings, play goes on to state 51 when the event is over and to
                // state 46 otherwise.
                learning.prepareStandings();
                if (learning.eventOver) {
                    this.showMessagePage(true, 22, 51);
                    break;
                }
                this.showMessagePage(true, 21, 46);
                break;
            }
            case -35: {
                learning.difficulty = BaseCanvas.selectedField(2);
                this.runCommand(-10);
                break;
            }
            case -34: {
                // Rows 65 carry lap values 1..5 for their five items.
                learning.laps = BaseCanvas.selectedField(2);
                this.runCommand(-12);
                break;
            }
            case -33: {
                // Locked cars are ignored; the chosen car is stored as the event car after the
                // difficulty state opens.
                if (learning.isCarLocked(BaseCanvas.selectedField(2))) break;
                learning.car = BaseCanvas.selectedField(2);
                this.openState(45);
                learning.storeEventCar();
                break;
            }
            case -32: {
                if (learning.isCarLocked(BaseCanvas.selectedField(2))) break;
                learning.car = BaseCanvas.selectedField(2);
                this.openState(65);
                // Cursor 2 selects the third item of state 65, whose value is 3 laps, as the
                // default.
                BaseCanvas.cursor = 2;
                break;
            }
            case -31: {
                if (learning.isCarLocked(BaseCanvas.selectedField(2))) break;
                learning.car = BaseCanvas.selectedField(2);
                this.openState(31);
                break;
            }
            case -30: {
                // Locked tracks are ignored; an unlocked one leads to the car list of state 64.
                if (learning.isTrackLocked(BaseCanvas.selectedField(2))) break;
                learning.track = BaseCanvas.selectedField(2);
                this.openState(64);
                break;
            }
            case -22: {
                if (SoundPlayer.isEnabled()) {
                    this.openState(20);
                    break;
                }
                this.openState(21);
                break;
            }
            case -20: {
                learning.gameMode = -1;
                this.chooseStartScreen();
                break;
            }
            // Quick start: picks a race, forces car 0 and difficulty 0, loads the track outline,
            // and goes straight into the race.
            case -14: {
                learning.gameMode = 0;
                learning.pickRace();
                learning.car = 0;
                learning.difficulty = 0;
                this.loadTrackMap(Config.career.track);
                this.runCommand(-13);
                break;
            }
            // Common race start. It prepares the view, optionally stops music, rebuilds the grid,
            // reapplies HUD options and loads the race. Engine.state 13 is set last, after
            // everything the race needs is ready.
            case -13: {
                this.prepareRace();
                if (Config.options[0] > 0) {
                    Config.music.stop(0);
                }
                Config.career.eliminated = 0;
                learning.buildGrid();
                learning.newBestLap = false;
                GameView.applyOptions();
                LearningState.loadRace();
                learning.unlockPickedTrack();
                Engine.state = 13;
                break;
            }
            case -12: {
                learning.pickRace();
                // State 72 is shown with title 59; its left softkey starts the race (-13) and its
                // right softkey returns to the laps list (65).
                this.setRowTarget(72, 59, -13, 65);
                break;
            }
            case -11: {
                learning.pickRace();
                this.runCommand(-13);
                break;
            }
            case -10: {
                // Same confirmation screen as -12, but its right softkey returns to the difficulty
                // list (31).
                this.setRowTarget(72, 59, -13, 31);
                break;
            }
            case -4: {
                // The warning is cleared so the first drawn track list does not start from a stale
                // flag.
                GameView.showWarning = false;
                learning.gameMode = 2;
                this.openState(60);
                break;
            }
            case -3: {
                learning.gameMode = 1;
                // An existing saved career offers continue or new (state 40); without one, a new
                // career starts directly (-43).
                if (learning.hasSavedCareer()) {
                    this.openState(40);
                    break;
                }
                this.runCommand(-43);
                break;
            }
            case -2: {
                learning.gameMode = 0;
                learning.pickRace();
                this.openState(30);
                break;
            }
        }
    }

    /**
     * Picks the first menu: phoneType 1 and 2 have their own start rows (83, 86). Otherwise
     * unlocked > 0 selects row 82, which adds item 136 with command -80, and the default is row 1.
     */
    private void chooseStartScreen() {
        if (Config.phoneType == 1) {
            this.openState(83);
            return;
        }
        if (Config.phoneType == 2) {
            this.openState(86);
            return;
        }
        if (Config.unlocked > 0) {
            this.openState(82);
            return;
        }
        this.openState(1);
    }

    /**
     * True only for the four start-menu states 1, 83, 86 and 82.
     */
    private boolean isMainMenu() {
        int rowState;
        if ((rowState = BaseCanvas.state()) != 1 && rowState != 83 && rowState != 86 && rowState != 82) {
            return false;
        }
        return true;
    }

    /**
     * Reuses state 70 as a message page. It sets the title label and places the command on the
     * left softkey (label 6) or the right softkey (label 3), clearing the other. The row is edited
     * in place, so the values stay until the next call.
     */
    public final void showMessagePage(boolean leftKey, int label, int command) {
        this.openState(70);
        int[] row;
        (row = BaseCanvas.rows[BaseCanvas.rowIndex])[2] = label;
        if (leftKey) {
            row[4] = command;
            row[3] = 6;
            row[6] = 0;
            row[5] = 0;
        } else {
            row[4] = 0;
            row[3] = 0;
            row[6] = command;
            row[5] = 3;
        }
        scrollOffset = 0;
    }

    /**
     * A negative state is treated as a command code and run instead of opened; otherwise the
     * opened row gets a new title and new softkey commands.
     */
    private void setRowTarget(int state, int label, int leftCommand, int rightCommand) {
        if (state >= 0) {
            this.openState(state);
            int[] row;
            (row = BaseCanvas.rows[BaseCanvas.rowIndex])[2] = label;
            row[4] = leftCommand;
            row[6] = rightCommand;
            return;
        }
        this.runCommand(state);
    }

    /**
     * Draws the body of one page, then a warning banner if the page flagged a locked item. Both
     * flags are cleared first, so each call starts without a warning or preview.
     */
    public final void drawScreen(Graphics g, int page) {
        int[] row = BaseCanvas.rows[BaseCanvas.rowIndex];
        GameView.showWarning = false;
        GameView.showPreview = false;
        LearningState learning = Config.career;
        BaseCanvas.beginDraw();
        BaseCanvas.setFont(BaseCanvas.fontSmall);
        switch (page) {
            case 1: {
                // Start screen: a centred logo at y 15, plus label 138 below it on phoneType > 0.
                Image logo = Engine.current.loadImage(116176999923499L);
                g.drawImage(logo, BaseCanvas.centerX - (logo.getWidth() >> 1), 15, 0);
                if (Config.phoneType > 0) {
                    BaseCanvas.layouts[BaseCanvas.fontBig].drawCentered(g, BaseCanvas.centerX, 48, Resources.labels[138].bytes);
                }
                break;
            }
            case 3: {
                if (!GameView.labelsLoaded) {
                    byte[] marker = new byte[]{36};
                    // Replaces the one-byte marker in label 127 with the upper-cased title, once
                    // per run.
                    Resources.labels[127].replace(Engine.title.toUpperCase().getBytes(), marker);
                    GameView.labelsLoaded = true;
                }
                int y = Layout.clipTop + BaseCanvas.scrollY;
                Image logo = Engine.current.loadImage(157156799422727L);
                // The credits text scrolls with scrollY, and the logo is placed at the y where the
                // text ends. The clip keeps the logo above clipBottom.
                int logoY = this.drawWrapped(g, Resources.labels[127].bytes, y, 0, Layout.clipBottom, logo.getHeight());
                g.setClip(0, 0, BaseCanvas.screenWidth, Layout.clipBottom);
                g.drawImage(logo, BaseCanvas.centerX - (logo.getWidth() >> 1), logoY, 0);
                g.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
                if (Engine.keys != 0) {
                    // Each frame with a key pending compares the last key with the next expected
                    // code. A match consumes the key and advances; a mismatch resets the count but
                    // leaves the key for normal handling.
                    if (Engine.lastKey == this.cheatCode[this.cheatIndex]) {
                        ++this.cheatIndex;
                        Engine.keys = 0;
                    } else {
                        this.cheatIndex = 0;
                    }
                }
                // A full match unlocks all tracks and cars, fills best points and flashes the
                // background for 5 frames.
                if (this.cheatIndex == this.cheatCode.length) {
                    GameView.flashFrames = 5;
                    learning.unlockAllTracks();
                    learning.unlockAllCars();
                    learning.fillBestPoints();
                    this.cheatIndex = 0;
                    GameView.cheatActive = true;
                }
                break;
            }
            case 4: {
                int y = Layout.clipTop + BaseCanvas.scrollY;
                // Help text for the page chosen by command -70, scrolled by scrollY.
                this.drawText(g, Resources.labels[133 + GameView.helpPage].bytes, y, 0);
                break;
            }
            case 11: {
                this.drawRaceInfo(g);
                break;
            }
            case 20: {
                int track = BaseCanvas.selectedField(2);
                this.drawTrackMap(g, track);
                // Track list page: shows the highlighted track's outline and best laps, and flags
                // it if locked.
                GameView.showWarning = learning.isTrackLocked(track);
                GameView.drawBestLaps(g, BaseCanvas.margin(), 25, track);
                break;
            }
            case 21: {
                this.drawCarPreview(g, BaseCanvas.selectedField(2));
                GameView.showWarning = learning.isCarLocked(BaseCanvas.selectedField(2));
                if (learning.gameMode == 1) {
                    // Only in career mode is the prize-car note drawn for the highlighted car.
                    GameView.showPreview = learning.isPrizeCar(BaseCanvas.selectedField(2));
                    if (GameView.showPreview) {
                        BaseCanvas.layouts[BaseCanvas.fontSmall].draw(g, BaseCanvas.margin(), 35, Resources.labels[36]);
                    }
                }
                break;
            }
            case 22: {
                BaseCanvas.activeFont = BaseCanvas.fontBig;
                BaseCanvas.drawText(g, Resources.labels[BaseCanvas.selectedField(0)], 40);
                // Group page: the points line starts two big lines below the group name drawn at
                // 40.
                int y = 40 + (GameView.bigLineHeight << 1);
                BaseCanvas.activeFont = BaseCanvas.fontSmall;
                int group = BaseCanvas.selectedField(2);
                GameView.showWarning = Config.career.isGroupLocked(group);
                ByteText points = new ByteText(Resources.labels[116].bytes);
                points.replace(String.valueOf(learning.groupPoints(group)).getBytes(), GameView.separator);
                points.replace(String.valueOf(learning.groupMaxPoints(group)).getBytes(), GameView.separator);
                BaseCanvas.drawText(g, points, y);
                Image star = Engine.current.loadImage(164603358225196L);
                int starY = y + (GameView.lineHeight << 1);
                // Draws group + 1 stars, each overlapping the previous by half its width, centred
                // as a group. With star width 10 and group 2, the span is 10 + 2*5 = 20, so stars
                // sit at centerX-10, -5 and +0.
                for (int k = 0; k < group + 1; k++) {
                    g.drawImage(star, BaseCanvas.centerX - (star.getWidth() + group * (star.getWidth() >> 1) >> 1) + k * (star.getWidth() >> 1), starY, 0);
                }
                this.drawPoints(g, GroupTable.thresholds[group]);
                break;
            }
            case 23: {
                int event = BaseCanvas.selectedField(2);
                BaseCanvas.layouts[BaseCanvas.fontBig].drawBox(g, BaseCanvas.screenWidth, 40, Resources.labels[BaseCanvas.selectedField(0)].bytes, boxLine, BaseCanvas.textBoxWidth, false);
                int y = 60;
                // One 17-pixel bar per race. Races already run get their number in layout 2; the
                // others use the big font.
                for (int k = 0; k < learning.raceCount(event); k++) {
                    g.setColor(13402112);
                    g.fillRect(5, y + 4, 103, 17);
                    if (learning.racesRunAt(event) > k) {
                        BaseCanvas.layouts[2].drawNumber(g, 9, y + 4, k + 1, 1);
                    } else {
                        BaseCanvas.layouts[BaseCanvas.fontBig].drawNumber(g, 9, y + 4, k + 1, 1);
                    }
                    y += 3;
                    ByteText name = new ByteText(Resources.labels[LearningState.trackNameLabel(learning.raceTrack(event, k))].bytes);
                    // The track label is filled with the track's number within its group, so track
                    // 7 shows 2.
                    name.replace(String.valueOf(learning.raceTrack(event, k) % 3 + 1).getBytes(), GameView.separator);
                    BaseCanvas.layouts[BaseCanvas.fontSmall].draw(g, 17, y, name);
                    int typeY = y + (GameView.lineHeight - 1);
                    BaseCanvas.layouts[BaseCanvas.fontSmall].draw(g, 17, typeY, Resources.labels[32 + learning.raceTypeOf(event, k)].bytes);
                    // Each race entry advances y by 3 + (lineHeight - 1) + (lineHeight + 1), which
                    // is 19 for a lineHeight of 8.
                    y = typeY + (GameView.lineHeight + 1);
                }
                int footerY = 132 + GameView.lineHeight;
                ByteText footer;
                (footer = new ByteText(Resources.labels[learning.eventFooter(event)].bytes)).replace(Resources.labels[87 + learning.prizeCarOf(event)].bytes, GameView.separator);
                BaseCanvas.layouts[BaseCanvas.fontSmall].drawBox(g, 5, footerY, footer.bytes, boxLine, BaseCanvas.textBoxWidth, true);
                GameView.showWarning = Config.career.isEventLocked(event);
                this.drawPoints(g, GroupTable.groups[learning.group][event][0]);
                break;
            }
            case 24: {
                this.drawEventPoints(g);
                break;
            }
            case 34: {
                // Announcement of a new track: its outline plus "group label with number" near the
                // bottom.
                this.drawTrackMap(g, learning.newTrack);
                int number = learning.newTrack % 3 + 1;
                ByteText label = new ByteText(Resources.labels[84 + GameView.groupOfTrack[learning.newTrack]].bytes);
                label.replace(String.valueOf(number).getBytes(), GameView.separator);
                BaseCanvas.layouts[BaseCanvas.fontBig].drawBox(g, BaseCanvas.screenWidth, BaseCanvas.screenHeight - (GameView.lineHeight << 2), label.bytes, boxLine, BaseCanvas.textBoxWidth, false);
                break;
            }
            case 35: {
                this.drawCarPreview(g, learning.newCar);
                break;
            }
            case 36: {
                BaseCanvas.activeFont = BaseCanvas.fontBig;
                BaseCanvas.drawText(g, Resources.labels[75 + learning.newGroup], 40);
                BaseCanvas.activeFont = BaseCanvas.fontSmall;
                break;
            }
            case 40: {
                this.drawCarList(g);
                break;
            }
            case 42: {
                this.drawTrackMap(g, learning.track);
                int number = learning.track % 3 + 1;
                ByteText label = new ByteText(Resources.labels[84 + GameView.groupOfTrack[learning.track]].bytes);
                label.replace(String.valueOf(number).getBytes(), GameView.separator);
                BaseCanvas.layouts[BaseCanvas.fontBig].drawBox(g, BaseCanvas.screenWidth, 115, label.bytes, boxLine, BaseCanvas.textBoxWidth, false);
                break;
            }
            case 50: {
                BaseCanvas.layouts[BaseCanvas.fontSmall].drawCentered(g, BaseCanvas.centerX, 54, Resources.labels[13].bytes);
                break;
            }
            case 60: {
                BaseCanvas.layouts[BaseCanvas.fontSmall].drawBox(g, BaseCanvas.screenWidth, 5, Resources.labels[137].bytes, boxLine, BaseCanvas.textBoxWidth, false);
                break;
            }
            case 61: {
                BaseCanvas.layouts[BaseCanvas.fontSmall].drawIcon(g, BaseCanvas.margin(), 15, 138);
                BaseCanvas.layouts[BaseCanvas.fontSmall].drawIcon(g, BaseCanvas.margin(), 23, 139);
                // On phoneType 2 this page offers label 145 on the left softkey with command -81.
                // On other phones, the left softkey is cleared and scrolling text is shown
                // instead.
                if (Config.phoneType == 2) {
                    BaseCanvas.layouts[BaseCanvas.fontBig].drawBox(g, BaseCanvas.screenWidth, BaseCanvas.centerY - 10, Resources.labels[144].bytes, boxLine, BaseCanvas.textBoxWidth, false);
                    row[3] = 145;
                    row[4] = -81;
                } else {
                    // The clip top is raised to 33 so the text scrolls under the two icons, then
                    // set back to 15 for other pages.
                    Layout.clipTop = 33;
                    this.drawText(g, Resources.labels[147].bytes, 34 + BaseCanvas.scrollY, 0);
                    Layout.clipTop = 15;
                    row[3] = 0;
                    row[4] = 0;
                }
                this.drawTitle(g);
                break;
            }
            case 62: {
                // Icons are centred by switching the small font's alignment to 1, then it is set
                // back to 0. All layouts share one object, so a different alignment would leak
                // into every font.
                BaseCanvas.layouts[BaseCanvas.fontSmall].align = 1;
                BaseCanvas.layouts[BaseCanvas.fontSmall].drawIcon(g, BaseCanvas.centerX, BaseCanvas.centerY - 15, 138);
                BaseCanvas.layouts[BaseCanvas.fontSmall].drawIcon(g, BaseCanvas.centerX, BaseCanvas.centerY, 142);
                BaseCanvas.layouts[BaseCanvas.fontSmall].align = 0;
                this.drawTitle(g);
                break;
            }
            default: {
                break;
            }
        }
        // Banner across y 90..102 with label 118, drawn after the page so it covers the page
        // content.
        if (GameView.showWarning) {
            g.setColor(16711680);
            g.fillRect(0, 90, BaseCanvas.screenWidth, 12);
            g.setColor(7866392);
            g.fillRect(0, 91, BaseCanvas.screenWidth, 10);
            BaseCanvas.drawText(g, Resources.labels[118], 90);
        }
        BaseCanvas.endDraw();
    }

    public final void drawRecordBanner(Graphics g, int y) {
        BaseCanvas.layouts[BaseCanvas.fontBig].drawBox(g, BaseCanvas.screenWidth, y, Resources.labels[109].bytes, boxLine, BaseCanvas.textBoxWidth, false);
    }

    /**
     * Draws header icon 51, then one numbered row per stored lap time for the track, spaced
     * lineHeight - 2 apart.
     */
    private static void drawBestLaps(Graphics g, int x, int y, int track) {
        BaseCanvas.layouts[BaseCanvas.fontSmall].drawIcon(g, x, y, 51);
        y += lineHeight + 1;
        for (int place = 0; place < LearningState.bestLaps[track].length; ++place) {
            BaseCanvas.layouts[BaseCanvas.fontSmall].drawNumber(g, x, y, place + 1, 1);
            Hud.drawTime(g, x + 10, y, LearningState.bestLaps[track][place]);
            y += lineHeight - 2;
        }
    }

    /**
     * Two lines at y 130: total and maximum career points filled into label 116, then the needed
     * amount filled into label 117.
     */
    private void drawPoints(Graphics g, int needed) {
        int x = BaseCanvas.margin();
        int y = 130;
        ByteText line1 = new ByteText(Resources.labels[116].bytes);
        line1.replace(String.valueOf(Config.career.totalPoints()).getBytes(), separator);
        line1.replace(String.valueOf(Config.career.maxPoints()).getBytes(), separator);
        BaseCanvas.layouts[BaseCanvas.fontSmall].draw(g, x, y, line1);
        y += lineHeight + 1;
        ByteText line2 = new ByteText(Resources.labels[117].bytes);
        line2.replace(String.valueOf(needed).getBytes(), separator);
        BaseCanvas.layouts[BaseCanvas.fontSmall].draw(g, x, y, line2);
    }

    /**
     * Car info at y 100: the class label (78 + the car's stats[4]), then the car's description
     * centred in a 120x20 box.
     */
    private void drawCarPreview(Graphics g, int car) {
        int y = 100;
        int[] stats = Config.cars[car];
        BaseCanvas.drawText(g, Resources.labels[78 + stats[4]], y);
        BaseCanvas.layouts[BaseCanvas.fontSmall].align = 1;
        y += lineHeight;
        BaseCanvas.layouts[BaseCanvas.fontSmall].drawText(g, 1, y, 120, 20, Resources.labels[87 + car].bytes, 0);
        BaseCanvas.layouts[BaseCanvas.fontSmall].align = 0;
    }

    /**
     * Results table of six rows, with the player's car highlighted and the prize car marked. The
     * columns are derived from the screen width: with a 128-pixel screen and centerX 64, the right
     * column sits at 12+12+64+12 = 100.
     */
    private final void drawCarList(Graphics g) {
        int lineH = lineHeight + 2;
        int x = BaseCanvas.margin();
        int colWidth1 = BaseCanvas.screenWidth / 10;
        int colWidth2 = BaseCanvas.screenWidth / 10;
        int colWidth3 = BaseCanvas.centerX;
        BaseCanvas.setFont(BaseCanvas.fontSmall);
        LearningState ls = Config.career;
        this.drawStripes(g, 36, 0);
        BaseCanvas.layouts[BaseCanvas.fontSmall].draw(g, colWidth2 + x + 5, 41, Resources.labels[45].bytes);
        if (Config.career.resultsMode == 1) {
            BaseCanvas.layouts[BaseCanvas.fontSmall].draw(g, colWidth2 + colWidth1 + colWidth3 + colWidth1 - 3, 41, Resources.labels[119].bytes);
        } else {
            BaseCanvas.layouts[BaseCanvas.fontSmall].draw(g, colWidth2 + colWidth1 + colWidth3 + colWidth1 - 3, 41, Resources.labels[130].bytes);
        }
        int y = 40 + (lineH + 4);
        // Rows are clipped to y 51..141 so scrolling by scrollOffset hides rows outside the
        // window.
        g.setClip(0, 51, BaseCanvas.screenWidth, 90);
        for (int i = 0; i < 6; ++i) {
            this.drawStripes(g, y - 3 + scrollOffset, 1);
            // Highlight only where the row's car is the player's car and the row is the player's
            // row.
            if (Config.career.results[i][0] == Config.career.car && LearningState.playerRow == i) {
                g.setColor(10158080);
                g.fillRect(x, y + scrollOffset, 120, 25);
            }
            if (Config.career.results[i][0] == Config.career.prizeCar && LearningState.playerRow != i) {
                BaseCanvas.layouts[BaseCanvas.fontSmall].draw(g, 113, y + 2 + scrollOffset, Resources.labels[39]);
            }
            if (Config.career.raceType != 2) {
                if (Config.career.results[i][0] == Config.career.prizeCar && LearningState.playerRow != i) {
                    BaseCanvas.layouts[2].drawNumber(g, x + 5, y + scrollOffset, i + 1, 1);
                } else {
                    BaseCanvas.layouts[BaseCanvas.fontBig].drawNumber(g, x + 5, y + scrollOffset, i + 1, 1);
                }
            }
            BaseCanvas.layouts[BaseCanvas.fontSmall].drawText(g, colWidth2 + x + 5, y + scrollOffset, 90, lineH * 3, Resources.labels[87 + (int) ls.results[i][0]].bytes, 0);
            y += (lineH << 1) - 5;
            if (Config.career.resultsMode == 1) {
                BaseCanvas.drawNumber(g, (int) Config.career.results[i][1], colWidth2 + colWidth1 + colWidth3 + colWidth1, y + scrollOffset, BaseCanvas.activeFont);
            } else if (Config.career.raceType == 3 && i >= 6 - Config.career.eliminated) {
                BaseCanvas.layouts[BaseCanvas.fontSmall].draw(g, colWidth2 + colWidth1 + colWidth3 + colWidth1 - 13, y + scrollOffset, Resources.labels[20].bytes);
            } else {
                BaseCanvas.drawTime(g, Config.career.results[i][1], colWidth2 + colWidth1 + colWidth3 + colWidth1 - 13, y + scrollOffset, 0);
            }
            y += lineH + 3;
            // In race type 2, unless resultsMode is 1, only the first row is drawn, followed by
            // the best-lap banner and no scrolling.
            if (Config.career.raceType == 2 && Config.career.resultsMode != 1) {
                break;
            }
        }
        this.drawStripes(g, y - 3 + scrollOffset, 0);
        g.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
        if (Config.career.raceType == 2 && Config.career.resultsMode != 1 && Config.career.newBestLap) {
            int messageY = y + lineH;
            BaseCanvas.layouts[BaseCanvas.fontBig].drawCentered(g, BaseCanvas.screenWidth >> 1, messageY, Resources.labels[109].bytes);
            BaseCanvas.drawTime(g, Config.bestLap, (BaseCanvas.screenWidth >> 1) - 17, messageY + lineH, 0);
        }
        if (Config.career.raceType == 2 && Config.career.resultsMode != 1) {
            return;
        }
        // Key bit 1 scrolls the list down and bit 2 scrolls it up, by 2 pixels per frame within
        // -80..0. The arrows show which directions are still possible.
        if ((Engine.keys & 1) == 1 && scrollOffset < 0) {
            scrollOffset += 2;
        }
        if ((Engine.keys & 2) == 2 && scrollOffset > -80) {
            scrollOffset -= 2;
        }
        int scrollBarX = (BaseCanvas.screenWidth >> 1) + 5;
        int scrollBarY = BaseCanvas.screenHeight - 10;
        g.setColor(42669);
        if (scrollOffset > -80) {
            for (int d = 0; d < 4; ++d) {
                g.drawLine(scrollBarX - 10 + d, scrollBarY + 4 - d, scrollBarX - 10 - d, scrollBarY + 4 - d);
            }
        }
        if (scrollOffset < 0) {
            for (int d = 0; d < 4; ++d) {
                g.drawLine(scrollBarX + d, scrollBarY + d, scrollBarX - d, scrollBarY + d);
            }
        }
    }

    /**
     * Draws a menu row's items according to its style value at row[9]. Styles other than 5..10
     * draw nothing.
     */
    public final void drawMenuRow(Graphics g, int[] row) {
        switch (row[9]) {
            case 9: {
                int rowY = 40;
                int x = BaseCanvas.margin();
                // Style 9: left-aligned list; the cursor item uses layout 2, and the others use
                // the big font, indented by 10.
                for (int i = 0; i < row[8]; ++i) {
                    if (i == BaseCanvas.cursor) {
                        BaseCanvas.layouts[2].draw(g, x, rowY, Resources.labels[row[11 + 3 * i]].bytes);
                    } else {
                        BaseCanvas.layouts[BaseCanvas.fontBig].draw(g, x + 10, rowY, Resources.labels[row[11 + 3 * i]].bytes);
                    }
                    rowY += bigLineHeight + 1;
                }
                return;
            }
            case 7: {
                headerBottom = 0;
                if (BaseCanvas.state() == 41) {
                    headerBottom = BaseCanvas.layouts[BaseCanvas.fontSmall].drawBox(g, BaseCanvas.screenWidth, BaseCanvas.rowOffsets[BaseCanvas.topRow] + BaseCanvas.gap() + lineHeight, Resources.labels[131].bytes, boxLine, BaseCanvas.textBoxWidth, false);
                }
                // Style 7: a centred list whose block is centred between the top and middle row
                // offsets. With offsets 30 and 88, two items and bigLineHeight 8, totalH is 18 and
                // the first item sits at 30 + (70 >> 1) = 65.
                int totalH = (bigLineHeight + 1) * row[8];
                int centerY;
                // Start menus use a fixed y of 55, moved 15 lower on phoneType > 0.
                if (this.isMainMenu()) {
                    centerY = 55;
                } else {
                    centerY = BaseCanvas.rowOffsets[BaseCanvas.topRow] + (BaseCanvas.rowOffsets[BaseCanvas.midRow] - totalH >> 1);
                    if (headerBottom != 0 && centerY < headerBottom) {
                        centerY = headerBottom + lineHeight;
                    }
                }
                if (Config.phoneType > 0 && this.isMainMenu()) {
                    centerY += 15;
                }
                // In state 52, the list starts 10 pixels below the question text box.
                if (BaseCanvas.state() == 52) {
                    centerY = BaseCanvas.layouts[BaseCanvas.fontSmall].drawBox(g, BaseCanvas.screenWidth, 25, Resources.labels[56].bytes, boxLine, BaseCanvas.textBoxWidth, false) + 10;
                }
                for (int item = 0; item < row[8]; ++item) {
                    // Compares label objects by identity, so only items that use label 136 get the
                    // coloured box behind them.
                    if (Resources.labels[row[11 + 3 * item]] == Resources.labels[136]) {
                        g.setColor(5017562);
                        int boxWidth = BaseCanvas.layouts[BaseCanvas.fontBig].width(Resources.labels[136]) + 8;
                        g.fillRect((BaseCanvas.screenWidth >> 1) - (boxWidth >> 1), centerY + 3, boxWidth, 7);
                    }
                    if (item == BaseCanvas.cursor) {
                        g.setColor(16711680);
                        g.fillRect(0, centerY + 2, BaseCanvas.screenWidth, 9);
                        BaseCanvas.layouts[2].drawCentered(g, BaseCanvas.screenWidth >> 1, centerY, Resources.labels[row[11 + 3 * item]].bytes);
                    } else {
                        BaseCanvas.layouts[BaseCanvas.fontBig].drawCentered(g, BaseCanvas.screenWidth >> 1, centerY, Resources.labels[row[11 + 3 * item]].bytes);
                    }
                    centerY += bigLineHeight + 1;
                }
                return;
            }
            case 10: {
                int w = BaseCanvas.centerX + 30;
                int arrowX = BaseCanvas.centerX - (w >> 1);
                int arrowY = 80;
                int rowState;
                // Styles 10 and 6 draw only the left and right arrows around a 30-plus-half-width
                // span. Event lists (48-50) raise the arrows to y 50.
                if ((rowState = BaseCanvas.state()) == 48 || rowState == 49 || rowState == 50) {
                    arrowY = 50;
                }
                this.drawArrows(g, arrowX, arrowY, w);
                return;
            }
            case 6: {
                int width = BaseCanvas.centerX + 30;
                int arrowX = BaseCanvas.centerX - (width >> 1);
                this.drawArrows(g, arrowX, 80, width);
                return;
            }
            case 8: {
                int y = 32;
                for (int i = 0; i < row[8]; ++i) {
                    int x = BaseCanvas.margin() - 2;
                    // Style 8: the third triple field is an option index. -1 means no value, 13
                    // shows label 67 + value, and any other index shows label 123 + value. Index 4
                    // puts its value one line lower.
                    int option = row[13 + i * 3];
                    // The cursor item uses layout 2 on a bar; the others use the big font, shifted
                    // right by 5.
                    if (i == BaseCanvas.cursor) {
                        BaseCanvas.setFont(2);
                        g.setColor(16711680);
                        g.fillRect(0, y + 2, BaseCanvas.screenWidth, 9);
                    } else {
                        BaseCanvas.setFont(BaseCanvas.fontBig);
                        x += 5;
                    }
                    if (option == -1) {
                        BaseCanvas.layouts[BaseCanvas.activeFont].draw(g, x, y, Resources.labels[row[11 + 3 * i]].bytes);
                    } else if (option == 13) {
                        BaseCanvas.layouts[BaseCanvas.activeFont].draw(g, x, y, Resources.labels[row[11 + 3 * i]].bytes);
                        BaseCanvas.layouts[BaseCanvas.activeFont].draw(g, 105, y, Resources.labels[67 + Config.options[option]].bytes);
                    } else if (option == 4) {
                        BaseCanvas.layouts[BaseCanvas.activeFont].draw(g, x, y, Resources.labels[row[11 + 3 * i]].bytes);
                        y += bigLineHeight - 1;
                        BaseCanvas.layouts[BaseCanvas.activeFont].draw(g, 105, y, Resources.labels[123 + Config.options[option]].bytes);
                    } else {
                        BaseCanvas.layouts[BaseCanvas.activeFont].draw(g, x, y, Resources.labels[row[11 + 3 * i]].bytes);
                        BaseCanvas.layouts[BaseCanvas.activeFont].draw(g, 105, y, Resources.labels[123 + Config.options[option]].bytes);
                    }
                    y += bigLineHeight;
                }
                return;
            }
            case 5: {
                // Style 5: shows only the current item's label, filled with cursor + 1 (so cursor
                // 0 shows 1), with arrows around its measured width.
                int text = row[11 + BaseCanvas.cursor * 3];
                ByteText textBox = new ByteText(Resources.labels[text].bytes);
                textBox.replace(String.valueOf(BaseCanvas.cursor + 1).getBytes(), GameView.separator);
                BaseCanvas.layouts[BaseCanvas.fontBig].drawBox(g, BaseCanvas.screenWidth, 120, textBox.bytes, boxLine, BaseCanvas.textBoxWidth, false);
                int textWidth = BaseCanvas.layouts[BaseCanvas.fontBig].textWidth;
                this.drawArrows(g, BaseCanvas.centerX - (textWidth >> 1), 120, textWidth);
                return;
            }
        }
    }

    /**
     * Loads only layout 0, with 22 extra character codes. loadLayout must follow, because it fills
     * slots 1 and 2 from this one.
     */
    public final void loadFont() {
        BaseCanvas.layouts = new Layout[3];
        Layout.glyphCodes = new int[]{161, 180, 191, 192, 193, 196, 199, 200, 201, 202, 203, 204, 205, 206, 209, 210, 211, 214, 217, 218, 220, 212};
        BaseCanvas.layouts[0] = new Layout();
        BaseCanvas.layouts[0].load(Engine.current.findObject((int) 21057994471L), 7, 8, 0);
        BaseCanvas.layouts[0].offsetX = 0;
    }

    /**
     * Makes slots 1 and 2 the same Layout object as slot 0, so the "big" font and layout 2 draw
     * with the same glyphs and share align and offsetX. It also sets row offsets and line heights,
     * then prepares the credits in label 127.
     */
    public static void loadLayout() {
        BaseCanvas.layouts[1] = BaseCanvas.layouts[0];
        BaseCanvas.layouts[1].offsetX = 0;
        BaseCanvas.layouts[2] = BaseCanvas.layouts[1];
        BaseCanvas.rowOffsets[BaseCanvas.topRow] = 30;
        BaseCanvas.rowOffsets[BaseCanvas.midRow] = 88;
        BaseCanvas.rowOffsets[BaseCanvas.bottomRow] = 10;
        lineHeight = BaseCanvas.layouts[0].lineHeight;
        bigLineHeight = BaseCanvas.layouts[1].lineHeight;
        if (Config.creditDisabled) {
            // When the credit is disabled, the placeholder byte is removed from label 127 instead
            // of being replaced.
            int pos = Resources.labels[127].indexOf(separator, 0);
            Resources.labels[127].remove(pos, pos + 1);
            return;
        }
        byte[] bytes = Resources.labels[128].bytes;
        // The last byte of label 128 is left out before insertion; labels are zero-terminated, as
        // drawWrapped's loop shows, so that terminator does not end up inside label 127.
        byte[] credit = new byte[bytes.length - 1];
        System.arraycopy(bytes, 0, credit, 0, credit.length);
        Resources.labels[127].replace(credit, separator);
    }

    /**
     * Draws both arrows from one image through 11x11 clip windows. The left arrow shows a
     * different frame (offset 22 further) at cursor 0, and the right arrow shows a different frame
     * (offset 33 instead of 11) at the last item. The clip is restored to the full screen
     * afterwards.
     */
    private final void drawArrows(Graphics g, int x, int y, int width) {
        Image arrowImg = Engine.current.loadImage(156116966288382L);
        if (BaseCanvas.cursor != 0) {
            g.setClip(x - 11 - 5, y, 11, 11);
            g.drawImage(arrowImg, x - 11 - 5, y, 0);
        } else {
            g.setClip(x - 11 - 5, y, 11, 11);
            g.drawImage(arrowImg, x - 11 - 5 - 22, y, 0);
        }
        if (BaseCanvas.cursor < BaseCanvas.rows[BaseCanvas.rowIndex][8] - 1) {
            g.setClip(x + width + 5, y, 11, 11);
            g.drawImage(arrowImg, x + width + 5 - 11, y, 0);
        } else {
            g.setClip(x + width + 5, y, 11, 11);
            g.drawImage(arrowImg, x + width + 5 - 33, y, 0);
        }
        g.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
    }

    private final void loadTrackMap(int track) {
        // Reloads and rescales only when the track changes, because scaling works in place and
        // would shrink a map that was already scaled. Hud.showTrack is set in both cases.
        if (this.loadedMap != track) {
            this.trackMap = Tools.toPoints(this.loadMapData((byte)track));
            this.scaleTrackMap(60);
            Hud.setBounds(this.trackMap);
            this.loadedMap = track;
        }
        Hud.showTrack = true;
    }

    public final void scaleTrackMap(int percent) {
        // Fixed-point scale with 8 fractional bits: 60 percent gives factor 153. A coordinate of
        // 100 becomes 100 * 153 >> 8 = 59.
        int factor = (percent << 8) / 100;
        for (int i = 0; i < this.trackMap.length; i += 2) {
            this.trackMap[i] = this.trackMap[i] * factor >> 8;
            this.trackMap[i + 1] = this.trackMap[i + 1] * factor >> 8;
        }
    }

    public final void drawTrackMap(Graphics g, int track) {
        this.loadTrackMap(track);
        // Centres the outline on the screen using the bounds from Hud.setBounds, 10 pixels below
        // centre.
        Hud.setOffset(BaseCanvas.centerX - (Hud.maxX >> 1), BaseCanvas.centerY - (Hud.maxY >> 1) + 10);
        Hud.paintTrack(g, this.trackMap, 16777215);
    }

    /**
     * Turns every HUD element on, then switches off each one whose option is 0. Place is also
     * hidden in race type 2. In race type 3 the car count shrinks by the number eliminated, so 2
     * eliminated leaves 4.
     */
    public static void applyOptions() {
        Hud.showLap = true;
        Hud.showPlace = true;
        Hud.showRaceTime = true;
        Hud.showLapTime = true;
        Hud.showBestLap = true;
        Hud.showTrack = true;
        Hud.showCar = true;
        if (Config.career.raceType == 2) {
            Hud.showPlace = false;
        } else if (Config.options[7] == 0) {
            Hud.showPlace = false;
        }
        if (Config.options[6] == 0) {
            Hud.showLap = false;
        }
        if (Config.options[7] == 0) {
            Hud.showPlace = false;
        }
        if (Config.options[12] == 0) {
            Hud.showCar = false;
        }
        if (Config.options[8] == 0) {
            Hud.showRaceTime = false;
        }
        if (Config.options[9] == 0) {
            Hud.showLapTime = false;
        }
        if (Config.options[10] == 0) {
            Hud.showBestLap = false;
        }
        if (Config.options[11] == 0) {
            Hud.showTrack = false;
        }
        if (Config.career.raceType == 3) {
            Hud.setCarCount(6 - Config.career.eliminated);
            return;
        }
        Hud.setCarCount(6);
    }

    public final void drawEventPoints(Graphics g) {
        int y = 0;
        int event = Config.career.event;
        BaseCanvas.activeFont = BaseCanvas.fontBig;
        // y accumulates the box bottom returned by drawBox, so the points line sits 15 pixels
        // below the event name box.
        y += BaseCanvas.layouts[BaseCanvas.activeFont].drawBox(g, BaseCanvas.screenWidth, 40, Resources.labels[Config.career.eventName(event)].bytes, boxLine, BaseCanvas.textBoxWidth, false);
        BaseCanvas.activeFont = BaseCanvas.fontSmall;
        ByteText line1 = new ByteText(Resources.labels[24].bytes);
        line1.replace(String.valueOf(Config.career.playerPoints()).getBytes(), separator);
        y += 15;
        BaseCanvas.layouts[BaseCanvas.activeFont].drawBox(g, BaseCanvas.screenWidth, y, line1.bytes, boxLine, BaseCanvas.textBoxWidth, false);
    }

    /**
     * Race intro page: the event name, "race N of M" in label 120, the track outline, the track's
     * group label with its number at y 120, and the race type label one big line lower.
     */
    public final void drawRaceInfo(Graphics g) {
        int event = Config.career.event;
        int race = Config.career.race;
        int track = Config.career.raceTrack(event, race);
        int y = 0;
        BaseCanvas.activeFont = BaseCanvas.fontBig;
        y += BaseCanvas.layouts[BaseCanvas.activeFont].drawBox(g, BaseCanvas.screenWidth, 30, Resources.labels[Config.career.eventName(event)].bytes, boxLine, BaseCanvas.textBoxWidth, false);
        BaseCanvas.activeFont = BaseCanvas.fontSmall;
        ByteText line1 = new ByteText(Resources.labels[120].bytes);
        line1.replace(String.valueOf(race + 1).getBytes(), separator);
        line1.replace(String.valueOf(Config.career.raceCount(event)).getBytes(), separator);
        BaseCanvas.drawText(g, line1, y);
        this.drawTrackMap(g, track);
        BaseCanvas.activeFont = BaseCanvas.fontBig;
        int number = track % 3 + 1;
        ByteText line2 = new ByteText(Resources.labels[84 + groupOfTrack[track]].bytes);
        line2.replace(String.valueOf(number).getBytes(), separator);
        BaseCanvas.drawText(g, line2, 120);
        BaseCanvas.activeFont = BaseCanvas.fontSmall;
        int typeY = 120 + (bigLineHeight + 1);
        BaseCanvas.drawText(g, Resources.labels[32 + Config.career.raceTypeOf(event, race)], typeY);
    }

    /**
     * Draws the header and softkeys of the current row. In game modes 0-2, the row's title moves
     * to the subtitle and the mode's label (30, 31 or 34, the same labels as the start-menu items)
     * becomes the title. Mode -1 keeps the row title and has no subtitle.
     */
    public final void drawTitle(Graphics g) {
        int[] row = BaseCanvas.rows[BaseCanvas.rowIndex];
        BaseCanvas.beginDraw();
        int title = row[2];
        int subtitle = -1;
        int centerY = BaseCanvas.gap();
        switch (Config.career.gameMode) {
            case 0: {
                subtitle = title;
                title = 30;
                break;
            }
            case 1: {
                subtitle = title;
                title = 31;
                break;
            }
            case 2: {
                subtitle = title;
                title = 34;
                break;
            }
        }
        // Start menus get no title line or rule, because their page draws the logo there.
        if (title != 0 && !this.isMainMenu()) {
            BaseCanvas.layouts[BaseCanvas.fontBig].draw(g, BaseCanvas.margin(), centerY, Resources.labels[title].bytes);
            centerY += bigLineHeight + BaseCanvas.gap();
            this.drawStripes(g, centerY, 0);
        }
        centerY += 5;
        if (subtitle != -1 && BaseCanvas.state() != 87 && BaseCanvas.state() != 81) {
            BaseCanvas.layouts[BaseCanvas.fontSmall].draw(g, BaseCanvas.margin(), centerY, Resources.labels[subtitle].bytes);
        }
        BaseCanvas.setFont(BaseCanvas.fontSmall);
        int leftLabel;
        // The left softkey is hidden while a locked item is highlighted, so only back remains.
        if ((leftLabel = row[3]) != 0 && !GameView.showWarning) {
            BaseCanvas.layouts[BaseCanvas.activeFont].draw(g, this.leftSoftkeyX(), this.softkeyY(), Resources.labels[leftLabel].bytes);
        }
        int rightLabel;
        if ((rightLabel = row[5]) != 0) {
            BaseCanvas.layouts[BaseCanvas.activeFont].draw(g, this.rightSoftkeyX(rightLabel), this.softkeyY(), Resources.labels[rightLabel].bytes);
        }
        BaseCanvas.endDraw();
    }

    /**
     * Checkerboard of 24x20 cells, each split into four 12x10 squares. Starting at -24 and -20
     * keeps the edges covered when the offsets are positive. While flashFrames is non-zero, both
     * colours are the same and one frame is counted off per call.
     */
    public final void drawBackground(Graphics g) {
        int color1 = 1658247;
        int color2 = 2056873;
        if (flashFrames != 0) {
            color2 = 16711680;
            color1 = 16711680;
            --flashFrames;
        }
        for (int y = -20; y < BaseCanvas.screenHeight; y += 20) {
            for (int x = -24; x < BaseCanvas.screenWidth; x += 24) {
                g.setColor(color1);
                g.fillRect(x + bgOffsetX, y + bgOffsetY, 12, 10);
                g.setColor(color2);
                g.fillRect(x + 12 + bgOffsetX, y + bgOffsetY, 12, 10);
                g.setColor(color2);
                g.fillRect(x + bgOffsetX, y + 10 + bgOffsetY, 12, 10);
                g.setColor(color1);
                g.fillRect(x + 12 + bgOffsetX, y + 10 + bgOffsetY, 12, 10);
            }
        }
    }

    /**
     * Three one-pixel lines in the style's colours, inset by the margin on both sides.
     */
    public final void drawStripes(Graphics g, int y, int style) {
        int x = BaseCanvas.margin();
        int[] colors = stripeColors[style];
        for (int i = 0; i < 3; ++i) {
            g.setColor(colors[i]);
            g.fillRect(x, y + i, BaseCanvas.screenWidth - x - x, 1);
        }
    }

    public final void drawText(Graphics g, byte[] data, int y, int arrowOffset) {
        this.drawWrapped(g, data, y, arrowOffset, Layout.clipBottom, 0);
    }

    /**
     * Draws '|'-separated lines from y on and the scroll arrows; returns the y below the text.
     */
    public final int drawWrapped(Graphics g, byte[] data, int y, int arrowOffset, int bottom, int extraHeight) {
        int lineStart = 0;
        int widest = 0;
        int lineCount = 0;
        // Only segments closed by a 124 byte are drawn, and scanning stops at the zero terminator;
        // the disclaimer text below ends with one for this reason. Each segment is copied into
        // lineBuffer with its own terminator before drawBox wraps it.
        for (int pos = 0; data[pos] != 0; ++pos) {
            if (data[pos] == 124 || data[pos] == 0) {
                System.arraycopy(data, lineStart, lineBuffer, 0, pos - lineStart);
                lineBuffer[pos - lineStart] = 0;
                y = BaseCanvas.layouts[BaseCanvas.activeFont].drawBox(g, BaseCanvas.screenWidth, y, lineBuffer, boxLine, BaseCanvas.textBoxWidth, false);
                lineStart = pos + 1;
                if (BaseCanvas.layouts[BaseCanvas.activeFont].textWidth > widest) {
                    widest = BaseCanvas.layouts[BaseCanvas.activeFont].textWidth;
                }
                ++lineCount;
            }
        }
        // Leaves the widest segment width and the segment count in the layout for callers that
        // read textWidth.
        BaseCanvas.layouts[BaseCanvas.activeFont].textWidth = widest;
        BaseCanvas.layouts[BaseCanvas.activeFont].lineCount = lineCount;
        g.setColor(42669);
        int x = (BaseCanvas.screenWidth >> 1) + 5 + arrowOffset;
        int arrowY = BaseCanvas.screenHeight - 10;
        // The down arrow and moreBelow appear when the text plus extraHeight (the logo height on
        // the credits page) reaches the bottom. The up arrow and moreAbove appear when the text
        // has been scrolled up.
        if (y + extraHeight >= bottom) {
            for (int d = 0; d < 4; ++d) {
                g.drawLine(x - 10 + d, arrowY + 4 - d, x - 10 - d, arrowY + 4 - d);
            }
            BaseCanvas.moreBelow = true;
        } else {
            BaseCanvas.moreBelow = false;
        }
        if (BaseCanvas.scrollY < 0) {
            for (int d = 0; d < 4; ++d) {
                g.drawLine(x + d, arrowY + d, x - d, arrowY + d);
            }
            BaseCanvas.moreAbove = true;
        } else {
            BaseCanvas.moreAbove = false;
        }
        return y;
    }

    public final void drawLoadingScreen(Graphics g, int pct) {
        g.setColor(0);
        g.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
        this.drawBackground(g);
        BaseCanvas.setFont(BaseCanvas.fontBig);
        BaseCanvas.layouts[BaseCanvas.activeFont].draw(g, BaseCanvas.margin(), 3, Resources.labels[7].bytes);
        this.drawProgress(g, pct);
    }

    /**
     * With a 128-pixel screen and a margin of 5, the bar is 118 wide, so 50 percent fills 59
     * pixels. The label is drawn only once the small-font layout exists, because loading screens
     * can appear before loadFont.
     */
    public final void drawProgressBar(Graphics g, int pct, boolean showLabel) {
        int x = BaseCanvas.margin();
        int y = BaseCanvas.screenHeight - BaseCanvas.gap() - 4;
        int w = BaseCanvas.screenWidth - x - x;
        g.setColor(BaseCanvas.palette[8]);
        g.fillRect(x - 1, y - 1, w + 2, 5);
        g.setColor(10526880);
        g.fillRect(x, y, w * pct / 100, 3);
        if (BaseCanvas.layouts != null && BaseCanvas.layouts[BaseCanvas.fontSmall] != null && showLabel) {
            BaseCanvas.beginDraw();
            BaseCanvas.setFont(BaseCanvas.fontSmall);
            BaseCanvas.layouts[BaseCanvas.activeFont].draw(g, x + 2, y - 12, Resources.labels[7]);
            BaseCanvas.endDraw();
        }
    }

    public final void drawProgress(Graphics g, int pct) {
        this.drawProgressBar(g, pct, true);
    }

    /**
     * Returns -1 while no choice is made, 1 on select (key bit 16 or 256), storing the language in
     * Engine.current, and 0 on exit (bit 512). Drawing happens only when Engine.repaintNeeded is
     * set, using a platform font, because the game's fonts are not loaded yet.
     */
    public final int drawLanguageMenu(Graphics g, int languageMask, int keys) {
        String[] languages = new String[]{"English", "Fran\u00e7ais", "Italiano", "Deutsch", "Espa\u00f1ol", "Dutch", "Portuguese"};
        String[] select = new String[]{"SELECT", "SELECT.", "SEL.", "AUSW.", "SELEC.", "", ""};
        String[] exit = new String[]{"EXIT", "QUITTER", "ESCI", "BEENDEN", "SALIR", "", ""};
        int result = -1;
        int first = Tools.firstEntry(languageMask);
        int last = Tools.lastEntry(languageMask);
        if (Engine.repaintNeeded) {
            Engine.repaintNeeded = false;
            Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            int fontHeight = font.getHeight();
            g.setColor(16777215);
            g.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
            int boxWidth = BaseCanvas.screenWidth - 8;
            // Centres the list vertically; for example, with fontHeight 12 and last 4, the first
            // entry sits 12 + 32 pixels above centre.
            int y = BaseCanvas.centerY - fontHeight - ((fontHeight + 4) * last >> 1);
            g.setFont(font);
            for (int i = first; i <= last; ++i) {
                if (Tools.isEnabled(languageMask, i)) {
                    int textWidth = g.getFont().stringWidth(languages[i]);
                    if (BaseCanvas.language == i) {
                        g.setColor(0);
                        int boxY = y - 3;
                        g.setColor(5263440);
                        g.fillRoundRect(4, boxY, boxWidth, fontHeight + 6, 16, 16);
                        g.setColor(16777215);
                        g.fillRoundRect(5, boxY + 1, boxWidth - 2, fontHeight + 4, 16, 16);
                        g.setColor(22708);
                        g.fillRoundRect(6, boxY + 2, boxWidth - 4, fontHeight + 2, 16, 16);
                        g.setColor(16776960);
                    } else {
                        g.setColor(0);
                    }
                    g.drawString(languages[i], BaseCanvas.screenWidth - textWidth >> 1, y, 0);
                    y += fontHeight + 4;
                }
            }
            int softkeyY = BaseCanvas.screenHeight - fontHeight - 2;
            g.setColor(0);
            g.drawString(select[BaseCanvas.language], this.labelLeftX(), softkeyY, 0);
            g.drawString(exit[BaseCanvas.language], this.valueRightX(g, exit[BaseCanvas.language]), softkeyY, 0);
        }
        if (Engine.navKey == 1) {
            if (keys == 1) {
                Engine.navKey = 0;
                if (BaseCanvas.language > first) {
                    // Up and down step over languages whose bit in languageMask is clear; the
                    // bounds first and last are the mask's outermost enabled entries.
                    while (!Tools.isEnabled(languageMask, --BaseCanvas.language)) {
                    }
                }
            } else if (keys == 2) {
                Engine.navKey = 0;
                if (BaseCanvas.language < last) {
                    while (!Tools.isEnabled(languageMask, ++BaseCanvas.language)) {
                    }
                }
            }
        }
        if ((keys & 16) == 16 || (keys & 256) == 256) {
            result = 1;
            Engine.keys = 0;
            Engine.navKey = 0;
            Engine.current.language = BaseCanvas.language;
        } else if ((keys & 512) == 512) {
            result = 0;
            Engine.keys = 0;
            Engine.navKey = 0;
        }
        return result;
    }

    /**
     * Same return values as drawLanguageMenu: -1 while waiting, 1 for yes and 0 for no. The icon
     * is drawn twice, first in the shadow colour and then 2 pixels up and left in white. Softkey
     * labels are drawn only when Engine.hasSoundChoice() is false.
     */
    public final int drawAudioPrompt(Graphics g, int keys) {
        String[] title = new String[]{"Enable Audio?", "Activer l'Audio?", "Attiva l'Audio?", "Ton anschalten?", "\u00bfPermitir Sonido?", "", ""};
        String[] yes = new String[]{"Yes", "Oui", "S\u00ec", "Ja", "S\u00ed", "", ""};
        String[] no = new String[]{"No", "Non", "No", "Nein", "No", "", ""};
        int result = -1;
        if (Engine.repaintNeeded) {
            Engine.repaintNeeded = false;
            Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            int fontHeight = font.getHeight();
            g.setColor(16777215);
            g.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
            int x = BaseCanvas.centerX - 32;
            int y = BaseCanvas.centerY - 48;
            g.setColor(5263440);
            g.fillRoundRect(x - 1, y - 1, 66, 66, 16, 16);
            g.setColor(16777215);
            g.fillRoundRect(x, y, 64, 64, 16, 16);
            g.setColor(22708);
            g.fillRoundRect(x + 2, y + 2, 60, 60, 16, 16);
            g.setColor(5263440);
            y += 2;
            g.fillArc(x + 12, y + 36, 16, 16, 0, 360);
            g.fillArc(x + 36, y + 32, 16, 16, 0, 360);
            g.fillRect(x + 24, y + 12, 4, 34);
            g.fillRect(x + 24, y + 12, 24, 4);
            g.fillRect(x + 48, y + 12, 4, 26);
            g.setColor(16777215);
            x -= 2;
            y -= 2;
            g.fillArc(x + 12, y + 36, 16, 16, 0, 360);
            g.fillArc(x + 36, y + 32, 16, 16, 0, 360);
            g.fillRect(x + 24, y + 12, 4, 34);
            g.fillRect(x + 24, y + 12, 24, 4);
            g.fillRect(x + 48, y + 12, 4, 26);
            y += 72;
            g.setFont(font);
            g.setColor(0);
            int textWidth = g.getFont().stringWidth(title[BaseCanvas.language]);
            g.drawString(title[BaseCanvas.language], BaseCanvas.screenWidth - textWidth >> 1, y, 0);
            if (!Engine.hasSoundChoice()) {
                int softkeyY = BaseCanvas.screenHeight - fontHeight - 2;
                g.setColor(0);
                g.drawString(yes[BaseCanvas.language], this.labelLeftX(), softkeyY, 0);
                g.drawString(no[BaseCanvas.language], this.valueRightX(g, no[BaseCanvas.language]), softkeyY, 0);
            }
        }
        if ((keys & 16) == 16 || (keys & 256) == 256) {
            result = 1;
            Engine.keys = 0;
            Engine.navKey = 0;
        } else if ((keys & 512) == 512) {
            result = 0;
            Engine.keys = 0;
            Engine.navKey = 0;
        }
        return result;
    }

    /**
     * Scrolls the text by 4 pixels per call. moreBelow and moreAbove come from the drawText call
     * just made, so scrolling stops once the end is visible, and scrollY never goes above 0. The
     * clip top is set to 5 only for this text and then restored to 15.
     */
    public final void drawDisclaimer(Graphics g, int key) {
        g.setColor(0);
        g.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
        BaseCanvas.activeFont = BaseCanvas.fontSmall;
        Layout.clipTop = 5;
        this.drawText(g, new ByteText("YOU ARE ABOUT TO USE A THIRD PARTY APPLICATION THAT IS NOT OWNED OR DEVELOPED BY NOKIA. NOKIA SHALL HAVE NO LIABILITY FOR ANY ASPECT OF THE APPLICATION WHATSOEVER, INCLUDING WITHOUT LIMITATION ITS PERFORMANCE, INTELLECTUAL PROPERTY RIGHTS OR SUPPORT. BY CONTINUING TO PLAY THE GAME YOU ACKNOWLEDGE THAT YOU HAVE READ AND UNDERSTAND, AND THAT YOU AGREE TO BE BOUND BY THE TERMS ABOVE.|").bytes, 5 + BaseCanvas.scrollY, 0);
        Layout.clipTop = 15;
        if (key == 2 && BaseCanvas.moreBelow) {
            BaseCanvas.scrollY -= 4;
        }
        if (key == 1 && BaseCanvas.moreAbove) {
            BaseCanvas.scrollY += 4;
            if (BaseCanvas.scrollY > 0) {
                BaseCanvas.scrollY = 0;
            }
        }
        BaseCanvas.layouts[BaseCanvas.fontSmall].draw(g, 1, BaseCanvas.screenHeight - 10, new ByteText("OK").bytes);
    }

    static {
        separator = new byte[]{35};
        // Item counts at [8] equal the number of triples in each row; state 83, for example, lists
        // 5. The command fields hold negative runCommand codes or positive numbers equal to row
        // ids, such as 84 in state 83's first item.
        menuTable = new int[][]{
            {1, 1, 26, 5, 0, 0, 0, 1, 7, 7, 1, 30, -2, BaseCanvas.noValue, 31, -3, BaseCanvas.noValue, 34, -4, BaseCanvas.noValue,
                28, 6, BaseCanvas.noValue, 27, -72, BaseCanvas.noValue, 126, 4, BaseCanvas.noValue, 4, -63, BaseCanvas.noValue},
            {83, 1, 26, 5, 0, 0, 0, 1, 5, 7, 1, 140, 84, BaseCanvas.noValue, 28, 6, BaseCanvas.noValue, 27, -72, BaseCanvas.noValue, 126, 4, BaseCanvas.noValue, 4, -63, BaseCanvas.noValue},
            {86, 1, 26, 5, 0, 0, 0, 1, 6, 7, 1, 143, -81, BaseCanvas.noValue, 140, 84, BaseCanvas.noValue, 28, 6, BaseCanvas.noValue, 27, -72, BaseCanvas.noValue, 126, 4, BaseCanvas.noValue, 4,
                -63, BaseCanvas.noValue},
            {82, 1, 26, 5, 0, 0, 0, 1, 8, 7, 1, 30, -2, BaseCanvas.noValue, 136, -80, BaseCanvas.noValue, 31, -3, BaseCanvas.noValue, 34, -4, BaseCanvas.noValue, 28, 6, BaseCanvas.noValue, 27,
                -72, BaseCanvas.noValue, 126, 4, BaseCanvas.noValue, 4, -63, BaseCanvas.noValue},
            {80, 5, 0, 0, 0, 3, 82, 60, 0, 7, 1},
            {81, 5, 141, 145, -81, 26, -20, 61, 0, 7, 1},
            {87, 5, 141, 145, -81, 4, -62, 61, 0, 7, 1},
            {84, 5, 141, 44, -14, 3, -20, 62, 0, 7, 1},
            {30, 1, 48, 5, -31, 3, -20, 21, 7, 6, 2, 87, -31, 0, 88, -31, 1, 89, -31, 2, 90, -31, 3, 91, -31, 4, 92,
                -31, 5, 93, -31, 6},
            {31, 1, 74, 5, -35, 3, 30, 0, 3, 7, 1, 60, -35, 0, 61, -35, 1, 62, -35, 2},
            {40, 1, 0, 5, 0, 3, -20, 0, 2, 7, 1, 52, -48, -1, 53, 41, -1},
            {41, 5, 53, 5, 0, 3, 40, 0, 2, 7, 1, 2, 40, -1, 1, -43, -1},
            {42, 1, 49, 5, -46, 3, -20, 22, 3, 10, 2, 75, -46, 0, 76, -46, 1, 77, -46, 2},
            {48, 1, 50, 5, -44, 3, 42, 23, 3, 10, 2, 94, -44, 0, 95, -44, 1, 96, -44, 2},
            {49, 1, 50, 5, -44, 3, 42, 23, 5, 10, 2, 97, -44, 0, 98, -44, 1, 99, -44, 2, 100, -44, 3, 101, -44, 4},
            {50, 1, 50, 5, -44, 3, 42, 23, 7, 10, 2, 102, -44, 0, 103, -44, 1, 104, -44, 2, 105, -44, 3, 106, -44, 4,
                107, -44, 5, 108, -44, 6},
            {44, 1, 48, 5, -33, 3, -47, 21, 7, 6, 2, 87, -33, 0, 88, -33, 1, 89, -33, 2, 90, -33, 3, 91, -33, 4, 92,
                -33, 5, 93, -33, 6},
            {45, 1, 74, 5, -45, 3, 44, 0, 3, 7, 1, 60, -45, 0, 61, -45, 1, 62, -45, 2},
            {46, 1, 0, 121, -11, 57, 47, 11, 0, 7, 1},
            {51, 1, 23, 6, -49, 0, 0, 24, 0, 7, 1},
            {47, 5, 58, 5, 0, 3, 46, 50, 2, 7, 1, 2, 46, -1, 1, -47, -1},
            {52, 1, 0, 5, 0, 3, -47, 0, 2, 7, 1, 54, -65, -1, 55, -66, -1},
            {60, 1, 46, 5, -41, 3, -20, 0, 3, 7, 1, 81, -41, 0, 82, -41, 1, 83, -41, 2},
            {61, 1, 47, 5, -30, 3, -4, 20, 3, 5, 2, 84, -30, 0, 84, -30, 1, 84, -30, 2},
            {62, 1, 47, 5, -30, 3, -4, 20, 3, 5, 2, 85, -30, 3, 85, -30, 4, 85, -30, 5},
            {63, 1, 47, 5, -30, 3, -4, 20, 3, 5, 2, 86, -30, 6, 86, -30, 7, 86, -30, 8},
            {64, 1, 48, 5, -32, 3, -42, 21, 7, 6, 2, 87, -32, 0, 88, -32, 1, 89, -32, 2, 90, -32, 3, 91, -32, 4, 92,
                -32, 5, 93, -32, 6},
            {65, 1, 110, 5, -34, 3, 64, 0, 5, 7, 1, 111, -34, 1, 112, -34, 2, 113, -34, 3, 114, -34, 4, 115, -34, 5},
            {70, 1, 19, 6, 0, 0, 0, 40, 0, 0, 1},
            {72, 1, 0, 121, -99, 3, -99, 42, 0, 0, 1},
            {75, 1, 63, 6, -39, 0, 0, 34, 0, 0, 1},
            {76, 1, 64, 6, -40, 0, 0, 35, 0, 0, 1},
            {77, 1, 65, 6, -58, 0, 0, 36, 0, 0, 1},
            {3, 1, 27, 5, 0, 3, -20, 2, 4, 8, 1, 41, -50, 0, 69, -54, 4, 66, -55, 13, 29, 13, -1},
            {6, 1, 28, 0, 0, 3, -20, 4, 0, 0, 1},
            {4, 1, 126, 0, 0, 3, -20, 3, 0, 0, 1},
            {22, 5, 8, 5, 0, 0, 0, 0, 1, 7, 1, 10, -61, -1},
            {21, 5, 8, 5, 0, 0, 0, 2, 5, 8, 1, 10, -60, -1, 11, 12, -1, 69, -54, 4, 66, -55, 13, 12, 11, -1},
            {10, 5, 4, 5, 0, 0, 0, 50, 2, 7, 1, 2, -61, -1, 1, -62, -1},
            {11, 5, 12, 5, 0, 0, 0, 50, 2, 7, 1, 2, -22, -1, 1, -71, -1},
            {14, 5, 146, 5, 0, 0, 0, 50, 2, 7, 1, 2, -73, -1, 1, -71, -1},
            {12, 5, 11, 5, 0, 0, 0, 50, 2, 7, 1, 2, -22, -1, 1, -64, -1},
            {13, 5, 29, 5, 0, 0, 0, 50, 2, 7, 1, 2, -72, -1, 1, -57, -1}};
        groupOfTrack = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2};
        GameView.showWarning = false;
        GameView.showPreview = false;
        GameView.scrollOffset = 0;
        bgOffsetX = 0;
        bgOffsetY = 0;
        flashFrames = 0;
        stripeColors = new int[][]{{6908265, 16711422, 10329501}, {5577226, 13383959, 8069903}};
        carHeaderIds = new long[]{214748364801001L, 214748364801001L, 214748364801001L, 214748364801001L, 214748364801001L,
            214748364801001L, 214748364801001L, 214748364801001L, 214748364801001L};
        // A single body array shared by all nine cars.
        long[] bodies = {219043332097002L, 223338299393003L, 227633266689004L};
        carBodyIds = new long[][]{bodies, bodies, bodies, bodies, bodies, bodies, bodies, bodies, bodies};
        steerImage = new int[]{1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2};
        carX = new int[]{48, 48, 48};
    }
}
