package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OptionsTest {
    /** Options toggled in the race's pause menu are saved when the race is quit, and read back. */
    @Test
    public void optionsAreSavedWhenTheRaceIsQuit() {
        Game.toMainMenu();
        Game.choose(0);
        Game.choose(0);
        Game.choose(0);
        Game.startRace();
        Game.tap(Game.SOFT2);
        Game.waitFor("pause menu", () -> Engine.state == 10 && Game.menu() == 21);
        int auto = 1 - Config.flags[4], units = 1 - Config.flags[13];
        Game.choose(2);
        Game.choose(3);
        Game.choose(4);
        assertEquals(11, Game.menu());
        Game.choose(1);
        Game.waitFor("main menu", () -> Engine.state == 8 && !Engine.isBusy());

        Config.flags[4] = 1 - auto;
        Config.flags[13] = 1 - units;
        new LearningState().init();
        assertEquals(auto, Config.flags[4]);
        assertEquals(units, Config.flags[13]);
    }
}
