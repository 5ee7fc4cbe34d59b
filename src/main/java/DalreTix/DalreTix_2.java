/*
 * Hooks the MIDlet lifecycle to one RaceCanvas. startApp builds, initializes, shows and starts it
 * on the first call only, pauseApp forwards to pauseGame, and destroyApp calls onExit before
 * dropping it.
 */
package DalreTix;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.RaceCanvas;

public class DalreTix_2 extends MIDlet {

	private DalreTix_2 midlet = null;
	private RaceCanvas game = null;

	public DalreTix_2() {
		midlet = this;
	}

	public final void startApp() {
		// The null check makes repeated startApp calls, such as after a pause, reuse the existing
		// canvas.
		if(game==null){
			game = new RaceCanvas(midlet);
			game.init(midlet);
			Display.getDisplay(this).setCurrent(game);
			game.start();
		}
	}
	public final void destroyApp(boolean unconditional) {
		if(game!=null){
			game.onExit();
		}
		game = null;
	}
	public final void pauseApp() {
		game.pauseGame();
	}

	public final void quitApp() {
		midlet.destroyApp(false);
		midlet.notifyDestroyed();
		midlet = null;
	}
}
