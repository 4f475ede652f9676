import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * 在线部分：积分榜单 (好友/仇家/相近/高手) 与积分上传，社区入口。
 * 服务器返回 UTF-8 文本，每行一个玩家：名字|积分|性别|等级&攻击&防御&生命&技能
 */
final class Ranking implements Runnable {
	/** 服务器地址 */
	static String server = "http://127.0.0.1:8765";
	/** 请求参数 (用户) */
	static String listParam = "";
	static Entry[] entries = new Entry[0];
	static Entry selected;
	static boolean loaded;
	/** 社区场景 (switchScene) */
	static int sceneType, sceneId;

	private final String url;
	private final boolean list;

	/** 榜单中的一个玩家 */
	static final class Entry {
		String name;
		int score;
		int gender;
		String details;
	}

	private Ranking(String url, boolean list) {
		this.url = url;
		this.list = list;
	}

	/** 请求榜单 type (0 登录，1 好友，2 仇家，3 相近，4 高手)，完成后 loaded 为 true */
	static void request(byte type, String param, int page) {
		loaded = false;
		new Thread(new Ranking(server + "/rank?type=" + type + "&param=" + param + "&page=" + page, true)).start();
	}

	/** 上传积分，完成后清除 GameState.uploading 并提示结果 */
	static void upload(int score, String name, int gender, int level, String details, String extra) {
		new Thread(new Ranking(server + "/upload?score=" + score + "&name=" + name + "&gender=" + gender
				+ "&level=" + level + "&details=" + details + "&param=" + listParam + extra, false)).start();
	}

	/** 进入社区场景 (社区界面由在线客户端显示) */
	static void switchScene(int type, int id) {
		sceneType = type;
		sceneId = id;
	}

	public void run() {
		String text = null;
		HttpConnection c = null;
		InputStream in = null;
		try {
			c = (HttpConnection) Connector.open(url);
			in = c.openInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			for (int b = in.read(); b != -1; b = in.read())
				buf.write(b);
			text = new String(buf.toByteArray(), "UTF-8");
		} catch (Exception e) {
			text = null;
		} finally {
			try {
				if (in != null)
					in.close();
				if (c != null)
					c.close();
			} catch (Exception e) {
			}
		}
		if (list) {
			entries = parse(text);
			loaded = true;
		} else {
			GameState.uploading = false;
			GameState.message = text != null && text.startsWith("0") ? "积分上传成功" : "积分上传失败";
			GameState.showMessage = true;
		}
		if (text == null) {
			GameState.message = "网络连接失败";
			GameState.showMessage = true;
		}
	}

	/** 每行 名字|积分|性别|详情，最多 6 行 */
	private static Entry[] parse(String text) {
		Vector v = new Vector();
		int start = 0;
		while (text != null && start < text.length() && v.size() < 6) {
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			String line = text.substring(start, end).trim();
			start = end + 1;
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
}
