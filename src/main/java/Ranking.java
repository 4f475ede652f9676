/*
 * Sends ranking-list, score-upload and login requests as tasks on a two-worker WorkManager made on
 * the first send, and writes each reply into shared statics. run posts the NamedValue pairs as
 * lines and reads the whole UTF-8 reply. Depending on kind, it then parses entries and sets
 * loaded, posts the upload message, or calls loggedIn. The login scene is built from
 * WidgetRenderer hashtables: switchScene creates them, updateScene edits them from KeyInput each
 * frame, and paintScene draws them. Worker threads write the statics that the game thread reads.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

/**
 * 在线部分：积分榜单 (好友/仇家/相近/高手)、积分上传与 QQ社区 登录界面。
 * 请求是 WorkManager 的任务，POST 正文每行一对 名字=值 (NamedValue)。服务器返回 UTF-8 文本：
 * 榜单每行一个玩家 名字|积分|性别|等级&攻击&防御&生命&技能，上传与登录为 结果(0 成功)|提示。
 */
final class Ranking implements Task {
	/** 服务器地址 (MIDlet 属性 Game-Server) */
	static String server;
	/**
	 * Created together with server on the first send and reused afterwards.
	 */
	private static WorkManager pool;
	/** 请求参数 (登录的帐号) */
	static String listParam = "";
	/**
	 * Always replaced whole by a worker, never changed in place, so a reader sees either the old
	 * array or the new one.
	 */
	static Entry[] entries = new Entry[0];
	static Entry selected;
	/**
	 * request clears it and run sets it after entries is replaced; a failed request still sets it,
	 * with an empty list.
	 */
	static boolean loaded;
	/** 社区场景 (switchScene)，sceneType 为 0 时不显示 */
	static int sceneType, sceneId;

	/**
	 * Appended to server to form the URL, for example server + /rank.
	 */
	private final String path;
	private final Vector pairs;
	/** 0 榜单，1 上传，2 登录 */
	private final int kind;

	/** 榜单中的一个玩家 */
	static final class Entry {
		String name;
		int score;
		int gender;
		String details;
	}

	private Ranking(String path, Vector pairs, int kind) {
		this.path = path;
		this.pairs = pairs;
		this.kind = kind;
	}

	public int getType() {
		return 0;
	}

