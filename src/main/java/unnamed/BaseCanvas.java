package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu engine GameView extends: the menu rows, the cursor, the per-frame key handling, the
 * frame of each menu paint (background, title and soft keys, row layout, page), the fonts and the
 * screen metrics. A row of rows is laid out as GameView.menuTable describes.
 */
public abstract class BaseCanvas {
    // Font slots: 0 small, 1 big, 2 the selected entry's font.
    public static final int fontSmall = 0;
    public static final int fontBig = 1;
    public static final int topRow = 0;
    public static final int midRow = 1;
    public static final int bottomRow = 2;
    // Widest line, in pixels, handed to the font's paragraph drawer (it divides by the glyph width).
    public static final int textBoxWidth = 180;
    // The value column of main-menu items, read by no command.
    public static final int noValue = -1;
    // round(256 * sin d) for d = 0..90; init expands it into sinTable.
    private static final short[] sinValues = {0, 4, 9, 13, 18, 22, 27, 31, 36, 40, 44, 49, 53, 58, 62, 66, 71, 75,
        79, 83, 88, 92, 96, 100, 104, 108, 112, 116, 120, 124, 128, 132, 136, 139, 143, 147, 150, 154, 158, 161, 165,
        168, 171, 175, 178, 181, 184, 187, 190, 193, 196, 199, 202, 204, 207, 210, 212, 215, 217, 219, 222, 224, 226,
        228, 230, 232, 234, 236, 237, 239, 241, 242, 243, 245, 246, 247, 248, 249, 250, 251, 252, 253, 254, 254, 255,
        255, 255, 256, 256, 256, 256};
    public static short[] sinTable = new short[450];
    public static Layout[] layouts;
    public static int activeFont;
    private static int savedFont;
    public static int language;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    public static int imageCount;
    public static Image[] images;
    public static int[][] rows;
    public static int rowIndex;
    public static int cursor;
    private static int savedRow;
    private static int savedCursor;
    /*
     * [0..3], [7..11] colours, [4] margin, [5] gap, [6] number of animated items.
     */
    public static int[] palette;
    public static int count;
    public static int[] rowCursors;
    public static int[] rowOffsets;
    public static int scrollY;
    public static boolean moreBelow;
    public static boolean moreAbove;
    // Item animation: colour, slide, state (1 selected, 2 fading, 0 settled) and start delay.
    public static int[] itemColors;
    public static int[] alphas;
    public static byte[] activeFlags;
    public static byte[] fadeTimers;
    public static int cycleIndex;
    public byte[] boxLine;
    public byte[] lineBuffer;

    public abstract void runCommand(int command);

    public abstract void drawScreen(Graphics g, int screen);

    public abstract void drawMenuRow(Graphics g, int[] row);

    public abstract void drawTitle(Graphics g);

    public abstract void drawBackground(Graphics g);

