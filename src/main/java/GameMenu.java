/*
 * Runs the title and main menu as a state machine driven by the static `state` byte: `update`
 * reads keys and changes state once per frame, and `render` draws the screen for the current
 * state. Menu choices either open sub-screens owned here or hand off to FrameManager and Ranking.
 * Help, about and the two-page promo screen are also drawn here. Several helpers are used from
 * elsewhere: the scripted dialog panel and its animated option cursor, the two-tap intro text
 * scroll, and the depot tables that store items and equipment. Nearly everything is shared static
 * state, so only one menu exists at a time.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu {
	// Menu item labels
	public static String[] menuItems = {"开始游戏", "继续游戏", "QQ游戏中心", "QQ社区",
			"积分榜单", null, "游戏帮助", "游戏关于", "退出游戏", "精彩推荐"};
	// State variables
	public static byte state;
	/**
	 * Index into menuItems while on the menu; on the help and about screens the same field holds
	 * the current text page.
	 */
	public static int selectedIndex;
	/**
	 * Item index restored when a sub-screen closes, so the cursor comes back to the entry that
	 * opened it.
	 */
	private static int returnIndex;
	// Images
	private static Image menuBackground;
	// Display/navigation state
	private static boolean returnPending;
	private static int pageIndex;
	private static int scrollY;
	private static int scrollHeight;
	private static Image[] pageImages;
	private static int frameCounter;
	// Cursor/animation
	private static Image titleCharImage;
	private static Image arrowRightImage;
	private static Image arrowLeftImage;
	/**
	 * False until the first key press after startup; until then `update` does nothing but wait,
	 * and `drawTitle` blinks a prompt instead of the item label.
	 */
	private static boolean titleActive;
	private static short blinkCounter;
	private static int rowHeight;
	private static short swingOffset;
	private static boolean swingForward;
	private static short unusedCounter;

	/**
	 * Counted down by tickFadeTimer and set by handleSoundKeys and beginFade; it is only written
	 * and decremented in this class.
	 */
	private static int fadeTimer;
	private static int pageCount;
	public static boolean drawFinished;
	public static int boxHalfHeight;
	public static byte selectedOption;
	public static byte optionLimit;
	// Layout data: {-1, x, y, width, height}
	private static int[][][] optionLayouts;
	/**
	 * Loaded lazily by drawPanel on its first call and kept from then on.
	 */
	private static Image scriptWindowImage;
	private static Image scriptArrowImage;

	private static byte introStage;
	private static int textScroll;
	private static short fadeAlpha;
	private static byte fadeState;
	private static int textLength;
	private static short tapCount;

	/**
	 * Both depots map the string form of Item.getCode() to the Item, so items with equal codes
	 * replace one another.
	 */
	public static Hashtable depotItems;
	public static Hashtable depotEquips;

	/**
	 * Resets the pending load, next scene and save data before loading, so entering the menu
	 * always starts from item 0. The gc call comes before the largest image is loaded.
	 */
	public static void loadMenuImages() {
		GameState.pendingLoad = false;
		GameState.nextScene = null;
		SaveManager.reset();
		GameMenu.selectedIndex = 0;

		titleCharImage = Rng.loadImage("MMchar", titleCharImage);
		arrowRightImage = Rng.loadImage("MarrowR", arrowRightImage);
		arrowLeftImage = Rng.loadImage("MarrowL", arrowLeftImage);
		System.gc();
		menuBackground = Rng.loadImage("Mainmenu", menuBackground);
	}

	public static void releaseImages() {
		titleCharImage = null;
		menuBackground = null;
		arrowLeftImage = null;
		arrowRightImage = null;
	}

	/**
	 * Each key branch ends in a return, so at most one transition happens per call.
	 */
	public static void update() {
		if (!titleActive) {
			if (KeyInput.anyKeyPressed()) {
				titleActive = true;
			}
			return;
		} else {
			switch (state) {
			case 0:
				String[] items = menuItems;
				int index = GameMenu.selectedIndex;
				// Moving moves with wraparound and steps past null or empty labels. For example,
				// going down from 4 lands on the null entry 5 and steps on to 6; going up from 6
				// lands on 5 and steps back to 4.
				if (KeyInput.isPressed(10)) {
					index = (index + 1) % items.length;

					// skip empty entries
					for (; items[index] == null || items[index].equals(""); index %= items.length) {
						++index;
					}
				} else if (KeyInput.isPressed(5)) {
					index = (index - 1 + items.length) % items.length;

					for (; items[index] == null || items[index].equals(""); index %= items.length) {
						--index;
					}
				}

				GameMenu.selectedIndex = index;
				// Confirm maps the item index to a state: 0 and 1 hand off to the archive screens
				// as states 1 and 2, 2 goes to state 3 (link then exit), 4 goes to state 8
				// (ranking list), 6 and 7 go to the text screens 5 and 6, 8 goes to exit
				// confirmation 7, and 9 goes to promo pages 9.
				if (KeyInput.isPressed(327680)) {
					switch (GameMenu.selectedIndex) {
					case 0:
						if (GameState.debugMode && !GameState.isOnDevice()) {
							System.out.println("请在真机上运行！");
							return;
						}

						// FrameManager.mode tells the archive screen which of the two entries
						// opened it; both entries then share the same preparation calls.
						FrameManager.mode = 0;
						returnIndex = 0;
						state = 1;
						GameState.prepareGame();
						FrameManager.resetArchive();
						return;
					case 1:
						if (GameState.debugMode && !GameState.isOnDevice()) {
							System.out.println("请在真机上运行！");
							return;
						}

						FrameManager.mode = 1;
						returnIndex = 1;
						state = 2;
						GameState.prepareGame();
						FrameManager.resetArchive();
						return;
					case 2:
						returnIndex = 9;
						state = 3;
						return;
					case 3:
						Ranking.switchScene(1, 12);
						return;
					case 4:
						Ranking.request((byte) 0, Ranking.listParam, 1);
						state = 8;
						return;
					case 5:
						returnIndex = 5;
						state = 4;
						if (!GameState.soundEnabled) {
							SoundLevel.level = 0;
						}

						GameMenu.selectedIndex = 0;
						return;
					case 6:
						returnIndex = 6;
						state = 5;
						loadText(GameState.helpTexts[0]);
						return;
					case 7:
						returnIndex = 7;
						state = 6;
						loadText(GameState.aboutTexts[0]);
						return;
					case 8:
						returnIndex = 8;
						state = 7;
						return;
					case 9:
						returnIndex = 9;
						state = 9;
						pageImages = new Image[2];
						pageIndex = 0;
						pageImages[pageIndex] = Rng.loadImage(
								(new StringBuffer()).append("wonder").append(pageIndex + 1).toString());
						return;
					default:
						return;
					}
				}

				return;
			case 1:
			case 2:
				FrameManager.handleArchive();
				return;
			case 3:
				try {
					// The game centre link is opened before the exit request. The short sleep gives it
					// time to start; a failure is only printed and the exit still goes ahead.
					Config.openLink(4);
					Thread.sleep(100L);
				} catch (Exception e) {
					e.printStackTrace();
				}

				GameState.requestExit = true;
				return;
			case 4:
			default:
				break;
			case 5:
			case 6:
				// Back clears the wrapped text so that the next loadText starts fresh. Paging is
				// clamped here to 0..pageCount-1.
				if (KeyInput.isPressed(131072)) {
					state = 0;
					GameState.textLines = null;
					GameMenu.selectedIndex = returnIndex;
				}

				if (KeyInput.isPressed(8)) {
					if (GameMenu.selectedIndex < pageCount - 1) {
						++GameMenu.selectedIndex;
					}
				} else if (KeyInput.isPressed(4) && GameMenu.selectedIndex > 0) {
					--GameMenu.selectedIndex;
				}

				return;
			case 7:
				if (KeyInput.isPressed(327680)) {
					// Without the link table, confirming starts a new game instead of exiting.
					if (Config.linkTable != null) {
						try {
							Config.openLink(8);
							Thread.sleep(100L);
						} catch (Exception e) {
							e.printStackTrace();
						}

						GameState.requestExit = true;
					} else {
						GameState.startNewGame();
					}
				}

				if (KeyInput.isPressed(131072)) {
					state = 0;
					GameMenu.selectedIndex = returnIndex;
				}

				return;
			case 8:
				FrameManager.updatePlayerList();
				return;
			case 9:
				// The first key sets requestExit before it opens the current page's link, so the
				// game exits even when opening the link fails.
				if (KeyInput.isPressed(65536)) {
					try {
						GameState.requestExit = true;
						// Each page opens its own link: page 0 opens 10, page 1 opens
						// 12.
						Config.openLink(10 + (pageIndex << 1));
						Thread.sleep(100L);
						return;
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				} else if (KeyInput.isPressed(131072)) {
					clearPages();
					return;
				} else if (KeyInput.isPressed(4)) {
					scrollHeight = 0;
					++pageIndex;
					pageIndex %= 2;
					pageImages[pageIndex] = Rng.loadImage((new StringBuffer()).append("wonder")
							.append(pageIndex + 1).toString());
					return;
				} else if (KeyInput.isPressed(8)) {
					scrollHeight = 0;
					pageIndex++;
					pageIndex %= 2;
					pageImages[pageIndex] = Rng.loadImage((new StringBuffer()).append("wonder")
							.append(pageIndex + 1).toString());
					return;
				}
			}

			return;
		}
	}

	public static void render(Graphics graphics) {
		switch (state) {
		case 0:
			drawTitle(graphics);
			break;
		case 1:
		case 2:
			GameState.drawBackground(graphics, 0);
			FrameManager.paintArchive(graphics);
			break;
		case 3:
			return;
		case 4:
		default:
			break;
		case 5:
		case 6:
			GameState.drawBackground(graphics, 0);
			// Brings an out-of-range page back into range. With pageCount 3, an index of 3 becomes
			// (3+3)%3 = 0.
			if (selectedIndex >= pageCount || selectedIndex < 0) {
				selectedIndex = (selectedIndex + pageCount) % pageCount;
			}

			int firstLine = selectedIndex * 6;

			for (int i = 0; i < 6 && firstLine + i < GameState.textLines.length; ++i) {
				Rng.drawText(graphics, GameState.textLines[firstLine + i], 104, 34 + i * 23, 33, 16777215, -1);
			}

			if (selectedIndex != 0) {
				Rng.drawText(graphics, "<<", 90, 173, 40, 8421504, 16777215);
			}

			if (selectedIndex != pageCount - 1) {
				Rng.drawText(graphics, ">>", 118, 173, 36, 8421504, 16777215);
			}

			TextRenderer.drawString(graphics, "返回", 208, 208, 40, 16777215);
			break;
		case 7:
			GameState.drawBackground(graphics, 0);
			Rng.drawText(graphics, "是否退出游戏?", 104, 104, 33, 240895, -1);
			GameState.drawButtons(graphics, "确定", "返回", 240895, -1);
			break;
		case 8:
			FrameManager.paintPlayerList(graphics);
			break;
		case 9:
			GameState.drawBackground(graphics, 0);
			graphics.drawImage(pageImages[pageIndex], 104, 1, 17);
			GameState.drawButtons(graphics, "下载", "返回", 240895, -1);
			++frameCounter;
			// The text scrolls up one pixel per frame. Once it has moved further than the height
			// drawn on the previous frame, it restarts below the image at the top of the text
			// area.
			--scrollY;
			if (-scrollY > scrollHeight) {
				scrollY = 173 - pageImages[pageIndex].getHeight() - 30;
			}

			// The text for each page comes from Config.links at 11 plus twice the page index, next
			// to the link that the first key opens for that page. The returned height feeds the
			// wrap check above on the next frame.
			scrollHeight = Rng.drawWrapped(graphics,
					Config.links[11 + (pageIndex << 1)], scrollY, 20,
					pageImages[pageIndex].getHeight() + 1 + 15, 168,
					173 - pageImages[pageIndex].getHeight() - 30, 17,
					16777215, -1);
			Rng.drawText(graphics, "<<", 90, 173, 40, 8421504, 16777215);
			Rng.drawText(graphics, String.valueOf(pageIndex + 1), 104, 173, 33, 8421504, 16777215);
			Rng.drawText(graphics, ">>", 118, 173, 36, 8421504, 16777215);
		}

	}

	public static void returnToMenu() {
		selectedIndex = returnIndex;
		state = 0;
		returnPending = false;
	}

	private static void clearPages() {
		for (int i = 0; i < 2; ++i) {
			pageImages[i] = null;
		}

		pageImages = null;
		state = 0;
		scrollHeight = 0;
	}

	/**
	 * Draws the menu backdrop. Before the first key it shows a blinking prompt; after that it
	 * shows the selected item's label between two arrows that swing back and forth.
	 */
	public static void drawTitle(Graphics graphics) {
		GameState.drawBackground(graphics, 0);
		graphics.drawImage(menuBackground, 0, 0, 0);
		// blinkCounter cycles through 0..99 and the prompt is drawn only on even counts, so it
		// flashes every other frame.
		if (!titleActive && (blinkCounter = (short) (++blinkCounter % 100)) % 2 == 0) {
			graphics.setColor(16711680);
			TextRenderer.drawString(graphics, "按任意键继续", 104, 203, 33, 65535);
		}

		// 绘制可选标题
		if (titleActive) {
			// Label of the selected menu item, flanked by swinging arrows
			graphics.drawRegion(titleCharImage, 0, selectedIndex * rowHeight, titleCharImage.getWidth(),
					rowHeight, 0, 104, 189, 3);
			// The label strip holds one 16-pixel row per menu item, picked by selectedIndex.
			// swingOffset goes 0,1..5 and then back down 4..0, and it moves both arrows outward
			// and inward by that many pixels.
			if (swingOffset == 0) {
				swingForward = true;
			}
			if (swingOffset == 5) {
				swingForward = false;
			}
			short nextOffset;
			if (swingForward) {
				nextOffset = (short) (swingOffset + 1);
			} else {
				nextOffset = (short) (swingOffset - 1);
			}
			swingOffset = nextOffset;

			graphics.drawImage(arrowRightImage, 104 + titleCharImage.getWidth() + swingOffset, 189, 3);
			graphics.drawImage(arrowLeftImage, 104 - titleCharImage.getWidth() - swingOffset, 189, 3);
		}
	}

	/**
	 * Lowers or raises SoundLevel.level, clamped to 0..5, and returns whether a key was handled.
	 * Raising while sound is off first turns sound on and sets fadeTimer to 20.
	 */
	public static boolean handleSoundKeys() {
		if (KeyInput.isPressed(4)) {
			SoundLevel.level = SoundLevel.level - 1 >= 0 ? --SoundLevel.level : 0;
			return true;
		} else if (KeyInput.isPressed(8)) {
			if (!GameState.soundEnabled) {
				fadeTimer = 20;
				GameState.soundEnabled = true;
			}

			SoundLevel.level = SoundLevel.level + 1 > 5 ? 5 : ++SoundLevel.level;
			return true;
		} else {
			return false;
		}
	}

	public static void tickFadeTimer() {
		if (fadeTimer > 0) {
			--fadeTimer;
		}

	}

	/**
	 * Wraps the text to 188 pixels and sets the page count by ceiling division by six. For
	 * example, 13 lines give (12/6)+1 = 3 pages, and 0 lines give (-1/6)+1 = 1 page, because
	 * integer division truncates toward zero.
	 */
	private static void loadText(String text) {
		GameState.textLines = null;
		GameState.textLines = Rng.wrapText(text, Resources.font, 188);
		pageCount = (GameState.textLines.length - 1) / 6 + 1;
		selectedIndex = 0;
	}

	public static final void drawBox(Graphics graphics, int type) {
		drawPanel(graphics, getLayout(type)[0], type);
	}

	/**
	 * Moves the cursor one step toward slot 0 on each call and draws it under the prompt. The slot
	 * is multiplied by half the layout width, so the cursor slides into place over successive
	 * frames.
	 */
	public static void drawSelector(Graphics graphics, int type) {
		int[] layout = getLayout(type)[1];
		switch (type) {
		// Setting selectedOption to optionLimit (100) restarts the slide. Here it goes -2, -1, 0;
		// with layout x 2 and step 51, the cursor x goes -100, -49, 2, coming in from the left.
		case 327680:
			if (selectedOption == optionLimit) {
				selectedOption = -2;
				break;
			}
			selectedOption = ++selectedOption < 0 ? selectedOption : (byte) 0;
			break;
		// Here the restart value is 2, counting down to 0. With x 103 and step 51, the cursor x
		// goes 205, 154, 103, coming in from the right.
		case 327681:
			selectedOption = selectedOption == optionLimit ? (byte) 2
					: --selectedOption > 0 ? selectedOption : (byte) 0;
			break;
		default:
			break;
		}

		final int startPos = layout[3] >> 1;
		graphics.drawImage(GameState.cursorImage, layout[1] + selectedOption * startPos,
				layout[2] + layout[4], 36);
		TextRenderer.drawString(graphics, GameState.promptText, layout[1]
				+ (GameState.cursorImage.getWidth() / 2), layout[2] + 1, 17, 15772160);
	}

	// Select option layout
	public static final int[][] getLayout(int type) {
		// The four codes select the entries of optionLayouts in order. Any other type returns
		// null.
		switch (type) {
		case 327680:
			return optionLayouts[0];
		case 327681:
			return optionLayouts[1];
		case 327682:
			return optionLayouts[2];
		case 327683:
			return optionLayouts[3];
		default:
			return null;
		}
	}

	// Draws a panel/window
	public static final void drawPanel(Graphics g, int[] cfg, int type) {
		// Draws a framed panel whose height grows with each call. The corners come from one window
		// image drawn plain and with the mirror and rotate transforms: mirror for top right,
		// mirror-rot180 for bottom left, rot180 for bottom right. The black rectangles then draw
		// the borders.
		if (scriptWindowImage == null) {
			scriptWindowImage = Rng.loadImage("scriptwin", scriptWindowImage);
			scriptArrowImage = Rng.loadImage("scriptarr", scriptArrowImage);
		}
		g.setColor(12037816);
		g.fillRect(cfg[1] - 10, cfg[2] + cfg[4] / 2 - boxHalfHeight - 2, cfg[3]
				+ 19, (boxHalfHeight << 1) - 1);
		g.drawImage(scriptWindowImage, cfg[1] - 10, cfg[2] + cfg[4] / 2
				- boxHalfHeight - 2 - 1, 20);
		g.drawRegion(scriptWindowImage, 0, 0, scriptWindowImage.getWidth(), scriptWindowImage.getHeight(), 2, 208 - (cfg[1] - 10), cfg[2] + cfg[4] / 2
		- boxHalfHeight - 2 - 1, 24);
		g.drawRegion(scriptWindowImage, 0, 0, scriptWindowImage.getWidth(), scriptWindowImage.getHeight(), 1, cfg[1] - 10, cfg[2] + cfg[4] / 2
		- boxHalfHeight - 2 - 1 + (boxHalfHeight << 1) + 1, 36);
		g.drawRegion(scriptWindowImage, 0, 0, scriptWindowImage.getWidth(), scriptWindowImage.getHeight(), 3, 208 - (cfg[1] - 10), cfg[2] + cfg[4] / 2
		- boxHalfHeight - 2 - 1 + (boxHalfHeight << 1) + 1, 40);
		g.setColor(0);
		g.fillRect(cfg[1] - 10, cfg[2] + cfg[4] / 2 - boxHalfHeight - 3, cfg[3]
				+ 20, 2);
		g.fillRect(cfg[1] - 10, cfg[2] + cfg[4] / 2 - boxHalfHeight - 4
				+ (boxHalfHeight << 1), cfg[3] + 20, 2);
		g.fillRect(cfg[1], cfg[2] + cfg[4] / 2 - boxHalfHeight, cfg[3], 1);
		g.fillRect(cfg[1] + 3, cfg[2] + cfg[4] - 6, cfg[3] - 20, 1);
		g.fillRect(cfg[1] - 10, cfg[2] + cfg[4] / 2 - boxHalfHeight - 3, 2,
				boxHalfHeight << 1);
		g.fillRect(cfg[1] - 10 + cfg[3] + 18, cfg[2] + cfg[4] / 2
				- boxHalfHeight - 3, 2, boxHalfHeight << 1);
		g.fillRect(cfg[1] - 7, cfg[2] + cfg[4] / 2 - boxHalfHeight + 2, 2,
				(boxHalfHeight << 1) - 10);
		g.fillRect(cfg[1] - 10 + cfg[3] + 15, cfg[2] + cfg[4] / 2
				- boxHalfHeight + 2, 2, (boxHalfHeight << 1) - 10);
		// The arrow is mirrored for the left-cursor layout and drawn plain for the right-cursor
		// layout. Other types draw no arrow.
		if (type == 327680) {
			g.drawRegion(scriptArrowImage, 0, 0, scriptArrowImage.getWidth(), scriptArrowImage.getHeight(), 2, cfg[1]
			+ GameState.cursorImage.getWidth() + 25, cfg[2] + 1, 40);
		} else if (type == 327681) {
			g.drawImage(scriptArrowImage, cfg[1] + cfg[3]
					- GameState.cursorImage.getWidth() - 35, cfg[2] + 1, 36);
		}
		// boxHalfHeight grows by 16 per call and is clamped to half the layout height. For a
		// height of 60 it goes 8, 24, 30, and the next call sets drawFinished. Neither value is
		// reset here.
		if (boxHalfHeight < cfg[4] >> 1) {
			boxHalfHeight += 16;
			boxHalfHeight = boxHalfHeight < cfg[4] >> 1 ? boxHalfHeight
					: cfg[4] >> 1;
		} else {
			drawFinished = true;
		}
	}

	// --- Preface / Intro screen ---
	public static void resetIntro() {
		introStage = 0;
		tapCount = 0;
	}

	public static void beginFade() {
		fadeState = 1;
		if (GameState.soundEnabled) {
			fadeTimer = 5;
		}
	}

	/**
	 * The second press of the key ends the intro: it sets introStage, starts the fade, and calls
	 * GameState.setState(0) on the same frame.
	 */
	public static void updateIntro() {
		if (KeyInput.isPressed(16)) {
			tapCount++;
			textScroll = 0;
			if (tapCount > 1) {
				fadeAlpha = 255;
				fadeState = 1;
				textScroll = 0;
				introStage++;
			}
		}

		if (introStage > 0) {
			GameState.setState(0);
		}
	}

	public static void drawIntro(Graphics g) {
		GameState.drawBackground(g, 0);
		String introText = tapCount == 0 ? "遭受核辐射的都市里亚岛已经废弃多年，最近警局发现当地居然有一群犯罪团伙窝集在此地，派出多名得力干警深入内部卧底，决心铲除这帮潜在的威胁。 "
				: "阿龙：作为一名警方卧底，6年来没有任何罪犯从我手中逃脱!! 当然了，除了老爹. 不过我已经掌握了他所有的犯罪资料，今天终于可以送他进监狱了!";
		switch (introStage) {
		case 0:
			// The text scrolls up one pixel per frame from y 120. When the scroll nears the
			// wrapped height minus 40, the first text switches to the second, and the end of the
			// second ends the intro.
			textLength = Rng.drawWrapped(g, introText, 120 - textScroll++, new short[] {
					-1, 20, 10, 168, 168 }, 17, 16764536);
			if (textScroll >= textLength - 40 && tapCount == 0) {
				tapCount = 1;
				textScroll = 0;
				break;
			}

			if (textScroll >= textLength - 40 && tapCount == 1) {
				textScroll = 0;
				introStage = 1;
				fadeState = 1;
			}
			break;
		case 1:
			GameState.setState(0);
		}

		// In fade state 1, alpha drops by 10 per frame. The black overlay is drawn while alpha is
		// non-negative, and state -1 stops the fade.
		switch (fadeState) {
		case 1:
			fadeAlpha -= 10;
			if (fadeAlpha >= 0) {
				Rng.fillAlpha(g, 0, 0, 208, 208, fadeAlpha << 24);
			} else {
				fadeState = -1;
			}
		}
	}

	/**
	 * Stacks onto an existing entry of the same kind by adding to its count in stats[2]. Otherwise
	 * the new item is stored with its count set. It returns true in every case.
	 */
	public static boolean storeConsumable(Item item, int count) {
		for (Enumeration keys = depotItems.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			Item stored = (Item) depotItems.get(key);

			// Item.isSameKind decides the merge, so a matching item found under another code still
			// absorbs the count.
			if (Item.isSameKind(stored, item)) {
				stored.stats[2] += count;
				return true;
			}
		}

		item.stats[2] = (short) count;
		depotItems.put(String.valueOf(item.getCode()), item);
		return true;
	}

	/**
	 * Replaces any entry that has the same code, and always reports success.
	 */
	public static boolean storeEquipment(Item item) {
		depotEquips.put(String.valueOf(item.getCode()), item);
		return true;
	}

	static {
		returnPending = false;
		pageIndex = 0;
		pageImages = new Image[2];
		frameCounter = 0;
		titleActive = false;
		blinkCounter = 0;
		rowHeight = 16;
		swingOffset = 0;
		swingForward = false;
		unusedCounter = 0;
		pageCount = 0;
		drawFinished = false;
		boxHalfHeight = 8;
		selectedOption = 0;
		optionLimit = 100;
		// Each layout is {-1, x, y, width, height}. The first row is the panel drawn by drawBox,
		// and the second is the cursor row used by drawSelector. The last type has no cursor row.
		optionLayouts = new int[][][] { { { -1, 8, 146, 192, 60 },
				{ -1, 2, 128, 103, 16 } },
				{ { -1, 8, 146, 192, 60 }, { -1, 103, 128, 103, 16 } },
				{ { -1, 0, 150, 208, 58 }, { -1, 0, 134, 16, 16 } },
				{ { -1, 14, 64, 180, 80 } } };
		introStage = 0;
		textScroll = 0;
		fadeAlpha = 255;
		fadeState = 0;
		textLength = 0;
		tapCount = 0;
		depotItems = new Hashtable();
		depotEquips = new Hashtable();
	}
}
