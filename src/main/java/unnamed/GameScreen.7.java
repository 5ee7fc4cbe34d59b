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
    public int choice2;
    public int changedIndex;
    public int baseHeight;
    public byte levelMode;
    
    
    private GameScreen parent;
    private Sound sound;
    
    public long lastKey;
    
    public boolean confirmed;
    public short[] sequenceIds;
    
    // Blends two RGB colours; paramInt3 is the weight of the second colour, clamped to 0..255.
    private static int blendColor(int paramInt1, int paramInt2, int paramInt3) {
        int i = paramInt1 >> 8 & 0xFF;
        int j = paramInt1 & 0xFF;
        int k = (paramInt2 & 0xFF) - j;
        int m = paramInt1 >> 16 & 0xFF;
        int n = (paramInt2 >> 16 & 0xFF) - m;
        int i1 = (paramInt2 >> 8 & 0xFF) - i;
        if (paramInt3 > 255) {
            paramInt3 = 255;
        } else if (paramInt3 < 0) {
            paramInt3 = 0;
        }
        int i2 = m + (n * paramInt3 >> 8) & 0xFF;
        
        int i3 = i + (i1 * paramInt3 >> 8) & 0xFF;
        
        int i4 = j + (k * paramInt3 >> 8) & 0xFF;
        
        return (i2 << 16) + (i3 << 8) + i4;
    }
    
    public GameScreen(boolean paramBoolean1, boolean paramBoolean2) {
        this(false, false, false, false, false, false, false, false, false, false, false);
        this.stringTable = unpackInts(361, "");
        this.lastIndex = -1;
    }

    public GameScreen(boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4, boolean paramBoolean5, boolean paramBoolean6, boolean paramBoolean7, boolean paramBoolean8, boolean paramBoolean9, boolean paramBoolean10, boolean paramBoolean11, boolean paramBoolean12, boolean paramBoolean13, boolean paramBoolean14, boolean paramBoolean15, boolean paramBoolean16) {
        this();
        this.lastKey = -1L;
        this.choice2 = -1;
        this.current = 0;
    }
   
    
    
    
    private int stopAndRelease()
    {
        int i;
        if (this.sound != null) {
            try
            {
                this.sound.stop();
                this.sound.release();
                i = 0;
                this.current = -1;
            }
            catch (Exception localException)
            {
                i = -1;
            }
        } else {
            i = 0;
        }
        return i;
    }
    
    private int stopSound() {
        int i;
        try {
            this.sound.stop();
            i = 0;
        } catch (Exception localException) {
            i = -1;
        }
        return i;
    }
    
    
    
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
            	this.choice2 = 2;
            	this.levelMode = 0;
            	break;
            case 1:  // '\001'
                this.choice = getFrameX(this.bgColor, this.count);
                this.levelMode = ((byte)getFrameY(this.bgColor, this.count));
                this.choice2 = frames[this.columnCount][this.bgColor][(3 * this.count + 3 + 2)];
                break;
            case 2:  // '\002'
                this.levelMode = 2;
            default:
            	break;
        }
        phase = 3;
     
    }
   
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
    
    
    public static long[] extractBits() {
        long[] arrayOfLong = new long[9];

        for (int i = 0; i < 9; i++) {
            arrayOfLong[i] = bitTable[(2 + i * 2 + 1)];
        }
        return arrayOfLong;
    }
    
    
    
    public static void addAll(GameScreen paramGameScreen, long[] paramArrayOfLong) {
        for (int i = 0; i < paramArrayOfLong.length; i++)
            paramGameScreen.addObject(new Long(paramArrayOfLong[i]));
    }
    
    public void addObject(Object paramObject) {
        if (this.count >= this.values.length) {
            int i = this.values.length;
            i += this.current;
            if (this.values.length == i) {
                i++;
            }
            Object[] arrayOfObject = new Object[i];
            System.arraycopy(this.values, 0, arrayOfObject, 0, this.count);

            this.values = arrayOfObject;
        }
        this.values[this.count] = paramObject;
        this.count += 1;
    }
    
    
    
    public void drawSequence() {
        this.changedIndex = 0;
        this.bgColor = 0;
        int i = 0;
        this.current = 0;
        // each entry is a triple: id, row offset, parameter
        for (; i < sequences[this.sequenceIds[(this.bgColor)]].length; i += 3) {
            int j = sequences[this.sequenceIds[(this.bgColor)]][i];
            int k = this.baseHeight + sequences[this.sequenceIds[(this.bgColor)]][(i + 1)] << 4;
            ResourceCache.place(j, k, sequences[this.sequenceIds[(this.bgColor)]][(i + 2)]);
        }
    }
}
