import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet the phone starts: shows the game canvas and loops the first music track while the
 * game is active.
 */
public class GameMIDlet extends MIDlet
{
	GameCanvas canvas;
	MidiPlayer music = new MidiPlayer();

	protected void startApp() throws MIDletStateChangeException
	{
		// startApp runs again after every pauseApp, so the canvas, its map position and its loop
		// thread are created only once.
		if (canvas == null)
		{
			// A missing image or level refuses the start.
			try { canvas = new GameCanvas(); }
			catch (IOException e) { throw new MIDletStateChangeException(e.toString()); }
		}
		Display.getDisplay(this).setCurrent(canvas);
		// pauseApp stops the music, so each start plays it again.
		music.play(0);
	}

	protected void pauseApp()
	{
		music.stop();
	}

	protected void destroyApp(boolean unconditional)
	{
		music.stop();
	}
}
