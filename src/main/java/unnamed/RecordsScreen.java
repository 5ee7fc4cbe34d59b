package unnamed;

public final class RecordsScreen extends aa {
    public final void Code(t canvas,int mapID,int[][] positions){
        super.Code(canvas,mapID,positions);
    }
    public final void B_3(){
        l.Code.C();
        if(n.Code_6!=null){
            o.Exceptions();
            n.Code_6=null;
        }
        x.Code();
        // The four fixed ids come first and are followed by the nine times, in one array of 13.
        long[] ullArray = {157156799422727L,116176999923499L,156116966288382L,164603358225196L};
        long[] times = TrackData.getAllTimes();
        long[] all = new long[times.length+ullArray.length];
        System.arraycopy(ullArray, 0, all, 0, ullArray.length);
        System.arraycopy(times, 0, all, ullArray.length, times.length);
        t.Code_2.Code(all);
        t.b = 14;
    }
    public final void Z_3(){
        // These ids must match the array in B_3. Here they are passed in a separate call from the
        // times.
        long[] ullArray = {157156799422727L,116176999923499L,156116966288382L,164603358225196L};
        t.Code_2.Exceptions(ullArray);
        x.Code();
        long[] times = TrackData.getAllTimes();
        t.Code_2.Exceptions(times);
        x.Code();
        x.Code();
        n.Code_6 = new o();
        n.Code_6.Code();
    }
    /**
     * b goes straight to getTime, so it must be 0 to 8.
     */
    public final f Code(byte b){
        long time = TrackData.getTime(b);
        f resource = t.Code_2.Code_3(time);
        return resource;
    }
}
