package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OptionsTest {
    /** An option toggled in the race's pause menu is saved when the race is quit, and read back. */
    @Test
    public void optionsAreSavedWhenTheRaceIsQuit() {
        Game.quickRace();
        Game.tap(Game.SOFT2);
        Game.waitFor("pause menu", () -> Engine.state == 10 && Game.menu() == 21);
        int units = 1 - Config.options[13];
        Game.choose(3);
        Game.choose(4);
        assertEquals(11, Game.menu());
        Game.choose(1);
        Game.waitFor("main menu", () -> Engine.state == 8 && !Engine.isBusy());

        Config.options[13] = 1 - units;
        new LearningState().init();
        assertEquals(units, Config.options[13]);
    }
}
