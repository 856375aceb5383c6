/*
 * Hosts the game screen in the MIDlet life cycle, passing start, pause and destroy events on to it
 * once it exists.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: creates the game screen once and shows it. */
public class GloftMIDP extends MIDlet {

	private GameScreen screen;

	public GloftMIDP() {
	}

	protected void startApp() {
		// A null screen marks the first start; later starts reuse the same screen and resume it
		// rather than start it again.
		if (screen == null) {
			screen = new GameScreen(this, null);
			Display.getDisplay(this).setCurrent(screen);
			screen.start();
		} else {
			Display.getDisplay(this).setCurrent(screen);
			screen.onResume();
		}
	}

	protected void pauseApp() {
		if (screen != null) {
			screen.onPause();
		}
	}

	protected void destroyApp(boolean unconditional) {
		if (screen != null) {
			screen.shutdown();
		}
	}
}
