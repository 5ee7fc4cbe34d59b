/*
 * Runs a racing game's screen loop. update() moves a numbered state machine through asset loading,
 * splash images, audio and language prompts, menus and the race, and render() draws what the
 * current state needs. During a race, drawRace runs each frame in a fixed order: road update,
 * updateRivals (which moves and depth-sorts ten shared slots), road render, drawCars, updateCar
 * for the player, and then the HUD, lap counting and countdown through drawRaceHud and updateRace.
 * Race state lives in static parallel arrays indexed by slot: slot 0 is the player, slots 1-5 are
 * rivals and slots 6-9 are track events such as lap markers, and -1 in slotKind marks a free slot.
 * The drawing code reads the images and stripe tables that loadAssets fills and the slots that
 * resetRace seeds, so both must run before drawRace.
 */
package unnamed;

import DalreTix.DalreTix_2;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RaceCanvas extends Engine {
    /**
     * Holds the MIDlet passed to the constructor; quit() forwards to its quitApp.
     */
    public static DalreTix_2 app;
    public static RoadRenderer road;
    public static Hud hud;
    /**
     * Counts ticks of the active race in checkPause and is handed to setFinishTimes when the
     * player finishes or is eliminated.
     */
    public static int frameCounter;
    public static Image roadImage;
    /**
     * Three player-car frames for the selected car, filled by loadAssets; drawCars picks one
     * through GameView.steerImage.
     */
    public static Image[] carImages = new Image[3];
    private static Image turnSignImage;
    /**
     * Keeps each slot's x from before this tick's movement: slot 0 in updateCar, rivals in
     * updateRivals.
     */
    private static final int[] prevX = new int[10];
    /**
     * Only entry 0 is used here. It counts the player's crossings of a lap marker, and the race
     * finishes when it would reach laps + 1.
     */
    private static final int[] lapCounts = new int[10];
    /**
     * Scratch keys for the depth sort at the end of updateRivals, copied from slotPos each tick.
     */
    private static final int[] sortKey = new int[10];
    /**
     * Lateral lane per slot. Grid rivals get 0 or 200; event slots take theirs from the event
     * table. updateRivals turns it into a screen x, and pushApart can switch it.
     */
    private static final int[] slotLane = new int[10];
    /**
     * Slot type: -1 is free, 0 is the player, 1 is a rival and 2 is a lap marker. Other values
     * only get a distance and are freed once behind the player.
     */
    public static final int[] slotKind = new int[10];
    public static final int[] slotX = new int[10];
    /**
     * Slot indices ordered by sortKey, farthest first, so drawCars paints back to front and nearer
     * cars cover farther ones.
     */
    public static final int[] sortOrder = new int[10];
    public static final int[] slotSpeed = new int[10];
    /**
     * Track position scaled by 16: differences are shifted right by 4 to give the row distance in
     * slotDistance.
     */
    public static final int[] slotPos = new int[10];
    /**
     * Row distance ahead of the player, (slotPos[i] - slotPos[0]) >> 4, with the player fixed at
     * 20; drawCars draws a slot only while this is 0 to 299.
     */
    public static final int[] slotDistance = new int[10];
    public static int trackIndex;
    /**
     * Elapsed time in ms when the current lap began; lastLapTime keeps the previous lap's duration
     * for the HUD after the finish.
     */
    private static long lapStartTime;
    private static long lastLapTime;
    /**
     * Grid position for each starting place (place 1 first), before positionOffset is subtracted
     * and the result is shifted left by 4.
     */
    private static final int[] startPosOffsets = {
        120, 100, 0, -50, -70, -120
    };
    /**
     * Starting lane for each grid place, alternating 0 and 200.
     */
    private static final int[] startLanes = {
        0, 200, 0, 200, 0, 200
    };
    /**
     * Follows steering by one unit per drawn frame and is clamped to -16..16; it shifts the player
     * car image left or right.
     */
    public static int lateralOffset;
    /**
     * Player steering value. updateCar changes it in steps of physicsParams[0] and bounds it to
     * plus or minus 64 while moving, or 0 when stopped.
     */
    public static int steering;
    /**
     * While the player is off the road, shakeOffset (1 to 4) pushes the car image down. shakeAccum
     * sums speed so that the shake cycles faster at higher speed.
     */
    private static int shakeOffset;
    private static int shakeAccum;
    /**
     * For slots 0-5: slotProgress accumulates speed, and each speedLimits[6] units advances
     * slotFrame by one, which wraps at road.lapLength.
     */
    public static final int[] slotFrame = new int[6];
    public static final int[] slotProgress = new int[6];
    /**
     * Number of ticks after the countdown during which drawRaceHud does not yet write the computed
     * place back to LearningState.place.
     */
    private static int startCountdown;
    /**
     * While nonzero, throttle input is ignored in updateCar; this class only resets it to 0.
     */
    private static int penaltyTicks;
    /**
     * Set to elapsed + 5000 when the player finishes or is eliminated. Here it is only tested
     * against 0: nonzero makes updateCar brake, and drawRaceHud ends the race once speed reaches
     * 0.
     */
    private static long pauseUntil;
    /**
     * Screen rectangle x, y, width, height of the finish banner from the last drawn marker; entry
     * 0 is -1 after a reset until a marker is drawn.
     */
    public static final int[] finishRect = new int[4];
    /**
     * Start countdown, set to 40 by resetRace and reduced by one per tick in updateRace; throttle,
     * braking and car updates wait for it to reach 0.
     */
    private static int countdownTicks;
    /**
     * Maps slotIndex & 3 to an entry in laneFillColors and laneEdgeColors.
     */
    private static final int[] laneIndex = {
        0, 1, 2, 3
    };
    private static final int[] laneFillColors = {
        0xFFFFFF, 0x6080A0, 0xFFFFFF, 0xFFFFFF, 0x6080A0, 0xFFFFFF
    };
    private static final int[] laneEdgeColors = {
        0x000000, 0xA0C0E0, 0x000000, 0x0000FF, 0xA0C0E0, 0x0000FF
    };
    /**
     * Set by initGame; onExit releases music, screen and career only while it is true, then clears
     * it.
     */
    public static boolean resourcesLoaded;
    /**
     * Elapsed time when the countdown ends. At the finish it is replaced by the total race time
     * handed to setFinishTimes.
     */
    private static long splitTime;
    /**
     * State 7 pre-decrements this and moves to the menus when it reaches zero.
     */
    private int transitionTicks = 0;
    /**
     * Track ids and flags handed to SoundPlayer.load; state 8 plays index 0.
     */
    public static final long[] musicIds = {
        115717915218543l
    };
    public static final int[] musicFlags = {
        4
    };
    /**
     * Set when the player is eliminated, so that lap's time is not stored by addLapTime;
     * loadAssets clears it.
     */
    private static boolean crashedThisLap = false;
    /**
     * Current splash image, centred at loadingX, loadingY. loadingIndex is the index of the key
     * last shown (-1 before any), and loadingStart is when it appeared.
     */
    private Image loadingImage;
    private int loadingX;
    private int loadingY;
    private long loadingStart = 0;
    private int loadingIndex = -1;
    public final long[] loadingKeys = {
        119105002767202l, 124290137837286l, 116176999923499l
    };
    /**
     * Entry k is the wait in ms after the previous splash before step k runs. There are four
     * entries for three keys; the last is the hold before leaving state 6.
     */
    public final long[] loadingDelays = {
        1000l, 4500l, 3200l, 3200l
    };
    /**
     * Result of the audio prompt: 0 sets Config.options[0] to 0, any other value sets it to 1.
     */
    public static int audioAnswer;
    /**
     * Frames during which state 6 still draws the progress bar; state 5 sets it to 10 on
     * completion.
     */
    private static int fadeTicks = 0;
    /**
     * Index and width of the player car image drawn this frame, kept for the overlap test in
     * pushApart.
     */
    private static int carImageIndex = 0;
    private static int carImageWidth = 0;
    /**
     * One sprite, built from the player's first car frame, is drawn for every rival with a
     * depth-based scale.
     */
    public static Sprite[] rivalSprites = new Sprite[1];
    /**
     * Player's progress across the whole race, scaled to a maximum of 65280.
     */
    private static int speedBar = 0;
    /**
     * Extra speed added to the first rival that accelerates in a tick. It is set to 1 on each
     * countdown tick and reduced by one per rival handled, never below 0.
     */
    public static int nudgeCount = 0;
    /**
     * Hysteresis flag: it turns on when the player leads slot 1 by more than 1000 and turns off
     * when the player trails slot 1 by more than 2500, choosing the rivals' speed cap.
     */
    public static boolean rivalsCatchUp = false;

    /**
     * Only entry 6 is read here: the slotProgress units per frame step, and also the per-frame
     * length used to compute a lap's distance in slotPos units.
     */
    public static int[] speedLimits = {
        130, 160, 175, 135, 209, 400, 1000
    };

    /**
     * Player tuning: 0 is the steering step, 1 the extra self-centring step on straights, 2 the
     * divisor for curve drift, 3 the gain from road.currentRow, and 4 the drag from steering.
     */
    public static int[] physicsParams = {
        2, 4, 900, 40, 45
    };

    /**
     * Entries 1 and 2 are the x bounds beyond which the car shakes and slows; entries 3 and 4 are
     * hard x limits, each shifted by the current steering.
     */
    public static int[] roadEdges = {
        0, -190, 220, -190, 240
    };

    /**
     * Entry 0 raises the rival cap above 280 while catching up; entry 1 lowers it below 280
     * otherwise. loadAssets overwrites both for each difficulty.
     */
    public static int[] rivalSpeedMargins = {
        45, 20, 1500
    };

    // Road edges (RoadRenderer.initRowCurves): bases and per-row steps in hundredths of the left
    // and right edge (0-2), and of the two inner curves (3-5), which nothing draws.
    public static int[] curveParams = {
        145, 145, 200, 0, 0, 0
    };

    /**
     * Stores the MIDlet and registers this canvas in Config before Config.init runs, then sets
     * frameDelay to 80.
     */
    public RaceCanvas(DalreTix_2 midlet) {
        super();
        app = midlet;
        Config.canvas = this;
        Config.init(midlet);
        frameDelay = 80;
    }


    /**
     * Draws according to state only; all state changes happen in update, except for the prompt
     * results handled in cases 3 and 4.
     */
    public final void render(Graphics graphics) {
        switch (state) {
            case 1: //State_Exit
                break;

            case 3: //State_AudioPrompt
                // The prompt result stays negative until the player answers; any answer moves on
                // to loading assets in state 15.
                audioAnswer = Config.screen.drawAudioPrompt(graphics, keys);
                if (audioAnswer >= 0) {
                    state = 15; //State_PlayOptions
                }
                break;

            case 4: //State_LanguageMenu
                int promptResult = Config.screen.drawLanguageMenu(graphics, 31, keys);
                switch (promptResult) {
                    case 0: //Prompt_Exit
                        finished = true;
                        break;
                    case 1: //Prompt_Select
                        // The same label setup runs on the disclaimer and state 20 paths before
                        // the audio prompt, so every route into state 3 prepares labels first.
                        Resources.setLabelCount(148, 127, 134, 135);
                        state = 3; //State_AudioPrompt
                        repaintNeeded = true;
                        break;
                }
                break;

            case 5: //State_DownloadAssets
                drawLoading(graphics);
                // The progress bar waits until the first splash image has loaded, so state 5 shows
                // nothing until then.
                if (loadingImage != null) {
                    Config.screen.drawProgressBar(graphics, current.progress(), false);
                }
                break;

            case 6: //State_DownloadComplete
                drawLoading(graphics);
                // The bar stays for the 10 frames set on completion, then only the splash is
                // drawn.
                if (fadeTicks > 0) {
                    fadeTicks--;
                    Config.screen.drawProgressBar(graphics, current.progress(), false);
                }
                break;

            case 7: //State_LoadResources
                break;

            case 8: //State_Menus
            case 10: //State_RacePaused
            case 11:
                Config.screen.paint(graphics);
                break;

            case 9: //State_RaceActive
                drawRace(graphics);
                break;

            case 13: //State_ProgressDownload
                Config.screen.drawLoadingScreen(graphics, current.progress());
                break;

            case 14: //State_ProgressEndRace
                Config.screen.drawLoadingScreen(graphics, current.progress());
                break;

            case 21: //State_Disclaimer
                Config.screen.drawDisclaimer(graphics, keys);
                break;
        }
    }

    /**
     * Advances music, handles substate flags, then runs one step of the state machine. Only states
     * 8, 10 and 11 fall out of the switch to reach Config.screen.tick; every other case returns
     * first.
     */
    public final void update() {
        if (Config.music != null) {
            // Substate 3 wakes the music before its update and is then cleared to 0, so it acts
            // for a single tick.
            if (substate == 3) {
                Config.music.wake();
            }
            Config.music.update();
        }
        if (substate == 3) {
            substate = 0;
        }
        switch (state) {
            case 0: //State_Intro
                state = 2; //State_LoadGame
                return;

            case 1: //State_Exit
                Config.career.save();
                finished = true;
                return;

            case 2: //State_LoadGame
                initGame();
                // Input is locked from game setup until onExit unlocks it.
                lockInput(true);
                state = 19; //State_LoadOverlay
                return;

            case 3: //State_AudioPrompt
            case 4: //State_LanguageMenu
                substate = 0;
                return;

            case 5: //State_DownloadAssets
                // Status 2 is the value every loading state here waits for before moving on.
                if (current.status == 2) {
                    GameView.loadLayout();
                    ArrayUtil.collectGarbage();
                    state = 6; //State_DownloadComplete
                    fadeTicks = 10;
                    return;
                }
                // Once the delay for the next step has passed and keys remain, the next splash
                // loads. The index advances only when the image loads, so a null result is retried
                // next tick. loadingStart begins at 0, so the first image loads at once.
                if (System.currentTimeMillis() > loadingStart + loadingDelays[loadingIndex + 1] && loadingIndex + 1 < loadingKeys.length) {
                    loadingImage = current.loadImage(loadingKeys[loadingIndex + 1]);
                    if (loadingImage != null) {
                        loadingIndex++;
                        // Centres the image: (width - imageWidth) >> 1, e.g. width 128 and an
                        // image 96 wide give x 16.
                        loadingX = width - loadingImage.getWidth() >> 1;
                        loadingY = height - loadingImage.getHeight() >> 1;
                        loadingStart = System.currentTimeMillis();
                    }
                    return;
                }
                return;

            case 6: //State_DownloadComplete
                if (System.currentTimeMillis() > loadingStart + loadingDelays[loadingIndex + 1]) {
                    // After all three splashes, once the final 3200 ms hold has passed, the splash
                    // resources are released and music, career state and a two-lap default are set
                    // up before the menus.
                    if (loadingIndex + 1 == loadingKeys.length) {
                        long[] idsToRelease = {
                            129625714478791l, 119105002767202l, 124290137837286l
                        };
                        current.releaseIds(idsToRelease);
                        loadingImage = null;
                        ArrayUtil.collectGarbage();
                        SoundPlayer player = new SoundPlayer();
                        player.init(musicIds.length);
                        Config.music = player;
                        Config.music.load(current, musicIds, musicFlags);
                        Config.career = new LearningState();
                        Config.career.init();
                        Config.career.laps = 2;
                        if (audioAnswer == 0) {
                            Config.options[0] = 0;
                        } else {
                            Config.options[0] = 1;
                        }
                        state = 8; //State_Menus
                        return;
                    }
                    // With credits disabled, step 1 is skipped without loading or resetting
                    // loadingStart, so the first splash stays until key 2's delay passes.
                    if (loadingIndex == 0 && Config.creditDisabled) {
                        loadingIndex++;
                        return;
                    }
                    loadingImage = current.loadImage(loadingKeys[loadingIndex + 1]);
                    if (loadingImage != null) {
                        loadingIndex++;
                        loadingX = width - loadingImage.getWidth() >> 1;
                        loadingY = height - loadingImage.getHeight() >> 1;
                        loadingStart = System.currentTimeMillis();
                        return;
                    }
                }
                return;

            case 7: //State_LoadResources
                if (--transitionTicks == 0) {
                    state = 8; //State_Menus
                    repaintNeeded = true;
                    return;
                }
                return;

            case 8: //State_Menus
                // Substate 1 here opens pause menu 22 in state 11; execution then continues to the
                // music handling and the screen tick.
                if (substate == 1) {
                    substate = 2;
                    state = 11;
                    Config.screen.openPauseMenu(22);
                }
                // Menu music follows options[0]: positive plays track 0 while no substate is
                // pending, zero stops it.
                if (Config.options[0] > 0) {
                    if (substate == 0) { //Substate_None
                        Config.music.play(0, 1);
                    }
                } else if (Config.options[0] == 0) {
                    Config.music.stop(0);
                }
                break;

            case 9: //State_RaceActive
                // A pending pause request moves to the paused state and picks pause menu 20 or 21
                // by whether sound is enabled.
                if (substate == 1) {
                    state = 10; //State_RacePaused
                    substate = 2;
                    if (SoundPlayer.isEnabled()) {
                        Config.screen.openPauseMenu(20);
                    } else {
                        Config.screen.openPauseMenu(21);
                    }
                    return;
                }
                if (state == 9) { //State_RaceActive
                    checkPause();
                    return;
                }
                return;

            case 10: //State_RacePaused
            case 11:
                break;

            case 13: //State_ProgressDownload
                if (current.status == 2) {
                    Config.career.setUpRace();
                    state = 9; //State_RaceActive
                    ArrayUtil.collectGarbage();
                }
                return;

            case 14: //State_ProgressEndRace
                if (current.status == 2) {
                    state = 8; //State_Menus
                    ArrayUtil.collectGarbage();
                }
                return;

            case 15: //State_PlayOptions
                // Waits until the loader is idle, then queues the fixed ids followed by every
                // track map key in one request.
                if (!isBusy()) {
                    long[] idsToLoad = {
                        -4294967295l, 124290137837286l, 116176999923499l, 156116966288382l, 157156799422727l, 164603358225196l, 115717915218543l
                    };
                    long[] mapKeys = TrackData.getMapKeys();
                    // The merged array holds the fixed ids first and the map keys after them, in
                    // one allocation sized to both.
                    long[] mergedIds = new long[mapKeys.length + idsToLoad.length];
                    System.arraycopy(idsToLoad, 0, mergedIds, 0, idsToLoad.length);
                    System.arraycopy(mapKeys, 0, mergedIds, idsToLoad.length, mapKeys.length);
                    current.loadIds(mergedIds);
                    repaintNeeded = true;
                    state = 5; //State_DownloadAssets
                }
                return;

            case 17: //State_LoadGimmicks
                if (!isBusy()) {
                    long[] idsToLoad = {
                        119105002767202l
                    };
                    current.loadIds(idsToLoad);
                    state = 18; //State_GimmicksLoaded
                }
                return;

            case 18: //State_GimmicksLoaded
                if (current.status == 2) {
                    state = 4; //State_LanguageMenu
                    ArrayUtil.collectGarbage();
                }
                return;

            // Queues the overlay resources in the first tick and moves straight to waiting for
            // them in state 20.
            case 19: { //State_LoadOverlay
                long[] idsToLoad = {
                    119105002767202l, 21057994471l
                };
                current.loadIds(idsToLoad);
                state = 20; //State_OverlayLoaded
                return;
            }

            case 20: //State_OverlayLoaded
                if (current.status == 2) {
                    Config.screen.loadFont();
                    // When phoneType is positive the disclaimer is shown; otherwise labels are set
                    // up and the gimmick resources load before the language menu.
                    if (Config.phoneType > 0) {
                        state = 21; //State_Disclaimer
                    } else {
                        Resources.setLabelCount(148, 127, 134, 135);
                        state = 17; //State_LoadGimmicks
                        repaintNeeded = true;
                    }
                    ArrayUtil.collectGarbage();
                }
                return;

            case 21: //State_Disclaimer
                // Key bit 256 confirms the disclaimer; keys is cleared so the same press does not
                // carry into the audio prompt.
                if ((keys & 256) == 256) {
                    Resources.setLabelCount(148, 127, 134, 135);
                    state = 3; //State_AudioPrompt
                    repaintNeeded = true;
                    keys = 0;
                }
                return;

            default:
                return;
        }
        Config.screen.tick(keys);
    }

    /**
     * Reduces random.nextInt() modulo bound and draws again while value - r + (bound - 1) is
     * negative; e.g. bound 6 and value 14 give r 2, and 14 - 2 + 5 = 17, so 2 is returned. A bound
     * of 0 or less throws.
     */
    public static int nextInt(int bound) {
        if (bound <= 0) {
            throw new IllegalArgumentException("n must be positive");
        }
        int value;
        int r;
        do {
            r = (value = random.nextInt()) % bound;
        } while (value - r + (bound - 1) < 0);
        return r;
    }

    /**
     * The background and text colours depend on the splash: the third (index 2) gets a 0x1f62a9
     * fill with white text, the others white with black text.
     */
    private void drawLoading(Graphics graphics) {
        String[] loadingText = {
            "LOADING", "CHARGEMENT EN COURS", "CARICA...", "LADEN", "CARGANDO"
        };
        if (loadingImage != null) {
            if (loadingIndex == 2) {
                graphics.setColor(0x1f62a9);
            } else {
                graphics.setColor(0xffffff);
            }
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.drawImage(loadingImage, loadingX, loadingY, 0);
            if (current.progress() != 100) {
                graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                if (loadingIndex == 2) {
                    graphics.setColor(0xffffff);
                } else {
                    graphics.setColor(0x0);
                }
                // Right-aligns the localised text 5 pixels from the right edge and 27 above the
                // bottom, shown only until progress reaches 100.
                graphics.drawString(loadingText[BaseCanvas.language], getWidth() - 5 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(loadingText[BaseCanvas.language]), getHeight() - 27, 0);
            }
        }
    }

    /**
     * Runs once per active-race tick. Key bit 512 pauses when the loader is idle, and the lap
     * bookkeeping and frame count still run on that tick.
     */
    private void checkPause() {
        if ((keys & 512) == 512 && !isBusy()) {
            pauseGame();
            state = 10; //State_RacePaused
            if (SoundPlayer.isEnabled()) {
                Config.screen.openPauseMenu(20);
            } else {
                Config.screen.openPauseMenu(21);
            }
        }
        LearningState.finishLap();
        frameCounter++;
    }

    /**
     * Switches to the exit state, unlocks input and resets before releasing shared objects, then
     * lets the base class finish.
     */
    public final void onExit() {
        state = 1; //State_Exit
        lockInput(false);
        reset();
        if (resourcesLoaded) {
            if (Config.music != null) {
                Config.music.release();
                Config.music = null;
            }
            if (Config.screen != null) {
                Config.screen.release();
                Config.screen = null;
            }
            if (Config.career != null) {
                Config.career = null;
            }
            resourcesLoaded = false;
        }
        super.onExit();
    }

    public final void quit() {
        app.quitApp();
    }

    /**
     * Only acts when no substate is pending: it raises the pause request (substate 1) that update
     * turns into a pause menu, and stops the music.
     */
    public final void pauseGame() {
        clearInput();
        if (substate == 0) {
            substate = 1;
            if (Config.music != null) {
                Config.music.stop();
            }
        }
    }

    /**
     * Resets language and the player's steering and shake values, creates the menu screen and
     * marks resources as loaded, which onExit relies on.
     */
    private void initGame() {
        current.configure(0, 62, 5120, "x");
        BaseCanvas.language = 0;
        current.language = BaseCanvas.language;
        lateralOffset = 0;
        steering = 0;
        shakeOffset = 0;
        shakeAccum = 0;
        Config.screen = new RecordsScreen();
        Config.screen.init(this, 0, GameView.menuTable);
        resourcesLoaded = true;
    }

    /**
     * Seeds all ten slots for a new race from LearningState.place and the road's first active
     * event row. It expects Config.career and road to exist.
     */
    public static void resetRace() {
        pauseUntil = 0;
        penaltyTicks = 0;
        countdownTicks = 40;
        Config.bestLap = 0;
        startCountdown = 2;
        road.resetState();
        finishRect[0] = -1;
        for (int i = 0; i < 6; i++) {
            slotFrame[i] = 0;
            slotProgress[i] = 0;
        }
        slotX[0] = 0;
        for (int i = 0; i < 10; i++) {
            slotPos[i] = 0;
            slotSpeed[i] = 0;
            slotKind[i] = -1;
            lapCounts[i] = 0;
        }
        // Better starting places pull the rival grid closer: places 3-5 subtract 20 and places 1-2
        // subtract 40 from each rival's grid offset.
        int positionOffset = 0;
        if (LearningState.place < 6) {
            positionOffset = 20;
        }
        if (LearningState.place < 3) {
            positionOffset = 40;
        }
        slotKind[0] = 0;
        slotPos[0] = 0;
        // The player starts at position 0 in the lane for its own grid place, so rivals with
        // positive offsets start ahead and those with negative offsets behind.
        slotX[0] = startLanes[LearningState.place - 1];
        // In race type 2 no rivals are placed; slots 1-5 stay free.
        if (Config.career.raceType != 2) {
            int level = 1;
            // Fills the five grid places other than the player's. For place 3 with offset 20,
            // levels 1, 2, 4, 5 and 6 are used, so the first rival gets (120 - 20) << 4 = 1600.
            for (int i = 1; i < 6; i++) {
                if (level == LearningState.place) {
                    level++;
                }
                slotPos[i] = startPosOffsets[level - 1] - positionOffset << 4;
                slotLane[i] = startLanes[level - 1];
                slotKind[i] = 1;
                level++;
            }
        }
        int rivalIndex = 0;
        // Each event row is a list of triples (kind, position, lane). Positions are scaled by 16
        // and stored in slots 6 onward.
        short row = road.activeEvents[0];
        for (int i = 0; i < RoadRenderer.eventTable[row].length; i += 3) {
            slotKind [6 + rivalIndex] = RoadRenderer.eventTable[row][i];
            slotPos [6 + rivalIndex] = (RoadRenderer.eventTable[row][i + 1] << 4) - slotPos[0];
            slotLane [6 + rivalIndex] = RoadRenderer.eventTable[row][i + 2];
            rivalIndex++;
        }
    }

    /**
     * Puts the values into the first free slot among 6-9, with the third argument stored in
     * slotLane; nothing happens when all four are taken.
     */
    public static void addRival(int kind, int pos, int speed) {
        for (int i = 6; i < 10; i++) {
            if (slotKind[i] == -1) {
                slotKind[i] = kind;
                slotPos[i] = pos;
                slotLane[i] = speed;
                return;
            }
        }
    }

    /**
     * Paints slots in sortOrder, farthest first. Each slot's row distance is mapped to a screen
     * row through hillProfile, and rows outside 0..299 are skipped.
     */
    private final void drawCars(Graphics graphics, int xOffset, int yOffset) {
        short[] laneOffsets = RoadRenderer.rowOffset;
        short[] rowLookup = RoadRenderer.hillProfile;
        short[] depthScale = RoadRenderer.rowDepth;
        int xPos = RoadRenderer.horizonOffset;
        int baseY = RoadRenderer.horizonBase;
        // The vertical shade value at row 80 lowers the player car by half its amount.
        short stripeOffset = RoadRenderer.rowShade[80];
        for (int i = 0; i < 10; i++) {
            int slotIndex = sortOrder[i];
            if (slotKind[slotIndex] != -1) {
                int rowIndex;
                int distance = slotDistance[slotIndex];
                if (distance >= 0 && distance < 300) {
                    rowIndex = rowLookup[469 - distance];
                } else {
                    rowIndex = -1;
                }
                if (rowIndex != -1) {
                    int depthOffset = depthScale[rowIndex];
                    switch (slotKind[slotIndex]) {
                        case 0: //Kind_Player
                            int baseYOffset = baseY - 27;
                            // The car image follows steering one unit per frame, so fast steering
                            // changes show gradually.
                            if (lateralOffset > steering) {
                                lateralOffset--;
                                if (lateralOffset < -16) {
                                    lateralOffset = -16;
                                }
                            } else if (lateralOffset < steering) {
                                lateralOffset++;
                                if (lateralOffset > 16) {
                                    lateralOffset = 16;
                                }
                            }
                            int clampedSteering = steering;
                            if (steering > 21) {
                                clampedSteering = 21;
                            }
                            if (steering < -21) {
                                clampedSteering = -21;
                            }
                            // Maps steering -21..21 to 0..21: e.g. steering 0 gives (0 + 22) >> 1
                            // = 11 and steering 21 gives 21. On straights the range is narrowed to
                            // 2..19, so the extreme frames appear only in curves.
                            int wheelAngle = clampedSteering + 22 >> 1;
                            if (road.curveStrength != 0) {
                                if (wheelAngle < 0) {
                                    wheelAngle = 0;
                                }
                                if (wheelAngle > 21) {
                                    wheelAngle = 21;
                                }
                            } else {
                                if (wheelAngle < 2) {
                                    wheelAngle = 2;
                                }
                                if (wheelAngle > 19) {
                                    wheelAngle = 19;
                                }
                            }
                            carImageIndex = GameView.steerImage[wheelAngle];
                            carImageWidth = carImages[GameView.steerImage[wheelAngle]].getWidth();
                            int screenX = GameView.carX[GameView.steerImage[wheelAngle]] - lateralOffset;
                            int screenY = baseYOffset + 72 + (stripeOffset >> 1) + shakeOffset - carImages[GameView.steerImage[wheelAngle]].getHeight();
                            graphics.drawImage(carImages[GameView.steerImage[wheelAngle]], screenX, screenY, 0);
                            break;
                        case 1: //Kind_Rival
                            // In race type 3, rivals in slots above 5 minus the eliminated count
                            // are hidden; e.g. with 2 eliminated, slots 4 and 5 are not drawn.
                            if (slotIndex - (5 - Config.career.eliminated) > 0 && Config.career.raceType == 3) {
                                break;
                            }
                            if (rowIndex < 1) {
                                break;
                            }
                            // Scale grows with row depth: row 40 gives 40 * 95 / 100 + 10 = 48,
                            // doubled to 96.
                            int scale = rowIndex * 95 / 100 + 10;
                            int spriteY = baseY + rowIndex + depthOffset;
                            scale <<= 1;
                            int spriteX = slotX[slotIndex];
                            rivalSprites[0].draw(graphics, spriteX, spriteY, scale);
                            // In race type 1, slot 1 gets a small coloured tag with a label above
                            // its sprite.
                            if (Config.career.raceType == 1 && slotIndex == 1) {
                                graphics.setColor(0xB52F0C);
                                graphics.fillRect(spriteX - (rivalSprites[0].width >> 1) - 7, spriteY - rivalSprites[0].height - 10, 13, 8);
                                BaseCanvas.layouts[0].draw(graphics, spriteX - (rivalSprites[0].width >> 1) - 6, spriteY - rivalSprites[0].height - 12, Resources.labels[39]);
                            }
                            // The rival's sprite spans from its x minus the sprite width up to its
                            // x; that span is tested against the player car.
                            pushApart(slotX[slotIndex] - rivalSprites[0].width, slotX[slotIndex], slotIndex);
                            break;
                        case 2: //Kind_Marker
                            // The marker posts sit at plus or minus (400 + curveStrength)
                            // hundredths per row from x 145. With no curve at row 20, the left
                            // post is at 145 - 80 - 25 = 40 and the right at 145 + 80 + 25 = 250,
                            // before offsets.
                            int leftPost = 400 + road.curveStrength;
                            int leftX = 145 + rowIndex * -leftPost / 100 + (-leftPost >> 4);
                            int rightX = 145 + rowIndex * leftPost / 100 + (leftPost >> 4);
                            graphics.setColor(0x404040);
                            graphics.fillRect(leftX + xPos + laneOffsets[rowIndex], baseY + rowIndex + depthOffset - (rowIndex << 1) - 10, 2 + (rowIndex >> 3), (rowIndex << 1) + 10);
                            graphics.fillRect(rightX + xPos + laneOffsets[rowIndex], baseY + rowIndex + depthOffset - (rowIndex << 1) - 10, 2 + (rowIndex >> 3), (rowIndex << 1) + 10);
                            graphics.setColor(0x808080);
                            graphics.fillRect(leftX + xPos + laneOffsets[rowIndex] + 2, baseY + rowIndex + depthOffset - (rowIndex << 1) - 10, rowIndex >> 3, (rowIndex << 1) + 10);
                            graphics.fillRect(rightX + xPos + laneOffsets[rowIndex] + 2, baseY + rowIndex + depthOffset - (rowIndex << 1) - 10, rowIndex >> 3, (rowIndex << 1) + 10);
                            if (slotKind[slotIndex] == 2) { //Kind_Marker
                                graphics.setColor(0xa0a0a0);
                                // Draws the banner across both posts, raised by twice the row,
                                // with palette stripes at each end.
                                graphics.fillRect(leftX + xPos + laneOffsets[rowIndex] - 8, baseY + rowIndex + depthOffset - (rowIndex << 1) - 10 - (rowIndex >> 1) - (rowIndex >> 1) - 4, rightX - leftX + 2 + (rowIndex >> 4) + 16, rowIndex + 8);
                                graphics.setColor(0xd0d0d0);
                                graphics.fillRect(leftX + xPos + laneOffsets[rowIndex] - 6, baseY + rowIndex + depthOffset - (rowIndex << 1) - 8 - (rowIndex >> 1) - (rowIndex >> 1) - 4, rightX - leftX + 2 + (rowIndex >> 4) + 12, rowIndex + 4);
                                graphics.setColor(TrackData.palette[5]);
                                int stripeWidth = (rightX - leftX + 2 + (rowIndex >> 4) + 12) / 7;
                                graphics.fillRect(leftX + xPos + laneOffsets[rowIndex] - 6, baseY + rowIndex + depthOffset - (rowIndex << 1) - 8 - (rowIndex >> 1) - (rowIndex >> 1) - 4, stripeWidth, rowIndex + 4);
                                graphics.fillRect(rightX + xPos + laneOffsets[rowIndex] - 6 - stripeWidth + 16, baseY + rowIndex + depthOffset - (rowIndex << 1) - 8 - (rowIndex >> 1) - (rowIndex >> 1) - 4, stripeWidth, rowIndex + 4);
                                // Stores the banner's screen rectangle so other code can read
                                // where the finish line was last drawn.
                                finishRect[0] = leftX + xPos + laneOffsets[rowIndex] - 6;
                                finishRect[1] = baseY + rowIndex + depthOffset;
                                finishRect[2] = rightX - leftX + 2 + (rowIndex >> 4) + 12;
                                finishRect[3] = (rowIndex >> 3) + 1;
                            } else {
                                graphics.setColor(laneFillColors[laneIndex[slotIndex & 3]]);
                                graphics.fillRect(leftX + xPos + laneOffsets[rowIndex] - 8, baseY + rowIndex + depthOffset - (rowIndex << 1) - 10 - (rowIndex >> 1) - (rowIndex >> 1) - 4, rightX - leftX + 2 + (rowIndex >> 4) + 16, rowIndex + 8);
                                graphics.setColor(laneEdgeColors[laneIndex[slotIndex & 3]]);
                                graphics.fillRect(leftX + xPos + laneOffsets[rowIndex] - 6, baseY + rowIndex + depthOffset - (rowIndex << 1) - 8 - (rowIndex >> 1) - (rowIndex >> 1) - 4, rightX - leftX + 2 + (rowIndex >> 4) + 12, rowIndex + 4);
                                graphics.setColor(0x000000);
                                graphics.fillRect(leftX + xPos + laneOffsets[rowIndex] - 6, baseY + rowIndex + depthOffset, rightX - leftX + 2 + (rowIndex >> 4) + 12, (rowIndex >> 3) + 1);
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Advances the player for one tick: steering, throttle or brake, sideways drift, off-road
     * slowdown, steering drag, hill effects, and finally road scrolling. After the finish it only
     * brakes.
     */
    public static void updateCar() {
        int maxTurn = 0;
        int baseStep = physicsParams[0];
        int returnStep = baseStep << 1;
        // Once the player has finished, speed drops by 10 per tick down to 0; drawRaceHud then
        // ends the race.
        if (pauseUntil > 0) {
            if (slotSpeed[0] > 0) {
                slotSpeed[0] -= 10;
            }
            if (slotSpeed[0] < 0) {
                slotSpeed[0] = 0;
            }
            return;
        }
        // When stopped, maxTurn stays 0, so steering cannot move away from 0.
        if (slotSpeed[0] > 0) {
            maxTurn = 64;
        }
        prevX[0] = slotX[0];
        // Steering into the opposite direction first clamps to 20 and then also removes
        // returnStep. E.g. steering 30 with left pressed: 30 - 2 = 28, clamped to 20, then 20 - 4
        // = 16.
        if ((keys & 4) == 4) { //KEY_LEFT
            if (steering > -maxTurn) {
                steering -= baseStep;
            }
            if (steering > 0) {
                if (steering > 20) {
                    steering = 20;
                }
                steering -= returnStep;
                if (steering < 0) {
                    steering = 0;
                }
            }
            if (steering < -maxTurn) {
                steering = -maxTurn;
            }
        } else if ((keys & 8) == 8) { //KEY_RIGHT
            if (steering < maxTurn) {
                steering += baseStep;
            }
            if (steering < 0) {
                if (steering < -20) {
                    steering = -20;
                }
                steering += returnStep;
                if (steering > 0) {
                    steering = 0;
                }
            }
            if (steering > maxTurn) {
                steering = maxTurn;
            }
        } else if (steering > 0 && road.curveStrength == 0) {
            steering -= physicsParams[1] + RoadRenderer.rowStepBase;
            if (steering < 0) {
                steering = 0;
            }
        } else if (steering < 0 && road.curveStrength == 0) {
            steering += physicsParams[1] + RoadRenderer.rowStepBase;
            if (steering > 0) {
                steering = 0;
            }
        }
        // Throttle comes from key bit 1, key bit 64 or option 4 set to 1, but only after the
        // countdown and while no penalty is active.
        if (((keys & 1) == 1 || (keys & 64) == 64 || Config.options[4] == 1) && countdownTicks == 0 && penaltyTicks == 0) {
            int accelAmount = 0;
            // The gain shrinks as speed nears 280 plus carStats[0]. E.g. carStats 20 and 50 at
            // speed 100 give (300 - 100) / 25 = 8, and a result of 0 is raised to 1.
            if ((accelAmount = (280 + LearningState.carStats[0] - slotSpeed[0]) / (30 - LearningState.carStats[1] / 10)) == 0) {
                accelAmount = 1;
            }
            slotSpeed[0] += accelAmount;
        }
        if ((keys & 2) == 2 && slotSpeed[0] > 0 && countdownTicks == 0) {
            slotSpeed[0] -= 6 + LearningState.carStats[3] / 5;
            if (slotSpeed[0] < 0) {
                slotSpeed[0] = 0;
            }
        } else if (Config.options[4] == 0 && slotSpeed[0] > 0 && countdownTicks == 0 && keys == 0) {
            slotSpeed[0] -= 5;
            if (slotSpeed[0] < 0) {
                slotSpeed[0] = 0;
            }
        }
        // On a straight, steering to the right moves x by at most 10 per tick; leftward steering
        // is not capped here.
        if (slotSpeed[0] != 0) {
            int turnMultiplier = steering;
            if (road.curveStrength == 0 && turnMultiplier > 10) {
                turnMultiplier = 10;
            }
            slotX[0] += turnMultiplier;
        }
        // Curves drift the car sideways in proportion to speed, scaled by curveStrength times
        // roadOffset over 256 and divided by physicsParams[2].
        if (road.curveStrength != 0 && slotSpeed[0] != 0) {
            int slopeStep = road.curveStrength * road.roadOffset >> 8;
            slotX[0] += slopeStep * slotSpeed[0] / physicsParams[2];
        }
        shakeOffset = 0;
        // Outside x -190..220 the car shakes and, above speed 40, loses a tenth per tick, e.g. 200
        // becomes 180.
        if (slotX[0] < roadEdges[1] || slotX[0] > roadEdges[2]) {
            shakeAccum += slotSpeed[0];
            shakeOffset = (shakeAccum >> 6 & 3) + 1;
            if (slotSpeed[0] > 40) {
                slotSpeed[0] -= slotSpeed[0] / 10;
                if (slotSpeed[0] < 0) {
                    slotSpeed[0] = 0;
                }
            }
        }
        // The hard limits move with steering, so the car can be pushed up to the steering amount
        // past -190 or 240.
        if (slotX[0] < roadEdges[3] + steering) {
            slotX[0] = roadEdges[3] + steering;
        }
        if (slotX[0] > roadEdges[4] + steering) {
            slotX[0] = roadEdges[4] + steering;
        }
        // Above speed 40, steering costs |steering| * 45 >> 8 per tick (steering 64 costs 11), and
        // above 50 the road row adds currentRow * 40 >> 8.
        if (slotSpeed[0] > 40) {
            int turnDrag = Math.abs(steering) * physicsParams[4] >> 8;
            if (turnDrag != 0) {
                slotSpeed[0] -= turnDrag;
            }
            if (road.currentRow != 0 && slotSpeed[0] > 50) {
                slotSpeed[0] += road.currentRow * physicsParams[3] >> 8;
            }
            if (slotSpeed[0] < 0) {
                slotSpeed[0] = 0;
            }
        }
        // The road scrolls by speed / 16 per tick, e.g. 5 at speed 80.
        if (slotSpeed[0] > 0) {
            RoadRenderer.scrollOffset += slotSpeed[0] >> 4;
        }
    }

    /**
     * Drops the race images and HUD and releases the race's resource ids, undoing loadAssets.
     */
    public final void releaseResources() {
        roadImage = null;
        clearImages(carImages);
        turnSignImage = null;
        if (hud != null) {
            Hud.reset();
            hud = null;
        }
        current.releaseIds(LearningState.raceKeys);
        LearningState.raceKeys = null;
        ArrayUtil.collectGarbage();
    }

    /**
     * Loads everything a race needs for the chosen car and track and sets the rival speed caps for
     * the difficulty. It must run after Config.career is set up.
     */
    public final void loadAssets() {
        DataFile file = current.loadData(167572637788152l);
        for (int i = 0; i < RoadRenderer.stripeTables.length; i++) {
            // Each stripe table reads 128 bytes, 32 big-endian ints, from the start of its own
            // 256-byte block, so table 2 begins at byte 512.
            RoadRenderer.stripeTables[i] = readInts(file.data, 128, i * 256);
        }
        RoadRenderer.activeStripes = RoadRenderer.stripeTables[4];
        RoadRenderer.previousStripes = RoadRenderer.stripeTables[4];
        ArrayUtil.collectGarbage();
        hud = new Hud();
        Hud.updateLayout();
        Hud.resetScroll();
        // Shows the lap total, e.g. "/ 2" for the two-lap default.
        Hud.lapsText = new ByteText("/ " + Config.career.laps).bytes;
        for (int i = 0; i < 3; i++) {
            carImages[i] = current.loadImage(GameView.carHeaderIds[Config.career.car], GameView.carBodyIds[Config.career.car] [i]);
        }
        // The rival sprite is built from the same first body frame as the player car, then the car
        // id lists are released, since all frames are already loaded.
        rivalSprites[0] = new Sprite(current.loadImage(GameView.carHeaderIds[Config.career.car], GameView.carBodyIds[Config.career.car] [0]), 80);
        current.releaseIds(GameView.carHeaderIds);
        current.releaseIds(GameView.carBodyIds[Config.career.car]);
        ArrayUtil.collectGarbage();
        roadImage = current.loadImage(TrackData.ids[TrackData.selected[2]]);
        turnSignImage = current.loadImage(163384139059023l);
        TrackData.loadPalette(trackIndex);
        crashedThisLap = false;
        // Difficulty 0 gives caps 325 and 250, difficulty 2 gives 355 and 265, and anything else
        // gives 340 and 260.
        switch (Config.career.difficulty) {
            case 0:
                rivalSpeedMargins[0] = 45;
                rivalSpeedMargins[1] = 30;
                break;
            case 2:
                rivalSpeedMargins[0] = 75;
                rivalSpeedMargins[1] = 15;
                break;
            default:
                rivalSpeedMargins[0] = 60;
                rivalSpeedMargins[1] = 20;
                break;
        }
    }

    private static void clearImages(Image[] target) {
        for (int i = 0; i < target.length; i++) {
            target[i] = null;
        }
    }

    /**
     * Runs one race frame. Rivals are moved and sorted before drawing, while the player's physics
     * run after drawCars, so the car drawn this frame reflects last tick's steering.
     */
    private void drawRace(Graphics graphics) {
        graphics.setColor(0x0);
        // Clears a fixed 128x160 area before the sky and road are drawn.
        graphics.fillRect(0, 0, 128, 160);
        Config.elapsed = System.currentTimeMillis() - Config.startTime;
        int baseY = (RoadRenderer.horizonBase + 31 + RoadRenderer.rowShade[80]) / 3 - 29;
        drawSky(graphics);
        drawRoadBg(graphics, RoadRenderer.horizonBase, baseY);
        road.update(this);
        updateRivals();
        road.render(graphics);
        drawCars(graphics, 0, road.currentRow);
        // The player car does not move during the countdown.
        if (countdownTicks == 0) {
            updateCar();
        }
        drawRaceHud(graphics);
        if (state == 9) { //State_RaceActive
            // The HUD shows half the internal speed, with a label at the bottom right.
            hud.setSpeed(slotSpeed[0] >> 1);
            BaseCanvas.layouts[BaseCanvas.fontSmall].draw(graphics, getWidth() - 2 - BaseCanvas.layouts[BaseCanvas.fontSmall].width(Resources.labels[9]), getHeight() - 10, Resources.labels[9].bytes);
        }
    }

    /**
     * The sky covers the top 82 pixel rows in the track palette's first colour.
     */
    private static void drawSky(Graphics graphics) {
        graphics.setColor(TrackData.palette[0]);
        graphics.fillRect(0, 0, width, 82);
    }

    /**
     * Scrolls the background image with the road's curve at row 50 at one eighth of the rate.
     * Where one copy leaves a gap, a second copy is drawn beside it: with x 50 and an image 200
     * wide, the second copy goes at -150.
     */
    private static void drawRoadBg(Graphics graphics, int yOffset, int baseY) {
        int scrollX = RoadRenderer.rowCurves[0][50] + RoadRenderer.rowOffset[50] + RoadRenderer.horizonOffset;
        int imageWidth = roadImage.getWidth();
        int x = (scrollX >> 3) % imageWidth;
        int rowTop = yOffset - baseY - roadImage.getHeight() + 9 - road.currentRow;
        graphics.drawImage(roadImage, x, rowTop, 0);
        if (x + imageWidth < width) {
            graphics.drawImage(roadImage, x + imageWidth, rowTop, 0);
            return;
        }
        graphics.drawImage(roadImage, x - imageWidth, rowTop, 0);
    }

    private final void drawRaceHud(Graphics graphics) {
        // After the finish, the race ends only once the car has braked to 0: music stops, results
        // are recorded and the menus return.
        if (pauseUntil > 0 && slotSpeed[0] == 0) {
            Config.music.stop();
            Config.career.endRace();
            state = 8; //State_Menus
            Config.screen.clear();
            return;
        }
        updateRace(graphics);
        if (countdownTicks == 0) {
            if (pauseUntil == 0) {
                // Place is 1 plus each of slots 1-5 at least 900 units ahead of the player, so a
                // rival just ahead does not yet count.
                int place = 1;
                for (int i = 1; i < 6; i++) {
                    if (slotPos[i] - 900 >= slotPos[0]) {
                        place++;
                    }
                }
                if (startCountdown == 0) {
                    LearningState.place = place;
                } else {
                    startCountdown--;
                }
            }
            if (pauseUntil == 0) {
                if (countdownTicks == 0) {
                    hud.paintTimes(graphics, Config.elapsed, Config.elapsed - splitTime, Config.elapsed - lapStartTime, Config.bestLap);
                } else {
                    hud.paintTimes(graphics, Config.elapsed, splitTime, lapStartTime, Config.bestLap);
                }
            } else {
                hud.paintTimes(graphics, Config.elapsed, splitTime, lastLapTime, Config.bestLap);
            }
            hud.paintSpeed(graphics);
            Hud.paintRows(graphics, LearningState.place, lapCounts[0]);
            // The record banner blinks, showing for 256 ms of every 512, until recordBannerUntil.
            if (Config.recordBannerUntil > Config.elapsed && (Config.elapsed & 511) < 256) {
                Config.screen.drawRecordBanner(graphics, 78);
            }
        }
    }

    /**
     * Advances the frame counters of the active cars, draws the turn sign and runs the countdown.
     * In race type 3, eliminated slots at the top of 1-5 are skipped.
     */
    private final void updateRace(Graphics graphics) {
        int updateCount = 5;
        if (Config.career.raceType == 3) {
            updateCount = 5 - Config.career.eliminated;
        }
        for (int i = updateCount; i >= 0; i--) {
            slotProgress[i] += slotSpeed[i];
            // Only one frame step per tick is taken, so progress beyond twice speedLimits[6]
            // carries over to later ticks.
            if (slotProgress[i] >= speedLimits[6]) {
                slotProgress[i] -= speedLimits[6];
                slotFrame[i]++;
                if (i == 0) {
                    // Each player frame adds 65280 divided by the total race frames; e.g.
                    // lapLength 100 over 2 laps adds 326 per frame, capped at 65280.
                    speedBar += 65280 / (road.lapLength * Config.career.laps);
                    if (speedBar > 65280) {
                        speedBar = 65280;
                    }
                }
                // When the player's frame counter wraps to the lap start, the road fires its
                // events.
                if (slotFrame[i] == road.lapLength) {
                    slotFrame[i] = 0;
                    if (i == 0) {
                        road.triggerEvents();
                    }
                }
            }
        }
        drawTurnSign(graphics);
        // From 40 ticks, the countdown shows 3 above 30, 2 above 20, 1 above 10, then label 129
        // until it reaches 0.
        if (countdownTicks > 0) {
            if (countdownTicks > 30) {
                drawCountdown(graphics, 0);
            } else if (countdownTicks > 20) {
                drawCountdown(graphics, 1);
            } else if (countdownTicks > 10) {
                drawCountdown(graphics, 2);
            } else {
                drawCountdown(graphics, 3);
            }
            countdownTicks--;
            // Lap and race timing start on the tick the countdown ends.
            if (countdownTicks == 0) {
                lapStartTime = Config.elapsed;
                splitTime = Config.elapsed;
            }
            nudgeCount = 1;
            return;
        }
        Hud.scroll(true);
    }

    /**
     * Levels 0-2 print 3 - level over a small black box at screen centre; level 3 prints label 129
     * instead.
     */
    private static void drawCountdown(Graphics graphics, int level) {
        int baseY = (height >> 1) - 10;
        graphics.setColor(0x0);
        graphics.fillRect((width >> 1) - 15, baseY + 1, 30, 10);
        if (level == 3) {
            BaseCanvas.layouts[1].drawCentered(graphics, width >> 1, baseY, Resources.labels[129].bytes);
            return;
        }
        BaseCanvas.layouts[1].drawCentered(graphics, width >> 1, baseY, new ByteText("" + (3 - level)).bytes);
    }

    /**
     * The sign image holds two 20-pixel frames; the clip shows the left one for left turns and the
     * right one for positive turns. It is hidden once the player has finished.
     */
    private static void drawTurnSign(Graphics graphics) {
        int turn;
        if ((turn = road.nextCurve) != 0 && pauseUntil == 0) {
            int signFrame = 0;
            if (turn > 0) { signFrame = 1; }
            int signX = (width >> 1) - 2;
            int signY = (height >> 1) - 10;
            graphics.setClip(signX, signY, 20, 22);
            graphics.drawImage(turnSignImage, signX - signFrame * 20, signY, 0);
            graphics.setClip(0, 0, width, height);
        }
    }

    /**
     * Moves every active slot, turns positions into row distances and screen x, runs rival speed
     * control and lap counting, then sorts slots by position for drawing.
     */
    public final void updateRivals() {
        int nudge = 0;
        int playerDistance = 0;
        int lapWindow = road.curveStrength;
        for (int i = 0; i < 10; i++) {
            if (slotKind[i] != -1) {
                switch (slotKind[i]) {
                    case 0: //Kind_Player
                        // The player advances by speed and always sits at distance 20, which is
                        // where drawCars places it.
                        slotPos[i] += slotSpeed[0];
                        slotDistance[i] = 20;
                        break;
                    case 1: //Kind_Rival
                        if (i - (5 - Config.career.eliminated) > 0 && Config.career.raceType == 3) {
                            break;
                        }
                        // A lap is lapLength * 1000 units. When the player leads by a lap or more,
                        // the distance wraps to (2000 minus the excess) >> 4; e.g. a lead of one
                        // lap plus 800 gives 75. Rivals one or two laps ahead wrap the same way.
                        slotDistance[i] = slotPos[i] - slotPos[0] >> 4;
                        int lapDistance = road.lapLength * speedLimits[6];
                        if (slotPos[0] - slotPos[i] >= lapDistance) {
                            slotDistance[i] = 2000 - (slotPos[0] - slotPos[i] - lapDistance) >> 4;
                        }
                        if (slotPos[i] - slotPos[0] >= lapDistance) {
                            slotDistance[i] = slotPos[i] - slotPos[0] - lapDistance >> 4;
                        }
                        if (slotPos[i] - slotPos[0] >= lapDistance << 1) {
                            slotDistance[i] = slotPos[i] - slotPos[0] - (lapDistance << 1) >> 4;
                        }
                        int dist = slotDistance[i];
                        if (dist < 0) {
                            dist = 0;
                        } else if (dist > 300) {
                            dist = 300;
                        }
                        // The distance is clamped to 0..300 only for the lane calculation;
                        // slotDistance keeps the unclamped value.
                        short heightRow = RoadRenderer.hillProfile[469 - dist];
                        // The lane spreads with depth: lane 200 at row 50 gives 175 + 100 + 6 =
                        // 281, before the row offset, horizon offset and the shift of 30.
                        int laneX = 175 + heightRow * slotLane[i] / 100 + (slotLane[i] >> 5);
                        slotX[i] = laneX + RoadRenderer.rowOffset[heightRow] + RoadRenderer.horizonOffset - 30;
                        slotPos[i] += slotSpeed[i];
                        int accelStep;
                        // The acceleration step shrinks as speed rises, e.g. (450 - 300) / 30 = 5,
                        // with a minimum of 1.
                        if ((accelStep = (450 - slotSpeed[i]) / 30) < 1) {
                            accelStep = 1;
                        }
                        // Curves lower the target speed, tripled on difficulty 0, with 200 more
                        // when slot 7 is over 200 rows ahead, and at most 250 in total.
                        int speedPenalty = lapWindow;
                        if (Config.career.difficulty == 0) {
                            speedPenalty = lapWindow * 3;
                        }
                        if (speedPenalty < 0) {
                            speedPenalty = -speedPenalty;
                        }
                        if (slotDistance[7] > 200) {
                            speedPenalty += 200;
                        }
                        if (speedPenalty > 250) {
                            speedPenalty = 250;
                        }
                        // Lower slots aim faster: on a straight, slot 1 aims for 350 + 112 = 462
                        // and slot 5 for 350 + 48 = 398.
                        int speedThreshold = 350 - speedPenalty + (8 - i << 4);
                        if (slotSpeed[i] > 40 && road.currentRow != 0) {
                            // Rivals above speed 40 also feel the road row: e.g. difficulty 1 and
                            // row 8 add 8 * 11 >> 4 = 5.
                            slotSpeed[i] += road.currentRow * (Config.career.difficulty + 10) >> Config.career.difficulty + 3;
                        }
                        if (countdownTicks == 0) {
                            if (slotSpeed[i] < speedThreshold) {
                                slotSpeed [i] += accelStep + nudgeCount;
                                int positionDiff;
                                // The catch-up flag is decided by the lead over slot 1 only, but
                                // the cap applies to every rival.
                                if ((positionDiff = slotPos[0] - slotPos[1]) > 1000 && !rivalsCatchUp) {
                                    rivalsCatchUp = true;
                                }
                                if (positionDiff < -2500 && rivalsCatchUp) {
                                    rivalsCatchUp = false;
                                }
                                if (rivalsCatchUp) {
                                    if (slotSpeed [i] > 280 + rivalSpeedMargins[0]) {
                                        slotSpeed [i] = 280 + rivalSpeedMargins[0];
                                    }
                                } else {
                                    if (slotSpeed [i] > 280 - rivalSpeedMargins[1]) {
                                        slotSpeed [i] = 280 - rivalSpeedMargins[1];
                                    }
                                }
                            } else if (slotSpeed [i] > speedThreshold) {
                                if (LearningState.place == 1) {
                                    slotSpeed [i] -= accelStep >> 1;
                                } else {
                                    slotSpeed [i] -= accelStep;
                                }
                            }
                        }
                        prevX[i] = slotX [i];
                        nudgeCount--;
                        if (nudgeCount < 0) {
                            nudgeCount = 0;
                        }
                        break;
                    case 2: //Kind_Marker
                        // A lap counts when the marker's distance falls from at least 20 to below
                        // 20, i.e. it passes the player. The first crossing only starts counting,
                        // and times are recorded from the second.
                        int prevDistance = slotDistance[i];
                        slotDistance[i] = slotPos[i] - slotPos[0] >> 4;
                        if (slotDistance[i] < 20 && prevDistance >= 20) {
                            lapCounts[0]++;
                            if (lapCounts[0] > 1) {
                                long lapTime;
                                if ((lapTime = Config.elapsed - lapStartTime) < Config.bestLap || Config.bestLap == 0) {
                                    Config.bestLap = lapTime;
                                    hud.bestLapBlinkUntil = Config.elapsed + 4000;
                                }
                                lastLapTime = lapTime;
                                lapStartTime = Config.elapsed;
                                // Each completed lap in race type 3 eliminates one car before the
                                // lap time is stored, so an eliminated player's final lap is not
                                // kept.
                                if (Config.career.raceType == 3) {
                                    eliminateLast();
                                }
                                if (!crashedThisLap) {
                                    Config.career.addLapTime(trackIndex, lapTime);
                                }
                            }
                            // With 2 laps, the third crossing finishes: the count is held at 2,
                            // the total time is computed from the countdown end and the
                            // coast-to-stop phase begins.
                            if (lapCounts[0] == Config.career.laps + 1) {
                                lapCounts[0] = Config.career.laps;
                                splitTime = Config.elapsed - splitTime;
                                Config.career.setFinishTimes(splitTime, frameCounter);
                                pauseUntil = Config.elapsed + 5000;
                            }
                        }
                        // Markers and other non-car slots are freed once behind the player, which
                        // makes room for addRival.
                        if (slotDistance[i] < 0) {
                            slotKind[i] = -1;
                        }
                        break;
                    default:
                        slotDistance[i] = slotPos[i] - slotPos[0] >> 4;
                        if (slotDistance[i] < 0) {
                            slotKind[i] = -1;
                        }
                        break;
                }
            }
        }
        for (int i = 0; i < 10; i++) {
            sortKey[i] = slotPos[i];
            sortOrder[i] = i;
        }
        // The player's key is boosted by speed plus 500 so that it sorts ahead of rivals level
        // with it and is drawn after them.
        sortKey[0] += slotSpeed[0] + 500;
        for (int i = 0; i < 10; i++) {
            // Ten passes of a bubble sort order indices by descending key; equal keys swap on
            // every pass.
            for (int j = 0; j < 9; j++) {
                if (sortKey[sortOrder[j]] <= sortKey[sortOrder[j + 1]]) {
                    int temp = sortOrder[j];
                    sortOrder[j] = sortOrder[j + 1];
                    sortOrder[j + 1] = temp;
                }
            }
        }
    }

    // Pushes the player and a nearby rival apart when their sprites overlap.
    private static void pushApart(int leftX, int rightX, int slotIndex) {
        // Acts only after the countdown, while the rival is within -12..20 rows of the player.
        // Either sprite edge inside the player's car span pushes the two 20 apart in opposite
        // directions.
        int distance;
        if ((distance = slotDistance[slotIndex] - slotDistance[0]) > -12 && distance < 20 && countdownTicks == 0) {
            int carLeft;
            int carRight = (carLeft = GameView.carX[carImageIndex] - lateralOffset) + carImageWidth;
            boolean collide = false;
            if (leftX > carLeft && leftX < carRight) {
                collide = true;
                slotX[0] -= 20;
                slotX[slotIndex] += 20;
            }
            if (rightX > carLeft && rightX < carRight) {
                collide = true;
                slotX[0] += 20;
                slotX[slotIndex] -= 20;
            }
            if (collide) {
                // A rival more than 6 rows ahead takes 30 speed from the player. Closer contact
                // gives the player 20 and sets this and the later rival slots up to 5 to the
                // player's speed minus 50; the rival's lane becomes 200 if negative, otherwise 0.
                if (distance > 6) {
                    slotSpeed[0] -= 30;
                    slotSpeed[slotIndex] += 30;
                } else {
                    slotSpeed[0] += 20;
                    for (int i = slotIndex; i < 6; i++) {
                        slotSpeed[i] = slotSpeed[0];
                        slotSpeed[i] -= 50;
                    }
                    if (slotLane[slotIndex] < 0) {
                        slotLane[slotIndex] = 200;
                    } else {
                        slotLane[slotIndex] = 0;
                    }
                }
                if (slotSpeed[0] < 0) {
                    slotSpeed[0] = 0;
                }
            }
        }
    }

    /**
     * Called on each completed lap in race type 3. If the player's place is among the cars being
     * cut (e.g. place 6 with none eliminated yet), the player's race ends. The count of cars shown
     * then drops by one.
     */
    private static void eliminateLast() {
        if (LearningState.place >= 6 - Config.career.eliminated) {
            splitTime = Config.elapsed - splitTime;
            Config.career.setFinishTimes(splitTime, frameCounter);
            pauseUntil = Config.elapsed + 5000;
            crashedThisLap = true;
        }
        Config.career.eliminated++;
        Hud.setCarCount(6 - Config.career.eliminated);
    }

    /**
     * Reads length / 4 big-endian ints starting at offset and keeps the low 16 bits of each; e.g.
     * bytes 00 00 01 2C give 300.
     */
    public final short[] readShorts(byte[] data, int length, int offset) {
        short[] numbers = new short[length >> 2];
        int idx = 0;
        for (int i = 0; i < length; i += 4) {
            numbers[idx] = (short)readInt(data, i + offset);
            idx++;
        }
        return numbers;
    }

    /**
     * Reads length / 4 consecutive 4-byte big-endian ints starting at offset; length should be a
     * multiple of 4.
     */
    static int[] readInts(byte[] data, int length, int offset) {
        int[] numbers = new int[length >> 2];
        int idx = 0;
        for (int i = 0; i < length; i += 4) {
            numbers[idx] = readInt(data, i + offset);
            idx++;
        }
        return numbers;
    }

    /**
     * Combines four bytes with the first as the highest; e.g. 01 02 03 04 gives 0x01020304.
     */
    private static int readInt(byte[] data, int offset) {
        int b1 = data[offset + 3] & 0xFF;
        int b2 = (data[offset + 2] & 0xFF) << 8;
        return b1 + b2 + ((data[offset + 1] & 0xFF) << 16) + ((data[offset] & 0xFF) << 24);
    }

}
