/*
 * Enters the main menu's second entry, walks four menu states with set choices to a race, runs
 * that race to its end, then reads the stored career into a separate LearningState.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChampionshipTest {
    /** The first race of an event, finished, is saved and a fresh career reads it back. */
    @Test
    public void progressIsSavedAndReadBack() {
        Game.toMainMenu();
        Game.choose(1);
        assertEquals(42, Game.menu());
        Game.choose(0);
        assertEquals(48, Game.menu());
        Game.choose(0);
        assertEquals(44, Game.menu());
        Game.choose(1);
        assertEquals(45, Game.menu());
        Game.choose(2);
        assertEquals(46, Game.menu());
        Game.startRace();
        Game.finishRace();

        // A new instance, not Config.career, so the checked values must come through init.
        LearningState back = new LearningState();
        back.init();
        assertTrue(back.hasSaved);
        assertEquals(1, back.race);
        assertEquals(1, back.currentRacesRun());
        assertEquals(2, back.difficulty);
        back.loadEventCar();
        assertEquals(1, back.car);
    }
}
