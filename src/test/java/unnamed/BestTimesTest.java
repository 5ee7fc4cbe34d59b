package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BestTimesTest {
    /** A one-lap time trial on track 0 records the lap as the track's best, saved and read back. */
    @Test
    public void timeTrialLapIsTheTracksSavedBest() {
        Game.toMainMenu();
        Game.choose(2);
        assertEquals(60, Game.menu());
        Game.choose(0);
        Game.choose(0);
        Game.choose(0);
        assertEquals(65, Game.menu());
        Game.choose(0);
        Game.startRace();
        Game.finishRace();
        long best = LearningState.bestLaps[0][0];
        assertTrue(best > 0 && LearningState.bestLaps[0][1] == 0);
        assertTrue(Config.career.newBestLap);

        LearningState.bestLaps[0][0] = 0;
        new LearningState().init();
        assertEquals(best, LearningState.bestLaps[0][0]);
    }
}
