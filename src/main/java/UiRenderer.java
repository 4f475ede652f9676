/*
 * Draws menu and HUD elements: item icons, bars, digit strings, the wrapped message box, sliding
 * panels and scrolling text. Many helpers look up a rectangle with Layout.getRect(type, index) and
 * subtract Layout.originX and originY to reach screen coordinates. The first static block loads
 * the animators before the icon animator is read, and the second preloads two digit images and
 * resets the animation state. scrollOffset, the panel fields, marqueeOffset and textOffset persist
 * between calls, so each animation advances one step per call and is shared by every caller.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiRenderer {

    /** 图标精灵 */
    static Animator iconAnimator;
    /**
     * Scratch reference that several helpers reassign to the array Layout.getRect returns; the
     * initial 4-element array only lasts until the first such call.
     */
    private static short[] rect = new short[4];

    static{
    	// Must run before the next line, which indexes GameState.animators.
    	Animator.loadAll();
    	iconAnimator = GameState.animators[GameState.iconAnimatorIndex];
    }
    /** 滚动偏移量 */
    private static short scrollOffset;
    
    /**
     * Current offset of the sliding panel; negative values are still off screen, and the slide
     * ends once it reaches 0 or beyond.
     */
    private static int panelX;
    private static int panelY;
    private static int panelOriginX ;
    private static int panelOriginY ;
    /**
     * Per-call step of the panel offset, grown by the matching acceleration after each move.
     */
    private static int panelVelocityX;
    private static int panelVelocityY;
    private static int panelAccelX;
    private static int panelAccelY;
    /**
     * When true, the next slideInPanel call resets position and velocity; it is set back when a
     * slide finishes, so the next slide starts fresh.
     */
    private static boolean needsInit;
    
    private static int marqueeOffset;// 横向滚动条的偏移
    private static short textOffset;// 跑马灯文字的偏移
    /** 正在滚动的文字 */
    private static String marqueeText;

    static {
        Rng.loadImage("UI_shuzired");
        Rng.loadImage("UI_shuzigreen");
        scrollOffset = 0;
        panelX = 0;
        panelY = 0;
        panelOriginX = 0;
        panelOriginY = 0;
        panelVelocityX = 0;
        panelVelocityY = 0;
        panelAccelX = 0xa;
        panelAccelY = 0xa;
        needsInit = true;
        textOffset = 0;
        marqueeText = "";
    }
    
    /** 绘制物品图标，stats[7] 非零时先填充底色 */
	public static void drawEquipment(Graphics g, int type, int index, int itemId)
	{
		// -1 marks an empty equipment entry, so nothing is drawn.
		if (itemId == -1)
			return;
		// The item is looked up in role 0's equipped table, keyed by the decimal string of itemId.
		Item item = (Item)GameState.roles[0].equipped.get(String.valueOf(itemId));
		if (item.stats[7] != 0) {
			// The highlight and the icon both use layout type 2 at this index.
			short[] bounds = Layout.getRect(2, index);
			g.setColor(16764536);
			g.fillRect(bounds[0] - Layout.originX, 

					bounds[1] - Layout.originY, bounds[2], bounds[3]);
		}
		drawItemIcon(g, 2, index, item.getRank());
	}
	
	public static void drawItemIcon(Graphics g, int type, int index, int iconId)
	{
		if (iconId == -1)
			return;
		rect = Layout.getRect(type, index);
		// Icon is centred in its rectangle: rect {40, 20, 16, 16} with origin 0 gives 48, 28.
		int x = rect[0] + rect[2] / 2 - Layout.originX;
		int y = rect[1] + rect[3] / 2 - Layout.originY;
		iconAnimator.draw(g, iconId, 0, x , y , false);
	}
	
	/**
	 * 绘制文字可滚动提示框
	 * 
	 * @param isBigFont 大字体 OR 小字体
	 */
	public static void drawWrappedText(Graphics g, String text, boolean isBigFont)
	{
		int maxWidth = (isBigFont ? 183 : 168);
		int charWidth = (isBigFont ? 14 : Resources.font.stringWidth("宽"));
		/** 每行字数 */
		int textLength = maxWidth / charWidth;
		/** 行数 */
		int lineNum = ((text.length() % textLength == 0) ? text.length() / textLength : text.length() / textLength + 1);
		String[] lines = new String[lineNum];
		for (int j = 0; j < lineNum; j++)
			lines[j] = text.substring(j * textLength, 
					j + 1 < lineNum ? (j + 1) * textLength : text.length());
		// Later steps read the lines back from GameState.messageLines, not from the local array.
		GameState.messageLines = lines;
		scrollOffset = ((short)((scrollOffset + 10) % 208));
		int lineHeight = (isBigFont) ? 14 : Resources.font.getHeight();
		// Half the text block's height widens the base 40 px band evenly around 84 to 124; 3
		// big-font lines give 21, so the band runs from 63 with height 82.
		short halfHeight = (short)(lineHeight * GameState.messageLines.length >> 1);
		// A single line keeps the base band, and with the small font it is also raised 8 px by
		// yOffset.
		if (GameState.messageLines.length == 1)
			halfHeight = 0;
		int yOffset = ((GameState.messageLines.length == 1) && !isBigFont) ? -8 : 0;
		Rng.fillAlpha(g, 0, 84 - halfHeight, 208, 40 + (halfHeight << 1), -802610135);
		g.setColor(-802580071);
		g.fillRect(0, 84 - halfHeight, 208, 2);
		g.fillRect(0, 123 + halfHeight, 208, 2);
		g.setColor(65280);
		// The two green markers travel in opposite directions along the top and bottom borders.
		g.fillRect(scrollOffset, 84 - halfHeight, 3, 2);
		g.fillRect(208 - scrollOffset, 123 + halfHeight, 3, 2);
		g.setFont(Resources.font);
		int k = 0;
		while (k < GameState.messageLines.length) {
			// Lines are centred on y 104: with 3 lines of height 14 they start at 90, 104 and 118.
			if (isBigFont)
				TextRenderer.drawString(g, GameState.messageLines[k], 104, 104 - ((lineHeight >> 1) * (GameState.messageLines.length - 1)) + k * lineHeight + yOffset, 3, 16764023);
			else {
			    g.setColor(16764023);
				// Anchor 17 is HCENTER | TOP, so each line is centred on x 104.
				g.drawString(GameState.messageLines[k], 104, 104 - ((lineHeight >> 1) * (GameState.messageLines.length - 1)) + k * lineHeight + yOffset, 17);
			}
			k++;
		}
	}
	
	/**
	 * 绘制竖条
	 */
	public static void drawPageIndicator(Graphics g, int type, int index, int position, int count)
	{
		short[] bounds = Layout.getRect(type, index);
		// Thumb offset is (height - 2) * position / count and its height is height / count; height
		// 50, count 5, position 2 gives offset 19 and height 10. count must be nonzero or the
		// division throws ArithmeticException.
		int y = bounds[1] - Layout.originY + (bounds[3] - 2) * position / count;
		g.setColor(16777215);
		g.fillRect(bounds[0] - Layout.originX, y, bounds[2], bounds[3] / count);
	}
	
	/**
	 * 绘制带边框的滑块条
	 */
	public static void drawProgressBar(Graphics g, int[] bounds, int position, int count)
	{
		g.setColor(16777215);
		g.drawRect(bounds[0], bounds[1], bounds[2], bounds[3]);
		// Same proportion as drawPageIndicator, with the thumb inset by 2 px inside the outline.
		g.fillRect(bounds[0] + 2, bounds[1] + (bounds[3] - 2) * position / count + 2, bounds[2] - 3, bounds[3] / count - 3);
	}
	
	/**
	 * 绘制横条
	 */
	public static void drawHorizontalBar(Graphics g, int type, int index, int width, int fillWidth, int fillColor, int backColor, int maxValue, boolean flag)
	{
		rect = Layout.getRect(1, index);
		int x = rect[0] + 3 - Layout.originX;
		int y = rect[1] + 6 - Layout.originY;
		// Inner fill width is fillWidth minus 2 when above 2; with width 50 and fillWidth 20 the
		// fill covers 18 px, and backColor covers the remaining 30 of the 48 inner pixels.
		int fill = fillWidth > 2 ? fillWidth - 2 : fillWidth;
		g.setColor(16777215);
		g.fillRect(x, y, width, 5);
		g.setColor(fillColor);
		g.fillRect(x + 1, y + 1, fill, 3);
		g.setColor(backColor);
		g.fillRect(x + 1 + fill, y + 1, width - fill - 2, 3);
	}
    
	/**
	 * 绘制数字，'/' 使用单独的 5 像素宽字形，空格跳过
	 */
	public static void drawCaption(Graphics g, String text, int type, int index)
	{
		rect = Layout.getRect(type, index);
		int x = rect[0] - Layout.originX;
		int y = rect[1] - Layout.originY;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == ' ')
				continue;
			// Digit glyphs are 7 px wide at column (c - '0') * 7 of digitImage, and '/' is a 5 px
			// glyph at column 70. A skipped space still uses its 7 px position, because x is
			// derived from i.
			g.drawRegion(GameState.digitImage, (text.charAt(i) != '/') ? (text.charAt(i) - '0') * 7 : 70, 0, (text.charAt(i) != '/') ? 7 : 5, 7, 0, x + i * 7, y, 20);
		}
	}
    
    /**
     * 绘制数字，负数按 0 绘制
     */
    public static void drawNumber(Graphics g, int value, int type, int index, boolean flag)
    {
        rect = Layout.getRect(type, index);
        int x = rect[0] + 3 - Layout.originX;
        int y = rect[1] + 4 - Layout.originY;
        // Negative values are drawn as "0", so no '-' glyph is ever needed; anchor 20 is TOP |
        // LEFT.
        String str = String.valueOf(value < 0 ? 0 : value);
        for (int j = 0; j < str.length(); j++)
        {
            g.drawRegion(GameState.digitImage, (str.charAt(j) - 48) * 7, 0, 7, 7, 0, x + j * 7, y, 20);
        }
    }
    
    /**
     * 绘制带图片的数字
     */
    public static void drawImageNumber(Graphics g, Image digits, int type, int value, int left, int top, int anchor)
    {
    	String str = String.valueOf(value);
    	// Glyph width is a tenth of the image width, with the digits 0 to 9 side by side: an 80 px
    	// image gives 8 px glyphs, so 42 copies columns 32 and 16.
    	int k = digits.getWidth() / 10;
    	for (int m = 0; m < str.length(); m++){
    		g.drawRegion(digits, (str.charAt(m) - '0') * k, 0, k, digits.getHeight(), 0, left + m * k, 179, 20);
    	}
    }    

    /**
     * 面板滑入动画，到位后返回 true
     */
    public static boolean slideInPanel(Graphics g, int panel, int index, int unusedIndex, int accelX, int accelY)
    {
    	// The start offset is taken from layout entry 1 of the panel: bounds[3] 100 places the
    	// vertical slide at -158.
    	short[] bounds = Layout.getRect(panel, 1);
        if (needsInit)
        {
            panelX = bounds[2] / 2 - 208;
            panelY = bounds[3] / 2 - 208;
            panelOriginX = 0;
            panelOriginY = 0;
            needsInit = false;
            panelVelocityX = 0;
            panelAccelX = accelX;
            panelVelocityY = 0;
            panelAccelY = accelY;
        }
        // A nonzero accelY takes precedence, so accelX is used only when accelY is 0.
        if (accelY != 0)
        {
        	// The panel is painted at its current offset before the end test, so the final
        	// position is drawn on the call that returns true.
        	FrameManager.paintLayoutAt(g, panel, 0, panelY);
        	if (panelY >= 0)
            {
            	needsInit = true;	
                return true;
            }
        	// Offset moves by the old velocity first: with accelY 10 the steps are 0, 10, 20, 30
        	// and so on.
        	panelY += panelVelocityY;
        	panelVelocityY += panelAccelY;
            // The screen shakes as soon as the next step would reach or pass the resting position.
            if (panelY + panelVelocityY >= 0)
                GameState.shake(3, 400);
            if (panelY > 0)
            {
                // An overshoot under 4 px snaps to 0, and any overshoot reverses the velocity to
                // -12.
                if (panelY < 4)
                {
                	panelY = 0;
                }
            	panelVelocityY = -12;
            }
        }
        else if (accelX != 0)
        {
        	FrameManager.paintLayoutAt(g, panel, panelX, 0);
            // As with the vertical slide, reaching or passing 0 ends it.
            if (panelX >= 0)
            {
            	needsInit = true;
                return true;
            }
            panelX += panelVelocityX;
            panelVelocityX += panelAccelX;
            if (panelX + panelVelocityX >= 0)
                GameState.shake(3, 400);
            if (panelX >= 0)
            {
                // Unlike the vertical slide there is no snap to 0 here, only the reversal to -12.
                panelVelocityX = -12;
            }
        }
        return false;
    }

    public static void fillAlphaRect(Graphics g, int color, int x, int y, int width, int height, int alphaPercent)
    {
        // Percent becomes a 0 to 255 alpha in the top byte: 50 gives 127, so 0x7F000000 is passed
        // to Rng.fillAlpha.
        alphaPercent = alphaPercent * 255 / 100;
        color = alphaPercent << 24;
        Rng.fillAlpha(g, x, y, width, height, color);
    }
    
    /**
     * 横向滚动文字
     */
    public static void drawScrollingText(Graphics g, String text, int type, int index, int color, int anchor)
    {
        short[] bounds = Layout.getRect(21, 4);
        Rect area = new Rect(bounds[0] - Layout.originX, bounds[1] - Layout.originY, bounds[2], bounds[3]);

        if ((text == null) || (text == ""))
            return;
        // Scrolls only when the text, estimated at 12 px per character, is wider than the area.
        int scrolling = ((System.currentTimeMillis() >= 1500L) && (text.length() * 12 > area.width) ? 1 : 0);
        int offset = 0;
        if (scrolling != 0)
        	offset = marqueeOffset;
        // The clip is narrowed 3 px from the right edge and is still set when the method returns.
        g.setClip(area.x, area.y, area.width - 3, area.height);
        TextRenderer.drawString(g, text, area.x - offset, area.y, 20, color, -1);
        if (scrolling != 0)
        	if ((marqueeOffset += 3) > Resources.font.stringWidth(text))
        	marqueeOffset = ((short)-area.width);
    }
    
    /**
     * Hold the caller's clip while drawMarquee draws, so it can be put back afterwards.
     */
    private static int savedClipX;
    private static int savedClipY;
    private static int savedClipWidth;
    private static int savedClipHeight;
    
    public static final void drawMarquee(Graphics g, String text, Rect area, int type, int index)
    {
        if ((text == null) || (text == ""))
        {
            return;
        }
        if (!marqueeText.equals(text))
        {
            // New text starts half the area in from the left: width 100 puts it at area.x + 51.
            textOffset = ((short)-(area.width / 2));
            marqueeText = text;
        }
        savedClipX = g.getClipX();
        savedClipY = g.getClipY();
        savedClipWidth = g.getClipWidth();
        savedClipHeight = g.getClipHeight();
        g.setClip(area.x, area.y, area.width - 3, area.height);
        TextRenderer.drawString(g, text, area.x - textOffset + 1, area.y, 20, 60159, -1);
        textOffset = ((short)(textOffset + 3));
        // Past the text's width the offset becomes -area.width, so the text reappears just beyond
        // the right edge of the clip.
        if (textOffset > Resources.font.stringWidth(text))
        {
            textOffset = ((short)-area.width);
        }
        // The caller's clip is restored, so drawing after this call is not limited to the marquee
        // area.
        g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }
}
