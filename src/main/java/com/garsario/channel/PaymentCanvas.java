/*
 * Shows a payment screen on a MIDP Canvas and drives its flow. show() installs a new canvas and
 * starts its run() thread, which latches input and repaints every 50 ms. paint() both advances a
 * state machine kept in state and subState, then draws the title bar, gradient, soft-key bar, body
 * text and a centred dialog. Network fetches run on ChannelFetchTask threads started by
 * startConnect, which report back through a ChannelResultListener. sendSms records its outcome in
 * the static sendStatus, which paint reads in state 4. Screen size, channel, startTime and the SMS
 * counters are static and shared by every instance.
 */
package com.garsario.channel;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 显示支付信息
 *
 */
public final class PaymentCanvas extends Canvas implements Runnable {
	/**
	 * 屏幕宽度
	 */
	static short screenWidth;
	/**
	 * 屏幕高度
	 */
	static short screenHeight;
	/**
	 * 已发送的短信
	 */
	static int sentCount;
	/**
	 * 短信总数
	 */
	static int smsTotal;
	/**
	 * 状态
	 */
	int state;
	/**
	 * 渐变条纹图片
	 */
	private static Image gradientImage;
	/**
	 * 按钮高度
	 */
	private static int buttonHeight = 18;
	/**
	 * 是否开始连接服务器
	 */
	private boolean initStarted;
	/**
	 * 子状态
	 */
	private int subState;
	/**
	 * 支付信息
	 */
	private String[] payInfo;
	/**
	 * 是否有链接
	 */
	private static boolean hasLink;
	/**
	 * 短信连接
	 */
	private static MessageConnection smsConnection = null;
	/**
	 * 发送状态
	 */
	static byte sendStatus;
	/**
	 * 连接开始时间
	 */
	private static long startTime;
	/**
	 * 当前的点信息
	 */
	static ChannelInfo channel;
	/**
	 * 运行中的MIDlet
	 */
	private static MIDlet midlet;
	/**
	 * 离开支付画面后回到的画面
	 */
	private static Displayable back;
	/**
	 * 标题栏两端的图片
	 */
	private static Image titleImage;
	/**
	 * 触摸区域
	 */
	private static Hashtable touchAreas = new Hashtable();
	/**
	 * 是否正在显示
	 */
	private boolean shown;

	/**
	 * 打开支付画面; 离开时回到 returnTo. 渠道服务器与代理地址取自 MIDlet 属性 LT-URL / LT-Proxy.
	 */
	public static void show(MIDlet owner, Displayable returnTo) {
		// midlet and back are static, so the latest show() call decides where leave() returns.
		midlet = owner;
		back = returnTo;
		// The channel and title image are built only once; later calls reuse them, and a blank
		// 1x25 image stands in if the resource cannot be read so the width-based drawing below
		// still works.
		if (channel == null) {
			channel = new ChannelInfo();
			try {
				titleImage = Image.createImage("/com/garsario/channel/bin/title.png");
			} catch (java.io.IOException e) {
				titleImage = Image.createImage(1, 25);
			}
		}
		// Server settings are overwritten only when LT-URL is present; the proxy is then copied
		// even if its attribute is absent.
		if (owner.getAppProperty("LT-URL") != null) {
			HttpRequest.channelUrl = owner.getAppProperty("LT-URL");
			HttpRequest.proxyUrl = owner.getAppProperty("LT-Proxy");
		}
		PaymentCanvas canvas = new PaymentCanvas();
		screenWidth = (short) canvas.getWidth();
		screenHeight = (short) canvas.getHeight();
		// shown must be true before the thread starts, otherwise run() would exit at once.
		canvas.shown = true;
		// Clears the held-key mask so keys still down from the previous screen do not carry over.
		InputUtil.heldKeys = 0;
		Display.getDisplay(owner).setCurrent(canvas);
		new Thread(canvas).start();
	}

