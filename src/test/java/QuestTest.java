import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class QuestTest {

	@Test
	public void loadsRecordsAndDescribesRewards() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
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
		assertEquals(-32768, quest.rewardType2);
		assertEquals("任务简介:|去找村长|任务奖励:|经验值+100|小红药 * 2|铁剑 * 1|", quest.describe());
		assertEquals("任务简介:|s|任务奖励:|没有奖励!", Quest.quests[5].describe());
	}
}
