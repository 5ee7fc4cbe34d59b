package unnamed;

import java.util.Vector;

public final class TrackData {
	
	private static final long[] dataKeys = {79639278889835L, 114629504566655L, 83730442881071L, 102842619489990L, 85628282471663L, 104185231059155L, 88037336537176L, 105493870416911L, 90309204216476L, 106631192989910L, 92681201819885L, 108253008875169L, 94714619736622L, 109526179036467L, 96814796627430L, 110871132283323L, 98813167257028L, 112043018030708L, 100946684585250L, 113320590761396L};
	public static final long[] stripeIds = {167572637788152L};
	public static final int[] palette = new int[18];
	public static final int[] colors = {6004707, 13231861, 16711680, 16777088, 6946813, 12632256, 4210943, 12632319, 5013422, 14019317, 3236495, 14996985, 1134079, 12909823, 186879, 16764607, 1048523, 15859675, 5784319, 16768695, 987997, 16252881, 988102, 16252850, 4718847, 710399, 8739327, 12908799, 4687103, 13762543, 45823, 15466456, 13959223, 15400823, 3821311, 13762555 };
    
    public static int[] selected = {0, -1, 0};
    public static final long[] ids = {66447098526442L, 71541574549574L, 75231378884406L};
    
	private static final byte[] backdropTable = {-1, -1, 2, -1, -1, 2, -1, -1, 2, -1, -1, 0, -1, -1, 0, -1, -1, 0, -1, -1, 1, -1, -1, 1, -1, -1, 1};
	

	/**
	 * dataKeys has 20 entries, so RaceCanvas.trackIndex*2+3 stays in range only for
	 * RaceCanvas.trackIndex from 0 to 8.
	 */
	public static long[] getRaceKeys(){
		long[] result;
        (result = new long[3])[0] = dataKeys[RaceCanvas.trackIndex*2+2];
        result[1] = dataKeys[1];
        result[2] = dataKeys[RaceCanvas.trackIndex*2+3];
        return result;
	}
	
	/**
	 * Takes the odd entries 3, 5, ... 19, nine values in all.
	 */
	public static long[] getMapKeys(){
		long[] result = new long[9];
        for(int i=0;i<result.length;i++){
        	result[i] = dataKeys[i*2+3];
        }
        return result;
	}
	
	/**
	 * track must be 0 to 8 to stay inside dataKeys.
	 */
	public static long getMapKey(int track){
		return dataKeys[track * 2 + 3];
	}
	
	/**
	 * backdropTable holds three entries per RaceCanvas.trackIndex value (27 = 9 x 3). A -1 in the third
	 * slot means no id is written. The write order is: optional id, dataKeys[0], the track's key,
	 * dataKeys[1], then stripeIds.
	 */
	public static void save(Vector record){
        selected[0] = backdropTable[RaceCanvas.trackIndex*3];
        selected[1] = -1;
        selected[2] = backdropTable[RaceCanvas.trackIndex*3+2];
        if(selected[2] != -1){
        	record.addElement(new Long(ids[selected[2]]));
        }
        record.addElement(new Long(dataKeys[0]));
        record.addElement(new Long(dataKeys[RaceCanvas.trackIndex*2+2]));
        record.addElement(new Long(dataKeys[1]));
        save(record,stripeIds);
    }
	
	public static void save(Vector record,long[] keys){
		for(int i=0;i<keys.length;i++){
			record.addElement(new Long(keys[i]));
		}
    }
	/**
	 * Four colors per track, and colors has 36 entries, so track must be 0 to 8. Only palette[0..3]
	 * are written.
	 */
	public static void loadPalette(int track){
		int startIdx = track * 4;
		palette[0] = colors[startIdx];
		palette[1] = colors[startIdx + 1];
		palette[2] = colors[startIdx + 2];
		palette[3] = colors[startIdx + 3];
	}
}
