/*
 * Plays looping MIDI tracks from bundled resources through a single Player. play creates the
 * Player only when none is held, then advances it through realize and prefetch from whatever state
 * it is in before starting. stop closes it and drops the reference, so the next play loads the
 * requested track afresh.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MidiPlayer
{
	public Player player;

	public String[] tracks =
	{
		"/01.mid",
		"/02.mid",
		"/03.mid",
		"/04.mid",
		"/05.mid",
	};

	public void play(int trackNumber)
	{
		// -1 means no music.
		if (trackNumber != -1)
		{
			// An existing Player is reused, so trackNumber only matters after stop has cleared it.
			if (this.player == null)
				this.player = this.loadPlayer(this.tracks[trackNumber]);

			// loadPlayer returns null on failure, in which case nothing plays.
			if (this.player != null)
			{
				try
				{
					if (this.player.getState() == Player.UNREALIZED)
					{
						this.player.realize();
						this.player.prefetch();
						// A loop count of -1 repeats the track indefinitely.
						this.player.setLoopCount(-1);
						this.player.start();
					}
					else if (this.player.getState() == Player.REALIZED)
					{
						this.player.prefetch();
						this.player.setLoopCount(-1);
						this.player.start();
					}
					else if (this.player.getState() == Player.PREFETCHED)
					{
						this.player.setLoopCount(-1);
						this.player.start();
					}
				}
				catch (Exception e) { e.printStackTrace(); }
			}
		}
	}

	public void stop()
	{
		if (this.player != null)
		{
			if (this.player.getState() != Player.CLOSED)
				this.player.close();

			// Only a Player that reached CLOSED is discarded.
			if (this.player.getState() == Player.CLOSED)
				this.player = null;
		}
	}

	private Player loadPlayer(String file)
	{
		Player out = null;

		try { out = Manager.createPlayer(getClass().getResourceAsStream(file), "audio/midi"); }
		catch (Exception e) { e.printStackTrace(); }

		return out;
	}
}
