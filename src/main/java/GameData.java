/**
 * 商店数据, 按商店编号 (FrameManager.shop) 排列
 */
final class GameData {
	/** 出售的药品等道具 (ItemTable.itemData 编号) */
	static final short[][] shopGoods = { { 0, 1, 9 }, { 0, 1, 2, 3 }, { 0, 1, 2, 3, 9 }, { 2, 3, 4, 7 },
			{ 2, 3, 4, 7, 9 }, { 4, 5, 7, 8 }, { 4, 5, 6, 7, 8 }, { 5, 6, 8, 9 }, { 46, 47 } };

	/** 出售的装备 (ItemTable.weaponData 编号)；交易界面只有武器、衣服、头盔三栏 (种类 0..2) */
	static final short[][] shopEquips = { { 0, 1, 2 }, { 0, 1, 2, 5 }, { 0, 1, 2, 5, 6 }, { 5, 6, 7 },
			{ 5, 6, 7 }, { 5, 6, 7 }, { 5, 6, 7 }, { 5, 6, 7 }, {} };

	/** 价格倍率, 乘 10 为百分比 */
	static final short[][] shopRates = { { 10 }, { 10 }, { 10 }, { 10 }, { 11 }, { 11 }, { 12 }, { 12 }, { 10 } };
}
