/*
 * Runs the in-game menu screens as one static state machine: updateFrame reads keys for the screen
 * in currentFrame and paintFrame draws it, and enterFrame switches screens by running exitFrame on
 * the old id and onFrameEnter on the new one to clear and seed the shared cursors and lists.
 * Several paint paths also advance state, such as the intro flag, the battle-end reveal, chest and
 * reward rolls, and the item under the trade and inventory cursors, so input handling relies on a
 * paint having run since the cursor moved. Separate public entry points drive the save-slot
 * screen, the online player list and a tip queue.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All members are static, so constructing the class only runs the enter hook of frame 1; cursor
 * and list state persists in the fields below across screen changes until exitFrame or
 * onFrameEnter resets it.
 */
public final class FrameManager {
	/**
	 * Written by enterFrame just before currentFrame changes, and read there to decide whether the
	 * old frame gets its exitFrame cleanup.
	 */
	private static int previousFrame;
	/**
	 * archiveState 0 is the sliding-in panel and 1 the slot list; archiveCursor is the 0-based
	 * slot, so slot records are addressed as archiveCursor + 1.
	 */
	private static byte archiveState, archiveCursor;
	/**
	 * In the save-slot screen, 0 lets slots be deleted and starts play only from an empty slot;
	 * any other value loads a filled slot instead.
	 */
	public static byte mode;
	private static String message = null;
	/**
	 * While true the save screen shows the delete prompt and ignores cursor moves and the delete
	 * key, so the 327680 key deletes and the 131072 key cancels.
	 */
	private static boolean confirmPending = false;
	/**
	 * listState is the trade step: 0 picks a column, 1 moves in the item grid, 2 shows the
	 * quantity or yes/no dialog. tradeMode 0 to 3 indexes actionNames and picks buy, sell, store
	 * or retrieve.
	 */
	private static byte listState, tradeMode;
	private static final String[] actionNames = new String[] { "买入", "卖出",
			"存入", "取出" };
	/**
	 * columnIndex selects pages[columnIndex] and is kept in 0..3 by the wrapping moves in
	 * handleTrade; itemIndex -1 means no grid cell is highlighted.
	 */
	private static int columnIndex, itemIndex = -1;
	/**
	 * Filled by paintTrade from the highlighted cell on every paint and read by handleTrade, so
	 * the dialog can open only after the grid has been drawn with the cursor on an item.
	 */
	private static Item selectedItem = null;
	private static short quantity;
	/**
	 * Row 0 holds consumables and rows 1 to 5 equipment grouped by the category in weaponData
	 * column 3. In shop mode the values are table ids; in the other modes they are item codes used
	 * as hashtable keys.
	 */
	private static short[][] pages = new short[6][];
	public static byte shop;
	/**
	 * Percentage applied to shop prices, taken as the shop's first rate times 10: a rate of 12
	 * gives 120, so a 50-gold item costs 50 * 120 / 100 = 60.
	 */
	private static short priceFactor;
	private static byte menuCursor;
	/**
	 * A value of 1 shifts the tab choice by two, so the two tabs mean store and retrieve instead
	 * of buy and sell, and it also selects layout 23 instead of 22.
	 */
	public static byte sideSelected;
	/**
	 * Battle-end step: 0 slides the panel in, 1 reveals the stats, 3 slides in the reward panel, 4
	 * is the gold-or-item choice and 5 shows the result and closes.
	 */
	private static byte subFrame;
	/**
	 * Set by paintFrame once the last stat line has been revealed; until then the battle-end
	 * screen ignores the key that moves on.
	 */
	private static boolean rewardReady = false;
	private static short tickCount;
	/**
	 * 0 takes the gold reward, 1 the item reward.
	 */
	private static byte choice;
	private static Item rewardItem = null;
	/**
	 * Shown and paid out by the battle-end screen; rewardItemId and rewardItemId2 use -1 for no
	 * reward, and exitFrame(17) sets all four back to 0.
	 */
	public static short level, rewardItemId, rewardItemId2, rewardGold;
	/**
	 * Main-menu highlight 0..3; the 262144 key opens frame 2, 4, 7 or 1 for the values 0, 1, 2 and
	 * 3.
	 */
	private static byte menuIndex = 0;
	/**
	 * True while the opening animation plays; paintFrame clears it when the animation finishes and
	 * updateFrame sets it again on leaving, so the next visit replays it.
	 */
	private static boolean introPlaying = true;
	/**
	 * True while the score-upload question is shown on the status screen.
	 */
	private static boolean confirmUpload = false;
	/**
	 * Animation state handed to drawAction for the hero portrait; exitFrame(27) replaces it with a
	 * fresh pair.
	 */
	private static short[] positions = new short[2];

	/**
	 * Inventory modes: subMode 0 browses tabs and 1 works in a list. listMode 0 picks a page, 1
	 * moves in the grid, 2 shows the action menu and 3 moves over set-bonus slots. actionStep 0 is
	 * the action menu, 2 the detail view, 3 the chest opening and 4 the discard prompt.
	 */
	private static byte subMode, listMode, actionStep;
	/**
	 * listPage indexes idLists; listIndex counts across pages, so its page is listIndex / 16;
	 * rollCount counts chest-opening paints up to the progress bar width.
	 */
	private static int listPage = -1, listIndex = -1, actionRow = -1,
			rollCount, pageCount, pageIndex;
	/**
	 * selectedEntry is set by paintInventory from the highlighted cell; rolledItem is the latest
	 * random pick while a chest opens and is the item that gets added.
	 */
	private static Item selectedEntry, rolledItem;
	/**
	 * Filled by loadItemLists: 0 bag items of subtype 0 and 2, 1 equipment codes with worn ones
	 * first, 2 bag items of subtype 1.
	 */
	private static int[][] idLists = new int[5][];
	private static Image coverImage;
	private static short[] shownAttrs;
	/**
	 * enabledSlots decides which set-bonus slots stay uncovered; enabledList keeps the baseline so
	 * the preview can be restored when the cursor leaves the equipment list.
	 */
	private static boolean[] enabledSlots = null;
	public static boolean[] enabledList = null;
	/**
	 * Set whenever the inventory cursor moves so paintInventory recomputes the set-bonus preview
	 * once for the new selection and then clears it.
	 */
	private static boolean needRedraw = true;
	/**
	 * slotCursor walks the set-bonus slots in rows of nine; tabIndex 0..2 picks the tab and,
	 * through tabIcons, its highlight element.
	 */
	private static byte slotCursor, tabIndex = 0;
	/**
	 * Raised in the detail and set-bonus views and lowered by exitFrame(2).
	 */
	public static boolean lockInput = false;
	private static short[] tabIcons = new short[] { 65, 64, 75 };

	/**
	 * Purchase question shared by the skill screen (skill points) and the exchange screen (small
	 * coins); while true those screens take only the buy and back keys.
	 */
	static boolean popupPending = false;
	/**
	 * skillPhase 1 is the skill grid and 2 the learn question; in phase 1, skillSub 0 moves over
	 * skills and 1 runs a command whose skillStep is 0 for the command list, 1 details, 3 reset
	 * and 4 hotkey choice.
	 */
	private static byte skillPhase, skillSub, skillStep, skillCursor = -1,
			commandCursor = -1, hotkeySlot = -1;
	/**
	 * Animation state for the skill preview; replaced with a new pair when the command cursor
	 * moves so the preview restarts.
	 */
	private static short[] skillPreview = new short[2];

	/**
	 * subMenu selects the system-menu dialog: 0 the list, 2 support, 3 combo switch, 4 return to
	 * main menu, 5 help list and 6 the statistics text. menuState 0 disables input and
	 * highlighting.
	 */
	private static byte menuState, subMenu, systemCursor = -1;
	/**
	 * Layout element to highlight for each systemCursor value; the -1 entry is a gap that the up
	 * and down keys step over.
	 */
	private static byte[] menuOptions = new byte[] { 11, 12, 18, 19, -1, 9 };

	/**
	 * Exchange goods from box 7, read in parallel with prices through the same index.
	 */
	private static Item[] listEntries;
	private static boolean exchangeConfirm = false;
	public static boolean freeUploadFlag = false;
	private static String exchangeOkText = "兑换成功";
	private static String exchangeFailText = "兑换失败，小金币不够";

	/**
	 * One small-coin price per exchange row; its 20 entries set the scroll limits and the page
	 * indicator, and the same indexes are used on listEntries.
	 */
	private static final short[] prices = new short[] { 1, 5, 5, 50, 100,
			1000, 1000, 1000, 1000, 50, 50, 100, 1000, 1000, 1000, 1500, 1500,
			1500, 1500, 6000 };
	/**
	 * scrollOffset is the highlighted row inside the visible window and scrollTop the first list
	 * row shown; the exchange and help lists both use them, which is why both are cleared when
	 * either closes.
	 */
	private static int scrollOffset = 0, scrollTop = 0;
	/**
	 * visibleRows is the exchange window height; priceIndex follows scrollTop + scrollOffset as
	 * one list index; lastValue takes the code of the highlighted exchange entry on each paint.
	 */
	private static int visibleRows = 8, priceIndex = 0, lastValue;
	/**
	 * Window height of the help list.
	 */
	private static int visibleRowsMenu = 3;

	/**
	 * Five tip slots, -1 meaning empty; queueTip fills them and updateTipPrompt drains them
	 * scanning from slot 0 upward.
	 */
	private static byte[] tipQueue = new byte[] { -1, -1, -1, -1, -1 };
	/**
	 * Tip id currently being announced, or -1; no new tip starts until this one is shown.
	 */
	private static byte pendingTip = -1;
	/**
	 * Holds the statistics text for subMenu 6; paintHelpList also uses it as scratch and leaves it
	 * null.
	 */
	private static String messageText;

	/**
	 * Box category read by onFrameEnter(60) to load the reward pool, so it has to be set before
	 * that frame is entered.
	 */
	public static byte kind;
	/**
	 * Fills up to the progress bar width during the reward-pool draw; rewardPoolItem below is the
	 * last random pick and the one awarded.
	 */
	private static int animCounter;
	private static Item[] rewardPool;
	private static Item rewardPoolItem;

	// 可进入的界面编号
	private static int[] frameIds = new int[] { 0, 1, 2, 4, 5, 24, 7, 22, 14,
			17, 27, 16, 14, 25, 29, 28, 50, 60 };
	/**
	 * Starts at 1, matching the constructor's enter hook.
	 */
	private static int currentFrame = 1;

	/**
	 * Seeds per-screen state when a frame becomes current; enterFrame calls it after the old
	 * frame's exitFrame, and also when the same frame is entered again.
	 */
	private static void onFrameEnter(int frameId) {
		switch (frameId) {
		case 0:
			// Restarts the opening animation with action 179 and puts the highlight back on the
			// first entry.
			Layout.intro.setAction(179);
			menuIndex = 0;
			return;
		case 1:
			return;
		case 2:
			// Rebuilds the inventory lists and set-bonus data, which also returns the inventory to
			// tab browsing.
			loadItemLists();
			return;
		case 4:
			// Opens the skill screen in the grid with the first skill and first hotkey slot
			// selected and no purchase popup.
			skillPhase = 1;
			skillSub = 0;
			skillStep = 0;
			skillCursor = 0;
			commandCursor = -1;
			hotkeySlot = 0;
			popupPending = false;
			return;
		case 5:
			return;
		case 7:
			menuState = 1;
			subMenu = 0;
			systemCursor = 0;
			// Assist.step is reset only when Game.assistLocked is false.
			if (!Game.assistLocked)
				Assist.step = 0;
			return;
		case 14: // 道具交易
			loadTradeList();
			return;
		case 16:
			listEntries = null;
			// Loads the exchange goods and puts the list scroll at the top.
			listEntries = Item.getBoxContents((byte) 7);
			scrollOffset = 0;
			scrollTop = 0;
			popupPending = false;
			return;
		case 17: // 战斗结束
			// Restarts the battle-end sequence from the sliding panel and the reveal timer from
			// zero.
			subFrame = 0;
			tickCount = 0;
			return;
		case 22:
			menuCursor = 0;
			return;
		case 24:
			return;
		case 27: // 存档
			resetArchive();
			return;
		case 28:
			menuSel = 0;
			break;
		case 60:
			// Reward pool for the random draw, chosen by kind.
			rewardPool = Item.getBoxContents(kind);
			return;
		default:
			break;
		}
	}

	public FrameManager() {
		onFrameEnter(1);
	}

	/**
	 * Restarts the save screen at its sliding panel with the first slot highlighted.
	 */
	public static void resetArchive() {
		archiveCursor = 0;
		archiveState = 0;
	}

	// 存档选择
	public static void handleArchive() {
		// Kept in step with the cursor on every update, before any key is read, so delete and load
		// act on the highlighted slot (1-based).
		SaveManager.currentSlot = (byte) (archiveCursor + 1);
		switch (archiveState) {
		case 1:
			if (Keys.pressed(1) && !confirmPending) {
				// Adding 2 modulo 3 moves up with wrap: slot 0 goes to 2, slot 2 to 1.
				archiveCursor = (byte) ((archiveCursor + 2) % 3);
			} else if (Keys.pressed(2) && !confirmPending) {
				archiveCursor = (byte) ((archiveCursor + 1) % 3);
			} else if (Keys.pressed(16) && !confirmPending) {
				// Deleting is offered only in mode 0 and only for a slot that holds a save.
				if (mode == 0 && SaveManager.slots[SaveManager.currentSlot - 1] != null) {
					message = "确认删除该存档?";
					confirmPending = true;
				}
			} else if (Keys.pressed(327680)) {
				if (mode == 0) {
					// 单机模式下选择存档
					if (confirmPending) {
						SaveManager.delete(SaveManager.currentSlot);
						message = null;
						confirmPending = false;
					} else {
						if (SaveManager.slots[SaveManager.currentSlot - 1] == null) {
							// 空存档
							GameMenu.returnToMenu();
							Game.saveSlot = 0;
							SaveManager.load("RMS_SJL_PUB", 1);
							Game.frameMillis = 60L;
							Game.setState(15);
						} else {
							// 存档已使用
							Game.message = "此存档已经使用！";
							Game.showMessage = true;
						}
					}
				} else {
					// In the other mode only a filled slot is accepted: its two records and the
					// shared one from slot 1 are loaded before Game.loadGame runs.
					if (SaveManager.slots[SaveManager.currentSlot - 1] == null) {
						// 空存档
						Game.message = "当前存档为空！";
						Game.showMessage = true;
					} else {
						GameMenu.returnToMenu();
						SaveManager.load("RMS_SJL_SEN", SaveManager.currentSlot);
						SaveManager.load("RMS_SJL_ROL", SaveManager.currentSlot);
						SaveManager.load("RMS_SJL_PUB", 1);
						Game.loadGame(Game.saveSlot);
					}
				}
			} else if (Keys.pressed(131072)) {
				// Back clears a pending delete prompt first; a second back, or any back outside
				// mode 0, leaves through GameMenu.returnToMenu.
				if (mode == 0) {
					// 取消确认或返回
					if (confirmPending) {
						message = null;
						confirmPending = false;
					} else
						GameMenu.returnToMenu();
				} else
					GameMenu.returnToMenu();
			}
			break;
		}
	}