    /**
     * imageSlots sizes the image slots and table supplies rows; rowCursors gets one entry per row.
     */
    public void init(Engine screen, int imageSlots, int[][] table, int items) {
        BaseCanvas.screenWidth = Engine.width;
        BaseCanvas.screenHeight = Engine.height;
        BaseCanvas.centerX = BaseCanvas.screenWidth / 2;
        BaseCanvas.centerY = BaseCanvas.screenHeight / 2;

        BaseCanvas.imageCount = imageSlots;
        BaseCanvas.images = new Image[BaseCanvas.imageCount];
        BaseCanvas.rowOffsets = new int[BaseCanvas.imageCount];
        BaseCanvas.rows = table;

        BaseCanvas.palette = new int[12];
        // Colour entries 0, 1, 2, 3, 8 and 9 are overwritten by GameView.init, so only the later
        // values stay.
        BaseCanvas.palette[0] = 0x000000;
        BaseCanvas.palette[1] = 0xFFFFFF;
        BaseCanvas.palette[11] = 0xFFFF00;
        BaseCanvas.palette[2] = 0xFFFFFF;
        BaseCanvas.palette[3] = 0xFFFFFF;
        BaseCanvas.palette[4] = 4;
        BaseCanvas.palette[5] = 3;
        BaseCanvas.palette[6] = items;
        BaseCanvas.palette[7] = 0x000000;
        BaseCanvas.palette[8] = 0xFFFFFF;
        BaseCanvas.palette[9] = 0x0080F0;
        BaseCanvas.palette[10] = 0x505050;
        BaseCanvas.activeFont = 0;

        BaseCanvas.count = BaseCanvas.palette[6];
        // Builds a 450-entry table from the 91 values of sinValues: entries 90..179 mirror the
        // first quarter and 180..359 negate the first half, e.g. sinTable[135] = sinValues[45].
        // The extra 360..449 repeat 0..89, so index + 90 stays in range for any angle below 360.
        for (int i = 0; i < 90; i++) {
            BaseCanvas.sinTable[i] = BaseCanvas.sinValues[i];
            BaseCanvas.sinTable[i + 90] = BaseCanvas.sinValues[90 - i];
            BaseCanvas.sinTable[i + 180] = (short) -BaseCanvas.sinValues[i];
            BaseCanvas.sinTable[i + 270] = (short) -BaseCanvas.sinValues[90 - i];
            BaseCanvas.sinTable[i + 360] = BaseCanvas.sinValues[i];
        }
        BaseCanvas.itemColors = new int[BaseCanvas.count + 1];
        BaseCanvas.alphas = new int[BaseCanvas.count + 1];
        BaseCanvas.activeFlags = new byte[BaseCanvas.count + 1];
        BaseCanvas.fadeTimers = new byte[BaseCanvas.count + 1];

        BaseCanvas.rowCursors = new int[table.length];

        // The last colour entry gets palette[1] as it is before the colour overwrite, i.e.
        // 0xFFFFFF.
        BaseCanvas.itemColors[BaseCanvas.palette[6]] = BaseCanvas.palette[1];
        BaseCanvas.resetArrays();
        BaseCanvas.cursor = 0;
        BaseCanvas.activeFlags[0] = 1;

        BaseCanvas.rowIndex = 0;
        boxLine = new byte[512];
        lineBuffer = new byte[512];
    }

    public void onResume() {
        Engine.repaintNeeded = true;
    }

    /**
     * After this, fonts, the image slots, rowOffsets and rowCursors are null; init must run again
     * before the menu is used.
     */
    public void release() {
        rowCursors = null;
        for (int index = 0; index < imageCount; index++) {
            images[index] = null;
        }
        rowOffsets = null;
        layouts = null;
    }

    // The values start at 11, in groups of three per cursor: k 0 is the label, 1 the target, 2 the value.
    public static int selectedField(int k) {
        return rows[rowIndex][k + 11 + cursor * 3];
    }

    public static int state() {
        return rows[rowIndex][0];
    }

    /**
     * endDraw brings back the font saved here.
     */
    public static void beginDraw() {
        savedFont = activeFont;
    }

    public static void endDraw() {
        activeFont = savedFont;
    }

    public static void setFont(int font) {
        activeFont = font;
    }

    public static int margin() {
        return palette[4];
    }

    public static int gap() {
        return palette[5];
    }

    /**
     * Opens the row with state id n. The outgoing row's cursor is stored first, so that returning
     * to it restores the same position; rows with bit 4 in their flags always open at item 0.
     * When no row matches, the current row stays.
     */
    public final void openState(int n) {
        rowCursors[rowIndex] = cursor;
        int length = rows.length;
        for (int index = 0; index < length; index++) {
            if (rows[index][0] == n) {
                rowIndex = index;
                break;
            }
        }
        if ((rows[rowIndex][1] & 4) == 0) {
            cursor = rowCursors[rowIndex];
        } else {
            cursor = 0;
        }
        scrollY = 0;
        resetArrays();
        Engine.repaintNeeded = true;
    }

    // Remembers the current row and cursor before switching to the given state.
    public final void enterState(int n) {
        savedRow = rowIndex;
        savedCursor = cursor;
        this.openState(n);
    }

    // Returns to the row and cursor saved by enterState.
    public final void back() {
        rowIndex = savedRow;
        cursor = savedCursor;
    }

    // Returns to the menu saved by enterState and opens it again.
    public final void leaveMenu() {
        this.back();
        this.openState(state());
    }

    /**
     * Non-negative targets are states and negative ones are commands. The item animation is reset
     * after either path.
     */
    private void select(int target) {
        if (target >= 0) {
            this.enterState(target);
        } else {
            this.runCommand(target);
        }

        resetArrays();
    }

