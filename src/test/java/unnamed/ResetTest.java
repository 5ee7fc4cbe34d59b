/*
 * Seeds progress straight through Config.career and saves it, then confirms the options' reset
 * through the menus and checks that each seeded item is gone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResetTest {
    /** The options' reset clears best times, unlocks and the saved career. */
    @Test
    public void resetClearsProgress() {
        Game.toMainMenu();
        LearningState career = Config.career;
        career.addLapTime(0, 12345L);
        career.unlockAllTracks();
        career.hasSaved = true;
        career.save();
        assertTrue(Resources.exists(Config.storeNames[0]));

        Game.choose(4);
        Game.choose(3);
        assertEquals(13, Game.menu());
        // Entry 1 of dialog 13 confirms the reset and returns to the options page, state 3.
        Game.choose(1);
        assertEquals(3, Game.menu());
        assertEquals(0, LearningState.bestLaps[0][0]);
        assertTrue(career.isTrackLocked(2));
        assertFalse(Resources.exists(Config.storeNames[0]));
        assertFalse(career.hasSavedCareer());
    }
}
