/*
 * Plays the in-game menu with key taps in the emulator and checks the outcome by reading game
 * statics and the hero's public fields. Most tests start from play(), which runs a new game and
 * moves to the town; openMenu then opens the ring, and fixed key sequences walk its panels.
 * message() checks that a message is shown and closes it, so the next tap reaches the menu again.
 * The MIDlet is stopped after every test.
 */
import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

/** The in-game menu (frame 0), status, bag and equipment, skills and the system menu, played with keys. */
public class InGameMenuTest {
	/**
	 * Key codes as the emulator sends them: fire, the left and right soft keys, and the four
	 * arrows; digits go as their chars.
	 */
	static final int FIRE = -5, LSK = -6, RSK = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	@After
	public void stop() {
		// Stopping after each test means the next play() starts a fresh MIDlet.
		Emu.stop();
	}

	/** A new game, then in the town (map 4), which ends the prologue; the tips are closed. */
	static Object play() throws Exception {
		// An already running MIDlet is reused rather than restarted.
		if (!Emu.running()) {
			Emu.start();
		}
		Emu.newGame();
		// Jumps straight to map 4 at (40, 264); settle closes the tips and returns the hero.
		Emu.call("GameState", "changeMap", 4, (short) 40, (short) 264, 1, true);
		return Emu.settle();
	}

	static Object field(Object o, String name) throws Exception {
		// getField finds only public fields, inherited ones included.
		return o.getClass().getField(name).get(o);
	}

	static short[] vals(Object hero) throws Exception {
		return (short[]) field(hero, "vals");
	}

	static Object item(int type, int id) throws Exception {
		return Emu.call("Item", "createItem", (short) type, (short) id);
	}

	static void give(Object hero, String method, Object item) throws Exception {
		// Looks up the public (Item, boolean) method by name and always passes false.
		hero.getClass().getMethod(method, Emu.cls("Item"), boolean.class).invoke(hero, item, false);
	}

	/** The message shown, then a key to close it. */
	static String message() throws Exception {
		// Fails at once when no message is up, instead of sending a stray FIRE.
		assertTrue((Boolean) Emu.get("GameState", "showMessage"));
		String m = (String) Emu.get("GameState", "message");
		// Without this FIRE the next tap would go to the message, not the menu.
		Emu.tap(FIRE);
		return m;
	}

	/** Menu key in play, then the ring's intro plays out. */
	static void openMenu() throws Exception {
		Emu.tap(LSK);
		// Half a second lets the ring's intro finish before keys arrive; frame 0 is the ring.
		Emu.frames(500);
		assertEquals(0, Emu.getInt("FrameManager", "currentFrame"));
	}

	static void taps(int key, int n) {
		for (int i = 0; i < n; i++)
			Emu.tap(key);
	}

	@Test
	public void menuKeyOpensTheRingWhoseEntriesOpenAndRightSoftKeyResumes() throws Exception {
		play();
		// A held press, not a tap, so state 3 and the intro flag can be checked right after
		// release.
		Emu.press(LSK);
		Emu.frames(100);
		Emu.release(LSK);
		assertEquals(3, Emu.getInt("GameState", "state"));
		assertTrue((Boolean) Emu.get("FrameManager", "introPlaying"));
		Emu.frames(500);
		assertFalse((Boolean) Emu.get("FrameManager", "introPlaying"));
		// the world (the map's left wall) shows dimmed behind the menu
		assertNotEquals(0xff000000, Emu.screenshot().getRGB(4, 100));
		int[] keys = { UP, RIGHT, DOWN, LEFT }, frames = { 2, 4, 7, 1 };
		for (int i = 0; i < 4; i++) {
			Emu.tap(keys[i]);
			Emu.tap(FIRE);
			assertEquals(frames[i], Emu.getInt("FrameManager", "currentFrame"));
			// RSK returns to the ring between entries; after the last one, two RSK presses leave
			// the panel and then the menu, back to play state 4.
			if (i < 3)
				Emu.tap(RSK);
		}
		Emu.tap(RSK);
		Emu.tap(RSK);
		assertEquals(4, Emu.getInt("GameState", "state"));
	}

