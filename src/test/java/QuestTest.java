/*
 * Tests quests in the running game and loading them from a binary record stream. The first test
 * walks a new hero to the innkeeper and checks the dialog and the hero's values after each talk.
 * The second writes records with DataOutputStream in the order Quest.load reads them, then checks
 * the loaded fields and the describe text.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.After;
import org.junit.Test;

public class QuestTest {

	@After
	public void stop() {
		Emu.stop();
	}

	/** A new game, the gate to the town, FIRE beside the innkeeper: the first quest is done (the town is reached) and paid once, then the second quest. */
	@Test
	public void theInnkeeperPaysTheFirstQuestOnceThenGivesTheSecond() throws Exception {
		WorldMapTest.newGame();
		WorldMapTest.field(WorldMapTest.hero(), "props")[8] = 600;
		WorldMapTest.walkTo(-4, 4);
		Object hero = Emu.settle();
		short[] props = WorldMapTest.field(hero, "props"), vals = WorldMapTest.field(hero, "vals");
		java.util.Hashtable<?, ?> equipment = (java.util.Hashtable<?, ?>) hero.getClass().getField("equipped").get(hero);
		assertEquals(1, vals[0]);
		assertEquals(0, vals[10]);
		assertEquals(0, equipment.size());
		// Holds RIGHT until x reaches 60, at most 100 polls of 20 frames each, which places the
		// hero beside the innkeeper.
		Emu.press(-4);
		for (int i = 0; i < 100 && props[8] < 60; i++)
			Emu.frames(20);
		Emu.release(-4);
		String[] texts = { "任务完成!\n任务简介:\n穿过城外的荒野，找到城里的旅馆落脚。\n任务奖励:\n经验值+100\n金钱+200\n铁剑 * 1\n",
				"任务简介:\n在城里打听老爹的消息。\n任务奖励:\n经验值+300\n金钱+500\n" };
		// Level, gold and equipment count are checked after both talks, so the first quest's
		// reward must be paid only once.
		for (String text : texts) {
			Emu.tap(-5);
			assertEquals("旅馆老板", Emu.get("GameState", "promptText"));
			assertEquals(text, Emu.get("GameState", "dialogText"));
			Emu.settle(); // the pages of the speaker box, then the level-up tip
			assertEquals(2, vals[0]); // 100 exp: level 2
			assertEquals(200, vals[10]);
			assertEquals(1, equipment.size());
		}
	}

	@Test
	public void loadsRecordsAndDescribesRewards() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// A count of 2, then two records whose id bytes, 3 and 5, put them at those indexes of
		// Quest.quests.
		out.writeShort(2);
		out.writeByte(3);
		out.writeByte(0);
		out.writeUTF("初到小镇");
		out.writeUTF("去找村长");
		out.writeUTF("");
		out.writeUTF("");
		out.writeByte(1);
		out.writeShort(9);
		out.writeByte(0);
		out.writeShort(100);
		out.writeByte(0);
		out.writeByte(1);
		out.writeShort(0);
		out.writeShort(2);
		out.writeByte(1);
		out.writeShort(0);
		out.writeShort(1);
		out.writeByte(5);
		out.writeByte(0);
		out.writeUTF("t");
		out.writeUTF("s");
		out.writeUTF("");
		out.writeUTF("");
		out.writeInt(0);
		Quest.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

		Quest quest = Quest.quests[3];
		assertEquals("初到小镇", quest.title);
		// A reward slot that the record leaves empty keeps -32768, Short.MIN_VALUE.
		assertEquals(-32768, quest.rewardType2);
		assertEquals("任务简介:|去找村长|任务奖励:|经验值+100|小红药 * 2|铁剑 * 1|", quest.describe());
		// A record with no rewards describes as 没有奖励! after the reward heading.
		assertEquals("任务简介:|s|任务奖励:|没有奖励!", Quest.quests[5].describe());
	}
}
