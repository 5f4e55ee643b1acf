import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It keeps itself in midlet, which the canvas reads for the Display and the
 * application properties, and starts the game canvas.
 */
public class MainMidlet extends MIDlet implements Runnable {

	static MainMidlet midlet;
	/**
	 * Serial calls made since the canvas was made
	 */
	int serialCalls;

	public MainMidlet() {
		midlet = this;
	}

	/**
	 * Makes the canvas once, since startApp runs again after pauseApp, and lets it draw.
	 */
	protected void startApp() {
		midlet = this;
		boolean first = MainGameCanvas.instance == null;
		if (first) {
			new MainGameCanvas();
		}

		MainGameCanvas.instance.startDisplay();
		if (first) {
			Display.getDisplay(this).callSerially(this);
		}
	}

	/**
	 * MicroEmulator answers startDisplay's second setCurrent of the same canvas with a
	 * hideNotify queued behind its showNotify, which would leave the game paused. The second
	 * serial call runs after that hide, and shows the canvas, which is still current, again.
	 */
	public void run() {
		if (++serialCalls < 2) {
			Display.getDisplay(this).callSerially(this);
		} else {
			MainGameCanvas.instance.showNotify();
		}
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
