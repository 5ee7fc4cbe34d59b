package DalreTix;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.n;
import unnamed.t;

public class DalreTix_2 extends MIDlet {

	private DalreTix_2 midlet = null;
	private n game = null;

	public DalreTix_2() {
		midlet = this;
	}

	public final void startApp() {
		// startApp can run again after pauseApp, and the null check keeps the game from being
		// built and shown a second time.
		if(game==null){
			game = new n(midlet);
			((t)game).Code(midlet);
			Display.getDisplay(this).setCurrent(game);
			((t)game).L();
		}
	}
	public final void destroyApp(boolean unconditional) {
		if(game!=null){
			game.Exceptions_2();
		}
		// Cleared even when it was already null, so a later startApp builds a fresh game.
		game = null;
	}
	public final void pauseApp() {
		game.I();
	}

	public final void quitApp() {
		midlet.destroyApp(false);
		midlet.notifyDestroyed();
		midlet = null;
	}
}
