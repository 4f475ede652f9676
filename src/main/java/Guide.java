/**
 * 帮助条目与提示 (资源 /guide.txt，每行 标题|内容|提示)
 */
final class Guide {
	private static String[][] topics;

	/**
	 * Parses the resource on the first call only and keeps the result. Lines split on '\n' are
	 * trimmed, which also drops a trailing '\r'. Each line is cut at its first two '|' into title,
	 * body and hint. A line with fewer than two bars becomes a title with empty body and hint.
	 */
	private static String[] topic(byte id) {
		if (topics == null) {
			String text = GameState.readText("/guide.txt");
			java.util.Vector v = new java.util.Vector();
			for (int start = 0, end; start < text.length(); start = end + 1) {
				end = text.indexOf('\n', start);
				if (end < 0)
					end = text.length();
				// Blank lines are skipped, so topic ids count only non-empty lines.
				if (end > start)
					v.addElement(text.substring(start, end).trim());
			}
			topics = new String[v.size()][];
			for (int i = 0; i < topics.length; i++) {
				String s = (String) v.elementAt(i);
				int a = s.indexOf('|'), b = s.indexOf('|', a + 1);
				topics[i] = a < 0 || b < 0 ? new String[] { s, "", "" }
						: new String[] { s.substring(0, a), s.substring(a + 1, b), s.substring(b + 1) };
			}
		}
		// An id outside the parsed range yields three empty strings rather than an exception.
		return id >= 0 && id < topics.length ? topics[id] : new String[] { "", "", "" };
	}

	static String getTitle(byte id) {
		return topic(id)[0];
	}

	static String getBody(byte id) {
		return topic(id)[1];
	}

	static String getHint(byte id) {
		return topic(id)[2];
	}
}
