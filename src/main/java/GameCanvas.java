import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen 240x320 game canvas: the level's tile map with the help panel at the bottom,
 * animated by a game loop, scrolled by the direction keys.
 */
public class GameCanvas extends Canvas implements Runnable
{
	// Scroll step of a direction key; refreshWindow moves the buffer at most one tile per call.
	private static final int SCROLL_STEP = 8;

	/**
	 * Passed to tileMap.paint as the vertical offset on every frame.
	 */
	public static int cameraOffsetY = 0;
	public static Image topImage;
	public static Image[] markerImages;
	public static Image[] borderImages;
	public static Font font;
	public static int fontHeight;
	public static int charWidth;

	TileMap tileMap;
	MessageBox messageBox = new MessageBox();
	BlockCoder blockCoder;
	private int menu = 0;

	public GameCanvas() throws IOException
	{
		// Full-screen mode is set first so the 240x320 map and panel below fill the whole display.
		setFullScreenMode(true);
		
		font = Font.getDefaultFont();
		fontHeight = font.getHeight();
		charWidth = font.charWidth('0');
		topImage = Image.createImage("/top.png");
		markerImages = new Image[] { Image.createImage("/marker0.png"), Image.createImage("/marker1.png") };
		borderImages = new Image[] { Image.createImage("/corner.png"), Image.createImage("/edge_h.png"), Image.createImage("/edge_v.png") };
		
		// The view matches the 240x320 canvas with 16 px tiles, so scrolling stops at map size
		// minus view size.
		tileMap = new TileMap(240, 320, 16);
		tileMap.loadMap(Image.createImage("/tiles.png"), "level1", true);
		
		// Mode 7 writes slot 6, so the coder needs seven slots.
		blockCoder = new BlockCoder(7);
		// Each marker row is passed to configure as its three values, in order.
		int[][] markers = tileMap.findMarkers();
		for (int i = 0; i < markers.length; i++)
			blockCoder.configure(markers[i][0], markers[i][1], markers[i][2]);
		
		messageBox.setMessage(0, 0);
		// The loop thread starts last, since run and paint use tileMap and messageBox.
		new Thread(this).start();
	}

	public void run()
	{
		while (true)
		{
			tileMap.nextFrame();
			repaint();
			// One animation frame per 150 ms; an interrupt is ignored and the loop never ends.
			try { Thread.sleep(150); } catch (InterruptedException e) {}
		}
	}

	protected void paint(Graphics g)
	{
		tileMap.paint(g, 0, cameraOffsetY);
		messageBox.draw(g);
	}

	protected void keyPressed(int keyCode)
	{
		int action = getGameAction(keyCode);
		
		if (action == LEFT)
			tileMap.scrollBy(-SCROLL_STEP, 0);
		else if (action == RIGHT)
			tileMap.scrollBy(SCROLL_STEP, 0);
		else if (action == UP)
			tileMap.scrollBy(0, -SCROLL_STEP);
		else if (action == DOWN)
			tileMap.scrollBy(0, SCROLL_STEP);
		else
		{
			// Any key other than a direction, such as fire or a number key, shows the next text
			// and wraps to the first after the last.
			menu = (menu + 1) % messageBox.menuTexts.length;
			messageBox.setMessage(menu, 0);
		}
		// A scroll or new text shows at once instead of at the next loop frame.
		repaint();
	}
}
