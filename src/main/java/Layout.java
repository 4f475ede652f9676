/*
 * Keeps every UI screen as a static table of rectangles, built once in the static initializer, and
 * draws from it. layouts has 31 screens, and each element row is six shorts: kind, x, y, w, h and
 * a label index. The label strings go into a shared vector in the order put is called. The draw
 * methods subtract originX and originY from the stored coordinates and pick the look from the
 * kind. drawText wraps text to an element's width, caches the wrapped lines, and clips them to the
 * element. Intro redraws screen 0, moving its elements out from a center point.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 界面布局: layouts[界面][元素] = {种类, x, y, w, h, 文字}, 坐标为屏幕坐标 (origin 为 0).
 * 种类: -1 只有矩形, 0 面板, 1 格子, 2 文字, 3 色块 (套装图标), 4 按钮 (格子加文字); 文字为 labels 的下标, -1 无.
 */
final class Layout {
	/**
	 * Every draw method except drawButton subtracts these from the stored coordinates before
	 * drawing.
	 */
	static int originX, originY;
	static int offsetMode;

	/**
	 * The first index is the screen id used by all callers. Ids with no definition in the
	 * initializer end up with zero elements.
	 */
	static final short[][][] layouts = new short[31][][];
	/**
	 * Each put with a non-null label appends one entry, and the row stores the entry's position as
	 * its sixth short.
	 */
	private static final Vector labels = new Vector();

	/** drawText 的折行缓存 */
	private static final Hashtable lines = new Hashtable();

	/** 主菜单 (界面 0) 的展开动画 */
	static final Intro intro = new Intro();
	/** 开场动画的动画组, FrameManager 画动画前交给 Animation.frames; Intro 自己画界面 0, 不用动画组 */
	static Animator introFrames;

