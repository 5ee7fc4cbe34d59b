/*
 * Declares state only, with no methods, so there is no control flow here; the static fields are
 * shared by every GameScreen instance and by any class that can see them. The instance fields give
 * each GameScreen object its own position, frame arrays, counters and flags. Because the class
 * both holds program-wide state and serves as an object type, other GameScreen objects can be
 * stored in its own static slots and linked through its instance references.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

public class GameScreen {
  /**
   * Private static final tables are visible only inside this class; final fixes which array each
   * name refers to, while the array elements stay writable.
   */
  private static final long[] maskTable;
  
  private static final byte[] codeTable;
  
  private static final int[] keyTable;
  
  private static final long[] flagTable;
  
  /**
   * Public static final arrays cannot be replaced from outside, but any class can still overwrite
   * their elements, so changes made anywhere are seen by all readers.
   */
  public static final int[] sineTable;
  
  public static final byte[] typeTable;
  
  /**
   * A long[][] is an array of separate row arrays, so rows may differ in length and any row may be
   * null.
   */
  public static final long[][] bitGrids;
  
  public static final long[] bitRows;
  
  public static final String[] resourceNames;
  
  public static final int[][] frameTable;
  
  public static final int[][] rectTable;
  
  public static final long[] timeTable;
  
  public static final short[] offsetTable;
  
  public static final byte[] stateTable;
  
  public static final long[] delayTable;
  
  public static final int[] colorTable;
  
  public static final int[] widthTable;
  
  public static final int[] heightTable;
  
  public static final int[] speedTable;
  
  public static final int[] scoreTable;
  
  public static final int[] limitTable;
  
  public static final int[] stepTable;
  
  public static final int[] levelTable;
  
  /**
   * Three levels of nesting mean every level is its own array that may be null or of any length.
   */
  public static final int[][][] layerTables;
  
  public static final int[][] pathTable;
  
  public static final int[][] areaTable;
  
  /**
   * Fields without an initializer start as false, zero or null, so code reading them must allow
   * for those defaults until something assigns them.
   */
  private static boolean initialized;
  
  private static boolean loading;
  
  private static String currentName;
  
  private static String lastName;
  
  /**
   * These buffers stay null until an array is assigned; indexing them before that throws
   * NullPointerException.
   */
  private static byte[] readBuffer;
  
  private static byte[] dataBuffer;
  
  private static byte[] saveBuffer;
  
  private static int readPosition;
  
  private static int readLength;
  
  private static int loadIndex;
  
  private static int loadCount;
  
  private static int frameIndex;
  
  private static int frameCounter;
  
  private static int tickCount;
  
  private static int waitTime;
  
  private static int cursor;
  
  private static int selection;
  
  private static int scrollOffset;
  
  private static int menuIndex;
  
  private static int pageIndex;
  
  private static int lineCount;
  
  private static int keyDelay;
  
  private static int soundIndex;
  
  private static int soundVolume;
  
  /**
   * The StringBuffer is not created here, so it is null until assigned.
   */
  private static StringBuffer textBuffer;
  
  private static String statusText;
  
  private static String titleText;
  
  private static boolean paused;
  
  /**
   * Public mutable statics are a single copy for the whole program; writes from any class change
   * the value for all readers.
   */
  public static int screenWidth;
  
  public static int[] keyStates;
  
  public static short[] xCoords;
  
  public static int[] counters;
  
  public static short[] yCoords;
  
  public static int screenHeight;
  
  
  public static int[] itemCounts;
  
  public static short[] widths;
  
  public static short[] heights;
  
  public static short[] speeds;
  
  public static int gameState;
  
  public static long lastTime;
  
  public static int[] scores;
  
  public static int[] levels;
  
  public static short[] energies;
  
  public static boolean running;
  
  public static int[] params;
  
  /**
   * Holds references of this same class type; its elements are null until objects are stored, and
   * nothing here ties its length to the count field that follows.
   */
  public static GameScreen[] instances;
  
  public static int instanceCount;
  
  public static boolean soundEnabled;
  
  public static long frameTime;
  
  public static byte[] saveData;
  
  public static int[] palette;
  
  public static boolean vibrationEnabled;
  
  /**
   * Static GameScreen slots can each point to one shared instance, null by default.
   */
  public static GameScreen background;
  
  public static int[] flags;
  
  public static int[][] grid;
  
  public static byte[] recordData;
  
  public static boolean dirty;
  
  public static GameScreen foreground;
  
  public static int[] targets;
  
  /**
   * Starts true, unlike the other booleans here, which default to false.
   */
  public static boolean firstRun = true;
  
  public static int[] timers;
  
  /**
   * Also starts true rather than false.
   */
  public static boolean showIntro = true;
  
  public static short[] directions;
  
  public static int score;
  
  public static boolean gameOver;
  
  public static boolean repaintNeeded;
  
  /**
   * Starts true, so code checking it sees true before any assignment.
   */
  public static boolean active = true;
  
  public static int[] ids;
  
  public static int[] xValues;
  
  public static int[] yValues;
  
  public static int lives;
  
  public static int level;
  
  public static int[] stats;
  
  public static int stage;
  
  public static int keyCode;
  
  public static int keyPressed;
  
  public static int[] rankings;
  
  public static int round;
  
  public static int selectedItem;
  
  public static int tick;
  
  public static int offsetX;
  
  public static int offsetY;
  
  public static int cameraX;
  
  public static int cameraY;
  
  public static int targetX;
  
  public static int targetY;
  
  public static int bestScore;
  
  public static int bonus;
  
  public static int combo;
  
  public static int hitCount;
  
  public static int health;
  
  public static int maxHealth;
  
  public static int energy;
  
  public static int maxEnergy;
  
  public static int ammo;
  
  public static int timeLeft;
  
  public static int enemyCount;
  
  public static int bulletCount;
  
  public static int itemIndex;
  
  public static int menuState;
  
  public static int menuCursor;
  
  public static int optionIndex;
  
  public static int soundLevel;
  
  public static int difficulty;
  
  public static int animFrame;
  
  public static int animDelay;
  
  public static int fadeLevel;
  
  public static int shakeTime;
  
  public static int messageTime;
  
  public static int pauseTime;
  
  public static int loadProgress;
  
  public static int loadTotal;
  
  /**
   * Entity appears here only as a field type, and the array starts null.
   */
  
  public static long[][] bitMaps;
  
  public static long[] timestamps;
  
  public static int[][] tiles;
  
  /**
   * Image is the MIDP lcdui image type; the array and its elements are null until filled.
   */
  public static Image[] images;
  
  public static GameScreen current;
  
  public static short[][] paths;
  
  public static String message;
  
  public static Entity[] entities;
  
  public static String[] texts;
  
  public static boolean loaded;
  
  public static byte[] fileData;
  
  public static int[] results;
  
  public static String playerName;
  
  public static long elapsedTime;
  
  public static int[] queue;
  
  public static long nextTime;
  
  public static boolean exitRequested;
  
  public static long pauseStart;
  
  public static int[] options;
  
  /**
   * Instance fields from here on belong to each object separately, so two GameScreen objects never
   * share these values.
   */
  private int[][][] frameData;
  
  /**
   * next and parent refer to other GameScreen objects, letting instances point to one another;
   * both are null until set.
   */
  private GameScreen next;
  
  private int[][] frameRects;
  
  private GameScreen parent;
  
  private int[][] hitBoxes;
  
  private int[][] anchors;
  
  /**
   * Sound comes from the Nokia UI API and is null until an instance is assigned.
   */
  private Sound sound;
  
  private Image image;
  
  private GameScreen[] children;
  
  private Object[] resources;
  
  /**
   * Both streams are per-object and null until opened or assigned.
   */
  private DataInputStream dataInput;
  
  private InputStream input;
  
  public int posX;
  
  public int posY;
  
  public int layer;
  
  public int state;
  
  public int type;
  
  /**
   * short elements hold values from -32768 to 32767, so larger coordinates would wrap around when
   * cast to short.
   */
  public short[] frameX;
  
  public short[] frameY;
  
  public byte[] rawData;
  
  public int frame;
  
  public int frameTotal;
  
  public short[] frameWidths;
  
  public int delay;
  
  public int counter;
  
  public int velocityX;
  
  public int velocityY;
  
  public int index;
  
  public boolean visible;
  
  public int id;
  
  public boolean enabled;
  
  public int kind;
  
  public int[] properties;
  
  public int mode;
  
  public int direction;
  
  public int speed;
  
  public int timer;
  
  public boolean alive;
  
  public int[] data;
  
  public int length;
  
  /**
   * A byte holds -128 to 127.
   */
  public byte action;
  
  /**
   * short limits hit points to -32768 through 32767.
   */
  public short hitPoints;
  
  public short[] frameHeights;
  
  public long lastUpdate;
  
  public byte[] bytes;
  
  /**
   * Each long element carries 64 bits.
   */
  public long[] masks;
  
  public long[][] maskRows;
  
  public int size;
  
  /**
   * A byte flag holds -128 to 127, like action.
   */
  public byte flag;
  
  public short[] frameOrder;
  
  public int width;
  
  public int height;
}
