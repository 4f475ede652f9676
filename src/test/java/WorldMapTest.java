import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** New game, walking the first map, walls, the camera, map changes, town mode and a scripted walk. */
public class WorldMapTest {

	@After
	public void stop() {
		Emu.stop();
	}

	static Object hero() throws Exception {
		return Emu.get("GameState", "player");
	}

	static short[] field(Object o, String name) throws Exception {
		return (short[]) o.getClass().getField(name).get(o);
	}

	/** Title, 开始游戏, the first (empty) slot, the intro skipped with 0 twice: play on map 0. */
	static void newGame() throws Exception {
		Emu.start();
		Emu.frames(300);
		Emu.tap('5');
		Emu.tap(-5);
		Emu.frames(1200);
		Emu.tap(-5);
		// State 15 is the intro, which the 0 key skips.
		assertEquals(15, Emu.getInt("GameState", "state"));
		Emu.tap('0');
		Emu.settle();
	}

	/** Holds key until the hero is on map id. */
	static void walkTo(int key, int id) throws Exception {
		Emu.press(key);
		for (int i = 0; i < 200 && Emu.getInt("GameState", "mapId") != id; i++)
			Emu.frames(20);
		Emu.release(key);
	}

	@Test
	public void newGameIntroThenPlayInThePrologue() throws Exception {
		newGame();
		assertEquals(4, Emu.getInt("GameState", "state"));
		assertEquals(0, Emu.getInt("GameState", "mapId"));
		short[] props = field(hero(), "props");
		// props[8] and props[9] hold x and y; the hero starts at (40, 120).
		assertEquals(40, props[8]);
		assertEquals(120, props[9]);
		short[] switches = (short[]) Emu.get("GameState", "switches");
		assertEquals(0, switches[44]);
		assertEquals(-1, switches[6]);
		assertEquals(999, field(hero(), "vals")[3]); // the prologue hero can't die
		short[] vals = field(hero(), "vals");
		FightTest.invoke(hero(), "takeHit", hero(), vals[2] - vals[6] + vals[7]); // a hit of exactly his HP
		// The prologue hero survives a hit of his full HP with 1 left.
		assertEquals(1, vals[2]);
		Object[] quests = (Object[]) Emu.get("Quest", "quests");
		assertEquals("潜入废城", quests[0].getClass().getField("title").get(quests[0]));
	}

	@Test
	public void wallsBlockTheCameraFollowsAndADoubleTapRuns() throws Exception {
		newGame();
		short[] props = field(hero(), "props");
		// Press, release and press again within the window make a run, with props[3] at 2.
		Emu.press(-3);
		Emu.frames(60);
		Emu.release(-3);
		Emu.frames(100);
		Emu.press(-3);
		Emu.frames(120);
		assertEquals(2, props[3]); // running
		Emu.frames(1000);
		Emu.release(-3);
		// Columns are 16 wide, so x / 16 = 1 means x is from 16 to 31.
		assertEquals(1, props[8] / 16); // stopped in column 1 by the wall column 0
		// The camera does not scroll left of 0.
		assertEquals(0, Emu.getInt("GameState", "cameraX"));
		Emu.press('6');
		// The loop stops at x 130; waitOutKnockdown keeps knockbacks from stalling it.
		for (int i = 0; i < 400 && props[8] < 130; i++) {
			FightTest.waitOutKnockdown(props); // the prologue's monsters knock him back or down
			Emu.frames(20);
		}
		Emu.release('6');
		Emu.frames(100);
		assertTrue(props[8] >= 130);
		// Past the left edge the camera trails by 104: x 130 gives cameraX 26.
		assertEquals(props[8] - 104, Emu.getInt("GameState", "cameraX"));

		Object map = Emu.get("GameState", "map");
		java.lang.reflect.Method blocked = map.getClass().getMethod("isBlocked", int.class, int.class);
		assertEquals(true, blocked.invoke(map, 8, 120)); // border wall
		assertEquals(false, blocked.invoke(map, 100, 100)); // floor
		assertEquals(false, blocked.invoke(map, 630, 120)); // the gate in the right wall
		assertEquals(true, blocked.invoke(map, 630, 40)); // the right wall above it
		assertEquals(true, blocked.invoke(map, 100, 300)); // outside the map
	}

	@Test
	public void oneHeldPressTurnsOnePageOrClosesTheBoxAndDoesNothingElse() throws Exception {
		newGame();
		// Arriving in town shows the two-page tip; the first FIRE turns one page.
		Emu.call("GameState", "changeMap", 4, (short) 110, (short) 200, 0, true);
		for (int i = 0; i < 50 && !(Boolean) Emu.get("GameMenu", "drawFinished"); i++)
			Emu.frames(100); // the score-upload tip: two pages
		Emu.tap(-5);
		assertEquals(true, Emu.get("GameState", "dialogOpen"));
		Emu.settle();
		// A long hold of FIRE or RSK acts once: the box closes, play stays in state 4 and nothing
		// further is triggered.
		for (int key : new int[] { -5, -7 }) {
			Emu.tap(-5);
			assertEquals(true, Emu.get("GameState", "dialogOpen"));
			for (int i = 0; i < 20 && !(Boolean) Emu.get("GameMenu", "drawFinished"); i++)
				Emu.frames(50);
			Emu.press(key);
			Emu.frames(150);
			Emu.release(key);
			Emu.frames(120);
			assertEquals(false, Emu.get("GameState", "dialogOpen"));
			assertEquals(4, Emu.getInt("GameState", "state"));
		}
	}

	@Test
	public void theGateLeadsToTownAndBackWithAScriptedWalk() throws Exception {
		newGame();
		// x 600 puts the hero just left of the gate at 630, so holding RIGHT soon reaches town.
		field(hero(), "props")[8] = 600;
		walkTo(-4, 4);
		assertEquals(4, Emu.getInt("GameState", "mapId"));
		Object hero = hero();
		assertTrue(hero.getClass().getField("inTown").getBoolean(hero));
		// props[6] becomes 75 in town.
		assertEquals(75, field(hero, "props")[6]);
		Object[] actors = (Object[]) Emu.get("GameState", "actors");
		assertEquals("Npc", actors[1].getClass().getName());
		assertEquals("Merchant", actors[2].getClass().getName());
		short[] switches = (short[]) Emu.get("GameState", "switches");
		assertEquals(1, switches[44]); // reaching the town ends the prologue
		assertEquals(0, switches[6]);
		// Leaving the prologue lifts the 999 in vals[3].
		assertTrue(field(hero, "vals")[3] < 999);
		Emu.frames(300);
		assertEquals(true, Emu.get("GameState", "dialogOpen")); // the score-upload tip: two pages
		Emu.tap(-5);
		Emu.tap(-5);
		assertEquals(false, Emu.get("GameState", "dialogOpen"));

		walkTo(-3, 0);
		assertEquals(0, Emu.getInt("GameState", "mapId"));
		short[] props = field(hero, "props");
		// props[3] at 100 marks the scripted walk, with one Actor chain running.
		assertEquals(100, props[3]);
		assertEquals(1, Emu.getInt("Actor", "chainCount"));
		Emu.frames(1500);
		// The walk ends at (540, 120), then control returns and the chain is empty.
		assertEquals(540, props[8]);
		assertEquals(120, props[9]);
		assertNotEquals(100, props[3]);
		assertEquals(0, Emu.getInt("Actor", "chainCount"));
	}
}
