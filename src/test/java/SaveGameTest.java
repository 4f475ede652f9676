/*
 * Tests saving and loading in the running game: returning to the title saves the hero, Continue
 * restores it, used slots refuse a new game and can be deleted, and raw save records round-trip.
 * Helpers call public methods and read public short arrays through reflection, and drive the menus
 * by keys. record joins the hero's values into one string, so a whole state can be compared before
 * and after a reload.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

/** Saving on 返回主菜单, 继续游戏, the slot screen's messages and deleting a slot. */
public class SaveGameTest {

	@After
	public void stop() {
		Emu.stop();
	}

	static Object call(Object o, String name, Object... args) throws Exception {
		// Calls the first public method with the given name and argument count; overloads with the
		// same count are not told apart, and when nothing matches, NoSuchMethodException is
		// thrown.
		for (Method m : o.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
				return m.invoke(o, args);
		throw new NoSuchMethodException(name);
	}

	static short[] field(Object o, String name) throws Exception {
		// Works only for public fields typed short[]; any other type fails the cast.
		return (short[]) o.getClass().getField(name).get(o);
	}

	/** In play: soft key, menu entry 系统 (down, fire), 返回主菜单 (the sixth row) and confirm. */
	static void backToTitle() throws Exception {
		// LSK opens the in-game menu, and the frame waits let each screen appear before the next
		// key. Four DOWN presses from the first row reach the sixth, and the two FIRE presses
		// choose it and confirm.
		Emu.tap(-6);
		Emu.frames(1200);
		Emu.tap(-2);
		Emu.tap(-5);
		Emu.frames(1200);
		for (int i = 0; i < 4; i++)
			Emu.tap(-2);
		Emu.tap(-5);
		Emu.tap(-5);
		Emu.frames(1000);
		assertEquals(1, Emu.getInt("GameState", "state"));
	}

	/** From the main menu: menu entry 0 (开始游戏) or 1 (继续游戏), then the slot screen. */
	static void slots(int entry) throws Exception {
		// Sets the selection directly instead of moving to it, then FIRE opens the slot screen.
		Emu.set("GameMenu", "selectedIndex", entry);
		Emu.tap(-5);
		Emu.frames(1200);
	}

	/** The hero's records that the status, bag, skill and shop screens read, and the pet's kind. */
	static String record(Object hero) throws Exception {
		Object pet = FightTest.field(hero, "pet"), skill = ((Object[]) FightTest.field(hero, "skills"))[0];
		StringBuilder s = new StringBuilder();
		for (Object o : new Object[] { field(hero, "vals"), FightTest.field(hero, "gold"), FightTest.field(hero, "expGained"),
				FightTest.field(hero, "expNeeded"), FightTest.field(hero, "equipStats"), ((boolean[]) FightTest.field(hero, "flags"))[9],
				FightTest.field(skill, "learned"), Emu.get("Hero", "skillSlots"), field(pet, "props")[2], field(pet, "vals"),
				((Hashtable<?, ?>) FightTest.field(hero, "companions")).size() })
			s.append(o instanceof short[] ? Arrays.toString((short[]) o) : o).append(' ');
		return s.toString();
	}

	@Test
	public void returnToTitleSavesAndContinueRestoresTheGameAndABetContinuesInTown() throws Exception {
		WorldMapTest.newGame();
		Object hero = Emu.get("GameState", "player");
		call(hero, "gainGold", 1234);
		call(hero, "addExp", 500);
		call(hero, "addExp", 22);
		// Type 0, indexes 0 and 1, are both equipped, and equip returns 0 for each.
		for (short id = 0; id < 2; id++) { // two pieces of the 勇者 set
			Object piece = Emu.call("Item", "createItem", (short) 0, id);
			call(hero, "addEquipment", piece, false);
			assertEquals(0, call(hero, "equip", piece));
		}
		call(hero, "addConsumable", Emu.call("Item", "createItem", (short) 1, (short) 0), false);
		Object pet = Emu.call("Pet", "create", 1);
		call(hero, "addPet", pet);
		call(hero, "switchPet", pet);
		field(hero, "props")[8] = 600;
		WorldMapTest.walkTo(-4, 4);
		field(hero, "props")[8] = 150;
		Emu.settle(); // closes the tips
		// skill 0 learned with the level's point, then set on key 3
		InGameMenuTest.openMenu();
		Emu.tap(-4);
		Emu.tap(-5);
		Emu.tap(-5);
		Emu.tap(-2);
		Emu.tap(-5);
		assertEquals("技能已开启，设置快捷键后方可使用", InGameMenuTest.message());
		Emu.tap(-5);
		InGameMenuTest.taps(-2, 2);
		Emu.tap(-5);
		Emu.tap(-2);
		Emu.tap(-5);
		assertEquals("设置成功", InGameMenuTest.message());
		InGameMenuTest.taps(-7, 3);
		field(hero, "vals")[2] -= 20; // hurt: Continue keeps the HP
		String before = record(hero);
		assertEquals(2, field(hero, "vals")[0]);
		// The hero has 1234 gold and 22 experience into level 2 (522 gained), a set count of 2
		// from the two pieces, the flag and the learned skill both true, the shortcut slots, and
		// pet kind 1.
		assertTrue(before, before.contains(" 1234 22 ") && before.contains(" [2, 0, 0, 0, 0, 0, 0, 0] true true [-1, 11, 13, 14] 1 "));
		// a bet at the arena keeper: the closed room of map 39
		Emu.call("GameState", "changeMap", 4, (short) 110, (short) 200, 0, true);
		Emu.settle();
		Emu.tap(-5);
		for (int i = 0; i < 20 && !(Boolean) Emu.get("GameMenu", "drawFinished"); i++)
			Emu.frames(50);
		// Key 1 takes the bet once the keeper's text has finished drawing.
		Emu.tap('1');
		assertEquals(39, Emu.getInt("GameState", "mapId"));

		// The save happens while the hero is in map 39, yet Continue must bring the hero back to
		// town.
		backToTitle();
		assertNull(Emu.get("GameState", "player"));
		assertEquals("存档1&等级 2", ((String[]) Emu.get("SaveManager", "slotNames"))[0]);
		slots(1);
		Emu.tap(-5);
		assertEquals(4, Emu.getInt("GameState", "state"));
		assertEquals(4, Emu.getInt("GameState", "mapId"));
		hero = Emu.get("GameState", "player");
		assertTrue(hero.getClass().getField("inTown").getBoolean(hero));
		short[] props = field(hero, "props");
		// Continue places the hero at 120,160 in town, not in the arena room.
		assertEquals(120, props[8]);
		assertEquals(160, props[9]);
		assertEquals(before, record(hero));
		short[] vals = field(hero, "vals");
		assertEquals(1234, vals[10]);
		assertTrue(((Hashtable<?, ?>) hero.getClass().getField("bag").get(hero)).containsKey("4096"));
		// vals[22] gives the key of the worn piece in equipped.
		Object worn = ((Hashtable<?, ?>) hero.getClass().getField("equipped").get(hero)).get(String.valueOf(vals[22]));
		assertEquals(1, field(worn, "stats")[6]);
		assertEquals(1, ((short[]) Emu.get("GameState", "switches"))[44]);
		// out of town the pet follows and key 3 casts the skill
		Emu.call("GameState", "changeMap", 0, (short) 40, (short) 120, 1, true);
		Emu.settle();
		assertTrue((Boolean) FightTest.field(FightTest.field(hero, "pet"), "active"));
		int mp = vals[4];
		Emu.tap('3');
		// Key 3 casts the skill set earlier, which costs 10 MP.
		assertEquals(mp - 10, vals[4]);
	}

	@Test
	public void usedSlotsRefuseANewGameAndDeleteOnZero() throws Exception {
		Emu.start();
		Emu.frames(300);
		Emu.tap('5');
		slots(1);
		Emu.tap(-5);
		// Continue on an empty slot shows this message, and RSK then returns to the main menu.
		assertEquals("当前存档为空！", Emu.get("GameState", "message"));
		Emu.tap(-5);
		Emu.tap(-7);
		assertEquals(0, Emu.getInt("GameMenu", "state"));

		// Saves a new game into slot 2 through calls, then releases it and returns to state 1, so
		// the slot screen shows slot 2 as used.
		Emu.call("GameState", "startNewGame");
		Emu.call("SaveManager", "save", 2);
		Emu.call("GameState", "releaseGame");
		Emu.call("GameState", "setState", 1);
		slots(0);
		// DOWN moves to the second slot, the used one.
		Emu.tap(-2);
		Emu.tap(-5);
		assertEquals("此存档已经使用！", Emu.get("GameState", "message"));
		Emu.tap(-5);
		// Key 0 asks to delete the slot; FIRE confirms, which clears both its name and its record.
		Emu.tap('0');
		assertEquals("确认删除该存档?", Emu.get("FrameManager", "message"));
		Emu.tap(-5);
		assertEquals("空存档", ((String[]) Emu.get("SaveManager", "slotNames"))[1]);
		assertNull(((Object[]) Emu.get("SaveManager", "slots"))[1]);
	}

	@Test
	public void recordsRoundTripAndAMissingRecordChangesNothing() throws Exception {
		Emu.start();
		Emu.frames(300);
		Emu.call("GameState", "startNewGame");
		((short[]) Emu.get("GameState", "switches"))[44] = 1;
		Object potion = Emu.call("Item", "createItem", (short) 1, (short) 0);
		Emu.call("GameMenu", "storeConsumable", potion, 3);
		// Saves slot 3 with switch 44 set and three potions in the depot, then clears both so that
		// only loading can bring them back.
		Emu.call("SaveManager", "save", 3);
		((short[]) Emu.get("GameState", "switches"))[44] = 0;
		((Hashtable<?, ?>) Emu.get("GameMenu", "depotItems")).clear();
		// Loads two records: the one keyed by slot number 3 and a second one with key 1.
		Emu.call("SaveManager", "load", "RMS_SJL_SEN", 3);
		Emu.call("SaveManager", "load", "RMS_SJL_PUB", 1);
		assertEquals(1, ((short[]) Emu.get("GameState", "switches"))[44]);
		assertEquals(3, Emu.getInt("GameState", "saveSlot"));
		Object stored = ((Hashtable<?, ?>) Emu.get("GameMenu", "depotItems")).get("4096");
		assertEquals(3, field(stored, "stats")[2]);

		// Loading slot 2, which holds no record, leaves saveSlot at 3.
		Emu.call("SaveManager", "load", "RMS_SJL_SEN", 2);
		assertEquals(3, Emu.getInt("GameState", "saveSlot"));
	}
}
