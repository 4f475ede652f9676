import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

/** The shop and depot (frames 22 and 14) opened by the town's merchants, the coin exchange (16) and the assist menu (28). */
public class ShopTest {
	/**
	 * Raw key codes as Emu.tap takes them; StartTest and WorldMapTest tap the same numbers bare.
	 */
	static final int FIRE = -5, LSK = -6, RSK = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	@After
	public void stop() {
		Emu.stop();
	}

	/**
	 * The hero comes back untyped from InGameMenuTest.play, so its public gold field is read by
	 * reflection.
	 */
	static int gold(Object hero) throws Exception {
		return hero.getClass().getField("gold").getInt(hero);
	}

	/**
	 * A code the table does not hold counts as 0; otherwise the stack size is element 2 of the
	 * item's stats.
	 */
	static int count(Hashtable<?, ?> table, String code) throws Exception {
		Object item = table.get(code);
		return item == null ? 0 : ((short[]) InGameMenuTest.field(item, "stats"))[2];
	}

	/** In the town (map 4), beside the merchant standing at x; FIRE opens his frame 22. */
	static void visit(int x) throws Exception {
		// Map 4 is the town; the hero is placed at (x, 200).
		Emu.call("GameState", "changeMap", 4, (short) x, (short) 200, 1, true);
		Emu.frames(200);
		// Arriving in town can open a dialog, the two-page score-upload tip of WorldMapTest. Up to
		// five FIRE taps page it away, so the last FIRE reaches the merchant and not the dialog.
		for (int i = 0; i < 5 && (Boolean) Emu.get("GameState", "dialogOpen"); i++)
			Emu.tap(FIRE);
		Emu.tap(FIRE);
		assertEquals(22, Emu.getInt("FrameManager", "currentFrame"));
	}

	static void taps(int... keys) {
		for (int k : keys)
			Emu.tap(k);
	}

	@Test
	public void buySellDepositAndWithdrawAtTheTownsMerchants() throws Exception {
		Object hero = InGameMenuTest.play();
		Hashtable<?, ?> bag = (Hashtable<?, ?>) InGameMenuTest.field(hero, "bag");
		hero.getClass().getMethod("gainGold", int.class).invoke(hero, 100);
		visit(190);
		// buy three 小红药 at 20; then the 铁剑 at 100 is refused
		taps(FIRE, FIRE, FIRE, RIGHT, RIGHT, FIRE);
		// 100 gold less three potions at 20 leaves 40, too little for the 100-gold sword.
		assertEquals("买入成功!", InGameMenuTest.message());
		assertEquals(40, gold(hero));
		assertEquals(3, count(bag, "4096"));
		taps(RSK, RIGHT, FIRE, FIRE, FIRE);
		assertEquals("对不起,你的金币不足!", InGameMenuTest.message());
		taps(RSK, RSK);
		// State 4 is play again, with both frames closed.
		assertEquals(4, Emu.getInt("GameState", "state"));
		Object sword = InGameMenuTest.item(0, 0);
		InGameMenuTest.give(hero, "addEquipment", sword);
		// The refusal to sell worn gear further down needs the sword equipped here.
		hero.getClass().getMethod("equip", Emu.cls("Item")).invoke(hero, sword);
		// sell one at half price; the quantity stays within 1 and the stack
		visit(190);
		// One LEFT and four RIGHTs end on 3, the stack size, so the quantity stops at the stack;
		// the four LEFTs below stop at 1.
		taps(DOWN, FIRE, FIRE, FIRE, LEFT, RIGHT, RIGHT, RIGHT, RIGHT);
		assertEquals(3, Emu.getInt("FrameManager", "quantity"));
		taps(LEFT, LEFT, LEFT, LEFT);
		assertEquals(1, Emu.getInt("FrameManager", "quantity"));
		Emu.tap(FIRE);
		assertEquals("卖出成功!", InGameMenuTest.message());
		// Selling one potion pays half its price of 20: 40 + 10 = 50.
		assertEquals(50, gold(hero));
		assertEquals(2, count(bag, "4096"));
		// worn gear is refused
		taps(RSK, RIGHT, FIRE, FIRE, FIRE);
		assertEquals("不能出售正在使用的装备！", InGameMenuTest.message());
		taps(RSK, RSK, RSK);
		// the depot keeper: deposit both, withdraw one
		visit(290);
		// Both remaining potions go into the depot, so the bag's count falls to 0 and the depot's
		// rises to 2.
		taps(FIRE, FIRE, FIRE, RIGHT, FIRE);
		assertEquals("存入成功!", InGameMenuTest.message());
		Hashtable<?, ?> depot = (Hashtable<?, ?>) Emu.get("GameMenu", "depotItems");
		assertEquals(0, count(bag, "4096"));
		assertEquals(2, count(depot, "4096"));
		taps(RSK, RSK);
		visit(290);
		// DOWN picks withdrawing; one potion comes back to the bag.
		taps(DOWN, FIRE, FIRE, FIRE, FIRE);
		assertEquals("取出成功!", InGameMenuTest.message());
		assertEquals(1, count(depot, "4096"));
		assertEquals(1, count(bag, "4096"));
	}