	static {
		int i;
		// 0 游戏菜单: 1 背包 (上) 2 技能 (右) 3 系统 (下) 4 状态 (左)
		make(0, 5);
		put(0, 0, 0, 54, 54, 100, 100, null);
		put(0, 1, 4, 80, 36, 48, 20, "背包");
		put(0, 2, 4, 140, 94, 48, 20, "技能");
		put(0, 3, 4, 80, 152, 48, 20, "系统");
		put(0, 4, 4, 20, 94, 48, 20, "状态");

		// 1 角色状态
		make(1, 36);
		put(1, 0, 0, 2, 2, 204, 204, null);
		put(1, 1, 2, 4, 4, 200, 14, "角色状态");
		put(1, 2, 1, 4, 20, 100, 104, null);
		put(1, 18, -1, 4, 20, 100, 84, null);
		String[] names = { "等级", "攻击", "防御", "速度", "暴击", "金钱", "小金币" };
		// These are the element indices of the value rectangles, paired with names by position.
		// For example "等级" is element 3 and its value goes in element 29, both at y = 20.
		short[] values = { 29, 25, 26, 27, 28, 30, 35 };
		for (i = 0; i < names.length; i++) {
			// Rows are 15 px apart, so the last pair (i = 6) sits at y = 110.
			put(1, 3 + i, 2, 108, 20 + i * 15, 40, 14, names[i]);
			put(1, values[i], -1, 148, 20 + i * 15, 56, 14, null);
		}
		put(1, 10, 2, 4, 130, 34, 14, "经验");
		put(1, 22, -1, 40, 130, 164, 14, null);
		put(1, 11, 2, 4, 148, 34, 14, "生命");
		put(1, 23, -1, 40, 148, 100, 14, null);
		put(1, 12, 2, 4, 166, 34, 14, "体力");
		put(1, 24, -1, 40, 166, 100, 14, null);
		put(1, 13, 2, 164, 190, 40, 14, "返回");
		// Kind -1 makes drawElementAt return before drawing the label, so this text appears only
		// through drawButton, at coordinates the caller supplies.
		put(1, 33, -1, 0, 0, 64, 14, "上传积分");

		// 2 背包: 3..7 穿戴, 8..23 物品格, 24 说明, 25 金钱, 26 页码条, 32..49 套装效果, 64 65 75 分类, 66..73 套装件数, 74 提示
		make(2, 76);
		put(2, 0, 0, 2, 2, 204, 204, null);
		put(2, 1, 2, 4, 4, 60, 14, "背包");
		put(2, 30, 2, 106, 4, 40, 14, "金钱");
		put(2, 25, -1, 146, 4, 58, 14, null);
		// Equipment slots left to right are elements 4, 3, 5, 7, 6, at x = 6, 30, 54, 78, 102.
		short[] worn = { 4, 3, 5, 7, 6 };
		for (i = 0; i < 5; i++)
			put(2, worn[i], 1, 6 + i * 24, 20, 22, 22, null);
		for (i = 0; i < 8; i++)
			put(2, 66 + i, 1, 128 + (i % 4) * 19, 20 + (i / 4) * 12, 18, 12, null);
		put(2, 65, 4, 6, 46, 42, 14, "道具");
		put(2, 64, 4, 52, 46, 42, 14, "装备");
		put(2, 75, 4, 98, 46, 42, 14, "杂物");
		// Sixteen item cells in two rows of eight on a 22 px pitch. For example i = 9 is at x =
		// 28, y = 84.
		for (i = 0; i < 16; i++)
			put(2, 8 + i, 1, 6 + (i % 8) * 22, 62 + (i / 8) * 22, 20, 20, null);
		put(2, 26, -1, 184, 62, 4, 42, null);
		put(2, 27, 1, 4, 106, 200, 46, null);
		put(2, 24, -1, 6, 108, 196, 42, null);
		// Eighteen color blocks labelled "1" to "18", nine per row and 15 px apart vertically.
		for (i = 0; i < 18; i++)
			put(2, 32 + i, 3, 6 + (i % 9) * 22, 156 + (i / 9) * 15, 20, 13, String.valueOf(i + 1));
		put(2, 74, -1, 20, 124, 168, 28, null);
		put(2, 28, 2, 4, 190, 40, 14, "确定");
		put(2, 29, 2, 164, 190, 40, 14, "返回");

		// 4 技能: 7..16 技能格 (两列), 17 说明, 18 技能点, 19 动作预览
		make(4, 20);
		put(4, 0, 0, 2, 2, 204, 204, null);
		put(4, 1, 2, 4, 4, 60, 14, "技能");
		// Two columns of five, filled column first. For example i = 7 falls in column 1, row 2, at
		// x = 38, y = 82.
		for (i = 0; i < 10; i++)
			put(4, 7 + i, 1, 8 + (i / 5) * 30, 22 + (i % 5) * 30, 24, 24, null);
		put(4, 2, 1, 68, 20, 136, 84, null);
		put(4, 17, -1, 70, 22, 132, 80, null);
		put(4, 19, 1, 68, 108, 136, 60, null);
		put(4, 3, 2, 68, 172, 60, 14, "技能点");
		put(4, 18, -1, 130, 172, 60, 14, null);
		put(4, 4, 2, 4, 190, 40, 14, "确定");
		put(4, 5, 2, 164, 190, 40, 14, "返回");

		// 6 帮助: 12..14 标题, 18 内容, 19 提示, 21 滚动条
		make(6, 22);
		put(6, 0, 0, 2, 2, 204, 204, null);
		put(6, 1, 2, 4, 4, 80, 14, "游戏帮助");
		for (i = 0; i < 3; i++)
			put(6, 12 + i, 1, 6, 22 + i * 18, 76, 16, null);
		// The 3 px wide strip beside the three title cells.
		put(6, 21, -1, 84, 22, 3, 52, null);
		put(6, 2, 1, 90, 20, 114, 108, null);
		put(6, 18, -1, 92, 22, 110, 104, null);
		put(6, 3, 1, 4, 132, 200, 54, null);
		put(6, 19, -1, 6, 134, 196, 50, null);
		put(6, 4, 2, 164, 190, 40, 14, "返回");

		// 7 系统: 11 统计 12 帮助 18 连击开 19 连击关 9 返回标题, 10 金钱
		make(7, 20);
		put(7, 0, 0, 24, 30, 160, 150, null);
		put(7, 1, 2, 24, 34, 160, 14, "系统");
		put(7, 11, 4, 40, 54, 128, 16, "游戏统计");
		put(7, 12, 4, 40, 74, 128, 16, "游戏帮助");
		put(7, 18, 4, 40, 94, 62, 16, "连击开");
		put(7, 19, 4, 106, 94, 62, 16, "连击关");
		put(7, 9, 4, 40, 114, 128, 16, "返回标题");
		put(7, 2, 2, 40, 140, 40, 14, "金钱");
		put(7, 10, -1, 84, 140, 80, 14, null);
		put(7, 3, 2, 4, 190, 40, 14, "确定");
		put(7, 4, 2, 164, 190, 40, 14, "返回");

		// 8 9 20 10 弹出菜单 (相对坐标): 2..4 三行
		popup(8, 0, 20, "查看", "装备", "丢弃");
		popup(9, 0, 20, "查看", "使用", "丢弃");
		popup(20, 0, 20, "查看", "打开", "丢弃");
		// This popup sits at (10, 4), unlike the other three, which sit at (0, 20).
		popup(10, 10, 4, "查看", "学习", "快捷键");

		// 11 快捷键: 2..5
		make(11, 6);
		put(11, 0, 0, 54, 56, 100, 88, null);
		put(11, 1, 2, 54, 60, 100, 14, "设置快捷键");
		String[] keys = { "1键", "3键", "7键", "9键" };
		for (i = 0; i < 4; i++)
			put(11, 2 + i, 4, 64, 78 + i * 16, 80, 14, keys[i]);

		// 14 交易: 9..12 分类, 13..36 物品格, 37 价格, 38 说明, 39 金钱, 40 交易方式, 41 页码条
		make(14, 42);
		put(14, 0, 0, 2, 2, 204, 204, null);
		put(14, 40, -1, 4, 4, 60, 14, null);
		put(14, 1, 2, 106, 4, 40, 14, "金钱");
		put(14, 39, -1, 146, 4, 58, 14, null);
		String[] tabs = { "道具", "武器", "衣服", "头盔" };
		for (i = 0; i < 4; i++)
			put(14, 9 + i, 4, 6 + i * 46, 20, 42, 14, tabs[i]);
		// Twenty-four cells in three rows of eight. For example i = 17 is at x = 28, y = 82.
		for (i = 0; i < 24; i++)
			put(14, 13 + i, 1, 6 + (i % 8) * 22, 38 + (i / 8) * 22, 20, 20, null);
		put(14, 41, -1, 184, 38, 4, 64, null);
		put(14, 2, 2, 106, 106, 40, 14, "价格");
		put(14, 37, -1, 146, 106, 58, 14, null);
		put(14, 3, 1, 4, 122, 200, 66, null);
		put(14, 38, -1, 6, 124, 196, 62, null);
		put(14, 4, 2, 4, 190, 40, 14, "确定");
		put(14, 5, 2, 164, 190, 40, 14, "返回");

		// 15 数量: 4 交易方式 5 名称 6 数量 7 总价
		make(15, 10);
		put(15, 0, 0, 34, 50, 140, 108, null);
		put(15, 4, -1, 40, 54, 128, 14, null);
		put(15, 5, -1, 40, 72, 128, 14, null);
		put(15, 2, 2, 60, 92, 16, 14, "<");
		put(15, 6, -1, 80, 92, 48, 14, null);
		put(15, 3, 2, 132, 92, 16, 14, ">");
		put(15, 1, 2, 40, 112, 40, 14, "总价");
		put(15, 7, -1, 80, 112, 88, 14, null);
		put(15, 8, 2, 40, 136, 40, 14, "确定");
		put(15, 9, 2, 128, 136, 40, 14, "返回");

		// 16 装备兑换: 7..14 光标行, 15..22 图标, 23..30 名称, 31..38 价格, 39 40 小金币, 41..48 行, 49 滚动条, 50 说明
		make(16, 51);
		put(16, 0, 0, 2, 2, 204, 204, null);
		put(16, 1, 2, 4, 4, 80, 14, "装备兑换");
		// Each of the eight rows stacks five elements on the same y: the outline 41 + i, the
		// cursor area 7 + i, the icon 15 + i, the name 23 + i and the price 31 + i.
		for (i = 0; i < 8; i++) {
			int y = 20 + i * 16;
			put(16, 41 + i, 1, 4, y, 150, 16, null);
			put(16, 7 + i, -1, 4, y, 150, 16, null);
			put(16, 15 + i, -1, 6, y, 16, 16, null);
			put(16, 23 + i, -1, 24, y, 80, 15, null);
			put(16, 31 + i, -1, 106, y, 46, 15, null);
		}
		put(16, 49, -1, 156, 20, 4, 128, null);
		put(16, 2, 2, 162, 20, 42, 14, "小金币");
		put(16, 39, -1, 162, 34, 42, 16, null);
		put(16, 40, -1, 162, 54, 42, 16, null);
		put(16, 3, 1, 4, 150, 200, 38, null);
		put(16, 50, -1, 6, 152, 196, 34, null);
		put(16, 4, 2, 4, 190, 40, 14, "确定");
		put(16, 5, 2, 164, 190, 40, 14, "返回");

		// 17 战斗结束: 1 面板 (滑入大小), 2 连击 3 时间 4 伤害 5 等级
		make(17, 11);
		// On this screen the panel is element 1, not 0, and element 0 keeps the default empty row.
		put(17, 1, 0, 24, 30, 160, 140, null);
		put(17, 6, 2, 24, 34, 160, 14, "战斗结束");
		String[] results = { "最高连击", "战斗时间", "受到伤害" };
		for (i = 0; i < 3; i++) {
			put(17, 7 + i, 2, 34, 56 + i * 20, 60, 14, results[i]);
			put(17, 2 + i, -1, 100, 56 + i * 20, 80, 14, null);
		}
		put(17, 5, -1, 34, 116, 140, 14, null);
		put(17, 10, 2, 34, 150, 40, 14, "确定");

		// 18 选择奖励: 1 面板 (宽 160 时横向滑入能正好停在 0), 2 金钱 3 物品
		make(18, 5);
		// A 160 px panel at x = 24 fills the 208 px width minus 24 on each side.
		put(18, 1, 0, 24, 50, 160, 100, null);
		put(18, 4, 2, 24, 56, 160, 14, "选择奖励");
		put(18, 2, 4, 40, 90, 56, 24, "金钱");
		put(18, 3, 4, 112, 90, 56, 24, "物品");

		// 19 宝箱/奖励池: 2 文字 3 图标 4 进度条 5 名称
		make(19, 6);
		put(19, 0, 0, 24, 50, 160, 110, null);
		put(19, 1, 2, 24, 54, 160, 14, "开启宝箱");
		put(19, 2, -1, 30, 70, 148, 14, null);
		put(19, 3, 1, 92, 88, 24, 24, null);
		put(19, 4, -1, 30, 118, 148, 8, null);
		put(19, 5, -1, 30, 136, 148, 14, null);

		// 21 详细: 3 图标 4 名称 5 说明
		make(21, 6);
		put(21, 0, 0, 14, 30, 180, 150, null);
		put(21, 1, 2, 14, 34, 180, 14, "详细信息");
		put(21, 3, 1, 20, 52, 24, 24, null);
		put(21, 4, -1, 50, 58, 138, 14, null);
		put(21, 5, -1, 20, 82, 168, 92, null);

		// 22 商店, 23 仓库: 2 3 两行
		make(22, 4);
		put(22, 0, 0, 54, 60, 100, 70, null);
		put(22, 1, 2, 54, 64, 100, 14, "商店");
		put(22, 2, 4, 64, 84, 80, 16, "买入");
		put(22, 3, 4, 64, 104, 80, 16, "卖出");
		make(23, 4);
		put(23, 0, 0, 54, 60, 100, 70, null);
		put(23, 1, 2, 54, 64, 100, 14, "仓库");
		put(23, 2, 4, 64, 84, 80, 16, "存入");
		put(23, 3, 4, 64, 104, 80, 16, "取出");

		// 25 提示: 3 标题 4 内容
		make(25, 5);
		put(25, 0, 0, 14, 50, 180, 110, null);
		put(25, 3, -1, 14, 56, 180, 14, null);
		put(25, 4, -1, 22, 76, 164, 60, null);
		put(25, 1, 2, 22, 140, 40, 14, "确定");

		// 27 存档: 1 面板 (滑入大小), 2..4 存档, 6 "0键删除存档"
		make(27, 9);
		put(27, 1, 0, 24, 14, 160, 176, null);
		put(27, 5, 2, 24, 18, 160, 14, "选择存档");
		for (i = 0; i < 3; i++)
			put(27, 2 + i, 1, 34, 36 + i * 44, 140, 42, null);
		put(27, 6, -1, 24, 170, 160, 14, null);
		put(27, 7, 2, 4, 190, 40, 14, "确定");
		put(27, 8, 2, 164, 190, 40, 14, "返回");

		// 28 辅助菜单: 3 列表 (每行 25), 4 确定 5 返回
		make(28, 6);
		put(28, 0, 0, 34, 30, 140, 140, null);
		put(28, 1, 2, 34, 34, 140, 14, "辅助菜单");
		put(28, 3, -1, 34, 60, 140, 100, null);
		put(28, 4, -1, 4, 190, 40, 14, null);
		put(28, 5, -1, 172, 190, 32, 14, null);

		// 29 确认框: 4 内容
		make(29, 5);
		put(29, 0, 0, 24, 56, 160, 96, null);
		put(29, 1, 2, 30, 134, 40, 14, "确定");
		put(29, 2, 2, 138, 134, 40, 14, "返回");
		put(29, 4, -1, 30, 62, 148, 70, null);

		// 30 排行榜 (只取矩形): 1 列表, 2..5 分类, 6..17 名字/积分, 18 19 按键
		make(30, 20);
		// All elements on this screen are kind -1, so drawElementAt draws nothing for them; only
		// the rectangles from getRect are meant to be used.
		put(30, 1, -1, 4, 20, 200, 166, null);
		for (i = 0; i < 4; i++)
			put(30, 2 + i, -1, 12 + i * 50, 24, 44, 14, null);
		for (i = 0; i < 6; i++) {
			put(30, 6 + 2 * i, -1, 10, 46 + i * 22, 120, 16, null);
			put(30, 7 + 2 * i, -1, 134, 46 + i * 22, 66, 16, null);
		}
		put(30, 18, -1, 4, 190, 40, 14, null);
		put(30, 19, -1, 172, 190, 32, 14, null);

		// Screens that were never defined get a zero-length element array instead of null, so
		// layouts[id].length is always valid.
		for (i = 0; i < layouts.length; i++)
			if (layouts[i] == null)
				make(i, 0);
	}

