import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The shipped level as TileMap loads it: LZSS map, hide and animation tables.
 */
public class TileMapTest
{
	private TileMap map;

	@Before
	public void load() throws Exception
	{
		Phone.midlet();
		map = new TileMap(240, 320, 16);
		map.loadMap(Image.createImage("/tiles.png"), "level1", true);
	}

	@Test
	public void loadsTheLevelsCellsAndMarkers()
	{
		// 32 columns of 16 px make 512, less the 240 px view gives 272.
		assertEquals(32 * 16 - 240, map.maxScrollX);
		assertEquals(32 * 16 - 320, map.maxScrollY);
		assertFalse(map.isPassable(0, 0));
		// The tree trunk is an impassable overlay tile on passable grass.
		assertFalse(map.isPassable(10, 3));
		assertTrue(map.isPassable(1, 1));
		assertArrayEquals(new int[][] { { 1, 32, 32 }, { 2, 320, 224 }, { 7, 416, 400 } }, map.findMarkers());
	}

	@Test
	public void aNewMapStartsAtItsOriginWithItsOwnSizeAndTables() throws Exception
	{
		// The scroll and frame are moved first, so the next load is seen to reset them.
		for (int i = 0; i < 5; i++)
			map.scrollBy(8, 8);
		map.nextFrame();
		// A 2x2 test map with water at row 0, column 0, and no animation table.
		map.loadMap(Image.createImage("/tiles.png"), "pond", true);
		Image image = Image.createImage(240, 320);
		map.paint(image.getGraphics(), 0, 0);
		// Pixel (8, 8) is the middle of the tile at row 0, column 0.
		assertEquals(Phone.WATER, Phone.pixel(image, 8, 8));
		
		map.loadMap(Image.createImage("/tiles.png"), "level1", true);
		map.paint(image.getGraphics(), 0, 0);
		// Sand at row 12, column 2.
		assertEquals(Phone.SAND, Phone.pixel(image, 40, 200));
	}

	@Test
	public void treeTopCoversOnlyWhatStandsAboveTheBottomOfItsTrunk()
	{
		// Tree top at row 9, column 3; the trunk below it ends 176 px down.
		int[][] covered = map.getBlockedCells(0, 0, new int[] { 48, 140, 16, 32 });
		assertArrayEquals(new int[][] { { 9, 3 } }, covered);
		assertEquals(0, map.getBlockedCells(0, 0, new int[] { 48, 150, 16, 40 }).length);
		
		Image image = Image.createImage(240, 320);
		Graphics g = image.getGraphics();
		// Red under the cell shows that paintCells really drew the tree top over it.
		g.setColor(0xFF0000);
		g.fillRect(48, 144, 16, 16);
		map.paintCells(g, 0, 0, covered);
		// Pixel (56, 152) is inside row 9 (144-159 px), column 3 (48-63 px).
		assertEquals(Phone.TREE_TOP, Phone.pixel(image, 56, 152));
	}
}
