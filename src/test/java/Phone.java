import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet once in MicroEmulator's headless 240x320 device, in the tests' own class
 * loader (the MIDlet is started before Headless.main returns), and reads back what is painted.
 */
class Phone
{
	// Colours of the placeholder tileset and panel images.
	static final int WALL = 0x707070, SAND = 0xD8C078, WATER = 0x2050C0, WATER_NEXT = 0x4080F0;
	static final int TREE_TOP = 0x1E5A1E, FLOWER = 0xF0E040, FLOWER_NEXT = 0xF08040;
	static final int PANEL = 0x440000, CORNER = 0xC0A060, MARKER = 0xFFD700, MARKER_NEXT = 0x808080;

	private static GameMIDlet midlet;

	static synchronized GameMIDlet midlet()
	{
		// Synchronized with the null check so the emulator starts only once per test run, whatever
		// test class asks first.
		if (midlet == null)
		{
			// The system class loader makes the MIDlet's classes the tests' own, so the cast below
			// works and fields are shared.
			Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320", "GameMIDlet" });
			midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}

	static Image paint(GameCanvas canvas)
	{
		Image image = Image.createImage(240, 320);
		// The canvas paints into an off-screen image so pixels can be read back.
		canvas.paint(image.getGraphics());
		return image;
	}

	static int pixel(Image image, int x, int y)
	{
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The alpha byte is dropped so results compare with the 0xRRGGBB colours above.
		return rgb[0] & 0xFFFFFF;
	}
}
