/*
 * Draws text in a clipped box with wrapping, inline colour and underline switches, and a slow
 * upward scroll when the text is taller than the box. The scroll state lives in static fields tied
 * to the last text drawn. splitLink turns one HTML-style link into that inline markup, and
 * isInRect tests a point against a left/top/right/bottom rectangle.
 */
package com.garsario.channel;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TextRenderer {
	/**
	 * 滚屏的位置.
	 */
	private static int scrollOffset;
	/**
	 * 开始滚屏时间.
	 */
	private static long startTime;
	/**
	 * 上一次显示内容.
	 */
	private static String lastText;

	/**
	 * 显示滚动文字.
	 */
	static int[] drawScrollingText(final Graphics g,
			final String text,
			final int atX,
			final int atY,
			final int controlWidth,
			final int controlHeight,
			final int anchor,
			final int textColor,
			final boolean scroll) {
		// 合法性检查
		if (text == null || text.equals(""))
			throw new IllegalArgumentException();
		
		// 显示内容变化时，将时间以及滚动偏移量复位
		if (scroll && (lastText == null || !lastText.equals(text))) {
			// New text restarts the scroll at offset 0 and resets the one-second delay.
			scrollOffset = 0;
			startTime = System.currentTimeMillis();
			lastText = text;
		}

		// 相关变量初始化
		int charWidth = g.getFont().charWidth('宽');
		int fontHeight = g.getFont().getHeight();
		int row = 0;
		int col = atX;
		int color = 0xB4EEFF;
		int ay = scroll ? (atY + scrollOffset) : atY;
		int x = atX;

		// 将剪辑区域设置到指定的渲染区域
		g.setClip(atX, atY, controlWidth, controlHeight);

		render:
		for (int i = 0; i != text.length(); ++i) {
			final char ch = text.charAt(i);
			switch (ch) {
			case '\n': // 换行
			{
				col = atX;
				++row;
				break;
			}
			case '\r': { // 切换红色
				color = color == 0xFF0000 ? 0xB4EEFF : 0xFF0000;
				break;
			}
			case '\t': { // 切换绿色
				color = color == 0xFF00 ? 0xB4EEFF : 0xFF00;
				break;
			}
			case '\b': { // 切换下划线
				Font f = g.getFont();
				if (f.getStyle() == Font.STYLE_UNDERLINED)
					g.setFont(Font.getFont(f.getFace(), Font.STYLE_PLAIN,
							f.getSize()));
				else
					g.setFont(Font.getFont(f.getFace(), Font.STYLE_UNDERLINED,
							f.getSize()));
				break;
			}
			default: {
				// Wraps before a glyph that would reach the right edge. Characters below 127
				// advance half the width of a wide CJK glyph; all others advance the full width.
				if ((col + charWidth) >= (atX + controlWidth)) {
					++row;
					col = atX;
				}
				// 超出显示区域则停止绘制
				if ((ay + row * (fontHeight + 5)) > (atY + controlHeight))
					break render;
				// 先绘制黑色描边
				g.setColor(0);
				// 绘制文本
				g.drawString(String.valueOf(ch), col,
						(ay + row * (fontHeight + 5) + 1), 20);
				// Black copies at offsets (0,1), (1,0) and (1,1) form an outline under the
				// coloured glyph; anchor 20 is TOP|LEFT.
				g.drawString(String.valueOf(ch), col + 1,
						(ay + row * (fontHeight + 5)), 20);
				g.drawString(String.valueOf(ch), col + 1,
						(ay + row * (fontHeight + 5) + 1), 20);
				g.setColor(color);
				g.drawString(String.valueOf(ch), col,
						(ay + row * (fontHeight + 5) + 1), 20);
				col += (ch < 127 ? (charWidth >> 1) : charWidth);
				break;
			}
			}
		}

		// 文字超出区域一定时间后开始滚动
		if ((row + 1) * (fontHeight + 5) + 1 > controlHeight) {
			// Once the text overflows and a second has passed since it changed, each call moves it
			// up one pixel.
			if (System.currentTimeMillis() - startTime > 1000L)
				--scrollOffset;
		}
		
		// 如果完全看不见了，则置0重头开始
		if (ay + (row + 1) * (fontHeight + 5) + 1 <= atY) {
			// When the last line has scrolled above the top edge, scrolling starts again from the
			// top.
			scrollOffset = 0;
		}

		// 恢复剪辑区域
		g.setClip(0,0, PaymentCanvas.screenWidth, PaymentCanvas.screenHeight);

		// 返回绘制结束的位置
		return new int[] {x + controlWidth, ay + (row + 1) * (fontHeight + 5) + 1};
	}
	
	/**
	 * 判断坐标是否落在矩形区域内.
	 * @param caretX X坐标
	 * @param caretY Y坐标
	 * @param rect 矩形区域，依次为左、上、右、下
	 * @return 是否落在区域内
	 */
	final static boolean isInRect(final int caretX, final int caretY,
			final short[] rect) {
		final int w = rect[2] - rect[0];
		// (w | h) is negative when either value is negative.
		final int h = rect[3] - rect[1];
		// 宽和高小于0的话返回false
		if ((w | h) < 0)
			return false;
		final short x = rect[0];
		final short y = rect[1];
		// 坐标不小于区域左上角
		if (caretX >= x && caretY >= y) {
			// 区域右下角
			final int x1 = w + x;
			final int y1 = h + y;
			// The right and bottom edges are excluded: with rect {10,20,30,40}, (29,39) is inside
			// but (30,25) is not.
			if ((x1 >= x && x1 <= caretX) || (y1 >= y && y1 <= caretY))
				return false;
			return true;
		}
		return false;
	}
	
	/**
	 * 解析文字中的链接.
	 * @param text 文字
	 * @return 数组：[0]为替换后的文字，[1]为链接地址，[2]为链接文字；没有链接时返回null
	 */
	final static String[] splitLink(String text) {
		// A missing closing marker makes substring throw, and the catch turns that into null.
		try {
			int i = text.indexOf("<a href=\"");
			if (i == -1)
				return null;

			String[] tag = new String[3];
			StringBuffer sb = new StringBuffer();

			sb.append(text.substring(0, i));
			int end = text.indexOf("\">", i);
			tag[1] = text.substring(i + "<a href=\"".length(), end);
			i = text.indexOf("</a>");
			tag[2] = text.substring(end + "\">".length(), i);

			// The link label is wrapped in \r\b ... \b\r so drawScrollingText shows it red and
			// underlined; e.g. Go <a href="u">here</a> gives text "Go \r\bhere\b\r", link u and
			// label here.
			sb.append('\r');
			sb.append('\b');
			sb.append(tag[2]);
			sb.append('\b');
			sb.append('\r');
			if (i + "</a>".length() != text.length())
				sb.append(text.substring(i + "</a>".length()));
			tag[0] = sb.toString();

			return tag;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
