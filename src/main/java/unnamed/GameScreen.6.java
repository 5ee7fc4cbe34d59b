/*
 * Draws on-screen indicators, a path overlay and clipped sprite frames on a MIDP canvas, and holds
 * the tables these read. Most state is static and shared by every instance. initialize sets the
 * screen size, centre, image slots, the margins table and the angle table, so it must run before
 * the drawing methods. Each instance keeps a frame table in bitShorts, six shorts per frame, that
 * drawFrame and getPartStat read. Text goes through screens[0] and numbers through screens[1], so
 * those must be filled before drawHeader or drawBar is called.
 */
package unnamed;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {
    private static final long[] longValues;
    private static final byte[] byteTable;
    private static final long[] longTable;
    public static final long[][] longTables;
    public static final long[] longConstants;
    public static final short[] shortValues;
    public static final int[] intTable;
    public static final int[][][] codes;
    public static final int[][] stripeColors;
    private static boolean paused;
    private static boolean busy;
    private static byte[] scratch;
    /**
     * Translation for the path in drawPath; it is set there from centerX, centerY and the box size
     * on every call.
     */
    private static int originX;
    /**
     * Horizontal shift added to every x coordinate drawPath draws, with no matching shift in y.
     */
    private static int scrollOffset;
    private static int step;
    private static int levelNumber;
    private static int originY;
    public static int correctIndex;
    public static int[] intBuffer;
    public static int[] auxInts;
    public static short[] shortBuffer;
    public static int[] bufferInts;
    public static int[] indexes;
    public static GameScreen[] screens;
    public static long accumulatedTime;
    public static byte[] activeFlags;
    public static int[] blockIndex;
    public static int[][] choiceTargets;
    public static byte[] countLabel;
    public static boolean changed;
    public static GameScreen currentScreen;
    public static int[] delayTable;
    public static boolean drawEnabled = true;
    public static boolean enabledFlag = true;
    public static short[] angleTable;
    public static int[] alphas;
    /**
     * Mixed table filled by initialize: entries 4, 5 and 6 are pixel offsets or a count, the
     * others are RGB colours.
     */
    public static int[] margins;
    public static int[] bounds;
    public static int clipHeight;
    public static int baseY;
    public static int cursor;
    public static int centerX;
    public static int screenHeight;
    public static int boxWidth;
    public static int imageCount;
    public static int boxHeight;
    public static int activeFont;
    public static int baseLine;
    public static int screenWidth;
    public static int buffCount;
    public static int bulletCount;
    public static int centerY;
    public static int phase;
    public static GameCanvas canvas;
    public static Image[] images;
    public static Message[] messages;
    public static byte[] spareBytes;
    public static int[] randomValues;
    public static boolean keepArrays;
    public static int[] resetValues;
    private int[][][] cellCounts;
    private int[][] edgeGrid;
    private int[][] bestScores;
    private Image image;
    public int charWidth;
    public int angle;
    public int flashed;
    /**
     * Frame records read by drawFrame and getPartStat, six shorts each starting at index 1 + 6 *
     * frame; a first value of -2 marks a frame built from other frames.
     */
    public short[] bitShorts;
    public byte[] bitBytes;
    /**
     * Row index into codes for getPartCount, getPartX and getPartY; drawHeader and getLevelHeight
     * also read it as a text height.
     */
    public int columnCount;
    public short[] dropShorts;
    public int amplitude;
    public int choice;
    public int changedIndex;
    public int colIndex;
    public boolean confirmed;
    public int sweepOffset;
    public boolean hasExtra;
    public int current;
    public int[] indices;
    public int itemHeight;
    public int bgColor;
    public int hitCount;
    public boolean dirty;
    public int frame;
    public short[] defaultShorts;
    public byte[] defaultBytes;
    public int sizeFactor;
    public short[] activeShorts;
    public int lapCount;
    /**
     * Frame count: drawFrame wraps any index at or above it back into range.
     */
    public int stepCount;

    /**
     * Example: with width 128 and margins[4] = 4 the bar is 120 pixels wide, so 50 percent fills
     * 60 pixels; integer division truncates, and 0 percent fills nothing.
     */
    public void drawBar(Graphics graphics, int progressPercent, boolean withLabel) {
        int x = GameScreen.margins[4];
        int y = GameScreen.screenHeight - GameScreen.margins[5];
        int width = GameScreen.screenWidth - x - x;
        graphics.setColor(GameScreen.margins[8]);
        // A 3-pixel-tall backing rectangle, one pixel larger on every side than the 1-pixel
        // progress line drawn inside it.
        graphics.fillRect(x - 1, y - 1, width + 2, 3);

        graphics.setColor(0xA0A0A0);
        graphics.fillRect(x, y, width * progressPercent / 100, 1);

        if (GameScreen.screens != null && GameScreen.screens[0] != null && withLabel) {
            // activeFont is forced to 0 between saveActive and restoreActive, so the label is
            // drawn through screens[0].
            saveActive();
            GameScreen.activeFont = 0;
            GameScreen.screens[GameScreen.activeFont].drawMessage(graphics, x + 2, y - 12, GameScreen.messages[7]);
            restoreActive();
        }
    }

    /**
     * Draws up to two right-aligned label rows with a value box at x = 103; each row is drawn only
     * when its flag is set, and the second row moves down if the first was drawn.
     */
    public static void drawHeader(Graphics graphics, int count, int level) {
        if (GameScreen.enabledFlag || GameScreen.drawEnabled) {
            // screens[0].columnCount is used here as the text height that places the value under
            // its label.
            int h = GameScreen.screens[0].columnCount;
            int x = ((Canvas) GameScreen.canvas).getWidth() - 2;

            graphics.setColor(0x000000);
            int y = 1;

            if (GameScreen.enabledFlag) {
                // The value sits one text height plus 2 pixels below the label row at y = 1.
                y = 1 + (h + 2);
                int labelLeft = x - GameScreen.screens[0].measureText(GameScreen.messages[15]) - 1;
                graphics.fillRect(labelLeft, 4, ((Canvas) GameScreen.canvas).getWidth() - labelLeft, 7);
                GameScreen.screens[0].drawGlyphs(graphics, x - GameScreen.screens[0].measureText(GameScreen.messages[15]), 1, GameScreen.messages[15].bytes);
                // blinks while the current level is shown in levelMode 3
                if (level != GameScreen.levelNumber || GameScreen.currentScreen.levelMode != 3 || (GameScreen.accumulatedTime & 511) >= 256) {
                    graphics.fillRect(103, y + 3, ((Canvas) GameScreen.canvas).getWidth() - 104 + 1, 7);
                    GameScreen.screens[1].drawNumber(graphics, 103 + 1, y, level, 1);
                    GameScreen.screens[0].drawGlyphs(graphics, 103 + 1 + 8, y, GameScreen.scratch);
                }
                // Moves y past the first block so the second label starts below it.
                y += 12 + 8;
            }

            if (GameScreen.drawEnabled) {
                int valueY = y + (h + 2);
                int labelLeft = x - GameScreen.screens[0].measureText(GameScreen.messages[14]) - 1;
                graphics.fillRect(labelLeft, y + 3, ((Canvas) GameScreen.canvas).getWidth() - labelLeft, 7);
                GameScreen.screens[0].drawGlyphs(graphics, x - GameScreen.screens[0].measureText(GameScreen.messages[14]), y, GameScreen.messages[14].bytes);

                graphics.fillRect(103, valueY + 3, ((Canvas) GameScreen.canvas).getWidth() - 104 + 1, 7);
                // Counts below 1 are shown as 1.
                if (count >= 1) {
                    GameScreen.screens[1].drawNumber(graphics, 103 + 1, valueY, count, 1);
                } else {
                    GameScreen.screens[1].drawNumber(graphics, 103 + 1, valueY, 1, 1);
                }
                GameScreen.screens[0].drawGlyphs(graphics, 103 + 1 + 8, valueY, GameScreen.countLabel);
            }
        }
    }

    /**
     * loadShape runs first and coordinates come from this.indices as x,y pairs; the box is centred
     * on centerX and 10 pixels below centerY.
     */
    public void drawPath(Graphics graphics, int index) {
        loadShape(index);
        int shiftX = GameScreen.centerX - (GameScreen.boxWidth >> 1);
        int shiftY = GameScreen.centerY - (GameScreen.boxHeight >> 1) + 10;
        GameScreen.originX = shiftX;
        GameScreen.originY = shiftY;
        int[] coords = this.indices;
        if (GameScreen.changed) {
            int px = coords[0];
            int py = coords[1];
            if (0 == 0) {
                // shadow line
                graphics.setColor(0xC0C0C0);
                for (int i = 2; i < coords.length; i = i + 2) {
                    // Each segment joins the previous point to the next pair, so an odd trailing
                    // value would read past the array.
                    graphics.drawLine(GameScreen.originX + px + GameScreen.scrollOffset, GameScreen.originY + py, GameScreen.originX + coords[i] + GameScreen.scrollOffset, GameScreen.originY + coords[i + 1]);
                    px = coords[i];
                    py = coords[i + 1];
                }
            }
            graphics.setColor(0xFFFFFF);
            px = coords[0];
            py = coords[1];
            for (int i = 2; i < coords.length; i = i + 2) {
                // Drawn one pixel to the right of the shadow.
                graphics.drawLine(GameScreen.originX + px + 1 + GameScreen.scrollOffset, GameScreen.originY + py, GameScreen.originX + coords[i] + 1 + GameScreen.scrollOffset, GameScreen.originY + coords[i + 1]);
                px = coords[i];
                py = coords[i + 1];
            }
            px = coords[0];
            py = coords[1];
            graphics.setColor(0xAD14);
            // Marks the first point with a 4x4 square centred on it.
            graphics.fillRect(GameScreen.originX + px - 2 + GameScreen.scrollOffset, GameScreen.originY + py - 2, 4, 4);
        }
    }

    /**
     * Draws frame index with its anchor at (x, y), using inputAngle as the transform; it does
     * nothing when no image is set.
     */
    public void drawFrame(Graphics graphics, int x, int y, int index, int inputAngle) {
        if (image != null) {
            if (index < stepCount) {
                if (index < 0) {
                    index = 0;
                }
            } else {
                // Example: with stepCount 150, index 152 wraps to 2 and its record starts at 1 + 6
                // * 2 = 13.
                index = index % stepCount;
            }
            int offset = 1 + 6 * index;
            int px = bitShorts[offset++];
            if (px == -2) {
                // composite frame: up to five sub-frame ids, ended by -1
                for (int i = offset; i < offset + 6 - 1; i++) {
                    int id = bitShorts[i];
                    if (id == -1) break;
                    drawFrame(graphics, x, y, id, 0);
                }
                return;
            }

            int py = bitShorts[offset++];
            int w = bitShorts[offset++];
            int h = bitShorts[offset++];
            // The fifth and sixth values are anchor offsets subtracted from the drawing position.
            x = x - bitShorts[offset++];
            y = y - bitShorts[offset++];

            int gw = image.getWidth();
            int gh = image.getHeight();

            // ax and ay become the frame's top-left inside the transformed whole image, so drawing
            // the full image at (x - ax, y - ay) lines the frame up with the clip.
            int ax = px;
            int ay = py;
            int clipW = w;
            int clipH = h;
            // Nokia DirectGraphics transforms: rotations, 8192 horizontal flip, 16384 vertical flip
            switch (inputAngle) {
                case 90:
                    ax = py;
                    ay = gw - px - w;
                    clipW = h;
                    clipH = w;
                    break;
                case 180:
                    ax = gw - px - w;
                    ay = gh - py - h;
                    break;
                case 270:
                    ax = gh - py - h;
                    ay = px;
                    clipW = h;
                    clipH = w;
                    break;
                case 8192:
                    // Horizontal flip mirrors x: with gw 64, px 10 and w 16, ax = 64 - 10 - 16 =
                    // 38.
                    ax = gw - px - w;
                    break;
                // 8282 is 8192 + 90 and 8462 is 8192 + 270, so these pair the flip with a
                // rotation; both swap the clip width and height like 90 and 270.
                case 8282:
                    ax = gh - py - h;
                    ay = gw - px - w;
                    clipW = h;
                    clipH = w;
                    break;
                case 8462:
                    ax = py;
                    ay = px;
                    clipW = h;
                    clipH = w;
                    break;
                case 16384:
                    ay = gh - py - h;
                    break;
                default:
                    break;
            }

            // clipRect only narrows the clip, so the old clip is saved here and restored after
            // drawing or later drawing would stay cut to this frame.
            int clipSaveX = graphics.getClipX();
            int clipSaveY = graphics.getClipY();
            int clipSaveW = graphics.getClipWidth();
            int clipSaveH = graphics.getClipHeight();

            graphics.clipRect(x, y, clipW, clipH);

            DirectUtils.getDirectGraphics(graphics).drawImage(
            		image,
            		x - ax,
            		y - ay,
            		Graphics.TOP | Graphics.LEFT,
            		inputAngle
            		);

            graphics.setClip(clipSaveX, clipSaveY, clipSaveW, clipSaveH);
        }
    }

        GameScreen.margins[0] = 0xFFFFFF;
        GameScreen.margins[1] = 0x000000;
        GameScreen.margins[2] = 0x000000;
        GameScreen.margins[8] = 0xDDDDDD;
        GameScreen.margins[9] = 0x5555FF;
        GameScreen.margins[3] = 0x000000;

        GameScreen.baseY = 15;
        GameScreen.clipHeight = host.bottomLimit() - 14;
        // bounds is replaced here with 3 entries, not imageCount.
        GameScreen.bounds = new int[3];
        chooseMode();
    }

    /**
     * Returns value k (0 x, 1 y, 2 width, 3 height, 4 and 5 anchor offsets, by drawFrame's reading
     * order) of frame type; for a composite frame it recurses into its parts.
     */
    private int getPartStat(int type, int k) {
        int offset = 1 + 6 * type;
        int value = bitShorts[offset + k];
        if (bitShorts[offset] == -2) {
            // composite frame: the width spans all parts, other values come from the first part
            switch (k) {
                // Height of a composite is the span from the highest part top (minus its y anchor)
                // to the lowest part bottom: parts with anchor 10 height 20 and anchor 4 height 30
                // span -10 to 26, giving 36.
                case 3:
                    int min = -getPartStat(bitShorts[offset + 1], 5);
                    int max = getPartStat(bitShorts[offset + 1], 3) + min;
                    for (int i = 2; i < 6 && bitShorts[offset + i] != -1; i += 1) {
                        int top = -getPartStat(bitShorts[offset + i], 5);
                        int bottom = getPartStat(bitShorts[offset + i], 3) + top;
                        if (top < min) {
                            min = top;
                        }
                        if (max < bottom) {
                            max = bottom;
                        }
                    }
                    value = max - min;
                    break;
                default:
                    value = getPartStat(bitShorts[offset + 1], k);
                    break;
            }
        }
        return value;
    }

    /**
     * Three one-pixel rows coloured from stripeColors[style][0..2], inset by margins[4] on both
     * sides; style must index a row with at least three colours.
     */
    public void drawStripe(Graphics graphics, int y, int style) {
        int x = GameScreen.margins[4];
        int[] colors = GameScreen.stripeColors[style];
        for (int row = 0; row < 3; row++) {
            graphics.setColor(colors[row]);
            graphics.fillRect(x, y + row, GameScreen.screenWidth - x - x, 1);
        }
    }

    public void resetState() {
        colIndex = 0;
        current = 0;
        bgColor = 0;
        choice = 0;
        lapCount = 0;
        hitCount = 0;
        angle = 0;
        flashed = 0;
        itemHeight = 0;
        charWidth = 400;
        stepCount = 150;
        sweepOffset = 500;
        changedIndex = 500;
        amplitude = 0;

        // Restores the active tables to the instance defaults.
        activeShorts = defaultShorts;
        bitShorts = dropShorts;

        int[] lapSegments = new int[] {138, 142, 144, 170, 118, 141, 149, 173, 158};
        // GameCanvas.difficulty must be 0..8 to index this table.
        columnCount = lapSegments[GameCanvas.difficulty];
        for (int i = 0; i < GameScreen.randomValues.length; i++) {
            // The argument rises by one every four slots: slots 0-3 pass 2, slots 4-7 pass 3.
            GameScreen.randomValues[i] = GameCanvas.nextValue(2 + (i >> 2));
        }
        GameScreen.resetValues = new int[sizeFactor * 1];
        for (int i = 0; i < GameScreen.resetValues.length; i += 1) {
            GameScreen.resetValues[i] = 0;
        }
        for (int i = 1; i <= 100; i += 1) {
            // Fills slots 1..100, leaving slot 0 untouched, so indexes and bufferInts need at
            // least 101 entries; bufferInts[3] = 10000 / 3 = 3333.
            GameScreen.indexes[i] = (100 - i) * sizeFactor;
            GameScreen.bufferInts[i] = 10000 / i;
        }
        // Only slots above 4 are written: with sizeFactor 20, slot 19 gets 62 * (19 - 10) = 558; a
        // sizeFactor of 5 or less writes nothing.
        for (int i = sizeFactor - 1; i > 4; i -= 1) {
            GameScreen.auxInts[i] = 62 * (i - (sizeFactor >> 1));
        }
        GameScreen.correctIndex = 0;
    }

    public void clearCaches() {
        columnCount = 0;
        bgColor = 0;
        frame = 0;
        amplitude = 1;
        GameScreen.phase = 6;
        hasExtra = false;
        dirty = false;
        // bestScores and edgeGrid need at least codes.length rows; bestScores rows are kept when
        // keepArrays is set.
        for (int i = 0; i < GameScreen.codes.length; i++) {
            if (!GameScreen.keepArrays) {
                for (int j = 0; j < bestScores[i].length; j++) {
                    bestScores[i][j] = 0;
                }
            }
            for (int j = 0; j < edgeGrid[i].length; j++) {
                edgeGrid[i][j] = 0;
            }
        }
        for (int i = 0; i < cellCounts.length; i++) {
            for (int j = 0; j < cellCounts[i].length; j++) {
                for (int k = 0; k < cellCounts[i][j].length; k++) {
                    cellCounts[i][j][k] = 0;
                }
            }
        }
        confirmed = false;
    }

    public int getPartCount(int type) {
        // Each entry has a 3-int header and then 3 ints per part, so length 12 gives 3 parts.
        return (GameScreen.codes[columnCount][type].length - 3) / 3;
    }

    public int getPartX(int type) {
        // Header value 1 of the entry; getPartY reads header value 2.
        return GameScreen.codes[columnCount][type][1];
    }

    public int getPartY(int type) {
        return GameScreen.codes[columnCount][type][2];
    }

    public static int getFrameLength(int index) {
        // Number of entries in codes row index.
        return GameScreen.codes[index].length;
    }

    public static int getLevelHeight(int index) {
        return GameScreen.screens[index].columnCount;
    }

    public int getStateValue(int k) {
        // Returns the width value of frame k.
        return getPartStat(k, 2);
    }

    public GameScreen(boolean smallFont, boolean condensed, boolean semiBold, boolean underline) {
        this(false, false);
    }
}
