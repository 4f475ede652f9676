/*
 * Checks how Item is built from its tables by type and index, its describe text, the
 * dash-separated stat strings it parses and rolls, enhancement and chest contents. Every test
 * builds items through Item.createItem, so the expected values depend on the fixed rows of
 * ItemTable.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ItemTest {

	@Test
	public void createdItemTakesItsRowFromTheTables() {
		Item sword = Item.createItem((short) 0, (short) 0);
		// The code packs the type above bit twelve and the index below it, so type 0, index 0
		// gives 0, and type 1, index 2 gives 4096 + 2 = 4098.
		assertEquals(0 << 12 | 0, sword.getCode());
		assertEquals("铁剑", sword.getName());
		assertEquals(12, sword.getStatArray()[4]);
		assertEquals(100, sword.getPrice());
		Item potion = Item.createItem((short) 1, (short) 2);
		assertEquals(1 << 12 | 2, potion.getCode());
		assertEquals("中红药", potion.getName());
		assertEquals(0, potion.getSubtype());
	}

	@Test
	public void describeListsLevelAndSetPieces() {
		Item sword = Item.createItem((short) 0, (short) 0);
		String text = sword.describe(true);
		assertTrue(text, text.startsWith("需要等级1"));
		assertTrue(text, text.indexOf(GameText.extraStatNames[0] + " x 1") >= 0);
		// Setting the set string directly changes the count that describe reports: position 2 now
		// holds 2, so the line for extraStatNames[2] reads "x 2".
		sword.extraAttributes = "0-0-2-0-0-0-0-0-";
		assertTrue(sword.describe(true).indexOf(GameText.extraStatNames[2] + " x 2") >= 0);
	}

	@Test
	public void setCodeParsing() {
		short[] counts = Item.parseStats("0-1-0-0-0-1-0-0-");
		assertArrayEquals(new short[] { 0, 1, 0, 0, 0, 1, 0, 0 }, counts);
		// a last value without its dash is not read
		assertArrayEquals(new short[] { 3, 0, 0, 0, 0, 0, 0, 0 }, Item.parseStats("3-4"));
		// A null set code gives the empty string rather than throwing.
		assertEquals("", Item.getSetCode(null));
		// Twenty random rolls are sampled, and each parsed result must total at most 2 and leave
		// the eighth slot at zero.
		for (int i = 0; i < 20; i++) {
			short[] rolled = Item.parseStats(Item.rollStatString());
			int sum = 0;
			for (int j = 0; j < rolled.length; j++) {
				sum += rolled[j];
			}
			assertTrue(sum <= 2 && rolled[7] == 0);
		}
	}

	@Test
	public void enhanceScalesEveryStatButSpeedAndGivesWeaponsAnEffect() {
		Item boots = Item.createItem((short) 0, (short) 9);
		boots.enhance(0);
		int bonus = boots.stats[7];
		// stats[7] holds the rolled bonus percent, from 50 to 90, and base stat 5 scales as 5 *
		// (bonus + 100) / 100 in integer division; a bonus of 60 gives 5 * 160 / 100 = 8.
		assertTrue(bonus >= 50 && bonus < 91);
		assertEquals(5 * (bonus + 100) / 100, boots.baseStats[5]);
		assertEquals(2, boots.baseStats[7]);
		assertEquals(0, boots.stats[9]);
		Item sword = Item.createItem((short) 0, (short) 5);
		sword.enhance(3);
		// A weapon enhanced with 3 gets an effect kind from 0 to 2 and the fixed values 20 and 11
		// at indexes 9 and 10, while the boots keep 0 at index 9.
		assertTrue(sword.stats[8] >= 0 && sword.stats[8] < 3);
		assertEquals(20, sword.stats[9]);
		assertEquals(11, sword.stats[10]);
		assertTrue(sword.describe(true).indexOf("除移动速率外所有属性额外都加成了" + sword.stats[7]) >= 0);
		// the shared table row is untouched
		assertEquals(30, ItemTable.weaponStatTable[5][4]);
	}

	@Test
	public void boxContentsComeInItemWeaponGemOrder() {
		Item[] box = Item.getBoxContents((byte) 6);
		// There is one piece for each entry of the box's three table rows, with items first and
		// gems last, so the final piece has type 2.
		assertEquals(ItemTable.boxItems[6].length + ItemTable.boxWeapons[6].length + ItemTable.boxGems[6].length, box.length);
		assertEquals(1, box[0].getType());
		assertEquals(2, box[box.length - 1].getType());
		assertEquals("防御石", box[box.length - 2].getName());
	}
}