	/**
	 * Every element starts as kind -1 with an empty rectangle and no label, so indices skipped by
	 * put draw nothing.
	 */
	private static void make(int id, int count) {
		layouts[id] = new short[count][];
		for (int i = 0; i < count; i++)
			layouts[id][i] = new short[] { -1, 0, 0, 0, 0, -1 };
	}

	/**
	 * The row is replaced, not merged. A label is appended on every call even if the same text
	 * already exists.
	 */
	private static void put(int id, int e, int kind, int x, int y, int w, int h, String label) {
		short index = -1;
		if (label != null) {
			index = (short) labels.size();
			labels.addElement(label);
		}
		layouts[id][e] = new short[] { (short) kind, (short) x, (short) y, (short) w, (short) h, index };
	}

	/** 三行的弹出菜单, 面板左上角在 (x, y) */
	private static void popup(int id, int x, int y, String a, String b, String c) {
		make(id, 5);
		put(id, 0, 0, x, y, 44, 46, null);
		put(id, 2, 2, x + 2, y + 2, 40, 14, a);
		put(id, 3, 2, x + 2, y + 16, 40, 14, b);
		put(id, 4, 2, x + 2, y + 30, 40, 14, c);
	}

	/** 元素的 {x, y, w, h} (新数组) */
	static short[] getRect(int id, int e) {
		// A fresh array is built on each call, so the caller can change it without touching the
		// table.
		short[] row = layouts[id][e];
		return new short[] { row[1], row[2], row[3], row[4] };
	}

