package unnamed;

public final class RecordsScreen extends GameView {
    public final void init(Engine screen,int mode,int[][] table){
        super.init(screen,mode,table);
    }
    public final void clear(){
        Config.canvas.releaseResources();
        if(RaceCanvas.road!=null){
            RoadRenderer.releaseBuffers();
            RaceCanvas.road=null;
        }
        ArrayUtil.release();
        // The four fixed ids come first and are followed by the nine times, in one array of 13.
        long[] ullArray = {157156799422727L,116176999923499L,156116966288382L,164603358225196L};
        long[] times = TrackData.getAllTimes();
        long[] all = new long[times.length+ullArray.length];
        System.arraycopy(ullArray, 0, all, 0, ullArray.length);
        System.arraycopy(times, 0, all, ullArray.length, times.length);
        Engine.current.loadIds(all);
        Engine.state = 14;
    }
    public final void prepareRace(){
        // These ids must match the array in clear. Here they are passed in a separate call from the
        // times.
        long[] ullArray = {157156799422727L,116176999923499L,156116966288382L,164603358225196L};
        Engine.current.releaseIds(ullArray);
        ArrayUtil.release();
        long[] times = TrackData.getAllTimes();
        Engine.current.releaseIds(times);
        ArrayUtil.release();
        ArrayUtil.release();
        RaceCanvas.road = new RoadRenderer();
        RaceCanvas.road.allocate();
    }
    /**
     * b goes straight to getTime, so it must be 0 to 8.
     */
    public final DataFile prepareScreen(byte b){
        long time = TrackData.getTime(b);
        DataFile resource = Engine.current.loadData(time);
        return resource;
    }
}