	@Test
	public void aChestBoughtFromTheMerchantOpensFromTheBagAndItsPrizeGoesIntoTheBag() throws Exception {
		Object hero = InGameMenuTest.play();
		Hashtable<?, ?> bag = (Hashtable<?, ?>) InGameMenuTest.field(hero, "bag");
		hero.getClass().getMethod("gainGold", int.class).invoke(hero, 200);
		visit(190);
		taps(FIRE, FIRE, RIGHT, RIGHT, FIRE, FIRE); // 买入, the third goods: 木宝箱
		assertEquals("买入成功!", InGameMenuTest.message());
		assertEquals("[4206]", bag.keySet().toString()); // a chest is a piece of its own: code 4105 + 101
		taps(RSK, RSK);
		InGameMenuTest.openMenu();
		taps(FIRE, FIRE, FIRE, DOWN, FIRE); // 背包, the chest, 打开
		// Step 3 is the chest being opened.
		assertEquals(3, Emu.getInt("FrameManager", "actionStep"));
		int full = ((javax.microedition.lcdui.Image) Emu.get("GameState", "progressBar")).getWidth();
		// The roll runs until rollCount reaches the width of the progress bar image; 300 rounds of
		// 50 frames bound the wait.
		for (int i = 0; i < 300 && Emu.getInt("FrameManager", "rollCount") < full; i++)
			Emu.frames(50); // the bar fills, then 你已获得 the prize
		Object prize = Emu.get("FrameManager", "rolledItem");
		Emu.tap(FIRE);
		// Opening uses up the chest, and the prize goes among the hero's equipment.
		assertFalse(bag.containsKey("4206"));
		assertTrue(((Hashtable<?, ?>) InGameMenuTest.field(hero, "equipped")).contains(prize));
	}

	@Test
	public void pricesFollowTheShopsRateAndSellingPaysHalf() throws Exception {
		Object hero = InGameMenuTest.play();
		hero.getClass().getMethod("gainGold", int.class).invoke(hero, 100);
		// shop 4 (rate 11) sells 中红药 (60) first
		Emu.set("FrameManager", "shop", (byte) 4);
		Emu.call("GameState", "openFrame", 22);
		taps(FIRE, FIRE, FIRE, FIRE);
		assertEquals("买入成功!", InGameMenuTest.message());
		// Buying applies the rate in tenths: 60 × 11 / 10 = 66.
		assertEquals(100 - 66, gold(hero));
		taps(RSK, RSK);
		Emu.call("GameState", "openFrame", 22);
		taps(DOWN, FIRE, FIRE, FIRE, FIRE);
		// Selling pays half the base price, 30, not half of 66.
		assertEquals(100 - 66 + 30, gold(hero));
	}

	@Test
	public void assistMenuRowsBuyNothingAndItsExchangeTradesCoinsForEquipment() throws Exception {
		Object hero = InGameMenuTest.play();
		InGameMenuTest.openMenu();
		// The 0 key opens the assist menu (frame 28) from the game menu; its fourth row is the
		// exchange.
		Emu.tap('0');
		assertEquals(28, Emu.getInt("FrameManager", "currentFrame"));
		taps(DOWN, DOWN, DOWN, FIRE);
		assertEquals(16, Emu.getInt("FrameManager", "currentFrame"));
		// too few coins: the buy offer, or in the prologue the refusal
		Emu.tap(FIRE);
		// With too few coins the first FIRE leaves an offer popup pending; RSK dismisses it.
		assertTrue((Boolean) Emu.get("FrameManager", "popupPending"));
		Emu.tap(RSK);
		((short[]) Emu.get("GameState", "switches"))[44] = 0;
		// With switch 44 at 0, its prologue value (see WorldMapTest), the same FIRE gives a
		// refusal instead of an offer.
		Emu.tap(FIRE);
		assertEquals("兑换失败，小金币不够", InGameMenuTest.message());
		// row 10: 铁剑 for 50 coins, twice: two pieces under their own codes
		Emu.set("GameState", "coins", 120);
		for (int i = 0; i < 10; i++)
			Emu.tap(DOWN);
		for (int i = 0; i < 2; i++) {
			// LSK confirms each exchange.
			taps(FIRE, LSK);
			assertEquals("兑换成功", InGameMenuTest.message());
		}
		assertEquals(20, Emu.getInt("GameState", "coins"));
		Hashtable<?, ?> equipped = (Hashtable<?, ?>) InGameMenuTest.field(hero, "equipped");
		assertEquals(2, equipped.size());
		// Each bought piece is keyed by its own code, stats[3] as a string, so two identical
		// swords make two entries.
		for (Object code : equipped.keySet())
			assertEquals(code, String.valueOf(((short[]) InGameMenuTest.field(equipped.get(code), "stats"))[3]));
		Emu.tap(RSK);
		assertEquals(28, Emu.getInt("FrameManager", "currentFrame"));
	}
}
