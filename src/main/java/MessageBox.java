/*
 * Renders a dialogue panel along the bottom of a 240x320 screen and word-wraps the text shown in
 * it. setMessage picks a string from menuTexts and runs it through wrapText, which fills lines;
 * draw then shows lines starting at scrollIndex, so setMessage must run before draw. draw frames
 * the text with drawPanel, which tiles border images, using drawTransformed for the mirrored and
 * rotated pieces. Fonts, character sizes and every image come from static fields of GameCanvas.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class MessageBox
{
    /**
     * Multiplies GameCanvas.fontHeight to size the panel, giving room for two text rows.
     */
    public int scale = 2;

    /**
     * Number of lines produced by the most recent wrapText call.
     */
    public int lineCount = 0;

    public int breakCount = 0;

    public int maxLines = 5;

    /**
     * Index into lines of the first row drawn by draw.
     */
    public int scrollIndex = 0;

	public String[] lines = null;

    /**
     * Blink counter for the continue marker; draw cycles it through 0..6.
     */
    public int frameTick = 0;

    /**
     * Each row holds a single entry, so setMessage only works with page 0.
     */
    public String[][] menuTexts =
    {
        {
            "* - \u043f\u0440\u043e\u0440\u044b\u0432"
        },
        {
            "0 - \u0446\u0438\u043a\u043b\u043e\u043d"
        },
        {
            "9 - \u0432\u0438\u0445\u0440\u044c"
        },
        {
            "4, 6 - \u0431\u0435\u0433"
        },
        {
            "5 - \u0430\u0442\u0430\u043a\u0430"
        },
        {
            "1 - \u0441\u0438\u043d\u0435\u0432\u0430 \u0443\u0436\u0430\u0441\u0430"
        },
    };

    public void draw(Graphics graphics)
    {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(GameCanvas.topImage, 0, 320 - GameCanvas.fontHeight * this.scale - 10 - GameCanvas.topImage.getHeight(), 0);

        // The panel's top is fontHeight*scale+18 above the bottom edge and its height is the same
        // amount, so it always ends at y=320; with fontHeight 12 it spans y=278..320.
        this.drawPanel(graphics, 0, 320 - GameCanvas.fontHeight * this.scale - 18, 240, GameCanvas.fontHeight * this.scale + 18);

        // Seven states per cycle: ticks 0,1,2 and 6 give frameTick%6 below 3 and show marker 0,
        // while ticks 3,4,5 show marker 1.
        if (this.frameTick < 6)
            this.frameTick++;
        else
            this.frameTick = 0;

        graphics.setColor(0xFFFFFFFF);

        // While at least one more line follows, two rows are drawn left-aligned with the marker at
        // the right edge; on the last line it is centred and the marker follows it.
        if (this.scrollIndex < this.lines.length - 1)
        {
            graphics.drawString(this.lines[this.scrollIndex], 15, 320 - GameCanvas.fontHeight * this.scale - 10, 0);
            // The second row sits fontHeight+2 below the first; with fontHeight 12 that is y=286
            // and y=300.
            graphics.drawString(this.lines[this.scrollIndex + 1], 15, 320 - GameCanvas.fontHeight * this.scale - 10 + GameCanvas.fontHeight + 2, 0);

            if (this.frameTick % 6 < 3)
            {
                graphics.drawImage(GameCanvas.markerImages[0], 240 - GameCanvas.markerImages[0].getWidth() - 5, 320 - GameCanvas.fontHeight * this.scale, 0);
            }
            else if (this.frameTick % 6 < 6)
                graphics.drawImage(GameCanvas.markerImages[1], 240 - GameCanvas.markerImages[0].getWidth() - 5, 320 - GameCanvas.fontHeight * this.scale, 0);
        }
        else
        {
            // Subtraction binds tighter than >>, so this is (240 - textWidth)/2; ten characters of
            // width 8 give x=80 and a marker at 80+80+5=165.
            graphics.drawString(this.lines[this.scrollIndex], 240 - this.lines[this.scrollIndex].length() * GameCanvas.charWidth >> 1, 320 - GameCanvas.fontHeight * this.scale, 0);

            if (this.frameTick % 6 < 3)
                graphics.drawImage(GameCanvas.markerImages[0], (240 - this.lines[this.scrollIndex].length() * GameCanvas.charWidth >> 1) + this.lines[this.scrollIndex].length() * GameCanvas.charWidth + 5, 320 - GameCanvas.fontHeight * this.scale, 0);
            else if (this.frameTick % 6 < 6)
                graphics.drawImage(GameCanvas.markerImages[1], (240 - this.lines[this.scrollIndex].length() * GameCanvas.charWidth >> 1) + this.lines[this.scrollIndex].length() * GameCanvas.charWidth + 5, 320 - GameCanvas.fontHeight * this.scale, 0);
        }

        graphics.setClip(0, 0, 240, 320);
    }

    public void setMessage(int menu, int page)
    {
        // Wraps at 190 pixels, which leaves margins inside the 240-pixel panel.
        this.lines = this.wrapText(this.menuTexts[menu][page], 190);
    }

    // Splits text into lines no wider than the given pixel width
    public String[] wrapText(String text, int width)
    {
        int sPos = 0;
        int enter = 0;
        // Starting at minus the first character's width means that character does not count, just
        // as each later line's opening character is added before the reset to 0. With every
        // character 10 wide and width 190, the first break comes at i=19, a 19-character line.
        // text must be non-empty.
        int sPixel = -GameCanvas.font.charWidth(text.charAt(0));
        int pos = 0;
        int pixel = 0;

        Vector tempVec = new Vector();

        // The appended newline forces the final partial line to be emitted.
        text = text + '\n';

        for (int i = 0; i < text.length(); ++i)
        {
            if (text.charAt(i) == '*' || text.charAt(i) == '#')
            {
                pixel = GameCanvas.font.charWidth('\u5c09');
            }
            else
            {
                pixel = GameCanvas.font.charWidth(text.charAt(i));
            }

            sPixel += pixel;

            // On a width break, the character at i starts the next line. On a newline, sPos is
            // advanced past it so the newline is dropped.
            if (sPixel >= width || text.charAt(i) == '\n')
            {
                pos = i;
                this.breakCount++;
                tempVec.addElement(text.substring(sPos, pos));
                sPos = i;

                if (text.charAt(i) == '\n')
                    sPos++;

                ++enter;
                sPixel = 0;
            }

            this.lineCount = enter;
        }

        String[] strText = new String[tempVec.size()];

        for (int i = 0; i < tempVec.size(); ++i)
            strText[i] = ((String) tempVec.elementAt(i));

        return strText;
    }

    public void drawPanel(Graphics graphics, int x, int y, int width, int height)
    {
        graphics.setClip(0,0, 240, 320);

        int w = width;
        // Border tiling uses w and h clamped to 32..240 and 16..320; the fill below uses the raw
        // values.
        int h = height;
        if (w < 32)
            w = 32;
        else if (w > 240)
            w = 240;

        if (h <= 16)
            h = 16;
        else if (h > 320)
            h = 320;

        graphics.setColor(0x440000);
		graphics.fillRect(x, y, width, height);

        // Edges are tiled in 16-pixel steps, so w/16 tiles across; the bottom edge is flipped and
        // sits at y+h-16, or at y+8 when the panel is only 16 high so it overlaps the top.
        for (int i = 0; i < w / 16; ++i)
        {
            graphics.drawImage(GameCanvas.borderImages[1], x + 16 * i, y, Graphics.LEFT | Graphics.TOP);

            if (h == 16)
                drawTransformed(graphics, GameCanvas.borderImages[1], (byte) Sprite.TRANS_MIRROR_ROT180, x + 16 * i, y + 8);
            else
                drawTransformed(graphics, GameCanvas.borderImages[1], (byte) Sprite.TRANS_MIRROR_ROT180, x + 16 * i, y + h - 16);
        }

        // Side tiles go down the left edge, mirrored on the right; with h=42 there are two rows,
        // at y and y+16.
        for (int i = 0; i < h / 16; ++i)
        {
            graphics.drawImage(GameCanvas.borderImages[2], x, y + i * 16, Graphics.LEFT | Graphics.TOP);

            drawTransformed(graphics, GameCanvas.borderImages[2], (byte) Sprite.TRANS_MIRROR, x + w - 16, y + i * 16);
        }

        graphics.drawImage(GameCanvas.borderImages[0], x, y, Graphics.LEFT | Graphics.TOP);

        // Corners reuse one image: mirrored for top-right, flipped for bottom-left, rotated for
        // bottom-right.
        drawTransformed(graphics, GameCanvas.borderImages[0], (byte) Sprite.TRANS_MIRROR, x + w - 16, y);

        if (h == 16)
        {
            drawTransformed(graphics, GameCanvas.borderImages[0], (byte) Sprite.TRANS_MIRROR_ROT180, x, y + 8);
            drawTransformed(graphics, GameCanvas.borderImages[0], (byte) Sprite.TRANS_ROT180, x + w - 16, y + 8);
        }
        else
        {
            drawTransformed(graphics, GameCanvas.borderImages[0], (byte) Sprite.TRANS_MIRROR_ROT180, x, y + h - 16);
            drawTransformed(graphics, GameCanvas.borderImages[0], (byte) Sprite.TRANS_ROT180, x + w - 16, y + h - 16);
        }
    }

    public static void drawTransformed(Graphics graphics, Image image, byte transform, int x, int y)
    {
        // Draws the whole image with anchor 0.
        drawRegionTransformed(graphics, image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, 0);
    }

    // Maps the transform code (Sprite.TRANS_* values 0..7) onto drawRegion; anything else draws untransformed
    public static void drawRegionTransformed(Graphics graphics, Image image, int srcX, int srcY, int srcWidth, int srcHeight, byte transform, int x, int y, int anchor)
    {
        int trans;

        switch (transform)
        {
            case 0:
                trans = 0;
                break;
            case 1:
                trans = 1;
                break;
            case 2:
                trans = 2;
                break;
            case 3:
                trans = 3;
                break;
            case 4:
                trans = 4;
                break;
            case 5:
                trans = 5;
                break;
            case 6:
                trans = 6;
                break;
            case 7:
                trans = 7;
                break;
            default:
                trans = 0;
                break;
        }

        graphics.drawRegion(image, srcX, srcY, srcWidth, srcHeight, trans, x, y, anchor);
    }
}