	/**
	 * State 0 plays the logo intro until UiRenderer.slideInPanel reports it is done, then handleArchive
	 * takes input in state 1. Input is ignored during the intro because handleArchive has no case
	 * 0.
	 */
	public static void paintArchive(Graphics g) {
		Layout.offsetMode = 0;
		switch (archiveState) {

		// logo界面
		case 0:
			if (UiRenderer.slideInPanel(g, 27, 0, 0, 0, 14)) {
				archiveState = 1;
			}
			break;

		// 存档选择
		case 1:
			paintLayout(g, 27);
			Layout.drawHighlight(g, 27, 2 + archiveCursor);
			// Each of the three slot names is wrapped into its layout element, in the highlight
			// colour when it is the cursor slot.
			for (int slot = 0; slot < 3; slot++) {
				short[] rect = Layout.getRect(27, slot + 2);
				Rng.drawWrapped(g, SaveManager.slotNames[slot], 10, rect[0] - Layout.originX,
						rect[1] - Layout.originY, rect[2], rect[3],
						Graphics.TOP | Graphics.HCENTER, (archiveCursor == slot ? 0xeaff
								: 0x8080),
						-1);
			}
			// The delete hint and prompt are drawn only in mode 0, matching the input handling.
			if (mode == 0) {
				Layout.drawText(g, "0键删除存档", 27, 6, Graphics.TOP | Graphics.HCENTER, 0xff0000, -1, 0);
				if (confirmPending) {
					paintLayout(g, 29);
					Layout.drawText(g, message, 29, 4, Graphics.TOP | Graphics.HCENTER,
							0xf2fb, -1, 0);
				}
			}
			break;
		}
	}

