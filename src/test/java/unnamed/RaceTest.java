package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaceTest {
    /** A quick race (2 laps) runs to its finish, records both laps and returns to its result page. */
    @Test
    public void quickRaceRunsToItsFinish() {
        Game.toMainMenu();
        Game.choose(0);
        assertEquals(30, Game.menu());
        Game.choose(0);
        Game.choose(0);
        assertEquals(72, Game.menu());
        Game.startRace();
        Game.finishRace();
        long[] laps = LearningState.bestLaps[RaceCanvas.trackIndex];
        assertTrue(laps[0] > 0 && laps[1] >= laps[0] && laps[2] == 0);
        assertTrue(LearningState.place >= 1 && LearningState.place <= 6);
    }
}
