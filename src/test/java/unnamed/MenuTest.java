/*
 * Drives the main menu from boot and returns to state 1 after each step: two pages closed by the
 * right soft key, three options toggled, and the quit dialog declined.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest {
    /** Pages opened by state and closed by the right soft key, option toggles, the quit dialog's no. */
    @Test
    public void mainMenuCommandFamilies() {
        Game.toMainMenu();
        Game.choose(3);
        assertEquals(6, Game.menu());
        Game.tap(Game.SOFT2);
        assertEquals(1, Game.menu());
        Game.choose(5);
        assertEquals(4, Game.menu());
        Game.tap(Game.SOFT2);
        assertEquals(1, Game.menu());

        Game.choose(4);
        assertEquals(3, Game.menu());
        // Read before toggling so each check holds whichever way the option started; 1 - x expects
        // every option to be 0 or 1.
        int music = Config.options[0], auto = Config.options[4], units = Config.options[13];
        Game.choose(0);
        Game.choose(1);
        Game.choose(2);
        assertEquals(1 - music, Config.options[0]);
        assertEquals(1 - auto, Config.options[4]);
        assertEquals(1 - units, Config.options[13]);
        Game.tap(Game.SOFT2);
        assertEquals(1, Game.menu());

        Game.choose(6);
        assertEquals(10, Game.menu());
        // Entry 0 of dialog 10 declines: unlike ExitTest's entry 1, the engine stays in state 8.
        Game.choose(0);
        assertEquals(1, Game.menu());
        assertEquals(8, Engine.state);
    }
}
