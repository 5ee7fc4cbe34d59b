/*
 * Holds the game's shared screen, text and sound state as static tables, with instances that fill
 * different roles: a scalable 16-bit pixel image, a text drawer kept in the screens array, and a
 * sound player reached through parentGame. initScreens must run before setupScreens and
 * computeBarWidth, since both read screens[0]. Images are captured once by the Image constructor,
 * and paintPixels then rebuilds the scaled buffer whenever setScale reports a new percentage.
 * Action and choice handling write into the choiceTargets row that bulletCount selects, and
 * getCurrentState and getChoiceValue read that row back.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {
  private static final long[] timeValues;
  private static final byte[] byteBuffer;
  private static final int[] frameCounts;
  private static final long[] bitTable;
  public static final byte[] fontMap;
  public static final long[][] longTables;
  public static final long[] baseCodes;
  public static final int[][] codeLists;
  public static final long[] keys;
  public static final short[] codeShorts;
  public static final byte[] dataBytes;
  public static final long[] commonData;
  public static final int[] fadeLevels;
  public static final int[] gridIndex;
  public static final int[] multipliers;
  public static final int[] sizes;
  public static final int[][][] frameTables;
  public static final int[][] rowTables;
  private static byte[] scratch;
  private static int rowHeight;
  private static int scrollOffset;
  private static int maxWidth;
  private static int levelNumber;
  private static int lineHeight;
  private static int barWidth;
  private static int retryCount;
  private static boolean pendingFlag;
  public static int[] activeBands;
  public static short[] bandWidths;
  public static int[] auxInts;
  public static short[] dirtyFlags;
  public static int[] bufferInts;
  public static int[] indexes;
  public static boolean showSecondRow;
  public static GameScreen[] screens;
  public static int[] cellStates;
  public static int[][] choiceTargets;
  public static byte[] bitmapBytes;
  public static int[] charMap;
  public static int[] margins;
  public static int[] bounds;
  public static int clipHeight;
  public static int counter2;
  public static int screenHeight;
  public static int activeIndex;
  public static int jumpCount;
  public static int auxCounter;
  public static int activeFont;
  public static int baseLine;
  public static int screenWidth;
  public static int bulletCount;
  public static int phase;
  public static GameScreen2 screen2;
  public static MessageText[] messages;
  public static boolean muted;
  public static byte[] pixelBytes;
  public static int[] tempInts;
  /**
   * Read only at [columnCount][bgColor][0] by getFrameCount.
   */
  private int[][][] cellCounts;
  private GameScreen parentGame;
  private GameScreen parent;
  private int[][] edgeGrid;
  /**
   * Only its length is used, as the number of frames getTotalLength sums.
   */
  private int[][] bestScores;
  private Sound sound;
  private GameScreen[] children;
  private Object[] objects;
  public int boundsWidth;
  public int charWidth;
  public int angle;
  public byte[] bitBytes;
  /**
   * For a pixel instance this is the source image width. For the text instance in screens[0] it
   * serves as line height, since drawHeader steps down by it plus one. It is also the first index
   * into frameTables, cellCounts and edgeGrid.
   */
  public int columnCount;
  public int amplitude;
  public int choice;
  public int choice2;
  public int current;
  public int[] indices;
  public int itemHeight;
  public int bgColor;
  public int angleCounter;
  public boolean ready;
  public int[] delays;
  /**
   * In the pixel role this is the scaled width. In the loader role, 2 means idle and ready for
   * loadValues, and 6 means values are loaded.
   */
  public int state;
  public long lastTime;
  public byte[] imageBytes;
  public long[] values;
  public int stage;
  /**
   * Holds the maximum scale percent for pixel instances and the pending sound id for the player.
   * setPendingBit also ORs bits into it.
   */
  public int flags;

  public static void setupScreens() {
    // After these two assignments all three slots hold the same object, so zeroing boundsWidth on
    // screens[1] also zeroes it on screens[0].
    screens[1] = screens[0];
    (screens[1]).boundsWidth = 0;
    screens[2] = screens[1];
    bounds[0] = 30;
    bounds[1] = 88;
    bounds[2] = 10;
    lineHeight = (screens[0].columnCount);
    rowHeight = (screens[1].columnCount);
    if (!autoRepeat) {
      byte[] source = messages[128].bytes;
      // Drops the last byte, so a 5-byte source gives 4 bytes. An empty source gives a length of
      // -1 and throws NegativeArraySizeException.
      byte[] trimmed = new byte[source.length - 1];
      System.arraycopy(source, 0, trimmed, 0, trimmed.length);
      (messages[127]).fillPlaceholder(trimmed, fontMap);
      return;
    }

    // Otherwise removes the single element found at the fontMap marker in messages[127].
    int position = (messages[127]).indexOf(fontMap, 0);
    (messages[127]).delete(position, position + 1);
  }

  public void reloadTables() {
    screen2.releaseAssets();
    if (GameScreen2.loadedData != null) {
      bufferInts = null;
      auxInts = null;
      tempInts = null;
      GameScreen2.loadedData = null;
    }

    collectGarbage();
    // The fixed keys go first, so the collected keys start at index 4. For example, three extra
    // keys give a 7-entry array.
    long[] fixedKeys = new long[]{126774200770823L, 112285759553323L, 125734367636478L, 134220759573292L};
    long[] extraKeys = collectKeys();
    long[] allKeys = new long[extraKeys.length + fixedKeys.length];
    System.arraycopy(fixedKeys, 0, allKeys, 0, fixedKeys.length);
    System.arraycopy(extraKeys, 0, allKeys, fixedKeys.length, extraKeys.length);
    (Engine.screen2).loadValues(allKeys);
    Engine.keyTable = 14;
  }

  public void initScreens() {
    screens = new GameScreen[3];
    charMap = new int[]{161, 180, 191, 192, 193, 196, 199, 200, 201, 202, 203, 204, 205, 206, 209, 210, 211, 214, 217, 218, 220, 212};
    screens[0] = new GameScreen(false, false, false, false, false, false);
    (screens[0]).boundsWidth = (0);
  }




  public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8) {
    sound = new Sound(0, 1L);
  }

  private GameScreen(int objectCount, int current) {
    objects = new Object[objectCount];
    this.current = current;
  }


  /**
   * States 10, 11 and 20 to 22 ignore input. Every other state records the action and stamps
   * lastTime. The idle counter is cleared in both cases.
   */
  public void handleAction(int action) {
    switch (getCurrentState()) {
      case 10:
      case 11:
      case 20:
      case 21:
      case 22:
        break;
      default:
        this.recordAction(action);
        if (attemptCount > 0 && action != 22) {
          // While attempts remain, overwrites the third-to-last and second-to-last entries of the
          // current codeLists row, except for action 22.
          codeLists[bulletCount][codeLists[bulletCount].length - 3] = 146;
          codeLists[bulletCount][codeLists[bulletCount].length - 2] = 14;
        }

        lastTime = System.currentTimeMillis();
        break;
    }
    Engine.idleCounter = 0;
  }


  /**
   * Stops playback only if the index is the clip currently playing, and clears the pending id if
   * it matches.
   */
  public void checkIndex(int index) {
    if (index == current) {
      stopPlayback();
      amplitude = 0;
    }

    if (flags == index) {
      flags = -1;
    }
  }

  public void playSfx(int id, int volume) {
    // Plays only if the per-sound setting (found through gridIndex) is nonzero, the global lock is
    // 0 and the player is not already busy with this id.
    if (settings[gridIndex[id]] != 0 && Engine.soundLock == 0 && !this.parentGame.isClipBusy(id)) {
      GameScreen player = this.parentGame;
      // A volume of -1 means 0.
      if (volume == -1) {
        volume = 0;
      }

      player.amplitude = volume;
      player.flags = id;
    }
  }

  /**
   * Sums getFrameTotal over every index of bestScores. An empty array gives 0.
   */
  public int getTotalLength() {
    int total = 0;

    for (int index = 0; index < bestScores.length; ++index) {
      total += getFrameTotal(index);
    }

    return total;
  }


  /**
   * Negative indexes run a command. Otherwise it switches entry and stores the three values in
   * slots 2, 4 and 6 of the current choiceTargets row.
   */
  private void setChoice(int index, int first, int second, int third) {
    if (index < 0) {
      this.handleCommand(index);
    } else {
      this.switchTo(index);
      int[] targets = choiceTargets[bulletCount];
      targets[2] = first;
      targets[4] = second;
      targets[6] = third;
    }
  }

  public int getFrameY(int frame, int part) {
    // Each part takes three entries after a three-entry header, with x at offset 0 and y at offset
    // 1. Part 2 reads x from 9 and y from 10.
    return frameTables[columnCount][frame][part * 3 + 3 + 1];
  }

  public int getFrameX(int frame, int part) {
    return frameTables[columnCount][frame][part * 3 + 3 + 0];
  }



  public int getFrameCount() {
    return cellCounts[columnCount][bgColor][0];
  }

  public int getBaseline() {
    return edgeGrid[columnCount][bgColor];
  }



  public boolean isClipBusy(int id) {
    // True only when this id is the current one and the Sound reports state 0.
    return current == id && sound.getState() == 0;
  }

  public boolean fitsWithin(int level) {
    // The comparison is strict, so a total equal to the level's limit does not fit.
    return this.getTotalLength() < fadeLevels[level];
  }

  public void setWidth(int value) {
    columnCount = value;
    if (settings[13] == 1) {
      // Scales by 412/256 when setting 13 is 1. For example, 100 becomes 41200>>8 = 160.
      columnCount = columnCount * 412 >> 8;
    }
  }

  private void setCurrentBit(int bit) {
    // Bits 9 and up are ignored. A negative bit still shifts, since Java uses only the low
    // five bits of the count.
    if (bit < 9) {
      current |= 1 << bit;
    }
  }

  public void advanceState() {
    GameScreen target = parentGame;
    // Moves the player only from stage 3 to stage 4. Any other stage is left alone.
    if (target.stage == 3) {
      target.stage = 4;
    }
  }

  public static void computeBarWidth() {
    // The bar is five pixels wider than the widest of messages 16, 17 and 18.
    maxWidth = screens[0].columnCount - 1;
    int widest;
    if ((widest = (screens[0]).measureText(messages[16])) < (screens[0]).measureText(messages[17])) {
      widest = (screens[0]).measureText(messages[17]);
    }

    if (widest < (screens[0]).measureText(messages[18])) {
      widest = (screens[0]).measureText(messages[18]);
    }

    barWidth = widest + 5;
  }

  public void drawHeader(Graphics graphics) {
    if (showSecondRow) {
      (screens[0]).drawNumber(graphics, 105, 100, columnCount, 3);
      // The second row sits one text line plus one pixel below the number. Setting 13, which
      // setWidth also checks, picks message 67 or 68.
      int y = 100 + ((screens[0].columnCount) + 1);
      if (settings[13] != 1) {
        (screens[0]).drawChars(graphics, 105, y, ((messages[67]).bytes));
        return;
      }

      (screens[0]).drawChars(graphics, 105, y, ((messages[68]).bytes));
    }
  }

  /**
   * Clears the screen to black, then draws the background and the title. It leaves activeFont at
   * 1, and drawMessage later uses that to pick its drawer.
   */
  public void drawScreen(Graphics graphics, int footer) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    this.drawBackground(graphics);
    activeFont = (1);
    (screens[activeFont]).drawChars(graphics, margins[4], 3, (messages[7]).bytes);
    drawFooter(graphics, footer, true);
  }

  public void drawMenu(Graphics graphics, int y) {
    (screens[1]).drawScrollText(graphics, screenWidth, y, messages[109].bytes, imageBytes, 180, false);
  }

  /**
   * entry[4] picks a heading from message 78 on. flashed is raised only while the description box
   * is drawn.
   */
  private void drawMenuItem(Graphics graphics, int item) {
    int[] entry = menuItems[item];
    drawMessage(graphics, messages[78 + entry[4]], 76);
    (screens[0]).flashed = (1);
    int y = 76 + lineHeight;
    (screens[0]).drawTextBox(graphics, 1, y, 120, 20, messages[87 + item].bytes, 0);
    (screens[0]).flashed = (0);
  }

  private void drawStats(Graphics graphics, int value) {
    int x = margins[4];
    MessageText totals = new MessageText((messages[116]).bytes);
    // The placeholders are filled in order: first the total length, then the glyph count.
    totals.fillPlaceholder(new String(new StringBuffer().append("").append(owner.getTotalLength()).toString()).getBytes(), fontMap);
    totals.fillPlaceholder(new String(new StringBuffer().append("").append(owner.getTotalGlyphs()).toString()).getBytes(), fontMap);
    (screens[0]).drawText(graphics, x, 99, (totals));
    // The second line starts lineHeight plus one pixel below the first.
    int y = 99 + ((lineHeight) + 1);
    MessageText extra = new MessageText(messages[117].bytes);
    extra.fillPlaceholder(new String(new StringBuffer().append("").append(value).toString()).getBytes(), fontMap);
    (screens[0]).drawText(graphics, x, y, (extra));
  }

  public static void setLayoutMode(int level) {
    levelNumber = level;
    // For example, level 3 stores the bytes of "/ 3".
    scratch = new MessageText(new StringBuffer().append("/ ").append(level).toString()).bytes;
  }

  private void setPendingBit(int bit) {
    flags |= 1 << bit;
  }


  public void notifyParent(int index) {
    parentGame.checkIndex(index);
  }

  public void resetParentIndex() {
    parentGame.checkIndex(parentGame.current);
  }

  /**
   * Replaces the player's delay and child arrays, dropping any earlier contents.
   */
  public void allocChildren(int count) {
    GameScreen player = parentGame;
    player.delays = new int[count];
    player.children = new GameScreen[count];
  }

  /**
   * Builds its own player. The eight-flag constructor is the one that creates a Sound.
   */
  public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9) {
    parentGame = new GameScreen(false, false, false, false, false, false, false, false);
  }

  public GameScreen() {
  }

  public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11) {
  }

  public GameScreen(boolean flag1, boolean flag2, boolean flag3) {
  }

  public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7) {
  }

  public GameScreen(boolean flag1) {
  }

  public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5) {
  }

  public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12) {
  }

  public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14) {
    this();
  }

  public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13) {
    this(false);
  }

  public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10) {
    // Sets 32 object slots and a current value of 32.
    this(32, 32);
  }

  public static void releaseBitmaps() {
    bitmapBytes = null;
    scratch = null;
  }


  public static void resetScroll() {
    scrollOffset = -100;
  }

  /**
   * Needs values to hold at least six entries. With phase 1 and step 0, the entries are base plus
   * 0, 238, 476 and so on. Step 5 gives (5&3)+1 = 2, so the spacing becomes 476.
   */
  public void fillValues(long base, int step) {
    for (int index = 0; index < 6; ++index) {
      long value = base + (index - (phase - 1)) * (238 * ((step & 3) + 1));
      values[index] = value;
    }
  }

  // Reads a count and a bit width, then that many values; values above the mask become negative.
  public static int[] unpackInts(int start, String text) {
    int pos = start;
    // Characters are read as plain numbers. A width of 4 gives mask 15, so char 20 becomes 15-20 =
    // -5.
    int count = text.charAt(pos++);
    int mask = (1 << text.charAt(pos++)) - 1;
    int[] result = new int[count];
    for (int i = 0; i < count; ++i) {
      int value = text.charAt(pos++);
      result[i] = value > mask ? mask - value : value;
    }
    return result;
  }

  // Looks the key up in a flat list of key/value pairs.
  public static int lookupPair(int key) {
    boolean found = false;
    int i;
    // Only even positions are keys. A missing key returns 0, which looks the same as a stored 0.
    for (i = 0; i < levelCounts.length; i += 2) {
      if (levelCounts[i] == key) {
        found = true;
        break;
      }
    }
    return found ? levelCounts[i + 1] : 0;
  }


  public int getQueueSize() {
    return parentGame.clearQueue();
  }


  public void drawBytes(Graphics g, byte[] data, int off, int len) {
    drawByteRange(g, data, off, len, clipHeight, 0);
  }

  /**
   * Draws the bar, then a 2-pixel stripe after a 1-pixel gap, then a 1-pixel line after another
   * gap. With x=10 and w=20, these cover 10 to 29, 31 to 32, and 34.
   */
  private static void drawFrame(Graphics g, int x, int y, int w, int h, int color) {
    g.setColor(color);
    g.fillRect(x, y, w, h);
    g.fillRect(x + w + 1, y, 2, h);
    g.fillRect(x + w + 4, y, 1, h);
  }

  private static void drawBox(Graphics g, int x, int y, int textIndex, long value, int h, int w, int color1, int color2) {
    drawFrame(g, x, y, w, h, color1);
    (screens[0]).drawChars(g, x + 1, y - 3, messages[textIndex].bytes);
    // The second frame sits one pixel below the first. Both texts are drawn 3 pixels above their
    // own frame.
    y += h + 1;
    drawFrame(g, x, y, w, h, color2);
    drawValue(g, 1 + x, y - 3, value);
  }




}
