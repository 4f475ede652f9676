import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** Fighting, progress and death, played in MicroEmulator from a new game. */
public class FightTest {

	@After
	public void stop() {
		Emu.stop();
	}

	/** A new game past the prologue (the town reached), back on the first map with its monsters. */
	static Object newGame() throws Exception {
		Emu.start();
		Emu.newGame();
		// Each map change is followed by settle, which closes its messages before the next call.
		Emu.call("GameState", "changeMap", 4, (short) 40, (short) 264, 1, true);
		Emu.settle();
		Emu.call("GameState", "changeMap", 0, (short) 40, (short) 120, 1, true);
		return Emu.settle();
	}

	static Object field(Object o, String name) throws Exception {
		// Walks up the superclasses, since fields such as vals may be declared on a base class.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	static short[] vals(Object actor) throws Exception {
		return (short[]) field(actor, "vals");
	}

	static short[] props(Object actor) throws Exception {
		return (short[]) field(actor, "props");
	}

	static Object invoke(Object o, String name, Object... args) throws Exception {
		// The first match by name and argument count wins, most derived class first.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					// Plain reflection, which unboxes wrapper arguments to the parameter types.
					return m.invoke(o, args);
				}
		throw new NoSuchMethodException(name);
	}

	static Object actor(int slot) throws Exception {
		return ((Object[]) Emu.get("GameState", "actors"))[slot];
	}

	static boolean dead(Object actor) throws Exception {
		// Dead means bit 8192 is set in statusBits.
		return ((Integer) field(actor, "statusBits") & 8192) != 0;
	}

	/** Waits out the hero's knockback or fall (states 22-28, at most 3 s): a key pressed meanwhile is lost, and under load a fall takes longer, so it must not use up a budget of taps or turns */
	static void waitOutKnockdown(short[] heroProps) {
		// 50 waits of 60 ms bound it at 3 s.
		for (int w = 0; w < 50 && heroProps[3] >= 22 && heroProps[3] <= 28; w++)
			Emu.frames(60);
	}

	@Test
	public void theFirstMapSpawnsEveryKindAndAMonsterDiesToTheHerosAttacksAndDropsLoot() throws Exception {
		Object hero = newGame();
		String[] kinds = { "Hero", "Enemy", "Enemy", "Enemy", "Enemy", "PatrolUnit" };
		for (int i = 0; i < kinds.length; i++)
			assertEquals(kinds[i], actor(i).getClass().getName());
		assertEquals(38, props(actor(3))[22]); // the shooter's bullet
		assertEquals(0, vals(actor(4))[37]); // the route walker is on its route
		// 30000 hp keeps the hero alive through the whole fight.
		vals(hero)[2] = vals(hero)[3] = 30000;
		Object brawler = actor(1);
		// At most 60 swings; the hero is put back 30 left of the brawler each time, as hits and
		// knockbacks move both.
		for (int i = 0; i < 60 && !dead(brawler); i++) {
			waitOutKnockdown(props(hero));
			props(hero)[8] = (short) (props(brawler)[8] - 30);
			props(hero)[9] = props(brawler)[9];
			props(hero)[16] = 1;
			Emu.tap(-5);
		}
		assertTrue(dead(brawler));
		assertNotSame(brawler, actor(1)); // it left the scene
		assertEquals(0, vals(brawler)[2]);
		assertTrue((Integer) field(hero, "expGained") > 0);
		Vector<?> drops = (Vector<?>) Emu.get("Pet", "drops");
		boolean egg = false, coin = false;
		for (Object d : drops) {
			egg |= d.getClass().getName().equals("Pickup") && vals(d)[14] == 2;
			coin |= d.getClass().getName().equals("MoneyPickup");
		}
		assertTrue(egg && coin);
		// stepping on the loot and pressing FIRE picks it up: the egg hatches into a pet that follows
		int money = vals(hero)[10], attack = vals(hero)[6];
		// Loops until the pet exists and money rose, with the hero 3 below the brawler's last
		// spot.
		for (int i = 0; i < 30 && (field(hero, "pet") == null || vals(hero)[10] == money); i++) {
			props(hero)[8] = props(brawler)[8];
			props(hero)[9] = (short) (props(brawler)[9] + 3);
			Emu.tap(-5);
		}
		assertTrue(vals(hero)[10] > money);
		Object pet = field(hero, "pet");
		assertNotNull(pet);
		assertTrue((Boolean) field(pet, "active"));
		assertTrue(vals(hero)[6] > attack); // the pet's bonus at once
		// thirty more drops from the templates, as a dying monster makes them: the loop keeps running
		for (int i = 0; i < 30; i++)
			assertNotNull(Emu.call("GameState", "acquire", Emu.call("GameState", "findActor", i % 2), false));
		int frame = Emu.getInt("GameState", "frameCounter");
		Emu.frames(300);
		assertTrue(Emu.getInt("GameState", "frameCounter") > frame);
	}

	@Test
	public void aSkillOnKey1CostsMpAndCoolsDownAndAnEnhancedWeaponPoisons() throws Exception {
		Object hero = newGame();
		Object sword = Emu.call("Item", "createItem", (short) 0, (short) 0);
		invoke(sword, "enhance", 1);
		short[] stats = (short[]) field(sword, "stats");
		stats[7] = 100; // always procs
		stats[8] = 0; // poison
		invoke(hero, "addEquipment", sword, false);
		assertEquals(0, invoke(hero, "equip", sword));
		vals(hero)[2] = vals(hero)[3] = 30000;
		Object brawler = actor(1);
		for (int i = 0; i < 30 && !(Boolean) field(brawler, "poisoned"); i++) {
			props(hero)[8] = (short) (props(brawler)[8] - 30);
			props(hero)[9] = props(brawler)[9];
			props(hero)[16] = 1;
			Emu.tap(-5);
		}
		assertTrue((Boolean) field(brawler, "poisoned"));
		Object skill = ((Object[]) field(hero, "skills"))[0];
		// One skill point, so learn can succeed.
		vals(hero)[11] = 1;
		assertTrue((Boolean) invoke(skill, "learn"));
		for (int i = 0; i < 80 && props(hero)[3] != 0; i++) {
			waitOutKnockdown(props(hero)); // at times falls come again and again
			Emu.frames(25); // the hero stands first: a press during his attack (9) or a hit he takes is lost
		}
		int mp = vals(hero)[4];
		Emu.tap('1');
		// Key 1 casts the learned skill for 10 mp.
		assertEquals(mp - 10, vals(hero)[4]);
		int cooldown = (Integer) invoke(skill, "getCooldown");
		// Checked loosely: above 0 and below 30.
		assertTrue(cooldown > 0 && cooldown < 30);
		Emu.frames(300);
		Emu.tap('1');
		assertEquals(mp - 10, vals(hero)[4]); // still cooling down: no second cast
		assertTrue((Integer) invoke(skill, "getCooldown") < cooldown);
	}

	/** Holds 5 for a second: how many attacks the hero starts */
	static int heldAttacks(Object hero) throws Exception {
		int attacks = 0, last = -1;
		Emu.press('5');
		// 40 samples 25 ms apart, about a second; each change into states 5..7 counts as one
		// started attack.
		for (int i = 0; i < 40; i++, Emu.frames(25)) {
			int state = props(hero)[3];
			if (state != last && state >= 5 && state <= 7)
				attacks++;
			last = state;
		}
		Emu.release('5');
		// Lets the last attack end so it does not spill into the next measure.
		Emu.frames(300);
		return attacks;
	}

	@Test
	public void theSystemMenusComboSwitchDecidesWhetherAHeldAttackKeyKeepsAttacking() throws Exception {
		Object hero = newGame();
		vals(hero)[2] = vals(hero)[3] = 30000;
		assertTrue(heldAttacks(hero) > 1); // on from the start
		InGameMenuTest.openMenu();
		for (int key : new int[] { -2, -5, -2, -2, -4, -5, -5, -7, -7 }) // 系统, 连击 关, back to play
			Emu.tap(key);
		assertEquals(4, Emu.getInt("GameState", "state"));
		// With combo off, holding 5 starts exactly one attack.
		assertEquals(1, heldAttacks(hero));
	}

	@Test
	public void runningIntoAMonsterWithFireThrowsItAndItsFallHurts() throws Exception {
		Object hero = newGame();
		vals(hero)[2] = vals(hero)[3] = 30000;
		Object brawler = actor(1);
		props(hero)[8] = (short) (props(brawler)[8] - 70);
		props(hero)[9] = props(brawler)[9];
		Emu.press(-4); // double tap and hold: run
		Emu.frames(60);
		Emu.release(-4);
		Emu.frames(60);
		Emu.press(-4);
		Emu.frames(240);
		// The hero must be running, state 2, before FIRE throws.
		assertEquals(2, props(hero)[3]);
		props(hero)[8] = (short) (props(brawler)[8] - 25);
		props(hero)[9] = props(brawler)[9];
		Emu.tap(-5);
		Emu.release(-4);
		assertEquals(15, props(brawler)[3]); // thrown
		int x = props(brawler)[8];
		for (int i = 0; i < 20 && vals(brawler)[2] == vals(brawler)[3]; i++)
			Emu.frames(100);
		assertTrue(vals(brawler)[2] < vals(brawler)[3]);
		// It flew more than 20 to the right of where it was thrown.
		assertTrue(props(brawler)[8] > x + 20);
	}

	@Test
	public void aLevelUpAddsASkillPointAndTheStatsOfTheNextLevel() throws Exception {
		Object hero = newGame();
		short[] v = vals(hero);
		int points = v[11];
		invoke(hero, "addExp", field(hero, "expNeeded"));
		assertEquals(2, v[0]);
		assertEquals(points + 1, v[11]);
		assertEquals(140, v[3]); // statGrowth[0][1]: (2 * 2000 + 10000) / 100
		assertEquals(0, (int) (Integer) field(hero, "expGained"));
		// the skill-point tip comes up in the play state
		for (int i = 0; i < 30 && !"技能点".equals(Emu.get("GameState", "message")); i++)
			Emu.frames(100);
		assertEquals("技能点", Emu.get("GameState", "message"));
	}

	@Test
	public void deathOffersTheReviveThenReturnsToTheInnWithTheLosses() throws Exception {
		Object hero = newGame();
		short[] v = vals(hero);
		v[10] = 1000;
		Field exp = hero.getClass().getDeclaredField("expGained");
		exp.setAccessible(true);
		exp.set(hero, 50);
		// The hero deals 30000 to himself to die.
		invoke(hero, "takeDamage", hero, 30000);
		// Two seconds for the death and the revive offer to come up.
		Emu.frames(2000);
		// the revive offer: the payment screen, left unpaid
		assertEquals("com.garsario.channel.PaymentCanvas", Emu.current());
		PaymentTest.waitForState(2);
		// The soft key leaves the payment unpaid and leads to frame 29.
		Emu.tap(-7);
		assertEquals(29, Emu.getInt("FrameManager", "currentFrame"));
		while (Boolean.TRUE.equals(Emu.get("GameState", "showMessage")))
			Emu.tap(-5);
		Emu.tap(-5);
		assertEquals(4, Emu.getInt("GameState", "state"));
		assertEquals(4, Emu.getInt("GameState", "mapId"));
		// The losses: 1000 gold becomes 900 and 50 exp becomes 45, each a tenth lower here, and hp
		// is full again.
		assertEquals(900, v[10]);
		assertEquals(45, exp.get(hero));
		assertEquals(v[3], v[2]);
	}

	@Test
	public void aWonBattleShowsTheResultAndPaysTheChosenGold() throws Exception {
		Object hero = newGame();
		// Both flags set, so the fight is skipped and the result frame comes up.
		Emu.set("GameState", "inBattle", true);
		Emu.set("GameState", "battleOver", true);
		Emu.frames(300);
		assertEquals(17, Emu.getInt("FrameManager", "currentFrame"));
		int money = vals(hero)[10];
		while (!(Boolean) Emu.get("FrameManager", "rewardReady"))
			Emu.frames(100);
		Emu.tap(-5); // the result lines, then the reward choice: gold
		while (Emu.getInt("FrameManager", "subFrame") != 4)
			Emu.frames(100);
		Emu.tap(-5);
		// The gold choice pays 100.
		assertEquals(money + 100, vals(hero)[10]);
	}

	@Test
	public void theBettingArenaPaysSmallCoinsToTheRightGuessAndMoreOnAStreak() throws Exception {
		newGame();
		for (int round = 1; round <= 2; round++) {
			// Round 1 bets on fighter 2, round 2 on fighter 3.
			int bet = round + 1;
			// the arena keeper in town: FIRE beside him, then the fighter's number
			Emu.call("GameState", "changeMap", 4, (short) 110, (short) 200, 0, true);
			Emu.settle();
			Emu.tap(-5);
			assertEquals("竞猜老板", Emu.get("GameState", "promptText"));
			for (int i = 0; i < 20 && !(Boolean) Emu.get("GameMenu", "drawFinished"); i++)
				Emu.frames(50);
			Emu.tap('0' + bet);
			assertEquals(39, Emu.getInt("GameState", "mapId"));
			assertEquals(3, ((Vector<?>) Emu.get("GameState", "actorList")).size());
			for (int i = 1; i <= 3; i++)
				if (i != bet)
					invoke(actor(i), "applyDamage", -30000);
			int coins = Emu.getInt("GameState", "coins");
			for (int i = 0; i < 50 && Emu.getInt("GameState", "coins") == coins; i++)
				if (Boolean.TRUE.equals(Emu.get("GameState", "showMessage")))
					Emu.tap(-5); // a level-up tip: the fighters' deaths give exp
				else
					Emu.frames(200);
			// The prize is round squared: 1 coin, then 4 on the streak, 5 in all at the end.
			assertEquals("竞猜成功，获得" + round * round + "个小金币", Emu.get("GameState", "message"));
			for (int i = 0; i < 20 && (Boolean) Emu.get("GameState", "battleMode"); i++)
				Emu.tap(-5); // closes the message (and a tip): the arena ends
			assertFalse((Boolean) Emu.get("GameState", "battleMode"));
			assertEquals(4, Emu.getInt("GameState", "mapId"));
		}
		assertEquals(1 + 4, Emu.getInt("GameState", "coins"));
	}

	@Test
	public void aBetWhoseFightersAllFallEndsInTownAsALostBet() throws Exception {
		Object hero = newGame();
		Emu.call("GameState", "changeMap", 4, (short) 110, (short) 200, 0, true);
		Emu.settle();
		Field phase = hero.getClass().getDeclaredField("phase");
		phase.setAccessible(true);
		phase.setShort(hero, (short) 2); // a streak of two won bets
		Emu.tap(-5);
		for (int i = 0; i < 20 && !(Boolean) Emu.get("GameMenu", "drawFinished"); i++)
			Emu.frames(50);
		Emu.tap('1');
		assertEquals(39, Emu.getInt("GameState", "mapId"));
		for (int i = 1; i <= 3; i++)
			invoke(actor(i), "applyDamage", -30000);
		for (int i = 0; i < 50 && Emu.getInt("GameState", "mapId") == 39; i++)
			if (Boolean.TRUE.equals(Emu.get("GameState", "showMessage")))
				Emu.tap(-5); // a level-up tip: the fighters' deaths give exp
			else
				Emu.frames(200);
		assertEquals(4, Emu.getInt("GameState", "mapId"));
		assertFalse((Boolean) Emu.get("GameState", "battleMode"));
		// No coins paid, though the streak stood at 2.
		assertEquals(0, Emu.getInt("GameState", "coins"));
		assertEquals(0, phase.getShort(hero)); // lost: the streak starts again
	}
}
