/**
 * Models one game object whose kind (weapon, item or gem) and table id sit in stats, and answers
 * name, price, rank, level and description queries by looking up that id in the ItemTable arrays
 * for its kind. createItem is the factory: it fills the kind, id and packed code and copies the
 * table's base stat row into baseStats. enhance later scales baseStats in place and records the
 * bonus and, for ordinary weapons, a random effect in stats[7] to stats[10]; describe reads those
 * same slots back into display text. Extra attributes travel as a dash-separated number string
 * that parseStats decodes and rollStatString creates.
 */
public final class Item {

	/**
	 * 道具状态: [0]类型 [1]编号 [3]类型与编号合成的编码 [7]强化加成百分比 [8]附加攻击效果 [9]毒持续时间 [10]冰冻持续时间
	 */
	public short[] stats;

	/**
	 * Dash-separated count string in the same form rollStatString builds; when null or empty,
	 * describeExtraStats and getSetCode fall back to the category code from the table.
	 */
	public String extraAttributes;

	/**
	 * Per-instance copy of the table stat row, filled by createItem for weapons and items and left
	 * all zeros for gems; enhance scales it, so two weapons of the same id can hold different
	 * values.
	 */
	public short[] baseStats;

	//----------常量定义----------
	private final static int[][] enhanceBonuses = { { 50, 41 }, { 40, 41 }, {
			30, 31 }, { 30, 21 }, { 30, 26 }, { 30, 31 } };
	final private static String[] gemNames = { "攻击石", "防御石", "暴击石", "宝箱之石" };
	final private static String[] gemStats = { "攻击力", "防御力", "暴击率", "宝箱等级" };
	final private static String[] gemEffects = { "攻击+10%", "防御+4", "暴击+2%", "宝箱升一级" };
	private final static String[] upgradeMessages = {
			"该武器已到顶级,不能升级了.",
			"宝石不足,不能升级.",
			"恭喜你,升级成功了!"
			};

	/**
	 * Both arrays get 12 slots, so createItem's arraycopy needs table rows with at least 12
	 * entries.
	 */
	public Item() {
		this.stats = new short[12];
		this.extraAttributes = "";
		this.baseStats = new short[12];
	}

	public final short getType() {
		return stats[0];
	}

	/**
	 * Reads each number that ends with a dash, so "0-1-0-0-0-1-0-0-" gives {0,1,0,0,0,1,0,0}; text
	 * after the last dash is dropped, a string with no dash gives all zeros, and a non-numeric
	 * field throws NumberFormatException.
	 */
	public static short[] parseStats(String extraStats) {
		short[] ret = new short[8];
		int index = 0;
		String s = extraStats;
		int pos = s.indexOf("-");
		while (pos != -1) {
			ret[index] = (short) Integer.parseInt(s.substring(0, pos));
			s = s.substring(pos + 1, s.length());
			pos = s.indexOf("-");
			index++;
		}
		return ret;
	}

	public final short getId() {
		return stats[1];
	}

	public final String getName() {
		StringBuffer itemname = new StringBuffer();
		switch (stats[0]) {
		case 0:// 武器
			itemname.append(ItemTable.weaponInfo[stats[1]][0]);
			break;

		case 1:// 道具
			itemname.append(ItemTable.itemInfo[stats[1]][0]);
			break;

		case 2:// 宝石
			itemname.append(ItemTable.gemInfo[stats[1]][0]);
			break;

		default:
			itemname.append("未命名");
		}

		return itemname.toString();
	}

	private String getDescription() {
		switch (stats[0]) {
		case 0:
			return ItemTable.weaponInfo[stats[1]][1];

		case 1:
			return ItemTable.itemInfo[stats[1]][1];

		case 2:
			return ItemTable.gemInfo[stats[1]][1];
		}

		return "无描述";
	}

	/**
	 * Weapons and items only; each nonzero count becomes "name x count", with a "&" before it when
	 * linebreak is set and with no separator otherwise.
	 */
	private String describeExtraStats(boolean linebreak) {
		if ((this.stats[0] != 0) && (this.stats[0] != 1)) {
			return "";
		}
		StringBuffer description = new StringBuffer();
		String tempCode = "";
		if ((this.extraAttributes == null)
				|| (this.extraAttributes.equals(""))) {
			tempCode = this.getCategoryCode();
		} else {
			tempCode = this.extraAttributes;
		}
		short[] extraStats = parseStats(tempCode);
		for (int i = 0; i < extraStats.length; i++) {
			if (extraStats[i] != 0) {
				if (linebreak) {
					description.append("&");
				}
				description.append(GameText.extraStatNames[i] + " x " + extraStats[i]);
			}
		}
		return description.toString();
	}

