/*
 * Scrolls and draws a tile map larger than the screen using an off-screen image that wraps around
 * and is slightly bigger than the view, with per-tile lookups for animation, passability, hiding
 * and markers. loadMap reads a compressed two-layer map resource and comma-separated tables, sizes
 * the buffer to the map and fills it. It must run before scrolling or painting, because those read
 * the map arrays. scrollBy moves the view and, through refreshWindow, redraws a buffer column or
 * row whenever the view crosses the margin. paint copies the buffer to the screen in up to four
 * wrapped pieces and, when the overlay is enabled, repaints overlay and animated tiles on top; the
 * buffer, offsetX/offsetY and scrollX/scrollY are shared state that must stay in step.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap
{
	/**
	 * Buffer size in pixels. The constructor sets it from the view, loadMap resets it from the
	 * image, and loadMap then cuts it to the map when the map is smaller, so it can be less than
	 * the image.
	 */
	private int bufferWidth;
	private int bufferHeight;
	
	/**
	 * Buffer size in whole tiles. renderBuffer and the wrap loops in drawColumns and drawRows
	 * cover exactly this many.
	 */
	private int bufferCols;
	private int bufferRows;
	
	final private int viewWidth;
	final private int viewHeight;
	
	/**
	 * Map pixel position of the buffer's top-left tile. It is always a multiple of tileSize,
	 * because refreshWindow only moves it by one tile at a time.
	 */
	private int offsetX;
	private int offsetY;
	/**
	 * Map pixel shown at the view's top-left corner. scrollBy only ever stores values within
	 * 0..maxScrollX and 0..maxScrollY.
	 */
	public int scrollX;
	public int scrollY;
	
	private Image bufferImage;
	private Graphics bufferGraphics;
	
	/**
	 * Slack in pixels beyond the rounded-up view size. The view may drift this far right of
	 * offsetX or below offsetY before a new column or row is drawn.
	 */
	private final int bufferMargin;
	
	/**
	 * Number of tile columns in the tileset image, used to turn a tile id into its source cell.
	 */
	private int tilesPerRow;
	
	private Image tilesetImage;
	/**
	 * Map layers indexed [row][col]. A value is a 1-based tileset index whose sign only marks the
	 * cell impassable; 0 in overlayMap means empty.
	 */
	private byte[][] tileMap;
	private byte[][] overlayMap;
	public int tileSize;
	private int mapCols;
	private int mapRows;
	/**
	 * Map size minus view size, floored at 0 when the map is smaller than the view.
	 */
	public int maxScrollX;
	public int maxScrollY;
	/**
	 * Animation step counter, advanced by nextFrame and taken modulo each animation row's length.
	 */
	private int frame;
	/**
	 * Each row holds a tile id followed by the ids it steps through; the id itself is step 0.
	 */
	private byte[][] animTable;
	/**
	 * When set, paint draws overlay and animated tiles live, and paintCells uses animated ids.
	 */
	private boolean overlayEnabled;
	/**
	 * Rows of overlay id, column offset, row offset and anchor id, read by getBlockedCells.
	 */
	private byte hideTable[][];
	
	/**
	 * Sizes the buffer to the view rounded up to whole tiles, plus the margin. Example: a 176x208
	 * view, 16-pixel tiles and a 2-tile margin give a 208x240 buffer of 13x15 tiles.
	 */
	private TileMap(int viewWidth, int viewHeight, int tileSideSize, int bufferMarginSizeInTiles)
	{
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		
		tileSize = tileSideSize;
		bufferMargin = tileSideSize * bufferMarginSizeInTiles;
		
		int i;
		
		/* round the view size up to whole tiles */
		for(i = 0; i < this.viewWidth; i += tileSideSize);
		bufferWidth = bufferMargin + i;
		
		for(i = 0; i < this.viewHeight; i += tileSideSize);
		bufferHeight = bufferMargin + i;
		
		bufferCols = bufferWidth / tileSize;
		bufferRows = bufferHeight / tileSize;
		
		bufferImage = Image.createImage(bufferWidth, bufferHeight);
		bufferGraphics = bufferImage.getGraphics();
	}
	
	public TileMap(int viewWidth, int viewHeight, int tileSideSize)
	{
		this(viewWidth, viewHeight, tileSideSize, 2);
	}
	
	/**
	 * Reads /name.map, /name_hide.txt and /name_ani.txt from the class path. Any exception while
	 * loading the animation table only sets it to null and disables animation, whereas errors from
	 * the other two are not caught here.
	 */
	public void loadMap(Image map, String mapName, boolean enableOverlay)
	{
		this.overlayEnabled = enableOverlay;
		// A new map starts at its origin in the full-size buffer, whatever the previous map did.
		scrollX = scrollY = offsetX = offsetY = 0;
		// Restores the full image size, because an earlier smaller map may have cut bufferWidth
		// and bufferHeight.
		bufferWidth = bufferImage.getWidth();
		bufferHeight = bufferImage.getHeight();
		bufferCols = bufferWidth / tileSize;
		bufferRows = bufferHeight / tileSize;
		
		tilesetImage = map;
		loadTiles("/" + mapName + ".map");
		hideTable = loadTable("/" + mapName + "_hide.txt");
		
		// The animation table is optional; when it fails to load, animTable is null.
		try{ animTable = loadTable("/" + mapName + "_ani.txt"); } catch(Exception e) { animTable = null; }
		
		mapRows = tileMap.length;
		mapCols = tileMap[0].length;
		
		// A map narrower or shorter than the buffer shrinks it to the map, so the buffer never
		// holds tiles beyond the map edge.
		if(mapCols < bufferCols)
		{
			bufferCols = mapCols;
			bufferWidth = bufferCols * tileSize;
		}
		
		if(mapRows < bufferRows)
		{
			bufferRows = mapRows;
			bufferHeight = bufferRows * tileSize;
		}
		
		/* calculate the maximum scroll positions */
		maxScrollX = (mapCols * tileSize) - viewWidth;
		// Example: 30 rows of 16 pixels and a 208-pixel view give maxScrollY = 480 - 208 = 272.
		maxScrollY = (mapRows * tileSize) - viewHeight;
		
		/* prevent negative scrolling */
		if(maxScrollX < 0)
			maxScrollX = 0;
		if(maxScrollY < 0)
			maxScrollY = 0;
		
		// Must be set before renderBuffer, which uses it to convert ids into source cells.
		tilesPerRow = tilesetImage.getWidth() / tileSize;
		
		renderBuffer();
	}
	
	/**
	 * Fills the whole buffer starting at map tile (0,0), which matches offsets and scroll of 0.
	 * Each tile is drawn by clipping to its cell and shifting the tileset image so only the wanted
	 * source cell lands there. A nonzero overlay tile is then drawn over it the same way.
	 */
	private void renderBuffer()
	{
		if (tilesetImage == null)
			return;
		
		for(int y = 0; y < bufferRows; ++y)
			for(int x = 0; x < bufferCols; ++x)
			{
				/* load tile image coordinates */
				int xImage = tileOffsetX(tileMap, y, x);
				int yImage = tileOffsetY(tileMap, y, x);
				
				/* buffer coordinates */
				int xView = x * tileSize;
				int yView = y * tileSize;
				
				bufferGraphics.setClip(xView, yView, tileSize, tileSize);
				bufferGraphics.drawImage(tilesetImage, xView - xImage, yView - yImage, 0);
				
				if(overlayMap[y][x] != 0)
				{
					xImage = tileOffsetX(overlayMap, y, x);
					yImage = tileOffsetY(overlayMap, y, x);
					bufferGraphics.drawImage(tilesetImage, xView - xImage, yView - yImage, 0);
				}
			}
	}
	
	/**
	 * Adds the delta to the current scroll and commits it through refreshWindow only when both
	 * axes stay inside 0..maxScroll. If a bound is crossed, only that axis is set to its limit,
	 * the other keeps its old value and the buffer is not refreshed. The checks run x-low, y-low,
	 * x-high, y-high, and the first match wins. Example: scrollX 10 and dx -15 set scrollX to 0
	 * and ignore dy.
	 */
	public void scrollBy(int dx, int dy)
	{
		try{
			dx += scrollX;
			dy += scrollY;
			
			if(dx < 0)
			{
				scrollX = 0;
				return;
				
			}
			else if(dy < 0)
			{
				scrollY = 0;
				return;
			}
			else if(dx > maxScrollX)
			{
				scrollX = maxScrollX;
				return;
			}
			else if(dy > maxScrollY)
			{
				scrollY = maxScrollY;
				return;
			}
			
			refreshWindow(dx, dy);
		}
		catch(ArrayIndexOutOfBoundsException e){
			System.out.println("x = " + dx);
			System.out.println("mapLastx  = " + maxScrollX);
			System.out.println("y = " + dy);
			System.out.println("mapLasty  = " + maxScrollY);
			System.out.println("carx = " + offsetX + " buffSize = " + bufferMargin);
			System.out.println("---------------");
		}
	}
	
	/**
	 * Stores the new scroll first, then moves offsetX and offsetY by at most one tile each per
	 * call.
	 */
	private void refreshWindow(int x, int y)
	{
		scrollX = x;
		scrollY = y;
		
		// right
		if(x > offsetX + bufferMargin)
		{
			// The column just past the buffer's right edge is drawn into the slot of the leftmost
			// column, which is then dropped by advancing offsetX. Example: 16-pixel tiles,
			// bufferWidth 208, offsetX 0 and x 33 put column 13 at buffer x 0 and make offsetX 16.
			int temp = rightColumn();
			if(temp < mapCols)
			{
				drawColumns(temp, topRow(), rowsRemaining(), bufferOffsetX(), bufferOffsetY());
				offsetX += tileSize;
			}
		}
		
		// left
		if(x < offsetX)
		{
			// offsetX drops first so that leftColumn and bufferOffsetX name the newly exposed
			// column and the slot it reuses, which held the old right column.
			offsetX -= tileSize;
			
			drawColumns(leftColumn(), topRow(), rowsRemaining(), bufferOffsetX(), bufferOffsetY());
		}
		
		// bottom
		if(y > offsetY + bufferMargin)
		{
			int temp = bottomRow();
			if(temp < mapRows)
			{
				drawRows(leftColumn(), temp, colsRemaining(), bufferOffsetX(), bufferOffsetY());
				offsetY += tileSize;
			}
		}
		
		// top
		if(y < offsetY)
		{
			offsetY -= tileSize;
			
			drawRows(leftColumn(), topRow(), colsRemaining(), bufferOffsetX(), bufferOffsetY());
		}
	}
	
	private int leftColumn() { return(offsetX / tileSize); }
	private int topRow() { return(offsetY / tileSize); }
	
	/**
	 * The buffer maps map pixel p to p modulo its size, so this is the slot that holds the
	 * buffer's first column.
	 */
	private int bufferOffsetX() { return(offsetX % bufferWidth); }
	private int bufferOffsetY() { return(offsetY % bufferHeight); }
	
	private int rightColumn() { return((offsetX + bufferWidth) / tileSize); }
	private int bottomRow() { return((offsetY + bufferHeight) / tileSize); }
	
	/**
	 * Tiles from the wrap slot to the buffer's bottom edge; the remaining bufferRows - rows tiles
	 * wrap to the top.
	 */
	private int rowsRemaining() { return((bufferHeight - (offsetY % bufferHeight)) / tileSize); }
	/**
	 * Example: bufferWidth 208 and offsetX 48 give (208 - 48) / 16 = 10 columns before the wrap.
	 */
	private int colsRemaining() { return((bufferWidth - (offsetX % bufferWidth)) / tileSize); }
	
	/**
	 * Draws bufferRows tiles of one map column, starting at map row `row`, into buffer column x.
	 * The first `rows` tiles run from y down to the bottom edge and the rest wrap to the top from
	 * 0. Example: bufferHeight 240, offsetY 48 and 16-pixel tiles put 12 tiles at y 48..224, then
	 * 3 at 0, 16 and 32.
	 */
	private void drawColumns(int column, int row, int rows, int x, int y)
	{
		if (tilesetImage == null)
		{
			return;
		}
		
		for(int k = 0; k < rows; ++k)
		{
			/* tile image coordinates */
			int xImage = tileOffsetX(tileMap, row + k, column);
			int yImage = tileOffsetY(tileMap, row + k, column);
			
			/* view coordinates */
			int xView = x;
			int yView = k * tileSize + y;
			
			bufferGraphics.setClip(xView, yView, tileSize, tileSize);
			bufferGraphics.drawImage(tilesetImage, xView - xImage, yView - yImage, 0);
			
			if(overlayMap[row + k][column] != 0)
			{
				xImage = tileOffsetX(overlayMap, row + k, column);
				yImage = tileOffsetY(overlayMap, row + k, column);
				bufferGraphics.drawImage(tilesetImage, xView - xImage, yView - yImage, 0);
			}
		}
		
		for(int k = rows; k < bufferRows; ++k)
		{
			/* tile image coordinates */
			int xImage = tileOffsetX(tileMap, row + k, column);
			int yImage = tileOffsetY(tileMap, row + k, column);
			
			/* view coordinates */
			int xView = x;
			int yView = (k - rows) * tileSize;
			
			bufferGraphics.setClip(xView, yView, tileSize, tileSize);
			bufferGraphics.drawImage(tilesetImage, xView - xImage, yView - yImage, 0);
			
			if(overlayMap[row + k][column] != 0)
			{
				xImage = tileOffsetX(overlayMap, row + k, column);
				yImage = tileOffsetY(overlayMap, row + k, column);
				bufferGraphics.drawImage(tilesetImage, xView - xImage, yView - yImage, 0);
			}
		}
	}
	
	/**
	 * Row counterpart of drawColumns: cols tiles run from x to the right edge, and the remainder
	 * wraps to buffer x 0.
	 */
	private void drawRows(int column, int row, int cols, int x, int y)
	{
		if (tilesetImage == null)
		{
			return;
		}
		for(int k = 0; k < cols; ++k)
		{
			/* tile image coordinates */
			int xImage = tileOffsetX(tileMap, row, column + k);
			int yImage = tileOffsetY(tileMap, row, column + k);
			
			/* view coordinates */
			int xView = k * tileSize + x;
			int yView = y;
			
			bufferGraphics.setClip(xView, yView, tileSize, tileSize);
			bufferGraphics.drawImage(tilesetImage, xView - xImage, yView - yImage, 0);
			
			if(overlayMap[row][column + k] != 0)
			{
				xImage = tileOffsetX(overlayMap, row, column + k);
				yImage = tileOffsetY(overlayMap, row, column + k);
				bufferGraphics.drawImage(tilesetImage, xView - xImage, yView - yImage, 0);
			}
		}
		
		for(int k = cols; k < bufferCols; ++k)
		{
			/* tile image coordinates */
			int xImage = tileOffsetX(tileMap, row, column + k);
			int yImage = tileOffsetY(tileMap, row, column + k);
			
			/* view coordinates */
			int xView = (k - cols) * tileSize;
			int yView = y;
			
			bufferGraphics.setClip(xView, yView, tileSize, tileSize);
			bufferGraphics.drawImage(tilesetImage, xView - xImage, yView - yImage, 0);
			
			if(overlayMap[row][column + k] != 0)
			{
				xImage = tileOffsetX(overlayMap, row, column + k);
				yImage = tileOffsetY(overlayMap, row, column + k);
				bufferGraphics.drawImage(tilesetImage, xView - xImage, yView - yImage, 0);
			}
		}
	}
	
	/**
	 * Only advances the counter. The buffer keeps the stored ids; animation appears only through
	 * paintTiles and paintCells.
	 */
	public void nextFrame()
	{
		frame = frame + 1;
	}
	/**
	 * Returns the id for the current frame, or tileType unchanged when no row starts with it. The
	 * range test on the first and last rows' first values assumes the rows are sorted by that
	 * value. Example: row {5, 6, 7} at frame 4 gives index 4 % 3 = 1, so id 6; frame 3 gives 5.
	 */
	private int animatedTile(int tileType)
	{
		if (animTable != null && tileType >= animTable[0][0] && tileType <= animTable[animTable.length -1][0])
		{
			for (int i = 0; i < animTable.length; i++)
			{
				if (tileType == animTable[i][0])
					return animTable[i][frame % animTable[i].length];
			}
		}
		return tileType;
	}
	
	/**
	 * Draws straight onto g over the buffer image. Base tiles are drawn only when animated;
	 * overlay tiles are drawn whenever they are nonzero. It walks bufferCols by bufferRows tiles
	 * from the buffer's top-left tile and skips tiles whose screen origin is at or past cw or ch.
	 * Each draw clips to the tile trimmed at the view's right and bottom, then resets the clip to
	 * the full view.
	 */
	public void paintTiles(Graphics g, int x, int y, int cw, int ch)
	{
		if (tilesetImage == null)
		{
			return;
		}
		int topRow = topRow();
		int leftColumn = leftColumn();
		int xImage;
		int yImage;
		int xScreen;
		int yScreen;
		for (int j = 0; j < bufferCols; j++)
		{
			// Reads bufferRows by bufferCols tiles from topRow and leftColumn; the map must extend
			// that far.
			for (int i = 0; i < bufferRows; i++)
			{
				byte tile = tileMap[topRow + i][leftColumn + j];
				int anim = animatedTile(tile);
				if (tile != anim)
				{
					// Source cell of the animated id, computed inline the same way tileOffsetX and
					// tileOffsetY do for a stored id.
					xImage = ((abs(anim) - 1) % tilesPerRow) * tileSize;
					yImage = ((abs(anim) - 1) / tilesPerRow) * tileSize;
					xScreen = ((leftColumn + j) * tileSize) - scrollX + x;
					yScreen = ((topRow + i) * tileSize) - scrollY + y;
					if (xScreen < cw && yScreen < ch)
					{
						int twidth = tileSize;
						int theight = tileSize;
						if (xScreen + twidth > viewWidth)
						{
							twidth = viewWidth - xScreen;
						}
						if (yScreen + theight > viewHeight)
						{
							theight = viewHeight - yScreen;
						}
						g.setClip(xScreen, yScreen, twidth, theight);
						g.drawImage(tilesetImage, xScreen - xImage, yScreen - yImage, 0);
						g.setClip(0, 0, viewWidth, viewHeight);
					}
				}
				tile = overlayMap[topRow + i][leftColumn + j];
				if (tile == 0)
				{
					continue;
				}
				anim = animatedTile(tile);
				// The base tile is redrawn before an animated overlay because the buffer below
				// still holds the static overlay drawn at render time.
				if (tile != anim)
				{
					xImage = tileOffsetX(tileMap, topRow + i, leftColumn + j);
					yImage = tileOffsetY(tileMap, topRow + i, leftColumn + j);
					xScreen = ((leftColumn + j) * tileSize) - scrollX + x;
					yScreen = ((topRow + i) * tileSize) - scrollY + y;
					if (!(xScreen < cw && yScreen < ch))
					{
						continue;
					}
					int twidth = tileSize;
					int theight = tileSize;
					if (xScreen + twidth > viewWidth)
					{
						twidth = viewWidth - xScreen;
					}
					if (yScreen + theight > viewHeight)
					{
						theight = viewHeight - yScreen;
					}
					g.setClip(xScreen, yScreen, twidth, theight);
					g.drawImage(tilesetImage, xScreen - xImage, yScreen - yImage, 0);
					xImage = ((abs(anim) - 1) % tilesPerRow) * tileSize;
					yImage = ((abs(anim) - 1) / tilesPerRow) * tileSize;
					g.drawImage(tilesetImage, xScreen - xImage, yScreen - yImage, 0);
					g.setClip(0, 0, viewWidth, viewHeight);
				}
				else
				{
					xImage = tileOffsetX(overlayMap, topRow + i, leftColumn + j);
					yImage = tileOffsetY(overlayMap, topRow + i, leftColumn + j);
					xScreen = ((leftColumn + j) * tileSize) - scrollX + x;
					yScreen = ((topRow + i) * tileSize) - scrollY + y;
					if (!(xScreen < cw && yScreen < ch))
					{
						continue;
					}
					int twidth = tileSize;
					int theight = tileSize;
					if (xScreen + twidth > viewWidth)
					{
						twidth = viewWidth - xScreen;
					}
					if (yScreen + theight > viewHeight)
					{
						theight = viewHeight - yScreen;
					}
					g.setClip(xScreen, yScreen, twidth, theight);
					g.drawImage(tilesetImage, xScreen - xImage, yScreen - yImage, 0);
					g.setClip(0, 0, viewWidth, viewHeight);
				}
			}
		}
	}
	
	/**
	 * Collects {row, col} for overlay cells with hide entries that lie under the screen rectangle
	 * rect (x, y, width, height), with the map drawn at screen (x, y). A cell is added when an
	 * entry's offset lands outside the map. It is also added when the offset lands on the entry's
	 * anchor id and the rectangle's bottom is at or above that anchor row's screen top plus this
	 * cell's clipped height. A cell that matches several entries appears several times.
	 */
	public int[][] getBlockedCells(int x, int y, int[] rect)
	{
		Vector auxBlockedCells = new Vector();
		int rx = rect[0];
		int ry = rect[1];
		int rw = rect[2];
		int rh = rect[3];
		// Columns run from start inclusive to end exclusive, with the end rounded up. Example:
		// scrollX 20, x 0, rx 30 and rw 10 cover map pixels 50..60, which gives columns 3 up to 4.
		int startCol = (rx - x + scrollX) / this.tileSize;
		if (startCol < 0)
		{
			startCol = 0;
		}
		int endCol = (((rx + rw) - x) + scrollX) / this.tileSize;
		if ((((rx + rw) - x) + scrollX) % this.tileSize > 0)
		{
			endCol++;
		}
		if (endCol > this.tileMap[0].length)
		{
			endCol = this.tileMap[0].length;
		}
		else if (endCol < 0)
		{
			endCol = 0;
		}
		int startRow = (ry - y + scrollY) / this.tileSize;
		if (startRow < 0)
		{
			startRow = 0;
		}
		int endRow = (((ry + rh) - y) + scrollY) / this.tileSize;
		if ((((ry + rh) - y) + scrollY) % this.tileSize > 0)
		{
			endRow++;
		}
		if (endRow > this.tileMap.length)
		{
			endRow = this.tileMap.length;
		}
		else if (endRow < 0)
		{
			endRow = 0;
		}
		for (int row = startRow; row < endRow; row++)
		{
			for (int col = startCol; col < endCol; col++)
			{
				int tx = (col * this.tileSize) - this.scrollX + x;
				int ty = (row * this.tileSize) - this.scrollY + y;
				int width = this.tileSize;
				int height = this.tileSize;
				if (tx + width > this.viewWidth)
				{
					width = this.viewWidth - tx;
				}
				if (ty + height > this.viewHeight)
				{
					height = this.viewHeight - ty;
				}
				if (this.overlayMap[row][col] != 0)
				{
					int hideTiles[] = findHideEntries(this.overlayMap[row][col]);
					if (hideTiles != null)
					{
						for (int j = 0; j < hideTiles.length; j++)
						{
							int idx = hideTiles[j];
							int lx = col + this.hideTable[idx][1];
							int ly = row + this.hideTable[idx][2];
							byte anchor = this.hideTable[idx][3];
							if (ly >= 0 && ly < this.overlayMap.length)
							{
								if (lx < 0 || lx >= this.overlayMap[ly].length)
								{
									int blockedCell[] =
									{ row, col };
									auxBlockedCells.addElement(blockedCell);
								}
								else if (abs(this.overlayMap[ly][lx]) == anchor)
								{
									if ((ry + rh) <= ((ly * this.tileSize) - this.scrollY + y + height))
									{
										int blockedCell[] =
										{ row, col };
										auxBlockedCells.addElement(blockedCell);
									}
								}
							}
							else
							{
								int blockedCell[] =
								{ row, col };
								auxBlockedCells.addElement(blockedCell);
							}
						}
					}
				}
			}
		}
		
		// The Vector of pairs is copied into a fresh array with one row per collected cell; no
		// matches gives a zero-length array.
		int[][] blockedCells = new int[auxBlockedCells.size()][2];
		for (int i = 0; i < blockedCells.length; i++)
		{
			int[] c1 = (int[]) auxBlockedCells.elementAt(i);
			System.arraycopy(c1, 0, blockedCells[i], 0, c1.length);
		}
		return blockedCells;
		
	}
	
	/**
	 * Redraws the overlay tiles of the given {row, col} cells directly onto g, above whatever g
	 * already shows. Animated ids are used only when overlayEnabled is set. Cells whose overlay is
	 * 0 draw nothing and leave the clip set to that cell.
	 */
	public void paintCells(Graphics g, int x, int y, int selectedCell[][])
	{
		if (tilesetImage == null)
		{
			return;
		}
		if (selectedCell == null)
		{
			return;
		}
		if (selectedCell.length == 0)
			return;
		for (int i = 0; i < selectedCell.length; i++)
		{
			int j = selectedCell[i][0];
			int k = selectedCell[i][1];
			int xImage;
			int yImage;
			int xScreen = (k * tileSize) - scrollX + x;
			int yScreen = (j * tileSize) - scrollY + y;
			int width = tileSize;
			int height = tileSize;
			if (xScreen + width > viewWidth)
			{
				width = viewWidth - xScreen;
			}
			if (yScreen + height > viewHeight)
			{
				height = viewHeight - yScreen;
			}
			g.setClip(xScreen, yScreen, width, height);
			xImage = tileOffsetX(overlayMap, j, k);
			yImage = tileOffsetY(overlayMap, j, k);
			byte tile = overlayMap[j][k];
			if (tile != 0)
			{
				if (overlayEnabled)
				{
					int anim = animatedTile(tile);
					if (tile != anim)
					{
						xImage = ((abs(anim) - 1) % tilesPerRow) * tileSize;
						yImage = ((abs(anim) - 1) / tilesPerRow) * tileSize;
						g.drawImage(tilesetImage, xScreen - xImage, yScreen - yImage, 0);
					}
					else
					{
						g.drawImage(tilesetImage, xScreen - xImage, yScreen - yImage, 0);
					}
				}
				else
				{
					g.drawImage(tilesetImage, xScreen - xImage, yScreen - yImage, 0);
				}
				g.setClip(0, 0, viewWidth, viewHeight);
			}
		}
	}
	
	/**
	 * Returns the hideTable row indexes whose first value equals overlayId, or null when there are
	 * none.
	 */
	private int[] findHideEntries(byte overlayId)
	{
		// Counts the matches first so the result array has exact length, then fills it in a second
		// pass.
		int size = 0;
		for (int i = 0; i < hideTable.length; i++)
		{
			if (overlayId == hideTable[i][0])
			{
				size++;
			}
		}
		if (size > 0)
		{
			int hideTiles[] = new int[size];
			int pos = 0;
			for (int i = 0; i < hideTable.length; i++)
			{
				if (overlayId == hideTable[i][0])
				{
					hideTiles[pos++] = i;
				}
			}
			return hideTiles;
		}
		return null;
	}
	
	/**
	 * Ids are 1-based and the sign is dropped, so id 1 is the tileset's top-left cell. Example:
	 * with 8 tiles per row and 16-pixel tiles, id -10 is index 9, column 1, giving x offset 16;
	 * tileOffsetY gives row 1 and y offset 16.
	 */
	private int tileOffsetX(byte layer[][], int row, int col)
	{
		return ((abs(layer[row][col]) - 1) % tilesPerRow) * tileSize;
	}
	private int tileOffsetY(byte layer[][], int row, int col)
	{
		return ((abs(layer[row][col]) - 1) / tilesPerRow) * tileSize;
	}
	
	/* Draws the map at the specified location. */
	public void paint(Graphics g, int x, int y)
	{
		// The view starts at scrollCoord in the buffer and may wrap past the buffer's right and
		// bottom edges. Example: bufferWidth 208, viewWidth 176 and scrollX 100 take 108 columns
		// from buffer x 100, then 68 from buffer x 0 drawn at x + 108. With scrollX 10, the first
		// piece is clamped to 176 and the second, of width -22, is skipped.
		int scrollCoordX = scrollX % bufferWidth;
		int scrollCoordY = scrollY % bufferHeight;
		
		int clipWidth = bufferWidth - scrollCoordX;
		int clipHeight = bufferHeight - scrollCoordY;
		
		drawRegionClipped(g, bufferImage, scrollCoordX, scrollCoordY, clipWidth, clipHeight, 0, x, y, 0);
		
		// Wrapped pieces are drawn only when the buffer is wider or taller than the view.
		if(bufferWidth > viewWidth)
			drawRegionClipped(g, bufferImage, 0, scrollCoordY, viewWidth - clipWidth, clipHeight, 0, x + clipWidth, y, 0);
		
		if(bufferHeight > viewHeight)
			drawRegionClipped(g, bufferImage, scrollCoordX, 0, clipWidth, viewHeight - clipHeight, 0, x, y + clipHeight, 0);
		
		if((bufferWidth > viewWidth) && (bufferHeight > viewHeight))
			drawRegionClipped(g, bufferImage, 0, 0, viewWidth - clipWidth, viewHeight - clipHeight, 0, x + clipWidth, y + clipHeight, 0);
		
		if (overlayEnabled)
		{ // dynamic rendering of overlay
			paintTiles(g, x, y, viewWidth, viewHeight);
		}
	}
	
	/**
	 * Skips regions with a negative source corner or no area, and trims width and height to the
	 * view size. Callers pass 0 for both mode and clip, which Graphics.drawRegion treats as no
	 * transform and a top-left anchor.
	 */
	private void drawRegionClipped(Graphics g, Image image, int drx, int dry, int w, int h, int mode, int cx, int cy, int clip)
	{
		
		if((drx < 0) || (dry < 0))
			return;
		
		if(w <= 0 || h <= 0)
			return;
		
		if(w > viewWidth)
			w = viewWidth;
		
		if(h > viewHeight)
			h = viewHeight;
		
		g.drawRegion(image, drx, dry, w, h, mode, cx, cy, clip);
	}
	
	// decompresses LZSS data until the input stream is exhausted
	// returns number of uncompressed symbols unpacked, or -1 if none
	private final int decodeLzss(ByteArrayInputStream is, ByteArrayOutputStream os, int symbolsRequested, int streamSizeRequested)
	{
		// Each flag byte governs the next eight items, lowest bit first. A set bit copies one
		// literal byte; a clear bit reads two bytes as a 12-bit ring position and a 4-bit length.
		// Every output byte also goes into the 4096-byte ring text_buf at r, which starts at 4078,
		// so back-references can point at earlier output.
		final int dict_size = 4096;
		final int dict_mask = dict_size - 1;
		final int look_ahead_size = 18;
		final int threshold = 2;
		
		int r = 0;
		int control = 0;
		int flags = 0;
		int c = 0;
		int i = 0;
		int j = 0;
		int f = 0;
		
		int symbolsProcessed = 0;
		byte[] text_buf = new byte[dict_size + look_ahead_size - 1];
		
		if(control == 0)
		{ // it's initial chunk of data
			r = dict_size - look_ahead_size;
			flags = 0;
		}
		
		while(true)
		{
			
			// Copies one byte of the pending back-reference per pass, reading text_buf at c + i
			// masked to the ring. A reference may therefore overlap the bytes it is producing.
			if(control == 2 && i <= f)
			{ // copy the rest of the current back-reference
				byte b = text_buf[(c + i) & dict_mask];
				text_buf[r++] = b;
				os.write(b);
				++symbolsRequested;
				r = (r & dict_mask);
				++i;
				++symbolsProcessed;
				continue;
			}
			
			// we need to parse new chunk of input stream
			if(((flags >>>= 1) & 256) == 0)
			{
				if((c = is.read()) == -1)
					break;
				// OR-ing in 0xff00 plants marker bits above the flag byte. After eight shifts they
				// are gone, bit 8 reads 0 and the next flag byte is fetched.
				flags = c | 0xff00;
			}
			
			if((flags & 1) == 1)
			{
				
				if((c = is.read()) != -1)
				{
					text_buf[r++] = (byte) c;
					r = (r & dict_mask);
					os.write(c);
					++symbolsRequested;
					++symbolsProcessed;
					control = 1;
					continue;
				}
			}
			else
			{
				
				if((i = is.read()) != -1 && (j = is.read()) != -1)
				{
					// Example: bytes 0x10 then 0x35 give position 0x310 (784) and f = 5 + 2 = 7.
					// The copy branch then runs i = 0..7 and emits 8 bytes.
					c = (i | ((j & 240) << 4));
					
					f = (j & 15) + threshold;
					i = 0;
					
					control = 2;
					continue;
				}
			}
			// Reached when the input ends inside a literal or a reference pair.
			break;
		}
		
		if(symbolsProcessed == 0)
			return -1;
		return symbolsProcessed;
	}
	
	/**
	 * Returns the bytes decoded after the 4-byte header, or the input array itself if an exception
	 * is thrown before decoding finishes.
	 */
	private byte[] decompress(byte[] data)
	{
		
		byte[] chunk = data;
		ByteArrayInputStream rb = new ByteArrayInputStream(chunk);
		ByteArrayOutputStream wb = new ByteArrayOutputStream();
		
		try
		{
			// skip the 4-byte header
			rb.read(new byte[4]);
			
			decodeLzss(rb, wb, 0, 1);
			chunk = wb.toByteArray();
		}
		catch(Exception e)
		{
			
		}
		
		return chunk;
	}

	/**
	 * Negates every value up to 0, so abs(0) is 0 and a byte argument of -128 gives 128.
	 */
	private int abs(int n)
	{
		return (n > 0) ? n : -n;
	}

	/**
	 * Opens the resource twice. The first pass reads a 9-byte header whose bytes 5 and 6 size the
	 * compressed read as 2 * h5 * h6 + 10 bytes. The second pass reads the data itself, which is
	 * decompressed and split into the two layers.
	 */
	private void loadTiles(String pathName)
	{
		byte packed[] = null;
		int[] header = new int[9];
		
		InputStream in;
		
		try
		{
			in = this.getClass().getResourceAsStream(pathName);
			for (int i = 0; i < header.length; i++)
			{
				header[i] = in.read();
			}
			in.close();
			in = null;
			
			in = this.getClass().getResourceAsStream(pathName);
			packed = new byte[(2 * (header[5] * header[6])) + 10];
			// read may return fewer bytes than requested, so the loop continues until the buffer
			// is full or the stream ends.
			for(int n = 0, r; n < packed.length && (r = in.read(packed, n, packed.length - n)) > 0; n += r);
			in.close();
			in = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		byte[] unpacked = decompress(packed);
		
		int pos = 0;
		
		// Decoded layout: width, height, two skipped bytes, then one base byte and one overlay
		// byte per cell, row by row. Width and height are signed bytes, so sizes above 127 do not
		// fit.
		byte width = unpacked[pos++];
		byte height = unpacked[pos++];
		
		// skip two header bytes
		pos += 2;
		
		tileMap = new byte[height][width];
		overlayMap = new byte[height][width];
		for (int i = 0; i < height; i++)
		{
			for (int j = 0; j < width; j++)
			{
				tileMap[i][j] = unpacked[pos++];
				overlayMap[i][j] = unpacked[pos++];
			}
		}
	}

	/**
	 * A negative id in either layer makes the cell impassable. Drawing uses the absolute value, so
	 * such a cell looks the same as its positive id.
	 */
	public boolean isPassable(int row, int col)
	{
		return tileMap[row][col] >= 0 && overlayMap[row][col] >= 0;
	}

	/**
	 * Parses a text resource into rows of bytes split on commas and line feeds. Each character is
	 * stored as two bytes, low byte first, after a two-byte header. The stream is read three
	 * times: to count lines, to size each row as commas + 1, and to parse. Non-numeric text or
	 * values outside -128..127 throw NumberFormatException, which is not caught here; only an
	 * IOException yields null.
	 */
	private byte[][] loadTable(String filePath)
	{
		try
		{
			InputStream stream;
			int ch;
			
			stream = getClass().getResourceAsStream(filePath);
			// skip the two-byte header
			stream.read();
			stream.read();
			
			int linhas = 0;
			// Conta a quantidade de linhas
			while ((ch = stream.read()) >= 0)
			{
				char c = (char) (ch | (stream.read() << 8));
				if (c == '\n')
				{
					linhas++;
				}
			}
			
			// One more row than there are line feeds, for the last line, which has no line feed
			// after it.
			byte matrix[][] = new byte[linhas + 1][];

			stream.close();

			stream = null;
			ch = 0;
			linhas = 0;

			// Atrela o tamanho de elementos de cada linha
			// com base no numero de separadores dentro dela
			System.gc();
			stream = getClass().getResourceAsStream(filePath);
			stream.read();
			stream.read();
			
			int colunas = 0;
			while ((ch = stream.read()) >= 0)
			{
				char c = (char) (ch | (stream.read() << 8));
				if (c == ',')
				{
					colunas++;
				}
				else if (c == '\n')
				{
					matrix[linhas] = new byte[colunas + 1];
					linhas++;
					colunas = 0;
				}
			}
			matrix[linhas] = new byte[colunas + 1];// ultima linha
			
			stream.close();
			stream = null;
			ch = 0;
			linhas = 0;
			colunas = 0;
			
			// Le os valores de cada linha
			
			System.gc();
			stream = getClass().getResourceAsStream(filePath);
			stream.read();
			stream.read();
			colunas = 0;
			
			StringBuffer temp = new StringBuffer();
			
			while ((ch = stream.read()) >= 0)
			{
				char c = (char) (ch | (stream.read() << 8));
				if (c == ',')
				{
					matrix[linhas][colunas++] = Byte.parseByte(temp.toString());
					temp.delete(0, temp.length());
				}
				else if (c == '\n')
				{
					// drop the character before the line feed
					matrix[linhas][colunas] = Byte.parseByte(temp.toString().substring(0, temp.length() - 1));
					temp.delete(0, temp.length());
					linhas++;
					colunas = 0;
				}
				else
				{
					temp.append(c);
				}
			}
			// The final line has no line feed after it, so its text is parsed whole without
			// dropping a character.
			matrix[linhas][colunas] = Byte.parseByte(temp.toString());
			return matrix;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Overlay ids above the number of tiles in the tileset are returned as markers {id - count, x
	 * pixel, y pixel} in map coordinates. Two passes are used so the array has exact size; the
	 * result is null without a tileset. Example: a 128x64 tileset of 16-pixel tiles has 32 tiles,
	 * so overlay 35 at row 2, column 4 yields {3, 64, 32}.
	 */
	public int[][] findMarkers()
	{
		if (tilesetImage != null)
		{
			// Evaluated left to right as (tiles per row * height) / tileSize, which is the number
			// of cells in the tileset.
			int maxTileId = (tilesetImage.getWidth() / tileSize) * tilesetImage.getHeight() / tileSize;
			int markerCount = 0;
			for (int i = 0; i < overlayMap.length; i++)
			{
				for (int j = 0; j < overlayMap[i].length; j++)
				{
					if (overlayMap[i][j] > maxTileId)
					{
						markerCount++;
					}
				}
			}
			int markers[][] = new int[markerCount][3];
			int cont = 0;
			for (int i = 0; i < overlayMap.length; i++)
			{
				for (int j = 0; j < overlayMap[i].length; j++)
				{
					if (overlayMap[i][j] > maxTileId)
					{
						markers[cont][0] = overlayMap[i][j] - maxTileId;
						markers[cont][1] = (j * tileSize);
						markers[cont][2] = (i * tileSize);
						cont++;
					}
				}
			}
			return markers;
		}
		return null;
	}
}