	/** 名字与值交替排列，转为 NamedValue 列表 */
	static Vector pairs(String[] namesAndValues) {
		Vector v = new Vector();
		// A trailing name with no value is dropped. For example, {a, 1, b} gives the single pair
		// a=1.
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			NamedValue p = new NamedValue(namesAndValues[i]);
			p.setValue(namesAndValues[i + 1]);
			v.addElement(p);
		}
		return v;
	}

	private static void send(String path, Vector pairs, int kind) {
		// The server is read on first use and then fixed for the rest of the run.
		if (pool == null) {
			server = GameMidlet.instance.getAppProperty("Game-Server");
			pool = new WorkManager(2);
		}
		pool.add(new Ranking(path, pairs, kind));
	}

	/** 请求榜单 type (0 登录时的第一页，1 好友，2 仇家，3 相近，4 高手)，完成后 loaded 为 true */
	static void request(byte type, String param, int page) {
		// Cleared before queuing, so a screen polling loaded waits for this reply and not an
		// earlier one.
		loaded = false;
		send("/rank", pairs(new String[] { "type", String.valueOf(type), "param", param, "page", String.valueOf(page) }), 0);
	}

	/** 上传积分，完成后清除 GameState.uploading 并提示结果。名字与详情为空时用登录的帐号与主角的记录 */
	static void upload(int score, String name, int gender, int level, String details, String extra) {
		Hero h = GameState.player;
		if (details.length() == 0) {
			StringBuffer skills = new StringBuffer();
			// One '0' or '1' per skill in order. For example, vals 12, 40, 30 and 500 with three
			// skills, only the second learned, give 12&40&30&500&010.
			for (int i = 0; i < h.skills.length; i++)
				skills.append(h.skills[i].isOpen() ? '1' : '0');
			details = h.vals[0] + "&" + h.vals[6] + "&" + h.vals[7] + "&" + h.vals[3] + "&" + skills;
		}
		// An empty name falls back to the logged-in account in listParam, which is also sent as
		// param.
		send("/upload", pairs(new String[] { "score", String.valueOf(score), "name", name.length() > 0 ? name : listParam,
				"gender", String.valueOf(gender), "details", details, "param", listParam }), 1);
	}

	public void run() {
		String text = null;
		HttpConnection c = null;
		InputStream in = null;
		try {
			StringBuffer body = new StringBuffer();
			for (int i = 0; i < pairs.size(); i++) {
				NamedValue p = (NamedValue) pairs.elementAt(i);
				// Each pair becomes one line, for example type=1 then param= then page=0.
				body.append(p.getName()).append('=').append(p.getValue()).append('\n');
			}
			byte[] data = body.toString().getBytes("UTF-8");
			c = (HttpConnection) Connector.open(server + path);
			c.setRequestMethod(HttpConnection.POST);
			c.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
			OutputStream out = c.openOutputStream();
			out.write(data);
			out.close();
			in = c.openInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			// Reads byte by byte to end of stream, so the whole reply is held before decoding.
			for (int b = in.read(); b != -1; b = in.read())
				buf.write(b);
			text = new String(buf.toByteArray(), "UTF-8");
		} catch (Exception e) {
			// Any failure, whether opening, writing, reading or decoding, leaves text null, and
			// each kind below treats that as a failed request.
			text = null;
		} finally {
			// Closes the stream before the connection and ignores close errors, so the result is
			// still delivered.
			try {
				if (in != null)
					in.close();
				if (c != null)
					c.close();
			} catch (Exception e) {
			}
		}
		if (kind == 0) {
			// parse(null) returns an empty array, so a failed list shows no entries.
			entries = parse(text);
			loaded = true;
		} else if (kind == 1) {
			GameState.uploading = false;
			// Only a reply starting with "0|" counts as success.
			GameState.message = text != null && text.startsWith("0|") ? "积分上传成功" : "积分上传失败";
			GameState.showMessage = true;
		} else {
			loggedIn(text);
		}
		// For list and upload, this runs after the per-kind handling, so on failure the connection
		// message replaces the upload-failed text. Login shows its failure in the panel instead.
		if (text == null && kind != 2) {
			GameState.message = "网络连接失败";
			GameState.showMessage = true;
		}
	}

	/** 每行 名字|积分|性别|详情，最多 6 行 */
	static Entry[] parse(String text) {
		Vector v = new Vector();
		int start = 0;
		// Stops after six entries or at the end of the text; null text yields an empty array.
		while (text != null && start < text.length() && v.size() < 6) {
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			String line = text.substring(start, end).trim();
			start = end + 1;
			// A line needs three separators; everything after the third, including any further
			// '|', becomes details. Lines with fewer separators, or with a score or gender that is
			// not a number, are skipped. For example, abc|1200|1|12&40 gives name abc, score 1200
			// and gender 1.
			int a = line.indexOf('|'), b = line.indexOf('|', a + 1), d = line.indexOf('|', b + 1);
			if (a < 0 || b < 0 || d < 0)
				continue;
			try {
				Entry e = new Entry();
				e.name = line.substring(0, a);
				e.score = Integer.parseInt(line.substring(a + 1, b));
				e.gender = Integer.parseInt(line.substring(b + 1, d));
				e.details = line.substring(d + 1);
				v.addElement(e);
			} catch (NumberFormatException ex) {
			}
		}
		Entry[] result = new Entry[v.size()];
		v.copyInto(result);
		return result;
	}

	// ---- QQ社区：登录界面 (WidgetRenderer) ----

	/** 颜色：0 面板底色/软键文字，1 文字与勾选，6 阴影，7 软键栏与边框，8 进度条底色，9 选中项底色 */
	private static final int[] palette = { 0xffffff, 0x000000, 0, 0, 0, 0, 0x404040, 0x1e64c8, 0xc8dcf0, 0xffe680 };
	/** 各行 (容器) 与可选项：帐号、密码、保存密码 */
	private static Vector rows;
	/**
	 * The editable fields in focus order: account, password and the save checkbox; focus indexes
	 * this array.
	 */
	private static Hashtable[] fields;
	private static int focus;
	/** 联网时的进度框，没有时为 null */
	private static Hashtable panel;

	/** 进入社区场景：建立登录界面，填入保存的帐号与密码 */
	static void switchScene(int type, int id) {
		sceneType = type;
		sceneId = id;
		// Type 0 only leaves the scene; the widgets from the last visit are kept.
		if (type == 0)
			return;
		fields = new Hashtable[] {
				WidgetRenderer.createMaskedField("y", "", "", "", "0", "", WidgetRenderer.plainFont, 0, 0xffffff, 0x808080, 190, 20, "y"),
				WidgetRenderer.createMaskedField("y", "", "", "", "0", "", WidgetRenderer.plainFont, 0, 0xffffff, 0x808080, 190, 20, "n"),
				WidgetRenderer.createSelectField("y", "", "", "", "0", "", WidgetRenderer.plainFont, 0, 0xdcebfa, 0x808080) };
		Hashtable logo = WidgetRenderer.createImageItem("n", WidgetRenderer.loadLogo(), "", "", "4", "");
		logo.put("d", new Integer(60));
		rows = new Vector();
		// Each item sits alone in a 208-wide row whose height comes from heights, so the rows
		// total 156 px.
		Object[] items = { logo, label("QQ号码:"), fields[0], label("密码:"), fields[1], fields[2] };
		int[] heights = { 34, 20, 24, 20, 24, 34 };
		for (int i = 0; i < items.length; i++) {
			Vector children = new Vector();
			children.addElement(items[i]);
			rows.addElement(WidgetRenderer.createVectorItem(children, 208, heights[i], 0xdcebfa, "n", "", ""));
		}
		focus = 0;
		panel = null;
		// Holds account|password, and only if saving was chosen; an empty record leaves both
		// fields blank.
		byte[] saved = SaveManager.read("RMS_SJL_QQ", 1);
		String s = saved == null ? "" : new String(saved);
		if (s.length() > 0) {
			fields[0].put("c", s.substring(0, s.indexOf('|')));
			fields[1].put("c", s.substring(s.indexOf('|') + 1));
			fields[2].put("z", "y");
		}
	}

	private static Hashtable label(String text) {
		return WidgetRenderer.createTextItem("n", text, 5, "", "", "0", "", WidgetRenderer.plainFont, 0, -1, -1, "3", 100);
	}

	/** 社区场景的按键：上下选择，数字键输入，* 删除，确定勾选，左软键登录，右软键返回 */
	static void updateScene() {
		if (panel != null) {
			// While the progress panel is up, all other input is ignored. It closes only after
			// loggedIn has set v to y and key 327680 is pressed.
			if (panel.get("v") == "y" && KeyInput.isPressed(327680))
				panel = null;
			return;
		}
		// Leaving goes through switchScene(0, 0), which sets sceneType back to 0.
		if (KeyInput.isPressed(131072)) {
			switchScene(0, 0);
			return;
		}
		if (KeyInput.isPressed(1) && focus > 0)
			focus--;
		if (KeyInput.isPressed(2) && focus < fields.length - 1)
			focus++;
		Hashtable f = fields[focus];
		String text = f.get("c").toString();
		// Input fields (a = 3) append digit n when bit 16 << n is pressed, up to 60 characters.
		// For example, n = 2 tests bit 64.
		if (f.get("a") == "3") {
			for (int n = 0; n < 10; n++)
				if (KeyInput.isPressed(16 << n) && text.length() < 60)
					text = text + n;
			if (KeyInput.isPressed(16384) && text.length() > 0)
				text = text.substring(0, text.length() - 1);
			f.put("c", text);
		} else if (KeyInput.isPressed(262144)) {
			// Any other field toggles its z value between y and n.
			f.put("z", f.get("z") == "y" ? "n" : "y");
		}
		// Opening the panel before sending means updateScene ignores further presses until the
		// reply arrives.
		if (KeyInput.isPressed(65536)) {
			panel = WidgetRenderer.createMenuPanel("n", 208, 208, 10);
			WidgetRenderer.setItemText(panel, "正在登录,请稍候...");
			send("/login", pairs(new String[] { "account", fields[0].get("c").toString(), "password", fields[1].get("c").toString() }), 2);
		}
	}

	/** 登录结果：显示服务器的提示；成功时记下帐号，按 保存密码 存下或清除帐号与密码 */
	private static void loggedIn(String text) {
		// Read once into a local; if the panel was cleared, for example by leaving the scene, the
		// reply is dropped.
		Hashtable p = panel;
		if (p == null)
			return;
		// Shows the text after the first '|'. For example, 1|bad password shows "bad password".
		WidgetRenderer.setItemText(p, text == null ? "网络连接失败" : text.substring(text.indexOf('|') + 1).trim());
		if (text != null && text.startsWith("0|")) {
			listParam = fields[0].get("c").toString();
			// With the checkbox off, an empty record is written, and switchScene treats that as
			// nothing saved.
			String s = fields[2].get("z") == "y" ? listParam + "|" + fields[1].get("c") : "";
			SaveManager.write("RMS_SJL_QQ", 1, s.getBytes());
		}
		p.put("v", "y");
	}

	/** 画社区场景：各行，软键栏，进度框 */
	static void paintScene(Graphics g) {
		int y = 0;
		for (int i = 0; i < rows.size(); i++) {
			Hashtable row = (Hashtable) rows.elementAt(i);
			// The row height is stored as a string under key q.
			int h = Integer.parseInt(row.get("q").toString());
			WidgetRenderer.drawProgressBar(g, row, y, 0);
			Hashtable item = (Hashtable) ((Vector) row.get("c")).elementAt(0);
			Object a = item.get("a");
			// The item kind a picks the drawer: 1 text, 2 image, 3 input, anything else a
			// checkbox.
			if (a == "1")
				WidgetRenderer.drawTextItem(g, item, h, fields[focus], y, 0, palette);
			else if (a == "2")
				WidgetRenderer.drawImageItem(g, item, h, y, 0);
			else if (a == "3")
				WidgetRenderer.drawInputItem(g, item, h, h, fields[focus], y, 0, 208, 208, palette);
			else
				WidgetRenderer.drawCheckItem(g, item, h, h, fields[focus], y, 0, 208, palette);
			y += h;
		}
		g.setColor(0xdcebfa);
		// Fills from below the last row down to the 208 px bottom.
		g.fillRect(0, y, 208, 208 - y);
		// Softkey labels are hidden while the panel is shown.
		WidgetRenderer.drawFooter(g, 208, 208, 20, palette, panel == null ? "登录" : null, panel == null ? "返回" : null);
		if (panel != null) {
			WidgetRenderer.drawListBox(g, panel, WidgetRenderer.plainFont.getHeight(), palette, (Vector) panel.get("c"));
			// Restores the full 208x208 clip after the list box is drawn.
			g.setClip(0, 0, 208, 208);
		}
	}
}
