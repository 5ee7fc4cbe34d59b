/*
 * Holds a game screen's shared static tables and counters plus per-instance playback and list
 * state. updateState turns the instance's mode into a choice, lap count and level mode from the
 * random source or the frames table, then sets the static phase to 3. chooseMode picks a cue from
 * the static attemptCount and axisIndex. addObject and addAll append to a growable array whose
 * growth step is current. drawSequence walks one row of the sequences table and passes each triple
 * to ResourceCache.place.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameScreen {

  
    public static final long[][] longGrid;
   
    private static final byte[] byteBuffer;

    public static byte[] stepBytes;

    private static final long[] bitTable;
    public static final long[] offsetTable;

    private static String message;

    private static final long[] timers;
    public static byte[] activeFlags;
    public static final int[][][] frames;
    public static final int[][] sequences;
    public static String[] recordNames;

   
    public static int[] blockIndex;

    public static short[] shortTable;

    public static int[] alphas;

    public static int buffCount;

    public static int baseLine;
    public static int phase;

    private static byte[] scratch;

    private static int retryCount;
    private static int countA;
    private static int countL;

    public static int attemptCount;
    public static int axisIndex;

    private static boolean ready;

    
    
    
    
    
    private Object[] values; 
    public int count; 
    public int current;
    public int lastIndex;
    public int[] indices;
    public int angleCounter;
    public int[] stringTable;
    
    public byte mode;
    public int columnCount;
    public int bgColor;
    public int choice;
    public int laps;
    public int changedIndex;
    public int baseHeight;
    public byte levelMode;
    
    
    private GameScreen parent;
    private Sound sound;
    
    public long lastKey;
    
    public boolean confirmed;
    public short[] sequenceIds;
    
    // Blends two RGB colours; weight favours the second colour and is clamped to 0..255.
    private static int blendColor(int from, int to, int weight) {
        int fromGreen = from >> 8 & 0xFF;
        int fromBlue = from & 0xFF;
        int blueDelta = (to & 0xFF) - fromBlue;
        int fromRed = from >> 16 & 0xFF;
        int redDelta = (to >> 16 & 0xFF) - fromRed;
        int greenDelta = (to >> 8 & 0xFF) - fromGreen;
        if (weight > 255) {
            weight = 255;
        } else if (weight < 0) {
            weight = 0;
        }
        // Shifting by 8 divides by 256, so full weight stops just short of the target: 0 to 255 at
        // weight 255 gives 255*255>>8 = 254. Weight 128 from 200 to 100 gives 200 + (-100*128>>8)
        // = 150.
        int red = fromRed + (redDelta * weight >> 8) & 0xFF;
        
        int green = fromGreen + (greenDelta * weight >> 8) & 0xFF;
        
        int blue = fromBlue + (blueDelta * weight >> 8) & 0xFF;
        
        return (red << 16) + (green << 8) + blue;
    }
    
    public GameScreen(boolean paramBoolean1, boolean paramBoolean2) {
        this(false, false, false, false, false, false, false, false, false, false, false);
        this.stringTable = unpackInts(361, "");
        this.lastIndex = -1;
    }

    public GameScreen(boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4, boolean paramBoolean5, boolean paramBoolean6, boolean paramBoolean7, boolean paramBoolean8, boolean paramBoolean9, boolean paramBoolean10, boolean paramBoolean11, boolean paramBoolean12, boolean paramBoolean13, boolean paramBoolean14, boolean paramBoolean15, boolean paramBoolean16) {
        this();
        // These run after the no-argument constructor, so they override anything it assigned to
        // lastKey, laps or current.
        this.lastKey = -1L;
        this.laps = -1;
        this.current = 0;
    }
   
    
    
    
    /**
     * Returns 0 when there is no sound or when both stop and release succeed, and -1 if either
     * throws. current becomes -1 only after both calls succeed, so it keeps its old value on
     * failure.
     */
    private int stopAndRelease()
    {
        int result;
        if (this.sound != null) {
            try
            {
                this.sound.stop();
                this.sound.release();
                result = 0;
                this.current = -1;
            }
            catch (Exception e)
            {
                result = -1;
            }
        } else {
            result = 0;
        }
        return result;
    }
    
    /**
     * There is no null check, so a null sound raises NullPointerException, which the catch turns
     * into -1.
     */
    private int stopSound() {
        int result;
        try {
            this.sound.stop();
            result = 0;
        } catch (Exception e) {
            result = -1;
        }
        return result;
    }
    
    
    
    /**
     * Every mode, including unknown ones, ends with phase set to 3. Mode 2 falls through into
     * default, so it changes only levelMode.
     */
    public void updateState() {
        switch (this.mode)
        {
            case 0:  // '\0'
            	if (attemptCount > 0) {
            		this.choice = 0;
            	} else {
            		// keep drawing until a value is found whose bit is set in current
            		do {
            			this.choice = ResourceCache.random(9);

            		} while (isCurrentBitClear(this.choice));
            	}
            	this.laps = 2;
            	this.levelMode = 0;
            	break;
            case 1:  // '\001'
                this.choice = getFrameX(this.bgColor, this.count);
                this.levelMode = ((byte)getFrameY(this.bgColor, this.count));
                // The lap count sits after the x and y values for the entry: count 2 reads index
                // 3*2+5 = 11 of frames[columnCount][bgColor].
                this.laps = frames[this.columnCount][this.bgColor][(3 * this.count + 3 + 2)];
                break;
            case 2:  // '\002'
                this.levelMode = 2;
            default:
            	break;
        }
        phase = 3;
     
    }
   
    /**
     * attemptCount is checked first. axisIndex decides only when attemptCount is neither 1 nor 2.
     */
    private void chooseMode() {
        if (attemptCount == 1) {
        	playCue(83);
        } else if (attemptCount == 2)
        	playCue(86);
        else {
            if (axisIndex > 0)
            	playCue(82);
            else
            	playCue(1);
        }
    }
    
    
    /**
     * Reads the odd slots 3, 5, … 19 (i = 0 gives 3 and i = 8 gives 19), so bitTable needs at
     * least 20 entries.
     */
    public static long[] extractBits() {
        long[] trackKeys = new long[9];

        for (int i = 0; i < 9; i++) {
            trackKeys[i] = bitTable[(2 + i * 2 + 1)];
        }
        return trackKeys;
    }
    
    
    
    /**
     * Each long is boxed and appended in array order. An empty array adds nothing.
     */
    public static void addAll(GameScreen paramGameScreen, long[] paramArrayOfLong) {
        for (int i = 0; i < paramArrayOfLong.length; i++)
            paramGameScreen.addObject(new Long(paramArrayOfLong[i]));
    }
    
    public void addObject(Object object) {
        // Growth adds current slots. When current is 0 the size would not change, so it is raised
        // by one: a length of 4 becomes 5 with current 0, or 7 with current 3. Only the first
        // count elements are copied.
        if (this.count >= this.values.length) {
            int capacity = this.values.length;
            capacity += this.current;
            if (this.values.length == capacity) {
                capacity++;
            }
            Object[] grown = new Object[capacity];
            System.arraycopy(this.values, 0, grown, 0, this.count);

            this.values = grown;
        }
        this.values[this.count] = object;
        this.count += 1;
    }
    
    
    
    public void drawSequence() {
        this.changedIndex = 0;
        // bgColor is reset to 0, so the loop always reads the row named by sequenceIds[0]. The row
        // length must be a multiple of 3.
        this.bgColor = 0;
        int i = 0;
        this.current = 0;
        // each entry is a triple: id, row offset, parameter
        for (; i < sequences[this.sequenceIds[(this.bgColor)]].length; i += 3) {
            int type = sequences[this.sequenceIds[(this.bgColor)]][i];
            // + binds tighter than <<, so the sum is shifted: baseHeight 10 with offset 2 gives
            // (10+2)<<4 = 192.
            int position = this.baseHeight + sequences[this.sequenceIds[(this.bgColor)]][(i + 1)] << 4;
            ResourceCache.place(type, position, sequences[this.sequenceIds[(this.bgColor)]][(i + 2)]);
        }
    }
}
