/*
 * Pauses one quick race twice, first by the right soft key and then by pauseApp, and resumes from
 * the pause menu each time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
    /** The right soft key and the system's pauseApp pause the race; resume keeps the clock. */
    @Test
    public void pauseAndResumeKeepTheRaceClock() {
        Game.quickRace();
        Game.tap(Game.SOFT2);
        pausedAndResumed();
        RaceCanvas.app.pauseApp();
        pausedAndResumed();
    }

    private static void pausedAndResumed() {
        Game.waitFor("pause menu", () -> Engine.state == 10 && Game.menu() == 21);
        long clock = Config.elapsed;
        // A clock left running would gain over 1500 ms here, past the 1000 limit checked after 200
        // ms of racing.
        Game.sleep(1500);
        Game.choose(0);
        assertEquals(9, Engine.state);
        Game.sleep(200);
        assertTrue("clock ran during the pause", Config.elapsed - clock < 1000);
    }
}
