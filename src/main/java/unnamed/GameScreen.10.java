/*
 * Draws the menu and dialog screens and handles their input, using statics shared by every
 * GameScreen instance. Each dialog is a record in choiceTargets, chosen by bulletCount: setChoice
 * fills in its labels and targets, handleKey moves the selection and fires targets, and drawItem
 * paints the title, body and soft-key labels. The scroll flags written by drawText are read by
 * handleKey and showNotice on the next key, so drawing has to come before input within a frame.
 * The file also holds small helpers: a fixed-point parser, an in-place long sort, zero-padded
 * number drawing, and the audio and notice prompts.
 */
package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {
   public static final long[] keys;
   /**
    * Phase index into angleTable for the pulsing selection. It advances by 8 on each read and
    * returns to 0 once it passes 180, so reads stay within 0..180 if it starts in that range.
    */
   public static int cycleIndex;
   private static final long[] bitTable;
   private static boolean paused;
   private static boolean showWarning;
   private static int rowHeight;
   /**
    * decimals, scale and fractionBits drive parseFixed: the count of fraction digits kept, the
    * divisor for those digits, and the shift for the integer part.
    */
   private static int decimals;
   private static int scale;
   private static int tableScroll;
   private static int fractionBits;
   /**
    * Number of drawBackground calls left that paint the red flash; each call uses up one.
    */
   private static int flashFrames;
   private static boolean ready;
   private static byte[] scratch;
   private static final byte[] byteBuffer;
   private static String baseName;
   public static GameScreen owner;
   public static int[] itemStates;
   public static short[] angleTable;
   /**
    * Indexed by bulletCount. Each record holds the body message id in slot 2, the left and right
    * label ids in slots 3 and 5 with their targets in 4 and 6, the entry count in 8 and the
    * navigation mode in 10. From slot 12 there is one triple per entry, whose first value is that
    * entry's target.
    */
   public static int[][] choiceTargets;
   public static int centerX;
   public static int centerY;
   public static int screenWidth;
   public static int screenHeight;
   public static int bulletCount;
   public static int baseY;
   public static int counter2;
   /**
    * Number of entries animated by handleKey. The slot at this index in blockIndex holds the base
    * color that released entries fade back to.
    */
   public static int buffCount;
   public static int[] alphas;
   public static byte[] fadeTimers;
   public static int[] margins;
   public static int[] charMap;
   /**
    * Packed RGB color per entry, plus the base color at index buffCount, so the array needs at
    * least buffCount + 1 slots.
    */
   public static int[] blockIndex;
   /**
    * Entry state: 1 is selected and pulsing, 2 is fading back to the base color, 0 is settled.
    */
   public static byte[] activeFlags;
   public static int baseOffset;
   public static final byte[] fontMap;
   public static final int[][] pairTables;
   public static int activeFont;
   /**
    * Selected entry, kept between 0 and the record's slot 8 minus one by handleKey.
    */
   public static int baseLine;
   public static final int[][][] frameTables;
   public static Image[] images;
   /**
    * Vertical scroll offset for drawn text. It drops by 4 per scroll-up key and is clamped at 0 on
    * the way back, so it is never positive after a scroll-down key.
    */
   public static int currentStep;
   /**
    * Written by drawText and read by the key handlers, so they always reflect the text drawn in
    * the previous frame.
    */
   public static boolean canScrollUp;
   public static boolean canScrollDown;
   public static final int[] fadeLevels;
   public static GameScreen[] screens;
   public static GameScreen pendingScreen;
   public byte[] labelBytes;
   /**
    * Scratch buffer for zero-terminated text, reused by drawNumber and drawText. It must hold the
    * longest segment plus its terminator.
    */
   public byte[] bitBytes;
   public byte mode;
   public static MessageText[] messages;

   /**
    * Sets up the current dialog record as either a confirm dialog or a back-only dialog. A confirm
    * dialog gets left label 6, fired by key 256 through slot 4, and no right label. Otherwise it
    * gets right label 3, fired by key 512 through slot 6, and no left label.
    */
   public void setChoice(boolean confirm, int message, int target) {
      this.setTimer(70);
      int[] choice = choiceTargets[bulletCount];
      choice[2] = message;
      if (confirm) {
         choice[4] = target;
         choice[3] = 6;
         choice[6] = 0;
         choice[5] = 0;
      } else {
         choice[4] = 0;
         choice[3] = 0;
         choice[6] = target;
         choice[5] = 3;
      }

      // Resets the table scroll so the new dialog starts at the top.
      tableScroll = 0;
   }

   // Draws the left/right selection arrows, greyed out at either end of the list.
   private void drawArrows(Graphics graphics, int x, int y, int width) {
      // The image is a horizontal strip of 11-pixel frames. Each 11x11 clip shows one frame, and
      // the x offset picks which one.
      Image arrows = GameCanvas.resources.loadImage(125734367636478L);
      // Left arrow: frame 0 when the list can move back, and the frame 22 pixels in (greyed) when
      // the first entry is selected.
      if (baseLine != 0) {
         graphics.setClip(x - 11 - 5, y, 11, 11);
         graphics.drawImage(arrows, x - 11 - 5, y, 0);
      } else {
         graphics.setClip(x - 11 - 5, y, 11, 11);
         graphics.drawImage(arrows, x - 11 - 5 - 22, y, 0);
      }

      // Right arrow: frame at offset 11 normally, and at offset 33 (greyed) when the last entry of
      // the record's slot-8 count is selected.
      if (baseLine >= choiceTargets[bulletCount][8] - 1) {
         graphics.setClip(x + width + 5, y, 11, 11);
         graphics.drawImage(arrows, x + width + 5 - 33, y, 0);
      } else {
         graphics.setClip(x + width + 5, y, 11, 11);
         graphics.drawImage(arrows, x + width + 5 - 11, y, 0);
      }

      // Restores the full-screen clip, so later drawing is not confined to the last arrow cell.
      graphics.setClip(0, 0, screenWidth, screenHeight);
   }

   // Fills the screen with a checkerboard; it flashes red while flashFrames runs down.
   public void drawBackground(Graphics graphics) {
      int firstColor = 1658247;
      int secondColor = 2056873;
      if (flashFrames != 0) {
         --flashFrames;
         firstColor = 16711680;
         secondColor = 16711680;
      }

      // Starting at -20 and -24 lets the 24x20 tiles, each made of four 12x10 cells, cover the
      // screen edges whatever the screen size.
      for(int y = -20; y < screenHeight; y += 20) {
         for(int x = -24; x < screenWidth; x += 24) {
            graphics.setColor(firstColor);
            graphics.fillRect(x, y, 12, 10);
            graphics.setColor(secondColor);
            graphics.fillRect(x + 12, y, 12, 10);
            graphics.setColor(secondColor);
            graphics.fillRect(x, y + 10, 12, 10);
            graphics.setColor(firstColor);
            graphics.fillRect(x + 12, y + 10, 12, 10);
         }
      }

   }

   // Parses a decimal string into a fixed-point value.
   public static int parseFixed(String text) {
      // Only a leading '-' is stripped. The magnitude is parsed, then negated on return.
      int start = 0;
      if (text.charAt(0) == '-') {
         start = 1;
      }

      // With no '.', the fraction stays "0", so the value has no fractional part.
      String fraction = "0";
      int whole = 0;
      int dot;
      if ((dot = text.indexOf(46)) >= 0) {
         // Pads the fraction with zeros up to decimals digits, or cuts it to that many, so it
         // counts units of a fixed size.
         for(fraction = text.substring(dot + 1, text.length()); fraction.length() < decimals; fraction = fraction + "0") {
         }

         if (fraction.length() > decimals) {
            fraction = fraction.substring(0, decimals);
         }
      } else {
         dot = text.length();
      }

      // Without this check, text such as ".5" or "-.5" would have an empty integer part, and
      // parseInt would throw on it.
      if (start != dot) {
         whole = Integer.parseInt(text.substring(start, dot));
      }

      int fractionValue = Integer.parseInt(fraction);
      // Example with decimals 2, scale 100 and fractionBits 8: "1.5" gives fraction "50", so the
      // result is 256 + 12800 / 100 = 384.
      whole = (whole << fractionBits) + (fractionValue << fractionBits) / scale;
      return start == 1 ? -whole : whole;
   }

   }


   // Draws '|'-separated text and the scroll arrows; returns the y after the text.
   public int drawText(Graphics graphics, byte[] text, int y, int offsetX, int bottom, int lineHeight) {
      int segmentStart = 0;
      int lines = 0;
      int maxHeight = 0;

      for(int index = 0; text[index] != 0; ++index) {
         // Each '|' (124) ends a segment. The segment is copied into bitBytes and wrapped by the
         // active screen's drawMultiline, which returns the next y.
         if (text[index] == 124 || text[index] == 0) {
            System.arraycopy(text, segmentStart, this.bitBytes, 0, index - segmentStart);
            this.bitBytes[index - segmentStart] = 0;
            y = screens[activeFont].drawMultiline(graphics, screenWidth, y, this.bitBytes, this.labelBytes, 180, false);
            if (screens[activeFont].itemHeight > maxHeight) {
               maxHeight = screens[activeFont].itemHeight;
            }

            ++lines;
            segmentStart = index + 1;
         }
      }

      // Stores the tallest item height and the segment count back on the active screen for later
      // layout.
      screens[activeFont].itemHeight = maxHeight;
      screens[activeFont].lineCount = lines;
      graphics.setColor(42669);
      int arrowX = (screenWidth >> 1) + 5 + offsetX;
      int arrowY = screenHeight - 10;
      int step;
      // The first marker is drawn, and scrolling with key 2 allowed, only while the text runs past
      // bottom.
      if (y + lineHeight >= bottom) {
         for(step = 0; step < 4; ++step) {
            graphics.drawLine(arrowX - 10 + step, arrowY + 4 - step, arrowX - 10 - step, arrowY + 4 - step);
         }

         canScrollUp = true;
      } else {
         canScrollUp = false;
      }

      // The second marker appears once the text has been scrolled, that is, when currentStep is
      // below 0.
      if (currentStep < 0) {
         for(step = 0; step < 4; ++step) {
            graphics.drawLine(arrowX + step, arrowY + step, arrowX - step, arrowY + step);
         }

         canScrollDown = true;
      } else {
         canScrollDown = false;
      }

      return y;
   }

   // Shows the sound question; returns 1 for yes, 0 for no and -1 while no answer is given.
   public int audioPrompt(Graphics graphics, int key) {
      String[] questions = new String[7];
      questions[0] = "Enable Audio?";
      questions[1] = "Activer l'Audio?";
      questions[2] = "Attiva l'Audio?";
      questions[3] = "Ton anschalten?";
      questions[4] = "¿Permitir Sonido?";
      questions[5] = "";
      questions[6] = "";
      String[] yesLabels = new String[7];
      yesLabels[0] = "Yes";
      yesLabels[1] = "Oui";
      yesLabels[2] = "Sì";
      yesLabels[3] = "Ja";
      yesLabels[4] = "Sí";
      yesLabels[5] = "";
      yesLabels[6] = "";
      String[] noLabels = new String[7];
      noLabels[0] = "No";
      noLabels[1] = "Non";
      noLabels[2] = "No";
      noLabels[3] = "Nein";
      noLabels[4] = "No";
      noLabels[5] = "";
      noLabels[6] = "";
      // Draws the prompt only once per request, because the flag is cleared here. handleKey raises
      // it again when the current record has bit 1 set in slot 1.
      if (GameCanvas.showAudioPrompt) {
         GameCanvas.showAudioPrompt = false;
         Font font = Font.getFont(64, 0, 8);
         int fontHeight = font.getHeight();
         graphics.setColor(16777215);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         int iconX = centerX - 32;
         int iconY = centerY - 48;
         graphics.setColor(5263440);
         graphics.fillRoundRect(iconX - 1, iconY - 1, 66, 66, 16, 16);
         graphics.setColor(16777215);
         graphics.fillRoundRect(iconX, iconY, 64, 64, 16, 16);
         graphics.setColor(22708);
         graphics.fillRoundRect(iconX + 2, iconY + 2, 60, 60, 16, 16);
         // Musical note: shadow first, then the note itself.
         graphics.setColor(5263440);
         iconY += 2;
         graphics.fillArc(iconX + 12, iconY + 36, 16, 16, 0, 360);
         graphics.fillArc(iconX + 36, iconY + 32, 16, 16, 0, 360);
         graphics.fillRect(iconX + 24, iconY + 12, 4, 34);
         graphics.fillRect(iconX + 24, iconY + 12, 24, 4);
         graphics.fillRect(iconX + 48, iconY + 12, 4, 26);
         iconY -= 2;
         graphics.setColor(16777215);
         iconX -= 2;
         graphics.fillArc(iconX + 12, iconY + 36, 16, 16, 0, 360);
         graphics.fillArc(iconX + 36, iconY + 32, 16, 16, 0, 360);
         graphics.fillRect(iconX + 24, iconY + 12, 4, 34);
         graphics.fillRect(iconX + 24, iconY + 12, 24, 4);
         graphics.fillRect(iconX + 48, iconY + 12, 4, 26);
         graphics.setFont(font);
         graphics.setColor(0);
         // Only the first entry of each language table is drawn.
         int questionWidth = graphics.getFont().stringWidth(questions[0]);
         graphics.drawString(questions[0], screenWidth - questionWidth >> 1, iconY + 72, 0);
         // The Yes and No labels are drawn only while audio is off.
         if (!GameCanvas.isAudioEnabled()) {
            int labelY = screenHeight - fontHeight - 2;
            graphics.setColor(0);
            graphics.drawString(yesLabels[0], margins[4], labelY, 0);
            String noLabel = noLabels[0];
            graphics.drawString(noLabel, screenWidth - graphics.getFont().stringWidth(noLabel) - margins[4], labelY, 0);
         }
      }

      // Key bits 16 or 256 answer yes and bit 512 answers no. Both clear the shared key state, so
      // the same press is not handled again by later code.
      if ((key & 16) != 16 && (key & 256) != 256) {
         if ((key & 512) == 512) {
            GameCanvas.keyHeld = 0;
            GameCanvas.keyPressed = 0;
            return 0;
         } else {
            return -1;
         }
      } else {
         GameCanvas.keyHeld = 0;
         GameCanvas.keyPressed = 0;
         return 1;
      }
   }

   /**
    * Shows a scrollable legal notice over a black screen, with an OK label, in the same way as
    * drawText's scrolling.
    */
   public void showNotice(Graphics graphics, int key) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      activeFont = 0;
      baseY = 5;
      MessageText notice = new MessageText("YOU ARE ABOUT TO USE A THIRD PARTY APPLICATION THAT IS NOT OWNED OR DEVELOPED BY NOKIA. NOKIA SHALL HAVE NO LIABILITY FOR ANY ASPECT OF THE APPLICATION WHATSOEVER, INCLUDING WITHOUT LIMITATION ITS PERFORMANCE, INTELLECTUAL PROPERTY RIGHTS OR SUPPORT. BY CONTINUING TO PLAY THE GAME YOU ACKNOWLEDGE THAT YOU HAVE READ AND UNDERSTAND, AND THAT YOU AGREE TO BE BOUND BY THE TERMS ABOVE.|");
      // The text starts at y 5 plus the scroll offset, so a negative currentStep moves it up.
      this.drawTextBlock(graphics, notice.bytes, 5 + currentStep, 0);
      baseY = 15;
      if (key == 2 && canScrollUp) {
         currentStep -= 4;
      }

      // Scrolling back stops at offset 0, so the top of the text never moves below its start.
      if (key == 1 && canScrollDown) {
         currentStep += 4;
         if (currentStep > 0) {
            currentStep = 0;
         }
      }

      MessageText ok = new MessageText("OK");
      screens[0].drawRow(graphics, 1, screenHeight - 10, ok.bytes);
   }

   }

   public void drawItem(Graphics graphics) {
      int[] choice = choiceTargets[bulletCount];
      // The active screen is saved here and restored at the end, because this method switches
      // activeFont to 0.
      saveActive();
      int bodyId = choice[2];
      int y = margins[5] - 3;
      int titleId;
      // Owner modes 0, 1 and 2 use message 30, 31 or 34 as the title, with the record's body below
      // it. Any other mode shows the body message as the title and no body.
      switch(owner.mode) {
      case 0:
         titleId = 30;
         break;
      case 1:
         titleId = 31;
         break;
      case 2:
         titleId = 34;
         break;
      default:
         titleId = bodyId;
         bodyId = -1;
      }

      if (titleId != 0 && !this.isBusy()) {
         screens[1].drawRow(graphics, margins[4], y, messages[titleId].bytes);
         y += rowHeight + margins[5];
         this.drawPanel(graphics, y, false);
      }

      int bodyY = y + 3;
      // The body is left out while the current state is 87 or 81.
      if (bodyId != -1 && getCurrentState() != 87 && getCurrentState() != 81) {
         screens[0].drawRow(graphics, margins[4], bodyY, messages[bodyId].bytes);
      }

      activeFont = 0;
      int leftLabel = choice[3];
      if (leftLabel != 0 && !showWarning) {
         screens[activeFont].drawRow(graphics, margins[4], this.getRemainingHeight(), messages[leftLabel].bytes);
      }

      int rightLabel = choice[5];
      if (rightLabel != 0) {
         // The right label is right-aligned: its measured width and margins[4] are taken from the
         // screen width.
         screens[activeFont].drawRow(graphics, screenWidth - screens[activeFont].measureText(messages[rightLabel].bytes) - margins[4], this.getRemainingHeight(), messages[rightLabel].bytes);
      }

      restoreActive();
   }

}