	static void drawElement(Graphics g, int id, int e) {
		drawElementAt(g, id, e, 0, 0);
	}

	/** 画元素, 平移 (dx, dy) */
	static void drawElementAt(Graphics g, int id, int e, int dx, int dy) {
		short[] row = layouts[id][e];
		int x = row[1] + dx - originX, y = row[2] + dy - originY, w = row[3], h = row[4];
		switch (row[0]) {
		case 0:
			g.setColor(0x182848);
			g.fillRect(x, y, w, h);
			g.setColor(0x7aa0d0);
			g.drawRect(x, y, w - 1, h - 1);
			// drawRect spans w + 1 pixels, so w - 1 traces the exact edge. The inner rectangle at
			// +2 with w - 5 ends at x + w - 3, giving a 2 px inset on every side.
			g.drawRect(x + 2, y + 2, w - 5, h - 5);
			break;
		case 1:
			g.setColor(0x5a7ab0);
			g.drawRect(x, y, w - 1, h - 1);
			break;
		case 2:
			break;
		case 3:
			g.setColor(0x3c6ea8);
			g.fillRect(x, y, w, h);
			break;
		case 4:
			g.setColor(0x5a7ab0);
			g.drawRect(x, y, w - 1, h - 1);
			break;
		// Kind -1 and any other value draw neither a frame nor a label.
		default:
			return;
		}
		// Labels on text elements use 0xffce78, and labels on other kinds use 0xf2fb. Both are
		// centered in the rectangle.
		if (row[5] >= 0)
			TextRenderer.drawString(g, (String) labels.elementAt(row[5]), x + w / 2, y + h / 2,
					Graphics.HCENTER | Graphics.VCENTER, row[0] == 2 ? 0xffce78 : 0xf2fb, -1);
	}

