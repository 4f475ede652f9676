import javax.microedition.lcdui.Display;

import com.garsario.channel.PaymentCanvas;

/**
 * 计费与链接 (子类 Billing 没有自己的成员)。links 是链接表：4 游戏中心，8 退出链接 (没有)，
 * 10/12 精彩推荐的下载链接，11/13 它们的介绍文字。
 */
class Config {
	/** 链接与推荐文字 */
	public static String[] links = new String[14];
	/** 链接表已就绪时不为空 (退出时打开退出链接) */
	public static Object linkTable;
	/** 计费开关，[0] 为总开关 */
	public static boolean[] enabled = { true, true, true, true, true };
	/** 各计费点的代码 */
	public static String[] codes = { "", "001", "002", "003", "004" };
	/** 计费点名称 (辅助菜单 2..4) */
	public static String[] itemNames = { "", "原地复活", "购买小金币", "购买技能点", "开启高级功能" };
	/** 等待结果的计费点，0 为没有 */
	public static byte pendingPoint;

	static {
		links[4] = "http://data.example/qqgame";
		links[10] = "http://data.example/download/1";
		links[11] = "精彩推荐一：都市动作冒险，连招、技能与宠物系统，等你来挑战。按左软键下载。";
		links[12] = "http://data.example/download/2";
		links[13] = "精彩推荐二：经典角色扮演，丰富的任务与装备收集。按左软键下载。";
		// Non-null once this static block has run.
		linkTable = links;
	}

	/** 打开链接 n (之后程序退出) */
	public static void openLink(int n) {
		// Out-of-range indices and empty entries are ignored.
		if (n >= 0 && n < links.length && links[n] != null)
			GameMidlet.openLink(links[n]);
	}

	/** 计费点 point 的购买：打开短信支付画面，离开后回到游戏 (MainCanvas.showNotify)。付费结果回来之前什么也不给 */
	public static void purchase(byte point, String code) {
		// Recorded before the payment screen appears, so the result can be matched to this point.
		pendingPoint = point;
		PaymentCanvas.show(GameMidlet.instance, Display.getDisplay(GameMidlet.instance).getCurrent());
		// 没有复活：死亡回城
		if (point == 1)
			GameState.setState(5);
	}
}