	@Test
	public void aPotionHealsAndUsesUpOne() throws Exception {
		Object hero = play();
		// Two potions, with HP at 10, so a 50-point heal reads as 60.
		hero.getClass().getMethod("addItems", Emu.cls("Item"), int.class, boolean.class).invoke(hero, item(1, 0), 2, false);
		vals(hero)[2] = 10;
		openMenu();
		Emu.tap(FIRE);
		Emu.tap(FIRE);
		Emu.tap(FIRE);
		Emu.tap(DOWN);
		Emu.tap(FIRE);
		assertEquals("使用成功!", message());
		assertEquals(60, vals(hero)[2]);
		// The bag is keyed by string; stats[2] of this entry drops from 2 to 1 after one use.
		Object potion = ((Hashtable<?, ?>) field(hero, "bag")).get("4096");
		assertEquals(1, ((short[]) field(potion, "stats"))[2]);
		// With HP full the same use is refused and the count stays at 1.
		vals(hero)[2] = vals(hero)[3];
		Emu.tap(FIRE);
		Emu.tap(DOWN);
		Emu.tap(FIRE);
		assertEquals("生命值已满!", message());
		assertEquals(1, ((short[]) field(potion, "stats"))[2]);
	}

	@Test
	public void equippingWearsTheItemAndTurnsOnItsSetBonus() throws Exception {
		Object hero = play();
		// Three pieces; going by the expected messages, the third is refused for the hero's level.
		for (int id : new int[] { 0, 1, 5 })
			give(hero, "addEquipment", item(0, id));
		openMenu();
		Emu.tap(FIRE);
		Emu.tap(RIGHT);
		Emu.tap(FIRE);
		String[] expected = { "装备成功", "装备成功", "等级不够" };
		for (int i = 0; i < 3; i++) {
			Emu.tap(FIRE);
			Emu.tap(DOWN);
			Emu.tap(FIRE);
			assertEquals(expected[i], message());
			Emu.tap(RIGHT);
		}
		short[] v = vals(hero);
		assertEquals(100, v[22]);
		assertEquals(101, v[23]);
		assertEquals(-1, v[24]);
		// 勇者2件 (bonus 9): on for the hero and on the bag's set panel
		assertTrue(((boolean[]) field(hero, "flags"))[9]);
		assertTrue(((boolean[]) Emu.get("FrameManager", "enabledList"))[9]);
		assertFalse(((boolean[]) Emu.get("FrameManager", "enabledList"))[0]);
		// worn gear can't be dropped; the rest can, after its confirm
		Emu.tap(LEFT);
		Emu.tap(LEFT);
		Emu.tap(LEFT);
		Emu.tap(FIRE);
		taps(DOWN, 2);
		Emu.tap(FIRE);
		Emu.tap(FIRE);
		// The first drop is aimed at worn gear and refused; the second, two entries right, passes
		// its confirm.
		assertEquals("不能丢弃已装备的物品!", message());
		taps(RIGHT, 2);
		Emu.tap(FIRE);
		taps(DOWN, 2);
		Emu.tap(FIRE);
		Emu.tap(FIRE);
		// Dropping an unworn piece leaves both worn items equipped.
		assertEquals(2, ((Hashtable<?, ?>) field(hero, "equipped")).size());
	}

