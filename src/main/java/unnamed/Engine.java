/*
 * The canvas base class (RaceCanvas extends it): the game thread, the state number, the pause
 * handshake, the key bits, the screen size, the loader object, random, and paint dispatch.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class Engine extends Canvas implements Runnable {
    /** The screen state number; update() and render() switch on it. */
    public static int state;
    /** The pause handshake: 0 running, 1 pause asked, 2 paused, 3 leaving the pause. */
    public static int substate;
    /**
     * The game keys held: 1 up, 2 down, 4 left, 8 right, 16 fire, 64 fire again (the race's second
     * accelerate key), 256 left soft key, 512 right soft key, 128 any other key.
     */
    public static int keys;
    /** 1 after a key press, until the menu code that moves on it clears it. */
    public static int navKey;
    /** The raw key code of the last key pressed. */
    public static int lastKey;
    /** The next paint must redraw the whole screen. */
    public static boolean repaintNeeded;
    /** Ends the game loop, which then calls quit(). */
    public static boolean finished;
    /** The least time of a frame, in milliseconds. */
    public static int frameDelay;
    /** The resource loader. */
    public static Resources current;
    public static int width;
    public static int height;
    public static Random random;
    /** The MIDlet's name; the about text shows it. */
    public static String title;
    /** The MIDlet's version, which the loader puts into its label when the text is loaded. */
    public static String version;
    /** Asks the loader to load the previous key again; the loader clears it. */
    public static boolean rewindRequested;
    /** On from the game's set-up until exit: the loop steps the loader while it is on. */
    private static boolean inputLocked;

    /** Stops the loop (onExit()). */
    private volatile boolean stopped;
    /** The off-screen frame: one-shot screens draw once and keep their content. */
    private Image buffer;
    /** Set by the loop, so that render runs once per frame and not on the system's repaints. */
    private volatile boolean frameDue;
    /** Bits of keys released, and of those released before the current frame began. */
    private int released;
    private int releasing;
    private final Object keyLock = new Object();

    public Engine() {
        // The statics outlive the game: a later startApp builds a fresh one, so set them all again.
        state = 0;
        substate = 0;
        keys = 0;
        navKey = 0;
        lastKey = 0;
        repaintNeeded = false;
        finished = false;
        frameDelay = 0;
        rewindRequested = false;
        inputLocked = false;
        title = "";
        version = "";
        random = new Random();
        current = new Resources();
        width = getWidth();
        height = getHeight();
    }

    public abstract void render(Graphics graphics);

    public abstract void update();

    public abstract void quit();

    public abstract void pauseGame();

    public void init(MIDlet midlet) {
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        title = midlet.getAppProperty("MIDlet-Name");
        if (title == null) {
            title = "";
        }
        version = midlet.getAppProperty("MIDlet-Version");
        if (version == null) {
            version = "";
        }
    }

    public void start() {
        new Thread(this).start();
    }

    public void run() {
        while (!finished && !stopped) {
            long frameStart = System.currentTimeMillis();
            synchronized (keyLock) {
                releasing = released;
                released = 0;
            }
            if (inputLocked) {
                current.advance();
            }
            update();
            frameDue = true;
            repaint();
            serviceRepaints();
            // A key let go before this frame began is cleared only now, so a tap shorter than a
            // frame is still seen by one update and one render.
            synchronized (keyLock) {
                keys &= ~releasing;
                releasing = 0;
            }
            long wait = frameDelay - (System.currentTimeMillis() - frameStart);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
        if (finished && !stopped) {
            quit();
        }
    }

    protected final void paint(Graphics g) {
        if (frameDue) {
            frameDue = false;
            if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
                buffer = Image.createImage(width, height);
            }
            Graphics bufferGraphics = buffer.getGraphics();
            render(bufferGraphics);
        }
        if (buffer != null) {
            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    private int keyBit(int keyCode) {
        if (keyCode == -6) {
            return 256;
        }
        if (keyCode == -7) {
            return 512;
        }
        int action = getGameAction(keyCode);
        if (action == UP || keyCode == KEY_NUM2) {
            return 1;
        }
        if (action == DOWN || keyCode == KEY_NUM8) {
            return 2;
        }
        if (action == LEFT || keyCode == KEY_NUM4) {
            return 4;
        }
        if (action == RIGHT || keyCode == KEY_NUM6) {
            return 8;
        }
        if (action == FIRE || keyCode == KEY_NUM5) {
            return 16 | 64;
        }
        return 128;
    }

    protected void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        synchronized (keyLock) {
            keys |= bit;
            released &= ~bit;
            releasing &= ~bit;
        }
        lastKey = keyCode;
        navKey = 1;
        repaintNeeded = true;
    }

    protected void keyReleased(int keyCode) {
        int bit = keyBit(keyCode);
        synchronized (keyLock) {
            released |= bit;
        }
        repaintNeeded = true;
    }

    protected void showNotify() {
        if (state < 2) {
            width = getWidth();
            height = getHeight();
        }
        repaintNeeded = true;
    }

    protected void hideNotify() {
        pauseGame();
    }

    protected void sizeChanged(int w, int h) {
        if (state < 2) {
            width = w;
            height = h;
        }
        repaintNeeded = true;
    }

    public static int getScreenWidth() {
        return width;
    }

    public static int getScreenHeight() {
        return height;
    }

    public int screenHeight() {
        return height;
    }

    /** The loader is not idle, so it would refuse a new key list. */
    public static boolean isBusy() {
        return current.status != 2;
    }

    public static void lockInput(boolean on) {
        inputLocked = on;
    }

    public static void clearInput() {
        keys = 0;
        navKey = 0;
    }

    /** Drops the keys held; the exit and the main menu's quit dialog call it. */
    public void reset() {
        clearInput();
    }

    /** Stops the loop; it does not wait for it, since onExit can run on the game thread. */
    public void onExit() {
        stopped = true;
        current = null;
        buffer = null;
        System.gc();
    }

    /** The audio prompt draws its Yes/No soft-key labels while this is false. */
    public static boolean hasSoundChoice() {
        return false;
    }
}