    private static void resetArrays() {
        for (int i = 0, pos = 2; i < count; i++, pos += 4) {
            fadeTimers[i] = ((byte)pos);
            itemColors[i] = itemColors[count];
            activeFlags[i] = 0;
            alphas[i] = 20;
        }

        activeFlags[cursor] = 1;
    }

    public void tick(int key) {
        int[] choice = rows[rowIndex];
        if (key == 2 && moreBelow) {
            scrollY -= 4;
        }

        if (key == 1 && moreAbove) {
            scrollY += 4;
            if (scrollY > 0) {
                scrollY = 0;
            }
        }

        // Navigation runs only when Engine.navKey is 1, and the flag is cleared at the end,
        // so one press makes one move or one action.
        if (Engine.navKey == 1) {
            int previousKey = 1;
            int nextKey = 2;
            boolean selectable;
            // Mode 4 turns off entry selection and fire. Mode 2 uses keys 4 and 8 in place of
            // 1 and 2 to move between entries.
            if (rows[rowIndex][10] != 4) {
                selectable = true;
            } else {
                selectable = false;
            }

            if (rows[rowIndex][10] == 2) {
                nextKey = 8;
                previousKey = 4;
            }

            int isPrevious = key == previousKey ? 1 : 0;
            if ((isPrevious & (selectable ? 1 : 0)) == 0) {
                int isNext = key == nextKey ? 1 : 0;
                if ((isNext & (selectable ? 1 : 0)) == 0) {
                    int isFire = (key & 16) == 16 ? 1 : 0;
                    if ((isFire & (selectable ? 1 : 0)) == 0) {
                        // With fire off, key 256 acts only when a left label is shown. It goes
                        // to slot 4's target, or to the selected entry's target when slot 4
                        // is 0.
                        if ((key & 256) == 256) {
                            if (choice[3] != 0) {
                                if (choice[4] != 0) {
                                    this.select(choice[4]);
                                } else {
                                    this.select(choice[12 + cursor * 3]);
                                }
                            }
                        } else if ((key & 512) == 512 && choice[5] != 0) {
                            // Key 512 acts only when a right label is shown. With no slot-6
                            // target it goes back and then resets the animation.
                            if (choice[6] != 0) {
                                this.select(choice[6]);
                            } else {
                                this.back();
                                resetArrays();
                            }
                        }
                    } else if (choice[8] == 0) {
                        if (choice[4] != 0) {
                            this.select(choice[4]);
                        }
                    } else {
                        this.select(choice[12 + cursor * 3]);
                    }
                } else if (cursor < rows[rowIndex][8] - 1) {
                    // The entry being left is marked 2 so it fades out, and the new one is
                    // marked 1 so it pulses.
                    activeFlags[cursor++] = 2;
                    activeFlags[cursor] = 1;
                }
            } else if (cursor != 0) {
                activeFlags[cursor--] = 2;
                activeFlags[cursor] = 1;
            }

            Engine.navKey = 0;
        }

        // Pulses the selected entry and fades released entries back toward the base color.
        for (int index = 0; index < count; ++index) {
            if (activeFlags[index] == 1) {
                int angle = cycleIndex;
                short level = sinTable[angle];
                cycleIndex += 8;
                if (cycleIndex > 180) {
                    cycleIndex = 0;
                }

                itemColors[index] = (level << 16) + (level << 8) & 16776960;
            } else if (activeFlags[index] == 2) {
                if (activeFlags[index] != itemColors[count]) {
                    int red = itemColors[index] >> 16 & 255;
                    int green = itemColors[index] >> 8 & 255;
                    int blue = itemColors[index] & 255;
                    int targetRed = itemColors[count] >> 16 & 255;
                    int targetGreen = itemColors[count] >> 8 & 255;
                    int targetBlue = itemColors[count] & 255;
                    // Each channel moves 16 toward the base color and is clamped there.
                    if (red < targetRed) {
                        red += 16;
                        if (red > targetRed) {
                            red = targetRed;
                        }
                    } else if (red > targetRed && (red = red - 16) < targetRed) {
                        red = targetRed;
                    }

                    if (green < targetGreen) {
                        green += 16;
                        if (green > targetGreen) {
                            green = targetGreen;
                        }
                    } else if (green > targetGreen && (green = green - 16) < targetGreen) {
                        green = targetGreen;
                    }

                    if (blue < targetBlue) {
                        blue += 16;
                        if (blue > targetBlue) {
                            blue = targetBlue;
                        }
                    } else if (blue > targetBlue && (blue = blue - 16) < targetBlue) {
                        blue = targetBlue;
                    }

                    itemColors[index] = (red << 16) + (green << 8) + blue;
                } else {
                    activeFlags[index] = 0;
                    itemColors[index] = itemColors[count];
                }
            }
        }

        for (int index = 0; index < count; ++index) {
            // fadeTimers count down a delay first. After that, alpha rises by 5 per call while it
            // is below 90.
            if (fadeTimers[index] == 0) {
                if (alphas[index] < 90) {
                    alphas[index] += 5;
                }
            } else {
                fadeTimers[index]--;
            }
        }

        if ((rows[rowIndex][1] & 1) == 1) {
            Engine.repaintNeeded = true;
        }
    }

