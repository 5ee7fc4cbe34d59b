package unnamed;

public final class RecordsScreen extends GameView {
    public final void init(Engine screen,int imageSlots,int[][] table){
        super.init(screen,imageSlots,table);
    }
    public final void clear(){
        Config.canvas.releaseResources();
        if(RaceCanvas.road!=null){
            RoadRenderer.releaseBuffers();
            RaceCanvas.road=null;
        }
        ArrayUtil.collectGarbage();
        // The four menu images come first and are followed by the nine track maps, in one array of 13.
        long[] menuImageIds = {157156799422727L,116176999923499L,156116966288382L,164603358225196L};
        long[] mapKeys = TrackData.getMapKeys();
        long[] all = new long[mapKeys.length+menuImageIds.length];
        System.arraycopy(menuImageIds, 0, all, 0, menuImageIds.length);
        System.arraycopy(mapKeys, 0, all, menuImageIds.length, mapKeys.length);
        Engine.current.loadIds(all);
        Engine.state = 14;
    }
    public final void prepareRace(){
        // These ids must match the array in clear. Here they are passed in a separate call from the
        // track maps.
        long[] menuImageIds = {157156799422727L,116176999923499L,156116966288382L,164603358225196L};
        Engine.current.releaseIds(menuImageIds);
        ArrayUtil.collectGarbage();
        long[] mapKeys = TrackData.getMapKeys();
        Engine.current.releaseIds(mapKeys);
        ArrayUtil.collectGarbage();
        ArrayUtil.collectGarbage();
        RaceCanvas.road = new RoadRenderer();
        RaceCanvas.road.allocate();
    }
    /**
     * track goes straight to getMapKey, so it must be 0 to 8.
     */
    public final DataFile loadMapData(byte track){
        long key = TrackData.getMapKey(track);
        DataFile resource = Engine.current.loadData(key);
        return resource;
    }
}
