/*
 * Sets up a level and turns menu command codes into game state changes. setupLevel decodes three
 * resources into short arrays on GameScreen2.screen. It then fills the edge curves, path buffer,
 * row offsets and band presets before handing off to GameScreen2 for level initialization.
 * handleCommand switches on negative command codes, calls setNextState, flips entries in settings
 * or rebuilds level data, and chains into other cases by calling itself. Almost all state is
 * static and shared with GameScreen2 and Engine, so the order of these writes matters.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import java.io.IOException;
import javax.microedition.midlet.MIDlet;

// Game screen state: level setup and menu command handling.
public class GameScreen {
	private static final long[] keyTable;
	private static final byte[] byteTable;
	private static final long[] extraKeys;
	public static final byte[] byteData;
	public static final long[][] longGrid;
	public static final int[][] pairGrid;
	public static final long[] keys;
	public static final long[] commonData;
	public static final int[] lookupTable;
	public static final int[] stepTable;
	public static final int[] multipliers;
	public static final int[] sizeTable;
	public static final int[][][] layouts;
	public static final int[][] cellGrid;
	private static boolean active;
	private static boolean showWarning;
	private static int animTick;
	private static int retryCount;
	private static int boxHeight;
	private static String message;
	private static boolean restartRequested;
	public static int[] counters;
	public static short[] rowOffsets;
	public static int[] slotValues;
	public static int[] auxInts;
	public static short[] tileFlags;
	public static short[] lineShorts;
	public static short[] pathBuffer;
	public static int stage;
	public static int[] bufferInts;
	public static int[] indexes;
	public static short[] tileStates;
	public static int[][] choiceTargets;
	public static int[] delayTable;
	public static int[] nodeTable;
	public static int[] activeBands;
	public static int level;
	public static int baseLine;
	public static int dropCount;
	public static int bodyCount;
	public static int buffCount;
	public static int bulletCount;
	public static int phase;
	public static int focusIndex;
	public static GameScreen2 scene;
	public static int[][] codeGrid;
	public static GameScreen otherScreen;
	public static short[][] curveTable;
	public static Entity[] entities;
	public static String[] recordNames;
	public static boolean toggled;
	public static int[] stepCounts;
	public static long totalTime;
	private int[][][] cellCounts;
	private int[][] dirtyRects;
	private int[][] cellTable;
	private Sound sound;
	private Object[] pending;
	public int boundsWidth;
	public int unlockedTrack;
	public int lineCount;
	public short[] tailShorts;
	public int bufferPos;
	public int columnCount;
	public short[] dropShorts;
	public int amplitude;
	public int choice;
	public int colIndex;
	public int unlockedCar;
	public int unlockedGroup;
	public boolean confirmed;
	public int laps;
	public boolean hasExtra;
	public int[] indices;
	public int itemHeight;
	public int bgColor;
	public boolean ascending;
	public int[] rankOrder;
	public int pendingCount;
	public byte mode;
	public short[] arrowShorts;
	public long startTime;
	public byte[] data;
	public long[][] weights;
	public int codeLength;
	public byte levelMode;


	/**
	 * Switches on negative command codes; codes without a case do nothing. Several cases set a
	 * field and then call handleCommand again, so they share the tail logic of another case.
	 */
	public void handleCommand(int command) {
		GameScreen ownerScreen = owner;
		// baseLine is read at entry; case -70 uses this copy.
		int baseLineValue = baseLine;

		switch (command) {
		case -2:
			ownerScreen.mode = 0;
			ownerScreen.updateState();
			setNextState(30);
			break;
		case -3:
			ownerScreen.mode = 1;
			// The recordNames[0] check runs only while not yet confirmed, so a confirmation stays. A
			// failed check falls into -43, which clears caches and deletes the save.
			if (!ownerScreen.confirmed) {
				ownerScreen.confirmed = recordExists(recordNames[0]);
			}
			if (ownerScreen.confirmed) {
				setNextState(40);
			} else {
				handleCommand(-43);
			}
			break;
		case -4:
			showWarning = false;
			ownerScreen.mode = 2;
			setNextState(60);
			break;
		case -10:
			queueCommand(72, 59, -13, 31);
			break;
		case -11:
			ownerScreen.updateState();
			handleCommand(-13);
			break;
		case -12:
			ownerScreen.updateState();
			queueCommand(72, 59, -13, 65);
			break;
		case -13: {
			long[] keyList = { 126774200770823L, 112285759553323L, 125734367636478L, 134220759573292L };
			Engine.scene2.submitKeys(keyList);
			collectGarbage();
			Engine.scene2.submitKeys(buildKeys());
			collectGarbage();
			collectGarbage();

			// Replaces the shared screen; the buffers below are sized from Engine values, and
			// auxInts is sized from codeLength.
			GameScreen2.screen = new GameScreen(false, false, false, false, false);
			GameScreen created = GameScreen2.screen;
			created.codeLength = Engine.getCodeLength();
			created.boundsWidth = Engine.getBoundsWidth();
			codeGrid = new int[8][32];
			bufferInts = new int[111];
			auxInts = new int[created.codeLength];
			indexes = new int[111];
			stepCounts = new int[111];
			if (settings[0] > 0) {
				otherScreen.setStage(0);
			}
			owner.bufferPos = 0;
			// Slot 0 of the ranking always holds colIndex. In levelMode 1, slot 1 takes a
			// boundsWidth chosen from the columnCount/bgColor pair, and a pair with no match keeps
			// the previous boundsWidth.
			ownerScreen.rankOrder[0] = ownerScreen.colIndex;
			int next = 1;
			if (ownerScreen.levelMode == 1) {
				if (ownerScreen.columnCount == 0 && ownerScreen.bgColor == 2) {
					ownerScreen.boundsWidth = 2;
				} else if (ownerScreen.columnCount == 1 && ownerScreen.bgColor == 1) {
					ownerScreen.boundsWidth = 3;
				} else if (ownerScreen.columnCount == 1 && ownerScreen.bgColor == 4) {
					ownerScreen.boundsWidth = 4;
				} else if (ownerScreen.columnCount == 2 && ownerScreen.bgColor == 1) {
					ownerScreen.boundsWidth = 5;
				} else if (ownerScreen.columnCount == 2 && ownerScreen.bgColor == 5) {
					ownerScreen.boundsWidth = 6;
				}
				ownerScreen.rankOrder[1] = ownerScreen.boundsWidth;
				next = 1 + 1;
			} else {
				ownerScreen.boundsWidth = -1;
			}

			// Fill the remaining slots with the values not taken above
			int value = 0;
			// For example, with colIndex 2 and levelMode other than 1, value skips 2 and rankOrder
			// becomes [2, 0, 1, 3, 4, 5].
			while (next < 6) {
				if (value == ownerScreen.rankOrder[0]) {
					value++;
				}
				if (ownerScreen.levelMode == 1 && value == ownerScreen.rankOrder[1]) {
					value++;
					if (value == ownerScreen.rankOrder[0]) {
						value++;
					}
				}
				ownerScreen.rankOrder[next] = value;
				next++;
				value++;
			}
			ownerScreen.hasExtra = false;
			clearPhase();
			if (ownerScreen.isBlocked(ownerScreen.choice)) {
				ownerScreen.setCurrentBit(ownerScreen.choice);
				ownerScreen.unlockedTrack = ownerScreen.choice;
			}
			Engine.state = 13;
			break;
		}
		case -14:
			ownerScreen.mode = 0;
			ownerScreen.updateState();
			ownerScreen.colIndex = 0;
			ownerScreen.amplitude = 0;
			loadSlot(owner.choice);
			handleCommand(-13);
			break;
		case -20:
			ownerScreen.mode = -1;
			chooseMode();
			break;
		case -22:
			if (0 != 0) {
				setNextState(20);
			} else {
				setNextState(21);
			}
			break;
		case -30:
			// pollChoice(2) is called once for the check and again for the value stored, so both
			// calls must return the same choice.
			if (!ownerScreen.isBlocked(pollChoice(2))) {
				ownerScreen.choice = pollChoice(2);
				setNextState(64);
			}
			break;
		case -31:
			if (!ownerScreen.itemCount(pollChoice(2))) {
				ownerScreen.colIndex = pollChoice(2);
				setNextState(31);
			}
			break;
		case -32:
			if (!ownerScreen.itemCount(pollChoice(2))) {
				ownerScreen.colIndex = pollChoice(2);
				setNextState(65);
				baseLine = 2;
			}
			break;
		case -33:
			if (!ownerScreen.itemCount(pollChoice(2))) {
				ownerScreen.colIndex = pollChoice(2);
				setNextState(45);
				// Remembers the chosen colIndex per column and background; case -65 reads it back.
				ownerScreen.dirtyRects[ownerScreen.columnCount][ownerScreen.bgColor] = ownerScreen.colIndex;
			}
			break;
		case -34:
			ownerScreen.laps = pollChoice(2);
			handleCommand(-12);
			break;
		case -35:
			ownerScreen.amplitude = (byte)pollChoice(2);
			handleCommand(-10);
			break;
		case -37: {
			ownerScreen.lineCount = 1;

			// Starts from the identity order, then bubble-sorts descending by cell count; ties
			// keep their order. Counts [3, 5, 5, 1, 0, 2] give indices 1, 2, 0, 5, 3, 4.
			for (int i = 0; i < 6; ++i) {
				ownerScreen.indices[i] = i;
			}

			// Sort the indices by cell count, highest first
			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < 5; j++) {
					if (ownerScreen.cellCounts[ownerScreen.columnCount][ownerScreen.bgColor][ownerScreen.indices[j]] < ownerScreen.cellCounts[ownerScreen.columnCount][ownerScreen.bgColor][ownerScreen.indices[j + 1]]) {
						int tmp = ownerScreen.indices[j];
						ownerScreen.indices[j] = ownerScreen.indices[j + 1];
						ownerScreen.indices[j + 1] = tmp;
					}
				}
			}

			// Row i gets the rank and count of the i-th highest slot; focusIndex ends at the
			// sorted position of slot 0.
			for (int i = 0; i < 6; ++i) {
				ownerScreen.weights[i][0] = ownerScreen.rankOrder[ownerScreen.indices[i]];
				ownerScreen.weights[i][1] = ownerScreen.cellCounts[ownerScreen.columnCount][ownerScreen.bgColor][ownerScreen.indices[i]];
				if (ownerScreen.indices[i] == 0) {
					focusIndex = i;
				}
			}

			if (ownerScreen.ascending) {
				scheduleCommand(true, 22, 51);
			} else {
				scheduleCommand(true, 21, 46);
			}
			break;
		}
		case -38: {
			ownerScreen.lineCount = 1;

			for (int i = 0; i < 6; ++i) {
				// Column 0 is written at indices[i], column 1 at i. In levelMode 3 the last
				// bufferPos rows get weight 1: bufferPos 2 affects rows 4 and 5.
				ownerScreen.weights[ownerScreen.indices[i]][0] = ownerScreen.rankOrder[i];
				if (owner.levelMode == 3 && i >= 6 - owner.bufferPos) {
					ownerScreen.weights[i][1] = 1L;
				} else {
					ownerScreen.weights[i][1] = multipliers[i];
				}
			}

			focusIndex = ownerScreen.indices[0];
			scheduleCommand(true, 119, -37);
			break;
		}
		case -39:
			ownerScreen.unlockedTrack = -1;
			handleCommand(-49);
			break;
		case -40:
			ownerScreen.unlockedCar = -1;
			handleCommand(-49);
			break;
		case -41:
			ownerScreen.itemHeight = pollChoice(2);
			// Only item heights 0 to 2 map to states 61 to 63; other values change no state. Case
			// -42 repeats this without polling.
			switch (ownerScreen.itemHeight) {
			case 0:
				setNextState(61);
				break;
			case 1:
				setNextState(62);
				break;
			case 2:
				setNextState(63);
				break;
			}
			break;
		case -42:
			switch (ownerScreen.itemHeight) {
			case 0:
				setNextState(61);
				break;
			case 1:
				setNextState(62);
				break;
			case 2:
				setNextState(63);
				break;
			}
			break;
		case -43:
			ownerScreen.clearCaches();
			ownerScreen.deleteSave();
			setNextState(42);
			break;
		case -44:
			// Ignored while showWarning is set; case -4 clears it. A baseline of 0 or less goes
			// through -66, which resets the counts.
			if (!showWarning) {
				ownerScreen.bgColor = pollChoice(2);
				ownerScreen.ascending = false;
				if (ownerScreen.getBaseline() <= 0) {
					handleCommand(-66);
				} else {
					setNextState(52);
				}
			}
			break;
		case -45:
			ownerScreen.amplitude = (byte)pollChoice(2);
			ownerScreen.confirmed = true;
			setNextState(46);
			break;
		case -46:
			ownerScreen.mode = 1;
			if (!showWarning) {
				ownerScreen.columnCount = pollChoice(2);
				handleCommand(-47);
			}
			break;
		case -47:
			// Column counts 0 to 2 map to states 48 to 50; other values change no state.
			switch (ownerScreen.columnCount) {
			case 0:
				setNextState(48);
				break;
			case 1:
				setNextState(49);
				break;
			case 2:
				setNextState(50);
				break;
			}
			break;
		case -48:
			setNextState(42);
			break;
		case -49:
			// Priority order: a set unlockedCar gives 76. Otherwise, an unlockedTrack of -1 gives 77 when
			// unlockedGroup is set, or falls through to -47. Any other unlockedTrack gives 75. Cases
			// -39, -40 and -58 each clear one of these fields before re-running this.
			if (ownerScreen.unlockedCar != -1) {
				setNextState(76);
			} else if (ownerScreen.unlockedTrack == -1) {
				if (ownerScreen.unlockedGroup != -1) {
					setNextState(77);
				} else {
					handleCommand(-47);
				}
			} else {
				setNextState(75);
			}
			break;
		case -50: {
			int flag;
			// Any nonzero value becomes 0 and 0 becomes 1; -52, -54 and -55 use the same toggle on
			// other indices.
			if (settings[0] == 0) {
				flag = 1;
			} else {
				flag = 0;
			}
			settings[0] = flag;
			break;
		}
		case -52: {
			settings[1] = 0;
			int flag;
			if (settings[2] != 0) {
				flag = 0;
			} else {
				flag = 1;
			}
			settings[2] = flag;
			break;
		}
		case -54: {
			int flag;
			if (settings[4] != 0) {
				flag = 0;
			} else {
				flag = 1;
			}
			settings[4] = flag;
			break;
		}
		case -55: {
			// The polled value is used directly as the settings index, so it must lie within the
			// array.
			int i = pollChoice(2);
			int flag;
			if (settings[i] != 0) {
				flag = 0;
			} else {
				flag = 1;
			}
			settings[i] = flag;
			break;
		}
		case -57:
			// Full reset: state, timers, caches, save file and delays are all cleared before
			// continuing as -72.
			ownerScreen.resetState();
			clearTimers();
			ownerScreen.clearCaches();
			ownerScreen.deleteSave();
			for (int i = 0; i < delayTable.length; i++) {
				delayTable[i] = 0;
			}
			handleCommand(-72);
			break;
		case -58:
			ownerScreen.unlockedGroup = -1;
			handleCommand(-49);
			break;
		case -60: {
			Engine.state = 9;
			Engine.subState = 3;
			// now is wall time minus the time already counted, and it is added to both totals. For
			// example, at 10000 with accumulated 6000 and paused 1000, now is 3000, paused becomes
			// 4000 and accumulated becomes 9000.
			long now = System.currentTimeMillis() - (accumulatedTime + pausedTime);
			pausedTime = now + pausedTime;
			accumulatedTime = now + accumulatedTime;
			// Extends deadline by the time elapsed since startTime.
			deadline = System.currentTimeMillis() - startTime + deadline;
			clearPhase();
			setNextState(-20);
			Engine.ticks = 0;
			break;
		}
		case -61:
			Engine.state = 8;
			Engine.subState = 3;
			resetGame();
			// The next state comes from the first column of choiceTargets for the current
			// bulletCount.
			setNextState(choiceTargets[bulletCount][0]);
			break;
		case -62:
			Engine.state = 1;
			break;
		case -63:
			scene.resetSlots();
			notifyAt(10);
			break;
		case -64:
			GameScreen2.elapsed = 0;
			Engine.state = 9;
			Engine.subState = 3;
			handleCommand(-13);
			break;
		case -65:
			ownerScreen.pendingCount = ownerScreen.getBaseline();
			ownerScreen.colIndex = ownerScreen.dirtyRects[ownerScreen.columnCount][ownerScreen.bgColor];
			setNextState(46);
			break;
		case -66: {
			// Zeroes pendingCount, the cellTable entry and every cell count for the current column
			// and background before going to state 44.
			ownerScreen.pendingCount = 0;
			int i = 0;
			ownerScreen.cellTable[ownerScreen.columnCount][ownerScreen.bgColor] = 0;
			int column = ownerScreen.columnCount;
			int bg = ownerScreen.bgColor;
			for (; i < ownerScreen.cellCounts[column][bg].length; i++) {
				ownerScreen.cellCounts[column][bg][i] = 0;
			}
			setNextState(44);
			break;
		}
		case -70:
			animTick = baseLineValue;
			setNextState(6);
			// baseLine values 0 to 3 pick the pairGrid value; other values still set animTick and
			// state 6 but leave pairGrid unchanged.
			switch (baseLineValue) {
			case 0:
				pairGrid[bulletCount][2] = 132;
				break;
			case 1:
				pairGrid[bulletCount][2] = 30;
				break;
			case 2:
				pairGrid[bulletCount][2] = 31;
				break;
			case 3:
				pairGrid[bulletCount][2] = 34;
				break;
			}
			break;
		case -71:
			countdown = 0;
			Engine.state = 8;
			Engine.subState = 3;
			// Modes 0 and 2 tick, then go to state 87 with mode -1 after an attempt, or else run
			// -20; mode 1 goes to state 46.
			switch (owner.mode) {
			case 2:
			case 0:
				ownerScreen.tick();
				if (attemptCount != 0) {
					owner.mode = -1;
					setNextState(87);
				} else {
					handleCommand(-20);
				}
				break;
			case 1:
				setNextState(46);
				break;
			}
			// An IOException from saving is swallowed, so exitGame and loadTables still run.
			try {
				saveSettings();
			} catch (IOException e) {
			}
			exitGame(true);
			loadTables();
			break;
		case -72:
			if (0 == 0) {
				setNextState(3);
			} else {
				setNextState(2);
			}
			break;
		case -73:
			setNextState(21);
			break;
		case -80:
			// Only axisIndex 2 opens shopUrl. Engine.state becomes 1 only when platformRequest
			// returns without an exception; case -81 does the same with url unless attemptCount is
			// 1.
			if (axisIndex != 2) {
				setNextState(80);
			} else {
				try {
					((MIDlet)GameScreen2.midlet).platformRequest(shopUrl);
					Engine.state = 1;
				} catch (Exception error) {
				}
			}
			break;
		case -81:
			if (attemptCount != 1) {
				try {
					((MIDlet)GameScreen2.midlet).platformRequest(url);
					Engine.state = 1;
				} catch (Exception error) {
				}
			}
			break;
		}
	}
}
