/*
 * Draws one full frame of a menu or information page, but only when Engine.shortB asks for it, and
 * clears that flag again at the end. The frame is built in three stages: a black clear with
 * backdrop and item, then the choice rows of the page row choiceTargets[bulletCount], then
 * page-specific content chosen by entry 7 of that row. Entry 8 of the row gives the number of
 * choices and entry 9 picks how they are laid out. The rows continue with three entries per
 * choice, starting at 11, holding a message index and, at 13+3k, a settings index. Both later
 * stages wrap their work in saveActive/restoreActive and set activeFont, which chooses the entry
 * of screens that draws their text.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen
{
   /**
    * Read as edgeGrid[columnCount][savePoint] and compared with a part index, so part numbers
    * below the stored value are drawn with screens[2] and the rest with screens[1].
    */
   private int[][] edgeGrid;
   /**
    * Filled only when the step sequence is completed, with
    * ((stateTable[i][j].length-3)/3)*multipliers[0] for each entry.
    */
   private int[][] bestScores;
   /**
    * For each of six table rows, column 0 is both a value compared with colIndex and boundsWidth
    * and an offset from message 87, and column 1 is the number shown in that row.
    */
   public long[][] cellData;
   private static final byte[] byteBuffer;
   /**
    * Indexed by a section value; the entry is added to 84 to pick the message that names that
    * section.
    */
   private static final int[] frameCounts;
   private static final long[] longTable;
   /**
    * Both flags are reset at the start of every page stage. showPreview adds messages[36] in
    * page 21, and showWarning makes the red banner with messages[118] appear at the end.
    */
   private static boolean showPreview;
   private static boolean showWarning;
   private static byte[] scratch;
   /**
    * Receives the ASCII digits of a table value least significant first, so it needs one slot for
    * every digit the value can have.
    */
   private static byte[] digitBuffer;
   /**
    * Row pitch for the list layouts; layouts 7 and 9 step rowHeight+1 per row and layout 8 steps
    * rowHeight.
    */
   private static int rowHeight;
   /**
    * Bottom y of the heading drawn in state 41, or 0 when no heading was drawn, so layout 7 can
    * start its list below it.
    */
   private static int headerBottom;
   private static int animTick;
   private static int lineHeight;
   /**
    * Vertical scroll position of layout 4, lowered by one pixel on each drawn frame and wrapped
    * near the bottom.
    */
   private static int listOffset;
   /**
    * Vertical scroll offset of the page-40 table, moved two pixels per frame and kept between -100
    * and 0.
    */
   private static int tableScroll;
   private static int flashFrames;
   private static String labelText;
   /**
    * Makes page 3 append the upper-cased title to messages[127] on the first frame only.
    */
   private static boolean introShown;
   public static int[] activeBands;
   public static short[] bandWidths;
   public static int itemCount;
   public static int[] indexes;
   public static int[] settings;
   public byte[] overlayBytes;
   /**
    * Text and sprite renderers indexed by activeFont; entry 2 draws selected or highlighted
    * items, and entries 0 and 1 draw ordinary text.
    */
   public static GameScreen[] screens;
   /**
    * Rows of page data: index 7 is the page type, 8 the choice count, 9 the layout, and from 11 on
    * three entries per choice.
    */
   public static int[][] choiceTargets;
   /**
    * Holds the state read by the page stage under the local name ownerScreen.
    */
   public static GameScreen owner;
   public static int[] delayTable;
   public static int[] charMap;
   public static short[] angleTable;
   /**
    * alphas maps a row to an index in angleTable. 256 minus that entry is subtracted from the
    * row's x, so each row can be shifted left by its own amount.
    */
   public static int[] alphas;
   public static int[] margins;
   /**
    * Entries 0 and 1 give the top and height of the area in which layout 7 centres its list. Entry
    * 2 is a strip at the bottom that layouts 3 and 4 keep clear.
    */
   public static int[] bounds;
   public static int clipHeight;
   /**
    * Top y of the scrolling text, to which currentStep is added when drawing; page 61 leaves it at
    * 15.
    */
   public static int baseY;
   public static int counter2;
   public static int centerX;
   public static int screenHeight;
   public static int currentStep;
   public static int attemptCount;
   public static int activeFont;
   /**
    * Index of the selected choice row; drawn highlighted and appended 1-based by layout 5.
    */
   public static int baseLine;
   public static int screenWidth;
   public static int bulletCount;
   public static int centerY;
   public static int focusIndex;
   /**
    * First message of the layout-4 list, which runs from messages[bankSize] up to
    * messages[itemCount].
    */
   public static int bankSize;
   public static GameScreen2 secondScreen;
   public static final int[] colorPairs;
   public static final byte[] fontMap;
   public static final long[][] longTables;
   public static final long[] keys;
   public static final byte[] dataBytes;
   public static final int[] fadeLevels;
   public static final int[] multipliers;
   /**
    * First indexed by the owner's columnCount and a save point. Element 0 of the innermost array
    * is a threshold, and the count of three-entry groups after the first three feeds bestScores.
    */
   public static final int[][][] stateTable;
   /**
    * Key values that must be entered in order on page 3; columnCount of this instance counts how
    * many have matched so far.
    */
   public int[] stepSequence;
   /**
    * Per save point, the keys that page 20 lists one per numbered row.
    */
   public static long[][] sequences;
   public static final int[][] pairTable;
   public static GameScreen prevScreen;
   public static MessageText[] messages;
   public static int[] pageFlags;
   public int lastWidth;
   public int unlockedCar;
   public byte mode;
   /**
    * In mode 3 the last bufferPos rows of the table show messages[20] instead of their number.
    */
   public int bufferPos;
   public byte stateKind;
   public int current;
   public int levelIndex;
   public int bgColor;
   public int unlockedGroup;
   public int itemHeight;
   public int flashed;
   public int unlockedTrack;
   public int choice;
   public int colIndex;
   /**
    * On this instance it counts matched keys of stepSequence. On the owner it selects the first
    * index of stateTable and edgeGrid.
    */
   public int columnCount;
   public int boundsWidth;
   public int lineCount;
   /**
    * Number shown under messages[109] on the short page-40 table.
    */
   public static long pressKey;
   /**
    * Set once the full step sequence has been entered on page 3.
    */
   public static boolean finished;
   public boolean hasExtra;


      // The page row selected by bulletCount drives both stages; it is read again as pageRow further
      // down.
      final int[] choices = choiceTargets[bulletCount];
      // The active renderer index is saved before it is forced to 0 and restored after the choice
      // stage.
      saveActive();
      activeFont = 0;
      levelHeight = getLevelHeight(0);
      // Default top of the rows, replaced by most layouts that need a different start.
      barHeight = bounds[0]+margins[5];
      // A choice count of zero skips the whole choice stage, including the shared row drawing
      // after the switch.
      if (choices[8] != 0){
         switch (choices[9]){
            case 0:
               break;
            case 1:
               // Layout 1 draws only the selected choice, shifted left by its row's slide offset.
               screens[activeFont].drawSprite(_graphics, margins[4]-(256-angleTable[alphas[0]]),
                     barHeight, messages[choices[11+3*baseLine]].bytes);
               break;
            case 2:
               // Layout 2 draws the selected choice as text scrolled by currentStep.
               drawText(_graphics, messages[choices[11+3*baseLine]].bytes, baseY+currentStep, 0);
               break;
            case 3:
               // Layout 3 aligns the rows to the bottom strip; with screenHeight 208, 4 choices,
               // row height 12 and bounds[2] 20 they start at 208-48-20 = 140.
               barHeight = screenHeight-choices[8]*levelHeight-bounds[2];
               break;
            case 4:
               // Slots run to itemCount-bankSize inclusive, so the last row shown is
               // messages[itemCount].
               for (slot=0; slot<itemCount-bankSize+1; slot++){
                  int rowY = slot*levelHeight+listOffset;
                  // A row is drawn only if it starts below baseY and its bottom, using the
                  // renderer's columnCount as height, stays above the bottom strip.
                  if (rowY>baseY && rowY +screens[activeFont].columnCount<screenHeight-bounds[2]){
                     screens[activeFont].drawSpriteOverlay(_graphics, screenWidth, rowY ,
                           messages[bankSize+slot].bytes, overlayBytes, 180, false);
                  }
                  // Rows further down are off screen, so the loop stops early.
                  if (rowY >screenHeight) break;
               }
               // Moves the list up a pixel per frame. Once it has moved past its full height, for
               // example 12*10 = 120 for ten rows, it restarts 32 pixels above the bottom strip.
               listOffset--;
               if (listOffset < -(levelHeight *(itemCount-bankSize))){
                  listOffset = screenHeight-bounds[2]-32;
               }
               break;
            case 5:
               // The copy gets the 1-based selection number appended; with baseLine 2 it reads the
               // selected message followed by "3".
               MessageText localText = new MessageText(messages[choices[11+3*baseLine]].bytes);
               localText.append(new String(""+(baseLine+1)).getBytes(), fontMap);
               screens[1].drawSpriteOverlay(_graphics, screenWidth, 100, localText.bytes, overlayBytes, 180, false);
               // The panel width is read from screens[1].itemHeight right after the overlay draw,
               // and the panel is centred on centerX.
               bandWidth = screens[1].itemHeight;
               drawPanel(_graphics, centerX-(bandWidth>>1), 100, bandWidth);
               break;
            case 6:
               // The panel is centerX+30 wide and centred; with centerX 88 it is 118 wide starting
               // at x 29.
               int panelWidth = centerX+30;
               drawPanel(_graphics, centerX-(panelWidth>>1), 50,
                     panelWidth);
               break;
            case 7:
               // headerBottom must be zeroed each frame so that a heading from an earlier state
               // cannot push the list down.
               headerBottom = 0;
               if (getCurrentState() == 41)
                  headerBottom = screens[0].drawSpriteOverlay(_graphics, screenWidth, bounds[0]+margins[5],
                     messages[131].bytes, overlayBytes, 150, false);
               // Each choice takes rowHeight+1 pixels, so the list height is that times the choice
               // count.
               int listHeight = (rowHeight+1)*choices[8];
               if (!isPending()){
                  // Centres the list in the bounds area; with top 20, height 160 and 4 rows of 12
                  // pixels the list starts at 20+(160-48)/2 = 76.
                  barHeight = bounds[0]+((bounds[1]-listHeight)>>1);
                  // If a heading was drawn and the centred list would overlap it, the list starts
                  // lineHeight below the heading instead.
                  if (headerBottom !=0 && barHeight <headerBottom)
                     barHeight = headerBottom+lineHeight ;
               }
               else {
                  barHeight = 45;
               }
               // While pending with at least one attempt made, the rows move down 15 more pixels.
               if (attemptCount>0 && isPending()) barHeight += 15;
               // In state 52 a heading at y 16 replaces every earlier start, and the list begins 5
               // pixels below its bottom.
               if (getCurrentState() == 52)
                  barHeight = screens[0].drawSpriteOverlay(_graphics, screenWidth, 16, messages[56].bytes, overlayBytes, 180, false)+5;
               for (slot=0; slot<choices[8]; slot++){
                  // The choice showing messages[136] gets a blue bar 8 pixels wider than its text,
                  // centred under it.
                  if (messages[choices[11+3*slot]]==messages[136]){
                     _graphics.setColor(0x4c8fda);
                     bandWidth = screens[1].measureText(messages[136])+8;
                     _graphics.fillRect((screenWidth>>1)-(bandWidth>>1), barHeight +3, bandWidth, 7);
                  }
                  // The selected row gets a full-width red bar and is drawn by screens[2]; every
                  // other row uses screens[1].
                  if (slot==baseLine)
                  {
                     _graphics.setColor(0xff0000);
                     _graphics.fillRect(0, barHeight +2, screenWidth, 9);
                     screens[2].drawLabel(_graphics, screenWidth>>1, barHeight,
                        messages[choices[11+3*slot]].bytes);
                  }
                  else{
                     screens[1].drawLabel(_graphics, screenWidth>>1, barHeight,
                        messages[choices[11+3*slot]].bytes);
                  }
                  barHeight += rowHeight+1;
               }
               break;
            case 8:
               // Layout 8 is a settings list with labels at the left and values at x 105.
               barHeight = 24;
               for (slot=0; slot<choices[8]; slot++){
                  // Unselected labels start 3 pixels right of margins[4] and selected ones 2
                  // pixels left of it, with renderer 1 or 2 to match.
                  levelHeight = margins[4]-2;
                  // Settings index of this choice, with -1 meaning the choice has no value column.
                  bandWidth = choices[13+3*slot];
                  if (slot==baseLine){
                     activeFont = 2;
                     _graphics.setColor(0xff0000);
                     _graphics.fillRect(0, barHeight +2, screenWidth, 9);
                  }
                  else {
                     levelHeight += 5;
                     activeFont = 1;
                  }
                  if (bandWidth != -1 ){
                     // Index 13 takes its value text from messages[67+setting]; every other index
                     // uses messages[123+setting]. Index 4 puts its value on an extra line, so
                     // that choice takes two rows.
                     if (bandWidth !=13 && bandWidth !=4){
                        screens[activeFont].drawSprite(_graphics, levelHeight, barHeight,
                              messages[choices[11+3*slot]].bytes);
                        screens[activeFont].drawSprite(_graphics, 105, barHeight,
                              messages[123+settings[bandWidth]].bytes);
                     }
                     else if (bandWidth==13){
                        screens[activeFont].drawSprite(_graphics, levelHeight, barHeight,
                              messages[choices[11+3*slot]].bytes);
                        screens[activeFont].drawSprite(_graphics, 105, barHeight,
                              messages[67+settings[bandWidth]].bytes);
                     }
                     else{
                        screens[activeFont].drawSprite(_graphics, levelHeight, barHeight,
                              messages[choices[11+3*slot]].bytes);
                        barHeight += rowHeight -1;
                        screens[activeFont].drawSprite(_graphics, 105, barHeight,
                              messages[123+settings[bandWidth]].bytes);
                     }
                  }
                  else{
                     screens[activeFont].drawSprite(_graphics, levelHeight, barHeight,
                           messages[choices[11+3*slot]].bytes);
                  }
                  barHeight += rowHeight;
               }
               break;
            case 9:
               // Layout 9 indents unselected rows 10 pixels more than the selected one, which
               // screens[2] draws.
               barHeight = 40;
               levelHeight = margins[4];
               for (slot=0; slot<choices[8]; slot++){
                  if (slot==baseLine){
                     screens[2].drawSprite(_graphics, levelHeight, barHeight, messages[choices[11+3*slot]].bytes);
                  }
                  else{
                     screens[1].drawSprite(_graphics, levelHeight+10, barHeight, messages[choices[11+3*slot]].bytes);
                  }
                  barHeight += rowHeight+1;
               }
               break;
            case 10:
               panelWidth = centerX+30;
               drawPanel(_graphics, centerX-(panelWidth>>1), 50,
                  panelWidth);
               break;
            default:
               break;
         }
         // only the plain list layouts draw the rows and the selection frame here
         if (choices[9] == 0 || choices[9] == 3){
            // The selection frame starts at 1 minus the selected row's slide offset and is 5
            // pixels wider than its text.
            slot = alphas[baseLine];
            levelCount = 1-(256-angleTable[slot]);
            _graphics.setColor(0xaaaa00);
            _graphics.drawRoundRect(levelCount, barHeight+levelHeight*baseLine-3, screens[0].measureText(messages[choices[11+3*baseLine]])+5,
               levelHeight+3, 16, levelHeight+3);

            // The rows are drawn with the same slide offsets, one row height apart from barHeight.
            for (levelCount=0; levelCount<choices[8]; levelCount++){
               slot = alphas[levelCount];
               bandWidth = 256-angleTable[slot];
               screens[activeFont].drawSprite(_graphics, margins[4]-bandWidth,
                     barHeight+levelHeight*levelCount, messages[choices[11+3*levelCount]].bytes);
            }
         }
      }
      // A page type of 0 means the page has no extra content.
      if (choiceTargets[bulletCount][7] != 0){
         final int[] pageRow = choiceTargets[bulletCount];
         final int pageType = pageRow[7];
         // Only the cases below set these flags, so they reflect this frame alone.
         showWarning = false;
         showPreview = false;
         final GameScreen ownerScreen = owner;
         saveActive();
         activeFont = 0;
         int savePoint, q;
         switch (pageType){
            case 62:
               // flashed is raised only around the two glyph draws and lowered again afterwards.
               screens[0].flashed = 1;
               screens[0].drawGlyph(_graphics, centerX, centerY-15, 138);
               screens[0].drawGlyph(_graphics, centerX, centerY, 142);
               screens[0].flashed = 0;
               drawItem(_graphics);
               break;
            case 61:
               screens[0].drawGlyph(_graphics, margins[4], 15, 138);
               screens[0].drawGlyph(_graphics, margins[4], 23, 139);
               // On the second attempt a message is shown and entries 3 and 4 of the page row are
               // set. Otherwise those entries are cleared, so the row always matches the latest
               // frame.
               if (attemptCount==2){
                  screens[1].drawSpriteOverlay(_graphics, screenWidth, centerY-10, messages[144].bytes, overlayBytes, 180, false);
                  pageRow[3] = 145;
                  pageRow[4] = 0xffffffaf;
               }
               else {
                  // baseY is moved to 33 for this text only and then left at 15, not at its
                  // earlier value.
                  baseY = 33;
                  drawText(_graphics, messages[147].bytes, baseY+1+ currentStep, 0);
                  baseY = 15;
                  pageRow[3] = 0;
                  pageRow[4] = 0;
               }
               drawItem(_graphics);
               break;
            case 60:
               screens[0].drawSpriteOverlay(_graphics, screenWidth, 5, messages[137].bytes,
                  overlayBytes, 180, false);
               break;
            case 50:
               screens[0].drawLabel(_graphics, centerX, 54, messages[13].bytes);
               break;
            case 1:
               // The image is centred horizontally at y 15.
               final Image logo = Engine.secondScreen.loadImage(112285759553323L);
               _graphics.drawImage(logo, centerX-(logo.getWidth()>>1), 15, 0);
               if (attemptCount>0){
                  screens[1].drawLabel(_graphics, centerX, 48, messages[138].bytes);
               }
               break;
            case 3:
               // The title is appended after the message body with a one-byte '$' argument, and
               // only on the first frame.
               if (!introShown){
                  final byte[] marker = new byte[1];
                  marker[0] = '$';
                  final byte[] title = Engine.title.toUpperCase().getBytes();
                  messages[127].append(title, marker);
                  introShown = true;
               }

               barHeight = baseY +currentStep;

               Image picture = Engine.secondScreen.loadImage(126774200770823L);
               // The wrapped text returns the y at which the image is placed. The clip keeps the
               // image above clipHeight and is reset to the full screen afterwards.
               levelCount = drawWrapped(_graphics, messages[127].bytes, barHeight, 0, clipHeight, picture.getHeight());
               _graphics.setClip(0, 0, screenWidth, clipHeight);
               _graphics.drawImage(picture,
                  centerX-(picture.getWidth()>>1), levelCount, 0);
               _graphics.setClip(0, 0, screenWidth, screenHeight);

               // each matching key press advances through the step sequence, a wrong one restarts it
               if (Engine.arrayZ !=0){
                  if (Engine.sizeTable ==stepSequence[columnCount]){
                     columnCount++;
                     // Clearing the press prevents one held key from counting twice. A mismatch
                     // resets the count, but the press stays set, so entry restarts from the first
                     // key.
                     Engine.arrayZ =0;
                  }
                  else {
                     columnCount=0;
                  }
               }

               // On a full match the owner's current and lastWidth are set to -1 and bestScores is
               // rebuilt. For example, an entry of length 9 gives (9-3)/3 = 2 times
               // multipliers[0].
               if (columnCount==stepSequence.length ){
                  flashFrames = 5;
                  ownerScreen.current = -1;
                  ownerScreen.lastWidth = -1;
                  for (int i=0; i<stateTable.length; i++){
                     // The inner bound comes from getFrameLength(i), not from the length of
                     // stateTable[i].
                     for (int j=0; j<getFrameLength(i); j++){
                        ownerScreen.bestScores[i][j]=((stateTable[i][j].length-3)/3)*multipliers[0];
                     }
                  }
                  columnCount = 0;
                  finished = true;
               }
               break;

            case 4:
               barHeight = baseY+currentStep;
               drawText(_graphics, messages[133+animTick].bytes, barHeight, 0);
               break;
            case 21:
               drawMenuItem(_graphics, readValue(2));

               // The red banner shows when the owner reports this state as off.
               showWarning = ownerScreen.isStateOff(readValue(2));
               if (ownerScreen.stateKind ==1){
                  savePoint = readValue(2);
                  // Five pairs of owner columnCount and bgColor, each with its own save point,
                  // show messages[36] at y 35.
                  if (
                     (ownerScreen.columnCount==0 && ownerScreen.bgColor==2 && savePoint==2)||
                        (ownerScreen.columnCount==1 && ownerScreen.bgColor==1 && savePoint==3)||
                        (ownerScreen.columnCount==1 && ownerScreen.bgColor==4 && savePoint==4)||
                        (ownerScreen.columnCount==2 && ownerScreen.bgColor==1 && savePoint==5)||
                        (ownerScreen.columnCount==2 && ownerScreen.bgColor==5 && savePoint==6)
                  )
                     showPreview = true;
                  if (showPreview)
                     screens[0].drawSprite(_graphics, margins[4], 35, messages[36]);
               }
               break;
            case 20:
               savePoint = readValue(2);
               drawSection(_graphics, savePoint);
               showWarning = ownerScreen.isUnlocked(savePoint);
               int left = margins[4];
               // Rows begin lineHeight+1 below the header glyph at y 25, and each next row is
               // lineHeight-2 lower.
               int y=0+25;
               screens[0].drawGlyph(_graphics, left, 25, 51);
               y+=lineHeight+1;
               for (int row=0; row<sequences[savePoint].length; row++){
                  screens[0].drawNumbered(_graphics, left, y, row+1, 1);
                  drawKey(_graphics, left+10, y, sequences[savePoint][row]);
                  y+=lineHeight-2;
               }
               break;
            case 23:
               y = 41;
               savePoint = readValue(2);

               screens[1].drawSpriteOverlay(_graphics, screenWidth, 23, messages[readValue(0)].bytes,
                  overlayBytes, 180, false);
               for (q=0; q<ownerScreen.getPartCount(savePoint); q++){
                  _graphics.setColor(0xcc8000);
                  // Each part gets an orange 103 by 17 box with its number and two lines of text.
                  _graphics.fillRect(13, y+4, 103, 17);
                  if (ownerScreen.edgeGrid[ownerScreen.columnCount][savePoint]>q){
                     screens[2].drawNumbered(_graphics, 17, y+4, q+1, 1);
                  }
                  else{
                     screens[1].drawNumbered(_graphics, 17, y+4, q+1, 1);
                  }
                  y+=3;
                  // The part name is followed by (frame % 3)+1; a frame value of 7 appends "2".
                  final MessageText partName = new MessageText(messages[lookupPair(ownerScreen.getFrameX(savePoint, q))].bytes);
                  partName.append(new String(""+((ownerScreen.getFrameX(savePoint, q)%3)+1)).getBytes(), fontMap);
                  screens[0].drawSprite(_graphics, 25, y, partName);
                  y += lineHeight-1;
                  screens[0].drawSprite(_graphics, 25, y, messages[32+ownerScreen.getIconIndex(savePoint, q)].bytes);
                  y += 1+lineHeight;
               }
               y = 132+lineHeight;
               final MessageText footer = new MessageText(messages[ownerScreen.getPartY(savePoint)].bytes);
               // The suffix message is 87+suffix: 2 by default, changed for four column and
               // save-point pairs.
               int suffix = 2;
               if (ownerScreen.columnCount==0 && savePoint==2)
                  suffix = 2;
               if (ownerScreen.columnCount==1 && savePoint==1)
                  suffix = 3;
               if (ownerScreen.columnCount==1 && savePoint==4)
                  suffix = 4;
               if (ownerScreen.columnCount==2 && savePoint==1)
                  suffix = 5;
               if (ownerScreen.columnCount==2 && savePoint==5)
                  suffix = 6;
               footer.append(messages[87+suffix].bytes , fontMap);
               screens[0].drawSpriteOverlay(_graphics, 3, y, footer.bytes, overlayBytes, 180, true);

               // The banner shows while the owner's total length is below the threshold in element
               // 0 of stateTable.
               showWarning = ownerScreen.getTotalLength()>= stateTable[ownerScreen.columnCount][savePoint][0]? false:true;
               drawStats(_graphics, stateTable[ownerScreen.columnCount][savePoint][0]);
               break;
            case 35:
               drawMenuItem(_graphics, ownerScreen.unlockedCar);
               break;
            case 40:
               final int rowSpan = lineHeight+2;
               left = margins[4];
               // The number column sits at screenWidth/10 + centerX + 2*(screenWidth/10); a
               // 176-wide screen with centerX 88 puts it at 17+88+34 = 139, and the other number
               // paths move it 13 pixels left.
               levelHeight = screenWidth/10;
               levelCount = screenWidth/10;
               bandWidth = centerX;
               activeFont = 0;
               drawTick(_graphics, 26, 0);
               screens[0].drawSprite(_graphics, left+5+levelCount, 31, messages[45].bytes);
               if (ownerScreen.lineCount !=1 )
                  screens[0].drawSprite(_graphics, levelCount +(bandWidth+levelHeight)+levelHeight-3,
                        31, messages[130].bytes);
               else screens[0].drawSprite(_graphics, levelCount +(bandWidth+levelHeight)+levelHeight-3,
                     31, messages[119].bytes);
               barHeight = 30+(rowSpan+4);
               q = 0;
               // Clipping to y 41..113 hides table rows that the scroll offset moves outside that
               // band.
               _graphics.setClip(0, 41, screenWidth, 73);
               for(; q<6; q++){
                  drawTick(_graphics, barHeight-3+tableScroll, 1);

                  // The row whose column-0 value equals colIndex and which has focus gets a dark
                  // red bar.
                  if (ownerScreen.cellData[q][0] == ownerScreen.colIndex
                     && focusIndex ==q){
                     _graphics.setColor(0x9b0000);
                     _graphics.fillRect(left, barHeight+tableScroll, 120, 25);
                  }
                  // A matching unfocused row gets the marker messages[39] at x 113 and a number
                  // from screens[2].
                  if (ownerScreen.cellData[q][0] == ownerScreen.boundsWidth
                     && focusIndex !=q){
                     screens[0].drawSprite(_graphics, 113, barHeight+2+tableScroll, messages[39]);
                  }

                  // In mode 2 no row number is drawn.
                  if (ownerScreen.mode==2)
                     ;
                  else if (ownerScreen.cellData[q][0] == ownerScreen.boundsWidth
                     && focusIndex !=q
                     )
                     screens[2].drawNumbered(_graphics, left+5, barHeight+tableScroll, q+1, 1);
                  else screens[1].drawNumbered(_graphics, left+5, barHeight+tableScroll, q+1, 1);
                  screens[0].drawSpriteScaled(_graphics, levelCount +(left+5), barHeight+tableScroll, 90, rowSpan*3,
                     messages[87+(int)ownerScreen.cellData[q][0]].bytes, 0);
                  barHeight += ((rowSpan<<1)-5);
                  if (ownerScreen.lineCount == 1 ){
                  }
                  else if (ownerScreen.mode==3 && q>=6-ownerScreen.bufferPos){
                     screens[0].drawSprite(_graphics, levelCount +(bandWidth+levelHeight)+levelHeight-13, barHeight+tableScroll, messages[20].bytes);
                  }
                  else{
                     drawNumber(_graphics, ownerScreen.cellData[q][1], levelCount +(bandWidth+levelHeight)+levelHeight-13
                        , barHeight +tableScroll, 0);
                  }

                  barHeight += rowSpan+3;
                  // In mode 2 with lineCount other than 1 only the first row is drawn, and the
                  // scrolling below is skipped.
                  if (ownerScreen.mode==2 && ownerScreen.lineCount !=1 ){
                     break;
                  }
               }
               drawTick(_graphics, barHeight-3+tableScroll, 0);
               _graphics.setClip(0, 0, screenWidth, screenHeight);
               if (ownerScreen.mode==2 && ownerScreen.lineCount !=1 && ownerScreen.hasExtra){
                  barHeight += rowSpan;
                  screens[1].drawLabel(_graphics, screenWidth>>1, barHeight,
                     messages[109].bytes);

                  drawNumber(_graphics, pressKey, (screenWidth>>1)-17, barHeight+rowSpan, 0);
               }

               if (ownerScreen.mode==2 && ownerScreen.lineCount !=1) break;

               // Bit 1 of the key state moves the table toward offset 0 and bit 2 toward -100, two
               // pixels per frame.
               if ( (Engine.arrayZ &1)==1 && tableScroll <0){
                  tableScroll += 2;
               }
               if ( (Engine.arrayZ &2)==2 && tableScroll >-100){
                  tableScroll -= 2;
               }

               // scroll arrows
               levelHeight = (screenWidth>>1)+5;
               levelCount = screenHeight-10;
               _graphics.setColor(0x00a6ad);
               if (tableScroll >-100){
                  for (int p=0; p<4; p++){
                     _graphics.drawLine(levelHeight-10+p, levelCount+4-p, levelHeight-10-p, levelCount+4-p);
                  }
               }
               if (tableScroll <0){
                  for (int p=0; p<4; p++){
                     _graphics.drawLine(levelHeight+p, levelCount+p, levelHeight-p, levelCount+p);
                  }
               }
               break;
            case 34:
               drawSection(_graphics, ownerScreen.unlockedTrack);
               // The section number appended is (unlockedTrack % 3)+1.
               suffix = ( (ownerScreen.unlockedTrack%3)+1);
               final MessageText sectionTitle = new MessageText(messages[84+frameCounts[ownerScreen.unlockedTrack]].bytes);
               sectionTitle.append(new String(""+suffix).getBytes(), fontMap);
               screens[1].drawSpriteOverlay(_graphics, screenWidth, screenHeight-(lineHeight<<2), sectionTitle.bytes, overlayBytes, 180, false);
               break;
            case 36:
               activeFont = 1;
               drawMessage(_graphics, messages[75+ownerScreen.unlockedGroup], 40);
               activeFont = 0;
               break;
            case 42:
               drawSection(_graphics, ownerScreen.choice);
               savePoint = ( (ownerScreen.choice%3)+1);
               final MessageText choiceTitle = new MessageText(messages[84+frameCounts[ownerScreen.choice]].bytes);
               choiceTitle.append(new String(""+savePoint).getBytes(), fontMap);
               screens[1].drawSpriteOverlay(_graphics, screenWidth, 100, choiceTitle.bytes,
                  overlayBytes, 180, false);
               break;
            case 22:
               // Renderer 1 draws the heading, and the values are placed two rows lower.
               activeFont = 1;
               drawMessage(_graphics, messages[readValue(0)], 25);
               barHeight = 25+(rowHeight<<1);
               activeFont = 0;
               savePoint = readValue(2);
               // The banner shows when the owner reports that this save point fits.
               showWarning = ownerScreen.fitsWithin(savePoint);

               final MessageText totals = new MessageText(messages[116].bytes);
               totals.append(new String(""+ownerScreen.getFrameTotal(savePoint)).getBytes(), fontMap);
               totals.append(new String(""+ownerScreen.getGlyphTotal(savePoint)).getBytes(), fontMap);
               drawMessage(_graphics, totals, barHeight);
               picture = Engine.secondScreen.loadImage(134220759573292L);
               barHeight += lineHeight<<1;
               // savePoint+1 copies of the image overlap by half a width and are centred as a
               // group. For a 16-wide image and savePoint 2 the group is 32 wide, starting at
               // centerX-16 with a step of 8.
               for (q=0; q<savePoint+1; q++){
                  _graphics.drawImage(picture,
                     centerX-(picture.getWidth()+((picture.getWidth()>>1)*savePoint)>>1)
                        +q*(picture.getWidth()>>1), barHeight, 0);
               }
               drawStats(_graphics, fadeLevels[savePoint]);
               break;
            case 24:
               final int group = owner.bgColor;
               activeFont = 1;
               // The count line is placed 10 pixels below where the heading overlay ends.
               barHeight = screens[activeFont].drawSpriteOverlay(_graphics, screenWidth, 30,
                  messages[owner.getPartX(group)].bytes, overlayBytes, 180, false)+10;

               activeFont = 0;
               MessageText text = new MessageText(messages[24].bytes);
               text.append(new String(""+owner.getFrameCount()).getBytes(), fontMap);
               screens[activeFont].drawSpriteOverlay(_graphics, screenWidth, barHeight,
                  text.bytes, overlayBytes, 180, false);
               break;
            case 11:
               final int levelGroup = owner.bgColor;
               savePoint = owner.levelIndex;
               // Frame value of the owner's current level in section bgColor, used for the section
               // drawing and for the suffix (value % 3)+1.
               int section = owner.getFrameX(levelGroup, savePoint);
               activeFont = 1;
               barHeight = screens[activeFont].drawSpriteOverlay(_graphics, screenWidth, 20,
                  messages[owner.getPartX(levelGroup)].bytes, overlayBytes, 180, false);
               activeFont = 0;
               text = new MessageText(messages[120].bytes);

               text.append(new String(""+(savePoint+1)).getBytes(), fontMap);
               text.append(new String(""+owner.getPartCount(levelGroup)).getBytes(), fontMap);
               drawMessage(_graphics, text, barHeight);
               drawSection(_graphics, section);
               activeFont = 1;
               suffix = ( (section%3)+1);
               text = new MessageText(messages[84+frameCounts[section]].bytes);
               text.append(new String(""+suffix).getBytes(), fontMap);
               drawMessage(_graphics, text, 95);
               activeFont = 0;
               barHeight = 95+ (rowHeight+1);
               drawMessage(_graphics, messages[32+owner.getIconIndex(levelGroup, savePoint)], barHeight);
               break;
            default:
               break;
         }

         // The banner is a red strip 12 pixels high with a darker 10-pixel band inside, and
         // messages[118] on top.
         if (showWarning ){
            _graphics.setColor(0xff0000);
            _graphics.fillRect(0, 65, screenWidth, 12);
            _graphics.setColor(0x780818);
            _graphics.fillRect(0, 66, screenWidth, 10);
            drawMessage(_graphics, messages[118], 65);
         }
         restoreActive();
      }
}