	public final String getCategoryCode() {
		switch (stats[0]) {
		case 0:
			return ItemTable.weaponInfo[stats[1]][2];

		case 1:
			return ItemTable.itemInfo[stats[1]][2];

		case 2:
			return ItemTable.gemInfo[stats[1]][2];
		}

		return "无描述";
	}

	/**
	 * Gems keep their price in column 6 of gemData, while weapons and items use column 1.
	 */
	public final short getPrice() {
		switch (stats[0]) {
		case 0:
			return ItemTable.weaponData[stats[1]][1];

		case 1:
			return ItemTable.itemData[stats[1]][1];

		case 2:
			return ItemTable.gemData[stats[1]][6];
		}

		return -1;
	}

	/**
	 * 返回类型的种类
	 */
	public final short getSubtype() {
		switch (stats[0]) {
		case 0:
			return ItemTable.weaponData[stats[1]][3];

		case 1:
			return ItemTable.itemData[stats[1]][3];

		case 2:
			return ItemTable.gemData[stats[1]][1];
		}

		return -1;
	}

	public final short getRank() {
		switch (stats[0]) {
		case 0:
			return ItemTable.weaponData[stats[1]][0];

		case 1:
			return ItemTable.itemData[stats[1]][0];

		case 2:
			return ItemTable.gemData[stats[1]][0];

		// Kind 3 has no table, so it reports rank 0 rather than the -1 returned for unknown kinds.
		case 3:
			return 0;
		}

		return -1;
	}

