package unnamed;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Boots the MIDlet headless in MicroEmulator once per JVM and drives it with key presses. */
final class Game {
    static final int UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, LEFT = Canvas.KEY_NUM4,
            RIGHT = Canvas.KEY_NUM6, FIRE = Canvas.KEY_NUM5, SOFT1 = -6, SOFT2 = -7;

    static RaceCanvas canvas;

    /** Starts the MIDlet as the emulator does and waits for its canvas. */
    static void boot() {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] { "--device", "device/device.xml", "--appclassloader", "system",
                "DalreTix.DalreTix_2", "--propertiesjad", "DalreTix.jad" });
        waitFor("canvas", () -> Config.canvas != null && Engine.current != null);
        canvas = Config.canvas;
        Engine.frameDelay = 10;
    }

    /** Boots and answers the language menu and the audio prompt (no sound), up to the main menu. */
    static void toMainMenu() {
        boot();
        for (int i = 0; i < canvas.loadingDelays.length; i++) {
            canvas.loadingDelays[i] = 0;
        }
        waitFor("language menu", () -> Engine.state == 4);
        tap(FIRE);
        waitFor("audio prompt", () -> Engine.state == 3);
        tap(SOFT2);
        waitFor("main menu", () -> Engine.state == 8 && BaseCanvas.state() == 1);
    }

    static boolean midletRunning() {
        return MIDletBridge.getCurrentMIDlet() instanceof DalreTix.DalreTix_2;
    }

    /** Presses and lets go of a key once the game has taken it (menus clear navKey on use; a load can hold the loop for 500 ms). */
    static void tap(int key) {
        canvas.keyPressed(key);
        long end = System.currentTimeMillis() + 1500;
        while (Engine.navKey != 0 && System.currentTimeMillis() < end) {
            sleep(5);
        }
        sleep(2 * Engine.frameDelay + 20);
        canvas.keyReleased(key);
        sleep(3 * Engine.frameDelay + 40);
    }

    /** The open menu row's state id. */
    static int menu() {
        return BaseCanvas.state();
    }

    /** Moves the menu cursor to an item (rows of mode 2 move with left and right) and selects it. */
    static void choose(int item) {
        boolean sideways = BaseCanvas.rows[BaseCanvas.rowIndex][10] == 2;
        while (BaseCanvas.cursor > item) {
            tap(sideways ? LEFT : UP);
        }
        while (BaseCanvas.cursor < item) {
            tap(sideways ? RIGHT : DOWN);
        }
        tap(FIRE);
    }

    /** From the start: the first car, race type and track, up to the end of the countdown. */
    static void quickRace() {
        toMainMenu();
        choose(0);
        choose(0);
        choose(0);
        startRace();
    }

    /** From the race set-up screen: starts the race and waits for the countdown to end. */
    static void startRace() {
        Engine.frameDelay = 1;
        tap(SOFT1);
        waitFor("race", () -> Engine.state == 9 && RaceCanvas.frameCounter > 60);
    }

    /** Holds accelerate until the race is over and its result page is open. */
    static void finishRace() {
        canvas.keyPressed(UP);
        waitFor("race end", () -> Engine.state == 8 && menu() == 70 && !Engine.isBusy(), 90000);
        canvas.keyReleased(UP);
    }

    /** Lets the game loop fall into one long sleep, so nothing runs between a test's calls. */
    static void freeze() {
        Engine.frameDelay = 600000;
        sleep(500);
    }

    static void waitFor(String what, BooleanSupplier done) {
        waitFor(what, done, 20000);
    }

    static void waitFor(String what, BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + Engine.state
                        + ", menu " + (BaseCanvas.rows == null ? -1 : BaseCanvas.state()) + ")");
            }
            sleep(10);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
