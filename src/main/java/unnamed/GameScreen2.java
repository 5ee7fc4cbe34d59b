/*
 * Runs the game's screen logic on top of Engine: update() advances a state machine held in
 * Engine.state through startup, resource loading with timed splash images, menu, race and results,
 * and paint() draws whichever state is current. During state 9, paint() also runs each race frame.
 * Race data sits in static arrays indexed by car slot: slot 0 is the player, slots 1 to 5 are
 * opponents, and slots 6 to 9 hold track items from the track table or addCar. resetRace fills
 * these arrays, updateCars moves and orders them, paint draws them far to near, and
 * updatePlayerSpeed applies input. Positions in carPos are kept at 16 times row resolution, so a
 * shift by 4 gives a row distance.
 */
package unnamed;

import DalreTix.RallyApp;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2 extends Engine {
	/**
	 * Track model whose curveStrength, curveForce, columnCount, slideAmount and routeIndices drive
	 * both the physics and the car placement.
	 */
	public static GameScreen track;
	/**
	 * Splash images shown one after another while the race bundle loads; loadingIndex names the
	 * one currently on screen.
	 */
	public final long[] assetKeys = new long[] { 115213762397026L, 120398897467110L, 112285759553323L };
	/**
	 * Minimum time in milliseconds before the next splash step, read at loadingIndex + 1. It has
	 * one more entry than assetKeys, so the final wait in state 6, at index assetKeys.length, is
	 * still in range.
	 */
	public final long[] assetDelays = new long[] { 1000, 4500, 3200, 3200 };
	/**
	 * Time at which the current splash image appeared; the delays in assetDelays count from here.
	 */
	private long lastStepTime = 0L;
	private int waitFrames = 0;
	private int imageX;
	private int imageY;
	/**
	 * Starts at -1, meaning no splash image has been shown yet.
	 */
	private int loadingIndex = -1;
	private Image loadingImage;
	/**
	 * Per-slot scratch arrays: carCounters[0] counts the player's gate crossings, carSortKeys
	 * holds the sort keys for updateCars, and carOffsets holds each slot's lateral offset used to
	 * place it on the road.
	 */
	private static final int[] carPositions = new int[10];
	private static final int[] carCounters = new int[10];
	private static final int[] carSortKeys = new int[10];
	private static final int[] carOffsets = new int[10];
	/**
	 * Grid position data indexed by slot minus 1: the start distance before scaling, and the lane,
	 * which alternates between 0 and 200.
	 */
	private static final int[] startPosOffsets = new int[] { 120, 100, 0, -50, -70, -120 };
	private static final int[] startLanes = new int[] { 0, 200, 0, 200, 0, 200 };
	/**
	 * Colour pair used for non-type-2 track items, chosen by colorIndices[car & 3]. Only entries 0
	 * to 3 of the colour tables are reachable.
	 */
	private static final int[] colorIndices = new int[] { 0, 1, 2, 3 };
	private static final int[] fillColors = new int[] { 16777215, 6324384, 16777215, 16777215, 6324384, 16777215 };
	private static final int[] lineColors = new int[] { 0, 10535136, 0, 255, 10535136, 255 };
	/**
	 * A type of -1 marks a free slot, 0 the player and 1 an opponent. Type 2 is a counted gate,
	 * and any other value is a drawn-only item.
	 */
	public static final int[] carTypes = new int[10];
	public static final int[] carX = new int[10];
	public static final int[] carOrder = new int[10];
	public static final int[] carSpeeds = new int[10];
	public static final int[] carPos = new int[10];
	public static final int[] carDistances = new int[10];
	/**
	 * Per-car segment bookkeeping for slots 0 to 5: segmentAccum collects speed until it reaches
	 * segmentLengths[6], and lapProgress counts segments up to track.columnCount.
	 */
	public static final int[] lapProgress = new int[6];
	public static final int[] segmentAccum = new int[6];
	/**
	 * Screen rectangle of the last type-2 banner drawn; resetRace sets [0] to -1.
	 */
	public static final int[] barRect = new int[4];
	public static final long[] resourceKeys = new long[] { 111826674848367L };
	public static final int[] resourceIndex = new int[] { 4 };
	private static boolean finishFlag = false;
	/**
	 * Zero while racing. Once the race ends it holds a finish deadline, and the player then only
	 * decelerates.
	 */
	private static long timerEnd;
	private static long lastLap;
	private static long lapStartTime;
	/**
	 * shakeOffset is the vertical jitter in pixels applied to the player sprite; shakeAccum
	 * accumulates speed to step it.
	 */
	private static int shakeOffset;
	private static int shakeAccum;
	/**
	 * Race frames after the countdown before the computed position is first written to
	 * GameScreen.phase.
	 */
	private static int countdownFrames;
	/**
	 * Countdown length in frames. While it is above zero, input, opponent acceleration and
	 * collisions are held off.
	 */
	private static int introFrames;
	private static int delayFrames = 0;
	private static int carImageIndex = 0;
	private static int carImageWidth = 0;
	/**
	 * Fixed-point progress value in 0..65280 raised once per player segment.
	 */
	private static int boostLevel = 0;
	private static Image signImage;
	private static long segmentStartTime;
	public static int overtakeFlag = 0;
	/**
	 * Index 6 (1000) is the segment length in speed units, and a full lap is columnCount segments
	 * of that length.
	 */
	public static int[] segmentLengths;
	public static int menuResult;
	public static GameScreen scene;
	/**
	 * [0] is the steering step, [1] the steering return rate, [2] the curve push divisor, [3] the
	 * curve force gain and [4] the steering drag.
	 */
	public static int[] physicsConsts;
	/**
	 * [1] and [2] are the road edges that trigger the off-road shake. [3] and [4] are hard bounds,
	 * shifted by steerOffset.
	 */
	public static int[] limits;
	/**
	 * Opponent speed caps around 280: [0] is added while the player leads and [1] is subtracted
	 * otherwise. loadAssets sets both from the amplitude setting.
	 */
	public static int[] difficultyLimits;
	public static int stepCount;
	public static GameScreen[] carSprites = new GameScreen[1];
	public static boolean sessionStarted;
	public static RallyApp app;
	public static Image[] carImages = new Image[3];
	public static Image roadImage;
	public static int levelIndex;
	/**
	 * Hysteresis flag comparing the player with opponent 1, so the cap does not flip on small
	 * gaps.
	 */
	public static boolean leading = false;
	/**
	 * steerOffset is the player's steering value; swayOffset trails it by one per frame and shifts
	 * the sprite.
	 */
	public static int swayOffset;
	public static int steerOffset;

	static {
		segmentLengths = new int[] { 130, 160, 175, 135, 209, 400, 1000 };
		physicsConsts = new int[] { 2, 4, 900, 40, 45 };
		limits = new int[] { 0, -190, 220, -190, 240 };
		difficultyLimits = new int[] { 45, 20, 1500 };
	}

	public final void quit() {
		app.quitApp();
	}

	public final void startGame() {
		// Only a load that starts from idle (loadState 0) is promoted to 1. The race and results
		// states watch for that value and then launch the matching background action.
		Engine.beginLoad();
		if (Engine.loadState == 0) {
			Engine.loadState = 1;
			if (GameScreen.gameScreen != null) {
				GameScreen.gameScreen.resetParentIndex();
			}
		}

	}

	public final void update() {
		// The shared screen is stepped before the state switch, and a finished load (loadState 3)
		// is passed on via advanceState before being cleared to 0 below.
		if (GameScreen.gameScreen != null) {
			if (Engine.loadState == 3) {
				GameScreen.gameScreen.advanceState();
			}
			GameScreen.gameScreen.step();
		}

		if (Engine.loadState == 3) {
			Engine.loadState = 0;
		}

		switch (Engine.state) {
			case 0:
				// State 0 only skips ahead to setup; the splash, menu and race states follow from
				// there.
				Engine.state = 2;
				return;
			case 1:
				GameScreen.owner.saveState();
				Engine.quitRequested = true;
				return;
			case 2: {
				// One-time session setup: it configures the resource manager, clears steering and
				// shake, and starts the background loader before moving to the intro bundle load
				// in state 19.
				Engine.resources.configure(0, 61, 5120, "x");
				Engine.resources.current = 0;
				swayOffset = 0;
				steerOffset = 0;
				shakeOffset = 0;
				shakeAccum = 0;
				GameScreen.backgroundLoader = new GameScreen(false, false, false, false);
				GameScreen.backgroundLoader.start(this, 0, GameScreen.codeLists);
				sessionStarted = true;
				Engine.setRunning(true);
				Engine.state = 19;
				return;
			}
			case 3:
			case 4:
				Engine.loadState = 0;
				return;
			case 5:
				// State 5 waits for the race bundle queued in state 15 (loadStatus 2 means
				// loaded). Until then it rotates splash images, each after its delay has passed.
				if (Engine.resources.loadStatus == 2) {
					GameScreen.setupScreens();
					GameScreen.collectGarbage();
					Engine.state = 6;
					delayFrames = 10;
				} else if (System.currentTimeMillis() > lastStepTime + assetDelays[loadingIndex + 1] && loadingIndex + 1 < assetKeys.length) {
					// A null image leaves loadingIndex unchanged, so the same image is retried on
					// the next tick.
					loadingImage = Engine.resources.loadImage(assetKeys[loadingIndex + 1]);
					if (loadingImage != null) {
						loadingIndex++;
						// Centres the image: on a 176-pixel-wide screen a 100-pixel image gets x =
						// (176 - 100) >> 1 = 38.
						imageX = Engine.screenWidth - loadingImage.getWidth() >> 1;
						imageY = Engine.screenHeight - loadingImage.getHeight() >> 1;
						lastStepTime = System.currentTimeMillis();
					}
				}
				return;
			case 6:
				// State 6 plays out the remaining splash images. After the last delay expires it
				// frees the first two splash keys and builds the game screen and owner objects
				// before moving to state 8.
				if (System.currentTimeMillis() > lastStepTime + assetDelays[loadingIndex + 1]) {
					if (loadingIndex + 1 == assetKeys.length) {
						long[] releaseKeys = new long[] { 115213762397026L, 120398897467110L };
						Engine.resources.unload(releaseKeys);
						loadingImage = null;
						GameScreen.collectGarbage();
						GameScreen screen = new GameScreen(false, false, false, false, false, false, false, false, false);
						screen.allocate(resourceKeys.length);
						GameScreen.gameScreen = screen;
						GameScreen.gameScreen.initGame(Engine.resources, resourceKeys, resourceIndex);
						GameScreen.owner = new GameScreen(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
						GameScreen.owner.initialize();
						// The race is set to 2 laps here; carCounters[0] must reach laps + 1
						// crossings to finish.
						GameScreen.owner.laps = 2;
						// menuResult comes from the menu drawn in paint state 3: 0 gives
						// settings[0] = 0, and any other value gives 1.
						if (menuResult == 0) {
							GameScreen.settings[0] = 0;
						} else {
							GameScreen.settings[0] = 1;
						}

						Engine.state = 8;
						return;
					}

					// With autoRepeat set, the second splash image is skipped without loading.
					// lastStepTime is not reset, so the next wait still counts from when the first
					// image appeared.
					if (loadingIndex == 0 && GameScreen.autoRepeat) {
						++loadingIndex;
						return;
					}

					loadingImage = Engine.resources.loadImage(assetKeys[loadingIndex + 1]);
					if (loadingImage != null) {
						loadingIndex++;
						imageX = Engine.screenWidth - loadingImage.getWidth() >> 1;
						imageY = Engine.screenHeight - loadingImage.getHeight() >> 1;
						lastStepTime = System.currentTimeMillis();
					}
				}
				return;
			case 7:
				// Counts down one frame per tick and moves to state 8 when the count reaches zero.
				--waitFrames;
				if (waitFrames == 0) {
					Engine.state = 8;
					Engine.needsRepaint = true;
				}
				return;
			case 8:
				// A load started by startGame (loadState 1) moves this state to 11 and starts
				// background action 22.
				if (Engine.loadState == 1) {
					Engine.loadState = 2;
					Engine.state = 11;
					GameScreen.backgroundLoader.handleAction(22);
				}

				// A settings[0] of 0 applies state 0 each tick, and a positive value issues a
				// command once nothing is loading. A negative value does neither.
				if (GameScreen.settings[0] <= 0) {
					if (GameScreen.settings[0] == 0) {
						GameScreen.gameScreen.applyState(0);
					}
				} else if (Engine.loadState == 0) {
					GameScreen.gameScreen.setCommand(0, 1);
				}
			// State 8 falls through to here, so only states 8, 10 and 11 reach the key handling
			// after the switch.
			case 10:
			case 11:
				break;
			case 9:
				// In the race state, a pending load switches to state 10 and starts background
				// action 20 or 21, depending on checkRace.
				if (Engine.loadState == 1) {
					Engine.state = 10;
					Engine.loadState = 2;
					if (GameScreen.checkRace()) {
						GameScreen.backgroundLoader.handleAction(20);
					} else {
						GameScreen.backgroundLoader.handleAction(21);
					}
				} else if (Engine.state == 9) {
					// Key bit 512 with no pending input starts the load itself and chooses the
					// same two actions.
					if ((Engine.keyState & 512) == 512 && !Engine.hasPendingInput()) {
						startGame();
						Engine.state = 10;
						if (!GameScreen.checkRace()) {
							GameScreen.backgroundLoader.handleAction(21);
						} else {
							GameScreen.backgroundLoader.handleAction(20);
						}
					}

					GameScreen.updateTimer();
					// Counts race ticks; updateCars passes the count to recordRace when the race
					// ends.
					++stepCount;
				}
				return;
			case 13:
				if (Engine.resources.loadStatus == 2) {
					// The level is set up only after its resources have finished loading; the race
					// then begins in state 9.
					GameScreen.owner.loadLevel();
					Engine.state = 9;
					GameScreen.collectGarbage();
				}
				return;
			case 14:
				if (Engine.resources.loadStatus == 2) {
					Engine.state = 8;
					GameScreen.collectGarbage();
				}
				return;
			case 15:
				if (!Engine.hasPendingInput()) {
					// The race bundle is the fixed key list followed by GameScreen.extraKeys(),
					// requested in one load call. State 5 then waits for it while showing splash
					// images.
					long[] raceKeys = new long[] { -4294967295L, 120398897467110L, 112285759553323L, 125734367636478L, 126774200770823L, 134220759573292L, 111826674848367L };
					long[] extraKeys = GameScreen.extraKeys();
					long[] allKeys = new long[extraKeys.length + raceKeys.length];
					System.arraycopy(raceKeys, 0, allKeys, 0, raceKeys.length);
					System.arraycopy(extraKeys, 0, allKeys, raceKeys.length, extraKeys.length);
					Engine.resources.load(allKeys);
					Engine.needsRepaint = true;
					Engine.state = 5;
				}
				return;
			case 18:
				if (Engine.resources.loadStatus == 2) {
					Engine.state = 4;
					GameScreen.collectGarbage();
				}
				return;
			case 19: {
				// The intro bundle is requested here and awaited in state 20.
				long[] introKeys = new long[] { 115213762397026L, 21057994471L };
				Engine.resources.load(introKeys);
				Engine.state = 20;
				return;
			}
			case 20:
				if (Engine.resources.loadStatus == 2) {
					GameScreen.backgroundLoader.initScreens();
					// With no earlier attempts the menu in state 3 opens directly; otherwise the
					// title in state 21 waits for key bit 256.
					if (GameScreen.attemptCount <= 0) {
						GameScreen.setLayout(148, 127, 134, 135);
						Engine.state = 3;
						Engine.needsRepaint = true;
					} else {
						Engine.state = 21;
					}

					GameScreen.collectGarbage();
				}
				return;
			case 21:
				if ((Engine.keyState & 256) == 256) {
					GameScreen.setLayout(148, 127, 134, 135);
					Engine.state = 3;
					Engine.needsRepaint = true;
					// The key state is cleared so the press that left the title is not seen again
					// by the menu.
					Engine.keyState = 0;
				}
				return;
			default:
				return;
		}

		// Only states 8, 10 and 11 get here, since every other case returns from inside the
		// switch.
		GameScreen.backgroundLoader.handleKey(Engine.keyState);
	}

	// Reads a big-endian 32-bit integer
	private static int readInt(byte[] data, int off) {
		// Each byte is masked with 255 so sign extension does not leak into higher bits: bytes 0,
		// 0, 1, 2 give 258. off + 3 must lie inside data.
		return (data[off + 3] & 255) + ((data[off + 2] & 255) << 8) + ((data[off + 1] & 255) << 16) + ((data[off] & 255) << 24);
	}

	/**
	 * The instance is registered as GameScreen.engine before GameScreen.init runs, and the frame
	 * limit is set to 10.
	 */
	public GameScreen2(RallyApp midlet) {
		app = midlet;
		GameScreen.engine = this;
		GameScreen.init(midlet);
		Engine.frameLimit = 10;
	}

	/**
	 * Draws nothing until the first splash image exists. The third image gets its own background
	 * colour and white text. The label is right-aligned 5 pixels from the edge and disappears once
	 * progress reaches 100.
	 */
	private void drawLoading(Graphics g) {
		String[] labels = new String[] { "LOADING", "CHARGEMENT EN COURS", "CARICA...", "LADEN", "CARGANDO" };
		if (loadingImage != null) {
			if (loadingIndex != 2) {
				g.setColor(16777215);
			} else {
				g.setColor(2056873);
			}

			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(loadingImage, imageX, imageY, 0);
			if (Engine.resources.getProgressPercent() != 100) {
				// MIDP constants: proportional face (64), plain style (0), small size (8).
				g.setFont(Font.getFont(64, 0, 8));
				if (loadingIndex == 2) {
					g.setColor(16777215);
				} else {
					g.setColor(0);
				}

				g.drawString(labels[0], this.getWidth() - 5 - Font.getFont(64, 0, 8).stringWidth(labels[0]), this.getHeight() - 15, 0);
			}
		}

	}

	/**
	 * Steps 0, 1 and 2 print 3, 2 and 1, and step 3 prints messages[129]. A black 40 by 16 box is
	 * drawn behind the text at screen centre.
	 */
	private static void drawCountdown(Graphics g, int step) {
		int y = (Engine.screenHeight >> 1) - 10;
		g.setColor(0);
		g.fillRect((Engine.screenWidth >> 1) - 20, y, 40, 16);
		if (step != 3) {
			GameScreen.screens[1].drawStringCentered(g, Engine.screenWidth >> 1, y, (new MessageText("" + (3 - step))).data);
		} else {
			GameScreen.screens[1].drawStringCentered(g, Engine.screenWidth >> 1, y, GameScreen.messages[129].data);
		}

	}

	/**
	 * Fills each byteTables entry with 32 big-endian ints read from the first 128 bytes of block i
	 * * 256 in the loaded buffer. For example, i = 2 reads bytes 512 to 639. It then loads the car
	 * images for the chosen colour index, creates the scene and sets the opponent caps.
	 */
	public final void loadAssets() {
		GameScreen tableData = Engine.resources.loadScreen(137190039136248L);

		int i;
		for (i = 0; i < GameScreen.byteTables.length; ++i) {
			int count = 0;
			int[][] tables = GameScreen.byteTables;
			byte[] bytes = tableData.byteBuffer;
			int[] table = new int[128 >> 2];
			int base = i * 256;

			for (int offset = 0; offset < 128; offset += 4) {
				table[count] = readInt(bytes, offset + base);
				++count;
			}

			tables[i] = table;
		}

		GameScreen.activeBands = GameScreen.byteTables[4];
		GameScreen.colorTable = GameScreen.byteTables[4];
		GameScreen.collectGarbage();
		scene = new GameScreen(false, false, false);
		GameScreen.computeBarWidth();
		GameScreen.resetScroll();
		// Text giving the lap total after a slash, built from owner.laps.
		GameScreen.bitmapBytes = (new MessageText("/ " + GameScreen.owner.laps)).data;

		for (i = 0; i < 3; ++i) {
			// Three frames for the chosen colour index; paint picks one through GameScreen.sizes.
			carImages[i] = Engine.resources.loadImage(GameScreen.commonData[GameScreen.owner.colIndex], GameScreen.longTables[GameScreen.owner.colIndex][i]);
		}

		carSprites[0] = new GameScreen(Engine.resources.loadImage(GameScreen.commonData[GameScreen.owner.colIndex], GameScreen.longTables[GameScreen.owner.colIndex][0]), 80);
		// The image sets are unloaded once the needed images are held in carImages and carSprites.
		Engine.resources.unload(GameScreen.commonData);
		Engine.resources.unload(GameScreen.longTables[GameScreen.owner.colIndex]);
		GameScreen.collectGarbage();
		roadImage = Engine.resources.loadImage(GameScreen.imageKeys[GameScreen.nodeTable[2]]);
		signImage = Engine.resources.loadImage(133001540407119L);
		GameScreen.loadQuad(levelIndex);
		finishFlag = false;
		// Amplitude 0 gives caps of 325 when the player leads and 250 otherwise, 2 gives 355 and
		// 265, and 1 or any other value gives 340 and 260.
		switch (GameScreen.owner.amplitude) {
			case 0:
				difficultyLimits[0] = 45;
				difficultyLimits[1] = 30;
				break;
			case 1:
			default:
				difficultyLimits[0] = 60;
				difficultyLimits[1] = 20;
				break;
			case 2:
				difficultyLimits[0] = 75;
				difficultyLimits[1] = 15;
		}

	}

	/**
	 * Produces one value per 4 bytes, keeping the low 16 bits of each big-endian int: length 12
	 * yields 3 values read from offset, offset + 4 and offset + 8.
	 */
	public final short[] readShorts(byte[] data, int length, int offset) {
		int read = 0;
		short[] values = new short[length >> 2];
		int index = 0;

		for (; read < length; ++index) {
			values[index] = (short) readInt(data, read + offset);
			read += 4;
		}

		return values;
	}

	/**
	 * Resets timers and the 40-frame countdown and clears every slot. It puts the player at grid
	 * slot GameScreen.phase, which must be 1 to 6, and the opponents in the other five grid slots.
	 * It then appends track items from the first route of trackTable.
	 */
	public static void resetRace() {
		timerEnd = 0L;
		introFrames = 40;
		GameScreen.bestTime = 0L;
		countdownFrames = 2;
		track.resetState();
		barRect[0] = -1;

		for (int i = 0; i < 6; ++i) {
			lapProgress[i] = 0;
			segmentAccum[i] = 0;
		}

		carX[0] = 0;

		for (int i = 0; i < 10; ++i) {
			carPos[i] = 0;
			carSpeeds[i] = 0;
			carTypes[i] = -1;
			carCounters[i] = 0;
		}

		// Grid positions below 3 push the opponents back by 40, positions 3 to 5 by 20, and
		// position 6 by nothing.
		int gridShift = 0;
		if (GameScreen.phase < 6) {
			gridShift = 20;
		}

		if (GameScreen.phase < 3) {
			gridShift = 40;
		}

		carTypes[0] = 0;
		carPos[0] = 0;
		carX[0] = startLanes[GameScreen.phase - 1];
		if (GameScreen.owner.raceMode != 2) {
			int car = 1;

			// The player's starting slot is skipped when placing the opponents
			for (int slot = 1; car < 6; ++slot) {
				if (slot == GameScreen.phase) {
					++slot;
				}

				// The subtraction binds before the shift: slot 1 with gridShift 40 gives (120 -
				// 40) << 4 = 1280.
				carPos[car] = startPosOffsets[slot - 1] - gridShift << 4;
				carOffsets[car] = startLanes[slot - 1];
				carTypes[car] = 1;
				++car;
			}
		}

		int added = 0;
		short route = track.routeIndices[0];

		// Each track item takes three ints: type, position (scaled by 16) and lateral offset.
		// Items fill slots from 6 upward.
		for (int i = 0; i < GameScreen.trackTable[route].length; i += 3) {
			carTypes[6 + added] = GameScreen.trackTable[route][i];
			carPos[6 + added] = (GameScreen.trackTable[route][i + 1] << 4) - carPos[0];
			carOffsets[6 + added] = GameScreen.trackTable[route][i + 2];
			++added;
		}

	}

	/**
	 * Rejection loop: it retries whenever next - result + (bound - 1) overflows to a negative
	 * value, which rejects draws from the final partial block of bound values.
	 */
	public static int randomBelow(int bound) {
		if (bound <= 0) {
			throw new IllegalArgumentException("n must be positive");
		} else {
			int next;
			int result;
			do {
				next = Engine.random.nextInt();
				result = next % bound;
			} while (next - result + (bound - 1) < 0);

			return result;
		}
	}

	/**
	 * Fills the first free slot among 6 to 9. When all four are taken, the item is dropped.
	 * position is stored as given, with no scaling.
	 */
	public static void addCar(int type, int position, int offset) {
		for (int slot = 6; slot < 10; ++slot) {
			if (carTypes[slot] == -1) {
				carTypes[slot] = type;
				carPos[slot] = position;
				carOffsets[slot] = offset;
				break;
			}
		}

	}

	/**
	 * The scene buffers are released before the bulk unload of loadedKeys, and loadedKeys is then
	 * cleared.
	 */
	public final void releaseAssets() {
		roadImage = null;
		int i = 0;

		for (Image[] images = carImages; i < images.length; ++i) {
			images[i] = null;
		}

		signImage = null;
		if (scene != null) {
			GameScreen.releaseBuffers2();
			scene = null;
		}

		Engine.resources.unload(GameScreen.loadedKeys);
		GameScreen.loadedKeys = null;
		GameScreen.collectGarbage();
	}

	/**
	 * Marks state 1 and stops the loop before cleanup. Session objects exist only if state 2 ran,
	 * which sessionStarted records.
	 */
	public final void shutdown() {
		Engine.state = 1;
		Engine.setRunning(false);
		this.cleanup();
		if (sessionStarted) {
			GameScreen.gameScreen.releaseResources();
			GameScreen.gameScreen = null;
			GameScreen.backgroundLoader.releaseBuffers();
			GameScreen.backgroundLoader = null;
			GameScreen.owner = null;
			sessionStarted = false;
		}

		super.shutdown();
	}

	/**
	 * Called once per race frame after the cars are drawn. It turns key bits into steerOffset,
	 * speed and lateral position for slot 0. After the finish it only decelerates.
	 */
	public static void updatePlayerSpeed() {
		int maxSteer = 0;
		int steerStep = physicsConsts[0];
		int steerRecover = steerStep << 1;
		if (timerEnd <= 0L) {
			// maxSteer stays 0 while the car is stopped, so both steering branches pull
			// steerOffset back to 0 and hold it there.
			if (carSpeeds[0] > 0) {
				maxSteer = 64;
			}

			carPositions[0] = carX[0];
			if ((Engine.keyState & 4) == 4) {
				if (steerOffset > -maxSteer) {
					steerOffset -= steerStep;
				}

				// Steering against a positive offset first caps it at 20, then removes twice the
				// step. Counter-steering therefore recovers faster than steering out.
				if (steerOffset > 0) {
					if (steerOffset > 20) {
						steerOffset = 20;
					}

					steerOffset -= steerRecover;
					if (steerOffset < 0) {
						steerOffset = 0;
					}
				}

				if (steerOffset < -maxSteer) {
					steerOffset = -maxSteer;
				}
			} else if ((Engine.keyState & 8) == 8) {
				if (steerOffset < maxSteer) {
					steerOffset += steerStep;
				}

				if (steerOffset < 0) {
					if (steerOffset < -20) {
						steerOffset = -20;
					}

					steerOffset += steerRecover;
					if (steerOffset > 0) {
						steerOffset = 0;
					}
				}

				if (steerOffset > maxSteer) {
					steerOffset = maxSteer;
				}
			} else if (steerOffset > 0 && track.curveStrength == 0) {
				steerOffset -= physicsConsts[1] + GameScreen.steerDamping;
				if (steerOffset < 0) {
					steerOffset = 0;
				}
			} else if (steerOffset < 0 && track.curveStrength == 0) {
				steerOffset += physicsConsts[1] + GameScreen.steerDamping;
				if (steerOffset > 0) {
					steerOffset = 0;
				}
			}

			if (((Engine.keyState & 1) == 1 || (Engine.keyState & 64) == 64 || GameScreen.settings[4] == 1) && introFrames == 0 && 0 == 0) {
				// Gain falls as speed rises. With rowCounts[0] 0 and divisor 30, speed 100 gains
				// 180 / 30 = 6. A zero quotient becomes 1, so speed settles around 280 +
				// rowCounts[0] + divisor, which is 310 here.
				int gain = (280 + GameScreen.rowCounts[0] - carSpeeds[0]) / (30 - GameScreen.rowCounts[1] / 10);
				if (gain == 0) {
					gain = 1;
				}

				carSpeeds[0] += gain;
			}

			// Key bit 2 brakes by 6 plus a fifth of rowCounts[3]. Without auto-throttle and with
			// no key held, the car coasts down by 5 per frame.
			if ((Engine.keyState & 2) == 2 && carSpeeds[0] > 0 && introFrames == 0) {
				carSpeeds[0] -= 6 + GameScreen.rowCounts[3] / 5;
				if (carSpeeds[0] < 0) {
					carSpeeds[0] = 0;
				}
			} else if (GameScreen.settings[4] == 0 && carSpeeds[0] > 0 && introFrames == 0 && Engine.keyState == 0) {
				carSpeeds[0] -= 5;
				if (carSpeeds[0] < 0) {
					carSpeeds[0] = 0;
				}
			}

			if (carSpeeds[0] != 0) {
				// While moving, the lateral position changes by the steering value each frame.
				int drift = steerOffset;
				if (track.curveStrength == 0 && drift > 10) {
					drift = 10;
				}

				carX[0] += drift;
			}

			if (track.curveStrength != 0 && carSpeeds[0] != 0) {
				// Curves push the car sideways in proportion to speed: curveStrength 64 with
				// hitCount 32 gives 8, and at speed 225 the push is 8 * 225 / 900 = 2.
				int push = track.curveStrength * track.hitCount >> 8;
				carX[0] += push * carSpeeds[0] / physicsConsts[2];
			}

			shakeOffset = 0;
			// Outside limits[1]..limits[2] the car is off the road. shakeAccum drives a 1..4 pixel
			// shake through shakeOffset, and speeds above 40 lose a tenth per call.
			if (carX[0] < limits[1] || carX[0] > limits[2]) {
				shakeAccum += carSpeeds[0];
				shakeOffset = (shakeAccum >> 6 & 3) + 1;
				if (carSpeeds[0] > 40) {
					carSpeeds[0] -= carSpeeds[0] / 10;
					if (carSpeeds[0] < 0) {
						carSpeeds[0] = 0;
					}
				}
			}

			// The hard bounds move with steering: at steerOffset 0 carX[0] is held in -190..240.
			if (carX[0] < limits[3] + steerOffset) {
				carX[0] = limits[3] + steerOffset;
			}

			if (carX[0] > limits[4] + steerOffset) {
				carX[0] = limits[4] + steerOffset;
			}

			if (carSpeeds[0] > 40) {
				// Steering costs speed above 40: steerOffset 64 takes 64 * 45 >> 8 = 11 per frame.
				int drag = Math.abs(steerOffset) * physicsConsts[4] >> 8;
				if (drag != 0) {
					carSpeeds[0] -= drag;
				}

				if (track.curveForce != 0 && carSpeeds[0] > 50) {
					int boost = track.curveForce * physicsConsts[3] >> 8;
					carSpeeds[0] += boost;
				}

				if (carSpeeds[0] < 0) {
					carSpeeds[0] = 0;
				}
			}

			if (carSpeeds[0] > 0) {
				// Road band scrolling advances by speed / 16 each frame.
				GameScreen.bandPhase += carSpeeds[0] >> 4;
			}
		} else {
			// After the finish the car loses 10 per frame down to 0; paint ends the race once the
			// speed reaches 0.
			if (carSpeeds[0] > 0) {
				carSpeeds[0] -= 10;
			}

			if (carSpeeds[0] < 0) {
				carSpeeds[0] = 0;
			}
		}

	}

	/**
	 * Moves every occupied slot and computes its row distance to the player. It handles lap and
	 * finish detection on type-2 gates and frees items the player has passed. It then builds
	 * carOrder for drawing. It must run after track.update, because it reads curveStrength and
	 * curveForce.
	 */
	public final void updateCars() {
		int trackCurve = track.curveStrength;

		for (int car = 0; car < 10; ++car) {
			if (carTypes[car] != -1) {
				switch (carTypes[car]) {
					case 0:
						carPos[car] += carSpeeds[0];
						// The player's distance is fixed at row 20, which is also the line type-2
						// gates must cross to count.
						carDistances[car] = 20;
						break;
					case 1: {
						// In race mode 3, opponents above slot 5 - bufferPos are out and are
						// skipped: with bufferPos 2, slots 4 and 5 are skipped.
						if (car - (5 - GameScreen.owner.bufferPos) > 0 && GameScreen.owner.raceMode == 3) {
							break;
						}

						// Row distance is the position gap divided by 16. When the gap reaches a
						// lap (columnCount * 1000) it is folded back, so lapped cars still appear
						// near the player. A car 400 past a full lap behind gets (2000 - 400) >> 4
						// = 100.
						carDistances[car] = carPos[car] - carPos[0] >> 4;
						int lapLength = track.columnCount * segmentLengths[6];
						if (carPos[0] - carPos[car] >= lapLength) {
							carDistances[car] = 2000 - (carPos[0] - carPos[car] - lapLength) >> 4;
						}

						if (carPos[car] - carPos[0] >= lapLength) {
							carDistances[car] = carPos[car] - carPos[0] - lapLength >> 4;
						}

						if (carPos[car] - carPos[0] >= lapLength << 1) {
							carDistances[car] = carPos[car] - carPos[0] - (lapLength << 1) >> 4;
						}

						// The row is clamped to 0..300 and read from shortTable at 469 - row, so
						// indices stay within 169..469.
						int row = carDistances[car];
						if (row >= 0) {
							if (row > 300) {
								row = 300;
							}
						} else {
							row = 0;
						}

						short depth = GameScreen.shortTable[469 - row];
						// Screen x comes from the lane offset scaled by depth, plus the road's
						// curve offset for that depth and the base scroll.
						int laneX = 175 + depth * carOffsets[car] / 100 + (carOffsets[car] >> 5);
						carX[car] = laneX + GameScreen.segmentLengths[depth] + GameScreen.baseOffset - 30;
						carPos[car] += carSpeeds[car];
						// Acceleration shrinks with speed: at 300 it is (450 - 300) / 30 = 5, and
						// it never drops below 1.
						int accel = (450 - carSpeeds[car]) / 30;
						if (accel < 1) {
							accel = 1;
						}

						int slowdown;
						// Curve slowdown is tripled at amplitude 0, raised by 200 when slot 7 is
						// far ahead, and capped at 250.
						if (GameScreen.owner.amplitude == 0) {
							slowdown = trackCurve * 3;
						} else {
							slowdown = trackCurve;
						}

						if (slowdown < 0) {
							slowdown = -slowdown;
						}

						if (carDistances[7] > 200) {
							slowdown += 200;
						}

						if (slowdown > 250) {
							slowdown = 250;
						}

						// Lower slots aim higher: on straight track, slot 1 targets 350 + 112 =
						// 462 and slot 5 targets 350 + 48 = 398.
						int targetSpeed = 350 - slowdown + (8 - car << 4);
						if (carSpeeds[car] > 40 && track.curveForce != 0) {
							// Curve force nudges opponent speed, scaled by (amplitude + 10) >>
							// (amplitude + 3): at amplitude 0 that is curveForce * 10 / 8.
							carSpeeds[car] += track.curveForce * (GameScreen.owner.amplitude + 10) >> GameScreen.owner.amplitude + 3;
						}

						if (introFrames == 0) {
							if (carSpeeds[car] < targetSpeed) {
								carSpeeds[car] += accel + overtakeFlag;
								// The player counts as leading once more than 1000 ahead of
								// opponent 1. This flips back only after opponent 1 is more than
								// 2500 ahead.
								int lead = carPos[0] - carPos[1];
								if (lead > 1000 && !leading) {
									leading = true;
								}

								if (lead < -2500 && leading) {
									leading = false;
								}

								if (leading) {
									if (carSpeeds[car] > 280 + difficultyLimits[0]) {
										carSpeeds[car] = 280 + difficultyLimits[0];
									}
								} else if (carSpeeds[car] > 280 - difficultyLimits[1]) {
									carSpeeds[car] = 280 - difficultyLimits[1];
								}
							} else if (carSpeeds[car] > targetSpeed) {
								if (GameScreen.phase == 1) {
									carSpeeds[car] -= accel >> 1;
								} else {
									carSpeeds[car] -= accel;
								}
							}
						}

						carPositions[car] = carX[car];
						// overtakeFlag, set to 1 during the countdown, adds 1 to the first
						// opponent processed after it ends. It then decays by one per opponent,
						// never below 0.
						--overtakeFlag;
						if (overtakeFlag < 0) {
							overtakeFlag = 0;
						}
						break;
					}
					case 2: {
						// A gate counts when its distance falls from 20 or more to below 20. The
						// first crossing only starts timing; from the second on, each crossing is
						// a completed lap.
						int previous = carDistances[car];
						carDistances[car] = carPos[car] - carPos[0] >> 4;
						if (carDistances[car] < 20 && previous >= 20) {
							++carCounters[0];
							if (carCounters[0] > 1) {
								long lapTime = GameScreen.accumulatedTime - segmentStartTime;
								if (lapTime < GameScreen.bestTime || GameScreen.bestTime == 0L) {
									GameScreen.bestTime = lapTime;
									// A new best lap sets the scene's lapDeadline 4000 ms ahead.
									scene.lapDeadline = GameScreen.accumulatedTime + 4000L;
								}

								lastLap = lapTime;
								segmentStartTime = GameScreen.accumulatedTime;
								if (GameScreen.owner.raceMode == 3) {
									// Elimination mode: the race ends when the player's place is
									// within the cars still running. Each crossing then removes
									// one more opponent.
									if (GameScreen.phase >= 6 - GameScreen.owner.bufferPos) {
										lapStartTime = GameScreen.accumulatedTime - lapStartTime;
										GameScreen.owner.recordRace(lapStartTime, stepCount);
										timerEnd = GameScreen.accumulatedTime + 5000L;
										finishFlag = true;
									}

									GameScreen.owner.bufferPos++;
									GameScreen.setLayoutMode(6 - GameScreen.owner.bufferPos);
								}

								if (!finishFlag) {
									GameScreen.owner.recordLap(levelIndex, lapTime);
								}
							}

							// The race ends after laps + 1 crossings. The counter is held at
							// laps for display, and timerEnd gives 5000 ms of coasting before
							// the results.
							if (carCounters[0] == GameScreen.owner.laps + 1) {
								carCounters[0] = GameScreen.owner.laps;
								lapStartTime = GameScreen.accumulatedTime - lapStartTime;
								GameScreen.owner.recordRace(lapStartTime, stepCount);
								timerEnd = GameScreen.accumulatedTime + 5000L;
							}
						}

						// A gate is freed once it falls behind the player, after its crossing has
						// been checked.
						if (carDistances[car] < 0) {
							carTypes[car] = -1;
						}
						break;
					}
					default:
						// Other track items are freed once they fall behind the player.
						carDistances[car] = carPos[car] - carPos[0] >> 4;
						if (carDistances[car] < 0) {
							carTypes[car] = -1;
						}
				}
			}
		}

		for (int car = 0; car < 10; ++car) {
			carSortKeys[car] = carPos[car];
			carOrder[car] = car;
		}

		// The player's key is raised by speed + 500, so cars less than that far ahead of it are
		// drawn after it, on top.
		carSortKeys[0] += carSpeeds[0] + 500;

		// Bubble sort: farthest cars first so nearer ones are drawn on top
		for (int pass = 0; pass < 10; ++pass) {
			for (int j = 0; j < 9; ++j) {
				// Sorts by descending key. Free slots are sorted too and are skipped when drawn.
				// The test uses <=, so equal keys may swap on every pass.
				if (carSortKeys[carOrder[j]] <= carSortKeys[carOrder[j + 1]]) {
					int swap = carOrder[j];
					carOrder[j] = carOrder[j + 1];
					carOrder[j + 1] = swap;
				}
			}
		}

	}

	/**
	 * Draws the current state. In state 9 it also runs the race frame: backdrop, track update, car
	 * update, road, cars, player physics, lap counting and HUD.
	 */
	public final void paint(Graphics g) {
		switch (Engine.state) {
			case 3:
				menuResult = GameScreen.backgroundLoader.drawMenu(g, Engine.keyState);
				// A non-negative menu result starts the race bundle load in state 15.
				if (menuResult >= 0) {
					Engine.state = 15;
				}
				break;
			case 5:
				drawLoading(g);
				if (loadingImage != null) {
					GameScreen.backgroundLoader.drawScreen(g, Engine.resources.getProgressPercent(), false);
				}
				break;
			case 6:
				drawLoading(g);
				if (delayFrames > 0) {
					--delayFrames;
					GameScreen.backgroundLoader.drawScreen(g, Engine.resources.getProgressPercent(), false);
				}
				break;
			case 8:
			case 10:
			case 11:
				GameScreen.backgroundLoader.paint(g);
				break;
			case 9: {
				// Race time is refreshed once at the start of each frame, and every timer this
				// frame uses it.
				GameScreen.accumulatedTime = System.currentTimeMillis() - GameScreen.startTime;
				int horizonShift = (GameScreen.horizonY + 30 + GameScreen.colorBuffer[80]) / 3 - 29;
				g.setColor(GameScreen.currentQuad[0]);
				g.fillRect(0, 0, Engine.screenWidth, 82);
				int skyBottom = GameScreen.horizonY - horizonShift;
				Image backdrop = roadImage;
				int scroll = GameScreen.frameTable[0][50] + GameScreen.segmentLengths[50] + GameScreen.baseOffset;
				int width = backdrop.getWidth();
				// The backdrop wraps horizontally: its x is the scroll shifted by
				// nodeTable.length, modulo the image width.
				int backdropX = (scroll >> GameScreen.nodeTable.length - 0) % width;
				int lift = track.curveForce << 0;
				int backdropY = skyBottom - backdrop.getHeight() + 9 - lift;
				g.drawImage(backdrop, backdropX, backdropY, 0);
				// If the first copy reaches the right edge, the gap is on the left and the second
				// copy goes one width left; otherwise it goes one width right.
				if (backdropX + width >= Engine.screenWidth) {
					g.drawImage(backdrop, backdropX - width, backdropY, 0);
				} else {
					g.drawImage(backdrop, backdropX + width, backdropY, 0);
				}

				track.update(this);
				updateCars();
				track.render(g);
				short[] rowOffsets = GameScreen.segmentLengths;
				short[] depthTable = GameScreen.shortTable;
				short[] rowHeights = GameScreen.colorWeights;
				int baseOffset = GameScreen.baseOffset;
				int horizonY = GameScreen.horizonY;
				short bumpHeight = GameScreen.colorBuffer[80];

				for (int i = 0; i < 10; ++i) {
					int car = carOrder[i];
					if (carTypes[car] != -1) {
						int distance = carDistances[car];
						short depth = -1;
						// Only distances 0..299 have a depth, and slots outside that range are not
						// drawn.
						if (distance >= 0 && distance < 300) {
							depth = depthTable[469 - distance];
						}

						if (depth != -1) {
							short rise = rowHeights[depth];
							switch (carTypes[car]) {
								case 0: {
									int baseY = horizonY - 27;
									// The sway follows steerOffset by 1 per frame, limited to ±16.
									if (swayOffset <= steerOffset) {
										if (swayOffset < steerOffset) {
											++swayOffset;
											if (swayOffset > 16) {
												swayOffset = 16;
											}
										}
									} else {
										--swayOffset;
										if (swayOffset < -16) {
											swayOffset = -16;
										}
									}

									int steer = steerOffset;
									if (steerOffset > 21) {
										steer = 21;
									}

									if (steerOffset < -21) {
										steer = -21;
									}

									// Steering is clamped to ±21 and mapped to frames 0..21: -21
									// gives 0 and 0 gives 11. On straight track the frame is
									// limited to 2..19.
									int frame = steer + 22 >> 1;
									if (track.curveStrength == 0) {
										if (frame < 2) {
											frame = 2;
										}

										if (frame > 19) {
											frame = 19;
										}
									} else {
										if (frame < 0) {
											frame = 0;
										}

										if (frame > 21) {
											frame = 21;
										}
									}

									carImageIndex = GameScreen.sizes[frame];
									carImageWidth = carImages[GameScreen.sizes[frame]].getWidth();
									int drawX = GameScreen.typeTable[GameScreen.sizes[frame]] - swayOffset;
									int drawY = baseY + 72 + (bumpHeight >> 1) + shakeOffset - carImages[GameScreen.sizes[frame]].getHeight();
									g.drawImage(carImages[GameScreen.sizes[frame]], drawX, drawY, 0);
									break;
								}
								case 1: {
									if (car - (5 - GameScreen.owner.bufferPos) > 0 && GameScreen.owner.raceMode == 3 || depth < 1) {
										break;
									}

									int y = horizonY + depth + rise;
									// Sprite size grows with depth: depth 100 gives (95 + 10) << 1
									// = 210.
									int size = depth * 95 / 100 + 10 << 1;
									int x = carX[car];
									carSprites[0].drawSprite(x, y, size, Engine.spriteAtlas);
									// In race mode 1, opponent 1 carries a small label box above
									// its sprite.
									if (GameScreen.owner.raceMode == 1 && car == 1) {
										g.setColor(11874060);
										g.fillRect(x - (carSprites[0].loadStatus >> 1) - 7, y - carSprites[0].bgColor - 10, 13, 8);
										GameScreen.screens[0].drawText(g, x - (carSprites[0].loadStatus >> 1) - 6, y - carSprites[0].bgColor - 12, GameScreen.messages[39]);
									}

									// The opponent box spans carX minus the sprite's loadStatus
									// width up to carX.
									int left = carX[car] - carSprites[0].loadStatus;
									int right = carX[car];
									int gap = carDistances[car] - carDistances[0];
									// Collisions are checked only between rows -12 and 20 relative
									// to the player, and only after the countdown.
									if (gap > -12 && gap < 20 && introFrames == 0) {
										boolean hit = false;
										// carImageIndex and carImageWidth are set when the player
										// is drawn. Opponents sorted before the player in this
										// frame test against the previous frame's player box.
										int playerLeft = GameScreen.typeTable[carImageIndex] - swayOffset;
										int playerRight = playerLeft + carImageWidth;
										// An overlap on either edge pushes both cars 20 apart in
										// opposite directions, and both edges can apply in one
										// frame.
										if (left > playerLeft && left < playerRight) {
											carX[0] -= 20;
											carX[car] += 20;
											hit = true;
										}

										if (right > playerLeft && right < playerRight) {
											carX[0] += 20;
											carX[car] -= 20;
											hit = true;
										}

										if (hit) {
											// A hit within 6 rows speeds the player up by 20 and
											// drops this and every later opponent to 50 below the
											// player's speed. It also moves this opponent to the
											// other lane. A farther hit trades 30 speed from the
											// player to the opponent.
											if (gap <= 6) {
												carSpeeds[0] += 20;

												for (int other = car; other < 6; ++other) {
													carSpeeds[other] = carSpeeds[0];
													carSpeeds[other] -= 50;
												}

												if (carOffsets[car] < 0) {
													carOffsets[car] = 200;
												} else {
													carOffsets[car] = 0;
												}
											} else {
												carSpeeds[0] -= 30;
												carSpeeds[car] += 30;
											}

											if (carSpeeds[0] < 0) {
												carSpeeds[0] = 0;
											}
										}
									}
									break;
								}
								case 2: {
									// Items are drawn as two posts placed symmetrically around x =
									// 145 and spread by depth and curve, with a banner above them.
									int spread = 400 + track.curveStrength;
									int leftPost = 145 + depth * -spread / 100 + (-spread >> 4);
									int rightPost = 145 + depth * spread / 100 + (spread >> 4);
									g.setColor(4210752);
									g.fillRect(leftPost + baseOffset + rowOffsets[depth], horizonY + depth + rise - (depth << 1) - 10, 2 + (depth >> 3), (depth << 1) + 10);
									g.fillRect(rightPost + baseOffset + rowOffsets[depth], horizonY + depth + rise - (depth << 1) - 10, 2 + (depth >> 3), (depth << 1) + 10);
									g.setColor(8421504);
									g.fillRect(leftPost + baseOffset + rowOffsets[depth] + 2, horizonY + depth + rise - (depth << 1) - 10, depth >> 3, (depth << 1) + 10);
									g.fillRect(rightPost + baseOffset + rowOffsets[depth] + 2, horizonY + depth + rise - (depth << 1) - 10, depth >> 3, (depth << 1) + 10);
									if (carTypes[car] == 2) {
										g.setColor(10526880);
										g.fillRect(leftPost + baseOffset + rowOffsets[depth] - 8, horizonY + depth + rise - (depth << 1) - 10 - (depth >> 1) - (depth >> 1) - 4, rightPost - leftPost + 2 + (depth >> 4) + 16, depth + 8);
										g.setColor(13684944);
										g.fillRect(leftPost + baseOffset + rowOffsets[depth] - 6, horizonY + depth + rise - (depth << 1) - 8 - (depth >> 1) - (depth >> 1) - 4, rightPost - leftPost + 2 + (depth >> 4) + 12, depth + 4);
										g.setColor(GameScreen.currentQuad[5]);
										int stripe = (rightPost - leftPost + 2 + (depth >> 4) + 12) / 7;
										g.fillRect(leftPost + baseOffset + rowOffsets[depth] - 6, horizonY + depth + rise - (depth << 1) - 8 - (depth >> 1) - (depth >> 1) - 4, stripe, depth + 4);
										g.fillRect(rightPost + baseOffset + rowOffsets[depth] - 6 - stripe + 16, horizonY + depth + rise - (depth << 1) - 8 - (depth >> 1) - (depth >> 1) - 4, stripe, depth + 4);
										// Only type-2 banners record their rectangle in barRect.
										barRect[0] = leftPost + baseOffset + rowOffsets[depth] - 6;
										barRect[1] = horizonY + depth + rise;
										barRect[2] = rightPost - leftPost + 2 + (depth >> 4) + 12;
										barRect[3] = (depth >> 3) + 1;
									} else {
										g.setColor(fillColors[colorIndices[car & 3]]);
										g.fillRect(leftPost + baseOffset + rowOffsets[depth] - 8, horizonY + depth + rise - (depth << 1) - 10 - (depth >> 1) - (depth >> 1) - 4, rightPost - leftPost + 2 + (depth >> 4) + 16, depth + 8);
										g.setColor(lineColors[colorIndices[car & 3]]);
										g.fillRect(leftPost + baseOffset + rowOffsets[depth] - 6, horizonY + depth + rise - (depth << 1) - 8 - (depth >> 1) - (depth >> 1) - 4, rightPost - leftPost + 2 + (depth >> 4) + 12, depth + 4);
										g.setColor(0);
										g.fillRect(leftPost + baseOffset + rowOffsets[depth] - 6, horizonY + depth + rise, rightPost - leftPost + 2 + (depth >> 4) + 12, (depth >> 3) + 1);
									}
									break;
								}
								default:
									break;
							}
						}
					}
				}

				// Player physics run after drawing, so input affects the next frame's positions.
				if (introFrames == 0) {
					updatePlayerSpeed();
				}

				// Once the finish deadline is set and the player has stopped, the race hands over
				// to the results state.
				if (timerEnd > 0L && carSpeeds[0] == 0) {
					GameScreen.gameScreen.resetParentIndex();
					GameScreen.owner.tick();
					Engine.state = 8;
					GameScreen.backgroundLoader.loadTables();
				} else {
					int lane = 5;
					// In elimination mode only the remaining cars, counted down from slot 5 -
					// bufferPos, are tracked.
					if (GameScreen.owner.raceMode == 3) {
						lane = 5 - GameScreen.owner.bufferPos;
					}

					while (lane >= 0) {
						segmentAccum[lane] += carSpeeds[lane];
						// Every 1000 speed units completes a segment. After columnCount segments
						// the count wraps, and for the player the track advances to its next
						// section.
						if (segmentAccum[lane] >= segmentLengths[6]) {
							segmentAccum[lane] -= segmentLengths[6];
							++lapProgress[lane];
							if (lane == 0) {
								// Each player segment raises boostLevel by 65280 / (columnCount *
								// laps), capped at 65280. With 10 columns and 3 laps that is
								// 2176 per segment. The divisor must not be zero.
								boostLevel += 65280 / (track.columnCount * GameScreen.owner.laps);
								if (boostLevel > 65280) {
									boostLevel = 65280;
								}
							}

							if (lapProgress[lane] == track.columnCount) {
								lapProgress[lane] = 0;
								if (lane == 0) {
									track.advance();
								}
							}
						}

						--lane;
					}

					int slide = track.slideAmount;
					if (slide != 0 && timerEnd == 0L) {
						int frameIndex = 0;
						// The sign image holds 20-pixel frames. The clip shows frame 0 when
						// slideAmount is negative and frame 1 when it is positive.
						if (slide > 0) {
							frameIndex = 1;
						}

						int signX = (Engine.screenWidth >> 1) - 2;
						int signY = (Engine.screenHeight >> 1) - 10;
						g.setClip(signX, signY, 20, 22);
						g.drawImage(signImage, signX - frameIndex * 20, signY, 0);
						g.setClip(0, 0, Engine.screenWidth, Engine.screenHeight);
					}

					if (introFrames > 0) {
						// introFrames from 40 down to 31 show 3, 30 to 21 show 2, 20 to 11 show 1,
						// and 10 to 1 show the closing message.
						if (introFrames <= 30) {
							if (introFrames <= 20) {
								if (introFrames > 10) {
									drawCountdown(g, 2);
								} else {
									drawCountdown(g, 3);
								}
							} else {
								drawCountdown(g, 1);
							}
						} else {
							drawCountdown(g, 0);
						}

						--introFrames;
						// The countdown reaching zero starts both the race clock and the lap
						// clock.
						if (introFrames == 0) {
							segmentStartTime = GameScreen.accumulatedTime;
							lapStartTime = GameScreen.accumulatedTime;
						}

						overtakeFlag = 1;
					} else {
						GameScreen.showHud(true);
					}

					if (introFrames == 0) {
						if (timerEnd == 0L) {
							// The player's place is 1 plus the number of opponents more than 900
							// ahead. It is written to GameScreen.phase only after countdownFrames
							// has run out.
							int position = 1;

							for (int other = 1; other < 6; ++other) {
								if (carPos[other] - 900 >= carPos[0]) {
									++position;
								}
							}

							if (countdownFrames == 0) {
								GameScreen.phase = position;
							} else {
								--countdownFrames;
							}
						}

						if (timerEnd == 0L) {
							if (introFrames == 0) {
								scene.drawStats(g, GameScreen.accumulatedTime, GameScreen.accumulatedTime - lapStartTime, GameScreen.accumulatedTime - segmentStartTime, GameScreen.bestTime);
							} else {
								scene.drawStats(g, GameScreen.accumulatedTime, lapStartTime, segmentStartTime, GameScreen.bestTime);
							}
						} else {
							// After the finish, lapStartTime holds the total race time and lastLap
							// the final lap, so both are passed as they are.
							scene.drawStats(g, GameScreen.accumulatedTime, lapStartTime, lastLap, GameScreen.bestTime);
						}

						scene.drawHeader(g);
						GameScreen.drawRaceInfo(g, carCounters[0], GameScreen.phase);
						// While startTimeOffset is still ahead, message 78 blinks in alternating
						// 256 ms halves.
						if (GameScreen.startTimeOffset > GameScreen.accumulatedTime && (GameScreen.accumulatedTime & 511L) < 256L) {
							GameScreen.backgroundLoader.drawMessage(g, 78);
						}
					}
				}

				// The speed gauge and the bottom-right label are drawn only while the race state
				// is still active this frame.
				if (Engine.state == 9) {
					scene.drawItem(carSpeeds[0] >> 1);
					GameScreen.screens[0].drawString(g, getWidth() - 2 - GameScreen.screens[0].measure(GameScreen.messages[9]), getHeight() - 10, GameScreen.messages[9].data);
					return;
				}
				break;
			}
			case 13:
				// The loading states show the background loader's progress display.
				GameScreen.backgroundLoader.drawHud(g, Engine.resources.getProgressPercent());
				break;
			case 14:
				GameScreen.backgroundLoader.drawHud(g, Engine.resources.getProgressPercent());
				return;
			case 21:
				GameScreen.backgroundLoader.drawTitle(g, Engine.keyState);
				return;
			default:
				break;
		}
	}
}