	/** 选中框 */
	static void drawHighlight(Graphics g, int id, int e) {
		drawCursorAt(g, id, e, 0, 0);
	}

	/** 选中框, 平移 (dx, dy); 没有该元素时不画 (系统菜单隐藏的第 4 项是 -1) */
	static void drawCursorAt(Graphics g, int id, int e, int dx, int dy) {
		// Out-of-range indices, including -1, are ignored, so callers may pass "no selection"
		// directly.
		if (e < 0 || e >= layouts[id].length)
			return;
		short[] row = layouts[id][e];
		int x = row[1] + dx - originX, y = row[2] + dy - originY;
		g.setColor(0xffff00);
		// Two rings sit 1 and 2 px outside the element. For a 20×20 cell at (6, 62), the outer
		// ring starts at (4, 60) and spans 24 px.
		g.drawRect(x - 1, y - 1, row[3] + 1, row[4] + 1);
		g.drawRect(x - 2, y - 2, row[3] + 3, row[4] + 3);
	}

	/** 选中框, 平移到另一元素 (anchorId, anchorE) 的左上角 */
	static void drawHighlightAt(Graphics g, int id, int e, int anchorId, int anchorE) {
		// The anchor's stored x and y act as the offset, which places elements with relative
		// coordinates, such as popup rows, inside the anchor.
		short[] anchor = layouts[anchorId][anchorE];
		drawCursorAt(g, id, e, anchor[1], anchor[2]);
	}

