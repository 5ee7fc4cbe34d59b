package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The bitmap font. Glyphs are frames of a Sprite frame sheet (a type-11 record): a byte maps to
 * a frame through toCharIndex, and each drawn glyph advances x by its frame width plus offsetX.
 * Text is a zero-ended byte string; code 124 ('|') is never drawn, and inside wrapped text it
 * breaks the line. BaseCanvas.layouts holds three references to one Layout.
 */
public final class Layout {
    /**
     * Extra glyphs for bytes from 96 up, in frame order from 64.
     */
    public static int[] glyphCodes;
    /**
     * Top clip of drawBox: lines above it are not drawn.
     */
    public static int clipTop;
    /**
     * Bottom clip of drawBox: lines reaching it are not drawn.
     */
    public static int clipBottom;
    private Sprite sprite;
    /**
     * Letter spacing, added to every glyph's advance.
     */
    public int offsetX;
    public int charWidth;
    /**
     * Written by callers only.
     */
    public int lineCount;
    public int angle;
    /**
     * Alignment mode for text (0 left, 1 centred, 2 right).
     */
    public int align;
    public byte[] lineBytes;
    public int lineHeight;
    /**
     * The widest line drawn by the last drawBox or drawText call.
     */
    public int textWidth;
    public boolean proportional;
    public int lineIndex;
    /**
     * Width of the last line drawn or measured.
     */
    public int lineWidth;
    public int transform;

    public Layout() {
        proportional = true;
        lineBytes = new byte[128];
    }

    /**
     * sheet is the Sprite the loader decoded from the font's type-11 record. The low four bits
     * of flags give angle.
     */
    public void load(Object sheet, int charWidth, int lineHeight, int flags) {
        sprite = (Sprite) sheet;
        angle = flags & 15;
        this.charWidth = charWidth;
        this.lineHeight = lineHeight;
        transform = 0;
    }

    /**
     * Centres the text on x by moving it left by half its measured width, e.g. x=100 with width 40
     * draws from 80. Returns y advanced by one line height, lineHeight.
     */
    public int drawCentered(Graphics g, int x, int y, byte[] text) {
        lineWidth = measureText(text);
        draw(g, x - (lineWidth >> 1), y, text);
        return y + lineHeight;
    }

    public int drawLeft(Graphics g, int x, int y, byte[] text) {
        lineWidth = measureText(text);
        // The subtraction runs before the shift, so the start is (x - lineWidth) >> 1, e.g. x=100
        // with width 40 draws from 30.
        draw(g, x - lineWidth >> 1, y, text);
        return y + lineHeight;
    }

    /**
     * Needs a zero byte to end the text, or the scan runs past the array. Width comes from summing
     * drawChar results into lineWidth, and code 124 is never drawn.
     */
    public int draw(Graphics g, int x, int y, byte[] text) {
        int index = 0;
        lineWidth = 0;
        int offset = 0;
        // Modes 1 and 2 move the start left by half or all of the measured width, so x becomes the
        // centre or the right edge.
        switch (align) {
            case 1:
                offset = -(measureText(text) >> 1);
                break;

            case 2:
                offset = -measureText(text);
                break;

            default:
                break;
        }
        // At 270 the characters stack downward using drawChar's returned advance as the y step,
        // and x - lineHeight is returned. Angles 90 and 180 draw nothing and return 0.
        switch (angle) {
            case 90:
            case 180:
                return 0;

            case 270:
                for (; text[index] != 0; index++) {
                    if (text[index] != 124) {
                        y += drawChar(g, x + offset, y, text[index]);
                    }
                }
                return x - lineHeight;

            default:
                for (; text[index] != 0; index++) {
                    if (text[index] != 124) {
                        lineWidth += drawChar(g, x + lineWidth + offset, y, text[index]);
                    }
                }
                return y + lineHeight;
        }
    }

    public int draw(Graphics g, int x, int y, ByteText text) {
        return draw(g, x, y, text.bytes);
    }

    /**
     * Draws label number index.
     */
    public int drawIcon(Graphics g, int x, int y, int index) {
        return draw(g, x, y, Resources.labels[index].bytes);
    }

    public int width(ByteText text) {
        return measureText(text.bytes);
    }