	// 按交易方式整理物品列表：第0页为道具，其余按装备类别分页
	private static void loadTradeList() {
		// Replaces the six pages with fresh arrays on every call, so the grid reflects the latest
		// shop, bag or depot after a trade.
		pages = new short[6][];
		switch (tradeMode) {
		// Shop mode: page 0 is the shop's goods list as it stands, and the equipment list is split
		// by category.
		case 0: {
			pages[0] = GameData.shopGoods[shop];
			priceFactor = (short) (GameData.shopRates[shop][0] * 10);
			// Each category row is sized to the whole equipment list so any split fits, counts
			// tracks how far each is filled, and the rows are then cut to size: ids 3, 7, 9 in
			// categories 0, 2, 0 give pages[1] = {3, 9} and pages[3] = {7}.
			short[][] grouped = new short[5][GameData.shopEquips[shop].length];
			short[] counts = new short[5];
			for (int i = 0; i < grouped[0].length; i++) {
				short id = GameData.shopEquips[shop][i];
				short category = ItemTable.weaponData[id][3];
				grouped[category][counts[category]++] = id;
			}
			for (int i = 0; i < 5; i++) {
				pages[i + 1] = new short[counts[i]];
				System.arraycopy(grouped[i], 0, pages[i + 1], 0, counts[i]);
			}
			return;
		}
		// Sell and store both list the hero's own bag and equipment table by item code, keeping
		// only subtype-0 bag items.
		case 1:
		case 2: {
			int count = 0;
			// Filled with the subtype-0 items only, then cut to their count.
			pages[0] = new short[Game.roles[0].bag.size()];
			Enumeration e = Game.roles[0].bag.elements();
			while (e.hasMoreElements()) {
				Item item = (Item) e.nextElement();
				if (item.getSubtype() == 0) {
					pages[0][count++] = item.getCode();
				}
			}
			short[] kept = new short[count];
			System.arraycopy(pages[0], 0, kept, 0, count);
			pages[0] = kept;
			// Equipment is grouped the same way, using the category of each item's table id while
			// storing its code.
			short[][] grouped = new short[5][Game.roles[0].equipped.size()];
			short[] counts = new short[5];
			Enumeration e1 = Game.roles[0].equipped.elements();
			while (e1.hasMoreElements()) {
				Item item = (Item) e1.nextElement();
				short category = ItemTable.weaponData[item.getId()][3];
				grouped[category][counts[category]++] = item.getCode();
			}
			for (int i = 0; i < 5; i++) {
				pages[i + 1] = new short[counts[i]];
				System.arraycopy(grouped[i], 0, pages[i + 1], 0, counts[i]);
			}
			return;
		}
		// Retrieve lists the depot instead, with the same filtering and grouping.
		case 3: {
			int count = 0;
			// Same as the bag case: only subtype-0 depot items are kept.
			pages[0] = new short[GameMenu.depotItems.size()];
			Enumeration e = GameMenu.depotItems.elements();
			while (e.hasMoreElements()) {
				Item item = (Item) e.nextElement();
				if (item.getSubtype() == 0) {
					pages[0][count++] = item.getCode();
				}
			}
			short[] kept = new short[count];
			System.arraycopy(pages[0], 0, kept, 0, count);
			pages[0] = kept;
			short[][] grouped = new short[5][GameMenu.depotEquips.size()];
			short[] counts = new short[5];
			Enumeration e1 = GameMenu.depotEquips.elements();
			while (e1.hasMoreElements()) {
				Item item = (Item) e1.nextElement();
				short category = ItemTable.weaponData[item.getId()][3];
				grouped[category][counts[category]++] = item.getCode();
			}
			for (int i = 0; i < 5; i++) {
				pages[i + 1] = new short[counts[i]];
				System.arraycopy(grouped[i], 0, pages[i + 1], 0, counts[i]);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 事件及状态更新 --[交易]买入、卖出、存入、取出
	 */
	private static void handleTrade() {
		// Keys 32 and 128 change column from any step except the dialog, returning to column
		// selection on the first page.
		if (listState != 2) {
			if (Keys.pressed(32)) {
				// Pre-decrement with wrap: column 0 goes to 3.
				columnIndex = --columnIndex == -1 ? 3 : columnIndex;
				listState = 0;
				itemIndex = -1;
				pageIndex = 0;
				return;
			}
			if (Keys.pressed(128)) {
				columnIndex = ++columnIndex == 4 ? 0 : columnIndex;
				listState = 0;
				itemIndex = -1;
				pageIndex = 0;
				return;
			}
		}

		switch (listState) {
		// 左右选择
		case 0:
			// Keys 2 or 327680 enter the grid on its first cell; 131072 returns to the previous
			// game state.
			if (Keys.pressed(2) || Keys.pressed(327680)) {
				listState = 1;
				itemIndex = 0;
			} else if (Keys.pressed(131072)) {
				Game.setState(Game.previousState);
			} else if (Keys.pressed(4)) {
				columnIndex = (columnIndex + 3) % 4;
			} else if (Keys.pressed(8)) {
				columnIndex = ++columnIndex % 4;
			}
			break;
		case 1: // 上下选择/翻页
			// The grid holds 24 cells per page in rows of 8; moving before a page's first cell
			// turns back a page, e.g. itemIndex 24 on page 1 becomes 23 on page 0.
			if (Keys.pressed(4)) {
				itemIndex = itemIndex > 0 ? --itemIndex : itemIndex;
				if (itemIndex < pageIndex * 24 && pageIndex > 0) {
					pageIndex--;
				}
			} else if (Keys.pressed(8)) {
				// Moving right is allowed while inside the list or not on a page's last cell;
				// passing the page's last cell turns to the next page.
				if (itemIndex < pages[columnIndex].length
						|| itemIndex % 24 != 23)
					itemIndex += 1;
				if (itemIndex >= (1 + pageIndex) * 24) {
					pageIndex++;
				}
			} else if (Keys.pressed(1)) {
				// From the top row the cursor leaves the grid for column selection; otherwise it
				// moves up a row of 8.
				if (itemIndex < 8) {
					listState = 0;
					itemIndex = -1;
					return;
				}
				itemIndex = itemIndex - 8;
				if (itemIndex < pageIndex * 24 && pageIndex > 0) {
					pageIndex--;
				}
			} else if (Keys.pressed(2)) {
				// Moving down adds 8 unless the cursor is on a page's last row (index % 24 at
				// least 16) and no further page exists; the cursor may stop on an empty cell,
				// which the 327680 key refuses through the length check.
				int rowCount = itemIndex / 24 + 1;
				itemIndex = (rowCount * 24 + 1 > pages[columnIndex].length && itemIndex % 24 >= 16) ? itemIndex
						: itemIndex + 8;
				if (itemIndex >= (1 + pageIndex) * 24 && pageIndex < pageCount) {
					pageIndex++;
				}
				return;
			} else if (Keys.pressed(327680)) {
				// The dialog opens only for a real cell whose item paintTrade has resolved;
				// quantity starts at 1.
				if (itemIndex < pages[columnIndex].length
						&& selectedItem != null) {
					listState = 2;
					quantity = 1;
				}
			} else if (Keys.pressed(131072)) {
				listState = 0;
				itemIndex = -1;
				pageIndex = 0;
				return;
			}
			break;
		// 交易确认
		case 2:
			// Each mode checks its limit, applies the change, shows the action name with a success
			// text and returns to the grid; loadTradeList then rebuilds the pages.
			if (Keys.pressed(327680)) {
				int price;
				switch (tradeMode) {
				case 0:
					// 买入
					price = (selectedItem.getPrice() * priceFactor) / 100;
					if (Game.roles[0].gold >= price * quantity) {
						for (int i = 0; i < quantity; i++) {
							// Consumables are bought as new items from the table id in stats[1],
							// with id 42 counted into Game.coins instead of the bag; equipment
							// adds the shown item once per unit.
							if (columnIndex == 0) {
								Item item = Item.createItem((short) 1,
										selectedItem.stats[1]);
								if (selectedItem.stats[1] == 42) {
									Game.coins++;
								} else {
									Game.roles[0].addConsumable(item, false);
								}
							} else {
								Game.roles[0].addEquipment(selectedItem, false);
							}
						}
						Game.roles[0].gainGold(-price * quantity);
						Game.message = new StringBuffer().append(actionNames[tradeMode])
								.append("成功!").toString();
						Game.showMessage = true;
						listState = 1;
					} else {
						Game.message = "对不起,你的金币不足!";
						Game.showMessage = true;
						listState = 1;
					}
					break;
				// 卖出，按半价回收
				case 1:
					// stats[2] is the held count. The refund is half the total rounded down: price
					// 75 times 3 is 225, shifted right once to 112.
					if (selectedItem.stats[2] >= quantity) {
						if (columnIndex == 0) {
							Game.roles[0].removeConsumable(selectedItem, quantity);
						} else {
							// A refused equipment removal shows the message and returns at once,
							// leaving the dialog open and the pages not rebuilt.
							if (!Game.roles[0].removeEquipment(selectedItem, quantity)) {
								Game.showMessage = true;
								Game.message = "不能出售正在使用的装备！";
								return;
							}
						}
						Game.roles[0].gainGold(selectedItem.getPrice() * quantity >> 1);
						Game.message = new StringBuffer().append(actionNames[tradeMode])
								.append("成功!").toString();
						Game.showMessage = true;
						listState = 1;
					} else {
						Game.message = "对不起,数量不足!";
						Game.showMessage = true;
					}
					break;
				// 存入仓库
				case 2:
					if (selectedItem.stats[2] >= quantity) {
						// Consumables move as a new item built from the table id, with the removed
						// count passed to storeConsumable.
						if (columnIndex == 0) {
							Game.roles[0].removeConsumable(selectedItem, quantity);
							Item tempItem = Item.createItem((short) 1, selectedItem.stats[1]);
							GameMenu.storeConsumable(tempItem, quantity);
						} else {
							if (!Game.roles[0].removeEquipment(selectedItem, quantity)) {
								Game.showMessage = true;
								Game.message = "不能存入正在使用的装备！！";
								return;
							}
							GameMenu.storeEquipment(selectedItem);
						}
						Game.message = new StringBuffer().append(actionNames[tradeMode])
								.append("成功!").toString();
						Game.showMessage = true;
						listState = 1;
					} else {
						Game.message = "对不起,你的装备数量不足!";
						Game.showMessage = true;
					}
					break;
				// 从仓库取出
				case 3:
					// Retrieval lowers the depot count in place and drops the depot key when it
					// reaches 0, then adds a fresh item once per unit; a short count changes
					// nothing and keeps the dialog open with no message.
					if (selectedItem.stats[2] >= quantity) {
						if (columnIndex == 0) {
							selectedItem.stats[2] -= quantity;
							if (selectedItem.stats[2] <= 0) {
								GameMenu.depotItems.remove(String.valueOf(selectedItem
										.getCode()));
							}
							Item item = Item.createItem((short) 1,
									selectedItem.stats[1]);
							for (int i = 0; i < quantity; i++) {
								Game.roles[0].addConsumable(item, false);
							}
						} else {
							GameMenu.depotEquips.remove(String.valueOf(selectedItem.getCode()));
							Game.roles[0].addEquipment(selectedItem, false);
						}
						Game.message = new StringBuffer().append(actionNames[tradeMode])
								.append("成功!").toString();
						Game.showMessage = true;
						listState = 1;
					}
					break;
				}
				// Runs after every outcome, successful or not, since held counts and keys may have
				// changed.
				loadTradeList();
			} else if (Keys.pressed(131072)) {
				listState = 1;
			} else {
				// Quantity changes only on the consumable column: down to a minimum of 1, up
				// without a cap when buying, and up to the held count stats[2] otherwise.
				if (columnIndex == 0 && Keys.pressed(4))
					quantity = quantity > 1 ? --quantity : quantity;
				else if (columnIndex == 0 && Keys.pressed(8)) {
					if (tradeMode == 0) {
						quantity++;
					} else {
						short maxQty = selectedItem.stats[2];
						quantity = quantity < maxQty ? ++quantity : quantity;
					}
				}
			}
			break;
		}

	}

	/**
	 * 绘制交易界面
	 */
	private static void paintTrade(Graphics g) {
		Layout.offsetMode = 0;
		paintLayout(g, 14);
		Layout.drawText(g, actionNames[tradeMode], 14, 40, Graphics.TOP | Graphics.LEFT, 0xf2fb,
				-1, 0);
		// 金币
		UiRenderer.drawNumber(g, Game.roles[0].gold, 14, 39, true);
		if (columnIndex != -1) {
			Layout.drawHighlight(g, 14, 9 + columnIndex);
			// Resolves selectedItem from the highlighted cell on every paint: a new table item in
			// shop mode (type 1 on the consumable column, 0 otherwise), else the object stored
			// under its code in the bag, equipment table or depot.
			if (itemIndex != -1) {
				Layout.drawHighlight(g, 14, 13 + (itemIndex % 24));
				if (itemIndex < pages[columnIndex].length) {
					if (tradeMode == 0) {
						selectedItem = Item.createItem(
								columnIndex == 0 ? (short) 1 : (short) 0,
								pages[columnIndex][itemIndex]);
					} else {
						if (tradeMode == 1 || tradeMode == 2) {
							selectedItem = (Item) (columnIndex == 0 ? Game.roles[0].bag
									.get(new StringBuffer()
											.append(pages[columnIndex][itemIndex])
											.toString())
									: Game.roles[0].equipped
											.get(new StringBuffer()
													.append(pages[columnIndex][itemIndex])
													.toString()));
						} else if (tradeMode == 3) {
							selectedItem = (Item) (columnIndex == 0 ? GameMenu.depotItems.get(new StringBuffer()
									.append(pages[columnIndex][itemIndex])
									.toString())
									: GameMenu.depotEquips.get(new StringBuffer().append(
											pages[columnIndex][itemIndex]).toString()));
						}
					}
					if (selectedItem != null) {
						// The shown price follows handleTrade's rules: shop percentage for buying,
						// half for selling, full price for storing and retrieving.
						int cost;
						switch (tradeMode) {
						case 0:
							cost = selectedItem.getPrice() * priceFactor / 100;
							break;
						case 1:
							cost = selectedItem.getPrice() >> 1;
							break;
						default:
							cost = selectedItem.getPrice();
							break;
						}
						UiRenderer.drawNumber(g, cost, 14, 37, true);
						// Shop 8 shows only the item name; other cases show the description, with
						// equipment also prefixed by its name.
						if (tradeMode == 0 && shop == 8) {
							Layout.drawText(g, selectedItem.getName(), 14, 38,
									Graphics.TOP | Graphics.LEFT, 0xf2fb, -1, 0);
						} else {
							Layout.drawText(g,
									new StringBuffer()
											.append(
													columnIndex != 0 ? new StringBuffer()
															.append("  ")
															.append(selectedItem.getName())
															.append("&")
															.toString() : "")
											.append(selectedItem.describe(true))
											.toString(), 14, 38,
									Graphics.TOP | Graphics.LEFT, 0xf2fb, -1, 0);
						}
					}
				}
			}
			// Pages round up: 50 items give 50 / 24 + 1 = 3 pages, 48 give exactly 2; the
			// indicator appears only for more than one page.
			pageCount = pages[columnIndex].length % 24 == 0 ? pages[columnIndex].length / 24
					: pages[columnIndex].length / 24 + 1;
			if (pageCount > 1) {
				UiRenderer.drawPageIndicator(g, 14, 41, pageIndex, pageCount);
			}
			// Shop cells draw the icon id from the item or weapon table; other modes look up the
			// stored item so its rank icon, the count for consumables, a 0xffce78 background for
			// nonzero stats[7] and equippedMark for stats[6] == 1 can be drawn.
			for (int i = pageIndex * 24; i < pages[columnIndex].length
					&& i < (pageIndex + 1) * 24; i++) {
				short itemId = -1;
				Item temp = null;
				if (tradeMode == 0) {
					itemId = columnIndex == 0 ? ItemTable.itemData[pages[columnIndex][i]][0]
							: ItemTable.weaponData[pages[columnIndex][i]][0];
				} else if (tradeMode == 3) {
					temp = (Item) (columnIndex == 0 ? GameMenu.depotItems.get(new StringBuffer()
							.append(pages[columnIndex][i])
							.toString())
							: GameMenu.depotEquips.get(new StringBuffer().append(
									pages[columnIndex][i]).toString()));
				} else if (tradeMode == 1 || tradeMode == 2) {
					temp = (Item) (columnIndex == 0 ? Game.roles[0].bag
							.get(new StringBuffer().append(pages[columnIndex][i])
									.toString())
							: Game.roles[0].equipped
									.get(new StringBuffer().append(
											pages[columnIndex][i]).toString()));
				}
				if (temp != null) {
					short rank = temp.getRank();
					int line = 13 + i % 24;
					if (temp.stats[7] != 0) {
						short[] rect = Layout.getRect(14, line);
						g.setColor(0xffce78);
						g.fillRect(rect[0] + 1 - Layout.originX, rect[1] + 1 - Layout.originY,
								rect[2] - 2, rect[3] - 2);
					}
					UiRenderer.drawItemIcon(g, 14, line, rank);
					if (columnIndex == 0) {
						UiRenderer.drawCaption(g, new StringBuffer().append(temp.stats[2]).append(
								"").toString(), 14, line);
					}
					if (temp.stats[6] == 1) {
						short rect[] = Layout.getRect(14, line);
						g.drawImage(Game.equippedMark, rect[0] + rect[2] - Layout.originX, rect[1]
								+ rect[3] - Layout.originY, Graphics.BOTTOM
								| Graphics.RIGHT);
					}
				} else {
					UiRenderer.drawItemIcon(g, 14, 13 + (i % 24), itemId);
				}
			}
		}

		// Consumables get the quantity dialog with name, count and total price; equipment gets a
		// yes/no prompt, as its quantity stays 1.
		if (listState == 2) {
			if (columnIndex == 0) {
				int unitPrice;
				switch (tradeMode) {
				case 0:
					unitPrice = selectedItem.getPrice() * priceFactor / 100;
					break;
				case 1:
					unitPrice = selectedItem.getPrice() >> 1;
					break;
				default:
					unitPrice = selectedItem.getPrice();
					break;
				}
				paintLayout(g, 15);
				Layout.drawText(g, actionNames[tradeMode], 15, 4,
						Graphics.TOP | Graphics.HCENTER, 0xf2fb, -1, 0);
				Layout.drawText(g, selectedItem.getName(), 15, 5,
						Graphics.TOP | Graphics.HCENTER, 0xf2fb, -1, 0);
				Layout.drawText(g, new StringBuffer().append("").append(quantity)
						.toString(), 15, 6, Graphics.TOP | Graphics.HCENTER,
						0xf2fb, -1, 0);
				Layout.drawText(g, new StringBuffer().append(
						"").append(unitPrice * quantity)
						.toString(), 15, 7, Graphics.TOP | Graphics.HCENTER,
						0xf2fb, -1, 0);
			} else {
				paintLayout(g, 29);
				Layout.drawText(g,
						new StringBuffer().append("是否确认")
								.append(actionNames[tradeMode]).append("该物品?")
								.toString(), 29, 4, Graphics.TOP | Graphics.HCENTER,
						0xf2fb, -1, 0);
			}
		}
	}

	// 交易方式选择
	private static void handleTabs() {
		// Two tabs with wrap; the 327680 key enters the trade frame with tradeMode set from the
		// tab, plus 2 when sideSelected is 1, so tab 1 on that side means retrieve (3).
		if (Keys.pressed(1)) {
			menuCursor = --menuCursor == -1 ? (byte) 1 : menuCursor;
		} else if (Keys.pressed(2)) {
			menuCursor = ++menuCursor == 2 ? (byte) 0 : menuCursor;
		} else if (Keys.pressed(327680)) {
			tradeMode = menuCursor;
			if (sideSelected == 1)
				tradeMode += 2;
			enterFrame(14);
		} else if (Keys.pressed(131072)) {
			Game.setState(Game.previousState);
		}
	}

	private static void paintTabs(Graphics g) {
		paintLayout(g, (sideSelected == 1) ? 23 : 22);
		Layout.drawHighlight(g, (sideSelected == 1) ? 23 : 22,
				2 + menuCursor);
	}

	/**
	 * Reads input for the current frame; most branches change frames through enterFrame so the
	 * exit and enter hooks run.
	 */
	public static void updateFrame() {
		switch (currentFrame) {
		case 0:
			// introPlaying is true while the opening animation plays and is cleared by paintFrame
			// when the animation ends. Until then the menu ignores input.
			if (!introPlaying) {
				// These key masks jump straight to a menu entry; the 16 key opens the options
				// frame only when switch 44, billing entry 0 and non-challenge mode all allow it.
				if (Keys.pressed(65))
					menuIndex = 0;
				else if (Keys.pressed(260))
					menuIndex = 3;
				else if (Keys.pressed(1032))
					menuIndex = 1;
				else if (Keys.pressed(4098))
					menuIndex = 2;
				else if (Keys.pressed(16) && Game.switches[44] != 0
						&& Billing.enabled[0]
						&& !Game.challengeMode) {
					enterFrame(28);
				}
				// The 262144 key opens the frame of the highlighted entry.
				if (Keys.pressed(262144)) {
					switch (menuIndex) {
					case 0:
						enterFrame(2);
						break;
					case 1:
						enterFrame(4);
						break;
					case 2:
						enterFrame(7);
						break;
					case 3:
						enterFrame(1);
						break;
					}
				}
				// Leaving the menu re-arms the intro so it plays on the next visit, and switches
				// to game state 4.
				if (Keys.pressed(131072)) {
					introPlaying = true;
					Game.setState(4);
				}
			}
			break;
		case 1:
			// While the upload question is open, back closes it and 327680 sets Game.uploading and
			// sends bonusScore through Ranking.upload.
			if (confirmUpload) {
				if (Keys.pressed(131072)) {
					confirmUpload = false;
				} else if (Keys.pressed(327680)) {
					confirmUpload = false;
					Game.uploading = true;
					Ranking.upload(Game.player.bonusScore, "", 0, 0, "", "");
				}
			} else {
				if (Keys.pressed(131072))
					enterFrame(0);
				// The upload is offered only when switch 44 is set, menu entry 4 has text, billing
				// entry 0 is enabled and no challenge runs, the same test paintFrame uses to draw
				// the button.
				if (Game.switches[44] != 0 && GameMenu.menuItems[4] != null
						&& !GameMenu.menuItems[4].equals("")
						&& Billing.enabled[0]
						&& !Game.challengeMode) {
					if (Keys.pressed(327680)) {
						// 上传积分
						if (Game.player.bonusScore < 100) {
							Game.message = "积分低于100无法上传";
							Game.showMessage = true;
							return;
						}
						confirmUpload = true;
					}
				}
			}
			break;
		case 2:
			switch (subMode) {
			// 327680 opens the highlighted tab's list at its first page and cell; left and right
			// change tab within 0..2; key 1 jumps to the set-bonus slots.
			case 0: // 类别切换
				if (Keys.pressed(327680)) {
					subMode = 1;
					listPage = tabIndex;
					listMode = 1;
					pageIndex = 0;
					listIndex = 0;
				} else {
					if (Keys.pressed(131072)) {
						enterFrame(0);
						return;
					}
					if (Keys.pressed(4) || Keys.pressed(32)) {
						if (--tabIndex < 0) {
							tabIndex = 0;
							return;
						}
					} else if (Keys.pressed(8) || Keys.pressed(128)) {
						if (++tabIndex > 2) {
							tabIndex = 2;
							return;
						}
					} else if (Keys.pressed(1)) {
						subMode = 1;
						listPage = tabIndex;
						listMode = 3;
					}
				}
				break;
			case 1:
				switch (listMode) {
				// Page choice within 0..3; entering starts at the first cell, and up or back
				// returns to tab browsing.
				case 0:
					if (Keys.pressed(4) || Keys.pressed(2048)) {
						listPage = listPage > 0 ? --listPage : listPage;
					} else if (Keys.pressed(8) || Keys.pressed(8192)) {
						listPage = listPage < 3 ? ++listPage : listPage;
					} else if (Keys.pressed(327680) || Keys.pressed(2)) {
						listMode = 1;
						pageIndex = 0;
						listIndex = 0;
					} else if (Keys.pressed(1) || Keys.pressed(131072)) {
						subMode = 0;
						listPage = -1;
					}
					break;
				case 1:// 选择
					// Same paging as the trade grid but with 16 cells per page in rows of 8:
					// listIndex 16 on page 1 moved left becomes 15 on page 0. needRedraw marks the
					// preview for recomputation.
					actionStep = 0;
					if (Keys.pressed(4)) {
						if (listIndex > 0) {
							listIndex = --listIndex;
						}
						if (listIndex < pageIndex * 16 && pageIndex > 0) {
							--pageIndex;
						}
						needRedraw = true;
					} else if (Keys.pressed(8)) {
						int totalItems = listPage == 1 ? idLists[1].length
								: idLists[listPage].length;
						listIndex = ((listIndex < totalItems) || (listIndex % 16 != 15)) ? listIndex + 1
								: listIndex;
						if (listIndex >= (1 + pageIndex) * 16) {
							pageIndex++;
						}
						needRedraw = true;
					} else if (Keys.pressed(1)) {
						// From the top row the cursor leaves for the set-bonus slots.
						if (listIndex < 8) {
							listMode = 3;
							listIndex = -1;
						} else {
							listIndex = listIndex - 8;
							if (listIndex < pageIndex * 16 && pageIndex > 0) {
								--pageIndex;
							}
						}
						needRedraw = true;
					} else if (Keys.pressed(2)) {
						int itemCount = listPage == 1 ? idLists[1].length
								: idLists[listPage].length;
						// Down moves a row of 8 when the cursor is in the page's first row or
						// another page follows; otherwise it stays.
						listIndex = (listIndex % 16 < 8 || (pageIndex + 1) * 16 < itemCount) ? listIndex + 8
								: listIndex;
						if (listIndex >= (1 + pageIndex) * 16) {
							pageIndex++;
						}
						needRedraw = true;
					}
					// 确定
					else if (Keys.pressed(327680)) {
						int itemCount = listPage == 1 ? idLists[1].length
								: idLists[listPage].length;
						// The action menu opens only on pages 0 and 1 and only on a real cell.
						if (listPage != 2 && listPage != 3 && listIndex < itemCount) {
							listMode = 2;
							actionStep = 0;
							actionRow = 0;
						}
					} else if (Keys.pressed(131072)) {
						subMode = 0;
						listMode = 0;
						listIndex = -1;
						selectedEntry = null;
						pageIndex = 0;
					}
					break;
				case 2: // 操作菜单
					switch (actionStep) {
					case 0:
						if (Keys.pressed(1)) {
							if (--actionRow == -1) {
								actionRow = 2;
							}
						} else if (Keys.pressed(2)) {
							if (++actionRow == 3) {
								actionRow = 0;
							}
						} else if (Keys.pressed(131072)) {
							listMode = 1;
							actionRow = -1;
						} else if (Keys.pressed(327680)) {
							// On the bag page the rows are details, use and discard; for chests
							// the use row opens the chest instead.
							if (listPage == 0) {
								switch (actionRow) {
								case 0:
									actionStep = 2;
									break;
								case 1:
									if (selectedEntry.getType() == 1 && selectedEntry.getSubtype() == 2) {
										// 宝箱的 "打开"：开启宝箱 (操作 3)
										actionStep = 3;
										break;
									}
									// useItem uses up one unit itself (on result code 0); the code
									// picks the message from Hero.useMessages.
									byte code = Game.roles[0].useItem(selectedEntry);
									Game.message = Hero.useMessages[code];
									Game.showMessage = true;
									// loadItemLists puts subMode back to 0, so subMode and
									// listMode are set again to stay in the grid.
									loadItemLists();
									subMode = 1;
									listMode = 1;
									break;
								case 2:
									actionStep = 4;
									break;
								}
							} else if (listPage == 1) {
								// 已装备物品
								switch (actionRow) {
								case 0:
									actionStep = 2;
									break;
								case 1:
									// Equipping shows the message picked by the returned code, and
									// enabledList takes the player's flags array.
									Game.message = Hero.equipMessages[Game.roles[0].equip(selectedEntry)];
									enabledList = Game.player.flags;
									Game.showMessage = true;
									listMode = 1;
									break;
								case 2:
									actionStep = 4;
									break;
								}
							}
						}
						break;

					case 2: // 查看详情
						lockInput = true;
						// In detail view, left and right wrap through the shown list and turn
						// its page.
						int listSize = idLists[listPage].length;
						if (Keys.pressed(4)) {
							if (--listIndex == -1) {
								listIndex = listSize - 1;
							}
						} else if (Keys.pressed(8)) {
							if (++listIndex == listSize) {
								listIndex = 0;
							}
						} else if (Keys.pressed(131072)) {
							listMode = 1;
						}
						// Keeps the page in step with the wrapped index: listIndex 17 shows page
						// 1.
						pageIndex = listIndex >> 4;
						break;
					// 打开宝箱
					case 3:
						// The chest opens only once paintInventory has filled rollCount to the bar
						// width; the rolled item is enhanced by the chest's category code and
						// added, one chest is removed and the lists are rebuilt.
						if (rollCount == Game.progressBar.getWidth() && Keys.pressed(327680)) {
							rollCount = 0;
							rolledItem.enhance(Integer
									.parseInt(selectedEntry.getCategoryCode()));
							Game.roles[0].addEquipment(rolledItem, false);
							Game.roles[0].removeConsumable(selectedEntry, 1);
							loadItemLists();
							subMode = 1;
							listMode = 1;
						}
						break;
					case 4: // 丢弃
						if (Keys.pressed(327680)) {
							// Consumables and equipment go through different removal calls; a
							// refusal shows a message, and either way the lists are rebuilt and
							// the grid resumes.
							if (selectedEntry.getType() == 1) {
								if (Game.roles[0].removeConsumable(selectedEntry, 1)) {
									selectedEntry = null;
									listMode = 1;
								} else {
									Game.message = "不能丢弃已装备的物品!";
									Game.showMessage = true;
									listMode = 1;
								}
							} else if (Game.roles[0].removeEquipment(selectedEntry, 1)) {
								selectedEntry = null;
								listMode = 1;
							} else {
								Game.message = "不能丢弃已装备的物品!";
								Game.showMessage = true;
								listMode = 1;
							}
							loadItemLists();
							subMode = 1;
						} else if (Keys.pressed(131072))
							listMode = 1;
						break;
					}
					break;
				case 3:
					// Set-bonus slots sit in rows of nine: left and right clamp to the slot range,
					// up and down move by 9, e.g. slot 11 up goes to 2.
					lockInput = true;
					if (Keys.pressed(4)) {
						if (--slotCursor < 0) {
							slotCursor = 0;
						}
					} else if (Keys.pressed(8)) {
						if (++slotCursor > enabledSlots.length - 1) {
							slotCursor = (byte) (enabledSlots.length - 1);
						}
					} else if (Keys.pressed(1)) {
						if (slotCursor > 8) {
							slotCursor = (byte) (slotCursor - 9);
						}
					} else if (Keys.pressed(2)) {
						if (slotCursor <= 8) {
							slotCursor = (byte) (slotCursor + 9);
						}
					} else if (Keys.pressed(131072)) {
						subMode = 0;
						listMode = 0;
						listIndex = -1;
						selectedEntry = null;
						pageIndex = 0;
					}
					break;
				}
			}
			break;
		case 4:// 技能
			// The purchase popup takes all input: 65536 starts billing purchase 3 and 131072
			// closes it.
			if (popupPending) {
				if (Keys.pressed(65536)) {
					Billing.purchase((byte) 3, Billing.codes[3]);
				} else if (Keys.pressed(131072)) {
					popupPending = false;
				}
			} else {
				switch (skillPhase) {
				case 0:
					if (Keys.pressed(327680) || Keys.pressed(2)) {
						skillPhase = 1;
						skillCursor = 0;
					} else if (Keys.pressed(131072))
						enterFrame(0);
					break;

				case 1:
					switch (skillSub) {
					// Ten skills lie in two columns of five: up and down step by one within 0..9,
					// left and right jump by 5 between columns.
					case 0:
						if (Keys.pressed(327680)) {
							skillSub = 1;
							skillStep = 0;
							commandCursor = 0;
						} else {
							if (Keys.pressed(1)) {
								if (--skillCursor == -1) {
									skillCursor = 0;
								}
							} else if (Keys.pressed(2)) {
								skillCursor = (skillCursor < 9) ? ++skillCursor
										: skillCursor;
							} else if (Keys.pressed(4)) {
								if (skillCursor >= 5) {
									skillCursor = (byte) (skillCursor - 5);
								}
							} else if (Keys.pressed(8)) {
								if (skillCursor < 5) {
									skillCursor = (byte) (skillCursor + 5);
								}
							} else if (Keys.pressed(131072)) {
								enterFrame(0);
							}
						}
						break;
					case 1:// 技能命令
						switch (skillStep) {
						// Command list 0..2, where moving restarts the preview animation: 0 opens
						// the detail view, 1 learns the skill and 2 sets a hotkey for an opened
						// skill.
						case 0:
							if (Keys.pressed(1)) {
								commandCursor = commandCursor > 0 ? --commandCursor
										: commandCursor;
								skillPreview = new short[2];
							} else if (Keys.pressed(2)) {
								commandCursor = commandCursor < 2 ? ++commandCursor
										: commandCursor;
								skillPreview = new short[2];
							} else if (Keys.pressed(327680)) {
								switch (commandCursor) {
								case 0:
									skillStep = 1;
									Layout.clearCache();
									break;
								case 1: // 开启技能
									if (Game.roles[0].skills[skillCursor].isOpen()) {
										Game.message = "技能已开启";
										Game.showMessage = true;
										break;
									}
									else if (Game.roles[0].skills[skillCursor].learn()) {
										// 放入第一个空的快捷键位
										int hotkeyIndex = -1;
										// After a successful learn the skill takes the first free
										// hotkey slot; the message names the key for slots 0 to 3
										// (1, 3, 7, 9) or says a hotkey must still be set.
										for (int i = 0; i < Hero.skillSlots.length; i++) {
											if (Hero.skillSlots[i] == -1) {
												hotkeyIndex = i;
												Hero.skillSlots[i] = Hero.skillIds[skillCursor];
												break;
											}
										}
										String hotkeyMessage;
										switch (hotkeyIndex) {
										case 0:
											hotkeyMessage = "，当前快捷键为1键";
											break;
										case 1:
											hotkeyMessage = "，当前快捷键为3键";
											break;
										case 2:
											hotkeyMessage = "，当前快捷键为7键";
											break;
										case 3:
											hotkeyMessage = "，当前快捷键为9键";
											break;
										default:
											hotkeyMessage = "，设置快捷键后方可使用";
											break;
										}
										Game.message = new StringBuffer().append("技能已开启")
												.append(hotkeyMessage).toString();
									} else {
										// With switch 44 on outside a challenge, a failed learn
										// raises the purchase popup and breaks before the message,
										// so the command list stays open under it.
										if (Game.switches[44] != 0
												&& !Game.challengeMode) {
											popupPending = true;
											break;
										}
										Game.message = "技能点不足!";
									}
									Game.showMessage = true;
									skillSub = 0;
									break;
								case 2:
									if (Game.roles[0].skills[skillCursor].isOpen()) {
										skillStep = 4;
									} else {
										Game.message = "技能未开启";
										Game.showMessage = true;
									}
									break;
								}
							} else if (Keys.pressed(131072)) {
								skillSub = 0;
							}
							break;
						case 1:
							// In the detail view left and right move only onto a neighbouring
							// skill that is already open.
							if (Keys.pressed(4)) {
								if (skillCursor > 0 && Game.roles[0].skills[skillCursor - 1].isOpen()) {
									skillCursor--;
								}
							} else if (Keys.pressed(8)) {
								if (skillCursor < 9 && Game.roles[0].skills[skillCursor + 1].isOpen()) {
									skillCursor++;
								}
							} else if (Keys.pressed(131072)) {
								skillStep = 0;
							}
							break;
						case 3:
							// Reset and cancel both return to the skill grid.
							if (Keys.pressed(327680)) {
								Game.roles[0].skills[skillCursor].reset();
								skillSub = 0;
							} else if (Keys.pressed(131072))
								skillSub = 0;
							break;
						case 4: // 设置快捷键
							if (Keys.pressed(1)) {
								if (--hotkeySlot < 0)
									hotkeySlot = 0;
							} else if (Keys.pressed(2)) {
								if (++hotkeySlot > 3) {
									hotkeySlot = 3;
								}
							}
							// The first slot already holding this skill is cleared before the
							// chosen slot is written, e.g. moving it from slot 0 to slot 2 leaves
							// slot 0 at -1; the slot number is also stored on the player's skill.
							if (Keys.pressed(327680)) {
								int existingIndex = -1;
								for (int i = 0; i < Hero.skillSlots.length; i++) {
									if (Hero.skillSlots[i] == Hero.skillIds[skillCursor]) {
										existingIndex = i;
										break;
									}
								}
								if (existingIndex != -1) {
									Hero.skillSlots[existingIndex] = -1;
								}
								Hero.skillSlots[hotkeySlot] = Hero.skillIds[skillCursor];
								Game.player.skills[skillCursor].setHotkey(hotkeySlot);
								Game.message = "设置成功";
								Game.showMessage = true;
							}
							if (Keys.pressed(131072)) {
								skillPhase = 1;
								skillSub = 0;
							}
							break;
						}
						break;
					}
					break;
				case 2: // 确认学习
					if (Keys.pressed(327680)) {
						// learn() decides success; either way the message is shown and the grid
						// returns.
						if (Game.roles[0].skills[skillCursor].learn()) {
							Game.message = " 学习成功,该技能已开启";
						} else {
							Game.message = "你的技能点不够!";
						}
						skillPhase = 1;
						Game.showMessage = true;
					} else if (Keys.pressed(131072))
						skillPhase = 1;
					break;
				}
			}
			break;
		case 5:
			break;
		case 7:
			updateSystemMenu();
			break;
		case 14:
			handleTrade();
			break;
		case 16: // 装备兑换
			// With the exchange question open, 65536 pays prices[priceIndex] in small coins and
			// adds the row's goods: a newly created equipment item by id, or the listed
			// consumable.
			if (exchangeConfirm) {
				if (Keys.pressed(65536)) {
					Game.coins -= prices[priceIndex];
					Game.message = exchangeOkText;
					Game.showMessage = true;
					exchangeConfirm = false;
					if (listEntries[priceIndex].getType() == 0) {
						Game.player.addEquipment(Item.createItem((short) 0, listEntries[priceIndex].getId()), true);
					} else {
						Game.player.addConsumable(listEntries[priceIndex], true);
					}
				} else if (Keys.pressed(131072)) {
					exchangeConfirm = false;
				}
			} else if (popupPending) {
				if (Keys.pressed(65536)) {
					Billing.purchase((byte) 2, Billing.codes[2]);
				} else if (Keys.pressed(131072)) {
					popupPending = false;
				}
			} else {
				// Back resets the list and returns to the options frame when the exchange was
				// opened from there, otherwise to the previous game state.
				if (Keys.pressed(131072)) {
					resetExchange();
					if (exchangeFromOptions) {
						enterFrame(28);
						exchangeFromOptions = false;
					} else {
						Game.setState(Game.previousState);
					}
				}
				// The highlight moves inside the 8-row window first and scrolls only at its edges,
				// with scrollTop capped at 20 - 8 = 12; priceIndex moves with it, clamped to
				// 0..19.
				if (Keys.pressed(1)) {
					if (scrollOffset > 0)
						scrollOffset--;
					else if (--scrollTop < 0)
						scrollTop = 0;
					priceIndex = priceIndex - 1 < 0 ? 0 : --priceIndex;
				} else if (Keys.pressed(2)) {
					if (scrollOffset < visibleRows - 1)
						scrollOffset++;
					else if (++scrollTop + visibleRows > prices.length) {
						scrollTop = prices.length - visibleRows;
					}
					priceIndex = priceIndex + 1 > prices.length - 1 ? prices.length - 1
							: ++priceIndex;
				} else if (Keys.pressed(327680)) {
					// Short on coins: with switch 44 set and freeUploadFlag clear the purchase
					// popup opens, otherwise the failure text appears.
					if (Game.coins < prices[priceIndex]) {
						if (Game.switches[44] != 0 && !freeUploadFlag) {
							popupPending = true;
						} else {
							Game.showMessage = true;
							Game.message = exchangeFailText;
						}
					} else {
						exchangeConfirm = true;
					}
				}
			}
			break;
		case 17:
			switch (subFrame) {
			case 1:
				// The stats must have finished revealing; then battle stats are reset, a won
				// battle goes on to the reward panel and a lost one straight to the close step.
				if (rewardReady) {
					if (Keys.pressed(327680)) {
						Game.player.resetBattleStats();
						subFrame = (byte) (Game.battleWon ? 3 : 5);
					}
				}
				break;
			case 4:
				// Left or right toggle between the two rewards with (choice + 1) % 2.
				if (Keys.pressed(4) || Keys.pressed(8)) {
					// 更改选项
					choice = (byte) (++choice % 2);
				} else if (Keys.pressed(327680)) {
					// Choice 0 pays the gold reward, which is zeroed but still announced when
					// player flag 17 is set; choice 1 gives the item.
					if (choice == 0) {
						// 领取金币
						if (Game.player.flags[17])
							rewardGold = 0;
						Game.message = new StringBuffer().append("你已获得")
								.append(rewardGold).append("金币").toString();
						Game.roles[0].gainGold(rewardGold);
						Game.showMessage = true;
					} else {
						// The item reward uses rewardItemId as a consumable unless it is -1, else
						// rewardItemId2 as equipment; the created item stays in rewardItem for the
						// result panel.
						if (rewardItemId != -1) {
							rewardItem = Item.createItem((short) 1, rewardItemId);
							Game.roles[0].addConsumable(rewardItem, true);
						} else if (rewardItemId2 != -1) {
							rewardItem = Item.createItem((short) 0, rewardItemId2);
							Game.roles[0].addEquipment(rewardItem, true);
						}
					}
					subFrame = 5;
				}
				break;
			case 5:
				// After taking gold (choice 0) or a loss the frame closes without waiting for a key;
				// an item choice waits for confirm so the reward panel can be read. The challenge
				// ends: a won one is saved to its slot (MenuReturnThread), and the main menu returns.
				if (Keys.pressed(327680) || choice == 0) {
					reloadFrame();
					Game.setState(2);
					new MenuReturnThread().start();
				}
				break;
			}
			break;
		case 22:
			handleTabs();
			break;
		case 24:
			break;
		case 27:
			handleArchive();
			break;
		case 28:
			updateOptions();
			break;
		case 29: // 死亡回城，扣除一成经验和金钱
			if (Keys.pressed(327680)) {
				// Takes 10 percent of attributes[10] as gold and of expGained as experience,
				// rounded toward zero: values 250 and 95 lose 25 and 9.
				Game.player.gainGold(-Game.player.attributes[10] * 10 / 100);
				Game.player.addExp(-Game.player.expGained * 10 / 100);
				// Refills attributes[2] to attributes[3], the pair the status screen draws as
				// current over maximum.
				Game.player.attributes[2] = Game.player.attributes[3];
				// Sends the player to map 4 at the centre of cell column 11, row 16: with 16-pixel
				// cells x is 11 * 16 + 8 = 184 and y is 16 * 16 + 8 = 264.
				Game.changeMap(4, (short) (11 * Game.map.getCellWidth() + (Game.map.getCellWidth() >> 1)),
						(short) (16 * Game.map.getCellHeight() + (Game.map.getCellHeight() >> 1)), 1, true);
			}
			break;
		case 60:
			// The reward is given only after paintFrame has filled animCounter to the bar width;
			// the last pick is added by its type and the previous game state resumes.
			if (animCounter == Game.progressBar.getWidth()) {
				if (Keys.pressed(327680)) {
					animCounter = 0;
					if (rewardPoolItem.getType() == 0) {
						Game.roles[0].addEquipment(rewardPoolItem, false);
					} else {
						Game.roles[0].addConsumable(rewardPoolItem, false);
					}
					Game.setState(Game.previousState);
				}
			}
			break;
		}
	}

	/**
	 * Draws the current frame; several cases also advance their frame's sequence, so the matching
	 * update logic waits on values set here.
	 */
	public static void paintFrame(Graphics g) {
		switch (currentFrame) {
		case 0:
			Layout.offsetMode = 0;
			// Darkens the whole 208 by 208 screen before the menu is drawn.
			Rng.fillAlpha(g, 0, 0, 208, 208, 0xac000000);
			if (introPlaying) {
				// The intro plays centred at 104, 104 and advances one step per paint.
				Animation.frames = Layout.introFrames;
				Layout.intro.paint(g);
				Layout.intro.setX(104);
				Layout.intro.setY(104);
				Layout.intro.update();
				// When the intro animation finishes, introPlaying is cleared, which enables the menu
				// in paint and update.
				if (Layout.intro.hasFinished(4)) {
					introPlaying = false;
				}
			}
			if (!introPlaying) {
				paintLayout(g, 0);
				Layout.drawHighlight(g, 0, 1 + menuIndex);
			}
			// The options hint shows under the same conditions updateFrame checks for its 16 key.
			if (Game.switches[44] != 0
					&& Billing.enabled[0]
					&& !Game.challengeMode) {
				TextRenderer
						.drawString(g, "按0键进入辅助菜单", 104, 5,
								Graphics.TOP | Graphics.HCENTER, 0xff0000, -1);
			}
			TextRenderer.drawString(g, "返回", 206,
					203, Graphics.BOTTOM | Graphics.RIGHT, 0xff0000, -1);
			break;
		case 1:
			Layout.offsetMode = 0;
			Rng.fillAlpha(g, 0, 0, 208, 208, 0xac000000);
			paintLayout(g, 1);
			short[] rect = Layout.getRect(1, 2);
			if (Game.switches[44] != 0 && Billing.enabled[0]
					&& GameMenu.menuItems[4] != null && !GameMenu.menuItems[4].equals("")
					&& !Game.challengeMode) {
				Layout.drawButton(g, 1, 33, (short) (rect[0] + 33 - Layout.originX), (short) (rect[1]
						+ rect[3] - 12 - Layout.originY));
			}
			Game.player.clampStats();
			// The experience bar is 128 pixels wide, so its fill is expGained * 128 / expNeeded:
			// 300 of 1200 fills 32. The two smaller bars scale to 62 pixels the same way.
			UiRenderer.drawHorizontalBar(g, 1, 22, 128, (Game.player.expGained << 7) / Game.player.expNeeded, 1572608, 937480,
					5, true);
			UiRenderer.drawCaption(g,
					new StringBuffer().append("      ").append(
							Game.player.expGained).append("/").append(Game.player.expNeeded)
							.toString(), 1, 22);
			UiRenderer.drawHorizontalBar(g, 1, 23, 62, Game.roles[0].attributes[2] * 62 / Game.roles[0].attributes[3],
					16718135, 7341844, 5, true);
			UiRenderer.drawCaption(g, new StringBuffer().append(Game.roles[0].attributes[2])
					.append("/").append(Game.roles[0].attributes[3]).toString(), 1,
					23);
			UiRenderer.drawHorizontalBar(g, 1, 24, 62, Game.roles[0].attributes[4] * 62 / Game.roles[0].attributes[5],
					16695627, 8213508, 5, true);
			UiRenderer.drawCaption(g, new StringBuffer().append(Game.roles[0].attributes[4])
					.append("/").append(Game.roles[0].attributes[5]).toString(), 1,
					24);
			UiRenderer.drawNumber(g, Game.roles[0].attributes[6], 1, 25, true);
			UiRenderer.drawNumber(g, Game.roles[0].attributes[7], 1, 26, true);
			UiRenderer.drawNumber(g, Game.roles[0].stats[7], 1, 27, true);
			// 血量不高于一半时加上宠物加成
			short specialAttackDamage = Game.player.attributes[8];
			// The pet bonus applies at or below half of attributes[3]: 40 of 100 qualifies and
			// adds the pet's attributes[27], 51 of 100 does not.
			if (Game.player.attributes[2] * 100 / Game.player.attributes[3] <= 50 && Game.player.pet != null) {
				specialAttackDamage += Game.player.pet.attributes[27];
			}
			UiRenderer.drawNumber(g, specialAttackDamage, 1, 28, true);
			UiRenderer.drawNumber(g, Game.roles[0].attributes[0], 1, 29, true);
			UiRenderer.drawNumber(g, Game.roles[0].gold, 1, 30, true);
			UiRenderer.drawNumber(g, Game.coins, 1, 35, true);
			short[] rect2 = Layout.getRect(1, 18);
			Game.roles[0].getAnimator().drawAction(g, 0, positions,
					rect2[0] + rect2[2] - 20 - Layout.originX, rect2[1]
							+ rect2[3] - Layout.originY, true);
			if (confirmUpload) {
				paintLayout(g, 29);
				Layout
						.drawText(g, "   确认上传积分？  (上传免费,不含通信费)",
								29, 4, Graphics.TOP | Graphics.HCENTER, 0xf2fb, -1, 0);
			}
			break;
		// 背包
		case 2:
			paintInventory(g);
			break;
		// 技能
		case 4:
			paintSkills(g);
			break;
		case 5:
			break;
		case 7:
			Layout.offsetMode = 0;
			Rng.fillAlpha(g, 0, 0, 208, 208, 0xac000000);
			// The base layout is skipped when subMenu is 5, which paints its own layout.
			if (subMenu != 5) {
				paintLayout(g, 7);
				UiRenderer.drawNumber(g, Game.roles[0].gold, 7, 10, true);// 绘制金币
			}
			switch (menuState) {
			case 0:
				return;
			case 1:
				// Highlights the element for the current systemCursor, then overlays the dialog
				// chosen by subMenu.
				Layout.drawHighlight(g, 7, menuOptions[systemCursor]);
				switch (subMenu) {
				case 0:
				case 1:
					break;
				case 2:
					paintLayout(g, 29);
					Layout.drawText(g, systemCursor == 4 ? "确认打开援护?" : "确认关闭援护?",
							29, 4, Graphics.TOP | Graphics.HCENTER, 0xf2fb, -1, 0);
					break;
				case 3:
					paintLayout(g, 29);
					Layout.drawText(g,
							(systemCursor == 2) ? "确认打开连击开关?" : "确认关闭连击开关?",
							29, 4, Graphics.TOP | Graphics.HCENTER, 0xf2fb, -1, 0);
					break;
				case 4:
					paintLayout(g, 29);
					Layout.drawText(g, "返回主菜单?", 29, 4, Graphics.TOP | Graphics.HCENTER,
							0xf2fb, -1, 0);
					break;
				case 5:
					paintHelpList(g);
					return;
				case 6:
					paintLayout(g, 29);
					Layout.drawText(g, messageText, 29, 4, Graphics.TOP | Graphics.LEFT,
							0xf2fb, -1, 0);
					break;
				default:
					return;
				}
				break;
			default:
				break;
			}
			break;
		// 道具交易
		case 14:
			paintTrade(g);
			break;
		case 16:
			paintExchange(g);
			break;
		// 战斗结束
		case 17:
			switch (subFrame) {
			case 0:
				// Slides the panel in; when it arrives the stat reveal starts.
				if (UiRenderer.slideInPanel(g, 17, 0, 0, 0, 17)) {
					subFrame = 1;
				}
				break;
			case 1:
				paintLayout(g, 17);
				// One tick per paint; the lines appear after 10, 20, 30 and 40 ticks, and the last
				// one also lets updateFrame continue.
				tickCount++;
				if (tickCount > 10)
					Layout.drawText(g,
							new StringBuffer()
									.append(Game.roles[0].peakCombo)
									.append("连击")
									.toString(), 17, 2,
							Graphics.TOP | Graphics.LEFT, 0xf2fb, -1, 0);
				if (tickCount > 20) {
					// battleFrames is counted in frames; multiplying by frameMillis gives ms, so
					// 900 frames at 60 ms is 54 s, shown as 0分54秒.
					int totalSecs = (int) (Game.roles[0].battleFrames * Game.frameMillis / 1000L);
					Layout.drawText(g, new StringBuffer().append(
							totalSecs / 60).append("分").append(totalSecs % 60)
							.append("秒").toString(), 17, 3,
							Graphics.TOP | Graphics.LEFT, 0xf2fb, -1, 0);
				}
				if (tickCount > 30) {
					if (Game.roles[0].damageTaken == 0)
						Layout.drawText(g, "无伤", 17, 4, Graphics.TOP | Graphics.LEFT,
								0xf2fb, -1, 0);
					else
						Layout.drawText(g, new StringBuffer().append(
								Game.roles[0].damageTaken).append("").toString(),
								17, 4, Graphics.TOP | Graphics.LEFT, 0xf2fb,
								-1, 0);
				}
				if (tickCount > 40) {
					Layout.drawText(g, new StringBuffer().append("等级").append(
							level).toString(), 17, 5,
							Graphics.TOP | Graphics.LEFT, 0xf2fb, -1, 0);
					rewardReady = true;
				}
				break;
			case 3:
				if (UiRenderer.slideInPanel(g, 18, 0, 0, 13, 0))
					subFrame = 4;
				break;
			case 4:
				paintLayout(g, 18);
				Layout.drawHighlight(g, 18, 2 + choice);
				break;
			case 5:
				// The result panel appears only when an item was given; after the gold choice this
				// step draws nothing.
				if (rewardItem != null) {
					paintLayout(g, 25);
					Layout.drawText(g, "获得奖励", 25, 3, Graphics.TOP | Graphics.HCENTER, 0xf2fb,
							-1, 0);
					Layout.drawText(g, rewardItem.describe(true), 25, 4,
							Graphics.TOP | Graphics.LEFT, 0xf2fb, -1, 0);
				}
				break;
			}
			break;
		case 22:
			paintTabs(g);
			break;
		case 24:
			break;
		case 27:
			paintArchive(g);
			break;
		case 28:
			paintOptions(g);
			break;
		// 死亡回城
		case 29:
			paintLayout(g, 25);
			Layout.drawText(g, "死亡回城", 25, 3, Graphics.TOP | Graphics.HCENTER, 0xf2fb, -1, 0);
			Layout
					.drawText(g, "您已经负伤,现返回住宿酒馆。"
									+ " &经验-10%" + " &金钱-10%", 25, 4,
							Graphics.TOP | Graphics.LEFT, 0xf2fb, -1, 0);
			break;
		// 奖励池动画
		case 60:
			// Until the bar is full, each paint advances the counter and draws a new random item
			// from the pool, so the shown item keeps changing; the last one drawn is the prize
			// updateFrame adds.
			if (animCounter < Game.progressBar.getWidth()) {
				animCounter++;
				rewardPoolItem = rewardPool[Rng.nextInt(rewardPool.length)];
			}
			paintLayout(g, 19);
			Layout.drawText(g, animCounter < Game.progressBar.getWidth() ? "请等待" : new StringBuffer()
					.append("你已获得").append(rewardPoolItem.getName()).toString(),
					19, 2, 0, 0xf2fb, -1, 0);
			UiRenderer.drawItemIcon(g, 19, 3, rewardPoolItem.getRank());
			short rect3[] = Layout.getRect(19, 4);
			g.drawRegion(Game.progressBar, 0, 0, animCounter, Game.progressBar.getHeight(), 0,
					rect3[0] - Layout.originX, rect3[1] - Layout.originY, 0);
			Layout.drawText(g, rewardPoolItem.getName(), 19, 5,
					Graphics.TOP | Graphics.HCENTER, 0xf2fb, -1, 0);
			break;
		}
	}

	/**
	 * Draws every element of the given layout in order.
	 */
	public static void paintLayout(Graphics g, int frameId) {
		int count = Layout.layouts[frameId].length;
		for (int i = 0; i < count; i++)
			Layout.drawElement(g, frameId, i);
	}

	/**
	 * Takes the position from element row of layout 2 and draws the whole layout frameId there.
	 */
	private static void paintLayoutAtCell(Graphics g, int frameId, int column, int row) {
		short[] cell = Layout.getRect(2, row);
		paintLayoutAt(g, frameId, cell[0], cell[1]);
	}

	public static void paintLayoutAt(Graphics g, int frameId, int x, int y) {
		for (int i = 0; i < Layout.layouts[frameId].length; i++)
			Layout.drawElementAt(g, frameId, i, x, y);
	}

	/**
	 * An id missing from frameIds is printed but still entered. exitFrame runs only when the frame
	 * actually changes, while onFrameEnter runs every time, so re-entering a frame re-seeds it
	 * without its cleanup.
	 */
	public static void enterFrame(int frameId) {
		boolean found = false;
		for (int i = 0; i < frameIds.length; i++)
			if (frameIds[i] == frameId) {
				found = true;
				previousFrame = currentFrame;
				currentFrame = frameId;
				break;
			}
		if (!found) {
			System.out.println("frameManager中不含值为" + frameId + "的Frame,请检查!");
			previousFrame = currentFrame;
			currentFrame = frameId;
		}
		if (previousFrame != currentFrame)
			exitFrame(previousFrame);
		onFrameEnter(currentFrame);
	}

	/**
	 * Clears state the frame left behind; most cases also drop cached layout data through
	 * Layout.clearCache.
	 */
	private static void exitFrame(int frameId) {
		switch (frameId) {
		case 0:
			break;
		case 1:
			Layout.clearCache();
			break;
		case 2:
			tabIndex = 0;
			listPage = -1;
			listIndex = -1;
			actionRow = -1;
			selectedEntry = null;
			rolledItem = null;
			rollCount = 0;
			pageCount = 0;
			pageIndex = 0;
			lockInput = false;
			coverImage = null;
			shownAttrs = null;
			enabledSlots = null;
			Layout.clearCache();
			break;
		case 4:
			skillPreview = new short[2];
			popupPending = false;
			Layout.clearCache();
			break;
		case 5:
			break;
		case 7:
			Layout.clearCache();
			break;
		case 14:
			pageCount = 0;
			pageIndex = 0;
			tradeMode = 0;
			selectedItem = null;
			columnIndex = 0;
			Layout.clearCache();
			break;
		case 16:
			resetExchange();
			break;
		case 17:
			// Leaving the battle-end frame clears Battle.active and the rewards so the next battle
			// starts from zero.
			Battle.active = false;
			level = 0;
			rewardItemId = 0;
			rewardItemId2 = 0;
			rewardGold = 0;
			choice = 0;
			rewardReady = false;
			rewardItem = null;
			break;
		case 22:
			menuCursor = 0;
			sideSelected = 0;
			break;
		case 24:
			// Frees particle slot 7 when frame 24 closes.
			ParticleEffect.slots[7] = null;
			break;
		case 27:
			positions = new short[2];
			Layout.clearCache();
			break;
		}
	}

	/**
	 * Rebuilds the three inventory lists and the set-bonus state; it also resets subMode and
	 * slotCursor, so callers that stay in the list set subMode again.
	 */
	private static void loadItemLists() {
		coverImage = Rng.loadImage("coverImage");
		// When statsDirty is set, set bonuses are computed from a fixed array of eight 5s instead
		// of equipStats.
		if (!Game.player.statsDirty) {
			enabledSlots = Hero.computeSetBonuses(Game.player.equipStats);
		} else
			enabledSlots = Hero
					.computeSetBonuses(new short[] { 5, 5, 5, 5, 5, 5, 5, 5 });
		enabledList = enabledSlots;
		needRedraw = true;
		int v = 0;
		subMode = 0;
		slotCursor = 0;
		idLists = new int[5][];
		Enumeration e = Game.roles[0].bag.keys();
		// Sized to the whole bag but filled only with subtype 0 and the chests (subtype 2, opened
		// from this page); the trimmed copy keeps the list free of unused tail zeros.
		int[] bagIds = new int[Game.roles[0].bag.size()];
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			Item item = (Item) Game.roles[0].bag.get(key);
			if (item.getSubtype() == 0 || item.getSubtype() == 2) {
				bagIds[v++] = Integer.parseInt(key);
			}
		}
		idLists[0] = new int[v];
		System.arraycopy(bagIds, 0, idLists[0], 0, v);
		v = 0;
		Enumeration equippedKeys = Game.roles[0].equipped.keys();
		int[] equippedIds = new int[Game.roles[0].equipped.size()];
		while (equippedKeys.hasMoreElements()) {
			String key = (String) equippedKeys.nextElement();
			equippedIds[v++] = Integer.parseInt(key);
		}
		idLists[1] = new int[v];
		System.arraycopy(equippedIds, 0, idLists[1], 0, v);
		// priorities holds each entry's table id; the bubble pass sorts ascending on it and swaps
		// the codes alongside, so codes 30 and 12 with ids 7 and 3 end up as 12, 30.
		int[] ids = idLists[1];
		int[] priorities = new int[ids.length];
		for (int i = 0; i < priorities.length; i++) {
			priorities[i] = ((Item) Game.roles[0].equipped.get(new StringBuffer()
					.append("").append(ids[i]).toString())).getId();
		}
		// 按编号排序
		for (int i = 1; i < ids.length; i++) {
			for (int j = ids.length - 1; j >= i; j--) {
				if (priorities[j] < priorities[j - 1]) {
					int temp = priorities[j - 1];
					priorities[j - 1] = priorities[j];
					priorities[j] = temp;
					int tempId = ids[j - 1];
					ids[j - 1] = ids[j];
					ids[j] = tempId;
				}
			}
		}
		// 正在穿戴的装备排在前面
		int h = 0;
		// Moves the items worn in slots attributes[22..26] to the front, in slot order, searching
		// the entries not yet moved (h and after).
		for (int i = 0; i < 5; i++) {
			// A slot of -1 has nothing worn. If slot 22 holds code 12 found at position 3, it
			// swaps with position 0 and h becomes 1.
			if (Game.roles[0].attributes[i + 22] == -1)
				continue;
			for (int j = ids.length - 1; j >= h; j--) {
				if (ids[j] == Game.roles[0].attributes[i + 22]) {
					int temp = ids[h];
					ids[h++] = ids[j];
					ids[j] = temp;
					break;
				}
			}
		}
		v = 0;
		// Third list: bag items of subtype 1.
		Enumeration bagKeys = Game.roles[0].bag.keys();
		int[] idArray = new int[Game.roles[0].bag.size()];
		while (bagKeys.hasMoreElements()) {
			String key = (String) bagKeys.nextElement();
			Item it = (Item) Game.roles[0].bag.get(key);
			if (it.getSubtype() == 1) {
				idArray[v++] = Integer.parseInt(key);
			}
		}
		idLists[2] = new int[v];
		System.arraycopy(idArray, 0, idLists[2], 0, v);
	}

	// 背包
	private static void paintInventory(Graphics g) {
		Layout.offsetMode = 0;
		Rng.fillAlpha(g, 0, 0, 208, 208, 0xac000000);
		Item item = null;
		paintLayout(g, 2);
		UiRenderer.drawNumber(g, Game.roles[0].gold, 2, 25, true);// 绘制金币
		// Worn items from slots 22 to 26 are drawn into layout elements 4, 3, 5, 7 and 6.
		UiRenderer.drawEquipment(g, 2, 4, Game.roles[0].attributes[22]);
		UiRenderer.drawEquipment(g, 2, 3, Game.roles[0].attributes[23]);
		UiRenderer.drawEquipment(g, 2, 5, Game.roles[0].attributes[24]);
		UiRenderer.drawEquipment(g, 2, 7, Game.roles[0].attributes[25]);
		UiRenderer.drawEquipment(g, 2, 6, Game.roles[0].attributes[26]);
		// Each equipStats value is drawn into element 66 onward.
		for (int i = 0; i < Game.player.equipStats.length; i++) {
			UiRenderer.drawNumber(g, Game.player.equipStats[i], 2, i + 66, true);
		}
		if (subMode != 0) {
			if (listIndex != -1) {
				Layout.drawHighlight(g, 2, 8 + (listIndex % 16));
			}
			// Pages other than 1 read their entries from the bag, 16 cells per page, so 33 entries
			// make 3 pages.
			if (listPage != 1) {
				pageCount = (idLists[listPage].length % 16 == 0) ? (idLists[listPage].length / 16)
						: (idLists[listPage].length / 16 + 1);
				if (pageCount > 1) {
					UiRenderer.drawPageIndicator(g, 2, 26, pageIndex, pageCount);// 绘制页数
				}

				int range = pageIndex << 4;
				while ((range < idLists[listPage].length)
						&& (range < (pageIndex + 1) << 4)) {
					item = (Item) Game.roles[0].bag
							.get(new StringBuffer().append("")
									.append(idLists[listPage][range])
									.toString());
					int position = 8 + range % 16;

					UiRenderer.drawItemIcon(g, 2, position, item.getRank());
					// 打印数量
					UiRenderer.drawCaption(g, new StringBuffer().append(item.stats[2]).append("").toString(), 2, position);
					// The highlighted cell sets selectedEntry, which the action and chest steps in
					// updateFrame use; its description is hidden while the detail view is open.
					if (listIndex == range) {
						selectedEntry = item;
						if (actionStep != 2) {
							Layout.drawText(g, item.describe(false), 2, 24, Graphics.TOP | Graphics.LEFT, 0xf2fb, -1, 0);
						}
					}
					range++;
				}
			} else {
				// 已装备物品
				pageCount = (idLists[1].length % 16 == 0) ? (idLists[1].length / 16)
						: (idLists[1].length / 16 + 1);
				if (pageCount > 1) {
					UiRenderer.drawPageIndicator(g, 2, 26, pageIndex, pageCount);
				}
				// With the cursor past the end of the equipment list, the preview falls back to
				// the baseline enabledList.
				if (listIndex >= idLists[1].length && needRedraw) {
					enabledSlots = enabledList;
					needRedraw = false;
				}
				int range = pageIndex << 4;
				while ((range < idLists[1].length)
						&& (range < (pageIndex + 1) << 4)) {
					item = (Item) Game.roles[0].equipped.get(new StringBuffer()
							.append("").append(idLists[1][range]).toString());
					if (item.stats[7] != 0) {
						short rect[] = Layout.getRect(2, 8 + range % 16);
						g.setColor(0xffce78);
						g.fillRect(rect[0] - Layout.originX, rect[1] - Layout.originY, rect[2],
								rect[3]);
					}
					UiRenderer.drawItemIcon(g, 2, 8 + range % 16, item.getRank());
					if (item.stats[6] == 1) {
						short rect[] = Layout.getRect(2, 8 + range % 16);
						g.drawImage(Game.equippedMark, rect[0] + rect[2] - Layout.originX, rect[1]
								+ rect[3] - Layout.originY, Graphics.BOTTOM
								| Graphics.RIGHT);
					}
					if (listIndex == range) {
						selectedEntry = item;
						// The preview runs once per cursor move: the entry's set stats, adjusted
						// by applyStatBonus for the item it would replace, decide which set-bonus
						// slots would be active.
						if (needRedraw) {
							// 计算换上该装备后的套装效果
							shownAttrs = Item.parseStats(Item.getSetCode(selectedEntry));
							shownAttrs = applyStatBonus(shownAttrs,
									selectedEntry);
							enabledSlots = Hero.computeSetBonuses(shownAttrs);
							needRedraw = false;
						}
						int color = 0xf2fb;
						if (selectedEntry.getType() == 0
								&& selectedEntry.stats[7] != 0) {
							color = 0xffce78;
						}
						if (!(listMode == 2 && actionStep == 2)) {
							Layout.drawText(g, item.describe(false), 2,
									24, Graphics.TOP | Graphics.LEFT, color, -1, 0);
						}
					}
					range++;
				}
			}

			// 操作菜单
			if (listMode == 2) {
				switch (actionStep) {
				case 0: {
					int line;
					// The action menu is drawn at the next cell's position, or at the cell itself
					// for the last cell of a row of 8: listIndex 3 uses element 12, listIndex 7
					// element 15.
					if ((listIndex + 1) % 8 == 0) {
						line = 8 + (listIndex % 16);
					} else {
						line = 8 + (listIndex % 16) + 1;// 向下偏一行
					}

					// Chests use layout 20; other items use layout 9 on the bag page and 8 on the
					// equipment page.
					if (!(selectedEntry.getType() == 1 && selectedEntry
							.getSubtype() == 2)) {
						paintLayoutAtCell(g, (listPage == 0) ? 9 : 8, 2,
								line);
						// 光标
						Layout.drawHighlightAt(g, (listPage == 0) ? 9 : 8,
								2 + actionRow, 2, line);
					} else {
						paintLayoutAtCell(g, 20, 2, line);
						Layout.drawHighlightAt(g, 20, 2 + actionRow, 2, line);
					}
					break;
				}
				case 2: {
					lockInput = true;
					paintLayout(g, 21);
					UiRenderer.drawItemIcon(g, 21, 3, selectedEntry.getRank());
					int color = 0xf2fb;
					if (selectedEntry.getType() == 0
							&& selectedEntry.stats[7] != 0) {
						color = 0xffce78;
					}
					StringBuffer buffer = new StringBuffer();
					buffer.append(selectedEntry.getName());
					UiRenderer.drawScrollingText(g, buffer.toString(), 21, 4, color, -1);
					Layout.drawText(g, selectedEntry.describe(true),
							21, 5, Graphics.TOP | Graphics.LEFT, color, -1, 0);
					break;
				}
				case 3: {
					int rewardCategory = Integer.parseInt(selectedEntry
							.getCategoryCode());
					// Each paint adds one to rollCount and draws a random item from the chest's
					// box category until the bar is full; the bar is drawn rollCount pixels wide.
					if (rollCount < Game.progressBar.getWidth()) {
						rollCount++;
						Item items[] = Item.getBoxContents((byte) rewardCategory);
						rolledItem = items[Rng.nextInt(items.length)];
					}
					paintLayout(g, 19);
					Layout.drawText(g,
							rollCount < Game.progressBar.getWidth() ? new StringBuffer().append(
									"正在开启").append(selectedEntry.getName()).toString()
									: "你已获得", 19, 2, 0, 0xf2fb,
							-1, 0);
					UiRenderer.drawItemIcon(g, 19, 3, rolledItem.getRank());
					short rect2[] = Layout.getRect(19, 4);
					g.drawRegion(Game.progressBar, 0, 0, rollCount, Game.progressBar.getHeight(),
							0, rect2[0] - Layout.originX, rect2[1] - Layout.originY, 0);
					Layout.drawText(g, rolledItem.getName(), 19, 5,
							Graphics.TOP | Graphics.HCENTER, 0xf2fb, -1, 0);
					break;
				}
				case 4:
					paintLayout(g, 29);
					Layout.drawText(g, "是否确认丢弃该物品?", 29, 4, Graphics.TOP | Graphics.HCENTER,
							0xf2fb, -1, 0);
					break;
				}
			}
		}
		// 分类浏览
		if (subMode == 0) {
			Layout.drawHighlight(g, 2, tabIcons[tabIndex]);
			pageCount = (idLists[tabIndex].length % 16 == 0) ? (idLists[tabIndex].length / 16)
					: (idLists[tabIndex].length / 16 + 1);
			int range = pageIndex << 4;
			while ((range < idLists[tabIndex].length)
					&& (range < (pageIndex + 1) << 4)) {
				if (tabIndex == 0 || tabIndex == 2) {
					item = (Item) Game.roles[0].bag.get(new StringBuffer().append("")
							.append(idLists[tabIndex][range]).toString());
				} else {
					item = (Item) Game.roles[0].equipped
							.get(new StringBuffer().append("")
									.append(idLists[tabIndex][range]).toString());
				}
				if (item.stats[7] != 0) {
					short[] rect = Layout.getRect(2, 8 + range % 16);
					g.setColor(0xffce78);
					g.fillRect(rect[0] - Layout.originX, rect[1] - Layout.originY, rect[2], rect[3]);
				}
				int line = 8 + range % 16;
				UiRenderer.drawItemIcon(g, 2, line, item.getRank());// 绘制装备品质
				if (tabIndex == 0 || tabIndex == 2) {
					UiRenderer.drawCaption(g, new StringBuffer().append(item.stats[2]).append("")
							.toString(), 2, line);
				}

				if (item.stats[6] == 1) {
					short[] rect = Layout.getRect(2, 8 + range % 16);
					g.drawImage(Game.equippedMark, rect[0] + rect[2] - Layout.originX, rect[1]
							+ rect[3] - Layout.originY, Graphics.BOTTOM | Graphics.RIGHT);
				}
				range++;
			}
		}
		// Covers every inactive set-bonus slot, elements 32 onward, with coverImage.
		for (int i = 0; i < enabledSlots.length; i++) {
			if (!enabledSlots[i]) {
				short[] rect = Layout.getRect(2, i + 32);
				g.drawImage(coverImage, rect[0] - Layout.originX, rect[1] - Layout.originY,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		// 套装效果说明
		if (listMode == 3) {
			// The set-bonus view frames the current slot in green and shows its requirement text
			// from Resources.setBonusNeeds over a dimmed panel.
			short rect[] = Layout.getRect(2, 74);
			short[] rect3 = Layout.getRect(2, 32 + slotCursor);
			g.setColor(0xff00);
			g.drawRect(rect3[0] - Layout.originX, rect3[1] - Layout.originY, rect3[2], rect3[3]);
			UiRenderer.fillAlphaRect(g, 0, rect[0] - Layout.originX, rect[1] - Layout.originY, rect[2],
					rect[3], 60);
			Layout.drawText(g, Resources.setBonusNeeds[slotCursor], 2, 74, Graphics.TOP | Graphics.HCENTER,
					0xff00, -1, 0);
		}
	}

	// 以当前穿戴的同类装备为基准计算属性
	private static short[] applyStatBonus(short[] stats, Item item) {
		// Maps the item's subtype 0..4 to its worn slot in attributes 22..26; other subtypes
		// return stats unchanged.
		int slotOffset = -1;
		switch (item.getSubtype()) {
		case 0:
			slotOffset = 22;
			break;
		case 1:
			slotOffset = 23;
			break;
		case 2:
			slotOffset = 24;
			break;
		case 3:
			slotOffset = 25;
			break;
		case 4:
			slotOffset = 26;
			break;
		default:
			break;
		}
		// Adds the current totals to the candidate's stats, minus those of the item worn in that
		// slot if any, writing into the passed array: equipStats 20, worn 8 and candidate 12 give
		// 12 + 20 - 8 = 24.
		if (slotOffset != -1) {

			Item equipped = (Item) Game.player.equipped.get(String
					.valueOf(Game.player.attributes[slotOffset]));
			if (equipped == null) {
				for (int i = 0; i < stats.length; i++) {
					stats[i] += Game.player.equipStats[i];
				}
			} else {
				short compareStats[] = Item.parseStats(Item.getSetCode(equipped));
				for (int i = 0; i < stats.length; i++) {
					stats[i] += Game.player.equipStats[i] - compareStats[i];
				}
			}
		}
		return stats;
	}

	private static void paintSkills(Graphics g) {
		Layout.offsetMode = 0;
		Rng.fillAlpha(g, 0, 0, 208, 208, 0xac000000);
		paintLayout(g, 4);
		// The description and animated preview follow the cursor except in the detail view, which
		// draws its own panel.
		if (skillCursor != -1 && skillStep != 1) {
			Layout.drawHighlight(g, 4, 7 + skillCursor);
			Layout.drawText(g,
					Game.roles[0].skills[skillCursor].getDescription(),
					4, 17, Graphics.TOP | Graphics.LEFT, 0xf2fb, -1, 0);
			short rect[] = Layout.getRect(4, 19);
			Game.player.getAnimator().drawAction(g, Hero.skillIds[skillCursor], skillPreview,
					rect[0] + rect[2] / 2 - Layout.originX, rect[1]
							+ rect[3] - Layout.originY, false);
		}
		// Draws all ten skill icons with a lock over each one not yet open.
		for (int i = 0; i < 10; i++) {
			UiRenderer.drawItemIcon(g, 4, i + 7, Game.roles[0].skills[i].getIcon());
			if (!Game.player.skills[i].isOpen()) {
				short rect[] = Layout.getRect(4, i + 7);
				g.drawImage(Game.lockIcon, rect[0] - Layout.originX + 2, rect[1] - Layout.originY + 1,
						0);
			}
		}
		// attributes[11] is the value updateOptions compares against skill costs.
		UiRenderer.drawNumber(g, Game.player.attributes[11], 4, 18, true);
		switch (skillPhase) {
		case 0:
			Layout.drawHighlight(g, 4, 7 + skillCursor);
			break;
		case 1:
			switch (skillSub) {
			case 0:
				if (skillCursor == -1)
					break;
				Layout.drawHighlight(g, 4, 7 + skillCursor);
				for (int j = 0; j < 10; j++) {
					UiRenderer.drawItemIcon(g, 4, j + 7, Game.roles[0].skills[j]
							.getIcon());
					if (!Game.player.skills[j].isOpen()) {
						short rect[] = Layout.getRect(4, j + 7);
						g.drawImage(Game.lockIcon, rect[0] - Layout.originX + 2, rect[1]
								- Layout.originY + 1, 0);
					}
				}
				break;
			case 1:
				switch (skillStep) {
				case 0: {
					short rect[] = Layout.getRect(4, 7 + skillCursor);
					// The command popup sits 16 pixels left of the cell for the right column
					// (cursor above 4) and 16 right for the left column.
					paintLayoutAt(g, 10, skillCursor > 4 ? rect[0] - 16 : rect[0] + 16,
							rect[1]);
					Layout.drawCursorAt(g, 10, 2 + commandCursor, skillCursor > 4 ? rect[0] - 16 : rect[0] + 16,
							rect[1]);
					break;
				}
				case 1:
					paintLayout(g, 21);
					UiRenderer.drawItemIcon(g, 21, 3, Game.roles[0].skills[skillCursor].getIcon());
					Layout.drawText(g, Game.roles[0].skills[skillCursor].getName(),
							21, 4, Graphics.TOP | Graphics.HCENTER, 0xf2fb, -1, 0);
					Layout.drawText(g, Game.roles[0].skills[skillCursor].getDescription(),
							21, 5, Graphics.TOP | Graphics.LEFT, 0xf2fb, -1, 0);
					break;
				case 3:
					paintLayout(g, 29);
					Layout.drawText(g, "是否重置该技能等级 &重置以后将恢复到一级。", 29, 4,
							Graphics.TOP | Graphics.HCENTER, 0xf2fb, -1, 0);
					break;
				case 4:
					paintLayout(g, 11);
					Layout.drawHighlight(g, 11, 2 + hotkeySlot);
					break;
				}
				break;
			}
			break;
		case 2:
			paintLayout(g, 29);
			Layout
					.drawText(
							g,
							(new StringBuffer())
									.append("是否学习此技能?&")
									.append("学习将消耗")
									.append(Game.roles[0].skills[skillCursor].getCost())
									.append("点技能点").toString(),
							29, 4, Graphics.TOP | Graphics.HCENTER, 0xf2fb, -1, 0);
			break;
		}
		// Drawn last so the purchase question covers the rest.
		if (popupPending) {
			paintLayout(g, 29);
			Layout.drawText(g, "技能点不足，是否购买？", 29, 4, Graphics.TOP | Graphics.HCENTER, 0xf2fb,
					-1, 0);
		}
	}

	private static void updateSystemMenu() {
		// With cursor 4 selected, a left or right key sets the sound level and ends this update.
		if (systemCursor == 4 && GameMenu.handleSoundKeys()) {
			return;
		}
		switch (menuState) {
		case 1:
			switch (subMenu) {
			case 0:
				// Up and down clamp at the ends and step over -1 entries in menuOptions: from 5,
				// up skips 4 and lands on 3.
				if (Keys.pressed(1)) {
					systemCursor = (systemCursor - 1) < 0 ? (byte) 0 : --systemCursor;
					while (menuOptions[systemCursor] == -1) {
						systemCursor = (systemCursor - 1) < 0 ? (byte) 0 : --systemCursor;
					}
				} else if (Keys.pressed(2)) {
					systemCursor = systemCursor < (menuOptions.length - 1) ? ++systemCursor
							: systemCursor;
					while (menuOptions[systemCursor] == -1) {
						systemCursor = systemCursor < (menuOptions.length - 1) ? ++systemCursor
								: systemCursor;
					}
				} else if (Keys.pressed(8)) {
					// Left and right pair cursors 2/3 as on/off choices on the same row; the cursor
					// never rests on the gap 4, and left on 5 stays there.
					if (systemCursor == 2 || systemCursor == 4) {
						++systemCursor;
						return;
					}
				} else if (Keys.pressed(4)) {
					if (systemCursor == 3) {
						--systemCursor;
						return;
					}
				} else if (Keys.pressed(131072)) {
					enterFrame(0);
					return;
				} else if (Keys.pressed(327680)) {
					// 0 builds the statistics text, 1 opens the help list from the top, 2 and 3
					// ask about the combo switch and 5 asks about returning to the main menu.
					switch (systemCursor) {
					// 游戏统计
					case 0:
						subMenu = 6;
						StringBuffer info = new StringBuffer();

						info.append("最高连击：").append(Game.player.statCounters[1]);
						info.append("&最高伤害:").append(Game.player.statCounters[8]);

						info.append("&积分统计:").append(Game.player.bonusScore);
						// Play time in statCounters[0] is split by Rng.timePart into the parts
						// labelled hours, minutes and seconds.
						info.append("&游戏时间：").append(
								Rng.timePart(2, Game.player.statCounters[0])).append("时")
								.append(
										Rng.timePart(1,
												Game.player.statCounters[0])).append("分")
								.append(
										Rng.timePart(0,
												Game.player.statCounters[0])).append("秒");

						messageText = info.toString();
						break;
					case 1:
						subMenu = 5;
						messageText = null;
						scrollOffset = 0;
						scrollTop = 0;
						break;
					case 2:
					case 3:
						subMenu = 3;
						break;
					case 5:
						subMenu = 4;
						break;
					}
					return;
				} else if (Keys.pressed(131072)) {
					menuState = 0;
					systemCursor = -1;
					return;
				}
				break;
			case 1:
				return;
			// 援护
			case 2:
				// Cursor 4 turns support on; cursor 5 turns it off and sets the pet's state to 1.
				if (Keys.pressed(327680)) {
					if (systemCursor == 4) {
						Support.enabled = true;
						subMenu = 0;
					} else if (systemCursor == 5) {
						Support.enabled = false;
						if (Game.player.pet != null)
							Game.player.pet.setState((short) 1);
						subMenu = 0;
					}
				} else if (Keys.pressed(131072)) {
					subMenu = 0;
				}
				break;
			// 连击
			case 3:
				if (Keys.pressed(327680)) {
					// Cursor 2 turns combo on and cursor 3 off; the question text follows the same
					// cursor.
					if (systemCursor == 2) {
						Game.comboEnabled = true;
						subMenu = 0;
					} else if (systemCursor == 3) {
						Game.comboEnabled = false;
						subMenu = 0;
					}
				} else if (Keys.pressed(131072)) {
					subMenu = 0;
				}
				break;
			// 返回主菜单
			case 4:
				// Switches to state 2 and hands the return to a MenuReturnThread.
				if (Keys.pressed(327680)) {
					Game.setState(2);
					new MenuReturnThread().start();
					return;
				} else if (Keys.pressed(131072))
					subMenu = 0;
				break;
			case 5: // 帮助列表
				if (Keys.pressed(131072)) {
					subMenu = 0;
					messageText = null;
					scrollOffset = 0;
					scrollTop = 0;
				}
				if (Keys.pressed(1)) {
					if (scrollOffset > 0)
						scrollOffset--;
					else if (--scrollTop < 0)
						scrollTop = 0;
				} else if (Keys.pressed(2)) {
					// The help list has 14 entries in a 3-row window, so scrollTop stops at 11,
					// giving the 12 indicator positions paintHelpList draws.
					if (scrollOffset < visibleRowsMenu - 1)
						scrollOffset++;
					else if (++scrollTop + visibleRowsMenu > 14) {
						scrollTop = 14 - visibleRowsMenu;
					}
				}
				break;
			case 6:
				if (Keys.pressed(131072) || Keys.pressed(327680)) {
					subMenu = 0;
					messageText = null;
				}
				break;
			}
			break;
		}
	}

	/**
	 * Runs the current frame's cleanup without leaving it and rewinds the shared scroll position.
	 */
	public static void reloadFrame() {
		exitFrame(currentFrame);
		scrollOffset = 0;
		scrollTop = 0;
	}

	/**
	 * Clears the exchange list with its scroll and popup state, including freeUploadFlag.
	 */
	private static void resetExchange() {
		listEntries = null;
		scrollOffset = 0;
		scrollTop = 0;
		priceIndex = 0;
		popupPending = false;
		freeUploadFlag = false;
		Layout.clearCache();
	}

	/**
	 * 绘制装备兑换界面
	 */
	private static void paintExchange(Graphics g) {
		Layout.offsetMode = 0;
		// With 20 prices and 8 rows scrollTop runs 0..12, so the slider below gets 20 - 8 + 1 = 13
		// positions.
		paintLayout(g, 16);
		// 绘制滑动条
		UiRenderer.drawPageIndicator(g, 16, 49, scrollTop, prices.length - visibleRows + 1);
		// 绘制高亮背景
		Layout.drawHighlight(g, 16, 7 + scrollOffset);
		Layout.drawElement(g, 16, 41 + scrollOffset);
		StringBuffer buffer = new StringBuffer();
		// Draws the eight visible rows from scrollTop, each with rank icon, name and price taken
		// from the same index.
		for (int i = 0; i <= 7; i++) {
			buffer.delete(0, buffer.length());
			buffer.append(listEntries[i + scrollTop].getName());
			UiRenderer.drawItemIcon(g, 16, i + 15, listEntries[i + scrollTop].getRank());//绘制装备品质
			short[] rect = Layout.getRect(16, i + 23);
			TextRenderer.drawString(g, buffer.toString(),//打印装备名称
					rect[0] + (rect[2] >> 1) - Layout.originX, rect[1] + rect[3] - Layout.originY,
					Graphics.BOTTOM | Graphics.HCENTER, 0xffffff);
			buffer.delete(0, buffer.length());
			buffer.append(prices[i + scrollTop]);//打印装备价格
			short[] priceRect = Layout.getRect(16, i + 31);
			TextRenderer.drawString(g, buffer.toString(),
					priceRect[0] + (priceRect[2] >> 1) - Layout.originX, priceRect[1] + priceRect[3] - Layout.originY,
					Graphics.BOTTOM | Graphics.HCENTER, 0xffffff);
		}
		buffer.delete(0, buffer.length());
		buffer.append(lastValue);
		lastValue = listEntries[scrollOffset + scrollTop].getCode();
		// 绘制装备描述
		Layout.drawText(g, listEntries[scrollOffset + scrollTop].describe(false),
				16, 50, Graphics.HCENTER | Graphics.VCENTER, 0xf2fb, -1, 0);
		// 绘制小金币
		short[] rect = Layout.getRect(16, 39);
		// The small-coin total is drawn into both element 39 and element 40.
		TextRenderer.drawString(g, String.valueOf(Game.coins), rect[0] + (rect[2] >> 1) - Layout.originX,
				rect[1] + rect[3] - Layout.originY, Graphics.BOTTOM | Graphics.HCENTER, 0xffffff);
		short[] rect2 = Layout.getRect(16, 40);
		buffer.delete(0, buffer.length());
		buffer.append(Game.coins);
		TextRenderer.drawString(g, buffer.toString(), rect2[0] + (rect2[2] >> 1) - Layout.originX,
				rect2[1] + rect2[3] - Layout.originY, Graphics.BOTTOM | Graphics.HCENTER, 0xffffff);

		// Each question is drawn over the list in layout 29.
		if (popupPending) {
			paintLayout(g, 29);
			Layout.drawText(g, "小金币不足，是否购买？", 29, 4, Graphics.TOP | Graphics.HCENTER, 0xf2fb,
					-1, 0);
		}
		if (exchangeConfirm) {
			paintLayout(g, 29);
			Layout.drawText(g, "确认兑换？", 29, 4, Graphics.TOP | Graphics.HCENTER, 0xf2fb, -1, 0);
		}
	}

	/**
	 * 绘制帮助列表
	 */
	private static void paintHelpList(Graphics g) {
		paintLayout(g, 6);
		// 12 indicator positions for scrollTop 0..11 in the help list.
		UiRenderer.drawPageIndicator(g, 6, 21, scrollTop, 12);
		UiRenderer.drawNumber(g, Game.roles[0].gold, 2, 25, true);
		Layout.drawHighlight(g, 6, 12 + scrollOffset);
		// The three titles come from scrollTop onward; the body and hint follow the highlighted
		// row, scrollTop + scrollOffset.
		for (int i = 0; i < 3; i++) {
			messageText = Guide.getTitle((byte) (i + scrollTop));
			short rect[] = Layout.getRect(6, i + 12);
			Rng.drawWrapped(g, messageText,
					2, rect[0] - Layout.originX, rect[1] - Layout.originY, rect[2], rect[3],
					Graphics.TOP | Graphics.LEFT, 0xf2fb, -1);
		}
		messageText = null;
		messageText = Guide.getBody((byte) (scrollOffset + scrollTop));
		Layout.drawText(g, messageText, 6, 18, Graphics.TOP | Graphics.LEFT, 0xf2fb, -1, 0);
		messageText = null;
		messageText = Guide.getHint((byte) (scrollOffset + scrollTop));
		Layout.drawText(g, messageText, 6, 19, Graphics.TOP | Graphics.LEFT, 0xf2fb, -1, 0);
	}

	/**
	 * Queues a tip id in the first free of 5 slots; if all are full the id is dropped.
	 */
	public static void queueTip(byte tipId) {
		for (int i = 0; i < tipQueue.length; i++) {
			if (tipQueue[i] == -1) {
				tipQueue[i] = tipId;
				return;
			}
		}
	}

	/**
	 * 依次弹出排队中的提示
	 */
	public static void updateTipPrompt() {
		Layout.offsetMode = 0;
		// A new tip starts only when none is pending, the game is in state 4 and no cutscene
		// plays; the first filled slot spawns an effect in particle slot 4, starts a screen effect
		// and is freed.
		if (pendingTip < 0 && Game.state == 4
				&& !Cutscene.playing) {
			for (int i = 0; i < tipQueue.length; i++) {
				if (tipQueue[i] >= 0) {
					pendingTip = tipQueue[i];
					ParticleEffect.spawnSlot((byte) 4,
							Game.effectLayer, (short) 76, 104, 104, null,
							(byte) 1);
					Game.startEffect(3, 200);
					tipQueue[i] = -1;
					break;
				}
			}
		}
		if (pendingTip < 0)
			return;
		// Once the particle in slot 4 is gone or its ttl reaches 0, the tip's guide title becomes
		// the game message and the next tip may start.
		if (ParticleEffect.slots[4] == null || ParticleEffect.slots[4].ttl == 0) {
			Game.message = Guide.getTitle(pendingTip);
			Game.showMessage = true;
			pendingTip = -1;
		}
	}

	/**
	 * serverIndex is the ranking tab last requested and serverCursor the tab cursor, both 0..3;
	 * serverSub is the highlighted entry; serverDetail and archiveChoice open the detail and
	 * slot-choice overlays.
	 */
	private static byte serverIndex = 0, serverSub = 0, serverCursor = 0;
	private static boolean serverDetail = false, archiveChoice = false;
	private static byte selectedArchive = 0;
	/**
	 * Horizontal scroll per list row for names wider than their cell; nameLines holds the wrapped
	 * detail text of the chosen entry.
	 */
	private static short[] nameScroll = new short[8];
	public static String[] nameLines = null;
	private static short nameScrollX = 0;

	// 在线玩家列表
	public static void updatePlayerList() {
		// Only the innermost open overlay takes input: slot choice, then detail, then the list,
		// each returning when done.
		if (archiveChoice) {
			if (Keys.pressed(1)) {
				selectedArchive = (selectedArchive - 1) < 0 ? (byte) 0 : --selectedArchive;
			}
			if (Keys.pressed(2)) {
				// Slot 0..2, clamped.
				selectedArchive = (selectedArchive + 1) > 2 ? (byte) 2 : ++selectedArchive;
			}
			if (Keys.pressed(131072)) {
				archiveChoice = false;
			}
			if (Keys.pressed(327680)) {
				// The records are loaded from the chosen slot (PUB, shared, from slot 1) before the
				// switch check, so a refused challenge still leaves that save loaded.
				if (SaveManager.slots[selectedArchive] != null) {
					SaveManager.load("RMS_SJL_SEN", selectedArchive + 1);
					SaveManager.load("RMS_SJL_ROL", selectedArchive + 1);
					SaveManager.load("RMS_SJL_PUB", 1);
					if (Game.switches[44] == 0) {
						Game.message = "此档暂时不可挑战";
						Game.showMessage = true;
						return;
					}
					// Starting the challenge closes both overlays, sets challengeMode and puts the
					// game menu back to its first state.
					archiveChoice = false;
					serverDetail = false;
					Game.challengeMode = true;
					Game.startChallenge(39, 80, 250, 1, selectedArchive);
					GameMenu.selectedIndex = 0;
					GameMenu.state = 0;
				} else {
					Game.message = "当前存档为空！";
					Game.showMessage = true;
				}
			}
			return;
		}
		// Back clears Ranking.selected; the 327680 key opens the slot choice only while billing
		// entry 0 is enabled.
		if (serverDetail) {
			if (Keys.pressed(131072)) {
				serverDetail = false;
				Ranking.selected = null;
			}
			if (Keys.pressed(327680)) {
				if (Billing.enabled[0]) {
					archiveChoice = true;
				} else {
					Game.message = "此功能暂未开启";
					Game.showMessage = true;
				}
			}
			return;
		}
		// Changing tab clamps to 0..3 and, only when the tab really changes, requests page 1 of
		// list serverIndex + 1 and moves to its first entry.
		if (Keys.pressed(4)) {
			serverCursor = (serverCursor - 1) < 0 ? (byte) 0 : --serverCursor;
			if (serverIndex != serverCursor) {
				serverIndex = serverCursor;
				serverSub = 0;
				Ranking.request((byte) (serverIndex + 1), Ranking.listParam, 1);
			}

		}
		if (Keys.pressed(8)) {
			serverCursor = (serverCursor + 1) > 3 ? (byte) 3 : ++serverCursor;
			if (serverIndex != serverCursor) {
				serverIndex = serverCursor;
				serverSub = 0;
				Ranking.request((byte) (serverIndex + 1), Ranking.listParam, 1);
			}
		}
		if (Ranking.entries != null) {
			if (Keys.pressed(1))
				serverSub = (serverSub - 1) < 0 ? (byte) 0 : --serverSub;
			// Entry moves are clamped to the entries received.
			if (Keys.pressed(2) && Ranking.entries.length > 0)
				serverSub = (serverSub + 1) > (Ranking.entries.length - 1) ? (byte) (Ranking.entries.length - 1)
						: ++serverSub;
		}
		if (Keys.pressed(131072)) {
			GameMenu.state = 0;
			serverSub = 0;
			serverIndex = 0;
			serverCursor = 0;
		}

		// Opens the detail view for the highlighted entry, wrapping its details to 188 pixels.
		if (Keys.pressed(327680) && Ranking.entries != null && Ranking.entries.length > 0) {
			Ranking.selected = Ranking.entries[serverSub];
			nameLines = Rng.wrapText(Ranking.selected.details,
					Resources.font, 188);
			serverDetail = true;
		}
	}

	/**
	 * 在线玩家列表--绘制
	 */
	public static final void paintPlayerList(Graphics g) {
		Game.drawBackground(g, 0);
		short rect[] = Layout.getRect(30, 1);
		short cursorRect[] = Layout.getRect(30, 2 + serverIndex);
		short selectRect[] = Layout.getRect(30, 6 + (serverSub << 1));
		// Layout rects are shifted by the layout origin into screen coordinates before drawing.
		cursorRect[0] = (short) (cursorRect[0] - Layout.originX);
		cursorRect[1] = (short) (cursorRect[1] - Layout.originY);
		selectRect[0] = (short) (selectRect[0] - Layout.originX);
		selectRect[1] = (short) (selectRect[1] - Layout.originY);
		rect[0] = (short) (rect[0] - Layout.originX);
		rect[1] = (short) (rect[1] - Layout.originY);
		Rng.fillAlpha(g, rect[0], rect[1], rect[2], rect[3], 0xd0000000);

		// 选定玩家
		if (serverDetail) {
			if (Ranking.selected != null) {
				// With no wrapped details, five placeholder lines are used so the labels below
				// have text to show.
				if (nameLines == null) {
					nameLines = (new String[5]);
					for (int i = 0; i < nameLines.length; i++)
						nameLines[i] = "1";
				}
				// Width is estimated as name length times the width of one wide character; a wider
				// name scrolls one pixel per paint and jumps back once the scroll passes half that
				// width.
				short x = (short) (rect[0] + (rect[2] >> 1));
				int width;
				// 名字过长时滚动显示
				if ((width = Ranking.selected.name.length()
						* Resources.font.stringWidth("宽")) > rect[2]) {
					if (nameScrollX + 1 > width >> 1) {
						nameScrollX = (short) (x - (width >> 1));
					} else
						nameScrollX = (short) (nameScrollX + 1);
				} else
					nameScrollX = 0;

				g.setFont(Resources.font);
				g.setColor(0xffff00);
				g.setClip(rect[0], rect[1], rect[2], rect[3]);
				g.drawString(Ranking.selected.name, x - nameScrollX,
						rect[1] + 5, Graphics.TOP | Graphics.HCENTER);
				g.setClip(0, 0, 208, 208);
				g.drawString((new StringBuffer()).append("性别:")
						.append(Ranking.selected.gender == 1 ? "女" : "男").toString(), x,
						rect[1] + 5 + 23, Graphics.TOP | Graphics.HCENTER);
				// The first four wrapped detail lines are shown under the labels for level,
				// attack, defence and health.
				g.drawString((new StringBuffer()).append("等级:").append(
						nameLines[0]).toString(), x, rect[1] + 5 + 46,
						Graphics.TOP | Graphics.HCENTER);
				g.drawString((new StringBuffer()).append("攻击:").append(
						nameLines[1]).toString(), x, rect[1] + 5 + 69,
						Graphics.TOP | Graphics.HCENTER);
				g.drawString((new StringBuffer()).append("防御:").append(
						nameLines[2]).toString(), x, rect[1] + 5 + 92,
						Graphics.TOP | Graphics.HCENTER);
				g.drawString((new StringBuffer()).append("血量:").append(
						nameLines[3]).toString(), x, rect[1] + 5 + 115,
						Graphics.TOP | Graphics.HCENTER);
			}
			Layout.drawText(g, archiveChoice ? null : "挑战", 30, 18, Graphics.TOP | Graphics.LEFT,
					0xff0000, -1, 0);
			Layout.drawText(g, "返回", 30, 19, Graphics.TOP | Graphics.LEFT,
					0xff0000, -1, 0);
			if (archiveChoice) {
				// 选择存档
				paintLayout(g, 27);
				Layout.drawHighlight(g, 27, 2 + selectedArchive);
				for (int slot = 0; slot < 3; slot++) {
					short[] slotRect = Layout.getRect(27, slot + 2);
					Rng.drawWrapped(g, SaveManager.slotNames[slot], 10, slotRect[0] - Layout.originX,
							slotRect[1] - Layout.originY, slotRect[2], slotRect[3],
							Graphics.TOP | Graphics.HCENTER, (selectedArchive == slot ? 0xeaff
											: 0x8080), -1);
				}
			}

			return;
		}

		// 翻页浏览
		Layout.drawText(g, "查看", 30, 18, Graphics.TOP | Graphics.LEFT,
				0xff0000, -1, 0);
		Layout.drawText(g, "返回", 30, 19, Graphics.TOP | Graphics.LEFT,
				0xff0000, -1, 0);
		Layout.drawText(g, "好友", 30, 2, Graphics.TOP | Graphics.LEFT, 0xff0000,
				-1, 0);
		Layout.drawText(g, "仇家", 30, 3, Graphics.TOP | Graphics.LEFT, 0xff0000,
				-1, 0);
		Layout.drawText(g, "相近", 30, 4, Graphics.TOP | Graphics.LEFT, 0xff0000,
				-1, 0);
		Layout.drawText(g, "高手", 30, 5, Graphics.TOP | Graphics.LEFT, 0xff0000,
				-1, 0);
		g.setColor(0xd0299999);
		g.drawRect(cursorRect[0] - 5, cursorRect[1] - 2,
				cursorRect[2], cursorRect[3]);
		g.drawRect(cursorRect[0] - 6, cursorRect[1] - 3,
				cursorRect[2] + 2, cursorRect[3] + 2);
		g.setColor(0xd0299999);
		g.fillRect(rect[0], selectRect[1] - 5, rect[2], 2);
		g.fillRect(rect[0], selectRect[1] + selectRect[3] + 2, rect[2], 2);

		// Until Ranking.loaded is set only the waiting text is drawn.
		if (!Ranking.loaded) {
			TextRenderer.drawString(g, "正在联网获取数据,请稍候...", 104,
					(rect[1] + rect[3]) >> 1, Graphics.TOP | Graphics.HCENTER, 0xff0000);
			return;
		}
		g.setFont(Resources.font);
		// Rows stop at the first null entry; each name is clipped to its cell and, when wider,
		// scrolls one pixel per paint, wrapping to 0 after its full width.
		for (byte i = 0; i < Ranking.entries.length; i++) {
			if (Ranking.entries[i] == null)
				break;
			short entryRect[] = Layout.getRect(30, 6 + (i << 1));
			entryRect[0] = (short) (entryRect[0] - Layout.originX);
			entryRect[1] = (short) (entryRect[1] - Layout.originY);
			g.setClip(entryRect[0], entryRect[1], entryRect[2],
					entryRect[3] + 4);
			g.setColor(0xff0000);
			int width;
			if ((width = Ranking.entries[i].name.length() * Resources.font.stringWidth("宽")) > entryRect[2]) {
				if (nameScroll[i] + 1 > width) {
					nameScroll[i] = 0;
				} else
					nameScroll[i] = (short) (nameScroll[i] + 1);
			}
			g.drawString(Ranking.entries[i].name, entryRect[0] - nameScroll[i],
					entryRect[1], Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, 208, 208);
			g.setColor(0xff0000);
			entryRect = Layout.getRect(30, 7 + (i << 1));
			entryRect[0] = (short) (entryRect[0] - Layout.originX);
			entryRect[1] = (short) (entryRect[1] - Layout.originY);
			g.drawString(String.valueOf(Ranking.entries[i].score), entryRect[0],
					entryRect[1], Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * exchangeFromOptions makes back from the exchange frame return here; optionsFlag makes back
	 * from here go to game state 8 instead of the main menu frame.
	 */
	private static byte menuSel = 0;
	public static boolean exchangeFromOptions = false;
	public static boolean optionsFlag = false;
	/**
	 * Three billing items followed by the exchange entry; updateOptions handles the four rows by
	 * index.
	 */
	private static String[] menuItems = { Billing.itemNames[2],
			Billing.itemNames[3], Billing.itemNames[4], "装备兑换" };

	private static void updateOptions() {
		if (Keys.pressed(1)) {
			menuSel = (menuSel - 1) < 0 ? (byte) 0 : --menuSel;
		}
		if (Keys.pressed(2)) {
			menuSel = (menuSel + 1) > menuItems.length - 1 ? (byte) (menuItems.length - 1)
					: ++menuSel;
		}
		// Back honours optionsFlag once and clears it.
		if (Keys.pressed(131072)) {
			if (optionsFlag) {
				optionsFlag = false;
				Game.setState(8);
			} else
				enterFrame(0);
		}
		if (Keys.pressed(327680)) {
			switch (menuSel) {
			case 0:
				Billing.purchase((byte) 2, Billing.codes[2]);
				return;
			case 1:
				// 未开启技能所需的技能点
				int cost = 0;
				// Points still needed are the summed costs of skills not yet open: closed skills
				// costing 3 and 5 need 8, so with 6 points the purchase starts and with 8 the
				// message says none is needed.
				for (byte i = 0; i < 10; i++) {
					if (Game.player.skills[i].isOpen())
						continue;
					cost += Game.player.skills[i].getCost();
				}
				if (Game.roles[0].attributes[11] < cost) {
					Billing.purchase((byte) 3, Billing.codes[3]);
					return;
				}
				Game.message = "你已经不需要购买技能点了";
				Game.showMessage = true;
				return;
			case 2:
				// Item 4 can be bought only while Game.featureUnlocked is false.
				if (!Game.featureUnlocked) {
					Billing.purchase((byte) 4, Billing.codes[4]);
				} else {
					Game.message = "你已经开启过该功能了";
					Game.showMessage = true;
				}
				return;
			case 3:
				exchangeFromOptions = true;
				enterFrame(16);
				break;
			default:
				break;
			}
		}
	}

	private static void paintOptions(Graphics g) {
		Rng.fillAlpha(g, 0, 0, 208, 208, 0xac000000);
		paintLayout(g, 28);
		Layout.drawText(g, "确定", 28, 4, Graphics.TOP | Graphics.LEFT, 0xf2fb,
				-1, 0);
		Layout.drawText(g, "返回", 28, 5, Graphics.TOP | Graphics.LEFT, 0xf2fb,
				-1, 0);
		short[] rect = Layout.getRect(28, 3);
		// Rows are 25 pixels apart from element 3's top, the selected one in red.
		for (byte i = 0; i < menuItems.length; i++) {
			int color = 0xffffff;
			if (i == menuSel)
				color = 0xff0000;
			TextRenderer.drawString(g, menuItems[i], rect[0] + (rect[2] >> 1) - Layout.originX,
					rect[1] + i * 25 - Layout.originY, Graphics.TOP | Graphics.HCENTER, color, -1);
		}
	}
}