    /**
     * Draws one menu frame: background, title and soft keys, the row's items and its page. With
     * Engine.repaintNeeded clear nothing is drawn; it is cleared at the end, so each request
     * produces a single frame.
     */
    public void paint(Graphics g) {
        if (!Engine.repaintNeeded)
            return;
        // Clearing the whole screen first means nothing from the previous frame shows through.
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        this.drawBackground(g);
        this.drawTitle(g);

        final int[] row = rows[rowIndex];
        beginDraw();
        activeFont = 0;
        // A choice count of zero skips the items.
        if (row[8] != 0) {
            this.drawMenuRow(g, row);
        }
        endDraw();
        // A page type of 0 means the row has no extra content.
        if (rows[rowIndex][7] != 0) {
            this.drawScreen(g, rows[rowIndex][7]);
        }

        Engine.repaintNeeded = false;
    }

    public int softkeyY() {
        // Screen height minus the gap and the height of the small font.
        return screenHeight - palette[5] - layouts[0].lineHeight;
    }

    public int leftSoftkeyX() {
        return palette[4];
    }

    // The right label is right-aligned: its width and the margin are taken from the screen width.
    public int rightSoftkeyX(int label) {
        return screenWidth - layouts[activeFont].width(Resources.labels[label]) - palette[4];
    }

    public int labelLeftX() {
        return palette[4];
    }

    public int valueRightX(Graphics g, String s) {
        return screenWidth - g.getFont().stringWidth(s) - palette[4];
    }

    /**
     * Centres the text across the full screen width, using the font chosen by activeFont.
     */
    public static void drawText(Graphics graphics, ByteText text, int y) {
        layouts[activeFont].drawLeft(graphics, screenWidth, y, text.bytes);
    }

    // Draws v in decimal at x with the given font; the width drawn is left in the font's lineWidth.
    public static void drawNumber(Graphics graphics, int v, int x, int y, int font) {
        Layout digits = layouts[font];
        byte[] digitBuffer = new byte[10];
        int digitCount = 0;
        int digitsWidth = 0;
        // digits are collected least significant first, then drawn in reverse
        do {
            digitBuffer[digitCount++] = (byte) (0x30 + v % 10);
            v /= 10;
        } while (v != 0);
        do {
            digitsWidth += digits.drawChar(graphics, x + digitsWidth, y, digitBuffer[--digitCount]);
        } while (digitCount > 0);
        digits.lineWidth = digitsWidth;
    }

    // draws a time given in milliseconds as mm:ss.cc
    public static void drawTime(Graphics graphics, long time, int x, int y, int font) {
        Layout digits = layouts[font];
        long centis = time / 10;
        long totalMinutes = centis / 6000;
        long seconds = centis / 100 - totalMinutes * 60;
        long minutes = totalMinutes % 100;
        x += digits.drawChar(graphics, x, y, (byte) (minutes / 10 + 48));
        x += digits.drawChar(graphics, x, y, (byte) (minutes % 10 + 48));
        x += digits.drawChar(graphics, x, y, (byte) 58);
        x += digits.drawChar(graphics, x, y, (byte) (seconds / 10 + 48));
        x += digits.drawChar(graphics, x, y, (byte) (seconds % 10 + 48));
        x += digits.drawChar(graphics, x, y, (byte) 46);
        long hundredths = centis - seconds * 100 - totalMinutes * 6000;
        x += digits.drawChar(graphics, x, y, (byte) (hundredths / 10 + 48));
        digits.drawChar(graphics, x, y, (byte) (hundredths % 10 + 48));
    }
}
