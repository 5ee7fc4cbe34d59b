package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    /** Boot, the language menu (second entry) and the audio prompt (no) lead to the main menu. */
    @Test
    public void startsThroughLanguageAndAudioToMainMenu() {
        Game.boot();
        Game.waitFor("language menu", () -> Engine.state == 4);
        Game.tap(Game.DOWN);
        Game.tap(Game.FIRE);
        assertEquals(1, BaseCanvas.language);
        assertEquals(1, Engine.current.language);
        Game.waitFor("audio prompt", () -> Engine.state == 3);
        Game.tap(Game.SOFT2);
        Game.waitFor("main menu", () -> Engine.state == 8 && Game.menu() == 1, 60000);
        assertEquals(0, Config.options[0]);
    }
}