	/** 在屏幕 (x, y) 画元素 e 的按钮 */
	static void drawButton(Graphics g, int id, int e, int x, int y) {
		// Only the element's size and label are used. Its own x, y and the origin are ignored in
		// favor of the given screen point.
		short[] row = layouts[id][e];
		g.setColor(0x182848);
		g.fillRect(x, y, row[3], row[4]);
		g.setColor(0xffce78);
		g.drawRect(x, y, row[3] - 1, row[4] - 1);
		if (row[5] >= 0)
			TextRenderer.drawString(g, (String) labels.elementAt(row[5]), x + row[3] / 2, y + row[4] / 2,
					Graphics.HCENTER | Graphics.VCENTER, 0xffce78, -1);
	}

	/**
	 * 在元素矩形内画折行文字 ('&' 换行), 超出矩形的部分裁掉; 画完后裁剪区恢复为全屏
	 */
	static void drawText(Graphics g, String text, int id, int e, int anchor, int color, int outline, int extra) {
		if (text == null)
			return;
		short[] row = layouts[id][e];
		int x = row[1] - originX, y = row[2] - originY, w = row[3], h = row[4];
		// The width is part of the key, so the same text wrapped to two different element widths
		// is cached as two separate entries.
		String key = w + "|" + text;
		String[] wrapped = (String[]) lines.get(key);
		if (wrapped == null) {
			// The cache is emptied completely once it holds more than 64 entries, and refilling
			// starts from scratch.
			if (lines.size() > 64)
				lines.clear();
			wrapped = Rng.wrapText(text, Resources.font, w);
			lines.put(key, wrapped);
		}
		int lineHeight = Resources.font.getHeight();
		if ((anchor & Graphics.VCENTER) != 0)
			y += (h - wrapped.length * lineHeight) / 2;
		int tx = (anchor & Graphics.HCENTER) != 0 ? x + w / 2 : ((anchor & Graphics.RIGHT) != 0 ? x + w : x);
		// Only the horizontal bits of anchor are kept, because each line is placed with TOP at its
		// own computed y.
		int horizontal = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
		// The clip uses the unshifted top of the box, so centered text taller than the box is cut
		// at both edges.
		g.setClip(x, row[2] - originY, w, h);
		for (int i = 0; i < wrapped.length; i++)
			TextRenderer.drawString(g, wrapped[i], tx, y + i * lineHeight, Graphics.TOP | horizontal, color, outline);
		// The clip is set to the full 208×208 screen, not to whatever clip was active before the
		// call.
		g.setClip(0, 0, 208, 208);
	}