	/**
	 * 每帧读取按键并重绘, 离开后结束
	 */
	public final void run() {
		// serviceRepaints blocks until paint has run, so each 50 ms pass latches input and then
		// handles it in exactly one paint call.
		while (shown) {
			InputUtil.latch();
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Stops run() at its next check and hands the display back to the saved screen.
	 */
	private void leave() {
		shown = false;
		Display.getDisplay(midlet).setCurrent(back);
	}

	/**
	 * Key codes whose absolute value is 6 or 7 map to flags 65536 and 131072, which paint treats
	 * as confirm and back; other keys are translated by getKeyFlag. The updated held mask is both
	 * stored and queued.
	 */
	protected final void keyPressed(int keyCode) {
		InputUtil
				.enqueue(InputUtil.heldKeys |= Math.abs(keyCode) == 6 ? 65536
						: Math.abs(keyCode) == 7 ? 131072
								: InputUtil.getKeyFlag(getGameAction(keyCode),
										keyCode));
	}

	/**
	 * Clears the same bit that keyPressed set for this key and queues the new mask.
	 */
	protected final void keyReleased(int keyCode) {
		InputUtil
				.enqueue(InputUtil.heldKeys &= ~(Math.abs(keyCode) == 6 ? 65536
						: Math.abs(keyCode) == 7 ? 131072
								: InputUtil.getKeyFlag(getGameAction(keyCode),
										keyCode)));
	}

	/**
	 * A 40-pixel square in the bottom-left corner acts as the confirm key (-6) and one in the
	 * bottom-right as the back key (-7), matching where the two labels are drawn.
	 */
	protected final void pointerPressed(int x0, int y0) {
		if (TextRenderer.isInRect(x0, y0, new short[] { 0,
				(short) (screenHeight - 40), 40, screenHeight }))
			keyPressed(-6);
		else if (TextRenderer.isInRect(x0, y0, new short[] {
				(short) (screenWidth - 40), (short) (screenHeight - 40),
				screenWidth, screenHeight })) {
			keyPressed(-7);
		} else {
			Enumeration keys = touchAreas.keys();
			while (keys.hasMoreElements())
				if (TextRenderer.isInRect(x0, y0, (short[]) touchAreas
						.get(keys.nextElement())))
					break;
		}
	}

	/**
	 * Only the two corner squares release a key bit, mirroring pointerPressed.
	 */
	protected final void pointerReleased(int x0, int y0) {
		if (TextRenderer.isInRect(x0, y0, new short[] { 0,
				(short) (screenHeight - 40), 40, screenHeight }))
			keyReleased(-6);
		else if (TextRenderer.isInRect(x0, y0, new short[] {
				(short) (screenWidth - 40), (short) (screenHeight - 40),
				screenWidth, screenHeight }))
			keyReleased(-7);
	}

	/**
	 * paint first moves the state machine on from the latched input and then draws the frame for
	 * the resulting state.
	 */
	public final void paint(Graphics g) {
		g.setFont(Font.getFont(0, 0, 8));
		PaymentCanvas canvas = this;
		switch (canvas.state) {
		case 0:
			// initStarted makes the first frame start the connection only once; later frames in
			// state 0 just watch for the 40 second timeout.
			if (!canvas.initStarted) {
				canvas.initStarted = true;
				PaymentCanvas.startConnect(channel, false, false,
						new ChannelResultListener(canvas));
			} else {
				// 超过40秒仍未完成初始化则视为失败
				boolean timedOut = PaymentCanvas.startTime != 0L
						&& System.currentTimeMillis() - PaymentCanvas.startTime >= 40000L;
				if (timedOut) {
					// State 1 with sub-state 1 is the network-failure dialog, whose confirm key
					// restarts the connection below.
					canvas.state = 1;
					setSubState(canvas, 1);
				}
			}
			break;
		// In state 1 confirm opens the notice link in sub-state 2 or retries in sub-state 1, and
		// back leaves; sub-state 3 reacts only to back.
		case 1:
			if (InputUtil.hasFlag(65536)) {
				if (canvas.subState == 2) {
					if (PaymentCanvas.hasLink) {
						try {
							// payInfo is filled when the sub-state 2 dialog is painted, and
							// hasLink is true only when it was non-null.
							midlet.platformRequest(canvas.payInfo[1]);
							Thread.sleep(100L);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (canvas.subState == 1) {
					// initStarted stays true, so state 0 will not start another fetch; this call
					// sets a new startTime, which restarts the timeout.
					canvas.state = 0;
					PaymentCanvas.startConnect(channel, false, false,
							new ChannelResultListener(canvas));
				}
			} else if (InputUtil.hasFlag(131072)) {
				canvas.leave();
			}
			break;
		// State 2: confirm starts the SMS flow on its own thread, back leaves, and flag 16384
		// refetches with getAll and force both true.
		case 2:
			if (InputUtil.hasFlag(65536)) {
				canvas.state = 3;
				new Thread(new SmsCountRecorder(canvas)).start();
			} else if (InputUtil.hasFlag(131072)) {
				canvas.leave();
			} else if ((!InputUtil.hasFlag(131072))
					&& (InputUtil.hasFlag(16384))) {
				canvas.state = 0;
				PaymentCanvas.startConnect(channel, true, true,
						new ChannelResultListener(canvas));
			}

			break;
		// State 4 reacts to the result sendSms left in sendStatus: 0 after success, 2 after
		// failure.
		case 4:
			switch (sendStatus) {
			case 0:
				// Once every message is sent, the cache entry under key "0" is rewritten as
				// "0|count", keeping the number after the first '|'; for example "0|3" is stored
				// back as "0|3", and a missing entry becomes "0|0".
				if (sentCount >= smsTotal) {
					if (InputUtil.isSupported()) {
						int index = 0;
						int count = 0;
						if ((LTSMS.cache == null)
								|| (LTSMS.cache.size() == 0)) {
							count = 0;
						} else {
							String record = (String) LTSMS.cache
									.get(String.valueOf(0));
							count = record == null ? 0 : Integer.parseInt(record
									.substring(record.indexOf("|") + 1));
						}
						LTSMS.cache.put(String.valueOf(index), new StringBuffer(
								String.valueOf(String.valueOf(0))).append("|")
								.append(count).toString());
						ChannelStore.save("RMS_LT_SMS");
					}
				} else if (InputUtil.hasFlag(65536)) {
					canvas.state = 3;
					new Thread(new SmsCountRecorder(canvas)).start();
				} else if (InputUtil.hasFlag(131072)) {
					canvas.state = 2;
				}
				break;
			// After a failure either key returns to state 2, where confirm starts sending again.
			case 2:
				if ((InputUtil.hasFlag(65536))
						|| (InputUtil.hasFlag(131072)))
					canvas.state = 2;
				break;
			}

			break;
		}

		Graphics backGraphics = g;
		PaymentCanvas owner = this;
		// The gradient fills the area under the 25-pixel title; buttonHeight here is the value
		// from the previous frame, starting at 18.
		drawGradient(
				backGraphics,
				screenWidth,
				screenHeight - 25
						- buttonHeight);

		Graphics pageGraphics = backGraphics;
		Graphics titleGraphics = pageGraphics;
		titleGraphics.setColor(2330801);
		titleGraphics.fillRect(0, 0, screenWidth, 25);
		// Anchors 20 and 24 are TOP|LEFT and TOP|RIGHT, so the title image caps both ends of the
		// bar and the light and dark lines run between them.
		titleGraphics.drawImage(
				titleImage, 0, 0, 20);
		titleGraphics.drawImage(
				titleImage, screenWidth, 0,
				24);
		titleGraphics.setColor(4045015);
		titleGraphics.drawLine(
				titleImage.getWidth(), 1, screenWidth - titleImage.getWidth(), 1);

		titleGraphics.setColor(1341853);
		titleGraphics.drawLine(
				titleImage.getWidth(), 23, screenWidth - titleImage.getWidth(), 23);

		titleGraphics.setColor(0);
		titleGraphics.drawLine(0, 24, screenWidth, 24);

		String backLabel = "返回";
		String okLabel = "确定";
		Graphics barGraphics = pageGraphics;
		// The bar height follows the current font height plus 6 and is recomputed on every frame.
		buttonHeight = pageGraphics.getFont().getHeight() + 6;

		Graphics buttonGraphics = barGraphics;
		buttonGraphics.setColor(2330801);
		buttonGraphics.fillRect(0, screenHeight
				- buttonHeight, screenWidth, buttonHeight);

		buttonGraphics.setColor(4045015);
		buttonGraphics.drawRect(1, screenHeight - buttonHeight + 1,
				screenWidth - 2, buttonHeight - 2);

		buttonGraphics.setColor(0);
		buttonGraphics.drawRect(0, screenHeight
				- buttonHeight - 1, screenWidth - 1, buttonHeight);

		// Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so the confirm label sits over the left
		// touch corner and the back label over the right.
		drawText(buttonGraphics, okLabel, 5,
				screenHeight - 2, 36, 16777215, false);

		drawText(buttonGraphics, backLabel, screenWidth - 5,
				screenHeight - 2, 40, 16777215, false);

		// titleEnd[1] is the y just below the heading, plus a 5-pixel gap, and becomes the top of
		// the body text.
		int[] titleEnd = drawText(pageGraphics, "支付信息", 5, 28, 20,
				11857663, true);

		StringBuffer info = new StringBuffer();
		// Only states 2 to 4 have body text; in the other states the buffer stays empty and
		// drawWrappedText draws nothing.
		switch (owner.state) {
		case 2:
		case 3:
		case 4:
			info.append(channel.getMessage());

			info.append("\n\n按*键获取最优配置信息");
		}

		drawWrappedText(pageGraphics, info.toString(), 5, titleEnd[1],
				screenWidth - 10, screenHeight
						- titleEnd[1] - buttonHeight,
				true);

		switch (owner.state) {
		case 0:
			StringBuffer message = new StringBuffer();
			// startTime is 0 until startConnect first runs. After that a countdown is shown; for
			// example, 12300 ms elapsed gives 27700 / 1000 = 27 seconds left.
			if (0L == PaymentCanvas.startTime) {
				message.append("\n  请在稍候弹出的系统提示时选择允许联网.\n");
			} else {
				long l = System.currentTimeMillis() - PaymentCanvas.startTime;
				if (l < 0L)
					l = 0L;
				message.append("\n初始化中\n请稍候(\t");
				long l2 = 40000L - l;
				message.append(l2 / 1000L);
				message.append("\t)...\n");
			}
			drawDialog(g, screenWidth >> 3,
					screenHeight >> 1, message.toString());
			break;
		case 1:
			switch (owner.subState) {
			case 1:
				drawDialog(g, screenWidth >> 3,
						screenHeight >> 1,
						"初始化失败,请检查网络后点“确定”键重试或联系客服0000-0000001!");
				break;
			case 2:
				String notice = channel.getMessage();
				if (notice == null)
					notice = "您好！你所在区域无法购买此项服务，如有疑问请联系0000-0000002，更多信息请关注<a href=\"http://mobile.example\">示例网站</a>！";
				// splitLink yields either null or an array whose first item is shown and whose
				// second is the link opened on confirm.
				owner.payInfo = TextRenderer.splitLink(notice);
				if (owner.payInfo != null) {
					hasLink = true;
					drawDialog(g, screenWidth >> 3,
							screenHeight >> 1, owner.payInfo[0]);
				} else {
					hasLink = false;
					drawDialog(g, screenWidth >> 3,
							screenHeight >> 1, notice);
				}
				break;
			case 3:
				drawDialog(g, screenWidth >> 3,
						screenHeight >> 1,
						"初始化失败,请重启游戏并允许程序使用网络连接!");
			}
			break;
		case 2:
			break;
		case 3:
			drawDialog(g, screenWidth >> 3,
					screenHeight >> 1,
					"正在发送短信，请稍候!");

			break;
		case 4:
			switch (sendStatus) {
			case 0:
				if (sentCount >= smsTotal)
					drawDialog(g, screenWidth >> 3,
							screenHeight >> 1,
							"发送成功,按任意键返回游戏!");
				else {
					// For example, with 1 of 3 messages sent it reports 1 sent, 2 remaining, and
					// asks for confirm to send message 2.
					drawDialog(g, screenWidth >> 3,
							screenHeight >> 1,
							new StringBuffer("发送成功").append(sentCount)
									.append("条,还需发送").append(smsTotal - sentCount)
									.append("条\n按“确定”键发送第")
									.append(sentCount + 1).append("条").toString());
				}
				break;
			case 2:
				drawDialog(g, screenWidth >> 3,
						screenHeight >> 1,
						"发送失败,按“确定”键重试!");
			case 1:
			}
			break;
		}
	}

	/**
	 * The 32-pixel-wide strip is built once, using the height of the first call, and fades red 0
	 * to about 3, green 102 to about 38 and blue 133 to about 68 from top to bottom.
	 */
	private static void drawGradient(Graphics g, int width, int height) {
		if (gradientImage == null) {
			gradientImage = Image.createImage(32, height);
			Graphics imageGraphics = gradientImage.getGraphics();
			for (int i = 0; i < height; i++) {
				imageGraphics
						.setColor(0 + i * 3 / height, 102 + i * -64 / height,
								133 + i * -65 / height);
				imageGraphics.fillRect(0, i, 32, i);
			}
		}
		int tileWidth = 32;
		// Tiles are rounded up so the strip covers the full width; for example, 240 / 32 = 7.5
		// gives 8 tiles.
		int tiles = width % tileWidth == 0 ? width / tileWidth : width / tileWidth + 1;
		if (tiles <= 0)
			tiles = 1;
		for (int k = 0; k < tiles; k++) {
			g.drawImage(gradientImage, 0 + (k << 5), 24, 0);
		}
	}

	/**
	 * Draws three black copies of the text, offset right, down and diagonally, as a shadow, then
	 * the text itself in color. The width is estimated as the width of one wide character times
	 * the length, and the result is the end x and a y 5 pixels below the line.
	 */
	private static int[] drawText(Graphics g, String text, int x, int y,
			int anchor, int color, boolean highlight) {
		if ((text == null) || (text.equals(""))) {
			return new int[] { x, y };
		}
		int charWidth = g.getFont().charWidth('宽');

		int fontHeight = g.getFont().getHeight();

		if (highlight) {
			g.setColor(50431);

			g.fillRect(x - 1, y - 1, charWidth * text.length() + 2, fontHeight + 2);
		}

		g.setColor(0);

		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.drawString(text, x + 1, y + 1, anchor);

		g.setColor(color);

		g.drawString(text, x, y, anchor);

		return new int[] { x + charWidth * text.length(), y + fontHeight + 5 };
	}

	/**
	 * Text layout is left to TextRenderer.drawScrollingText; the y it returns becomes the bottom
	 * of the text area.
	 */
	private static int[] drawWrappedText(Graphics g, String text, int left,
			int top, int width, int height, boolean scroll) {
		if ((text == null) || (text.equals(""))) {
			return new int[] { left, top };
		}
		int charWidth = g.getFont().charWidth('宽');

		int[] area = TextRenderer.drawScrollingText(g, text, left, top,
				width, height, 20, 11857663, scroll);

		return new int[] { left + charWidth * text.length(), area[1] };
	}

	/**
	 * Draws a box horizontally inset by offset and centred on centerY; empty text throws
	 * IllegalArgumentException.
	 */
	private static void drawDialog(Graphics g, int offset, int centerY,
			String text) {
		// Measuring stops once the lines would overflow the space between centerY and the bottom
		// of the screen.
		int textHeight = screenHeight - centerY;

		int lineWidth = screenWidth - 2 * (offset + 5);
		int top = centerY + 5;
		int left = offset + 5;

		if ((text == null) || (text.equals(""))) {
			throw new IllegalArgumentException();
		}
		int charWidth = g.getFont().charWidth('宽');

		int fontHeight = g.getFont().getHeight();

		// 先测量文本占用的行数，用于让对话框垂直居中
		int cursorX = left;
		int index = 0;
		int lines = 0;
		// The loop mirrors how the text will wrap. Tabs and carriage returns take no space,
		// newlines start a line, and '\b' toggles underlining on g, which stays set afterwards.
		// Characters below 127 advance half a wide character and all others advance a full one.
		scan: while (index != text.length()) {
			int ch = text.charAt(index);
			switch (ch) {
			case '\t':
				index++;
				continue;
			case '\n':
				lines++;
				cursorX = left;
				break;
			case '\r':
				index++;
				continue;
			case '\b':
				Font font = g.getFont();
				if (font.getStyle() == Font.STYLE_UNDERLINED)
					g.setFont(Font.getFont(font.getFace(), Font.STYLE_PLAIN,
							font.getSize()));
				else
					g.setFont(Font.getFont(font.getFace(), Font.STYLE_UNDERLINED,
							font.getSize()));
				index++;
				continue;
			default:
				if (cursorX + charWidth >= left + lineWidth) {
					cursorX = left;
					lines++;
				}
				if (lines * (fontHeight + 5) > textHeight)
					break scan;
				if (ch < 127)
					cursorX += (charWidth >> 1);
				else
					cursorX += charWidth;
			}
			index++;
		}

		// For example, with fontHeight 12, 2 counted lines and centerY 160, top is 165, bottom is
		// 165 + 3 * 17 + 1 = 217, and the box top moves to 160 - 57 / 2 = 132.
		int bottom = top + (lines + 1) * (fontHeight + 5) + 1;

		// Moves the box up by half its measured height so it sits centred on centerY.
		top = centerY - (bottom - centerY) / 2;

		// The first pass only finds the bottom of the wrapped text so the box can be sized; the
		// text is drawn again after the fill so it appears on top.
		int[] area = drawWrappedText(g, text, offset + 5, top + 5,
				screenWidth - 2 * (offset + 5), screenHeight - top, false);

		g.setColor(84073);
		g.fillRect(offset, top, screenWidth - (offset << 1), area[1]
				- top);

		g.setColor(16777215);
		g.drawRect(offset, top, screenWidth - (offset << 1), area[1]
				- top);

		drawWrappedText(g, text, offset + 5, top + 5, screenWidth - 2
				* (offset + 5), screenHeight - top, false);
	}

	/**
	 * Keeps the static size current, because the layout and the corner touch squares are computed
	 * from it.
	 */
	protected final void sizeChanged(int width, int height) {
		super.sizeChanged(width, height);
		screenWidth = (short) width;
		screenHeight = (short) height;
	}

	/**
	 * On success sendStatus becomes 0 and the number is returned. Any exception sets sendStatus to
	 * 2 and returns the string "false". The opened connection is also kept in smsConnection.
	 */
	static String sendSms(String number, String content) {
		try {
			MessageConnection srvConn = PaymentCanvas.smsConnection = (MessageConnection) Connector
					.open(new StringBuffer("sms://").append(number).toString());

			TextMessage textMsg = (TextMessage) srvConn.newMessage("text");

			textMsg.setPayloadText(content);

			srvConn.send(textMsg);
			sendStatus = 0;
			srvConn.close();
			return number;
		} catch (Exception e) {
			e.printStackTrace();
			sendStatus = 2;
			return "false";
		}
	}

	/**
	 * Loads the stored network settings and stamps startTime, which drives the 40 second timeout
	 * and the countdown. If a stored network state exists, one fetch runs using the stored
	 * permission; otherwise two fetches run in parallel, one with true and one with false, and
	 * both report to the same listener.
	 */
	private static void startConnect(ChannelInfo payment,
			boolean getAll, boolean force,
			GetChannelListener getChannelListener) {
		ChannelStore.load("RMS_LT_NET");

		PaymentCanvas.startTime = System.currentTimeMillis();

		if (ChannelStore.netConnected) {
			boolean allowed = ChannelStore.netAllowed;

			new Thread(new ChannelFetchTask(payment, allowed, getAll, force,
					getChannelListener)).start();
		} else {
			new Thread(new ChannelFetchTask(payment, true, getAll, force,
					getChannelListener)).start();

			new Thread(new ChannelFetchTask(payment, false, getAll,
					force, getChannelListener)).start();
		}
	}

	/**
	 * Lets code outside the instance set subState.
	 */
	static void setSubState(PaymentCanvas canvas, int subState) {
		canvas.subState = subState;
	}

}
