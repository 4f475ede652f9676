import static org.junit.Assert.*;

import java.lang.reflect.Method;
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
		for (Method m : o.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
				return m.invoke(o, args);
		throw new NoSuchMethodException(name);
	}

	static short[] field(Object o, String name) throws Exception {
		return (short[]) o.getClass().getField(name).get(o);
	}

	/** In play: soft key, menu entry 系统 (down, fire), 返回主菜单 (the sixth row) and confirm. */
	static void backToTitle() throws Exception {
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
		Emu.set("GameMenu", "selectedIndex", entry);
		Emu.tap(-5);
		Emu.frames(1200);
	}

	@Test
	public void returnToTitleSavesAndContinueRestoresTheGame() throws Exception {
		WorldMapTest.newGame();
		Object hero = Emu.get("GameState", "player");
		call(hero, "addMoney", 1234);
		call(hero, "addExp", 500);
		Object sword = Emu.call("Item", "createItem", (short) 0, (short) 0);
		call(hero, "addEquipment", sword, false);
		assertEquals(0, call(hero, "equip", sword));
		call(hero, "addItem", Emu.call("Item", "createItem", (short) 1, (short) 0), false);
		field(hero, "props")[8] = 600;
		WorldMapTest.walkTo(-4, 4);
		field(hero, "props")[8] = 150;
		Emu.settle(); // closes the tips
		short[] vals = field(hero, "vals").clone();
		assertEquals(2, vals[0]);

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
		assertEquals(150, props[8]);
		assertEquals(264, props[9]);
		assertArrayEquals(vals, field(hero, "vals"));
		assertEquals(1234, vals[10]);
		assertTrue(((Hashtable<?, ?>) hero.getClass().getField("bag").get(hero)).containsKey("4096"));
		Object worn = ((Hashtable<?, ?>) hero.getClass().getField("equipped").get(hero)).get(String.valueOf(vals[22]));
		assertEquals(1, field(worn, "stats")[6]);
		assertEquals(1, ((short[]) Emu.get("GameState", "switches"))[44]);
	}

	@Test
	public void usedSlotsRefuseANewGameAndDeleteOnZero() throws Exception {
		Emu.start();
		Emu.frames(300);
		Emu.tap('5');
		slots(1);
		Emu.tap(-5);
		assertEquals("当前存档为空！", Emu.get("GameState", "message"));
		Emu.tap(-5);
		Emu.tap(-7);
		assertEquals(0, Emu.getInt("GameMenu", "state"));

		Emu.call("GameState", "startNewGame");
		Emu.call("SaveManager", "save", 2);
		Emu.call("GameState", "releaseGame");
		Emu.call("GameState", "setState", 1);
		slots(0);
		Emu.tap(-2);
		Emu.tap(-5);
		assertEquals("此存档已经使用！", Emu.get("GameState", "message"));
		Emu.tap(-5);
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
		Emu.call("GameMenu", "registerLaw", potion, 3);
		Emu.call("SaveManager", "save", 3);
		((short[]) Emu.get("GameState", "switches"))[44] = 0;
		((Hashtable<?, ?>) Emu.get("GameMenu", "lawTable")).clear();
		Emu.call("SaveManager", "load", "RMS_SJL_SEN", 3);
		Emu.call("SaveManager", "load", "RMS_SJL_PUB", 1);
		assertEquals(1, ((short[]) Emu.get("GameState", "switches"))[44]);
		assertEquals(3, Emu.getInt("GameState", "saveSlot"));
		Object stored = ((Hashtable<?, ?>) Emu.get("GameMenu", "lawTable")).get("4096");
		assertEquals(3, field(stored, "stats")[2]);

		Emu.call("SaveManager", "load", "RMS_SJL_SEN", 2);
		assertEquals(3, Emu.getInt("GameState", "saveSlot"));
	}
}