    /**
     * Lays text into a box and returns the index of the first byte not drawn, so a caller can pass
     * it back as start for the next page.
     */
    public int drawText(Graphics g, int x, int y, int maxWidth, int maxHeight, byte[] text, int start) {
        int ch;
        int pos;
        int width;
        int lineLen;
        int i = 0;
        lineIndex = 0;
        textWidth = 0;
        // alignment markers before the start position still apply
        for (; i < start; i++) {
            ch = text[i];
            if (ch == 125) {
                align = 2;
                continue;
            }
            if (ch == 126) {
                align = 1;
            } else if (ch == 123) {
                align = 0;
            }
        }

        int k = start;
        int end;
        // end becomes the index of the terminating zero byte.
        for (end = start; text[k++] != 0; end++) ;
        int w = y;
        for (; start < end; ) {
            pos = start;
            width = 0;
            lineLen = 0;
            do {
                // A line stops once the summed width reaches maxWidth. lineLen then holds the
                // offset of the last space seen, or stays 0 if none was seen.
                if (width >= maxWidth)
                    break;
                if (pos >= end) {
                    lineLen = pos - start;
                    break;
                }
                ch = text[pos];
                boolean flag = false;
                if (ch == 123) {
                    flag = true;
                    align = 0;
                } else if (ch == 125) {
                    flag = true;
                    align = 2;
                } else if (ch == 126) {
                    flag = true;
                    align = 1;
                }
                if (!flag) {
                    // '|' forces a line break, a space is a possible break point
                    if (ch == 124) {
                        lineLen = pos - start;
                        break;
                    }
                    if (ch == 32)
                        lineLen = pos - start;
                    // When proportional is set, a zero-width glyph counts as half a character,
                    // e.g. charWidth 8 and offsetX 1 add 5.
                    int glyph = sprite.measure(toCharIndex((byte) ch));
                    if (glyph == 0 && proportional)
                        width += (charWidth >> 1) + offsetX;
                    else
                        width += glyph + offsetX;
                }
                pos++;
            } while (true);
            int j = 0;
            // The line is copied into lineBytes without separators, so lineBytes must fit the
            // longest line plus its terminator.
            for (int idx = start; idx < start + lineLen; idx++)
                if (idx < end && !isSeparator(text[idx])) {
                    lineBytes[j] = text[idx];
                    j++;
                }

            start += lineLen;
            lineBytes[j] = 0;
            // Skips the space or separator that ended the line, so the next line does not begin
            // with it.
            if (start < end && (text[start] == 32 || isSeparator(text[start])))
                start++;
            // Stops before a line that would cross y + maxHeight, e.g. y=0, maxHeight 40,
            // lineHeight 12 draws at 0, 12 and 24, then stops at 36. start is moved back by
            // lineLen + 1.
            if (w + lineHeight >= y + maxHeight) {
                start = (start - lineLen) - 1;
                break;
            }
            // Centred lines anchor at the middle of the box and right-aligned lines at its right
            // edge, and draw applies the width offset itself.
            int lineX;
            if (align != 0) {
                if (align == 1)
                    lineX = x + (maxWidth >> 1);
                else
                    lineX = x + maxWidth;
            } else {
                lineX = x;
            }
            draw(g, lineX, w, lineBytes);
            w += lineHeight;
        }

        return start;
    }

    /**
     * maxChars / charWidth gives the number of characters per line. Lines are spaced lineHeight +
     * 1 apart, only lines between clipTop and clipBottom are drawn, and textWidth ends up holding
     * the widest drawn line. The return value is the last line's y plus lineHeight.
     */
    public int drawBox(Graphics g, int x, int y, byte[] text, byte[] dest, int maxChars, boolean centered) {
        int count;
        int ch;
        lineIndex = 0;
        textWidth = 0;
        int maxWidth = maxChars / charWidth;
        int textLen = 0;
        int length = 0;
        int textIndex = 0;
        int lineEnd = 0;
        do {
            if (text[textIndex++] == 0)
                break;
            textLen++;
        } while (true);
        // Text no longer than one line is drawn once at y without splitting.
        if (textLen > maxWidth) {
            count = y;
            for (; length < textLen; length++) {
                lineEnd = lineEnd + maxWidth;
                // break at the last space within the line
                for (int p = length; p < length + maxWidth; p++) {
                    ch = p < textLen ? text[p] : 32;
                    if (ch == 32)
                        lineEnd = p;
                }

                int j = 0;
                for (int p = length; p < lineEnd; p++)
                    if (p < textLen) {
                        dest[j] = text[p];
                        j++;
                    }

                dest[j] = 0;
                if (lineEnd < textLen && text[lineEnd] == 32)
                    lineEnd++;
                // One less than lineEnd, because the loop's length++ brings it to lineEnd.
                length = lineEnd - 1;
                // For example, y=10, lineHeight 12 and lineIndex 2 give 36.
                count = y + (lineHeight + 1) * lineIndex;
                if (count >= clipTop && count + lineHeight < clipBottom) {
                    if (!centered) {
                        drawLeft(g, x, count, dest);
                    } else {
                        draw(g, x, count, dest);
                    }
                    lineWidth = measureText(dest);
                    if (lineWidth > textWidth)
                        textWidth = lineWidth;
                }
                lineIndex++;

            }
        } else {
            count = y;
            if (y >= clipTop && y + lineHeight < clipBottom) {
                if (centered) {
                    draw(g, x, y, text);
                } else {
                    drawLeft(g, x, y, text);
                }
                lineWidth = measureText(text);
                textWidth = lineWidth;
                lineIndex = 1;
            }
        }
        return count + lineHeight;
    }