	/** 清除折行缓存 */
	static void clearCache() {
		lines.clear();
	}

	/**
	 * 主菜单展开动画: 界面 0 的元素从中心 (x, y) 向各自位置展开, 共 5 帧 (0..4)
	 */
	static final class Intro {
		/**
		 * The default center (104, 104) is the middle of a 208×208 screen.
		 */
		private int frame, x = 104, y = 104;

		/** 重新开始 (只有这一种展开动画, 不区分动画编号) */
		void setAction(int action) {
			// The argument is ignored, and only the frame counter is reset.
			frame = 0;
		}

		void setX(int x) {
			this.x = x;
		}

		void setY(int y) {
			this.y = y;
		}

		void update() {
			frame++;
		}

		/** 已播放到第 last 帧 */
		boolean hasFinished(int last) {
			// This returns true once update has been called more than last times since setAction.
			return frame > last;
		}

		void paint(Graphics g) {
			short[][] ring = layouts[0];
			for (int i = 0; i < ring.length; i++) {
				int cx = ring[i][1] + ring[i][3] / 2, cy = ring[i][2] + ring[i][4] / 2;
				// step runs 1 to 5, and each element is drawn (5 - step) / 5 of the way from its
				// place toward the center. For example element 1, whose center is (104, 46), is
				// shifted down by 58 × 4 / 5 = 46 at frame 0. From frame 4 on it sits in its final
				// place.
				int step = frame < 4 ? frame + 1 : 5;
				drawElementAt(g, 0, i, (x - cx) * (5 - step) / 5, (y - cy) * (5 - step) / 5);
			}
		}
	}
}
