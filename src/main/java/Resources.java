import javax.microedition.lcdui.Font;

/**
 * 字体与套装效果名称
 */
final class Resources {
	/** 游戏字体 (中号字, 汉字约 12 像素) */
	static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	/** 18 种套装效果 (Hero.computeSetBonuses 的 18 个结果) 所需的套装件数 */
	static final String[] setBonusNeeds = {
			"王者2件",
			"王者1件 勇者1件",
			"幸运3件",
			"幸运5件",
			"法师2件",
			"守护2件",
			"守护4件 法师2件",
			"八套各1件",
			"王者2件 守护2件 狂战2件",
			"勇者2件",
			"勇者5件 骑士2件",
			"勇者3件 幸运2件 狂战1件",
			"狂战4件 猎手3件",
			"猎手1件 骑士1件 法师2件 王者1件",
			"猎手3件 守护3件",
			"幸运2件 猎手1件",
			"幸运 守护 法师 骑士 狂战各1件",
			"骑士4件 猎手3件 王者2件 狂战2件" };
}
