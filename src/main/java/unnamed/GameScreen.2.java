/*
 * Renders bitmap-font text and a scrolling scanline backdrop, and advances that backdrop once per
 * frame from a list of track events. The text methods all pass through drawLine, which walks a
 * zero-terminated byte string and adds up the widths returned by drawChar. drawWrapped and
 * drawParagraph split text into lines before drawing, and in-text codes 123, 126 and 125 switch
 * flashed between left, centred and right alignment. advance reads GameScreen2 speed and lap
 * progress, consumes (position, value) pairs from bitShorts, and fills colorBuffer, lineCount and
 * baseLevels. drawBackground reads those on its next call and rebuilds dirtyFlags from baseLevels.
 * Most state is static and shared by every instance.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;

public class GameScreen {
    private static final byte[] byteBuffer;
    private static final long[] longTable;
    /**
     * Colour pairs, picked by event codes at (code - base) * 2 and (code - base) * 2 + 1.
     */
    public static final int[] colorPairs;
    public static final int[][][] frameTables;
    /**
     * Sprite lists read in triples of (sprite, height offset, third argument) when band 0 wraps in
     * advance.
     */
    public static final int[][] tileTables;
    public static int anchorX;
    public static int[] activeBands;
    public static short[] bandWidths;
    public static int[] colorTable;
    public static short[] colorWeights;
    public static int bandSetIndex;
    public static int[] auxInts;
    public static short[] baseLevels;
    public static short[] dirtyFlags;
    public static short[] shortTable;
    public static int[] bufferInts;
    public static short[] colorBuffer;
    /**
     * Per-row marker bins, cleared and refilled on every drawBackground call.
     */
    public static int[] cellStates;
    public static short[] angleTable;
    public static int baseOffset;
    public static int roadTopColor;
    public static int roadBottomColor;
    public static int groundTopColor;
    public static int groundBottomColor;
    public static int prevRoadTopColor;
    public static int prevGroundTopColor;
    public static int prevGroundBottomColor;
    public static int prevRoadBottomColor;
    public static int horizonY;
    public static int bandOffsetX;
    public static int bandOffsetY;
    public static int bandPhase;
    public static int roadBlend;
    public static int groundBlend;
    public static long[] longMasks;
    public static int[][] bandTables;
    public static short[][] heightTables;
    public static int[] bandValues;
    public static int[] bandOffsets;
    public int boundsWidth;
    public int charWidth;
    public int lineCount;
    public int angle;
    /**
     * Alignment mode for text (0 left, 1 centred, 2 right); advance and drawBackground also use it
     * as an event state.
     */
    public int flashed;
    public short[] bitShorts;
    public int bufferPos;
    public int amplitude;
    public int choice;
    public int colIndex;
    public int baseHeight;
    public int changedIndex;
    public int sweepOffset;
    public int current;
    public int itemHeight;
    public int bgColor;
    public int hitCount;
    public int angleCounter;
    public int sweep;
    public short runLength;
    public int lineIndex;
    public short[] bandIndexes;
    public int fadeCount;
    public int lineWidth;





    }



    /**
     * Draws one-pixel strips downward from horizonY + runLength for up to 110 rows, stopping past
     * boundsWidth. Each strip gets a shaded fill plus a left and a right fill. Afterwards it
     * rebuilds dirtyFlags and steps the angle and fade counters.
     */
    public void drawBackground(Graphics g) {
        int band = bandValues[0];
        int[] bins = cellStates;
        // runLength carries the current vertical offset and starts at row 0's target in
        // colorBuffer.
        runLength = colorBuffer[0];
        int row = bins.length - 1;
        do {
            if (row < 0)
                break;
            bins[row] = 0;
            row--;
        } while (true);
        // Maps each of the 16 band positions (fixed point, >> 4) through shortTable to a row,
        // alternating bandValues[0] and bandValues[1]. Rows without a marker keep the previous
        // band.
        for (row = 0; row < 16; row++)
            bins[shortTable[bandWidths[row] >> 4]] = bandValues[row & 1];

        for (row = 0; row < 110 && (horizonY + runLength) + row <= boundsWidth; row++) {
            if (bins[row] != 0)
                band = bins[row];
            int rightShift = 0;
            int leftShift = 0;
            colorWeights[row] = runLength;
            int leftStep = 0;
            int rightStep = 0;
            // When this row's target offset differs from runLength, the inner loop draws several
            // strips for the row. leftStep and rightStep are per-strip edge slopes in 8.8 fixed
            // point, e.g. a 3-pixel edge change over a gap of 6 gives 128, half a pixel per strip.
            int gap = runLength - colorBuffer[row + 0];
            if (gap != 0) {
                int leftHere = dirtyFlags[row] + heightTables[0][row];
                int leftNext = dirtyFlags[row + 1] + heightTables[0][row + 1];

                int rightHere = dirtyFlags[row] + heightTables[3][row];
                int rightNext = dirtyFlags[row + 1] + heightTables[3][row + 1];
                leftStep = (leftHere - leftNext << 8) / gap;
                rightStep = (rightHere - rightNext << 8) / gap;
            }
            // Rows before lineCount, the topmost screen row found by advance, are skipped along
            // with row 0.
            if (row > 0 && row >= lineCount) {
                boolean done = false;
                // Draws one strip for each unit of difference between runLength and the row
                // target, plus one, moving runLength one step toward the target each pass.
                do {
                    if (done)
                        break;
                    int y = (horizonY + runLength + row) - 1;
                    int leftEdge = (dirtyFlags[row] + heightTables[0][row]) + baseOffset + (leftShift >> 8) + bandOffsets[row];
                    int rightEdge = (dirtyFlags[row] + heightTables[3][row]) + baseOffset + (rightShift >> 8) + bandOffsets[row];
                    // Above speed 30 both edges jitter by GameScreen2.randomInt(5).
                    if (GameScreen2.stats[0] > 30) {
                        leftEdge += GameScreen2.randomInt(5);
                        rightEdge += GameScreen2.randomInt(5);
                    }
                    // lineIndex serves as the full strip width here, and drawParagraph also writes
                    // it.
                    int rightWidth = lineIndex - rightEdge;
                    int bandRow = row + 20 + runLength;
                    int fillWidth = lineIndex;
                    if (bandRow < 100 && bandRow > 0 && y <= boundsWidth) {
                        bandOffsetX = auxInts[0] / bandRow >> 2;
                        bandOffsetY = (bufferInts[bandRow] >> 2) + bandPhase;
                        // Within 0..31 while the sum is non-negative, which picks a palette entry.
                        int shade = (bandOffsetX + bandOffsetY) % 32;
                        int color;
                        // Rows on the far side of anchorX keep the earlier palette, colorTable.
                        // advance sets anchorX when it switches palettes.
                        if (bandPhase - bandRow < anchorX) {
                            color = colorTable[shade];
                        } else {
                            color = activeBands[shade];
                        }
                        g.setColor(color);
                        g.fillRect(0, y, fillWidth, 1);
                    }
                    // Band 255 takes the alternate colour set for both sides. Only the other
                    // branch decrements groundBlend and roadBlend, the remaining blend steps.
                    if (band != 255) {
                        if (leftEdge >= 0) {
                            if (groundBlend > 0) {
                                // While groundBlend is positive, blendColor blends between the new
                                // and stored colours using the remaining count.
                                g.setColor(blendColor(groundBottomColor, prevGroundBottomColor, groundBlend));
                                groundBlend--;
                            } else {
                                g.setColor(groundBottomColor);
                            }
                            g.fillRect(0, y, leftEdge, 1);
                        }
                        if (rightEdge < lineIndex) {
                            if (rightEdge < -32)
                                rightEdge = -32;
                            if (roadBlend > 0) {
                                g.setColor(blendColor(roadBottomColor, prevRoadBottomColor, roadBlend));
                                roadBlend--;
                            } else {
                                g.setColor(roadBottomColor);
                            }
                            g.fillRect(rightEdge, y, rightWidth, 1);
                        }
                    } else {
                        if (rightEdge < lineIndex) {
                            if (rightEdge < -32)
                                rightEdge = -32;
                            if (roadBlend > 0) {
                                g.setColor(blendColor(roadTopColor, prevRoadTopColor, roadBlend));
                            } else {
                                g.setColor(roadTopColor);
                            }
                            g.fillRect(rightEdge, y, rightWidth, 1);
                        }
                        if (leftEdge >= 0) {
                            if (groundBlend > 0) {
                                g.setColor(blendColor(groundTopColor, prevGroundTopColor, groundBlend));
                            } else {
                                g.setColor(groundTopColor);
                            }
                            g.fillRect(0, y, leftEdge, 1);
                        }
                    }
                    // step the run length towards the target row height
                    int remaining = runLength - colorBuffer[row + 0];
                    if (remaining != 0) {
                        if (runLength < colorBuffer[row + 0]) {
                            runLength++;
                        } else if (runLength > colorBuffer[row + 0]) {
                            runLength--;
                        }
                        rightShift += rightStep;
                        leftShift += leftStep;
                    } else {
                        done = true;
                    }
                } while (true);
                // The bar rectangle is drawn once, then marked spent with -1.
                if (GameScreen2.barRect[0] != -1) {
                    g.setColor(0xe0e0e0);
                    g.fillRect(GameScreen2.barRect[0], GameScreen2.barRect[1], GameScreen2.barRect[2], GameScreen2.barRect[3]);
                    GameScreen2.barRect[0] = -1;
                }
            }
        }

        // Each row gets baseLevels plus an accumulating drift of -offsets[0] per row, divided by
        // 100. For example, offsets[0]=50 gives 0, 0, -1, -1 for rows 0 to 3.
        int drift = 0;
        for (row = 0; row < dirtyFlags.length; row++) {
            dirtyFlags[row] = (short) (baseLevels[row] + drift / 100);
            drift -= GameScreen2.offsets[0];
        }

        // Speed / 16, but at least 1 whenever the speed is positive, e.g. speed 10 gives 1.
        int step = GameScreen2.stats[0] >> 4;
        if (GameScreen2.stats[0] > 0 && step == 0)
            step = 1;
        // With no fade, angleCounter climbs to 460 and restarts with angle 0. Otherwise angle
        // climbs and is pinned at 470 once it reaches 460.
        if (fadeCount == 0) {
            if (angleCounter >= 460) {
                angle = 0;
                angleCounter = 0;
            } else {
                angleCounter += step;
            }
        } else if (angle >= 460) {
            angle = 470;
        } else {
            angle += step;
        }
        // In mode 1, hitCount follows shortTable at the sweep position until it reaches 90, and is
        // forced to 110 once sweep >> 4 reaches 440.
        if (flashed == 1 && hitCount < 90) {
            hitCount = shortTable[sweep >> 4];
            if (sweep >> 4 >= 440)
                hitCount = 110;
        } else {
            if (flashed != 0)
                return;
            // fadeCount moves toward 0 by speed / 16 and is clamped so it never crosses 0.
            if (fadeCount <= 0) {
                if (fadeCount < 0) {
                    fadeCount += GameScreen2.stats[0] >> 4;
                    if (fadeCount > 0)
                        fadeCount = 0;
                }
            } else {
                fadeCount -= GameScreen2.stats[0] >> 4;
                if (fadeCount < 0)
                    fadeCount = 0;
            }
        }
    }


    /**
     * Speed is clamped to be non-negative, and baseHeight is derived from the car position as
     * carPos >> 4, plus 300.
     */
    public void advance(GameScreen2 race) {
        int carSpeed = GameScreen2.stats[0];
        if (carSpeed < 0)
            carSpeed = 0;
        baseHeight = (GameScreen2.carPos[0] >> 4) + 300;
        // bitShorts holds (position, value) pairs, and current walks them one position ahead of
        // lap progress. Values under 200 are stored negated in itemHeight.
        if (current < bitShorts.length && bitShorts[current] == GameScreen2.lapProgress[0] + 1) {
            if (bitShorts[current + 1] < 200) {
                itemHeight = -bitShorts[current + 1];
            }
            current += 2;
        }
        // track events: value ranges select the kind of change
        if (changedIndex < bitShorts.length && bitShorts[changedIndex] == GameScreen2.lapProgress[0]) {
            // Value ranges: 0 clears flashed; 1..199 start mode 1 with fadeCount = value + 10;
            // 200..299 switch to bandTables[value - 201]; 300..350 and 351..399 set the left and
            // right colour pairs with a 255-step blend, e.g. 303 reads colorPairs[4] and [5]; 400
            // and above start a curve of that amplitude.
            if (bitShorts[changedIndex + 1] != 0) {
                if (bitShorts[changedIndex + 1] < 400) {
                    if (bitShorts[changedIndex + 1] < 300) {
                        if (bitShorts[changedIndex + 1] < 200) {
                            flashed = 1;
                            fadeCount = bitShorts[changedIndex + 1] + 10;
                            hitCount = 0;
                            sweep = 0;
                            angle = 100;
                            angleCounter = 270;
                        } else {
                            // The old palette is kept in colorTable so rows past anchorX can still
                            // use it.
                            colorTable = activeBands;
                            bandSetIndex = bitShorts[changedIndex + 1] - 201;
                            activeBands = bandTables[bandSetIndex];
                            anchorX = bandPhase;
                        }
                    } else if (bitShorts[changedIndex + 1] > 350) {
                        prevRoadTopColor = roadTopColor;
                        prevRoadBottomColor = roadBottomColor;
                        roadTopColor = colorPairs[(bitShorts[changedIndex + 1] - 351) * 2];
                        roadBottomColor = colorPairs[(bitShorts[changedIndex + 1] - 351) * 2 + 1];
                        roadBlend = 255;
                    } else {
                        prevGroundTopColor = groundTopColor;
                        prevGroundBottomColor = groundBottomColor;
                        groundTopColor = colorPairs[(bitShorts[changedIndex + 1] - 301) * 2];
                        groundBottomColor = colorPairs[(bitShorts[changedIndex + 1] - 301) * 2 + 1];
                        groundBlend = 255;
                    }
                } else {
                    colIndex = 280;
                    lineWidth = 290;
                    amplitude = bitShorts[changedIndex + 1];
                }
            } else {
                flashed = 0;
            }
            // Moves to the next pair, and past the last one resets angle to 100 and angleCounter
            // to 270.
            changedIndex += 2;
            if (changedIndex >= bitShorts.length) {
                angle = 100;
                angleCounter = 270;
            }
        }
        sweep += carSpeed;
        // The 16 band positions are in 1/16-pixel units and wrap at choice, e.g. choice 20 wraps
        // at 320. Each wrap of band 0 advances bgColor and spawns that entry's tile sprites.
        for (int k = 0; k < 16; k++) {
            bandWidths[k] += carSpeed;
            if (bandWidths[k] >> 4 >= choice) {
                bandWidths[k] -= choice << 4;
                if (k == 0) {
                    bgColor++;
                    if (bgColor < bandIndexes.length && bandIndexes[bgColor] != 0) {
                        for (int t = 0; t < tileTables[bandIndexes[bgColor]].length; t += 3) {
                            // The shift applies to the sum, (baseHeight + offset) << 4.
                            GameScreen2.drawSprite(tileTables[bandIndexes[bgColor]][t], baseHeight + tileTables[bandIndexes[bgColor]][t + 1] << 4, tileTables[bandIndexes[bgColor]][t + 2]);
                        }

                    }
                }
            }
        }

        // Builds per-row vertical offsets in colorBuffer from angleTable, which is indexed by
        // degrees 0..359. For example, amplitude 400 gives a constant term of 25600 / 400 = 64.
        if (amplitude > 0) {
            int prev = -999;
            int marker = -1;
            int amp = amplitude;
            int offset = 25600 / amp;
            for (int i = 0; i < 110; i++) {
                colorBuffer[i] = 0;
            }

            int step = GameScreen2.stats[0] >> 6;
            if (step == 0 && GameScreen2.stats[0] > 0)
                step = 1;
            charWidth = 0;
            // lineWidth is the phase in degrees, wrapped into 0..359. colIndex counts down from
            // 280, and the effect ends below -270.
            lineWidth -= step;
            if (lineWidth < 0)
                lineWidth += 360;
            colIndex -= step;
            if (colIndex < -270)
                amplitude = 0;
            sweepOffset = colIndex;
            int phase = lineWidth;
            // Walks shortTable from 230 to 469 and writes only when the mapped row changes,
            // filling three consecutive rows. Rows whose sweepOffset is outside 0..330
            // are set flat, so the curve slides in and out.
            for (int p = 230; p < 470; p++) {
                if (shortTable[p] != prev) {
                    int a = phase - 90;
                    if (a < 0)
                        a += 360;
                    if (a >= 360)
                        a -= 360;
                    if (a >= 360)
                        a -= 360;
                    int depth = -angleTable[a] * 100 / amp - offset;
                    int slot = shortTable[p] + charWidth;
                    if (slot >= 510)
                        slot -= 510;
                    if (slot < 110) {
                        if (sweepOffset > 330 || sweepOffset < 0) {
                            colorBuffer[slot] = 0;
                            colorBuffer[slot + 1] = 0;
                            colorBuffer[slot + 2] = 0;
                        } else {
                            colorBuffer[slot] = (short) depth;
                            colorBuffer[slot + 1] = (short) depth;
                            colorBuffer[slot + 2] = (short) depth;
                            if (slot == 3)
                                marker = phase;
                        }
                    }
                    prev = shortTable[p];
                }
                phase++;
                sweepOffset++;
            }

            // Rows 2, 1 and 0 take phases 5, 10 and 15 degrees behind the phase at row 3. For
            // example, marker 100 reads angleTable at 5, 0 and 355.
            if (marker != -1) {
                for (int i = 2; i >= 0; i--) {
                    marker -= 5;
                    int a = marker - 90;
                    if (a < 0)
                        a += 360;
                    if (a >= 360)
                        a -= 360;
                    if (a >= 360)
                        a -= 360;
                    colorBuffer[i] = (short) (-angleTable[a] * 100 / amp - offset);
                }

            }
        }
        // bufferPos becomes the smallest screen y among the rows and lineCount that row's index,
        // which drawBackground uses to skip the rows above it.
        bufferPos = horizonY;
        lineCount = 0;
        if (amplitude > 0) {
            bufferPos = 1000;
            for (int i = 0; i < 110; i++) {
                if (horizonY + colorBuffer[i] + i < bufferPos) {
                    bufferPos = horizonY + colorBuffer[i] + i;
                    lineCount = i;
                }
            }

        }
        // Writes a quarter arc into baseLevels around index hitCount, scaled by fadeCount and
        // hitCount in 8.8 fixed point. With fadeCount 0 every value written is 0.
        for (int i = 0; i < 90; i++) {
            int rise = (angleTable[i] * fadeCount) >> 8;
            int run = (angleTable[i + 90] * hitCount) >> 8;
            baseLevels[hitCount - run] = (short) (rise - fadeCount);
            baseLevels[hitCount - run + 1] = (short) (rise - fadeCount);
        }

    }
}