    // Draws a decimal number, padded with leading zeros to at least minDigits digits.
    public int drawNumber(Graphics graphics, int x, int y, int value, int minDigits) {
        int divisor = 1;
        int digits = 0;

        // Counts digits by raising divisor past value. Example: 42 gives divisor 100 and 2 digits.
        while(divisor <= value) {
            divisor *= 10;
            ++digits;
        }

        // A value of 0 never enters the loop above, so it is given one digit and drawn as "0".
        if (digits == 0) {
            digits = 1;
        }

        int padding = 0;
        if (digits < minDigits) {
            padding = minDigits - digits;
        }

        for(int index = 0; index < padding; ++index) {
            this.lineBytes[index] = (byte)48;
        }

        for(int index = padding; index < digits + padding; ++index) {
            // Example for value 42 with minDigits 4: two '0' bytes are written, then divisor 10 gives
            // '4' and divisor 1 gives '2', forming "0042". The floor of 1 keeps the value-0 case from
            // dividing by zero.
            if ((divisor = divisor / 10) == 0) {
                divisor = 1;
            }

            byte digit = (byte)(value / divisor % 10 + 48);
            this.lineBytes[index] = digit;
        }

        // The terminating zero lets draw find the end. lineBytes must hold digits + padding + 1
        // bytes.
        this.lineBytes[digits + padding] = 0;
        return this.draw(graphics, x, y, this.lineBytes);
    }

    /**
     * Returns how far x should advance. Proportional fonts use the glyph frame width plus
     * offsetX, and a zero-width frame counts as half a cell. Fixed fonts return charWidth
     * with no spacing added.
     */
    public int drawChar(Graphics graphics, int x, int y, byte character) {
        int frame = toCharIndex(character);
        sprite.draw(graphics, x, y, frame, transform);
        if (proportional) {
            int width = sprite.measure(frame);
            if (width == 0) {
                width = charWidth >> 1;
            }
            return width + offsetX;
        }
        return charWidth;
    }

    // width of a zero-terminated text
    public int measureText(byte[] text) {
        int width = 0;
        // The loop stops only at a zero byte, so text without a terminator runs past the end of
        // the array.
        for (int index = 0; text[index] != 0; index++) {
            int frame = toCharIndex(text[index]);
            int frameWidth = sprite.measure(frame);
            // A fixed-width font still measures by each glyph's frame width here, not by charWidth
            // as drawChar does.
            if (frameWidth == 0 && proportional) {
                width += (charWidth >> 1) + offsetX;
            } else {
                width += frameWidth + offsetX;
            }
        }
        return width;
    }

    /**
     * Bytes below 32 and '|' give frame 0, 32..95 give frames 0..63, and a byte from 96 up gives
     * 64 plus its place in glyphCodes, or 64 plus the length of glyphCodes when it is not listed.
     */
    private static int toCharIndex(byte character) {
        int i = 0xFF & character;

        if ((i < 32) || (i == 124)) {
            return 0;
        }
        if (i >= 96) {
            int j;
            for (j = 0; j < glyphCodes.length; j++) {
                if (i == glyphCodes[j]) {
                  break;
                }
            }
            if (j < 0) {
                return 64;
            }
            return j + 64;
        }
        return i - '\040';
    }

    private static boolean isSeparator(byte value) {
        if (value != 124 && value != 123 && value != 125 && value != 126) {
            return false;
        }
        return true;
    }
}