	/**
	 * Two different instances count as equal whenever getName matches, even if their ids,
	 * enhancement or extra attributes differ.
	 */
	public final boolean equals(Object other) {

		if (!(other instanceof Item)) {
			return false;
		}
		if (this != other) {
			if (getName().equals(((Item) other).getName())) {
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * The argument is ignored; the level comes only from column 2 of the kind's data table.
	 */
	public final short getRequiredLevel(int i) {
		switch (stats[0]) {
		case 0:
			return ItemTable.weaponData[stats[1]][2]; // 武器需要等级

		case 1:
			return ItemTable.itemData[stats[1]][2]; // 道具需要等级

		case 2:
			return ItemTable.gemData[stats[1]][2]; // 宝石需要等级
		}

		return -1;
	}

	/**
	 * Weapons return their own possibly enhanced baseStats, but items and gems return the shared
	 * table row itself, so writing into it changes that id for every instance.
	 */
	public final short[] getStatArray() {
		switch (stats[0]) {
		case 0:
			return baseStats; // 武器属性

		case 1:
			return ItemTable.itemStatTable[stats[1]]; // 道具属性

		case 2:
			return ItemTable.gemStatTable[stats[1]]; // 宝石属性
		}

		return null;
	}

	public static Item createItem(short typeID, short itemID) {
		Item newItem = new Item();
		newItem.stats[0] = typeID;
		newItem.stats[1] = itemID;

		// Packs kind into the high bits and id into the low 12 bits; kind 1 with id 5 gives 4096|5
		// = 4101, which getCode returns.
		newItem.stats[3] = (short) (typeID << 12 | itemID);
		if (newItem.stats[0] == 0) {
			System
					.arraycopy(ItemTable.weaponStatTable[newItem.stats[1]], 0,
							newItem.baseStats, 0, newItem.baseStats.length);
			newItem.stats[4] = 1;
			newItem.stats[5] = 10;
		} else if (newItem.stats[0] == 1) {
			System
					.arraycopy(ItemTable.itemStatTable[newItem.stats[1]], 0,
							newItem.baseStats, 0, newItem.baseStats.length);
			newItem.stats[4] = 1;
			newItem.stats[5] = 6;
		}
		return newItem;
	}

	public final short getCode() {
		return stats[3];
	}

	public static final boolean isSameKind(Item item1, Item item2) {
		return item1.getName().equals(item2.getName());
	}

	/**
	 * The grade indexes all three box tables; the result lists items first, then weapons, then
	 * gems, so its length is the sum of the three row lengths.
	 */
	public static final Item[] getBoxContents(byte grade) {

		int num_weapons = ItemTable.boxWeapons[grade].length;
		int num_items = ItemTable.boxItems[grade].length;
		int num_gems = ItemTable.boxGems[grade].length;
		Item[] contents = new Item[num_weapons + num_items + num_gems];
		int counter = 0;
		for (int i = 0; i < num_items; i++) {
			contents[counter++] = createItem((short) 1, ItemTable.boxItems[grade][i]);
		}
		for (int i = 0; i < num_weapons; i++) {
			contents[counter++] = createItem((short) 0, ItemTable.boxWeapons[grade][i]);
		}
		for (int i = 0; i < num_gems; i++) {
			contents[counter++] = createItem((short) 2, ItemTable.boxGems[grade][i]);
		}

		return contents;
	}

	/**
	 * 得到该道具的描述
	 */
	final String describe(boolean linebreak) {

		StringBuffer description = new StringBuffer();

		switch (stats[0]) {
		case 0://武器
			if (linebreak) {
				description.append("需要等级");
				description.append(getRequiredLevel(2));
				if (stats[7] != 0) {
					description.append("&除移动速率外所有属性额外都加成了");
					description.append(stats[7]);
					description.append("%");
					// Only ordinary weapons (subtype 0) list an effect, matching the case where
					// enhance rolls stats[8].
					if (ItemTable.weaponData[stats[1]][3] == 0) {// 普通武器
						switch (stats[8]) {
						case 0:// 毒状态
							description.append("&附加毒效果,使敌人受到持续伤害,触发几率:");
							description.append(stats[7]);
							description.append("%");
							description.append("&持续时间:");
							description.append(stats[9]);
							description.append("秒");
							description.append("&每秒伤害:");
							// Per-second poison damage is baseStats[4] scaled by the bonus percent
							// with a floor of 1: 30 damage and a 3% bonus give 90/100 = 0, shown
							// as 1.
							description
									.append(((baseStats[4] * stats[7] / 100) == 0) ? 1
											: (baseStats[4]
													* stats[7] / 100));
							break;
						case 1:// 爆破
							description.append("&附加爆炸效果,瞬间对敌人造成高额伤害,触发几率:");
							description.append(stats[7]);
							description.append("&造成");
							// The shift doubles the stored damage, so 30 shows as 60.
							description.append((baseStats[4] << 1));
							description.append("点伤害.");
							break;
						case 2:// 冰冻
							description.append("&附加冰冻效果,一定几率使敌人冰冻,触发几率:");
							description.append(stats[7]);
							description.append("&持续时间:");
							description.append(stats[10]);
							description.append("秒");
							description.append("&每秒伤害:");
							// Unlike poison there is no floor here, so a small product shows as 0.
							description
									.append(((baseStats[4] * stats[7] / 100)));
							break;
						}
					}
				}
				description.append("&");
				description.append(getDescription());
				description.append("&");
				description.append("最终作用效果会受经脉影响");

			} else {
				// The single-line form starts with the name and separates parts with spaces, where
				// the multi-line form uses "&".
				description.append(getName());
				description.append("  需要等级");
				description.append(getRequiredLevel(2));
				if (stats[7] != 0) {
					description.append("  除移动速率外所有属性额外都加成了");
					description.append(stats[7]);
					description.append("%");
					if (ItemTable.weaponData[stats[1]][3] == 0) {// 普通武器
						switch (stats[8]) {
						case 0:// 毒状态
							description.append("  附加毒效果,使敌人受到持续伤害,触发几率:");
							description.append(stats[7]);
							description.append("%");
							description.append("  持续时间:");
							description.append(stats[9]);
							description.append("秒");
							description.append("  每秒伤害:");
							description
									.append((baseStats[4] * stats[7] / 100) == 0 ? 1
											: (baseStats[4]
													* stats[7] / 100));
							break;
						case 1:// 爆破
							description.append("  附加爆炸效果,瞬间对敌人造成高额伤害,触发几率:");
							description.append(stats[7]);
							description.append("  造成");
							description.append((baseStats[4] << 1));
							description.append("点伤害.");
							break;
						case 2:// 冰冻
							description.append("  附加冰冻效果,一定几率使敌人冰冻,触发几率:");
							description.append(stats[7]);
							description.append("  持续时间:");
							description.append(stats[10]);
							description.append("秒");
							description.append("  每秒伤害:");
							description
									.append((baseStats[4] * stats[7] / 100));
							break;
						}
					}
				}
				description.append(" ");
				description.append(getDescription());
			}

			description.append(describeExtraStats(linebreak));

			break;

		case 1:// 道具
			switch (getSubtype()) {
			case 1:
			case 4:
				description.append(getName());
				description.append("  ");
				description.append(getDescription());
				break;

			case 2:// 宝箱
				if (linebreak) {
					description.append("&开启此宝箱将随机获取下列物品中的一个:");
					// The category code string is parsed as the box grade and used both to list
					// possible contents and to index enhanceBonuses.
					Item[] newItems = Item.getBoxContents((byte) Integer
							.parseInt(getCategoryCode()));
					for (int i = 0; i < newItems.length; i++) {
						description.append("& ");
						description.append(newItems[i].getName());
					}
					description.append("& 并且,除移动速率外所有属性额外加成");
					// Shows the bonus range as base to base plus spread; for grade 1 that prints
					// 40% to 81%.
					description
							.append(enhanceBonuses[Integer
									.parseInt(getCategoryCode())][0]);
					description.append("%到");
					description
							.append(enhanceBonuses[Integer
									.parseInt(getCategoryCode())][0]
									+ enhanceBonuses[Integer
											.parseInt(getCategoryCode())][1]);
					description.append("%");
					description.append("&");
					description.append(getDescription());
				} else {
					description.append("开启此宝箱将随机获取下列物品中的一个:");
					Item[] newItems = Item.getBoxContents((byte) Integer
							.parseInt(getCategoryCode()));
					for (int i = 0; i < newItems.length; i++) {
						description.append("  ");
						description.append(newItems[i].getName());
					}
					description.append("& 并且,除移动速率外所有属性额外加成");
					description
							.append(enhanceBonuses[Integer
									.parseInt(getCategoryCode())][0]);
					description.append("%到");
					description
							.append(enhanceBonuses[Integer
									.parseInt(getCategoryCode())][0]
									+ enhanceBonuses[Integer
											.parseInt(getCategoryCode())][1]);
					description.append("%");
					description.append(" ");
					description.append(getDescription());
				}
				break;

			default:
				description.append("  ");
				description.append(getName());
				if (linebreak) {
					description.append("&");
				} else {
					description.append(" ");
				}
				description.append(getDescription());
				break;
			}
			break;
		}
		return description.toString();
	}

	/**
	 * The caliber selects the enhanceBonuses row; the bonus is the row's base percent plus an Rng
	 * draw bounded by its second entry. Every baseStats slot except index 7 is multiplied by
	 * (bonus+100)/100 with integer division, so 200 with a 60 bonus becomes 320.
	 */
	public final void enhance(int caliber) {
		int bonus_proportion = enhanceBonuses[caliber][0]
				+ Rng.nextInt(enhanceBonuses[caliber][1]);

		// enhance the equipment
		for (int i = 0; i < baseStats.length; i++) {
			if (i != 7) {
				baseStats[i] = (short) (((baseStats[i] * (bonus_proportion + 100)) / 100));
			}
		}
		// describe treats a nonzero stats[7] as "enhanced", so this slot must be set after
		// scaling.
		stats[7] = (short) bonus_proportion;

		if (stats[0] == 0 && ItemTable.weaponData[stats[1]][3] == 0) {
			stats[8] = (short) Rng.nextInt(3);
			// Effect durations grow with caliber: caliber 2 gives 15 for poison and 8 for freeze,
			// caliber 0 gives 5 and 2.
			stats[9] = (short) (10 + (caliber - 1) * 5);
			stats[10] = (short) (5 + (caliber - 1) * 3);
		}
	}

	/**
	 * 随机生成附加属性，格式如“0-1-0-0-0-1-0-0-”
	 */
	public static String rollStatString() {

		StringBuffer buffer = new StringBuffer();
		// -1 matches no index in the loop below, so a draw outside both ranges adds no attribute.
		int first_stat = -1;
		int second_stat = -1;
		int draw = -1;

		draw = Rng.nextInt(100);
		// A draw below 50 picks one of indices 0 to 4, a draw from 50 to 59 picks 5 or 6, and
		// anything higher picks nothing; index 7 is never chosen.
		if (draw < 50) {
			first_stat = Rng.nextInt(5);
		} else if (draw >= 50 && draw < 60) {
			first_stat = 5 + Rng.nextInt(2);
		}
		draw = Rng.nextInt(100);
		if (draw < 50) {
			second_stat = Rng.nextInt(5);
		} else if (draw >= 50 && draw < 60) {
			second_stat = 5 + Rng.nextInt(2);
		}
		short[] ret = new short[8];
		// If both draws land on the same index, that field becomes 2.
		for (int i = 0; i < ret.length; i++) {
			if (i == first_stat) {
				ret[i]++;
			}
			if (i == second_stat) {
				ret[i]++;
			}
		}
		for (int i = 0; i < ret.length; i++) {
			buffer.append(ret[i]);
			buffer.append("-");
		}
		return buffer.toString();
	}

	/**
	 * Returns "" for null, otherwise the item's extra attribute string or, when that is empty, its
	 * category code, by the same rule as describeExtraStats.
	 */
	public static String getSetCode(Item i) {
		if (i == null)
			return "";

		String typeCode = "";
		if ((i.extraAttributes == null)
				|| (i.extraAttributes.equals(""))) {
			typeCode = i.getCategoryCode();
		} else {
			typeCode = i.extraAttributes;
		}
		return typeCode;
	}
}
