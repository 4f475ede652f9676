/*
 * Stand-in for the game's servers (Java SE, 127.0.0.1 only): not the real service.
 * /wlist.php is the payment channel server: it answers that the fee point is not available to
 * this player (status 2), so nothing can ever be bought.
 * /rank, /upload and /login stand in for the game's online service (积分榜单, score upload, QQ社区).
 * Requests are POSTs whose body holds one name=value pair a line. It keeps in memory what it is
 * sent: the accounts that log in and the players that upload (name, score, gender, record), over
 * a few made-up players it starts with, and serves its lists from those. Its rules are its own:
 * 好友 (type 1, and 0, the list the screen opens with): newest first; 仇家 (2): the players
 * scoring above the asker, nearest first; 相近 (3): nearest score to the asker's; 高手 (4):
 * highest scores. At most 6 a list, one a line: name|score|gender|level&attack&defence&HP&skills.
 * /upload and /login answer result|text (0 = done); an unknown account is registered at login.
 * Run: java -cp target/classes StandInServer [port]   (default 18080)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
    /** Players, newest first: {name, score, gender, details}. */
    final List<String[]> players = new ArrayList<String[]>();
    final Map<String, String> passwords = new HashMap<String, String>();

    StandInServer() {
        players.add(new String[] { "风云", "860", "0", "20&90&45&900&1111100000" });
        players.add(new String[] { "小龙女", "420", "1", "12&55&30&520&1100000000" });
        players.add(new String[] { "铁拳", "300", "0", "8&40&22&360&1000000000" });
        players.add(new String[] { "流星", "150", "0", "5&28&16&240&0000000000" });
        players.add(new String[] { "阿紫", "90", "1", "3&20&12&160&0000000000" });
    }

    public static HttpServer start(int port) throws IOException {
        final StandInServer s = new StandInServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/wlist.php", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                reply(ex, "2|0|0|1|0|您好！此项服务暂不对您开放。");
            }
        });
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                Map<String, String> in = pairs(ex.getRequestBody());
                synchronized (s) {
                    reply(ex, path.equals("/rank") ? s.list(in) : path.equals("/upload") ? s.upload(in)
                            : path.equals("/login") ? s.login(in) : "1|?");
                }
            }
        });
        server.start();
        return server;
    }

    String list(Map<String, String> in) {
        int type = Integer.parseInt(in.getOrDefault("type", "1"));
        String[] me = find(in.getOrDefault("param", ""));
        final int mine = me == null ? 0 : score(me);
        List<String[]> list = new ArrayList<String[]>(players);
        if (type != 4) {
            list.remove(me);
        }
        for (int i = list.size() - 1; type == 2 && i >= 0; i--) {
            if (score(list.get(i)) <= mine) {
                list.remove(i);
            }
        }
        if (type == 2 || type == 3 || type == 4) {
            list.sort(new Comparator<String[]>() {
                public int compare(String[] a, String[] b) {
                    return type == 4 ? score(b) - score(a) : Math.abs(score(a) - mine) - Math.abs(score(b) - mine);
                }
            });
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.size() && i < 6; i++) {
            out.append(String.join("|", list.get(i))).append('\n');
        }
        return out.toString();
    }

    static int score(String[] player) {
        return Integer.parseInt(player[1]);
    }

    String upload(Map<String, String> in) {
        String name = in.getOrDefault("name", "");
        if (name.isEmpty()) {
            name = "游客";
        }
        players.remove(find(name));
        players.add(0, new String[] { name, in.get("score"), in.getOrDefault("gender", "0"), in.get("details") });
        return "0|积分上传成功";
    }

    String login(Map<String, String> in) {
        String account = in.getOrDefault("account", ""), password = in.getOrDefault("password", "");
        if (account.isEmpty() || password.isEmpty()) {
            return "1|请输入QQ号码和密码";
        }
        if (!passwords.containsKey(account)) {
            passwords.put(account, password);
            return "0|注册成功,欢迎 " + account;
        }
        return passwords.get(account).equals(password) ? "0|登录成功,欢迎 " + account : "1|密码错误";
    }

    String[] find(String name) {
        for (String[] p : players) {
            if (p[0].equals(name)) {
                return p;
            }
        }
        return null;
    }

    static Map<String, String> pairs(InputStream body) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        for (int b = body.read(); b != -1; b = body.read()) {
            buf.write(b);
        }
        Map<String, String> map = new HashMap<String, String>();
        for (String line : new String(buf.toByteArray(), "UTF-8").split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                map.put(line.substring(0, eq), line.substring(eq + 1));
            }
        }
        return map;
    }

    static void reply(HttpExchange ex, String text) throws IOException {
        byte[] body = text.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    }
}
