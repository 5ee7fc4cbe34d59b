package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest {
    /** The main menu's exit, confirmed, saves the settings and ends the MIDlet. */
    @Test
    public void exitSavesAndEndsTheMidlet() {
        Game.toMainMenu();
        assertNull(Resources.read(Config.storeNames[1]));
        Game.choose(6);
        Game.choose(1);
        Game.waitFor("MIDlet destroyed", () -> !Game.midletRunning());
        assertNull(Engine.current);
        assertNotNull(Resources.read(Config.storeNames[1]));
    }
}
