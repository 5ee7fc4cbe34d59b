package unnamed;

import java.util.Vector;

public final class TrackData {
	
	private static final long[] timeTable = {79639278889835L, 114629504566655L, 83730442881071L, 102842619489990L, 85628282471663L, 104185231059155L, 88037336537176L, 105493870416911L, 90309204216476L, 106631192989910L, 92681201819885L, 108253008875169L, 94714619736622L, 109526179036467L, 96814796627430L, 110871132283323L, 98813167257028L, 112043018030708L, 100946684585250L, 113320590761396L};
	public static final long[] extraIds = {167572637788152L};
	public static final int[] palette = new int[18];
	public static final int[] colors = {6004707, 13231861, 16711680, 16777088, 6946813, 12632256, 4210943, 12632319, 5013422, 14019317, 3236495, 14996985, 1134079, 12909823, 186879, 16764607, 1048523, 15859675, 5784319, 16768695, 987997, 16252881, 988102, 16252850, 4718847, 710399, 8739327, 12908799, 4687103, 13762543, 45823, 15466456, 13959223, 15400823, 3821311, 13762555 };
    
    public static int[] selected = {0, -1, 0};
    public static final long[] ids = {66447098526442L, 71541574549574L, 75231378884406L};
    
	private static final byte[] stateTable = {-1, -1, 2, -1, -1, 2, -1, -1, 2, -1, -1, 0, -1, -1, 0, -1, -1, 0, -1, -1, 1, -1, -1, 1, -1, -1, 1};
	

	/**
	 * timeTable has 20 entries, so RaceCanvas.trackIndex*2+3 stays in range only for
	 * RaceCanvas.trackIndex from 0 to 8.
	 */
	public static long[] getSelected(){
		long[] result;
        (result = new long[3])[0] = timeTable[RaceCanvas.trackIndex*2+2];
        result[1] = timeTable[1];
        result[2] = timeTable[RaceCanvas.trackIndex*2+3];
        return result;
	}
	
	/**
	 * Takes the odd entries 3, 5, ... 19, nine values in all.
	 */
	public static long[] getAllTimes(){
		long[] result = new long[9];
        for(int i=0;i<result.length;i++){
        	result[i] = timeTable[i*2+3];
        }
        return result;
	}
	
	/**
	 * itemIdx must be 0 to 8 to stay inside timeTable.
	 */
	public static long getTime(int itemIdx){
		return timeTable[itemIdx * 2 + 3];
	}
	
	/**
	 * stateTable holds three entries per RaceCanvas.trackIndex value (27 = 9 x 3). A -1 in the third
	 * slot means no id is written. The write order is: optional id, timeTable[0], the selected time,
	 * timeTable[1], then extraIds.
	 */
	public static void save(Vector record){
        selected[0] = stateTable[RaceCanvas.trackIndex*3];
        selected[1] = -1;
        selected[2] = stateTable[RaceCanvas.trackIndex*3+2];
        if(selected[2] != -1){
        	record.addElement(new Long(ids[selected[2]]));
        }
        record.addElement(new Long(timeTable[0]));
        record.addElement(new Long(timeTable[RaceCanvas.trackIndex*2+2]));
        record.addElement(new Long(timeTable[1]));
        save(record,extraIds);
    }
	
	public static void save(Vector record,long[] del){
		for(int i=0;i<del.length;i++){
			record.addElement(new Long(del[i]));
		}
    }
	/**
	 * Four colors per car, and colors has 36 entries, so carIdx must be 0 to 8. Only palette[0..3]
	 * are written.
	 */
	public static void loadPalette(int carIdx){
		int startIdx = carIdx * 4;
		palette[0] = colors[startIdx];
		palette[1] = colors[startIdx + 1];
		palette[2] = colors[startIdx + 2];
		palette[3] = colors[startIdx + 3];
	}
}
