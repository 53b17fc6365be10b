import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of the running game, through GameMIDlet and GameCanvas as the phone starts them. Each
 * test leaves the map scrolled to the top-left corner and the first help text shown.
 */
public class GameTest
{
	private GameMIDlet midlet;
	private GameCanvas canvas;

	/**
	 * Every test shares the one MIDlet Phone starts, so state left by one test is seen by the
	 * next.
	 */
	@Before
	public void start()
	{
		midlet = Phone.midlet();
		canvas = midlet.canvas;
	}

	@Test
	public void startShowsTheLevelAndTheFirstHelpText()
	{
		assertSame(canvas, Display.getDisplay(midlet).getCurrent());
		assertEquals(Phone.WALL, Phone.pixel(Phone.paint(canvas), 0, 0));
		assertEquals(canvas.messageBox.menuTexts[0][0], canvas.messageBox.lines[0]);
	}

	@Test
	public void directionKeysScrollToEachEdgeAndNoFurther()
	{
		TileMap map = canvas.tileMap;
		// 40 x 8 = 320 px passes maxScrollX (272) and 30 x 8 = 240 passes maxScrollY (192), so the
		// extra presses check the clamp.
		press(Canvas.RIGHT, 40);
		press(Canvas.DOWN, 30);
		assertEquals(map.maxScrollX, map.scrollX);
		assertEquals(map.maxScrollY, map.scrollY);
		// The sand crossing at row 12, column 17 now lies under the view's corner.
		assertEquals(Phone.SAND, Phone.pixel(Phone.paint(canvas), 0, 0));
		
		press(Canvas.LEFT, 40);
		press(Canvas.UP, 30);
		assertEquals(0, map.scrollX);
		assertEquals(0, map.scrollY);
		assertEquals(Phone.WALL, Phone.pixel(Phone.paint(canvas), 0, 0));
	}

	@Test
	public void gameLoopAnimatesWaterAndFlowers() throws Exception
	{
		boolean[] seen = new boolean[4];
		// At most 40 x 50 ms = 2 s, many 150 ms frames; the loop stops as soon as all four colours
		// are seen.
		for (int i = 0; i < 40 && !(seen[0] && seen[1] && seen[2] && seen[3]); i++)
		{
			Image image = Phone.paint(canvas);
			// Water covers rows 4 to 6, columns 4 to 7; a flower stands at row 2, column 10.
			int water = Phone.pixel(image, 72, 72);
			int flower = Phone.pixel(image, 168, 40);
			seen[0] |= water == Phone.WATER;
			seen[1] |= water == Phone.WATER_NEXT;
			seen[2] |= flower == Phone.FLOWER;
			seen[3] |= flower == Phone.FLOWER_NEXT;
			Thread.sleep(50);
		}
		assertTrue(seen[0] && seen[1] && seen[2] && seen[3]);
	}

	@Test
	public void otherKeysShowTheNextHelpTextInTurn()
	{
		MessageBox box = canvas.messageBox;
		// length presses wrap back to text 0, leaving the first help text shown.
		for (int k = 1; k <= box.menuTexts.length; k++)
		{
			canvas.keyPressed(Canvas.KEY_NUM1);
			assertEquals(box.menuTexts[k % box.menuTexts.length][0], box.lines[0]);
		}
	}

	@Test
	public void musicLoopsTrackOneWhileTheGameIsActive() throws Exception
	{
		MidiPlayer music = midlet.music;
		Player player = music.player;
		assertEquals(Player.STARTED, player.getState());
		// Playing the track that is already playing must keep the same player.
		music.play(0);
		assertSame(player, music.player);
		
		midlet.pauseApp();
		assertEquals(Player.CLOSED, player.getState());
		assertNull(music.player);
		
		// A restart must bring back the music and reuse the existing canvas.
		midlet.startApp();
		assertEquals(Player.STARTED, music.player.getState());
		assertSame(canvas, midlet.canvas);
		
		// A missing resource leaves no player instead of throwing.
		MidiPlayer silent = new MidiPlayer();
		silent.tracks = new String[] { "/missing.mid" };
		silent.play(0);
		assertNull(silent.player);
	}

	@Test
	public void markersConfigureTheirSlots()
	{
		BlockCoder coder = canvas.blockCoder;
		// Markers: mode 1 at column 2, row 2; mode 2 at column 20, row 14; mode 7 at column 26, row 25.
		assertArrayEquals(new int[] { 32, 320, 0, 0, 0, 0, 416 }, coder.posXTable);
		assertArrayEquals(new int[] { 32, 224, 0, 0, 0, 0, 400 }, coder.posYTable);
		assertArrayEquals(new int[] { 73, 20, 0, 0, 0, 0, 20 }, coder.valueTable);
		assertArrayEquals(new int[] { 0, 55, 0, 0, 0, 0, 55 }, coder.bitTable);
	}

	private void press(int action, int times)
	{
		for (int i = 0; i < times; i++)
			canvas.keyPressed(canvas.getKeyCode(action));
	}
}