	@Test
	public void learnASkillWithPointsAndSetItsHotkey() throws Exception {
		Object hero = play();
		// One point to spend; learning must bring it back to 0.
		vals(hero)[11] = 1;
		openMenu();
		Emu.tap(RIGHT);
		Emu.tap(FIRE);
		Emu.tap(FIRE);
		Emu.tap(DOWN);
		Emu.tap(FIRE);
		assertEquals("技能已开启，设置快捷键后方可使用", message());
		assertEquals(0, vals(hero)[11]);
		Emu.tap(FIRE);
		taps(DOWN, 2);
		Emu.tap(FIRE);
		taps(DOWN, 3);
		Emu.tap(FIRE);
		assertEquals("设置成功", message());
		// skill 0 (id 11) moves from key 1 to key 9, where the fight reads it
		assertArrayEquals(new short[] { -1, 12, 13, 11 }, (short[]) Emu.get("Hero", "skillSlots"));
		Emu.tap(RSK);
		// no points left: the buy offer (unpaid), or in the prologue the plain refusal
		Emu.tap(DOWN);
		Emu.tap(FIRE);
		Emu.tap(DOWN);
		Emu.tap(FIRE);
		// With no points the buy offer is pending; LSK accepts it and switches to the payment
		// canvas.
		assertTrue((Boolean) Emu.get("FrameManager", "popupPending"));
		Emu.tap(LSK);
		assertEquals("com.garsario.channel.PaymentCanvas", Emu.current());
		PaymentTest.waitForState(2);
		// RSK leaves the payment screen unpaid, so the points stay at 0.
		Emu.tap(RSK);
		assertFalse("the offer closes on return", (Boolean) Emu.get("FrameManager", "popupPending"));
		assertEquals(0, vals(hero)[11]);
		((short[]) Emu.get("GameState", "switches"))[44] = 0;
		Emu.tap(FIRE);
		assertEquals("技能点不足!", message());
		// with its point paid, a skill above the hero's level is learned
		assertTrue(vals(hero)[0] < 2);
		vals(hero)[11] = 1;
		Emu.tap(FIRE);
		Emu.tap(DOWN);
		Emu.tap(FIRE);
		assertEquals("技能已开启，当前快捷键为1键", message());
		assertEquals(0, vals(hero)[11]);
	}

	@Test
	public void systemMenuShowsStatsHelpSwitchesComboAndReturnsToTheTitle() throws Exception {
		play();
		openMenu();
		Emu.tap(DOWN);
		Emu.tap(FIRE);
		Emu.tap(FIRE);
		String stats = (String) Emu.get("FrameManager", "messageText");
		// A fresh game has every stat at zero.
		assertTrue(stats, stats.startsWith("最高连击：0&最高伤害:0&积分统计:0&游戏时间：0时0分"));
		Emu.tap(FIRE);
		Emu.tap(DOWN);
		Emu.tap(FIRE);
		assertEquals(5, Emu.getInt("FrameManager", "subMenu"));
		taps(DOWN, 4);
		// Four DOWN presses scroll the help list so its third row is at the top.
		assertEquals(2, Emu.getInt("FrameManager", "scrollTop"));
		Emu.tap(RSK);
		Emu.tap(DOWN);
		Emu.tap(RIGHT);
		Emu.tap(FIRE);
		Emu.tap(FIRE);
		assertFalse((Boolean) Emu.get("GameState", "comboEnabled"));
		Emu.tap(DOWN);
		Emu.tap(LEFT); // the last row has no left choice
		// LEFT on the last row leaves the cursor where it was, at 5.
		assertEquals(5, Emu.getInt("FrameManager", "systemCursor"));
		Emu.tap(FIRE);
		Emu.tap(FIRE);
		// A second of frames lets the return to the title, state 1, finish.
		Emu.frames(1000);
		assertEquals(1, Emu.getInt("GameState", "state"));
	}

	@Test
	public void setBonusesNeedTheirPieceCounts() {
		// Each entry is a piece count for one of eight sets: bonus 9 needs two of the first set,
		// bonus 10 is off at {2, 0, …} but on at {5, 2, …}, and one piece of every set gives bonus
		// 7.
		boolean[] two = Hero.computeSetBonuses(new short[] { 2, 0, 0, 0, 0, 0, 0, 0 });
		assertTrue(two[9]);
		assertFalse(Hero.computeSetBonuses(new short[] { 1, 0, 0, 0, 0, 0, 0, 0 })[9]);
		assertFalse(two[10]);
		assertTrue(Hero.computeSetBonuses(new short[] { 5, 2, 0, 0, 0, 0, 0, 0 })[10]);
		assertTrue(Hero.computeSetBonuses(new short[] { 1, 1, 1, 1, 1, 1, 1, 1 })[7]);
	}
}
