/*
 * Tests MessageBox word wrapping and panel drawing on the emulated phone, comparing pixels against
 * the layout the panel is expected to follow.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class MessageBoxTest
{
	private MessageBox box = new MessageBox();

	@Before
	public void start()
	{
		// Starting the MIDlet fills GameCanvas.font, fontHeight and charWidth, which wrapText,
		// draw and the expected positions below read.
		Phone.midlet();
	}

	@Test
	public void wrapTextKeepsEveryCharacterAndBreaksAtTheWidth()
	{
		StringBuffer text = new StringBuffer();
		// Joining every help text after the first gives a string long enough to need several lines
		// at width 100.
		for (int i = 1; i < box.menuTexts.length; i++)
			text.append(box.menuTexts[i][0]).append(' ');
		String[] lines = box.wrapText(text.toString(), 100);
		
		assertTrue(lines.length > 1);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++)
		{
			// The first character of a line is not measured.
			int width = 0;
			for (int k = 1; k < lines[i].length(); k++)
				width += GameCanvas.font.charWidth(lines[i].charAt(k));
			assertTrue(width < 100);
			joined.append(lines[i]);
		}
		// Putting the lines back together must give the input exactly, so wrapping neither drops
		// nor adds characters, spaces included.
		assertEquals(text.toString(), joined.toString());
	}

	@Test
	public void drawPaintsThePanelWithABlinkingMarker()
	{
		box.setMessage(0, 0);
		Image image = Image.createImage(240, 320);
		box.draw(image.getGraphics());
		
		// The panel starts fontHeight times scale plus 18 pixels above the bottom, and the marker
		// sits 6 pixels right of the centred text; for a text 100 wide, x is 70 + 100 + 6 = 176.
		int top = 320 - GameCanvas.fontHeight * box.scale - 18;
		int textWidth = box.lines[0].length() * GameCanvas.charWidth;
		int markerX = (240 - textWidth >> 1) + textWidth + 6;
		int markerY = 320 - GameCanvas.fontHeight * box.scale + 1;
		assertEquals(Phone.CORNER, Phone.pixel(image, 0, top));
		assertEquals(Phone.PANEL, Phone.pixel(image, 20, top + 20));
		assertEquals(Phone.MARKER, Phone.pixel(image, markerX, markerY));
		
		// With frameTick at 2, the marker is drawn with its second colour.
		box.frameTick = 2;
		box.draw(image.getGraphics());
		assertEquals(Phone.MARKER_NEXT, Phone.pixel(image, markerX, markerY));
		
		// The last line of a longer message is shown alone, centred, with the marker after it.
		box.lines = new String[] { box.menuTexts[5][0], box.menuTexts[3][0] };
		box.scrollIndex = 1;
		box.frameTick = 0;
		image = Image.createImage(240, 320);
		box.draw(image.getGraphics());
		textWidth = box.lines[1].length() * GameCanvas.charWidth;
		assertEquals(Phone.MARKER, Phone.pixel(image, (240 - textWidth >> 1) + textWidth + 6, markerY));
	}
}
